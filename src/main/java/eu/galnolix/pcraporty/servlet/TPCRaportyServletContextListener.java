/*
 * Initializes the reporting application at container startup by filling TServletGlobals in a fixed
 * order: servlet context, parameters from pcminst.xml, validator, database connections, schema
 * upgrades, then the Quartz job scheduler. Each step relies on what earlier steps stored, since
 * later code reads the servlet context and connection manager from the globals. The protected
 * hooks at the end supply the application-specific connection manager, upgrade service, validator
 * and configuration entry names to the base listener.
 */
package eu.galnolix.pcraporty.servlet;

import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.upgrade.IUpgradeService;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.dbupgrade.TPCRaportyUpgradeService;
import eu.galnolix.servlet.TAbstractValidator;
import eu.galnolix.servlet.TPCServletContextListener;
import eu.galnolix.servlet.TPcminstParameters;
import eu.galnolix.servlet.TServletGlobals;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * Inicjalizacja aplikacji PCRaporty - posluchacz na starcie kontenera
 */
public class TPCRaportyServletContextListener extends TPCServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {
		// A JVM-wide system property, so it is visible to every application in the same JVM.
		System.setProperty("vaadin.charts.developer.license", "YOUR-VAADIN-CHARTS-LICENSE-KEY");
		
		// obiekty zwiazane z srodowiskiem serwera aplikacyjnego
		ServletContext servletContext = contextEvent.getServletContext();
		// Must be first: TApplicationContextHelper's static initialization and other later code
		// read the servlet context from TServletGlobals.
		TServletGlobals.setServletContext(servletContext);
		// pobierz parametry aplikacji
		TPcminstParameters p = new TPCRaportyPcminstParameters();
		// The real path of "/" is the web application root in which WEB-INF/pcminst.xml is read or
		// created.
		TServletGlobals.setParameterList(p.getParameters(servletContext.getRealPath("/")));

		// obiekty zwiazane ze srodowiskiem serwletu
        // walidator czasowy		
		TServletGlobals.setValidator(createValidator());        
        // utworzenie listy zrodel danych
        IDbConnectionsManager dbManager = createDbConnectionsManager();
        if (dbManager != null) {
            TServletGlobals.setConnectionsManager(dbManager);
            // The manager is published before the connection list is built, and the application
            // run is recorded only after that list exists.
            dbManager.createDbConnectionList();
            registerAppRunInDatabase(dbManager);
        }
		// wykonaj inicjalizacje bazy danych
        IUpgradeService upgradeService = createUpgradeService(dbManager, contextEvent.getServletContext().getRealPath("/"));
        if (upgradeService != null) {
            TServletGlobals.setDbUpgradeService(upgradeService);
            upgradeService.startUpgrades();
        }
        //utworzenie obiektu do obslugi zlecania zadan (Quartz)
        try {
            // Created last, so jobs cannot start before the upgrades have run. On failure the
            // error is logged only in logging mode, and startup continues without a scheduler.
            TPCRaportyJobScheduler scheduler = new TPCRaportyJobScheduler(dbManager);
            TServletGlobals.setScheduler(scheduler);
            scheduler.start();
        } catch (Exception e) {
           TServletGlobals.putOnLogIfLoggingMode(e);
        }
	}

    @Override
    protected IDbConnectionsManager createDbConnectionsManager() {
        return new TPCRaportyDbConnectionsManager();
    }
    
    @Override
	protected IUpgradeService createUpgradeService(IDbConnectionsManager dbmanager, String rootFolder) {
        return new TPCRaportyUpgradeService(dbmanager, rootFolder);
	}

    @Override
   	protected TAbstractValidator createValidator() {
   		return new TPCRaportyValidator();
   	}

	@Override
	protected String getParNazwaForDateKonfigEntry() {
		return "PCRaportyDate";
	}
	
	@Override
	protected String getParNazwaForVersionKonfigEntry() {
		return "PCRaportyVersion";
	}	
}
