// Stand-in for the DCharts add-on's TooltipAxes: which axis values a tooltip shows.
package org.dussan.vaadin.dcharts.metadata;

public enum TooltipAxes {
    XY_BAR
}
