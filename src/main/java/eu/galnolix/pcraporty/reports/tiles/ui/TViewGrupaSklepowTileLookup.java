/*
 * Edits the settings of a store-group tile in a dialog. It offers checkboxes for the values to
 * show, a group selection list limited to the settings' ids, a przedzial and colour editor, and a
 * refresh interval. initComponents creates the checkboxes and przedzial view, which
 * createMainContent then places, so it must run first. readSettingFromLookupFields copies every
 * control back into the shared settings object. The utarg wskaźnik checkbox gates the
 * planned-amounts checkbox, both at start and through its listener.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcraporty.reports.general.ui.TGrupySklepowSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TGrupySklepowSelectionList.GrupaSklepowMode;
import eu.galnolix.pcraporty.reports.tiles.data.TGrupaSklepowTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TRaportKafUstPK;
import eu.galnolix.ui.TSimpleUtil;

public class TViewGrupaSklepowTileLookup extends TAbstractTileLookup<TGrupaSklepowTileSettings> {

    private static final long serialVersionUID = 1L;

    // -----------------------------------------------
    // UI components
    private static final String GRUPA_CAPT = "Konfiguracja podglądu grupy sklepów";
    private static final String GRUPA_CAPT_MAG = "Konfiguracja podglądu grupy magazynów";
    protected CheckBox nazwaCheck;
    protected CheckBox ilParCheck;
    protected CheckBox utargCheck;
    protected CheckBox utargWskCheck;
    protected CheckBox gotowkaCheck;
    protected CheckBox wszystkieCheck;
    protected CheckBox kwotyCheck;
    /**
     * Passed to the TGrupySklepowSelectionList constructor in constructAbstractView, so it must be
     * set before that runs; otherwise null is passed.
     */
    private GrupaSklepowMode grupaSklepowMode;
    private TViewPrzedzial viewPrzedzial;

    public TViewGrupaSklepowTileLookup(TGrupaSklepowTileSettings tileSettings,
            ITileContainer tileContainer) {
        super(tileSettings, tileContainer);
    }

    @Override
    public AbstractOrderedLayout createMainContent() {
        VerticalLayout verticalLayout = new VerticalLayout();
        // Two columns: nazwa, paragony and gotowka at width 70; utarg, wskaźnik and planned
        // amounts at width 120.
        verticalLayout.addComponents(new HorizontalLayout(TSimpleUtil.addFormattedComponents(
                new VerticalLayout(), 0, 70, false, true, nazwaCheck, ilParCheck, gotowkaCheck),
                TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 120, false, true,
                        utargCheck, utargWskCheck, kwotyCheck)));
        VerticalLayout mainContainer = new VerticalLayout();
        mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(
                new VerticalLayout(), 0, 70, new Component[] {
                        TSimpleUtil.createVerticalLayoutWithCaption("Grupy: ", new Component[] {
                                lookupLink,
                        }),
                        omitZeroPositions,
                })));
        // When opened from a chart view, the data-choice panel is left out, while the przedzial
        // editor and refresh interval are still shown.
        if (!isFromChartView()) {
            mainContainer.addComponent(new Panel("Prezentowane dane", verticalLayout));
        }
        mainContainer.addComponent(viewPrzedzial);
        mainContainer.addComponent(new Panel(TSimpleUtil.addFormattedComponents(
                new VerticalLayout(), 0, 120, new Component[] {
                        refreshIntervalField,
                })));
        mainContainer.setSpacing(true);
        return mainContainer;
    }

    @Override
    protected void initComponents() {
        // The parent's components come first, then the group list with no filter, then the
        // checkboxes that createMainContent expects.
        super.initComponents();
        initAbstractView(null);
        initSimpleFilelds();
    }

    private void initSimpleFilelds() {
        nazwaCheck = new CheckBox("Nazwa: ", getTileSettings().isShowNazwa());
        ilParCheck = new CheckBox("Paragony: ", getTileSettings().isShowIlPar());
        utargCheck = new CheckBox("Utarg zrealizowany:", getTileSettings().isShowUtarg());
        utargWskCheck = new CheckBox("Utarg wskaźnik:", getTileSettings().isShowUtargWsk());
        gotowkaCheck = new CheckBox("Gotówka:", getTileSettings().isShowGotowka());
        // Planned amounts start checked only when both showKwoty and showUtargWsk are set, so
        // planned amounts never appear without the wskaźnik.
        kwotyCheck = new CheckBox("Utarg planowany:", getTileSettings().isShowKwoty()
                && getTileSettings().isShowUtargWsk());
        viewPrzedzial = new TViewPrzedzial(getTileSettings());
        // set enabled
        kwotyCheck.setEnabled((Boolean) utargWskCheck.getValue());
    }

    public GrupaSklepowMode getGrupaSklepowMode() {
        return grupaSklepowMode;
    }

    public void setGrupaSklepowMode(GrupaSklepowMode grupaSklepowMode) {
        this.grupaSklepowMode = grupaSklepowMode;
    }

    /**
     * Constructs the lookup abstract view, limited to the groups from the settings.
     *
     * @param filter
     */
    @Override
    public void initAbstractView(IJPQLFilter filter) {
        super.initAbstractView(filter);
        ((TGrupySklepowSelectionList) abstractView).showOnlyInList(getTileSettings().getIds());
    }

    @Override
    public String getCaption() {
        if (isCentrala()) {
            return GRUPA_CAPT;
        } else {
            return GRUPA_CAPT_MAG;
        }
    }

    @Override
    public void readSettingFromLookupFields() {
        getTileSettings().setShowGotowka((Boolean) gotowkaCheck.getValue());
        getTileSettings().setShowIlPar((Boolean) ilParCheck.getValue());
        getTileSettings().setShowNazwa((Boolean) nazwaCheck.getValue());
        // showSum is forced on whatever the user chose; countAndSetNumbers runs only after every
        // field has been written.
        getTileSettings().setShowSum(true);
        getTileSettings().setShowUtargWsk((Boolean) utargWskCheck.getValue());
        getTileSettings().setShowUtarg((Boolean) utargCheck.getValue());
        getTileSettings().setPrzedzialy(viewPrzedzial.getPrzedzialy());
        getTileSettings().setColorMap(viewPrzedzial.getColorMap());
        getTileSettings().setShowKwoty((Boolean) kwotyCheck.getValue());
        countAndSetNumbers();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        utargWskCheck.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Unchecking the wskaźnik also clears and disables planned amounts, keeping the
                // same rule as at initialisation.
                boolean utargWsk = (Boolean) utargWskCheck.getValue();
                kwotyCheck.setEnabled(utargWsk);
                if (!utargWsk) {
                    kwotyCheck.setValue(utargWsk);
                }
            }
        });
    }

    @Override
    protected TRaportKafUstPK.TypWidoku getTypWidoku() {
        return TRaportKafUstPK.TypWidoku.GRUPA_SKLEPOW;
    }

    @Override
    protected void constructAbstractView() {
        abstractView = new TGrupySklepowSelectionList(getDb(), grupaSklepowMode);
    }

    @Override
    public IJPQLFilter getFilterForAbstractView() {
        // No JPQL filter is supplied; the group list is narrowed by showOnlyInList instead.
        return null;
    }
}
