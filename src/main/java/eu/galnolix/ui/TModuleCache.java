package eu.galnolix.ui;

import eu.galnolix.jpadb.TJPADatabase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Column settings of views per view and user. The session's cache collects changed settings
 * (getDatabaseCache); saveToDatabaseFromCache keeps them for the connection. No table for them
 * exists in the database, so they are kept by the application while it runs.
 */
public class TModuleCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Map<String, Map<Object, TAbstractViewModule.TColumnParams>> STORE =
            new ConcurrentHashMap<String, Map<Object, TAbstractViewModule.TColumnParams>>();

    private final Map<String, Map<Object, TAbstractViewModule.TColumnParams>> databaseCache =
            new HashMap<String, Map<Object, TAbstractViewModule.TColumnParams>>();

    private static String key(int viewId, long userId) {
        return viewId + "/" + userId;
    }

    public Map<String, Map<Object, TAbstractViewModule.TColumnParams>> getDatabaseCache() {
        return databaseCache;
    }

    /** Keeps changed settings of a view for the user until they are saved. */
    public void put(int viewId, long userId, Map<Object, TAbstractViewModule.TColumnParams> settings) {
        databaseCache.put(key(viewId, userId), settings);
    }

    public static boolean isEmpty() {
        TModuleCache c = TApplication.getViewCache();
        return c == null || c.databaseCache.isEmpty();
    }

    public static boolean isModuleInCache(int viewId, long userId) {
        TModuleCache c = TApplication.getViewCache();
        String k = key(viewId, userId);
        return STORE.containsKey(k) || (c != null && c.databaseCache.containsKey(k));
    }

    public static Map<Object, TAbstractViewModule.TColumnParams> getColumnSettings(int viewId, long userId) {
        TModuleCache c = TApplication.getViewCache();
        String k = key(viewId, userId);
        if (c != null && c.databaseCache.containsKey(k))
            return c.databaseCache.get(k);
        return STORE.get(k);
    }

    public static void saveToDatabaseFromCache(TJPADatabase db, Map<String, Map<Object, TAbstractViewModule.TColumnParams>> cache) {
        STORE.putAll(cache);
    }
}
