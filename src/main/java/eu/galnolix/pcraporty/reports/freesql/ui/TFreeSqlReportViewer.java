/*
 * Shows an ad-hoc SQL report: a parameter form, a result table with column filters and sorting,
 * and a chart built from the same rows. launch resolves the report definition from the URI
 * parameters, either from a saved configuration or from the XML definitions, and then builds the
 * UI. Accepting the parameter form calls handleViewLookupAccept. It runs the query as an
 * interruptible background action, wraps the rows in a container, and then rebinds the table,
 * rebuilds the chart and refreshes the splitter under the session lock. Column filters live in a
 * map keyed by property id and are applied to whichever container is currently loaded.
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
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDefXML;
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
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TFilterUtils;
import eu.galnolix.ui.TNonRestrictiveFilterApplier;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.vaadin.peter.contextmenu.ContextMenu;

public class TFreeSqlReportViewer extends TAbstractModule implements IReportViewer,IViewLookupResultHandler,ITableVisibilityChangeListener,
  TabSheet.SelectedTabChangeListener,IFilterableTableModule,Table.HeaderClickListener,IChartRefreshListener {
  
  private static final long serialVersionUID = 1L;
  /**
   * Pixel height of the upper (parameter) pane of the vertical main splitter; showTable restores
   * this position.
   */
  public static final short SPLIT_POSITION=220;
  private static final String CLEAR = "clear";
  private static final String EDIT = "edit";
  /**
   * Static counter shared by all viewers, so each instance gets a distinct JavaScript edit name
   * (edit0, edit1, ...).
   */
  private static int editId = 0;
  
  private VerticalLayout tablePanel;
  protected Table freeSQLTable;
  protected String resultQuery;
  protected TFreeSqlRepDef repDef;
  protected ITableContainer container;
  protected TFreeSqlParamValuesFormForViewer paramsForm;
  private Panel paramsPanel;
  protected Long configId;
  private AbstractSplitPanel paramChartSplitter;
  private AbstractSplitPanel mainSplitter;
  protected TFreeSqlParamValuesForm.IPredefinedListResolver listResolver;
  private TPitifulChartModule chartPanel;
  private Component chartConfig;
  private Panel panelForChart;
  private AbstractOrderedLayout presentationContent;
  /**
   * Restrictive filters keyed by table property id; handleFilterStateChanged applies them to the
   * container, and the filter panel builds its links from them.
   */
  private Map<Object,IViewModule.IViewFilter> columnFilters;
  /**
   * Colour filters that do not hide rows; they are only stored here and take effect when
   * refreshNonRestrictiveFilters runs.
   */
  private Map<Object,IViewModule.IColorViewFilter> nonRestrictiveFilters;
  private TAbstractViewModule.THorizontalFilterPanel filterPanel;
  private ContextMenu tableContextMenu;
  private TabSheet secondTabSheet;
  private TabSheet firstTabSheet;
  private String editName;
  /**
   * Tab of the lower tab sheet that was last selected; handleChartRefreshed reselects it after
   * re-adding the chart tab.
   */
  private int selectedTabPosition;
  protected TJPADatabase database;
  
  protected TFreeSqlReportViewer() {
  }
  
  /**
   * The filter maps must exist before initJavaScriptListeners, because they are handed to it and
   * filter links in the page act on them under this instance's edit name.
   */
  public TFreeSqlReportViewer(TJPADatabase db) {
    database=db;
    listResolver=TFreeSqlParamUtil.createListResolver(getDb());
    columnFilters=new HashMap<Object,IViewModule.IViewFilter>();
    nonRestrictiveFilters=new HashMap<Object,IViewModule.IColorViewFilter>();
    TFilterUtils.initJavaScriptListeners(CLEAR, getJavaScriptEditName(), columnFilters, this,createGeneralColumnFilterEditor());
  }
  
  public TFreeSqlReportViewer(TJPADatabase db,TFreeSqlRepDef reportData) {
    this(db);
    repDef = reportData;
    // The query starts as the raw SQL of the definition; handleViewLookupAccept replaces it with
    // the parameterised query from the form.
    resultQuery = reportData.getSQLQuery();
  }
  
  @Override
  public TJPADatabase getDb() {
    return database;
  }

  public TExportParams getExportParams() {
    return new TExportParams().setReportTitle(TApplicationContextHelper.getMessage("free.sql")).
        setTables(Arrays.asList(new TExportParams.TTableData[]{TExportParams.TTableData.createFromVaadinTable(freeSQLTable)}));
  }

  @Override
  public String getShortcutDescription() {
    // Returns the description of the saved configuration, or an empty string when the viewer has
    // no configId or the entity is not found.
    TRaportKonfig k=readRaportKonfig();
    if (k!=null) {
      return k.getOpis();
    }
    return "";
  }
  
  public Object getRaportKonfigId() {
    return configId;
  }

  public TFreeSqlParamValuesForm.IPredefinedListResolver getListResolver() {
    return listResolver;
  }

  @Override
  public String getShortcutIconName() {
    return "img/kpireport.png";
  }

  @Override
  public Button.ClickListener getNewShortcutHandler() {
    return new Button.ClickListener() {
      private static final long serialVersionUID = 1L;

      public void buttonClick(Button.ClickEvent event) {
        showShortcutForm();
      }
    };  }

  @Override
  public Button.ClickListener getEditShortcutHandler() {
    return new Button.ClickListener() {
      private static final long serialVersionUID = 1L;

      public void buttonClick(Button.ClickEvent event) {
        showShortcutForm();
      }
    };  }
  
  /**
   * Opens the shortcut form in Config mode. When the viewer came from a saved configuration, the
   * form is prefilled from that entity first. Then the form is loaded from the report definition,
   * so the definition's parameters are applied last.
   */
  private void showShortcutForm() {
    TFreeSqlShortcutForm form= new TFreeSqlShortcutForm(getDb(), TShortcutForm.ShortcutFormMode.Config);
    form.createUI();    
    if (getRaportKonfigId()!=null) {
      TRaportKonfig config=readRaportKonfig();
      form.loadFromRaportKonfigEntity(config);
    }
    // Pushes the definition's parameter definitions into the viewer's parameter form before the
    // shortcut form reads the definition.
    paramsForm.loadOn(repDef.getParamDefs());
    form.loadFromRaportParams(repDef);      
    getApp().showInSubWindow(form);
  }
  
  @Override
  protected void doCreateUI() {
    initComponents();
    locateComponents();
  }
  
  /**
   * The order matters. The toolbar uses the accept button of paramsForm, the table panel and chart
   * need freeSQLTable, and the main splitter needs tablePanel, chartPanel and presentationContent.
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
    // Starts with only the parameter panel; selectedTabChange adds or removes the chart
    // configuration panel at index 1.
    presentationContent=TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,true,new Component[]{paramsPanel});
    presentationContent.setSpacing(true);
  }

  private void createTableContextMenu() {
    tableContextMenu=TSimpleUtil.createContextMenuForTable(freeSQLTable);
  }
  
  @Override
  protected void createToolbar() {
    super.createToolbar();
    HorizontalLayout hl=toolbar.getToolbar();
    // Discards what the base toolbar added and puts in close, accept, export and shortcut buttons,
    // so paramsForm must already exist.
    hl.removeAllComponents();
    hl.addComponents(new Component[]{createCloseBrowserWindowButton(),paramsForm.getAcceptButton(),
      TSimpleUtil.createExportPopupButton(TApplicationContextHelper.getMessage("export"),this)});
    hl.addComponent(new TShortcutButton(this));
    toolbar.addStyleName("pcm-dw-toolbar");
  }  
  
  private Button createCloseBrowserWindowButton() {
    Button closeBrowserButton=TSimpleUtil.createCloseBrowserWindowButton("img/kpireport.png");
    closeBrowserButton.addClickListener(new Button.ClickListener() {
      private static final long serialVersionUID = 1L;
      public void buttonClick(Button.ClickEvent event) {
        // Releases the loaded rows when the browser window is closed.
        free();
      }
    });
    return closeBrowserButton;
  }
  
  /**
   * Empties and drops the current container. It is called on close and before each new query, and
   * afterwards filtering and the row count treat the viewer as having no data.
   */
  private void free() {
    if (container!=null) {
      container.removeAllItems();
      container=null;
    }
  }
  
  protected Panel createControlPanel(AbstractOrderedLayout l) {
    l.setMargin(true);
    l.addStyleName("pcm-dw-control-panel");
    Panel p=TSimpleUtil.createFullSizePanel(l);
    // The borderless and scroll-divider styles are added only under the pcmvalo theme.
    if (getApp().getTheme().equals("pcmvalo")) {
      p.addStyleName("borderless");
      p.addStyleName("scroll-divider");
    }
    return p;
  }
  
  private void createParamPanel() {
    // The form gets editors for every parameter definition and the SQL text, and this viewer as
    // the handler of its accept action.
    paramsForm=new TFreeSqlParamValuesFormForViewer(TFreeSqlParamUtil.createParamDefEditors(repDef.getParamDefs()),repDef.getSQLQuery(),this);
    paramsForm.createUI();
    paramsForm.loadData(repDef.getParamDefs());

    VerticalLayout vL=new VerticalLayout();
    vL.addComponent(paramsForm);
    vL.setStyleName("pcm-dw-control-panel");
    vL.setSpacing(true);
    vL.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
    paramsPanel=createControlPanel(TSimpleUtil.createWithSmallMarginAndSpacing(new Component[]{TSimpleUtil.createFullSizeReallyLightPanel(vL,"Parametry zapytania")}));    
  }
  
  private void createChartPanel() {
    // Built from the current table and container, which may still be null; handleViewLookupAccept
    // calls this again after each query so the chart reflects the new rows.
    chartPanel=new TFreeSqlReportChartPanel(freeSQLTable,container);
    chartPanel.setRefreshListener(this);
    chartConfig=chartPanel.getChartParamsComponent();
    panelForChart = createControlPanel(TSimpleUtil.createWithSmallMarginAndSpacing(new Component[]{TSimpleUtil.createFullSizeReallyLightPanel(chartConfig,"Konfiguracja wykresu")}));
  }

  protected void createFreeSQLTable() {
    freeSQLTable=new Table();
    freeSQLTable.setColumnCollapsingAllowed(true);
    freeSQLTable.setColumnReorderingAllowed(true);
    // Sorting by clicking the header is off; headerClick opens a context menu instead, and sorting
    // goes through handleSortChange on the container.
    freeSQLTable.setSortEnabled(false);
    freeSQLTable.addHeaderClickListener(this);
    freeSQLTable.setSizeFull();
    // a saved report configuration is run right away
    if (getRaportKonfigId()!=null) {
      // Runs the query with the form's current parameter values, so a shortcut view shows data
      // without the user pressing accept.
      handleViewLookupAccept(null);
    }    
  }
  
  private void createTablePanel() {    
    tablePanel=new VerticalLayout();
    filterPanel=new TAbstractViewModule.THorizontalFilterPanel(this);
    filterPanel.init();
    updateFilterAndSelection();
    tablePanel.addComponents(new Component[]{filterPanel,freeSQLTable});
    tablePanel.setSizeFull();
    // The table takes most of the height and the filter status bar the rest.
    tablePanel.setExpandRatio(freeSQLTable, 0.9f);
  }
  
  private void updateFilterAndSelection() {
    String composedFilterDescription=TFilterUtils.createComposedFilterDescription(null,columnFilters);
    // The second argument is the row count of the loaded container, for example "125", or an empty
    // string when no query result is loaded.
    filterPanel.updateFilterStatus(TFilterUtils.getFiltersLinks(composedFilterDescription,
        columnFilters,getJavaScriptEditName(),CLEAR),container!=null?(container.size()+""):"");
  }
  
  /**
   * Binds the container to the table and replaces each column header with the label the container
   * gives for that property.
   */
  protected void loadTableData() {
    freeSQLTable.setContainerDataSource(container);
    for(Object propertyId:freeSQLTable.getContainerPropertyIds())  {
      freeSQLTable.setColumnHeader(propertyId, container.getHeaderForProperty(propertyId));
    }    
  }
  
  private void locateComponents() {
    addComponents(new Component[]{toolbar,mainSplitter});
    setExpandRatio(mainSplitter, 1.0f);
    setMargin(true);
    setSpacing(true);    
    setStyleName("blue");
    addStyleName("pcm-top-layout");
    setSizeFull();
  }
  
  protected void createMainSplitter() {
    secondTabSheet=createSecondSplitterComponent();
    firstTabSheet=createFirstSplitterComponent();
    firstTabSheet.setSizeFull();
    // The parameter tab sheet goes on top with a height of SPLIT_POSITION, and the table/chart tab
    // sheet goes below.
    mainSplitter=TSimpleUtil.createVerticalSplitter(firstTabSheet, secondTabSheet,SPLIT_POSITION);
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
    TabSheet firstTabSheet=new TabSheet();
    firstTabSheet.addTab(presentationContent,"Zakres danych");
    firstTabSheet.setStyleName("bar");
    firstTabSheet.setSizeFull();
    return firstTabSheet;
  }
  
  @Override
  public void handleViewLookupAccept(IViewModule m) {
    // A query already prepared by the form is reused; otherwise the form builds it now from the
    // entered parameter values.
    resultQuery = paramsForm.getResultQuery();  
      if (resultQuery == null)
        resultQuery = paramsForm.prepareResultQuery();
      // Old rows are released before the new query starts, so filters and the row count skip the
      // container while the query runs.
      free();
      final TFreeSQLRecordGenerator generator=new TFreeSQLRecordGenerator(getDb(), resultQuery);
      IUIActionRunner.IUIActionCode mainAction=new IUIActionRunner.IUIActionCode() {
        @Override
        public void runCode(IUIActionRunner runner) throws Exception {
          // Runs on the background thread. The rows are generated first, and only the UI updates
          // below are done under the session lock, because Vaadin components must not be touched
          // from this thread without it.
          container = new TSQLContainer(generator.generate(),SummaryFunction.SUM);
          TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
              loadTableData();
              // The chart is rebuilt for the new container, which in turn requires the splitter
              // tab sheets to be recreated so they hold the new chart component.
              createChartPanel();
              updateMainSplitter();
              updateFilterAndSelection();
            }
          });        
        }
      };
      
      // Stopping closes the JDBC engine of this generator, which ends the running query.
      IUIActionRunner.IUIActionCode stopAction=createStopListener(generator.getEngine());      
      TAbstractModuleAction actionModule=new TAbstractModuleAction(null,"") {
        private static final long serialVersionUID = 1L;

        @Override
        public void execute() {
          setShowFinalNotification(true);
          setInBackground(true);
          // The action runs in the background, can be stopped by the user, and shows a
          // notification when it finishes.
          setInterruptible(true);
          super.execute();
        }
        
        protected void refreshUI() {
        }
        
        @Override
        public void handleStopButtonClicked() {
          // After the base stop handling, the engine is closed; a failure there is only logged so
          // the stop itself still completes.
          super.handleStopButtonClicked();
          try {
            stopAction.runCode(null);
          } catch (Exception e) {
            TApplication.putOnLogIfLoggingMode(e);
          }
        }
        
        protected String runThreadAction() throws TAppException {
          setProgressMssg(TApplicationContextHelper.getMessage("please.wait.data.calculation"));          
          try {
            mainAction.runCode(null);
            return "";
          } catch (Exception e) {
            // Any failure of the query or UI update is reported as a TAppException carrying only
            // the original message.
            throw new TAppException(e.getMessage());
          }
        }
      };
      actionModule.execute();
  }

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
    TSimpleUtil.setLockedForSplitters(false,new AbstractSplitPanel[]{paramChartSplitter,mainSplitter});
  }

  public void hideTable() {
    // Moving the divider to the full browser window height pushes the lower pane out of view, and
    // the splitters are locked so the user cannot drag it back until showTable.
    mainSplitter.setSplitPosition(Page.getCurrent().getBrowserWindowHeight(), Sizeable.Unit.PIXELS);
    TSimpleUtil.setLockedForSplitters(true,new AbstractSplitPanel[]{paramChartSplitter,mainSplitter});
  }
  

  
  public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
    // The position is remembered only while the chart tab is present, so a tab sheet being rebuilt
    // with a single tab does not overwrite it.
    if (secondTabSheet.getComponentCount()>1) {
      selectedTabPosition=TSimpleUtil.getSelectedTabPosition(secondTabSheet);
    }
    // the chart configuration panel is shown only while the chart tab is selected
    int index=TSimpleUtil.getSelectedTabPosition(secondTabSheet);
    // Index 0 is the table tab, where any chart configuration panel after the parameter panel is
    // removed. Index 1 is the chart tab, where the current panelForChart is inserted, replacing an
    // older one if present, because createChartPanel makes a new panel after each query.
    if (index==0 
        && presentationContent.getComponentCount()>1) {
      presentationContent.removeComponent(presentationContent.getComponent(1));
    } else if (index==1 
        && presentationContent.getComponentCount()==1) {
      presentationContent.addComponent(panelForChart,1);
    } else if (index==1 
        && presentationContent.getComponentCount()==2) {
      presentationContent.removeComponent(presentationContent.getComponent(1));
      presentationContent.addComponent(panelForChart,1);
    }
  }
  
  
  private void updateMainSplitter() {
    // Both tab sheets are recreated so they contain the current presentation content and chart
    // component; the field keeps the new lower sheet so tab tracking follows it.
    mainSplitter.setFirstComponent(createFirstSplitterComponent());
    mainSplitter.setSecondComponent(secondTabSheet=createSecondSplitterComponent());
  }

  public void headerClick(Table.HeaderClickEvent event) {
    // The menu is rebuilt on every header click for the clicked column and opened at the mouse
    // position.
    tableContextMenu.removeAllItems();
    TContextMenuUtil.createStandardContextMenu(tableContextMenu,this,event);
    tableContextMenu.open(event.getClientX(), event.getClientY());
  }
  
  /**
   * The name is created lazily once per instance from the static counter and then reused. The
   * constructor calls this, so the name is fixed at construction.
   */
  public String getJavaScriptEditName() {
    String s;
    if (editName==null) {
      editName=s=EDIT+(editId++);
    } else {
      s=editName;
    }
    return s;
  }
  
  private TAbstractViewModule.TGeneralColumnFilterEditor createGeneralColumnFilterEditor() {
    return new TAbstractViewModule.TGeneralColumnFilterEditor(this) {
      private static final long serialVersionUID = 1L;

      // Replaces every current filter with the filters of the selected columns, leaving out those
      // marked as clear. Filtering is then reapplied through filter(null, null), which adds
      // nothing, and the editor window closes.
      public void handleAccept(Button.ClickEvent event) {
        @SuppressWarnings("unchecked")
        Set<Object> s=(Set<Object>)columnSelection.getValue();
        TFreeSqlReportViewer.this.columnFilters.clear();
        for (Object o:s) {
          TAbstractViewModule.TColumnFilter f=(TAbstractViewModule.TColumnFilter)locColumnFilters.get(o);
          if (!((TAbstractViewModule.TColumnFilter)locColumnFilters.get(o)).isClearFilter()) {
            TFreeSqlReportViewer.this.columnFilters.put(o, f);
          }
        }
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

  /**
   * Filtering is skipped while no container is loaded, for example before the first query or while
   * a query runs. The row cache and filter status are refreshed either way.
   */
  protected void handleFilterStateChanged() {
    // Filtering is skipped while no container is loaded, e.g. before the first query or while a
    // query runs.
    if (container!=null)
      container.filter(columnFilters);
    refreshUI();
  }

  @Override
  public void filter(Object propertyId, IViewModule.IViewFilter filter) {
    // A null property id stores nothing and only reapplies the existing filters.
    if (propertyId!=null) {
      columnFilters.put(propertyId,filter);
    }
    handleFilterStateChanged();
  }
  
  public void filterNonRestrictive(Object propertyId, IViewModule.IColorViewFilter filter) {
    // Only records the colour filter; refreshNonRestrictiveFilters applies it.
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
    String header=getHeaderFor(propertyId);
    // The header text is used both as label and description of the filter link, which calls back
    // through this instance's edit name.
    return TFilterUtils.getComposedDescription(true,"",getJavaScriptEditName(),header,header,propertyId);
  }

  @Override
  public String getHeaderFor(Object propertyId) {
    // Headers come from the loaded container, so this needs a query result to be present.
    return container.getHeaderForProperty(propertyId);
  }

  public String getFormFieldLabel(Object propertyId) {
    return getHeaderFor(propertyId);
  }

  public boolean existsInConfig(Object propertyId) {
    return true;
  }

  public boolean alreadyHasFilter(Object propertyId) {
    // The lookup uses the integer form of the property id, for example "3" becomes 3 and null or
    // empty becomes -1.
    return columnFilters.containsKey(convertToInteger(propertyId));
  }

  public boolean isFilterable(Object propertyId) {
    return true;
  }

  public Class<? extends TEntity> getEntityType() {
    return null;
  }

  public IViewModule.IViewFilter getFilter(Object propertyId) {
    return columnFilters.get(convertToInteger(propertyId));
  }

  public Collection<?> getFilteredProperties() {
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
    return TFilterUtils.createFilter(propertyId,this);
  }

  @Override
  public void handleSortChange(Object propertyId, boolean asc) {
    // Sorts the container by this single column, then refreshes the rows and the filter status.
    container.sort(new Object[]{propertyId}, new boolean[]{asc});
    refreshUI();
  }
  
  @Override
  public synchronized void refreshUI() {
    freeSQLTable.refreshRowCache();
    updateFilterAndSelection();
  }
  
  /**
   * Integers pass through unchanged, null or empty values map to -1, and anything else is parsed
   * from its string form. A non-numeric id such as "name" therefore throws NumberFormatException.
   */
  private Integer convertToInteger(Object propertyId) {
    if (propertyId instanceof Integer) {
      return (Integer)propertyId;
    } else if (TObjectUtil.nullOrEmpty(propertyId)) {
      return -1;
    } else {
      return Integer.parseInt(propertyId+"");
    }
  }

  @Override
  public void handleChartRefreshed() {
    // The refreshed chart is inserted as tab index 1, and the tab the user last had open is
    // reselected.
    secondTabSheet.addTab(chartPanel.getChartComponent(), "Wykres", null, 1);
    secondTabSheet.setSelectedTab(selectedTabPosition);
  }  
  
  @Override
  public void refreshNonRestrictiveFilters() {
    // Applies the stored colour filters through the shared applier and repaints the rows without
    // changing which rows are shown.
    TNonRestrictiveFilterApplier.getInstance().apply(this);
    freeSQLTable.refreshRowCache();
  }  

  @Override
  public String getReportTitle() {
    return TApplicationContextHelper.getMessage("free.sql");
  }
  
  private TRaportKonfig readRaportKonfig() {
    if (configId==null)
      return null;
    // Reads the saved configuration by configId; it returns null when the viewer has no configId.
    return (TRaportKonfig)getDb().getEntity(TRaportKonfig.class, configId);
  }
  
  private TFreeSqlRepDef readFreeSQLRepDef(TUriParams param) { 
    // The DowolnySqlSkrot view stores its definition serialized in the saved configuration, and it
    // returns null when that entity does not exist. Other views look the definition up in the XML
    // definitions by the numeric hash id from the same URI parameter.
    if (param.getUiView().equals(TUiView.DowolnySqlSkrot)) {
      configId=(Long)param.getRapKonfigId();
      TRaportKonfig konfig=readRaportKonfig();
      if (konfig!=null)
        return (TFreeSqlRepDef)TObjectUtil.deserialize(konfig.getRaportParam());
      else  
        return null;
    } else {
      return new TFreeSqlRepDefXML().readRepDefByHashId(Integer.parseInt(""+param.getRapKonfigId()));
    }
  }
  
  @Override
  public void launch(TUriParams uriParams) {
    repDef=readFreeSQLRepDef(uriParams);
    // No UI is built when no definition could be resolved.
    if (repDef==null)
      return;
    resultQuery=repDef.getSQLQuery();
    // The definition and query must be set before createUI, because the parameter panel is built
    // from repDef.
    createUI();        
  }
  
  @Override
  public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
  }
  
  public boolean isExportPossible() {
    return true;
  }
}
