/*
 * Drives drill-down between tile views: moving forward asks the current module for its next view,
 * pushes the current module on a stack and shows the new view, and moving back pops the stack and
 * shows the popped view again. Chart modules are redrawn and set as the container's chart module,
 * while other containers are shown by handing their tiles and the first tile's settings to the
 * tile container. The tile container must be set, through the constructor or setter, before
 * navigating, and getTileContainer always casts it to TViewReportChartContainer.
 */
package eu.galnolix.pcraporty.reports.tileschart.ui;

import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.reports.tiles.ui.ITileContainer;
import eu.galnolix.pcraporty.reports.tiles.ui.ITileNavigableModule;
import eu.galnolix.pcraporty.reports.tiles.ui.ITileNavigator;
import eu.galnolix.pcraporty.reports.tiles.ui.TAbstractViewTile;
import eu.galnolix.pcraporty.reports.tiles.ui.TViewReportChartContainer;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class TChartTileNavigator implements ITileNavigator{
	private static final long serialVersionUID = 1L;
	private ITileContainer tileContainer;
	private Deque<ComponentContainer> containerStack;
	
	public TChartTileNavigator(){
		containerStack = new ArrayDeque<>();
	}
	
	public TChartTileNavigator(ITileContainer tileContainer) {
		containerStack = new ArrayDeque<>();
		this.tileContainer = tileContainer;
	}
	
	public void setTileContainer(ITileContainer tileContainer) {
		this.tileContainer = tileContainer;
	}

	/**
	 * An empty stack means the first view is showing, so toPreviousView then does nothing.
	 */
	public boolean isHighestLevel() {
		return TObjectUtil.nullOrEmpty(containerStack);
	}
	
	public void toPreviousView() {
		if(!isHighestLevel()){
			locateInContainer(containerStack.pop());
		}
	}
	
	public void toNextViewFrom(ITileNavigableModule navigableModule) {
		ComponentContainer nextChartModule = navigableModule.getNextView();
		// A null next view means there is no deeper level; the module's message is shown only when
		// it is non-empty.
		if(nextChartModule == null){
			String noNextLevelMessage = navigableModule.getNoNextLevelDataMessage();
			if(!TObjectUtil.nullOrEmpty(noNextLevelMessage)) {
				TApplication.getApp().showInfo(noNextLevelMessage);
			}
		} else {
			// When the next view can be shown, the current module is pushed before it, so
			// toPreviousView can return to it.
			if(nextChartModule instanceof TAbstractChartModule
					|| !TObjectUtil.nullOrEmpty(getTileContainer().getTilesFromContainer(nextChartModule))) {
				containerStack.push(navigableModule);
			}
			locateInContainer(nextChartModule);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void locateInContainer(ComponentContainer currentModule) {
		if(currentModule instanceof TAbstractChartModule){
			TAbstractChartModule chartModule = (TAbstractChartModule)currentModule;
			chartModule.recreateUI();
			getTileContainer().setChartModule(chartModule);
			getTileContainer().locateComponents();
		}
		else{
			// A non-chart container without tiles is skipped, leaving the current view as it was.
			List<TAbstractViewTile<?, ?>> allTiles = getTileContainer().getTilesFromContainer(currentModule);
			if(TObjectUtil.nullOrEmpty(allTiles)){
				return;
			}
			getTileContainer().setCurrentView(currentModule);
			getTileContainer().setAllTiles(allTiles);
			// The first tile's settings are applied to the whole view.
			getTileContainer().changeCurrentViewSettings(allTiles.get(0).getTileSettings());
		}
	}
	
	@Override
	public TViewReportChartContainer getTileContainer() {
		return (TViewReportChartContainer)tileContainer;
	}

}
