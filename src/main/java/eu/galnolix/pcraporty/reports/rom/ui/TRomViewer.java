/*
 * Shows and exports the margin and turnover realization report as a Vaadin module. launch turns
 * URI parameters into a TRomUiParam, filling it from a stored report configuration when only a
 * configuration id is given, and then builds the UI: a title row and a split panel holding the
 * parameter panel and the report content. The panel's two buttons either look up an already
 * computed header for the chosen period or run the engine on another thread, whose result arrives
 * in backgroundProcessCallback. Both paths update the shared param and then replace mainContent,
 * and getExportParams always reads whichever mainContent is current.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportConfigData;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportDataReader;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportNotificationSender;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObr;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrEngine;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * widok raportu realizacji marzy i obrotu
 */
public class TRomViewer extends TAbstractModule implements IExportableView, IReportViewer
{
    
    private static final long serialVersionUID = 1L;
    private Button executeReportButton;
    private TViewMarginReportPanel paramPanel;
    /**
     * Shared by every reload: refreshUiParamsFromEngineResult overwrites its ids, and
     * createMainContent reads it to build each new content.
     */
    private TRomUiParam param; //parametry z uri. 
    /**
     * Replaced by rebuildMainContentFromEngineResult on each reload, so export and the title
     * labels always reflect the last loaded report.
     */
    private TRomViewerMainContent mainContent;
    private Label titleLabel;
    /**
     * etykieta z data aktualizacji raportu
     */
    private Label dataAktLabel;

    /**
     * Kept so the old content can be swapped for the new one in place.
     */
    private AbstractSplitPanel splitPanel;
    /**
     * Taken from the URI in launch; used to load the configuration for shortcut editing and the
     * shortcut description.
     */
    private Long configId;
    /**
     * True only through the second constructor; it skips building the parameter panel and selects
     * the content constructor that gets the database.
     */
    private boolean byAgent; //czy raport byl uruchomiony z pod agenta raportow
    private TJPADatabase database;

    /**
     * Interactive constructor: param is set later, by launch.
     */
    public TRomViewer(TJPADatabase db)
    {
        database = db;
        setWithRefreshButton(false);
    }

    /**
     * Constructor for the report agent, with parameters known up front.
     */
    public TRomViewer(TJPADatabase db, TRomUiParam param)
    {
        this(db);
        this.param = param;
        byAgent = true;
    }

    @Override
    public TJPADatabase getDb()
    {
        return database;
    }

    /**
     * tworzu glowny komponet widoku
     */
    protected void doCreateUI()
    {
        // Order matters: initComponents creates the button and paramPanel, locateComponents then
        // puts paramPanel into the splitter, and initListeners attaches to the button; any other
        // order would work on null fields.
        initComponents();
        locateComponents();
        initListeners();
        setMargin(true);
        setSpacing(true);
        setStyleName("blue");
        addStyleName("pcm-top-layout");
        setSizeFull();
    }

    public TExportParams getExportParams()
    {
        // Tables go out in a fixed order: real values, forecast values, the position table, and
        // the market table only when createMarketTable returns one.
        TMarginData marginData = mainContent.getMarginData();
        //tabele realnych wartosci
        List<TExportParams.TTableData> tables = new ArrayList<>(
                Arrays.asList(createRealValuesTable(),
                        createForecastValuesTable(),
                        TExportParams.TTableData.createFromVaadinTable(marginData.getPositionView().getTable())));
        //dodaj tabeli z informacjami dotyczacymi porownania cen rynkowych. jesli jest ona wczytana
        //i uzytkownik nie wybral pojedynczego sklepu
        TExportParams.TTableData marketTable = createMarketTable();
        // Present only when the content has a link table and no single shop is selected.
        if (marketTable != null)
        {
            tables.add(marketTable);
        }
        return new TExportParams()
                .setStartDate(marginData.getHeader().getDataPocz())
                .setEndDate(marginData.getHeader().getDataKonc())
                .setReportTitle(mainContent.getTitleMessage())
                .setTables(tables)
                .setFileName(TApplicationContextHelper.getMessage("margin.report.title"));
    }

