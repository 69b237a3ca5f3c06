/*
 * Base class for a Vaadin report screen that shows a parameter form, an optional chart, and a
 * table filtered down to the rows of one report header produced by an engine. `launch` builds the
 * UI and then takes its parameters from the session, from a saved configuration or from defaults.
 * A run validates the form, executes the engine through an action runner and then calls
 * `loadReportData`. `loadReportData` filters the table by the new header id, reapplies column
 * visibility and refreshes the table and chart. The scheduler path uses the same fields
 * (`paramModule`, `engine`, `raportKonfigId`, `workMode`) but calls the engine directly with no
 * runner. Subclasses supply the engine, the forms, the header property name, titles and chart
 * categories.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.IChartRefreshListener;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ICustomLookupResultHandler;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TUIActionRunner;
import eu.galnolix.ui.converters.TMoneyFormatUtil;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.vaadin.hene.popupbutton.PopupButton;

/**
 * The type parameters bind the engine's header and parameter types to the form type, so the params
 * collected from the form can be passed straight to `engine.runReport`.
 */
public abstract class TStandardReportViewer<H extends TAbstractReportHeader, P extends TAbstractRaportParam, X extends TStandardParamPanel<P>>
        extends TAbstractViewModule
        implements IReportViewer, IChartRefreshListener, TabSheet.SelectedTabChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * `launch` filters the table by this id when neither session params nor a saved configuration
     * are found, before any report has been run.
     */
    protected static final Long EMPTY_REPORT_ID = -100L;
    /**
     * Created only when `pitfulChartModule` is non-null, and kept hidden until the chart tab is
     * selected.
     */
    protected Panel chartConfigPanel;

    /**
     * Stays null until `doCreateUI` builds it, which is why `createTable` checks it before use.
     */
    protected X paramModule;
    protected IChartModule<P> chartModule;
    protected TPitifulChartModule pitfulChartModule;
    /**
     * Set from the URI or from the schedule, and cleared by `launch` when session params are used,
     * so `readRaportKonfig` then returns null.
     */
    protected Long raportKonfigId;
    /**
     * `Ui` lets `refreshUI` refresh the chart; `Schedule` makes `getReportTitle` prefer the saved
     * configuration's description.
     */
    protected WorkMode workMode = WorkMode.Ui;
    protected TJPADatabase database;
    /**
     * After each run the engine holds the header that was produced, and its id is read from it to
     * filter the table.
     */
    protected IReportEngine<H, P> engine;

    @Override
    public TJPADatabase getDb() {
        return database;
    }

    /**
     * `createEngine` is abstract and called from this constructor, so it runs before subclass
     * field initializers and must not depend on subclass fields.
     */
    public TStandardReportViewer(
            TJPADatabase db,
            Class<? extends TEntity> type) {
        super(type);

        database = db;
        initContainer(type);
        setWithRefreshButton(false);
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);

        // column settings must be loaded before the engine and the UI are created
        loadDefaultColumnSettings();

        engine = createEngine();
    }

    /**
     * Shows the form for saving user's setting such as columns, main column and
     * report description
     *
     * @param createNewShortCut when false the form is filled from the current report configuration
     */
    protected void showShortcutForm(boolean createNewShortCut) {
        // A form in `Config` mode: when editing an existing shortcut, the saved configuration is
        // loaded first and the current parameters are then laid over it, so the current values
        // win.
        X form = createParamForm(TShortcutForm.ShortcutFormMode.Config);

        form.createUI();
        if (!createNewShortCut) {
            TRaportKonfig konfig = readRaportKonfig();
            form.loadFromRaportKonfigEntity(konfig);
        }
        // load actual report  parameters
        form.loadFromRaportParams(paramModule.collectRaportParams());
        form.setToolbarVisible(true);
        // Accepting the form refreshes the UI through `handleConfigChange`; cancelling does
        // nothing.
        form.setResultHandler(new ICustomLookupResultHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleCustomLookupAccept(TAbstractLookup lookup) {
                handleConfigChange((X) lookup);
            }

            @Override
            public void handleCustomLookupCancel(TAbstractLookup lookup) {
            }
        });

        getApp().showInSubWindow(form, false, true);
    }

    /**
     * Progress is indeterminate; subclasses can override this to configure the runner differently.
     */
    protected IUIActionRunner cerateActionRunner() {
        IUIActionRunner runner = new TUIActionRunner();
        runner.setProgressIndeterminate(true);
        return runner;
    }

    /**
     * In main Thread ui only shows info about progress of report execution. In
     * separate thread database work takes place.
     */
    protected void runReportWithProgressIndicator() {
        // If validation fails, nothing is executed and the table keeps its current data.
        if (paramModule.validateParams()) {
            IUIActionRunner runner = cerateActionRunner();
            runner.setInitialProgressMssg(TApplicationContextHelper.getMessage("please.wait.data.calculation"));
            runner.setActionCode(new IUIActionRunner.IUIActionCode() {

                @Override
                public void runCode(IUIActionRunner runner) throws Exception {
                    // Params are collected when the action code runs, so they reflect the form at
                    // that moment.
                    engine.runReport(runner, paramModule.collectRaportParams());
                }
            });
            runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {

                @SuppressWarnings("unchecked")
                @Override
                public void runCode(IUIActionRunner actionRunner) throws Exception {
                    // Runs after the engine finishes; the header id must be a Long because it is
                    // cast before filtering the table.
                    loadReportData((Long) engine.getRaportHeader().getId());
                }
            });
            runner.execute();
        }
    }

    /**
     * Builds the form in `Generatation` mode with its toolbar hidden and fills it with default
     * params.
     */
    protected X createParamModule() {
        try {
            X module = createParamForm(TShortcutForm.ShortcutFormMode.Generatation);

            // When building the form throws, the exception is rethrown wrapped.
            module.setToolbarVisible(false);
            module.createUI();
            module.loadFromRaportParams(module.createDefaultParams());
            return module;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run after `paramModule` exists because it loads the form's defaults. Any exception is
     * printed and turns into a null module, as does a subclass returning null.
     */
    protected IChartModule<P> createChartModule() {
        try {
            IChartModule<P> module = doCreateChartModule();
            if (module != null) {
                module.loadFromRaportParams(paramModule.createDefaultParams());
            }
            return module;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The default ignores the accepted form and only refreshes; subclasses can override it to use
     * the form's values.
     */
    protected void handleConfigChange(X form) {
        refreshUI();
    }

    @Override
    public String getShortcutDescription() {
        // Returns an empty string whenever `readRaportKonfig` gives null, for example after
        // session params cleared the config id.
        TRaportKonfig konfig = readRaportKonfig();
        if (konfig != null) {
            return konfig.getOpis();
        }
        return "";
    }

    @Override
    protected void createTable() {
        // On a first build `paramModule` is still null, so column visibility is only adjusted when
        // the UI is rebuilt.
        super.createTable();
        if (paramModule != null) {
            adjustTableColumnSettings(paramModule.collectRaportParams().getVisibleColumns());
        }
    }

    @Override
    protected void createToolbar() {
        Button closeBtn = TSimpleUtil.createCloseBrowserWindowButton("img/stdreport_close.png");

        // Starts the same validated background run as a launch from a saved configuration.
        Button executeBtn = TSimpleUtil.createButton("Wykonaj raport", "img/execute.png");
        executeBtn.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                runReportWithProgressIndicator();
            }
        });

        // The export popup is given this viewer, which provides `getExportParams`.
        PopupButton exportBtn = TSimpleUtil
                .createExportPopupButton(TApplicationContextHelper.getMessage("export"), this);

        TShortcutButton shortcutBtn = new TShortcutButton(this);

        toolbar = new TAbstractModule.TViewToolbar(this);
        toolbar.addStyleName("pcm-dw-toolbar");
        // The components appear in the toolbar in the order they are added here.
        toolbar.getToolbar().addComponents(closeBtn, executeBtn, exportBtn, shortcutBtn);
    }

    @Override
    public String getShortcutIconName() {
        return "img/stdreport.png";
    }

    @Override
    public Button.ClickListener getEditShortcutHandler() {
        return new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShortcutForm(false);
            }
        };
    }

    @Override
    public Button.ClickListener getNewShortcutHandler() {
        return new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShortcutForm(true);
            }
        };
    }

    protected String getYesOrNo(boolean expression) {
        // Returns the localized text for the "yes" or "no" message key.
        return TApplicationContextHelper.getMessage(expression ? "yes" : "no");
    }

    protected Panel wrapInPanel(Component content, String caption) {
        // The content gets its own styled vertical layout, is wrapped in a light panel with small
        // margin and spacing, and then gets the control panel's margin and style through
        // `createControlPanel`.
        VerticalLayout vL = new VerticalLayout();
        vL.addComponent(content);
        vL.setStyleName("pcm-dw-control-panel");
        vL.setSpacing(true);
        vL.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
        return createControlPanel(TSimpleUtil
                .createWithSmallMarginAndSpacing(TSimpleUtil.createFullSizeReallyLightPanel(vL, caption)));
    }

    @Override
    protected void doCreateUI() {
        setMargin(true);
        setSpacing(true);
        setStyleName("blue");
        addStyleName("pcm-top-layout");
        setSizeFull();

        // `createUI` is called again on every `launch` and scheduler run, so the old layout is
        // removed before rebuilding.
        removeAllComponents();

        // The toolbar and table are built first because `createTableTabContent` reads `getTable`
        // and `getHFilterPanel`, and `addComponents` below uses `toolbar`.
        createToolbar();
        createTable();
        createHorizontalFilterPanel();

        HorizontalLayout paramsContent = new HorizontalLayout();
        paramsContent.setMargin(false);
        paramsContent.setSpacing(true);
        paramsContent.setSizeFull();

        // The param module must exist before `createChartModule`, which reads its default params.
        paramModule = createParamModule();
        paramsContent.addComponent(wrapInPanel(paramModule, "Parametry wywołania"));

        chartModule = createChartModule();
        pitfulChartModule = createPitifulChartModule();

        if (pitfulChartModule != null) {
            chartConfigPanel = wrapInPanel(pitfulChartModule.getChartParamsComponent(), "Konfiguracja wykresu");
            chartConfigPanel.setVisible(false);

            paramsContent.addComponent(chartConfigPanel);
        }
        Component dataContent = null;

        // Tabs are used only when a chart module exists; the tab listener then shows the chart
        // configuration panel only on the chart tab.
        if (pitfulChartModule != null) {
            TabSheet dataTabSheet = new TabSheet();
            dataTabSheet.addTab(createTableTabContent(), "Tabela");
            if (pitfulChartModule != null) {
                dataTabSheet.addTab(pitfulChartModule.getChartComponent(), "Wykres");
                dataTabSheet.addSelectedTabChangeListener(this);
            }
            dataTabSheet.setStyleName("bar");
            dataTabSheet.setSizeFull();
            dataContent = dataTabSheet;
        } else {
            dataContent = createTableTabContent();
        }

        // The split position comes from the subclass; the expand ratio lets the split panel take
        // all height below the toolbar.
        AbstractSplitPanel content = TSimpleUtil.createVerticalSplitter(paramsContent, dataContent, getSplitterPosition());
        content.addStyleName("large");

        addComponents(toolbar, content);
        setExpandRatio(content, 1f);
    }

    protected Panel createControlPanel(AbstractOrderedLayout layout) {
        layout.setMargin(true);
        layout.addStyleName("pcm-dw-control-panel");
        Panel panel = TSimpleUtil.createFullSizePanel(layout);
        return panel;
    }

    protected Component createTableTabContent() {
        VerticalLayout tableTabContent = new VerticalLayout(getHFilterPanel(), getTable());
        // The expand ratio gives the table all the remaining height, while the filter panel keeps
        // its natural size.
        tableTabContent.setExpandRatio(getTable(), 1f);
        tableTabContent.setSizeFull();
        return tableTabContent;
    }

    /**
     * The chart is refreshed only in `Ui` mode, so scheduled runs reload the table without
     * refreshing the chart.
     */
    @Override
    public synchronized void refreshUI() {
        super.refreshUI();

        if (workMode.equals(WorkMode.Ui) && pitfulChartModule != null) {
            refreshChart();
        }
    }

    protected void refreshChart() {
        pitfulChartModule.refresh();
    }

    @Override
    protected String formatTablePropertyValue(Object rowId, Object colId, Property<?> property, String defaultValue) {
        Class<?> type = property.getType();
        if (type.equals(BigDecimal.class) && property.getValue() == null && TObjectUtil.nullOrEmpty(defaultValue)) {
            if (!TObjectUtil.nullOrEmpty(getColumnParams(colId).getPresentationFormat())) {
                return TPropertyFormater.convertValueToString(BigDecimal.ZERO,
                        getColumnParams(colId).getPresentationFormat());
            }
            return TMoneyFormatUtil.format(BigDecimal.ZERO);
        }

        if (!TObjectUtil.nullOrEmpty(getColumnParams(colId).getPresentationFormat())) {
            return super.formatTablePropertyValue(rowId, colId, property, defaultValue);
        }

        if (type.equals(BigDecimal.class)) {
            return TMoneyFormatUtil.format((BigDecimal) property.getValue());
        } else if (type.equals(Date.class)) {
            return DateUtil.dateInFormat((Date) property.getValue(),
                    getColumnParams(colId).getPresentationFormat());
        } else {
            return super.formatTablePropertyValue(rowId, colId, property, defaultValue);
        }
    }

    /**
     * The chart reads its data from the table itself, grouped by the subclass's categories. This
     * viewer is registered as refresh listener, so `handleChartRefreshed` is called back. This
     * default never returns null, so the tab sheet is built unless a subclass overrides it.
     */
    protected TPitifulChartModule createPitifulChartModule() {
        TPitifulChartModule panel = new TPitifulChartModule(
                getTable(),
                getEntityType(),
                getChartCategories());
        panel.setRefreshListener(this);
        return panel;
    }

    /**
     * Scans every item in the table; returns true for an empty table.
     */
    protected boolean notNullProperty(Object propertyId) {
        Table table = getTable();
        for (Object itemId : table.getItemIds()) {
            if (table.getItem(itemId).getItemProperty(propertyId).getValue() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the requested columns to the front and collapses the rest instead of removing them, so
     * users can still expand them. Example: visible [b, a] with table columns [a, b, c] gives the
     * order [b, a, c] with c collapsed. A null or empty collection leaves the table unchanged.
     */
    protected void adjustTableColumnSettings(Collection<Object> visibleColumns) {
        if (!TObjectUtil.nullOrEmpty(visibleColumns)) {
            Set<Object> tableColumns = new LinkedHashSet<>(visibleColumns);
            Table table = getTable();

            // keep the remaining table columns, they get collapsed below
            for (Object propertyId : table.getVisibleColumns()) {
                if (!tableColumns.contains(propertyId)) {
                    tableColumns.add(propertyId);
                }
            }
            table.setVisibleColumns(tableColumns.toArray());
            for (Object propertyId : table.getVisibleColumns()) {
                table.setColumnCollapsed(propertyId, !visibleColumns.contains(propertyId));
            }

        }
    }

    /**
     * No-op hook for subclasses, called by the chart module after it refreshes.
     */
    @Override
    public void handleChartRefreshed() {
    }

    /**
     * The date range and description come from the form's current values, which may differ from
     * those of the last run if the user edited the form.
     */
    public TExportParams getExportParams() {
        P params = paramModule.collectRaportParams();

        return new TExportParams()
                .setStartDate(params.getDataPocz())
                .setEndDate(params.getDataKonc())
                .setReportTitle(getReportTitle())
                .setTables(createExportTableList())
                .setExecuteParams(getExportDescriptionParams(params));
    }

    protected List<TExportParams.TTableData> createExportTableList() {
        // Exports the single main table together with its column configuration.
        return Arrays.asList(TExportParams.TTableData.createFromVaadinTable(getTable(), getColumnsConfig()));
    }

    /**
     * Every id passed here needs an entry in the column config, since its params object is used
     * without a null check.
     */
    protected void setColumnsAggregated(TJPASession.AggregateFunction function, Object... propertyIds) {
        for (Object propertyId : propertyIds) {
            getColumnParams(propertyId).setAggregated(true)
                    .setAggregateFunction(function);
        }
    }

    /**
     * Keeps the chart configuration panel visible only while the chart tab is selected.
     */
    @Override
    public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        if (pitfulChartModule == null) {
            return;
        }
        TabSheet tbs = event.getTabSheet();
        chartConfigPanel.setVisible(tbs.getSelectedTab().equals(pitfulChartModule.getChartComponent()));
    }

    /**
     * Hook for subclasses that derive the column layout differently from the params.
     */
    protected void resetTableColumns(P params) {
        adjustTableColumnSettings(params.getVisibleColumns());
    }

    /**
     * Loads and sets data to the chart and table from the database
     *
     * @param reportId id of the report header
     */
    protected void loadReportData(Long reportId) {
        // The filter is set before the columns are reset and before the refresh, so the refresh
        // reloads the table with the new header id.
        P params = paramModule.collectRaportParams();

        buildPrimaryFilter(reportId, params);

        resetTableColumns(params);

        refreshUI();
    }

    /**
     * The default filter ignores the params and matches only the header id on the property named
     * by the subclass.
     */
    protected void buildPrimaryFilter(Long reportId, P params) {

        setPrimaryFilter(TJPQLFilterFactory.equal(getEntityType(),
                getReportHeaderPropertyId(),
                reportId));
    }

    @Override
    protected int getDefaultColumnWidthInPxl(Object propName) {
        // Width is 10 px per header character, with at least 100 px for String and Date columns.
        // Example: "Data" gives 40 and is raised to 100 for a Date; an 11-character header gives
        // 110.
        String header = TEntity.getColumnHeaderForProperty(getEntityType(), propName + "");
        if (header != null) {
            int length = header.length() * 10;
            Class<?> type = TEntity.getTypeOfProperty(getEntityType(), propName + "");
            if (String.class.equals(type) || Date.class.equals(type)) {
                length = (length < 100) ? 100 : length;
            }
            return length;
        } else {
            return super.getDefaultColumnWidthInPxl(propName);
        }
    }

    /**
     * The session attribute key is the class name of the default params object, so the stored
     * value must be an instance of that class.
     */
    protected P getRaportParamsFromSession() {

        P defaultParams = paramModule.createDefaultParams();
        P paramsFromSession = (P) getSession().getAttribute(defaultParams.getClass().getName());
        if (paramsFromSession != null) {
            return paramsFromSession;
        }
        return null;
    }

    /**
     * Reads the entity from the database on every call, without caching.
     */
    protected TRaportKonfig readRaportKonfig() {
        if (raportKonfigId == null) {
            return null;
        }
        return getDb().getEntity(TRaportKonfig.class, raportKonfigId);
    }

    /**
     * Acts only when both arrays are non-empty and of equal length. All sort flags are cleared
     * first, then each listed column is marked and its header HTML refreshed to show the sort.
     * Every listed property id must have a column config entry.
     */
    protected void setSortingFromRaprtKonfig(TRaportKonfig rapConfig) {
        P p = (P) TReportDeserializer
                .deserialize(rapConfig.getRaportParam());
        String[] propertyIds = p.getSortedPropertyIds();
        Boolean[] ascending = p.getSortAscending();

        if (!TObjectUtil.nullOrEmpty(propertyIds) && !TObjectUtil.nullOrEmpty(ascending) && propertyIds.length == ascending.length) {
            for (Object id : getColumnsConfig().keySet()) {
                getColumnsConfig().get(id).setSorted(false);
            }
            for (int i = 0; i < propertyIds.length; i++) {
                getColumnsConfig().get(propertyIds[i]).setSorted(true);
                getColumnsConfig().get(propertyIds[i]).setSortedAscending(ascending[i]);
                getTable().setColumnHeader(propertyIds[i], getColumnsConfig().get(propertyIds[i]).getHeaderHtml());
                // Sorts the table too: createUI gave it the container before these flags were set.
                handleSortChange(propertyIds[i], ascending[i]);
            }
        }
    }

    /**
     * Priority order: params in the session, then the saved configuration, then defaults with an
     * empty result. Session params clear the config id, so the title and description do not come
     * from the configuration. Any exception is shown to the user as an error message.
     */
    @Override
    public void launch(TUriParams uriParams) {
        try {
            workMode = WorkMode.Ui;
            raportKonfigId = (Long) uriParams.getRapKonfigId();

            createUI();
            P raportParams = getRaportParamsFromSession();

            if (raportParams != null) {
                raportKonfigId = null;
                paramModule.loadFromRaportParams(raportParams);
                runReportWithProgressIndicator();
                return;
            }

            TRaportKonfig raportKonfig = readRaportKonfig();
            if (raportKonfig != null) {
                paramModule.loadFromRaportKonfigEntity(raportKonfig);
                setSortingFromRaprtKonfig(raportKonfig);
                runReportWithProgressIndicator();
                return;
            }

            raportParams = paramModule.createDefaultParams();
            paramModule.loadFromRaportParams(raportParams);
            loadReportData(EMPTY_REPORT_ID);

        } catch (Exception e) {
            getApp().showError(e.getMessage());
        }
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
        // Runs synchronously with a null runner. Sorting is applied after the engine finishes but
        // before the data is loaded. Exceptions reach the scheduler caller.
        workMode = WorkMode.Schedule;

        raportKonfigId = schedule.getRapKonfig().getRapKonfigId();
        createUI();
        paramModule.loadFromRaportKonfigEntity(schedule.getRapKonfig());
        engine.runReport(null, paramModule.collectRaportParams());
        setSortingFromRaprtKonfig(schedule.getRapKonfig());
        loadReportData((Long) engine.getRaportHeader().getId());
    }

    @Override
    public String getReportTitle() {
        // For scheduled runs the configuration's description is used as the title, falling back to
        // the UI title when there is no configuration.
        switch (workMode) {
            case Schedule: {
                TRaportKonfig rk = readRaportKonfig();
                if (rk != null) {
                    return rk.getOpis();
                }

                return getUIReportTitle();

            }

            default:
                return getUIReportTitle();
        }
    }

    /**
     * Name of the row entity's property that refers to the report header, used by the primary
     * filter.
     */
    protected abstract String getReportHeaderPropertyId();

    protected abstract String getUIReportTitle();

    /**
     * Key-value pairs describing the run, passed into the export.
     */
    protected abstract Map<String, Object> getExportDescriptionParams(P params);

    /**
     * Initial position of the splitter between the parameter area and the data area.
     */
    protected abstract float getSplitterPosition();

    protected abstract IReportEngine<H, P> createEngine();

    /**
     * Category definitions passed to the chart module's constructor.
     */
    protected abstract Object[][] getChartCategories();

    /**
     * Called with `Generatation` for the embedded form and with `Config` for the shortcut form.
     */
    protected abstract X createParamForm(TShortcutForm.ShortcutFormMode mode);

    /**
     * May return null, in which case `createChartModule` returns null.
     */
    protected abstract IChartModule<P> doCreateChartModule();

    /**
     * Plain text from settings wins. Otherwise the id parameter is read and the short name of that
     * contractor is loaded. An empty string means neither parameter is set.
     */
    protected String readGlownyDostawcaHeader() {
        // see if it's set as plain text in settings
        String glownyDost = TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.rsoNaglowekGlownegoDostawcy);

        if (!TObjectUtil.nullOrEmpty(glownyDost)) {
            return glownyDost;
        }

        // see if we have id of report header pointing to kontrahent
        Integer glownyDostId = TParamUtil.readValueAsInt(getDb(), TParamUtil.TParamEnum.rsoIdGlownegoDostawcy);

        if (!TObjectUtil.nullOrEmpty(glownyDostId)) {
            TKontrahent kontrahent = (TKontrahent) getDb().getEntity(TKontrahent.class, (long) glownyDostId);
            return kontrahent.getSkrot();
        }

        return "";
    }

    /**
     * Always true here; subclasses can override it to disable export.
     */
    public boolean isExportPossible() {
        return true;
    }

}
