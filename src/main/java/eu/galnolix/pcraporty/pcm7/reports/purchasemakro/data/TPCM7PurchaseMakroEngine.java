/*
 * Report engine that fills RapZakupMakroPoz with one row per assortment id from
 * DWSprzedazZakupStanPCM. Each row holds the sales and purchase totals, the purchase from one
 * contractor, and that contractor's percentage share of purchases. getSQLQueries returns just this
 * insert paired with the parameters from createParameters.
 */
package eu.galnolix.pcraporty.pcm7.reports.purchasemakro.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortEngine;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.Map;

public class TPCM7PurchaseMakroEngine extends TZakupyWgAsortEngine {

    public TPCM7PurchaseMakroEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    protected String getInsertForAsortQuery() {
        // Sales sums count only document types in ?9, purchase sums only those in ?10, and the
        // contractor purchase also needs kontrId = ?8. Rows are limited to active records,
        // assortment ids in ?6 and dataId from ?4 to ?5 inclusive, and they are written with
        // grupowanie 0. In ShareOfWallet, a zero purchase total becomes null through nullif and
        // then 1 through isnull, so the division never divides by zero. For example, 30 from the
        // contractor out of 120 in total gives 25.
        return "INSERT INTO dbo.RapZakupMakroPoz(raportId,asId,grupowanie,SprzedazTotal,sprzedazNetto,ZakupTotal,ZakupMakro,ShareOfWallet) "
                + "select ?1,dw.asId,0, "
                + "sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?2 ELSE 0 END ) as SprzedazTotal, "
                + " sum( CASE WHEN dw.typDokId IN(?9) THEN dw.?11 ELSE 0 END ) as sprzedazNetto, "
                + " sum( CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END )  as ZakupNettoTotal,\r\n"
                + " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) as ZakupMakro,\r\n"
                + " sum( CASE WHEN dw.kontrId = ?8 AND dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END) "
                + " \t/isnull(nullif(sum(CASE WHEN dw.typDokId IN(?10) THEN dw.?3 ELSE 0 END ),0),1) "
                + "* 100 as\r\n"
                + "ShareOfWallet\r\n from DWSprzedazZakupStanPCM dw "
                + "\r\n WHERE dw.aktywny = 1 and dw.asId IN (?6) AND dw.dataId>=?4 AND dw.dataId<=?5 AND ( "
                + " dw.typDokId IN (?9) OR dw.typDokId IN(?10) ) GROUP BY dw.asId ";
    }

    @Override
    protected Map<String, Object[]> getSQLQueries() {
        // The map pairs the insert text with its parameter array.
        return new TMapBuilder<String, Object[]>().setParam(getInsertForAsortQuery(), createParameters()).build();
    }

}
