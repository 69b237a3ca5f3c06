// Stand-in for the Vaadin Charts add-on's XAxis: the category axis with its title and category names.
package com.vaadin.addon.charts.model;

import java.io.Serializable;

public class XAxis implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String[] categories;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String... categories) {
        this.categories = categories;
    }
}
