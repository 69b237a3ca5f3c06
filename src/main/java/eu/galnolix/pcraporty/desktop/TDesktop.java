/*
 * Builds the report desktop: a grid of shortcut icons, one per saved report configuration, with a
 * menu bar above it, a context menu on the grid and a radio group that switches between private,
 * public and all shortcuts. The shared state is iconItems and currentRadio. Every filter change,
 * and every refresh, goes through handleStateChange, which regenerates iconItems through
 * TDesktopItemFactory and then calls doCreateUI to remove all components and rebuild the menus,
 * grid, context menu, radio group and listeners. Menu commands and context-menu entries both end
 * in runDesktopAction. It either opens a new-shortcut form for a report type or acts on the icons
 * whose isChoosen flag is set.
 */
package eu.galnolix.pcraporty.desktop;

import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.Page.BrowserWindowResizeEvent;
import com.vaadin.server.Page.BrowserWindowResizeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.MenuBar.MenuItem;
import com.vaadin.ui.OptionGroup;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TUprawnienie;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.reports.freesql.ui.TViewFreeSQLLookup;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TReportViewerFactory;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcraporty.ui.TPCRaportyUIProvider;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TManifestInfo;
import eu.galnolix.ui.IModule.IActionDescriptor;
import eu.galnolix.ui.TAboutModule;
import eu.galnolix.ui.TAbstractNavigatorModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TGridFitter;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.vaadin.peter.contextmenu.ContextMenu;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItem;
import org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItemClickEvent;

/**
 * The constructor loads only the private shortcut set, to match the default currentRadio. It
 * builds no components; those come from doCreateUI.
 */
@SuppressWarnings("serial")
public class TDesktop extends TAbstractNavigatorModule implements ContextMenu.ContextMenuItemClickListener {

	private static final long serialVersionUID = 1L;
	
	private static final String DELETE_CONFIRM_MSG_MULTI = "Czy napewno chcesz usunąć zaznaczone raporty??";
	private static final String DELETE_CONFIRM_MSG_SINGLE = "Czy napewno chcesz usunąć ten raport??";
	protected static final String DESKTOP_CAPT = "Pulpit";
	protected static final String LOGOUT_CAPT = "Wyloguj";
	protected static final String NEW_SHORTCUT_CAPT = "Nowy skrót";
	protected static final String DELETE_SELECTED_CAPT = "Usuń zaznaczone";
	protected static final String SELECT_ALL_CAPT = "Zaznacz wszystkie";
	protected static final String DESELECT_ALL_CAPT = "Odznacz wszystkie";
	protected static final String SHOW_MINE_CAPT = "Pokaż moje";
	protected static final String SHOW_PUBLIC_CAPT = "Pokaż ogólnodostępne";
	protected static final String EXECUTE_SELECTED  = "Wykonaj zaznaczone";

    /**
     * Shortcut icons currently on the grid. handleStateChange replaces the whole list, and
     * getSelectedIds, handleSelectionChange and the per-icon edit/delete listeners all work on
     * whatever list is current.
     */
    protected List<TDesktopItem> iconItems;
    
	protected ContextMenu mainMenu;	
	protected OptionGroup radioButtons;
	protected Label loginInfo;
	/**
	 * Rebuilt from scratch on every doCreateUI, so items added to it outside initMainMenu do not
	 * survive a state change.
	 */
	protected com.vaadin.ui.MenuBar menu;
	/**
	 * Checkable menu twins of the radio group; their command handlers write currentRadio, and
	 * createDesktopMenu sets their checked state from it.
	 */
	protected MenuItem pulpitShowPrivate;
	protected MenuItem pulpitShowPublic;

	/**
	 * Active visibility filter. doCreateUI never resets it, so it carries the user's choice across
	 * rebuilds and seeds both the menu check marks and the radio group value.
	 */
	protected DesktopAction currentRadio = DesktopAction.SHOW_PRIVATE_ID;
	protected GridLayout gridLayout;
	private BrowserWindowResizeListener resizeListener;
		
	/**
	 * Generates the private-only icon set here so iconItems is filled before any UI is built.
	 */
	public TDesktop() {
		super();
		iconItems = TDesktopItemFactory.getInstance().generate(getFilterFor(DesktopAction.SHOW_PRIVATE_ID));
		this.setStyleName("blue");
		this.addStyleName("pcm-rap-desktop");
	}
	
	/**
	 * Order matters: components must exist before locateComponents adds them. Listeners are
	 * attached last, after initRadioButtons has set the group's initial value, so that setValue
	 * does not fire handleStateChange and start another rebuild.
	 */
	protected void doCreateUI() {
		removeAllComponents();
		initComponents();
		locateComponents();
		initListeners();
	}
	
	/**
	 * Top-level entries appear in call order; the administration link is added only for admin
	 * users, and the free SQL entry may remove itself when it ends up empty.
	 */
	private void initMainMenu() {
		menu = new com.vaadin.ui.MenuBar();
		menu.setHtmlContentAllowed(true);
		menu.setAutoOpen(true);
		createDesktopMenu();
		createReportMenu();
		if (getApp().isAdmin()) {
			createAdminMenu();
		}
		createFreeSQLMenu();
		createHelpMenu(); 
		createLogoutMenu();	
	}
	
    protected void createLogoutMenu() {
        // Logout is the only top-level entry with its own command; the others are containers or
        // HTML links.
        menu.addItem(LOGOUT_CAPT, new MenuBar.Command() {
        	private static final long serialVersionUID = 1L;
            public void menuSelected(MenuItem selectedItem) {
           		getApp().logout();
            }
        });
	}

