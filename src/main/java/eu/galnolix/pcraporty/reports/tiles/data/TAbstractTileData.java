/*
 * Base for all tile data. It holds turnover, pair count, cash, a name and a sum flag, plus an id
 * and a parent id that link tiles into a tree. Sorting uses a static property and direction shared
 * by all tiles; the instance setters and the static ones write the same fields. compareTo reads
 * them on each call. The static max helper finds the largest value of one figure over a list,
 * leaving out sum tiles.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.List;

public abstract class TAbstractTileData implements ITileData {

	private static final long serialVersionUID = 1L;

	protected BigDecimal utarg;
	protected Integer iloscPar; 
	protected BigDecimal gotowka;
	protected String tileName;
	
	private boolean sumTile;

	/**
	 * Static, so a change made through any tile or through setSortAscStatic affects how all tiles
	 * compare.
	 */
	private static boolean sortAsc;

	protected Object parentId;
	
	protected Object id;
	
	private static TileSortPropertyEnum sortProperty;

	public abstract String getQuery();
	
	public abstract Object[] getQueryParams();
	
	public static enum TileComparableProperty {UTARG, GOTOWKA, IL_PAR};

	public static void setSortProperty(TileSortPropertyEnum sortProperty) {
		TAbstractTileData.sortProperty = sortProperty;
	}
	
	public BigDecimal getUtarg() {
		return utarg;
	}
	public void setUtarg(BigDecimal utarg) {
		this.utarg = utarg;
	}
	public Integer getIloscPar() {
		return iloscPar;
	}
	public void setIloscPar(Integer iloscPar) {
		this.iloscPar = iloscPar;
	}
	public BigDecimal getGotowka() {
		return gotowka;
	}
	public void setGotowka(BigDecimal gotowka) {
		this.gotowka = gotowka;
	}

	public String getTileName() {
		return tileName;
	}
	public void setTileName(String tileName) {
		this.tileName = tileName;
	}
	
	public boolean isSumTile() {
		return sumTile;
	}
	public void setSumTile(boolean sumTile) {
		this.sumTile = sumTile;
	}

	public Object getParentId() {
		return parentId;
	}

	public void setParentId(Object parentId) {
		this.parentId = parentId;
	}
	
	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	@Override
	public void setTileSortProperty(TileSortPropertyEnum sortProperty) {
		TAbstractTileData.sortProperty = sortProperty;
	}

	@Override
	public TileSortPropertyEnum getTileSortProperty() {
		return sortProperty;
	}

	@Override
	public void setSortAsc(boolean sortAsc) {
		TAbstractTileData.sortAsc = sortAsc;
	}
	
	public static void setSortAscStatic(boolean sortAsc) {
		TAbstractTileData.sortAsc = sortAsc;
	}

	@Override
	public boolean isSortAsc() {
		return sortAsc;
	}
	
	@Override
	public int compareTo(ITileData o) {
		// Tiles are compared only with another TAbstractTileData, and only once a sort property is
		// set. Otherwise the result is -1 whichever tile comes first.
		if(o instanceof TAbstractTileData && sortProperty != null) {
			int result = 0;
			TAbstractTileData tileData = (TAbstractTileData)o;
			switch(sortProperty) {
			case GOTOWKA:
				result = compare(getGotowka(), tileData.getGotowka());
				break;
			case IL_PAR:
				result = compare(getIloscPar(), tileData.getIloscPar());
				break;
			case NAZWA:
				result = compare(getTileName(), tileData.getTileName());
				break;
			case UTARG:
				result = compare(getUtarg(), tileData.getUtarg());
				break;
			}
			// When sorting descending the result is negated, so a larger value ranks first.
			return isSortAsc() ? result : result * -1;
		}
		return -1;
	}
	
	/**
	 * Null ranks below non-null. Two nulls give 0.
	 */
	private <T extends Comparable<T>> int compare(T first, T second) {
		if(first != null && second != null) {
			return first.compareTo(second);
		}
		return first != null ? 1 : (second != null ? -1 : 0);
	}
	
	/**
	 * Returns null for a null or empty list. Non-sum tiles are expected to carry a value for the
	 * chosen property.
	 */
	public static Number max(List<? extends TAbstractTileData> tiles, TileComparableProperty property) {
		Number max = null;
		if(!TObjectUtil.nullOrEmpty(tiles)) {
			TAbstractTileData firstTile = tiles.get(0); 
			switch(property) {
			case UTARG:
				// A sum tile at the head seeds the search with zero, so it never becomes the
				// maximum.
				max = !firstTile.isSumTile() ? firstTile.getUtarg() : BigDecimal.ZERO;
				break;
			case IL_PAR:
				max = !firstTile.isSumTile() ? firstTile.getIloscPar() : 0;
				break;
			case GOTOWKA:
				max = !firstTile.isSumTile() ? firstTile.getGotowka() : BigDecimal.ZERO;
				break;
			}
			for(int i = 1; i < tiles.size(); i++) {
				TAbstractTileData tileData = tiles.get(i);
				// Sum tiles are skipped. For UTARG over a sum tile, then 100, then 300, the search
				// starts at 0, takes 100, then takes 300, which is returned.
				if(!tileData.isSumTile()) {
					switch(property) {
					case UTARG:
						if(((BigDecimal)max).compareTo(tileData.getUtarg()) < 0)
							max = tileData.getUtarg();
						break;
					case IL_PAR:
						if(((Integer)max).compareTo(tileData.getIloscPar()) < 0)
							max = tileData.getIloscPar();
						break;
					case GOTOWKA:
						if(((BigDecimal)max).compareTo(tileData.getGotowka()) < 0)
							max = tileData.getGotowka();
						break;
					}
				}
			}
		}
		return max;
	}
}
