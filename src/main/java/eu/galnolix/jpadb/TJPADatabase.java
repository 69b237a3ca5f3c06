/*
 * Wraps one JPA persistence unit. At construction its settings are read from every
 * META-INF/persistence.xml on the class path; its EntityManagerFactory is created on the first
 * createJPASession. Each shortcut opens a fresh TJPASession, makes one call and closes the session
 * in finally, so no persistence context is shared between calls; insertEntity, updateEntity and
 * executeNativeQuery also wrap their call in a transaction. runInTransaction runs several
 * operations in one session and transaction and turns a failure into a TTransactionInfo instead of
 * an exception. isCentrala and getDemoExpirationDate read Konfig through the same native-query
 * shortcut.
 */
package eu.galnolix.jpadb;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One database connection: the persistence unit of META-INF/persistence.xml with the same name.
 * Each method working on the database opens its own TJPASession and closes it.
 */
public class TJPADatabase {

    private static final Logger LOG = Logger.getLogger(TJPADatabase.class.getName());

    public static final String PERSISTENCE_XML = "META-INF/persistence.xml";
    public static final String P_DRIVER = "javax.persistence.jdbc.driver";
    public static final String P_URL = "javax.persistence.jdbc.url";
    public static final String P_USER = "javax.persistence.jdbc.user";
    public static final String P_PASSWORD = "javax.persistence.jdbc.password";

    /**
     * Positional parameters: ?1 is the group and ?2 the parameter name.
     */
    private static final String SQL_KONFIG = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = ?1 AND ParNazwa = ?2";

    private final String connectionName;
    /**
     * Holds only the matching unit's properties; it is empty if no unit was found or reading
     * failed, and then the getters below return null.
     */
    private final Map<String, String> properties;
    /**
     * Created on first use and kept for the life of this object.
     */
    private EntityManagerFactory emf;
    /**
     * Null until the first isCentrala call reads it.
     */
    private Boolean centrala;

    public TJPADatabase(String persistenceUnitName) {
        this.connectionName = persistenceUnitName;
        this.properties = readUnitProperties(persistenceUnitName);
    }

    /** Name of the connection = name of the persistence unit. */
    public String getConnectionName() {
        return connectionName;
    }

    public String getDriver() {
        return properties.get(P_DRIVER);
    }

    public String getUrl() {
        return properties.get(P_URL);
    }

    public String getUserName() {
        return properties.get(P_USER);
    }

    public String getPswd() {
        return properties.get(P_PASSWORD);
    }

    public boolean isMariaDB() {
        // Case-insensitive prefix check; a missing URL counts as not MariaDB. MySQL URLs count
        // too, so both get the NOW() form in getServerTime.
        String url = getUrl() == null ? "" : getUrl().toLowerCase();
        return url.startsWith("jdbc:mariadb:") || url.startsWith("jdbc:mysql:");
    }

    /** HQ database: Konfig _ModulyDod / CentralaSieci = '1'. Read once. */
    public synchronized boolean isCentrala() {
        if (centrala == null) {
            Object v = getNativeQuerySingleResult(SQL_KONFIG, "_ModulyDod", "CentralaSieci");
            // Only the text 1, after trimming, is true; a missing row (null) or any other value is
            // false. The method is synchronized so concurrent first calls set the cache once, and
            // later changes to Konfig are not seen.
            centrala = v != null && "1".equals(v.toString().trim());
        }
        return centrala;
    }

    /** The demo expiry date of the application's licence entry (yyyy-MM-dd), shown in the about box; null where there is none. */
    public String getDemoExpirationDate() {
        Object v = getNativeQuerySingleResult(SQL_KONFIG, "_ModulyDod", eu.galnolix.servlet.TServletGlobals.getValidator().getAppDateDemoParamName());
        String s = v == null ? "" : v.toString().trim();
        // Keeps the first eight characters as groups of four, two and two joined by hyphens
        // (abcdefgh gives abcd-ef-gh); a missing value or one shorter than eight gives null.
        return s.length() < 8 ? null : s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
    }

    public Date getServerTime() {
        // The current-time query depends on the dialect; every URL that is not MariaDB or MySQL
        // gets the GETDATE() form.
        Object v = getNativeQuerySingleResult(isMariaDB() ? "SELECT NOW()" : "SELECT GETDATE()");
        // Copied into a plain Date, so a driver subtype such as Timestamp is not passed on; a
        // result that is not a Date falls back to this machine's clock.
        return v instanceof Date ? new Date(((Date) v).getTime()) : new Date();
    }

    private synchronized EntityManagerFactory getEntityManagerFactory() {
        // Synchronized so concurrent first sessions do not build two factories.
        if (emf == null) {
            emf = Persistence.createEntityManagerFactory(connectionName);
        }
        return emf;
    }

    public TJPASession createJPASession() {
        // Every session gets its own EntityManager from the shared factory, and the caller must
        // close it.
        return new TJPASession(this, getEntityManagerFactory().createEntityManager());
    }

    // ---- one-session shortcuts

    public <T> T getEntity(Class<T> type, Object id) {
        TJPASession se = createJPASession();
        try {
            // The result is returned after the finally block closes the session, so callers hold
            // objects whose session is closed.
            return se.getEntity(type, id);
        } finally {
            se.close();
        }
    }

    public <T> List<T> getEntityList(Class<? extends T> type, IJPQLFilter filter, TJPQLSorter sorter) {
        TJPASession se = createJPASession();
        try {
            return se.getEntityList(type, filter, sorter);
        } finally {
            se.close();
        }
    }

