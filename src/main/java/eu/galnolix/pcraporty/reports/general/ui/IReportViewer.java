/*
 * Contract for a report screen that can be exported, run interactively or from a schedule, and
 * offer shortcuts with their own description, icon and create/edit handlers.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.ui.Button;

import eu.galnolix.export.IExportableView;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.ui.TUriParams;

public interface IReportViewer extends IExportableView
{
    /**
     * Ui and Schedule are the two ways a report run can be driven, matching launch and
     * runReportFromScheduler.
     */
    public enum WorkMode
    {
        Ui,
        Schedule
    }

    String getShortcutDescription();
    String getShortcutIconName();
    Button.ClickListener getNewShortcutHandler();
    Button.ClickListener getEditShortcutHandler();
    String getReportTitle();
    void launch(TUriParams mapParams);
    void runReportFromScheduler(TRapSchedule schedule) throws Exception;
}
