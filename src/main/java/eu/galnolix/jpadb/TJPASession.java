package eu.galnolix.jpadb;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;

/**
 * One EntityManager of a TJPADatabase with its transaction. Native SQL takes its values as
 * parameters ?1, ?2, ... bound in order.
 */
public class TJPASession {

    /** Code run inside a transaction (TJPADatabase.runInTransaction). */
    public interface ITransactionCode {
        void runCode(TJPASession session) throws Exception;
    }

    /** Outcome of a transaction. */
    public static class TTransactionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String message;
        private boolean success;
        private Exception exception;

        public TTransactionInfo() {
        }

        public TTransactionInfo(String message, boolean success) {
            this.message = message;
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public TTransactionInfo setMessage(String message) {
            this.message = message;
            return this;
        }

        public boolean isSuccess() {
            return success;
        }

        public TTransactionInfo setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Exception getException() {
            return exception;
        }

        public TTransactionInfo setException(Exception exception) {
            this.exception = exception;
            return this;
        }
    }

    /** Aggregates of container columns (total rows). */
    public enum AggregateFunction {
        SUM, AVG, CUSTOM_EXPRESSION
    }

    /** Alias of the entity in queries built here; "???" and "this" in aggregate expressions stand for it. */
    public static final String ALIAS = "e";

    /** ?n, or '?n' (quoted: the value is bound as its text, as the callers put dates there). */
    private static final Pattern PARAM = Pattern.compile("('?)\\?(\\d+)\\1");
    // one element of a comma separated list of numbers (checked per element: a regex over the
    // whole list recurses per element and overflows the stack on lists of 1000 ids)
    private static final Pattern NUMBER = Pattern.compile("\\s*-?\\d+\\s*");
    private static final Pattern SELECT_TOP = Pattern.compile("(?is)^\\s*select\\s+(distinct\\s+)?top\\b.*");
    private static final Pattern SELECT = Pattern.compile("(?is)^(\\s*select\\s+(distinct\\s+)?)(.*)");

    private final TJPADatabase database;
    private final EntityManager em;

    public TJPASession(TJPADatabase database, EntityManager em) {
        this.database = database;
        this.em = em;
    }

    public TJPADatabase getDatabase() {
        return database;
    }

    public EntityManager getEntityManager() {
        return em;
    }

    public void startTransaction() {
        em.getTransaction().begin();
    }

    public void commit() {
        em.getTransaction().commit();
    }

    public void rollback() {
        if (em.getTransaction().isActive()) {
            em.getTransaction().rollback();
        }
    }

    public void close() {
        if (em.isOpen()) {
            rollback();
            em.close();
        }
    }

    // ---- entities

    public <T> T getEntity(Class<T> type, Object id) {
        if (id == null) {
            return null;
        }
        return em.find(type, toIdType(type, id));
    }

    /** Entities of the type chosen by the filter, in the sorter's order (both may be null). */
    @SuppressWarnings("unchecked")
    public <T> List<T> getEntityList(Class<? extends T> type, IJPQLFilter filter, TJPQLSorter sorter) {
        return createQuery(ALIAS, type, filter, sorter).getResultList();
    }

    /** First entity of getEntityList or null. */
    @SuppressWarnings("unchecked")
    public <T> T getFirstEntity(Class<? extends T> type, IJPQLFilter filter, TJPQLSorter sorter) {
        List<T> l = createQuery(ALIAS, type, filter, sorter).setMaxResults(1).getResultList();
        return l.isEmpty() ? null : l.get(0);
    }

    /** Ids of the entities chosen by the filter. */
    @SuppressWarnings("unchecked")
    public <X> List<X> getEntityIdList(Class<?> type, IJPQLFilter filter, TJPQLSorter sorter) {
        String idProperty = TEntity.getIdPropertyName(type);
        return createQuery(ALIAS + "." + idProperty, type, filter, sorter).getResultList();
    }

    /** Number of entities chosen by the filter. */
    public int getCountOfEntities(Class<?> type, IJPQLFilter filter) {
        return ((Number) createQuery("COUNT(" + ALIAS + ")", type, filter, null).getSingleResult()).intValue();
    }

