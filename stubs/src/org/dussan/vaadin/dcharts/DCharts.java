// Stand-in for the DCharts add-on's DCharts: keeps the data series and options and, on show(), draws
// them plainly with core Vaadin as a Table with one row per series and one column per tick of the
// category axis. When click events are enabled, clicking a value cell fires the handlers with that
// series and point.
package org.dussan.vaadin.dcharts;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dussan.vaadin.dcharts.base.elements.XYaxis;
import org.dussan.vaadin.dcharts.base.elements.XYseries;
import org.dussan.vaadin.dcharts.data.DataSeries;
import org.dussan.vaadin.dcharts.events.click.ChartDataClickEvent;
import org.dussan.vaadin.dcharts.events.click.ChartDataClickHandler;
import org.dussan.vaadin.dcharts.metadata.XYaxes;
import org.dussan.vaadin.dcharts.options.Options;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

public class DCharts extends VerticalLayout {

    private static final long serialVersionUID = 1L;

    private static final String SERIES_COLUMN = "series";

    private DataSeries dataSeries = new DataSeries();
    private Options options = new Options();
    private boolean enableChartDataClickEvent;
    private final List<ChartDataClickHandler> handlers = new ArrayList<ChartDataClickHandler>();

    public DCharts setDataSeries(DataSeries dataSeries) {
        this.dataSeries = dataSeries;
        return this;
    }

    public DCharts setOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setEnableChartDataClickEvent(boolean enable) {
        this.enableChartDataClickEvent = enable;
    }

    public void addHandler(ChartDataClickHandler handler) {
        handlers.add(handler);
    }

    /**
     * Unlike the add-on, which hands the series and options to the browser for plotting, this stub
     * builds a Table. Series names come from the options' series labels or are numbered from 1,
     * and column headers come from the x axis ticks or are numbered from 1. Axis limits,
     * renderers, point labels and colours are not used.
     */
    public DCharts show() {
        removeAllComponents();
        final List<Object[]> rows = dataSeries.getSeries();
        List<Object> ticks = findTicks();
        int columns = ticks.size();
        for (Object[] row : rows) {
            columns = Math.max(columns, row.length);
        }
        Table table = new Table();
        table.addContainerProperty(SERIES_COLUMN, String.class, null, "Seria", null, null);
        for (int c = 0; c < columns; c++) {
            String header = c < ticks.size() ? String.valueOf(ticks.get(c)) : String.valueOf(c + 1);
            table.addContainerProperty(c, String.class, null, header, null, Table.Align.RIGHT);
        }
        NumberFormat format = NumberFormat.getNumberInstance(getLocale() != null ? getLocale() : Locale.getDefault());
        format.setMaximumFractionDigits(2);
        List<XYseries> labels = options.getSeries() == null ? new ArrayList<XYseries>() : options.getSeries().getItems();
        for (int s = 0; s < rows.size(); s++) {
            Object[] item = new Object[columns + 1];
            item[0] = s < labels.size() ? labels.get(s).getLabel() : String.valueOf(s + 1);
            for (int p = 0; p < rows.get(s).length; p++) {
                Object value = rows.get(s)[p];
                item[p + 1] = value instanceof Number ? format.format(value) : value == null ? null : String.valueOf(value);
            }
            table.addItem(item, s);
        }
        table.setSortEnabled(false);
        table.setPageLength(rows.size());
        table.setWidth("100%");
        table.addItemClickListener(new ItemClickEvent.ItemClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void itemClick(ItemClickEvent event) {
                if (!enableChartDataClickEvent || !(event.getPropertyId() instanceof Integer)) {
                    return;
                }
                int s = (Integer) event.getItemId();
                int p = (Integer) event.getPropertyId();
                Object[] row = rows.get(s);
                ChartDataClickEvent click = new ChartDataClickEvent(DCharts.this, s, p, p < row.length ? row[p] : null);
                for (ChartDataClickHandler h : new ArrayList<ChartDataClickHandler>(handlers)) {
                    h.onChartDataClick(click);
                }
            }
        });
        addComponent(table);
        return this;
    }

    /** Tick labels of the category (X) axis. */
    private List<Object> findTicks() {
        if (options.getAxes() != null) {
            for (XYaxis axis : options.getAxes().getItems()) {
                if ((axis.getAxis() == null || axis.getAxis() == XYaxes.X) && axis.getTicks() != null) {
                    return axis.getTicks().getItems();
                }
            }
        }
        return new ArrayList<Object>();
    }
}
