/*
 * Database connection manager that keeps all inherited behaviour but supplies no entity cache for
 * any database.
 */
package eu.galnolix.pcraporty.servlet;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.TDbConnectionsManager;
import eu.galnolix.pcmdb.cache.IPcmDbCache;

public class TPCRaportyDbConnectionsManager extends TDbConnectionsManager {

    @Override
    protected IPcmDbCache createDbEntityCache(TJPADatabase db) {
        return null;
    }
    
}
