/*
 * Builds the settings dialog for cashier tiles, offering a cashier selection view, a two-column
 * list for picking the parameters shown, three shift-state colour pickers and the refresh
 * interval. initComponents creates the pickers, the selection view and the parameter list that
 * createMainContent places, so it has to run first. readSettingFromLookupFields writes the chosen
 * parameters and colours back into the tile settings, using the same colour keys that the view
 * tile reads for its border.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.ColorPicker;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TSklepUzytkownik;
import eu.galnolix.pcraporty.reports.general.ui.TKasjerzySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TUzytkownicySelectionView;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.LinkedHashMap;

import org.vaadin.tepi.listbuilder.ListBuilder;

public class TViewKasjerTileLookup extends TAbstractTileLookup<TKasjerTileSettings> {

    private static final long serialVersionUID = 1L;
    private static final String KASJER_CAPT = "Konfiguracja podglądu kasjerów";
    private static final String AVAILABLE_VALUES = "Dostępne";
    private static final String CHOOSEN_VALUES = "Wybrane";
    private ListBuilder paramSelect;
    private ColorPicker zamknieciePicker;
    private ColorPicker zalogowaniePicker;
    private ColorPicker przerwaPicker;

    /**
     * Basic constructor
     */
    public TViewKasjerTileLookup(TKasjerTileSettings tileSettings, ITileContainer tileContainer) {
        super(tileSettings, tileContainer);
    }

    /**
     * Initialize Main window content
     */
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContainer = new VerticalLayout();
        // The cashier lookup link and the omit-zero option share one panel, with a label width of
        // 90 pixels.
        mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 90, false, true, new Component[]{
            TSimpleUtil.createVerticalLayoutWithCaption("Kasjerzy:", new Component[]{this.lookupLink}), omitZeroPositions})));
        mainContainer.addComponent(new Panel("Prezentowane dane", paramSelect));
        mainContainer.addComponent(new Panel("Wskaźniki stanu zmiany",
                new HorizontalLayout(new Component[]{zalogowaniePicker, zamknieciePicker, przerwaPicker})));
        mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 120, false, true,
                new Component[]{refreshIntervalField})));
        mainContainer.setMargin(TSimpleUtil.MARGIN_TOP_RIGHT_LEFT);
        mainContainer.setSpacing(true);
        return mainContainer;
    }

    @Override
    protected void initComponents() {
        // The parent setup runs first, then the pickers, the selection view with its filter and
        // the parameter list.
        super.initComponents();
        initSimpleFields();
        initAbstractView(getFilterForAbstractView());
        initParametersToSelect();
    }

    /**
     * Populate parameters to select list
     */
    private void initParametersToSelect() {
        paramSelect = new ListBuilder();
        // Every parameter from the settings becomes an item keyed by its id and captioned with the
        // map's value.
        for (String key : getTileSettings().getParamMap().keySet()) {
            paramSelect.addItem(key);
            paramSelect.setItemCaption(key, getTileSettings().getParamMap().get(key));
        }
        paramSelect.setLeftColumnCaption(AVAILABLE_VALUES);
        paramSelect.setRightColumnCaption(CHOOSEN_VALUES);
        // The keys already chosen start in the right-hand column.
        paramSelect.setValue(getTileSettings().getChoosenParamMap().keySet());
        paramSelect.setWidth(100f, Sizeable.Unit.PERCENTAGE);
    }

    /**
     * Simple fields
     */
    private void initSimpleFields() {
        // The keys "Otwarta" and "Zamknięta" must match those that readSettingFromLookupFields
        // writes and that TViewKasjerTile uses for its border colour.
        zalogowaniePicker = TSimpleUtil.createPicker("Otwarta", getTileSettings().getColorMap());
        zamknieciePicker = TSimpleUtil.createPicker("Zamknięta", getTileSettings().getColorMap());
        przerwaPicker = TSimpleUtil.createPicker("Przerwa", getTileSettings().getColorMap());
    }

    public String getCaption() {
        return KASJER_CAPT;
    }

    @Override
    public void readSettingFromLookupFields() {
        // A new LinkedHashMap replaces the old choice and keeps the order of the selected items,
        // which becomes the row order in the tile's parameter table.
        getTileSettings().setChoosenParamMap(new LinkedHashMap<>());
        for (String key : (Collection<String>) paramSelect.getValue()) {
            getTileSettings().getChoosenParamMap().put(key, paramSelect.getItemCaption(key));
        }
        // The sum option is set to true on every save, whatever its earlier value.
        getTileSettings().setShowSum(true);
        getTileSettings().getColorMap().put("Otwarta", zalogowaniePicker.getColor());
        getTileSettings().getColorMap().put("Zamknięta", zamknieciePicker.getColor());
        getTileSettings().getColorMap().put("Przerwa", przerwaPicker.getColor());
        countAndSetNumbers();
    }

    /**
     * Return SelectionView type
     */
    @Override
    protected TRaportKafUstPK.TypWidoku getTypWidoku() {
        return TRaportKafUstPK.TypWidoku.KASJER;
    }

    /**
     * Construct abstractView
     */
    @Override
    protected void constructAbstractView() {
        // A central database gets the cashier list; otherwise the user selection view is used.
        abstractView = isCentrala() ? new TKasjerzySelectionList(getDb()) : new TUzytkownicySelectionView(getDb());
    }

    /**
     * Return a filter for internal abstract view state
     */
    @Override
    public IJPQLFilter getFilterForAbstractView() {
        // Only in the central case are users limited to the shop given by the settings' parent id;
        // otherwise there is no filter.
        return isCentrala()
                ? TJPQLFilterFactory.equal(TSklepUzytkownik.class, "primaryKey.sklepId", getTileSettings().getParentId())
                : null;
    }
}
