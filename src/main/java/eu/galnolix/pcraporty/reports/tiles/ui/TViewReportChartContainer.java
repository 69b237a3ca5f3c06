/*
 * Shows a tile report as a chart: a header panel above a chart module in a vertical split. The
 * header holds a selection summary link, sort controls, a combo for the charted value, a hide-zero
 * checkbox and the chart's summary. launch creates the navigator and the chart module, picking the
 * variant by database type, adopts the module's settings as currentTileSettings and builds the UI.
 * Changing a control updates currentTileSettings, passes the change to the chart module and saves
 * it through handleSaveSettings. When the current view is not a chart module, most calls fall back
 * to the superclass tile behaviour.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.data.TileSortPropertyEnum;
import eu.galnolix.pcraporty.reports.tileschart.ui.TAbstractChartModule;
import eu.galnolix.pcraporty.reports.tileschart.ui.TChartTileNavigator;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TGridFitter;
import eu.galnolix.ui.TSimpleUtil;

public class TViewReportChartContainer extends TAbstractReportTileContainer {

	private static final long serialVersionUID = 1L;

	private TAbstractChartModule chartModule;

	private ComboBox tileChartValueToShowCombo;

	private CheckBox hideEmptySeriesCheck;

	private TAbstractTileLookup<?> configLookup;

	private ITileNavigableModule standardSummaryComponent;

	/**
	 * Extra pixels added to the header panel's height to give the split position.
	 */
	private static final byte SPLIT_POS = 80;

	public TAbstractTileSettings getTileSettings() {
		return this.currentTileSettings;
	}

	public void setTileSettings(TAbstractTileSettings tileSettings) {
		this.currentTileSettings = tileSettings;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		tileChartValueToShowCombo = new ComboBox();
		hideEmptySeriesCheck = new CheckBox("Pomi\u0144 zerowe");
		// Requires chartModule to be set already, by launch or setChartModule, because its UI is
		// created here.
		chartModule.createUI();
	}

	public TAbstractChartModule getChartModule() {
		return this.chartModule;
	}

	public void setChartModule(TAbstractChartModule chartModule) {
		this.chartModule = chartModule;
		// Also adopts the module's own settings, so the container and the module start from the
		// same settings object.
		setTileSettings(chartModule.getTileSettings());
	}

	@Override
	public void changeCurrentViewSettings(TAbstractTileSettings tileSettings) {
		// The settings are replaced before branching. For a chart view the module gets them,
		// rebuilds, and the header is re-laid out so its controls show the new values.
		this.currentTileSettings = tileSettings;
		if (currentView instanceof TAbstractChartModule) {
			((TAbstractChartModule) currentView).setTileSettings(tileSettings);
			((TAbstractChartModule) currentView).recreateUI();
			locateComponents();
		} else {
			super.changeCurrentViewSettings(tileSettings);
		}
	}

	@Override
	public void locateComponents() {
		Component mainPanel = getMainPanel();
		verticalSplitPanel.setFirstComponent(mainPanel);
		// For example, a 120 px header gives a split at 200 px. The same value is also set as the
		// maximum split position.
		splitPosition = mainPanel.getHeight() + SPLIT_POS;
		verticalSplitPanel.setSplitPosition(splitPosition, Sizeable.Unit.PIXELS);
		verticalSplitPanel.setMaxSplitPosition(splitPosition, mainPanel
				.getHeightUnits());
		verticalSplitPanel.setSecondComponent(chartModule);
		actualViewInfo.setValue(chartModule.getLevelCaption());
		// Clears earlier children before re-adding them, so repeated calls to locateComponents do
		// not stack duplicate headers.
		removeAllComponents();
		addComponents(header);
		addComponent(verticalSplitPanel);
		setSizeFull();
		chartModule.setSizeFull();
		setExpandRatio(verticalSplitPanel, 1.0f);
		showOrHideBackButton();
		// Marks the chart module as the current view, so later instanceof checks take the chart
		// branches.
		setCurrentView(chartModule);
	}

	protected Component getMainPanel() {
		// Refills the combo from the enum on every layout. The selected item is the enum's numeric
		// value, which handleChartValueChange casts back to Short and maps to the enum again.
		TSimpleUtil.fillComboFrom(TAbstractTileSettings.TileValueToShow.values(), tileChartValueToShowCombo);
		tileChartValueToShowCombo.setValue(getTileSettings().getValueToShow().getValue());
		tileChartValueToShowCombo.setImmediate(true);
		hideEmptySeriesCheck.setCaption("Pomi\u0144 zerowe");
		hideEmptySeriesCheck.setValue(getTileSettings().isHideEmpty());
		hideEmptySeriesCheck.setImmediate(true);
		return TSimpleUtil.addComponents(new VerticalLayout(), true, false,
				TSimpleUtil.createComponentsBar(
				createSummaryComponent(),
				new TTileSortComponent(new TTileSortComponent.ISortValueChangeListener() {

					@Override
					public void handleSortPropertyChange(TileSortPropertyEnum newProperty) {
						// Each sort change updates the shared settings, re-renders the view and
						// then saves the settings.
						currentTileSettings.setSortProperty(newProperty);
						changeCurrentViewSettings(currentTileSettings);
						handleSaveSettings();
					}

					@Override
					public void handleAscChange(boolean newValue) {
						currentTileSettings.setSortAsc(newValue);
						changeCurrentViewSettings(currentTileSettings);
						handleSaveSettings();
					}

				}).createContent(getTileSettings().getSortProperty(), getTileSettings().isSortAsc(),
						TSimpleUtil.MARGIN_TOP_LEFT),
				TSimpleUtil.createComponentsBar(TSimpleUtil.MARGIN_TOP_LEFT,
						new Label("Wykres"), tileChartValueToShowCombo, hideEmptySeriesCheck)
				),
				TSimpleUtil.createComponentsBar(TSimpleUtil.MARGIN_LEFT_ONLY,
						new Label("Podsumowanie: "), chartModule.getSumContent()));
	}

	private HorizontalLayout createSummaryComponent() {
		Label label = TSimpleUtil.createLabel(null, chartModule.getMultiName(), false, false, false);
		// When showing all, the link shows the chart module's altered name. Otherwise it shows the
		// number of chosen ids, so three chosen ids read " wybrano 3".
		Button linkButton = new Button(" wybrano " + (isForAll() ? ((chartModule.getAlteredName())) : (getAppriopriatePositionAmount())),
				new Button.ClickListener() {

					private static final long serialVersionUID = 1L;

					@Override
					public void buttonClick(Button.ClickEvent event) {
						handleLinkClick();
					}
				});
		linkButton.setStyleName("link");
		HorizontalLayout hl = TSimpleUtil.createComponentsBar(label, linkButton);
		hl.setMargin(TSimpleUtil.MARGIN_TOP_ONLY);
		return hl;
	}

	private void handleLinkClick() {
		// Builds a new lookup and its UI, forwards accept and cancel to it with a null argument,
		// then clicks its link in code to open it.
		final TAbstractTileLookup<?> lookup = getConfigLookup();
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
		return (isForAll() ? "wszystkie" : currentTileSettings.getChoosenIds().size() + "");
	}

	private boolean isForAll() {
		return currentTileSettings.isShowAll();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Both listeners apply the change to the chart and the settings first, then save.
		tileChartValueToShowCombo.addValueChangeListener(new Property.ValueChangeListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				handleChartValueChange(event);
				handleSaveSettings();
			}
		});
		hideEmptySeriesCheck.addValueChangeListener(new Property.ValueChangeListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				handleHideEmptyChange(event);
				handleSaveSettings();
			}
		});
	}

	@Override
	public void handleSaveSettings() {
		// getConfigLookup makes a new lookup on each call, and createUI runs before its settings
		// are read. Only hideEmpty, valueToShow, sortAsc and sortProperty are copied before
		// saving.
		TAbstractTileLookup<?> configLookup = getConfigLookup();
		configLookup.createUI();
		configLookup.getTileSettings().setHideEmpty(currentTileSettings.isHideEmpty());
		configLookup.getTileSettings().setValueToShow(currentTileSettings.getValueToShow());
		configLookup.getTileSettings().setSortAsc(currentTileSettings.isSortAsc());
		configLookup.getTileSettings().setSortProperty(currentTileSettings.getSortProperty());
		configLookup.saveOrUpdateSettings();
	}

	public void handleChartValueChange(Property.ValueChangeEvent event) {
		// Casts the combo value to Short, which matches the numeric ids that getMainPanel fills it
		// with.
		TAbstractTileSettings.TileValueToShow valueToShow = (TAbstractTileSettings.TileValueToShow) TEntity.getEnumValue(
				TAbstractTileSettings.TileValueToShow.values(),
				(Short) tileChartValueToShowCombo.getValue());
		chartModule.handleShowValueChange(valueToShow);
		currentTileSettings.setValueToShow(valueToShow);
	}

	@Override
	public void handleHideEmptyChange(Property.ValueChangeEvent event) {
		boolean hideEmpty = (Boolean) hideEmptySeriesCheck.getValue();
		chartModule.handleHideEmptyChange(hideEmpty);
		currentTileSettings.setHideEmpty(hideEmpty);
	}

	@Override
	public IRefreshTask getRefreshTask() {
		// A refresh re-applies the current settings, which for a chart view rebuilds the module
		// and the layout.
		return new IRefreshTask() {

			@Override
			public void processRefresh() {
				changeCurrentViewSettings(currentTileSettings);
			}
		};
	}

	@Override
	public void showConfigLookup() {
		getApp().showInSubWindow(getConfigLookup());
	}

	@Override
	public TAbstractTileLookup<?> getConfigLookup() {
		// A chart view gets a lookup over the chart module, flagged as coming from the chart.
		if (getCurrentView() instanceof TAbstractChartModule) {
			configLookup = TTileLookupFactory.getInstance(this, chartModule);
			configLookup.setFromChartView(true);
		} else {
			// Otherwise the parent id goes through its String form into a Short: 5 becomes "5" and
			// then (short) 5. A value outside the short range throws NumberFormatException.
			configLookup = TTileLookupFactory.getInstance(this, getTilesFromContainer(getCurrentView()).iterator(),
					Short.valueOf(String.valueOf(this.currentTileSettings.getParentId())));
		}
		return configLookup;
	}

	@Override
	ITileNavigableModule getMainPanel(ComponentContainer content) {
		// The first sum tile found is rebuilt, remembered and returned.
		for (TAbstractViewTile<?, ?> tile : getTilesFromContainer(content)) {
			if (tile.isSumTile()) {
				tile.recreateUI();
				this.standardSummaryComponent = tile;
				return tile;
			}
		}
		// With no sum tile in the content, this falls back to the tile remembered by an earlier
		// call, so an earlier call must have found one.
		this.standardSummaryComponent.recreateUI();
		return this.standardSummaryComponent;
	}

	@Override
	protected TStanSklepowShortcutForm.StanSklepowPresentation getPresentation() {
		return TStanSklepowShortcutForm.StanSklepowPresentation.CHART;
	}

	@Override
	protected void handleBrowserWindowResize(Page.BrowserWindowResizeEvent event) {
		// A chart view is rebuilt and re-laid out at the new size. Any other view is assumed to be
		// a GridLayout and is refitted to the new width.
		if (this.currentView instanceof TAbstractChartModule) {
			((TAbstractChartModule) this.currentView).createUI();
			locateComponents();
		} else {
			TGridFitter.getInstance().fitGrid((GridLayout) getCurrentView(),
					event.getWidth());
		}
	}

	@Override
	public String getReportTitle() {
		return (getDb().isCentrala() ? "Stan sklep\u00f3w - wykres" : "Stan magazyn\u00f3w - wykres");
	}

	@Override
	public void launch(TUriParams uriParams) {
		// The navigator is linked to this container before the chart module receives it.
		this.configId = uriParams.getRapKonfigId();
		this.navigator = new TChartTileNavigator();
		((TChartTileNavigator) this.navigator).setTileContainer(this);
		TTileMainFactory factory = TTileMainFactory.getInstance();
		TRaportKonfig raportKonfig = readRaportKonfig();
		// A central database gets the standard chart module, and any other database gets the PCM
		// variant.
		if (getDb().isCentrala()) {
			this.chartModule = factory.createTileChartModule(getDb(),
					uriParams, raportKonfig);
		} else {
			this.chartModule = factory.createTileChartModuleForPCM(getDb(),
					uriParams, raportKonfig);
		}
		this.chartModule.setNavigator(this.navigator);
		// The current view and currentTileSettings are set before createUI runs.
		setCurrentView(this.chartModule);
		this.currentTileSettings = this.chartModule.getTileSettings();
		this.setParentViewId((factory.isSklepyFirstLevel(getDb()) ? IViewTileParentIds.SKLEPY
				: IViewTileParentIds.GRUPY_SKLEPOW));
		createUI();
	}

	@Override
	public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
	}

	public TExportParams getExportParams() {
		return null;
	}
}
