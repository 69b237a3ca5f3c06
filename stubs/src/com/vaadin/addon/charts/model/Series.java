// Stand-in for the Vaadin Charts add-on's Series: a named, possibly hidden data series with its own plot options.
package com.vaadin.addon.charts.model;

import java.io.Serializable;

public abstract class Series implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean visible = true;
    private PlotOptionsColumn plotOptions;

    protected Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public PlotOptionsColumn getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(PlotOptionsColumn plotOptions) {
        this.plotOptions = plotOptions;
    }
}
