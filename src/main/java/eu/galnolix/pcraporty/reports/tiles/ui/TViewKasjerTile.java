/*
 * Renders one cashier tile as a Vaadin layout, showing the till, the cash, the shift state, a
 * worked flag, optional shift open and close times and a table of the parameters chosen in the
 * settings. getContent rebuilds the parameter table, adds the labels (sum tiles get none) and then
 * places either that table or, for a sum tile, the same rows split across side-by-side tables.
 * While filling the table it also updates the shared zero flag that isZero reads, so isZero
 * reflects only the last getContent call. The border colour and style name both follow the shift
 * state from the tile data.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;
import eu.galnolix.pcraporty.reports.tiles.data.TKasjerTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TTileParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TViewKasjerTile extends TAbstractViewTile<TAbstractKasjerTile, TKasjerTileSettings> {

    private static final long serialVersionUID = 1L;
    private Table paramTable;
    /**
     * The value column's property id is the PLN currency name, so the currency appears as that
     * column's header in every table built by initTable.
     */
    private static final String P_PARAMETER = "Parametr", P_VALUE = TMoneyFormatUtil.Currency.PLN.toString();
    /**
     * Used both as the label row height in the layout and as the pixels added per optional time
     * label.
     */
    private static final short LENGTH = 20;
    private static final short STANDARD_HEIGHT = 220;
    private static final short TABLE_HEIGHT = 112;
    private static final short LABEL_LENGTH = 170;
    private static final short STANDARD_WIDTH = 360;
    private static final short TABLE_MAX_ROWS = 4;
    private static final short MAX_TABLE_AMOUNT = 5;
    /**
     * Starts false and is recomputed only when getContent finds parameters to show.
     */
    private boolean zero = false;

    /**
     * Constructor with the default tile size
     */
    public TViewKasjerTile() {
        super();
        // Only this constructor fixes the default size; createComponentsToAdd resets the height
        // later anyway.
        setHeight(STANDARD_HEIGHT, Unit.PIXELS);
        setWidth(STANDARD_WIDTH, Unit.PIXELS);
        convertToHorizontal = false;
    }

    /**
     * Basic constructor
     */
    public TViewKasjerTile(TAbstractKasjerTile tileData, TKasjerTileSettings tileSettings) {
        super(tileData, tileSettings);
    }

    public TViewKasjerTile(TTileNavigator tileNavigator, TAbstractKasjerTile tileData, TKasjerTileSettings tileSettings) {
        super(tileNavigator, tileData, tileSettings);
    }

    @Override
    public AbstractOrderedLayout getContent() {
        initParamTable();
        populateParamTable();
        VerticalLayout verticalLayout = new VerticalLayout();
        // The call also sets the tile height as a side effect, so it must come before the tile is
        // displayed.
        TSimpleUtil.addFormattedComponents(verticalLayout, LENGTH, LABEL_LENGTH, false, false, createComponentsToAdd());
        if (isSumTile()) {
            verticalLayout.addComponent(splitTable());
        } else {
            verticalLayout.addComponent(paramTable);
        }
        injectTileBorderColor(getAppriopriateBorderColor());
        return verticalLayout;
    }

    private Component[] createComponentsToAdd() {
        // Height example: with both open and close times present, 220 + 20 + 20 = 260 pixels.
        int height = STANDARD_HEIGHT;
        Label gotowka = TSimpleUtil.createLabel("Gotówka: ", TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.PLN, getTileData().getGotowka()), true, false, false);
        List<Component> componentsToAdd = new ArrayList<>(Arrays.asList(new AbstractComponent[]{
            TSimpleUtil.createLabel("Kasa: ", getTileData().getKasa() + "", true, false, false), gotowka,
            getTileData().getStanZmiany() == null ? TSimpleUtil.createLabel("", 0)
            : TSimpleUtil.createLabel("Stan zmiany: ", getTileData().getStanZmianyAsEnum().toString(), true, false, false),
            (AbstractComponent) TSimpleUtil.createCheckBox(TSimpleUtil.boldString("Pracował: "),
            getTileData().getPracowal(), false)
        }));
        if (getTileData().getCzasOtwarciaZmiany() != null) {
            componentsToAdd.add(TSimpleUtil.createLabel("Czas otwarcia zmiany: ",
                    DateUtil.dateInDefaultFormatWithTime(getTileData().getCzasOtwarciaZmiany()), true, false, false));
            height += LENGTH;
        }
        if (getTileData().getCzasZamknieciaZmiany() != null) {
            componentsToAdd.add(TSimpleUtil.createLabel("Czas zamkniecia zmiany: ",
                    DateUtil.dateInDefaultFormatWithTime(getTileData().getCzasZamknieciaZmiany()), true, false, false));
            height += LENGTH;
        }
        setHeight(height, Unit.PIXELS);
        // A sum tile overrides the computed height with 112 + 2 * 20 = 152 pixels, whatever times
        // are present.
        if (getTileData().isSumTile()) {
            setHeight(TABLE_HEIGHT + LENGTH * 2, Unit.PIXELS);
        }
        // Sum tiles get an empty array, so they show only the tables and no labels.
        return !getTileData().isSumTile() ? componentsToAdd.toArray(new Component[componentsToAdd.size()]) : new Component[]{};
    }

    @Override
    public String getCaption() {
        return "Podgląd dla kasjera";
    }

    @Override
    public ComponentContainer getNextView() {
        return null;
    }

    @Override
    public String getStyleName() {
        // Non-sum tiles get a style suffix from the shift state's enum name.
        return getTileData().isSumTile() ? "kasjerzy-suma" : "kasjerzy-" + getTileData().getStanZmianyAsEnum().toString();
    }

    /**
     * Distributes the parameter rows over side-by-side tables of four rows,
     * the last table taking all remaining rows
     */
    private HorizontalLayout splitTable() {
        // Trace with 22 rows: tables one to four each take four rows, and when the fifth is
        // started the counter reaches MAX_TABLE_AMOUNT, so splitting stops and the fifth table
        // takes the remaining six.
        int count = 0, tables = 1;
        Table table = new Table();
        initTable(table);
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        for (Object itemId : paramTable.getItemIds()) {
            if (tables < MAX_TABLE_AMOUNT) {
                if (count == TABLE_MAX_ROWS) {
                    hl.addComponent(table);
                    table = new Table();
                    initTable(table);
                    count = 0;
                    tables++;
                }
            }
            // Rows are copied with their original item ids, so the order chosen in the settings is
            // kept.
            table.addItem(new Object[]{paramTable.getItem(itemId).getItemProperty(P_PARAMETER).getValue(), paramTable.getItem(itemId).getItemProperty(P_VALUE).getValue()}, itemId);
            count++;
        }
        // The table being filled is never added inside the loop, so it is appended here; with no
        // rows this is a single empty table.
        if (hl.getComponentIndex(table) == -1) {
            hl.addComponent(table);
        }
        return hl;
    }

    private void initParamTable() {
        paramTable = new Table();
        initTable(paramTable);
    }

    private void initTable(Table table) {
        table.addContainerProperty(P_PARAMETER, String.class, null);
        table.addContainerProperty(P_VALUE, Object.class, null);
        table.setColumnWidth(P_VALUE, 80);
        table.setColumnAlignment(P_VALUE, Table.Align.RIGHT);
        table.setHeight(TABLE_HEIGHT, Unit.PIXELS);
        // Sorting is off so rows keep the settings order.
        table.setSortEnabled(false);
    }

    private void populateParamTable() {
        Object value;
        TKasjerTileSettings settings;
        BigDecimal paramValue;
        TTileParam<?> tileParam;
        TAbstractKasjerTile kasjerTile = getTileData();
        // With no tile data or no parameters the table stays empty and zero keeps its previous
        // value.
        if (kasjerTile != null && !TObjectUtil.nullOrEmpty(kasjerTile.getParams())) {
            int i = 0;
            settings = getTileSettings();
            zero = true;
            // Rows follow the iteration order of the chosen-parameter map and get ids 0, 1, 2 and
            // so on.
            for (String key : settings.getChoosenParamMap().keySet()) {
                tileParam = kasjerTile.getParams().get(key);
                value = tileParam.getParamValue();
                if (tileParam.getValueClass().equals(BigDecimal.class)) {
                    paramValue = (BigDecimal) tileParam.getParamValue();
                    value = TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.NO_CURRENCY, paramValue);
                    // zero stays true only while every BigDecimal parameter compares equal to
                    // zero, so 0.00 counts as zero; parameters of other types leave it unchanged.
                    zero &= BigDecimal.ZERO.compareTo(paramValue) == 0;
                }
                paramTable.addItem(new Object[]{tileParam.getParamName(), value}, i++);
            }
        }
    }

    @Override
    public String getLevelCaption() {
        return getDb().isCentrala()
                ? "Stan sklepu <b>" + parentCaption + "</b> - według kasjerów "
                : "Stan magazynu <b>" + parentCaption + "</b> - według kasjerów ";
    }

    @Override
    public String getAppriopriateBorderColor() {
        String color;
        // Only an open shift uses the "Otwarta" colour; every other state, including a break, uses
        // the "Zamknięta" colour.
        switch (getTileData().getStanZmianyAsEnum()) {
            case OTWARTA:
                color = getTileSettings().getColorMap().get("Otwarta").getCSS();
                break;
            default:
                color = getTileSettings().getColorMap().get("Zamknięta").getCSS();
        }
        return color;
    }

    @Override
    public String getAlteredName() {
        return " wszystkich ";
    }

    @Override
    public String getNoNextLevelDataMessage() {
        return null;
    }

    @Override
    public Component createLegend() {
        return null;
    }

    @Override
    protected float getSummaryHeight() {
        return 180f;
    }

    @Override
    public String getMultiName() {
        return "Kasjerzy:";
    }

    @Override
    public boolean isZero() {
        // A tile counts as zero only when the cash compares equal to zero and every monetary
        // parameter found during the last getContent was zero.
        return BigDecimal.ZERO.compareTo(getTileData().getGotowka()) == 0 && zero;
    }
}
