/*
 * Shows an aggregated report in a Vaadin table and lets the user refine it. A config form supplies
 * the dimensions, measures, filters and sort choice; the viewer turns them into container input,
 * and the container loads, filters or sorts the data. refreshUI then redraws the columns, headers,
 * footers and filter status. Double-clicking a row or using the row context menu drills down: it
 * adds a group option and filters on the row's group values, and each step is kept in order so it
 * can be undone. The maps tableColumns, columnFilters and drillDownOptionsMap are the shared state
 * behind queries, headers and export. createUI must run before any load.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.ItemClickEvent.ItemClickListener;
import com.vaadin.shared.MouseEventDetails.MouseButton;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.Table.HeaderClickEvent;
import com.vaadin.ui.Table.HeaderClickListener;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.export.TExportParams.TTableData;
import eu.galnolix.export.TExportParams.TTableData.TCell;
import eu.galnolix.jpadb.IContainer;
import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.IHDContainer;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
import eu.galnolix.pcraporty.hurtownia.data.IHDItem;
import eu.galnolix.pcraporty.hurtownia.data.IHDItem.IHDItemId;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement.HDViewerElementId;
import eu.galnolix.pcraporty.hurtownia.ui.contextreports.THDHistoriaTowaruLauncher;
import eu.galnolix.pcraporty.hurtownia.ui.contextreports.THDTowarDetailsLauncher;
import eu.galnolix.pcraporty.hurtownia.ui.contextreports.THDZestDokLauncher;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimension;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimension.THDDimGroupOption;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDMeasure;
import eu.galnolix.pcraporty.hurtownia.ui.filters.IHDViewerFilter;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer.WorkMode;
import eu.galnolix.pcraporty.reports.general.ui.TContextMenuUtil;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm.ShortcutFormMode;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.ICloseableUIContent;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ICustomLookupResultHandler;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IUIActionRunner.IUIActionCode;
import eu.galnolix.ui.IViewModule.IColorViewFilter;
import eu.galnolix.ui.IViewModule.IViewFilter;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule.TColorColumnFilterDecorator;
import eu.galnolix.ui.TAbstractViewModule.TColumnFilter;
import eu.galnolix.ui.TAbstractViewModule.TDateColumnFilter;
import eu.galnolix.ui.TAbstractViewModule.TGeneralColumnFilterEditor;
import eu.galnolix.ui.TAbstractViewModule.THorizontalFilterPanel;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TFilterUtils;
import eu.galnolix.ui.TFilteredProperty;
import eu.galnolix.ui.THtmlHeaderCreator;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TUIActionRunner;
import eu.galnolix.ui.converters.TPropertyFormater;
import eu.galnolix.ui.views.TKodyTowColumnFilter;
import eu.galnolix.ui.views.TSwwColumnFilter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.vaadin.hene.popupbutton.PopupButton;
import org.vaadin.peter.contextmenu.ContextMenu;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItem;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItemClickEvent;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItemClickListener;

public abstract class THDViewer extends TAbstractModule implements 
		ICloseableUIContent, IExportableView, IReportViewer, IFilterableTableModule, ItemClickListener, HeaderClickListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Scale for column widths in resetTableColumns: width is the header length times this value,
	 * so a 12-character header gets 84 px.
	 */
	private static final int PIXELS_PER_CHAR = 7;

	/**
	 * Selects which container operation runContainerActionInUI runs. LOAD rebuilds the whole
	 * input, FILTER reapplies only the column filters, and SORT reapplies only the sorter.
	 */
	private enum ContainerAction { LOAD, FILTER, SORT }
	
	/**
	 * Counter shared by every instance and incremented twice per instance, so each viewer gets
	 * distinct JavaScript function names: the first instance gets edit1 and clear2, the next gets
	 * edit3 and clear4.
	 */
	private static int jsFunctionNumber = 0;

	/**
	 * Registered as JavaScript callbacks in the constructor and embedded in the filter-status
	 * links, so a click in the browser edits or clears a column filter of this viewer.
	 */
	private String jsEditFunctionName = THDViewer.class.getName() + ".edit" + (++THDViewer.jsFunctionNumber);
	private String jsClearFunctionName = THDViewer.class.getName() + ".clear" + (++THDViewer.jsFunctionNumber);
	
	/**
	 * Id of the stored report configuration, set by launch or runReportFromScheduler and read by
	 * readRaportKonfig; null means there is no stored configuration to read.
	 */
	private Long raportKonfigId;
	
	/**
	 * Receives one property per entry of tableColumns in initializeDataContainer; loadData,
	 * filterData and sortData all delegate to it.
	 */
	private IHDContainer dataContainer;
	
	/**
	 * Column metadata keyed by property id. Its sorted and filtered flags drive the sorter, the
	 * HTML headers and the footers, so keep them in step with columnFilters and the sort choice.
	 */
	protected Map<String,  THDTableColumn> tableColumns;
	
	/**
	 * Holds the selected dimensions and measures, the dimension filters, the sort settings and the
	 * show-zeros checkbox that loadData reads.
	 */
	protected THDConfigForm controlModule;
	
	// Filtry kolumn
	private Map<Object, IViewFilter> columnFilters;
	
	/**
	 * Colour filters that mark rows without removing them; filterNonRestrictive only stores them,
	 * and refreshNonRestrictiveFilters applies them.
	 */
	private Map<Object, IColorViewFilter> nonRestrictiveFilters;
	
	/**
	 * A LinkedHashMap keeps insertion order, which getLastUsedDrillDownStep relies on to find the
	 * latest step. Putting an option that is already a key replaces its step but keeps its
	 * original position.
	 */
	private Map<THDDimGroupOption, TDrillDownStep> drillDownOptionsMap;

	private THDTable table;
	
	private THorizontalFilterPanel tableFilterPanel;

	private ContextMenu tableContextMenu;	
	
	/**
	 * When true, container actions run synchronously and only display the built input as debug
	 * info, with no query.
	 */
	private boolean testMode = false;
	
	/**
	 * Set to Ui by launch and to Schedule by runReportFromScheduler; getReportTitle returns a
	 * title only in Schedule mode.
	 */
	protected WorkMode workMode = WorkMode.Ui;

	protected TJPADatabase database;
	
	/**
	 * The order of the init calls matters: the control module must exist before the column info is
	 * read from it, and the columns must exist before the container registers its properties.
	 * createKonfigForm runs from here, before a subclass's own field initializers, so it must not
	 * depend on them.
	 */
	public THDViewer(TJPADatabase db) {
		database = db;
		
		tableColumns = new HashMap<>();
		columnFilters = new HashMap<>();
		nonRestrictiveFilters = new HashMap<>();
		drillDownOptionsMap = new LinkedHashMap<>();
		
		// The JavaScript filter listeners are registered only when an application instance is
		// present.
		if( getApp() != null ){
			TFilterUtils.initJavaScriptListeners(jsClearFunctionName, jsEditFunctionName, columnFilters, this, createGeneralColumnFilterEditor());
		}
		
		initializeControlModule();
		
		initializeTableColumnsInfo();

		initializeDataContainer();		
	}
	
	@Override
	public TJPADatabase getDb() {
		return database;
	}	
	
	protected void initializeDataContainer(){
		// Each table column becomes a container property with the same id, type and default value.
		dataContainer = THDDataFactory.createContainer(getDb());
		for( THDTableColumn c : tableColumns.values() ){
			dataContainer.addContainerProperty(c.getPropertId(), c.getType(), c.getDefaultValue());
		}
	}
	
	protected void initializeTableColumnsInfo(){
		// Without dimension and measure info no columns are created, and the container then gets
		// no properties.
		if( controlModule.getDimAndMeasures() == null ){
			return;
		}
		// Each measure becomes a right-aligned BigDecimal summary column keyed by its first-period
		// property id, so its footer shows a total.
		for( THDMeasure m : controlModule.getDimAndMeasures().getAllMeasureInfo() ){
			addBigDecimalTableColumn(m.getOkres1PropertyId()).setSummary(true).setHeader(m.toString());
		}
		// Each description key of every group option becomes a string column. Its header is "C -
		// D" for dimension caption C and description D; for the dimension with id 5 it is "ASORT.
		// " + group caption + " - " + D.
		for( THDDimension d : controlModule.getDimAndMeasures().getAllDimensionsInfo() ){
			for( THDDimGroupOption g : d.getGroupOptions() ){
				for( String p : g.getDescriptions().keySet() ){
					if( d.getId() == 5 ){
						addStringTableColumn(p).setHeader("ASORT. "+g.getCaption()+ " - "+g.getDescriptions().get(p));
					}else{
						addStringTableColumn(p).setHeader(d.getCaption() + " - "+g.getDescriptions().get(p));
					}
				}
			}
		}
	}
	
	protected void initializeControlModule(){
		// The filter-change flag starts true, so the first Execute click counts as a filter change
		// and clears any column filters and drill-down steps.
		controlModule = createKonfigForm(ShortcutFormMode.Generatation);
		controlModule.setToolbarVisible(false);
		controlModule.setFilterChangeFlag(true);
	}
	
	/**
	 * Copies the form's sort choice into the column flags: only the matching column is marked
	 * sorted, and every other column is cleared. If no column matches, none is sorted and
	 * buildContainerSorter falls back to the first visible column.
	 */
	protected void loadInitialSortingSettings(){
		Object propertyId = controlModule.sortConfigComponent.getSortedPropertyId();
		boolean asscending = controlModule.sortConfigComponent.getAscending();
		for( Object p : tableColumns.keySet() ){
			if( p.equals(propertyId) ){
				tableColumns.get(p).setSorted(true).setSortedAscending(asscending);
			}else{
				tableColumns.get(p).setSorted(false);
			}
		}
	}
	
	@Override
	public void launch(TUriParams uriParams){
		workMode = WorkMode.Ui;
		try {
			// A value that is not a Long makes this cast throw, and the catch below reports it.
			raportKonfigId = (Long)uriParams.getRapKonfigId();

			// The UI must exist before the control module is loaded and before a LOAD refreshes
			// the table.
			createUI();
			
			TRaportKonfig raportKonfig = readRaportKonfig();

			if( raportKonfig != null ){
				controlModule.loadFromRaportKonfigEntity(raportKonfig);
				loadInitialSortingSettings();
				runContainerActionInUI(ContainerAction.LOAD);
			}else{
				THDKonfigSerializable raportParams = controlModule.createDefaultParams();
				loadInitialSortingSettings();
				controlModule.loadFromRaportParams(raportParams);
			}				

		} catch (Exception e) {
			getApp().showError(e.getMessage());
		}
	}
	
	protected Collection<String> buildContainerPropertyIds(){
		// Returns the map's live key set rather than a copy.
		return tableColumns.keySet();
	}
	
	/**
	 * Selected dimension columns come first, then selected measures; ids with no column are
	 * skipped. The result is the table's visible-column order and the basis of the default sort.
	 */
	protected Object[] collectVisibleTableColumns(){		
		List<String> visibleColumns = new LinkedList<>();		
		List<String> selectedDimensionPropertyIds = controlModule.getDimAndMeasures().getSelecteDimensionPropertyIds();		
		for( String p : selectedDimensionPropertyIds ){
			if( tableColumns.containsKey(p) ){
				visibleColumns.add(p);
			}
		}		
		List<String> selectedMeasures = controlModule.getDimAndMeasures().getSelecteMeasuresPropertyIds();		
		for( String p : selectedMeasures ){
			if( tableColumns.containsKey(p) ){
				visibleColumns.add(p);
			}
		}
		return visibleColumns.toArray( new String[0] );
	}
	
	/**
	 * Adds one entry per visible column flagged as sorted. No visible columns yields an empty
	 * sorter. With no flagged column, the first visible column is used with its own ascending
	 * flag: for visible columns [A, M] with nothing sorted and A's flag false, the sorter gets A
	 * DESC.
	 */
	protected IHDSorter buildContainerSorter(){
		Object[] visibleColumns = collectVisibleTableColumns();
		IHDSorter sorter = THDDataFactory.createSorter();
		if( visibleColumns.length == 0 ){
			return sorter;
		}
		for( Object c : visibleColumns ){
			THDTableColumn hdc = tableColumns.get(c);
			if( hdc.isSorted() ){
				sorter.addPropertyIdToSort(hdc.getPropertId(), hdc.isSortedAscending()? "ASC" : "DESC");
			}			
		}		
		if( TObjectUtil.nullOrEmpty( sorter.getPropertyIdsToSort() ) ){
			// Jak nie ma sortowanah kolumna: domysle sortowanie po pierwszej kolumnie
			THDTableColumn hdc = tableColumns.get(visibleColumns[0]);
			sorter.addPropertyIdToSort(hdc.getPropertId(), hdc.isSortedAscending()? "ASC" : "DESC");
		}
		return sorter;
	}
	
	/**
	 * Filters from the config form come first, followed by the row filters of each drill-down step
	 * in the order the steps were taken.
	 */
	protected List<IHDFilter> buildDimensionFilters(){
		List<IHDFilter> filters = new ArrayList<>();
		for( IHDViewerFilter f : controlModule.getHdViewFilters() ){
			filters.addAll( f.getHDContainerInput() );
		}
		for( TDrillDownStep step : drillDownOptionsMap.values() ){
			filters.addAll( step.getFilters() );
		}
		return filters;
	}
	
	/**
	 * Combines the table name, dimensions, measures, dimension and drill-down filters, column
	 * filters, sorter and the show-zeros checkbox into one load request.
	 */
	protected IHDInputParams buildContainerInputParam(){
		IHDInputParams p = THDDataFactory.createInputParams( getDbTableName() );
		p.setDimensions(controlModule.getDimAndMeasures().getDimensionsAsContainerInput());
		p.setMeasures(controlModule.getDimAndMeasures().getMeasuresAsContainerInput());
		p.setDimensionFilters( buildDimensionFilters() );
		p.setAdditionalFilters(buildContainerColumnFilters());
		p.setSorter( buildContainerSorter() );
		// The checkbox value is cast to Boolean, so that control must hold a Boolean.
		p.setZerosVisible((Boolean) controlModule.getShowZerosCheckBox().getValue());
		return p;
	}
	
	/**
	 * Each filtered property of each column filter becomes one container filter. A
	 * collection-typed value is passed as it is, and any other value is wrapped in a one-element
	 * list, so a single value 10 becomes [10].
	 */
	protected Collection<IHDFilter> buildContainerColumnFilters(){
		List<IHDFilter> filters = new ArrayList<>();
		for( IViewFilter cf : columnFilters.values() ){
			List<TFilteredProperty> fpList = cf.getFilteredPropertyList();
			for( TFilteredProperty fp : fpList ){
				IHDFilter hdf = THDDataFactory.createFilter(fp.getPropertyId().toString(), fp.getOperator());
				
				if( Collection.class.isAssignableFrom(fp.getProperty().getType()) ){
					hdf.setValues( (Collection)fp.getProperty().getValue() );
				}else{
					hdf.setValues( Arrays.asList(new Object[]{ fp.getProperty().getValue() }) );
				}				
				filters.add(hdf);
			}
		}
		return filters;
	}
	
	/**
	 * In test mode the action runs directly with a null runner and the UI refreshes at once; an
	 * InterruptedException is swallowed. Otherwise the runner gets the action code plus refreshUI
	 * as its refresh code and shows a progress message.
	 */
	protected void runContainerActionInUI(ContainerAction action){		
		if( testMode ){
			try{
				switch(action){
				case FILTER: filterData(null); break;
				case LOAD: loadData(null); break;
				case SORT: sortData(null); break;
				default: break;
				}
			}catch(InterruptedException e){}
			
			refreshUI();
			return;
		}	
		IUIActionRunner runner = new TUIActionRunner();
		runner.setInitialProgressMssg("Trwa obliczanie danych. Proszę czekać...");
		runner.setActionCode(new IUIActionCode(){
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				// The action parameter is captured by the anonymous class and decides which
				// operation the runner performs.
				switch(action){
				case FILTER: filterData(runner); break;
				case LOAD: loadData(runner); break;
				case SORT: sortData(runner); break;
				default: break;
				}
			}
		});	
		runner.setRefreshUICode(new IUIActionCode(){
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				refreshUI();
			}
		});			
		runner.execute();
	}
	
	/**
	 * A null runner is passed through to the container unchanged. The user id stays null when no
	 * application is present.
	 */
	protected void loadData(IUIActionRunner runner) throws InterruptedException{
		IHDInputParams containerInput = buildContainerInputParam();
		Long uzId = null;
		if( getApp() != null ){
			uzId = getApp().getUserInfo().getUserId();
		}
		if( testMode ){
			displayContainerInputInfo(containerInput);
		}else{		
			// Clearing the flag before loading means later Execute clicks keep column filters and
			// drill-down steps unless the form filters change again.
			controlModule.setFilterChangeFlag(false);
			dataContainer.loadData(runner, containerInput, uzId);
		}
	}
	
	/**
	 * Only the column filters are rebuilt and sent; the dimension and drill-down filters of the
	 * last load are not resent.
	 */
	protected void filterData(IUIActionRunner runner) throws InterruptedException{
		Collection<IHDFilter> filters = buildContainerColumnFilters();
		if( testMode ){
			displayContainerInputInfo(filters);
		}else{
			dataContainer.filter(runner, filters);
		}
	}
	
	/**
	 * Sends only the sorter, built from the current column flags.
	 */
	protected void sortData(IUIActionRunner runner) throws InterruptedException{
		IHDSorter sorter = buildContainerSorter();
		if( testMode ){
			displayContainerInputInfo(sorter);
		}else{
			dataContainer.sort(runner, sorter);
		}
	}
	
	/**
	 * Requires at least one selected dimension and shows an error otherwise.
	 */
	protected void handleWykonajRaportClick(){
		if( !controlModule.getDimAndMeasures().areDimensionsChecked() ){
			getApp().showError(TApplicationContextHelper.getMessage("choose.at.least.one.dimension"));
			return;
		}
		// Jesli filtry w kontrolkach sie zmienily, trzeba wyczyscic filtry kolumn i rozbicia
		if( controlModule.areFilterChanged() ){
			columnFilters.clear();
			drillDownOptionsMap.clear();
		}
		runContainerActionInUI(ContainerAction.LOAD);
	}

	/** Potrzebne do zapewnienia drill down */
	@Override
	public void itemClick(ItemClickEvent event) {	
		if( event.isDoubleClick() && event.getButton() == MouseButton.LEFT ){
			List<THDDimGroupOption> options = controlModule.getDimAndMeasures().findAllDrillDownOptions();
			// Only the first option is used; when there are none, the double click does nothing.
			THDDimGroupOption destGroupOption = TObjectUtil.nullOrEmpty(options) ? null : options.iterator().next();
			if( destGroupOption == null ){
				return;
			}			
			drillDown((IHDItem) event.getItem(), destGroupOption);
			return;
		}else{
			tableContextMenu.removeAllItems();
			if( event.getButton() != MouseButton.RIGHT ){
				tableContextMenu.hide();
				return;
			}
			List<THDDimGroupOption> drillDownOptions = controlModule.getDimAndMeasures().findAllDrillDownOptions();
			// The drill-down submenu needs both a selected row and at least one option. Each entry
			// captures that row and option for TCMDrillDownAction.
			if( table.getValue() != null && !TObjectUtil.nullOrEmpty(drillDownOptions) ){
				IHDItem item = (IHDItem) table.getItem(table.getValue());				
				ContextMenu.ContextMenuItem subMenu =  tableContextMenu.addItem(TApplicationContextHelper.getMessage("add.dimension"));
				for( THDDimGroupOption ddo : drillDownOptions ){
					ContextMenuItem mi = null;
					// For the dimension with id 5 the entry shows the dimension caption before the
					// option caption, as TDrillDownStep.getDescription does.
					if( ddo.getDimension().getId() == 5 ){
						mi = subMenu.addItem(ddo.getDimension().getCaption()+ " " + ddo.getCaption());
					}else{
						mi = subMenu.addItem(ddo.getCaption());
					}
					mi.addItemClickListener( new TCMDrillDownAction(item, ddo) );
				}
			}
			
			// Only the most recent step is offered for undo, so drill-downs are undone in reverse
			// order.
			if( !drillDownOptionsMap.isEmpty() ){
				TDrillDownStep dds = getLastUsedDrillDownStep();		
				String caption = String.format("Wstecz - usuń rozbicie na %s",dds.getDescription());
				ContextMenuItem mi = tableContextMenu.addItem(caption);				
				mi.addItemClickListener( new TCMDrillUpAction(dds) );
			}
			
			List<THDDimension> selectedDimensions = controlModule.getDimAndMeasures().getSelectedDimensionsInfo();
			if( table.getValue() != null ){
				IHDItem item = (IHDItem) table.getItem(table.getValue());
				
				// The details entry appears only when dimension 3 or 4 is selected, and the item
				// history entry only when dimension 4 is.
				if( isDimensionSelected(3) || isDimensionSelected(4) ){
					THDTowarDetailsLauncher executor = new THDTowarDetailsLauncher(database);
					executor.setRecord(item);
					ContextMenuItem mi = tableContextMenu.addItem(TApplicationContextHelper.getMessage("detailed.data"));
					mi.addItemClickListener( executor );						
				}
				
				// The document summary is offered for any selected row, with the selected
				// dimensions and the form filters as context.
				THDZestDokLauncher executor = new THDZestDokLauncher(database);
				executor.setRecord(item);
				executor.setDimensions(selectedDimensions);
				executor.setFilters(controlModule.getHdViewFilters());
				ContextMenuItem mi = tableContextMenu.addItem(TApplicationContextHelper.getMessage("summary.of.documents"));
				mi.addItemClickListener( executor );	
				
				if( isDimensionSelected(4) ){
					THDHistoriaTowaruLauncher executor1 = new THDHistoriaTowaruLauncher(database);
					executor1.setRecord(item);
					executor1.setFilters(controlModule.getHdViewFilters());
					ContextMenuItem mi1 = tableContextMenu.addItem("Historia towaru");
					mi1.addItemClickListener( executor1 );	
				}
			}
			
			tableContextMenu.open(event.getClientX(), event.getClientY());
		}	
	}
	
	/**
	 * Builds the header row, then one row per record of the container's current result set, then
	 * the footer row if the table shows footers. Widths start from defaults and are overridden per
	 * property id in the switch; they are relative units, not pixels.
	 */
	protected TTableData buildExportData(){
		List<TCell[]> rows = new LinkedList<>();
		rows.add( TTableData.createHeader(table) );

		int columnNumber = 0;

		Object[] propertyIds = TTableData.filterTable(table);
		
		int[] columnWidths = TTableData.getDefaultColumnWidths(propertyIds);
		
		TCell[] cells;
		
		ResultSet rs = dataContainer.getCurrentResultSet();
		
		try{
			if( rs != null ){		
				while( rs.next() ){
					// The row array is added to rows before it is filled and is then filled in
					// place.
					cells = new TCell[propertyIds.length];	
					rows.add(cells);					
					// The column index restarts for every row, so cells and widths follow the
					// order of propertyIds.
					columnNumber = 0;						
					
					for( Object propertyId : propertyIds ){
						TCell cell = new TCell();
						cell.setAlignment( table.getColumnAlignment(propertyId) );

						Object value = dataContainer.getValueFromResulSet( rs, propertyId.toString(), false );
						
						cell.setValue(value);
						
						// Widths are rewritten for every row with the same values, so only the
						// property id decides them. Property ids not listed keep their default
						// width and format.
						switch(propertyId.toString()){							
						case "cenaZakNetto": case "cenaZakBrutto": 	case "cenaSprzedNetto": case "cenaSprzedBrutto":
						case "marzaProcOdStuNetto": case "marzaProcOdStuBrutto": 
						case "marzaProcWStuNetto": case "marzaProcWStuBrutto": case "sredniKoszykBrutto":
						case "sredniKoszykNetto": case "iloscKoszykow":		
						case "cenaZakNetto_2": case "cenaZakBrutto_2": 	case "cenaSprzedNetto_2": case "cenaSprzedBrutto_2":
						case "marzaProcOdStuNetto_2": case "marzaProcOdStuBrutto_2": 
						case "marzaProcWStuNetto_2": case "marzaProcWStuBrutto_2":	
							columnWidths[columnNumber] = 4;
							cell.setPresentationFormat("#,##0.00");
							break;

						case "zakupIlosc": case "zakupIlosc_2": 
						case "sprzedazIlosc": case "sprzedazIlosc_2": 
							cell.setPresentationFormat("#,##0.###");
						    columnWidths[columnNumber] = 6;
						    break;
						case "zakupNetto": case "zakupPodatek":	case "zakupBrutto":
						case "marzaZakNetto": case "marzaZakBrutto":		
						case "zakupWCenSprzedNetto":case "zakupWCenSprzedBrutto":
						case "sprzedWCenZakNetto":case "sprzedWCenZakBrutto":
						case "sprzedazNetto": case "sprzedazPodatek": case "sprzedazBrutto": 
						case "marzaSprzedNetto":case "marzaSprzedBrutto": case "rabatNetto": 
						case "rabatPodatek": case "rabatBrutto":
						case "zakupNetto_2": case "zakupPodatek_2":	case "zakupBrutto_2":
						case "marzaZakNetto_2": case "marzaZakBrutto_2":		
						case "zakupWCenSprzedNetto_2":case "zakupWCenSprzedBrutto_2":
						case "sprzedWCenZakNetto_2":case "sprzedWCenZakBrutto_2":
						case "sprzedazNetto_2": case "sprzedazPodatek_2": case "sprzedazBrutto_2": 
						case "marzaSprzedNetto_2":case "marzaSprzedBrutto_2": case "rabatNetto_2": 
						case "rabatPodatek_2": case "rabatBrutto_2":
							cell.setPresentationFormat("#,##0.00");
							columnWidths[columnNumber] = 6;
							break;
							
						case "stanIlosc": cell.setPresentationFormat("#,##0.###"); columnWidths[columnNumber] = 6; break;
						case "stanWartCZakNetto":case "stanWartCZakBrutto":
						case "stanWartCSprzedNetto":case "stanWartCSprzedBrutto":
							cell.setPresentationFormat("#,##0.00");
							columnWidths[columnNumber] = 6;
							break;
							
						case "rotacja": case "rotacjaPar":  case "cenaSprzedSrBrutto": case "cenaSprzedSrNetto": case "cenaZakSrBrutto": case "cenaZakSrNetto":
							cell.setPresentationFormat("#,##0.00");
							columnWidths[columnNumber] = 4;		
							break;
						
						// These date columns are stored as numbers and are reformatted for export.
						// A null value fails at toString, and the catch then returns an empty
						// table.
						case  "Sklep_OkrZamkniety": case "Data_Dzien":
							columnWidths[columnNumber] = 6;
							cell.setValue(THDTable.formatHDDateValueForExport(propertyId.toString(), Long.parseLong(value.toString())));
							cell.setAlignment(Table.Align.CENTER);
							break;	
						case  "Data_Tydzien": case "Data_Miesiac": case "Data_Kwartal": case "Data_Rok":
							columnWidths[columnNumber] = 4;
							cell.setAlignment(Table.Align.CENTER);
							cell.setValue(THDTable.formatHDDateValueForExport(propertyId.toString(), Long.parseLong(value.toString())));
							break;			
						case  "Sklep_Nazwa": case "Sklep_Ulica":
							columnWidths[columnNumber] = 12;									
							break;			
						case  "Grupa_Nazwa": case "Sklep_Miasto": case "Sklep_Nip": case "Sklep_Skrot":
							columnWidths[columnNumber] = 4;						
							break;	
						case  "Sklep_SklepId":
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;
							break;							
							
						case  "Sklep_Numer": case "Sklep_Aktywny": case "Grupa_ID":
							columnWidths[columnNumber] = 3;						
							break;				
						case  "Towar_Nazwa": case "Towar_Dostawca": case "Towar_NazwaProd":
							columnWidths[columnNumber] = 12;
							break;
						case  "Towar_Skrot": case "Towar_CKU": case "Towar_Kod": case "Towar_Indeks1": case "Towar_SkrotProd":
						case  "Towar_NIPProd": case "Towar_UlicaProd": case "Towar_NazwaAsort":
							columnWidths[columnNumber] = 6;							
							break;	
						case  "Towar_MiastoProd": case "Towar_NazwaKat": case "Kategoria_Nazwa":
							columnWidths[columnNumber] = 4;						
							break;	
						case  "Towar_Id":case "Towar_IdProducenta":case "Towar_IdAsort":case "Towar_IdKat":case "Kategoria_Id":case "JM_Id":
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;
							break;	
						case "Towar_JM": case "Towar_Stawka": case "Towar_Aktywny": case "JM_Nazwa":
							columnWidths[columnNumber] = 3;						
							break;
							
						case "L1_Nazwa": case "L2_Nazwa": case "L3_Nazwa": case "L4_Nazwa": case "L5_Nazwa":
						case "L6_Nazwa": case "L7_Nazwa": case "L8_Nazwa": case "L9_Nazwa": case "L10_Nazwa":
							columnWidths[columnNumber] = 6;
							break;
						case "L1_Id": case "L2_Id": case "L3_Id": case "L4_Id": case "L5_Id":
						case "L6_Id": case "L7_Id": case "L8_Id": case "L9_Id": case "L10_Id":
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;						
							break;	
								
						case  "TypDok_Nazwa":
							columnWidths[columnNumber] = 6;							
							break;
						case "TypDok_Id": case "TypDokSprzed_Id": case "TypDokZakup_Id":
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;						
							break;
				
							
						case "Kontr_Nazwa":
							columnWidths[columnNumber] = 12;									
							break;
						case "Dost_NIP": case "Dost_Miasto": case "Dost_Ulica":	case "Dost_Skrot":
						case "Kontr_NIP": case "Kontr_Miasto": case "Kontr_Ulica": case "Kontr_Skrot":
							columnWidths[columnNumber] = 6;
							break;	
						case "Dost_Id": case "Kontr_Id": 
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;					
							break;	
						case "Dost_Aktywny": case "Kontr_Aktywny": 
							columnWidths[columnNumber] = 3;					
							break;	
							
						case  "Producent_Nazwa":
							columnWidths[columnNumber] = 12;							
							break;
						case "Producent_NIP": case "Producent_Miasto": case "Producent_Ulica":	case "Producent_Skrot":
							columnWidths[columnNumber] = 6;							
							break;	
						case "Producent_Id":
							cell.setPresentationFormat("#0");
							columnWidths[columnNumber] = 3;							
							break;	
						case "Producent_Aktywny":
							columnWidths[columnNumber] = 3;							
							break;							
						default: break;
						}
						
						cells[columnNumber++] = cell;
					}						
				}
			}		
			
			// The footer is added after all data rows, so it is always the last row.
			if( table.isFooterVisible() ){
				rows.add( TTableData.createFooter( table, null ) );
			}
		}catch(Exception e){
			e.printStackTrace();
			return new TTableData();
		}

		TTableData tableData = new TTableData();
		TCell[][] data = new TCell[rows.size()][];
		tableData.setData( rows.toArray(data) );
		tableData.setColsRelativeWidth(columnWidths);
		return tableData;
	}

	@Override
	public TExportParams getExportParams() {
		// Exports a single table. In the file name every character other than a letter, digit, dot
		// or hyphen becomes an underscore, so "Raport 1/2" gives "Raport_1_2".
		List<TTableData> exportTables = Arrays.asList(buildExportData());
		return new TExportParams()
			.setReportTitle(  getReportTitle()  )	
			.setExecuteParams(  controlModule.getFilterDescriptionForExport() )
			.setTables(exportTables)
			.setFileName(  controlModule.getTypRaportu().toString().replaceAll("[^a-zA-Z0-9.-]", "_") );
	}
	
	/**
	 * With a footer item, summary columns show its formatted values, and the first visible
	 * non-summary column that is a dimension description gets "Razem:". Other columns keep the
	 * footer set by resetTableColumns. Without a footer item every visible footer is blanked.
	 */
	protected void redrawColumnFooters(){
		IHDItem footer = dataContainer.getFooterItem();
		boolean razemApplied = false;
		if( footer != null ){
			for( Object propertyId : table.getVisibleColumns() ){
				if( tableColumns.get(propertyId).isSummary() ){
					table.setColumnFooter(
						propertyId, 
						TPropertyFormater.convertPropertyValueToString( footer.getItemProperty(propertyId) )
					);
				}else if( !razemApplied && controlModule.getDimAndMeasures().isDimDescriptionPropertyId(propertyId.toString()) ){
					table.setColumnFooter(propertyId, "Razem:");
					razemApplied = true;
				}
			}
		}else{
			for( Object propertyId : table.getVisibleColumns() ){
				table.setColumnFooter(propertyId, "" );
			}
		}	
	}
	
	@Override
	public synchronized void refreshUI() {
		table.setContainerDataSource(dataContainer);

		table.setValue(null); // W razie czego no selection		
		resetTableColumns();

		redrawColumnFooters();
		redrawColumnHeaders();
		refreshFilterAndSelectionInfo();
	
		table.refreshRowCache(); 
	}
	
	@Override
	public Table getTable() {
		return table;
	}
	
	@Override
	public String getHeaderFor(Object propertyId) {
		return tableColumns.get(propertyId).getHeader();
	}
	
	@Override
	public boolean existsInConfig(Object propertyId) {		
		// Every property counts as configured, and isFilterable likewise accepts every property.
		return true;
	}

	@Override
	public Class<? extends TEntity> getEntityType() {		
		// No entity type is returned, because the rows come from the container and not from a
		// mapped entity.
		return null;
	}

	@Override
	public String getComposedDescription(String detailDescription, Object propertyId) {
		// The column header serves as both label and text, and jsEditFunctionName ties the link to
		// this viewer's filter editor.
		return TFilterUtils.getComposedDescription(true, "", jsEditFunctionName, tableColumns.get(propertyId).getHeader(), tableColumns.get(propertyId).getHeader(), propertyId);
	}

	@Override
	public IViewFilter getFilter(Object propertyId) {
		return columnFilters.get(propertyId);
	}

	@Override
	public boolean alreadyHasFilter(Object propertyId) {
		return columnFilters.containsKey(propertyId);
	}
	
	@Override
	public void filterNonRestrictive(Object propertyId, IColorViewFilter filter) {
		// Stores or replaces the colour filter for the property without applying it;
		// refreshNonRestrictiveFilters does that.
		nonRestrictiveFilters.put(propertyId, filter);
	}

	@Override
	public Map<Object, IColorViewFilter> getNonRestrictiveFilters() {
		return nonRestrictiveFilters;
	}
	
	@Override
	public void refreshNonRestrictiveFilters(){
		THDColorFilterApplier applier = new THDColorFilterApplier();
		// Applies all stored colour filters, then refreshes the row cache so they show without
		// reloading the data.
		applier.apply(this);
		table.refreshRowCache();
	}	

	@Override
	public boolean isFilterable(Object propertyId) {
		return true;
	}

	@Override
	public String getFormFieldLabel(Object propertyId) {
		return tableColumns.get(propertyId).getHeader();
	}

	@Override
	public Collection<?>getFilteredProperties() {
		return columnFilters.keySet();
	}
	
	@SuppressWarnings("serial")
	@Override
	public TColumnFilter createColumnFilter(Object propertyId) {
		TColumnFilter f = null;	
		
		if( alreadyHasFilter(propertyId) ){
			f = (TColumnFilter)getFilter(propertyId);
			f.setMainContent( f.getMainContent() );
			return f;
		}else{
			switch( propertyId.toString() ){
			
			// W/g daty
			case "Data_Dzien":
				f =  new TDateColumnFilter(propertyId, this);
				((TDateColumnFilter)f).setIntFormat( TDateColumnFilter.DateIntFormat.DZIEN );
				return f;
			case "Data_Miesiac":
				f =  new TDateColumnFilter(propertyId, this);
				((TDateColumnFilter)f).setIntFormat( TDateColumnFilter.DateIntFormat.MIESIAC );
				return f;
			case "Data_Kwartal":
				f =  new TDateColumnFilter(propertyId, this);
				((TDateColumnFilter)f).setIntFormat( TDateColumnFilter.DateIntFormat.KWARTAL );
				return f;
			case "Data_Rok":
				f =  new TDateColumnFilter(propertyId, this);
				((TDateColumnFilter)f).setIntFormat( TDateColumnFilter.DateIntFormat.ROK );
				return f;
				// Reszta po staremu
			case "Towar_Kod":
				return new TKodyTowColumnFilter(propertyId, this);
			case "Towar_Indeks1":
				return new TSwwColumnFilter(propertyId, this);				
			default:
				return TFilterUtils.createFilter(propertyId, this);
			}
		}
	}
	
	@Override
	public void clearAllColumnFilters() {
		if( !TObjectUtil.nullOrEmpty( columnFilters ) ){
			for( Object propertyId : tableColumns.keySet() ){
				tableColumns.get(propertyId).setFiltered(false);
			}
			columnFilters.clear();				
			runContainerActionInUI(ContainerAction.FILTER);
		}		
	}

	@Override
	public void clearColumnFilter(Object propertyId) {
		if( columnFilters.containsKey(propertyId) ){
			tableColumns.get(propertyId).setFiltered(false);
			columnFilters.remove(propertyId);	
			runContainerActionInUI(ContainerAction.FILTER);
		}		
	}
	
	@Override
	public void filter(Object propertyId, IViewFilter filter) {		
		tableColumns.get( propertyId ).setFiltered(true);
		columnFilters.put(propertyId, filter);
		runContainerActionInUI(ContainerAction.FILTER);
	}

	@Override
	public String getFilterLabel(Object propertyId) {
		if( TObjectUtil.nullOrEmpty( tableColumns.get(propertyId).getFilterLabel() ) ){
			return tableColumns.get(propertyId).getHeader();
		}else{
			return tableColumns.get(propertyId).getFilterLabel();
		}
	}
	
	public IContainer getDataContainer(){
		return dataContainer;
	}
	
	/**
	 * Linear search through the form's filter elements; returns null when no element has the id.
	 */
	protected IHDViewerElement findHDFilter( HDViewerElementId id ){
		for( IHDViewerElement e : controlModule.getHdViewFilters() ){
			if( id.equals(e.getViewElementId()) ){
				return e;
			}
		}
		return null;
	}
	
	protected boolean isDimensionSelected(int id){
		// True when the dimension with this id is in the selected list.
		return controlModule.getDimAndMeasures().findDimensionInSelectedList(id) != null;
	}
	
	/**
	 * Shows the collected columns, sets a width of 40 for the null id (Vaadin's Table uses it for
	 * the row header column), and reapplies each column's header, footer and alignment.
	 */
	protected void resetTableColumns(){
		table.setVisibleColumns( collectVisibleTableColumns() );		
		table.setColumnWidth(null, 40);
		for( Object propertyId : table.getVisibleColumns() ){
			String headerForProperty = tableColumns.get(propertyId).getHeader();

			table.setColumnHeader(propertyId, headerForProperty);
			table.setColumnFooter(propertyId, tableColumns.get(propertyId).getFooter());
			table.setColumnAlignment(propertyId, tableColumns.get(propertyId).getAlignment());			
			// A null header is measured as the word "header": 6 chars × 7 gives 42 px.
			table.setColumnWidth(propertyId, ((String)TObjectUtil.isNull(headerForProperty, "header")).length() * PIXELS_PER_CHAR);			
		}
	}

	@Override
	protected void doCreateUI() {
		setStyleName("blue");
		addStyleName("pcm-top-layout");
		setSpacing(true);
		setMargin(true);
		
		setSizeFull();
		
		createToolbar();

		Component controlArea = controlModule.createControlTabSheet();
		Component tableArea = createTableArea();
		
		AbstractSplitPanel dataPanelSplitter = TSimpleUtil.createVerticalSplitter(controlArea, tableArea, getSplitterPos());
		dataPanelSplitter.setSizeFull();
		
		addComponents(toolbar, dataPanelSplitter);
		setExpandRatio(dataPanelSplitter, 1.0f);
	}
	
	/**
	 * Initial splitter position passed to createVerticalSplitter; each subclass chooses it.
	 */
	protected abstract int getSplitterPos();

	@Override
	protected void createToolbar() {
		toolbar = new TAbstractModule.TViewToolbar(this);
		HorizontalLayout t = toolbar.getToolbar();
		
		Button closeBtn = TSimpleUtil.createCloseBrowserWindowButton("img/dwreport_close.png");
		closeBtn.addClickListener(new Button.ClickListener(){
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(ClickEvent event) {
				cleanUpResources();
			}
		});
		Button executeBtn = TSimpleUtil.createButton(TApplicationContextHelper.getMessage("execute.report"), "img/execute.png");
		executeBtn.addClickListener(new Button.ClickListener(){
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(ClickEvent event) {
				handleWykonajRaportClick();
			}
		});
		PopupButton exportBtn = TSimpleUtil.createExportPopupButton(TApplicationContextHelper.getMessage("export"), this);
		
		TShortcutButton shurcutBtn = new TShortcutButton(this);

		t.addComponents(closeBtn, executeBtn, exportBtn, shurcutBtn);
		
		toolbar.addStyleName("pcm-dw-toolbar");
	}
	
	/**
	 * Rebuilds each visible header as HTML showing the column's sort direction and filtered state
	 * from tableColumns.
	 */
	protected void redrawColumnHeaders() {
		for( Object propertyId : table.getVisibleColumns() ){				
			table.setColumnHeader(
				propertyId,
				THtmlHeaderCreator.create(
					tableColumns.get(propertyId).getHeader(), 
					tableColumns.get(propertyId).isSorted(), 
					tableColumns.get(propertyId).isSortedAscending(), 
					tableColumns.get(propertyId).isFiltered()
				)	
			);
		}			
	}

	/**
	 * The table's own sorting is disabled: sort changes come from the header menu through
	 * handleSortChange and are done by the container. Single selection keeps table.getValue() a
	 * single item id for the context menu.
	 */
	protected Component createTableArea() {
		table = new THDTable();
		table.setContainerDataSource(dataContainer);
		table.setStyleName("dw-drill-down");

		table.setCellStyleGenerator(null);
		table.setSizeFull();
		table.setColumnCollapsingAllowed(true);
		table.setColumnReorderingAllowed(true);
		table.setFooterVisible(true);
		table.setSortEnabled(false);
		table.setSelectable(true);
		table.setMultiSelect(false);
		table.setRowHeaderMode(Table.RowHeaderMode.INDEX);
		
		// No columns are shown until the first refresh sets them from the selected dimensions and
		// measures.
		table.setVisibleColumns(new Object[0]);
		
		table.addItemClickListener(this);
		table.addHeaderClickListener(this);

		// The same context menu serves row clicks and header clicks, and each handler clears it
		// before adding items.
		tableContextMenu = TSimpleUtil.createContextMenuForTable(table);
		
		tableFilterPanel = new THorizontalFilterPanel(this);
		tableFilterPanel.init();	
		
		VerticalLayout tableArea = new VerticalLayout();
		tableArea.setSizeFull();
		
		tableArea.addComponent(tableFilterPanel);
		tableArea.addComponent(table);
		
		tableArea.setExpandRatio(table, 1.0f);
		
		return tableArea;		
	}
	
	/**
	 * The filter links carry this viewer's JavaScript function names. The selection status is the
	 * container's row count, or empty with no container.
	 */
	protected void refreshFilterAndSelectionInfo(){
		String filterStatus = TFilterUtils.getFiltersLinks( 
			TFilterUtils.createComposedFilterDescription(null, columnFilters), columnFilters, jsEditFunctionName, jsClearFunctionName
		);
		String selectionStatus = dataContainer == null  ? "" : dataContainer.size() + "";
		tableFilterPanel.updateFilterStatusForDW(filterStatus, selectionStatus);
	}
	
	protected TGeneralColumnFilterEditor createGeneralColumnFilterEditor(){
		// On accept the window is closed and every filter and flag is reset. Only selected columns
		// whose filter is not a clear filter are added back, so unselected columns lose their
		// filter before FILTER runs.
		return new TGeneralColumnFilterEditor(this){
			private static final long serialVersionUID = 1L;
			@Override
			public void handleAccept(ClickEvent event){
				getApp().removeWindow(getWindow());
				for( Object propertyId : THDViewer.this.tableColumns.keySet() ){
					THDViewer.this.tableColumns.get(propertyId).setFiltered(false);
				}	
				THDViewer.this.columnFilters.clear();
				Set<Object> selectedIds = (Set<Object>)columnSelection.getValue();
				for( Object id : selectedIds ){
					TColumnFilter filter = (TColumnFilter)locColumnFilters.get(id);
					if( !((TColumnFilter)locColumnFilters.get(id)).isClearFilter() ){
						THDViewer.this.tableColumns.get(id).setFiltered(true);
						THDViewer.this.columnFilters.put(id, filter);
					}					
				}
				THDViewer.this.runContainerActionInUI(ContainerAction.FILTER);						
			}
		};
	}
	
	/**
	 * The last entry of the LinkedHashMap is the latest step. The map must not be empty, since
	 * get(-1) would throw; itemClick checks this before calling.
	 */
	protected TDrillDownStep getLastUsedDrillDownStep(){
		List<Entry<THDDimGroupOption, TDrillDownStep>> entryList = new ArrayList<>( drillDownOptionsMap.entrySet() );
		Entry<THDDimGroupOption, TDrillDownStep> lastEntry = entryList.get(entryList.size()-1);		
		return lastEntry.getValue();
	}
	
	/**
	 * Produces one EQUAL filter per group key of the row, so a row grouped by two dimension values
	 * yields two filters that narrow the next load to that row.
	 */
	protected Collection<IHDFilter> buildHDFiltersForSelectedRow(IHDItem record){
		List<IHDFilter> result = new ArrayList<>();		
		LinkedList<IHDItemId> itemId = record.getGroupInfo();

		for( IHDItemId id : itemId ){ 
			IHDFilter f = THDDataFactory.createFilter( id.getPropertyId() , TJPQLFilterOperator.EQUAL ); 
			f.setValues( Arrays.asList( id.getValue() ) ); 
			result.add(f);
		}	
				
		return result;
	}
	
	/**
	 * The step records the new option, the row's filters and the option previously selected for
	 * the same dimension (null if that dimension was not selected), so drillUp can restore it. The
	 * option is then selected, the step stored and the data reloaded.
	 */
	protected void drillDown(IHDItem hdItem, THDDimGroupOption groupOption){
		TDrillDownStep step = new TDrillDownStep();
		step.setGroupOption(groupOption);
		step.setFilters( buildHDFiltersForSelectedRow(hdItem) );
	
		THDDimension dim = controlModule.getDimAndMeasures().findDimensionInSelectedList( groupOption.getDimension().getId() );
		if( dim == null ){
			step.setPreviusGroupOption(null);
		}else{
			step.setPreviusGroupOption( dim.getSelectedGroupOption()  );
		}
		
		controlModule.getDimAndMeasures().selectGroupOption( groupOption );
		drillDownOptionsMap.put(groupOption, step);
		
		runContainerActionInUI(ContainerAction.LOAD);
	}
	
	/**
	 * Reverses drillDown: deselects the option, restores the previous one if any, drops the step
	 * and reloads. A null step does nothing.
	 */
	protected void drillUp(TDrillDownStep step){
		if( step == null ){
			return;
		}
		controlModule.getDimAndMeasures().deselectGroupOption(step.getGroupOption());
		
		if( step.getPreviusGroupOption() != null ){
			controlModule.getDimAndMeasures().selectGroupOption(step.getPreviusGroupOption());
		}	

		if( drillDownOptionsMap.containsKey(step.getGroupOption()) ){
			drillDownOptionsMap.remove(step.getGroupOption());
		}
		
		runContainerActionInUI(ContainerAction.LOAD);
	}
	

	/**
	 * One drill-down: the group option added, the one it replaced in the same dimension, and the
	 * row filters that came with it.
	 */
	protected static class TDrillDownStep{
		private THDDimGroupOption groupOption;
		private THDDimGroupOption previusGroupOption;
		private Collection<IHDFilter> filters;
		
		public THDDimGroupOption getGroupOption() {
			return groupOption;
		}
		public void setGroupOption(THDDimGroupOption groupOption) {
			this.groupOption = groupOption;
		}
		public THDDimGroupOption getPreviusGroupOption() {
			return previusGroupOption;
		}
		public void setPreviusGroupOption(THDDimGroupOption groupOption) {
			this.previusGroupOption = groupOption;
		}
		public Collection<IHDFilter> getFilters() {
			return filters;
		}
		public void setFilters(Collection<IHDFilter> filters) {
			this.filters = filters;
		}
		
		/**
		 * For the dimension with id 5 the dimension caption comes first, matching the drill-down
		 * menu entries.
		 */
		public String getDescription(){
			if( groupOption.getDimension().getId() == 5 ){
				return groupOption.getDimension().getCaption() + " " + groupOption.getCaption();
			}else{
				return groupOption.getCaption();
			}			
		}
	}
	
	/**
	 * Captures the row and option when the menu is built, so the click uses them even if the
	 * selection changes later.
	 */
	protected class TCMDrillDownAction implements ContextMenuItemClickListener{
		
		protected IHDItem hditem;
		protected THDDimGroupOption groupOption;
		
		public TCMDrillDownAction(IHDItem item, THDDimGroupOption groupOption){
			hditem = item;
			this.groupOption = groupOption;
		}
		
		@Override
		public void contextMenuItemClicked(ContextMenuItemClickEvent event) {
			drillDown(hditem, groupOption);					
		}
	}
	
	/**
	 * Undoes the step captured when the menu was built through drillUp.
	 */
	protected class TCMDrillUpAction implements ContextMenuItemClickListener{
		
		TDrillDownStep step;
		
		public TCMDrillUpAction(TDrillDownStep ddStep){
			step = ddStep;
		}
		
		@Override
		public void contextMenuItemClicked(ContextMenuItemClickEvent event) {
			drillUp(step);					
		}
	}
	
	/**
	 * Deselects the dimension's current group option without reloading; the change takes effect at
	 * the next LOAD.
	 */
	protected class TCMRemoveDimAction implements ContextMenuItemClickListener{
		
		THDDimension dim;
		
		public TCMRemoveDimAction(THDDimension dim){
			this.dim = dim;
		}
		
		@Override
		public void contextMenuItemClicked(ContextMenuItemClickEvent event) {
			controlModule.getDimAndMeasures().deselectGroupOption( dim.getSelectedGroupOption() );				
		}
	}

	@Override
	public String getShortcutIconName() {
		return "img/dwreport.png";
	}
	
	@Override
	public ClickListener getEditShortcutHandler() {
		return new Button.ClickListener(){
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(ClickEvent event) {
				showShortcutForm(false);
			}
		};
	}
	
	@Override
	public ClickListener getNewShortcutHandler() {
		return new Button.ClickListener(){
			private static final long serialVersionUID = 1L;
			@Override
			public void buttonClick(ClickEvent event) {
				showShortcutForm(true);
			}
		};
	}
	
	/**
	 * Table name passed to createInputParams on every load.
	 */
	protected abstract String getDbTableName();

	/**
	 * Returns null when no configuration id is set. The session is closed in finally, even when
	 * getEntity throws.
	 */
	protected TRaportKonfig readRaportKonfig() {
		TRaportKonfig konfig = null;
		if (raportKonfigId != null) {
			TJPASession se = getDb().createJPASession();
			try {
				konfig = (TRaportKonfig) se.getEntity(TRaportKonfig.class, raportKonfigId);
			} finally {
				se.close();
			}
		}
		return konfig;
	}
	
	/**
	 * Uses Config mode. When editing, the stored configuration is loaded first and then overlaid
	 * with the live form's current parameters; a new shortcut gets only the current parameters.
	 * The result handler does nothing on accept or cancel.
	 */
	protected void showShortcutForm(boolean createNewShortcut) {
		TRaportKonfig konfig = readRaportKonfig();
		THDConfigForm form = createKonfigForm(ShortcutFormMode.Config);
		form.createUI();

		if (!createNewShortcut) {
			form.loadFromRaportKonfigEntity(konfig);
		}
		form.loadFromRaportParams(controlModule.collectRaportParams());
		form.setToolbarVisible(true);

		form.setResultHandler(new ICustomLookupResultHandler() {
			@Override
			public void handleCustomLookupAccept(TAbstractLookup module) {
			}

			@Override
			public void handleCustomLookupCancel(TAbstractLookup module) {
			}
		});

		getApp().showInSubWindow(form, false, true);
	}	
	
	/** Implementacja specyficzna dla DW */
	public static class THDColorDecorator extends TColorColumnFilterDecorator{
		
		private static final long serialVersionUID = 1L;

		public THDColorDecorator(IFilterableTableModule module, TColumnFilter realFilter) {
			super(module, realFilter);		
		}
		
	    public void applyRefreshAndClose(){
			THDColorFilterApplier applier = new THDColorFilterApplier();
			applier.apply(module);
			module.getTable().refreshRowCache();		    
			closeWindow();
	    }
	}
	
	@Override
	public void headerClick(final HeaderClickEvent event) {
		tableContextMenu.removeAllItems();
		TContextMenuUtil.createStandardContextMenu(tableContextMenu, this, event);
		tableContextMenu.open(event.getClientX(), event.getClientY());
	}

	@Override
	public void handleSortChange(Object propertyId, boolean asc) {
		for( Object p : tableColumns.keySet() ){
			if( p.equals(propertyId) ){
				tableColumns.get(p).setSorted(true).setSortedAscending(asc);
			}else{
				tableColumns.get(p).setSorted(false);
			}
		}	
		runContainerActionInUI(ContainerAction.SORT);
	}
			
	/**
	 * Header and filter label default to the property id until a caller sets a header. A second
	 * call with the same id replaces the earlier column.
	 */
	protected THDTableColumn addStringTableColumn(String propertyId){
		THDTableColumn column = new THDTableColumn()	
			.setPropertId( propertyId )
			.setAlignment( Table.Align.LEFT )
			.setDescription( false )
			.setFooter(  "" )
			.setHeader(  propertyId )
			.setSummary(  false )
			.setType(  String.class)
			.setFiltered(  false )
			.setFilterLabel( propertyId )
			.setSorted( false )
			.setSortedAscending( false );
		
		tableColumns.put(propertyId, column);
		return column;
	}
	
	/**
	 * Right-aligned BigDecimal column; initializeTableColumnsInfo marks measure columns as summary
	 * afterwards.
	 */
	protected THDTableColumn addBigDecimalTableColumn(String propertyId){
		THDTableColumn column = new THDTableColumn()	
			.setPropertId( propertyId )
			.setAlignment( Table.Align.RIGHT )
			.setDescription( false )
			.setFooter(  "" )
			.setHeader(  propertyId )
			.setSummary(  false )
			.setType(  BigDecimal.class)
			.setFiltered(  false )
			.setFilterLabel( propertyId )
			.setSorted( false )
			.setSortedAscending( false );
		
		tableColumns.put(propertyId, column);
		return column;
	}
	
	/**
	 * Unlike the other column kinds this one is a summary column, so redrawColumnFooters shows a
	 * footer value for it.
	 */
	protected THDTableColumn addIdTableColumn(String propertyId){
		THDTableColumn column = new THDTableColumn()	
			.setPropertId( propertyId )
			.setAlignment( Table.Align.RIGHT )
			.setDescription( false )
			.setFooter(  "" )
			.setHeader(  propertyId )
			.setSummary(  true )
			.setType(  BigInteger.class)
			.setFiltered(  false )
			.setFilterLabel( propertyId )
			.setSorted( false )
			.setSortedAscending( false );
		
		tableColumns.put(propertyId, column);
		return column;	
	}
	
	/**
	 * Centred Date column, not a summary column.
	 */
	protected THDTableColumn addDateTableColumn(String propertyId){
		THDTableColumn column = new THDTableColumn()	
			.setPropertId( propertyId )
			.setAlignment( Table.Align.CENTER )
			.setDescription( false )
			.setFooter(  "" )
			.setHeader(  propertyId )
			.setSummary(  false )
			.setType(  Date.class)
			.setFiltered(  false )
			.setFilterLabel( propertyId )
			.setSorted( false )
			.setSortedAscending( false );
		
		tableColumns.put(propertyId, column);
		return column;
	}
	
	/**
	 * Test-mode debug output of the full load request.
	 */
	protected void displayContainerInputInfo( IHDInputParams param ){
		TApplication.getApp().showInfo(  param.buildDebugInfo() );
	}	
	protected void displayContainerInputInfo( Collection<IHDFilter> filters ){
		StringBuilder sb = new StringBuilder();
		sb.append("Filtry:<br/>");
		for( IHDFilter f : filters ){
			sb.append(f.buildDebugInfo());	
			sb.append("<br/>");
		}
		TApplication.getApp().showInfo(  sb.toString() );
	}
	/**
	 * Lists each sorted property with its direction, one per line.
	 */
	protected void displayContainerInputInfo( IHDSorter sorter ){
		StringBuilder sb = new StringBuilder();
		sb.append("Sortowanie: <br/>");
		for( String p : sorter.getPropertyIdsToSort().keySet() ){
			sb.append(p);
			sb.append(" ");
			sb.append(sorter.getPropertyIdsToSort().get(p));
			sb.append("<br/>");		
		}

		TApplication.getApp().showInfo(  sb.toString() );
	}

	/**
	 * Called from the constructor (Generation mode) and from showShortcutForm (Config mode).
	 */
	protected abstract THDConfigForm createKonfigForm(ShortcutFormMode appConfig);

	@Override
	public void cleanUpResources() {
		dataContainer.closeConnection();		
	}

	@Override
	public String getShortcutDescription() {
		TRaportKonfig k = readRaportKonfig();
		if (k != null) {
			return k.getOpis();
		} else {
			return "";
		}			
	}

	@Override
	public void runReportFromScheduler(TRapSchedule schedule) {
		workMode = WorkMode.Schedule;
		
		raportKonfigId = schedule.getRapKonfig().getRapKonfigId();
		
		this.createUI();
		controlModule.loadFromRaportKonfigEntity(schedule.getRapKonfig());
		loadInitialSortingSettings();
		
		columnFilters.clear();
		drillDownOptionsMap.clear();
		try {
			loadData(null);
		} catch (InterruptedException e) { }
		
		table.setContainerDataSource(dataContainer);

		table.setValue(null); // W razie czego no selection
		
		resetTableColumns();
		redrawColumnFooters();
		redrawColumnHeaders();
	}

	@Override
	public String getReportTitle() {
		switch (workMode) {
		case Schedule:
			TRaportKonfig rk = readRaportKonfig();
			if (rk != null) {
				return rk.getOpis();
			} else {
				return "";
			}
		}
		return "";
	}
	
	@Override
	public boolean isExportPossible() {
		return !TObjectUtil.nullOrEmpty(table.getVisibleColumns());
	}
}
