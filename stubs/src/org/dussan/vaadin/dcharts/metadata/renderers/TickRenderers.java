// Stand-in for the DCharts add-on's TickRenderers: how axis ticks are drawn.
package org.dussan.vaadin.dcharts.metadata.renderers;

public enum TickRenderers {
    AXIS
}
