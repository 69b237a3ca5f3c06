/*
 * Checks TPCRaportyUIProvider in two ways: by opening paths through TestUi and reading the class
 * of the UI created, and by calling getUIClass directly with a mocked request that carries only a
 * path. The static URL builders are tested after TestUi.open("/").
 */
package eu.galnolix.pcraporty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.UIClassSelectionEvent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.UI;

import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.tiles.ui.TTileNavigator;

import org.junit.After;
import org.junit.Test;

/** The UI provider maps exact paths to the UIs; no path serves the tile-tab UI. */
public class TPCRaportyUIProviderTest {

    @After
    public void tearDown() {
        TestUi.done();
    }

    @Test
    public void exactPathsGiveTheirUisAndOthersNone() throws Exception {
        assertEquals(TPCRaportyMainUI.class, TestUi.open("/").getClass());
        // The query string is not part of the path, so "/raport" gives the window UI whatever view
        // is asked for.
        assertEquals(TPCRaportyWindowUI.class, TestUi.open("/raport?view=3").getClass());
        assertEquals(TPCRaportyWindowUI.class, TestUi.open("/administracja?view=7").getClass());
        // A trailing slash, a subpath or an unknown name gives null, so paths match exactly and
        // not by prefix.
        for (String path : new String[] { "/raport/", "/administracja/", "/pulpit", "/TileTabUI", "/raport/x" })
            assertNull(path, uiClass(path));
    }

    @Test
    public void noPathServesTheTileTabUi() throws Exception {
        // Passes when the path has no UI or when its UI is not TileTabUI or a subclass of it.
        for (String path : new String[] { "/", "/raport", "/administracja", "/tile", "/kafelki", "/TileTabUI" })
            assertTrue(path, uiClass(path) == null || !TTileNavigator.TileTabUI.class.isAssignableFrom(uiClass(path)));
    }

    private static Class<? extends UI> uiClass(String path) {
        // Only the path info and the service are stubbed; the service is a bare mock.
        VaadinRequest r = mock(VaadinRequest.class);
        when(r.getPathInfo()).thenReturn(path);
        when(r.getService()).thenReturn(mock(com.vaadin.server.VaadinService.class));
        return new TPCRaportyUIProvider().getUIClass(new UIClassSelectionEvent(r));
    }

    @Test
    public void viewerAndAdminUrlsCarryTheParams() throws Exception {
        TestUi.open("/");
        TUriParams p = new TUriParams().setUiView(TUiView.findById(3)).setRapKonfigId(5L);
        // View 3 with RapKonfigId 5 must end in "/raport?view=3&id=5". Only the suffix is
        // compared, which leaves the host and context part out.
        assertTrue(TPCRaportyUIProvider.getRaportViewerUrl(p), TPCRaportyUIProvider.getRaportViewerUrl(p).endsWith("/raport?view=3&id=5"));
        p = new TUriParams().setUiView(TUiView.Administracja);
        assertTrue(TPCRaportyUIProvider.getAdministracjaUrl(p).endsWith("/administracja?view=7"));
    }
}
