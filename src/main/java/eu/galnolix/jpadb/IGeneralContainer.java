package eu.galnolix.jpadb;

import com.vaadin.data.Container;

/** Container whose columns have captions. */
public interface IGeneralContainer extends Container {
    String getHeaderForProperty(Object propertyId);
}
