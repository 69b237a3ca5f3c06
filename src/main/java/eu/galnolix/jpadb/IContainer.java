package eu.galnolix.jpadb;

import java.util.Map;

import com.vaadin.data.Container;

import eu.galnolix.ui.IViewModule;

/** Container of a view's table. */
public interface IContainer extends Container {

    /** True when all rows are held in memory (filtering is done here, not in the database). */
    boolean isMemory();

    /** Keeps the rows that match all the column filters. */
    void filter(Map<Object, IViewModule.IViewFilter> columnFilters);
}
