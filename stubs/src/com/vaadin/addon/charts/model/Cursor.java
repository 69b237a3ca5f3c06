// Stand-in for the Vaadin Charts add-on's Cursor: the mouse cursor shown over clickable points.
package com.vaadin.addon.charts.model;

public enum Cursor {
    NONE, POINTER
}
