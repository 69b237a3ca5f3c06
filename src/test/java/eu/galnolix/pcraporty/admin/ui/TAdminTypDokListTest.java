/*
 * Renames document type 1 on the magazyn connection and moves it to another category through the
 * admin list's edit form, then reads the DWTypDok row back to check both columns. The row's name
 * and category are read first so tearDown can write them back. tearDown skips that step when the
 * test failed before the name was read.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;

import org.junit.After;
import org.junit.Test;

/** A document type renamed and given a category in the admin list is stored with both. */
public class TAdminTypDokListTest {

    /**
     * Key of the DWTypDok row that is edited and then restored.
     */
    private static final long PZ = 1;
    private String name;
    private Object kat;

    @After
    public void tearDown() {
        TestUi.done();
        if (name != null)
            TestEnv.magazyn().executeNativeQuery("UPDATE DWTypDok SET Nazwa = ?1, KatId = ?2 WHERE TypDokId = ?3", name, kat, PZ);
    }

    @Test
    public void renamedDocumentTypeIsStoredWithItsCategory() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        name = (String) db.getNativeQuerySingleResult("SELECT Nazwa FROM DWTypDok WHERE TypDokId = ?1", PZ);
        kat = db.getNativeQuerySingleResult("SELECT KatId FROM DWTypDok WHERE TypDokId = ?1", PZ);
        TAdminTypDokList list = AdminUi.show(AdminUi.open("magazyn"), AdminSubviewId.DocTypes, TAdminTypDokList.class);
        assertTrue(list.getDataContainer().containsId(PZ));
        list.editItem(PZ);
        TestUi.set("Nazwa typu dokumentu", "Przyjęcie od dostawcy");
        // The largest category other than the current one always differs from it; with no other
        // category the query yields null and the longValue call below throws.
        Object otherKat = db.getNativeQuerySingleResult("SELECT MAX(KatId) FROM DWKat WHERE KatId <> ?1", kat);
        TestUi.set("Kategoria", ((Number) otherKat).longValue()); // the combo starts on the first category, not the type's
        TestUi.click("OK");
        assertEquals("Przyjęcie od dostawcy", db.getNativeQuerySingleResult("SELECT Nazwa FROM DWTypDok WHERE TypDokId = ?1", PZ));
        // Both sides go through String.valueOf, so the check holds whatever numeric class the
        // driver returns for KatId.
        assertEquals(String.valueOf(otherKat), String.valueOf(db.getNativeQuerySingleResult("SELECT KatId FROM DWTypDok WHERE TypDokId = ?1", PZ)));
    }
}
