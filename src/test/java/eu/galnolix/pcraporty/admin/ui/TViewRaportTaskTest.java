/*
 * Checks that the admin view opens on the system-task list on centrala with seven tasks. It then
 * edits the CzyszczenieTabelRaportowych task to active with a cron expression, saves it and runs
 * the task agent, so that a Quartz job task_ plus the id exists. tearDown sets the task inactive
 * with no cron and passes it to scheduleTask again.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler.TPCRaportyTask;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyTaskAgent;
import eu.galnolix.servlet.TServletGlobals;

import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.quartz.JobKey;

/** System tasks of the admin view; a task edited in TItemTask is saved with its schedule and scheduled. */
public class TViewRaportTaskTest {

    /**
     * Id of the edited task; it stays null until found, and tearDown then leaves Task alone.
     */
    private Long taskId;

    @After
    public void tearDown() throws Exception {
        TestUi.done();
        if (taskId != null) {
            TJPADatabase db = TestEnv.centrala();
            db.executeNativeQuery("UPDATE Task SET Aktywny = 0, CronExpr = NULL WHERE TaskId = ?1", taskId);
            TServletGlobals.getScheduler().scheduleTask(db.getEntity(TTask.class, taskId), "centrala");
        }
    }

    @Test
    public void adminOpensOnSystemTasksAndTheEditedTaskIsSavedAndScheduled() throws Exception {
        TAdminViewer admin = AdminUi.open("centrala");
        // No navigation is needed: the view that AdminUi.open lands on is the task list.
        TViewRaportTask view = (TViewRaportTask) admin.currentSubview;
        TJPADatabase db = TestEnv.centrala();
        // Exactly one task of this type is looked up as a single result.
        taskId = ((Number) db.getNativeQuerySingleResult("SELECT TaskId FROM Task WHERE Typ = ?1",
                TPCRaportyTask.CzyszczenieTabelRaportowych.getValue())).longValue();
        Collection<?> listed = view.getDataContainer().getItemIds();
        assertTrue(listed.contains(taskId));
        assertEquals(7, listed.size()); // 10, 24, 12, 13, 14, 22 and 20 (HQ without ROM)

        new TPCRaportyTaskAgent().execute(null); // the minute agent of pcminst.xml notes the tasks' state
        view.editItem(taskId);
        TestUi.set("Aktywne", true);
        // A cron expression that fires only in a far-off year, so the job exists but does not run
        // during the test.
        TestUi.set("Harmonogram (cron)", "0 0 3 1 1 ? 2099");
        TestUi.click("Zapisz");
        TTask saved = db.getEntity(TTask.class, taskId);
        assertEquals("0 0 3 1 1 ? 2099", saved.getCronExpr());
        assertEquals(Short.valueOf((short) 1), saved.getAktywny());
        new TPCRaportyTaskAgent().execute(null); // ... and schedules the changed one
        // The job key is task_ plus the task id, in the group named after the connection.
        assertTrue(TServletGlobals.getScheduler().getScheduler().checkExists(new JobKey("task_" + taskId, "centrala")));
    }
}
