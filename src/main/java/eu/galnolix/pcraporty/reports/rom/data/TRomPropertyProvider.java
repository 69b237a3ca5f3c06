/*
 * Computes "uplywCzasu" for one fixed realization row: how much of its header period has passed,
 * measured by summed day weights. countUplywCzasu chooses a SQL variant for network, store or
 * store group scope and sums weights over the whole period and up to now. It then returns the
 * ratio as a value from 0 to 1. This provider opens and closes its own session; the position
 * provider calls the static method with its own session.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Dostarcza "uplywCzasu" wiersza realizacji (TRapMarObr): czesc sumy wag dni okresu naglowka
 * (RapMarObrWaga planow sieci, sklepu lub grupy sklepow) przypadajaca na dni do dzisiaj.
 */
public class TRomPropertyProvider implements IAdditionalPropertyProvider {

    private static final long serialVersionUID = 1L;

    public static final String P_UPLYW_CZASU = "uplywCzasu";

    /**
     * Network scope: sums every weight row in the date range, for all plans, as a positional
     * native query.
     */
    private static final String NSQL_SUMA_WAG = "SELECT COALESCE(SUM(w.wartosc),0) FROM RapMarObrWaga w "
            + "WHERE w.data BETWEEN ?1 AND ?2";
    /**
     * Store scope: only weights of plans whose sklepId equals the third parameter.
     */
    private static final String NSQL_SUMA_WAG_SKLEP = NSQL_SUMA_WAG
            + " AND EXISTS(SELECT 1 FROM RapMarObrPlan p WHERE p.rapMarObrPlanId = w.planId AND p.sklepId = ?3)";
    /**
     * Group scope: only weights of plans for stores linked to the group through KthWartosc, whose
     * kpwId is the third parameter.
     */
    private static final String NSQL_SUMA_WAG_GRUPA_SKLEPOW = NSQL_SUMA_WAG
            + " AND EXISTS(SELECT 1 FROM RapMarObrPlan p JOIN KthWartosc kw ON (p.sklepId = kw.kontrId)"
            + " WHERE kw.kpwId = ?3 AND p.rapMarObrPlanId = w.planId)";

    private transient TJPADatabase db;
    /**
     * Fixed at construction; one provider instance serves only this row.
     */
    private final TRapMarObr rapMarObr;
    private BigDecimal uplywCzasu;

    public TRomPropertyProvider(TJPADatabase db, TRapMarObr rapMarObr) {
        this.db = db;
        this.rapMarObr = rapMarObr;
    }

    @Override
    public Object getPropertyValue(Object entityId, Object propertyId) {
        if (!P_UPLYW_CZASU.equals(propertyId)) {
            return null;
        }
        // Computed once; a separate session is opened for the two queries and closed in finally,
        // even when a query throws.
        if (uplywCzasu == null) {
            TJPASession se = db.createJPASession();
            try {
                uplywCzasu = countUplywCzasu(se, rapMarObr);
            } finally {
                se.close();
            }
        }
        return uplywCzasu;
    }

    @Override
    public void setJPASession(TJPASession se) {
    }

    @Override
    public void clearCache() {
        uplywCzasu = null;
    }

    /**
     * Suma wag od poczatku okresu do teraz podzielona przez sume wag calego okresu (sumy
     * zaokraglone do calosci, dzielnik 1 przy braku wag), w granicach 0..1, 4 miejsca po przecinku.
     */
    static BigDecimal countUplywCzasu(TJPASession se, TRapMarObr r) {
        TRapMarObrNaglowek header = r.getNaglowek();
        String sql;
        Object scopeId = null;
        // A store id takes precedence over a group id; with neither set, network scope is used.
        if (r.getSklepId() != null) {
            sql = NSQL_SUMA_WAG_SKLEP;
            scopeId = r.getSklepId();
        } else if (r.getGrupaSklepowId() != null) {
            sql = NSQL_SUMA_WAG_GRUPA_SKLEPOW;
            scopeId = r.getGrupaSklepowId();
        } else {
            sql = NSQL_SUMA_WAG;
        }
        BigDecimal overall = sumaWag(se, sql, header.getDataPocz(), header.getDataKonc(), scopeId);
        // The upper bound is the current moment, so weights dated up to and including today count
        // as elapsed.
        BigDecimal tillNow = sumaWag(se, sql, header.getDataPocz(), new Date(), scopeId);

        // An empty or all-zero calendar gives divider 1, so there is no division by zero; with
        // elapsed weight 0 the result is 0.0000.
        BigDecimal divider = overall.signum() == 0 ? BigDecimal.ONE : overall;
        // Elapsed weight is capped at the total, e.g. total 20 and elapsed 25 gives 20/20 =
        // 1.0000; total 20 and elapsed 5 gives 0.2500.
        BigDecimal divident = tillNow.compareTo(divider) > 0 ? divider : tillNow;
        BigDecimal result = divident.divide(divider, 4, RoundingMode.HALF_UP);
        // Negative sums can produce a negative ratio, which is raised to 0.0000 so the result
        // stays between 0 and 1.
        return result.signum() < 0 ? BigDecimal.ZERO.setScale(4) : result;
    }

    private static BigDecimal sumaWag(TJPASession se, String sql, Date from, Date to, Object scopeId) {
        // The third parameter is passed only for the store and group variants, matching the ?3 in
        // their SQL.
        Object[] params = scopeId == null ? new Object[] { from, to } : new Object[] { from, to, scopeId };
        Object v = se.getNativeQuerySingleResult(sql, params);
        // Going through toString accepts whatever numeric type the driver returns; a null result
        // counts as zero.
        BigDecimal sum = v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
        // Sums are rounded to whole numbers, so 12.5 becomes 13 before the ratio is taken.
        return sum.setScale(0, RoundingMode.HALF_UP);
    }
}
