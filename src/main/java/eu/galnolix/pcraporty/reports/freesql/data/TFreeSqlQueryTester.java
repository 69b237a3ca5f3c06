/*
 * Checks a free-SQL query against a database before it is accepted, and shows a localized error
 * when the engine rejects it.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TApplication;

public class TFreeSqlQueryTester {

    /**
     * Delegates to JDBCEngine.testQuery. On failure the engine's message is inserted into the
     * "query.was.rejected" text and shown, and the method returns false so the caller can stop.
     */
    public static boolean testAndShowErrorIfNecessary(TJPADatabase db, String sql) {
        final JDBCEngine engine = new JDBCEngine(db);
        TJPASession.TTransactionInfo ti = engine.testQuery(sql);
        if (!ti.isSuccess()) {
            TApplication.getApp().showError(TApplicationContextHelper.getMessage("query.was.rejected", new Object[]{ti.getMessage()}));
            return false;
        } else {
            return true;
        }
    }
}
