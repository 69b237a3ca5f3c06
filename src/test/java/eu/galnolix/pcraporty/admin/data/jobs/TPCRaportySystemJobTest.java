/*
 * Runs system tasks as their Quartz job would, through TPCRaportySystemJob.createTaskJob on a
 * thread of their own, and checks their effect on the sample databases. It checks that old reports
 * are removed with their lines, that database changes get their new status or are left alone, that
 * the shop goods tasks end OK in both databases, and that settings saved during a run are kept.
 * The run helper also lets the scheduler tests wait for the task rows that the start creates.
 */
package eu.galnolix.pcraporty.admin.data.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler.TPCRaportyTask;
import eu.galnolix.servlet.ApplicationId;

import java.util.List;

import org.junit.Test;

/** The system tasks as TPCRaportySystemJob builds and runs them for each database. */
public class TPCRaportySystemJobTest {

    /** Runs the database's task of this type as the Quartz job does, and returns its log entry. */
    static TTaskLog run(TJPADatabase db, TPCRaportyTask typ) throws Exception {
        List<TTask> tasks = null;
        // Polls up to 300 times, 100 ms apart (about 30 s); the first pass does not sleep because
        // tasks is still null.
        for (int i = 0; i < 300 && (tasks == null || tasks.isEmpty()); i++) {
            if (tasks != null)
                Thread.sleep(100); // the start adds missing task rows right after the upgrade
            tasks = db.getEntityList(TTask.class, TJPQLFilterFactory.and(TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP, typ.getValue()),
                    TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP_OBIEKTU, ApplicationId.PCRaporty.getValue())), null);
        }
        // Uses the first matching row; if none appeared in time, get(0) throws and the test fails.
        TSystemJobThread job = new TPCRaportySystemJob().createTaskJob(db, tasks.get(0));
        job.start();
        // Joining before reading the log makes sure the run has finished writing it.
        job.join();
        return job.getJobLog();
    }

    @Test
    public void removesReportsOlderThanADayWithTheirLines() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // One report two days old and one made now, so only the first falls past the one-day
        // limit.
        db.executeNativeQuery("INSERT INTO RapZbZestSp (Opis, DataUtw) VALUES ('stary', NOW() - INTERVAL 2 DAY), ('nowy', NOW())");
        Object old = db.getNativeQuerySingleResult("SELECT MIN(RaportId) FROM RapZbZestSp WHERE Opis = 'stary'");
        // A line under the old report shows that its lines are removed along with it.
        db.executeNativeQuery("INSERT INTO RapZbZestSpPoz (RaportId, SpNetto) VALUES (?1, 1)", old);
        try {
            assertEquals(TTaskLog.TStatus.OK.getValue(), run(db, TPCRaportyTask.CzyszczenieTabelRaportowych).getStatus());
            assertEquals(0L, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapZbZestSp WHERE Opis = 'stary'")).longValue());
            assertEquals(0L, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapZbZestSpPoz WHERE RaportId = ?1", old)).longValue());
            assertEquals(1L, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapZbZestSp WHERE Opis = 'nowy'")).longValue());
        } finally {
            db.executeNativeQuery("DELETE FROM RapZbZestSp WHERE Opis IN ('stary', 'nowy')");
        }
    }

    @Test
    public void handlesTheChangesMeantForPCRaporty() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // assortment changes (the sample's rights rows are complete for them): new for PCRaporty,
        // shared and passed on to PCRaporty, shared and still new (not ours)
        db.executeNativeQuery("INSERT INTO PCDBZmiana (ZmianaId, Dotyczy, Typ, Status) VALUES (990001, 1, 2, 0), (990002, 0, 2, 1), (990003, 0, 2, 0)");
        try {
            // Expected: 990001 goes from 0 to 2 with a message, 990002 goes from 1 to 2, and
            // 990003 stays at 0.
            assertEquals(TTaskLog.TStatus.OK.getValue(), run(db, TPCRaportyTask.KKObslugaZmianDb).getStatus());
            List<Object[]> rows = db.getNativeQueryResultList("SELECT Status, Komunikat FROM PCDBZmiana WHERE ZmianaId >= 990001 ORDER BY ZmianaId");
            assertEquals("2", rows.get(0)[0].toString());
            assertTrue(rows.get(0)[1].toString().endsWith(" - aktualizacja uprawnień"));
            assertEquals("2", rows.get(1)[0].toString());
            assertEquals("0", rows.get(2)[0].toString());
        } finally {
            db.executeNativeQuery("DELETE FROM PCDBZmiana WHERE ZmianaId >= 990001");
        }
    }

    @Test
    public void updatesShopGoodsDataInEachDatabase() throws Exception {
        for (TJPADatabase db : new TJPADatabase[] { TestEnv.centrala(), TestEnv.magazyn() }) {
            // The database's own text is the assertion message, so a failure names the database.
            assertEquals(db + "", TTaskLog.TStatus.OK.getValue(), run(db, TPCRaportyTask.AktualizacjaDanychRaportowychCenyStany).getStatus());
            assertEquals(db + "", TTaskLog.TStatus.OK.getValue(), run(db, TPCRaportyTask.AktualizacjaDanychOTowarachWSklepach).getStatus());
        }
        // Only the HQ database is checked for goods rows with both a retail price and a last
        // receipt date filled.
        assertTrue(((Number) TestEnv.centrala().getNativeQuerySingleResult("SELECT COUNT(*) FROM CennikPodstPozExt WHERE CenaDet IS NOT NULL AND DataOstPZ IS NOT NULL")).longValue() > 0);
    }

    @Test
    public void aTaskSavedInItsWindowDuringARunKeepsTheSavedSettings() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        run(db, TPCRaportyTask.CzyszczenieTabelRaportowych); // waits for the task rows of the start
        Object id = db.getNativeQuerySingleResult("SELECT TaskId FROM Task WHERE Typ = ?1 AND TypObiektu = 1", TPCRaportyTask.CzyszczenieTabelRaportowych.getValue());
        // Clearing the last status shows that the OK read afterwards was written by this run.
        db.executeNativeQuery("UPDATE Task SET OstatniStatus = NULL WHERE TaskId = ?1", id);
        TTask task = db.getEntity(TTask.class, id); // as SystemJob reads it before the run
        db.executeNativeQuery("UPDATE Task SET CronExpr = '0 30 3 * * ?' WHERE TaskId = ?1", id); // saved meanwhile
        try {
            // The job is built from the entity read before the cron was changed.
            TSystemJobThread job = new TPCRaportySystemJob().createTaskJob(db, task);
            job.start();
            job.join();
            // The run must keep the cron saved meanwhile and still store its own status.
            assertEquals("0 30 3 * * ?", db.getNativeQuerySingleResult("SELECT CronExpr FROM Task WHERE TaskId = ?1", id));
            assertEquals(TTaskLog.TStatus.OK.getValue().toString(), db.getNativeQuerySingleResult("SELECT OstatniStatus FROM Task WHERE TaskId = ?1", id).toString());
        } finally {
            db.executeNativeQuery("UPDATE Task SET Aktywny = 0, CronExpr = NULL WHERE TaskId = ?1", id);
        }
    }
}
