// Stand-in for the Vaadin Charts add-on's ListSeries: a series with one value per category.
package com.vaadin.addon.charts.model;

public class ListSeries extends Series {

    private static final long serialVersionUID = 1L;

    private final Number[] data;

    public ListSeries(String name, Number... data) {
        super(name);
        this.data = data;
    }

    public Number[] getData() {
        return data;
    }
}
