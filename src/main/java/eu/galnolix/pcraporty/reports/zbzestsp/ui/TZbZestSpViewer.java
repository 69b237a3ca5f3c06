/*
 * Report viewer for the sales summary. It joins TZbZestSpEngine, TZbZestSpParamPanel and a table
 * of TZbZestSpPoz rows. loadDefaultColumnSettings sets headers and aggregation: the numeric
 * columns are summed, and the ratio and per-basket columns get custom JPQL aggregates built from
 * their base columns. When the database is a central one and the viewer runs in UI mode, the
 * primary filter limits rows to shops with a matching permission entry for the current user. Chart
 * categories and the export description are read from the current parameter panel each time they
 * are needed.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class TZbZestSpViewer extends
		TStandardReportViewer<TZbZestSp, TZbZestSpParam, TZbZestSpParamPanel> {

	private static final long serialVersionUID = 1L;

	public TZbZestSpViewer(TJPADatabase database) {
		super(database, TZbZestSpPoz.class);
	}

	public TZbZestSpViewer(TJPADatabase database,
			Class<? extends TEntity> entityType) {
		super(database, entityType);
	}

	@Override
	protected void buildPrimaryFilter(Long raportId, TZbZestSpParam p) {
		super.buildPrimaryFilter(raportId, p);
		// Restrict to shops the current user is authorized for
		if (database.isCentrala() && workMode.equals(IReportViewer.WorkMode.Ui))
			addPrimaryFilter(TJPQLFilterFactory
					.exists("select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u "
							+ "where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId "
							+ "and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", new Object[] { getApp()
							.getUserInfo().getUserId() }));
	}

	public int getViewId() {
		return 1001;
	}

	@Override
	public TPitifulChartModule createPitifulChartModule() {
		// The chart works on this viewer's live table and current categories, and the viewer is
		// registered to be notified when the chart asks for a refresh.
		TPitifulChartModule panel = new TZbZestSpChart(this.getTable(), getEntityType(), getChartCategories());
		panel.setRefreshListener(this);
		return panel;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setMarketColumnParams();
		// The cashier column id comes from getKasjertPropertyId, so a subclass can swap it here
		// and in the chart categories together.
		setManyColumnParams(new Object[] { 
				getKasjertPropertyId(), "spWCenZak",
				"spNetto", "spBrutto", "marzaNetto",
				"marzaNettoProcOdStu", "marzaNettoProcWStu", "marzaBrutto",
				"marzaBruttoProcOdStu", "marzaBruttoProcWStu", "ilKosz",
				"srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto",
				"marzaNaKoszBrutto", "wartMagNetto", 
				"wartMagDetNetto", "wartMagDetBrutto" });

		((TAbstractViewModule.TColumnParams) this.getColumnsConfig().get("ilKosz")).setPresentationFormat("#,##0");

		setColumnsAggregated(TJPASession.AggregateFunction.SUM, "spWCenZak",
				"spNetto", "spBrutto", "marzaNetto",
				"marzaNettoProcOdStu", "marzaNettoProcWStu", "marzaBrutto",
				"marzaBruttoProcOdStu", "marzaBruttoProcWStu", "ilKosz",
				"srLiczbaTowNaKosz", "srKoszBrutto", "marzaNaKoszNetto",
				"marzaNaKoszBrutto", "wartMagNetto", 
				"wartMagDetNetto", "wartMagDetBrutto");

		// The percentage and per-basket columns are listed under SUM, AVG and then
		// CUSTOM_EXPRESSION; the custom expressions set below give each its formula from the named
		// columns.
		setColumnsAggregated(TJPASession.AggregateFunction.AVG, "marzaNettoProcOdStu",
				"marzaNettoProcWStu", "marzaBruttoProcOdStu",
				"marzaBruttoProcWStu", "srLiczbaTowNaKosz", "srKoszBrutto",
				"marzaNaKoszNetto", "marzaNaKoszBrutto");
		
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaBruttoProcWStu");
		getColumnParams("marzaBruttoProcWStu")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForPercentage("marzaBrutto",
								"spBrutto"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaBruttoProcOdStu");
		getColumnParams("marzaBruttoProcOdStu")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForPercentageOdStu("marzaBrutto",
								"spBrutto"));		

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaNettoProcWStu");
		getColumnParams("marzaNettoProcWStu")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForPercentage("marzaNetto",
								"spNetto"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaNettoProcOdStu");
		// Unlike its gross counterpart, the net percentage-of-cost column is built with
		// createJpqlAggregateForPercentage over marzaNetto and spWCenZak.
		getColumnParams("marzaNettoProcOdStu")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForPercentage("marzaNetto",
								"spWCenZak"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaNaKoszBrutto");
		getColumnParams("marzaNaKoszBrutto")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForQuotient("marzaBrutto", "ilKosz"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"marzaNaKoszNetto");
		getColumnParams("marzaNaKoszNetto")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForQuotient("marzaNetto", "ilKosz"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"srKoszBrutto");
		getColumnParams("srKoszBrutto")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForQuotient("spBrutto", "ilKosz"));

		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION,
				"srLiczbaTowNaKosz");
		getColumnParams("srLiczbaTowNaKosz")
				.setCustomAggregateExpression(
						TJPASession.createJpqlAggregateForQuotient("ilPoz", "ilKosz"));
	}
	
	protected String getKasjertPropertyId(){
		return "kasjer";
	}
	
	/**
	 * Sets the headers for the shop name and shop short-name columns; subclasses may override it
	 * to change the shop columns.
	 */
	protected void setMarketColumnParams(){
		setColumnParams("sklep.nazwa").setHeader("Sklep");
		setColumnParams("sklep.skrot").setHeader("Sklep (skrót)");
	}
	
	
	@Override
	protected float getSplitterPosition() {
		return 200;
	}

	@Override
	protected String getUIReportTitle() {
		return TApplicationContextHelper.getMessage("summary.list.of.sales");
	}

	@Override
	public Map<String, Object> getExportDescriptionParams(TZbZestSpParam p) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		
		// The switch has only a default branch, so every work mode produces the same description.
		switch (workMode) {
		default:
			setMarketExecuteParam(result, paramModule);
			// Only the ASORTY and TOWARY selection options add an entry; any other option adds
			// none.
			switch (paramModule.getTowSelectionOption()) {
			case ASORTY:
				result.put(TApplicationContextHelper.getMessage("asort.multi"), paramModule.getAsortyLink()
						.getCaption());
				break;
			case TOWARY:
				result.put(TApplicationContextHelper.getMessage("towar.multi"), paramModule.getTowaryLink()
						.getCaption());
				break;
			}
			result.put(TApplicationContextHelper.getMessage("final.value"), p.getWartKoncowaOpcja().toString());
			// The goods-type caption is exported only when a final value is computed, matching
			// when its button is enabled in the panel.
			if (!p.getWartKoncowaOpcja().equals(TZbZestSpParam.WartKoncOpcja.NIE))
				result.put("Typy towarów", paramModule.getTypTowaruLink().getCaption());
			break;
		}
		return result;
	}
	
	protected void setMarketExecuteParam(Map<String, Object> result, TZbZestSpParamPanel r) {
		result.put(TApplicationContextHelper.getMessage("markets.table.property"), r.getSklepyLink().getCaption());
	}

	@Override
	protected Object[][] getChartCategories() {
		// Parameters are collected from the panel on each call, so the categories follow the
		// current checkbox state. The cashier category is offered only when split by cashier is
		// on.
		TZbZestSpParam p = paramModule.collectRaportParams();
		if (p.isRozbNaKasjerow())
			return new Object[][]{ 
					{getKasjertPropertyId() , "Kasjer" },
					{"sklep.skrot" , "Sklep" }
			};
		else
			return new Object[][]{ { "sklep.skrot" , "Sklep" }};
	}
	
	@Override
	protected IUIActionRunner cerateActionRunner() {
		IUIActionRunner r = super.cerateActionRunner();
		// Turns off the indeterminate mode of the progress indicator for this report's action
		// runner.
		r.setProgressIndeterminate(false);
		return r;
	}

	@Override
	protected IReportEngine<TZbZestSp, TZbZestSpParam> createEngine() {
		return new TZbZestSpEngine(getDb());
	}

	@Override
	protected TZbZestSpParamPanel createParamForm(TShortcutForm.ShortcutFormMode workMode) {
		return new TZbZestSpParamPanel(getDb(), workMode);
	}

	@Override
	protected String getReportHeaderPropertyId() {
		return "raport.raportId";
	}



	@Override
	protected TZbZestSpChartModule doCreateChartModule() {
		// No standard chart module is created; charts come from createPitifulChartModule.
		return null;
	}

}
