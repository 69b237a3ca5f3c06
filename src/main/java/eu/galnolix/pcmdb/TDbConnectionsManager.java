/*
 * Builds the application's database list from every META-INF/persistence.xml on the class path,
 * serves the databases by unit name, and writes the start time and version into each one's Konfig
 * table over plain JDBC. createDbConnectionList fills the two maps that the other methods read.
 * Until it runs, getDatabases is empty and getDatabase returns null. The synchronized methods
 * share the instance lock. registerAppRunInDatabase is not synchronized, but it works only on the
 * copy that getDatabases returns. readPersistenceUnitNames and createDbEntityCache are the points
 * where a subclass can change which units and caches are used.
 */
package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.cache.IPcmDbCache;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Connection list built at start from the persistence units of META-INF/persistence.xml: one
 * TJPADatabase per unit, named after the unit.
 */
public class TDbConnectionsManager implements IDbConnectionsManager {

    public static final String PERSISTENCE_XML = "META-INF/persistence.xml";
    /** Konfig group holding the applications' start dates and versions. */
    public static final String KONFIG_GRUPA_APLIKACJE = "Aplikacje";

    /**
     * UPDATE and INSERT together make an upsert in writeKonfig: the update runs first, and the
     * insert runs only when the update matched no row.
     */
    private static final String SQL_U_KONFIG = "UPDATE Konfig SET ParWartosc = ? WHERE ParGrupa = ? AND ParNazwa = ?";
    private static final String SQL_I_KONFIG = "INSERT INTO Konfig (ParGrupa, ParNazwa, ParWartosc) VALUES (?, ?, ?)";

    /**
     * Keyed by persistence unit name. Insertion order is kept, so getDatabases returns the units
     * in the order readPersistenceUnitNames gave them.
     */
    private final Map<String, TJPADatabase> databases = new LinkedHashMap<>();
    /**
     * Holds an entry only for units whose createDbEntityCache returned non-null, so a missing key
     * means the unit has no cache.
     */
    private final Map<String, IPcmDbCache> caches = new HashMap<>();

    @Override
    public synchronized void createDbConnectionList() {
        // Clearing both maps first makes a repeated call rebuild the list from scratch instead of
        // adding to the old one.
        databases.clear();
        caches.clear();
        // Names arrive already de-duplicated. If reading the settings failed, the loop does
        // nothing and the list stays empty.
        for (String pu : readPersistenceUnitNames()) {
            TJPADatabase db = new TJPADatabase(pu);
            databases.put(pu, db);
            IPcmDbCache cache = createDbEntityCache(db);
            if (cache != null)
                caches.put(pu, cache);
        }
    }

    /** Entity cache kept for the database; null for none. */
    protected IPcmDbCache createDbEntityCache(TJPADatabase db) {
        // The default keeps no cache for any database. A subclass overrides this to supply one.
        return null;
    }

    @Override
    public synchronized Collection<TJPADatabase> getDatabases() {
        // The values are copied while the lock is held, so a caller can iterate the result while
        // another thread rebuilds the maps. The copy is wrapped as unmodifiable, so callers cannot
        // change it.
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(databases.values()));
    }

    @Override
    public synchronized TJPADatabase getDatabase(String connectionName) {
        // An unknown name also gives null, because the map has no entry for it.
        return connectionName == null ? null : databases.get(connectionName);
    }

    @Override
    public void registerAppRunInDatabase(String parNazwaDate, String parNazwaVersion, String version) {
        // The time is formatted once, so every database gets the same text, in the JVM's default
        // time zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (TJPADatabase db : getDatabases()) {
            // Each database gets its own connection with autocommit on, so each Konfig write is
            // committed on its own. try-with-resources closes the connection even when a write
            // fails.
            try (Connection con = openConnection(db)) {
                writeKonfig(con, KONFIG_GRUPA_APLIKACJE, parNazwaDate, now);
                // A null version leaves the stored version as it was, while the start time is
                // still written.
                if (version != null)
                    writeKonfig(con, KONFIG_GRUPA_APLIKACJE, parNazwaVersion, version);
            } catch (Exception e) {
                // A failure on one database is only printed. The loop goes on with the next
                // database, and the method never throws.
                System.err.println(db.getConnectionName() + ": registerAppRunInDatabase: " + e);
            }
        }
    }

    /**
     * Sets the value of the (grupa, nazwa) row, creating the row when it does not exist. The
     * update and the insert run as separate statements on the caller's connection.
     */
    private static void writeKonfig(Connection con, String grupa, String nazwa, String wartosc) throws SQLException {
        try (PreparedStatement u = con.prepareStatement(SQL_U_KONFIG)) {
            u.setString(1, wartosc);
            u.setString(2, grupa);
            u.setString(3, nazwa);
            // A positive count means at least one matching row existed and now holds the new
            // value. If several rows match, all of them are updated and no insert follows.
            if (u.executeUpdate() > 0)
                return;
        }
        // Reached only when the update changed no row.
        try (PreparedStatement i = con.prepareStatement(SQL_I_KONFIG)) {
            i.setString(1, grupa);
            i.setString(2, nazwa);
            i.setString(3, wartosc);
            i.executeUpdate();
        }
    }

    /** Plain JDBC connection with the settings of the database (autocommit on). */
    public static Connection openConnection(TJPADatabase db) throws Exception {
        // Loads the named driver class so that it can register with DriverManager. With no driver
        // named, DriverManager must find a driver for the URL on its own.
        if (db.getDriver() != null && !db.getDriver().isEmpty())
            Class.forName(db.getDriver());
        // The caller owns the returned connection and must close it.
        return DriverManager.getConnection(db.getUrl(), db.getUserName(), db.getPswd());
    }

    /** Names of the persistence units, in file order. */
    protected Collection<String> readPersistenceUnitNames() {
        // Used as an ordered set: a unit keeps the position where it first appeared, and repeats
        // collapse. For example, units A,B in one file and B,C in another give A,B,C.
        Map<String, String> names = new LinkedHashMap<>();
        try {
            // The thread's context class loader is preferred. This class's own loader is used only
            // when the thread has none.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null)
                cl = getClass().getClassLoader();
            // getResources returns every copy of the file on the class path, for example one per
            // jar, not just the first.
            Enumeration<URL> urls = cl.getResources(PERSISTENCE_XML);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    // Namespace awareness is needed for getElementsByTagNameNS with "*" to match
                    // persistence-unit elements in any namespace.
                    f.setNamespaceAware(true);
                    NodeList units = f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "persistence-unit");
                    for (int i = 0; i < units.getLength(); i++) {
                        // DOM's getAttribute returns an empty string when the attribute is absent,
                        // so units with no name are skipped on the next line.
                        String name = ((Element) units.item(i)).getAttribute("name");
                        if (!name.isEmpty())
                            names.put(name, name);
                    }
                }
            }
        } catch (Exception e) {
            // Any error stops reading the remaining files, but the names collected so far are
            // still returned.
            System.err.println("Reading " + PERSISTENCE_XML + ": " + e);
        }
        return names.keySet();
    }
}
