/*
 * Builds IJPQLFilter objects whose getJpql renders a JPQL condition for a given alias and appends
 * its bind values to a shared params list, numbering each placeholder by the list size right after
 * appending. Property filters resolve the property to an @AJpql expression or an alias path and
 * convert values to the property's type. Subquery filters shift their own ?n past the values
 * already in the list, and composite filters render their children in order into that same list.
 * The caller must then bind the list as ?1, ?2, ... in list order.
 */
package eu.galnolix.jpadb;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;

/**
 * Builds JPQL filters: property conditions (property paths of the entity, or the JPQL
 * expression of an @AJpql property), EXISTS / NOT EXISTS subqueries and their AND / OR.
 */
public class TJPQLFilterFactory {

    /**
     * Matches ?n in subquery text so TSubqueryFilter can renumber it.
     */
    private static final Pattern PARAM = Pattern.compile("\\?(\\d+)");
    /**
     * The word boundary keeps "this." from matching inside a longer name such as "mythis.".
     */
    private static final Pattern THIS = Pattern.compile("\\bthis\\.");

    public static IJPQLFilter equal(Class<?> type, Object propertyId, Object value) {
        return filter(type, propertyId, TJPQLFilterOperator.EQUAL, value);
    }

    public static IJPQLFilter notEqual(Class<?> type, Object propertyId, Object value) {
        return filter(type, propertyId, TJPQLFilterOperator.NOT_EQUAL, value);
    }

    public static IJPQLFilter greaterOrEqual(Class<?> type, Object propertyId, Object value) {
        return filter(type, propertyId, TJPQLFilterOperator.GREATER_OR_EQUAL, value);
    }

    public static IJPQLFilter less(Class<?> type, Object propertyId, Object value) {
        return filter(type, propertyId, TJPQLFilterOperator.LESS, value);
    }

    public static IJPQLFilter in(Class<?> type, Object propertyId, Collection<?> values) {
        return filter(type, propertyId, TJPQLFilterOperator.IN, values);
    }

    public static IJPQLFilter notIn(Class<?> type, Object propertyId, Collection<?> values) {
        return filter(type, propertyId, TJPQLFilterOperator.NOT_IN, values);
    }

    public static IJPQLFilter isNull(Class<?> type, Object propertyId) {
        return filter(type, propertyId, TJPQLFilterOperator.IS_NULL, null);
    }

    public static IJPQLFilter isNotNull(Class<?> type, Object propertyId) {
        return filter(type, propertyId, TJPQLFilterOperator.IS_NOT_NULL, null);
    }

    /** Condition "property operator value"; IN / NOT_IN take a collection. */
    public static IJPQLFilter filter(Class<?> type, Object propertyId, TJPQLFilterOperator operator, Object value) {
        // propertyId is turned into text here, so a null propertyId throws NullPointerException at
        // once rather than when the JPQL is rendered.
        return new TPropertyFilter(type, propertyId.toString(), operator, value);
    }

    /** EXISTS (jpql); "this." and "???." in jpql stand for the filtered entity, ?1.. for params. */
    public static IJPQLFilter exists(String jpql, Object... params) {
        return new TSubqueryFilter(false, jpql, params);
    }

    public static IJPQLFilter notExists(String jpql, Object... params) {
        return new TSubqueryFilter(true, jpql, params);
    }

    /** Conjunction of the filters that are not null; null when all are null. */
    public static IJPQLFilter and(IJPQLFilter... filters) {
        return composite("AND", filters);
    }

    public static IJPQLFilter or(IJPQLFilter... filters) {
        return composite("OR", filters);
    }

