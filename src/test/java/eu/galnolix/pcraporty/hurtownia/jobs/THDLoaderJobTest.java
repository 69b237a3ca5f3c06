package eu.galnolix.pcraporty.hurtownia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.params.data.TParamUtil.TParamEnum;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportySystemJob;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The DW loads (tasks 14 and 22) fill DWSprzedazZakup and DWStan from the sample documents, fully and incrementally. */
public class THDLoaderJobTest {

    /** Per shop/day/product/purchase flag: quantity and net value, from the facts and from the documents. */
    private static final String FACTS = "SELECT CONCAT_WS(' ', SklepId, DataId, TowId, Zakup, ROUND(SUM(IF(Zakup = 1, ZakupIlosc, SprzedIlosc)), 2), "
            + "ROUND(SUM(IF(Zakup = 1, ZakupNetto, SprzedNetto)), 2)) r FROM DWSprzedazZakup WHERE Aktywny = 1 GROUP BY SklepId, DataId, TowId, Zakup ORDER BY r";
    private static final String DOCS = "SELECT CONCAT_WS(' ', D.%s, DATE_FORMAT(D.Data, '%%Y%%m%%d'), %s, IF(D.TypDok = 1, 1, 0), "
            + "ROUND(SUM((P.IloscPlus - P.IloscMinus) * IF(D.TypDok = 11, -1, 1)), 2), ROUND(SUM(P.Netto * IF(D.TypDok = 11, -1, 1)), 2)) r %s "
            + "AND D.TypDok IN (1, 8, 11, 21) AND D.Aktywny <> 0 GROUP BY D.%1$s, DATE(D.Data), %2$s, D.TypDok = 1 ORDER BY r";
    /** Stock per shop and product at the close of 2026-04-30 (after the last sample document). */
    private static final String STOCK = "SELECT CONCAT_WS(' ', SklepId, TowId, ROUND(StanIlosc, 2)) r FROM DWStan WHERE DataId = 20260430 ORDER BY r";
    private static final String DOC_STOCK = "SELECT CONCAT_WS(' ', D.%s, %s, ROUND(SUM((P.IloscPlus - P.IloscMinus) * IF(P.TypPoz = 1, 1, -1)), 2)) r %s "
            + "AND D.Data < '2026-05-01' AND D.Aktywny <> 0 AND P.TypPoz IN (1, 2) GROUP BY D.%1$s, %2$s HAVING SUM((P.IloscPlus - P.IloscMinus) * IF(P.TypPoz = 1, 1, -1)) <> 0 ORDER BY r";
    private static final String SKLEP_FROM = "FROM SklepDok D JOIN SklepPozDok P ON P.SklepId = D.SklepId AND P.SklepDokId = D.SklepDokId "
            + "JOIN SklepTowar T ON T.SklepId = P.SklepId AND T.SklepTowId = P.SklepTowId WHERE 1 = 1";
    private static final String MAG_FROM = "FROM Dok D JOIN PozDok P ON P.DokId = D.DokId WHERE 1 = 1";

