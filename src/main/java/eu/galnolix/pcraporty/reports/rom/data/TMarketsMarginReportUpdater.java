/*
 * Markets-mode updater: each of its three hooks runs two native statements from TRapMarObrPlan, in
 * a fixed order, on the caller's session with the same arguments. No transaction is opened or
 * committed here.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPASession;

public class TMarketsMarginReportUpdater extends TAbstractMarginReportUpdater {

	/** {@inheritDoc} */
	@Override
	public void updateByGroupModify(TJPASession session, String choosenIds) {
		// choosenIds is bound as one string parameter to both statements.
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL_BY_MODIFY_MARKETS_MODE, new Object[] { choosenIds });
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL_BY_MODIFY_MARKETS_MODE, new Object[] { choosenIds });
	}

	/** {@inheritDoc} */
	@Override
	public void updateBySingleModify(TJPASession session, Short year, Short unit) {
		// year and unit are bound in this order to both statements.
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL_MARKETS_MODE, new Object[] { year, unit });
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL_MARKETS_MODE, new Object[] { year, unit });
	}

	/** {@inheritDoc} */
	@Override
	public void updateByRefresh(TJPASession session) {
		// The refresh statements take no parameters.
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_FOR_ALL_BY_REFRESH_MARKETS_MODE, new Object[0]);
		session.executeNativeQuery(TRapMarObrPlan.NSQL_UPDATE_GROUPS_FOR_ALL_BY_REFRESH_MARKETS_MODE, new Object[0]);
	}
}
