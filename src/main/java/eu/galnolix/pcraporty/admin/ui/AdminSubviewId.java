/*
 * Maps each admin navigator entry to the subview class that TAdminViewer opens for it; the view
 * type is fixed per constant and read through getViewType.
 */
package eu.galnolix.pcraporty.admin.ui;

import eu.galnolix.pcraporty.rapscheduler.TViewRapSchedules;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportConfig;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportGroupParent;

public enum AdminSubviewId {

	SystemTasks(TViewRaportTask.class),
	DatabaseConnections(TViewPCRaportyPUConfig.class),
	RomHollydas(TViewDayOffCalendarParent.class),
	RomNotifications(TViewMarginReportConfig.class),
	RomReportGroups(TViewMarginReportGroupParent.class),
	Priviliges(TItemReportUprawnienia.class),
	DocTypes(TAdminTypDokList.class),
	/**
	 * Nothing carries no view type; TAdminViewer closes the browser window for it, and navigateTo
	 * ignores any id whose type is null.
	 */
	Nothing(null),
	ApplicationSettings(TViewRapParams.class),
	ReportSchedules(TViewRapSchedules.class);
	
	private Class<? extends IAdminSubview> viewType;
	
	private AdminSubviewId(Class<? extends IAdminSubview> viewType) {
		this.viewType = viewType;
	}
	
	public Class<? extends IAdminSubview> getViewType() {
		return viewType;
	}	
	
}
