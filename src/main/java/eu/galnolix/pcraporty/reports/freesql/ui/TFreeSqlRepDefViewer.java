/*
 * Lists, creates, edits and deletes free SQL report definitions stored through TFreeSqlRepDefXML,
 * in a Vaadin window with the report list on the left and the definition form on the right.
 * initComponents and createButtons build the fields, table and buttons; createMainContent lays
 * them out, and locateComponents ends in view mode. Selecting one definition in the list loads its
 * id, description, SQL, group and parameter editors into the form. The add and edit buttons enable
 * the form and lock the list. Saving validates the fields, derives parameters from the SQL if none
 * exist, tests the query or asks for parameter values, then replaces the old definition and
 * reloads the list.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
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

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlQueryTester;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDefXML;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TFreeSqlRepDefViewer extends TAbstractLookup {

	private static final long serialVersionUID = 1L;

	/**
	 * Column ids of paramDefTable, also shown as its headers; each editor's
	 * getTableRowComponents() supplies one cell per column, in this order.
	 */
	private static final String P_NAME="Nazwa w SQL";

	private static final String P_DESCR="Nazwa wyswietlana";

	private static final String P_TYPE="Typ danych";

	private static final String P_INPUT_TYPE="Spos\u00f3b wprowadzania";

	/**
	 * Pixel width of the id and description fields.
	 */
	private static final short VERY_LONG=380;

	private TextField repDefIdField;

	private TextField descriptionField;

	private TextArea sqlArea;

	private Table paramDefTable;

	private ComboBox groupCombo;

	private Button testQueryButton;

	private Button refreshParamDefsButton;

	private Button editRepDefButton;

	private Button addNewRepDefButton;

	private Button deleteRepDefButton;

	private Button saveRepDefButton;

	private Button cancelEditButton;

	private Button groupEditButton;

	/**
	 * Parameter editors of the form, one per paramDefTable row and in the same order; null until
	 * the first load or refresh, and clearViewer empties the list but keeps it.
	 */
	private List<TFreeSqlParamDefEditor> paramDefEditors;

	private TFreeSqlRepDefList repDefTable;


	/**
	 * Read once in the constructor; cancelEditMode uses them to enable the add/edit buttons and
	 * the delete button.
	 */
	private boolean addAndEditRight;

	private boolean deleteRight;

	/**
	 * Definition being edited, deleted by saveRepDef before the collected one is added; null when
	 * a new definition is being added.
	 */
	private TFreeSqlRepDef oldRepDefData;

	public TFreeSqlRepDefViewer() {
		setPreferedWindowWidthAsPercent(80);
		setPreferedWindowHeightAsPercent(80);
		// Privileges are checked through the main UI, so that UI must be available when this
		// viewer is built.
		addAndEditRight=TPCRaportyUI.getMainUI().isPrivilegeGranted("_DodModRapSQL");
		deleteRight=TPCRaportyUI.getMainUI().isPrivilegeGranted("_UsuwNowRapSQL");
	}

	@Override
	protected void locateComponents() {
		super.locateComponents();
		setSizeFull();
		// Starts in view mode; cancelEditMode touches every field and button, so they must already
		// exist here.
		cancelEditMode();
	}


	public AbstractOrderedLayout createMainContent() {

		Component listaRaportow = createRepDefListSection();

		listaRaportow.setSizeFull();
		// Keeps the full height, but the width follows the content, the 350-pixel list.
		listaRaportow.setWidthUndefined();

		Component repViewer = createRepDefForm();
		repViewer.setSizeFull();

		HorizontalLayout hl = TSimpleUtil.createComponentsBar(
				listaRaportow,repViewer);

		// The form takes all horizontal space the list leaves.
		hl.setExpandRatio(repViewer, 1);
		hl.setSizeFull();

		return hl;
	}


	private Component createRepDefForm()
	{
		VerticalLayout viewer = TSimpleUtil.addFormattedComponents(new VerticalLayout(),0,60,repDefIdField,descriptionField);
		viewer.addComponents(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,TSimpleUtil.createLabel(TApplicationContextHelper.getMessage("group"),60),groupCombo,groupEditButton),
							sqlArea,
							paramDefTable);

				viewer.setSizeFull();

		// Only the SQL area grows; the other rows keep their size and the parameter table stays at
		// 150 pixels.
		viewer.setExpandRatio(sqlArea, 1);

		Panel p=TSimpleUtil.createFullSizePanel(viewer,TApplicationContextHelper.getMessage("defining.report"));


		VerticalLayout vl = new VerticalLayout();
		vl.setSizeFull();
		vl.setSpacing(true);
		vl.addComponents(p,TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,refreshParamDefsButton,testQueryButton));

		vl.setExpandRatio(p, 1);

		return vl;
	}

	private void createRepDefTable()
	{
		repDefTable=new TFreeSqlRepDefList();
		repDefTable.setImmediate(true);
		repDefTable.setWidth(350,Sizeable.Unit.PIXELS);
		repDefTable.setHeight("100%");
	}


	private Component createRepDefListSection() {

		VerticalLayout vl = new VerticalLayout();

		Panel firstPanel=TSimpleUtil.createFullSizePanel(repDefTable,TApplicationContextHelper.getMessage("defined.reports.table"));

		vl.addComponents(firstPanel,
					   TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
								addNewRepDefButton,editRepDefButton,deleteRepDefButton,saveRepDefButton,cancelEditButton
					));

		vl.setExpandRatio(firstPanel, 1);

		vl.setSizeFull();
		vl.setSpacing(true);

		return vl;
	}

	@Override
	public void handleAccept(Button.ClickEvent event) {
		// Refreshes the home page after closing so that changed definitions show there; skipped
		// when there is no home page.
		closeWindow();
		IModule m=TPCRaportyUI.getMainUI().getRealHomePage();
		if(m!=null)
			m.refreshUI();
	}

	protected void saveRepDef()
	{
		final TFreeSqlRepDef reporData=collectRepDefData();

		TFreeSqlRepDefXML xml=new TFreeSqlRepDefXML();
		// Delete-then-add turns an edit into a replacement: with the id changed from A to B, A is
		// removed and B is added instead of leaving both.
		if(oldRepDefData!=null)
		{
			List<TFreeSqlRepDef> toRemove=new ArrayList<TFreeSqlRepDef>();
			toRemove.add(oldRepDefData);
			xml.deleteRepDefs(toRemove);
		}
		xml.addRepDef(reporData);

		// After saving, the form is emptied, view mode returns and the list is reloaded from
		// storage with no selection.
		clearViewer();
		cancelEditMode();
		repDefTable.clearTable();
		repDefTable.fillTable();
		repDefTable.setValue(null);
	}

	private void loadRepDef2Viewer(TFreeSqlRepDef reportDef)
	{
		repDefIdField.setValue(reportDef.getId());
		descriptionField.setValue(reportDef.getDescription());
		sqlArea.setValue(reportDef.getSQLQuery());
		groupCombo.setValue(reportDef.getGroup());

		List<TFreeSqlRepDef.TFreeSqlParamDef> paramDefs=reportDef.getParamDefs();
		// Appends to paramDefEditors and the table, so the caller must clear both first, as
		// handleRepDefSelection does through clearViewer.
		if(!TObjectUtil.nullOrEmpty(paramDefs))
		{
			if(paramDefEditors==null)
				paramDefEditors=new ArrayList<TFreeSqlParamDefEditor>();

			for(final TFreeSqlRepDef.TFreeSqlParamDef pd:paramDefs)
			{
				TFreeSqlParamDefEditor editor=TFreeSqlParamUtil.createParamDefEditorAndLoadData(pd);
				paramDefEditors.add(editor);
				// The row's item id is the parameter id, the same key refreshParamDefs uses.
				paramDefTable.addItem(editor.getTableRowComponents(), editor.getParamId());
			}
		}
	}

	private TFreeSqlRepDef collectRepDefData()
	{
		// Editors are turned into definitions in list order; with no editors the definition gets
		// an empty list, not null.
		final List<TFreeSqlRepDef.TFreeSqlParamDef> paramDefs=new ArrayList<TFreeSqlRepDef.TFreeSqlParamDef>();
		if(!TObjectUtil.nullOrEmpty(paramDefEditors))
		{
			for(final TFreeSqlParamDefEditor editor:paramDefEditors)
			{
				paramDefs.add(TFreeSqlParamUtil.createParamDef(editor));
			}
		}

		final TFreeSqlRepDef repDef= new TFreeSqlRepDef();
		repDef.setId((String)repDefIdField.getValue());
		repDef.setSqlQuery((String)sqlArea.getValue());
		repDef.setDescription((String)descriptionField.getValue());
		// The group is read as a String, matching the item ids that fillCombo and the group editor
		// listener add.
		repDef.setGroup((String)groupCombo.getValue());
		repDef.setParamDefs(paramDefs);
		return repDef;
	}

	public String getCaption() {

		return TApplicationContextHelper.getMessage("creating.freesql.report.window");
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// The inherited accept button becomes the window's close button, and the inherited cancel
		// button is hidden.
		acceptButton.setCaption(TApplicationContextHelper.getMessage("close.the.window"));
		acceptButton.setIcon(new ThemeResource("img/kpireport_close.png"));

		cancelButton.setVisible(false);


		createRepDefTable();
		createRepDefFormFields();
		createParamDefTable();
	}



	private void createRepDefFormFields() {

		repDefIdField=(TextField)TSimpleUtil.createComponent(TextField.class,VERY_LONG,TApplicationContextHelper.getMessage("name",""));
		descriptionField=(TextField)TSimpleUtil.createComponent(TextField.class,VERY_LONG,TApplicationContextHelper.getMessage("description"));
		groupCombo=(ComboBox)TSimpleUtil.createComponent(ComboBox.class,335,null);
		TSimpleUtil.setCommonProperties(groupCombo);

		TFreeSqlRepDefXML xml=new TFreeSqlRepDefXML();
		// Groups are read from storage once, when the combo is built; later changes arrive through
		// the group editor listener.
		TFreeSqlRepDefGroupEditor.fillCombo(groupCombo, xml.readAllRepDefGroups());
		// The first group is the default, and clearViewer selects it again.
		TSimpleUtil.selectFirstItem(groupCombo);

		sqlArea=new TextArea();
		sqlArea.setCaption(TApplicationContextHelper.getMessage("sql.query"));
		sqlArea.setSizeFull();
	}


	private void createParamDefTable() {
		paramDefTable=new Table();
		// Only the name column holds plain text; the other columns hold the editing components
		// from each editor.
		paramDefTable.addContainerProperty(P_NAME, String.class, "");
		paramDefTable.addContainerProperty(P_DESCR, TextField.class, "");
		paramDefTable.addContainerProperty(P_TYPE, ComboBox.class,null);
		paramDefTable.addContainerProperty(P_INPUT_TYPE, HorizontalLayout.class,null);

		paramDefTable.setWidth("100%");
		paramDefTable.setHeight(150,Sizeable.Unit.PIXELS);

		paramDefTable.setColumnWidth(P_NAME, 120);
		paramDefTable.setColumnWidth(P_DESCR,150);
		paramDefTable.setColumnWidth(P_TYPE,100);
		paramDefTable.setCaption(TApplicationContextHelper.getMessage("params"));
	}

	@Override
	protected void createButtons()
	{
		super.createButtons();

		refreshParamDefsButton=new Button(TApplicationContextHelper.getMessage("refresh.params"));
		testQueryButton=new Button(TApplicationContextHelper.getMessage("test.query"));
		addNewRepDefButton=new Button(TApplicationContextHelper.getMessage("create.new"));
		editRepDefButton=new Button(TApplicationContextHelper.getMessage("edit.button.caption"));
		deleteRepDefButton=new Button(TApplicationContextHelper.getMessage("delete.button.caption"));
		saveRepDefButton=new Button(TApplicationContextHelper.getMessage("save.button.caption"));
		// Reuses the caption of the inherited cancel button, which initComponents hides.
		cancelEditButton=new Button(cancelButton.getCaption());
		groupEditButton=new Button("...");

		TSimpleUtil.setStyleNameFor("small", refreshParamDefsButton, testQueryButton,addNewRepDefButton,deleteRepDefButton,editRepDefButton,saveRepDefButton,cancelEditButton);
	}

	protected void createToolbar() {
		// The toolbar holds only the accept button, captioned as the close button.
		lookupToolbar = TSimpleUtil.createComponentsBar(acceptButton);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		testQueryButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleTestQuery();
			}

		});

		refreshParamDefsButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				refreshParamDefs();
			}

		});

		groupEditButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// Keeps groupCombo in step with the group editor sub-window: deleted groups are
				// removed, added ones appended and a chosen one selected.
				TFreeSqlRepDefGroupEditor.IGroupModifyListener listener=new TFreeSqlRepDefGroupEditor.IGroupModifyListener(){

					@Override
					public void groupDeleted(String groupName) {
						groupCombo.removeItem(groupName);
					}

					@Override
					public void groupAdded(String groupName) {
						groupCombo.addItem(groupName);
					}

					@Override
					public void groupChoosen(String groupName) {
						groupCombo.select(groupName);
					}

				};
				getApp().showInSubWindow(new TFreeSqlRepDefGroupEditor(listener));
			}
		});

		addNewRepDefButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleAddNewRepDef();
			}
		});

		editRepDefButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleEditRepDef();
			}
		});

		deleteRepDefButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleDeleteRepDef();
			}
		});

		saveRepDefButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleSaveRepDef();
			}
		});

		cancelEditButton.addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				// Discards the form without saving; oldRepDefData is reset by the next add or
				// edit.
				clearViewer();
				cancelEditMode();
			}
		});

		repDefTable.addValueChangeListener(new Property.ValueChangeListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Also fires when cancelEditMode or saveRepDef set the value to null, which then
				// only clears the form.
				handleRepDefSelection();
			}

		});
	}


	private TFreeSqlRepDef getSelectedRepDef()
	{
		Object o=repDefTable.getValue();
		Object value=null;
		// The list's value may be a collection of selected items; exactly one element is used, and
		// an empty or larger selection gives null. A selected group name is not a TFreeSqlRepDef,
		// so it also gives null.
		if(o instanceof Collection<?> && TObjectUtil.oneElement((Collection<?>)o))
				value=((Collection<?>)o).iterator().next();
		else
			value=o;

		if(value!=null && value instanceof TFreeSqlRepDef)
			return (TFreeSqlRepDef)value;

		return null;
	}

	private void handleRepDefSelection()
	{
		clearViewer();
		TFreeSqlRepDef rd=getSelectedRepDef();
		if(rd!=null)
			loadRepDef2Viewer(rd);
	}

	private void clearViewer()
	{
		repDefIdField.setValue("");
		descriptionField.setValue("");
		sqlArea.setValue("");

		TSimpleUtil.selectFirstItem(groupCombo);

		if(paramDefEditors!=null)
			paramDefEditors.clear();

		paramDefTable.removeAllItems();
	}

	private void handleAddNewRepDef()
	{
		oldRepDefData=null;
		clearViewer();
		enterEditMode();
	}

	private void handleEditRepDef()
	{
		oldRepDefData=getSelectedRepDef();
		if(oldRepDefData==null)
			getApp().showError(TApplicationContextHelper.getMessage("select.single.free.sql.to.edit"));
		else
			enterEditMode();
	}

	private Collection<TFreeSqlRepDef> findRepDefsToDelete()
	{
		// String items are group nodes, whose children are all added; a group X with two
		// definitions plus one definition selected from another group gives three.
		Collection<?> selectedItems=(Collection<?>)repDefTable.getValue();
		List<TFreeSqlRepDef> result=new ArrayList<TFreeSqlRepDef>();
		if(!TObjectUtil.nullOrEmpty(selectedItems))
		{
			for(Object selectedItem:selectedItems)
			{
				if(selectedItem instanceof String)
				{
					//to jest grupa, dopisuje do wyniku wszystkie dzieci
					result.addAll((Collection<TFreeSqlRepDef>) repDefTable.getChildren(selectedItem));
				}
				else
				{
					result.add((TFreeSqlRepDef)selectedItem);
				}
			}
		}

		return result;
	}

	/**
	 * Deletion needs no edit mode. An empty selection does nothing and shows no message. After a
	 * failure the stack trace is printed, an error is shown and the list is not reloaded.
	 */
	private void handleDeleteRepDef()
	{
		final Collection<TFreeSqlRepDef> selectedReports=findRepDefsToDelete();
		if(!TObjectUtil.nullOrEmpty(selectedReports))
		{
			// Deletion runs only on YES; any other answer changes nothing.
			getApp().showConfirmationDialog(
				TApplicationContextHelper.getMessage("free.sql.delete.confirm"),
					new MessageBoxListener() {

					public void buttonClicked(ButtonId buttonId) {
						if (ButtonId.YES == buttonId) {

							try
							{
								TFreeSqlRepDefXML xml=new TFreeSqlRepDefXML();
								xml.deleteRepDefs(selectedReports);
								repDefTable.clearTable();
								repDefTable.fillTable();
							}catch(Exception e) {
								e.printStackTrace();
								getApp().showError(e.toString());
							}

				    	}
				    }
				}
			);
		}
	}

	private void handleSaveRepDef()
	{
		// Checks the name, then the query, then the group; the first empty one shows its error and
		// nothing is saved.
		if(TObjectUtil.nullOrEmpty(repDefIdField.getValue()))
			getApp().showError(TApplicationContextHelper.getMessage("fill.report.name"));
		else
		if(TObjectUtil.nullOrEmpty(sqlArea.getValue()))
			getApp().showError(TApplicationContextHelper.getMessage("fill.query"));
		else
		if(TObjectUtil.nullOrEmpty(groupCombo.getValue()))
			getApp().showError(TApplicationContextHelper.getMessage("fill.group.name"));
		else
		{
			// With no editors, parameters are first derived from the SQL, so a query with
			// parameters goes through the values form below.
			if(TObjectUtil.nullOrEmpty(paramDefEditors))
				refreshParamDefs();

			if(TObjectUtil.nullOrEmpty(paramDefEditors))
			{
				// A query without parameters is tested directly; on failure the tester shows the
				// error and nothing is saved.
				if(!TFreeSqlQueryTester.testAndShowErrorIfNecessary(getDb(), (String)sqlArea.getValue()))
					return;
				saveRepDef();
			}
			else
			{
				// Saving happens only when the values form is accepted; cancelling leaves the
				// viewer in edit mode with its data intact.
				getApp().showInSubWindow(new TFreeSqlParamValuesForm(paramDefEditors,(String)sqlArea.getValue(),new IViewLookupResultHandler(){

					public void handleViewLookupCancel(IViewModule m) {

					}

					@Override
					public void handleViewLookupAccept(IViewModule m) {
						saveRepDef();
					}


				}));
			}
		}

	}

	private void handleTestQuery()
	{
		// Uses the editors as they stand; SQL changes made since the last refresh do not add or
		// drop parameters here.
		if(TObjectUtil.nullOrEmpty(paramDefEditors))
		{
			if(TFreeSqlQueryTester.testAndShowErrorIfNecessary(getDb(), (String)sqlArea.getValue()))
				getApp().showInfo(TApplicationContextHelper.getMessage("query.correct"));
		}
		else
		{
			// A null handler makes the values form serve only for trying the query.
			getApp().showInSubWindow(new TFreeSqlParamValuesForm(paramDefEditors,(String)sqlArea.getValue(),null));
		}
	}

	private void refreshParamDefs()
	{
		// Parameter ids come back as a Set, so a parameter used several times in the SQL gives one
		// row.
		final Set<String> sqlParamIds=TFreeSqlParamUtil.findSQLParamIds((String)sqlArea.getValue());
		paramDefTable.removeAllItems();

		if(paramDefEditors==null)
			paramDefEditors=new ArrayList<TFreeSqlParamDefEditor>();

		// Old editors are kept by id: with editors a and b and SQL now using b and c, b keeps its
		// settings, c gets a new editor and a is dropped.
		final Map<String,TFreeSqlParamDefEditor> prevParamDefEditors
							=new HashMap<String,TFreeSqlParamDefEditor>();

		for(final TFreeSqlParamDefEditor pde:paramDefEditors)
			prevParamDefEditors.put(pde.getParamId(), pde);

		paramDefEditors.clear();

		if(!TObjectUtil.nullOrEmpty(sqlParamIds))
		{
			for(final String pId:sqlParamIds)
			{
				TFreeSqlParamDefEditor editor=prevParamDefEditors.get(pId);
				if(editor==null)
					editor=TFreeSqlParamUtil.createParamDefEditor(pId);
				paramDefEditors.add(editor);
				paramDefTable.addItem(editor.getTableRowComponents(), editor.getParamId());
			}
		}
	}

	private void enterEditMode()
	{
		// Edit mode unlocks the form and its helper buttons and locks the list, so the selection
		// cannot change while editing.
		TSimpleUtil.setComponentsEnabled(true,repDefIdField,descriptionField, sqlArea,paramDefTable,groupCombo);

		addNewRepDefButton.setEnabled(false);
		editRepDefButton.setEnabled(false);
		deleteRepDefButton.setEnabled(false);
		saveRepDefButton.setEnabled(true);
		cancelEditButton.setEnabled(true);
		groupEditButton.setEnabled(true);
		refreshParamDefsButton.setEnabled(true);
		testQueryButton.setEnabled(true);
		repDefTable.setEnabled(false);

	}

	private void cancelEditMode()
	{
		TSimpleUtil.setComponentsEnabled(false,repDefIdField,descriptionField, sqlArea,paramDefTable,groupCombo);

		// Add, edit and delete depend on the privileges; save, cancel and the helper buttons are
		// off until edit mode.
		addNewRepDefButton.setEnabled(addAndEditRight);
		editRepDefButton.setEnabled(addAndEditRight);
		deleteRepDefButton.setEnabled(deleteRight);
		saveRepDefButton.setEnabled(false);
		cancelEditButton.setEnabled(false);
		groupEditButton.setEnabled(false);
		refreshParamDefsButton.setEnabled(false);
		testQueryButton.setEnabled(false);
		repDefTable.setEnabled(true);
		// Clearing the selection fires the list listener, which empties the form.
		repDefTable.setValue(null);
	}
}
