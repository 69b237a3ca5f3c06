/*
 * Checks what the program's scheduler puts on Quartz. It covers the pcminst agent job and its
 * every-minute trigger, and a reporting job for each active report schedule of a database. It also
 * covers system tasks that the agent queues or removes as their Task rows are switched on or off,
 * and a task ticked active in the administration UI that then handles a waiting database change.
 * Each test inserts its own rows and, in finally, deletes them and the Quartz jobs it caused,
 * because every test shares the one started program.
 */
package eu.galnolix.pcraporty.admin.data.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler.TPCRaportyTask;
import eu.galnolix.pcraporty.admin.ui.TViewRaportTask;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.servlet.TServletGlobals;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/** The start, the system tasks and pcminst's TPCRaportyTaskAgent: what the scheduler queues on Quartz. */
public class TPCRaportyJobSchedulerTest {

    @Test
    public void queuesTheTaskAgentEveryMinuteAndOnlyActiveReportSchedules() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals.getScheduler();
        Scheduler q = js.getScheduler();
        JobKey agent = new JobKey("PCRaporty Async Service", "pcminst");
        assertEquals(TPCRaportyTaskAgent.class, q.getJobDetail(agent).getJobClass());
        // The cron "0 0/1 * * * ?" fires at second 0 of every minute.
        assertEquals("0 0/1 * * * ?", ((CronTrigger) q.getTriggersOfJob(agent).get(0)).getCronExpression());

