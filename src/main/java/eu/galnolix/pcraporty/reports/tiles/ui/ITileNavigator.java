/*
 * Serializable navigator moving between tile views, forward from a given module or back one level.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import java.io.Serializable;

public interface ITileNavigator extends Serializable{

	boolean isHighestLevel();
	void toPreviousView();
	void toNextViewFrom(ITileNavigableModule previousView);
	ITileContainer getTileContainer();
}
