package eu.galnolix.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * A module with a table whose columns can be filtered and sorted from the header's context menu.
 */
public interface IFilterableTableModule extends Serializable {

    TJPADatabase getDb();

    Table getTable();

    Class<? extends TEntity> getEntityType();

    String getHeaderFor(Object propertyId);

    String getFormFieldLabel(Object propertyId);

    String getFilterLabel(Object propertyId);

    /** Description of a filter of the column (HTML with a link editing it). */
    String getComposedDescription(String detailDescription, Object propertyId);

    boolean existsInConfig(Object propertyId);

    boolean isFilterable(Object propertyId);

    boolean alreadyHasFilter(Object propertyId);

    IViewModule.IViewFilter getFilter(Object propertyId);

    Collection<?> getFilteredProperties();

    TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId);

    void filter(Object propertyId, IViewModule.IViewFilter filter);

    void clearColumnFilter(Object propertyId);

    void clearAllColumnFilters();

    void filterNonRestrictive(Object propertyId, IViewModule.IColorViewFilter filter);

    Map<Object, IViewModule.IColorViewFilter> getNonRestrictiveFilters();

    void refreshNonRestrictiveFilters();

    void handleSortChange(Object propertyId, boolean asc);
}
