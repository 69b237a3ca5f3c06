/*
 * Collects the id of each tile data item, in iteration order, into a new list. A null or empty
 * collection gives an empty list, never null.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import eu.galnolix.pcraporty.reports.tiles.data.ITileData;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TTileIdsReader {

	public static List<Object> read(Collection<? extends ITileData> data) {
		List<Object> ids = new ArrayList<>();
		if (!TObjectUtil.nullOrEmpty(data)) {
			for (ITileData tileData : data) {
				ids.add(tileData.getId());
			}
		}
		return ids;
	}
}
