/*
 * Component container serving as one level of tile drill-down, exposing its next view, parent id
 * and captions.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.ui.ComponentContainer;

public interface ITileNavigableModule  extends ComponentContainer{

	ComponentContainer getNextView();
	Object getParentId();
	String getNoNextLevelDataMessage();
	String getLevelCaption();
	void recreateUI();
}
