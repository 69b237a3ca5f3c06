// Stand-in for the Vaadin Charts add-on's PlotOptionsColumn: colour and cursor of column series.
package com.vaadin.addon.charts.model;

import java.io.Serializable;

import com.vaadin.addon.charts.model.style.SolidColor;

public class PlotOptionsColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private SolidColor color;
    private Cursor cursor;

    public SolidColor getColor() {
        return color;
    }

    public void setColor(SolidColor color) {
        this.color = color;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
