/*
 * Tile sort options, each carrying a display name and a caption string.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.model.TEntity;

public enum TileSortPropertyEnum implements TEntity.IEnumType {

	NAZWA("Nazwa", "Nazwa"),
	UTARG("Utarg", "Utarg"),
	GOTOWKA("Kwota1", "Gotówka"),
	IL_PAR("Param5", "Paragony");

	private String name;
	private String caption;

	/**
	 * The first argument is stored as caption and the second as name, so GOTOWKA prints as Gotówka
	 * while getCaption returns Kwota1.
	 */
	TileSortPropertyEnum(String caption, String name) {
		this.name = name;
		this.caption = caption;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	public Short getValue() {
		// The value is the ordinal, e.g. IL_PAR gives 3, so reordering the constants changes the
		// value of every moved constant.
		return Short.valueOf(String.valueOf(this.ordinal()));
	}

	public String getCaption() {
		return caption;
	}

}
