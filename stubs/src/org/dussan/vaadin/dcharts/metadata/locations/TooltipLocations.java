// Stand-in for the DCharts add-on's TooltipLocations: where tooltips are placed.
package org.dussan.vaadin.dcharts.metadata.locations;

public enum TooltipLocations {
    NORTH
}
