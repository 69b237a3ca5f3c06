/*
 * Builds the purchases-by-assortment report by running one native INSERT ... SELECT that fills
 * RapZakupMakroPoz for a freshly created header. createRaportHeader creates the header and tags it
 * with its report type. getSQLQueries then picks the SQL from the breakDownOnMarkets flag and
 * pairs it with the positional values from createParameters. raportHeader, raportParams, session
 * and db come from the base engine, so the header must already hold its generated raportId before
 * the queries are built.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Map;

public class TZakupyWgAsortEngine extends TAbstractReportEngine<TZakupyWgAsort, TZakupyWgAsortParam> {

    public TZakupyWgAsortEngine(TJPADatabase db) {
        super(db);
    }

    @Override
    public TZakupyWgAsort createRaportHeader() {
        TZakupyWgAsort header = new TZakupyWgAsort();
        header.setTyp(TTypRaportu.ZakupyWgAsortymentow.getValue());
        setCommonHeaderProperties(header);
        return header;
    }

    /**
     * Element k of the array binds placeholder ?(k+1), so the order must match the legend in
     * getSQLQueries. "sprzedBrutto", "zakupNetto" and "sprzedNetto" appear in the SQL as dw.?2,
     * dw.?3 and dw.?11, so they name view columns rather than values. Dates become YYYYMMDD to
     * match dataId. When no assortment ids are chosen, every TAsort id from the session is listed
     * instead, so an empty selection means all assortments rather than none.
     */
    protected Object[] createParameters() {
        Collection<Object> sklepyIds = buildProperSklepyIdList();
        return new Object[] {
            raportHeader.getRaportId(), 
            "sprzedBrutto",
            "zakupNetto", 
            DateUtil.dateInYYYYMMDD(raportParams.getDataPocz()), 
            DateUtil.dateInYYYYMMDD(raportParams.getDataKonc()),
            (TObjectUtil.nullOrEmpty(raportParams.getAsIds())) ? TObjectUtil.getElementsSeparatedByComa(session.getEntityIdList(TAsort.class, null, null))
                    : TObjectUtil.getElementsSeparatedByComa(raportParams.getAsIds()),
            TObjectUtil.getElementsSeparatedByComa(sklepyIds),
            TParamUtil.readValue(db, TParamUtil.TParamEnum.rsoIdGlownegoDostawcy),
            getSprzedTypDokIds(),
            getZakTypDokIds(),
            "sprzedNetto" };
    }

    @Override
    protected Map<String, Object[]> getSQLQueries() {
        // ?1 - raport id
        // ?2 - parametr przekazujacy wartosc sprzedazy (sprzedazTotal)
        // ?3 - parametr przekazujacy wartosc zakupow (zakupTotal)
        // ?4 - data poczatkowa
        // ?5 - data koncowa
        // ?6 - asortymenty
        // ?7 - sklepy
        // ?8- glowny dostawca
        // ?9 - sprzedaz typy dokumentow
        // ?10 - zakupy typy dokumentow
        // ?11 -  parametr przekazujacy wartosc sprzedazy (sprzedazNetto)

        String sqlString = (raportParams.isBreakDownOnMarkets()) ? TZakupyWgAsortPoz.NSQL_INSERT_FOR_ASORT_SKLEP
                : getInsertForAsortQuery();
        return new TMapBuilder().setParam(sqlString, createParameters()).build();

    }

    /**
     * Supplies the per-assortment query used when breakDownOnMarkets is false. It is protected, so
     * an override can put a different statement with the same placeholders in its place.
     */
    protected String getInsertForAsortQuery() {
        return TZakupyWgAsortPoz.NSQL_INSERT_FOR_ASORT;
    }

}
