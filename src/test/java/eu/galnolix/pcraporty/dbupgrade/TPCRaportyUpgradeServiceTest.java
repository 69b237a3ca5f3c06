/*
 * Runs two checks of the database upgrade scripts. The first builds a throwaway MariaDB schema
 * from copies of seven magazyn tables and marks it at upgrade 20335. It then runs the upgrade
 * service through mocked connection objects and checks that only 20336 and 20337 ran, in order,
 * with their log rows, their procedure and trigger, and the new number stored. The second parses
 * every defined upgrade script with regular expressions into a map from "kind name" to column
 * names. It requires the SQL Server and MariaDB maps to match for both kinds of database, and
 * checks each column the JPA entities map against the tables the scripts create.
 */
package eu.galnolix.pcraporty.dbupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgrade;
import eu.galnolix.pcmdb.upgrade.TUpgradeDescription;
import eu.galnolix.pcraporty.TestEnv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Session;

import org.junit.Test;

/** An upgrade run on MariaDB applies only the missing upgrades, in order, and records the number reached. */
public class TPCRaportyUpgradeServiceTest {

    private static final String DB = "test_pcr_upgrade";
    /**
     * Group 1 is the object kind, null for ALTER TABLE; group 2 is the name without a dbo. prefix;
     * group 3 is a column added by ALTER ... ADD. E.g. "ALTER TABLE dbo.Towar ADD Cena" gives
     * null, Towar, Cena, and "CREATE TABLE IF NOT EXISTS Task" gives TABLE, Task, null.
     */
    private static final Pattern CREATE = Pattern.compile("(?i)(?:CREATE (?:OR REPLACE )?(TABLE|VIEW|PROCEDURE|FUNCTION|TRIGGER)(?: IF NOT EXISTS)?|ALTER TABLE) (?:dbo\\.)?(\\w+)(?: ADD (?:COLUMN IF NOT EXISTS )?(\\w+))?");
    /**
     * A column definition is a line indented by exactly two spaces whose first word is not
     * PRIMARY, KEY, UNIQUE or CONSTRAINT; e.g. "  TaskId INT," yields TaskId.
     */
    private static final Pattern COLUMN = Pattern.compile("(?m)^  (?!PRIMARY |KEY |UNIQUE |CONSTRAINT )(\\w+) ");

