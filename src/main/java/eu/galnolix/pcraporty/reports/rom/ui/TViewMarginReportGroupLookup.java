/*
 * Builds a dialog that creates or edits a margin report group. It has one form tab for the group's
 * name and its active and occasional flags, and two selection-list tabs for assortments and wares.
 * doCreateUI creates the fields and the lists, each list with a show-selected toggle; when an id
 * was given, it then loads the stored group and marks its positions. On accept the form is
 * validated. One transaction then inserts or updates the group row, clears and re-inserts its
 * position rows, refreshes the calling module and closes the window.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import static eu.galnolix.jpadb.TJPQLFilterFactory.equal;
import static eu.galnolix.pcraporty.servlet.TApplicationContextHelper.getMessage;
import static eu.galnolix.pcutils.TObjectUtil.handleBigIN;
import static eu.galnolix.pcutils.TObjectUtil.nullOrEmpty;

import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.IEnumType;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pcraporty.admin.ui.IAdminSubview;
import eu.galnolix.pcraporty.reports.general.ui.TAsortySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.rom.data.IRapMarObrGrupaPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupa;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaAsPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaAsPozPK;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaPozPK;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TObjectUtil.IBigINProcessor;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewMarginReportGroupLookup<T extends IModule & IAdminSubview> extends TAbstractLookup {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed with PREFERED_LENGTH to TSimpleUtil.addFormattedComponents when the form tab is laid
	 * out.
	 */
	private static final short LABEL_LENGTH = 120;
	private static final short PREFERED_LENGTH = 0;

	private TabSheet tabSheet;

	private TextField groupNameField;
	private CheckBox activeCheck;
	private CheckBox occasionalCheck;

	private TTowarySelectionList towary;
	private TAsortySelectionList asorty;

	private T moduleToRefresh;
	/**
	 * Null means a new group is inserted; otherwise it is the key of the group being edited,
	 * turned into a long with Long.parseLong(id + ""), so its string form must parse as a long.
	 */
	private Object id;


	/**
	 * Edit constructor: reuses the sizing setup and only adds the group key that switches load and
	 * save into edit mode.
	 */
	public TViewMarginReportGroupLookup(T moduleToRefresh, Object id) {
		this(moduleToRefresh);
		this.id = id;
	}

	public TViewMarginReportGroupLookup(T moduleToRefresh) {
		this.moduleToRefresh = moduleToRefresh;
		setPreferedWindowHeightAsPercent(85);
		setPreferedWindowWidthAsPercent(90);
	}



	@Override
	public AbstractOrderedLayout createMainContent() {
		// Uses groupNameField, the two checkboxes, asorty and towary, so initSimpleFields and
		// initViewModules must have created them before this runs.
		Panel p = TSimpleUtil.createFullSizePanel(TSimpleUtil.
				addFormattedComponents(new VerticalLayout(), PREFERED_LENGTH, LABEL_LENGTH, new Component[]{groupNameField, activeCheck, occasionalCheck}));

		tabSheet = new TabSheet();
		tabSheet.addTab(p, getMessage("group.params"));
		tabSheet.addTab(asorty, getMessage("assigned.asortments"));
		tabSheet.addTab(towary, getMessage("assigned.wares"));
		tabSheet.setSizeFull();
		VerticalLayout mainLayout = new VerticalLayout(new Component[]{tabSheet});
		mainLayout.setSizeFull();

		return mainLayout;
	}

	@Override
	public void handleAccept(ClickEvent event) {
		// Saving may fail validation or the transaction, and in both cases the window stays open
		// with an error shown.
		handleSaveGroups();
	}



	public String getCaption() {
		return getMessage("report.groups");
	}


	@Override
	protected void locateComponents() {
		super.locateComponents();
		setSizeFull();
	}


	@Override
	protected void doCreateUI() {
		// The order matters: listeners and layout work on components that initComponents has just
		// created.
		initComponents();
		initListeners();
		locateComponents();
	}

	protected void initComponents() {
		super.initComponents();
		initSimpleFields();
		initViewModules();
		// Runs last, because it writes into the fields and selection lists that the two calls
		// before it create.
		loadGroupParam();
	}


	private void handleSaveGroups() {
		// A validation failure returns before any database work, so nothing is written.
		if (!validateFieldsAndShowErrors()) {
			return;
		}
		TTransactionInfo transactionInfo = getDb().runInTransaction(new ITransactionCode() {

			@Override
			public void runCode(final TJPASession se) throws Exception {
				// The group row is written first so that its id exists for the position inserts
				// below.
				final TRapMarObrGrupa grupa = insertOrUpdateGroup(se);

				// ?1 takes the group id and ?2 a comma-joined list of selected ware ids; DISTINCT
				// and NOT EXISTS keep a ware that is already in the group from being inserted
				// twice.
				insertGroupPositions(se, grupa,  " INSERT INTO RapMarObrGrupaPoz " +
			" SELECT DISTINCT gr.rapMarObrGrupaId,t.towId  " +
			" FROM RapMarObrGrupa gr, Towar t " +
			" WHERE gr.rapMarObrGrupaId IN (?1) AND t.towId IN(?2) " +
	 " AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaPoz poz WHERE poz.rapMarObrGrupaId = gr.rapMarObrGrupaId AND poz.towId = t.towId) ", towary);


				// Same pattern for assortments, writing into RapMarObrGrupaAsPoz keyed by asId.
				insertGroupPositions(se, grupa,   " INSERT INTO RapMarObrGrupaAsPoz " +
			" SELECT DISTINCT gr.rapMarObrGrupaId,a.asId  " +
			" FROM RapMarObrGrupa gr,Asort a " +
			" WHERE gr.rapMarObrGrupaId IN (?1) AND a.asId IN(?2) " +
				" AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaAsPoz poz WHERE poz.rapMarObrGrupaId = gr.rapMarObrGrupaId AND poz.asId = a.asId) ", asorty);

			};
		}, "");

		handleTransactionInfo(transactionInfo);
	}


	private TRapMarObrGrupa insertOrUpdateGroup(TJPASession se) {
		TRapMarObrGrupa grupa = createGroup();
		// A new group is inserted and gets plan rows; an existing group keeps its key, loses all
		// its position rows and is updated, so the inserts that follow rebuild its positions from
		// the current selection.
		if(id == null) {
			se.insertEntity(grupa);
			updatePlans(se, grupa.getRapMarObrGrupaId());
		} else {
			grupa.setRapMarObrGrupaId(Long.parseLong(id + ""));
			// On edit the ware and assortment positions of this group are cleared before being
			// re-inserted.
			se.executeNativeQuery("DELETE FROM RapMarObrGrupaPoz WHERE rapMarObrGrupaId IN (?1)", id);
			se.executeNativeQuery("DELETE FROM RapMarObrGrupaAsPoz WHERE rapMarObrGrupaId IN (?1)", id);
			se.updateEntity(grupa);
		}
		return grupa;
	}

	private void updatePlans(TJPASession se, Long groupId) {
		// Adds a row for the new group, with ilosc, sprzedaz and marza at zero, to each existing
		// plan; it runs only on insert, so editing never adds plan rows.
		se.executeNativeQuery(" INSERT INTO RapMarObrPlanGrupa(rapMarObrPlanId,rapMarObrGrupaId,ilosc,sprzedaz,marza) \r\n" +
" SELECT p.rapMarObrPlanId,?1,0,0,0 \r\n" +
" FROM RapMarObrPlan p ", groupId);
	}


	private void handleTransactionInfo(TTransactionInfo transactionInfo) {
		if (transactionInfo.isSuccess()) {
			// The caller is refreshed only after a successful commit; on failure the transaction's
			// message is shown and the window stays open.
			moduleToRefresh.refreshUI();
			closeWindow();
		} else {
			getApp().showError(transactionInfo.getMessage());
		}
	}


	private void insertGroupPositions(final TJPASession se, final TRapMarObrGrupa grupa, final String query, ISelectableModule module) {
		// The selected ids are copied into a list for handleBigIN, which passes them to the
		// processor; the insert query runs once for each collection the processor receives.
		List<?> ids = new ArrayList<>(module.getSelectedIds());

		handleBigIN(ids, new IBigINProcessor() {
			@Override
			public void handle(Collection<?> ids) {
				insertPositions(se, query, ids, grupa.getRapMarObrGrupaId());
			}
		});
	}

	private void insertPositions(TJPASession se, String query, Collection<?> ids, Object groupId) {
		// The group id binds to ?1 and the ids, joined by getElementsSeparatedByComa, bind to ?2.
		se.executeNativeQuery(query, groupId, TObjectUtil.getElementsSeparatedByComa(ids));
	}


	private boolean validateFieldsAndShowErrors() {
		boolean valid = true;
		// Only one error is shown, and the name is checked first: with an empty name and nothing
		// selected, the user sees only fill.group.name. One selected ware or one selected
		// assortment is enough to pass.
		if (nullOrEmpty(groupNameField.getValue())) {
			getApp().showError(getMessage("fill.group.name"));
			valid = false;
		} else if (nullOrEmpty(asorty.getSelectedIds()) && nullOrEmpty(towary.getSelectedIds())) {
			getApp().showError(getMessage("no.wares.choosen"));
			valid = false;
		}

		return valid;
	}

	private TRapMarObrGrupa createGroup() {
		TRapMarObrGrupa group = new TRapMarObrGrupa();
		// The casts expect the text field to hold a String and the checkboxes to hold Booleans,
		// which TBoolean.fromBoolean converts for the entity.
		group.setNazwa((String)groupNameField.getValue());
		group.setAktywnaAsBoolean(TBoolean.fromBoolean((Boolean) activeCheck.getValue()));
		group.setOkazyjnaAsBoolean(TBoolean.fromBoolean((Boolean) occasionalCheck.getValue()));
		return group;
	}



	public void loadGroupParam() {
		if(id != null) {
			// Edit mode: reads the group entity, then the position keys of both kinds whose
			// primaryKey.rapMarObrGrupaId equals id.
			TRapMarObrGrupa grupa = (TRapMarObrGrupa)getDb().getEntity(TRapMarObrGrupa.class, id);
			Collection<TRapMarObrGrupaPozPK> primaryKeys = (Collection<TRapMarObrGrupaPozPK>)getIds(TRapMarObrGrupaPoz.class);
			Collection<TRapMarObrGrupaAsPozPK> asortKeys = (Collection<TRapMarObrGrupaAsPozPK>)getIds(TRapMarObrGrupaAsPoz.class);
			groupNameField.setValue(grupa.getNazwa());
			activeCheck.setValue(TBoolean.toBoolean((grupa.getAktywnaAsBoolean())));
			occasionalCheck.setValue(TBoolean.toBoolean(grupa.getOkazyjnaAsBoolean()));
			// Ware ids are set as the table value directly, while assortments go through
			// setSelectedIds; both lists then end up with the stored positions selected.
			towary.getTable().setValue(getTowIds(primaryKeys));
			asorty.setSelectedIds(getTowIds(asortKeys));
			// Clicks each list's show-selected toggle once, so both tabs open listing only the
			// group's current positions.
			clickOnToolbarButton(towary, asorty);
		}
	}

	/**
	 * Relies on component 0 of each toolbar being a Button, which addSwitchButtonForModules
	 * ensures by clearing the toolbar before adding the toggle.
	 */
	private void clickOnToolbarButton(TAbstractViewModule... modules) {
		for(TAbstractViewModule module : modules) {
			((Button)module.getToolbar().getToolbar().getComponent(0)).click();
		}
	}

	private Object getIds(Class<? extends TEntity> type) {
		return getDb().getEntityIdList(type, equal(type, "primaryKey.rapMarObrGrupaId", id), null);
	}

	/**
	 * Maps each key to its getPozId value; a null or empty collection yields an empty list rather
	 * than null.
	 */
	private List<Object> getTowIds(Collection<? extends IRapMarObrGrupaPoz> primaryKeys) {
		List<Object> ids = new ArrayList<>();
		if(!nullOrEmpty(primaryKeys)) {
			for(IRapMarObrGrupaPoz primaryKey : primaryKeys) {
				ids.add(primaryKey.getPozId());
			}
		}
		return ids;
	}


	private void initSimpleFields() {
		groupNameField = new TextField(getMessage("group.name"));
		groupNameField.setWidth(300, Sizeable.Unit.PIXELS);
		occasionalCheck = new CheckBox(getMessage("occasional"));
		activeCheck = new CheckBox(getMessage("active"));
	}



	private void initViewModules() {
		asorty = new TAsortySelectionList(getDb());
		towary = new TTowarySelectionList(getDb());

		// The lookup toolbar is hidden and the normal toolbar kept visible so that it can host the
		// show-selected toggle.
		for(final TSelectionList module : new TSelectionList[]{towary, asorty}) {
			module.setLookupToolbarVisible(false);
			module.setToolbarVisible(true);
		}
		// Runs before addSwitchButtonForModules, which then replaces the toolbar content of both
		// modules.
		TSimpleUtil.createViewModules(new TAbstractViewModule[]{towary, asorty});

		addSwitchButtonForModules();
	}


	protected void addSwitchButtonForModules() {
		for(final TSelectionList module : new TSelectionList[]{towary, asorty}) {
			final HorizontalLayout toolbar = module.getToolbar().getToolbar();
			// Clearing the toolbar leaves the toggle as its only component, at index 0, which
			// clickOnToolbarButton depends on.
			toolbar.removeAllComponents();

			final Button button = TSimpleUtil.createButton(getMessage("show.selected"), "img/checkbox_yes.png");
			toolbar.addComponent(button);

			Button.ClickListener listener = createSwitchButtonListener(module, button);
			button.addClickListener(listener);
		}
	}


	protected ClickListener createSwitchButtonListener(final TSelectionList module, final Button button) {
		return new Button.ClickListener() {

			private static final long serialVersionUID = 1L;

			// Each listener keeps its own state, starting false. The first click shows only the
			// selected rows and changes the button to show.all with checkbox_no; the second click
			// shows all rows again and restores show.selected with checkbox_yes.
			private boolean selected;

			@Override
			public void buttonClick(ClickEvent event) {
				if(!selected) {
					module.showSelected();
					button.setCaption(getMessage("show.all"));
					button.setIcon(new ThemeResource("img/checkbox_no.png"));
				} else {
					module.showAll();
					button.setCaption(getMessage("show.selected"));
					button.setIcon(new ThemeResource("img/checkbox_yes.png"));
				}
				selected = !selected;
			}
		};
	}




	/**
	 * Two choice modes with short codes 1 and 2; their labels come from getMessage when the enum
	 * class is initialised, and toString returns that label.
	 */
	public static enum ChooseMode implements IEnumType {
		ASORT((short)1, getMessage("asort.multi")),
		TOWAR((short)2, getMessage("towar.multi"));

		private short value;
		private String stringValue;

		private ChooseMode(short value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		/**
		 * The stored short is boxed to Short to satisfy the IEnumType getter.
		 */
		public Short getValue() {
			return this.value;
		}

		public String toString() {
			return this.stringValue;
		}
	}
}
