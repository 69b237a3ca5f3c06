/*
 * Upgrades each database of a connection manager, one thread per database. The constructor keeps
 * the manager's database list, and `upgradeDatabaseInThread` starts a named thread for each
 * database that it registers under the connection name, so `waitForUpgrade` can block on it. In
 * that thread `upgradeDatabase` does the work on a single auto-commit connection. It reads the
 * reached number from Konfig, then walks the subclass's upgrade list, running each later script
 * and storing each new number. `TTaskLogWriter` writes the task rows on the same connection.
 * Subclasses supply the application identity, the task codes, the upgrade list and the starting
 * number.
 */
package eu.galnolix.pcmdb.upgrade;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.TDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTaskLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Runs the application's upgrades on every database: in a thread per database, in ascending order,
 * the upgrades above the number the database has reached, each from the script slot fitting the
 * database (MariaDB or SQL Server, head office or single company). The number reached is kept in
 * Konfig (group Aplikacje, name Upgrade_&lt;application type&gt;) after each upgrade; the run is
 * shown as the application's DbUpgrade task (Task, TaskLog, TaskLogDetail). An upgrade that fails
 * stops the run for that database; the next start tries it again.
 */
public abstract class TAbstractUpgradeService implements IUpgradeService {

    /**
     * The Konfig key is this group plus `KONFIG_NAZWA_PREFIX` followed by the application type;
     * for example, type 3 gives the name "Upgrade_3".
     */
    public static final String KONFIG_GRUPA = TDbConnectionsManager.KONFIG_GRUPA_APLIKACJE;
    public static final String KONFIG_NAZWA_PREFIX = "Upgrade_";

    private static final String SQL_S_KONFIG = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = ? AND ParNazwa = ?";
    private static final String SQL_U_KONFIG = "UPDATE Konfig SET ParWartosc = ? WHERE ParGrupa = ? AND ParNazwa = ?";
    private static final String SQL_I_KONFIG = "INSERT INTO Konfig (ParGrupa, ParNazwa, ParWartosc) VALUES (?, ?, ?)";
    private static final String SQL_S_TASK = "SELECT TaskId FROM Task WHERE Typ = ? AND TypObiektu = ?";
    private static final String SQL_I_TASK = "INSERT INTO Task (Typ, TypObiektu, Nazwa, Aktywny) VALUES (?, ?, ?, 1)";
    private static final String SQL_U_TASK = "UPDATE Task SET OstatnieUruchomienie = ?, OstatniStatus = ? WHERE TaskId = ?";
    private static final String SQL_I_TASKLOG = "INSERT INTO TaskLog (TaskId, Nazwa, Start, Status, Opis) VALUES (?, ?, ?, ?, ?)";
    private static final String SQL_U_TASKLOG = "UPDATE TaskLog SET Koniec = ?, Status = ?, Opis = ? WHERE TaskLogId = ?";
    private static final String SQL_I_TASKLOGDETAIL = "INSERT INTO TaskLogDetail (TaskLogId, Nazwa, Opis, Data) VALUES (?, ?, ?, ?)";

    protected final IDbConnectionsManager dbmanager;
    protected final String rootFolder;
    /** Databases to upgrade: all connections of the manager. */
    protected final Collection<TJPADatabase> dbs;

    public TAbstractUpgradeService(IDbConnectionsManager dbmanager, String rootFolder) {
        this.dbmanager = dbmanager;
        this.rootFolder = rootFolder;
        // The list is copied once here, so databases the manager gains later are not upgraded; a
        // null manager leaves the list empty.
        this.dbs = dbmanager != null ? new ArrayList<>(dbmanager.getDatabases()) : new ArrayList<TJPADatabase>();
    }

    public abstract String getAppName();

    public abstract Short getAppType();

    public abstract String getAppVersion();

    /** Task number (Task.Typ) of the upgrade task. */
    protected abstract Short getUpgradeTaskValue();

    protected abstract String getUpgradeTaskStringValue();

    /** Task.TypObiektu of the application. */
    protected abstract Short getTypObiektu();

    public abstract TAbstractUpgrade createUpgradeObject(String rootFolder);

    /** Number a database has reached before its first upgrade. */
    public abstract short getInitUpgradeNumber();

    /**
     * Keyed by connection name and concurrent, because `waitForUpgrade` may read it from other
     * threads; starting a second run for the same name replaces the first entry.
     */
    private final java.util.Map<String, Thread> threads = new java.util.concurrent.ConcurrentHashMap<>();

