/*
 * Declares three refresh entry points for margin report data, each given the JPA session to run
 * in.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.TJPASession;

public abstract class TAbstractMarginReportUpdater {
    public abstract void updateByGroupModify(TJPASession db, String choosenIds);

    public abstract void updateBySingleModify(TJPASession db, Short year, Short unit);

    public abstract void updateByRefresh(TJPASession db);
}
