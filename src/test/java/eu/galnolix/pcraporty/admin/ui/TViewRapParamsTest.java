/*
 * Edits application parameters in the settings subview, reaching each parameter's component
 * through the private fields map of TAbstractViewParams. One test checks that a non-numeric port
 * blocks the whole save and that a valid one stores both values. Another checks that a changed
 * shop classification asks before saving, and that declining leaves the parameter and the
 * CentralaUprGrupaSklepow rows unchanged. The last checks that leaving changed settings asks with
 * the module name in bold italic HTML. tearDown writes back the port and header values that were
 * read at the start.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.params.data.TParamPK;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.params.data.TParamUtil.TParamEnum;
import eu.galnolix.params.ui.TAbstractViewParams;
import eu.galnolix.params.ui.TAbstractViewParams.IParWartosc;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Application parameters edited in TViewRapParams are written and read back through TParamUtil; the shop classification asks first. */
public class TViewRapParamsTest {

    /**
     * Values read before editing; a null value was never read, and tearDown skips it.
     */
    private String header, port;

    @After
    public void tearDown() throws Exception {
        TestUi.done();
        TJPADatabase db = TestEnv.magazyn();
        if (port != null)
            TParamUtil.updateParamsValue(db, Collections.singletonMap(TParamEnum.pocztaPort, port));
        if (header != null)
            TParamUtil.updateParamsValue(db, Collections.singletonMap(TParamEnum.rsoNaglowekGlownegoDostawcy, header));
    }

    @Test
    public void parametersSavedInTheEditorAreReadBackAndABadPortIsRefused() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        header = TParamUtil.readValue(db, TParamEnum.rsoNaglowekGlownegoDostawcy);
        port = TParamUtil.readValue(db, TParamEnum.pocztaPort);
        TViewRapParams view = AdminUi.show(AdminUi.open("magazyn"), AdminSubviewId.ApplicationSettings, TViewRapParams.class);

        ((TextField) field(view, TParamEnum.pocztaPort)).setValue("25x");
        ((TextField) field(view, TParamEnum.rsoNaglowekGlownegoDostawcy)).setValue("Dostawca główny");
        TestUi.click("Zapisz");
        // The header was changed too, yet it stays as before, so one bad field stops the whole
        // save.
        assertEquals(port, TParamUtil.readValue(db, TParamEnum.pocztaPort)); // nothing saved with a bad port
        assertEquals(header, TParamUtil.readValue(db, TParamEnum.rsoNaglowekGlownegoDostawcy));

        ((TextField) field(view, TParamEnum.pocztaPort)).setValue("2525");
        TestUi.click("Zapisz");
        // readValueAsInt parses the stored text, so 2525 comes back as an Integer.
        assertEquals(Integer.valueOf(2525), TParamUtil.readValueAsInt(db, TParamEnum.pocztaPort));
        assertEquals("Dostawca główny", TParamUtil.readValue(db, TParamEnum.rsoNaglowekGlownegoDostawcy));
    }

    @Test
    public void changedShopClassificationAsksFirstAndNoSavesNothing() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        String klas = TParamUtil.readValue(db, TParamEnum.klasyfikacjaSklepow);
        // Row count of CentralaUprGrupaSklepow, compared again after the refusal.
        Object rights = db.getNativeQuerySingleResult("SELECT COUNT(*) FROM CentralaUprGrupaSklepow");
        TViewRapParams view = AdminUi.show(AdminUi.open("centrala"), AdminSubviewId.ApplicationSettings, TViewRapParams.class);
        // Picks 1 when the current value is "2" and 2 otherwise, so the new value always differs
        // from the stored one.
        Object other = "2".equals(klas) ? 1L : 2L; // another KthParam of the sample data
        ((com.vaadin.ui.AbstractField<Object>) field(view, TParamEnum.klasyfikacjaSklepow)).setValue(other);
        // With the key parameter changed, the view's exit question is its key-change message.
        assertEquals(view.getKeyParModifiedMessage(), view.getExitConditionalQuestion());
        TestUi.click("Zapisz");
        // Declining the question must leave both the parameter and the rights table as they were.
        TestUi.click("Nie");
        assertEquals(klas, TParamUtil.readValue(db, TParamEnum.klasyfikacjaSklepow));
        assertEquals(rights, db.getNativeQuerySingleResult("SELECT COUNT(*) FROM CentralaUprGrupaSklepow"));
    }

    @Test
    public void leavingChangedParametersAsksWithTheModuleNameInBold() throws Exception {
        // Read only so that tearDown restores the port if the change gets saved.
        port = TParamUtil.readValue(TestEnv.magazyn(), TParamEnum.pocztaPort);
        TAdminViewer admin = AdminUi.open("magazyn");
        ((TextField) field(AdminUi.show(admin, AdminSubviewId.ApplicationSettings, TViewRapParams.class), TParamEnum.pocztaPort)).setValue("2526");
        // Switching subviews with an unsaved change brings up the leave question.
        admin.runNavigatorAction(admin.getNavigatorActionDescr(AdminSubviewId.ReportSchedules));
        Label question = null;
        // The question is found among all labels by the module name in bold italic markup; the
        // last match wins, and if none matches, question stays null.
        for (Label l : TestUi.findAll(Label.class))
            if (l.getValue().contains("<b><i>Parametry aplikacji</i></b>"))
                question = l;
        // The label must render HTML, otherwise the tags would show as text.
        assertEquals(ContentMode.HTML, question.getContentMode());
        TestUi.click("Nie");
    }

    @SuppressWarnings("unchecked")
    private static <T extends com.vaadin.ui.Component> T field(TViewRapParams view, TParamEnum p) throws Exception {
        // fields is private, so it is read by reflection; the map is keyed by each parameter's
        // TParamPK, and a parameter missing from it gives null for w.
        Field f = TAbstractViewParams.class.getDeclaredField("fields");
        f.setAccessible(true);
        IParWartosc w = ((Map<TParamPK, IParWartosc>) f.get(view)).get(p.getParamPK());
        return (T) w.getComponent();
    }
}
