/*
 * Shows the sales-by-shop report as a table of TZbZestSpPoz rows, with a chart and an export. It
 * wires in TSprzedWgSklepEngine to produce the data and TSprzedWgSklepParamPanel to collect
 * parameters. Column aggregates for the footer are set up so that ratios are recomputed from
 * summed columns. Rows are restricted to the chosen report and to shops the logged-in user has
 * rights to.
 */
package eu.galnolix.pcraporty.reports.sprzedwgsklep.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.sprzedwgsklep.data.TSprzedWgSklepEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpChart;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TSprzedWgSklepViewer extends TStandardReportViewer<TZbZestSp, TZbZestSpParam, TSprzedWgSklepParamPanel> {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults the displayed entity to TZbZestSpPoz, the rows the engine inserts.
	 */
	public TSprzedWgSklepViewer(TJPADatabase db) {
		this(db, TZbZestSpPoz.class);
	}

	public TSprzedWgSklepViewer(TJPADatabase db, Class<? extends TEntity> type) {
		super(db, type);
		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
	}

	@Override
  protected String getUIReportTitle()
  {
    return TApplicationContextHelper.getMessage("sale.summary");
  }

	/**
	 * Gross sales and gross margin are plain sums. The percentage and the two averages are
	 * recomputed from those totals (margin over sales, sales over baskets, items over baskets)
	 * rather than summed per shop. Summing per-shop ratios would give meaningless totals.
	 */
	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("sklep.nazwa").setHeader("Sklep");

		setManyColumnParams("spBrutto", "marzaBrutto", "marzaBruttoProcWStu", "srLiczbaTowNaKosz", "srKoszBrutto");
		setColumnsAggregated(TJPASession.AggregateFunction.SUM, "spBrutto", "marzaBrutto");
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaBruttoProcWStu");
		getColumnParams("marzaBruttoProcWStu").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage(
				"marzaBrutto", "spBrutto"));
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srKoszBrutto");
		getColumnParams("srKoszBrutto").setCustomAggregateExpression(TJPASession.createJpqlAggregateForQuotient("spBrutto",
				"ilKosz"));
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "srLiczbaTowNaKosz");
		getColumnParams("srLiczbaTowNaKosz").setCustomAggregateExpression(TJPASession.createJpqlAggregateForQuotient("ilPoz",
				"ilKosz"));
	}

	/**
	 * The first filter selects the rows of one report. The EXISTS filter keeps only rows whose
	 * shop has a TCentralaUprSklep entry for the current user id with typ other than 0.
	 */
	protected void setPrimaryFilters(Object resultId) {
		setPrimaryFilter(TJPQLFilterFactory.equal(TZbZestSpPoz.class, "raport.raportId", resultId));
		addPrimaryFilter(TJPQLFilterFactory.exists(""
	      + "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u "
	      + "where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId "
	      +	"and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0",
	          getApp().getUserInfo().getUserId()));
	}
	
	public int getViewId() {
		return 1001;
	}
	
	// @formatter:off
	@Override
	public TPitifulChartModule createPitifulChartModule() {
    TPitifulChartModule panel = new TZbZestSpChart(
    		getTable(), 
    		getEntityType(),  
    		getChartCategories());
    // @formatter:on
		panel.setRefreshListener(this);
		return panel;
	}

	@Override
	protected List<TExportParams.TTableData> createExportTableList() {
		return Arrays.asList(TExportParams.TTableData.createFromVaadinTable(getTable(), getColumnsConfig()));
	}

	protected String getKasjertPropertyId() {
		return "sklepUzytkownik.nazwisko";
	}

	/** @return wysokosc polozenia splitter'a w pixelach. */
	@Override
  protected float getSplitterPosition() {
		return 180;
	}

	/**
	 * When no parameter module exists, the shop entry of the export description falls back to the
	 * "all.active" message instead of the selected shops' caption.
	 */
	@Override
	public Map<String, Object> getExportDescriptionParams(TZbZestSpParam p) {
	  // @formatter:off
    return new TMapBuilder<String, Object>().setParam(
        TApplicationContextHelper.getMessage("markets.table.property"), paramModule != null
        ? paramModule.getSklepyLink().getCaption()
        : TApplicationContextHelper.getMessage("all.active")).build();
    // @formatter:on
	}

	/**
	 * Records the selected shops' caption under the same label used in the export description.
	 */
	protected void setMarketExecuteParam(TMapBuilder<String, Object> builder, TZbZestSpParamPanel panel) {
		builder.setParam(TApplicationContextHelper.getMessage("markets.table.property"), panel.getSklepyLink().getCaption());
	}

	/**
	 * Charts group by shop name only.
	 */
	@Override
	protected Object[][] getChartCategories() {
		// @formatter:off
    return new Object[][] {
        { "sklep.nazwa", "Sklep" } 
    };
		// @formatter:on
	}

	@Override
	protected IReportEngine<TZbZestSp, TZbZestSpParam> createEngine() {
		return new TSprzedWgSklepEngine(getDb());
	}

	@Override
	protected TSprzedWgSklepParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
		return new TSprzedWgSklepParamPanel(getDb(), mode);
	}

	@Override
	protected String getReportHeaderPropertyId() {
		return "raport.raportId";
	}

	@Override
	protected IChartModule<TZbZestSpParam> doCreateChartModule() {
		return null;
	}
}
