/*
 * Lets the user pick a free-SQL report, fill in its query parameters and, in schedule mode, set up
 * automatic runs; the result comes back as report data. All report definitions are read once, when
 * the object is built. The report combo is the single source of the current selection. Each change
 * of that combo rebuilds the parameter view inside the shared params panel. Later reads of the
 * parameter values go through the view built last. Because of that, initComponents has to run
 * before any layout or collect method is called.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import static eu.galnolix.pcraporty.servlet.TApplicationContextHelper.getMessage;
import static eu.galnolix.pcutils.TObjectUtil.nullOrEmpty;
import static eu.galnolix.ui.TSimpleUtil.createFullSizePanel;
import static eu.galnolix.ui.TSimpleUtil.selectFirstItem;
import static eu.galnolix.ui.TSimpleUtil.setCommonProperties;
import static eu.galnolix.ui.TSimpleUtil.setStyleNameFor;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.List;
import java.util.Map;

public class TViewFreeSQLConfigLookup extends TShortcutForm<TFreeSQLReportData> implements Property.ValueChangeListener, IViewLookupResultHandler {

	private static final long serialVersionUID = 1L;

	private TViewParam viewParam;

	private Panel paramsPanel;
	private ComboBox reportCombo;
	
	/**
	 * Both the combo items and the lookups by id in getSelectedReportData use this list, so it is
	 * read once and not re-read when the selection changes.
	 */
	private TFreeSQLXML xml = new TFreeSQLXML();
	private List<TFreeSQLReportData> allReports = xml.readAllReports();

	/**
	 * Built when the object is constructed and handed out through getListResolver, so every
	 * rebuilt parameter view shares the same resolver.
	 */
	private TViewParamLookup.IPredefinedListResolver listResolver = TParamPositionUtil.createListResolver(getDb());

	public TViewFreeSQLConfigLookup(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}
	
	public TViewParamLookup.IPredefinedListResolver getListResolver() {
		return listResolver;
	}

	protected AbstractOrderedLayout createParamLayoutForConfig() {
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.setMargin(true);
		layout.setStyleName("pcm-small-margin");
		layout.setSizeUndefined();
		return layout;
	}

	/**
	 * Every work mode gets the same width of 120.
	 */
	@Override
	protected int getShortcutDescrLabelWitdh() {
		switch (getWorkMode()) {
		case Config:
		case Generatation:
			return 120;
		default:
			return 120;
		}
	}
	
	/**
	 * Schedule mode uses two tabs. The first stacks the shortcut description, the report combo and
	 * the params panel. The second holds the schedule settings from the base form.
	 */
	protected AbstractOrderedLayout createMainContentForSchedule() {
		VerticalLayout vl = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, getShortcutDescrLabelWitdh(), reportCombo);
		setStyleNameFor("pcm-small-margin", vl);
		
		VerticalLayout paramsLayout = new VerticalLayout();
		setStyleNameFor("pcm-small-margin", paramsLayout);
		paramsLayout.setSpacing(true);
		paramsLayout.addComponents(
				new Label(),
				TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(), getMessage("shortcut")),
				TSimpleUtil.createFullSizePanel(vl, "Wybór raportu"),
				paramsPanel);
		
		TabSheet tabSheet = new TabSheet();
		tabSheet.setStyleName("bar");
		tabSheet.setHeightUndefined();
		tabSheet.setWidth("750px");
		tabSheet.addTab(paramsLayout, "Nazwa i parametry raportu");
		tabSheet.addTab(createScheduleLayout(), "Automatyczne wykonanie");
		
		VerticalLayout mainLayout = new VerticalLayout(tabSheet);
		mainLayout.setMargin(true);
		mainLayout.setStyleName("pcm-small-margin");
		return mainLayout;
	}
	
	/**
	 * Config mode shows the same three panels as the schedule tab, but with no tab sheet and at
	 * full size.
	 */
	protected AbstractOrderedLayout createMainContentForConfig() {
		VerticalLayout mainContent = new VerticalLayout();
		VerticalLayout vl = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, getShortcutDescrLabelWitdh(), reportCombo);
		mainContent.addComponents(
				TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(), getMessage("shortcut")),
				TSimpleUtil.createFullSizePanel(vl, "Wybór raportu"),
				paramsPanel);
		setStyleNameFor("pcm-small-margin", vl);
		mainContent.setSpacing(true);
		mainContent.setSizeFull();
		return mainContent;
	}

	/**
	 * Any mode other than Config or Schedule gets null, so callers must not ask for content in
	 * those modes.
	 */
	public AbstractOrderedLayout createMainContent() {
		switch (getWorkMode()) {
		case Config:
			return createMainContentForConfig();
		case Schedule:
			return createMainContentForSchedule();
		default:
			return null;
		}
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		// The panel starts with an empty label and only gets real content from recreateViewParam.
		// Its later code swaps the content and never replaces the panel, so layouts built earlier
		// stay valid.
		this.paramsPanel = createFullSizePanel(new Label(""), getMessage("params"));
		this.reportCombo = (ComboBox) TSimpleUtil.createAndFillSelect(ComboBox.class, getMessage("name", ""), allReports);
		setCommonProperties(reportCombo);
		// The first report is selected before the listener is attached, so no change event fires
		// here. The parameter view for that default report is then built by hand on the next
		// lines.
		selectFirstItem(reportCombo);
		reportCombo.addValueChangeListener(this);
		
		recreateViewParam(getSelectedReportData());
	}


	@Override
	public void loadFromRaportParams(TFreeSQLReportData param) {
		// Setting the combo can fire valueChange, which builds a view from the stored definition.
		// Rebuilding from the passed param makes sure the values are loaded into fields that match
		// this param.
		reportCombo.setValue(param.getId());
		recreateViewParam(param);
		viewParam.loadData(param.getQueryParams());
		// styl "pcm-small-margin" jest ustawiany jak to okno jest używane do konfiguracji; 
		// teraz usuwamy
		viewParam.removeStyleName("pcm-small-margin");
	}

	/**
	 * Copies each current field value into the matching query parameter, matching by parameter id
	 * against the latest view's field map. A null or empty parameter list leaves the data
	 * unchanged.
	 */
	protected void fillSQLQueryParamsWithValues(TFreeSQLReportData params) {
		List<TFreeSQLReportData.TFreeSQLQueryParam> sqlParams = params.getQueryParams();
		if (!nullOrEmpty(sqlParams)) {
			Map<String, TViewFreeSQLLookup.TParamPositionField> paramMap = viewParam.getParamMap();
			for (TFreeSQLReportData.TFreeSQLQueryParam param : sqlParams) {
				TViewFreeSQLLookup.TParamPositionField paramField = paramMap.get(param.getId());
				param.setValue(paramField.getValue());
			}
		}
	}
	
	@Override
	public String getCaption() {
		return getMessage("free.sql.config.window");
	}

	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		TFreeSQLReportData param = getSelectedReportData();
		recreateViewParam(param);
	}


	/**
	 * Returns null when nothing is selected. Otherwise it looks up the definition whose id equals
	 * the combo value.
	 */
	private TFreeSQLReportData getSelectedReportData() {
		Object value = this.reportCombo.getValue();
		if (value == null) return null;
		return xml.readReportDataById((String) value, allReports);
	}

	/**
	 * A null param leaves the previous view and panel content in place.
	 */
	private void recreateViewParam(TFreeSQLReportData param) {
		if (param != null) {
			this.viewParam = new TViewParam(param, this);
			this.viewParam.createUI();
			this.paramsPanel.setContent(viewParam);
		}
	}

	@Override
	public void handleViewLookupAccept(IViewModule lookup) {
		// Accepting the parameter lookup is treated like accepting this form itself.
		handleAccept(null);
	}

	public void handleViewLookupCancel(IViewModule lookup) {
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.DowolnySql;
	}

	/**
	 * Gives back a fresh definition for the selected id with the current field values filled in,
	 * or null if no report is selected.
	 */
	@Override
	public TFreeSQLReportData collectRaportParams() {
		TFreeSQLReportData selectedData = getSelectedReportData();
		if (selectedData == null) return selectedData;
		fillSQLQueryParamsWithValues(selectedData);
		return selectedData;
	}

	@Override
	public TFreeSQLReportData createDefaultParams() {
		return new TFreeSQLReportData();
	}
}
