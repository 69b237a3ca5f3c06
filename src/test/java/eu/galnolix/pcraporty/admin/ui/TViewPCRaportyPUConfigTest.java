/*
 * Edits the admin view's list of database connections on magazyn. Adding a connection to centrala
 * must change nothing: no database entry, no text in persistence.xml and the same scheduler.
 * Adding one to magazyn must register it, write it to the file and replace the scheduler with a
 * started one that can still send a scheduled report. Deleting that connection then removes it and
 * keeps the magazyn connection. The file's bytes are kept before any change, so tearDown can write
 * them back and rebuild the connection list.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Table;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.rapscheduler.TReportingJobTest;
import eu.galnolix.servlet.TServletGlobals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.quartz.JobKey;

/** A connection added in the editor goes into persistence.xml (the copy in target/classes) with a restarted scheduler; one to a database without a licence is refused. */
public class TViewPCRaportyPUConfigTest {

    private static final String NAME = "j45magazyn";
    /**
     * persistence.xml as found on the class path, and its content before the test.
     */
    private Path xml;
    private byte[] original;

    @After
    public void tearDown() throws Exception {
        TestUi.done();
        // Only a changed file is written back, and the connection list is rebuilt so that it
        // matches the restored file.
        if (original != null && !new String(Files.readAllBytes(xml), "UTF-8").equals(new String(original, "UTF-8"))) {
            Files.write(xml, original);
            TServletGlobals.getConnectionsManager().createDbConnectionList();
        }
    }

    @Test
    public void connectionIsAddedAndDeletedAndOneWithoutLicenceIsRefused() throws Exception {
        TestEnv.start();
        xml = Paths.get(Thread.currentThread().getContextClassLoader().getResource(TJPADatabase.PERSISTENCE_XML).toURI());
        // The file must lie under target, so the test only ever rewrites the build copy.
        assertTrue(xml.toString(), xml.startsWith(Paths.get("target").toAbsolutePath()));
        original = Files.readAllBytes(xml);
        TAdminViewer admin = AdminUi.open("magazyn");
        TViewPCRaportyPUConfig view = AdminUi.show(admin, AdminSubviewId.DatabaseConnections, TViewPCRaportyPUConfig.class);
        // Kept to tell a restarted scheduler from the old one by identity.
        JobScheduler before = TServletGlobals.getScheduler();

        add("j45centrala", "centrala");
        // The refused connection leaves the manager, the file and the scheduler as they were.
        assertNull(TServletGlobals.getConnectionsManager().getDatabase("j45centrala"));
        assertFalse(new String(Files.readAllBytes(xml), "UTF-8").contains("j45centrala"));
        assertTrue(before == TServletGlobals.getScheduler());

        add(NAME, "magazyn");
        Thread.sleep(1500); // the restarted scheduler reads each database's jobs in its own threads
        assertNotNull(TServletGlobals.getConnectionsManager().getDatabase(NAME));
        assertTrue(new String(Files.readAllBytes(xml), "UTF-8").contains(NAME));
        assertNotSame(before, TServletGlobals.getScheduler());
        assertTrue(TServletGlobals.getScheduler().getScheduler().isStarted());
        assertEquals("Ok", runScheduleOnRestartedScheduler());

        // Setting the table's value selects the row whose id is the connection name.
        TestUi.find(Table.class, null).setValue(NAME);
        TestUi.click("Usuń");
        TestUi.click("Tak");
        assertNull(TServletGlobals.getConnectionsManager().getDatabase(NAME));
        assertFalse(new String(Files.readAllBytes(xml), "UTF-8").contains(NAME));
        assertNotNull(TServletGlobals.getConnectionsManager().getDatabase("magazyn"));
    }

    /** A report schedule fired on the restarted scheduler: its threads have no page of the editor's request. */
    private static String runScheduleOnRestartedScheduler() throws Exception {
        // Saves a schedule with a fresh address, starts the test mail server and fires the job on
        // the current scheduler; the returned string is what the caller compares with "Ok". The
        // finally block stops the mail server, removes the job and deletes the schedule's
        // RapKonfig row even when firing fails.
        TJPADatabase db = TestEnv.centrala();
        TRapSchedule rs = TReportingJobTest.saveSchedule(db, "pu" + System.nanoTime() + "@localhost", false);
        TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals.getScheduler();
        TReportingJobTest.mailServer();
        try {
            js.scheduleReportingJob(rs, "centrala");
            // The key is built from the schedule id in group centrala, the connection the job was
            // scheduled under on the line above.
            return TReportingJobTest.fireNow(db, rs, new JobKey("reportingJob_" + rs.getRapScheduleId(), "centrala"));
        } finally {
            TReportingJobTest.stopMail();
            js.deleteReportingJob(rs, "centrala");
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rs.getRapKonfig().getRapKonfigId());
        }
    }

    /**
     * Fills the connection dialog; database names the schema on the local MariaDB server, and both
     * calls use the same login.
     */
    private static void add(String name, String database) {
        TestUi.click("Dodaj");
        TestUi.set("Nazwa połączenia:", name);
        TestUi.set("Adres bazy (URL):", "jdbc:mariadb://127.0.0.1:3306/" + database);
        TestUi.set("Użytkownik:", "pcr");
        TestUi.set("Hasło:", "pcr");
        TestUi.click("Zapisz");
    }
}
