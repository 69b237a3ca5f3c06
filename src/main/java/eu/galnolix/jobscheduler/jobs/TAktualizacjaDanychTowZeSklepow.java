/*
 * Fills the delivery and sales-turnover columns of the shop-item rows in CennikPodstPozExt.
 * processJob reads the purchase and sales document types and the day count, then reads all
 * delivery positions oldest first and keeps the last one for each shop-item pair. Afterwards, in
 * one transaction, it writes those deliveries, recomputes Rozchod for the period and then Rotacja
 * from it. Subclasses replace the delivery query and the turnover statement through getDostawySql
 * and getRozchodSql, keeping the same column order and the meaning of ?1 and ?2.
 */
package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcutils.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Aktualizacja danych o dostawach i rozchodzie towarow w sklepach (CennikPodstPozExt) w bazie
 * centrali, dla par sklep-towar juz zapisanych (dodaje je aktualizacja cen i stanow):
 * <ul>
 * <li>ostatnia dostawa (dokument typu z parametru hdStanyTypDokZakupy): cena, ilosc, dostawca, data;</li>
 * <li>rozchod: ilosc sprzedana dokumentami typow z hdStanyTypDokSprzedaz w ostatnich
 * hdStanyRotacjaOkres dniach; rotacja w dniach = stan * liczba dni / rozchod.</li>
 * </ul>
 */
public class TAktualizacjaDanychTowZeSklepow extends TSystemJobThread {

    /** Pozycje dostaw od najstarszej: SklepId, TowId, cena, ilosc, dostawca, data */
    protected static final String SQL_DOSTAWY =
            "SELECT D.SklepId, ST.TowId, PD.CenaMag, PD.IloscPlus, K.Nazwa, D.Data "
            + "FROM SklepDok D JOIN SklepPozDok PD ON (PD.SklepId = D.SklepId AND PD.SklepDokId = D.SklepDokId) "
            + "JOIN SklepTowar ST ON (ST.SklepId = PD.SklepId AND ST.SklepTowId = PD.SklepTowId) "
            + "LEFT JOIN SklepKontr SK ON (SK.SklepId = D.SklepId AND SK.SklepKontrId = D.SklepKontrId) "
            + "LEFT JOIN Kontrahent K ON (K.KontrId = SK.KontrId) "
            + "WHERE D.Aktywny = 1 AND PD.IloscPlus > 0 AND D.TypDok IN (?1) "
            + "ORDER BY D.Data, D.KolejnyWDniu, D.SklepDokId, PD.Kolejnosc";

    /**
     * Updates every row; COALESCE gives 0 instead of null to pairs with no sales in the period,
     * and SQL_ROTACJA then sets NULL for them.
     */
    protected static final String SQL_ROZCHOD =
            "UPDATE CennikPodstPozExt SET Rozchod = COALESCE((SELECT SUM(PD.IloscMinus) "
            + "FROM SklepDok D, SklepPozDok PD, SklepTowar ST WHERE D.SklepId = CennikPodstPozExt.SklepId "
            + "AND D.Aktywny = 1 AND D.TypDok IN (?1) AND D.Data >= ?2 "
            + "AND PD.SklepId = D.SklepId AND PD.SklepDokId = D.SklepDokId "
            + "AND ST.SklepId = PD.SklepId AND ST.SklepTowId = PD.SklepTowId AND ST.TowId = CennikPodstPozExt.TowId), 0)";

    /**
     * For example, Stan 30 with 60 days and Rozchod 120 gives 30 * 60 / 120 = 15 days of stock.
     */
    private static final String SQL_ROTACJA =
            "UPDATE CennikPodstPozExt SET Rotacja = CASE WHEN Rozchod > 0 THEN Stan * ?1 / Rozchod ELSE NULL END";

