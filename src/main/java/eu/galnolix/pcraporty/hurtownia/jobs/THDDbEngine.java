/*
 * Thin plain-JDBC wrapper over the connection settings of a TJPADatabase. The constructor opens
 * one connection with auto-commit off and creates two Statements, one for writes and one for
 * reads. Queries are built by text substitution of ?n markers. Result sets are walked through a
 * row-processor callback, and transaction callbacks are committed or rolled back. Because all
 * reads share one Statement, running a new read query closes the ResultSet returned by the
 * previous one.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.ui.TApplication;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class THDDbEngine {

	public static final String PARTIAL_URL = "jdbc:jtds:sqlserver://";

	public static final String STANDARD_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
	protected Connection connection;
	protected TJPADatabase db;
	protected Statement writeStmt;
	protected Statement readStmt;

	public THDDbEngine(TJPADatabase db) {
		this.db = db;
		open();
	}

	/**
	 * Auto-commit is off, so writes become permanent only when runInTransaction or a caller using
	 * getJDBCConnection commits. Any failure here becomes a RuntimeException that keeps only the
	 * cause's message.
	 */
	protected void open() {

		try {
			Class.forName(db.getDriver());
			connection = DriverManager.getConnection(db.getUrl(),
					db.getUserName(), db.getPswd());
			connection.setAutoCommit(false);
			writeStmt = connection.createStatement();
			readStmt = connection.createStatement();
		} catch (Exception e) {
			throw new RuntimeException(
					"Brak polaczenia z baza powod: " + e.getMessage());
		}
	}

	public TJPADatabase getJPADatabase() {
		return db;
	}

	public Connection getJDBCConnection() {
		return connection;
	}

	public void executeUpdateQuery(String query, Object... params) {

		// Parameters are pasted into the SQL text, not bound.
		String queryParametrized = getQueryParametrized(query, params);
		try {
			writeStmt.executeUpdate(queryParametrized);
		} catch (SQLException e) {
			throw new RuntimeException("Zapytanie " + queryParametrized
					+ " nie zostało wykonane powód: " + e.getMessage());
		}
	}

	/**
	 * nie wywolywac first() - wynik jest tylko do odczytu w przod
	 */
	public ResultSet getQueryResultSet(String query, Object... params) {
		// Forward-only use; a later call to this method closes the ResultSet returned here, since
		// both come from readStmt.
		String queryParameterized = getQueryParametrized(query, params);
		try {
			return readStmt.executeQuery(queryParameterized);
		} catch (SQLException e) {
			throw new RuntimeException("Zapytanie " + queryParameterized
					+ "nie zostało wykonane powód: " + e.getMessage());
		}

	}

	/**
	 * Statements are closed before the connection, and any error is only logged.
	 */
	public void close() {
		try {
			if (writeStmt != null) {
				writeStmt.close();
			}
			if (readStmt != null) {
				readStmt.close();
			}
			if (connection != null && !connection.isClosed()) {
				connection.close();
			}
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}

	}

	public void processResultSet(ResultSet resultSet,
			JDBCEngine.IJDBCRowProcessor rowProcessor) {
		try {
			// Reads until next() returns false, then closes the set; any exception is rethrown as
			// a RuntimeException that keeps only the message.
			while (resultSet.next()) {
				rowProcessor.processRow(resultSet);
			}
			resultSet.close();
		} catch (Exception e) {
			e.printStackTrace();
			TApplication.putOnLogIfLoggingMode(e);
			throw new RuntimeException(e.getMessage());
		}
	}

	public String getQueryParametrized(String query, Object... params) {

		// Works from the highest index down so that ?1 does not break ?10 and above. With eleven
		// parameters a to k, ?11 becomes k first; going upward, ?11 would have turned into "a1". A
		// null parameter becomes the text "null".
		for (int i = params.length - 1; i >= 0; i--) {
			query = query.replace("?" + (i + 1), params[i] + "");
		}
		return query;
	}

	/**
	 * Returns false after a rollback; a failure of the rollback itself is only logged.
	 */
	public boolean runInTransaction(JDBCEngine.IJDBCTransactionCode code) {
		try {
			connection.setAutoCommit(false);
			code.runCode(connection);
			connection.commit();
			return true;
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (Exception exc) {
				TApplication.putOnLogIfLoggingMode(exc);
			}
			return false;
		}
	}

	/**
	 * @param successMessage
	 *            - zwracany gdy transakcja jest poprawna
	 */
	public TJPASession.TTransactionInfo runInTransaction(JDBCEngine.IJDBCTransactionCode code,
			String successMessage) {
		// Like the boolean form, but on failure it reports the exception, or the rollback's own
		// exception if the rollback also fails.
		try {
			connection.setAutoCommit(false);
			code.runCode(connection);
			connection.commit();
			return new TJPASession.TTransactionInfo().setMessage(successMessage)
					.setSuccess(true);
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			try {
				connection.rollback();
				return new TJPASession.TTransactionInfo().setMessage(e.getMessage())
						.setSuccess(false).setException(e);
			} catch (Exception exc) {
				TApplication.putOnLogIfLoggingMode(exc);
				return new TJPASession.TTransactionInfo().setMessage(exc.getMessage())
						.setSuccess(false).setException(exc);
			}
		}
	}

}
