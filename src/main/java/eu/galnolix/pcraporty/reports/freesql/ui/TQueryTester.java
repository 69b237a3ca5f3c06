/*
 * Runs a trial of an SQL statement in a new session and reports whether it was accepted, showing
 * the rejection message to the user otherwise.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TApplication;

public class TQueryTester {

	public static boolean testAndShowErrorIfNecessary(TJPADatabase db, String sql) {

		// The finally block closes the session on every path, including success and exceptions
		// from testQuery.
		TJPASession se = db.createJPASession();
		try {
			TJPASession.TTransactionInfo transactionInfo = se.testQuery(sql);
			if (transactionInfo.isSuccess())
				return true;

			// The message from the failed trial is inserted into the localized
			// "query.was.rejected" text, and the method then returns false.
			TApplication
					.getApp()
					.showError(
							TApplicationContextHelper.getMessage("query.was.rejected",
									new Object[] { transactionInfo.getMessage() }));

		} finally {
			se.close();
		}

		return false;
	}
}
