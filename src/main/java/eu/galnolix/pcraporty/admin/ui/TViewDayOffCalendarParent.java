/*
 * Lists day-off calendars, identified by their year, in a table whose toolbar adds, edits and
 * deletes them. Adding and editing open a TViewDayOffCalendar sub-window, either for the first
 * year without a calendar or for the clicked id. Deleting asks for confirmation, removes the
 * calendars and their DzienWolny rows in one runInTransaction call, and then refreshes the table.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Table;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.admin.data.TKalDniWolnych;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Collection;

import org.joda.time.LocalDate;

public class TViewDayOffCalendarParent extends TAbstractViewModule implements IAdminSubview
{
	private static final long serialVersionUID = 1L;
	
	private static final String OWNER_HEADER = "Właściciel";
	private static final String CREATED_HEADER = "Utworzono";
	
	private static final String SELECT_CALENDAR_TO_DELETE = "Proszę zaznaczyć kalendarze do usunięcia.";
	private static final String SUCCESS_MESSAGE = "Usunięto kalendarze";

	public TViewDayOffCalendarParent()
	{
		super(TKalDniWolnych.class);
		setDefaultIconAktywny(new ThemeResource("img/kalendarz.png"));
		setWithRefreshButton(false);
		loadAppropriateColumnSettings();
		setToolbarVisible(true);
		setSelectionColumnVisible(true);
	}
	
	public int getViewId()
	{
		return 1019;
	}

	@Override
	protected void doCreateUI()
	{
		// Clearing the layout first lets doCreateUI run again without stacking a second copy of
		// the components; refreshUI then fills the newly built table.
		removeAllComponents();
		super.doCreateUI();
		refreshUI();
	}

	protected void createToolbar()
	{
		super.createToolbar();
		// Captions for action ids 3 and 5 can be set only after super.createToolbar has built
		// those buttons.
		toolbar.getButtonByActionId(3).setCaption(TApplicationContextHelper.getMessage("add.calendar"));
		toolbar.getButtonByActionId(5).setCaption(TApplicationContextHelper.getMessage("delete.calendars"));
	}
	
	protected void addItem()
	{
		getApp().showInSubWindow(new TViewDayOffCalendar(findFirstYearWithoutCalendar(), this), false, true);
	}
	
	/**
	 * Looks up calendars for YEARS_COUNT years, starting with the current one and using the year
	 * as the id, and returns the first year with no calendar. If the current and next years both
	 * have calendars, the year two ahead is returned; if every year in range is taken, the current
	 * year comes back.
	 */
	private int findFirstYearWithoutCalendar()
	{
		int currentYear = LocalDate.now().getYear();
		for (int i = 0; i < TViewDayOffCalendar.YEARS_COUNT; i++)
		{
			int year = currentYear + i;
			if (getDb().getEntity(TKalDniWolnych.class, (long) year) == null)
				return year;
		}
		return currentYear;
	}
	
	protected void deleteItem()
	{
		final Collection<Object> selectedIds = getSelectedIds();
		
		if (TObjectUtil.nullOrEmpty(selectedIds))
		{
			getApp().showError(SELECT_CALENDAR_TO_DELETE);
			return;
		}
		
		// One selected id picks the singular confirmation text and more pick the plural; the final
		// selectedIds is captured, so a YES click deletes exactly that selection and any other
		// button does nothing.
		getApp().showConfirmationDialog(TObjectUtil.oneElement(selectedIds) ? TApplicationContextHelper.getMessage("delete.calendar.confirm") : TApplicationContextHelper.getMessage("delete.calendars.confirm"), 
			new MessageBoxListener()
			{
				public void buttonClicked(ButtonId buttonId)
				{
					if (ButtonId.YES == buttonId)
						processDelete(selectedIds);
				}
			});
	}
	
	private void processDelete(final Collection<Object> selectedIds)
	{
		TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode()
		{
			public void runCode(TJPASession session) throws Exception
			{
				String kalIds = TObjectUtil.getElementsSeparatedByComa(selectedIds);
				// Day rows are removed before the calendar rows they reference by kalId.
				session.executeNativeQuery("DELETE FROM DzienWolny  WHERE kalId IN(?1)", kalIds);
				session.executeNativeQuery("DELETE FROM KalDniWolnych WHERE kalId IN(?1)", kalIds);
			}
		},
		SUCCESS_MESSAGE);
		if (!info.isSuccess())
			getApp().showError(info.getMessage());
		refreshUI();
	}

	public void editItem(Object id)
	{
		// The id is the calendar year, converted to an int through its string form, so a
		// non-numeric id throws NumberFormatException.
		getApp().showInSubWindow(new TViewDayOffCalendar(Integer.parseInt(String.valueOf(id)), this));
	}

	public void loadDefaultColumnSettings()
	{
		TColumnParams columnParams = setColumnParams("kalId", TApplicationContextHelper.getMessage("year"));
		columnParams.setLink(true).setItemDescription(true).setAlignment(Table.Align.CENTER).setWidth(50);
		columnParams = setColumnParams("uzytkownik.nazwisko", OWNER_HEADER);
		columnParams = setColumnParams("data", CREATED_HEADER);
	}

	public void save()
	{
	}

	public String getAdminSubviewDescr()
	{
		return "";
	}
	
	public String getExitConditionalQuestion()
	{
		return null;
	}
}
