/*
 * Builds a Vaadin screen showing a margin and turnover report for one scope: the whole network
 * when neither a shop nor a shop group is set in the parameters, one shop group, or one shop.
 * Construction creates a TMarginReportDataReader and reads the margin mode and a scope caption
 * from it. doCreateUI then checks the user's rights and reads the header, actual values, plan
 * values and link items, and builds the panels only when a header was found. Every value getter
 * reads the shared fields generalPlan and generalRealizationData, so the same getters fill both
 * the summary grids and each row of the link table. While the link table is filled, those fields
 * point at each listed shop's or group's data, and they are restored afterwards. A user id of
 * zero, set by the constructor that takes a database, skips the rights checks and shows link
 * captions as plain text.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.reports.rom.data.MonthEnum;
import eu.galnolix.pcraporty.reports.rom.data.QuarterEnum;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportDataReader;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObr;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUIProvider;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa Generująca Wygląd widoku zgeneralizowanych danych marzy i obrotu
 */
public class TRomViewerMainContent extends TAbstractModule {

    private static final long serialVersionUID = 1L;
    //PANELE OD WARTOSCI
    private Panel generalRealizationPanel, forecastPanel,
            reportGroupPanel, linkPanel;
    //OGOLNE DANE
    private TRapMarObr generalRealizationData;
    //WARTOSCI PLANOWE
    private TRapMarObrPlan generalPlan;
    //NAGLOWEK
    private TRapMarObrNaglowek header;
    /**
     * Grid of report positions, filtered by the realization record id; built by createPositionView
     * and wrapped by createGroupPanel, so it must exist before that panel is made.
     */
    private TViewRapMarObrPoz reportGroupView;
    /**
     * Taken from the reader at construction; it decides between gross and net turnover and between
     * the "od stu" and "w stu" margin formulas in the getters and the title.
     */
    private TMarginEnum marginCalculationMode;
    /**
     * Scope of the report: header id plus optional shop id or shop group id; the group id takes
     * precedence when naming the report.
     */
    private TRomUiParam param;
    /**
     * Filled by readData only when a header exists; each entry becomes one row of the link table,
     * keyed by its id.
     */
    private List<? extends TSimpleUtil.IItem> linkTableItems;
    private Table linkTable;
    /**
     * Baza danych
     */
    private TJPADatabase db;
    /**
     * Reader bound to db and param; initReader creates it, so it is available before doCreateUI.
     */
    private TMarginReportDataReader reader;
    /**
     * Zero is the marker used throughout for "no user session": rights checks pass, the position
     * view gets the explicit db, and link captions are not rendered as anchors.
     */
    private Long userId;

    ///Stale
    /**
     * Dlugosc komórki z wieksza czcionka Dlugosc labeli Wysokosc Paneli
     */
    public static final int LABEL_BIG_LENGTH = 200,
            LABEL_SMALL_LENGTH = 100,
            PANEL_HEIGHT = 280,
            TABLE_HEIGHT = 700;
    /**
     * Caption of the chosen scope, resolved once by readReportName and inserted into the title.
     */
    private String reportName;

    /**
     * Yields 1 when there is no active counterparty with a Typ 0 row in CennikUprSklep for user
     * ?1, and 0 otherwise, so network-wide access needs the absence of any such restriction row.
     */
    private static final String SQL_HAS_USER_RIGHTS_TO_SIEC = "select case "
            + "  when not exists (select 1 from CennikUprSklep cus, Kontrahent k WHERE cus.sklepId = k.kontrId and k.aktywny = 1 and cus.UzId = ?1 and cus.Typ =0) "
            + "\tthen 1  "
            + "\telse 0 "
            + " end ";
    /**
     * Yields 1 when the user's row for group ?2 has typ above zero and 0 when it is zero or below;
     * it yields no row at all when the user has no entry for the group.
     */
    private static final String SQL_HAS_USER_RIGHTS_TO_GRUPA_SKLEPOW = "select case "
            + " when typ > 0 then 1 else 0 end from CentralaUprGrupaSklepow where uzId = ?1 and grupaId = ?2";
    /**
     * Same rule per shop: 1 when the user's CennikUprSklep row for shop ?2 has typ above zero.
     */
    private static final String SQL_HAS_USER_RIGHTS_TO_SKLEP = "select case "
            + " when typ > 0 then 1 else 0 end from CennikUprSklep where uzId = ?1 and sklepId = ?2";

    /**
     * Takes the database and user id from the running application; initReader has to follow,
     * because the reader is built from db.
     */
    public TRomViewerMainContent(TRomUiParam param) {
        this.param = param;
        db = getDb();
        userId = getApp().getUserInfo().getUserId();
        initReader();
    }

    /**
     * Used with an explicitly supplied database and no session, so userId is set to 0, which turns
     * off the rights checks in isUserAllowedToViewReport.
     */
    public TRomViewerMainContent(TRomUiParam param, TJPADatabase db) {
        this.param = param;
        this.db = db;
        userId = 0L;
        initReader();
    }

