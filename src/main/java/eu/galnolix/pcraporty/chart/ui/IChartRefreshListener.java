/*
 * Single-method callback, handleChartRefreshed, for chart refresh notifications.
 */
package eu.galnolix.pcraporty.chart.ui;

public interface IChartRefreshListener {
	
	void handleChartRefreshed();
	
}
