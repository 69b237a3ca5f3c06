// Stand-in for the DCharts add-on's DataSeries: the values of each series (one add call per series).
package org.dussan.vaadin.dcharts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object[]> series = new ArrayList<Object[]>();

    public DataSeries add(Object... values) {
        series.add(values);
        return this;
    }

    public List<Object[]> getSeries() {
        return series;
    }
}
