// Stand-in for the DCharts add-on's Series: label and colour of each series, in series order.
package org.dussan.vaadin.dcharts.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.dussan.vaadin.dcharts.base.elements.XYseries;

public class Series implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<XYseries> items = new ArrayList<XYseries>();

    public Series addSeries(XYseries value) {
        items.add(value);
        return this;
    }

    public List<XYseries> getItems() {
        return items;
    }
}
