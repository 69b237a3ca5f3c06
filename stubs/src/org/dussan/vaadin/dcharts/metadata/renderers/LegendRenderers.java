// Stand-in for the DCharts add-on's LegendRenderers: how the legend is drawn.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum LegendRenderers {
    ENHANCED
}
