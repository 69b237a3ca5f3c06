package eu.galnolix.pcraporty.rapscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.hurtownia.ui.THDKonfigSerializable;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;

/** A saved schedule is queued on Quartz; its run mails the summary sales statement as XLS. */
public class TReportingJobTest {

    /**
     * Only set when this class started the server, so stopMail leaves running a server it did not
     * start.
     */
    private static GreenMail mail;

    @BeforeClass
    public static void mailServer() {
        // the poczta* parameters name 127.0.0.1:3025: the running GreenMail, or one started here
        try (Socket s = new Socket("127.0.0.1", 3025)) {
            // A successful connect means a server already listens there, and it is used as is.
            return;
        } catch (Exception e) {
            // ServerSetupTest puts SMTP on 3025, POP3 on 3110 and IMAP on 3143. Disabled
            // authentication lets inbox log in as any address with any password.
            mail = new GreenMail(ServerSetupTest.SMTP_POP3_IMAP).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
            mail.start();
        }
    }

    @AfterClass
    public static void stopMail() {
        if (mail != null)
            mail.stop();
        // Cleared so that a later class in the same JVM probes and starts afresh.
        mail = null;
    }

    /** A summary sales schedule for February, saved as the schedule form saves it. */
    public static TRapSchedule saveSchedule(TJPADatabase db, String recipients, boolean split) throws Exception {
        // Starts from the parameter defaults and overrides the period, 1–28 February 2026, and the
        // shops: mode OTHER with the explicit ids 10, 11 and 12.
        TZbZestSpParam p = new TZbZestSpParam().getDefault();
        p.setDataPocz(new SimpleDateFormat("yyyy-MM-dd").parse("2026-02-01"));
        p.setDataKonc(new SimpleDateFormat("yyyy-MM-dd").parse("2026-02-28"));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(10, 11, 12)));
        TRaportKonfig rk = new TRaportKonfig();
        rk.setOpis("Sprzedaż luty");
        rk.setTypRaportuAsEnum(TTypRaportu.ZbiorczeZestawienieSprzedazy);
        rk.setTypDostepu(TRaportKonfig.TypDostepu.PRYWATNY.getValue());
        rk.setDataUtw(new Date());
        rk.setUzytkownik(db.getEntity(TUzytkownik.class, 1));
        rk.setRaportParam(TObjectUtil.serialize(p));
        TRapSchedule rs = new TRapSchedule();
        // A daily cron at the time of day two minutes (120000 ms) from now, so the first fire
        // falls within the next two minutes; the first test checks that bound.
        rs.setCronExpr(rs.buildCronExprForEveryDay(new Date(System.currentTimeMillis() + 120000)));
        rs.setRecipients(recipients);
        rs.setSubject("Sprzedaż");
        // Total and split are set opposite here: either a summary mail to the recipients or one
        // report per shop.
        rs.setTotalAsBoolean(!split);
        rs.setSplitAsBoolean(split);
        // Both rows are written in one transaction. The config is inserted first so the schedule
        // can reference it, and assertTrue fails the caller if the transaction reports failure.
        assertTrue(db.runInTransaction(se -> { se.insertEntity(rk); rs.setRapKonfig(rk); se.insertEntity(rs); }));
        return rs;
    }

    static List<Message> inbox(String user) throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        // IMAP on port 3143 with the password x; the folder stays open so the returned messages
        // can still be read.
        store.connect("127.0.0.1", 3143, user, "x");
        Folder f = store.getFolder("INBOX");
        f.open(Folder.READ_ONLY);
        return Arrays.asList(f.getMessages());
    }

    /** Rows of the attached XLS below the header row "Sklep": shop abbreviation and net sales. */
    static List<String> xlsRows(Message m) throws Exception {
        // Body part 1 is the attachment. Its file name must match the pattern, with twelve digits
        // before .xls.
        Part xls = ((Multipart) m.getContent()).getBodyPart(1);
        assertTrue(xls.getFileName(), xls.getFileName().matches("Sprzeda_luty_.*\\d{12}\\.xls"));
        List<String> rows = new ArrayList<>();
        boolean body = false;
        // Rows are taken only after the header row whose first cell is Sklep. The flag is set
        // after the check, so the header itself is skipped, and rows with an empty second cell are
        // skipped too.
        for (Row r : new HSSFWorkbook(xls.getInputStream()).getSheetAt(0)) {
            if (body && !r.getCell(1).toString().isEmpty())
                rows.add(r.getCell(1) + " " + r.getCell(4));
            body |= "Sklep".equals(r.getCell(0).toString());
        }
        return rows;
    }

    /** Fires the queued schedule now instead of waiting; the status its run wrote. */
    public static String fireNow(TJPADatabase db, TRapSchedule rs, JobKey key) throws Exception {
        // triggerJob runs the job once now, independent of its cron trigger.
        TServletGlobals.getScheduler().getScheduler().triggerJob(key);
        // Polls every 100 ms, at most 600 times (60 s), rereading the entity until the run has
        // written LastRunDate.
        for (int i = 0; i < 600 && db.getEntity(TRapSchedule.class, rs.getRapScheduleId()).getLastRunDate() == null; i++)
            Thread.sleep(100);
        // Returns whatever status is stored, which is null if no run finished within the wait.
        return db.getEntity(TRapSchedule.class, rs.getRapScheduleId()).getLastRunStatus();
    }

    @Test
    public void scheduleDueInTwoMinutesMailsTheReportAsXls() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // A fresh address per run via nanoTime, so the inbox holds only this test's mail.
        String to = "zzs" + System.nanoTime() + "@localhost";
        TRapSchedule rs = saveSchedule(db, to, false);
        TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals.getScheduler();
        // The job key is reportingJob_ plus the schedule id, in the group named after the
        // connection.
        JobKey key = new JobKey("reportingJob_" + rs.getRapScheduleId(), "centrala");
        try {
            js.scheduleReportingJob(rs, "centrala");
            // Milliseconds until the first trigger's next fire; the value must lie in (0, 120000].
            long due = js.getScheduler().getTriggersOfJob(key).get(0).getNextFireTime().getTime() - System.currentTimeMillis();
            assertTrue(due > 0 && due <= 120000);
            assertEquals("Ok", fireNow(db, rs, key));
            List<Message> got = inbox(to);
            assertEquals(1, got.size());
            assertEquals("Sprzedaż", got.get(0).getSubject());
            List<String> expected = new ArrayList<>();
            // Expected rows are the positions of the newest RapZbZestSp report, taken as the one
            // this run produced, with the shop abbreviation reached through Sklep and Kontrahent.
            for (Object[] r : db.<Object[]>getNativeQueryResultList("SELECT k.Skrot, p.SpNetto FROM RapZbZestSpPoz p JOIN Sklep s ON s.SklepId = p.SklepId "
                    + "JOIN Kontrahent k ON k.KontrId = s.KontrId WHERE p.RaportId = (SELECT MAX(RaportId) FROM RapZbZestSp) ORDER BY k.Skrot"))
                expected.add(r[0] + " " + ((java.math.BigDecimal) r[1]).doubleValue());
            // Three shops were chosen (10, 11, 12), so there must be three rows.
            assertEquals(3, expected.size());
            assertEquals(expected, xlsRows(got.get(0)));
        } finally {
            js.deleteReportingJob(rs, "centrala");
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rs.getRapKonfig().getRapKonfigId());
        }
    }

    @Test
    public void splitSendsEachShopWithAnAddressItsOwnReport() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        String to = "sklep" + System.nanoTime();
        // Gives the contractors of shops 10 and 11 addresses built from the prefix and their Skrot
        // with spaces removed; Skrot "Sklep 1" gives the prefix plus Sklep1@localhost. Shop 12
        // keeps no address.
        db.executeNativeQuery("UPDATE Kontrahent SET Email = CONCAT(?1, REPLACE(Skrot, ' ', ''), '@localhost') WHERE KontrId IN (SELECT KontrId FROM Sklep WHERE SklepId IN (10, 11))", to);
        // Empty recipients with split on, so reports go only to the shops' own addresses.
        TRapSchedule rs = saveSchedule(db, "", true);
        try {
            // Runs the generator directly on this thread without Quartz; the status is then read
            // from this same rs object.
            new TStandardReportGenerator<TZbZestSpParam>(db, rs).run();
            assertEquals("Ok", rs.getLastRunStatus());
            List<Message> got = inbox(to + "Sklep1@localhost");
            assertEquals("Sprzedaż - Sklep 1", got.get(0).getSubject());
            // Each shop's report holds only its own row.
            assertEquals(1, xlsRows(got.get(0)).size());
            assertEquals("Sprzedaż - Sklep 2", inbox(to + "Sklep2@localhost").get(0).getSubject());
        } finally {
            // Resets the two shops' addresses to NULL.
            db.executeNativeQuery("UPDATE Kontrahent SET Email = NULL WHERE KontrId IN (SELECT KontrId FROM Sklep WHERE SklepId IN (10, 11))");
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rs.getRapKonfig().getRapKonfigId());
        }
    }

    @Test
    public void warehouseAnalyserGoesThroughItsOwnGenerator() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        String to = "hd" + System.nanoTime() + "@localhost";
        TRapSchedule rs = saveSchedule(db, to, false);
        // Only the in-memory config is changed, and it reaches the generator through rs.
        rs.getRapKonfig().setTypRaportuAsEnum(TTypRaportu.AnalizatorSprzedazyZakupu); // its default settings
        rs.getRapKonfig().setRaportParam(TObjectUtil.serialize(new THDKonfigSerializable()));
        try {
            new THDReportGenerator(db, rs).run();
            assertEquals("Ok", rs.getLastRunStatus());
            Part xls = ((Multipart) inbox(to).get(0).getContent()).getBodyPart(1);
            List<String> header = new ArrayList<>();
            // The column header row is the one whose first cell starts with "Okres - "; all of its
            // cells are collected.
            for (Row r : new HSSFWorkbook(xls.getInputStream()).getSheetAt(0))
                if (r.getCell(0).toString().startsWith("Okres - "))
                    r.forEach(c -> header.add(c.toString()));
            assertTrue(header.toString(), header.contains("Sprzedaż netto"));
        } finally {
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rs.getRapKonfig().getRapKonfigId());
        }
    }
}