        db.executeNativeQuery("INSERT INTO RapKonfig (Opis, TypRaportu) VALUES ('harmonogram testowy', 0)");
        Object konfig = db.getNativeQuerySingleResult("SELECT MAX(RapKonfigId) FROM RapKonfig WHERE Opis = 'harmonogram testowy'");
        // One configuration gets two schedules, a 04:00 one switched on and a 05:00 one switched
        // off, so one call shows both cases.
        db.executeNativeQuery("INSERT INTO RapSchedule (RapKonfigId, CronExpr, Aktywny) VALUES (?1, '0 0 4 ? * *', 1), (?1, '0 0 5 ? * *', 0)", konfig);
        Object active = db.getNativeQuerySingleResult("SELECT RapScheduleId FROM RapSchedule WHERE RapKonfigId = ?1 AND Aktywny = 1", konfig);
        Object inactive = db.getNativeQuerySingleResult("SELECT RapScheduleId FROM RapSchedule WHERE RapKonfigId = ?1 AND Aktywny = 0", konfig);
        try {
            js.scheduleOtherJobsForConnection("magazyn"); // what the start does for each database
            // Reporting jobs are keyed "reportingJob_" plus the schedule id, in a group named
            // after the connection; schedule 12 of magazyn would be reportingJob_12 in group
            // magazyn.
            assertEquals("0 0 4 ? * *", ((CronTrigger) q.getTriggersOfJob(new JobKey("reportingJob_" + active, "magazyn")).get(0)).getCronExpression());
            assertFalse(q.checkExists(new JobKey("reportingJob_" + inactive, "magazyn")));
        } finally {
            // The Quartz job is removed explicitly, since the scheduler outlives this test.
            q.deleteJob(new JobKey("reportingJob_" + active, "magazyn"));
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", konfig);
        }
    }

    @Test
    public void aScheduleSavedWithBadMonthDaysLeavesTheSchedulerRunning() throws Exception {
        TestEnv.start();
        Scheduler q = TServletGlobals.getScheduler().getScheduler();
        TRapSchedule s = new TRapSchedule();
        s.setRapScheduleId(990021L);
        // Month days are given as typed in the form, with a space after the comma.
        s.setCronExpr(s.buildCronExprForMonthDays(new Date(), "1, 15")); // as typed in "Dni miesiąca:"
        try {
            ((TPCRaportyJobScheduler) TServletGlobals.getScheduler()).rescheduleReportingJob(s, "magazyn");
            // Rescheduling with these month days must not leave the shared scheduler in standby.
            assertFalse(q.isInStandbyMode());
        } finally {
            // Starting the scheduler again brings it out of any standby, so later tests still get
            // their jobs run.
            q.start();
        }
    }

    @Test
    public void taskAgentQueuesASystemTaskSwitchedOnOrOffInItsWindow() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TPCRaportySystemJobTest.run(db, TPCRaportyTask.CzyszczenieTabelRaportowych); // waits for the task rows of the start
        Object id = db.getNativeQuerySingleResult("SELECT TaskId FROM Task WHERE Typ = ?1 AND TypObiektu = 1", TPCRaportyTask.CzyszczenieTabelRaportowych.getValue());
        // System task jobs are keyed "task_" plus the TaskId, in the connection's group.
        JobKey key = new JobKey("task_" + id, "magazyn");
        Scheduler q = TServletGlobals.getScheduler().getScheduler();
        TPCRaportyTaskAgent agent = new TPCRaportyTaskAgent();
        try {
            // Switches the task on with a daily 03:30:00 cron, so the agent has something to
            // queue.
            db.executeNativeQuery("UPDATE Task SET Aktywny = 1, CronExpr = '0 30 3 * * ?' WHERE TaskId = ?1", id);
            // The agent's taskStates map is static, so it is read by reflection with no instance.
            Field seen = TPCRaportyTaskAgent.class.getDeclaredField("taskStates");
            seen.setAccessible(true);
            ((Map<?, ?>) seen.get(null)).clear(); // saved before the agent's first run after a start
            // The agent runs directly on this thread, with no Quartz context.
            agent.execute(null);
            assertEquals(TPCRaportySystemJob.class, q.getJobDetail(key).getJobClass());
            assertEquals("0 30 3 * * ?", ((CronTrigger) q.getTriggersOfJob(key).get(0)).getCronExpression());
            db.executeNativeQuery("UPDATE Task SET Aktywny = 0 WHERE TaskId = ?1", id);
            agent.execute(null);
            // Once the row is switched off, the agent's next run removes the job it queued.
            assertFalse(q.checkExists(key));
        } finally {
            // Puts the task row back to switched off with no cron, as the start left it.
            db.executeNativeQuery("UPDATE Task SET Aktywny = 0, CronExpr = NULL WHERE TaskId = ?1", id);
            q.deleteJob(key);
        }
    }

    @Test
    public void changeHandlingTickedActiveRunsEveryMinuteAndHandlesAWaitingChange() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TPCRaportySystemJobTest.run(db, TPCRaportyTask.PCMObslugaZMianDb); // waits for the task rows of the start
        long id = ((Number) db.getNativeQuerySingleResult("SELECT TaskId FROM Task WHERE Typ = ?1 AND TypObiektu = 1", TPCRaportyTask.PCMObslugaZMianDb.getValue())).longValue();
        JobKey key = new JobKey("task_" + id, "magazyn");
        Scheduler q = TServletGlobals.getScheduler().getScheduler();
        // A waiting change (Status 0) that the change-handling task should pick up once it runs.
        db.executeNativeQuery("INSERT INTO PCDBZmiana (ZmianaId, Dotyczy, Typ, Status) VALUES (990011, 1, 2, 0)");
        try {
            new TPCRaportyTaskAgent().execute(null); // the minute agent notes the tasks' state
            TestUi.openLoggedIn("magazyn", 1, "admin", "/administracja?view=7");
            TestUi.find(TViewRaportTask.class, null).editItem(id); // TItemExternalScheduledTask: only "Aktywne"
            TestUi.set("Aktywne", true);
            TestUi.click("Zapisz");
            // Releases the Vaadin session lock and the current UI before the agent runs outside
            // any request.
            TestUi.done();
            // This run sees the task newly active and queues it on the every-minute cron checked
            // next.
            new TPCRaportyTaskAgent().execute(null);
            assertEquals("0 0/1 * * * ?", ((CronTrigger) q.getTriggersOfJob(key).get(0)).getCronExpression());
            q.triggerJob(key); // its minute comes
            Object status = 0;
            // Polls up to 100 times, 100 ms apart (about 10 s), while Status is still 0.
            for (int i = 0; i < 100 && "0".equals(status.toString()); i++, Thread.sleep(100))
                status = db.getNativeQuerySingleResult("SELECT Status FROM PCDBZmiana WHERE ZmianaId = 990011");
            assertEquals("2", status.toString());
        } finally {
            // Releases the UI again in case an assertion failed before the earlier done().
            TestUi.done();
            db.executeNativeQuery("UPDATE Task SET Aktywny = 0, CronExpr = NULL WHERE TaskId = ?1", id);
            q.deleteJob(key);
            db.executeNativeQuery("DELETE FROM PCDBZmiana WHERE ZmianaId = 990011");
        }
    }
}