    /** Upgrades the database in a new thread. */
    protected void upgradeDatabaseInThread(final TJPADatabase db) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                upgradeDatabase(db);
            }
        }, "DbUpgrade-" + db.getConnectionName());
        // As a daemon, this thread does not keep the JVM alive, so the JVM may exit while an
        // upgrade is still running.
        t.setDaemon(true);
        // Registered before `start`, so a `waitForUpgrade` called right after this method already
        // finds the thread.
        threads.put(db.getConnectionName(), t);
        t.start();
    }

    @Override
    public void waitForUpgrade(String connectionName) throws InterruptedException {
        // An unknown name returns at once, and so does joining a thread that has already ended.
        Thread t = threads.get(connectionName);
        if (t != null)
            t.join();
    }

    /** Runs the missing upgrades of the database; true when it is up to date. */
    protected boolean upgradeDatabase(TJPADatabase db) {
        // A fresh upgrade object is created for each call, so threads do not share one.
        TAbstractUpgrade upgrade = createUpgradeObject(rootFolder);
        boolean mariaDB = db.isMariaDB();
        boolean centrala = db.isCentrala();
        String konfigNazwa = KONFIG_NAZWA_PREFIX + getAppType();
        try (Connection con = TDbConnectionsManager.openConnection(db)) {
            // Each statement commits on its own, so every upgrade number written below persists
            // even when a later upgrade fails.
            con.setAutoCommit(true);
            short reached = readUpgradeNumber(con, konfigNazwa);
            TTaskLogWriter log = new TTaskLogWriter(con);
            boolean ok = true;
            String message = null;
            for (TUpgradeDescription u : upgrade.getDefinedUpgrades()) {
                // Only numbers above the reached one run; for example, with 12 reached and
                // upgrades 11, 12 and 13 defined, only 13 runs.
                if (u.getNumber() <= reached)
                    continue;
                // The log starts on the first upgrade that will run, so a database already up to
                // date gets no TaskLog row.
                if (!log.started())
                    log.start();
                // With no script for this kind of database, nothing runs, but the number below
                // still advances.
                String script = u.getScript(mariaDB, centrala);
                try {
                    if (script != null)
                        runScript(con, script);
                } catch (SQLException e) {
                    // The loop stops here before the number is written, so the next start tries
                    // this same upgrade again.
                    ok = false;
                    message = "Aktualizacja " + u.getNumber() + ": " + e.getMessage();
                    log.detail(message);
                    break;
                }
                reached = u.getNumber();
                // The number is stored after every upgrade, not once at the end, so finished
                // upgrades are not repeated after a later failure.
                writeUpgradeNumber(con, konfigNazwa, reached);
                log.detail("Wykonano aktualizację " + reached + (script == null ? " (brak skryptu dla tej bazy)" : ""));
            }
            if (log.started())
                log.finish(ok, ok ? "Baza danych zaktualizowana do wersji " + reached : message);
            if (!ok)
                System.err.println(db.getConnectionName() + ": " + message);
            return ok;
        } catch (Exception e) {
            System.err.println(db.getConnectionName() + ": database upgrade failed: " + e);
            return false;
        }
    }

    /** Runs the statements of the script (split on GO lines) one by one. */
    protected void runScript(Connection con, String script) throws SQLException {
        // One statement object executes every part of the script in turn.
        try (Statement st = con.createStatement()) {
            for (String sql : TAbstractUpgrade.splitScript(script))
                st.execute(sql);
        }
    }

    protected short readUpgradeNumber(Connection con, String konfigNazwa) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(SQL_S_KONFIG)) {
            ps.setString(1, KONFIG_GRUPA);
            ps.setString(2, konfigNazwa);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row or a null or blank value gives the initial number; a non-numeric
                // or out-of-range value throws `NumberFormatException`, which `upgradeDatabase`
                // reports as a failed run.
                if (rs.next() && rs.getString(1) != null && !rs.getString(1).trim().isEmpty())
                    return Short.parseShort(rs.getString(1).trim());
            }
        }
        return getInitUpgradeNumber();
    }

    protected void writeUpgradeNumber(Connection con, String konfigNazwa, short number) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(SQL_U_KONFIG)) {
            ps.setString(1, Short.toString(number));
            ps.setString(2, KONFIG_GRUPA);
            ps.setString(3, konfigNazwa);
            // The update comes first; when no row matched, the row does not exist yet and is
            // inserted below.
            if (ps.executeUpdate() > 0)
                return;
        }
        try (PreparedStatement ps = con.prepareStatement(SQL_I_KONFIG)) {
            ps.setString(1, KONFIG_GRUPA);
            ps.setString(2, konfigNazwa);
            ps.setString(3, Short.toString(number));
            ps.executeUpdate();
        }
    }

    /**
     * Shows the run as the upgrade task: a TaskLog row with a TaskLogDetail row per upgrade. A
     * failure here only stops the logging, never the upgrade.
     */
    private class TTaskLogWriter {
        private final Connection con;
        /**
         * `taskId` and `taskLogId` stay null until `start` stores them.
         */
        private Long taskId;
        private Long taskLogId;
        private boolean started;
        /**
         * Set by `fail`; after that, `detail` and `finish` do nothing.
         */
        private boolean broken;

        TTaskLogWriter(Connection con) {
            this.con = con;
        }

        boolean started() {
            return started;
        }

        void start() {
            // Set before any SQL runs, so a failed start is not retried for each later upgrade.
            started = true;
            try {
                try (PreparedStatement ps = con.prepareStatement(SQL_S_TASK)) {
                    ps.setShort(1, getUpgradeTaskValue());
                    ps.setShort(2, getTypObiektu());
                    try (ResultSet rs = ps.executeQuery()) {
                        // If several Task rows match, the first one returned is used.
                        if (rs.next())
                            taskId = rs.getLong(1);
                    }
                }
                if (taskId == null) {
                    try (PreparedStatement ps = con.prepareStatement(SQL_I_TASK, Statement.RETURN_GENERATED_KEYS)) {
                        ps.setShort(1, getUpgradeTaskValue());
                        ps.setShort(2, getTypObiektu());
                        ps.setString(3, getUpgradeTaskStringValue());
                        ps.executeUpdate();
                        taskId = generatedKey(ps);
                    }
                }
                try (PreparedStatement ps = con.prepareStatement(SQL_I_TASKLOG, Statement.RETURN_GENERATED_KEYS)) {
                    ps.setLong(1, taskId);
                    ps.setString(2, getUpgradeTaskStringValue());
                    ps.setTimestamp(3, now());
                    // The status stays in progress until `finish` replaces it with `OK` or `BLAD`.
                    ps.setShort(4, TTaskLog.TStatus.W_TRAKCIE.getValue());
                    ps.setString(5, getAppName() + " " + getAppVersion());
                    ps.executeUpdate();
                    taskLogId = generatedKey(ps);
                }
            } catch (SQLException e) {
                fail(e);
            }
        }

        void detail(String opis) {
            if (broken || taskLogId == null)
                return;
            try (PreparedStatement ps = con.prepareStatement(SQL_I_TASKLOGDETAIL)) {
                ps.setLong(1, taskLogId);
                ps.setString(2, getUpgradeTaskStringValue());
                ps.setString(3, opis);
                ps.setTimestamp(4, now());
                ps.executeUpdate();
            } catch (SQLException e) {
                fail(e);
            }
        }

        void finish(boolean ok, String opis) {
            if (broken || taskLogId == null)
                return;
            Short status = ok ? TTaskLog.TStatus.OK.getValue() : TTaskLog.TStatus.BLAD.getValue();
            try {
                // The TaskLog row is closed first, then the Task row gets the same time and status
                // as its last run.
                try (PreparedStatement ps = con.prepareStatement(SQL_U_TASKLOG)) {
                    ps.setTimestamp(1, now());
                    ps.setShort(2, status);
                    ps.setString(3, opis);
                    ps.setLong(4, taskLogId);
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = con.prepareStatement(SQL_U_TASK)) {
                    ps.setTimestamp(1, now());
                    ps.setShort(2, status);
                    ps.setLong(3, taskId);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                fail(e);
            }
        }

        private void fail(SQLException e) {
            // Only logging stops; `upgradeDatabase` carries on with the upgrades.
            broken = true;
            System.err.println("Upgrade task log: " + e.getMessage());
        }
    }

    private static Long generatedKey(PreparedStatement ps) throws SQLException {
        try (ResultSet rs = ps.getGeneratedKeys()) {
            // The first column of the first generated key, or null when the driver returns none.
            return rs.next() ? rs.getLong(1) : null;
        }
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
