// Stand-in for the Vaadin Charts add-on's Legend: present in a configuration when the chart shows a legend (the series names).
package com.vaadin.addon.charts.model;

import java.io.Serializable;

public class Legend implements Serializable {

    private static final long serialVersionUID = 1L;
}
