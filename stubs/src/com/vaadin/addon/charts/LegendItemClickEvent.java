// Stand-in for the Vaadin Charts add-on's LegendItemClickEvent: the series whose legend entry was clicked.
package com.vaadin.addon.charts;

import com.vaadin.addon.charts.model.Series;
import com.vaadin.ui.Component;

public class LegendItemClickEvent extends Component.Event {

    private static final long serialVersionUID = 1L;

    private final Series series;

    public LegendItemClickEvent(Chart source, Series series) {
        super(source);
        this.series = series;
    }

    public Series getSeries() {
        return series;
    }
}
