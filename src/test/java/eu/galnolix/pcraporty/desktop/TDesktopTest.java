/*
 * Drives the desktop screen through the TestUi helpers against the magazyn test database, logging
 * in as kierownik or admin. Each test seeds RapKonfig rows, and optionally a RapSchedule row,
 * whose Opis starts with TAG. It then finds a tile by a Label whose value contains TAG plus the
 * name followed by '<'. It reaches that tile's checkbox or popup button by scanning the tile's
 * components. tearDown closes the UI and deletes every RapKonfig row with the prefix, so each test
 * starts without earlier shortcuts.
 */
package eu.galnolix.pcraporty.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.BrowserWindowOpener;
import com.vaadin.server.Extension;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.OptionGroup;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.ui.TApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.vaadin.hene.popupbutton.PopupButton;

/** The desktop's shortcut tiles, their menus and the main menu (on magazyn, user kierownik). */
public class TDesktopTest {

    /**
     * Prefix of every shortcut description the tests create; both tile() and the LIKE pattern in
     * tearDown rely on it.
     */
    private static final String TAG = "TDesktopTest-";
    private final TJPADatabase db = TestEnv.magazyn();

    @After
    public void tearDown() {
        TestUi.done();
        // The pattern TAG + '%' matches only descriptions that begin with the prefix.
        db.executeNativeQuery("DELETE FROM RapKonfig WHERE Opis LIKE ?1", TAG + "%");
    }

    /** A saved summary-sales shortcut (type 0) of user uzId; access 1 private, 2 public. */
    private long shortcut(String name, int uzId, int access, boolean scheduled) {
        // TypRaportu is fixed at 0, and Opis carries the prefix so tile() and tearDown can find
        // the row.
        db.executeNativeQuery("INSERT INTO RapKonfig (TypDostepu, Opis, TypRaportu, DataUtw, UzId) VALUES (?1, ?2, 0, NOW(), ?3)", access, TAG + name, uzId);
        // Reads the id back as the largest id with this exact description, so a name reused within
        // one test yields the newest row.
        long id = ((Number) db.getNativeQuerySingleResult("SELECT MAX(RapKonfigId) FROM RapKonfig WHERE Opis = ?1", TAG + name)).longValue();
        // A scheduled shortcut gets an inactive RapSchedule row (Aktywny 0); the first test
        // expects such a shortcut to have no tile.
        if (scheduled)
            db.executeNativeQuery("INSERT INTO RapSchedule (RapKonfigId, Aktywny) VALUES (?1, 0)", id);
        return id;
    }

    private static TDesktop desktop(String login) throws Exception {
        // Uses the login as both user name and password, and casts the UI content to TDesktop.
        return (TDesktop) TestUi.login(login, login, "magazyn").getContent();
    }

    private static TDesktopItem tile(String name) {
        // Matching on TAG + name + '<' keeps 'own1' from matching a tile named 'own10'. Returns
        // null when no tile shows the name, which the tests use to assert that a tile is hidden.
        for (TDesktopItem item : TestUi.findAll(TDesktopItem.class))
            for (Component c : TestUi.all(item))
                if (c instanceof Label && ((Label) c).getValue().contains(TAG + name + "<"))
                    return item;
        return null;
    }

    /**
     * Returns the first component of the given type inside the tile, or null; the tests treat it
     * as the tile's checkbox or menu button.
     */
    private static <T extends Component> T in(TDesktopItem item, Class<T> type) {
        for (Component c : TestUi.all(item))
            if (type.isInstance(c))
                return type.cast(c);
        return null;
    }

    private static void tileMenu(String name, String action) {
        in(tile(name), PopupButton.class).click();
        TestUi.click(action);
    }