    /**
     * Ids of the tree roots of an @ATreeStructure entity: its rootIdsQueryName query when there
     * is no filter, else the entities whose parentIdProperty is null (or that meet
     * rootIdsFilterClause, "???" = alias) and the filter.
     */
    @SuppressWarnings("unchecked")
    public <X> List<X> getRootEntityIdList(Class<?> type, IJPQLFilter filter, TJPQLSorter sorter) {
        ATreeStructure ts = type.getAnnotation(ATreeStructure.class);
        if (filter == null && sorter == null && !ts.rootIdsQueryName().isEmpty()) {
            return (List<X>) getNamedQueryResultList(ts.rootIdsQueryName());
        }
        String clause = ts.rootIdsFilterClause().isEmpty() ? "???." + ts.parentIdProperty() + " IS NULL"
                : ts.rootIdsFilterClause();
        return getEntityIdList(type, TJPQLFilterFactory.and(new TClauseFilter(clause), filter), sorter);
    }

    /** Ids of the children of parentId (childrenIdsQueryName without filter, else parentIdProperty = parentId). */
    @SuppressWarnings("unchecked")
    public <X> List<X> getChildrenIdsOfEntity(Class<?> type, Object parentId, IJPQLFilter filter, TJPQLSorter sorter) {
        ATreeStructure ts = type.getAnnotation(ATreeStructure.class);
        if (filter == null && sorter == null && !ts.childrenIdsQueryName().isEmpty()) {
            return (List<X>) getNamedQueryResultList(ts.childrenIdsQueryName(), parentId);
        }
        return getEntityIdList(type, TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(type, ts.parentIdProperty(), parentId), filter), sorter);
    }

    /**
     * One value per property: fnc(e.property), or for CUSTOM_EXPRESSION the expression of
     * customExpressions ("???" and "this" = alias), over the entities chosen by the filter.
     */
    public List<Object> getAggregatesForEntities(Class<?> type, IJPQLFilter filter, Object[] propertyIds,
            AggregateFunction[] functions, Map<Object, String> customExpressions) {
        List<Object> result = new ArrayList<>();
        if (propertyIds == null || propertyIds.length == 0) {
            return result;
        }
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < propertyIds.length; i++) {
            String expr;
            if (functions[i] == AggregateFunction.CUSTOM_EXPRESSION) {
                expr = customExpressions.get(propertyIds[i]).replace("???", ALIAS).replaceAll("\\bthis\\.", ALIAS + ".");
            } else {
                expr = functions[i] + "(" + TJPQLFilterFactory.propertyExpression(type, propertyIds[i].toString(), ALIAS, false) + ")";
            }
            select.append(i > 0 ? ", " : "").append(expr);
        }
        Object r = createQuery(select.toString(), type, filter, null).getSingleResult();
        if (r instanceof Object[]) {
            for (Object o : (Object[]) r) {
                result.add(o);
            }
        } else {
            result.add(r);
        }
        return result;
    }

    /** Condition given as JPQL text ("???." = alias of the entity). */
    static class TClauseFilter implements IJPQLFilter {
        private static final long serialVersionUID = 1L;
        private final String clause;

        TClauseFilter(String clause) {
            this.clause = clause;
        }

        @Override
        public String getJpql(String alias, List<Object> params) {
            return clause.replace("???.", alias + ".");
        }
    }

    /** Query "SELECT select FROM Type e WHERE filter ORDER BY sorter". */
    Query createQuery(String select, Class<?> type, IJPQLFilter filter, TJPQLSorter sorter) {
        List<Object> params = new ArrayList<>();
        StringBuilder jpql = new StringBuilder("SELECT ").append(select).append(" FROM ")
                .append(getEntityName(type)).append(' ').append(ALIAS);
        if (sorter != null) {
            jpql.append(sorter.getJoins(ALIAS));
        }
        if (filter != null) {
            jpql.append(" WHERE ").append(filter.getJpql(ALIAS, params));
        }
        if (sorter != null) {
            jpql.append(sorter.getJpql(ALIAS));
        }
        Query q = em.createQuery(jpql.toString());
        for (int i = 0; i < params.size(); i++) {
            q.setParameter(i + 1, params.get(i));
        }
        return q;
    }

    public <T> T insertEntity(T entity) {
        em.persist(entity);
        em.flush();
        return entity;
    }

    public <T> T updateEntity(T entity) {
        T merged = em.merge(entity);
        em.flush();
        return merged;
    }

    // ---- JPQL and native queries

    public List<?> getJPQLResultList(String jpql, Object... params) {
        Query q = em.createQuery(jpql);
        for (int i = 0; params != null && i < params.length; i++) {
            q.setParameter(i + 1, params[i]);
        }
        return q.getResultList();
    }

    public Object getNamedQuerySingleResult(String name, Object... params) {
        Query q = em.createNamedQuery(name);
        for (int i = 0; params != null && i < params.length; i++) {
            q.setParameter(i + 1, params[i]);
        }
        List<?> l = q.getResultList();
        return l.isEmpty() ? null : l.get(0);
    }

    List<?> getNamedQueryResultList(String name, Object... params) {
        Query q = em.createNamedQuery(name);
        for (int i = 0; params != null && i < params.length; i++) {
            q.setParameter(i + 1, params[i]);
        }
        return q.getResultList();
    }

    /** Rows of a native query: Object for one column, Object[] for more. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getNativeQueryResultList(String sql, Object... params) {
        return createNativeQuery(sql, params).getResultList();
    }

    /** First column of the first row, or null. */
    public Object getNativeQuerySingleResult(String sql, Object... params) {
        List<?> l = createNativeQuery(sql, params).setMaxResults(1).getResultList();
        if (l.isEmpty()) {
            return null;
        }
        Object r = l.get(0);
        return r instanceof Object[] ? ((Object[]) r)[0] : r;
    }

    /** Executes an update / DDL statement; number of rows changed. */
    public int executeNativeQuery(String sql, Object... params) {
        return createNativeQuery(sql, params).executeUpdate();
    }

    Query createNativeQuery(String sql, Object... params) {
        List<Object> values = new ArrayList<>();
        Query q = em.createNativeQuery(bindParams(sql, params, values, true));
        for (int i = 0; i < values.size(); i++) {
            q.setParameter(i + 1, values.get(i));
        }
        return q;
    }

    /** Runs the query in a transaction that is rolled back; tells whether the database accepts it. */
    public TTransactionInfo testQuery(String sql) {
        boolean ownTransaction = !em.getTransaction().isActive();
        try {
            startTransaction();
            createNativeQuery(sql).setMaxResults(1).getResultList();
            return new TTransactionInfo("", true);
        } catch (Exception e) {
            return new TTransactionInfo(e.getMessage(), false).setException(e);
        } finally {
            if (ownTransaction) {
                rollback();
            }
        }
    }

    /**
     * Renumbers ?n of sql in order of appearance (as "?position" when numbered, else as JDBC "?") and puts
     * the values in that order into values. A collection, or a text of comma separated numbers,
     * standing inside "IN (" becomes one parameter per element. java.util.Date goes as Timestamp.
     */
    static String bindParams(String sql, Object[] params, List<Object> values, boolean numbered) {
        if (params == null) {
            params = new Object[0];
        }
        Matcher m = PARAM.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = Integer.parseInt(m.group(2));
            if (n < 1 || n > params.length) {
                throw new IllegalArgumentException("Brak wartości parametru ?" + n + " zapytania: " + sql);
            }
            Object v = params[n - 1];
            Collection<?> list = null;
            if (!m.group(1).isEmpty()) {
                v = v == null ? null : String.valueOf(v);
            } else if (v instanceof Collection && insideIn(sql, m.start())) {
                list = (Collection<?>) v;
            } else if (v instanceof String && insideIn(sql, m.start()) && isNumberList((String) v)) {
                List<Object> nums = new ArrayList<>();
                for (String s : ((String) v).split(",")) {
                    nums.add(Long.valueOf(s.trim()));
                }
                list = nums;
            }
            StringBuilder rep = new StringBuilder();
            if (list != null) {
                if (list.isEmpty()) {
                    rep.append("NULL");
                }
                for (Object o : list) {
                    values.add(jdbcValue(o));
                    rep.append(rep.length() > 0 ? ", " : "").append(numbered ? "?" + values.size() : "?");
                }
            } else {
                values.add(jdbcValue(v));
                rep.append(numbered ? "?" + values.size() : "?");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean isNumberList(String s) {
        for (String part : s.split(",", -1)) {
            if (!NUMBER.matcher(part).matches()) {
                return false;
            }
        }
        return true;
    }

    private static boolean insideIn(String sql, int pos) {
        String before = sql.substring(0, pos).replaceAll("\\s+", "").toUpperCase();
        return before.endsWith("IN(");
    }

    private static Object jdbcValue(Object v) {
        if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)
                && !(v instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof TEntity.IEnumType) {
            return ((TEntity.IEnumType) v).getValue();
        }
        return v;
    }

    // ---- helpers used by containers and reports

    public static String getEntityName(Class<?> type) {
        Entity e = type.getAnnotation(Entity.class);
        return e != null && !e.name().isEmpty() ? e.name() : type.getSimpleName();
    }

    static Object toIdType(Class<?> type, Object id) {
        Method g = TEntity.getIdGetter(type);
        if (g == null || !(id instanceof Number)) {
            return id;
        }
        Class<?> t = g.getReturnType();
        Number n = (Number) id;
        if (t == Long.class || t == long.class) {
            return n.longValue();
        } else if (t == Integer.class || t == int.class) {
            return n.intValue();
        } else if (t == Short.class || t == short.class) {
            return n.shortValue();
        }
        return id;
    }

    /**
     * Limits a free SELECT to max rows: SQL Server's "TOP max" after SELECT [DISTINCT], unless
     * it already has TOP. (JDBCEngine turns TOP into a row limit on MariaDB.)
     */
    public static String insertTopIfNotExists(String query, int max) {
        if (query == null || SELECT_TOP.matcher(query).matches()) {
            return query;
        }
        Matcher m = SELECT.matcher(query);
        if (!m.matches()) {
            return query;
        }
        return m.group(1) + "TOP " + max + " " + m.group(3);
    }

    // ---- aggregate expressions of container totals ("???" = alias of the entity)

    public static String createJpqlAggregateForQuotient(String numerator, String denominator) {
        return "CASE WHEN SUM(???." + denominator + ") = 0 THEN 0 ELSE SUM(???." + numerator
                + ") / SUM(???." + denominator + ") END";
    }

    public static String createJpqlAggregateForQuotient_MYSQL(String numerator, String denominator) {
        return "CASE WHEN SUM(???." + denominator + ") = 0 THEN 0 ELSE (1.0 * SUM(???." + numerator
                + ")) / SUM(???." + denominator + ") END";
    }

    /** 100 * part / whole (e.g. margin in percent of sales). */
    public static String createJpqlAggregateForPercentage(String part, String whole) {
        return "CASE WHEN SUM(???." + whole + ") = 0 THEN 0 ELSE 100 * SUM(???." + part
                + ") / SUM(???." + whole + ") END";
    }

    public static String createJpqlAggregateForPercentage_MYSQL(String part, String whole) {
        return "CASE WHEN SUM(???." + whole + ") = 0 THEN 0 ELSE (100.0 * SUM(???." + part
                + ")) / SUM(???." + whole + ") END";
    }

    /** 100 * margin / (sales - margin): margin "od stu" (on cost). */
    public static String createJpqlAggregateForPercentageOdStu(String margin, String sales) {
        return "CASE WHEN (SUM(???." + sales + ") - SUM(???." + margin + ")) = 0 THEN 0 ELSE 100 * SUM(???."
                + margin + ") / (SUM(???." + sales + ") - SUM(???." + margin + ")) END";
    }

    public static String createJpqlAggregateForPercentageOdStu_MYSQL(String margin, String sales) {
        return "CASE WHEN (SUM(???." + sales + ") - SUM(???." + margin + ")) = 0 THEN 0 ELSE (100.0 * SUM(???."
                + margin + ")) / (SUM(???." + sales + ") - SUM(???." + margin + ")) END";
    }

    /** 100 * (after - before) / before. */
    public static String createJpqlAggregateForRelativeChange(String before, String after) {
        return "CASE WHEN SUM(???." + before + ") = 0 THEN 0 ELSE 100 * (SUM(???." + after + ") - SUM(???."
                + before + ")) / SUM(???." + before + ") END";
    }
}
