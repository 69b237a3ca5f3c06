// Stand-in for the DCharts add-on's AxisRenderers: how an axis is drawn.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum AxisRenderers {
    CATEGORY
}
