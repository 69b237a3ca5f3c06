/*
 * Reads the main attributes of the web application's META-INF/MANIFEST.MF through the servlet
 * context once and serves them as trimmed strings. The four public getters each pass one attribute
 * name to the shared synchronized lookup. A missing attribute, a missing file or no context yet
 * all yield an empty string.
 */
package eu.galnolix.servlet;

import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

/**
 * Nazwa, wersja, data i producent aplikacji z pliku META-INF/MANIFEST.MF archiwum war.
 */
public final class TManifestInfo {

    public static final String ATTR_NAME = "Implementation-Title";
    public static final String ATTR_VERSION = "Implementation-Version";
    public static final String ATTR_VENDOR = "Implementation-Vendor";
    /** Data zbudowania w postaci yyyyMMdd */
    public static final String ATTR_DATE = "Build-Date";

    /**
     * Loaded lazily by get and kept for the life of the class; it stays null until a servlet
     * context is available.
     */
    private static Attributes attributes;

    private TManifestInfo() {
    }

    private static synchronized String get(String name) {
        if (attributes == null) {
            ServletContext ctx = TServletGlobals.getServletContext();
            if (ctx == null) {
                return "";
            }
            // Set before reading, so a missing or unreadable manifest is cached as empty and never
            // read again; only a null context leaves it null for a later retry.
            attributes = new Attributes();
            try (InputStream in = ctx.getResourceAsStream("/META-INF/MANIFEST.MF")) {
                if (in != null) {
                    attributes = new Manifest(in).getMainAttributes();
                }
            } catch (Exception e) {
                TServletGlobals.putOnLogIfLoggingMode(e);
            }
        }
        String v = attributes.getValue(name);
        return v == null ? "" : v.trim();
    }

    public static String getAppName() {
        return get(ATTR_NAME);
    }

    public static String getVersion() {
        return get(ATTR_VERSION);
    }

    public static String getAppVendor() {
        return get(ATTR_VENDOR);
    }

    public static String getAppDateYYYYMMDD() {
        return get(ATTR_DATE);
    }
}
