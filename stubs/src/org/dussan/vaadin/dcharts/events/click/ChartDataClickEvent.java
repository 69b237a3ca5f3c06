// Stand-in for the DCharts add-on's ChartDataClickEvent: the clicked value given by its series and
// point index.
package org.dussan.vaadin.dcharts.events.click;

import java.io.Serializable;

import org.dussan.vaadin.dcharts.DCharts;

import com.vaadin.ui.Component;

public class ChartDataClickEvent extends Component.Event {

    private static final long serialVersionUID = 1L;

    private final ClickedData chartData;

    public ChartDataClickEvent(DCharts source, long seriesIndex, long pointIndex, Object value) {
        super(source);
        this.chartData = new ClickedData(seriesIndex, pointIndex, value);
    }

    public ClickedData getChartData() {
        return chartData;
    }

    public static class ClickedData implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Long seriesIndex;
        private final Long pointIndex;
        private final Object value;

        ClickedData(long seriesIndex, long pointIndex, Object value) {
            this.seriesIndex = seriesIndex;
            this.pointIndex = pointIndex;
            this.value = value;
        }

        public Long getSeriesIndex() {
            return seriesIndex;
        }

        public Long getPointIndex() {
            return pointIndex;
        }

        public Object getValue() {
            return value;
        }
    }
}
