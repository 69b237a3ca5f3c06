/*
 * Keeps CennikPodstPozExt in line with the stock held in shops. It adds the shop-item pairs found
 * in SklepIstw that have no row yet, then sets Stan and CenaZak from stock and CenaDet and Stawka
 * from Towar. The statements from getStatements run in order in one transaction, with an interrupt
 * check before each one. The single-company subclass only swaps the statements.
 */
package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Aktualizacja danych o cenach i stanach towarow w sklepach (CennikPodstPozExt) z danych sklepow
 * w bazie centrali: brakujace pary sklep-towar ze stanow sklepu (SklepIstw) sa dodawane, stan i
 * cena zakupu (magazynowa) pochodza ze stanow sklepu, cena detaliczna i stawka z kartoteki towaru.
 */
public class TAktualizacjaDanychTowZeSklepowCenyStany extends TSystemJobThread {

    /**
     * DISTINCT is needed because several stock rows can map to the same pair; NOT EXISTS keeps a
     * rerun from adding the same pair twice.
     */
    protected static final String SQL_INSERT =
            "INSERT INTO CennikPodstPozExt (TowId, SklepId) "
            + "SELECT DISTINCT ST.TowId, I.SklepId FROM SklepIstw I, SklepTowar ST "
            + "WHERE ST.SklepId = I.SklepId AND ST.SklepTowId = I.SklepTowId "
            + "AND NOT EXISTS (SELECT 1 FROM CennikPodstPozExt C WHERE C.TowId = ST.TowId AND C.SklepId = I.SklepId)";

    /**
     * Stan sums all stock rows of the pair and is 0 when there are none; CenaZak takes the highest
     * stock price and is null when there are none.
     */
    protected static final String SQL_STANY =
            "UPDATE CennikPodstPozExt SET "
            + "Stan = COALESCE((SELECT SUM(I.StanMag) FROM SklepIstw I, SklepTowar ST WHERE I.SklepId = CennikPodstPozExt.SklepId "
            + "AND ST.SklepId = I.SklepId AND ST.SklepTowId = I.SklepTowId AND ST.TowId = CennikPodstPozExt.TowId), 0), "
            + "CenaZak = (SELECT MAX(I.CenaMag) FROM SklepIstw I, SklepTowar ST WHERE I.SklepId = CennikPodstPozExt.SklepId "
            + "AND ST.SklepId = I.SklepId AND ST.SklepTowId = I.SklepTowId AND ST.TowId = CennikPodstPozExt.TowId)";

    /**
     * Rows whose item is missing from Towar get null price and rate.
     */
    protected static final String SQL_CENY =
            "UPDATE CennikPodstPozExt SET "
            + "CenaDet = (SELECT T.CenaDet FROM Towar T WHERE T.TowId = CennikPodstPozExt.TowId), "
            + "Stawka = (SELECT T.Stawka FROM Towar T WHERE T.TowId = CennikPodstPozExt.TowId)";

    public TAktualizacjaDanychTowZeSklepowCenyStany(TJPADatabase db, TTask task) {
        super(db, task);
    }

    /** Polecenia wykonywane kolejno w jednej transakcji */
    protected String[] getStatements() {
        // The insert comes first so that the newly added rows receive stock and prices in the same
        // run.
        return new String[] { SQL_INSERT, SQL_STANY, SQL_CENY };
    }

    @Override
    protected JobStatus processJob() throws Exception {
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                for (String sql : getStatements()) {
                    // An interrupt stops the work between statements and fails the transaction.
                    throwExceptionIfInterrupted();
                    se.executeNativeQuery(sql);
                }
            }
        }, "");
        // A failed transaction becomes an exception, which run records as a failure.
        if (!info.isSuccess()) {
            throw new Exception(info.getMessage());
        }
        return JobStatus.SUCCESS;
    }
}
