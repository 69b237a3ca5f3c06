/*
 * Builds the dialog for choosing a free-SQL report definition and entering its parameter values,
 * either for configuration or for scheduled execution. The definitions are read once from XML into
 * allRepDefs and fill the report combo; the combo's selected id is later resolved against that
 * same list. Each selection change rebuilds the parameter editor form shown inside paramsPanel.
 * collectRaportParams copies the editors' values into the selected definition's parameters, and
 * loadFromRaportParams goes the other way for a saved definition. The layouts from
 * createMainContent embed reportCombo and paramsPanel, which initComponents creates.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDefXML;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.List;
import java.util.Map;

/**
 * Formatka definicji raportu dowolny SQL.
 * 
 */
public class TFreeSqlShortcutForm extends TShortcutForm<TFreeSqlRepDef> implements Property.ValueChangeListener,
		IViewLookupResultHandler {

	private static final long serialVersionUID = 1L;

	private TFreeSqlParamValuesFormForViewer paramPanel;

	private Panel paramsPanel;

	private ComboBox reportCombo;

	private TFreeSqlRepDefXML xml = new TFreeSqlRepDefXML();

	/**
	 * Read once when the form is created; both the combo items and the lookups in
	 * getSelectedReportData use this list.
	 */
	private List<TFreeSqlRepDef> allRepDefs = xml.readAllRepDefs();

	private TFreeSqlParamValuesForm.IPredefinedListResolver listResolver = TFreeSqlParamUtil.createListResolver(getDb());

	public TFreeSqlShortcutForm(final TJPADatabase db, final TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}

	public TFreeSqlParamValuesForm.IPredefinedListResolver getListResolver() {
		return listResolver;
	}

	protected AbstractOrderedLayout createParamLayoutForConfig() {
		final VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.setMargin(true);
		layout.setStyleName("pcm-small-margin");
		layout.setSizeUndefined();
		return layout;
	}

	@Override
	protected int getShortcutDescrLabelWitdh() {
		// Both branches return 120, so the label width is the same in every work mode.
		switch (getWorkMode()) {
		case Config:
		case Generatation:
			return 120;
		default:
			return 120;
		}
	}

	protected AbstractOrderedLayout createMainContentForSchedule() {
		final VerticalLayout vl = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0,
				getShortcutDescrLabelWitdh(), new Component[] { reportCombo });
		TSimpleUtil.setStyleNameFor("pcm-small-margin", vl);

		final VerticalLayout paramsLayout = new VerticalLayout();
		TSimpleUtil.setStyleNameFor("pcm-small-margin", paramsLayout);
		paramsLayout.setSpacing(true);
		// Components appear top to bottom on the parameter tab in this order: an empty label, the
		// shortcut description, the report choice and the parameters.
		paramsLayout.addComponents(new Component[] {
				new Label(),
				TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(), TApplicationContextHelper
						.getMessage("shortcut")), TSimpleUtil.createFullSizePanel(vl, "Wybór raportu"), paramsPanel });

		final TabSheet tabSheet = new TabSheet();
		tabSheet.setStyleName("bar");
		tabSheet.setHeightUndefined();
		tabSheet.setWidth("750px");
		tabSheet.addTab(paramsLayout, "Nazwa i parametry raportu");
		tabSheet.addTab(createScheduleLayout(), "Automatyczne wykonanie");

		final VerticalLayout mainLayout = new VerticalLayout(tabSheet);
		mainLayout.setMargin(true);
		mainLayout.setStyleName("pcm-small-margin");
		return mainLayout;
	}

	protected AbstractOrderedLayout createMainContentForConfig() {
		final VerticalLayout mainContent = new VerticalLayout();
		final VerticalLayout vl = TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0,
				getShortcutDescrLabelWitdh(), new Component[] { reportCombo });
		mainContent.addComponents(new Component[] {
				TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(), TApplicationContextHelper
						.getMessage("shortcut")), TSimpleUtil.createFullSizePanel(vl, "Wybór raportu"), paramsPanel });
		TSimpleUtil.setStyleNameFor("pcm-small-margin", vl);
		mainContent.setSpacing(true);
		mainContent.setSizeFull();
		return mainContent;
	}

	/**
	 * Only Config and Schedule modes get a layout; any other mode, including Generatation, returns
	 * null.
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
		// Starts as an empty placeholder; recreateViewParam later replaces its content with the
		// editor form of the selected report.
		paramsPanel = TSimpleUtil.createFullSizePanel(new Label(""), TApplicationContextHelper.getMessage("params"));
		reportCombo = (ComboBox) TSimpleUtil.createAndFillSelect(ComboBox.class, TApplicationContextHelper.getMessage(
				"name", ""), allRepDefs);
		TSimpleUtil.setCommonProperties(reportCombo);
		// The first definition is selected before the listener is attached, so this selection does
		// not reach valueChange. The line after the listener builds its parameter form directly
		// instead.
		TSimpleUtil.selectFirstItem(reportCombo);
		reportCombo.addValueChangeListener(this);
		recreateViewParam(getSelectedReportData());
	}

	@Override
	public void loadFromRaportParams(final TFreeSqlRepDef reportData) {
		// Setting the combo fires valueChange, which builds a form from the XML definition.
		// Rebuilding it right after from the saved definition, and then loading its parameter
		// values, leaves the editors showing the saved values.
		reportCombo.setValue(reportData.getId());
		recreateViewParam(reportData);
		paramPanel.loadData(reportData.getParamDefs());
		paramPanel.removeStyleName("pcm-small-margin");
	}

	/**
	 * Wpisz wartości z edytorów do obiektów parametrów zapytania SQL.
	 * 
	 * @param reportData
	 */
	protected void fillSQLQueryParamsWithValues(final TFreeSqlRepDef reportData) {
		final List<TFreeSqlRepDef.TFreeSqlParamDef> paramDefs = reportData.getParamDefs();
		if (!TObjectUtil.nullOrEmpty(paramDefs)) {
			final Map<String, TFreeSqlParamValueEditor> paramMap = paramPanel.getParamValueEditors();
			for (final TFreeSqlRepDef.TFreeSqlParamDef pd : paramDefs) {
				// Editors are keyed by parameter id, so each parameter definition takes the
				// current value of the editor built for it.
				final TFreeSqlParamValueEditor valueEditor = paramMap.get(pd.getId());
				pd.setCurrentValue(valueEditor.getValue());
			}
		}
	}

	@Override
	public String getCaption() {
		return TApplicationContextHelper.getMessage("free.sql.config.window");
	}

	/**
	 * Należy zbudować formatkę z parametrami raportu.
	 */
	@Override
	public void valueChange(final Property.ValueChangeEvent event) {
		final TFreeSqlRepDef reportData = getSelectedReportData();
		recreateViewParam(reportData);
	}

	/**
	 * Returns null when nothing is selected; otherwise the selected id is resolved against the
	 * definitions loaded at construction.
	 */
	private TFreeSqlRepDef getSelectedReportData() {
		final Object value = reportCombo.getValue();
		if (value == null) {
			return null;
		}
		return xml.readRepDefById((String) value, allRepDefs);
	}

	private void recreateViewParam(final TFreeSqlRepDef reportData) {
		// A null definition leaves the current parameter form in place.
		if (reportData != null) {
			paramPanel = new TFreeSqlParamValuesFormForViewer(reportData, this);
			paramPanel.createUI();
			paramsPanel.setContent(paramPanel);
		}
	}

	@Override
	public void handleViewLookupAccept(final IViewModule m) {
		// Accepting a lookup goes straight to handleAccept, with no event passed.
		handleAccept(null);

	}

	public void handleViewLookupCancel(final IViewModule m) {

	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.DowolnySql;
	}

	@Override
	public TFreeSqlRepDef collectRaportParams() {
		// With no report selected, null is returned without reading any editors.
		final TFreeSqlRepDef reportData = getSelectedReportData();
		if (reportData == null) {
			return reportData;
		}
		fillSQLQueryParamsWithValues(reportData);
		return reportData;
	}

	@Override
	public TFreeSqlRepDef createDefaultParams() {
		return new TFreeSqlRepDef();
	}

}
