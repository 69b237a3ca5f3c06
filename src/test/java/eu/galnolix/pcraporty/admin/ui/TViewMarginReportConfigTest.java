/*
 * Adds a notification recipient in the margin-report config subview on centrala. The address goes
 * into the email window's text fields, shop 12 is selected in the shop lookup, and OK returns to
 * the view, which must then report changes. After Zapisz the table must have one more row, with
 * CalaSiec 0 and the Sklepy column deserializing to the single id 12. tearDown deletes the rows
 * with the test address.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;

import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.rom.data.TRomSklepySelectionList;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportConfig;
import eu.galnolix.ui.TShowLookupLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** A ROM notification recipient for shop 12 is stored by Zapisz, which rewrites all RapPowiadomienie rows. */
public class TViewMarginReportConfigTest {

    /**
     * Address typed into the form; tearDown also uses it as the cleanup key.
     */
    private static final String EMAIL = "j48@test.local";

    @After
    public void tearDown() {
        TestUi.done();
        TestEnv.centrala().executeNativeQuery("DELETE FROM RapPowiadomienie WHERE Email = ?1", EMAIL);
    }

    @Test
    public void recipientForOneShopIsSaved() throws Exception {
        TAdminViewer admin = AdminUi.open("centrala");
        admin.navigateTo(AdminSubviewId.RomNotifications); // the navigator shows it with ROM only
        TViewMarginReportConfig config = (TViewMarginReportConfig) admin.currentSubview;
        // Row count taken before adding, compared with the count after Zapisz.
        int before = count();
        TestUi.click("Dodaj");
        // The window is found by caption among the UI's open windows; the last match wins.
        Window w = null;
        for (Window x : UI.getCurrent().getWindows())
            if ("Powiadomienie e-mail".equals(x.getCaption()))
                w = x;
        // Every text field of the window gets the address, since fields are found by type rather
        // than caption.
        for (Component c : TestUi.all(w))
            if (c instanceof TextField)
                ((TextField) c).setValue(EMAIL);
        for (Component c : TestUi.all(w))
            if (c instanceof TShowLookupLink)
                ((TShowLookupLink) c).click(); // the shop list opens in its own window
        TestUi.findAll(TRomSklepySelectionList.class).get(0).setSelectedIds(Collections.singleton(12L));
        // OK is pressed by caption within the email window found above.
        for (Component c : TestUi.all(w))
            if (c instanceof com.vaadin.ui.Button && "OK".equals(c.getCaption()))
                ((com.vaadin.ui.Button) c).click();
        assertEquals(true, config.isModified());
        TestUi.click("Zapisz");

        assertEquals(before + 1, count());
        assertEquals(0, ((Number) TestEnv.centrala().getNativeQuerySingleResult("SELECT CalaSiec FROM RapPowiadomienie WHERE Email = ?1", EMAIL)).intValue());
        // Sklepy holds a serialized collection of shop ids; TReportDeserializer turns it back into
        // a collection to compare with [12L].
        byte[] sklepy = (byte[]) TestEnv.centrala().getNativeQuerySingleResult("SELECT Sklepy FROM RapPowiadomienie WHERE Email = ?1", EMAIL);
        List<Object> ids = new ArrayList<Object>((java.util.Collection<?>) TReportDeserializer.deserialize(sklepy));
        assertEquals(Collections.singletonList((Object) 12L), ids);
    }

    private static int count() {
        return ((Number) TestEnv.centrala().getNativeQuerySingleResult("SELECT COUNT(*) FROM RapPowiadomienie")).intValue();
    }
}
