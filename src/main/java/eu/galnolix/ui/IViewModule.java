package eu.galnolix.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A module showing a table of entities, which can also serve as a lookup (single/multi choice).
 */
public interface IViewModule extends IModule, ISelectableModule {

    enum OperationMode {
        VIEW_NO_SELECTION, VIEW_SINGLE, VIEW_MULTI, LOOKUP_SINGLE, LOOKUP_MULTI
    }

    Class<? extends TEntity> getEntityType();

    void setPrimaryFilter(IJPQLFilter filter);

    /** A filter of the view's rows (column filter, vertical filter panel). */
    interface IViewFilter extends Serializable {
        IJPQLFilter getComposedFilter();

        String getComposedFilterDescription();

        void clearFilter();

        List<TFilteredProperty> getFilteredPropertyList();
    }

    /** A filter that only colours the matching cells instead of hiding rows. */
    interface IColorViewFilter extends IViewFilter {
    }

    interface IViewModuleSelectionChangeListener extends Serializable {
        void selectionChange(IViewModule module);
    }
}
