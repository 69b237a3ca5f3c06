/*
 * Same as IChartModule, minus loading from a parameter item.
 */
package eu.galnolix.pcraporty.chart.ui;

import com.vaadin.ui.Component;

public interface IPitifulChartModule {

	void refresh();

	Component getChartComponent();

	Component getChartParamsComponent();
}
