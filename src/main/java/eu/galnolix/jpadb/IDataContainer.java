package eu.galnolix.jpadb;

import com.vaadin.data.Container;

import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;

/** Container of entities of one type, read through JPA. */
public interface IDataContainer extends IContainer, IGeneralContainer, Container.Hierarchical, Container.Indexed,
        Container.Sortable {

    enum WorkMode {
        /** Changes stay in the items. */
        READ_ONLY,
        /** Each change of an item property is saved to the database at once. */
        WRITE_THROUGH_DB_EDIT
    }

    Class<? extends TEntity> getEntityType();

    TJPADatabase getJPADatabase();

    void setFilter(IJPQLFilter filter);

    IJPQLFilter getFilter();

    void setAdditionalPropertyProvider(IAdditionalPropertyProvider provider);

    void setWorkMode(WorkMode workMode);

    /** Reads the rows again. */
    void refresh();

    TJPAItem getItemForThisEntity(Object entityId);

    boolean isAggregation();

    /** Aggregate (total row value) of the property over all rows. */
    Object getAggregate(Object propertyId);

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
