// Stand-in for the DCharts add-on's Options: all options of a chart: series, defaults, axes, highlighter, legend.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;

/**
 * Series defaults, animation and highlighter are stored without getters here; DCharts sends all
 * options to the chart it draws.
 */
public class Options implements Serializable {

    private static final long serialVersionUID = 1L;

    private Series series;
    private SeriesDefaults seriesDefaults;
    private Axes axes;
    private boolean animate;
    private Highlighter highlighter;
    private Legend legend;

    public Options setSeries(Series series) {
        this.series = series;
        return this;
    }

    public Series getSeries() {
        return series;
    }

    public Options setSeriesDefaults(SeriesDefaults seriesDefaults) {
        this.seriesDefaults = seriesDefaults;
        return this;
    }

    public Options setAxes(Axes axes) {
        this.axes = axes;
        return this;
    }

    public Axes getAxes() {
        return axes;
    }

    public Options setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public Options setHighlighter(Highlighter highlighter) {
        this.highlighter = highlighter;
        return this;
    }

    public Options setLegend(Legend legend) {
        this.legend = legend;
        return this;
    }

    public Legend getLegend() {
        return legend;
    }
}
