/*
 * Declares what a tile view host must provide: the settings lookup calls changeCurrentViewSettings
 * with the edited settings when the user accepts, before they are saved.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.ui.ComponentContainer;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;

/**
 * zeby moc go generycznie uzywac w sklepowy/magazynowy/grupop
 * 
 */
public interface ITileContainer {
	
	public abstract void changeCurrentViewSettings(TAbstractTileSettings tileSettings);
	public abstract void handleTileSortChange();
	public abstract TAbstractTileLookup<?> getConfigLookup();
	void setCurrentView(ComponentContainer currentView);
	
	
}
