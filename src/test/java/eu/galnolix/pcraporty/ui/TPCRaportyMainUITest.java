/*
 * Drives the main UI through TestUi's login and open helpers, then checks which content the UI
 * ends up showing, which dialogs it raised and which attributes it left in the session. The login
 * form counts as still showing when the content is no TDesktop and a "Zaloguj" button can be
 * found. A logged desktop is told apart by its exact class: TPCM7Desktop on magazyn, plain
 * TDesktop on centrala.
 */
package eu.galnolix.pcraporty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.UI;

import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.desktop.TDesktop;
import eu.galnolix.pcraporty.desktop.TPCM7Desktop;
import eu.galnolix.ui.TApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

/** The main UI's login form, the pass-through login and the desktop it opens on each kind of database. */
public class TPCRaportyMainUITest {

    /**
     * JUnit runs this after every test, failed ones included, so no UI state carries over to the
     * next test.
     */
    @After
    public void tearDown() {
        TestUi.done();
    }

    @Test
    public void rightPasswordOnMagazynOpensThePCM7Desktop() throws Exception {
        UI ui = TestUi.login("kierownik", "kierownik", "magazyn");
        assertTrue(ui.getContent() instanceof TPCM7Desktop);
        // An empty dialogs text means the successful login raised no dialog at all.
        assertEquals("", TestUi.dialogs());
        assertEquals("kierownik", ((TApplication) ui).getUserInfo().getUserName());
        // The connection name chosen in the form is stored in the session under
        // SESSION_CONNECTION.
        assertEquals("magazyn", ui.getSession().getAttribute(TApplication.SESSION_CONNECTION));
    }

    @Test
    public void wrongPasswordOrEmptyUserIsRefused() throws Exception {
        // Cases are a wrong password, an empty user name, and an unknown user with an empty
        // password; only the empty name expects its own message, so that check comes before the
        // password one.
        for (String[] c : new String[][] { { "kierownik", "zle" }, { "", "kierownik" }, { "nikt", "" } }) {
            UI ui = TestUi.login(c[0], c[1], "magazyn");
            assertNotDesktop(ui);
            assertTrue(TestUi.dialogs(), TestUi.dialogs().contains(c[0].isEmpty()
                    ? "Proszę podać nazwę użytkownika." : "Nieprawidłowy użytkownik lub hasło."));
        }
    }

    @Test
    public void hqDatabaseWithoutLicenceIsRefused() throws Exception {
        // The credentials are right, yet centrala holds no licence entry, so login stops and no
        // user info reaches the session.
        UI ui = TestUi.login("admin", "admin", "centrala");
        assertNotDesktop(ui);
        assertTrue(TestUi.dialogs(), TestUi.dialogs().contains("Brak licencji aplikacji PCRaporty"));
        assertNull(ui.getSession().getAttribute(TApplication.SESSION_USER_INFO));
    }

    @Test
    public void loggedSessionOnHqGetsTheHqDesktop() throws Exception {
        // openLoggedIn skips the form and starts from a session that is already logged in.
        UI ui = TestUi.openLoggedIn("centrala", 2, "kierownik", "/");
        assertTrue(ui instanceof TPCRaportyMainUI);
        // Comparing getClass rather than using instanceof rejects TPCM7Desktop, which is a
        // TDesktop too.
        assertEquals(TDesktop.class, ui.getContent().getClass());
    }

    private static void assertNotDesktop(UI ui) {
        assertFalse(ui.getContent() instanceof TDesktop);
        assertTrue(TestUi.find(com.vaadin.ui.Button.class, "Zaloguj") != null);
    }

    @Test
    public void passThroughLoginFromThePropertiesFileOpensTheDesktopAndTheView() throws Exception {
        // The file goes into the classpath root, resolved from getResource("/"), which is where
        // the UI reads pcraporty.properties when it opens.
        Path file = Paths.get(TPCRaportyMainUITest.class.getResource("/").toURI()).resolve("pcraporty.properties");
        UI ui;
        try {
            // ISO-8859-1 matches what java.util.Properties.load expects from a byte stream.
            Files.write(file, "db=magazyn\nuser=analityk\npswd=analityk\nview=3\n".getBytes(StandardCharsets.ISO_8859_1));
            ui = TestUi.open("/");
        } finally {
            // Deleted in finally so that a failing open cannot leave a pass-through login active
            // for later tests.
            Files.delete(file);
        }
        assertTrue(ui.getContent() instanceof TPCM7Desktop);
        assertEquals("analityk", ((TApplication) ui).getUserInfo().getUserName());
        // The response is JSON with escaped slashes, so backslashes are stripped before looking
        // for the window open of /raport?view=3 with target _blank.
        assertTrue(TestUi.lastResponse().replace("\\", "").contains("/raport?view=3\",\"name\":\"_blank\""));
    }
}
