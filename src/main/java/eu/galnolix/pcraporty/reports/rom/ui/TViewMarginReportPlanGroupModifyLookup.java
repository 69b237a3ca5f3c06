/*
 * Builds a dialog that applies one set of edits to several margin-report plans at once: either
 * every plan in the parent module or only its selected ones. initComponents creates the per-group
 * details table, the overall margin and turnover rows, and the scope radio group.
 * createMainContent lays out those fields, so it needs initComponents to have run first. On
 * accept, handleAccept works out the plan ids, checks that something is ticked and that each
 * ticked value parses, and then runs the native UPDATEs, plus an optional recalculation by the
 * updater, inside one runInTransaction call. On success the parent is refreshed and the window
 * closed; otherwise the transaction's message is shown.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import static eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils.getJMName;
import static eu.galnolix.pcraporty.servlet.TApplicationContextHelper.getMessage;
import static eu.galnolix.pcutils.TObjectUtil.areEqual;
import static eu.galnolix.pcutils.TObjectUtil.getElementsSeparatedByComa;
import static eu.galnolix.pcutils.TObjectUtil.nullOrEmpty;
import static eu.galnolix.pcutils.TObjectUtil.validBigDecimal;
import static eu.galnolix.pcutils.TObjectUtil.validInt;
import static eu.galnolix.ui.TSimpleUtil.MARGIN_BOTTOM_ONLY;
import static eu.galnolix.ui.TSimpleUtil.MARGIN_TOP_BOTTOM;
import static eu.galnolix.ui.TSimpleUtil.createComponentsBar;
import static eu.galnolix.ui.TSimpleUtil.createFullSizePanel;
import static eu.galnolix.ui.TSimpleUtil.createLabel;
import static eu.galnolix.ui.TSimpleUtil.fillTableProperties;

import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Table;
import com.vaadin.ui.Table.Align;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.params.data.TParamUtil.TParamEnum;
import eu.galnolix.pcraporty.reports.rom.data.TAbstractMarginReportUpdater;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupa;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportPlanLookup.TGroupPosition;
import eu.galnolix.pcutils.TParamData;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractLookup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TViewMarginReportPlanGroupModifyLookup<T extends ISelectableModule & IModule> extends TAbstractLookup {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Ids of the plans that the edits apply to. It is reassigned on every accept from the parent
	 * module and read by appendPlanIdsCondition when the WHERE clause is built.
	 */
	private Collection<?> planIdsToModify;
	private Table detailsTable;
	/**
	 * One entry per group row of detailsTable, added in the same order as the rows; the
	 * validation, the atLeastOneChoosen check and the query builders all walk this list.
	 */
	private List<TDetailComponent> details;
	/**
	 * Created with its check cleared and never added to the layout, yet atLeastOneChoosen and
	 * createParamQuery still read its tick state.
	 */
	private TParamComponent customerNumberParam;
	private TParamComponent marginParam;
	private TParamComponent turnoverParam;
	private T parentModule;
	private OptionGroup radioButtons;
	
	/**
	 * Item ids of the scope radio group; handleAccept casts the selected value to byte and
	 * compares it with these.
	 */
	private static final byte ALL_POSITIONS = 0;
	private static final byte SELECTED_POSITIONS = 1;
	private static final byte LABEL_LENGTH = 80;
	private TAbstractMarginReportUpdater updater;
	
	public TViewMarginReportPlanGroupModifyLookup(T parent, TAbstractMarginReportUpdater updater) {
		parentModule = parent;
		this.updater = updater;
	}
	
	@Override
	public AbstractOrderedLayout createMainContent() {
		VerticalLayout content = new VerticalLayout(
				createFullSizePanel(createComponentsBar(MARGIN_TOP_BOTTOM, radioButtons), ""),
				createFullSizePanel(new VerticalLayout(
						createComponentsBar(MARGIN_TOP_BOTTOM, marginParam),
						createComponentsBar(MARGIN_BOTTOM_ONLY, turnoverParam)), getMessage("master.plan.caption")),
				createFullSizePanel(detailsTable, getMessage("detailed.plan.caption")));
		content.setSpacing(true);
		content.setSizeFull();
		return content;
	}
	
	@Override
	public void handleAccept(ClickEvent event) {
		// The cast works because both radio items were added as Byte values. ALL_POSITIONS takes
		// every id from the parent, while SELECTED_POSITIONS takes only the selected ones.
		planIdsToModify = (byte) radioButtons.getValue() == ALL_POSITIONS ? parentModule.getAllIds() : parentModule.getSelectedIds();
		// The checks run in order: at least one box ticked, then every ticked value well formed;
		// nothing reaches the database unless both pass.
		if(!atLeastOneChoosen()) {
			getApp().showError(getMessage("select.at.least.one.field.to.modify"));
			return;
		}
		if(!(areFieldsValid())) {
			getApp().showError(getMessage("fields.to.correct"));
			return;
		}
		TTransactionInfo info = getDb().runInTransaction(new ITransactionCode() {
			
			@Override
			public void runCode(TJPASession session) throws Exception {
				// Null when neither margin nor turnover is ticked, in which case the plan table is
				// left untouched.
				String paramQuery = createParamQuery();
				if(paramQuery != null)
					session.executeNativeQuery(paramQuery);
				List<String> detailQueries = createDetailsQueries();
				if(!nullOrEmpty(detailQueries))
					for(String query	: detailQueries)
						session.executeNativeQuery(query);
				// The recalculation runs only when the stored parameter equals "1", and it
				// receives the same comma-joined plan ids used in the WHERE clauses.
				if(isAutoUpdatePlanForAll()) {
					String choosenIds = getElementsSeparatedByComa(planIdsToModify);
					updater.updateByGroupModify(session, choosenIds);
				}
			}
		}, "");
		if(!info.isSuccess())
			getApp().showError(info.getMessage());
		else {
			parentModule.refreshUI();
			closeWindow();
		}
	}
	
	/**
	 * Reads the parameter from the database on each call, so a changed setting takes effect on the
	 * next accept.
	 */
	private boolean isAutoUpdatePlanForAll() {
		return areEqual(TParamUtil.readValue(getDb(), TParamEnum.romPlanDlaSieciAutoAtualizacja), "1");
	}
    
	private boolean areFieldsValid() {
    	return validateParams() && validateDetails();
    }
	
	/**
	 * Checks only the fields whose box is ticked: quantity must be an int, turnover and margin
	 * must be decimals. Returns false at the first row that fails.
	 */
	private boolean validateDetails() {
		boolean fieldsValid = true;
		for(TDetailComponent detail : details) {
			if(detail.isSaleChoosen())
				fieldsValid &= validBigDecimal(detail.getGroupPosition().getTurnoverField().getValue());
			if(detail.isQuantityChoosen())
				fieldsValid &= validInt(detail.getGroupPosition().getQuantityField().getValue());
			if(detail.isMarginChoosen())
				fieldsValid &= validBigDecimal(detail.getGroupPosition().getMarginField().getValue());
			if(!fieldsValid)
				return false;
		}
		return fieldsValid;
	}
    
    /**
     * Walks the margin and turnover rows in that order; each ticked row's text must be a valid
     * decimal, and the first failure returns false.
     */
    private boolean validateParams() {
    	boolean fieldsValid = true;
    	for(TParamComponent c : Arrays.asList(marginParam, turnoverParam)) {
    		if(c.isChoosen()) {
    			if(c.equals(customerNumberParam))
    				fieldsValid &= validInt(c.getValue());
    			else
    				fieldsValid &= validBigDecimal(c.getValue());
    		}
    		if(!fieldsValid)
    			return false;
    	}
    	return fieldsValid;
    }
	
	/**
	 * True if any top-level row or any box in any group row is ticked. Once a group row sets the
	 * flag, |= keeps it true.
	 */
	private boolean atLeastOneChoosen() {    	
    	boolean oneChoosen = customerNumberParam.isChoosen() || marginParam.isChoosen() || turnoverParam.isChoosen();
    	if(oneChoosen)
    		return true;
    	for(TDetailComponent detail : details) {
    		oneChoosen |= detail.isQuantityChoosen() || detail.isSaleChoosen() || detail.isMarginChoosen();    	
    	}
    	return oneChoosen;
    }
    
    /**
     * Produces one UPDATE per group row that has at least one ticked box; rows with nothing ticked
     * add no statement.
     */
    private List<String> createDetailsQueries() {
    	List<String> queries = new ArrayList<String>();
    	for(TDetailComponent detail : details) {
    		if(detail.isQuantityChoosen() || detail.isSaleChoosen() || detail.isMarginChoosen())
    			queries.add(createSingleDetailQuery(detail));
    	}
    	return queries;
    }

	/**
	 * For example, with quantity 10 and margin 5 ticked for group 2 and plans 3 and 7, the result
	 * is "UPDATE RapMarObrPlanGrupa SET ilosc = 10 , marza = 5 WHERE rapMarObrPlanId IN (…)"
	 * followed by " AND rapMarObrGrupaId = 2", where the IN list holds 3 and 7 joined by commas.
	 */
	private String createSingleDetailQuery(TDetailComponent detail) {
		TStringBuilder query = new TStringBuilder("UPDATE RapMarObrPlanGrupa SET ");		
		TGroupPosition position = detail.getGroupPosition();
		if(detail.isQuantityChoosen())
			appendEqualQueryPart(query, "ilosc", position.getQuantityField());
		if(detail.isSaleChoosen()) {
			// A separator is written only when an earlier assignment was appended; the caller
			// guarantees that at least one box is ticked, so SET is never left empty.
			if(detail.isQuantityChoosen())
				query.append(" , ");
			appendEqualQueryPart(query, "sprzedaz", position.getTurnoverField());
		}
		if(detail.isMarginChoosen()) {
			if(detail.isSaleChoosen() || detail.isQuantityChoosen())
				query.append(" , ");
			appendEqualQueryPart(query, "marza", position.getMarginField());
		}		
		appendPlanIdsCondition(query);
		query.append(" AND ").append("rapMarObrGrupaId").append(" = ").append(detail.getGroupPosition().getGroup().getRapMarObrGrupaId());
		return query.toString();
	}
	
	/**
	 * With margin 12 and turnover 5000 ticked, this gives "UPDATE RapMarObrPlan set marzaOgolem =
	 * 12 , obrotOgolem = 5000" plus the plan-id WHERE clause.
	 */
	private String createParamQuery() {
		if(!marginParam.isChoosen() && !turnoverParam.isChoosen())
			return null;
		TStringBuilder query = new TStringBuilder();
		query.append("UPDATE RapMarObrPlan set ");
		if(marginParam.isChoosen())
			appendEqualQueryPart(query, "marzaOgolem", marginParam.getValueField());
		if(turnoverParam.isChoosen()) {
			if(customerNumberParam.isChoosen() || marginParam.isChoosen())
				query.append(" , ");
			appendEqualQueryPart(query, "obrotOgolem", turnoverParam.getValueField());
		}
		appendPlanIdsCondition(query);
		return query.toString();
    }
    

	/**
	 * The text field's value is inserted as it stands, with no quotes, so it has to be numeric;
	 * validateParams and validateDetails check this before any query is built.
	 */
	private void appendEqualQueryPart(TStringBuilder query, String field, TextField source) {
		query.append(field, " = ", source.getValue());
	}
	
	private void appendPlanIdsCondition(TStringBuilder query) {
		query.append(" WHERE rapMarObrPlanId IN (", getElementsSeparatedByComa(planIdsToModify), ")");
	}
    
	@Override
	protected void initComponents() {
		// The table must exist before it is filled, because fillDetailsTable adds rows to
		// detailsTable.
		super.initComponents();		
		initDetailsTable();
		fillDetailsTable();
    	initParams();
    	initOther();
	}
	
	private void initOther() {
		radioButtons = new OptionGroup();
		radioButtons.setMultiSelect(false);
		radioButtons.addItem(ALL_POSITIONS);
		radioButtons.setItemCaption(ALL_POSITIONS, getMessage("all.positions"));
		radioButtons.addItem(SELECTED_POSITIONS);
		radioButtons.setItemCaption(SELECTED_POSITIONS, getMessage("selected.positions"));
		// With no selection in the parent, only "all positions" makes sense, so it is preselected
		// and the group disabled; otherwise the selection is the default.
		if(nullOrEmpty(parentModule.getSelectedIds())) {
			radioButtons.select(ALL_POSITIONS);
			radioButtons.setEnabled(false);
		}
		else
			radioButtons.select(SELECTED_POSITIONS);		
	}
	
	private void initParams() {
    	customerNumberParam = new TParamComponent(createLabel(getMessage("customer.number"), LABEL_LENGTH));
    	// Every TParamComponent starts with its box ticked, so this row is explicitly unticked.
    	customerNumberParam.getChoosenCheck().setValue(false);
    	marginParam = new TParamComponent(createLabel(getMessage("margin") + "[%]", LABEL_LENGTH));
    	turnoverParam = new TParamComponent(createLabel(getMessage("turnover"), LABEL_LENGTH));
    }
	
	private void initDetailsTable() {
		detailsTable = new Table();
		// Each pair gives a column caption and its value type; the "I", "O" and "M" checkbox
		// columns switch the quantity, turnover and margin fields beside them.
		fillTableProperties(new Object[][] { 
				{getMessage("group.name"), String.class}, 
				{"I", CheckBox.class},
				{getMessage("quantity") + getJMName(getDb()), TextField.class},
				{"O", CheckBox.class},
				{getMessage("turnover"), TextField.class},
				{"M", CheckBox.class},
				{getMessage("margin") + "[%]", TextField.class}}, detailsTable);
		for(Object propertyId : new Object[] {"I", "O", "M"})
			detailsTable.setColumnAlignment(propertyId, Align.CENTER);
		detailsTable.setHeight(250, Unit.PIXELS);
	}
	
	private void fillDetailsTable() {
		// Every group is loaded without a filter, and each becomes one table row whose item id is
		// the group id.
		List<TRapMarObrGrupa> groups = getDb().getEntityList(TRapMarObrGrupa.class, null, null);
		details = new ArrayList<TDetailComponent>();
		for(TRapMarObrGrupa group : groups) {
			TDetailComponent detailComponent = new TDetailComponent(new TGroupPosition().setGroup(group).initializeFields(LABEL_LENGTH));
			detailsTable.addItem(new Object[] {group.getNazwa(), detailComponent.getQuantityChoosen(), detailComponent.getGroupPosition().getQuantityField(),
											   detailComponent.getSaleChoosen(), detailComponent.getGroupPosition().getTurnoverField(),
											   detailComponent.getMarginChoosen(), detailComponent.getGroupPosition().getMarginField()}, group.getRapMarObrGrupaId());
			details.add(detailComponent);
		}
	}
	
	/**
	 * Holds the quantity, sale and margin tick boxes for one group row and enables or disables the
	 * matching field of its TGroupPosition when a box changes.
	 */
	public static class TDetailComponent implements ValueChangeListener {
		
		private static final long serialVersionUID = 1L;
		private TGroupPosition groupPosition;
		private CheckBox saleChoosen;
		private CheckBox quantityChoosen;
		private CheckBox marginChoosen;
		
		public TDetailComponent(TGroupPosition position) {
			groupPosition = position;
			initCheckBoxes();
		}
		
		public boolean isSaleChoosen() {
			return (Boolean) getSaleChoosen().getValue();
		}
		
		public boolean isQuantityChoosen() {
			return (Boolean) getQuantityChoosen().getValue();
		}
		
		public boolean isMarginChoosen() { return (Boolean) getMarginChoosen().getValue(); }

		public CheckBox getSaleChoosen() {
			return saleChoosen;
		}

		public CheckBox getQuantityChoosen() {
			return quantityChoosen;
		}
		
		public TGroupPosition getGroupPosition() {
			return groupPosition;
		}
		
		public CheckBox getMarginChoosen() { return marginChoosen; }
		
		/**
		 * Reflection sets every CheckBox-typed field declared on the runtime class to a new ticked
		 * box. An exception is printed and swallowed, and initCommonProperties then needs all
		 * three boxes to be set.
		 */
		private void initCheckBoxes() {
			try {
				for(Field field : this.getClass().getDeclaredFields()) {
					if(CheckBox.class.equals(field.getType())) {
						field.setAccessible(true);
						field.set(this, new CheckBox(null, true));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			initCommonProperties(saleChoosen, quantityChoosen, marginChoosen);
		}
		
		private void initCommonProperties(AbstractField<?>... fields) {
			for(AbstractField<?> field : fields) {
				// Immediate mode sends each toggle to the server at once, so the matching field is
				// enabled or disabled right away.
				field.setImmediate(true);
				field.addValueChangeListener(this);
		}
		}
		
		@Override
		public void valueChange(ValueChangeEvent event) {
			// The source is matched by identity against the three boxes, and only the field paired
			// with the changed box is toggled.
			if(event.getProperty() == saleChoosen)
				groupPosition.getTurnoverField().setEnabled((Boolean) saleChoosen.getValue());
			else if(event.getProperty() == quantityChoosen)
				groupPosition.getQuantityField().setEnabled((Boolean) quantityChoosen.getValue());
			else if(event.getProperty() == marginChoosen)
				groupPosition.getMarginField().setEnabled((Boolean) marginChoosen.getValue());
		}
		
	}
	/**
	 * A row of tick box, caption and text field; the box starts ticked, and toggling it enables or
	 * disables the text field.
	 */
	public static class TParamComponent extends HorizontalLayout implements ValueChangeListener {

		private static final long serialVersionUID = 1L;
		private CheckBox choosenCheck;
		private TextField valueField;
		private Label captionLabel;
		
		public TParamComponent(Label captionLabel) {
			this.captionLabel = captionLabel;
			initAndLocateComponents();
		}
		
		private void initAndLocateComponents() {
			choosenCheck = new CheckBox(null, true);
			choosenCheck.addValueChangeListener(this);
			valueField = new TextField();
			addComponents(choosenCheck, captionLabel, valueField);
			setSpacing(true);
		}
		
		/**
		 * Packs the caption text, the entered value and the tick state into one TParamData.
		 */
		public TParamData getParamData() {
			return new TParamData(captionLabel.getValue(), valueField.getValue(), isChoosen());
		}

		@Override
		public void valueChange(ValueChangeEvent event) {
			valueField.setEnabled((Boolean) choosenCheck.getValue());
		}

		public Object getValue() {
			return valueField.getValue();
		}
		
		public boolean isChoosen() {
			return (Boolean) choosenCheck.getValue();
		}

		public TextField getValueField() {
			return valueField;
		}

		public CheckBox getChoosenCheck() {
			return choosenCheck;
		}
	}
	
	@Override
	public String getCaption() {
		return getMessage("group.modify");
	}
}
