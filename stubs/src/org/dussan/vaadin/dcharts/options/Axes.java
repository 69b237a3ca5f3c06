// Stand-in for the DCharts add-on's Axes: the axes of a chart.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.dussan.vaadin.dcharts.base.elements.XYaxis;

public class Axes implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<XYaxis> items = new ArrayList<XYaxis>();

    public Axes addAxis(XYaxis value) {
        items.add(value);
        return this;
    }

    public List<XYaxis> getItems() {
        return items;
    }
}
