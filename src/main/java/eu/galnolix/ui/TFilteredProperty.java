/*
 * An immutable holder for one filter condition: the filtered property id, the JPQL operator and a
 * Vaadin property that carries the compared value. The same references passed to the constructor
 * are returned by the getters.
 */
package eu.galnolix.ui;

import com.vaadin.data.Property;

import eu.galnolix.jpadb.IJPQLFilter;

import java.io.Serializable;

/**
 * One condition of a column filter: the property, the operator and the value (as a Vaadin property).
 */
public class TFilteredProperty implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object propertyId;
    private final IJPQLFilter.TJPQLFilterOperator operator;
    /**
     * The value is read through this property, so edits to its value are seen by anyone holding
     * this condition.
     */
    private final Property<?> property;

    public TFilteredProperty(Object propertyId, IJPQLFilter.TJPQLFilterOperator operator, Property<?> property) {
        this.propertyId = propertyId;
        this.operator = operator;
        this.property = property;
    }

    public Object getPropertyId() {
        return propertyId;
    }

    public IJPQLFilter.TJPQLFilterOperator getOperator() {
        return operator;
    }

    public Property<?> getProperty() {
        return property;
    }
}
