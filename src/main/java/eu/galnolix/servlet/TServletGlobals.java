/*
 * Holds application-wide objects in static fields: the servlet context, the parsed pcminst
 * parameters, the validator, the connections manager, the upgrade service and the scheduler.
 * Setters are plain unsynchronized assignments, and each getter returns null until its setter has
 * run. Parameter getters all go through getPcminstParamValue. getBaseURL and putOnLogIfLoggingMode
 * combine several of these fields.
 */
package eu.galnolix.servlet;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TKonfig;
import eu.galnolix.pcmdb.upgrade.IUpgradeService;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServletRequest;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Obiekty wspolne aplikacji, ustawiane przy starcie kontenera (TPCServletContextListener).
 */
public final class TServletGlobals {

    /** Katalog aplikacji poza kontenerem serwletow (testy) */
    private static final String DEFAULT_ROOT_FOLDER = "src/main/webapp/";

    /**
     * Set by TPCServletContextListener.contextInitialized.
     */
    private static ServletContext servletContext;
    private static TPcminstParameters.TParameterList parameterList;
    private static TAbstractValidator validator;
    private static IDbConnectionsManager connectionsManager;
    private static IUpgradeService dbUpgradeService;
    private static JobScheduler scheduler;

    private TServletGlobals() {
    }

    public static ServletContext getServletContext() {
        return servletContext;
    }

    public static void setServletContext(ServletContext context) {
        servletContext = context;
    }

    /**
     * Katalog aplikacji (war), zakonczony separatorem.
     */
    public static String getRootFolder() {
        // With no context, or when the container cannot map "/" to a real path, this falls back to
        // the relative development folder.
        if (servletContext == null || servletContext.getRealPath("/") == null) {
            return DEFAULT_ROOT_FOLDER;
        }
        return TPcminstParameters.withSeparator(servletContext.getRealPath("/"));
    }

    public static TPcminstParameters.TParameterList getParameterList() {
        return parameterList;
    }

    public static void setParameterList(TPcminstParameters.TParameterList list) {
        parameterList = list;
    }

    /**
     * Wartosc parametru app-param z pcminst.xml albo null.
     */
    public static String getPcminstParamValue(String name) {
        // Null both before the parameters are loaded and for names absent from the file.
        return parameterList == null ? null : parameterList.getValue(name);
    }

    public static String getMaxThreadPool() {
        // The raw string from the file; callers parse it.
        return getPcminstParamValue("maxThreadPool");
    }

    public static String getFactRowBufferSize() {
        return getPcminstParamValue("factRowBufferSize");
    }

    public static TAbstractValidator getValidator() {
        return validator;
    }

    public static void setValidator(TAbstractValidator v) {
        validator = v;
    }

    public static IDbConnectionsManager getConnectionsManager() {
        return connectionsManager;
    }

    public static void setConnectionsManager(IDbConnectionsManager manager) {
        connectionsManager = manager;
    }

    public static IUpgradeService getDbUpgradeService() {
        return dbUpgradeService;
    }

    public static void setDbUpgradeService(IUpgradeService service) {
        dbUpgradeService = service;
    }

    public static JobScheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(JobScheduler s) {
        scheduler = s;
    }

    /**
     * Adres aplikacji (bez konczacego /): adres biezacego zadania przegladarki, a poza nim (zadania
     * w tle) wpis Konfig z adresem aplikacji (parametr walidatora) w bazie danych.
     */
    public static String getBaseURL() {
        // Inside a browser request the URL is joined from the scheme, host, port, context path and
        // servlet path, with the port always included even when it is the default.
        if (VaadinService.getCurrentRequest() instanceof VaadinServletRequest) {
            HttpServletRequest r = ((VaadinServletRequest) VaadinService.getCurrentRequest()).getHttpServletRequest();
            return r.getScheme() + "://" + r.getServerName() + ":" + r.getServerPort() + r.getContextPath() + r.getServletPath();
        }
        if (validator != null && connectionsManager != null) {
            // Outside a request, this takes the first database whose Konfig entry (group and name
            // from the validator) is non-blank and strips one trailing slash; a query failing in
            // one database is logged and the next one is tried.
            for (TJPADatabase db : connectionsManager.getDatabases()) {
                try {
                    TKonfig k = (TKonfig) db.getNamedQuerySingleResult("TKonfig.ByGroupAndName",
                            new Object[] { validator.getURLParamGroup(), validator.getURLParamName() });
                    if (k != null && k.getParWartosc() != null && !k.getParWartosc().trim().isEmpty()) {
                        String url = k.getParWartosc().trim();
                        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                    }
                } catch (RuntimeException e) {
                    putOnLogIfLoggingMode(e);
                }
            }
        }
        // Null when there is no request and no database yields a value.
        return null;
    }

    /**
     * Tryb logowania: parametr "log" z pcminst.xml rowny 1.
     */
    public static boolean isLoggingMode() {
        // Any other value, an absent parameter or unloaded parameters turn logging off.
        return "1".equals(getPcminstParamValue("log"));
    }

    public static void putOnLogIfLoggingMode(Throwable e) {
        if (!isLoggingMode()) {
            return;
        }
        if (servletContext != null) {
            // Logs through the container when a context is set, otherwise to standard error.
            servletContext.log(e.getMessage(), e);
        } else {
            e.printStackTrace();
        }
    }
}
