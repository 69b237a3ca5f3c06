// Stand-in for the Vaadin Charts add-on's Chart: keeps the Configuration and draws it plainly with
// core Vaadin, as the title and a Table with one row per series and one column per category.
// Clicking a value cell fires the point click listeners with that point; clicking a series name
// fires the legend item click listeners (when the configuration has a legend).
package com.vaadin.addon.charts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.vaadin.addon.charts.model.ChartType;
import com.vaadin.addon.charts.model.Configuration;
import com.vaadin.addon.charts.model.ListSeries;
import com.vaadin.addon.charts.model.Series;
import com.vaadin.addon.charts.model.XAxis;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

public class Chart extends VerticalLayout {

    private static final long serialVersionUID = 1L;

    private static final String SERIES_COLUMN = "series";

    private Configuration configuration = new Configuration();
    private final List<PointClickListener> pointClickListeners = new ArrayList<PointClickListener>();
    private final List<LegendItemClickListener> legendItemClickListeners = new ArrayList<LegendItemClickListener>();

    public Chart(ChartType type) {
        configuration.setChartType(type);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void addPointClickListener(PointClickListener listener) {
        pointClickListeners.add(listener);
    }

    public void addLegendItemClickListener(LegendItemClickListener listener) {
        legendItemClickListeners.add(listener);
    }

    /**
     * Unlike the add-on, which sends the configuration to the browser to be plotted as a chart,
     * this stub rebuilds its content as a Label with the title and a Table of values formatted to
     * at most two decimals. Only ListSeries values are shown, and plot options, y axes and colours
     * are not used.
     */
    public void drawChart(Configuration configuration) {
        this.configuration = configuration;
        removeAllComponents();
        if (configuration.getTitle() != null) {
            addComponent(new Label(configuration.getTitle()));
        }
        final String[] categories = findCategories();
        // The title of the first x axis becomes the table caption, where the add-on would label
        // the plotted axis with it.
        Table table = new Table(configuration.getxAxes().isEmpty() ? null : configuration.getxAxes().get(0).getTitle());
        table.addContainerProperty(SERIES_COLUMN, String.class, null, "Seria", null, null);
        for (int c = 0; c < categories.length; c++) {
            table.addContainerProperty(c, String.class, null, categories[c], null, Table.Align.RIGHT);
        }
        Locale locale = getLocale() != null ? getLocale() : Locale.getDefault();
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMaximumFractionDigits(2);
        List<Series> series = configuration.getSeries();
        for (int s = 0; s < series.size(); s++) {
            Object[] row = new Object[categories.length + 1];
            row[0] = series.get(s).getName();
            if (series.get(s) instanceof ListSeries) {
                Number[] data = ((ListSeries) series.get(s)).getData();
                for (int c = 0; c < categories.length && c < data.length; c++) {
                    row[c + 1] = data[c] == null ? null : format.format(data[c]);
                }
            }
            table.addItem(row, s);
        }
        table.setSortEnabled(false);
        table.setPageLength(series.size());
        table.setWidth("100%");
        table.setHeight("100%");
        table.addItemClickListener(new ItemClickEvent.ItemClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void itemClick(ItemClickEvent event) {
                Series clicked = getConfiguration().getSeries().get((Integer) event.getItemId());
                if (SERIES_COLUMN.equals(event.getPropertyId())) {
                    if (getConfiguration().getLegend() != null) {
                        for (LegendItemClickListener l : legendItemClickListeners) {
                            l.onClick(new LegendItemClickEvent(Chart.this, clicked));
                        }
                    }
                } else if (event.getPropertyId() instanceof Integer) {
                    String category = categories[(Integer) event.getPropertyId()];
                    for (PointClickListener l : pointClickListeners) {
                        l.onClick(new PointClickEvent(Chart.this, clicked, category));
                    }
                }
            }
        });
        addComponent(table);
        setExpandRatio(table, 1);
    }

    /** Categories of the first x axis; numbered when there are none. */
    private String[] findCategories() {
        for (XAxis axis : configuration.getxAxes()) {
            if (axis.getCategories() != null) {
                return axis.getCategories();
            }
        }
        int count = 0;
        for (Series s : configuration.getSeries()) {
            if (s instanceof ListSeries) {
                count = Math.max(count, ((ListSeries) s).getData().length);
            }
        }
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.valueOf(i + 1);
        }
        return numbers;
    }
}
