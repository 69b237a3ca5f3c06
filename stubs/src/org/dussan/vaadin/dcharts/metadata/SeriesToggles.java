// Stand-in for the DCharts add-on's SeriesToggles: how series are toggled from the legend.
package org.dussan.vaadin.dcharts.metadata;

public enum SeriesToggles {
    NORMAL, FAST
}
