// Stand-in for the DCharts add-on's Highlighter: tooltip settings shown when a bar is pointed at.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.metadata.TooltipAxes;
import org.dussan.vaadin.dcharts.metadata.locations.TooltipLocations;

/**
 * Settings are only stored here, with no getters to read them back; DCharts uses them for the
 * tooltips it draws.
 */
public class Highlighter implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean show;
    private boolean showTooltip;
    private boolean tooltipAlwaysVisible;
    private boolean keepTooltipInsideChart;
    private TooltipLocations tooltipLocation;
    private TooltipAxes tooltipAxes;

    public Highlighter setShow(boolean show) {
        this.show = show;
        return this;
    }

    public Highlighter setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
        return this;
    }

    public Highlighter setTooltipAlwaysVisible(boolean tooltipAlwaysVisible) {
        this.tooltipAlwaysVisible = tooltipAlwaysVisible;
        return this;
    }

    public Highlighter setKeepTooltipInsideChart(boolean keepTooltipInsideChart) {
        this.keepTooltipInsideChart = keepTooltipInsideChart;
        return this;
    }

    public Highlighter setTooltipLocation(TooltipLocations tooltipLocation) {
        this.tooltipLocation = tooltipLocation;
        return this;
    }

    public Highlighter setTooltipAxes(TooltipAxes tooltipAxes) {
        this.tooltipAxes = tooltipAxes;
        return this;
    }
}
