/*
 * Admin module laid out as a split panel, with the navigator on the left and the active
 * IAdminSubview on the right. Navigator actions carry AdminSubviewId values, and switching
 * replaces the right-hand component, first offering to save when the current subview reports
 * changes. The margin-report group appears only when that report type is available for the
 * database. doCreateUI builds moduleViewer, which navigateTo needs, and finishes by opening
 * SystemTasks.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalSplitPanel;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.TExportParams;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractNavigatorModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

public class TAdminViewer extends TAbstractNavigatorModule implements IReportViewer {

	
	private static final long serialVersionUID = 1L;
	
	/**
	 * %s is filled with the subview description: for description X the dialog reads "W module
	 * <b><i>X</i></b> dokonano zmian...".
	 */
	private static final String MSSG_MODUL_MODIFIED = "W module <b><i>%s</i></b> dokonano zmian. Czy zapisać te zmiany do bazy danych?";

	
	protected IAdminSubview currentSubview;
	
	protected HorizontalSplitPanel moduleViewer = null;
	

	/**
	 * Each group's first descriptor is built without an AdminSubviewId, unlike the entries after
	 * it; the returned array holds two or three groups depending on report availability.
	 */
	@Override
	protected IModule.IActionDescriptor[][] createNavigatorActionDescr() {
		
		IModule.IActionDescriptor[] ogolne = new IModule.IActionDescriptor[]{
			new TAbstractModule.TActionDescriptor(this, TApplicationContextHelper.getMessage("general.config"), "", "") ,
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.SystemTasks, TApplicationContextHelper.getMessage("system.tasks"), TApplicationContextHelper.getMessage("system.tasks"), "img/task16.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.Priviliges, TApplicationContextHelper.getMessage("privileges"), TApplicationContextHelper.getMessage("privileges"), "img/access16.png"),			
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.DatabaseConnections, TApplicationContextHelper.getMessage("db.connections"), TApplicationContextHelper.getMessage("db.connections"), "img/databases.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.ApplicationSettings, "Parametry aplikacji", "Parametry aplikacji", "img/settings.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.ReportSchedules, "Harmonogramy raportów", "Harmonogramy raportów", "img/zegar.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.DocTypes, TApplicationContextHelper.getMessage("document.types"), TApplicationContextHelper.getMessage("document.types"), "img/typydok.png")
		};
		
		
		IModule.IActionDescriptor[] rom = new IModule.IActionDescriptor[]{
			new TAbstractModule.TActionDescriptor(this, TApplicationContextHelper.getMessage("admin.rom.config"), "", ""),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.RomNotifications, TApplicationContextHelper.getMessage("config.margin.report"), TApplicationContextHelper.getMessage("config.margin.report"), "img/romreport.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.RomHollydas, TApplicationContextHelper.getMessage("day.off.calendar"), TApplicationContextHelper.getMessage("day.off.calendar"), "img/romreport.png"),
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.RomReportGroups, TApplicationContextHelper.getMessage("report.groups"), TApplicationContextHelper.getMessage("report.groups"), "img/romreport.png")
		};		
		
		// The exit group holds only Nothing, which doRunNavigatorAction turns into closing the
		// browser window.
		IModule.IActionDescriptor[] exit = new IModule.IActionDescriptor[]{
			new TAbstractModule.TActionDescriptor(this, AdminSubviewId.Nothing, TApplicationContextHelper.getMessage("close.the.window"), "", "img/cancel.png")
		};
		
		// Dodanie do nawigatora Raportu Real. Marży Obrotu, o ile dostępny jest ten raport.
		if(TTypRaportu.RealizacjaMarzyObrotu.isAvailable(getDb())) {
			return new IModule.IActionDescriptor[][] {ogolne, rom, exit};
		} else {
			return new IModule.IActionDescriptor[][] {ogolne, exit};
		}
	}
	
	
	/**
	 * DocTypes is built with the database constructor, the only one TAdminTypDokList has; every
	 * other type goes through newInstance and so needs a no-argument constructor. Any exception is
	 * printed and currentSubview stays as it was, since it is assigned only after the component is
	 * attached.
	 */
	protected void navigateTo(AdminSubviewId actionView){
		Class<? extends IAdminSubview> viewType = actionView.getViewType();
		if(viewType != null){
			try {
				IAdminSubview module = null;
				switch (actionView) {
				case DocTypes:
					module = new TAdminTypDokList(getDb());
					break;
				default:
					module = viewType.newInstance();
					break;
				}
				module.createUI();
				module.refreshUI();
				
				// The cast requires each subview to be a Vaadin Component; a ClassCastException
				// here falls into the catch below.
				moduleViewer.setSecondComponent((Component)module);
				currentSubview = module;
			}	
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void doRunNavigatorAction(IModule.IActionDescriptor action) {
		final AdminSubviewId actionView = (AdminSubviewId)action.getActionId();

		// Nothing is checked first, so closing the window never triggers the save prompt.
		if (actionView == AdminSubviewId.Nothing) {
			TSimpleUtil.closeBrowserWindow();
		}
		else if (currentSubview == null){
			navigateTo(actionView);
		}
		else if (currentSubview.isModified()){
			// The subview's own question is used when it is non-null, otherwise the default
			// formatted message; navigation happens after any button, but save runs only on YES,
			// so other answers drop the changes.
			TApplication.getApp().showConfirmationDialog(currentSubview.getExitConditionalQuestion() != null ? currentSubview.getExitConditionalQuestion() : getConditionalClosingQuestion(), new MessageBoxListener(){
				@Override
				public void buttonClicked(ButtonId buttonId){
					if (ButtonId.YES == buttonId)
						currentSubview.save();
					navigateTo(actionView);
				}
			});
		}
		else
			navigateTo(actionView);
	}

	
	
	@Override
	public String getConditionalClosingQuestion(){
		return String.format(MSSG_MODUL_MODIFIED, currentSubview.getAdminSubviewDescr());
	}


	@Override
	protected void doCreateUI() {
		setSizeFull();
		// The navigator is created before it is placed as the split panel's first component.
		navActionDescr = createNavigatorActionDescr();
		createNavigator();		
		moduleViewer = new HorizontalSplitPanel();
		moduleViewer.setSizeFull();			
		// The navigator pane starts 200 pixels wide; a double-click on the splitter toggles it
		// between 0 and 200.
		moduleViewer.setSplitPosition(200, Sizeable.Unit.PIXELS);
		moduleViewer.setFirstComponent(navigator);

		moduleViewer.addSplitterClickListener(new AbstractSplitPanel.SplitterClickListener() {

			private static final long serialVersionUID = 4561170319903648090L;

			@Override
			public void splitterClick(AbstractSplitPanel.SplitterClickEvent event) {
				if(event.isDoubleClick()){
					if(moduleViewer.getSplitPosition() > 0)
						moduleViewer.setSplitPosition(0, Sizeable.Unit.PIXELS);
					else
						moduleViewer.setSplitPosition(200, Sizeable.Unit.PIXELS);
				}
			}
		});
		
		addComponent(moduleViewer);				
		
		// Opens SystemTasks on start-up; currentSubview is still null at this point, so no save
		// prompt can appear.
		runNavigatorAction(getNavigatorActionDescr(AdminSubviewId.SystemTasks));
	}


	@Override
	public void refreshUI() {
	}


	@Override
	public String getShortcutDescription() {
		return "";
	}


	@Override
	public String getShortcutIconName() {
		return null;
	}


	@Override
	public Button.ClickListener getNewShortcutHandler() {
		return null;
	}


	@Override
	public Button.ClickListener getEditShortcutHandler() {
		return null;
	}


	@Override
	public String getReportTitle() {
		return "Administracja";
	}


	/**
	 * URI parameters are ignored; launching only builds the UI.
	 */
	@Override
	public void launch(TUriParams uriParams) {
		createUI();
	}


	@Override
	public TExportParams getExportParams() {
		return null;
	}


	@Override
	public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
	}


	@Override
	public boolean isExportPossible() {
		return true;
	}
}
