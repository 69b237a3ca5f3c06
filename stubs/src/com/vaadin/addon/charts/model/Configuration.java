// Stand-in for the Vaadin Charts add-on's Configuration: title, axes, series, legend and plot options of a chart.
package com.vaadin.addon.charts.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    private ChartType chartType;
    private String title;
    private List<Series> series = new ArrayList<Series>();
    private final List<XAxis> xAxes = new ArrayList<XAxis>();
    private final List<YAxis> yAxes = new ArrayList<YAxis>();
    private Legend legend = new Legend();
    private PlotOptionsColumn plotOptions;

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    /**
     * Here the title is a plain String, whereas the add-on's getter returns a Title object.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    public void addxAxis(XAxis axis) {
        xAxes.add(axis);
    }

    public List<XAxis> getxAxes() {
        return xAxes;
    }

    public void addyAxis(YAxis axis) {
        yAxes.add(axis);
    }

    public List<YAxis> getyAxes() {
        return yAxes;
    }

    /** Null when the chart shows no legend. */
    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public PlotOptionsColumn getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(PlotOptionsColumn plotOptions) {
        this.plotOptions = plotOptions;
    }
}
