/*
 * Checks the program's start through TestEnv: the instance file appears in the copied web folder,
 * both sample databases reach the same upgrade level in Konfig, and the Quartz scheduler is
 * running.
 */
package eu.galnolix.pcraporty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.servlet.TServletGlobals;

import java.nio.file.Files;

import org.junit.Test;

/** The context listener writes pcminst.xml, upgrades both databases and starts the scheduler. */
public class TStartTest {

    @Test
    public void startUpgradesEachDatabaseAndStartsTheScheduler() throws Exception {
        TestEnv.start();
        assertTrue(Files.exists(TestEnv.WEBAPP.resolve("WEB-INF/pcminst.xml")));
        for (String db : new String[] { "centrala", "magazyn" }) {
            Object reached = TServletGlobals.getConnectionsManager().getDatabase(db).getNativeQuerySingleResult(
                    "SELECT ParWartosc FROM Konfig WHERE ParGrupa = ?1 AND ParNazwa = ?2", "Aplikacje", "Upgrade_1");
            // Compared through toString, so the check holds whatever Java type the driver returns
            // for ParWartosc.
            assertEquals("20337", reached.toString());
        }
        assertTrue(TServletGlobals.getScheduler().getScheduler().isStarted());
    }
}
