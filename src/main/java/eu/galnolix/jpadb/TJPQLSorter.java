package eu.galnolix.jpadb;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import eu.galnolix.jpadb.model.TEntity;

/**
 * ORDER BY of a JPQL query: properties of the entity (or @AJpql sorter expressions). A path
 * through a to-one link is sorted through a LEFT JOIN, so rows without the linked entity stay.
 */
public class TJPQLSorter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object[]> sorters = new ArrayList<>();

    public TJPQLSorter addPropertySorter(Class<?> type, Object propertyId, boolean ascending) {
        sorters.add(new Object[] {type, propertyId.toString(), ascending});
        return this;
    }

    /** " LEFT JOIN alias.link sN" for the sorted paths through to-one links. */
    public String getJoins(String alias) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sorters.size(); i++) {
            String link = joinedLink(i);
            if (link != null) {
                sb.append(" LEFT JOIN ").append(alias).append('.').append(link).append(" s").append(i);
            }
        }
        return sb.toString();
    }

    /** " ORDER BY ..." for the alias (after getJoins), or "" without sorters. */
    public String getJpql(String alias) {
        if (sorters.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" ORDER BY ");
        for (int i = 0; i < sorters.size(); i++) {
            Object[] s = sorters.get(i);
            String property = (String) s[1];
            String link = joinedLink(i);
            String expr = link != null ? "s" + i + property.substring(link.length())
                    : TJPQLFilterFactory.propertyExpression((Class<?>) s[0], property, alias, true);
            sb.append(i > 0 ? ", " : "").append(expr).append((Boolean) s[2] ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    /** First segment of the i-th path when it is a to-one link, else null. */
    private String joinedLink(int i) {
        Object[] s = sorters.get(i);
        String property = (String) s[1];
        int dot = property.indexOf('.');
        if (s[0] == null || dot < 0) {
            return null;
        }
        Method g = TEntity.getter((Class<?>) s[0], property.substring(0, dot));
        return g != null && (g.isAnnotationPresent(ManyToOne.class) || g.isAnnotationPresent(OneToOne.class))
                ? property.substring(0, dot) : null;
    }
}
