// Stand-in for the DCharts add-on's XYaxis: one axis: which axis, renderers, ticks and value limits.
package org.dussan.vaadin.dcharts.base.elements;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.data.Ticks;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.metadata.renderers.AxisRenderers;
import org.dussan.vaadin.dcharts.metadata.renderers.TickRenderers;

public class XYaxis implements Serializable {

    private static final long serialVersionUID = 1L;

    private XYaxes axis;
    private AxisRenderers renderer;
    private TickRenderers tickRenderer;
    private int tickSpacing;
    private Ticks ticks;
    private boolean autoscale;
    private Number min;
    private Number max;

    public XYaxis setAxis(XYaxes axis) {
        this.axis = axis;
        return this;
    }

    public XYaxes getAxis() {
        return axis;
    }

    /**
     * The renderer, tick renderer, tick spacing, autoscale and limits are only stored in this
     * stub; its DCharts reads just the axis and its ticks, while the add-on uses these settings to
     * draw the axis.
     */
    public XYaxis setRenderer(AxisRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public XYaxis setTickRenderer(TickRenderers tickRenderer) {
        this.tickRenderer = tickRenderer;
        return this;
    }

    public XYaxis setTickSpacing(int tickSpacing) {
        this.tickSpacing = tickSpacing;
        return this;
    }

    public XYaxis setTicks(Ticks ticks) {
        this.ticks = ticks;
        return this;
    }

    public Ticks getTicks() {
        return ticks;
    }

    public XYaxis setAutoscale(boolean autoscale) {
        this.autoscale = autoscale;
        return this;
    }

    public XYaxis setMin(Number min) {
        this.min = min;
        return this;
    }

    public XYaxis setMax(Number max) {
        this.max = max;
        return this;
    }
}
