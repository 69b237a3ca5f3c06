/*
 * Callback that receives the ChartData behind a clicked bar or legend entry.
 */
package eu.galnolix.pcraporty.chart.data;

public interface IChartSerieClickListener<T> {
	
	void onClick(ChartData<T> data);

}
