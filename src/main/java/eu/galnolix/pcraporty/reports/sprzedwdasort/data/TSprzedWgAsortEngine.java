/*
 * Produces the sales-by-assortment report. A header is created with its report type set, and then
 * SQL batches fill the position table for that header's id. Each batch first totals the margin
 * over the filtered sales view. It then inserts one row per group and shop with gross and net
 * sales, margins, margin percent, and share of the total margin. The assortment batch, marked tryb
 * 1, is always included. The parameter-value batch, marked tryb 0, is added only when own brands
 * and a parameter id are both set.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Map;

public class TSprzedWgAsortEngine extends
		TAbstractReportEngine<TSprzedWgAsort, TSprzedWgAsortParam> {

	public TSprzedWgAsortEngine(TJPADatabase db) {
		super(db);
	}

	@Override
	public TSprzedWgAsort createRaportHeader() {
		TSprzedWgAsort header = new TSprzedWgAsort();
		header.setTyp(TTypRaportu.SprzedazWgAsortymentow.getValue());
		setCommonHeaderProperties(header);
		return header;
	}
	
	@Override
	protected Map<String,Object[]> getSQLQueries() {
	    TMapBuilder<String,Object[]> mapBuilder = new TMapBuilder<String, Object[]>()
		.setParam(getAsortQuery(), getParamsForAsortQuery());
	    
	    // Both own-brand values and a parameter id are bound by the parameter query, so it is
	    // skipped unless both are present. The result then holds only the assortment query.
	    if (!TObjectUtil.nullOrEmpty(raportParams.getOwnBrands()) && raportParams.getParameterValue() != null )
	    		    mapBuilder.setParam(getParamsQuery(),getParamsForParamQuery());
	    
		return mapBuilder.build();
	}

	// ?n placeholders are filled by position from getParamsForAsortQuery()
	protected String getAsortQuery() {
		// MarzaProc is margin over sales times 100. For example, sales of 200 and purchase cost of
		// 150 give (200-150)/200*100 = 25. A zero sales sum divides by 1 instead, so it gives
		// margin*100. UdzialMarzyWTotal divides by the precomputed total in the same way: a margin
		// of 50 out of a total of 200 gives 25.
		return 
		"BEGIN \r\n" 
		+ 
		"  DECLARE @marzaTotal DECIMAL(15,4) = (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupView s WHERE \r\n "
		+
		"s.SklepID IN(?3) AND s.asId IN(?4) AND  s.DataID>=?5 AND s.DataID<=?6 AND s.typDokId IN (?8) ) "
		
		+ "insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n" 
		+ "select ?7 as raportId,sp.sklepId,sp.asId as GrupaId,sum(isnull(sp.?1,0)) as Sprzedaz, sum(isnull(sp.?9,0)) as SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) as Marza, sum(isnull(sp.?9,0)-isnull(sp.?10,0)) as MarzaNetto,\r\n"
		+ " sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 as MarzaProc,\r\n"
		+ " sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 as UdzialMarzyWTotal,\r\n"
		+"1 as Tryb\r\n"
		+ "FROM DWSprzedazZakupView sp\r\n"
		+ "WHERE sp.DataID>=?5 AND sp.DataID<=?6 and sp.sklepId IN(?3) AND sp.asId IN(?4) AND sp.typDokId IN(?8)\r\n"
		+ "group by sp.AsId,sp.sklepId\r\n" + " END ";
	}

	// ?n placeholders are filled by position from getParamsForParamQuery()
	protected String getParamsQuery() {
		return 
		"BEGIN \r\n" 
		+ 
		"  DECLARE @marzaTotal DECIMAL(15,4) =  (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupView s JOIN TowWartosc t ON (t.TowId = s.TowID) \r\n "
		+
		"WHERE s.SklepID IN(?3) AND t.Wartosc IN(?4) AND t.ParId = ?5 AND s.DataID>=?6 AND s.DataID<=?7 AND s.typDokId IN(?9) )"
		+ "insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,parId,grupaId,sprzedaz, sprzedazNetto ,marza, marzaNetto ,marzaProc,udzialMarzyWTotal,tryb) \n" 
		+ "select ?8 as raportId,sp.sklepId ,?5 as ParId,tw.Wartosc as GrupaId,sum(isnull(sp.?1,0)) Sprzedaz,sum(isnull(sp.?10,0)) SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) Marza, sum(isnull(sp.?10,0)-isnull(sp.?11,0)) MarzaNetto,\r\n"
		+ " sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 MarzaProc,\r\n"
		+ " sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 UdzialMarzyWTotal,\r\n"
		+"0 as Tryb\r\n"
		+ "FROM DWSprzedazZakupView sp JOIN TowWartosc tw ON (tw.TowId = sp.TowID)\r\n"
		+ "WHERE sp.DataID>=?6 AND sp.DataID<=?7 and sp.sklepId IN(?3) AND tw.Wartosc IN (?4) AND tw.ParId=?5 AND sp.typDokId IN(?9)\r\n"
		+ "group by tw.Wartosc,sp.sklepId\r\n" + " END ";
	}

	/**
	 * Positions are 1 and 2, the gross sales and purchase column names used after "s." and "sp.";
	 * 3, shops; 4, assortment ids; 5 and 6, the dates as YYYYMMDD; 7, the report id; 8, document
	 * type ids; 9 and 10, the net column names.
	 */
	private Object[] getParamsForAsortQuery() {
		return new Object[]{"sprzedBrutto",
				"sprzedWCenZakBrutto",
				getMarketParam(),
				TObjectUtil
						.getElementsSeparatedByComa(buildProperAsortIdList()),
				raportParams.getDataPoczInYYYYMMDD(),
				raportParams.getDataKoncInYYYYMMDD(), raportHeader.getRaportId(),
				TObjectUtil.getElementsSeparatedByComa(raportParams
						.getSprzedTypDokIds()), "sprzedNetto", "zakupNetto" };
	}

	/**
	 * The order matches the parameter query, not the assortment query. Position 5 is the parameter
	 * id, so the dates shift to 6 and 7, the report id to 8, document types to 9, and the net
	 * columns to 10 and 11.
	 */
	private Object[] getParamsForParamQuery() {
		return new Object[]{ "sprzedBrutto",
				"sprzedWCenZakBrutto",
				getMarketParam(),
				TObjectUtil
						.getElementsSeparatedByComa(raportParams.getOwnBrands()),
				raportParams.getParameterValue(),
				raportParams.getDataPoczInYYYYMMDD(),
				raportParams.getDataKoncInYYYYMMDD(), raportHeader.getRaportId(),
				TObjectUtil.getElementsSeparatedByComa(raportParams
						.getSprzedTypDokIds()), "sprzedNetto", "zakupNetto" };
	}
	
	/**
	 * The comma-separated shop id list is bound to position 3 in both queries.
	 */
	protected Object getMarketParam() {
		return TObjectUtil.getElementsSeparatedByComa(buildProperSklepyIdList());
	}
}
