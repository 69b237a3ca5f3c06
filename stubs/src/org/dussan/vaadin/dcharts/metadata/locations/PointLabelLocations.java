// Stand-in for the DCharts add-on's PointLabelLocations: where point labels are placed.
package org.dussan.vaadin.dcharts.metadata.locations;

public enum PointLabelLocations {
    NORTH
}