    /**
     * Null filters are dropped, and a single remaining filter is returned unwrapped, so and(f,
     * null) is f itself and and(null, null) is null, which callers can pass on as "no WHERE".
     */
    private static IJPQLFilter composite(String op, IJPQLFilter... filters) {
        List<IJPQLFilter> list = new ArrayList<>();
        if (filters != null) {
            for (IJPQLFilter f : filters) {
                if (f != null) {
                    list.add(f);
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        return new TCompositeFilter(op, list);
    }

    /**
     * JPQL expression of a property: the @AJpql expression of its getter if it has one, else
     * the path from the alias.
     */
    public static String propertyExpression(Class<?> type, String propertyId, String alias, boolean forSorting) {
        // Strips only a leading "this.", so "this.amount" and "amount" resolve alike.
        if (propertyId.startsWith("this.")) {
            propertyId = propertyId.substring(5);
        }
        // @AJpql is looked up only for simple names; a dotted path like "customer.name" becomes
        // "e.customer.name" directly.
        if (type != null && propertyId.indexOf('.') < 0) {
            Method getter = getter(type, propertyId);
            AJpql a = getter == null ? null : getter.getAnnotation(AJpql.class);
            if (a != null) {
                // When sorting, a non-empty propertySorterExpression wins over
                // propertyFilterExpression; if both are empty the plain alias path is used.
                String expr = forSorting && !a.propertySorterExpression().isEmpty()
                        ? a.propertySorterExpression() : a.propertyFilterExpression();
                if (!expr.isEmpty()) {
                    // Example: "???.net - ???.cost" with alias "e" gives "e.net - e.cost".
                    return expr.replace("???", alias);
                }
            }
        }
        return alias + "." + propertyId;
    }

    static Method getter(Class<?> type, String property) {
        return TEntity.getter(type, property);
    }

    /** Value as the persistent property expects it: enum constants as their codes. */
    static Object persistentValue(Object v) {
        if (v instanceof TEntity.IEnumType) {
            return ((TEntity.IEnumType) v).getValue();
        }
        return v;
    }

    /** persistentValue converted to the type of the property (numbers and texts only). */
    static Object persistentValue(Object v, Class<?> type) {
        v = persistentValue(v);
        // Enum codes come first; a value already of the target type, or with no known type, is
        // returned unchanged.
        if (v == null || type == null || type.isInstance(v)) {
            return v;
        }
        try {
            // Example: 42 for a String property becomes "42".
            if (type == String.class && v instanceof Number) {
                return v.toString();
            }
            if (Number.class.isAssignableFrom(type) && (v instanceof Number || v instanceof String)) {
                // Conversions are exact: " 12 " to Long gives 12L, and "3.0" to Integer gives 3.
                // "12.5" to Integer throws ArithmeticException, which the catch below swallows.
                BigDecimal n = new BigDecimal(v.toString().trim());
                if (type == Long.class) {
                    return n.longValueExact();
                } else if (type == Integer.class) {
                    return n.intValueExact();
                } else if (type == Short.class) {
                    return n.shortValueExact();
                } else if (type == BigDecimal.class) {
                    return n;
                } else if (type == Double.class) {
                    return n.doubleValue();
                }
            }
        } catch (RuntimeException e) {
            // not convertible: the query reports the wrong value
        }
        // Other target types, such as Float, keep the value as given.
        return v;
    }

    /**
     * Primitive property types are boxed so that isInstance in persistentValue can succeed; float,
     * byte and char stay primitive, so their values pass through unconverted.
     */
    private static Class<?> boxed(Class<?> c) {
        if (c == null || !c.isPrimitive()) {
            return c;
        }
        return c == int.class ? Integer.class : c == long.class ? Long.class : c == short.class ? Short.class
                : c == double.class ? Double.class : c == boolean.class ? Boolean.class : c;
    }

    static class TPropertyFilter implements IJPQLFilter {
        private static final long serialVersionUID = 1L;
        private final Class<?> type;
        private final String propertyId;
        private final TJPQLFilterOperator operator;
        private final Object value;

        TPropertyFilter(Class<?> type, String propertyId, TJPQLFilterOperator operator, Object value) {
            this.type = type;
            this.propertyId = propertyId;
            this.operator = operator;
            this.value = value;
        }

        @Override
        public String getJpql(String alias, List<Object> params) {
            String expr = propertyExpression(type, propertyId, alias, false);
            Class<?> valueType = type == null ? null : boxed(TEntity.getTypeOfProperty(type, propertyId));
            switch (operator) {
                case IS_NULL:
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    // Unary operators append the operator's string form and ignore value.
                    return expr + " " + operator;
                case IN:
                case NOT_IN: {
                    // A single value, even null, becomes a one-element list.
                    Collection<?> values = value instanceof Collection ? (Collection<?>) value
                            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                    if (values.isEmpty()) {
                        // An empty list cannot be written as "IN ()", so IN becomes a condition
                        // that is always false and NOT IN one that is always true.
                        return operator == TJPQLFilterOperator.IN ? "1 = 0" : "1 = 1";
                    }
                    StringBuilder sb = new StringBuilder(expr).append(' ').append(operator).append(" (");
                    boolean first = true;
                    for (Object v : values) {
                        params.add(persistentValue(v, valueType));
                        // Example: with two params already present, values [5, 7] render as "e.id
                        // IN (?3, ?4)".
                        sb.append(first ? "" : ", ").append('?').append(params.size());
                        first = false;
                    }
                    return sb.append(')').toString();
                }
                default:
                    // SQL "= NULL" is never true, so a null compared with EQUAL or NOT_EQUAL
                    // becomes an IS NULL or IS NOT NULL test with no parameter.
                    if (value == null && operator == TJPQLFilterOperator.EQUAL) {
                        return expr + " IS NULL";
                    }
                    if (value == null && operator == TJPQLFilterOperator.NOT_EQUAL) {
                        return expr + " IS NOT NULL";
                    }
                    params.add(persistentValue(value, valueType));
                    // Any other operator with a null value still binds null as a parameter.
                    return expr + " " + operator + " ?" + params.size();
            }
        }
    }

    /**
     * EXISTS or NOT EXISTS around caller-written JPQL whose ?n refer to values[n-1].
     */
    static class TSubqueryFilter implements IJPQLFilter {
        private static final long serialVersionUID = 1L;
        private final boolean not;
        private final String jpql;
        private final Object[] values;

        TSubqueryFilter(boolean not, String jpql, Object[] values) {
            this.not = not;
            this.jpql = jpql;
            this.values = values == null ? new Object[0] : values;
        }

        @Override
        public String getJpql(String alias, List<Object> params) {
            // Both "???." and "this." are turned into the outer alias, so the subquery can
            // correlate with the filtered entity.
            String q = jpql.replace("???.", alias + ".");
            q = THIS.matcher(q).replaceAll(Matcher.quoteReplacement(alias + "."));
            // the subquery's ?1.. become the next positions of the whole query
            int offset = params.size();
            for (Object v : values) {
                params.add(v);
            }
            Matcher m = PARAM.matcher(q);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // Example: with three params already present, "x.owner = ?1 AND x.kind = ?2"
                // becomes "x.owner = ?4 AND x.kind = ?5", matching the positions the values were
                // just appended at.
                m.appendReplacement(sb, "?" + (offset + Integer.parseInt(m.group(1))));
            }
            m.appendTail(sb);
            return (not ? "NOT EXISTS (" : "EXISTS (") + sb + ")";
        }
    }

    /**
     * Holds the list built by composite(), which contains no nulls and at least two filters.
     */
    static class TCompositeFilter implements IJPQLFilter {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final List<IJPQLFilter> filters;

        TCompositeFilter(String op, List<IJPQLFilter> filters) {
            this.op = op;
            this.filters = filters;
        }

        @Override
        public String getJpql(String alias, List<Object> params) {
            // Each child sits in its own parentheses and the whole in outer ones, so nested OR
            // inside AND keeps its grouping, for example "((a) AND ((b) OR (c)))".
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < filters.size(); i++) {
                if (i > 0) {
                    sb.append(' ').append(op).append(' ');
                }
                // Children are rendered left to right into the same params, so their placeholder
                // numbers follow on without gaps.
                sb.append('(').append(filters.get(i).getJpql(alias, params)).append(')');
            }
            return sb.append(')').toString();
        }
    }
}