    /** Runs the task of the given type as the scheduler's TPCRaportySystemJob builds it and returns its log. */
    static TTaskLog runTask(TJPADatabase db, short typ) throws Exception {
        @SuppressWarnings("unchecked")
        List<TTask> tasks = (List<TTask>) db.getEntityList(TTask.class, TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP, typ), null);
        TSystemJobThread t = new TPCRaportySystemJob() {
            TSystemJobThread create() {
                return createTaskJob(db, tasks.get(0));
            }
        }.create();
        t.start();
        t.join();
        return t.getJobLog();
    }

    /**
     * Runs both warehouse tasks with the given mode and incremental window, the data age covering the sample (Feb–Apr 2026);
     * the parameters get their values back afterwards.
     */
    static synchronized void load(TJPADatabase db, String mode, String incrementalDays) throws Exception {
        long months = java.time.temporal.ChronoUnit.MONTHS.between(java.time.YearMonth.of(2026, 1), java.time.YearMonth.now()) + 1;
        Map<TParamEnum, String> p = new EnumMap<>(TParamEnum.class), old = new EnumMap<>(TParamEnum.class);
        p.put(TParamEnum.hdSprzedZakTrybLadowaniaDanych, mode);
        p.put(TParamEnum.hdStanyTrybLadowaniaDanych, mode);
        p.put(TParamEnum.hdSprzedZakWiekDanych, String.valueOf(Math.max(months, 24)));
        p.put(TParamEnum.hdStanyWiekDanych, String.valueOf(months));
        p.put(TParamEnum.hdSprzedZakPrzyrostowoDni, incrementalDays);
        for (TParamEnum e : p.keySet())
            old.put(e, TParamUtil.readValue(db, e));
        TParamUtil.updateParamsValue(db, p);
        try {
            for (short typ : new short[] { 14, 22 }) {
                TTaskLog log = runTask(db, typ);
                assertEquals(db.getConnectionName() + " task " + typ + ": " + log.getOpis(), TTaskLog.TStatus.OK.getValue(), log.getStatus());
            }
            // a one-off full load switches the mode back to incremental
            assertEquals("0", TParamUtil.readValue(db, TParamEnum.hdSprzedZakTrybLadowaniaDanych));
        } finally {
            TParamUtil.updateParamsValue(db, old);
        }
    }

    /** A full load of both warehouse tables, as the analyser tests need it. */
    public static void loadFully(TJPADatabase db) throws Exception {
        load(db, "1", "7");
    }

    @Test
    public void fullThenIncrementalLoadMatchesTheDocuments() throws Exception {
        for (TJPADatabase db : new TJPADatabase[] { TestEnv.centrala(), TestEnv.magazyn() }) {
            boolean c = db.isCentrala();
            String docs = String.format(DOCS, c ? "SklepId" : "MagId", c ? "T.TowId" : "P.TowId", c ? SKLEP_FROM : MAG_FROM);
            String stock = String.format(DOC_STOCK, c ? "SklepId" : "MagId", c ? "T.TowId" : "P.TowId", c ? SKLEP_FROM : MAG_FROM);
            loadFully(db);
            List<Object> expected = db.getNativeQueryResultList(docs), expectedStock = db.getNativeQueryResultList(stock);
            assertFalse(expected.isEmpty());
            assertEquals(db.getConnectionName(), expected, db.getNativeQueryResultList(FACTS));
            assertEquals(db.getConnectionName(), expectedStock, db.getNativeQueryResultList(STOCK));
            // incremental: each shop reloads from 26 days before its last sale (a day past the 20th)
            load(db, "0", "26");
            assertEquals(db.getConnectionName(), expected, db.getNativeQueryResultList(FACTS));
            assertEquals(db.getConnectionName(), expectedStock, db.getNativeQueryResultList(STOCK));
        }
    }

    /** An incremental load rebuilds the stock from a document changed since the last load, dated before the last saved day. */
    @Test
    public void incrementalLoadTakesInAChangedOlderDocumentIntoTheStock() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        loadFully(db);
        Object zmiana = db.getNativeQuerySingleResult("SELECT Zmiana FROM Dok WHERE DokId = 3");
        db.executeNativeQuery("UPDATE PozDok SET IloscPlus = IloscPlus + 1 WHERE DokId = 3 AND Kolejnosc = 1");
        db.executeNativeQuery("UPDATE Dok SET Zmiana = NOW() WHERE DokId = 3");
        try {
            load(db, "0", "26");
            assertEquals(db.getNativeQueryResultList(String.format(DOC_STOCK, "MagId", "P.TowId", MAG_FROM)), db.getNativeQueryResultList(STOCK));
        } finally {
            db.executeNativeQuery("UPDATE PozDok SET IloscPlus = IloscPlus - 1 WHERE DokId = 3 AND Kolejnosc = 1");
            db.executeNativeQuery("UPDATE Dok SET Zmiana = ?1 WHERE DokId = 3", zmiana);
        }
    }
}