    /**
     * buduje tabele z realnymi wartosciami marzy i obrotu
     */
    private TExportParams.TTableData createRealValuesTable()
    {
        // The first two tables share one layout: row 0 and column 0 hold captions, and the rest
        // hold formatted values.
        TExportParams.TTableData tableData = new TExportParams.TTableData();
        tableData.setNewPageAfter(false);
        // Six rows: column captions, period plan, daily plan, execution, average basket and
        // customer count; fillTableData needs exactly 24 values, and fewer would throw
        // ArrayIndexOutOfBoundsException.
        TExportParams.TTableData.TCell[][] data = new TExportParams.TTableData.TCell[6][4];
        tableData.setData(data);
        fillTableData(data, "",
                TApplicationContextHelper.getMessage("margin") + "[%]",
                TApplicationContextHelper.getMessage("margin"),
                TApplicationContextHelper.getMessage("turnover"),
                /*plan*/
                mainContent.createPlanForMessage(),
                mainContent.formatRomValue(mainContent.getPlanMarginPercentForPeriod()),
                mainContent.formatRomValue(mainContent.getPlanMarginForPeriod()),
                mainContent.formatRomValue(mainContent.getPlanTurnoverForPeriod()),
                /*plan dzienny*/
                TApplicationContextHelper.getMessage("day.plan.caption"),
                mainContent.formatRomValue(mainContent.getPlanMarginPercentForDay(mainContent.getUplywCzasu())),
                mainContent.formatRomValue(mainContent.getPlanMarginForDay(mainContent.getUplywCzasu())),
                mainContent.formatRomValue(mainContent.getPlanTurnoverForDay(mainContent.getUplywCzasu())),
                //realizacja
                TApplicationContextHelper.getMessage("margin.sale.execution"),
                mainContent.formatRomValue(mainContent.getRealMarginPercent()),
                mainContent.formatRomValue(mainContent.getRealMargin()),
                mainContent.formatRomValue(mainContent.getRealTurnover()),
                //koszyk
                TApplicationContextHelper.getMessage("avg.shopping.cart"),
                mainContent.formatRomValue(mainContent.getAverageMarginPercentInBasket()),
                mainContent.formatRomValue(mainContent.getAverageMarginInBasket()),
                mainContent.formatRomValue(mainContent.getAverageSaleInBasket()),
                //klienci
                TApplicationContextHelper.getMessage("customer.number"),
                mainContent.formatRomValue(mainContent.getCustomerQuantity()), "", ""
        );

        // Marks the caption row and the caption column as headers.
        setHeaderForCells(6, 4, data);
        // The customer row has only one value, so cell [5][1] spans the three value columns and
        // the two empty strings after it only fill the grid.
        data[5][1].setColspan(3);
        return tableData;
    }

    /**
     * budiue tabele z prognozowanymi wartsciami dla marzy i obrotu
     */
    private TExportParams.TTableData createForecastValuesTable()
    {
        TExportParams.TTableData tableData = new TExportParams.TTableData();
        // A page break follows when the position view holds more than 10 ids, e.g. 11 positions
        // give true and 10 give false.
        tableData.setNewPageAfter(mainContent.getMarginData().getPositionView().getAllIds().size() > 10);
        // Four rows: captions, forecast values, customer forecast and passing of time; 16 values
        // in all.
        TExportParams.TTableData.TCell[][] data = new TExportParams.TTableData.TCell[4][4];
        tableData.setData(data);
        fillTableData(data, "",
                TApplicationContextHelper.getMessage("margin") + "[%]",
                TApplicationContextHelper.getMessage("margin"),
                TApplicationContextHelper.getMessage("turnover"),
                TApplicationContextHelper.getMessage("margin.report.forecast.values"),
                mainContent.formatRomValue(mainContent.getMarginProcForecast()),
                mainContent.formatRomValue(mainContent.getMarginForecast()),
                mainContent.formatRomValue(mainContent.getTurnoverForecast()),
                TApplicationContextHelper.getMessage("customer.number.forecast"),
                mainContent.formatRomValue(mainContent.getCustomerQuantityForecast()), "", "",
                TApplicationContextHelper.getMessage("passing.of.time"),
                TMoneyFormatUtil.format(mainContent.getUplywCzasu().multiply(BigDecimal.valueOf(100))) + "%", "", ""
        );
        setHeaderForCells(4, 4, data);
        // Rows 2 and 3 carry a single value each, so their value cell spans all three value
        // columns.
        data[2][1].setColspan(3);
        data[3][1].setColspan(3);
        return tableData;
    }

