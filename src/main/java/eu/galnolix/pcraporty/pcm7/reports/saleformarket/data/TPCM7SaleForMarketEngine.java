/*
 * Supplies the PCM7 SQL for a sales-by-assortment report by overriding only the query texts and
 * the market parameter of the inherited TSprzedWgAsortEngine. Each batch first computes a total
 * margin into @marzaTotal over the same filter as its insert. It then writes one
 * RapSprzedazDlaSklepuPoz row per group. Because of that order, each row's share of total margin
 * is measured against the whole selection.
 */
package eu.galnolix.pcraporty.pcm7.reports.saleformarket.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortEngine;

public class TPCM7SaleForMarketEngine extends TSprzedWgAsortEngine {

	public TPCM7SaleForMarketEngine(TJPADatabase db) {
		super(db);

	}

	/**
	 * Always returns -1L to the inherited engine, whatever the report parameters are.
	 */
	@Override
	protected Object getMarketParam() {
		return -1L;
	}

	@Override
	protected String getAsortQuery() {

		// Groups by sp.AsId and tags the rows Tryb 1. MarzaProc divides margin by sales. When the
		// sales sum is 0, nullif turns it into NULL and isnull puts 1 in its place, so the query
		// never divides by zero. For example, sales 200 and cost 150 give 25, while sales 0 and
		// cost 10 give -1000. UdzialMarzyWTotal uses the same guard on @marzaTotal.
		return " BEGIN \r\n" +
				"  DECLARE @marzaTotal DECIMAL(15,4) = (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupStanPCM s WHERE \r\n"+
				" s.asId IN(?4) AND  s.DataID>=?5 AND s.DataID<=?6 AND s.typDokId IN (?8) and s.aktywny=1 )  insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n" +
				" select ?7 as raportId,?3,sp.asId as GrupaId,sum(isnull(sp.?1,0)) as Sprzedaz,sum(isnull(sp.?9,0)) as SprzedazNetto,sum(isnull(sp.?1,0)-isnull(sp.?2,0)) as Marza, sum(isnull(sp.?9,0)-isnull(sp.?10,0)) as MarzaNetto,\r\n" +
				" sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 as MarzaProc,\r\n" +
				" sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 as UdzialMarzyWTotal,\r\n" +
				" 1 as Tryb\r\n" +
				"FROM DWSprzedazZakupStanPCM sp\r\n" +
				"WHERE sp.DataID>=?5 AND sp.DataID<=?6 AND sp.asId IN(?4) AND sp.typDokId IN(?8) and sp.aktywny=1 \r\n"+
				"group by sp.AsId\r\n" +
				" END ";

	}

	/**
	 * Has the same shape as getAsortQuery, but joins TowWartosc, keeps only ParId ?5 and groups by
	 * tw.Wartosc, tagging the rows Tryb 0. The placeholders are numbered differently from
	 * getAsortQuery (here the dates are ?6 and ?7), so the two texts cannot be swapped.
	 */
	@Override
	protected String getParamsQuery() {

		return  "BEGIN \r\n"+
				"  DECLARE @marzaTotal DECIMAL(15,4) =  (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupStanPCM s JOIN TowWartosc t ON (t.TowId = s.TowID) \r\n"+
				" WHERE  t.Wartosc IN(?4) AND t.ParId = ?5 AND s.DataID>=?6 AND s.DataID<=?7 AND s.typDokId IN(?9) and s.aktywny=1)insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,parId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n" +
				"select ?8 as raportId,?3 ,?5 as ParId,tw.Wartosc as GrupaId,sum(isnull(sp.?1,0)) Sprzedaz, sum(isnull(sp.?10,0)) SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) Marza, sum(isnull(sp.?10,0)-isnull(sp.?11,0)) MarzaNetto,\r\n" +
				"sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 MarzaProc,\r\n" +
				"sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 UdzialMarzyWTotal,\r\n" +
				"0 as Tryb\r\n" +
				"FROM DWSprzedazZakupStanPCM sp JOIN TowWartosc tw ON (tw.TowId = sp.TowID)\r\n" +
				"WHERE sp.DataID>=?6 AND sp.DataID<=?7 AND tw.Wartosc IN (?4) AND tw.ParId=?5 AND sp.typDokId IN(?9) and sp.aktywny=1 \r\n" +
				"group by tw.Wartosc\r\n" +
				" END ";
	}

}
