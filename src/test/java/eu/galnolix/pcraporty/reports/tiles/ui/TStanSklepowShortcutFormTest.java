/*
 * Builds the shop-status shortcut form in chart mode from a set of tile settings, saves it through
 * the window's "Zapisz" button and reads the saved RapKonfig row back from "magazyn". The test
 * checks the row's report type, its view and its serialized settings. A new form loaded from that
 * entity must then report the same type. cleanUp deletes the row by its description after each
 * test.
 */
package eu.galnolix.pcraporty.reports.tiles.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.tiles.data.TAbstractTileSettings.TileValueToShow;
import eu.galnolix.pcraporty.reports.tiles.data.TSklepTileSettings;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import org.junit.After;
import org.junit.Test;

/** The shop-status shortcut saved as a chart (type 5, view 2) keeps its settings. */
public class TStanSklepowShortcutFormTest {

    @After
    public void cleanUp() {
        TestUi.done();
        // The row is deleted by its Opis because the test keeps no id for it.
        TestEnv.magazyn().executeNativeQuery("DELETE FROM RapKonfig WHERE Opis = 'Testowy wykres'");
    }

    @Test
    public void chartShortcutIsSavedAsTypeFiveAndLoadsBack() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TestUi.openLoggedIn("magazyn", 1, "admin", "/");
        // as the tile view's "save shortcut" opens it, with the view's settings
        TStanSklepowShortcutForm form = new TStanSklepowShortcutForm(TStanSklepowShortcutForm.StanSklepowPresentation.CHART);
        TSklepTileSettings current = new TSklepTileSettings();
        current.setHideEmpty(true);
        current.setValueToShow(TileValueToShow.IL_PAR);
        // The settings go into the form before it is shown, and the saved row must give back
        // hideEmpty true and IL_PAR.
        form.loadFromRaportParams(current);
        TApplication.getApp().showInSubWindow(form, false, true);
        TestUi.set("Nazwa:", "Testowy wykres");
        TestUi.click("Zapisz");
        // get(0) takes the first row with the description and throws IndexOutOfBoundsException if
        // the save wrote none.
        TRaportKonfig rk = (TRaportKonfig) db.getEntityList(TRaportKonfig.class,
                eu.galnolix.jpadb.TJPQLFilterFactory.equal(TRaportKonfig.class, "opis", "Testowy wykres"), null).get(0);
        assertEquals(TTypRaportu.StanSklepowWykres, rk.getTypRaportuAsEnum());
        assertEquals(TUiView.StanSklepowWykres, rk.getTypRaportuAsEnum().getUiView());
        // RaportParam holds the settings serialized with TObjectUtil, so deserializing gives a
        // TSklepTileSettings back.
        TSklepTileSettings s = (TSklepTileSettings) TObjectUtil.deserialize(rk.getRaportParam());
        assertTrue(s.isHideEmpty());
        assertEquals(TileValueToShow.IL_PAR, s.getValueToShow());
        // A form built without a presentation has to take its report type from the loaded entity.
        TStanSklepowShortcutForm again = new TStanSklepowShortcutForm();
        again.loadFromRaportKonfigEntity(rk);
        assertEquals(TTypRaportu.StanSklepowWykres, again.getTypRaportu());
    }
}
