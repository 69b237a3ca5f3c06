package eu.galnolix.jpadb;

import com.vaadin.data.Container;

/** Sortable container with captions, filled from a result (TSQLContainer). */
public interface ITableContainer extends IContainer, IGeneralContainer, Container.Sortable, Container.Indexed {
}
