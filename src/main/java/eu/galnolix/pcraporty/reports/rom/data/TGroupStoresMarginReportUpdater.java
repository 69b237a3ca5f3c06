/*
 * Applies the TRapMarObrPlan native update queries for the group-stores variant of the margin
 * report, within the session the caller passes.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPASession;

public class TGroupStoresMarginReportUpdater extends TAbstractMarginReportUpdater {
    @Override
    public void updateByGroupModify(TJPASession db, String choosenIds) {
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_GROUP_STORES_BY_MODIFY, choosenIds);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_GROUP_STORES_BY_MODIFY, choosenIds);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL_BY_MODIFY, choosenIds);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL_BY_MODIFY, choosenIds);
    }

    @Override
    public void updateBySingleModify(TJPASession db, Short year, Short unit) {
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL, year, unit);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL, year, unit);
    }

    @Override
    public void updateByRefresh(TJPASession db) {
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_GROUP_STORES_BY_REFRESH);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_GROUP_STORES_BY_REFRESH);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL_BY_REFRESH);
        db.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL_BY_REFRESH);
    }


}
