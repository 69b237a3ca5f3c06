/*
 * Builds the product-history report: it creates a header typed as HistoriaTowaru and returns the
 * native SQL statements that fill the report rows, each paired with its parameter array. On
 * MariaDB it returns two insert statements that share one parameter array. Otherwise it returns
 * one query read from historiatow.sql, with the same values in a different order.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.Map;

public class THistoriaTowaruEngine extends TAbstractReportEngine<THistoriaTowaru, THistoriaTowaruParam> {

    public THistoriaTowaruEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    public THistoriaTowaru createRaportHeader() {
        THistoriaTowaru header = new THistoriaTowaru();
        header.setTyp(TTypRaportu.HistoriaTowaru.getValue());
        setCommonHeaderProperties(header);
        return header;
    }

    @Override
    protected Map<String, Object[]> getSQLQueries() {

        // The branch picks the statement set. The two MariaDB inserts number their placeholders ?1
        // to ?5 and can share one array.
        if (db.isMariaDB()) {

            Collection<Object> sklepyIds = buildProperSklepyIdList();

            // Order follows ?1..?5: report id, one product id taken by getFirst from getTowIds,
            // start and end dates as YYYYMMDD, and the shop ids joined by commas.
            Object[] params = new Object[]{
                raportHeader.getRaportId(),
                TObjectUtil.getFirst(((THistoriaTowaruParam) raportParams).getTowIds()),
                raportParams.getDataPoczInYYYYMMDD(),
                raportParams.getDataKoncInYYYYMMDD(),
                TObjectUtil.getElementsSeparatedByComa(sklepyIds)};

            return new TMapBuilder().setParam(THistoriaTowaruPoz.NSQL_INSERT_WITHOUT_PAR_MYSQL, params).setParam(THistoriaTowaruPoz.NSQL_INSERT_ZB_PAR_MYSQL, params).build();
        } else {
            Collection<Object> sklepyIds = buildProperSklepyIdList();

            // The shop list is second here, unlike the MariaDB array. The positions of the values
            // must be those that historiatow.sql expects.
            Object[] params = new Object[]{
                raportHeader.getRaportId(), TObjectUtil.getElementsSeparatedByComa(sklepyIds), TObjectUtil.getFirst(((THistoriaTowaruParam) raportParams).getTowIds()), raportParams.getDataPoczInYYYYMMDD(), raportParams.getDataKoncInYYYYMMDD()
            };

            String query = TSimpleUtil.readSQLFromFile(this.getClass(), "historiatow.sql");
            return new TMapBuilder().setParam(query, params).build();
        }
    }
}
