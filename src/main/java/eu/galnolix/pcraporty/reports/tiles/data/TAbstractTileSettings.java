/*
 * Holds the display options for a tile group: which ids to show, the parent id, layout, colours,
 * refresh interval, sorting and which figure to display. Every constructor goes through the
 * no-argument one, so the init defaults and posInLine 4 are applied before ids or parentId are
 * assigned. The two enum getters fall back to defaults when their field is null.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import com.vaadin.shared.ui.colorpicker.Color;

import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Settings of the tile, contains both, specific and general tile properties. To the most important attributes belongs
 * ids list, refreshInterval, color, valueToShow What to show by the tile. Values! not tilesetting.
 */
public abstract class TAbstractTileSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	protected boolean showAll;
	protected boolean showSum;
	protected boolean showGotowka;
	protected List<Object> ids;
	protected List<Object> choosenIds;
	protected Object parentId;
	protected int posInLine;
	/**
	 * Colours keyed by string; the map stays null until it is set.
	 */
	protected Map<String, Color> colorMap;
	/**
	 * Defaults to 30 through init.
	 */
	protected short refreshInterval;
	protected boolean sortAsc;
	protected boolean hideEmpty;
	protected TileSortPropertyEnum sortProperty;
	protected TileValueToShow valueToShow;

	public TAbstractTileSettings(List<Object> ids, Object parentId) {
		this();
		this.ids = ids;
		this.parentId = parentId;
	}

	public TAbstractTileSettings() {
		// init is overridable and runs from the constructor, so an override runs before any
		// subclass field initializers. posInLine is assigned after init, so an override cannot
		// change it.
		init();
		posInLine = 4;
	}

	public TAbstractTileSettings(List<Object> ids) {
		this();
		this.ids = ids;
	}

	protected void init() {
		showAll = true;
		showSum = true;
		showGotowka = true;
		refreshInterval = 30;
		sortAsc = true;
		sortProperty = TileSortPropertyEnum.NAZWA;
		valueToShow = TileValueToShow.UTARG;
		hideEmpty = false;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public boolean isShowSum() {
		return showSum;
	}

	public void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}

	public boolean isShowGotowka() {
		return showGotowka;
	}

	public void setShowGotowka(boolean showGotowka) {
		this.showGotowka = showGotowka;
	}

	public int getPosInLine() {
		return posInLine;
	}

	public void setPosInLine(int posInLine) {
		this.posInLine = posInLine;
	}

	public List<Object> getIds() {
		return ids;
	}

	public void setIds(List<Object> ids) {
		this.ids = ids;
	}

	public Object getParentId() {
		return parentId;
	}

	public void setParentId(Object parentId) {
		this.parentId = parentId;
	}

	public Map<String, Color> getColorMap() {
		return colorMap;
	}

	public void setColorMap(Map<String, Color> colorMap) {
		this.colorMap = colorMap;
	}

	public List<Object> getChoosenIds() {
		return choosenIds;
	}

	public void setChoosenIds(List<Object> choosenIds) {
		this.choosenIds = choosenIds;
	}

	public short getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(short refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public TileSortPropertyEnum getSortProperty() {
		// A null field falls back to NAZWA, so callers never receive null.
		return sortProperty != null ? sortProperty : TileSortPropertyEnum.NAZWA;
	}

	public void setSortProperty(TileSortPropertyEnum sortProperty) {
		this.sortProperty = sortProperty;
	}

	public boolean isHideEmpty() {
		return hideEmpty;
	}

	public void setHideEmpty(boolean hideEmpty) {
		this.hideEmpty = hideEmpty;
	}

	public TileValueToShow getValueToShow() {
		// A null field falls back to UTARG.
		return valueToShow != null ? valueToShow : TileValueToShow.UTARG;
	}

	public void setValueToShow(TileValueToShow valueToShow) {
		this.valueToShow = valueToShow;
	}

	/**
	 * Chooses which figure a tile displays. Each constant supplies a display name through
	 * toString, a default colour and a numeric code from getValue: 1, 2 or 3.
	 */
	public static enum TileValueToShow implements TEntity.IEnumType {
		UTARG("Utarg") {
			@Override
			public Color getDefaultColor() {
				return Color.RED;
			}

			@Override
			public Short getValue() {
				return 1;
			}

		},
		GOTOWKA("Gotowka") {
			@Override
			public Color getDefaultColor() {
				return Color.BLUE;
			}

			@Override
			public Short getValue() {
				return 2;
			}

		},
		IL_PAR("Paragony") {
			@Override
			public Color getDefaultColor() {
				return Color.BLUE;
			}

			@Override
			public Short getValue() {
				return 3;
			}
		};

		private String name;

		private TileValueToShow(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			// Returns the display name passed to the constructor, not the constant name; code that
			// needs the constant's own name should use name().
			return name;
		}

		public abstract Color getDefaultColor();
	}

}
