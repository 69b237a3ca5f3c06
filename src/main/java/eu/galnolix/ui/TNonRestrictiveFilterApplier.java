/*
 * Marks table cells whose values match colour filters, without hiding any rows. A shared instance
 * installs a cell style generator on the table. For each cell of a filtered column, the generator
 * tests the cell's property against that column's filter and returns the "field-matches" style on
 * a match. The row cache is refreshed so the styles are redrawn.
 */
package eu.galnolix.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TFilterMatcher;

import java.io.Serializable;
import java.util.Map;

/**
 * Applies colour (non-restrictive) filters to a table: cells of filtered columns get a style telling
 * whether they match.
 */
public class TNonRestrictiveFilterApplier implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final TNonRestrictiveFilterApplier INSTANCE = new TNonRestrictiveFilterApplier();

    public static TNonRestrictiveFilterApplier getInstance() {
        return INSTANCE;
    }

    public void apply(IFilterableTableModule module) {
        apply(module.getTable(), module.getNonRestrictiveFilters());
    }

    public void apply(Table table, Map<Object, IViewModule.IColorViewFilter> filters) {
        // With no filters the generator is removed (null), so every cell loses its filter style
        // instead of keeping the previous result.
        table.setCellStyleGenerator(filters == null || filters.isEmpty() ? null : createCellStyleGenerator(filters));
        // Forces the table to re-render its rows, so the new generator is applied to rows that are
        // already shown.
        table.refreshRowCache();
    }

    protected Table.CellStyleGenerator createCellStyleGenerator(final Map<Object, IViewModule.IColorViewFilter> filterValues) {
        return new Table.CellStyleGenerator() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getStyle(Table source, Object itemId, Object propertyId) {
                // Columns without a filter, and the row-level call where propertyId is null, get
                // no extra style.
                if (propertyId == null || !filterValues.containsKey(propertyId))
                    return null;
                Item item = source.getItem(itemId);
                Property<?> property = item == null ? null : item.getItemProperty(propertyId);
                if (property == null)
                    return null;
                // A non-matching cell returns null rather than a second style name, so only
                // matches stand out.
                return new TFilterMatcher(property).matches(filterValues.get(propertyId)) ? "field-matches" : null;
            }
        };
    }
}
