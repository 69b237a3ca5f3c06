/*
 * Chart module for the sales summary that only hands the report engine to TStandardChartModule. It
 * defines no scopes or series, since both initializers return null, and it ignores the parameters
 * given to loadFromRaportParams.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.ui;

import eu.galnolix.pcraporty.chart.ui.TStandardChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;

import java.util.HashMap;
import java.util.LinkedList;

public class TZbZestSpChartModule extends TStandardChartModule<TZbZestSpParam> {

	public TZbZestSpChartModule(IReportEngine<TZbZestSp, TZbZestSpParam> reportEngine) {
		super(reportEngine);
	}

	@Override
	public void loadFromRaportParams(TZbZestSpParam object) {
	}

	@Override
	protected LinkedList<TStandardChartModule.TChartScope> initializeScopes() {
		return null;
	}

	@Override
	protected HashMap<Object, TStandardChartModule.TChartSerie> initializeSeries() {
		return null;
	}

}