    /**
     * The reader must be created first, because both the margin mode and the report name depend on
     * it or on db.
     */
    private void initReader() {
        reader = new TMarginReportDataReader(db, param);
        marginCalculationMode = reader.getMarginMode();
        reportName = readReportName();
    }

    /**
     * Picks the entity to look up: a shop group (TKthParWartosc) when a group id is set, otherwise
     * a shop (TSklep). If both ids are set, the group wins.
     */
    private String readReportName() {
        Class<? extends TEntity> entityType = param.getGrupaSklepowId() != null
                ? TKthParWartosc.class : TSklep.class;

        Object value = param.getGrupaSklepowId() != null
                ? param.getGrupaSklepowId() : param.getSklepId();

        // With neither id set the localized "all.markets" text is used; otherwise the loaded
        // entity is cast to IItem and its caption is returned.
        return param.getSklepId() == null && param.getGrupaSklepowId() == null ? TApplicationContextHelper.getMessage("all.markets") : ((TSimpleUtil.IItem) db.getEntity(entityType, value)).getCaption();
    }

    /**
     * Zwraca tytuł widoku
     */
    String getTitleMessage() {

        // doCreateUI makes the view visible only after a header was read, so in that state
        // header.getOpis() below has a value to read.
        if (isVisible()) {
            String aux = "?";
            // A mode not matched by any case leaves the "?" placeholder in the title.
            switch (marginCalculationMode) {
                case OD_STU_BRUTTO:
                    aux = "Obrót i marża brutto, marża [%] od stu";
                    break;
                case OD_STU_NETTO:
                    aux = "Obrót i marża netto, marża [%] od stu";
                    break;
                case W_STU_BRUTTO:
                    aux = "Obrót i marża brutto, marża [%] w stu";
                    break;
                case W_STU_NETTO:
                    aux = "Obrót i marża netto, marża [%] w stu";
                    break;
            }
            // The message template receives three arguments in this order: header description,
            // scope caption, and the mode text chosen above.
            return TApplicationContextHelper.getMessage("margin.report.title.param",
                    new Object[]{header.getOpis(), reportName, aux});
        } else {
            return "Brak uprawnień lub raport nie został jeszcze utworzony";
        }
    }

    /**
     * Zwraca komunikat z data ostatniej aktualizacji raportu
     *
     * @return komunikat, aby uzytkownik wiedzial czy widzi swieze dane
     */
    String getDataAktualizacjiMessage() {
        // Returns an empty string until a header has been read, so callers can show it without a
        // null check.
        return header == null ? ""
                : "Data aktualizacji: "
                + DateUtil.dateInDefaultFormatWithTime(header.getDataOstAkt());
    }

    /**
     * Order matters: rights check, then readData, then visibility. initComponents and
     * locateComponents run in every branch, but initComponents builds nothing when no header was
     * read.
     */
    @Override
    protected void doCreateUI() {
        /**
         * Sprawdza czy uzytkownik posiada prawa dostepu do analizowanych
         * sklepów
         */
        if (!isUserAllowedToViewReport()) {
            getApp().showInfo("Brak uprawnień. Proszę wybrać inny zakres raportu");
            setVisible(false);
        } else {
            readData();
            if (header == null) {
                getApp().showInfo(TApplicationContextHelper.getMessage("error.report.does.not.exists"));
                setVisible(false);
            } else {
                setVisible(true);
            }
        }

        initComponents();
        locateComponents();
    }

    /**
     * Sprawdza uprawnienia uzytkownika do wybranego zakresu raportu
     * (wszystkie sklepy, grupa sklepow lub pojedynczy sklep)
     */
    private boolean isUserAllowedToViewReport() {
        // A zero user id, set only by the constructor with an explicit database, bypasses every
        // rights query.
        if (userId == 0) {
            return true;
        }
        // The three branches match the three scopes: network, group only, and shop. A set shop id
        // selects the shop check even when a group id is also set.
        if (param.getSklepId() == null && param.getGrupaSklepowId() == null) {
            // The native query returns a single Integer; access is granted only when it equals 1.
            Integer row = (Integer) db.getNativeQuerySingleResult(SQL_HAS_USER_RIGHTS_TO_SIEC,
                    new Object[]{userId});
            return row == 1;
        } else if (param.getSklepId() == null && param.getGrupaSklepowId() != null) {
            Integer row = (Integer) db.getNativeQuerySingleResult(SQL_HAS_USER_RIGHTS_TO_GRUPA_SKLEPOW,
                    new Object[]{userId, param.getGrupaSklepowId()});
            return row == 1;
        } else if (param.getSklepId() != null) {
            Integer row = (Integer) db.getNativeQuerySingleResult(SQL_HAS_USER_RIGHTS_TO_SKLEP,
                    new Object[]{userId, param.getSklepId()});
            return row == 1;
        } else {
            return false;
        }

    }

