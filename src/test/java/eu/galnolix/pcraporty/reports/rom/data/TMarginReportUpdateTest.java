/*
 * Tests the margin report's scheduled generator and its e-mail notice against the head-office
 * database and a local mail server that is started once for the class. starts builds the generator
 * job for a task named ROM, runs it and waits for it, and reports whether a job log was written.
 * The first test sets the run hour to 0 and inserts a header for period 2, first up to date and
 * then with its update time cleared. The second test inserts a header, one shop row and a
 * whole-network recipient, sends the notice, and reads it back over IMAP. Each test restores or
 * deletes its rows in finally.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.rapscheduler.TReportingJobTest;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The margin report's notices (the generator's SQL is SQL Server's): a recipient of the whole network gets the link and the XLS. */
public class TMarginReportUpdateTest {

    /**
     * The mail server is started once, before any test of the class runs.
     */
    @BeforeClass
    public static void mailServer() {
        TReportingJobTest.mailServer();
    }

    @AfterClass
    public static void stopMail() {
        TReportingJobTest.stopMail();
    }

    /** The generator's job as the system job builds it; its log entry exists only when it started. */
    private static boolean starts(TJPADatabase db) throws Exception {
        TTask task = new TTask();
        task.setNazwa("ROM");
        TMarginReportUpdate job = new TMarginReportUpdate(db, task);
        job.setSender(new TMarginReportNotificationSender(db));
        // The job runs on its own thread; join waits for it so that getJobLog shows the finished
        // run.
        job.start();
        job.join();
        return job.getJobLog() != null;
    }

    @Test
    public void runsOnlyWhenTheMonthsReportIsNotUpToDate() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // The current run hour is saved here so that finally can put it back.
        Object hour = db.getNativeQuerySingleResult("SELECT Wartosc FROM RapParam WHERE Nazwa = 'romGodzWykonania'");
        db.executeNativeQuery("UPDATE RapParam SET Wartosc = '0' WHERE Nazwa = 'romGodzWykonania'"); // due from midnight
        // The header covers period 2's own start and end and was updated just now, so the report
        // counts as up to date.
        db.executeNativeQuery("INSERT INTO RapMarObrNaglowek (Opis, DataPocz, DataKonc, Okres, DataOstAkt) VALUES ('rom test', ?1, ?2, 2, NOW())",
                TRapMarUtils.getDataPoczDlaOkresu((short) 2), TRapMarUtils.getDataKoncDlaOkresu((short) 2));
        try {
            assertFalse(starts(db)); // updated today after the hour: nothing to do
            // Clearing the last update time makes the same header out of date, so the job must
            // start.
            db.executeNativeQuery("UPDATE RapMarObrNaglowek SET DataOstAkt = NULL WHERE Opis = 'rom test'");
            assertTrue(starts(db));
        } finally {
            db.executeNativeQuery("UPDATE RapParam SET Wartosc = ?1 WHERE Nazwa = 'romGodzWykonania'", hour);
            db.executeNativeQuery("DELETE FROM RapMarObrNaglowek WHERE Opis = 'rom test'");
        }
    }

    @Test
    public void noticeCarriesTheReportLinkAndItsXls() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // The address gets a nanoTime suffix, so the inbox holds only this run's message and index
        // 0 is that message.
        String to = "rom" + System.nanoTime() + "@localhost";
        db.executeNativeQuery("INSERT INTO RapMarObrNaglowek (Opis, DataPocz, DataKonc, Okres, DataOstAkt) VALUES ('rom test', '2026-03-01', '2026-03-31', 2, NOW())");
        Object id = db.getNativeQuerySingleResult("SELECT MAX(RapMarObrNaglowekId) FROM RapMarObrNaglowek WHERE Opis = 'rom test'");
        db.executeNativeQuery("INSERT INTO RapMarObr (RapMarObrNaglowekId, SklepId, Opis, Obrot, Marza) VALUES (?1, 10, 'Sklep 1', 100, 30)", id);
        // CalaSiec 1 makes the recipient one of the whole network, who gets the link and the XLS.
        db.executeNativeQuery("INSERT INTO RapPowiadomienie (Email, CalaSiec) VALUES (?1, 1)", to);
        try {
            TMarginReportNotificationSender sender = new TMarginReportNotificationSender(db,
                    new TRapMarObrEngine.TRomEngineResult().setHeader(db.getEntity(TRapMarObrNaglowek.class, id)));
            assertTrue(sender.isConfigured());
            sender.send();
            assertTrue(sender.isSuccess());
            Store store = Session.getInstance(new Properties()).getStore("imap");
            // Connects to the local IMAP port as the recipient.
            store.connect("127.0.0.1", 3143, to, "x");
            Folder f = store.getFolder("INBOX");
            f.open(Folder.READ_ONLY);
            Message m = f.getMessages()[0];
            assertEquals("Realizacja marży i obrotu od 2026-03-01 do 2026-03-31", m.getSubject());
            Multipart mp = (Multipart) m.getContent();
            // The first body part is itself multipart, and its first part holds the message text.
            String text = ((Multipart) mp.getBodyPart(0).getContent()).getBodyPart(0).getContent().toString();
            // The text must end with the view 8 link carrying the header id.
            assertTrue(text, text.trim().endsWith("/raport?view=8&rapId=" + id));
            // The second part is the attachment.
            assertEquals("RaportDlaSieci.xls", mp.getBodyPart(1).getFileName());
        } finally {
            db.executeNativeQuery("DELETE FROM RapPowiadomienie WHERE Email = ?1", to);
            db.executeNativeQuery("DELETE FROM RapMarObr WHERE RapMarObrNaglowekId = ?1", id);
            db.executeNativeQuery("DELETE FROM RapMarObrNaglowek WHERE RapMarObrNaglowekId = ?1", id);
        }
    }
}
