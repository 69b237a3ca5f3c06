package eu.galnolix.jpadb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain JDBC access with the driver, URL and credentials of a TJPADatabase: one connection
 * (auto-commit on at start), closed by close().
 */
public class JDBCEngine {

    /** Called for each row of a result set (processResultSet). */
    public interface IJDBCRowProcessor {
        void processRow(ResultSet resultSetRow) throws Exception;
    }

    /** Code run on a JDBC connection inside a transaction. */
    public interface IJDBCTransactionCode {
        void runCode(Connection connection) throws Exception;
    }

    private static final Pattern SELECT_TOP = Pattern.compile("(?is)^(\\s*select\\s+(?:distinct\\s+)?)top\\s+(\\d+)\\s+(.*)");

    protected TJPADatabase jpaDb;
    protected Connection connection;

    public JDBCEngine(TJPADatabase db) {
        this.jpaDb = db;
        try {
            if (db.getDriver() != null && !db.getDriver().isEmpty()) {
                Class.forName(db.getDriver());
            }
            connection = DriverManager.getConnection(db.getUrl(), db.getUserName(), db.getPswd());
        } catch (Exception e) {
            throw new RuntimeException("Brak połączenia z bazą " + db.getConnectionName() + ": " + e.getMessage(), e);
        }
    }

    public TJPADatabase getJPADatabase() {
        return jpaDb;
    }

    public Connection getJDBCConnection() {
        return connection;
    }

    /**
     * Puts the values into the text of query in place of ?1, ?2, ... (from the highest index
     * down, so ?1 does not eat the start of ?10); null becomes "null". The callers give values
     * already written as SQL text (numbers, lists, quoted dates).
     */
    public static String getQueryParametrized(String query, Object... params) {
        if (params == null) {
            return query;
        }
        for (int i = params.length - 1; i >= 0; i--) {
            query = query.replace("?" + (i + 1), String.valueOf(params[i]));
        }
        return query;
    }

    /**
     * Executes an update / DDL statement with values bound to ?1, ?2, ...; rows changed. It is
     * committed at once, also when a caller left the connection without auto-commit.
     */
    public int executeUpdateQuery(String query, Object... params) {
        try (PreparedStatement st = prepare(query, params)) {
            int n = st.executeUpdate();
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
            return n;
        } catch (SQLException e) {
            throw new RuntimeException("Zapytanie " + query + " nie zostało wykonane, powód: " + e.getMessage(), e);
        }
    }

    /**
     * Result set of a query with values bound to ?1, ?2, ...; read forward only. Its statement
     * closes with the result set in processResultSet, or with the engine.
     */
    public ResultSet getQueryResultSet(String query, Object... params) {
        try {
            PreparedStatement st = prepare(query, params);
            try {
                st.closeOnCompletion();
                return st.executeQuery();
            } catch (SQLException e) {
                try {
                    st.close();
                } catch (SQLException c) {
                    e.addSuppressed(c);
                }
                throw e;
            }
        } catch (SQLException e) {
            throw new RuntimeException("Zapytanie " + query + " nie zostało wykonane, powód: " + e.getMessage(), e);
        }
    }

    /** Calls the processor for every row, then closes the result set. */
    public void processResultSet(ResultSet resultSet, IJDBCRowProcessor rowProcessor) {
        try {
            while (resultSet.next()) {
                rowProcessor.processRow(resultSet);
            }
            resultSet.close();
        } catch (Exception e) {
            try {
                resultSet.close();
            } catch (SQLException c) {
                e.addSuppressed(c);
            }
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** Runs the query in a transaction that is rolled back; tells whether the database accepts it. */
    public TJPASession.TTransactionInfo testQuery(String query) {
        try {
            connection.setAutoCommit(false);
            try (PreparedStatement st = prepare(query)) {
                st.setMaxRows(1);
                st.execute();
            }
            return new TJPASession.TTransactionInfo("", true);
        } catch (Exception e) {
            return new TJPASession.TTransactionInfo(e.getMessage(), false).setException(e);
        } finally {
            try {
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                // the connection is gone; the result above stands
            }
        }
    }

    public void close() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            // closing only
        }
    }

    /**
     * Statement with ?n turned into bound JDBC parameters. On MariaDB a leading SQL Server
     * "SELECT TOP n" (TJPASession.insertTopIfNotExists) becomes a row limit.
     */
    protected PreparedStatement prepare(String query, Object... params) throws SQLException {
        int maxRows = 0;
        if (jpaDb.isMariaDB()) {
            Matcher m = SELECT_TOP.matcher(query);
            if (m.matches()) {
                maxRows = Integer.parseInt(m.group(2));
                query = m.group(1) + m.group(3);
            }
        }
        List<Object> values = new ArrayList<>();
        String sql = TJPASession.bindParams(query, params, values, false);
        PreparedStatement st = connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            st.setObject(i + 1, values.get(i));
        }
        if (maxRows > 0) {
            st.setMaxRows(maxRows);
        }
        return st;
    }
}
