// Stand-in for the DCharts add-on's XYseries: label and colour of one series.
package org.dussan.vaadin.dcharts.base.elements;

import java.io.Serializable;

public class XYseries implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String color;

    public XYseries setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public XYseries setColor(String color) {
        this.color = color;
        return this;
    }

    public String getColor() {
        return color;
    }
}
