/*
 * Contract for one tile of data. It gives a display name, a flag for sum tiles, an id and a parent
 * id for nesting, comparison for sorting, and the sort property and direction that comparison
 * uses.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import java.io.Serializable;

public interface ITileData extends Serializable, Comparable<ITileData> {
	
	String getTileName();
	
	boolean isSumTile();

	Object getParentId();
	
	void setParentId(Object parentId);

	Object getId();

	void setId(Object id);

	void setTileSortProperty(TileSortPropertyEnum sortProperty);

	TileSortPropertyEnum getTileSortProperty();
	
	void setSortAsc(boolean sortAsc);
	
	boolean isSortAsc();
}
