/*
 * Builds a window for listing, creating, editing, deleting and testing free SQL reports that are
 * stored through TFreeSQLXML. The report table sits on the left and a form on the right holds the
 * name, description, group, SQL text and a parameter table. The window switches between a browse
 * mode (cancelEditMode) and an edit mode (enterEditMode), and selecting a report row loads it into
 * the form. paramPositions mirrors the rows of paramTable, and oldReportData records which stored
 * report a save replaces. Saving validates the form, discovers parameters if there are none yet,
 * tests the query, and only then deletes the old entry and adds the new one.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TViewFreeSQLLookup extends TAbstractLookup {

	private static final long serialVersionUID = 1L;

	/**
	 * Property ids of paramTable's columns. No column headers are set, so Vaadin also shows these
	 * ids as the headers.
	 */
	private static final String P_NAME = "Nazwa w SQL";
	private static final String P_DESCR = "Nazwa wyswietlana";
	private static final String P_TYPE = "Typ danych";
	private static final String P_INPUT_TYPE = "Sposób wprowadzania";
	/**
	 * Width for the name and description fields. The group combo gets VERY_LONG-45 = 335 so the
	 * "..." group button fits beside it on the same row.
	 */
	private static final short VERY_LONG = 380;
	
	private TextField reportNameField;
	private TextField descriptionField;
	private TextArea sqlArea;
	private Table paramTable;
	private ComboBox groupCombo;
	
	private Button testQueryButton;
	private Button refreshParamButton;
	private Button editReportButton;
	private Button addNewReportButton;
	private Button deleteReportButton;
	private Button saveReportButton;
	private Button cancelEditButton;
	private Button groupEditButton;
	
	/**
	 * Created lazily by loadReportData2Viewer or refreshQueryParams. Each entry matches one
	 * paramTable row whose item id is the entry's name, and both are cleared together by
	 * clearReportViewer.
	 */
	private List<TParamPosition> paramPositions;
	private TFreeSQLReportTable table;
	//report being edited, null when a new report is added
	private TFreeSQLReportData oldReportData;		
	
	//used to determine whether to enable add, edit and delete buttons
	private boolean addAndEditRight;
	private boolean deleteRight;
	
	public TViewFreeSQLLookup(){		
		setPreferedWindowWidthAsPercent(80);
		setPreferedWindowHeightAsPercent(80);
		// Privileges are read once, when the window is constructed. cancelEditMode uses them each
		// time it re-enables the add, edit and delete buttons.
		addAndEditRight = TPCRaportyUI.getMainUI().isPrivilegeGranted("_DodModRapSQL");
		deleteRight = TPCRaportyUI.getMainUI().isPrivilegeGranted("_UsuwNowRapSQL");
	}
	
	/**
	 * Calling cancelEditMode after the inherited layout step opens the window in browse mode with
	 * the form disabled. It dereferences every form field, button and the table, so those must
	 * already exist when this runs.
	 */
	protected void locateComponents() {
		super.locateComponents();
		setSizeFull();		
		cancelEditMode();
	}
	
	/**
	 * The list section gets an undefined width, so it takes the table's fixed 350 px width. The
	 * viewer has expand ratio 1 and receives all the remaining horizontal space.
	 */
	public AbstractOrderedLayout createMainContent() {
		Component listaRaportow = createReportListSection();
		listaRaportow.setSizeFull();
		listaRaportow.setWidthUndefined();
		Component repViewer = createReportViewerSection();		
		repViewer.setSizeFull();
		
		HorizontalLayout hl = TSimpleUtil.createComponentsBar(new Component[] { listaRaportow, repViewer });
		
		hl.setExpandRatio(repViewer, 1f);
		hl.setSizeFull();
		return hl;
	}
	
	private Component createReportViewerSection() {
		VerticalLayout viewer = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0,  60, new Component[]{reportNameField,descriptionField});
		// The group label, the combo and the "..." button share one row under the name and
		// description fields. The SQL area and the parameter table follow below them.
		viewer.addComponents(new Component[]{TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
				new Component[]{TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("group"), 60),groupCombo,groupEditButton}),
				sqlArea,paramTable});
		viewer.setSizeFull();
		// Only sqlArea expands vertically, so the parameter table keeps its fixed 150 px height
		// and the SQL text gets the leftover height.
		viewer.setExpandRatio(sqlArea, 1f);
		Panel p = TSimpleUtil.createFullSizePanel(viewer, TApplicationContextHelper.getMessage("defining.report"));
		VerticalLayout vl = new VerticalLayout();
		vl.setSizeFull();
		vl.setSpacing(true);
		vl.addComponents(new Component[]{ p,
				TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,new Component[]{refreshParamButton,testQueryButton})
		});		
		vl.setExpandRatio(p, 1f);
		return vl;
	}
	
	private void createReportTable() {
		table = new TFreeSQLReportTable();
		// Immediate mode sends selection changes to the server at once, which fires the value
		// change listener registered in initListeners.
		table.setImmediate(true);
		table.setWidth(350, Sizeable.Unit.PIXELS);
		table.setHeight("100%");
	}
	
	private Component createReportListSection() {
		VerticalLayout vl = new VerticalLayout();		
		Panel p = TSimpleUtil.createFullSizePanel(table, TApplicationContextHelper.getMessage("defined.reports.table"));
		vl.addComponents(new Component[]{
				p,
				TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, new Component[] {  addNewReportButton,editReportButton,deleteReportButton,saveReportButton,cancelEditButton })
		});
		vl.setExpandRatio(p, 1f);
		vl.setSizeFull();
		vl.setSpacing(true);
		return vl;
	}
	
	/**
	 * The inherited accept button acts as the close button here. After closing, the main UI's home
	 * module, when there is one, is asked to refresh its UI.
	 */
	public void handleAccept(Button.ClickEvent event) {
		closeWindow();
		IModule m = TPCRaportyUI.getMainUI().getRealHomePage();
		if (m != null) {
			m.refreshUI();
		}
	}
	
	/**
	 * Saves by replacing rather than updating. When editing, the entry held in oldReportData is
	 * deleted before the new data is added, so renaming a report still removes the entry under its
	 * old name. For a new report oldReportData is null and the data is only added.
	 */
	protected void saveReportData() {
		TFreeSQLReportData reporData = collectReportData();
		TFreeSQLXML xml = new TFreeSQLXML();
		if(oldReportData != null){
			List<TFreeSQLReportData> toRemove = new ArrayList<>();
			toRemove.add(oldReportData);
			xml.deleteReports(toRemove);
		}
		xml.addReport(reporData);		
		
		clearReportViewer();
		cancelEditMode();
		// Rebuilds the report list from storage so that it shows the saved report. Clearing the
		// selection afterwards leaves the form empty.
		table.clearTable();
		table.fillTable();
		table.setValue(null);
	}
	
	
	/**
	 * Appends to paramPositions and paramTable instead of replacing them. It therefore relies on
	 * the caller having run clearReportViewer first, as handleReportSelection does.
	 */
	private void loadReportData2Viewer(TFreeSQLReportData reportData){
		reportNameField.setValue(reportData.getId());
		descriptionField.setValue(reportData.getDescription());
		sqlArea.setValue(reportData.getSQLQuery());
		groupCombo.setValue(reportData.getGroupName());
		
		List<TFreeSQLReportData.TFreeSQLQueryParam> queryParams = reportData.getQueryParams();
		if(!TObjectUtil.nullOrEmpty(queryParams)){
			if(paramPositions == null){
				paramPositions = new ArrayList<TParamPosition>(); 
			}
			for(TFreeSQLReportData.TFreeSQLQueryParam queryParam : queryParams){
				// Each stored parameter becomes a TParamPosition carrying its saved settings, and
				// its row components are added under the parameter name as the item id.
				TParamPosition paramPosition = TParamPositionUtil.createParamPositionAndLoadData(queryParam);
				paramPositions.add(paramPosition);
				paramTable.addItem(paramPosition.getTableRowComponents(), paramPosition.getName());
			}
		}
		
	}
	
	/**
	 * Builds a new report object from the current form values. Parameters are converted in
	 * paramPositions order, and the list is empty when there are none, so it is never null.
	 */
	private TFreeSQLReportData collectReportData(){
		List<TFreeSQLReportData.TFreeSQLQueryParam> params = new ArrayList<TFreeSQLReportData.TFreeSQLQueryParam>();
		if(!TObjectUtil.nullOrEmpty(paramPositions)){
			for(TParamPosition paramPosition : paramPositions){
				params.add(TParamPositionUtil.createQueryParam(paramPosition));
			}
		}
		
		return new TFreeSQLReportData()
		.setId((String)reportNameField.getValue())
		.setSqlQuery((String)sqlArea.getValue())
		.setDescription((String)descriptionField.getValue())
		.setGroupName((String)groupCombo.getValue())
		.setQueryParams(params);
	}
	
	public String getCaption() {
		return TApplicationContextHelper.getMessage("creating.freesql.report.window");
	}
	
	protected void initComponents() {
		super.initComponents();
		// The accept button is relabelled as the close button and the inherited cancel button is
		// hidden. The table, form fields and parameter table are all created here.
		acceptButton.setCaption(TApplicationContextHelper.getMessage("close.the.window"));
		acceptButton.setIcon(new ThemeResource("img/kpireport_close.png"));
		cancelButton.setVisible(false);
		createReportTable();
		createReportViewerFields();
		createQyeryParamTable();
	}

	private void createReportViewerFields() {
		reportNameField = (TextField) TSimpleUtil.createComponent(TextField.class, VERY_LONG, TApplicationContextHelper.getMessage("name",
				new Object[] { "" }));
		descriptionField = (TextField) TSimpleUtil.createComponent(TextField.class, VERY_LONG, TApplicationContextHelper.getMessage("description"));
		
		// The combo is filled from the groups read from storage and its first item is selected.
		// clearReportViewer restores this same default.
		groupCombo = (ComboBox)TSimpleUtil.createComponent(ComboBox.class, VERY_LONG-45, null);
		TSimpleUtil.setCommonProperties(new AbstractSelect[]{groupCombo});
		TFreeSQLXML xml = new TFreeSQLXML();
		TViewFreeSQLGroup.fillCombo(groupCombo, xml.readReportGroups());		
		TSimpleUtil.selectFirstItem(new AbstractSelect[]{groupCombo});
		
		sqlArea = new TextArea();
		sqlArea.setCaption(TApplicationContextHelper.getMessage("sql.query"));
		sqlArea.setSizeFull();
	}
	
	/**
	 * The four columns match the cell array returned by TParamPosition.getTableRowComponents: a
	 * name string, a description TextField, a type ComboBox and an input-type layout.
	 */
	private void createQyeryParamTable() {
		paramTable = new Table();
		paramTable.addContainerProperty(P_NAME, String.class, "");
		paramTable.addContainerProperty(P_DESCR, TextField.class, "");
		paramTable.addContainerProperty(P_TYPE, ComboBox.class, null);
		paramTable.addContainerProperty(P_INPUT_TYPE, HorizontalLayout.class, null);
		paramTable.setWidth("100%");
		paramTable.setHeight(150, Sizeable.Unit.PIXELS);
		paramTable.setColumnWidth(P_NAME, 120);
		paramTable.setColumnWidth(P_DESCR, 150);
		paramTable.setColumnWidth(P_TYPE, 100);
		paramTable.setCaption(TApplicationContextHelper.getMessage("params"));
	}

	protected void createButtons() {
		super.createButtons();

		refreshParamButton = new Button(TApplicationContextHelper.getMessage("refresh.params"));
		testQueryButton = new Button(TApplicationContextHelper.getMessage("test.query"));
		addNewReportButton = new Button(TApplicationContextHelper.getMessage("create.new"));
		editReportButton = new Button(TApplicationContextHelper.getMessage("edit.button.caption"));
		deleteReportButton = new Button(TApplicationContextHelper.getMessage("delete.button.caption"));
		saveReportButton = new Button(TApplicationContextHelper.getMessage("save.button.caption"));
		// Reuses the caption of the inherited cancel button. This depends on super.createButtons
		// having created that button first.
		cancelEditButton = new Button(cancelButton.getCaption()); 
		groupEditButton = new Button("...");

		TSimpleUtil.setStyleNameFor("small", new Component[] {refreshParamButton, testQueryButton,addNewReportButton,deleteReportButton,editReportButton,
				saveReportButton,cancelEditButton});
		
	}
	
	protected void createToolbar() {
		// The toolbar holds only the accept button, which closes the window.
		lookupToolbar = TSimpleUtil.createComponentsBar(new Component[] { acceptButton });
	}

	protected void initListeners() {
		super.initListeners();
		
		testQueryButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				handleTestQuery();
			}
		});
		
		refreshParamButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				refreshQueryParams();
			}
		});
		
		groupEditButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				// Keeps groupCombo in step with groups added, deleted or chosen in the
				// TViewFreeSQLGroup sub-window, without re-reading storage.
				TViewFreeSQLGroup.IGroupModifyListener listener = new TViewFreeSQLGroup.IGroupModifyListener(){
					public void groupDeleted(String groupName) {
						groupCombo.removeItem(groupName);
					}
					public void groupAdded(String groupName) {
						groupCombo.addItem(groupName);
					}
					public void groupChoosen(String groupName) {
						groupCombo.select(groupName);
					}
				};
				getApp().showInSubWindow(new TViewFreeSQLGroup(listener));
			}
		});
		
		addNewReportButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				handleAddNewReport();
			}
		});
		
		editReportButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				handleEditReport();
			}
		});
		
		deleteReportButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				handleDeleteReport();
			}
		});

		saveReportButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				handleSaveReport();
			}
		});
		
		cancelEditButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;
			public void buttonClick(Button.ClickEvent event) {
				// Discards unsaved edits and returns to browse mode. oldReportData is left as it
				// is, because handleAddNewReport and handleEditReport set it again before the next
				// edit.
				clearReportViewer();
				cancelEditMode();
			}
		});
		
		// Fires whenever the table selection changes, including the reset to null in
		// cancelEditMode, which clears the form.
		table.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			public void valueChange(Property.ValueChangeEvent event) {
				handleReportSelection();
			}
		});		
	}
	
	/**
	 * returns first selected report data in freesql table, null if we couldn't determine single selection
	 */
	private TFreeSQLReportData getSelectedReportData(){
		// Example: a selection of two reports, or of only a group row, yields null. A single
		// report row yields its data.
		Object selection = table.getValue();		
		Object value = null;
		// A multi-select table reports a Collection, while a single-select table reports the item
		// itself. Both cases are handled here.
		if(selection instanceof Collection<?>){
			if(TObjectUtil.oneElement((Collection<?>)selection)){
				value = ((Collection<?>)selection).iterator().next();
			}
		}else{
			value = selection;
		}
		// Group rows have String item ids, so they fail this check and give null.
		if(value != null && value instanceof TFreeSQLReportData ){
			return (TFreeSQLReportData)value;
		}else{
			return null;
		}		
	}
	
	/**
	 * The form is cleared first so that parameters of the previous report don't carry over.
	 * Selecting a group row leaves the form empty.
	 */
	private void handleReportSelection(){
		clearReportViewer();
		TFreeSQLReportData rd = getSelectedReportData();
		if(rd != null){
			loadReportData2Viewer(rd);
		}
	}
	
	private void clearReportViewer(){
		reportNameField.setValue("");
		descriptionField.setValue("");
		sqlArea.setValue("");
		TSimpleUtil.selectFirstItem(new AbstractSelect[]{groupCombo});
		if(paramPositions != null){
			paramPositions.clear();
		}
		
		paramTable.removeAllItems();
	}
	
	private void handleAddNewReport(){
		oldReportData = null;
		clearReportViewer();
		enterEditMode();
	}
	
	/**
	 * Editing needs exactly one report selected. The chosen report is remembered so that
	 * saveReportData can delete it before adding the edited version.
	 */
	private void handleEditReport(){
		oldReportData = getSelectedReportData();
		if(oldReportData == null){
			getApp().showError(TApplicationContextHelper.getMessage("select.single.free.sql.to.edit"));
			return;
		}
		enterEditMode();
	}
	/**
	 * returns all reports in groups and reports selected from the table
	 */
	private Collection<TFreeSQLReportData> findReportsToDelete(){
		// The table value is cast straight to a Collection, so this expects the multi-select form
		// of the value. A String item is a group row, and every report under that group is
		// collected through its children.
		Collection<?> selectedItems = (Collection<?>)table.getValue();
		List<TFreeSQLReportData> result = new ArrayList<TFreeSQLReportData>();
		if(!TObjectUtil.nullOrEmpty(selectedItems)){
			for( Object selectedItem : selectedItems ){
				if(selectedItem instanceof String){
					result.addAll((Collection<TFreeSQLReportData>) table.getChildren(selectedItem));
				}else{
					result.add((TFreeSQLReportData)selectedItem);
				}
			}
		}		
		return result;
	}
	
	/**
	 * Nothing happens when the selection is empty. Storage is changed only after the user answers
	 * YES in the confirmation dialog.
	 */
	private void handleDeleteReport(){
		final Collection<TFreeSQLReportData> selectedReports = findReportsToDelete();
		if(!TObjectUtil.nullOrEmpty(selectedReports)){
			getApp().showConfirmationDialog(TApplicationContextHelper.getMessage("free.sql.delete.confirm"), new MessageBoxListener(){
				public void buttonClicked(ButtonId buttonId) {
					if(ButtonId.YES == buttonId){
						try{
							TFreeSQLXML xml = new TFreeSQLXML();
							xml.deleteReports(selectedReports);
							table.clearTable();
							table.fillTable();
						}catch(Exception e){
							// A failed delete is printed and shown to the user. The table is then not refilled.
							e.printStackTrace();
							getApp().showError(e.toString());
						}		
					}
				}
			});
		}

				
		
	}
	
	private void handleSaveReport(){
		// Checks run in this order: name, SQL text, group. The first empty one shows its error and
		// stops the save.
		if(TObjectUtil.nullOrEmpty(reportNameField.getValue())){
			getApp().showError(TApplicationContextHelper.getMessage("fill.report.name"));
		}else if(TObjectUtil.nullOrEmpty(sqlArea.getValue())){
			getApp().showError(TApplicationContextHelper.getMessage("fill.query"));
		}else if(TObjectUtil.nullOrEmpty(groupCombo.getValue())){
			getApp().showError(TApplicationContextHelper.getMessage("fill.group.name"));
		}else {
			// When the user never refreshed the parameters, the SQL text is scanned now so that
			// parameters in the query are not missed.
			if(TObjectUtil.nullOrEmpty(paramPositions)){
				//refresh params
				refreshQueryParams();
			}
			// A query without parameters is tested directly and saved only when the test passes.
			// Otherwise TViewParamLookup asks for parameter values, and the report is saved only
			// when that window is accepted. Cancelling it leaves the form in edit mode.
			if(TObjectUtil.nullOrEmpty(paramPositions)){
				//query has no params so test it 
				if(TQueryTester.testAndShowErrorIfNecessary(getDb(), (String)sqlArea.getValue())){
					saveReportData();
				}
			}else{
				//if test is succesfull than save the report
				getApp().showInSubWindow(new TViewParamLookup(paramPositions, (String)sqlArea.getValue(), new IViewLookupResultHandler(){
					public void handleViewLookupCancel(IViewModule m) {
						
					}
					public void handleViewLookupAccept(IViewModule m) {
						saveReportData();						
					}					
				}));
			}
		}		
	}

	/**
	 * Uses the current paramPositions without scanning the SQL text again, so after changing the
	 * query the user should refresh the parameters first. The null handler means a successful test
	 * with parameters leads to no further action here.
	 */
	private void handleTestQuery(){
		if(TObjectUtil.nullOrEmpty(paramPositions)){
			//query has no params so test it 
			if(TQueryTester.testAndShowErrorIfNecessary(getDb(), (String)sqlArea.getValue())){
				getApp().showInfo(TApplicationContextHelper.getMessage("query.correct"));
			}		
		}else{
			//query has params, so ask for their values to test it
			getApp().showInSubWindow(new TViewParamLookup(paramPositions, (String)sqlArea.getValue(), null));
		}
	}
	
	/**
	 * Rebuilds the parameter list from the names found in the SQL text and reuses earlier
	 * positions by name. Example: with previous parameters A and B and SQL that now uses B and C,
	 * B keeps its settings, C is created fresh and A is dropped. Row order follows the iteration
	 * order of the set returned by findSQLParams.
	 */
	private void refreshQueryParams() {
		Set<String> sqlParams = TObjectUtil.findSQLParams((String)sqlArea.getValue());
		paramTable.removeAllItems();
		if(paramPositions == null){
			paramPositions = new ArrayList<TParamPosition>();
		}
		//for refreshig query params put all previous positions to map, and reuse them if parameters are the same
		Map<String,TParamPosition> prevParamPositons = new HashMap<String,TParamPosition>();
		for(TParamPosition pp : paramPositions){
			prevParamPositons.put(pp.getName(), pp);
		}
		
		// The old positions survive only in the map from here on, and each one is reused only if
		// its name is still present in the SQL.
		paramPositions.clear();
		
		if(!TObjectUtil.nullOrEmpty(sqlParams)){			
			for(String sqlParam : sqlParams){
				TParamPosition paramPosition = prevParamPositons.get(sqlParam);
				if(paramPosition == null){
					paramPosition = TParamPositionUtil.createParamPosition(sqlParam);
				}
				paramPositions.add(paramPosition);				
				paramTable.addItem(paramPosition.getTableRowComponents(), paramPosition.getName());
			}
		}
	}	
	
	/**
	 * binds a query parameter to the component that provides its value
	 */
	public static class TParamPositionField{
		private TParamPosition paramPosition;
		private AbstractField<?> field;
		private ISelectableModule selectableModule;
		private TShowLookupLink link;
		private TFreeSqlPeriodSelection periodEditor;
		public TParamPositionField(TParamPosition paramPosition, AbstractField<?> field) {
			super();
			this.paramPosition = paramPosition;
			this.field = field;
		}
		public TParamPositionField(TParamPosition paramPosition, ISelectableModule selectableModule) {
			this.paramPosition = paramPosition;
			this.selectableModule = selectableModule;
		}
		public TParamPositionField() {
			
		}
		public TParamPosition getParamPosition() {
			return paramPosition;
		}
		public void setParamPosition(TParamPosition paramPosition) {
			this.paramPosition = paramPosition;
		}
		public AbstractField<?> getField() {
			return field;
		}
		public void setField(AbstractField<?> field) {
			this.field = field;
		}
		public ISelectableModule getSelectableModule() {
			return selectableModule;
		}
		public void setSelectableModule(ISelectableModule selectableModule) {
			this.selectableModule = selectableModule;
		}
		public TShowLookupLink getLink() {
			return link;
		}
		public void setLink(TShowLookupLink link) {
			this.link = link;
		}		
		/**
		 * Priority order is period editor combo, then the module's selected-or-all ids, then the
		 * field's value. With none of them set, the result is null.
		 */
		public Object getValue(){
			if(periodEditor != null){
				return periodEditor.getRaportZaCombo().getValue();
			}else if(getSelectableModule() != null){
				return getSelectableModule().getSelectedOrAllIds();
			}else if(getField() != null){
				return getField().getValue();
			}else{
				return null;
			}
		}
		
		/**
		 * Returns null when no period editor is set. Otherwise it builds a new row from the
		 * editor's period combo and its start and end date fields each time it is called.
		 */
		public HorizontalLayout getPeriodSelectionComponent() {
			if(periodEditor == null){
				return null;
			}else{
				HorizontalLayout hl = new HorizontalLayout(new Component[]{periodEditor.getRaportZaCombo(),
					periodEditor.getDataPoczField(),
					periodEditor.getDataKoncField()});
				hl.setSpacing(true);
				return hl;
			}
		}
		
		public void setPeriodEditor(TFreeSqlPeriodSelection periodSelection) {
			this.periodEditor = periodSelection;
		}
		
		public TFreeSqlPeriodSelection getPeriodEditor(){
			return periodEditor;
		}		
	}	
	
	/**
	 * The report table is disabled so the selection can't change during an edit. Add, edit and
	 * delete are switched off here regardless of the user's privileges.
	 */
	private void enterEditMode(){
		TSimpleUtil.setComponentsEnabled(true, new Component[]{reportNameField,descriptionField,sqlArea,paramTable,groupCombo});
		addNewReportButton.setEnabled(false);
		editReportButton.setEnabled(false);
		deleteReportButton.setEnabled(false);
		saveReportButton.setEnabled(true);
		cancelEditButton.setEnabled(true);
		groupEditButton.setEnabled(true);
		refreshParamButton.setEnabled(true);
		testQueryButton.setEnabled(true);
		table.setEnabled(false);
	}
	
	/**
	 * Add and edit follow the add-and-edit privilege, and delete follows the delete privilege.
	 * Clearing the table value fires handleReportSelection when a row was selected, which empties
	 * the form.
	 */
	private void cancelEditMode(){
		TSimpleUtil.setComponentsEnabled(false, new Component[]{reportNameField,descriptionField,sqlArea,paramTable,groupCombo});
		addNewReportButton.setEnabled(addAndEditRight);
		editReportButton.setEnabled(addAndEditRight);
		deleteReportButton.setEnabled(deleteRight);
		saveReportButton.setEnabled(false);
		cancelEditButton.setEnabled(false);
		groupEditButton.setEnabled(false);
		refreshParamButton.setEnabled(false);
		testQueryButton.setEnabled(false);
		table.setEnabled(true);
		table.setValue(null);
	}
}
