package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.TJPADatabase;

import java.util.Collection;

/**
 * List of the application's database connections (one per persistence unit).
 */
public interface IDbConnectionsManager {

    /** Builds the connection list from the connection settings (META-INF/persistence.xml). */
    void createDbConnectionList();

    /** All connections, in the order of the settings. */
    Collection<TJPADatabase> getDatabases();

    /** Connection of the given name (persistence unit name) or null. */
    TJPADatabase getDatabase(String connectionName);

    /**
     * Writes the date of this start and the application's version into the Konfig table of every
     * database (group {@link TDbConnectionsManager#KONFIG_GRUPA_APLIKACJE}).
     */
    void registerAppRunInDatabase(String parNazwaDate, String parNazwaVersion, String version);
}
