// Stand-in for the Vaadin Charts add-on's SolidColor: a colour given as a CSS colour string.
package com.vaadin.addon.charts.model.style;

import java.io.Serializable;

public class SolidColor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String color;

    public SolidColor(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return color;
    }
}
