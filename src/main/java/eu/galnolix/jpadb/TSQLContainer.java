/*
 * Builds an in-memory indexed container from a map of free SQL records. Integer keys are data
 * rows, and any other key is taken as the header record, whose fields define the properties and
 * captions. The constructor sorts the row numbers and takes each column's type from the first
 * non-null value in that column. It then copies field values into items whose id is the row
 * number. filter replaces any container filter with one that requires each listed column's cell to
 * match its view filter.
 */
package eu.galnolix.jpadb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vaadin.data.Item;
import com.vaadin.data.util.IndexedContainer;

import eu.galnolix.jpadb.model.IRecord;
import eu.galnolix.jpadb.model.SummaryFunction;
import eu.galnolix.jpadb.model.TField;
import eu.galnolix.ui.IViewModule;

/**
 * In-memory container of a free SQL result: records keyed by row number, with the header
 * record (description fields = column captions) under a Short key. Properties are the column
 * numbers.
 */
public class TSQLContainer extends IndexedContainer implements ITableContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Captions from the header fields' labels, keyed by field id; getHeaderForProperty falls back
     * to the text of the property id.
     */
    private final Map<Object, String> headers = new HashMap<>();
    private final SummaryFunction summaryFunction;

    public TSQLContainer(Map<Object, IRecord> records, SummaryFunction summaryFunction) {
        this.summaryFunction = summaryFunction;
        List<Integer> rows = new ArrayList<>();
        IRecord header = null;
        for (Map.Entry<Object, IRecord> e : records.entrySet()) {
            if (e.getKey() instanceof Integer) {
                rows.add((Integer) e.getKey());
            } else {
                header = e.getValue();
            }
        }
        // Sorting adds items in row order whatever the map's iteration order is.
        java.util.Collections.sort(rows);
        if (header != null) {
            IRecord first = rows.isEmpty() ? null : records.get(rows.get(0));
            for (TField f : header.getFields()) {
                Class<?> type = Object.class;
                for (Integer r : rows) {
                    // Example: if column 3 is null in row 1 and holds a Long in row 2, the column
                    // gets the field type of row 2; a column that is null in every row stays
                    // Object.
                    TField d = records.get(r).getField(f.getId());
                    if (d != null && d.getValue() != null) {
                        type = d.getType();
                        break;
                    }
                }
                // With no data rows at all, every column is declared as String.
                if (first == null) {
                    type = String.class;
                }
                addContainerProperty(f.getId(), type, null);
                headers.put(f.getId(), f.getLabel());
            }
        }
        for (Integer r : rows) {
            Item item = addItem(r);
            for (TField f : records.get(r).getFields()) {
                // A field with no matching header column is skipped, since the item has no
                // property for it.
                if (item.getItemProperty(f.getId()) != null) {
                    item.getItemProperty(f.getId()).setValue(f.getValue());
                }
            }
        }
    }

    public SummaryFunction getSummaryFunction() {
        return summaryFunction;
    }

    @Override
    public String getHeaderForProperty(Object propertyId) {
        String h = headers.get(propertyId);
        return h != null ? h : String.valueOf(propertyId);
    }

    @Override
    public boolean isMemory() {
        return true;
    }

    /** Keeps the rows whose cells meet the column filters. */
    @Override
    public void filter(final Map<Object, IViewModule.IViewFilter> columnFilters) {
        // Clearing first means a null or empty map restores the unfiltered view.
        removeAllContainerFilters();
        if (columnFilters == null || columnFilters.isEmpty()) {
            return;
        }
        addContainerFilter(new Filter() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean passesFilter(Object itemId, Item item) {
                for (Map.Entry<Object, IViewModule.IViewFilter> f : columnFilters.entrySet()) {
                    if (!new TFilterMatcher(item.getItemProperty(f.getKey())).matches(f.getValue())) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean appliesToProperty(Object propertyId) {
                // Tells the container which properties this filter depends on.
                return columnFilters.containsKey(propertyId);
            }
        });
    }
}
