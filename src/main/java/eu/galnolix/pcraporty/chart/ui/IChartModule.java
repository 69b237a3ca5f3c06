/*
 * Chart module contract: refreshable chart and parameter components, loadable from a parameter
 * item of type P.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.ui.Component;

public interface IChartModule<P> {

	void refresh();

	Component getChartComponent();

	Component getChartParamsComponent();
	
	void loadFromRaportParams(P item);
}