    public <X> List<X> getEntityIdList(Class<?> type, IJPQLFilter filter, TJPQLSorter sorter) {
        TJPASession se = createJPASession();
        try {
            return se.getEntityIdList(type, filter, sorter);
        } finally {
            se.close();
        }
    }

    public Object getNamedQuerySingleResult(String name, Object... params) {
        TJPASession se = createJPASession();
        try {
            return se.getNamedQuerySingleResult(name, params);
        } finally {
            se.close();
        }
    }

    public <T> List<T> getNativeQueryResultList(String sql, Object... params) {
        TJPASession se = createJPASession();
        try {
            return se.getNativeQueryResultList(sql, params);
        } finally {
            se.close();
        }
    }

    /** Same as getNativeQueryResultList. */
    public <T> List<T> getSQLResultList(String sql, Object... params) {
        return getNativeQueryResultList(sql, params);
    }

    public Object getNativeQuerySingleResult(String sql, Object... params) {
        TJPASession se = createJPASession();
        try {
            return se.getNativeQuerySingleResult(sql, params);
        } finally {
            se.close();
        }
    }

    public int getCountOfEntities(Class<?> type, IJPQLFilter filter) {
        TJPASession se = createJPASession();
        try {
            return se.getCountOfEntities(type, filter);
        } finally {
            se.close();
        }
    }

    /** Executes an update statement in its own transaction; rows changed. */
    public int executeNativeQuery(String sql, Object... params) {
        TJPASession se = createJPASession();
        try {
            se.startTransaction();
            // Exceptions reach the caller; commit runs only when the statement succeeds, and the
            // session is closed either way.
            int n = se.executeNativeQuery(sql, params);
            se.commit();
            return n;
        } finally {
            se.close();
        }
    }

    /** Inserts the entity in its own transaction. */
    public <T> T insertEntity(T entity) {
        TJPASession se = createJPASession();
        try {
            se.startTransaction();
            se.insertEntity(entity);
            se.commit();
            return entity;
        } finally {
            se.close();
        }
    }

    /** Saves the entity in its own transaction; returns the saved copy. */
    public <T> T updateEntity(T entity) {
        TJPASession se = createJPASession();
        try {
            se.startTransaction();
            // Callers must use the returned copy, which can be a different object from the
            // argument.
            T merged = se.updateEntity(entity);
            se.commit();
            return merged;
        } finally {
            se.close();
        }
    }

    // ---- transactions

    /** Runs code in a transaction; false (and the error logged) when it failed. */
    public boolean runInTransaction(TJPASession.ITransactionCode code) {
        // The empty success message is thrown away and only the flag is returned.
        return runInTransaction(code, "").isSuccess();
    }

    /** Runs code in a transaction; on success the info carries successMessage. */
    public TJPASession.TTransactionInfo runInTransaction(TJPASession.ITransactionCode code, String successMessage) {
        TJPASession se = null;
        // createJPASession sits inside the try, so a factory failure is also reported as a failed
        // info; se then stays null, hence the null check in finally.
        try {
            se = createJPASession();
            se.startTransaction();
            code.runCode(se);
            se.commit();
            return new TJPASession.TTransactionInfo(successMessage, true);
        } catch (Exception e) {
            LOG.log(Level.WARNING, connectionName + ": transakcja nieudana", e);
            String msg = e.getMessage();
            // Walks the cause chain, keeps the deepest non-null message and stops at a cause that
            // refers to itself: for e caused by B (message x) caused by C (no message), the result
            // is x.
            for (Throwable t = e.getCause(); t != null && t != t.getCause(); t = t.getCause()) {
                if (t.getMessage() != null) {
                    msg = t.getMessage();
                }
            }
            // The original exception travels with the info for callers that need more than the
            // message.
            return new TJPASession.TTransactionInfo(msg, false).setException(e);
        } finally {
            if (se != null) {
                se.close();
            }
        }
    }

    @Override
    public String toString() {
        return connectionName;
    }

    /** javax.persistence.jdbc.* (and other) properties of the unit in META-INF/persistence.xml. */
    static Map<String, String> readUnitProperties(String unitName) {
        Map<String, String> props = new HashMap<>();
        try {
            // The context class loader comes first so the deployed application's resources are
            // found; the class's own loader is the fallback.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                cl = TJPADatabase.class.getClassLoader();
            }
            Enumeration<URL> urls = cl.getResources(PERSISTENCE_XML);
            // Every persistence.xml on the class path is searched in order, and the early return
            // below makes the first unit with this name win.
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    // Namespace awareness is required for getElementsByTagNameNS; the wildcard *
                    // matches the element in any namespace.
                    f.setNamespaceAware(true);
                    NodeList units = f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "persistence-unit");
                    for (int i = 0; i < units.getLength(); i++) {
                        Element unit = (Element) units.item(i);
                        if (!unitName.equals(unit.getAttribute("name"))) {
                            continue;
                        }
                        NodeList ps = unit.getElementsByTagNameNS("*", "property");
                        for (int j = 0; j < ps.getLength(); j++) {
                            Element p = (Element) ps.item(j);
                            // A repeated property name keeps its last value; a missing attribute
                            // reads as an empty string.
                            props.put(p.getAttribute("name"), p.getAttribute("value"));
                        }
                        return props;
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure is logged instead of thrown, and the properties gathered so
            // far are returned.
            LOG.log(Level.WARNING, "Odczyt " + PERSISTENCE_XML, e);
        }
        return props;
    }
}
