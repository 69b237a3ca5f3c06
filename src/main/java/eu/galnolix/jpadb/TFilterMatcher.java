/*
 * Evaluates a column filter in memory against the value of one property. The instance method takes
 * each condition of the filter with its operator and wanted value. The static matches applies the
 * operators of TJPQLFilterOperator after turning values into their persistent form through
 * TJPQLFilterFactory, and compare orders mixed values.
 */
package eu.galnolix.jpadb;

import java.util.Collection;

import com.vaadin.data.Property;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TFilteredProperty;

/** Tells in memory whether the value of a property meets the conditions of a column filter. */
public class TFilterMatcher {

    private final Property<?> property;

    public TFilterMatcher(Property<?> property) {
        this.property = property;
    }

    /** True when the value meets every condition of the filter. */
    public boolean matches(IViewModule.IViewFilter filter) {
        // No filter, or a filter with no conditions, lets every value through.
        if (filter == null || filter.getFilteredPropertyList() == null) {
            return true;
        }
        // A missing property is treated as a null value.
        Object value = property == null ? null : property.getValue();
        for (TFilteredProperty fp : filter.getFilteredPropertyList()) {
            Object wanted = fp.getProperty() == null ? null : fp.getProperty().getValue();
            // The conditions are joined with AND, and the first one that fails ends the check.
            if (!matches(value, fp.getOperator(), wanted)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static boolean matches(Object value, TJPQLFilterOperator op, Object wanted) {
        // The value is converted to the form it is stored in, so it compares like the value in a
        // JPQL query.
        value = TJPQLFilterFactory.persistentValue(value);
        switch (op) {
            case IS_NULL:
            case IS_EMPTY:
                // Null and an empty string are treated alike by both the null and the empty
                // operators.
                return value == null || value.toString().isEmpty();
            case IS_NOT_NULL:
            case IS_NOT_EMPTY:
                return value != null && !value.toString().isEmpty();
            case IN:
            case NOT_IN: {
                boolean in = false;
                // A wanted value that is not a collection leaves in false, so IN fails and NOT_IN
                // passes.
                if (wanted instanceof Collection) {
                    for (Object w : (Collection<?>) wanted) {
                        in |= compare(value, TJPQLFilterFactory.persistentValue(w)) == 0;
                    }
                }
                return op == TJPQLFilterOperator.IN ? in : !in;
            }
            case LIKE: {
                if (value == null || wanted == null) {
                    return false;
                }
                // The SQL wildcards become regex ones (% becomes .* and _ becomes .), and
                // everything else is quoted as literal text. Both sides are lowercased, so for
                // example "ab%" matches "ABC".
                String regex = ("\\Q" + wanted.toString().toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return value.toString().toLowerCase().matches(regex);
            }
            default:
                // With a null on either side, EQUAL holds only when both are null, NOT_EQUAL only
                // when exactly one is, and ordering operators are false.
                if (value == null || wanted == null) {
                    return op == TJPQLFilterOperator.EQUAL ? value == wanted
                            : op == TJPQLFilterOperator.NOT_EQUAL && value != wanted;
                }
                int c = compare(value, TJPQLFilterFactory.persistentValue(wanted));
                switch (op) {
                    case EQUAL: return c == 0;
                    case NOT_EQUAL: return c != 0;
                    case GREATER: return c > 0;
                    case GREATER_OR_EQUAL: return c >= 0;
                    case LESS: return c < 0;
                    case LESS_OR_EQUAL: return c <= 0;
                    default: return false;
                }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Null sorts before any value.
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            // Numbers of different types are compared as BigDecimal, so an Integer 5 and a Double
            // 5.0 are equal.
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        // Values that cannot be compared directly are compared as text, ignoring case.
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
