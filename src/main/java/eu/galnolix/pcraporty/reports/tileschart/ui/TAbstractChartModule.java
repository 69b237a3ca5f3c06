/*
 * Base for chart-based tile views: it copies the settings' sort order into the static sort state
 * of TAbstractTileData, builds an interactive bar chart from the data and maximum that subclasses
 * supply, and redraws it when hide-empty or value-to-show changes. A bar click stores the clicked
 * tile data and hands control to the navigator, and TChartTileNavigator then calls this module's
 * getNextView, which subclasses answer from that stored data. Because the sort state is static,
 * initSortProperties runs in the constructor and again in recreateUI, so each module re-applies
 * its own order before it redraws.
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.Component;

import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.data.IChartSerieClickListener;
import eu.galnolix.pcraporty.chart.ui.ChartCreator;
import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcraporty.reports.tiles.data.ITileEngine;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileData;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;
import eu.galnolix.pcraporty.reports.tiles.ui.ITileNavigableModule;
import eu.galnolix.pcraporty.reports.tiles.ui.ITileNavigator;
import eu.galnolix.ui.TAbstractModule;

import java.util.List;

public abstract class TAbstractChartModule extends TAbstractModule implements ITileNavigableModule, IChartSerieClickListener<ITileData>{
	private static final long serialVersionUID = 1L;
	protected TAbstractTileSettings tileSettings;
	private Object parentId;
	protected ITileData currentClickedData;
	protected ITileNavigator navigator;
	protected ITileEngine tileEngine;
	protected String parentCaption;
	
	/**
	 * initSortProperties reads tileSettings, so settings must be assigned first and must not be
	 * null.
	 */
	public TAbstractChartModule(TAbstractTileSettings tileSettings) {
		this.tileSettings = tileSettings;
		initSortProperties();
	}

	public ITileNavigator getNavigator() {
		return navigator;
	}

	public void setNavigator(ITileNavigator navigator) {
		this.navigator = navigator;
	}

	public TAbstractTileSettings getTileSettings() {
		return tileSettings;
	}
	
	public void setTileSettings(TAbstractTileSettings tileSettings) {
		this.tileSettings = tileSettings;
	}
	
	public ITileEngine getTileEngine() {
		return tileEngine;
	}
	
	public TAbstractChartModule setTileEngine(ITileEngine tileEngine) {
		this.tileEngine = tileEngine;
		return this;
	}
	
	abstract List<ChartData<ITileData>> createTileChartData();
	
	abstract Number getAppriopriateMaxValue();
	
	public abstract List<Object> getIds();
	
	public abstract ITileData getFirstTileData();
	
	public abstract Component getSumContent();
	
	public abstract String getAlteredName();
	
	public abstract String getMultiName();
	
	/**
	 * Both setters are static, so whichever module calls this last decides the sort order used by
	 * every TAbstractTileData.
	 */
	public void initSortProperties(){
		TAbstractTileData.setSortAscStatic(tileSettings.isSortAsc());
		TAbstractTileData.setSortProperty(tileSettings.getSortProperty());
	}
	
	@Override
	public void recreateUI() {
		initSortProperties();
		doCreateUI();
	}
	
	/**
	 * Removing all components first makes repeated calls replace the chart instead of stacking a
	 * second one; the expand ratio of 1 gives the chart all the free space.
	 */
	protected void doCreateUI(){
		removeAllComponents();
		Component chart = createChart();
		addComponent(chart);
		chart.setSizeFull();
		setSizeFull();
		setExpandRatio(chart, 1f);
	}
	
	Component createChart(){
		return ChartCreator.createInteractiveBarChart(getStringValueToShow(), createTileChartData(), getAppriopriateMaxValue(), this);
	}

	/**
	 * The shared settings object is changed in place and the chart is redrawn, without re-applying
	 * the sort properties.
	 */
	public void handleHideEmptyChange(boolean hideEmpty) {
		tileSettings.setHideEmpty(hideEmpty);
		doCreateUI();
	}

	public void handleShowValueChange(TAbstractTileSettings.TileValueToShow newValueToShow) {
		tileSettings.setValueToShow(newValueToShow);
		doCreateUI();
	}

	@Override
	public Object getParentId() {
		return parentId;
	}

	public void setParentId(Object parentId) {
		this.parentId = parentId;
	}

	@Override
	public void onClick(ChartData<ITileData> tileChartData) {
		currentClickedData = tileChartData.getData();
		navigator.toNextViewFrom(this);
	}

	protected String getStringValueToShow() {
		return tileSettings.getValueToShow().toString();
	}

	public String getParentCaption() {
		return parentCaption;
	}

	public void setParentCaption(String parentCaption) {
		this.parentCaption = parentCaption;
	}
	
	/**
	 * Parses the string form of the parent id, for example Integer 12 becomes "12" and then 12; a
	 * null id becomes "null", which Short.valueOf rejects with NumberFormatException.
	 */
	public short getParentViewId() {
		return Short.valueOf(String.valueOf(getParentId ()));
	}
}
