/*
 * Adapts the desktop to PCM7. It builds a Raporty menu with a Stan magazynów submenu, maps each
 * menu item to the report views it offers, and passes that map to buildMenuItems. Report type
 * lists are filtered with TTypRaportu.isAvailable against getDb(), so unavailable types get no
 * menu entry. It also supplies a fixed list of fifteen context-menu add actions.
 */
package eu.galnolix.pcraporty.desktop;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.MenuBar;

import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TPCM7Desktop extends TDesktop
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void createReportMenu()
	{
		MenuBar.MenuItem raporty = menu.addItem("Raporty", null);
		MenuBar.MenuItem stanSklepow = raporty.addItem("Stan magazynów", new ThemeResource("img/kpireport.png"), null);

		// The Stan magazynów entry always gets its two tile and chart views; only the Raporty list
		// is filtered by availability.
		Map<MenuBar.MenuItem, TUiView[]> map = new TMapBuilder<MenuBar.MenuItem, TUiView[]>()
			.setParam(raporty, getMenuItemData())
			.setParam(stanSklepow, new TUiView[]
			{
				TUiView.StanSklepowKafelki, TUiView.StanSklepowWykres
			})
			.build();

		buildMenuItems(map);
	}

	@Override
	protected TUiView[] getSpecForMenuSiecOdbiorcow()
	{
		// Six candidate types are checked in order, and their views keep that order. If
		// KoszykowyPCM7 is unavailable, for example, five views are returned.
		List<TUiView> uiViews = new ArrayList<TUiView>();

		TTypRaportu[] typyRap = new TTypRaportu[]
		{
			TTypRaportu.SprzedazWgSklepow,
			TTypRaportu.ZakupyWgAsortymentow,
			TTypRaportu.ZakupyPromocyjne,
			TTypRaportu.SprzedazWgAsortymentow,
			TTypRaportu.KoszykowyPCM7,
			TTypRaportu.KoszykowyZbiorczy
		};
		for (TTypRaportu tr : typyRap)
		{
			if (tr.isAvailable(getDb()))
				uiViews.add(tr.getUiView());
		}

		// With no available types this returns an empty array, not null.
		return uiViews.toArray(new TUiView[0]);
	}

	/**
	 * Same filtering as above over eleven candidate types; the result fills the Raporty menu.
	 */
	protected TUiView[] getMenuItemData()
	{
		List<TUiView> uiViews = new ArrayList<TUiView>();

		TTypRaportu[] typyRap = new TTypRaportu[]
		{
			TTypRaportu.ZbiorczeZestawienieSprzedazy,
			TTypRaportu.SprzedazPromocyjna,
			TTypRaportu.ZakupyPromocyjne,
			TTypRaportu.ZestawienieDokumentow,
			TTypRaportu.HistoriaTowaru,
			TTypRaportu.SprzedazWgAsortymentow,
			TTypRaportu.AnalizatorStanow,
			TTypRaportu.ZakupyWgAsortymentow,
			TTypRaportu.AnalizatorSprzedazyZakupu,
			TTypRaportu.KoszykowyPCM7,
			TTypRaportu.KoszykowyZbiorczy
		};
		for (TTypRaportu tr : typyRap)
		{
			if (tr.isAvailable(getDb()))
				uiViews.add(tr.getUiView());
		}

		return uiViews.toArray(new TUiView[0]);
	}

	@Override
	protected TContextMenuItemDescription[] createContextMenuItems()
	{
		// These entries are not filtered by availability, and the array order is the order handed
		// to the base class.
		return new TContextMenuItemDescription[]
		{
			new TContextMenuItemDescription(DesktopAction.ADD_ZB_ZEST_SP),
			new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_WG_SKLEP),
			new TContextMenuItemDescription(DesktopAction.ADD_ROM),
			new TContextMenuItemDescription(DesktopAction.ADD_STAN_SKLEPOW),
			new TContextMenuItemDescription(DesktopAction.ADD_FREE_SQL),
			new TContextMenuItemDescription(DesktopAction.ADD_ZEST_DOK),
			new TContextMenuItemDescription(DesktopAction.ADD_ZAK_WG_ASORT),
			new TContextMenuItemDescription(DesktopAction.ADD_ZAK_PROM),
			new TContextMenuItemDescription(DesktopAction.ADD_HISTORIA_TOW),
			new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_WG_ASORT),
			new TContextMenuItemDescription(DesktopAction.ADD_SPRZED_PROM),
			new TContextMenuItemDescription(DesktopAction.ADD_KOSZYKOWY_ZBIORCZY),
			new TContextMenuItemDescription(DesktopAction.ADD_KOSZYKOWYPCM7),
			new TContextMenuItemDescription(DesktopAction.ADD_ANALIZATOR_SPRZED_ZAK),
			new TContextMenuItemDescription(DesktopAction.ADD_ANALIZATOR_STANOW)
		};
	}
}
