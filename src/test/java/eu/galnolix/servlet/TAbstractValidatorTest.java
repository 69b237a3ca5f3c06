/*
 * Calls the validator held by TServletGlobals on two test databases. Each database is checked
 * through both overloads: the TJPADatabase one, and a JDBC connection plus the connection name.
 * Both overloads must give the same outcome.
 */
package eu.galnolix.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;

import org.junit.Test;

/** The licence check refuses the HQ database, which requires it and holds no licence entry, and lets a single company through. */
public class TAbstractValidatorTest {

    /**
     * jdbc picks the overload; the JDBCEngine is opened either way and closed in finally.
     */
    private static void assertRefused(TJPADatabase db, boolean jdbc) {
        JDBCEngine engine = new JDBCEngine(db);
        try {
            if (jdbc)
                TServletGlobals.getValidator().checkParameters(engine.getJDBCConnection(), db.getConnectionName());
            else
                TServletGlobals.getValidator().checkParameters(db);
            // fail throws AssertionError, an Error, so the catch of Exception below does not
            // swallow it and the test fails.
            fail(db + " passed the licence check");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Brak licencji aplikacji PCRaporty"));
        } finally {
            engine.close();
        }
    }

    @Test
    public void databaseRequiringValidationWithoutLicenceIsRefused() throws Exception {
        TJPADatabase centrala = TestEnv.centrala();
        // Precondition: centrala has no PCRaportyWWW entry in the _ModulyDod group, so a refusal
        // can only come from the missing licence.
        assertEquals(0L, ((Number) centrala.getNativeQuerySingleResult(
                "SELECT COUNT(*) FROM Konfig WHERE ParGrupa = '_ModulyDod' AND ParNazwa LIKE 'PCRaportyWWW%'")).longValue());
        assertRefused(centrala, false);
        assertRefused(centrala, true);
    }

    @Test
    public void databaseNotRequiringValidationIsLetThrough() throws Exception {
        TJPADatabase magazyn = TestEnv.magazyn();
        // magazyn gives FULL_VERSION through the TJPADatabase overload, and again through JDBC
        // below.
        assertEquals(TAppVersionEnum.FULL_VERSION, TServletGlobals.getValidator().checkParameters(magazyn));
        JDBCEngine engine = new JDBCEngine(magazyn);
        try {
            assertEquals(TAppVersionEnum.FULL_VERSION, TServletGlobals.getValidator().checkParameters(engine.getJDBCConnection(), "magazyn"));
        } finally {
            engine.close();
        }
    }
}
