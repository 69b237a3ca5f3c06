/*
 * Mutable holder that pairs tile settings with untyped tile data. Each setter returns this so
 * calls can be chained.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings;

public class TTileDataWithSettings<T extends TAbstractTileSettings> {

	private T tileSettings;
	private Object tileData;

	public T getTileSettings() {
		return tileSettings;
	}

	public TTileDataWithSettings<T> setTileSettings(T tileSettings) {
		this.tileSettings = tileSettings;
		return this;
	}

	public Object getTileData() {
		return tileData;
	}

	public TTileDataWithSettings<T> setTileData(Object tileData) {
		this.tileData = tileData;
		return this;
	}
}
