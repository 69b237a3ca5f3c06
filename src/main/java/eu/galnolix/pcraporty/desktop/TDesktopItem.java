/*
 * Renders one saved report as a fixed 110 by 100 pixel tile: a selection checkbox, an icon, a
 * popup menu (Wykonaj, Edytuj, Usuń) and a caption. doCreateUI builds the parts in initComponents
 * and then places them in locateComponents. Callers set the item id (a Long) and the report type
 * before calling registerListeners, because that method builds viewer URLs from both. The icon,
 * caption and run link each open the report viewer in a new browser window. Edit and delete are
 * left to listeners passed in by the caller.
 */
package eu.galnolix.pcraporty.desktop;

import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.ui.TPCRaportyUIProvider;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;

import org.vaadin.hene.popupbutton.PopupButton;

public class TDesktopItem extends TAbstractModule
{
	private static final long serialVersionUID = 1L;

	/**
	 * Source of the icon path, caption and tooltip; read only while the UI is built, so later
	 * changes to what it returns are not shown.
	 */
	private IModule.IActionDescriptor iconDescriptor;
	private CheckBox choosenCheck;
	private PopupButton menuBtn;
	private Button editBtn;
	private Button deleteBtn;
	private Button runBtn;
	private Embedded icon;
	private Label captionLabel;
	private VerticalLayout clickableContent;

	// wartości
	private Object iconItemId;

	/**
	 * Its UI view is read by getViewType, so it must be set before createBrowserWindowOpener or
	 * registerListeners runs.
	 */
	private TTypRaportu typRaportu;

	public TDesktopItem(IModule.IActionDescriptor iconDescriptor)
	{
		this.iconDescriptor = iconDescriptor;
	}

	/**
	 * choosenCheck exists only after createUI has run initComponents, so this must not be called
	 * earlier.
	 */
	public void setSelected(boolean selected)
	{
		choosenCheck.setValue(selected);
	}

	@Override
	protected void doCreateUI()
	{
		// Must run first: it creates clickableContent, which locateComponents then puts into the
		// panel.
		initComponents();
		locateComponents();
	}

	public Object getIconItemId()
	{
		return iconItemId;
	}

	public void setIconItemId(Object iconItemId)
	{
		this.iconItemId = iconItemId;
	}

	public void setTypRaportu(TTypRaportu v)
	{
		this.typRaportu = v;
	}

	private void createMenu()
	{

		menuBtn = new PopupButton();
		menuBtn.setStyleName("small");
		menuBtn.addStyleName("pcm-rapicon-btn");
		menuBtn.setWidth("20px");
		menuBtn.setImmediate(true);

		VerticalLayout vL = new VerticalLayout();
		menuBtn.setContent(vL);


		// One shared listener hides the popup after any of the three links is clicked. It is added
		// before the caller's listeners, so the popup also closes for edit and delete.
		Button.ClickListener closePopup = new Button.ClickListener()
		{

			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				menuBtn.setPopupVisible(false);
			}
		};


		// Link - Wykonaj
		runBtn = TSimpleUtil.createLinkAsPopupButtonChild(menuBtn, "Wykonaj", "img/execute.png");
		runBtn.addClickListener(closePopup);

		// Link - Edytuj
		editBtn = TSimpleUtil.createLinkAsPopupButtonChild(menuBtn, "Edytuj", "img/edit.png");
		editBtn.addClickListener(closePopup);


		// Link - Usun
		deleteBtn = TSimpleUtil.createLinkAsPopupButtonChild(menuBtn, "Usuń", "img/delete.png");
		deleteBtn.addClickListener(closePopup);

	}

	private void initComponents()
	{
		choosenCheck = new CheckBox(null);
		choosenCheck.addStyleName("pcm-rapicon-checkbox");
		choosenCheck.setWidth("20px");

		icon = new Embedded(null, new ThemeResource(iconDescriptor.getIconUrl()));
		icon.addStyleName("pcm-rapicon-image");
		icon.setDescription(iconDescriptor.getDescription());

		createMenu();

		// Checkbox and menu button are fixed at 20px; the expand ratio of 1 gives the icon all
		// remaining width.
		HorizontalLayout hL = new HorizontalLayout(choosenCheck, icon, menuBtn);
		hL.setComponentAlignment(icon, Alignment.MIDDLE_CENTER);
		hL.setWidth("100%");
		hL.setExpandRatio(icon, 1);


		// The caption is escaped before being wrapped in span markup, so a report named "A<B" is
		// inserted as "A&lt;B".
		captionLabel = TSimpleUtil.createLabel(null, "<span>" + escapeHtml(iconDescriptor.getCaption()) + "</span>", false, false, true);
		captionLabel.addStyleName("pcm-rapicon-label");
		captionLabel.setSizeFull();
		// Overrides the full height set on the line above, leaving the caption a fixed 38px strip.
		captionLabel.setHeight("38px");
		captionLabel.setDescription(iconDescriptor.getDescription());


		clickableContent = new VerticalLayout(hL, captionLabel);
		clickableContent.setSizeFull();

	}

	private void locateComponents()
	{

		VerticalLayout mainContent = new VerticalLayout();

		mainContent.addComponents(clickableContent);
		clickableContent.setSizeFull();

		mainContent.setSizeFull();
		mainContent.setExpandRatio(clickableContent, 1);

		Panel p = new Panel();
		p.setWidth(110, Sizeable.Unit.PIXELS);
		p.setHeight(100, Sizeable.Unit.PIXELS);


		p.setContent(mainContent);

		p.setStyleName("pcm-panel-icon");

		addComponent(p);
		// Copies the panel's size onto this module; the numbers are read as pixels because the
		// panel was sized in pixels.
		setWidth(p.getWidth(), Sizeable.Unit.PIXELS);
		setHeight(p.getHeight(), Sizeable.Unit.PIXELS);
		setExpandRatio(p, 1);
	}

	public boolean isChoosen()
	{
		// The Boolean from the checkbox is unboxed here.
		return choosenCheck.getValue();
	}

	/**
	 * Escapes the five HTML-special characters and returns null for null. For example, "<b>"
	 * becomes "&lt;b&gt;".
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

	private TUiView getViewType()
	{
		return typRaportu.getUiView();
	}

	public BrowserWindowOpener createBrowserWindowOpener()
	{
		TUriParams p = new TUriParams();
		p.setUiView(getViewType());
		// iconItemId must hold a Long; any other type fails this cast.
		p.setRapKonfigId((Long) iconItemId);

		String url = TPCRaportyUIProvider.getRaportViewerUrl(p);

		BrowserWindowOpener bwo = new BrowserWindowOpener(url);
		bwo.setFeatures("");
		return bwo;

	}

	public void registerListeners(Button.ClickListener editListener,
								  Button.ClickListener deleteListener)
	{

		// A separate opener is built for each component because a Vaadin extension attaches to
		// only one component.
		createBrowserWindowOpener().extend(icon);
		createBrowserWindowOpener().extend(captionLabel);
		createBrowserWindowOpener().extend(runBtn);

		// These run after closePopup, which was registered in createMenu.
		editBtn.addClickListener(editListener);
		deleteBtn.addClickListener(deleteListener);

	}

}
