/*
 * Logs in, then reopens the window UI with the same HTTP session so it runs as the logged-in
 * browser, and reads which report header the viewer's primary filter binds. The second half saves
 * a shortcut through the main UI's desktop, which adds a RapKonfig row. The test finds that row by
 * its description, opens its id, and the row is deleted again in tearDown. The last test parses
 * URL parameters from a mocked request.
 */
package eu.galnolix.pcraporty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.UI;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** The report window UI opens the viewer of the URL's view; a saved shortcut's id runs it at once, a bare view does not. */
public class TPCRaportyWindowUITest {

    /**
     * A description no real shortcut uses, so the cleanup deletes only rows this test saved.
     */
    private static final String NAME = "TPCRaportyWindowUITest-shortcut";
    private final TJPADatabase db = TestEnv.magazyn();

    @After
    public void tearDown() {
        TestUi.done();
        // Runs even when the test fails, so a saved shortcut does not pile up across runs.
        db.executeNativeQuery("DELETE FROM RapKonfig WHERE Opis = ?1", NAME);
    }

    @Test
    public void viewOpensItsViewerAndAShortcutIdRunsIt() throws Exception {
        TestUi.login("kierownik", "kierownik", "magazyn");
        // This HTTP session stands for the browser; opening the next URLs with it keeps the login.
        HttpSession browser = TestUi.lastHttpSession();
        UI ui = TestUi.open(browser, "/raport?view=20");
        assertTrue(ui instanceof TPCRaportyWindowUI);
        IReportViewer viewer = (IReportViewer) ui.getContent();
        assertEquals(viewer.getReportTitle(), TestUi.pageTitle());
        // -100 bound by the filter marks the empty report: a bare view does not start a run.
        assertEquals(-100L, shownHeader(ui)); // the empty report: nothing ran

        TestUi.open(browser, "/");
        TestUi.select("Pulpit", "Nowy skrót", "Zbiorcze zestawienie sprzedaży");
        TestUi.set("Nazwa:", NAME);
        TestUi.click("Zapisz");
        // MAX picks the newest row if the description is found more than once.
        Object id = db.getNativeQuerySingleResult("SELECT MAX(RapKonfigId) FROM RapKonfig WHERE Opis = ?1", NAME);
        ui = TestUi.open(browser, "/raport?view=3&id=" + id);
        assertTrue(ui.getContent() instanceof IReportViewer);
        // Polls for at most 300 × 100 ms = 30 s. Each round locks and unlocks the VaadinSession,
        // so work that holds the lock finishes before the next read.
        TestUi.done(); // the browser polls until the background run shows its header
        for (int i = 0; i < 300 && shownHeader(ui) == null; i++) {
            Thread.sleep(100);
            ui.getSession().lock();
            ui.getSession().unlock();
        }
        assertTrue(((Number) shownHeader(ui)).longValue() > 0);
    }

    /** The report header id the viewer's table shows (-100: the empty report), null before any. */
    private static Object shownHeader(UI ui) {
        List<Object> params = new ArrayList<Object>();
        // getJpql appends the filter's bound values to params; the first one is the header id.
        // With no filter, nothing is appended.
        IJPQLFilter f = ((TAbstractViewModule) ui.getContent()).getPrimaryFilter();
        if (f != null)
            f.getJpql("e", params);
        // No bound value means no report has been shown yet.
        return params.isEmpty() ? null : params.get(0);
    }

    @Test
    public void urlParamsAreParsedAndBadNumbersDropped() {
        VaadinRequest r = mock(VaadinRequest.class);
        when(r.getParameter("view")).thenReturn("8");
        // "x1" is not a number, so the id is dropped to null instead of throwing.
        when(r.getParameter("id")).thenReturn("x1");
        // Both rap_mar_obr (7) and rapId (5) are present; the header id comes from rap_mar_obr,
        // and rapId's 5 is ignored.
        when(r.getParameter("rap_mar_obr")).thenReturn("7");
        when(r.getParameter("rapId")).thenReturn("5");
        when(r.getParameter("sklepId")).thenReturn("12");
        TUriParams p = new TUriParams();
        p.setFromRequest(r);
        assertEquals(TUiView.findById(8), p.getUiView());
        assertEquals(null, p.getRapKonfigId());
        assertEquals(Long.valueOf(7), p.getRapHeaderId());
        assertEquals(Long.valueOf(12), p.getSklepId());
        // The unset id is left out, and the header id is written back under the name rapId.
        assertEquals("view=8&rapId=7&sklepId=12", p.getAsUrlParams());
    }
}
