/*
 * Header-detail window that uses a THDTowarDetailsSelector as its header and a
 * THDTowarDetailsDostawyViewer as its Dostawy detail, both built from an optional shop id and
 * goods id. Each id that is not null becomes an equality filter on both grids, and the detail is
 * always limited to PZ documents. The given ids decide which selector variant is used and which
 * property links the detail to the selected header row. With only a shop id, the link is P_TOWID;
 * with only a goods id, it is P_SKLEPID.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TCennikPodstPozExtPK;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepPozDok;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.modules.THeaderDetailView;

class THDTowarDetailsViewer extends THeaderDetailView {

    private static final long serialVersionUID = 1l;

    /**
     * Set once in the constructor by setWindowCaption.
     */
    String windowCaption;

    public THDTowarDetailsViewer(Object sklepId, Object towId) {
        setSelector(createTowDetailsView(sklepId, towId));
        addDetail(createPozDokView(sklepId, towId),
                getAppropriateFilterPropertyId(sklepId, towId), "Dostawy");

        setWindowCaption(sklepId, towId);
    }

    @Override
    public String getWindowCaption() {
        return windowCaption;
    }

    private void setWindowCaption(Object sklepId, Object towId) {
        if (towId != null) {
            // The goods name takes precedence over the shop name in the caption. The entity must
            // exist, because its name is read without a null check.
            TTowar t = (TTowar) getDb().getEntity(TTowar.class, towId);
            windowCaption = "Szczegóły dla " + t.getNazwa();
        } else if (sklepId != null) {
            TSklep t = (TSklep) getDb().getEntity(TSklep.class, sklepId);
            windowCaption = "Szczegóły dla " + t.getNazwa();
        } else {
            windowCaption = "Szczegóły";
        }
    }

    /**
     * When both ids are set, no branch returns, so P_TOWID is used, the same as the shop-only
     * case.
     */
    private Object getAppropriateFilterPropertyId(Object sklepId, Object towId) {
        if (sklepId != null && towId != null) {
            //Widok szczegolowy
        } else if (sklepId != null) {
            //Przefiltrowane po sklep
            return TSklepPozDok.P_TOWID;
        } else if (towId != null) {
            //Przefiltrowane po towar
            return TSklepPozDok.P_SKLEPID;
        }
        return TSklepPozDok.P_TOWID;
    }

    /**
     * With both ids, the grid is narrowed to one shop and one item and uses the shop-name variant.
     * With neither id, the shop-name variant is built with a null filter.
     */
    private THDTowarDetailsSelector createTowDetailsView(Object sklepId, Object towId) {

        IJPQLFilter sklepFilter = null;
        IJPQLFilter towFilter = null;

        if (sklepId != null) {
            sklepFilter = TJPQLFilterFactory.equal(TCennikPodstPozExt.class, "primaryKey.sklepId", sklepId);
        }
        if (towId != null) {
            towFilter = TJPQLFilterFactory.equal(TCennikPodstPozExt.class, "primaryKey.towId", towId);
        }

        if (sklepId != null && towId != null) {
            return new THDTowarDetailsBySklepSelector(TJPQLFilterFactory.and(sklepFilter, towFilter));
        } else if (sklepId != null) {
            return new THDTowarDetailsByTowarSelector(sklepFilter);
        } else if (towId != null) {
            return new THDTowarDetailsBySklepSelector(towFilter);
        } else {
            //Żaden, zwróć default
            return new THDTowarDetailsBySklepSelector(null);
        }
    }

    private THDTowarDetailsDostawyViewer createPozDokView(Object sklepId, Object towId) {

        IJPQLFilter sklepFilter = null;
        IJPQLFilter towFilter = null;
        IJPQLFilter typDokFilter = null;

        if (sklepId != null) {
            sklepFilter = TJPQLFilterFactory.equal(TSklepPozDok.class, TSklepPozDok.P_SKLEPID, sklepId);
        }

        if (towId != null) {
            towFilter = TJPQLFilterFactory.equal(TSklepPozDok.class, TSklepPozDok.P_TOWID, towId);
        }

        // Every variant below includes this PZ document-type filter, so the detail lists only
        // documents of that type.
        typDokFilter = TJPQLFilterFactory.equal(TSklepPozDok.class, TSklepPozDok.P_TYDOK, TPCMUtils.TTypDokEnum.PZ.getValue());

        if (sklepId != null && towId != null) {
            return new THDTowarDetailsDostawyViewer(TJPQLFilterFactory.and(typDokFilter, sklepFilter, towFilter));
        } else if (sklepId != null) {
            return new THDTowarDetailsDostawyViewer(TJPQLFilterFactory.and(typDokFilter, sklepFilter));
        } else if (towId != null) {
            return new THDTowarDetailsDostawyViewer(TJPQLFilterFactory.and(typDokFilter, towFilter));
        } else {
            //Żaden, zwróć default
            return new THDTowarDetailsDostawyViewer(typDokFilter);
        }
    }

    /**
     * Receives the selected header row's key. A null key returns early and leaves the detail as it
     * was.
     */
    @Override
    protected void refreshDetailsOnCurrentSelection(Object selectedId) {
        TCennikPodstPozExtPK pk = (TCennikPodstPozExtPK) selectedId;
        THeaderDetailView.TDetailAttributtes p = getCurrentDetailAttributtes();
        // The 0L default stays only if the link property is neither P_TOWID nor P_SKLEPID.
        Object fValue = 0l;
        if (pk == null) {
            return;
        }

        // Picks the key part that matches the link property. For example, with link P_TOWID and a
        // selected row for goods 42, the detail filter becomes its primary filter AND towId = 42.
        if (p.getFilterPropertyId().equals(TSklepPozDok.P_TOWID)) {
            fValue = pk.getTowId();
        } else if (p.getFilterPropertyId().equals(TSklepPozDok.P_SKLEPID)) {
            fValue = pk.getSklepId();
        }
        IJPQLFilter f = TJPQLFilterFactory.and(p.getPrimaryFilter(), TJPQLFilterFactory.equal(
                TSklepPozDok.class, p.getFilterPropertyId(), fValue));

        // The combined filter is set on the current detail and the detail is refreshed. The
        // selection is then recorded on the selector.
        IViewModule m = getCurrentDetail();
        m.setPrimaryFilter(f);
        m.refreshUI();
        setSelectorItemId(selectedId);
    }
}
