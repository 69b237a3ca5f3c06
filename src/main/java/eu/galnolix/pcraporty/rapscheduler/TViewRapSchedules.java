/*
 * Admin list view of report schedules backed by TRapSchedule entities. The toolbar has a create
 * group, whose children are one shortcut per report type that is both available and schedulable,
 * plus a delete action. Choosing a type or editing a row opens that type's shortcut form in
 * schedule mode in a sub-window, and accepting the form refreshes the list. Deletion asks for
 * confirmation, removes schedule, parameter and configuration rows in one native-SQL transaction,
 * then removes the matching jobs from the servlet-wide scheduler.
 */
package eu.galnolix.pcraporty.rapscheduler;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.admin.ui.IAdminSubview;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TReportViewerFactory;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.ICustomLookupResultHandler;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewRapSchedules extends TAbstractViewModule implements IAdminSubview
{

    private static final long serialVersionUID = 1L;

	/**
	 * These are toolbar action ids. doRunToolbarAction first looks an id up as a report type code
	 * and falls back to them only when no type matches.
	 */
	protected static final int TA_ADD = -1;
	protected static final int TA_DELETE = -2;

    private Resource iconOk = new ThemeResource("img/zegar.png");
    private Resource iconErr = new ThemeResource("img/zegar_err.png");

	protected static final int TA_EDIT_SCHEDULE = -1;
	protected static final int TA_DELETE_SCHEDULE = -2;

	public TViewRapSchedules()
	{
        super(TRapSchedule.class);
        loadDefaultColumnSettings();

		setIconProvider(new IEntityIconProvider()
		{
			private static final long serialVersionUID = 3172534255083393861L;

			@Override
			public Resource getEntityIcon(Object entityId)
			{
                TRapSchedule sch = (TRapSchedule) ((TJPAItem) getDataContainer().getItem(entityId)).getEntity();
                // A null or empty status counts as success. Any other status than ok, compared
                // case-insensitively, shows the error clock: OK gives iconOk, FAIL gives iconErr.
                if (!TObjectUtil.nullOrEmpty(sch.getLastRunStatus()) && !sch.getLastRunStatus().equalsIgnoreCase("ok"))
                    return iconErr;
				return iconOk;
			}

			@Override
			public void refresh()
			{
			}

		});

    }

	public int getViewId()
	{
        return 1046;
    }

	@Override
	public void loadDefaultColumnSettings()
	{
        // The report name column links to editing and is the initial sort column.
        setColumnParams("rapKonfig.opis").setItemDescription(true).setLink(true).setHeader("Nazwa raportu").setSorted(true);
        setColumnParams("formatAsEnum").setWidth(50).setHeader("Format");

        // The day description and start time columns cannot be sorted, and the start time is shown
        // as hours and minutes.
        setColumnParams("scheduledDaysDescription").setSortable(false).setHeader("Kiedy");
        setColumnParams("scheduledStartTime").setPresentationFormat("HH:mm").setSortable(false).setWidth(50).setHeader("O godz.");
        setColumnParams("totalAsBoolean").setWidth(50).setHeader("Sieć");
        setColumnParams("splitAsBoolean").setWidth(50).setHeader("Sklepy");
        setColumnParams("recipients").setHeader("Adresaci");

        setColumnParams("lastRunDate").setHeader("Ostatnio");
        setColumnParams("lastRunStatus").setHeader("Status");

    }

    @Override
	public void save()
	{
	}

	@Override
	public String getAdminSubviewDescr()
	{
		return "";
	}

	@Override
	public String getExitConditionalQuestion()
	{
		return "";
	}

	private TAbstractModule.TActionDescriptor createShortcutActionDescr(TTypRaportu tr)
	{
		// The report type value becomes the action id, and setting TA_ADD as parent nests the
		// shortcut under the create group.
		TAbstractModule.TActionDescriptor a = new TAbstractModule.TActionDescriptor(this, tr.getValue(), tr.getUiView().getMainCaption(), "", tr.getUiView().getIconResourceName());
		a.setParentActionId(TA_ADD);
		return a;
	}

	@Override
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr()
	{
		List<IModule.IActionDescriptor> actions = new ArrayList<IModule.IActionDescriptor>();
		TAbstractModule.TActionDescriptor a = null;
        a = new TAbstractModule.TActionDescriptor(this, Integer.valueOf(TA_ADD), "Utworz nowy", "Tworzy nowy harmonogram dla wybranego typu raportu", "img/add.png");
		a.setGroupParent(true);
		actions.add(a);

        actions.add(new TAbstractModule.TActionDescriptor(this, Integer.valueOf(TA_DELETE), "Usuń", "Usuwa wskazane harmonogramy z listy", "img/delete.png"));
		for (TTypRaportu tr : TTypRaportu.values())
		{
			if (tr.isAvailable(getDb()) && tr.isSchadualble(getDb()))
				actions.add(createShortcutActionDescr(tr));
		}

		return actions;
	}

	/**
	 * Called with a null schedule when creating from a toolbar shortcut and with the row's entity
	 * when editing. Accepting the form refreshes the list; cancelling does nothing.
	 */
	protected void showScheduleForm(TTypRaportu tr, TRapSchedule schedule)
	{
		TShortcutForm<? extends Serializable> form = null;
		form = TReportViewerFactory.createShortcutForm(getDb(), tr, TShortcutForm.ShortcutFormMode.Schedule);
		form.setResultHandler(new ICustomLookupResultHandler()
		{
			public void handleCustomLookupAccept(TAbstractLookup m)
			{
				refreshUI();
			}

			public void handleCustomLookupCancel(TAbstractLookup m)
			{
			}
		});
		form.createUI();
        form.loadFromRaportScheduleEntity(schedule);
		getApp().showInSubWindow(form, false, true);
	}

	@Override
	protected void doRunToolbarAction(IModule.IActionDescriptor action)
	{
		// The action id is parsed as a short report type code. When it matches a type, a
		// new-schedule form opens; otherwise the id is cast to Integer as a toolbar action, and
		// only TA_DELETE is handled.
		TTypRaportu tr = TTypRaportu.find(Short.parseShort(action.getActionId().toString()));
		if (tr != null)
		{
			showScheduleForm(tr, null);
		}
		else
		{
			switch ((Integer) action.getActionId())
			{
			case TA_DELETE:
				deleteItem();
				break;
			}
		}
	}

	@Override
	public void editItem(Object id)
	{
        TRapSchedule schedule = (TRapSchedule) ((TJPAItem) getDataContainer().getItem(id)).getEntity();
        // The form type comes from the report configuration stored on the schedule.
        showScheduleForm(schedule.getRapKonfig().getTypRaportuAsEnum(), schedule);
    }

    private void doDeleteItems(final Collection<Object> selectedIds)
	{
        // Configuration ids are collected from the container before any row is deleted, because
        // the entities are looked up by schedule id.
        List<Object> repKonfigIds = new ArrayList<Object>();
        for (Object id : selectedIds)
        {
            TRapSchedule s = (TRapSchedule) ((TJPAItem) getDataContainer().getItem(id)).getEntity();
            repKonfigIds.add(s.getRapKonfig().getRapKonfigId());
        }
        TJPASession se = getApp().getDb().createJPASession();
		try
		{
            se.startTransaction();
            try
            {
                // Schedules are removed before the parameter and configuration rows tied to their
                // rapkonfigid, all inside one transaction, and the collected ids are joined into
                // the IN lists.
                se.executeNativeQuery("delete from rapschedule where rapscheduleid in (" + TObjectUtil.getElementsSeparatedByComa(selectedIds) + ")");
                se.executeNativeQuery("delete from rapkonfigdataparam where rapkonfigid in (" + TObjectUtil.getElementsSeparatedByComa(repKonfigIds) + ")");
                se.executeNativeQuery("delete from rapkonfig where rapkonfigid in (" + TObjectUtil.getElementsSeparatedByComa(repKonfigIds) + ")");
                se.commit();
            }
            catch (Exception e)
            {
                // On failure the transaction is rolled back and the method returns before touching
                // scheduled jobs, while the finally block still closes the session.
                se.rollback();
                getApp().showErrorNotification(e.getMessage());
                return;
            }
            // Jobs are removed only after the commit. The entities can still be read from the
            // container because refreshUI has not yet reloaded it.
            TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals.getScheduler();
            for (Object id : selectedIds)
            {
                TRapSchedule s = (TRapSchedule) ((TJPAItem) getDataContainer().getItem(id)).getEntity();
                js.deleteReportingJob(s, getApp().getDb().getConnectionName());
            }
			refreshUI();
		}
		catch (Exception e)
		{
			getApp().showErrorNotification("Błąd: " + e.getMessage());
		}
		finally
		{
            se.close();
        }
	}

    protected void deleteItem()
    {
        final Collection<Object> selectedIds = getSelectedIds();

        // Without a selection nothing happens. The ids are captured before the dialog, so the
        // deletion acts on the rows selected when the question was asked.
        if (selectedIds != null && !selectedIds.isEmpty())
        {
            getApp().showConfirmationDialog("Czy na pewno chcesz usunąć zaznaczone pozycje ?", new MessageBoxListener()
            {
                public void buttonClicked(ButtonId buttonId)
                {
                    if (buttonId == ButtonId.YES)
                    {
                        doDeleteItems(selectedIds);
                    }
                }
            });
        }
	}

}
