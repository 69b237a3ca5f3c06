package eu.galnolix.servlet;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.upgrade.IUpgradeService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Baza posluchacza startu aplikacji. Podklasa aplikacji wykonuje inicjalizacje w
 * contextInitialized; przy zamknieciu kontenera zatrzymywany jest harmonogram zadan.
 */
public abstract class TPCServletContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent contextEvent) {
        TServletGlobals.setServletContext(contextEvent.getServletContext());
    }

    @Override
    public void contextDestroyed(ServletContextEvent contextEvent) {
        JobScheduler scheduler = TServletGlobals.getScheduler();
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    protected abstract IDbConnectionsManager createDbConnectionsManager();

    protected abstract IUpgradeService createUpgradeService(IDbConnectionsManager dbmanager, String rootFolder);

    protected abstract TAbstractValidator createValidator();

    /** Nazwa wpisu Konfig z data uruchomionej wersji aplikacji */
    protected abstract String getParNazwaForDateKonfigEntry();

    /** Nazwa wpisu Konfig z numerem uruchomionej wersji aplikacji */
    protected abstract String getParNazwaForVersionKonfigEntry();

    /**
     * Zapisuje w kazdej bazie date uruchomienia i wersje aplikacji (z MANIFEST.MF).
     */
    protected void registerAppRunInDatabase(IDbConnectionsManager dbManager) {
        try {
            dbManager.registerAppRunInDatabase(getParNazwaForDateKonfigEntry(), getParNazwaForVersionKonfigEntry(),
                    TManifestInfo.getVersion());
        } catch (Exception e) {
            TServletGlobals.putOnLogIfLoggingMode(e);
        }
    }
}
