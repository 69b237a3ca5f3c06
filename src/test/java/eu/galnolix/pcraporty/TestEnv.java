package eu.galnolix.pcraporty;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.servlet.TPCRaportyServletContextListener;
import eu.galnolix.servlet.TServletGlobals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * Starts the program once per test run as the servlet container does: a copy of src/main/webapp
 * in target/test-webapp is the web application's folder, and the real context listener reads
 * pcminst.xml, builds the connections to the MariaDB sample databases, upgrades them and starts
 * the scheduler. Every test then works on the connections "centrala" (HQ) and "magazyn".
 */
public final class TestEnv {

    public static final Path WEBAPP = Paths.get("target", "test-webapp").toAbsolutePath();
    private static boolean started;

    private TestEnv() {
    }

    public static synchronized void start() {
        if (started)
            return;
        try {
            copy(Paths.get("src", "main", "webapp"), WEBAPP);
            ServletContext ctx = mock(ServletContext.class);
            when(ctx.getRealPath(org.mockito.ArgumentMatchers.anyString())).thenAnswer(
                    i -> new File(WEBAPP.toFile(), (String) i.getArgument(0)).getAbsolutePath() + (((String) i.getArgument(0)).endsWith("/") ? File.separator : ""));
            new TPCRaportyServletContextListener().contextInitialized(new ServletContextEvent(ctx));
            for (TJPADatabase db : TServletGlobals.getConnectionsManager().getDatabases())
                TServletGlobals.getDbUpgradeService().waitForUpgrade(db.getConnectionName());
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static TJPADatabase centrala() {
        start();
        return TServletGlobals.getConnectionsManager().getDatabase("centrala");
    }

    public static TJPADatabase magazyn() {
        start();
        return TServletGlobals.getConnectionsManager().getDatabase("magazyn");
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(t);
                else
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
