// Stand-in for the DCharts add-on's Legend: whether, where and how the legend is shown.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.metadata.LegendPlacements;
import org.dussan.vaadin.dcharts.metadata.renderers.LegendRenderers;
import org.dussan.vaadin.dcharts.renderers.legend.EnhancedLegendRenderer;

/**
 * Renderer, its options and placement are stored without getters here; DCharts uses them to draw
 * the legend.
 */
public class Legend implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean show;
    private LegendRenderers renderer;
    private EnhancedLegendRenderer rendererOptions;
    private LegendPlacements placement;

    public Legend setShow(boolean show) {
        this.show = show;
        return this;
    }

    public boolean isShow() {
        return show;
    }

    public Legend setRenderer(LegendRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public Legend setRendererOptions(EnhancedLegendRenderer rendererOptions) {
        this.rendererOptions = rendererOptions;
        return this;
    }

    public Legend setPlacement(LegendPlacements placement) {
        this.placement = placement;
        return this;
    }
}
