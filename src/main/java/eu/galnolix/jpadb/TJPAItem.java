/*
 * Adapts one entity to the Vaadin Item interface, building a property for each id on first request
 * and caching it. getItemProperty first tries the id as a nested getter path on the entity; when
 * the path does not resolve, it asks the entity's property provider and wraps that value in a
 * read-only ObjectProperty. Writes to entity paths go through TEntityProperty, which sets the
 * value, tells the owning container (which may save the entity) and fires the change event, in
 * that order.
 */
package eu.galnolix.jpadb;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractProperty;
import com.vaadin.data.util.NestedMethodProperty;
import com.vaadin.data.util.ObjectProperty;

import eu.galnolix.jpadb.model.TEntity;

/**
 * Vaadin item over an entity: each property id is a (nested) property path of the entity, or a
 * property of the container's additional property provider.
 */
public class TJPAItem implements Item {

    private static final long serialVersionUID = 1L;

    private final TEntity entity;
    private final TJPAContainer container;
    /**
     * Built properties by id; the cache lives as long as the item, and the container drops its
     * items on refresh.
     */
    private final Map<Object, Property<?>> properties = new HashMap<>();

    public TJPAItem(TEntity entity) {
        // Without a container, changes are never saved and property ids come from the entity
        // class.
        this(entity, null);
    }

    public TJPAItem(TEntity entity, TJPAContainer container) {
        this.entity = entity;
        this.container = container;
    }

    public TEntity getEntity() {
        return entity;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Property getItemProperty(Object id) {
        Property<?> p = properties.get(id);
        if (p == null) {
            try {
                // NestedMethodProperty throws when the path does not resolve on the entity's
                // class, which sends the id to the provider fallback below.
                p = new TEntityProperty(new NestedMethodProperty<Object>(entity, id.toString()));
            } catch (Exception e) {
                if (entity == null || entity.getPropertyProvider() == null) {
                    // This null is not cached, so a later call tries again.
                    return null;
                }
                Object v = entity.getPropertyProvider().getPropertyValue(entity.getId(), id);
                Class<?> type = container != null ? container.getType(id) : null;
                // The provider value is a read-only snapshot, fixed until the item is rebuilt.
                // With a container its type comes from getType, which never returns null; without
                // one it is the value's class, or Object for a null value.
                p = new ObjectProperty(v, type != null ? type : v != null ? v.getClass() : Object.class, true);
            }
            properties.put(id, p);
        }
        return p;
    }

    @Override
    public Collection<?> getItemPropertyIds() {
        return container != null ? container.getContainerPropertyIds()
                : TJPAContainer.entityPropertyTypes(entity.getClass()).keySet();
    }

    @Override
    public boolean addItemProperty(Object id, @SuppressWarnings("rawtypes") Property property) {
        properties.put(id, property);
        return true;
    }

    @Override
    public boolean removeItemProperty(Object id) {
        return properties.remove(id) != null;
    }

    /** Entity property; a change is saved at once when the container writes through. */
    private class TEntityProperty extends AbstractProperty<Object> {
        private static final long serialVersionUID = 1L;
        private final NestedMethodProperty<Object> p;

        TEntityProperty(NestedMethodProperty<Object> p) {
            this.p = p;
        }

        @Override
        public Object getValue() {
            try {
                return p.getValue();
            } catch (Exception e) {
                // a null link on the way (e.g. sklep.nazwa without sklep)
                return null;
            }
        }

        @Override
        public void setValue(Object newValue) {
            if (isReadOnly()) {
                throw new Property.ReadOnlyException();
            }
            p.setValue(newValue);
            // The save comes before the event, so listeners run after any write-through save.
            if (container != null) {
                container.itemChanged(TJPAItem.this);
            }
            fireValueChange();
        }

        @Override
        public Class<? extends Object> getType() {
            return p.getType();
        }

        @Override
        public boolean isReadOnly() {
            // Read-only if the getter path has no setter or this wrapper itself was set read-only.
            return p.isReadOnly() || super.isReadOnly();
        }
    }
}
