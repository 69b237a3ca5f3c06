/*
 * Variant for a database where each warehouse acts as a shop: pairs, stock and prices come from
 * Istw keyed by MagId, while the transaction loop and SQL_CENY are inherited.
 */
package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Aktualizacja danych o cenach i stanach (CennikPodstPozExt) w bazie jednej firmy (PCM7):
 * sklepem jest magazyn (SklepId = MagId), stany i ceny magazynowe z Istw.
 */
public class TAktualizacjaDanychTowZeSklepowCenyStany_PCM7 extends TAktualizacjaDanychTowZeSklepowCenyStany {

    /**
     * DISTINCT and NOT EXISTS serve the same purpose as in the parent's insert: one row per item
     * and warehouse, and no duplicates on a rerun.
     */
    private static final String SQL_INSERT_PCM7 =
            "INSERT INTO CennikPodstPozExt (TowId, SklepId) "
            + "SELECT DISTINCT I.TowId, I.MagId FROM Istw I "
            + "WHERE NOT EXISTS (SELECT 1 FROM CennikPodstPozExt C WHERE C.TowId = I.TowId AND C.SklepId = I.MagId)";

    private static final String SQL_STANY_PCM7 =
            "UPDATE CennikPodstPozExt SET "
            + "Stan = COALESCE((SELECT SUM(I.StanMag) FROM Istw I WHERE I.MagId = CennikPodstPozExt.SklepId "
            + "AND I.TowId = CennikPodstPozExt.TowId), 0), "
            + "CenaZak = (SELECT MAX(I.CenaMag) FROM Istw I WHERE I.MagId = CennikPodstPozExt.SklepId "
            + "AND I.TowId = CennikPodstPozExt.TowId)";

    public TAktualizacjaDanychTowZeSklepowCenyStany_PCM7(TJPADatabase db, TTask task) {
        super(db, task);
    }

    @Override
    protected String[] getStatements() {
        // Keeps the parent's order: insert first, then stock, then prices.
        return new String[] { SQL_INSERT_PCM7, SQL_STANY_PCM7, SQL_CENY };
    }
}
