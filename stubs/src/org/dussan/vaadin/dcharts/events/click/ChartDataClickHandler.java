// Stand-in for the DCharts add-on's ChartDataClickHandler: told which value of the chart was clicked.
package org.dussan.vaadin.dcharts.events.click;

import java.io.Serializable;

public interface ChartDataClickHandler extends Serializable {

    void onChartDataClick(ChartDataClickEvent event);
}
