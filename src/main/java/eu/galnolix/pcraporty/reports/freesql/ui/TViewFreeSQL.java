/*
 * Builds a Vaadin screen that runs a parameterised SQL query, shows the result rows in a
 * filterable table and as a chart, and can store the setup as a shortcut. launch turns the URI
 * parameters into report data, either from a stored configuration entity or from an XML hash
 * lookup, and then builds the UI. Pressing accept in the parameter panel calls
 * handleViewLookupAccept. That method builds the final query, fills a new container on a
 * background thread, and then, under the session lock, reloads the table and rebuilds the chart
 * and tab sheets. The column filter map is shared by the JavaScript filter links, the filter
 * editor dialog and container filtering, and the current container is shared by the table, the
 * chart, filtering and sorting.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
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
import eu.galnolix.jpadb.IContainer;
import eu.galnolix.jpadb.ITableContainer;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TSQLContainer;
import eu.galnolix.jpadb.model.SummaryFunction;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartRefreshListener;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLRecordGenerator;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TContextMenuUtil;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.ITableVisibilityChangeListener;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilterUtils;
import eu.galnolix.ui.TNonRestrictiveFilterApplier;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vaadin.peter.contextmenu.ContextMenu;

/**
 * The view registers itself as the header click listener of its table, the tab change listener of
 * the lower tab sheet, the refresh listener of its chart panel, and the lookup handler whose
 * accept runs the query.
 */
