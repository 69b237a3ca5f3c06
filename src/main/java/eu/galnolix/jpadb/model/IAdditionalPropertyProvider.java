package eu.galnolix.jpadb.model;

import java.io.Serializable;

import eu.galnolix.jpadb.TJPASession;

/**
 * Values of properties not stored with the entity, computed per entity id. The container gives
 * it its session, clears it on refresh and hands it to the entities it loads.
 */
public interface IAdditionalPropertyProvider extends Serializable {
    void setJPASession(TJPASession se);

    Object getPropertyValue(Object entityId, Object propertyId);

    void clearCache();
}