	/**
	 * The entry has no command; navigation happens through the anchor in its HTML caption. The
	 * main caption is passed both as the link text and as the target, so the link opens in a
	 * browser window named after that caption.
	 */
	private void createAdminMenu() {
        TUriParams p = new TUriParams();
        p.setUiView(TUiView.Administracja);
        String html = createUiHtmlLink(
        		"pcm-main-menu-item-link", 
        		TPCRaportyUIProvider.getAdministracjaUrl(p),
        		TUiView.Administracja.getMainCaption(),
        		TUiView.Administracja.getMainCaption());           
        MenuItem m = menu.addItem(html,null);
        m.setStyleName("pcm-menu-item-link");
	}
	
	private void createFreeSQLMenu() {
		// Report groups are added first and the creation window entry after them. The top-level
		// item is dropped at the end if neither produced a child, so users without free SQL
		// reports or rights see no empty menu.
		MenuItem freeSQL = menu.addItem(TApplicationContextHelper.getMessage("free.sql"), null);
		addFreeSQLMenuItems(freeSQL);		
		if(hasFreeSQLRights()) {
			freeSQL.addItem(TApplicationContextHelper.getMessage("creating.freesql.report.window"), new ThemeResource("img/settings.png"), new MenuBar.Command() {
				private static final long serialVersionUID = -9104578270910006963L;

				@Override
				public void menuSelected(MenuItem selectedItem) {
					getApp().showInSubWindow(new TViewFreeSQLLookup());
				}
			});
		}
		// hasChildren is false only when addFreeSQLMenuItems added nothing (or failed before
		// adding) and the user lacks both free SQL privileges.
		if(!freeSQL.hasChildren()){
			menu.removeItem(freeSQL);
		}
	}
	
	/**
	 * Either of the two privileges is enough to see the creation entry.
	 */
	private boolean hasFreeSQLRights() {
		return TPCRaportyUI.getMainUI().isPrivilegeGranted("_DodModRapSQL") || TPCRaportyUI.getMainUI().isPrivilegeGranted("_UsuwNowRapSQL");
	}
	
