/*
 * Produces the header and the row-filling SQL for the ZakupyPromocyjne report. createRaportHeader
 * makes a TPromocjeZak tagged with that report type. getSQLQueries returns one insert keyed by its
 * SQL text, paired with the positional values from createParams. With breakDownOnMarkets set, the
 * insert fills RapZakupPozProm per product and shop from DWSprzedazZakupView. Otherwise it uses
 * TPromocjeZakPoz.NSQL_INSERT_FOR_ALL. Both queries take the same value array, so array positions
 * must match the ?n numbers.
 */
package eu.galnolix.pcraporty.reports.promocjezak.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Map;

/**
 * Klasa odpowiadająca za przygotowanie zapytań do bazy danych niezbędnych do
 * wygenerowania zapisu raportu analizującego zakupy produktów w stanie
 * promocyjnym.
 */
public class TPromocjeZakEngine extends
		TAbstractReportEngine<TPromocjeZak, TPromocjeZakParam> {

	public TPromocjeZakEngine(TJPADatabase db) {
		super(db);
	}

	@Override
	public TPromocjeZak createRaportHeader() {
		TPromocjeZak result = new TPromocjeZak();
		result.setTyp(TTypRaportu.ZakupyPromocyjne.getValue());
		setCommonHeaderProperties(result);
		return result;
	}

	/**
	 * Metoda tworząca parametry zapytań SQL.
	 * 
	 * @return Lista parametrów do zapytania SQL
	 */
	private Object[] createParams() {
		Collection<Object> sklepyIds = buildProperSklepyIdList();
		// Array index n-1 feeds ?n. ?2, ?3 and ?9 hold column names that the query uses after
		// "s.", so they must name columns of the view. ?4 and ?5 are the period bounds in YYYYMMDD
		// form. ?11 and ?12 are the sale and purchase document type ids, and ?13 is the margin
		// type. Product ids are joined with commas only when there are between 1 and 999 of them;
		// an empty list or 1500 ids passes getTowQuery instead.
		return new Object[] { raportHeader.getRaportId(), "sprzedBrutto",
				"zakupNetto", DateUtil.dateInYYYYMMDD(raportParams.getDataPocz()),
				DateUtil.dateInYYYYMMDD(raportParams.getDataKonc()),
				(!TObjectUtil.nullOrEmpty(raportParams.getTowIds()) && raportParams.getTowIds().size() < 1000) ? 
						TObjectUtil.getElementsSeparatedByComa(raportParams.getTowIds()) :  raportParams.getTowQuery(),
				TObjectUtil.getElementsSeparatedByComa(sklepyIds),
				TParamUtil.readValue(db, TParamUtil.TParamEnum.rsoIdGlownegoDostawcy), "sprzedIlosc",
				raportParams.getPromotionId(), getSprzedTypDokIds(), getZakTypDokIds(), raportParams.getMarginType()};
	}

	@Override
	protected Map<String, Object[]> getSQLQueries() {

		// Sale columns sum only rows whose typDokId is in ?11, and purchase columns only rows in
		// ?12. ShareOfWallet divides purchases from contractor ?8 by all purchases times 100, so
		// 300 of 1200 gives 25. A zero total divides by 1 through isnull(nullif(...,0),1).
		// marzaKwProm uses net amounts when ?13 is above 1, otherwise gross.
		return new TMapBuilder().setParam(raportParams.isBreakDownOnMarkets() ?

                "insert into RapZakupPozProm(raportId,cennikId,sklepId,towId,sprzedazTotal,sprzedazNetto,zakupTotal,zakupGlownyDost,shareOfWallet,ilosc,cenaSprzedBrutto,sprzedWCenZakNettoProm,sprzedWCenZakBruttoProm,marzaKwProm,marzaProcProm)\r\n"
				+"select ?1,?10,s.sklepId,s.towId,sum(CASE WHEN s.typDokId IN (?11) THEN  s.?2 ELSE 0 END) as SprzedazTotal , "
				+" sum(CASE WHEN s.typDokId IN (?11) THEN  s.sprzedNetto ELSE 0 END) as sprzedazNetto , "
				+" sum(CASE WHEN s.typDokId IN(?12) THEN s.?3 ELSE 0 END) as ZakupNettoTotal,  \r\n "
				+" sum(CASE WHEN s.kontrId = ?8 AND s.typDokId IN(?12) THEN s.?3 ELSE 0 END) "
				+"\t\t\tas ZakupGlownyDost,  \r\n "
				+" sum(CASE WHEN s.kontrId = ?8 AND s.typDokId IN(?12) THEN s.?3 ELSE 0 END) "
				+"\t\t\t\t/isnull(nullif(sum(CASE WHEN s.typDokId IN(?12) THEN s.?3 ELSE 0 END),0),1) * 100 as  \r\n"
				+"\t\t\tShareOfWallet,\r\n"
				+ "sum(s.?9) as Ilosc, avg(s.CenaSprzedBrutto) as CenaSprzedBrutto,\t\t\r\n "
				+ " \r\n "
                + "sum( CASE WHEN s.dataId BETWEEN ?4 AND ?5 AND s.sprzedWCenZakNetto IS NOT NULL THEN s.sprzedWCenZakNetto ELSE 0 END) as sprzedWCenZakNettoProm, " +
                       "sum( CASE WHEN s.dataId BETWEEN ?4 AND ?5 AND s.sprzedWCenZakBrutto IS NOT NULL THEN s.sprzedWCenZakBrutto ELSE 0 END) as sprzedWCenZakBruttoProm, " +
				"SUM( CASE WHEN ?13 > 1 AND s.dataId BETWEEN ?4 AND ?5 AND s.?2 IS NOT NULL THEN  (s.sprzedNetto - s.sprzedWCenZakNetto) "+
					"\t\t\tWHEN ?13 < 2 AND s.dataId BETWEEN ?4 AND ?5 AND s.?2 IS NOT NULL THEN (s.sprzedBrutto - s.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwProm, \r\n "
				+" ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto - s.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n "+
				"\t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto - s.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto ELSE 0 END ),0),1),4) \r\n "+
				"\t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto - s.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n"+
				"            WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto - s.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto ELSE 0 END ),0),1),4) \r\n "+
				"ELSE 0 END ) * 100 as marzaProcProm \r\n "
                + "\t\t\tfrom DWSprzedazZakupView s  \r\n"
				+ "\t\t\tWHERE  "
				+ "\t\t\t s.DataId>=?4 AND s.DataId<=?5 "
				+ "AND s.towId IN (?6) AND s.sklepId IN (?7)  AND  (s.typDokId IN (?11) OR s.typDokId IN (?12)) "
				+ "\t\t\tgroup by s.towId,s.sklepId" :
						TPromocjeZakPoz.NSQL_INSERT_FOR_ALL , createParams())
				.build();
	}
}
