/*
 * Shows the SprzedazPromocyjna report by plugging TPromocjeSpParamPanel, TPromocjeSpEngine and
 * TPromocjeSpPoz rows into TStandardReportViewer. loadDefaultColumnSettings picks the visible
 * columns and how each one is totalled. For uplift and the two margin-percentage columns it uses
 * custom JPQL expressions. resetTableColumns then replaces the margin-percentage expressions to
 * match the margin type stored in the parameters. launch stops with an error before the standard
 * launch unless TPCRaportyUI.isPCCennikiEnabled holds for the database.
 */
package eu.galnolix.pcraporty.reports.promocjesp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSp;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpEngine;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpParam;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TMarginEnum;

import java.util.Map;

/**
 * Widok z danymi raportu sprzedaży promocyjnej.
 */
public class TPromocjeSpViewer extends
		TStandardReportViewer<TPromocjeSp, TPromocjeSpParam, TPromocjeSpParamPanel> {
	private static final long serialVersionUID = 1L;

	
	public TPromocjeSpViewer(TJPADatabase db) {
		super(db, TPromocjeSpPoz.class);
	}

	@Override
	public Map<String, Object> getExportDescriptionParams(TPromocjeSpParam params) {
		// The description values are read from the param panel's current selections (paramModule),
		// not from the params argument. The "Sklepy" key is a literal, while the other keys are
		// translated messages.
		return new TMapBuilder()
			.setParam(TApplicationContextHelper.getMessage("promotion"), paramModule.getSelectedPromotionDescription())
			.setParam("Sklepy", paramModule.getSklepyLink().getCaption())
			.setParam(TApplicationContextHelper.getMessage("wares"), paramModule.getTowaryLink().getCaption())
			.setParam(TApplicationContextHelper.getMessage("margin"), paramModule.getSelectedMarzaDescription())
			.build();
	}

	@Override
	protected void resetTableColumns(TPromocjeSpParam params) {
		// With no parameters the column expressions stay as they are, and no refresh happens.
		if (params == null) {
			return;
		}
	
		TMarginEnum check = TEntity.getEnumValue(TMarginEnum.values(),params.getMarginType());
		// Every case keeps marzaKwPrzedProm and marzaKwProm as the amount and changes only the
		// base column. OD_STU cases use the gross or net sales-at-purchase-price columns, and
		// W_STU cases use the gross or net sales columns.
		switch (check) {
		case OD_STU_BRUTTO:
			getColumnParams("marzaProcPrzedProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwPrzedProm", "sprzedWCenZakBruttoPrzedProm"));
			getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedWCenZakBruttoProm"));
			break;
		case W_STU_BRUTTO:
			getColumnParams("marzaProcPrzedProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwPrzedProm", "sprzedazPrzedProm"));
			getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedazProm"));
			break;
		case OD_STU_NETTO:
			getColumnParams("marzaProcPrzedProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwPrzedProm", "sprzedWCenZakNettoPrzedProm"));
			getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedWCenZakNettoProm"));
			break;
		case W_STU_NETTO:
			getColumnParams("marzaProcPrzedProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwPrzedProm", "sprzedazPrzedPromNetto"));
			getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedazPromNetto"));
			break;
		// An unmatched margin type leaves the previous expressions in place, but the refresh below
		// still runs.
		default:
			break;
		}
		
		// Both margin-percentage columns are refreshed after the switch, so their totals follow
		// the expressions just set.
		refreshAggregateColumn("marzaProcPrzedProm", "marzaProcProm");
	}

	@Override
	protected TPromocjeSpParamPanel createParamForm(TShortcutForm.ShortcutFormMode typFormularza) {
		return new TPromocjeSpParamPanel(getDb(), typFormularza);
	}

	@Override
	protected String getUIReportTitle() {
		return TApplicationContextHelper.getMessage("sale.promotion");
	}

	@Override
	protected float getSplitterPosition() {
		return 265f;
	}

	public int getViewId() {
	    return 1042;
	}

	@Override
	public void loadDefaultColumnSettings() {
		// The order of these names is the default column order.
		setManyColumnParams("sklep.nazwa", "towar.nazwa", "sprzedazPrzedProm", "sprzedazSrPrzedProm", "sprzedazProm",
				"sprzedazSrProm", "upLift","marzaKwPrzedProm","marzaProcPrzedProm","marzaKwProm","marzaProcProm");
		// Amount columns are totalled with SUM and daily averages with AVG. Uplift and the margin
		// percentages cannot be summed row by row, so they use custom expressions.
		setColumnsAggregated(TJPASession.AggregateFunction.SUM, "sprzedazPrzedProm", "sprzedazProm", "marzaKwPrzedProm",
				"marzaKwProm");
		setColumnsAggregated(TJPASession.AggregateFunction.AVG, "sprzedazSrPrzedProm", "sprzedazSrProm");
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "upLift");
		// Uplift is computed on daily averages against pre-promotion sales, as in each row. For example, 150
		// promo and 100 before gives 50/100*100 = 50. When pre-promotion sales total 0, NULLIF makes the
		// result NULL rather than a division error.
		getColumnParams("upLift").setCustomAggregateExpression(String.format("( SUM(this.%s - this.%s)/NULLIF(SUM(this.%s),0) * 100 )",
				"sprzedazSrProm", "sprzedazSrPrzedProm", "sprzedazSrPrzedProm"));
		// These two are only marked as custom here. Their expressions are set in resetTableColumns
		// from the chosen margin type.
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcPrzedProm");
		setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcProm");
	}

	@Override
	protected String getReportHeaderPropertyId() {
		return "header.raportId";
	}

	@Override
	protected IChartModule<TPromocjeSpParam> doCreateChartModule() {
		// This report has no chart module and no chart categories.
		return null;
	}

	@Override
	protected IReportEngine<TPromocjeSp, TPromocjeSpParam> createEngine() {
		return new TPromocjeSpEngine(getDb());
	}

	@Override
	protected Object[][] getChartCategories() {
		return null;
	}

	@Override
	public void launch(TUriParams uriParams) {
		// The check runs before super.launch, so nothing is opened when it fails and the
		// "report.requires.pricelist" message is shown instead.
		if (!TPCRaportyUI.isPCCennikiEnabled(getDb())) {
			getApp().showError(TApplicationContextHelper.getMessage("report.requires.pricelist"));
			return;
		}
		
		super.launch(uriParams);
	}
	
}
