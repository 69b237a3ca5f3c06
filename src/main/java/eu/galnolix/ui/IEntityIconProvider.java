package eu.galnolix.ui;

import com.vaadin.server.Resource;

import java.io.Serializable;

/**
 * Gives the icon shown for an entity row.
 */
public interface IEntityIconProvider extends Serializable {

    Resource getEntityIcon(Object entityId);

    void refresh();
}