    /**
     * Inicjalizuje panele
     */
    private void initComponents() {

        // Without a header none of the panels can be filled, so no components are created.
        if (header == null) {
            return;
        }

        // The position view must come before createGroupPanel, which takes its table. The link
        // table is built after the summary panels because it temporarily overwrites the shared
        // data fields.
        createPositionView();
        createRealValuesPanel();
        createForecastPanel();
        createGroupPanel();

        createLinkTablePanel();
        // Styles are applied last, once all four panels exist.
        cssPanels(generalRealizationPanel, forecastPanel,
                reportGroupPanel, linkPanel);
    }

    /**
     * Dodaje styl paneli
     *
     * @param panels
     */
    private void cssPanels(Panel... panels) {
        // Each panel gets the same report panel style name.
        for (Panel p : panels) {
            p.setStyleName("pcm-margin-report-panel");
        }
    }

    /**
     * Inicjalizuje ViewPozycyjny
     */
    private void createPositionView() {
        //grid view
        reportGroupView = userId == 0
                ? new TViewRapMarObrPoz(db, marginCalculationMode)
                : new TViewRapMarObrPoz(marginCalculationMode);
        // Restricts the position grid to the current realization record; without realization data
        // the filter compares against -1.
        reportGroupView.setPrimaryFilter(TJPQLFilterFactory.equal(TRapMarObrPoz.class,
                "primaryKey.rapMarObrId", generalRealizationData == null
                ? -1L : generalRealizationData.getRapMarObrId().longValue()));
        // createUI must run before refreshUI, which loads the rows into the built table.
        reportGroupView.createUI();
        reportGroupView.refreshUI();
    }

    /**
     * Porządkuje wygląd
     */
    private void locateComponents() {
        // The realization and forecast panels sit side by side in the upper part of the splitter.
        HorizontalLayout upperBar = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true,
                new Component[]{generalRealizationPanel, forecastPanel});
        upperBar.setSpacing(false);

