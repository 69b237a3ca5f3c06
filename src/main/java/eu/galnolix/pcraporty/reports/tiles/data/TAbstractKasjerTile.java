/*
 * Base for tiles that show one cashier: the cashier entity, the register, shift state and times,
 * whether the cashier worked, and extra figures in a map keyed by caption. Subclasses supply the
 * query and its parameters. Tiles sort by cash, pair count, name or turnover. Pair count and
 * turnover are read from the params map, not from the inherited fields. The sort property and
 * direction are static, so one setting covers all instances.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.IKasjer;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TAbstractKasjerTile extends TAbstractTileData {

	private static final long serialVersionUID = 1L;

	/**
	 * Cash register id related to the cashier
	 */
	protected Integer kasa;
	/**
	 * State of the cashier shift
	 */
	protected Integer stanZmiany;
	/**
	 * If the cashier has worked
	 */
	protected boolean pracowal;
	
	/**
	 * These static fields are shared by every instance rather than held per tile, and they are
	 * separate from the private ones in TAbstractTileData.
	 */
	protected static boolean sortAsc;
	protected static TileSortPropertyEnum sortProperty;
	
	/**
	 * Additional parameters of the cashier, keyed by caption
	 */
	protected Map<String, TTileParam<? extends Object>> params;
	
	protected Date czasOtwarciaZmiany;
	protected Date czasZamknieciaZmiany;
	protected IKasjer kasjer;
	
	@Override
	public abstract String getQuery();
	
	public abstract String getQuery(boolean withCache);
	
	@Override
	public abstract Object[] getQueryParams(); 
	
	public IKasjer getKasjer() {
		return kasjer;
	}

	public void setKasjer(IKasjer kasjer) {
		this.kasjer = kasjer;
	}

	public Date getCzasOtwarciaZmiany() {
		return czasOtwarciaZmiany;
	}

	public void setCzasOtwarciaZmiany(Date czasOtwarciaZmiany) {
		this.czasOtwarciaZmiany = czasOtwarciaZmiany;
	}

	public Date getCzasZamknieciaZmiany() {
		return czasZamknieciaZmiany;
	}

	public void setCzasZamknieciaZmiany(Date czasZamknieciaZmiany) {
		this.czasZamknieciaZmiany = czasZamknieciaZmiany;
	}
	
	public Integer getKasa() {
		return kasa;
	}

	public void setKasa(Integer kasa) {
		this.kasa = kasa;
	}

	public Integer getStanZmiany() {
		return stanZmiany;
	}

	public TKasjerTile.StanZmiany getStanZmianyAsEnum() {
		// A null shift state is looked up as 0 among the StanZmiany values.
		return (TKasjerTile.StanZmiany) TEntity.getEnumValue(TKasjerTile.StanZmiany.values(),
				getStanZmiany() == null ? (short) 0 : getStanZmiany().shortValue());
	}
	
	public void setStanZmiany(Integer stanZmiany) {
		this.stanZmiany = stanZmiany;
	}
	
	public void setStanZmianyAsEnum(TKasjerTile.StanZmiany stanZmiany) {
		setStanZmiany((int)stanZmiany.getValue().shortValue());
	}

	public Boolean getPracowal() {
		return pracowal;
	}

	public void setPracowal(Boolean pracowal) {
		this.pracowal = pracowal;
	}

	public Map<String, TTileParam<? extends Object>> getParams() {
		return params;
	}

	public void setParams(Map<String, TTileParam<? extends Object>> params) {
		this.params = params;
	}
	
	public Map<String, String> getParamsWithNamesOnly() {
		Map<String, String> map = new LinkedHashMap<String, String>(); 
		// Expects params to be set. The result maps each caption to its parameter's name, in the
		// params map's iteration order.
		for(String key : getParams().keySet()) {
			map.put(key, getParams().get(key).getParamName());
		}
		return map;
	}

	@Override
	public void setTileSortProperty(TileSortPropertyEnum sortProperty) {
		TKasjerTile.sortProperty = sortProperty;
	}

	@Override
	public TileSortPropertyEnum getTileSortProperty() {
		return sortProperty;
	}

	@Override
	public void setSortAsc(boolean sortAsc) {
		TKasjerTile.sortAsc = sortAsc;
	}
	
	@Override
	public String getTileName() {
		// Expects kasjer to be set. A null or empty surname falls back to the label Kasjer.
		String nazwisko = kasjer.getNazwisko();
		return !TObjectUtil.nullOrEmpty(nazwisko) ? nazwisko : "Kasjer";
	}
	
	@Override
	public boolean isSortAsc() {
		return sortAsc;
	}

	@Override
	public int compareTo(ITileData o) {
		// Only another TKasjerTile is compared, and only when a sort property is set. Any other
		// tile, or no property, returns -1.
		if(o instanceof TKasjerTile && sortProperty != null) {
			int result = 0;
			TKasjerTile tileData = (TKasjerTile)o;
			switch(sortProperty) {
			case GOTOWKA:
				result = compare(getGotowka(), tileData.getGotowka());
				break;
			case IL_PAR:
				// Pair count and turnover come from the params map under the property's caption. A
				// tile without that entry compares as null, which ranks below any value.
				result = compare((Integer)getParam(TileSortPropertyEnum.IL_PAR, this.params), 
						(Integer)getParam(TileSortPropertyEnum.IL_PAR, tileData.getParams()));
				break;
			case NAZWA:
				result = compare(getTileName(), tileData.getTileName());
				break;
			case UTARG:
				result = compare((BigDecimal)getParam(TileSortPropertyEnum.UTARG, this.params), 
						(BigDecimal)getParam(TileSortPropertyEnum.UTARG, tileData.getParams()));
				break;
			}
			// Descending order negates the result. Turnover 100 against 200 gives a negative value
			// ascending and a positive one descending, which puts 200 first.
			return isSortAsc() ? result : result * -1;
		}
		return -1;
	}
	
	private Object getParam(TileSortPropertyEnum sortProperty, Map<String, TTileParam<? extends Object>> params) {
		return params.get(sortProperty.getCaption()) != null ? 
		params.get(sortProperty.getCaption()).getParamValue() : null;
	}
	
	/**
	 * Null ranks below non-null. compare(null, 5) is -1, compare(5, null) is 1, and two nulls give
	 * 0.
	 */
	private <T extends Comparable<T>> int compare(T first, T second) {
		if(first != null && second != null) {
			return first.compareTo(second);
		}
		return first != null ? 1 : (second != null ? -1 : 0);
	}
}