    @Test
    public void runsOnlyTheMissingUpgradesInOrder() throws Exception {
        TestEnv.start(); // the scripts come from the web application's folder
        // Connects to the server without a default schema, so the test schema can be dropped and
        // created from here.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "pcr", "pcr");
                Statement st = c.createStatement()) {
            // Dropped first in case an earlier run left it behind.
            st.execute("DROP DATABASE IF EXISTS " + DB);
            st.execute("CREATE DATABASE " + DB);
            try {
                // a copy of the tables the last upgrades touch, at 20335 (one company database)
                for (String t : new String[] { "Konfig", "Task", "TaskLog", "TaskLogDetail", "Towar", "SklepTowar", "SklepKontr" })
                    st.execute("CREATE TABLE " + DB + "." + t + " LIKE magazyn." + t);
                // CREATE TABLE LIKE copies structure without rows, so Konfig needs this row to
                // place the schema at upgrade 20335.
                st.execute("INSERT INTO " + DB + ".Konfig (ParGrupa, ParNazwa, ParWartosc) VALUES ('Aplikacje', 'Upgrade_1', '20335')");

                // The mocks give the service only the schema's name, URL, login and dialect, and
                // the manager lists it as the only database.
                TJPADatabase db = mock(TJPADatabase.class);
                when(db.getConnectionName()).thenReturn(DB);
                when(db.getUrl()).thenReturn("jdbc:mariadb://127.0.0.1:3306/" + DB);
                when(db.getUserName()).thenReturn("pcr");
                when(db.getPswd()).thenReturn("pcr");
                when(db.isMariaDB()).thenReturn(true);
                IDbConnectionsManager manager = mock(IDbConnectionsManager.class);
                when(manager.getDatabases()).thenReturn(Collections.singletonList(db));
                TPCRaportyUpgradeService service = new TPCRaportyUpgradeService(manager, TestEnv.WEBAPP.toString());
                service.startUpgrades();
                // Blocks until the upgrade of that database is done, so the checks below see its
                // final state.
                service.waitForUpgrade(DB);

                assertEquals(Arrays.asList("20337"), column(st, "SELECT ParWartosc FROM " + DB + ".Konfig WHERE ParNazwa = 'Upgrade_1'"));
                List<String> done = column(st, "SELECT Opis FROM " + DB + ".TaskLogDetail ORDER BY TaskLogDetailId");
                // One TaskLogDetail row per upgrade that ran, read in id order.
                assertEquals(2, done.size());
                assertEquals(true, done.get(0).contains("20336") && done.get(1).contains("20337"));
                // 20336 made the procedure and 20337 the trigger; 20335 (reached before) did not run again
                assertEquals(Arrays.asList("dwDataAktualizuj"), column(st, "SELECT ROUTINE_NAME FROM information_schema.ROUTINES WHERE ROUTINE_SCHEMA = '" + DB + "'"));
                assertEquals(Arrays.asList("Towar_DWAsort"), column(st, "SELECT TRIGGER_NAME FROM information_schema.TRIGGERS WHERE TRIGGER_SCHEMA = '" + DB + "'"));
            } finally {
                st.execute("DROP DATABASE " + DB);
            }
        }
    }

    /** On SQL Server: its script slots create what the MariaDB ones do (tables with the same columns, all that the JPA entities map there; views, procedures, functions, triggers), on both kinds of database. */
    @Test
    public void sqlServerScriptsCreateTheMariaDBObjects() {
        // The JPA session is used only for the entity descriptors and is closed in finally.
        TJPASession se = TestEnv.magazyn().createJPASession();
        try {
            // Holds the SQL Server map of the last pass, the company database, for the column
            // check below; it is assigned inside the assertion so that it survives the loop.
            Map<String, Set<String>> sqlServer = null;
            for (boolean centrala : new boolean[] { true, false }) {
                Map<String, Set<String>> mariaDB = objects(true, centrala);
                mariaDB.remove("function getdate"); // built into SQL Server
                assertEquals(mariaDB, sqlServer = objects(false, centrala));
            }
            // Each field that any entity descriptor maps must exist in the table of that name that
            // the SQL Server scripts create; tables the scripts never create are skipped.
            for (ClassDescriptor d : se.getEntityManager().unwrap(Session.class).getDescriptors().values())
                for (DatabaseField f : d.getFields()) {
                    Set<String> columns = sqlServer.get("table " + f.getTableName().toLowerCase());
                    assertTrue(f.getQualifiedName(), columns == null || columns.contains(f.getName().toLowerCase()));
                }
        } finally {
            se.close();
        }
    }

    /** "kind name" of each object the scripts in src/main/webapp create, with the columns a table gets. */
    private static Map<String, Set<String>> objects(boolean mariaDB, boolean centrala) {
        Map<String, Set<String>> objects = new TreeMap<>();
        // The anonymous subclass replaces the script path with the development folder.
        TPCRaportyUpgrade upgrade = new TPCRaportyUpgrade(null) {
            @Override
            public String getRealPathToScripts() {
                return TAbstractUpgrade.SCRIPTS_FOLDER_DEV; // not TestEnv's copy, which keeps deleted files
            }
        };
        for (TUpgradeDescription u : upgrade.getDefinedUpgrades()) {
            String script = u.getScript(mariaDB, centrala);
            // A slot with no script contributes no statements.
            for (String sql : script == null ? Collections.<String>emptyList() : TAbstractUpgrade.splitScript(script)) {
                Matcher m = CREATE.matcher(sql);
                // Statements with no CREATE or ALTER TABLE the pattern recognises are skipped.
                if (!m.find())
                    continue;
                // ALTER TABLE statements are filed under "alter name", apart from "table name", so
                // their columns stay out of the entity column check.
                String kind = m.group(1) == null ? "alter" : m.group(1).toLowerCase();
                Set<String> columns = objects.computeIfAbsent(kind + " " + m.group(2).toLowerCase(), k -> new TreeSet<>());
                if (m.group(3) != null)
                    columns.add(m.group(3).toLowerCase());
                // Column lines are collected only for CREATE TABLE statements.
                for (Matcher c = COLUMN.matcher(sql); kind.equals("table") && c.find();)
                    columns.add(c.group(1).toLowerCase());
            }
        }
        return objects;
    }

    /**
     * Returns the first column of each result row as text, in row order.
     */
    private static List<String> column(Statement st, String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next())
                values.add(rs.getString(1));
        }
        return values;
    }
}
