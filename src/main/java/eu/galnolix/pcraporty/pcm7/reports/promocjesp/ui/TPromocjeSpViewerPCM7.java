/*
 * PCM7 promotions viewer. It builds the export description from the parameter panel's current
 * selections and sets the default columns and their totals. It uses TPromocjeSpParamPanelPCM7 as
 * its form. Sales and margin amounts are summed, daily averages are averaged, and uplift and
 * margin percentages use custom aggregate expressions.
 */
package eu.galnolix.pcraporty.pcm7.reports.promocjesp.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpParam;
import eu.galnolix.pcraporty.reports.promocjesp.ui.TPromocjeSpParamPanel;
import eu.galnolix.pcraporty.reports.promocjesp.ui.TPromocjeSpViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.Map;

public class TPromocjeSpViewerPCM7 extends TPromocjeSpViewer {

	private static final long serialVersionUID = 1L;

	public TPromocjeSpViewerPCM7(TJPADatabase db) {
		super(db);
	}

	@Override
	public Map<String, Object> getExportDescriptionParams( TPromocjeSpParam params )
	{
		// Entries are read from the live paramModule state: the promotion description, the
		// warehouse button caption, the wares button caption and the margin description. Every key
		// except the literal "Magazyny" is looked up from messages.
		return new TMapBuilder()
					.setParam( TApplicationContextHelper.getMessage("promotion"), paramModule.getSelectedPromotionDescription() )
					.setParam( "Magazyny", paramModule.getSklepyLink().getCaption() )
					.setParam( TApplicationContextHelper.getMessage("wares"), paramModule.getTowaryLink().getCaption() )
					.setParam( TApplicationContextHelper.getMessage("margin"), paramModule.getSelectedMarzaDescription() )
					.build();
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		// The order given here is the default column order, with the warehouse name first.
		setManyColumnParams(
				"magazyn.nazwa",
				"towar.nazwa",
				"sprzedazPrzedProm",
				"sprzedazSrPrzedProm",
				"sprzedazProm",
				"sprzedazSrProm",
				"upLift",
				"marzaKwPrzedProm",
				"marzaProcPrzedProm",
				"marzaKwProm",
				"marzaProcProm"
			);
		
		// Amount columns are totalled by SUM because each row holds an absolute value.
		setColumnsAggregated( TJPASession.AggregateFunction.SUM, "sprzedazPrzedProm", "sprzedazProm", "marzaKwPrzedProm", "marzaKwProm" );
		// Per-row daily averages are combined with AVG rather than summed.
		setColumnsAggregated( TJPASession.AggregateFunction.AVG, "sprzedazSrPrzedProm", "sprzedazSrProm" );
		setColumnsAggregated( TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "upLift" );
		// The total upLift is computed on daily averages, as in each row: SUM(promo - pre-promo) /
		// SUM(pre-promo) * 100. NULLIF turns a zero pre-promo sum into NULL instead of a division
		// error. Example: 150 and 100 give 50/100*100 = 50.
		getColumnParams("upLift").setCustomAggregateExpression( String.format( "( SUM(this.%s - this.%s)/NULLIF(SUM(this.%s),0) * 100 )", "sprzedazSrProm","sprzedazSrPrzedProm","sprzedazSrPrzedProm" ) );
		// The margin percentage columns are marked for custom aggregation rather than SUM or AVG.
		setColumnsAggregated( TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcPrzedProm" );
		setColumnsAggregated( TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcProm" );
	}

	@Override
	protected TPromocjeSpParamPanel createParamForm( TShortcutForm.ShortcutFormMode mode )
	{
		return new TPromocjeSpParamPanelPCM7( getDb(), mode );
	}
	
}
