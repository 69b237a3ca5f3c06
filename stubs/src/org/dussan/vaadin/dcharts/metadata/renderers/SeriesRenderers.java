// Stand-in for the DCharts add-on's SeriesRenderers: how series are drawn.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum SeriesRenderers {
    BAR
}
