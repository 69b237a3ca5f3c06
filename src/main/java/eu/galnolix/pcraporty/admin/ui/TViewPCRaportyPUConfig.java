/*
 * Admin subview that shows the inherited puTable with only its add and delete buttons and builds
 * its job scheduler on the global connections manager. It has nothing to save, never reports
 * itself as modified, and gives an empty description and a null exit question.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.Component;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TViewPUConfig;

public class TViewPCRaportyPUConfig extends TViewPUConfig implements IAdminSubview
{
	private static final long serialVersionUID = 1L;
	private static final String WINDOW_TO_CONFIG_DB_CONNECTIONS_CAPT = "Konfiguracja połączeń z bazami danych";

	public TViewPCRaportyPUConfig()
	{
		super(TServletGlobals.getValidator(), TPCRaportyUI.getMainUI().getJarsWithEntitiesPath());
		setShowFromHomePage(true);
		setPreferedWindowHeight(-1);
		setPreferedWindowWidth(-1);
	}
	
	@Override
	protected void locateComponents()
	{
		// The toolbar sits above puTable, and an expand ratio of 1 with full sizing lets the table
		// take all the height the toolbar leaves.
		addComponents(new Component[] { TSimpleUtil.createToolbar(TSimpleUtil.NO_MARGIN, new Component[] { addPUButton, deletePUButton }), puTable });
		puTable.setSizeFull();
		setExpandRatio(puTable, 1);
		setSizeFull();
	}

	@Override
	public String getWindowCaption()
	{
		return WINDOW_TO_CONFIG_DB_CONNECTIONS_CAPT;
	}

	@Override
	public void save()
	{
	}

	@Override
	public boolean isModified()
	{
		return false;
	}

	@Override
	public String getAdminSubviewDescr()
	{
		return "";
	}
	
	@Override
	public String getExitConditionalQuestion()
	{
		return null;
	}
	
	@Override
	protected JobScheduler createJobScheduler()
	{
		// Each call builds a new scheduler bound to the connections manager from TServletGlobals.
		return new TPCRaportyJobScheduler(TServletGlobals.getConnectionsManager());
	}
}
