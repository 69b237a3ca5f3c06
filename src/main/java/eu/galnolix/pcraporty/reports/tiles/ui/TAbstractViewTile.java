/*
 * Base Vaadin module for one report tile, built in one of two ways chosen by tileData.isSumTile().
 * A standard tile puts the subclass layout from getContent() into a captioned panel of the
 * module's size, and clicking it moves the tile navigator forward or back. A summary tile builds a
 * header row holding a selection-count link, a sort control and a hide-empty checkbox, with the
 * subclass content optionally shown below it. Sort and hide-empty changes are written into the
 * tile data and settings, passed to the navigator's tile container, and then saved through that
 * container's config lookup. Subclasses supply the content, captions, style name and summary
 * height.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TileSortPropertyEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TStyleInjector;

@SuppressWarnings("serial")
public abstract class TAbstractViewTile<T extends ITileData, X extends TAbstractTileSettings> extends TAbstractModule
		implements LayoutEvents.LayoutClickListener, Comparable<TAbstractViewTile<?, ?>>, ITileNavigableModule {

	private static final long serialVersionUID = 1L;
	public static final short DEFAULT_TILE_DISTANCE = 0;
	public static final short LABEL_HEIGHT = 20;
	public static final short CHART_HEIGHT = 100;
	public static final short INITIAL_HEIGHT = 30;
	public static final short WIDTH_WITHOUT_CHART = 170;
	public static final short WIDTH_WITH_UTARG = 200;
	public static final short SUMMARY_HEIGHT = 70;
	protected static final boolean BOLD_CAPTION = true;
	protected static final boolean BOLD_VALUE = false;
	protected static final boolean HAND = true;
	public static final String STANY_SKLEPOW = "Stan sklepów ";
	public ITileNavigator tileNavigator;
	protected T tileData;
	protected String panelCaption;
	protected String parentCaption;
	protected TViewTileContainer previousView;
	/**
	 * Set only through setSumTile; initComponents decides the build mode from
	 * tileData.isSumTile(), not from this field.
	 */
	protected boolean sumTile;
	/**
	 * When true, the summary content is turned into a horizontal row that starts with a summary
	 * label; the default constructor sets it to true.
	 */
	protected boolean convertToHorizontal;
	/**
	 * When false, a summary tile shows only the header row with selection, sort and hide-empty
	 * controls.
	 */
	protected boolean showSummary = true;
	protected X tileSettings;
	private ITileEngine tileEngine;
	private CheckBox hideEmptyCheck;

	protected abstract float getSummaryHeight();

	/**
	 * Every other constructor chains here, so each tile starts at 330x300 px with
	 * convertToHorizontal set to true.
	 */
	public TAbstractViewTile() {
		setWidth("330px");
		setHeight("300px");
		convertToHorizontal = true;
	}

	public TAbstractViewTile(ITileNavigator tileNavigator, T tileData, X tileSettings) {
		// Chains through the two-argument constructor, which calls the default one first, so size
		// defaults are applied before data, settings and navigator are assigned.
		this(tileData, tileSettings);
		this.tileNavigator = tileNavigator;
	}

	public TAbstractViewTile(T tileData, X tileSettings) {
		this();
		this.tileData = tileData;
		this.tileSettings = tileSettings;
	}

	public void setTileEngine(ITileEngine tileEngine) {
		this.tileEngine = tileEngine;
	}

	protected void doCreateUI() {
		initComponents();
	}

	/**
	 * tileData must be set before this runs. The summary branch also reads tileSettings while it
	 * builds, and its listeners later need the tile navigator.
	 */
	public void initComponents() {
		if (!tileData.isSumTile()) {
			processStandardTileCreation();
		} else {
			processSummaryTileCreation();
		}
	}

	private void processStandardTileCreation() {
		// The subclass layout becomes the panel content. getWidth() and getHeight() return numbers
		// in the module's own unit, which the default constructor sets to pixels.
		AbstractOrderedLayout layout = getContent();
		layout.setMargin(false);
		Panel panel = new Panel(layout);
		panel.setCaption(getPanelCaption());
		panel.setStyleName(getStyleName());
		panel.setWidth(getWidth(), Sizeable.Unit.PIXELS);
		panel.setHeight(getHeight(), Sizeable.Unit.PIXELS);
		addComponent(panel);
		// The module listens to its own layout clicks, so layoutClick handles navigation. The
		// description shows the caption as a tooltip.
		addLayoutClickListener(this);
		setDescription(getPanelCaption());
	}

	private void processSummaryTileCreation() {
		VerticalLayout mainContainer = createSummaryAndSort();
		mainContainer.setMargin(TSimpleUtil.MARGIN_TOP_LEFT);
		mainContainer.setSpacing(true);
		// The fixed 300 px height from the constructor is replaced by the subclass's summary
		// height.
		setHeight(getSummaryHeight(), Sizeable.Unit.PIXELS);
		addComponent(mainContainer);
	}

	private VerticalLayout createSummaryAndSort() {
		VerticalLayout mainContainer = new VerticalLayout();
		HorizontalLayout horizontalLayout = createSummaryComponent();
		horizontalLayout.setSpacing(true);
		// Kept in a field because handleSaveSettings reads its value later. Saving therefore works
		// only after a summary tile has been built.
		hideEmptyCheck = createHideEmptyCheck();
		horizontalLayout.addComponents(createSortComponent(), hideEmptyCheck);
		mainContainer.addComponent(horizontalLayout);
		// summary:
		addSummaryIfNecessary(mainContainer);
		return mainContainer;
	}

	private void addSummaryIfNecessary(VerticalLayout mainContainer) {
		if (!showSummary) {
			return;
		}
		if (convertToHorizontal) {
			HorizontalLayout hl = TSimpleUtil.convertTo(HorizontalLayout.class, getContent());
			hl.addComponent(TSimpleUtil.createLabel(null, "Podsumowanie: ", false, false, false), 0);
			hl.setSpacing(true);
			mainContainer.addComponent(hl);
		} else {
			mainContainer.addComponent(getContent());
		}
	}

	private HorizontalLayout createSummaryComponent() {
		Label label = TSimpleUtil.createLabel(null, getMultiName(), false, false, false);
		// When isForAll() is true the caption uses getAlteredName(). Otherwise it shows the count
		// of chosen ids, so three chosen ids give " Wybrano 3".
		Button linkButton = new Button(" Wybrano " + (isForAll() ? getAlteredName() : getAppriopriatePositionAmount()),
				new Button.ClickListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						handleLinkClick();
					}
				});
		linkButton.setStyleName("link");
		return new HorizontalLayout(label, linkButton);
	}

	private CheckBox createHideEmptyCheck() {
		// The checkbox starts from the saved setting and is immediate, so every toggle reaches the
		// server at once. The listener updates the settings, has the container apply them to the
		// current view, and then saves.
		final CheckBox hideEmptyCheck = new CheckBox("Pomiń zerowe", getTileSettings().isHideEmpty());
		hideEmptyCheck.setImmediate(true);
		hideEmptyCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				getTileSettings().setHideEmpty(hideEmptyCheck.getValue());
				getTileNavigator().getTileContainer().changeCurrentViewSettings(getTileSettings());
				handleSaveSettings();
			}
		});
		return hideEmptyCheck;
	}

	/**
	 * Opens the container's config lookup. It first builds the lookup UI, then binds the selection
	 * list's accept and cancel to the lookup's own handlers, and finally clicks the lookup link in
	 * code to show it.
	 */
	private void handleLinkClick() {
		final TAbstractTileLookup<?> lookup = getTileNavigator().getTileContainer().getConfigLookup();
		lookup.createUI();
		TSelectionList reportLookup = lookup.getAbstractView();
		reportLookup.setLookupHandler(new IViewLookupResultHandler() {
			@Override
			public void handleViewLookupCancel(IViewModule m) {
				lookup.handleCancel(null);
			}

			@Override
			public void handleViewLookupAccept(IViewModule m) {
				lookup.handleAccept(null);
			}
		});
		lookup.getLookupLink().click();
	}

	private String getAppriopriatePositionAmount() {
		return isForAll() ? "wszystkie" : tileSettings.getChoosenIds().size() + "";
	}

	/**
	 * True when showAll is set or the chosen-id collection is null or empty. For example, showAll
	 * false with no chosen ids still counts as all.
	 */
	private boolean isForAll() {
		return tileSettings.isShowAll() || TObjectUtil.nullOrEmpty(tileSettings.getChoosenIds());
	}

	@Override
	public void layoutClick(LayoutEvents.LayoutClickEvent event) {
		// Ctrl-click goes back a view, and a plain click drills down from this tile.
		if (event.isCtrlKey()) {
			tileNavigator.toPreviousView();
		} else {
			tileNavigator.toNextViewFrom(this);
		}
	}

	public abstract AbstractOrderedLayout getContent();

	public abstract String getCaption();

	public abstract String getStyleName();

	public abstract String getAppriopriateBorderColor();

	public abstract String getAlteredName();

	public abstract Component createLegend();

	public abstract String getMultiName();

	public abstract boolean isZero();

	/**
	 * An explicitly set caption takes precedence; otherwise the subclass caption is used.
	 */
	public String getPanelCaption() {
		return panelCaption != null ? panelCaption : getCaption();
	}

	public void setPanelCaption(String panelCaption) {
		this.panelCaption = panelCaption;
	}

	public T getTileData() {
		return tileData;
	}

	public ITileEngine getTileEngine() {
		return tileEngine;
	}

	public boolean isSumTile() {
		return sumTile;
	}

	public void setSumTile(boolean sumTile) {
		this.sumTile = sumTile;
	}

	public void setTileData(T tileData) {
		this.tileData = tileData;
	}

	/**
	 * Adds a CSS rule for the class v-panel-<styleName>, so every panel sharing this style name
	 * gets the same 3 px outset border. The colour string is inserted exactly as given.
	 */
	public void injectTileBorderColor(String cssColor) {
		TStyleInjector.inject(".v-panel-" + getStyleName() + " {"
				+ "\tborder-style: outset;\r\n\tborder-width: 3px;\toverflow: hidden;\r\n\ttext-overflow:ellipsis; border-color:"
				+ cssColor + ";}");
	}

	@Override
	public int compareTo(TAbstractViewTile<?, ?> o) {
		return getTileData().compareTo(o.getTileData());
	}

	public X getTileSettings() {
		return tileSettings;
	}

	public void setTileSettings(X tileSettings) {
		this.tileSettings = tileSettings;
	}

	@Override
	public Object getParentId() {
		return getTileData().getId();
	}

	private Component createSortComponent() {
		// Each sort callback writes the new value into the tile data first and then copies it back
		// into the settings, so both hold the same value. It then re-sorts and saves. The control
		// starts from the settings' sort property and direction.
		return new TTileSortComponent(new TTileSortComponent.ISortValueChangeListener() {

			@Override
			public void handleSortPropertyChange(TileSortPropertyEnum newProperty) {
				getTileData().setTileSortProperty(newProperty);
				getTileSettings().setSortProperty(getTileData().getTileSortProperty());
				handleSortChange();
			}

			@Override
			public void handleAscChange(boolean newValue) {
				getTileData().setSortAsc(newValue);
				getTileSettings().setSortAsc(getTileData().isSortAsc());
				handleSortChange();
			}

		}).createContent(tileSettings.getSortProperty(), tileSettings.isSortAsc(), TSimpleUtil.NO_MARGIN);
	}

	public ITileNavigator getTileNavigator() {
		return tileNavigator;
	}

	public void setTileNavigator(ITileNavigator tileNavigator) {
		this.tileNavigator = tileNavigator;
	}

	private void handleSortChange() {
		// The container re-sorts its tiles before the settings are saved.
		getTileNavigator().getTileContainer().handleTileSortChange();
		handleSaveSettings();
	}

	private void handleSaveSettings() {
		// Saves using the checkbox's current value.
		handleSaveSettings(hideEmptyCheck.getValue());
	}

	private void handleSaveSettings(boolean hideEmpty) {
		// Copies the sort property, direction and hide-empty flag into the config lookup's
		// settings. It then builds the lookup UI and calls handleAccept(null), the same call the
		// lookup's accept handler makes in handleLinkClick.
		TAbstractTileLookup<?> configLookup = getTileNavigator().getTileContainer().getConfigLookup();
		configLookup.getTileSettings().setSortAsc(getTileData().isSortAsc());
		configLookup.getTileSettings().setSortProperty(getTileData().getTileSortProperty());
		configLookup.getTileSettings().setHideEmpty(hideEmpty);
		configLookup.createUI();
		configLookup.handleAccept(null);
	}

	public String getParentCaption() {
		return parentCaption;
	}

	public void setParentCaption(String parentCaption) {
		this.parentCaption = parentCaption;
	}
}
