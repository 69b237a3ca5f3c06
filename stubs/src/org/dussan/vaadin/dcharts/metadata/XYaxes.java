// Stand-in for the DCharts add-on's XYaxes: which axis an XYaxis is.
package org.dussan.vaadin.dcharts.metadata;

public enum XYaxes {
    X, Y
}
