// Stand-in for the Vaadin Charts add-on's ChartType: the kind of chart (only columns are drawn by this code).
package com.vaadin.addon.charts.model;

public enum ChartType {
    COLUMN
}
