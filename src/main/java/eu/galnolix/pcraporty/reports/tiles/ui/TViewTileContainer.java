/*
 * Holds one view's component plus a link to the view shown before it, so a chain of these objects
 * forms a back-navigation history that is walked by following previousView.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import com.vaadin.ui.Component;

public class TViewTileContainer {
	private TViewTileContainer previousView;
	private Component content;

	public TViewTileContainer(TViewTileContainer previousView, Component content) {
		this.previousView = previousView;
		this.content = content;
	}

	public TViewTileContainer getPreviousView() {
		return previousView;
	}

	public void setPreviousView(TViewTileContainer previousView) {
		this.previousView = previousView;
	}

	public Component getContent() {
		return content;
	}
	
	public void setContent(Component content) {
		this.content = content;
	}
}
