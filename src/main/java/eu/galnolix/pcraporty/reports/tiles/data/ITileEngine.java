package eu.galnolix.pcraporty.reports.tiles.data;

import java.util.List;

/**
 * Fills tiles with data and finds child tiles by type. Call close when the engine is no longer
 * needed.
 */
public interface ITileEngine {
	
    /**
     * Refresh data in the <code>tile</code>.
     * 
     * @param tile - a tile data to refresh
     */
	void refreshTile(ITileData tile);
	
	/**
	 * Close the engine 
	 */
	void close();
	
    /**
     * Getting children of specified <code>parent</code>.
     * 
     * @param parent - a tile to look for children
     * @param tileType - type of the tiles to look for.
     * @return list of the children tiles
     */
    <T extends TAbstractTileData> List<T> getChildren(ITileData parent, Class<T> tileType);
}
