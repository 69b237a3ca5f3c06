/*
 * Drives the ROM report and plan views through a Vaadin session built by TestUi and checks the
 * texts of their labels and error dialogs. Each data test inserts a February 2026 header with
 * insertFebruaryHeader and adds its rows with native SQL. It then reads the rendered label texts
 * through februaryLabels and deletes its rows in a finally block, the RapMarObr rows before their
 * header. open gives every view the same admin user, "centrala" connection and full version, and
 * tearDown runs after each test.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils;
import eu.galnolix.ui.TApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * ROM report (view 8) and ROM plans (view 10), opened behind the serial gate: the report shows the saved
 * month; the plan view reads its tree as it opens, through SQL Server's queries, which MariaDB refuses.
 */
public class TRomViewerTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, passing or failing, so TestUi.done is reached even when
        // an assertion throws.
        TestUi.done();
    }

    /**
     * Opens the root page first so that a Vaadin session is current, stores the user, connection
     * and version attributes in it, and then opens the requested URL in the same HTTP session.
     */
    static UI open(String url) throws Exception {
        HttpSession s = TestUi.newHttpSession();
        // This first request makes a Vaadin session current; VaadinSession.getCurrent() on the
        // following lines needs it to hold the attributes.
        TestUi.open(s, "/");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(1, "admin"));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, "centrala");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        // Reusing the HTTP session s makes the view opened here see the attributes just set.
        return TestUi.open(s, url);
    }

    @Test
    public void readDataShowsTheSavedNetworkRealisationOfTheChosenMonth() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TRapMarObrNaglowek h = insertFebruaryHeader(db);
        // One realisation row with turnover 1234.56, margin 345.67, margin percent 28.0 and 9
        // customers, tied to the header by its generated id.
        db.executeNativeQuery("INSERT INTO RapMarObr (RapMarObrNaglowekId, Obrot, ObrotNetto, Marza, MarzaProc, IloscKlientow) "
                + "VALUES (?1, 1234.56, 1100.00, 345.67, 28.0, 9)", h.getRapMarObrNaglowekId());
        // The finally block removes the inserted rows whether the assertions pass or not, so the
        // shared database goes back to how it was.
        try {
            List<String> labels = februaryLabels();
            int i = labels.indexOf("Realizacja");
            // The three labels after "Realizacja" hold margin percent, margin and turnover with a
            // comma as decimal separator: 28.0 shows as 28,00 and 1234.56 as 1234,56 once spaces
            // are stripped. The whole list is the failure message.
            assertEquals(labels.toString(), "[28,00, 345,67, 1234,56]", labels.subList(i + 1, i + 4).toString());
            // Spaces were stripped from every label, so the caption is looked up in its joined
            // form and the count is the label right after it.
            assertEquals("9", labels.get(labels.indexOf("Liczbaklientów") + 1));
        } finally {
            // The RapMarObr row names the header by RapMarObrNaglowekId, so it is deleted before
            // the header.
            db.executeNativeQuery("DELETE FROM RapMarObr WHERE RapMarObrNaglowekId = ?1", h.getRapMarObrNaglowekId());
            db.executeNativeQuery("DELETE FROM RapMarObrNaglowek WHERE RapMarObrNaglowekId = ?1", h.getRapMarObrNaglowekId());
        }
    }

    @Test
    public void dayPlanShowsThePlannedMarginPercentOfThePeriod() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TRapMarObrNaglowek h = insertFebruaryHeader(db);
        // The actual margin percent here is 30, so the expected 25,00 below can only come from the
        // plan row.
        db.executeNativeQuery("INSERT INTO RapMarObr (RapMarObrNaglowekId, Obrot, Marza, MarzaProc) VALUES (?1, 100, 30, 30)", h.getRapMarObrNaglowekId());
        // the network plan of February 2026; no day weights, so no time of the month has passed
        db.executeNativeQuery("INSERT INTO RapMarObrPlan (Rok, JednostkaAktualizacji, Opis, MarzaOgolem, ObrotOgolem, IloscKlientow) VALUES (2026, 2, 'rom test', 25, 10000, 0)");
        try {
            List<String> labels = februaryLabels();
            // The label after "Plannadzień" shows the plan's MarzaOgolem of 25 as 25,00.
            assertEquals(labels.toString(), "25,00", labels.get(labels.indexOf("Plannadzień") + 1));
        } finally {
            // The plan row carries no header id, so it is found by its Opis text.
            db.executeNativeQuery("DELETE FROM RapMarObrPlan WHERE Opis = 'rom test'");
            db.executeNativeQuery("DELETE FROM RapMarObr WHERE RapMarObrNaglowekId = ?1", h.getRapMarObrNaglowekId());
            db.executeNativeQuery("DELETE FROM RapMarObrNaglowek WHERE RapMarObrNaglowekId = ?1", h.getRapMarObrNaglowekId());
        }
    }

    @Test
    public void planTreeIsReadAsTheViewOpensThroughItsSqlServerQueries() throws Exception {
        // the plan tree's queries are SQL Server's (EXISTS (SELECT TOP 1 ...), an alias "rows"): refused here
        open("/raport?view=10&theme=reindeer");
        // The dialog texts are the failure message; the check passes only if the view put up a
        // dialog quoting the query on RapInneUpr while it opened.
        assertTrue(TestUi.dialogs(), TestUi.dialogs().contains("select top 1 * from RapInneUpr"));
    }

    /** A report header for February 2026 as the ROM generator saves it (the sample's period is a month). */
    private static TRapMarObrNaglowek insertFebruaryHeader(TJPADatabase db) {
        TRapMarObrNaglowek h = new TRapMarObrNaglowek();
        h.setOkres((short) 2);
        // Start and end dates come from TRapMarUtils for the same short arguments, so they agree
        // with the period set on the header.
        h.setDataPocz(TRapMarUtils.getDataPoczDlaOkresuIWartosci((short) 2, (short) 2026, (short) 2));
        h.setDataKonc(TRapMarUtils.getDataKoncDlaOkresuIWartosci((short) 2, (short) 2026, (short) 2));
        h.setDataOstAkt(new Date());
        // After the insert the header holds its RapMarObrNaglowekId, which callers pass to their
        // native SQL.
        db.insertEntity(h);
        return h;
    }

    /** Opens view 8, loads February 2026 and gives the texts of its labels without spaces. */
    private static List<String> februaryLabels() throws Exception {
        UI ui = open("/raport?view=8&theme=reindeer");
        // Selects February 2026. The TPeriodComboBox takes the item whose id reads "2", and every
        // other combo box takes the item "2026". Ids are compared as text, so numeric and string
        // ids both match.
        for (ComboBox c : TestUi.findAll(ComboBox.class))
            for (Object id : c.getItemIds())
                if (c instanceof TPeriodComboBox ? "2".equals(id + "") : "2026".equals(id + ""))
                    c.setValue(id);
        // The labels are read after this click, so they carry the data loaded for the chosen
        // month.
        TestUi.click("Wczytaj dane");
        List<String> labels = new ArrayList<>();
        // Removes ordinary whitespace, no-break space and narrow no-break space, which number
        // formats may use to group thousands, so "1 234,56" becomes "1234,56".
        for (Component c : TestUi.all(ui.getContent()))
            if (c instanceof Label)
                labels.add(String.valueOf(((Label) c).getValue()).replaceAll("[\\s\\u00a0\\u202f]", ""));
        return labels;
    }
}
