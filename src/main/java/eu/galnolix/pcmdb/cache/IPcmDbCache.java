package eu.galnolix.pcmdb.cache;

/**
 * Cache of entities read from one database, kept by the connections manager.
 */
public interface IPcmDbCache {

    /** Drops everything held, so the next reads go to the database. */
    void clear();
}