    /**
     * Only existing rows are updated; pairs that have no row yet in CennikPodstPozExt are skipped.
     */
    private static final String SQL_OST_PZ =
            "UPDATE CennikPodstPozExt SET CenaOstPZ = ?1, IloscOstPZ = ?2, DostawcaOstPZ = ?3, DataOstPZ = ?4 "
            + "WHERE SklepId = ?5 AND TowId = ?6";

    public TAktualizacjaDanychTowZeSklepow(TJPADatabase db, TTask task) {
        super(db, task);
    }

    protected String getDostawySql() {
        return SQL_DOSTAWY;
    }

    protected String getRozchodSql() {
        return SQL_ROZCHOD;
    }

    @Override
    protected JobStatus processJob() throws Exception {
        final Collection<?> typyZakup = readTypyDok(TParamUtil.TParamEnum.hdStanyTypDokZakupy);
        final Collection<?> typySprzedaz = readTypyDok(TParamUtil.TParamEnum.hdStanyTypDokSprzedaz);
        final Integer dni = TParamUtil.readValueAsInt(db, TParamUtil.TParamEnum.hdStanyRotacjaOkres);
        // A missing or non-positive period makes the job fail before anything is written.
        if (dni == null || dni.intValue() <= 0) {
            throw new Exception("Brak parametru " + TParamUtil.TParamEnum.hdStanyRotacjaOkres.name());
        }
        // ostatnia dostawa kazdej pary sklep-towar (pozycje od najstarszej, wygrywa ostatnia)
        List<Object[]> dostawy = db.getNativeQueryResultList(getDostawySql(), typyZakup);
        final Map<String, Object[]> ostatnie = new LinkedHashMap<>();
        for (Object[] r : dostawy) {
            // The key is "shopId_itemId". Rows come oldest first, so a later delivery of the same
            // pair replaces an earlier one; for example, with two deliveries of pair 3_17, the
            // later one remains.
            ostatnie.put(r[0] + "_" + r[1], r);
        }
        // Checked after the possibly long read and before the transaction, so an interrupt here
        // prevents all writes.
        throwExceptionIfInterrupted();
        // The start of the sales window, passed as ?2 to the turnover statement.
        final Date od = DateUtil.dateBefore(db.getServerTime(), dni.intValue());
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                for (Object[] r : ostatnie.values()) {
                    // Columns 2 to 5 of the delivery row (price, quantity, supplier, date) go to
                    // ?1 to ?4, and the shop and item to ?5 and ?6.
                    se.executeNativeQuery(SQL_OST_PZ, r[2], r[3], r[4], r[5], r[0], r[1]);
                }
                // An interrupt thrown inside the transaction code makes the transaction report
                // failure, which is rethrown below.
                throwExceptionIfInterrupted();
                se.executeNativeQuery(getRozchodSql(), typySprzedaz, od);
                // Must come after the turnover statement, because it reads the Rozchod values just
                // written.
                se.executeNativeQuery(SQL_ROTACJA, dni);
            }
        }, "");
        if (!info.isSuccess()) {
            throw new Exception(info.getMessage());
        }
        return JobStatus.SUCCESS;
    }

    private Collection<?> readTypyDok(TParamUtil.TParamEnum param) throws Exception {
        Object v = TParamUtil.readBinaryValue(db, param);
        // The parameter must hold a non-empty collection; otherwise the warehouse document types
        // flagged for purchases or sales are used.
        if (!(v instanceof Collection) || ((Collection<?>) v).isEmpty()) {
            // parametr bez wartosci (okno parametrow go nie pokazuje): typy dokumentow hurtowni
            // oznaczone jako zakup albo sprzedaz
            v = db.getNativeQueryResultList("SELECT TypDok FROM DWTypDok WHERE "
                    + (param == TParamUtil.TParamEnum.hdStanyTypDokZakupy ? "Zakupy" : "Sprzedaz") + " = 1");
        }
        // With no parameter and no flagged document types, the job fails.
        if (((Collection<?>) v).isEmpty()) {
            throw new Exception("Brak parametru " + param.name());
        }
        return (Collection<?>) v;
    }
}
