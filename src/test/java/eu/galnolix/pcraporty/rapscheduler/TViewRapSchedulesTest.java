/*
 * Drives the admin list and form of report schedules through the Vaadin UI on the magazyn
 * connection, and checks the effects in the database and in the Quartz scheduler. openList logs
 * in, opens the admin page and runs the navigator action for report schedules. openNewSchedule
 * then runs the toolbar action of the summary sales statement to open an empty form. Schedules are
 * seeded with TReportingJobTest.saveSchedule and removed by deleting their RapKonfig rows in
 * finally blocks.
 */
package eu.galnolix.pcraporty.rapscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.admin.ui.AdminSubviewId;
import eu.galnolix.pcraporty.admin.ui.TAdminViewer;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.IModule;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;

/** Admin > "Harmonogramy raportów" saves a schedule and its Quartz job, and "Usuń" removes both. */
public class TViewRapSchedulesTest {

    @After
    public void done() {
        TestUi.done();
    }

    /** Admin > "Harmonogramy raportów". */
    private static TViewRapSchedules openList() throws Exception {
        UI ui = TestUi.openLoggedIn("magazyn", 1, "admin", "/administracja?view=7");
        // The admin page's content is a TAdminViewer, whose navigator action for ReportSchedules
        // brings up the schedule list.
        TAdminViewer admin = (TAdminViewer) ui.getContent();
        admin.runNavigatorAction(admin.getNavigatorActionDescr(AdminSubviewId.ReportSchedules));
        return TestUi.find(TViewRapSchedules.class, null);
    }

    /** Admin > "Harmonogramy raportów" > Utworz nowy > Zbiorcze zestawienie sprzedaży. */
    private static TViewRapSchedules openNewSchedule() throws Exception {
        TViewRapSchedules view = openList();
        // Each toolbar action whose id equals the report type's value is run, which opens the new
        // schedule form for that type.
        for (IModule.IActionDescriptor a : view.getOwnToolbarActionDescr())
            if (TTypRaportu.ZbiorczeZestawienieSprzedazy.getValue().equals(a.getActionId()))
                view.runToolbarAction(a);
        return view;
    }

    /** Each row shows its icon in the row header, zegar_err when the last run failed. */
    @Test
    public void rowsShowTheClockOfTheirLastRun() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TRapSchedule ok = TReportingJobTest.saveSchedule(db, "a@b", false), failed = TReportingJobTest.saveSchedule(db, "a@b", false);
        try {
            // Statuses are set on the saved entities and written with updateEntity before the list
            // is opened, so the list reads them.
            ok.setLastRunStatus("Ok");
            // The failed schedule gets an error text as its status.
            failed.setLastRunStatus("Błąd: Mail server connection failed");
            db.updateEntity(ok);
            db.updateEntity(failed);
            Table t = openList().getTable();
            assertEquals(Table.RowHeaderMode.ICON_ONLY, t.getRowHeaderMode());
            // Icons are looked up by item id, which is the schedule id.
            assertEquals("img/zegar.png", ((ThemeResource) t.getItemIcon(ok.getRapScheduleId())).getResourceId());
            assertEquals("img/zegar_err.png", ((ThemeResource) t.getItemIcon(failed.getRapScheduleId())).getResourceId());
        } finally {
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId IN (?1, ?2)", ok.getRapKonfig().getRapKonfigId(), failed.getRapKonfig().getRapKonfigId());
        }
    }

    /** "Odśwież" rereads the list, showing the status the scheduler wrote after it opened. */
    @Test
    public void refreshShowsTheStatusOfALaterRun() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TRapSchedule rs = TReportingJobTest.saveSchedule(db, "a@b", false);
        try {
            TViewRapSchedules view = openList();
            // Changed directly in the database after the list opened, so only a reread can show
            // it.
            db.executeNativeQuery("UPDATE RapSchedule SET LastRunStatus = ?1, LastRunDate = ?2 WHERE RapScheduleId = ?3", "Ok", new Date(), rs.getRapScheduleId());
            TestUi.click("Odśwież");
            assertEquals("Ok", view.getTable().getItem(rs.getRapScheduleId()).getItemProperty("lastRunStatus").getValue());
        } finally {
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rs.getRapKonfig().getRapKonfigId());
        }
    }

    @Test
    public void scheduleFormFieldsAreWideEnoughToRead() throws Exception {
        openNewSchedule();
        AbstractField<?> recipients = TestUi.field("Adresaci:"), frequency = TestUi.field("Częstotliwość:");
        // Width and unit symbol are joined, so 25.0 and em give 25.0em.
        assertEquals("25.0em", recipients.getWidth() + recipients.getWidthUnits().getSymbol());
        assertEquals("175.0px", frequency.getWidth() + frequency.getWidthUnits().getSymbol()); // the form's own width
    }

    @Test
    public void savesAndDeletesAScheduleWithItsJob() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TViewRapSchedules view = openNewSchedule();
        TestUi.set("Nazwa:", "Harmonogram testowy");
        // The start time 06:15 becomes the daily cron "0 15 6 ? * *": second 0, minute 15, hour 6,
        // every day.
        TestUi.set("Godzina startu:", new SimpleDateFormat("HH:mm").parse("06:15"));
        TestUi.set("Adresaci:", "a@b");
        TestUi.find(CheckBox.class, "Wyślij raport sumaryczny na adresy email podane w polu 'Adresaci'").setValue(true);
        TestUi.click("Zapisz");
        // The new schedule is found through its config description, Harmonogram testowy.
        Object id = db.getNativeQuerySingleResult("SELECT s.RapScheduleId FROM RapSchedule s JOIN RapKonfig k ON k.RapKonfigId = s.RapKonfigId WHERE k.Opis = 'Harmonogram testowy'");
        JobKey key = new JobKey("reportingJob_" + id, "magazyn");
        Scheduler q = TServletGlobals.getScheduler().getScheduler();
        try {
            TRapSchedule saved = db.getEntity(TRapSchedule.class, id);
            assertEquals("0 15 6 ? * *", saved.getCronExpr());
            assertEquals(TTypRaportu.ZbiorczeZestawienieSprzedazy, saved.getRapKonfig().getTypRaportuAsEnum());
            assertEquals("a@b", saved.getRecipients());
            // The Quartz trigger must carry the same expression as the stored row.
            assertEquals("0 15 6 ? * *", ((CronTrigger) q.getTriggersOfJob(key).get(0)).getCronExpression());
            assertTrue(view.getDataContainer().containsId(id)); // the list shows it

            // Selects the new row and deletes it through the view; "Tak" confirms the dialog.
            view.setSelectedIds(Arrays.asList(id));
            view.deleteItem();
            TestUi.click("Tak");
            // No config row with that description may remain, and the job must be gone from
            // Quartz.
            assertEquals(0L, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapKonfig WHERE Opis = 'Harmonogram testowy'")).longValue());
            assertFalse(q.checkExists(key));
        } finally {
            // Removes the job and any leftover rows if an assertion failed before the delete.
            q.deleteJob(key);
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE Opis = 'Harmonogram testowy'");
        }
    }
}
