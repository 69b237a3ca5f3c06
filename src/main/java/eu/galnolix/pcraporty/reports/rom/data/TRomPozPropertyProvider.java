/*
 * Computes three properties of report positions, whose ids are TRapMarObrPozPK keys, using the
 * current JPA session. "uplywCzasu" is worked out once for each realization row and shared by all
 * its positions. "sposMarzy" comes from the parameter reader of the header provider. "planGrupa"
 * first finds the plan that matches the row's header and scope, then loads that plan's group
 * entry. Every result, null included, is kept until clearCache, so a session must be set before
 * the first lookup.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.pcutils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dostarcza wartosci pozycji raportu (TRapMarObrPoz, klucz TRapMarObrPozPK): "uplywCzasu" wiersza
 * realizacji, "sposMarzy" z parametrow oraz "planGrupa" - plan grupy (TRapMarObrPlanGrupa) z planu
 * tego samego roku, jednostki aktualizacji i zakresu (siec, grupa sklepow, sklep).
 */
public class TRomPozPropertyProvider implements IAdditionalPropertyProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Set by the constructor or setJPASession; the no-argument constructor leaves it null, so
     * lookups before setJPASession fail.
     */
    private transient TJPASession session;
    /**
     * Keyed by realization row id, since many positions share one row; containsKey is used so a
     * null result is also cached.
     */
    private final Map<Long, Object> uplywCzasu = new HashMap<>();
    /**
     * Row id to matching plan id, with null meaning no plan matched; this saves running the plan
     * query again for each position of the row.
     */
    private final Map<Long, Long> planIds = new HashMap<>();
    /**
     * Keyed by the whole position key, because the group id differs between positions of the same
     * row.
     */
    private final Map<TRapMarObrPozPK, TRapMarObrPlanGrupa> planGrupy = new HashMap<>();
    private Object sposMarzy;

    public TRomPozPropertyProvider() {
    }

    public TRomPozPropertyProvider(TJPASession se) {
        this.session = se;
    }

    @Override
    public Object getPropertyValue(Object entityId, Object propertyId) {
        // Any other id type, null included, gives null for every property.
        if (!(entityId instanceof TRapMarObrPozPK)) {
            return null;
        }
        TRapMarObrPozPK pk = (TRapMarObrPozPK) entityId;
        if (TRomPropertyProvider.P_UPLYW_CZASU.equals(propertyId)) {
            // countUplywCzasu runs two native sum queries, so the result is stored per row and
            // computed at most once until clearCache.
            if (!uplywCzasu.containsKey(pk.getRapMarObrId())) {
                uplywCzasu.put(pk.getRapMarObrId(),
                        TRomPropertyProvider.countUplywCzasu(session, readRapMarObr(pk)));
            }
            return uplywCzasu.get(pk.getRapMarObrId());
        }
        if (TRomNaglowekPropertyProvider.P_SPOS_MARZY.equals(propertyId)) {
            if (sposMarzy == null) {
                sposMarzy = TRomNaglowekPropertyProvider.readSposMarzy(session.getDatabase());
            }
            return sposMarzy;
        }
        if (TRapMarObrPoz.P_PLAN_GRUPA.equals(propertyId)) {
            // With no matching plan, null is cached for this position and no group entity is
            // looked up.
            if (!planGrupy.containsKey(pk)) {
                Long planId = readPlanId(pk);
                planGrupy.put(pk, planId == null ? null : session.getEntity(TRapMarObrPlanGrupa.class,
                        new TRapMarObrPlanGrupaPK(pk.getRapMarObrGrupaId(), planId)));
            }
            return planGrupy.get(pk);
        }
        return null;
    }

    private TRapMarObr readRapMarObr(TRapMarObrPozPK pk) {
        return session.getEntity(TRapMarObr.class, pk.getRapMarObrId());
    }

    /**
     * Plan o roku i jednostce aktualizacji naglowka wiersza realizacji i o jego zakresie.
     */
    private Long readPlanId(TRapMarObrPozPK pk) {
        if (!planIds.containsKey(pk.getRapMarObrId())) {
            TRapMarObr r = readRapMarObr(pk);
            TRapMarObrNaglowek header = r.getNaglowek();
            // The plan must match the header's start year, the header's period value as its update
            // unit, and the same scope as the row: a store, a store group, or the whole network.
            // The row itself is passed as the scope source for createFilter.
            List<Object> ids = session.getEntityIdList(TRapMarObrPlan.class, TJPQLFilterFactory.and(
                    TJPQLFilterFactory.equal(TRapMarObrPlan.class, TRapMarObrPlan.P_ROK,
                            (short) DateUtil.yearNumber(header.getDataPocz())),
                    TJPQLFilterFactory.equal(TRapMarObrPlan.class, TRapMarObrPlan.P_JEDNOSTKA_AKTUALIZACJI,
                            header.getWartoscOkresu()),
                    TRapMarUtils.createFilter(TRapMarObrPlan.class, r, TRapMarObrPlan.P_SKLEP_ID,
                            TRapMarObrPlan.P_GRUPA_SKLEPOW_ID)), null);
            // When several plans match, the first id returned is used; no ordering is requested,
            // so which one is first depends on the query.
            planIds.put(pk.getRapMarObrId(), ids.isEmpty() ? null : (Long) ids.get(0));
        }
        return planIds.get(pk.getRapMarObrId());
    }

    @Override
    public void setJPASession(TJPASession se) {
        this.session = se;
    }

    @Override
    public void clearCache() {
        // All four caches are emptied together, so values from the earlier session or settings are
        // not mixed with new ones.
        uplywCzasu.clear();
        planIds.clear();
        planGrupy.clear();
        sposMarzy = null;
    }
}
