// Stand-in for the DCharts add-on's SeriesDefaults: renderer and point labels shared by all series.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.base.elements.PointLabels;
import org.dussan.vaadin.dcharts.metadata.renderers.SeriesRenderers;

public class SeriesDefaults implements Serializable {

    private static final long serialVersionUID = 1L;

    private SeriesRenderers renderer;
    private PointLabels pointLabels;

    public SeriesDefaults setRenderer(SeriesRenderers renderer) {
        this.renderer = renderer;
        return this;
    }

    public SeriesDefaults setPointLabels(PointLabels pointLabels) {
        this.pointLabels = pointLabels;
        return this;
    }
}
