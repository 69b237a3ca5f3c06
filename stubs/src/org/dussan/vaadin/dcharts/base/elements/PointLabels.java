// Stand-in for the DCharts add-on's PointLabels: whether and where values are labelled on the bars.
package org.dussan.vaadin.dcharts.base.elements;

import java.io.Serializable;
import org.dussan.vaadin.dcharts.metadata.locations.PointLabelLocations;

public class PointLabels implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean show;
    private PointLabelLocations location;

    public PointLabels setShow(boolean show) {
        this.show = show;
        return this;
    }

    public PointLabels setLocation(PointLabelLocations location) {
        this.location = location;
        return this;
    }
}
