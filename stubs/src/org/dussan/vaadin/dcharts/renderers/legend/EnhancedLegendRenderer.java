// Stand-in for the DCharts add-on's EnhancedLegendRenderer: legend options for toggling series.
package org.dussan.vaadin.dcharts.renderers.legend;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.metadata.SeriesToggles;

/**
 * Settings are only stored here; DCharts applies them to the legend.
 */
public class EnhancedLegendRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    private SeriesToggles seriesToggle;
    private boolean seriesToggleReplot;

    public EnhancedLegendRenderer setSeriesToggle(SeriesToggles seriesToggle) {
        this.seriesToggle = seriesToggle;
        return this;
    }

    public EnhancedLegendRenderer setSeriesToggleReplot(boolean seriesToggleReplot) {
        this.seriesToggleReplot = seriesToggleReplot;
        return this;
    }
}