public class TViewFreeSQL extends TAbstractModule implements IReportViewer, IViewLookupResultHandler,
        ITableVisibilityChangeListener, TabSheet.SelectedTabChangeListener, IFilterableTableModule,
        Table.HeaderClickListener, IChartRefreshListener {

    private static final long serialVersionUID = 1L;
    /**
     * Used both for the initial divider of the main splitter and by showTable to restore it.
     */
    public static final short SPLIT_POSITION = 220;    // pixels
    private VerticalLayout tablePanel;
    protected Table freeSQLTable;
    protected String resultQuery;
    protected TFreeSQLReportData reportData;
    /**
     * Null before the first query, after free() and while a query runs; each accepted query
     * assigns a new container from the background thread.
     */
    protected ITableContainer container;
    protected TViewParam viewParam;
    private Panel panelForParam;
    protected Long configId;
    private AbstractSplitPanel paramChartSplitter;
    private AbstractSplitPanel mainSplitter;
    protected TViewParamLookup.IPredefinedListResolver listResolver;
    private TPitifulChartModule chartPanel;
    private Component chartConfig;
    private Panel panelForChart;
    private AbstractOrderedLayout presentationContent;

    /**
     * Keyed by table property id; the same map is handed to the JavaScript listeners in the
     * constructor, rebuilt by the filter editor and applied to the container in
     * handleFilterStateChanged.
     */
    private Map<Object, IViewModule.IViewFilter> columnFilters;
    /**
     * Colour filters only mark rows; they are stored here and applied when
     * refreshNonRestrictiveFilters runs.
     */
    private Map<Object, IViewModule.IColorViewFilter> nonRestrictiveFilters;
    private TAbstractViewModule.THorizontalFilterPanel filterPanel;
    private ContextMenu tableContextMenu;
    private TabSheet secondTabSheet;
    private TabSheet firstTabSheet;

    private String editName;
    private static final String CLEAR = "clear";
    private static final String EDIT = "edit";
    /**
     * Static, so the counter is shared by every instance and each view gets its own edit name,
     * e.g. "edit0" for the first view that asks, then "edit1".
     */
    private static int editId = 0;

    /**
     * Remembers the lower tab the user chose, so handleChartRefreshed can reselect it after
     * re-inserting the chart tab.
     */
    private int selectedTabPosition;

    /**
     * Leaves the database, filter maps and list resolver null, so methods that use them need a
     * subclass to set them first.
     */
    protected TViewFreeSQL() {
    }

    /**
     * The edit name is created lazily by the call below, so it is fixed here and stays the same
     * for the JavaScript listeners and the filter links built later.
     */
    public TViewFreeSQL(TJPADatabase db) {
        database = db;
        listResolver = TParamPositionUtil.createListResolver(getDb());
        columnFilters = new HashMap<Object, IViewModule.IViewFilter>();
        nonRestrictiveFilters = new HashMap<Object, IViewModule.IColorViewFilter>();
        TFilterUtils.initJavaScriptListeners(CLEAR, getJavaScriptEditName(), columnFilters, this, createGeneralColumnFilterEditor());
    }

    public TViewFreeSQL(TJPADatabase db, TFreeSQLReportData reportData) {
        // The stored query is copied as the initial result query; it is replaced when the user
        // accepts new parameters.
        this(db);
        this.reportData = reportData;
        this.resultQuery = reportData.getSQLQuery();
    }

    protected TJPADatabase database;

    @Override
    public TJPADatabase getDb() {
        return database;
    }

    public TExportParams getExportParams() {
        // Exports a single table built from the current contents of the Vaadin table, so active
        // filters and sorting carry over as the table shows them.
        return (new TExportParams()).setReportTitle(TApplicationContextHelper.getMessage("free.sql")).setTables(Arrays.asList(TExportParams.TTableData.createFromVaadinTable(freeSQLTable)));
    }

    @Override
    public String getShortcutDescription() {
        // Returns an empty description when there is no configuration id or the entity cannot be
        // found.
        TRaportKonfig k = readRaportKonfig();
        if (k != null) {
            return k.getOpis();
        } else {
            return "";
        }
    }

    public Object getRaportKonfigId() {
        return configId;
    }

    public TViewParamLookup.IPredefinedListResolver getListResolver() {
        return listResolver;
    }

    @Override
    public String getShortcutIconName() {
        return "img/kpireport.png";
    }

    @Override
    public Button.ClickListener getNewShortcutHandler() {
        // New and edit handlers open the same form; it is preloaded with the stored configuration
        // only when configId is set.
        Button.ClickListener listener = new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShortcutForm();
            }
        };
        return listener;
    }

    @Override
    public Button.ClickListener getEditShortcutHandler() {
        Button.ClickListener listener = new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showShortcutForm();
            }
        };
        return listener;
    }

    /**
     * Needs the UI to be built, since viewParam is created in createParamPanel.
     */
    private void showShortcutForm() {
        TViewFreeSQLConfigLookup form = new TViewFreeSQLConfigLookup(getDb(), TShortcutForm.ShortcutFormMode.Config);
        form.createUI();
        if (this.getRaportKonfigId() != null) {
            TRaportKonfig config = readRaportKonfig();
            form.loadFromRaportKonfigEntity(config);
        }
        // Writes the values currently typed in the parameter panel into the report data's query
        // parameters before the form copies the report data, so the saved shortcut holds what the
        // user sees.
        viewParam.loadOn(reportData.getQueryParams());
        form.loadFromRaportParams(this.reportData);
        getApp().showInSubWindow(form);
    }

    protected void doCreateUI() {
        initComponents();
        locateComponents();
    }

    /**
     * Order matters: the toolbar uses viewParam's accept button, the table panel and chart panel
     * wrap freeSQLTable, and the main splitter needs the table panel, chart panel and presentation
     * content. The chart panel gets the container as it is at this point, which is null unless a
     * query has already loaded one.
     */
    private void initComponents() {
        createParamPanel();
        createToolbar();
        createFreeSQLTable();
        createTablePanel();
        createChartPanel();
        createTableContextMenu();
        createPresentationContent();
        createMainSplitter();
    }

    private void createPresentationContent() {
        // The parameter panel stays at index 0; selectedTabChange inserts or removes the chart
        // configuration panel at index 1.
        presentationContent = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true, panelForParam);
        presentationContent.setSpacing(true);
    }

    private void createTableContextMenu() {
        tableContextMenu = TSimpleUtil.createContextMenuForTable(freeSQLTable);
    }

    @Override
    protected void createToolbar() {
        // Keeps the base toolbar's layout but replaces its contents with close, accept, export and
        // shortcut buttons.
        super.createToolbar();
        HorizontalLayout hl = toolbar.getToolbar();
        hl.removeAllComponents();
        hl.addComponents(createCloseBrowserWindowButton(), viewParam.getAcceptButton(), TSimpleUtil.createExportPopupButton(TApplicationContextHelper.getMessage("export"), this));
        hl.addComponent(new TShortcutButton(this));
        toolbar.addStyleName("pcm-dw-toolbar");
    }

    private Button createCloseBrowserWindowButton() {
        Button closeBrowserButton = TSimpleUtil.createCloseBrowserWindowButton("img/kpireport.png");
        closeBrowserButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                free();
            }
        });
        return closeBrowserButton;
    }

    /**
     * Dropping the container makes filtering a no-op and leaves the row count in the filter panel
     * empty until the next query completes.
     */
    private void free() {
        if (container != null) {
            container.removeAllItems();
            container = null;
        }
    }

    protected Panel createControlPanel(AbstractOrderedLayout l) {
        l.setMargin(true);
        l.addStyleName("pcm-dw-control-panel");
        Panel p = TSimpleUtil.createFullSizePanel(l);
        // The borderless styles are added only for the "pcmvalo" theme; other themes keep the
        // default panel look.
        if (getApp().getTheme().equals("pcmvalo")) {
            p.addStyleName("borderless");
            p.addStyleName("scroll-divider");
        }
        return p;
    }

    private void createParamPanel() {
        // reportData must be set before this runs. Passing this as the handler makes the accept
        // button call handleViewLookupAccept.
        viewParam = new TViewParam(TParamPositionUtil.createParamPositions(reportData.getQueryParams()), reportData.getSQLQuery(), this);
        viewParam.createUI();
        viewParam.loadData(reportData.getQueryParams());

        VerticalLayout vL = new VerticalLayout();
        vL.addComponent(viewParam);
        vL.setStyleName("pcm-dw-control-panel");
        vL.setSpacing(true);
        vL.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
        panelForParam = createControlPanel(TSimpleUtil.createWithSmallMarginAndSpacing(TSimpleUtil.createFullSizeReallyLightPanel(vL, "Parametry zapytania")));
    }

    private void createChartPanel() {
        // Called at start and again after each query, so every run gets a new chart panel bound to
        // the new container, and panelForChart is replaced with its configuration panel.
        chartPanel = new TFreeSQLChartPanel(freeSQLTable, container);
        chartPanel.setRefreshListener(this);
        chartConfig = chartPanel.getChartParamsComponent();
        panelForChart = createControlPanel(TSimpleUtil.createWithSmallMarginAndSpacing(TSimpleUtil.createFullSizeReallyLightPanel(chartConfig, "Konfiguracja wykresu")));
    }

    protected void createFreeSQLTable() {
        freeSQLTable = new Table();
        freeSQLTable.setColumnCollapsingAllowed(true);
        freeSQLTable.setColumnReorderingAllowed(true);
        // Built-in sorting is off; sorting goes through the header context menu, which calls
        // handleSortChange on the container.
        freeSQLTable.setSortEnabled(false);
        freeSQLTable.addHeaderClickListener(this);
        freeSQLTable.setSizeFull();
        // When the view was opened from a stored configuration, the query runs as soon as the
        // table exists, using parameters already loaded into viewParam.
        if (getRaportKonfigId() != null) {
            handleViewLookupAccept(null);
        }
    }

    private void createTablePanel() {
        tablePanel = new VerticalLayout();
        filterPanel = new TAbstractViewModule.THorizontalFilterPanel(this);
        filterPanel.init();

        updateFilterAndSelection();
        tablePanel.addComponents(filterPanel, freeSQLTable);
        tablePanel.setSizeFull();
        tablePanel.setExpandRatio(freeSQLTable, 0.9f);
    }

    private void updateFilterAndSelection() {
        String composedFilterDescription = TFilterUtils.createComposedFilterDescription(null, columnFilters);
        // The row count shown is the container size as text, or empty when no container is loaded.
        filterPanel.updateFilterStatus(TFilterUtils.getFiltersLinks(composedFilterDescription, columnFilters, getJavaScriptEditName(), CLEAR), container != null ? (container.size() + "") : "");
    }

    protected void loadTableData() {
        // Column headers come from the container's header mapping, because the table's own headers
        // default to the property ids.
        freeSQLTable.setContainerDataSource(container);
        for (Object propertyId : freeSQLTable.getContainerPropertyIds()) {
            freeSQLTable.setColumnHeader(propertyId, container.getHeaderForProperty(propertyId));
        }
    }

    private void locateComponents() {
        addComponents(toolbar, mainSplitter);
        setExpandRatio(mainSplitter, 1.0f);
        setMargin(true);
        setSpacing(true);
        setStyleName("blue");
        addStyleName("pcm-top-layout");
        setSizeFull();
    }

    protected void createMainSplitter() {
        secondTabSheet = createSecondSplitterComponent();
        firstTabSheet = createFirstSplitterComponent();
        firstTabSheet.setSizeFull();
        // Vertical splitter: parameter tabs on top, table and chart tabs below, divided at
        // SPLIT_POSITION pixels.
        mainSplitter = TSimpleUtil.createVerticalSplitter(firstTabSheet, secondTabSheet, SPLIT_POSITION);
        mainSplitter.addStyleName("large");
    }

    protected TabSheet createSecondSplitterComponent() {
        TabSheet secondTabSheet = new TabSheet();
        secondTabSheet.addTab(tablePanel, "Tabela");
        secondTabSheet.addTab(chartPanel.getChartComponent(), "Wykres");
        secondTabSheet.setStyleName("bar");
        secondTabSheet.addSelectedTabChangeListener(this);
        secondTabSheet.setSizeFull();
        return secondTabSheet;
    }

    protected TabSheet createFirstSplitterComponent() {
        TabSheet firstTabSheet = new TabSheet();
        firstTabSheet.addTab(presentationContent, "Zakres danych");
        firstTabSheet.setStyleName("bar");
        firstTabSheet.setSizeFull();
        return firstTabSheet;
    }

    @Override
    public void handleViewLookupAccept(IViewModule m) {
        // A result query already prepared by viewParam is used first; otherwise it is built from
        // the current parameter values.
        resultQuery = viewParam.getResultQuery();
        if (resultQuery == null) {
            resultQuery = viewParam.prepareResultQuery();
        }
        // The old container is released before the new query runs, so filter and sort calls during
        // the run find no container.
        free();
        final TFreeSQLRecordGenerator generator = new TFreeSQLRecordGenerator(getDb(), resultQuery);
        TSimpleUtil.runInDifferendThread(TApplicationContextHelper.getMessage("please.wait.data.calculation"), new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                // Runs off the UI thread. Table, chart and splitter changes are made inside the
                // session lock, because Vaadin components must not be changed from another thread
                // without it.
                container = new TSQLContainer(generator.generate(), SummaryFunction.SUM);
                TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {

                    @Override
                    public void runCode(IUIActionRunner runner) throws Exception {
                        loadTableData();
                        createChartPanel();
                        updateMainSplitter();
                        updateFilterAndSelection();
                    }

                });
            }
        }, createStopListener(generator.getEngine()), TApplicationContextHelper.getMessage("data.calculation.stopped"));
    }

    /**
     * The engine is captured so the stop action closes the same connection the generator uses.
     */
    private IUIActionRunner.IUIActionCode createStopListener(final JDBCEngine engine) {
        return new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                engine.close();
            }
        };
    }

    public void handleViewLookupCancel(IViewModule m) {
    }

    public void showTable() {
        mainSplitter.setSplitPosition(SPLIT_POSITION, Sizeable.Unit.PIXELS);
        TSimpleUtil.setLockedForSplitters(false, paramChartSplitter, mainSplitter);
    }

    public void hideTable() {
        // Moving the divider to the browser window height pushes the lower tab sheet out of view,
        // and locking the splitters stops the user dragging it back until showTable runs.
        mainSplitter.setSplitPosition(Page.getCurrent().getBrowserWindowHeight(), Sizeable.Unit.PIXELS);
        TSimpleUtil.setLockedForSplitters(true, paramChartSplitter, mainSplitter);
    }

    /**
     * Only saves the position while the lower tab sheet holds more than one tab, so a moment when
     * the chart tab has been removed does not overwrite the saved choice.
     */
    public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        if (secondTabSheet.getComponentCount() > 1) {
            selectedTabPosition = TSimpleUtil.getSelectedTabPosition(secondTabSheet);
        }
        // the chart configuration panel is shown only while the chart tab is selected
        int index = TSimpleUtil.getSelectedTabPosition(secondTabSheet);
        // Example: with the table tab (0) selected, a chart config at index 1 is removed; with the
        // chart tab (1) selected, the config is added, or replaced by the current panelForChart if
        // one is already there, since a query may have created a new chart panel.
        if (index == 0 && presentationContent.getComponentCount() > 1) {
            presentationContent.removeComponent(presentationContent.getComponent(1));
        } else if (index == 1 && presentationContent.getComponentCount() == 1) {
            presentationContent.addComponent(panelForChart, 1);
        } else if (index == 1 && presentationContent.getComponentCount() == 2) {
            presentationContent.removeComponent(presentationContent.getComponent(1));
            presentationContent.addComponent(panelForChart, 1);
        }
    }

    /**
     * Both tab sheets are rebuilt so the new table data and chart component appear. The field is
     * reassigned so selectedTabChange and handleChartRefreshed act on the sheet now on screen.
     */
    private void updateMainSplitter() {
        mainSplitter.setFirstComponent(createFirstSplitterComponent());
        mainSplitter.setSecondComponent(secondTabSheet = createSecondSplitterComponent());
    }

    public void headerClick(Table.HeaderClickEvent event) {
        // The menu is rebuilt on each click for the clicked column and opened at the mouse
        // position.
        tableContextMenu.removeAllItems();
        TContextMenuUtil.createStandardContextMenu(tableContextMenu, this, event);
        tableContextMenu.open(event.getClientX(), event.getClientY());
    }

    public String getJavaScriptEditName() {
        String s;
        // The first call assigns and keeps the name; later calls return it unchanged.
        if (editName == null) {
            editName = s = EDIT + editId++;
        } else {
            s = editName;
        }
        return s;
    }

    private TAbstractViewModule.TGeneralColumnFilterEditor createGeneralColumnFilterEditor() {
        return new TAbstractViewModule.TGeneralColumnFilterEditor(this) {
            private static final long serialVersionUID = 1L;

            @Override
            public void handleAccept(Button.ClickEvent event) {
                // All column filters are replaced by the dialog's selection; a selected column
                // whose filter is a clear filter ends up without a filter.
                Set<Object> selectedIds = (Set) columnSelection.getValue();
                columnFilters.clear();
                for (Object id : selectedIds) {
                    TAbstractViewModule.TColumnFilter filter = locColumnFilters.get(id);
                    if (!locColumnFilters.get(id).isClearFilter()) {
                        columnFilters.put(id, filter);
                    }
                }
                // A null property id makes filter() add no entry and just reapply the map and
                // refresh the table.
                module.filter(null, null);
                getApp().removeWindow(getWindow());
            }

        };
    }

    @Override
    public void clearColumnFilter(Object propertyId) {
        columnFilters.remove(propertyId);
        handleFilterStateChanged();
    }

    @Override
    public void clearAllColumnFilters() {
        columnFilters.clear();
        handleFilterStateChanged();
    }

    protected void handleFilterStateChanged() {
        // Filtering is skipped while no container is loaded, e.g. before the first query, while a
        // query runs or after it failed.
        if (container != null) {
            container.filter(columnFilters);
        }
        refreshUI();
    }

    @Override
    public void filter(Object propertyId, IViewModule.IViewFilter filter) {
        if (propertyId != null) {
            columnFilters.put(propertyId, filter);
        }
        handleFilterStateChanged();
    }

    /**
     * Only records the filter; rows are recoloured when refreshNonRestrictiveFilters runs.
     */
    public void filterNonRestrictive(Object propertyId, IViewModule.IColorViewFilter filter) {
        nonRestrictiveFilters.put(propertyId, filter);
    }

    @Override
    public Table getTable() {
        return freeSQLTable;
    }

    public String getFilterLabel(Object propertyId) {
        return getHeaderFor(propertyId);
    }

    public String getComposedDescription(String detailDescription, Object propertyId) {
        String header = getHeaderFor(propertyId);
        return TFilterUtils.getComposedDescription(true, "", getJavaScriptEditName(), header, header, propertyId);
    }

    /**
     * Needs a loaded container; filter labels and descriptions all read headers through this
     * method.
     */
    @Override
    public String getHeaderFor(Object propertyId) {
        return container.getHeaderForProperty(propertyId);
    }

    public String getFormFieldLabel(Object propertyId) {
        return getHeaderFor(propertyId);
    }

    public boolean existsInConfig(Object propertyId) {
        return true;
    }

    /**
     * The id goes through convertToInteger, so a string id such as "3" is looked up as the Integer
     * key 3.
     */
    public boolean alreadyHasFilter(Object propertyId) {
        return columnFilters.containsKey(convertToInteger(propertyId));
    }

    public boolean isFilterable(Object propertyId) {
        return true;
    }

    public Class<? extends TEntity> getEntityType() {
        return null;
    }

    public IViewModule.IViewFilter getFilter(Object propertyId) {
        // Uses the same Integer conversion as alreadyHasFilter, so both checks find the same keys.
        return columnFilters.get(convertToInteger(propertyId));
    }

    public Collection<?> getFilteredProperties() {
        // Returns the live key set of the filter map, so it changes as filters are added or
        // cleared.
        return columnFilters.keySet();
    }

    @Override
    public Map<Object, IViewModule.IColorViewFilter> getNonRestrictiveFilters() {
        return nonRestrictiveFilters;
    }

    public IContainer getDataContainer() {
        return container;
    }

    @Override
    public TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId) {
        return TFilterUtils.createFilter(propertyId, this);
    }

    @Override
    public void handleSortChange(Object propertyId, boolean asc) {
        // Sorts on one column only, and needs a loaded container.
        container.sort(new Object[]{propertyId}, new boolean[]{asc});
        refreshUI();
    }

    @Override
    public synchronized void refreshUI() {
        // Refreshing the row cache makes the table redraw after the container was filtered or
        // sorted; the filter panel then shows the new row count.
        freeSQLTable.refreshRowCache();
        updateFilterAndSelection();
    }

    /**
     * Example: Integer 5 stays 5, "7" becomes 7, and null or an empty value becomes -1. A
     * non-numeric string makes parseInt throw NumberFormatException.
     */
    private Integer convertToInteger(Object propertyId) {
        if (propertyId instanceof Integer) {
            return (Integer) propertyId;
        }
        if (TObjectUtil.nullOrEmpty(propertyId)) {
            return -1;
        }
        return Integer.parseInt(propertyId + "");
    }

    @Override
    public void handleChartRefreshed() {
        // The new chart component is inserted as the tab at index 1, after the table tab. The
        // remembered tab position is then selected again, so the user stays on the tab they chose.
        secondTabSheet.addTab(chartPanel.getChartComponent(), "Wykres", null, 1);
        secondTabSheet.setSelectedTab(selectedTabPosition);
    }

    @Override
    public void refreshNonRestrictiveFilters() {
        // Applies the stored colour filters through the shared applier, then refreshes the row
        // cache so the colours show.
        TNonRestrictiveFilterApplier.getInstance().apply(this);
        freeSQLTable.refreshRowCache();
    }

    @Override
    public String getReportTitle() {
        return TApplicationContextHelper.getMessage("free.sql");
    }

    private TRaportKonfig readRaportKonfig() {
        // Without a configuration id there is nothing to read, so no database lookup is made.
        if (configId == null) {
            return null;
        }
        return getDb().getEntity(TRaportKonfig.class, configId);
    }

    private TFreeSQLReportData getFreeSQLReportData(TUriParams param) {
        // For the shortcut view, the URI id is the configuration entity's Long id: configId is set
        // and the report data is deserialized from the stored parameters, or null if the entity is
        // missing. For other views the id is parsed as an int hash and the data comes from the XML
        // lookup, leaving configId unchanged.
        if (param.getUiView().equals(TUiView.DowolnySqlSkrot)) {
            configId = (Long) param.getRapKonfigId();
            TRaportKonfig konfig = readRaportKonfig();
            if (konfig != null) {
                return (TFreeSQLReportData) TObjectUtil.deserialize(konfig.getRaportParam());
            }
            return null;
        }
        return new TFreeSQLXML().getByHashId(Integer.parseInt(param.getRapKonfigId() + ""));
    }    

    @Override
    public void launch(TUriParams uriParams) {
        reportData = getFreeSQLReportData(uriParams);
        // No UI is built when no report data can be found.
        if (reportData == null) {
            return;
        }
        resultQuery = reportData.getSQLQuery();
        createUI();
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
    }

    public boolean isExportPossible() {
        return true;
    }

}