        //Gdy wybrano konkrenty sklep, odpowiedni grid jest ukrywany
        HorizontalLayout bottomBar = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true,
                new Component[]{reportGroupPanel, linkPanel});

        bottomBar.setSpacing(false);

        // For a single shop there is nothing to link to, so only the position panel fills the
        // lower part and the link panel is left out.
        Component restOfView = param.getSklepId() == null 
                ? bottomBar : reportGroupPanel;

        // The splitter's upper part is sized to PANEL_HEIGHT, the same height given to the two
        // upper panels.
        AbstractSplitPanel mainLayout = TSimpleUtil.createSplitter(upperBar, restOfView,
                PANEL_HEIGHT, true);

        mainLayout.setSizeFull();
        addComponent(mainLayout);
        setSizeFull();
        setExpandRatio(mainLayout, 1.0f);
    }

    /**
     * Tworzy panel wartosci rzeczywistych
     */
    private void createRealValuesPanel() {
        // Fixed height of 280 px so the realization grid fits the splitter's upper part.
        generalRealizationPanel = TSimpleUtil.createFullSizePanel(
                createRealValuesGrid(), TApplicationContextHelper.getMessage("margin.report.system.values"));
        generalRealizationPanel.setHeight(PANEL_HEIGHT, Sizeable.Unit.PIXELS);
    }

    /**
     * Tworzy panel wartości prognozowanych
     */
    private void createForecastPanel() {
        // Same fixed height as the realization panel, so both upper panels line up.
        forecastPanel = TSimpleUtil.createFullSizePanel(
                createForecastValuesGrid(), TApplicationContextHelper.getMessage("margin.report.forecast.values"));
        forecastPanel.setHeight(PANEL_HEIGHT, Sizeable.Unit.PIXELS);
    }

    /**
     * Formatowanie wartosci liczbowych do grida
     *
     * @param v wartosc
     * @return sformatowana liczba
     */
    String formatRomValue(Object v) {
        // Null becomes the localized "not.defined" text. BigDecimal uses the pattern "#,##0.00",
        // so 1234.5 gets two decimals and a grouping separator. Integer uses "#,##0" with no
        // decimals.
        if (v == null) {
            return TApplicationContextHelper.getMessage("not.defined");
        } else if (v.getClass().equals(BigDecimal.class)) {
            return TPropertyFormater.formatBigDecimal((BigDecimal) v, "#,##0.00");
        } else if (v.getClass().equals(Integer.class)) {
            return TPropertyFormater.formatNumber(TNumbersFactory.createNumber(v.toString()), "#,##0");
        } else {
            return TApplicationContextHelper.getMessage("not.defined");
        }
    }

    /**
     * Tworzy grid wartosci rzeczywistych dla panelu generalnego
     *
     * @return grid wartosci rzeczywistych
     */
    private GridLayout createRealValuesGrid() {
        // Four columns (caption, margin %, margin, turnover) by six rows: a header row, four data
        // rows, and the customer count. Passage of time is read once and used for all the day
        // values.
        GridLayout gridLayout = new GridLayout(4, 6);
        BigDecimal passageOfTime = getUplywCzasu();
        initGridLayoutAndAddHeader(gridLayout);

        fillGridRow(gridLayout, 1, createPlanForMessage(),
                formatRomValue(getPlanMarginPercentForPeriod()),
                formatRomValue(getPlanMarginForPeriod()),
                formatRomValue(getPlanTurnoverForPeriod()));

        fillGridRow(gridLayout, 2, TApplicationContextHelper.getMessage("day.plan.caption"),
                formatRomValue(getPlanMarginPercentForDay(passageOfTime)),
                formatRomValue(getPlanMarginForDay(passageOfTime)),
                formatRomValue(getPlanTurnoverForDay(passageOfTime)));

        fillGridRow(gridLayout, 3, TApplicationContextHelper.getMessage("margin.sale.execution"),
                formatRomValue(getRealMarginPercent()),
                formatRomValue(getRealMargin()),
                formatRomValue(getRealTurnover()));

        fillGridRow(gridLayout, 4, TApplicationContextHelper.getMessage("avg.shopping.cart"),
                formatRomValue(getAverageMarginPercentInBasket()),
                formatRomValue(getAverageMarginInBasket()),
                formatRomValue(getAverageSaleInBasket()));

        // The customer count row has only a caption and a single value, placed in column 2 under
        // the margin heading.
        gridLayout.addComponent(TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("customer.number"),
                "pcm-label-with-border-bold", LABEL_BIG_LENGTH), 0, 5);

        Label customerQuantity = TSimpleUtil.createLabel(formatRomValue(getCustomerQuantity()),
                "pcm-label-with-border", LABEL_SMALL_LENGTH);

        gridLayout.addComponent(customerQuantity, 2, 5);
        gridLayout.setComponentAlignment(customerQuantity, Alignment.TOP_CENTER);
        // Centers the margin % and margin cells of the actual-sales row (row 3).
        gridLayout.setComponentAlignment(gridLayout.getComponent(1, 3), Alignment.MIDDLE_CENTER);
        gridLayout.setComponentAlignment(gridLayout.getComponent(2, 3), Alignment.MIDDLE_CENTER);

        // Spacing is turned on after all cells are added; it does not affect their placement.
        gridLayout.setSpacing(true);

        return gridLayout;

    }

    /**
     * The first value becomes a wide bold caption in column 0, and each further value goes into
     * the next column. With the four values passed by the grid builders, all four columns of the
     * row are filled.
     */
    protected void fillGridRow(GridLayout grid, int row, String... values) {
        grid.addComponent(createLabelWithBorderBigBold(values[0]), 0, row);

        for (int i = 1; i < values.length; i++) {
            grid.addComponent(createLabelWithBorderSmall(values[i]), i, row);
        }
    }

    /**
     * Generuję grid prognozy
     */
    private GridLayout createForecastValuesGrid() {

        // Four by four: a header row, the forecast row, then the customer forecast and the passage
        // of time, each with one value in column 2.
        GridLayout gridLayout = new GridLayout(4, 4);

        gridLayout.setSpacing(true);
        initGridLayoutAndAddHeader(gridLayout);

        fillGridRow(gridLayout, 1, TApplicationContextHelper.getMessage("sale.margin.forecast"),
                formatRomValue(getMarginProcForecast()),
                formatRomValue(getMarginForecast()),
                formatRomValue(getTurnoverForecast()));

        gridLayout.addComponent(createLabelWithBorderBigBold(TApplicationContextHelper.getMessage("customer.number.forecast")), 0, 2);
        gridLayout.addComponent(createLabelWithBorderSmall(
                formatRomValue(getCustomerQuantityForecast())), 2, 2);
        gridLayout.addComponent(createLabelWithBorderBigBold(TApplicationContextHelper.getMessage("passing.of.time")), 0, 3);
        // Passage of time is shown as a percentage by multiplying by 100, so a stored 0.25 is
        // displayed as 25 followed by " %".
        gridLayout.addComponent(createLabelWithBorderSmall(
                TMoneyFormatUtil.format(getUplywCzasu()
                        .multiply(BigDecimal.valueOf(100))) + " %"), 2, 3);

        // Only the single-value cells in column 2 are aligned, matching the customer count cell in
        // the realization grid.
        gridLayout.setComponentAlignment(gridLayout.getComponent(2, 2), Alignment.TOP_CENTER);
        gridLayout.setComponentAlignment(gridLayout.getComponent(2, 3), Alignment.TOP_CENTER);

        return gridLayout;
    }

    ///Metody get
    /**
     * Wartość planowana marży procentowej dla okresu
     */
    BigDecimal getPlanMarginPercentForPeriod() {
        // Null unless the plan and both of its totals are present; see notNullPlanValues.
        return notNullPlanValues()
                ? generalPlan.getMarzaOgolem() : null;
    }

    /**
     * Wartość planowana marży procentowej dla dnia
     *
     * @param passageOfTime
     */
    BigDecimal getPlanMarginPercentForDay(BigDecimal passageOfTime) {
        // A margin percent does not change with the passage of time, so the period value is used.
        return notNullPlanValues()
                ? generalPlan.getMarzaOgolem() : null;
    }

    /**
     * Wartość planowana marży dla okresu
     */
    BigDecimal getPlanMarginForPeriod() {

        // A missing plan percent or turnover is replaced by zero before the formula is applied, so
        // the margin is still computed from zero operands instead of returning null at this point.
        BigDecimal planMargin = getPlanMarginPercentForPeriod();
        if (planMargin == null) {
            planMargin = BigDecimal.ZERO;
        }

        BigDecimal planTurnover = getPlanTurnoverForPeriod();
        if (planTurnover == null) {
            planTurnover = BigDecimal.ZERO;
        }

        if (planMargin != null && planTurnover != null) {
            // Both "od stu" modes use the same od-stu formula, and both "w stu" modes use the
            // w-stu one. Gross versus net does not change the formula here; it only changes which
            // turnover the other getters read.
            switch (marginCalculationMode) {
                case OD_STU_BRUTTO:
                case OD_STU_NETTO:
                    return TPCMUtils.marzaZProcOdStuBrutto(planMargin, planTurnover);
                case W_STU_BRUTTO:
                case W_STU_NETTO:
                    return TPCMUtils.marzaZProcWStuBrutto(planMargin, planTurnover);
            }
        }

        // Reached only when the mode matches none of the four cases.
        return null;
    }

    /**
     * Wartość planowana marży dla dnia
     *
     * @param passageOfTime
     */
    BigDecimal getPlanMarginForDay(BigDecimal passageOfTime) {

        // The day value is the period margin scaled by passage of time. For example, a period
        // margin of 10,000 with passage 0.3 gives 3,000.
        BigDecimal planMarginForPeriod = getPlanMarginForPeriod();

        if (planMarginForPeriod != null) {
            return passageOfTime.multiply(planMarginForPeriod);
        }

        return null;
    }

    /**
     * Faktyczna wartość marży SPRZEDAŻ
     */
    BigDecimal getRealMargin() {
        // Passes the realization margin through, or null when there is no realization data.
        return generalRealizationData != null
                && generalRealizationData.getMarza() != null
                        ? generalRealizationData.getMarza() : null;
    }

    /**
     * Faktyczna marzy procentowa SPRZEDAŻ
     */
    BigDecimal getRealMarginPercent() {
        // Actual margin percent as stored on the realization record, not recomputed from margin
        // and turnover.
        return generalRealizationData != null
                && generalRealizationData.getMarzaProc() != null
                        ? generalRealizationData.getMarzaProc() : null;
    }

    /**
     * Średnia marża procentowa w koszyku
     */
    BigDecimal getAverageMarginPercentInBasket() {
        // Average basket margin percent as stored, with no rounding, unlike the basket amounts
        // below.
        return generalRealizationData != null
                && generalRealizationData.getSrWartMarProcWKosz() != null
                        ? generalRealizationData.getSrWartMarProcWKosz() : null;
    }

    /**
     * Faktyczny obrot SPRZEDAŻ
     */
    BigDecimal getRealTurnover() {

        // Gross modes read the gross turnover (getObrot) and net modes read getObrotNetto; any
        // other mode gives null.
        if (generalRealizationData != null) {

            switch (marginCalculationMode) {
                case OD_STU_BRUTTO:
                case W_STU_BRUTTO:
                    return generalRealizationData.getObrot() != null
                            ? generalRealizationData.getObrot() : null;
                case OD_STU_NETTO:
                case W_STU_NETTO:
                    return generalRealizationData.getObrotNetto() != null
                            ? generalRealizationData.getObrotNetto() : null;
                default:
                    return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Obrót planowany dla dnia
     *
     * @param passageOfTime
     */
    BigDecimal getPlanTurnoverForDay(BigDecimal passageOfTime) {
        // Plan turnover scaled by passage of time. For example, a total of 200,000 with passage
        // 0.5 gives 100,000.
        return notNullPlanValues()
                ? generalPlan.getObrotOgolem().multiply(passageOfTime) : null;
    }

    /**
     * Obrót planowany dla okresu
     */
    BigDecimal getPlanTurnoverForPeriod() {
        // The whole-period plan turnover, with no time scaling.
        return notNullPlanValues()
                ? generalPlan.getObrotOgolem() : null;
    }

    /**
     * Średnia marży w koszyku
     */
    BigDecimal getAverageMarginInBasket() {
        // Rounded half-up to two decimals, so 12.345 becomes 12.35.
        return generalRealizationData != null
                && generalRealizationData.getSrWartMarWKosz() != null
                        ? generalRealizationData.getSrWartMarWKosz().
                        setScale(2, RoundingMode.HALF_UP) : null;
    }

    /**
     * Średnia sprzedaż w koszyku
     */
    BigDecimal getAverageSaleInBasket() {
        // Gross modes use the average basket sales value and net modes use net sales per basket;
        // both are rounded half-up to two decimals.
        if (generalRealizationData != null) {
            switch (marginCalculationMode) {
                case OD_STU_BRUTTO:
                case W_STU_BRUTTO:
                    return generalRealizationData.getSrWartSprzWKosz() != null
                            ? generalRealizationData.getSrWartSprzWKosz().
                            setScale(2, RoundingMode.HALF_UP) : null;
                case OD_STU_NETTO:
                case W_STU_NETTO:
                    return generalRealizationData.getSprzedNettoNaKosz() != null
                            ? generalRealizationData.getSprzedNettoNaKosz().
                            setScale(2, RoundingMode.HALF_UP) : null;
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Ilość klientów
     */
    Integer getCustomerQuantity() {
        // Converted to Integer so formatRomValue applies its whole-number pattern.
        return generalRealizationData != null
                && generalRealizationData.getIloscKlientow() != null
                        ? generalRealizationData.getIloscKlientow().intValue() : null;
    }

    /**
     * Prognoza obrotu
     */
    BigDecimal getTurnoverForecast() {
        // Same gross/net choice as getRealTurnover, but applied to the forecast turnover fields.
        if (generalRealizationData != null) {

            switch (marginCalculationMode) {
                case OD_STU_BRUTTO:
                case W_STU_BRUTTO:
                    return generalRealizationData.getProgObrot() != null
                            ? generalRealizationData.getProgObrot() : null;
                case OD_STU_NETTO:
                case W_STU_NETTO:
                    return generalRealizationData.getProgObrotNetto() != null
                            ? generalRealizationData.getProgObrotNetto() : null;
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Prognoza wartości marży
     */
    BigDecimal getMarginForecast() {
        // Forecast margin amount as stored; the margin mode does not affect which field is read.
        return generalRealizationData != null
                && generalRealizationData.getProgMarza() != null
                        ? generalRealizationData.getProgMarza() : null;
    }

    /**
     * Prognoza marzy wyrazonej w proc
     */
    BigDecimal getMarginProcForecast() {
        // Forecast margin percent as stored on the realization record.
        return generalRealizationData != null
                && generalRealizationData.getProgMarzaProc() != null
                        ? generalRealizationData.getProgMarzaProc() : null;
    }

    /**
     * Prognoza ilości klientów
     */
    Integer getCustomerQuantityForecast() {
        // Converted to Integer so the count is formatted without decimals.
        return generalRealizationData != null
                && generalRealizationData.getProgIloscKlientow() != null
                        ? generalRealizationData.getProgIloscKlientow().intValue() : null;
    }

    ///============================UTILS================================////
    /**
     * Wypisuje dokładny naglowek w gridzie wartości rzeczywistych i ogolnych
     *
     * @param gridLayout
     */
    private void initGridLayoutAndAddHeader(GridLayout gridLayout) {
        //EmptyLabel
        gridLayout.addComponent(new Label(""), 0, 0);

        // Column headings for columns 1 to 3: margin with "[%]", margin, and turnover. This is the
        // order in which fillGridRow receives its values.
        String[] values = new String[]{
            TApplicationContextHelper.getMessage("margin") + "[%]",
            TApplicationContextHelper.getMessage("margin"),
            TApplicationContextHelper.getMessage("turnover")
        };

        for (int i = 0; i < values.length; i++) {
            gridLayout.addComponent(TSimpleUtil.createLabel(values[i],
                    "pcm-label-with-border-bold", LABEL_SMALL_LENGTH), i + 1, 0);
        }

        // The margin is set here, so both summary grids get the same top-left margin.
        gridLayout.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
    }

    /**
     * Caption cell helper: bold bordered label of width LABEL_BIG_LENGTH (200).
     */
    private Label createLabelWithBorderBigBold(String value) {
        return TSimpleUtil.createLabel(value,
                "pcm-label-with-border-bold", LABEL_BIG_LENGTH);
    }

    /**
     * Value cell helper: bordered label of width LABEL_SMALL_LENGTH (100).
     */
    private Label createLabelWithBorderSmall(String value) {
        return TSimpleUtil.createLabel(value,
                "pcm-label-with-border", LABEL_SMALL_LENGTH);
    }

    /**
     * Krótka informacja o planie dla okresu
     *
     * @return komunikat
     */
    String createPlanForMessage() {
        // Needs header to be set, since getWartoscOkresu reads the period type and value from it.
        return TApplicationContextHelper.getMessage("period.plan.caption",
                new Object[]{getWartoscOkresu()});
    }

    ///Grid
    private void createGroupPanel() {
        // reportGroupView must already be built by createPositionView, or there is no table to
        // wrap.
        Table table = reportGroupView.getTable();
        reportGroupPanel = TSimpleUtil.createFullSizePanel(table,
                TApplicationContextHelper.getMessage("margin.report.group.values"));
        reportGroupPanel.setSizeFull();
    }

    private void createLinkTablePanel() {
        // populateLinkTable points the shared fields at each row's data in turn. Saving and
        // restoring them keeps the summary values for later readers such as getMarginData.
        TRapMarObrPlan plan = generalPlan;   // protect against changes in fill table method
        TRapMarObr values = generalRealizationData;
        
        createLinkTable();
        populateLinkTable();

        generalPlan = plan;
        generalRealizationData = values;

        linkTable.setSizeFull();
        linkPanel = TSimpleUtil.createFullSizePanel(linkTable,
                TApplicationContextHelper.getMessage(TRapMarUtils.isGroupStoresDetailView(param, db) ? "reports.for.group.stores" : "reports.for.markets"));
        linkPanel.setSizeFull();
    }

    /**
     * Exposes the link table, which exists only after initComponents has run with a header.
     */
    Table getLinkTable() {
        return linkTable;
    }

    /**
     * Numeric columns have no default value and are right-aligned.
     */
    private void addNumricPropertyToLinkTable(String propertyId,
            Class<?> type) {
        linkTable.addContainerProperty(propertyId, type, null);
        linkTable.setColumnAlignment(propertyId, Table.Align.RIGHT);
    }

    private void createLinkTable() {
        // The Table subclass formats BigDecimal and Integer columns with formatRomValue, so empty
        // cells show the "not.defined" text and numbers use the same patterns as the summary
        // grids.
        linkTable = new Table() {
            private static final long serialVersionUID = 1L;

            @Override
            protected String formatPropertyValue(Object rowId, Object colId,
                    Property<?> property) {
                if (BigDecimal.class.equals(property.getType())
                        || Integer.class.equals(property.getType())) {
                    return formatRomValue(property.getValue());
                }
                return super.formatPropertyValue(rowId, colId, property);
            }
        };

        // Rows are selectable and columns can be reordered by the user.
        linkTable.setSelectable(true);
        linkTable.setColumnReorderingAllowed(true);
        // The first column holds a Label rendered as HTML. The ten numeric columns that follow
        // must match, in order, the array built by createLinkTableItem.
        linkTable.addContainerProperty(TRapMarUtils.isGroupStoresDetailView(param, db)
                ? TApplicationContextHelper.getMessage("group.store") : TApplicationContextHelper.getMessage("market"), Label.class, null);

        // The column ids are the translated heading texts themselves, built with the same helpers
        // used for the summary grid captions.
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin") + "[%] - "
                + createPlanForMessage(), BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin") + " - "
                + createPlanForMessage(), BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("turnover") + " - "
                + createPlanForMessage(), BigDecimal.class);

        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin") + "[%] - "
                + TApplicationContextHelper.getMessage("day.plan.caption"), BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin") + " - "
                + TApplicationContextHelper.getMessage("day.plan.caption"), BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("turnover") + " - "
                + TApplicationContextHelper.getMessage("day.plan.caption"), BigDecimal.class);

        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin") + "[%]",
                BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("margin"), BigDecimal.class);
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("turnover"), BigDecimal.class);

        // The customer count column is typed Integer, matching getCustomerQuantity.
        addNumricPropertyToLinkTable(TApplicationContextHelper.getMessage("customer.number"),
                Integer.class);
    }

    private void populateLinkTable() {
        // Decides once for all rows whether each item id is a shop group id or a shop id.
        boolean groupStores = TRapMarUtils.isGroupStoresDetailView(this.param, db);
        // When no items were read, the table is left with columns but no rows.
        if (!TObjectUtil.nullOrEmpty(linkTableItems)) {
            for (TSimpleUtil.IItem item : linkTableItems) {
                // Each row gets a fresh parameter holding only the header id, so the reader loads
                // data for that one item rather than for the whole report scope.
                TRomUiParam param = new TRomUiParam(this.param.getHeaderId());
                if (groupStores) {
                    // The item id is converted to Long through its string form, whatever its
                    // numeric type.
                    param.setGrupaSklepowId(Long.valueOf(item.getId() + ""));
                } else {
                    param.setSklepId(Long.valueOf(item.getId() + ""));
                }
                TMarginReportDataReader reader = new TMarginReportDataReader(
                        db, param);
                // Overwrites the shared fields so that the getters called by createLinkTableItem
                // return this item's values.
                generalPlan = reader.getPlanValues();
                generalRealizationData = reader.getRealValues();
                // Passage of time is read per item, because it comes from that item's realization
                // record.
                BigDecimal uplywCzasu = getUplywCzasu();
                // The item id becomes the row id.
                linkTable.addItem(createLinkTableItem(item, uplywCzasu, groupStores), item.getId());
            }
        }
    }

    /**
     * Without realization data this returns zero, so the day plan values become zero instead of
     * null.
     */
    BigDecimal getUplywCzasu() {
        return generalRealizationData != null
                ? generalRealizationData.getUplywCzasu() : BigDecimal.ZERO;
    }

    /**
     * Builds a link that opens the same report view for this header, narrowed to the row's group
     * or shop.
     */
    protected Object[] createLinkTableItem(TSimpleUtil.IItem item, BigDecimal uplywCzasu, boolean groupStores) {

        //tworze link do podgladu raportu
        TUriParams p = new TUriParams();
        p.setUiView(TUiView.RealizacjaMarzyObrotu);
        p.setRapHeaderId(header.getRapMarObrNaglowekId());
        if (groupStores) {
            // The id is cast straight to Long here, unlike populateLinkTable, which converts it
            // through a string.
            p.setGrupaSklepowId((Long) item.getId());
        } else {
            p.setSklepId((Long) item.getId());
        }

        StringBuilder urlHtml = new StringBuilder();

        urlHtml.append("<a ");
        urlHtml.append(" href=\"");
        urlHtml.append(TPCRaportyUIProvider.getRaportViewerUrl(p));
        urlHtml.append("\" ");
        
        urlHtml.append(" target='_blank'>");
        // The caption is escaped so that markup in a shop or group name is displayed as text
        // inside the HTML label.
        urlHtml.append(escapeHtml(item.getCaption()));
        
        // lancuch znakow zerowej szerokosci, tak aby z tekstu dalo sie robic slowa przy auto-wrap
        urlHtml.append("&#8203;&#8203;&#8203;");
        
        // The closing tag comes after the zero-width characters, so they stay inside the link
        // text.
        urlHtml.append("</a>");
                
        // The order of values must match the columns added in createLinkTable: caption, three
        // period plan values, three day plan values, three actual values, and the customer count.
        return new Object[]{
            //informacja
            new Label(userId == 0 ? escapeHtml(item.getCaption()) : urlHtml.toString(), ContentMode.HTML),
            getPlanMarginPercentForPeriod(),
            getPlanMarginForPeriod(),
            getPlanTurnoverForPeriod(),
            getPlanMarginPercentForDay(uplywCzasu),
            getPlanMarginForDay(uplywCzasu),
            getPlanTurnoverForDay(uplywCzasu),
            getRealMarginPercent(),
            getRealMargin(),
            getRealTurnover(),
            getCustomerQuantity()
        };
    }

    /**
     * Zamienia znaki specjalne HTML na encje, aby nazwa byla wyswietlana jako tekst
     */
    private static String escapeHtml(String text) {
        // Null is returned unchanged.
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again. For example "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    ////-----------------------------------------------///
    /**
     * Sprawdza, zeby wartosci nie byly rowne null;
     *
     * @return true, jeśli wartosci poprawne
     */
    private boolean notNullPlanValues() {
        // All three parts must be present; every plan getter uses this check to decide between a
        // value and null.
        return generalPlan != null
                && generalPlan.getMarzaOgolem() != null
                && generalPlan.getObrotOgolem() != null;
    }

    /**
     * Zwraca wartość okresu.
     */
    private String getWartoscOkresu() {
        // Period type 1 means a quarter and 2 means a month, each mapped to its enum constant
        // through the stored value. Any other type shows the stored value as text, for example a
        // year number.
        String okresMsg;
        switch (header.getOkres()) {
            case 1:
                //WARTOŚĆ KWARTAŁU
                okresMsg = TEntity.getEnumValue(QuarterEnum.values(),
                        Short.valueOf(header.getWartoscOkresu() + "")).toString();
                break;
            case 2:
                //WARTOSC MIESIĄCA
                okresMsg = TEntity.getEnumValue(MonthEnum.values(),
                        Short.valueOf(header.getWartoscOkresu() + "")).toString();
                break;
            default:
                //WARTOSC ROKU
                okresMsg = header.getWartoscOkresu() + "";
        }

        return okresMsg;
    }
    
    /**
     * The header is read first; realization values, plan values and link items are loaded only
     * when it exists.
     */
    private void readData() {
        // Pobiera niezbędne dane
        header = reader.readHeader();
        if (header != null) {
            generalRealizationData = reader.getRealValues();
            generalPlan = reader.getPlanValues();
            linkTableItems = reader.readLinkTableItems();
        }
    }
    
    /**
     * Bundles the current header, data fields and position view. After createLinkTablePanel these
     * fields hold the summary data again.
     */
    TRomViewer.TMarginData getMarginData() {
        return new TRomViewer.TMarginData(header, generalRealizationData, generalPlan, reportGroupView);
    }   

}