	/**
	 * Reads all free SQL reports grouped by group name and builds one submenu per group with one
	 * link per report. Any exception is printed and swallowed, so the rest of the menu bar still
	 * builds, keeping whatever items were added before the failure.
	 */
	private void addFreeSQLMenuItems(MenuItem freeSQL) {
		try {
			TFreeSQLXML xml = new TFreeSQLXML();
			Map<String, List<TFreeSQLReportData>> reports = xml.readAllGroupedByGroupName();
			MenuItem groupItem;
			List<TFreeSQLReportData> groupChildrenData;
			if(!TObjectUtil.nullOrEmpty(reports)) {
				for(String groupName : reports.keySet()) {
					// The menu bar allows HTML content, so group names are escaped before they
					// become captions.
					groupItem = freeSQL.addItem(escapeHtml(groupName), new ThemeResource("img/kpireport.png"), null);
					groupChildrenData = reports.get(groupName);
					if(!TObjectUtil.nullOrEmpty(groupChildrenData)) {
						String url;
						for(TFreeSQLReportData groupChildData : groupChildrenData) {
							TUriParams p = new TUriParams();
							p.setUiView(TUiView.DowolnySqlMenu);
							// The report's hash id is converted to long and sent as the
							// configuration id in the viewer URL, which is how the viewer finds
							// the free SQL report.
							p.setRapKonfigId((long)groupChildData.getHashId());
							url = TPCRaportyUIProvider.getRaportViewerUrl(p);
							// The report id is escaped before it goes into the anchor text; the
							// link opens in a new tab.
							String html = createSubmenuUiHtmlLink(url, escapeHtml(groupChildData.getId()));	
				            MenuItem m = groupItem.addItem(
				            		html,
				            		new ThemeResource(TUiView.DowolnySqlMenu.getIconResourceName()),
				            		null);
				            m.setDescription(groupChildData.getDescription());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for null input. Otherwise it replaces the five HTML-special characters, for
	 * example "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// The length is only an initial capacity; the builder grows when entities make the result
		// longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds the desktop menu: a new-shortcut submenu, the same execute, delete and select actions
	 * the context menu offers, and two checkable filter entries that mirror the radio group.
	 */
	protected void createDesktopMenu() {
		MenuItem pulpit = menu.addItem(DESKTOP_CAPT, null);
		final MenuItem nowySkrot = pulpit.addItem(NEW_SHORTCUT_CAPT, new ThemeResource("img/add.png"), null);

		// Uses the same description list as the context menu and shows only report types available
		// in the current database, so both menus offer the same set.
		for (final TContextMenuItemDescription description : createContextMenuItems()) {					
			if (description.getAction().getTypRaportu().isAvailable(getDb())) {
				nowySkrot.addItem(description.getCaption(), new ThemeResource(description.getIconUrl()), new MenuBar.Command() {
					private static final long serialVersionUID = 1L;

					public void menuSelected(MenuItem selectedItem) {
						runDesktopAction(description.getAction());
					}
				});	
			}
		}//for
						
		pulpit.addItem(EXECUTE_SELECTED, new ThemeResource("img/execute.png"), new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {
				openReportViewer();
			}
        });
		
		pulpit.addItem(DELETE_SELECTED_CAPT, new ThemeResource("img/delete.png"), new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {
				deleteShortcuts(getSelectedIds());
			}
        });
		pulpit.addItem(SELECT_ALL_CAPT, new ThemeResource("img/select.png"), new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {
				handleSelectionChange(true);
			}
        });
		
		pulpit.addItem(DESELECT_ALL_CAPT, new ThemeResource("img/deselect.png"), new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {
				handleSelectionChange(false);
			}
        });
		
		// Vaadin toggles a checkable item before running its command, so the handler sees the new
		// state. If the click left both filters unchecked, the clicked one is re-checked, and at
		// least one always stays on.
		pulpitShowPrivate = pulpit.addItem(SHOW_MINE_CAPT, null, new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {

				if(!pulpitShowPrivate.isChecked() && !pulpitShowPublic.isChecked()) {
					pulpitShowPrivate.setChecked(true);
				}
				
				// Both checked gives SHOW_ALL, only private gives SHOW_PRIVATE_ID, otherwise
				// SHOW_PUBLIC_ID. For example, with both checked, clicking the private entry
				// unchecks it and sets SHOW_PUBLIC_ID.
				currentRadio = pulpitShowPrivate.isChecked() && pulpitShowPublic.isChecked() ? DesktopAction.SHOW_ALL :
					(pulpitShowPrivate.isChecked() ? DesktopAction.SHOW_PRIVATE_ID : DesktopAction.SHOW_PUBLIC_ID);
				handleStateChange();
			}
        });
		pulpitShowPrivate.setCheckable(true);
		// The menu is rebuilt after every change, so the check marks are restored here from
		// currentRadio. SHOW_ALL checks both entries.
		pulpitShowPrivate.setChecked(currentRadio.equals(DesktopAction.SHOW_PRIVATE_ID) || 
				currentRadio.equals(DesktopAction.SHOW_ALL));
		
		pulpitShowPublic = pulpit.addItem(SHOW_PUBLIC_CAPT, null, new MenuBar.Command() {
			private static final long serialVersionUID = 1L;
			public void menuSelected(MenuItem selectedItem) {
				
				// Same at-least-one rule as the private entry, applied to the public entry.
				if(!pulpitShowPrivate.isChecked() && !pulpitShowPublic.isChecked()) {
					pulpitShowPublic.setChecked(true);
				}
				currentRadio = pulpitShowPrivate.isChecked() && pulpitShowPublic.isChecked() ? DesktopAction.SHOW_ALL :
					(pulpitShowPrivate.isChecked() ? DesktopAction.SHOW_PRIVATE_ID : DesktopAction.SHOW_PUBLIC_ID);
				
				handleStateChange();
			}
        });
		pulpitShowPublic.setCheckable(true);
		pulpitShowPublic.setChecked(currentRadio.equals(DesktopAction.SHOW_PUBLIC_ID) || currentRadio.equals(DesktopAction.SHOW_ALL));
	}
	
	/**
	 * Collects, per parent menu item, the views to add as links and hands the map to
	 * buildMenuItems. The shop-state submenu always gets two views. The margin/turnover report
	 * gets a two-view submenu only with plan rights, otherwise a single direct link, and nothing
	 * at all if that report type is unavailable.
	 */
	protected void createReportMenu() {
		MenuItem mainRaporty = menu.addItem("Raporty", null);
		MenuItem mainSiecOdbiorcow= menu.addItem("Raporty dla sieci odbiorców", null);
			
		MenuItem submenuStanSklepow = mainRaporty.addItem(
				TUiView.StanSklepowKafelki.getMainCaption(), 
				new ThemeResource(TUiView.StanSklepowKafelki.getIconResourceName()), 
				null);
		
		TMapBuilder<MenuItem, TUiView[]> builder = new  TMapBuilder<MenuItem, TUiView[]>();
		
		builder.setParam(submenuStanSklepow, new TUiView[] {
				TUiView.StanSklepowKafelki, 
				TUiView.StanSklepowWykres});
		
		if (TTypRaportu.RealizacjaMarzyObrotu.isAvailable(getDb())) {
			if (hasRomPlanRights()) {
				MenuItem submenuRom = mainRaporty.addItem(
						TUiView.RealizacjaMarzyObrotu.getMainCaption(), 
						new ThemeResource(TUiView.RealizacjaMarzyObrotu.getIconResourceName()), 
						null);			
				
					builder.setParam(submenuRom, new TUiView[] {
						TUiView.RealizacjaMarzyObrotu, 
						TUiView.PlanMarzyObrotu});
					
			} else {
				
		        // Without plan rights only the realisation view is offered, as one link placed
		        // straight under mainRaporty instead of a submenu.
		        TUriParams p = new TUriParams();
		        p.setUiView(TUiView.RealizacjaMarzyObrotu);
		        String html = createSubmenuUiHtmlLink(
		        		TPCRaportyUIProvider.getRaportViewerUrl(p),
		        		TUiView.RealizacjaMarzyObrotu.getMainCaption());           
		        mainRaporty.addItem(html,  
		        		new ThemeResource(TUiView.RealizacjaMarzyObrotu.getIconResourceName()),
		        		null);
				
			}
			
		} 
		
		// The two top-level menus get their flat view lists; availability is already filtered by
		// the getSpec methods.
		builder.setParam(mainRaporty, getSpecForMenuRaporty())
				.setParam(mainSiecOdbiorcow, getSpecForMenuSiecOdbiorcow());
		
		Map<MenuItem, TUiView[]> menuSpec = builder.build();
		buildMenuItems(menuSpec);
				
	}

	/**
	 * Adds one link item per view under its parent. Items under one parent follow the array order;
	 * the order in which parents are filled follows the map's iteration order.
	 */
	protected void buildMenuItems(Map<MenuItem, TUiView[]> menuMap) {
		for (MenuItem item: menuMap.keySet()) {
			for (TUiView v: menuMap.get(item)) {
				addMenuItem(item, v);
			}	
		}
	}

	/**
	 * Keeps only report types available in the current database, in the listed order; returns an
	 * empty array if none are available, leaving that top-level menu without children.
	 */
	protected TUiView[] getSpecForMenuSiecOdbiorcow() {
		List<TUiView> uiViews = new ArrayList<TUiView>();
		
		TTypRaportu[] typyRap = new TTypRaportu[] {
				TTypRaportu.SprzedazWgSklepow,
				TTypRaportu.ZakupyWgAsortymentow,
				TTypRaportu.ZakupyPromocyjne,
				TTypRaportu.SprzedazWgAsortymentow,
				TTypRaportu.Koszykowy,
				TTypRaportu.KoszykowyZbiorczy};
		
		for (TTypRaportu tr: typyRap) {
			if (tr.isAvailable(getDb())) {
				uiViews.add(tr.getUiView());
			}
		};
		
		return uiViews.toArray(new TUiView[0]);
	}

	/**
	 * Same filtering as getSpecForMenuSiecOdbiorcow, over the general report types shown under the
	 * main reports menu.
	 */
	protected TUiView[] getSpecForMenuRaporty() {
		TTypRaportu[] typyRap = new TTypRaportu[] {
				TTypRaportu.ZbiorczeZestawienieSprzedazy,
				TTypRaportu.SprzedazPromocyjna,
				TTypRaportu.AnalizatorSprzedazyZakupu,
				TTypRaportu.AnalizatorStanow,
				TTypRaportu.AnalizatorDwochOkresow,
				TTypRaportu.ZestawienieDokumentow,
				TTypRaportu.HistoriaTowaru
				,TTypRaportu.KontraktHzc
				,TTypRaportu.KontraktZak
				};
		
		List<TUiView> uiViews = new ArrayList<TUiView>();
		
		for (TTypRaportu tr: typyRap) {
			if (tr.isAvailable(getDb())) {
				uiViews.add(tr.getUiView());
			}
		};		
		
		return uiViews.toArray(new TUiView[0]);
	}

	/**
	 * Either privilege allows the plan view submenu for the margin/turnover report.
	 */
	private boolean hasRomPlanRights() {
		return TPCRaportyUI.getMainUI().isPrivilegeGranted("_RomPlanySiecEdycja") || TPCRaportyUI.getMainUI().isPrivilegeGranted("_RomPlanyEdycja");
	}

	/**
	 * The item carries no command; its HTML caption is an anchor to the report viewer URL for the
	 * view, opened in a new tab.
	 */
	private void addMenuItem(MenuItem parent, TUiView v) {
        TUriParams p = new TUriParams();
        p.setUiView(v);
		String url = TPCRaportyUIProvider.getRaportViewerUrl(p);
        
        String html = createSubmenuUiHtmlLink(
        		url, 
        		v.getSubCaption());           
        parent.addItem(html,  
        		new ThemeResource(v.getIconResourceName()),
        		null);
	}    

	/**
	 * Builds the centred HTML for the about window from manifest data. The demo suffix and the
	 * demo expiry line are added only when the application version is the demo version, and the
	 * build date is parsed from the manifest's YYYYMMDD value.
	 */
	private String getAboutInfo() {
        String html =
          "<div style=\"text-align: center\">"
        	+"<p style=\"font-size: 15px; color: blue\"><b>"+TManifestInfo.getAppName() + 
        	(getApp().getAppVersion()==TAppVersionEnum.DEMO_VERSION ? " - DEMO " : "") + 
        	"<br/>sporządzanie raportów dla sklepów</b></p>"
        	
        	+"<p>Wersja: <b>"+TManifestInfo.getVersion() + "</b></p>" + 
        	(getApp().getAppVersion()==TAppVersionEnum.DEMO_VERSION ? "<p>Wersja demo ważna do: <b>"+ getApp().getDb().getDemoExpirationDate() + "</b></p>" : "" ) +
          "<p>Data: <b>" + DateUtil.parseDateFromParWartoscString(TManifestInfo.getAppDateYYYYMMDD()) + "</b></p>"  +
          "<p>Producent: <b>"+TManifestInfo.getAppVendor()+ "</b></p>"+
          "</div>";

        return html;
    }
	

    /**
     * The manual entry is a raw anchor opening the help URL in a new tab; the about entry opens a
     * sub-window with getAboutInfo's HTML.
     */
    private void createHelpMenu() {
        MenuItem pomoc = menu.addItem("Pomoc", null); 
        pomoc.addItem(
        		"<a href = \"" 	
                    +getApp().getHelpUrl(null)
        	        +"\" class='"+
        	        "pcm-menu-item-link"+
        	        "' target = \"_blank\">" +"Podręcznik" + "</a>",             
             new ThemeResource("img/help_manual.png"), null);
        pomoc.addItem("O programie", new ThemeResource("img/help_about.png"), 
                new MenuBar.Command() {
				private static final long serialVersionUID = 1L;
				public void menuSelected(MenuItem selectedItem) {
                    getApp().showInSubWindow(new TAboutModule(
                            getAboutInfo()),
                            false, true
                            );
                }
            });
    }
	
	/**
	 * The login info and menu come first. The grid must exist before initContextMenu, which
	 * attaches the context menu to gridLayout. Icon listeners are registered on the current
	 * iconItems after the grid is built.
	 */
	private void initComponents() {
		initLoginInfo();
		initMainMenu();
		
		// The column count comes from the browser width and the first icon's width, so every icon
		// is laid out as if it had that width.
		if (!TObjectUtil.nullOrEmpty(iconItems)) {
			gridLayout = TSimpleUtil.locateInGrid(iconItems, TGridFitter.getInstance().countAppriopriateColNumber(Page.getCurrent().getBrowserWindowWidth(), iconItems.get(0).getWidth()));
		} else {
			Label l = new Label("");
			// With no shortcuts, a single empty label fills a four-column grid, so the context
			// menu still has a component to attach to.
			gridLayout = TSimpleUtil.locateInGrid(Arrays.asList(l),4);
		}
		
		initContextMenu();
		initRadioButtons();
		
		/** Registering EDIT and DELETE component listeners */
		for(final TDesktopItem iconItem : iconItems) {
			// Each pair of listeners captures its own icon through the final loop variable, so
			// edit and delete act on that icon's configuration id, not on the selection.
			iconItem.registerListeners(
				// EDIT Listener:
				new Button.ClickListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						editShortcut(iconItem.getIconItemId());
					}
			},
				// DELETE listener:
				new Button.ClickListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						deleteShortcut(iconItem.getIconItemId());
					}
				}
			);
		}
	}
	
	private void initLoginInfo() {
		loginInfo = TSimpleUtil.createLoginInfo();
	}
	
	/**
	 * The grid gets expand ratio 1 so it takes all space left below the menu bar and radio group
	 * once the module is sized to full.
	 */
	private void locateComponents() {
		addComponent(TSimpleUtil.createMenuBar(menu, loginInfo));
		addComponent(radioButtons);
		if (gridLayout!=null) {
			addComponent(gridLayout);
			setExpandRatio(gridLayout, 1);
		}
		setSizeFull();
	}
	
	
	/**
	 * A radio change stores the chosen action and rebuilds the whole desktop; the rebuilt radio
	 * group is a new component, so this listener is not attached to it twice.
	 */
	private void initListeners() {
		radioButtons.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				currentRadio = (DesktopAction) radioButtons.getValue();
				handleStateChange();
			}
		});
		
		BrowserWindowResizeListener listener = new BrowserWindowResizeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void browserWindowResized(BrowserWindowResizeEvent event) {
				handleBrowserWindowResize(event);
			}
		};
		
		// doCreateUI calls this on every rebuild, so the listener of the previous rebuild is
		// removed from the page first. The session attribute below holds only the latest one.
		if (resizeListener != null) {
			Page.getCurrent().removeBrowserWindowResizeListener(resizeListener);
		}
		resizeListener = listener;
		Page.getCurrent().addBrowserWindowResizeListener(listener);
		
		getApp().getSession().setAttribute("resizeMainListener", listener);
	}

	/**
	 * Refits the current gridLayout field, which each rebuild replaces, to the new browser width.
	 */
	private void handleBrowserWindowResize(BrowserWindowResizeEvent event) {
		TGridFitter.getInstance().fitGrid(gridLayout, event.getWidth());
	}

	/**
	 * Reloads the icons for currentRadio and rebuilds the whole UI; the menu check marks and radio
	 * value are then derived from currentRadio again.
	 */
	void handleStateChange() {
        TDesktopItemFactory factory = TDesktopItemFactory.getInstance();
        IJPQLFilter filter = getFilterFor(currentRadio);  
        iconItems = factory.generate(filter); //returns front end objects
        doCreateUI();
	}

	/**
	 * SHOW_PUBLIC_ID and SHOW_ALL have their own branches; SHOW_PRIVATE_ID and every other action
	 * fall to the private filter.
	 */
	private IJPQLFilter getFilterFor(final DesktopAction action) {
        switch (action) {
			case SHOW_PUBLIC_ID:
				return getPublicFilter();
			case SHOW_ALL:
				// The OR of both filters shows the user's own private shortcuts plus all public
				// ones, so other users' private configurations stay hidden.
				return TJPQLFilterFactory.or(getPrivateFilter(), getPublicFilter());
			default:
	        	return getPrivateFilter();
        }
	}

	/**
	 * Matches configurations whose access type is private and whose owner id equals the logged-in
	 * user's id.
	 */
	private IJPQLFilter getPrivateFilter() {
		return TJPQLFilterFactory.and(
				TJPQLFilterFactory.equal(
						TRaportKonfig.class, "typDostepu", 
						TRaportKonfig.TypDostepu.PRYWATNY.getValue()
						),
					TJPQLFilterFactory.equal(TRaportKonfig.class, "uzytkownik.uzId", getApp().getUserInfo().getUserId()))
				;
	}

	/**
	 * Matches public configurations of any owner.
	 */
	private IJPQLFilter getPublicFilter() {
		return TJPQLFilterFactory.equal(TRaportKonfig.class, "typDostepu", TRaportKonfig.TypDostepu.PUBLICZNY.getValue());
	}
	
	/**
	 * Single selection, with immediate mode so each change reaches the server at once. The value
	 * is set before initListeners attaches the change listener.
	 */
	private void initRadioButtons() {
		radioButtons = new OptionGroup();
		radioButtons.setStyleName("horizontal");
		radioButtons.addStyleName("pcm-rapdesktop-type-filter");
		radioButtons.setMultiSelect(false);
		radioButtons.setImmediate(true);
		addRadioItem(DesktopAction.SHOW_PRIVATE_ID, "Pokaż tylko moje");
		addRadioItem(DesktopAction.SHOW_PUBLIC_ID, "Pokaż tylko ogólnodostępne");
		addRadioItem(DesktopAction.SHOW_ALL, "Pokaż wszystkie");		
		radioButtons.setValue(currentRadio);
	}

	private void addRadioItem(Object radioId, String caption) {
		radioButtons.addItem(radioId);
		radioButtons.setItemCaption(radioId, caption);
	}

	/**
	 * Builds the grid's context menu. Each actionable entry stores its DesktopAction as data,
	 * which contextMenuItemClicked reads back. The "Dodaj" parent itself gets no data, so clicking
	 * it dispatches nothing.
	 */
	private void initContextMenu() {
		mainMenu = new ContextMenu();
		initContextMenu(mainMenu);
		mainMenu.setAsContextMenuOf(gridLayout);
		
	    ContextMenuItem item = mainMenu.addItem("Dodaj", new ThemeResource("img/add.png"));
		
		for (TContextMenuItemDescription description : createContextMenuItems()) {
			if (description.getAction().getTypRaportu().isAvailable(getDb())) {
				// Only report types available in the current database get an add entry, matching
				// the new-shortcut submenu in the menu bar.
				item.addItem(description.getCaption(), new ThemeResource(description.getIconUrl())).setData(description.getAction());
			}
		}//for
			
		
		mainMenu.addItem(EXECUTE_SELECTED,   new ThemeResource("img/execute.png")).setData(DesktopAction.EXECUTE);
		mainMenu.addItem(DELETE_SELECTED_CAPT, new ThemeResource("img/delete.png")).setData(DesktopAction.DELETE);									
		mainMenu.addItem(SELECT_ALL_CAPT,   new ThemeResource("img/select.png")).setData(DesktopAction.SELECT_ALL);
		mainMenu.addItem(DESELECT_ALL_CAPT,   new ThemeResource("img/deselect.png")).setData(DesktopAction.DESELECT_ALL);
		mainMenu.addItemClickListener(this);              
	}
	
	/**
	 * Returns a new array on each call, so both menus build their own descriptions.
	 * ADD_KONTRAKT_ZAKUPOWY and ADD_KOSZYKOWYPCM7 are not listed here and so get no add entry.
	 */
	protected TContextMenuItemDescription[] createContextMenuItems() {
		return new TContextMenuItemDescription[] {
	        new TContextMenuItemDescription(DesktopAction.ADD_ANALIZATOR_SPRZED_ZAK),
	        new TContextMenuItemDescription(DesktopAction.ADD_ANALIZATOR_STANOW),
			new TContextMenuItemDescription(DesktopAction.ADD_ANALIZATOR_DWOCH_OKRESOW),
		    new TContextMenuItemDescription(DesktopAction.ADD_ZB_ZEST_SP),
	         
	        new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_WG_SKLEP),		        		       
	        new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_WG_ASORT),
	        new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_PROM),
			new TContextMenuItemDescription(DesktopAction.ADD_KOSZYKOWY),
			new TContextMenuItemDescription(DesktopAction.ADD_KOSZYKOWY_ZBIORCZY),
			                
	        new TContextMenuItemDescription(DesktopAction.ADD_ZAK_WG_ASORT),
	        new TContextMenuItemDescription(DesktopAction.ADD_ZAK_PROM),
	        new TContextMenuItemDescription(DesktopAction.ADD_ZEST_DOK),
	         
	        new TContextMenuItemDescription(DesktopAction.ADD_HISTORIA_TOW),
	         
	        new TContextMenuItemDescription(DesktopAction.ADD_ROM),
	        new TContextMenuItemDescription(DesktopAction.ADD_STAN_SKLEPOW),
			new TContextMenuItemDescription(DesktopAction.ADD_FREE_SQL),
			new TContextMenuItemDescription(DesktopAction.ADD_KONTRAKT_PROMOCYJNY),
	    };
	}

	/**
	 * The menu opens on right click and hides by itself after a choice.
	 */
	private void initContextMenu(ContextMenu contextMenu) {
		contextMenu.setHideAutomatically(true);
		contextMenu.setOpenAutomatically(true);		
	}

	/**
	 * Loads the configuration and opens a config-mode form for its report type. createUI must run
	 * before loadFromRaportKonfigEntity so the form's fields exist when the entity's values are
	 * copied in.
	 */
	private void editShortcut(Object id) {
		TRaportKonfig selectedReportConfig = readReportKonfig(id);
		TShortcutForm<? extends Serializable> form = TReportViewerFactory.createShortcutForm(
		                getDb(), 
		                selectedReportConfig.getTypRaportuAsEnum(), 
		                TShortcutForm.ShortcutFormMode.Config);
		form.createUI();
		form.loadFromRaportKonfigEntity(selectedReportConfig);
		
		getApp().showInSubWindow(form, false, true);
	}
	
	/**
	 * Same form flow as editShortcut, but loadFromRaportKonfigEntity gets null, meaning no
	 * existing configuration is loaded.
	 */
	private void addNewShortcut(TTypRaportu typRaportu) {
		TShortcutForm<? extends Serializable> form = TReportViewerFactory.createShortcutForm(
                getDb(), 
                typRaportu, 
                TShortcutForm.ShortcutFormMode.Config);
		form.createUI();
		form.loadFromRaportKonfigEntity(null);			
		getApp().showInSubWindow(form, false, true);
	}
	
	/**
	 * Opens one new browser tab per selected shortcut, in iconItems order; the ids are cast to
	 * Long for buildReportViewerUrl. With nothing selected it shows an error instead.
	 */
	void openReportViewer() {
		Collection<Object> selectedIds = getSelectedIds();
		
		if (!TObjectUtil.nullOrEmpty(selectedIds)) {
			for (Object rapKonfigId : selectedIds) {
				String url = buildReportViewerUrl((Long)rapKonfigId);
				TApplication.openNewBrowserTab(url);
			}
		} else {
			getApp().showError("Proszę zaznaczyć raport do wykonania.");
		}
	}

	/**
	 * Synchronized so concurrent refresh calls on this module do not rebuild the UI at the same
	 * time.
	 */
	@Override
	public synchronized void refreshUI() {
		handleStateChange();
	}
	
    /**
     * Wraps the single id so icon deletion uses the same checks and confirmation as bulk deletion.
     */
    private void deleteShortcut(Object itemId) {
        deleteShortcuts(Arrays.asList(itemId));
    }
    
    private TRaportKonfig readReportKonfig(Object id) {
	    return (TRaportKonfig)getDb().getEntity(TRaportKonfig.class, id);  
	}     
	
    /**
     * With an empty selection it only shows an error. Otherwise it checks delete rights per id and
     * stops at the first refusal. It then asks for confirmation, with a message for one or several
     * ids, and only on YES runs the native delete in a transaction. The WHERE clause repeats the
     * owner-or-admin rule in the database. The ids are joined with commas into the first
     * parameter, the user id is passed as a string, and the admin privilege value goes in the
     * third parameter.
     */
    void deleteShortcuts(final Collection<Object> selectedIds) {
		if (!TObjectUtil.nullOrEmpty(selectedIds)) {	
			if (!checkIfAllowedToDeleteAndShowError(selectedIds)) {
				return;
			}
			getApp().showConfirmationDialog(
					(TObjectUtil.oneElement(selectedIds)) ? 
							DELETE_CONFIRM_MSG_SINGLE :
							DELETE_CONFIRM_MSG_MULTI, 
					new MessageBoxListener(){
						public void buttonClicked(ButtonId buttonId) {
							if (ButtonId.YES == buttonId) {
								boolean success = getDb().runInTransaction(new ITransactionCode(){
									@Override
									public void runCode(TJPASession se) throws Exception {
										// only the owner or an administrator may delete a configuration
										se.executeNativeQuery(
												" DELETE FROM RapKonfig"+
												" WHERE rapKonfigId IN (?1) AND (uzId = ?2 OR ?3 IN"+
												" (SELECT rodzaj FROM uprawnienie where UzId = ?2)) ", 
												new Object[] {
														TObjectUtil.getElementsSeparatedByComa(selectedIds),
														getApp().getUserInfo().getUserId()+"",
														TUprawnienie.TRodzajUprawnienia.pcmuprAdministracja.getValue()
												}
										);
									}									
								});
								// The desktop is rebuilt only when the transaction reports
								// success, so a failed delete leaves the icons as they were.
								if (success) {
									refreshUI();
								}
							}	
						}			
					});					
		} else {
			getApp().showError("Proszę zaznaczyć raporty do usunięcia.");
		}
	}
	
	/**
	 * For one id, a refusal shows the single-item message; for several ids, the first refused id
	 * shows the multi-item message and ends the check. Returns true only if every id passed.
	 */
	private boolean checkIfAllowedToDeleteAndShowError(
			Collection<Object> selectedIds) {
		final String NO_ADMIN_MULTI_MSG = "deleting.config.allowed.for.owner.and.admin.multi";
		final String NO_ADMIN_SINGLE_MSG = "deleting.config.allowed.for.owner.and.admin.single";
		if (TObjectUtil.oneElement(selectedIds)) {
			if (!allowedToDeleteConfig(selectedIds.iterator().next())) {
				getApp().showError(TApplicationContextHelper.getMessage(NO_ADMIN_SINGLE_MSG));
				return false;
			}
		} else {
			for (Object selectedId : selectedIds) {
				if (!allowedToDeleteConfig(selectedId)) {
					getApp().showError(TApplicationContextHelper.getMessage(NO_ADMIN_MULTI_MSG));
					return false;
				}
			}
		}
		return true;		
	}

	/**
	 * Admins may delete any configuration; others only those whose owner id equals their user id.
	 */
	private boolean allowedToDeleteConfig(Object configId) {
		TRaportKonfig config = readReportKonfig(configId);
		return getApp().isAdmin() || (config.getUzytkownik().getUzId().longValue() == getApp().getUserInfo().getUserId());
	}

	/**
	 * Returns the ids of the icons marked as chosen, in icon order; an empty list when none are.
	 */
	Collection<Object> getSelectedIds() {
		List<Object> selectedIds = new ArrayList<Object>();			
		for (TDesktopItem iconItem : iconItems) {		
			if (iconItem.isChoosen()) {
				selectedIds.add(iconItem.getIconItemId());
			}
		}
		return selectedIds;
	}

	/**
	 * Dispatches only context-menu items that carry a DesktopAction as data; the "Dodaj" parent
	 * and any item without data are ignored.
	 */
	@Override
	public void contextMenuItemClicked(ContextMenuItemClickEvent event) {
	    Object source = event.getSource();
	    
	    if (source instanceof ContextMenuItem) {
	        ContextMenuItem m = (ContextMenuItem) source;
	        if (m != null && m.getData() != null) {
	            // dispatch actions:
	            runDesktopAction((DesktopAction) m.getData());
	        }
	    }
	}

	/**
	 * Any action tied to a report type opens a new-shortcut form for that type. Of the remaining
	 * actions, only the four selection and command actions are handled. The SHOW actions fall to
	 * the default branch and do nothing here, since filtering goes through currentRadio.
	 */
	void runDesktopAction(DesktopAction action) {
		
		if (action.getTypRaportu()!=null) {
			addNewShortcut(action.getTypRaportu());
		} else {
			switch (action) {
				case DELETE:
					deleteShortcuts(getSelectedIds());
					break;
				case EXECUTE:
					openReportViewer();
					break;
				case SELECT_ALL:
					handleSelectionChange(true);
					break;					
				case DESELECT_ALL:
					handleSelectionChange(false);
					break;	
				default:
					break;
			}
		}
		
	}
	
	/**
	 * Marks or unmarks every icon in the current list; this does not rebuild the UI.
	 */
	void handleSelectionChange(boolean selected) {
		for (TDesktopItem item : iconItems) {
			item.setSelected(selected);
		}
	}
	
	/**
	 * The first seven constants carry no report type and stand for filters or commands. Every ADD
	 * constant carries the report type whose new-shortcut form it opens.
	 */
	protected enum DesktopAction{
		SHOW_PRIVATE_ID(null),
		SHOW_PUBLIC_ID(null),
		SHOW_ALL(null),
		DELETE(null),
		EXECUTE(null), 
		SELECT_ALL(null),
		DESELECT_ALL(null), 
		ADD_ZB_ZEST_SP(TTypRaportu.ZbiorczeZestawienieSprzedazy),
		ADD_ROM(TTypRaportu.RealizacjaMarzyObrotu),
		ADD_STAN_SKLEPOW(TTypRaportu.StanSklepowKafelki),
		ADD_FREE_SQL(TTypRaportu.DowolnySql),
		ADD_ZEST_DOK(TTypRaportu.ZestawienieDokumentow),
		
		ADD_ZAK_WG_ASORT(TTypRaportu.ZakupyWgAsortymentow),
		ADD_SPRZED_WG_SKLEP(TTypRaportu.SprzedazWgSklepow),
		ADD_ZAK_PROM(TTypRaportu.ZakupyPromocyjne),
		ADD_HISTORIA_TOW(TTypRaportu.HistoriaTowaru),
		ADD_SPRZED_WG_ASORT(TTypRaportu.SprzedazWgAsortymentow),
		ADD_SPRZED_PROM(TTypRaportu.SprzedazPromocyjna),
		ADD_KOSZYKOWY(TTypRaportu.Koszykowy),
		ADD_ANALIZATOR_SPRZED_ZAK(TTypRaportu.AnalizatorSprzedazyZakupu),
		ADD_ANALIZATOR_STANOW(TTypRaportu.AnalizatorStanow),
		ADD_ANALIZATOR_DWOCH_OKRESOW(TTypRaportu.AnalizatorDwochOkresow),
		ADD_KONTRAKT_PROMOCYJNY(TTypRaportu.KontraktHzc),
		ADD_KONTRAKT_ZAKUPOWY(TTypRaportu.KontraktZak),
		ADD_KOSZYKOWY_ZBIORCZY(TTypRaportu.KoszykowyZbiorczy),
		ADD_KOSZYKOWYPCM7(TTypRaportu.KoszykowyPCM7);	
		
		private TTypRaportu typRaportu;
		
		private DesktopAction(TTypRaportu tr) {
			typRaportu = tr;
		}

		public TTypRaportu getTypRaportu() {
			return typRaportu;
		}
    }
	
	/**
	 * Non-static inner class because its first constructor calls getDb on the enclosing desktop to
	 * decide on caption wording.
	 */
	public class TContextMenuItemDescription implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private String caption;
		private String iconUrl;
		private DesktopAction action;
			
	    /**
	     * Takes the caption and icon from the action's report view. When the database is not the
	     * central one, shop words in the caption become warehouse words; for example, "sklepów"
	     * already turns into "magazynów" at the first replacement, because "sklep" is its prefix.
	     * Actions without a report type leave caption and icon null.
	     */
	    public TContextMenuItemDescription(DesktopAction action) {
	    	this.action = action;
	    	if (action.getTypRaportu()!=null) {
	    		caption = action.getTypRaportu().getUiView().getMainCaption();
	    		if (!getDb().isCentrala()) {
					caption = caption.replace("sklep", "magazyn");
					caption = caption.replace("sklepów", "magazynów");
					caption = caption.replace("sklepy", "magazyny");					
					caption = caption.replace("sklepu", "magazynu");
	    		}
	    		iconUrl = action.getTypRaportu().getUiView().getIconResourceName();
	    	}
		}
	    
	    /**
	     * Uses the caller's caption as given, with no wording replacement, and takes the icon from
	     * the report view when the action has a report type.
	     */
	    public TContextMenuItemDescription(DesktopAction action, String caption) {
	    	this.action = action;
			this.caption = caption;
			if (action.getTypRaportu()!=null) {
				iconUrl = action.getTypRaportu().getUiView().getIconResourceName();
			}
		}
	    
		/**
		 * Stores all three values as given, with no lookup.
		 */
		public TContextMenuItemDescription(DesktopAction action, String caption, String iconUrl) {
			super();
			this.caption = caption;
			this.iconUrl = iconUrl;
			this.action = action;
		}
		public String getCaption() {
			return caption;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public String getIconUrl() {
			return iconUrl;
		}
		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
		public DesktopAction getAction() {
			return action;
		}
		public void setAction(DesktopAction action) {
			this.action = action;
		}		
	}
	
	/**
	 * Returns null because the desktop offers no navigator actions; commands go through its own
	 * menus instead.
	 */
	@Override
	protected IActionDescriptor[][] createNavigatorActionDescr() {
		return null;
	}

	@Override
	protected void doRunNavigatorAction(IActionDescriptor action) {
		//do nothing	
	}
	
	/**
	 * Main-menu variant: the main-menu link class with a target chosen by the caller.
	 */
	protected String createMainMenuUiHtmlLink(
			String url, 
			String descr
			, String target
			) {
		return createUiHtmlLink("pcm-main-menu-item-link", url, descr, target);
	}
	/**
	 * Submenu variant: the submenu link class, always opening in a new tab.
	 */
	protected String createSubmenuUiHtmlLink(
			String url, 
			String descr) {
		return createUiHtmlLink("pcm-menu-item-link", url, descr,"_blank");
	}
	/**
	 * Concatenates url, cssClass, descr and target into the anchor exactly as given. For example,
	 * url "u", class "c", text "T" and target "_blank" produce an anchor to "u" with class "c" and
	 * target '_blank', whose text is "T" followed by three zero-width spaces.
	 */
	protected String createUiHtmlLink(
			String cssClass, 
			String url, 
			String descr 
			, String target
			) {
		return  
			"<a  href=\"" 	
					+ url
					+"\" class=\""+ cssClass + "\"" 
					+ "  target='" + target + "'" 
					+">" 
					+ descr
					+"&#8203;&#8203;&#8203;" // zero-width spaces
					+ "</a>";  	
	}

	/**
	 * Loads the configuration to find its report type, so the viewer URL carries both the
	 * configuration id and the matching view.
	 */
	protected String buildReportViewerUrl(Long rapKonfigId) {
		TRaportKonfig raportKonfig = readReportKonfig(rapKonfigId);
		TUriParams p = new TUriParams();
		p.setRapKonfigId(rapKonfigId);
		p.setUiView(raportKonfig.getTypRaportuAsEnum().getUiView());
		String url = TPCRaportyUIProvider.getRaportViewerUrl(p);
		return url;
	}

}
