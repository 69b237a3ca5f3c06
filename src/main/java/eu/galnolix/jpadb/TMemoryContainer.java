/*
 * Loads all entities of the container's filter and sorter in one query, then keeps only those
 * whose item properties match every column filter, caching their ids and items. getIds builds the
 * list only while ids is null and afterwards returns the cached list. filter stores the column
 * filter map and calls refresh, and the stored map takes effect at the next rebuild in getIds.
 */
package eu.galnolix.jpadb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.IViewModule;

/**
 * TJPAContainer that reads all entities of its filter at once and applies the column filters
 * in memory.
 */
public class TMemoryContainer extends TJPAContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Column filters keyed by property id; null lets every loaded entity pass.
     */
    private Map<Object, IViewModule.IViewFilter> columnFilters;

    public TMemoryContainer(Class<? extends TEntity> entityType, TJPADatabase db) {
        super(entityType, db);
    }

    @Override
    public boolean isMemory() {
        return true;
    }

    @Override
    protected List<Object> getIds() {
        if (ids == null) {
            ids = new ArrayList<>();
            // A disabled container caches and returns an empty list, so no query is run.
            if (!enabled) {
                return ids;
            }
            List<TEntity> entities = jpaSession.getEntityList(entityType, filter, sorter);
            for (TEntity e : entities) {
                // The provider is set before the item is built, so additional properties can be
                // read while the filters are matched.
                e.setPropertyProvider(propertyProvider);
                TJPAItem item = new TJPAItem(e, this);
                // An entity that fails a filter is neither listed nor stored in items.
                if (passes(item)) {
                    ids.add(idOf(e));
                    items.put(idOf(e), item);
                }
            }
        }
        return ids;
    }

    private boolean passes(TJPAItem item) {
        if (columnFilters == null) {
            return true;
        }
        // Every filter must match; an empty map lets each item pass.
        for (Map.Entry<Object, IViewModule.IViewFilter> f : columnFilters.entrySet()) {
            if (!new TFilterMatcher(item.getItemProperty(f.getKey())).matches(f.getValue())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void filter(Map<Object, IViewModule.IViewFilter> columnFilters) {
        this.columnFilters = columnFilters;
        refresh();
    }
}
