/*
 * Drives the privileges subview for user 2 on two connections. On centrala it grants the other
 * right whose shortcut is UPR_DOD_MOD_RAP_SQL_SKROT, saves, then logs the same user into a fresh
 * session and checks that the free-SQL menu entry appears. On magazyn it changes assortment rights
 * once through a cell editor and once through the column header, and checks the Typ column of
 * CennikUprAsort. tearDown removes the user's RapInneUpr rows and sets every CennikUprAsort row of
 * that user back to Typ 1.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vaadin.data.Container;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Table;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.model.TCentralaUprAsortPK;
import eu.galnolix.pcraporty.admin.data.TRapInneUpr;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.items.TItemUprawnienia;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** A right set in the privileges view is stored for that user, who then gets the free-SQL editor. */
public class TItemReportUprawnieniaTest {

    /**
     * UzId of the user whose rights are changed; each test selects this id in the first user list.
     */
    private static final long KIEROWNIK = 2;

    @After
    public void tearDown() {
        TestUi.done();
        TestEnv.centrala().executeNativeQuery("DELETE FROM RapInneUpr WHERE UzId = ?1", KIEROWNIK);
        TestEnv.magazyn().executeNativeQuery("UPDATE CennikUprAsort SET Typ = 1 WHERE UzId = ?1", KIEROWNIK);
    }

    @Test
    public void otherRightSetForAUserIsStoredAndShowsTheFreeSqlEditor() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TItemReportUprawnienia view = AdminUi.show(AdminUi.open("centrala"), AdminSubviewId.Priviliges, TItemReportUprawnienia.class);
        // Selecting the user in the first user list loads that user's rights into the view's
        // tables.
        TestUi.findAll(TItemUprawnienia.TViewUzytkownicy.class).get(0).selectItem(KIEROWNIK);
        Container other = (Container) view.otherPrivileges.getDataContainer();
        // The loop scans the other-rights container for the row whose shortcut column matches; the
        // last match wins, and right stays null when none does.
        Object right = null;
        for (Object id : other.getItemIds())
            if (TRapInneUpr.UPR_DOD_MOD_RAP_SQL_SKROT.equals(other.getItem(id).getItemProperty(TRapInneUpr.P_SKROT).getValue()))
                right = id;
        assertNotNull("no row " + TRapInneUpr.UPR_DOD_MOD_RAP_SQL_SKROT + " in " + other.getItemIds(), right);
        assertEquals(2, other.size()); // the three ROM plan rights are hidden without ROM
        // Setting the item property stands for ticking the box in that row; Zapisz then writes it
        // to RapInneUpr.
        other.getItem(right).getItemProperty(TRapInneUpr.P_JEST_AS_BOOLEAN).setValue(TEntity.TBoolean.TAK);
        TestUi.click("Zapisz");
        assertEquals(1, ((Number) db.getNativeQuerySingleResult("SELECT Jest FROM RapInneUpr WHERE UzId = ?1 AND Skrot = ?2",
                KIEROWNIK, TRapInneUpr.UPR_DOD_MOD_RAP_SQL_SKROT)).intValue());

        // A second HTTP session is logged in as the same user through the session attributes, as
        // AdminUi.open does for the admin; the second open then builds the main UI for that user.
        HttpSession s = TestUi.newHttpSession();
        TestUi.open(s, "/");
        VaadinSession vs = VaadinSession.getCurrent();
        vs.setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(KIEROWNIK, "kierownik"));
        vs.setAttribute(TApplication.SESSION_CONNECTION, "centrala");
        vs.setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        TestUi.open(s, "/");
        // menu returns null for an absent entry, as the next check shows, so a non-null result
        // proves the granted right adds the editor's entry.
        assertNotNull(TestUi.menu("Dowolny SQL", "Definiowanie raportów SQL"));
        assertNull(TestUi.menu("Dowolny SQL", "nothing"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void assortmentRightChangedInItsColumnIsSaved() throws Exception {
        AdminUi.show(AdminUi.open("magazyn"), AdminSubviewId.Priviliges, TItemReportUprawnienia.class);
        TestUi.findAll(TItemUprawnienia.TViewUzytkownicy.class).get(0).selectItem(KIEROWNIK);
        // the kierownik's ODCZYT to "Piwo jasne" (221) set to BRAK in the cell of the right's column
        TCentralaUprAsortPK pk = new TCentralaUprAsortPK();
        pk.setAsId(221L);
        pk.setUzId(KIEROWNIK);
        Table t = TestUi.find(TViewRapCentralaUprAsort.class, null).getTable();
        // The column's generator builds the editor for one row; called below with the key of
        // assortment 221 and user 2, it returns that row's field, and setting its value acts as
        // the user's choice.
        Table.ColumnGenerator cell = t.getColumnGenerator("typAsEnumReadOnly");
        assertNotNull("no editor in the column", cell);
        ((AbstractField<Object>) cell.generateCell(t, pk, "typAsEnumReadOnly")).setValue(TCentralaUprawnienia.TTypUprawnien.BRAK);
        TestUi.click("Zapisz");
        assertEquals(0, ((Number) TestEnv.magazyn().getNativeQuerySingleResult("SELECT Typ FROM CennikUprAsort WHERE UzId = ?1 AND AsId = 221", KIEROWNIK)).intValue());
    }

    @Test
    public void assortmentRightSetThroughTheColumnHeaderIsSaved() throws Exception {
        AdminUi.show(AdminUi.open("magazyn"), AdminSubviewId.Priviliges, TItemReportUprawnienia.class);
        TestUi.findAll(TItemUprawnienia.TViewUzytkownicy.class).get(0).selectItem(KIEROWNIK);
        // a click on the right's header opens its editor: its first choice BRAK for all visible rows (none selected)
        Table t = TestUi.find(TViewRapCentralaUprAsort.class, null).getTable();
        // Every header-click listener of the table is called directly with an event on the right's
        // column, as a real click would notify them.
        for (Object l : t.getListeners(Table.HeaderClickEvent.class))
            ((Table.HeaderClickListener) l).headerClick(new Table.HeaderClickEvent(t, "typAsEnumReadOnly", new MouseEventDetails()));
        TestUi.click("OK");
        TestUi.click("Zapisz");
        // MAX(Typ) of 0 means every row of the user was set to BRAK, not just one.
        assertEquals(0, ((Number) TestEnv.magazyn().getNativeQuerySingleResult("SELECT MAX(Typ) FROM CennikUprAsort WHERE UzId = ?1", KIEROWNIK)).intValue());
    }
}