    @Test
    public void tilesListUnscheduledShortcutsByTheChosenFilter() throws Exception {
        // User 2 is the id that kierownik's saved shortcut gets in the second test; user 1 owns
        // the public shortcut and the other user's private one.
        shortcut("mine", 2, 1, false);
        shortcut("public", 1, 2, false);
        shortcut("scheduled", 2, 1, true);
        shortcut("othersPrivate", 1, 1, false);
        desktop("kierownik");
        // By default only the user's own unscheduled shortcuts show, so the scheduled one has no
        // tile even though user 2 owns it.
        assertNotNull(tile("mine"));
        assertNull(tile("public"));
        assertNull(tile("scheduled"));
        // The filter option group has no caption, hence null; SHOW_PUBLIC_ID replaces the own
        // tiles with the public ones.
        TestUi.find(OptionGroup.class, null).setValue(TDesktop.DesktopAction.SHOW_PUBLIC_ID);
        assertNull(tile("mine"));
        assertNotNull(tile("public"));
        // This menu entry adds the own shortcuts while the public ones stay, yet another user's
        // private shortcut still gets no tile.
        TestUi.select("Pulpit", "Pokaż moje");
        assertNotNull(tile("mine"));
        assertNotNull(tile("public"));
        assertNull(tile("othersPrivate"));
    }

    @Test
    public void newShortcutIsSavedAndEditedFromItsTile() throws Exception {
        desktop("kierownik");
        TestUi.select("Pulpit", "Nowy skrót", "Zbiorcze zestawienie sprzedaży");
        TestUi.set("Nazwa:", TAG + "new");
        TestUi.click("Zapisz");
        // The saved shortcut must belong to user 2, be private (1), have type 0 and have its
        // report parameters stored.
        assertEquals(1, ((Number) db.getNativeQuerySingleResult(
                "SELECT COUNT(*) FROM RapKonfig WHERE Opis = ?1 AND UzId = 2 AND TypDostepu = 1 AND TypRaportu = 0 AND RaportParam IS NOT NULL", TAG + "new")).intValue());
        assertNotNull(tile("new"));
        tileMenu("new", "Edytuj");
        TestUi.set("Nazwa:", TAG + "edited");
        // The access type is passed as a short because the field takes that type; 2 is public.
        TestUi.set("Typ dostępu:", (short) 2);
        TestUi.click("Zapisz");
        assertEquals(2, ((Number) db.getNativeQuerySingleResult("SELECT TypDostepu FROM RapKonfig WHERE Opis = ?1", TAG + "edited")).intValue());
    }

    @Test
    public void runOpensOneTabPerTickedTile() throws Exception {
        long a = shortcut("a", 2, 1, false), b = shortcut("b", 2, 1, false);
        desktop("kierownik");
        TestUi.select("Pulpit", "Wykonaj zaznaczone");
        // With nothing ticked, the run action shows this message and opens no tab.
        assertTrue(TestUi.dialogs().contains("Proszę zaznaczyć raport do wykonania."));
        in(tile("a"), CheckBox.class).setValue(true);
        in(tile("b"), CheckBox.class).setValue(true);
        TestUi.select("Pulpit", "Wykonaj zaznaczone");
        List<String> opened = TestUi.opened();
        assertEquals(2, opened.size());
        // XOR requires the id to end exactly one of the two opened URLs, since the test does not
        // assume an order for the tabs.
        assertTrue(opened.get(0).endsWith("/raport?view=3&id=" + a) ^ opened.get(1).endsWith("/raport?view=3&id=" + a));
        assertTrue(opened.get(0).endsWith("/raport?view=3&id=" + b) ^ opened.get(1).endsWith("/raport?view=3&id=" + b));
        in(tile("a"), PopupButton.class).click();
        Button run = TestUi.find(Button.class, "Wykonaj");
        // The cast assumes every extension of the run button is a BrowserWindowOpener, each aimed
        // at this tile's report.
        for (Extension e : run.getExtensions())
            assertTrue(((BrowserWindowOpener) e).getUrl().endsWith("/raport?view=3&id=" + a));
    }

    private int count(String name) {
        return ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapKonfig WHERE Opis = ?1", TAG + name)).intValue();
    }

