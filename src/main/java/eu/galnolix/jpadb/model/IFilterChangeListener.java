package eu.galnolix.jpadb.model;

import eu.galnolix.jpadb.IJPQLFilter;

/** Told when the filter of a container changes. */
public interface IFilterChangeListener {
    void filterChanged(IJPQLFilter newFilter);
}
