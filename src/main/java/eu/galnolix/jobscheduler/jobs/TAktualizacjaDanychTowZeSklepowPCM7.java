/*
 * Variant of the delivery and turnover update for a database where the warehouse acts as the shop.
 * Only the delivery query and the turnover statement are replaced; processJob, the delivery write
 * and the rotation statement are inherited unchanged.
 */
package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Aktualizacja danych o dostawach i rozchodzie (CennikPodstPozExt) w bazie jednej firmy (PCM7):
 * sklepem jest magazyn (SklepId = MagId), dokumenty z Dok/PozDok, dostawca z DokKontr.
 */
public class TAktualizacjaDanychTowZeSklepowPCM7 extends TAktualizacjaDanychTowZeSklepow {

    /**
     * The columns must keep the parent's order, because processJob reads them by position, and the
     * oldest-first ordering makes the last delivery of each pair win.
     */
    private static final String SQL_DOSTAWY_PCM7 =
            "SELECT D.MagId, PD.TowId, PD.CenaMag, PD.IloscPlus, K.Nazwa, D.Data "
            + "FROM Dok D JOIN PozDok PD ON (PD.DokId = D.DokId) "
            + "LEFT JOIN DokKontr DK ON (DK.DokId = D.DokId) "
            + "LEFT JOIN Kontrahent K ON (K.KontrId = DK.KontrId) "
            + "WHERE D.Aktywny = 1 AND PD.IloscPlus > 0 AND D.TypDok IN (?1) "
            + "ORDER BY D.Data, D.KolejnyWDniu, D.DokId, PD.Kolejnosc";

    /**
     * ?1 is the list of sales document types and ?2 is the start date of the window, as in the
     * parent.
     */
    private static final String SQL_ROZCHOD_PCM7 =
            "UPDATE CennikPodstPozExt SET Rozchod = COALESCE((SELECT SUM(PD.IloscMinus) "
            + "FROM Dok D, PozDok PD WHERE D.MagId = CennikPodstPozExt.SklepId "
            + "AND D.Aktywny = 1 AND D.TypDok IN (?1) AND D.Data >= ?2 "
            + "AND PD.DokId = D.DokId AND PD.TowId = CennikPodstPozExt.TowId), 0)";

    public TAktualizacjaDanychTowZeSklepowPCM7(TJPADatabase db, TTask task) {
        super(db, task);
    }

    @Override
    protected String getDostawySql() {
        return SQL_DOSTAWY_PCM7;
    }

    @Override
    protected String getRozchodSql() {
        return SQL_ROZCHOD_PCM7;
    }
}
