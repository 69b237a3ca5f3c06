/*
 * Builds desktop tiles for saved report configurations. The caller's JPQL filter is combined with
 * a rule that drops configurations having an entry in TRapSchedule. Each remaining configuration
 * whose report type is available in the current database becomes a TDesktopItem. The item gets its
 * caption, HTML tooltip, icon, id and report type, and its UI is created. When nothing matches,
 * the returned list is empty, never null.
 */
package eu.galnolix.pcraporty.desktop;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TDesktopItemFactory implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The factory holds no state, so one shared instance serves every caller.
	 */
	private static final TDesktopItemFactory INSTANCE = new TDesktopItemFactory();

	public static TDesktopItemFactory getInstance()
	{
		return INSTANCE;
	}

	private TDesktopItemFactory()
	{
	}

	public List<TDesktopItem> generate(IJPQLFilter filter)
	{
		List<TDesktopItem> iconItems = new ArrayList<TDesktopItem>();
		//wyluskanie raportow, które nie maja zaplanowanego zadania
		IJPQLFilter exludeScheduledReports = TJPQLFilterFactory.notExists("SELECT s FROM TRapSchedule s WHERE s.rapKonfig.rapKonfigId = this.rapKonfigId");

		// AND keeps the caller's restrictions; the NOT EXISTS subquery is correlated through
		// this.rapKonfigId, so only unscheduled configurations remain.
		IJPQLFilter f = TJPQLFilterFactory.and(filter, exludeScheduledReports);

		List<TRaportKonfig> configs = TApplication.getApp().getDb().getEntityList(TRaportKonfig.class, f, null);

		// A null or empty query result skips the loop and yields an empty list.
		if (!TObjectUtil.nullOrEmpty(configs))
		{
			for (final TRaportKonfig config : configs)
			{
				//if raport is available add it
				if (config.getTypRaportuAsEnum().isAvailable(TApplication.getApp().getDb()))
					iconItems.add(createIconItem(config));
			}
		}

		return iconItems;
	}

	private TDesktopItem createIconItem(TRaportKonfig config)
	{

		// The anonymous descriptor reads the configuration on each call; TDesktopItem calls these
		// getters while createUI builds its components.
		TDesktopItem iconItem = new TDesktopItem(new TAbstractModule.TActionDescriptorAdaptor()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getCaption()
			{
				return config.getOpis();
			}

			@Override
			public String getDescription()
			{
				return createHtmlDescription(config);
			}

			@Override
			public String getIconUrl()
			{
				return createIconUrl(config);
			}
		});

		iconItem.setIconItemId(config.getRapKonfigId());
		iconItem.setTypRaportu(config.getTypRaportuAsEnum());
		// Id and type are set before createUI; registerListeners is left to the caller.
		iconItem.createUI();

		return iconItem;
	}

	private String createIconUrl(TRaportKonfig config)
	{
		// Picks one of four icons from two choices: the RealizacjaMarzyObrotu type against every
		// other type, and private against other access. For example, a private
		// RealizacjaMarzyObrotu configuration gets img/romreport48_user.png.
		switch (config.getTypRaportuAsEnum())
		{
		case RealizacjaMarzyObrotu:
			if (config.getTypDostepuAsEnum().equals(TRaportKonfig.TypDostepu.PRYWATNY))
				return "img/romreport48_user.png";
			else
				return "img/romreport48.png";
		default:
			if (config.getTypDostepuAsEnum().equals(TRaportKonfig.TypDostepu.PRYWATNY))
				return "img/stdreport48_user.png";
			else
				return "img/stdreport48.png";
		}
	}

	private String createHtmlDescription(TRaportKonfig config)
	{
		// The tooltip is an unordered list of five items: name, access, type, author's surname and
		// creation date.
		StringBuilder htmlDescription = new StringBuilder();
		htmlDescription.append("<ul>");
		appendListItem("Nazwa raportu: ", config.getOpis(), htmlDescription);
		appendListItem("Dostęp: ", config.getTypDostepuAsEnum().toString(), htmlDescription);
		appendListItem("Typ raportu: ", config.getTypRaportuAsEnum().toString(), htmlDescription);
		appendListItem("Utworzył: ", config.getUzytkownik().getNazwisko(), htmlDescription);
		appendListItem("Data utworzenia: ", DateUtil.dateInDefaultFormat(config.getDataUtw()), htmlDescription);
		return htmlDescription.toString();
	}

	private void appendListItem(String caption, String value, StringBuilder sb)
	{
		// Only the value is escaped; the captions are fixed strings from createHtmlDescription.
		// For example, ("Dostęp: ", "PRYWATNY") gives "<li><b>Dostęp: </b> PRYWATNY</li>". A null
		// value is appended by StringBuilder as the text null.
		sb.append("<li>").append("<b>").append(caption).append("</b> ").append(escapeHtml(value)).append("</li>");
	}

	/**
	 * Same five-character escaping as TDesktopItem.escapeHtml; null input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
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
}
