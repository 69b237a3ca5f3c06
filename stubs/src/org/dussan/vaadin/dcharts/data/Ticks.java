// Stand-in for the DCharts add-on's Ticks: the tick labels of a category axis.
package org.dussan.vaadin.dcharts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

public class Ticks implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object> items = new ArrayList<Object>();

    public Ticks add(Object... values) {
        items.addAll(Arrays.asList(values));
        return this;
    }

    public List<Object> getItems() {
        return items;
    }
}
