// Stand-in for the DCharts add-on's LegendPlacements: where the legend is placed.
package org.dussan.vaadin.dcharts.metadata;

public enum LegendPlacements {
    INSIDE, OUTSIDE
}
