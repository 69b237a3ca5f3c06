/*
 * Holds the user's choices for the purchases-by-assortment report on top of the common report
 * parameters. The engine reads breakDownOnMarkets to decide between per-assortment and
 * per-assortment-and-shop SQL. The default turns the breakdown on and sets grouping to ASORT_SKLEP
 * (code 2). Setters return this so calls can be chained.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;

public class TZakupyWgAsortParam extends TAbstractRaportParam {

	private static final long serialVersionUID = 1L;

	private boolean breakDownOnMarkets;
	/**
	 * Stores the ZakupMakroGrupowanieEnum code as a raw short. getGroupingAsEnum converts it back.
	 */
	private short grouping;
	
	@Override
	public TZakupyWgAsortParam getDefault() {
		TZakupyWgAsortParam params = new TZakupyWgAsortParam();
		params.setBreakDownOnMarkets(true);
		params.setGrouping(TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum.ASORT_SKLEP.getValue());
		return params;
	}	
	
	public boolean isBreakDownOnMarkets() {
		return breakDownOnMarkets;
	}
	
	public TZakupyWgAsortParam setBreakDownOnMarkets(boolean breakDownOnMarkets) {
		this.breakDownOnMarkets = breakDownOnMarkets;
		return this;
	}
	
	public short getGrouping() {
		return grouping;
	}
	
	public TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum getGroupingAsEnum() {
		return TEntity.getEnumValue(TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum.values(), getGrouping());
	}
	
	public TZakupyWgAsortParam setGrouping(short grouping) {
		this.grouping = grouping;
		return this;
	}
	
}