    /**
     * ustawia styl dla kolumny i wiersza naglowka tabeli
     */
    private void setHeaderForCells(int maxRows, int maxCols, TExportParams.TTableData.TCell[][] data)
    {
        // Both loops start at 1, so the corner cell [0][0] is in neither the header row nor the
        // header column; maxRows and maxCols must not exceed the array sizes.
        for (int i = 1; i < maxCols; i++)
        {
            data[0][i].setHeader(true);
        }
        for (int i = 1; i < maxRows; i++)
        {
            data[i][0].setHeader(true);
        }
    }

    /**
     * tworzy tabele, jako widoku na glownym ekranie wyswietlajacym informacje odnosnie cem konkurencyjnych
     * widoczny jest wtedy, gdy uzytkownik nie wybral pojedynczego sklepu
     */
    private TExportParams.TTableData createMarketTable()
    {
        Table table = mainContent.getLinkTable();
        // Returns null when there is no link table or a single shop is selected, and
        // getExportParams then leaves the table out.
        if (table != null && param.getSklepId() == null)
            return TExportParams.TTableData.createFromVaadinTable(mainContent.getLinkTable()).setNewPageAfter(false);
        return null;
    }

    /**
     * pomocnicza metoda do uzupelnienia zawartosci tabeli do exportu
     *
     * @param data Table model to be filled
     * @param elements Values in the order of data cells
     */
    private void fillTableData(TExportParams.TTableData.TCell[][] data, Object... elements)
    {
        // Fills row by row with one running index: for a 4-column grid, element 4 lands in [1][0]
        // and element 5 in [1][1].
        int elementIndex = 0;
        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; j < data[i].length; j++)
            {
                data[i][j] = new TExportParams.TTableData.TCell(elements[elementIndex++]);
            }
        }
    }

    protected void initComponents()
    {
        // Its click handler passes the event straight to paramPanel.handleAccept.
        executeReportButton = TSimpleUtil.createButton("Przelicz dane",
                "img/refresh.png");

        paramPanel = new TViewMarginReportPanel(getDb(), this);
    }

    protected void initListeners()
    {

        executeReportButton.addClickListener(new Button.ClickListener()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                paramPanel.handleAccept(event);
            }
        });
    }

    protected void locateComponents()
    {
        // Must come first, because both title labels read their text from mainContent.
        mainContent = (TRomViewerMainContent) createMainContent();

        //podstawowy toolbar
        createToolbar();

        //panel z najwazniejszymi parametrami raportu
        titleLabel = TSimpleUtil.createTitleLabel(mainContent.getTitleMessage());

        // Undefined width keeps the date label at its natural size, while the expand ratio below
        // gives the title all the remaining width.
        dataAktLabel = TSimpleUtil.createTitleLabel(mainContent.getDataAktualizacjiMessage());
        dataAktLabel.setWidthUndefined();
        HorizontalLayout hl = new HorizontalLayout(titleLabel, dataAktLabel);
        hl.addStyleName("aktualny-widok");
        hl.setWidth("100%");
        hl.setExpandRatio(titleLabel, 1f);

        // The parameter panel is only built for interactive use, and it must be created before it
        // is filled from the URI parameters.
        if (!byAgent) //inicjalizuj panel parametrow
        {
            paramPanel.createUI(); //zbuduj panel parmetrow
            initParamPanelFromUiParams();
        }

        // paramPanel goes in the first region of the splitter and mainContent in the second.
        splitPanel = TSimpleUtil.createSplitter(paramPanel, mainContent, 300, false);

        addComponents(toolbar, hl, splitPanel);
        splitPanel.setSizeFull();

        // With visible content the splitter is moved to position 0, which leaves the space to
        // mainContent.
        if (mainContent.isVisible())
            splitPanel.setSplitPosition(0);
        // Lets the splitter take all the height left under the toolbar and the title row.
        this.setExpandRatio(splitPanel, 1f);
        this.setSizeFull();

    }

    @Override
    protected void createToolbar()
    {
        // The toolbar is created by the parent and then emptied, so it ends up holding only the
        // close, export and shortcut buttons.
        super.createToolbar();
        HorizontalLayout toolbarLayout = toolbar.getToolbar();
        toolbarLayout.removeAllComponents();
        // The export button gets this view, so exporting goes through getExportParams.
        toolbarLayout.addComponents(TSimpleUtil.createCloseBrowserWindowButton("img/romreport_close.png"),
                TSimpleUtil.createExportPopupButton("Eksport", this));
        toolbarLayout.addComponent(new TShortcutButton(this));
        toolbar.addStyleName("pcm-dw-toolbar");
    }
    
    @Override
    public String getShortcutIconName()
    {
        return "img/romreport.png";
    }

    /**
     * creates main content regarding ui params
     */
    private Component createMainContent()
    {
        // Called both at startup and on every reload, so each new content sees the current param
        // and byAgent.
        TRomViewerMainContent content = !byAgent ? new TRomViewerMainContent(param) : new TRomViewerMainContent(param, database);
        content.createUI();
        content.setSizeFull();
        return content;
    }

    private void initParamPanelFromUiParams()
    {
        // When no header is found, the panel keeps the values it was created with.
        TRapMarObrNaglowek header = new TMarginReportDataReader(database, param).readHeader();
        if (header != null)
        {
            // The year comes from the header start date, turned into a Short through its string
            // form.
            TRapMarObrEngine.TRomEngineInputParam params = new TRapMarObrEngine.TRomEngineInputParam()
                    .setPeriodValue(header.getWartoscOkresu())
                    .setPeriodType(header.getOkres())
                    .setYear(Short.valueOf(DateUtil.yearNumber(header.getDataPocz()) + ""))
                    .setSklepId(param.getSklepId())
                    .setGrupySklepowIds(param.getGrupaSklepowId());

            // Scope follows the ids in param: neither id gives SIEC, a group without a shop gives
            // GRUPA_SKLEPOW, and any shop id gives SKLEP whether or not a group is set.
            if (param.getSklepId() == null && param.getGrupaSklepowId() == null)
            {
                params.setUiScope(TViewMarginReportLookup.RomScope.SIEC);
            }
            else if (param.getSklepId() == null && param.getGrupaSklepowId() != null)
            {
                params.setUiScope(TViewMarginReportLookup.RomScope.GRUPA_SKLEPOW);
            }
            else if (param.getSklepId() != null)
            {
                params.setUiScope(TViewMarginReportLookup.RomScope.SKLEP);
            }
            else
            {
                params.setUiScope(TViewMarginReportLookup.RomScope.SIEC);
            }
            paramPanel.initFromEngineInputParams(params);
        }
    }

    @Override
    public Button.ClickListener getEditShortcutHandler()
    {
        // Opens the shortcut form with the current configuration loaded.
        return new Button.ClickListener()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                showShortcutForm(true);
            }
        };
    }

    @Override
    public Button.ClickListener getNewShortcutHandler()
    {
        // Opens the shortcut form without loading a configuration.
        return new Button.ClickListener()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                showShortcutForm(false);
            }
        };
    }

    protected TRaportKonfig readRaportKonfig(Long id)
    {
        // A null id returns null without touching the database.
        if (id == null) return null;
        return (TRaportKonfig) database.getEntity(TRaportKonfig.class, id);
    }

    /**
     * The configuration is read only when editing and a configuration id exists; otherwise null is
     * passed to loadFromRaportKonfigEntity, and the form is shown in a sub-window.
     */
    private void showShortcutForm(boolean edit)
    {
        TRaportKonfig konfig = null;
        if (getRaportKonfigId() != null && edit)
            konfig = readRaportKonfig(getRaportKonfigId());
        TViewMarginReportConfigLookup lookup = new TViewMarginReportConfigLookup(getDb(), TShortcutForm.ShortcutFormMode.Config);
        lookup.createUI();
        lookup.loadFromRaportKonfigEntity(konfig);
        getApp().showInSubWindow(lookup);
    }

    @Override
    public void backgroundProcessCallback(IModule.BackgroundProcessData d)
    {
        // A TRaportKonfig result is ignored here; anything else is taken to be an engine result.
        if (!(d.getResultId() instanceof TRaportKonfig))
        {
            TRapMarObrEngine.TRomEngineResult result = (TRapMarObrEngine.TRomEngineResult) d.getResultId();
            // On success the notification is sent first when the dialog checkbox was ticked, so it
            // goes out even when the report then turns out to have no data.
            if (result.getInfo().isSuccess())
            {
                //send notification alert
                if (paramPanel.isSendNotification())
                    new TMarginReportNotificationSender(this.database, result).send();

                if (isReportWithoutData(result))
                {
                    getApp().showInfo(TApplicationContextHelper.getMessage("error.report.without.data"));
                }
                else
                {
                    // param must be refreshed before the rebuild, because the new content is built
                    // from it.
                    refreshUiParamsFromEngineResult(result);
                    rebuildMainContentFromEngineResult(result);
                }

            }
            else
            {
                getApp().showError(result.getInfo().getMessage());
            }
        }

    }

    /**
     * initializuje obiekt TRomUIParams nagłówkiem z wynikowego raportu
     */
    private void refreshUiParamsFromEngineResult(TRapMarObrEngine.TRomEngineResult result)
    {
        // Copies the new header id and then sets shop and group by scope: GRUPA_SKLEPOW keeps only
        // the group, SKLEP keeps both ids, and any other scope clears both.
        param.setHeaderId(result.getHeader().getRapMarObrNaglowekId());
        switch (result.getParam().getUiScope())
        {
            case GRUPA_SKLEPOW:
                param.setSklepId(null);
                param.setGrupaSklepowId(result.getParam().getGrupaSklepowId());
                break;
            case SKLEP:
                param.setSklepId(result.getParam().getSklepId());
                param.setGrupaSklepowId(result.getParam().getGrupaSklepowId());
                break;
            default:
                param.setSklepId(null);
                param.setGrupaSklepowId(null);
                break;
        }
    }

    private boolean isReportWithoutData(TRapMarObrEngine.TRomEngineResult result)
    {
        // A missing header, or one without an id, counts as no data.
        return result.getHeader() == null || result.getHeader().getRapMarObrNaglowekId() == null;
    }

    /**
     * rebuids and initialzie main content based on last recalculated results
     */
    private void rebuildMainContentFromEngineResult(TRapMarObrEngine.TRomEngineResult result)
    {
        //dodaj nowy widok
        TRomViewerMainContent oldMainContent = mainContent;
        // The new content is built from the refreshed param and takes the old one's place in the
        // splitter; then the labels and the panel are synced to the result.
        mainContent = (TRomViewerMainContent) createMainContent();
        splitPanel.replaceComponent(oldMainContent, mainContent);
        titleLabel.setValue(mainContent.getTitleMessage());
        dataAktLabel.setValue(mainContent.getDataAktualizacjiMessage());
        paramPanel.initFromEngineInputParams(result.getParam());
    }

    /**
     * Pomocnicza struktura przechowujaca wczytane dane raportu
     *
     */
    public static class TMarginData
    {
        /**
         * Holds the report data: the header supplies the export date range and positionView
         * supplies the position table and its ids.
         */
        private TRapMarObrNaglowek header;
        private TRapMarObr realValues;
        private TRapMarObrPlan planValues;
        private TViewRapMarObrPoz positionView;

        public TMarginData()
        {
        }

        public TMarginData(TRapMarObrNaglowek header, TRapMarObr realValues, TRapMarObrPlan planValues, TViewRapMarObrPoz positionView)
        {
            this.header = header;
            this.realValues = realValues;
            this.planValues = planValues;
            this.positionView = positionView;
        }

        public TRapMarObrNaglowek getHeader()
        {
            return header;
        }

        public void setHeader(TRapMarObrNaglowek header)
        {
            this.header = header;
        }

        public TRapMarObr getRealValues()
        {
            return realValues;
        }

        public void setRealValues(TRapMarObr realValues)
        {
            this.realValues = realValues;
        }

        public TRapMarObrPlan getPlanValues()
        {
            return planValues;
        }

        public void setPlanValues(TRapMarObrPlan planValues)
        {
            this.planValues = planValues;
        }

        public TViewRapMarObrPoz getPositionView()
        {
            return positionView;
        }

        public void setPositionView(TViewRapMarObrPoz positionView)
        {
            this.positionView = positionView;
        }
    }

    /**
     * panel parametrow raportu z przyciskami wczytania i aktualizacji danych
     */
    public static class TViewMarginReportPanel extends TViewMarginReportLookup
    {
        private static final long serialVersionUID = 1L;
        /**
         * Loads an existing report for the chosen period without recalculating.
         */
        private Button readDataButton;
        /**
         * Recalculates the report on another thread after confirmation, then loads it.
         */
        private Button recalculateDataButton;
        /**
         * Reset to false each time the confirmation opens; backgroundProcessCallback reads it
         * through isSendNotification.
         */
        private CheckBox cbSendNotification;

        public TViewMarginReportPanel(TJPADatabase db, IModule parentModule)
        {
            super(db, parentModule);
        }

        /**
         * Builds an engine result by hand: the panel's parameters, the first stored header for
         * their period, and a success info. It then takes the same no-data check and rebuild path
         * as the background callback, but sends no notification.
         */
        private void handleReadDataClick()
        {
            TRapMarObrEngine.TRomEngineResult r = new TRapMarObrEngine.TRomEngineResult();
            r.setParam(createEngineInputParams());
            r.setHeader(((TRomViewer) parentModule).getRomHeader(r.getParam().getPeriodType(), r.getParam().getYear(), r.getParam().getPeriodValue()));
            r.setInfo(new TJPASession.TTransactionInfo("", true));
            if (((TRomViewer) parentModule).isReportWithoutData(r))
            {
                getApp().showInfo(TApplicationContextHelper.getMessage("error.report.without.data"));
            }
            else
            {
                ((TRomViewer) parentModule).refreshUiParamsFromEngineResult(r);
                ((TRomViewer) parentModule).rebuildMainContentFromEngineResult(r);
            }
        }

        private void handleRecalculateDataClick()
        {

            // Only YES does anything: the engine runs on another thread with parentModule set as
            // callback module, and its result goes to TRomViewer.backgroundProcessCallback.
            MessageBoxListener msgbListener = new MessageBoxListener()
            {
                public void buttonClicked(ButtonId buttonId)
                {
                    switch (buttonId)
                    {
                        case YES:
                            TSimpleUtil.runInDifferendThread(TApplicationContextHelper.getMessage("please.wait.data.calculation"), new IUIActionRunner.IUIActionCode()
                            {
                                public void runCode(IUIActionRunner runner)
                                {
                                    // createEngineInputParams is read when the thread runs, not
                                    // when the dialog opens.
                                    new TRapMarObrEngine(getDb())
                                            .setCallbackModule(parentModule)
                                            .calculateAndSaveToDbForChoosen(createEngineInputParams());
                                }
                            });
                            break;
                        default:
                            break;
                    }

                }
            };
            Label mssg = new Label("Aktualizacja danych w raporcie o realizacji marży i obroty może zająć troche czasu.</br>"
                    + " Kontynuować?", ContentMode.HTML);
            // Cleared every time, so a notification needs a fresh tick for each recalculation.
            cbSendNotification.setValue(false);
            VerticalLayout vl = new VerticalLayout(mssg, cbSendNotification);
            vl.setSpacing(true);
            vl.setMargin(true);

            MessageBox mb = MessageBox.showCustomized(Icon.QUESTION, "Decyzja", vl, msgbListener, ButtonId.YES, ButtonId.NO);

            // Localizes the captions; Enter confirms and Escape cancels, and YES gets focus.
            mb.getButton(ButtonId.YES).setCaption("Tak");
            mb.getButton(ButtonId.YES).setClickShortcut(KeyCode.ENTER);
            mb.getButton(ButtonId.YES).focus();
            mb.getButton(ButtonId.NO).setCaption("Nie");
            mb.getButton(ButtonId.NO).setClickShortcut(KeyCode.ESCAPE);

        }

        @Override
        protected void initComponents()
        {
            // The parent's components come first; both buttons must exist before createMainContent
            // places them.
            super.initComponents();
            readDataButton = new Button();
            readDataButton.setCaption("Wczytaj dane");
            readDataButton.addClickListener(new Button.ClickListener()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event)
                {
                    handleReadDataClick();
                }
            });
            recalculateDataButton = new Button();
            recalculateDataButton.setCaption("Aktualizuj i wczytaj dane");
            recalculateDataButton.addClickListener(new Button.ClickListener()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event)
                {
                    handleRecalculateDataClick();
                }
            });
            cbSendNotification = new CheckBox("Wyślij powiadomienia o aktualizacji raportu");
        }

        @Override
        public AbstractOrderedLayout createMainContent()
        {
            // Adds a bold heading at the top of the parent's layout and puts both buttons in a row
            // at the bottom.
            VerticalLayout vl = (VerticalLayout) super.createMainContent();
            vl.addComponent(new Label("<b>Zmień wyświetlany raport</b>", ContentMode.HTML), 0);
            final HorizontalLayout hl = new HorizontalLayout(readDataButton, recalculateDataButton);
            hl.setSpacing(true);
            vl.addComponent(hl);
            return vl;
        }

        @Override
        protected Component createToolbarWrapper()
        {
            // An empty label takes the place of the panel's toolbar.
            return new Label("");
        }

        public boolean isSendNotification()
        {
            // Read in backgroundProcessCallback after a recalculation.
            return (Boolean) cbSendNotification.getValue();
        }
    }

    private TRomUiParam parseRomUiParams(TUriParams uriParams)
    {
        // Copies only the header, shop and group ids; configuration data is merged in by
        // createRomUriParam.
        TRomUiParam param = new TRomUiParam();
        param.setHeaderId(uriParams.getRapHeaderId());
        param.setSklepId(uriParams.getSklepId());
        param.setGrupaSklepowId(uriParams.getGrupaSklepowId());
        return param;
    }

    /**
     * tworzy parametry ui z parametrow uri, uzupelniajac je z konfiguracji raportu
     */
    private TRomUiParam createRomUriParam(TUriParams param)
    {
        TRomUiParam romUiParam = parseRomUiParams(param);
        //jest tylko konfig. 
        if (romUiParam.getHeaderId() == null && param.getRapKonfigId() != null)
        {
            TRaportKonfig e = this.readRaportKonfig((Long) param.getRapKonfigId());
            if (e != null)
            {
                // Configurations stored without a scope get SIEC when they have no shop and SKLEP
                // when they do.
                TMarginReportConfigData data = (TMarginReportConfigData) TObjectUtil.deserialize(e.getRaportParam());
                romUiParam.setHeaderId(data.getHeaderId());
                if (data.getUiScope() == null)
                {
                    if (data.getSklepId() == null)
                    {
                        data.setUiScope(TViewMarginReportLookup.RomScope.SIEC);
                    }
                    else
                    {
                        data.setUiScope(TViewMarginReportLookup.RomScope.SKLEP);
                    }
                }

                // Unlike refreshUiParamsFromEngineResult, SKLEP here keeps only the shop id and
                // clears the group.
                switch (data.getUiScope())
                {
                    case GRUPA_SKLEPOW:
                        romUiParam.setSklepId(null);
                        romUiParam.setGrupaSklepowId(data.getGroupaSklepowId());
                        break;
                    case SKLEP:
                        romUiParam.setSklepId(data.getSklepId());
                        romUiParam.setGrupaSklepowId(null);
                        break;
                    default:
                        romUiParam.setSklepId(null);
                        romUiParam.setGrupaSklepowId(null);
                }

            }
        }
        return romUiParam;
    }

    @Override
    public String getShortcutDescription()
    {
        // Gives an empty string when no configuration id is set or none is found.
        TRaportKonfig k = this.readRaportKonfig(getRaportKonfigId());
        if (k != null)
        {
            return k.getOpis();
        }
        return "";
    }

    public Long getRaportKonfigId()
    {
        return configId;
    }

    @Override
    public String getReportTitle()
    {
        return "Realizacja marży i obrotu";
    }

    @Override
    public void launch(TUriParams uriParams)
    {
        // param and configId are set before createUI, so building the UI already finds them.
        param = createRomUriParam(uriParams);
        configId = (Long) uriParams.getRapKonfigId();
        createUI();
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception
    {
        //not implemented
    }

    public boolean isExportPossible()
    {
        return true;
    }

    private TRapMarObrNaglowek getRomHeader(short periodType, short year, short periodValue)
    {
        // Looks for headers whose period matches the start and end dates computed from type, year
        // and period value.
        List<TRapMarObrNaglowek> headers = database.getEntityList(TRapMarObrNaglowek.class,
                TRapMarUtils.getFilterForPeriod(
                        periodType,
                        TRapMarUtils.getDataPoczDlaOkresuIWartosci(periodType, year, periodValue),
                        TRapMarUtils.getDataKoncDlaOkresuIWartosci(periodType, year, periodValue)),
                null);
        // Takes the first match; an empty or null list gives null, which callers treat as no data.
        if (!TObjectUtil.nullOrEmpty(headers))
            return headers.get(0);
        return null;

    }
}
