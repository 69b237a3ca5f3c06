package eu.galnolix.jpadb.model;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Id;

/**
 * Base of all entities. Entities map their properties on the getters; the id is the value of
 * the getter annotated with @Id or @EmbeddedId.
 */
public abstract class TEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Enum stored in the database as a short code. */
    public interface IEnumType {
        Short getValue();
    }

    public enum TBoolean implements IEnumType {
        NIE((short) 0, "Nie"),
        TAK((short) 1, "Tak");

        private final Short value;
        private final String name;

        private TBoolean(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        public static TBoolean fromBoolean(Boolean b) {
            return b == null ? null : (b ? TAK : NIE);
        }

        public static Boolean toBoolean(TBoolean b) {
            return b == null ? null : b == TAK;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private transient IAdditionalPropertyProvider propertyProvider;

    /** Provider of the additional properties, set by the container that loaded the entity. */
    public IAdditionalPropertyProvider getPropertyProvider() {
        return propertyProvider;
    }

    public void setPropertyProvider(IAdditionalPropertyProvider propertyProvider) {
        this.propertyProvider = propertyProvider;
    }

    /** Constant of values whose code equals value, or null. */
    public static <T extends IEnumType> T getEnumValue(T[] values, Short value) {
        if (value == null) {
            return null;
        }
        for (T t : values) {
            if (t.getValue() != null && t.getValue().shortValue() == value.shortValue()) {
                return t;
            }
        }
        return null;
    }

    /** Text (toString) of the constant with the code value; the code itself when none has it. */
    public static <T extends IEnumType> String getEnumValueDescription(T[] values, Short value) {
        T t = getEnumValue(values, value);
        return t != null ? t.toString() : String.valueOf(value);
    }

    /** Id of the entity: the value of its @Id / @EmbeddedId getter. */
    public Object getId() {
        Method m = getIdGetter(getClass());
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Text describing the entity: the value of the property annotated with @ADescription. */
    public String getDescription() {
        for (Method m : getClass().getMethods()) {
            if (m.getParameterCount() == 0 && m.isAnnotationPresent(ADescription.class)) {
                try {
                    Object v = m.invoke(this);
                    return v == null ? "" : v.toString();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Object id = getId();
        return id == null ? "" : id.toString();
    }

    public static boolean hasTreeStructure(Class<?> type) {
        return type.isAnnotationPresent(ATreeStructure.class);
    }

    /** Column caption of a property path (ALabel / ALabels), or null. */
    public static String getColumnHeaderForProperty(Class<?> type, String propertyId) {
        ALabel l = findLabel(type, propertyId);
        if (l == null) {
            return null;
        }
        return !l.viewColumnLabel().isEmpty() ? l.viewColumnLabel() : l.formFieldLabel();
    }

    /** Type of a property path, or null. */
    public static Class<?> getTypeOfProperty(Class<?> type, String propertyId) {
        for (String part : propertyId.split("\\.")) {
            Method g = getter(type, part);
            if (g == null) {
                return null;
            }
            type = g.getReturnType();
        }
        return type;
    }

    /** ALabel of a property path: on its getter, or in the ALabels of the first link's getter. */
    public static ALabel findLabel(Class<?> type, String propertyId) {
        int dot = propertyId.indexOf('.');
        Method g = getter(type, dot < 0 ? propertyId : propertyId.substring(0, dot));
        if (g == null) {
            return null;
        }
        if (dot < 0) {
            return g.getAnnotation(ALabel.class);
        }
        String rest = propertyId.substring(dot + 1);
        ALabels ls = g.getAnnotation(ALabels.class);
        if (ls != null) {
            for (ALabel l : ls.labels()) {
                if (l.propId().equals(rest)) {
                    return l;
                }
            }
        }
        return findLabel(g.getReturnType(), rest);
    }

    /** Public getter (get.../is...) of a property, or null. */
    public static Method getter(Class<?> type, String property) {
        if (property.isEmpty()) {
            return null;
        }
        String n = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + n);
            } catch (NoSuchMethodException e) {
                // next
            }
        }
        return null;
    }

    public static Method getIdGetter(Class<?> type) {
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 0
                    && (m.isAnnotationPresent(Id.class) || m.isAnnotationPresent(EmbeddedId.class))) {
                return m;
            }
        }
        return null;
    }

    /** Name of the id property (getter name without "get"). */
    public static String getIdPropertyName(Class<?> type) {
        Method m = getIdGetter(type);
        if (m == null) {
            return null;
        }
        String n = m.getName().startsWith("get") ? m.getName().substring(3) : m.getName().substring(2);
        return Character.toLowerCase(n.charAt(0)) + n.substring(1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Object id = getId();
        return id != null && id.equals(((TEntity) obj).getId());
    }

    @Override
    public int hashCode() {
        Object id = getId();
        return id == null ? System.identityHashCode(this) : Objects.hashCode(id);
    }
}
