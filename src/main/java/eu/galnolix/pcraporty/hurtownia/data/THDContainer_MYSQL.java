/*
 * Runs a query generator's statements against MariaDB on one connection and then counts the
 * resulting rows. The generator is chosen from the main table name and from whether the database
 * is the central one. Between steps, loadData checks whether the runner was interrupted and stops
 * with InterruptedException. Apart from interruption, any failure is logged and rethrown
 * unchecked. The refresh method repeats only the sort step and the count, and it only logs
 * failures.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class THDContainer_MYSQL extends THDContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * generator starts as null, so the first loadData creates one. The cache holds up to MAX_IDS
	 * entries.
	 */
	public THDContainer_MYSQL(TJPADatabase db) {
		this.db = db;

		generator = null;
		rowsCount = 0;
		propertyIds = new HashMap<>();
		cache = new TObjectUtil.TCache(MAX_IDS);
	}

	@Override
	protected IHDSQLQueryGenerator createGenerator(String mainTableName) {
		// "DWStan" selects a stock generator and any other table selects a sales/purchase
		// generator. In each case, isCentrala chooses between the two implementations.
		if (mainTableName.equals("DWStan")) {

			if (db.isCentrala())
				return new THDSQLStanyQueryGenerator_MYSQL();
			return new TPCM7HDSQLStanyQueryGenerator_MYSQL();
		}
		
		if (db.isCentrala())
			return new THDSQLSprzZakQueryGenerator_MYSQL();
		return new TPCM7HDSQLSprzZakQueryGenerator_MYSQL();
	}

	@Override
	public void loadData(IUIActionRunner runner, IHDInputParams param, Long uzId)
			throws InterruptedException {
		this.param = param;
		// The generator is created only on the first call. Later calls reuse it, so the first
		// params' main table decides which generator is used.
		if (generator == null)
			generator = createGenerator(param.getMainTableName());

		// The summary, row count and cache are cleared before loading, so rows from a previous
		// load are not served.
		summ = null;
		rowsCount = 0;
		cache.clear();

		Connection conn = null;
		Statement stmt = null;

		String grupowanie = TParamUtil.readValue(db,
				TParamUtil.TParamEnum.klasyfikacjaSklepow);

		// This first check asks the runner itself. Every later check applies only when the runner
		// is a Thread and tests the thread's interrupt flag.
		if (runner != null && runner.isInterrupted())
			throw new InterruptedException();

		// Only stock reports refresh the rotation values. For other tables, ileDniRotacjaPar keeps
		// its earlier value and is still passed to setNewParams.
		if (param.getMainTableName().equals("DWStan")){
			ileDniRotacja = THDSQLStanyQueryGenerator_MYSQL.getIleDniRotacja(param);
			ileDniRotacjaPar = TParamUtil.readValueAsInt(db,
				TParamUtil.TParamEnum.hdStanyRotacjaOkres);
		}

		generator.setNewParams(param, uzId, grupowanie, ileDniRotacjaPar);

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			try {
				// executeUpdate runs one statement per call, so the ";"-joined text is split
				// first.
				String[] sqls = generator.getDropTempTables().split(";");
				for (String s : sqls)
					stmt.executeUpdate(s);

				if (runner != null && (runner instanceof Thread)
						&& ((Thread) runner).isInterrupted())
					throw new InterruptedException();

				// The drop comes first, then the parameter temp tables, then the filter temp
				// tables, all on the connection that later runs the load.
				generator.createTempTableForParams(conn);

				if (runner != null && (runner instanceof Thread)
						&& ((Thread) runner).isInterrupted())
					throw new InterruptedException();

				generator.createTempTablesForFiltersIfNeeded(conn);

				if (runner != null && (runner instanceof Thread)
						&& ((Thread) runner).isInterrupted())
					throw new InterruptedException();

				// the stock query leaves blank parts between its ";" (MariaDB rejects an empty query)
				sqls = generator.getLoadDataQuery(1).split("(;\\s*)+");
				// The split removes runs of ";" and the whitespace after them. For example,
				// "a;\n;b;" gives "a" and "b"; String.split drops the trailing empty part.
				for (String s : sqls)
					stmt.executeUpdate(s);
				
				if (runner != null && (runner instanceof Thread)
						&& ((Thread) runner).isInterrupted())
					throw new InterruptedException();
				
				if (param.areZerosVisible()) {
					stmt.executeUpdate(generator.getLoadZerosDataQuery(1));

					if (runner != null && (runner instanceof Thread)
							&& ((Thread) runner).isInterrupted())
						throw new InterruptedException();
				}
				// A null query means this step is skipped.
				String sql = generator.getAdditionalQuery(1);
				if (sql != null) {
					stmt.executeUpdate(sql);
					if (runner != null && (runner instanceof Thread)
							&& ((Thread) runner).isInterrupted())
						throw new InterruptedException();
				}
				// The second period is decided by the sales/purchase helper, even for a stock
				// generator. Its load query runs as one statement and is not split.
				if (THDSQLSprzZakQueryGenerator.isTwoPeriods(param)) {
					stmt.executeUpdate(generator.getLoadDataQuery(2));

					if (runner != null && (runner instanceof Thread)
							&& ((Thread) runner).isInterrupted())
						throw new InterruptedException();
					if (param.areZerosVisible()) {
						stmt.executeUpdate(generator.getLoadZerosDataQuery(2));

						if (runner != null && (runner instanceof Thread)
								&& ((Thread) runner).isInterrupted())
							throw new InterruptedException();
					}
					sql = generator.getAdditionalQuery(2);
					if (sql != null) {
						stmt.executeUpdate(sql);
						if (runner != null && (runner instanceof Thread)
								&& ((Thread) runner).isInterrupted())
							throw new InterruptedException();
					}
				}
				
				// The sort refresh runs only after every period and its zero rows are loaded.
				sqls = generator.getRefreshTableSortQuery().split(";");
				for (String s : sqls)
					stmt.executeUpdate(s);

				if (runner != null && (runner instanceof Thread)
						&& ((Thread) runner).isInterrupted())
					throw new InterruptedException();

			} finally {
				// Only the statement is closed here; the connection stays open.
				if (stmt != null)
					stmt.close();
			}
			// The count runs after the statement is closed and uses the same connection.
			getRowsCount(conn);
			if (runner != null && (runner instanceof Thread)
					&& ((Thread) runner).isInterrupted())
				throw new InterruptedException();

		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is logged when logging mode is on and then wrapped, so callers see
			// an unchecked exception.
			TApplication.putOnLogIfLoggingMode(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs only the sort refresh and the row count again. Failures are logged and not thrown, so
	 * the previous count may remain.
	 */
	@Override
	protected void refreshTableSortQueryAfterChangeSorterOfFilter(
			boolean afterSort) {
		Connection conn = null;
		Statement stmt = null;

		conn = getConnection();

		try {

			stmt = conn.createStatement();
			try {

				String[] sqls = generator.getRefreshTableSortQuery().split(";");
				for (String s : sqls)
					stmt.executeUpdate(s);

			} finally {
				if (stmt != null)
					stmt.close();
			}
			getRowsCount(connection);
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
	}

	@Override
	protected void getRowsCount(Connection conn) throws SQLException {
		// The count is reset first, so a null or closed connection, or a failed query, leaves it
		// at 0.
		rowsCount = 0;
		if (conn == null || conn.isClosed())
			return;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			// Stock and sales reports both use the sales/purchase generator's count query. The
			// first column of the first row becomes rowsCount.
			pstmt = conn.prepareStatement(THDSQLSprzZakQueryGenerator_MYSQL
					.getItemCountSQL());
			try {

				rs = pstmt.executeQuery();
				try {
					
					if (rs.next()) {
						rowsCount = rs.getInt(1);
					}
				} finally {
					rs.close();
				}

			} finally {
				pstmt.close();
			}

		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}

	}

}
