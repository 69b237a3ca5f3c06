/*
 * Builds the promotional sales report, one row per product and store, with a single INSERT …
 * SELECT into RapSprzedazPozProm. createQueryParameters fills the numbered positions ?1–?13 in
 * array order. The query compares a pre-promotion window with the promotion window and derives
 * daily averages, uplift and margins. createRaportHeader makes the header whose id tags every
 * inserted row.
 */
package eu.galnolix.pcraporty.reports.promocjesp.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Map;

public class TPromocjeSpEngine extends TAbstractReportEngine<TPromocjeSp, TPromocjeSpParam> {
  public TPromocjeSpEngine(TJPADatabase db) {
    super(db);
  }

  @Override
  protected Map<String, Object[]> getSQLQueries() {
    // Rows are read from ?5 (start of the pre-promotion window) to ?4 (promotion end). CASE sums
    // then split them into the pre window ?5..?6 and the promotion window ?3..?4. ?1 sits in
    // column position (sp.?1), so it names the sales column. Uplift is (promotion daily average −
    // pre daily average) / pre daily average × 100. For example, 1400 over 14 days gives 100 a day
    // before, and 1050 over 7 days gives 150 a day during, so uplift is 50. A zero pre average
    // becomes divisor 1 through NULLIF/ISNULL. Margin type ?13 picks the ratio: 0 is gross margin
    // over gross purchase, 1 is over gross sales, 2 is net margin over net purchase, 3 is over net
    // sales, and any other value gives 0. The ratio is rounded to 4 places and multiplied by 100.
    // Amount margins use net figures when ?13 > 1 and gross figures otherwise.
    return new TMapBuilder<String, Object[]>()
      .setParam(" INSERT INTO RapSprzedazPozProm(raportId,promId,sklepId,towId,sprzedazPrzedProm,sprzedazPrzedPromNetto,sprzedazSrPrzedProm,sprzedazProm,sprzedazPromNetto,sprzedazSrProm,upLift,sprzedWCenZakNettoPrzedProm,sprzedWCenZakBruttoPrzedProm,sprzedWCenZakNettoProm,sprzedWCenZakBruttoProm,marzaKwProm,marzaProcProm,marzaKwPrzedProm,marzaProcPrzedProm) "
              + "select ?9,?10,sp.sklepId,sp.towId, "
              + "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) as SprzedazPrzedProm,\r\n "
              + "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedNetto IS NOT NULL THEN sp.sprzedNetto ELSE 0 END ) as sprzedazPrzedPromNetto,\r\n "
              + "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END )/?7 as SprzedazDziennaPrzedProm,\r\n "
              + "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) as SprzedazProm, "
              + "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedNetto IS NOT NULL THEN sp.sprzedNetto ELSE 0 END) as SprzedazPromNetto, sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) / ?8 as SprzedazDzienna,\r\n "
              + "(sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) / ?8  - sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) / ?7) / isnull(nullif(sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) / ?7 ,0),1) * 100 as UpLift,\r\n "
              + "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedWCenZakNetto IS NOT NULL THEN sp.sprzedWCenZakNetto ELSE 0 END ) as sprzedWCenZakNettoPrzedProm,\r\n "
              + "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedWCenZakBrutto IS NOT NULL THEN sp.sprzedWCenZakBrutto ELSE 0 END ) as sprzedWCenZakBruttoPrzedProm,\r\n "
              + "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedWCenZakNetto IS NOT NULL THEN sp.sprzedWCenZakNetto ELSE 0 END) as sprzedWCenZakNettoProm, sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedWCenZakBrutto IS NOT NULL THEN sp.sprzedWCenZakBrutto ELSE 0 END) as sprzedWCenZakBruttoProm, "
              + "SUM( CASE WHEN ?13 > 1 AND sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN  (sp.sprzedNetto - sp.sprzedWCenZakNetto) "
              + "\t\t\tWHEN ?13 < 2 AND sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN (sp.sprzedBrutto - sp.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwProm, \r\n "
              + " ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n "
              + "\t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto ELSE 0 END ),0),1),4) \r\n "
              + "\t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n            "
              + "WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto ELSE 0 END ),0),1),4) \r\n "
              + "ELSE 0 END ) * 100 as marzaProcProm, \r\n "
              + " SUM( CASE WHEN ?13 > 1 AND sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN  (sp.sprzedNetto - sp.sprzedWCenZakNetto) "
              + "\t\t\tWHEN ?13 < 2 AND sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN (sp.sprzedBrutto - sp.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwPrzedProm, \r\n "
              + " ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n "
              + "\t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto ELSE 0 END ),0),1),4) \r\n "
              + "\t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n            "
              + "WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / "
              + "ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto ELSE 0 END ),0),1),4) \r\n "
              + "ELSE 0 END ) * 100 as marzaProcPrzedProm \r\n "
              + " FROM DWSprzedazZakupView sp \r\n"
              + " WHERE sp.DataID>=?5 and sp.dataId<=?4 AND sp.sklepId IN(?2) AND sp.towId IN(?11) AND sp.typDokId IN(?12)\r\n"
              + " group by sp.TowID,sp.sklepId ",
              createQueryParameters()).build();
  }

  /**
   * Index i of the returned array fills position ?(i+1), so reordering elements changes the
   * meaning of the query.
   */
  private Object[] createQueryParameters() {
    // Stores go into IN(?2) as one comma-separated text.
    Collection<Object> sklepyIds = buildProperSklepyIdList();
    // ?5 and ?6 come from dateBefore with daysBeforPromotion and with 1, and ?7 divides the
    // pre-window sum by that same day count. ?8 is the inclusive length of the promotion, so a
    // promotion that ends on its start day gives 1. ?9 reads the header id, so the header must
    // already carry its id when the queries are built. ?11 is a list of product ids when ids can
    // be taken, and otherwise the product query text.
    return new Object[] { 
            "sprzedBrutto", 
            TObjectUtil.getElementsSeparatedByComa(sklepyIds),                                
            raportParams.getDataPoczInYYYYMMDD(),
            raportParams.getDataKoncInYYYYMMDD(), 
            DateUtil.dateInYYYYMMDD(DateUtil.dateBefore(raportParams.getDataPocz(), raportParams.getDaysBeforPromotion())), 
            DateUtil.dateInYYYYMMDD(DateUtil.dateBefore(raportParams.getDataPocz(), 1)),
            raportParams.getDaysBeforPromotion(),
            (DateUtil.daysDifference(raportParams.getDataPocz(), raportParams.getDataKonc()) + 1),
            raportHeader.getRaportId(),
            raportParams.getPromotionId(),
            TObjectUtil.isAbleToGetIds(raportParams.getTowIds()) ? TObjectUtil
                    .getElementsSeparatedByComa(raportParams.getTowIds())
                    : raportParams.getTowQuery(), 
            getSprzedTypDokIds(),
            raportParams.getMarginType()
            };
  }

  @Override
  protected TPromocjeSp createRaportHeader() {
    // The type value marks the header as a promotional sales report, and the shared helper fills
    // the remaining common header fields.
    TPromocjeSp header = new TPromocjeSp();
    header.setTyp(TTypRaportu.SprzedazPromocyjna.getValue());
    setCommonHeaderProperties(header);
    return header;
  }
}
