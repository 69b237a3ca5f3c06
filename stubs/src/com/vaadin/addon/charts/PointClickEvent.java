// Stand-in for the Vaadin Charts add-on's PointClickEvent: the clicked point given by its series and category.
package com.vaadin.addon.charts;

import com.vaadin.addon.charts.model.Series;
import com.vaadin.ui.Component;

public class PointClickEvent extends Component.Event {

    private static final long serialVersionUID = 1L;

    private final Series series;
    private final String category;

    public PointClickEvent(Chart source, Series series, String category) {
        super(source);
        this.series = series;
        this.category = category;
    }

    public Series getSeries() {
        return series;
    }

    public String getCategory() {
        return category;
    }
}
