// Stand-in for the Vaadin Charts add-on's YAxis: the value axis with its title and upper limit.
package com.vaadin.addon.charts.model;

import java.io.Serializable;

public class YAxis implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private Number max;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Number getMax() {
        return max;
    }

    public void setMax(Number max) {
        this.max = max;
    }
}