    @Test
    public void onlyTheOwnerOrAnAdminDeletesAfterConfirmation() throws Exception {
        shortcut("adminsPublic", 1, 2, false);
        shortcut("own1", 2, 1, false);
        shortcut("own2", 2, 1, false);
        desktop("kierownik");
        TestUi.find(OptionGroup.class, null).setValue(TDesktop.DesktopAction.SHOW_ALL);
        // kierownik is neither the owner nor an admin for user 1's public shortcut, so the delete
        // is refused with this message and the row stays.
        tileMenu("adminsPublic", "Usuń");
        assertTrue(TestUi.dialogs().contains("Konfigurację może usunąć tylko jej właściciel lub administrator"));
        assertEquals(1, count("adminsPublic"));
        // A fresh login restores the default view, which shows only the user's own shortcuts.
        TestUi.done();
        TDesktop desktop = desktop("kierownik");
        TestUi.select("Pulpit", "Zaznacz wszystkie");
        for (TDesktopItem item : TestUi.findAll(TDesktopItem.class))
            assertTrue(item.isChoosen());
        // mainMenu is read straight from the TDesktop field, which works because the test is in
        // the same package.
        desktop.mainMenu.open(0, 0); // right click on the tiles
        TestUi.click("Odznacz wszystkie");
        for (TDesktopItem item : TestUi.findAll(TDesktopItem.class))
            assertFalse(item.isChoosen());
        in(tile("own1"), CheckBox.class).setValue(true);
        in(tile("own2"), CheckBox.class).setValue(true);
        TestUi.select("Pulpit", "Usuń zaznaczone");
        // Deleting ticked tiles asks for confirmation first; only after 'Tak' are both rows and
        // their tiles gone.
        TestUi.click("Tak");
        assertEquals(0, count("own1") + count("own2"));
        assertNull(tile("own1"));
        TestUi.done();
        desktop("admin");
        TestUi.find(OptionGroup.class, null).setValue(TDesktop.DesktopAction.SHOW_ALL);
        // As admin, the same public shortcut is deleted once the deletion is confirmed.
        tileMenu("adminsPublic", "Usuń");
        TestUi.click("Tak");
        assertEquals(0, count("adminsPublic"));
    }

    @Test
    public void mainMenuAboutBoxLogoutAndAdminLinkForAdminsOnly() throws Exception {
        desktop("kierownik");
        // Non-admins get neither an Administracja menu nor an admin link under Raporty.
        assertNull(TestUi.menu("Administracja"));
        for (MenuBar.MenuItem i : TestUi.menu("Raporty").getChildren())
            assertFalse(i.getText().contains("/administracja"));
        assertTrue(TestUi.menu("Pomoc").getChildren().get(0).getText().contains("http://help.example/docs/manual.nsf"));
        TestUi.select("Pomoc", "O programie");
        // The dialogs text doubles as the assertion message, so a failure shows what the about box
        // held.
        assertTrue(TestUi.dialogs(), TestUi.dialogs().contains("Wersja: <b>"));
        // The session is kept before logout so that its user attribute can be checked on the same
        // session afterwards.
        com.vaadin.server.VaadinSession session = com.vaadin.ui.UI.getCurrent().getSession();
        TestUi.select("Wyloguj");
        assertNull(session.getAttribute(TApplication.SESSION_USER_INFO));
        TestUi.done();
        desktop("admin");
        boolean adminLink = false;
        // For admins, the admin view link sits among the top-level items of the first MenuBar.
        for (MenuBar.MenuItem i : TestUi.findAll(MenuBar.class).get(0).getItems())
            adminLink |= i.getText().contains("/administracja?view=7");
        assertTrue(adminLink);
    }

    private static String links(MenuBar.MenuItem parent) {
        // Joins the texts of the child items one per line, so contains and matches can search the
        // HTML of all links at once.
        StringBuilder sb = new StringBuilder();
        for (MenuBar.MenuItem i : parent.getChildren())
            sb.append(i.getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void reportMenusLinkToNewTabsOfTheirViews() throws Exception {
        desktop("kierownik");
        // Report links open in a new tab (target='_blank') and carry their view number in the URL.
        assertTrue(links(TestUi.menu("Raporty")).contains("/raport?view=20\" class=\"pcm-menu-item-link\"  target='_blank'"));
        // (?s) lets .* cross the newline separators; the link to view 1 must come before the link
        // to view 2.
        assertTrue(links(TestUi.menu("Raporty", "Stan magazynów")).matches("(?s).*/raport\\?view=1\".*/raport\\?view=2\".*"));
        assertNull(TestUi.menu("Raporty dla sieci odbiorców"));
        // On the centrala database the extra reports menu appears and the submenus differ.
        TestUi.openLoggedIn("centrala", 2, "kierownik", "/");
        assertNotNull(TestUi.menu("Raporty dla sieci odbiorców"));
        assertTrue(links(TestUi.menu("Raporty", "Stan sklepów")).contains("/raport?view=2\""));
        assertTrue(links(TestUi.menu("Raporty")).contains("/raport?view=3\""));
    }
}
