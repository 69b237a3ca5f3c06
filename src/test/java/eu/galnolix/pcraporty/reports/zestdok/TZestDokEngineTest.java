/*
 * Runs the document listing for a date range, optional supplier ids and a text to find, and
 * compares the listed document numbers with their net purchase values. runUntil builds the
 * parameters over all shops, runs the given engine and reads the rows saved under its header,
 * sorted by document number; run fixes the end date at 30 April 2026. Tests add texts or switch a
 * document inactive with native SQL and undo it in finally. One test opens view 15 with parameters
 * left in the session and polls its table.
 */
package eu.galnolix.pcraporty.reports.zestdok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.pcm7.reports.summarydoc.data.TPCM7SummaryDocEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Document listing (view 15) filtered by supplier and by "Zawierające tekst", HQ and single company. */
public class TZestDokEngineTest {

    @After
    public void tearDown() {
        TestUi.done();
    }

    static List<String> run(TJPADatabase db, TZestDokEngine engine, String from, String text, Object... suppliers) throws Exception {
        return runUntil(db, engine, from, "2026-04-30", text, suppliers);
    }

    static List<String> runUntil(TJPADatabase db, TZestDokEngine engine, String from, String to, String text, Object... suppliers) throws Exception {
        TZestDokParam p = new TZestDokParam().getDefault();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse(from));
        p.setDataKonc(f.parse(to));
        // ALL mode takes every shop or warehouse, so only dates, suppliers and text narrow the
        // list.
        p.setSklepChooseMode(TEntityIdsSelectionMode.ALL.getValue());
        // No supplier arguments give null contractor ids, not an empty list.
        p.setContractorIds(suppliers.length == 0 ? null : new ArrayList<>(Arrays.asList(suppliers)));
        p.setTextToFind(text);
        engine.runReport(null, p);
        List<String> docs = new ArrayList<>();
        // Ascending nrDok order gives the fixed order the expected lists use. Each entry is the
        // number and ZakupNetto at two places, e.g. "PZ/1/3/2026 619.20".
        for (TZestPozDok r : db.<TZestPozDok>getEntityList(TZestPozDok.class,
                TJPQLFilterFactory.equal(TZestPozDok.class, TZestPozDok.P_HEADER_ID, engine.getRaportHeader().getRaportId()),
                new TJPQLSorter().addPropertySorter(TZestPozDok.class, "nrDok", true)))
            docs.add(r.getNrDok() + " " + r.getZakupNetto().setScale(2));
        return docs;
    }

    @Test
    public void headOfficeListsOneSuppliersDocumentsAndThoseWithTheText() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // supplier Alfa (100) delivered PZ/x/3 and PZ/x/4 in March-April except PZ/3/4 (Gamma); WZ/1/12 went to Omega
        assertEquals(Arrays.asList("PZ/1/3/2026 619.20", "PZ/1/4/2026 417.60", "PZ/2/3/2026 417.60", "PZ/2/4/2026 194.40",
                "PZ/3/3/2026 194.40"), run(db, new TZestDokEngine(db), "2026-03-01", null, 100L));
        // A text of meaning 63 on shop 11's document 4. Searching for "FV" with no supplier then
        // finds that document alone, PZ/2/4/2026.
        db.executeNativeQuery("INSERT INTO SklepTekstDok (SklepId, SklepDokId, Znaczenie, Tekst) VALUES (11, 4, 63, 'FV 4711/2026')");
        try {
            assertEquals(Arrays.asList("PZ/2/4/2026 194.40"), run(db, new TZestDokEngine(db), "2026-03-01", "FV"));
        } finally {
            db.executeNativeQuery("DELETE FROM SklepTekstDok WHERE SklepId = 11 AND SklepDokId = 4 AND Znaczenie = 63");
        }
    }

    @Test
    public void singleCompanyListsWarehouseDocumentsOfTheSupplierWithTheText() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        db.executeNativeQuery("INSERT INTO TekstDok (DokId, Znaczenie, Tekst) VALUES (16, 63, 'FV 16/2026'), (24, 63, 'FV 24/2026')");
        try {
            // both carry "FV"; only PZ/2/16 is from supplier Alfa (100), WZ/2/24 went to Omega (300)
            assertEquals(Arrays.asList("PZ/2/16/2026 291.60"), run(db, new TPCM7SummaryDocEngine(db), "2026-03-01", "FV", 100L));
        } finally {
            db.executeNativeQuery("DELETE FROM TekstDok WHERE DokId IN (16, 24) AND Znaczenie = 63");
        }
    }

    @Test
    public void singleCompanyListsReceiptReturnsByTheirIssueDate() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // default "Data wystawienia" on MariaDB: the receipt returns ZW/1/11 and ZW/2/23 of 6 and 7 Feb
        List<String> docs = run(db, new TPCM7SummaryDocEngine(db), "2026-02-01", null);
        // containsAll, because the February list also holds other documents.
        assertTrue(docs.toString(), docs.containsAll(Arrays.asList("ZW/1/11/2026 2.40", "ZW/2/23/2026 13.40")));
    }

    @Test
    public void viewFifteenRunsOnlyTheProductOfTheParamsInTheSession() throws Exception {
        // Logging in first makes a Vaadin session current to hold the params set below.
        TestUi.openLoggedIn("magazyn", 1, "admin", "/");
        // as the analyser's "Zestawienie dokumentów" leaves them for row "Mag. Tarnów / Ser": warehouse 2, product 2, PZ
        TZestDokParam p = new TZestDokParam().getDefault();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse("2026-02-01"));
        p.setDataKonc(f.parse("2026-04-30"));
        p.setGroupByDocumentTypeAndDate(false);
        p.setBreakDownOnContractor(false);
        // Only the PZ component is asked for.
        p.setIngredientsIds(Arrays.asList(new Object[] { TPCMUtils.TRapSkladnikZestDok.PZ.getValue() }));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSklepIds(Arrays.asList(new Object[] { 2L }));
        p.setTowarChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setTowIds(Arrays.asList(new Object[] { 2L }));
        VaadinSession.getCurrent().setAttribute(TZestDokParam.class.getName(), p);
        // lastHttpSession reuses the login's HTTP session, so view 15 finds the params stored
        // under the class name.
        UI ui = TestUi.open(TestUi.lastHttpSession(), "/raport?view=15");
        TestUi.done();
        List<String> docs = new ArrayList<>();
        // Stops once any document number has been read or after 20 seconds; if nothing arrives,
        // the list stays empty and the assertion below fails.
        for (long until = System.currentTimeMillis() + 20000; docs.isEmpty() && System.currentTimeMillis() < until; Thread.sleep(200)) {
            ui.getSession().lock();
            try {
                Table t = ((TAbstractViewModule) ui.getContent()).getTable();
                for (Object id : t.getItemIds())
                    docs.add(String.valueOf(t.getContainerProperty(id, "nrDok").getValue()));
            } finally {
                ui.getSession().unlock();
            }
        }
        // only PZ/2/14 holds Ser (756.00 of its 928.80); PZ/2/15 and PZ/2/16 do not
        assertEquals(Arrays.asList("PZ/2/14/2026"), docs);
    }

    @Test
    public void singleCompanyListsTheDocumentsOfThePeriodsLastDay() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // the period ends on 3 Feb, the day of PZ/1/2 and PZ/2/14: documents are dated as days, so both are in
        List<String> docs = runUntil(db, new TPCM7SummaryDocEngine(db), "2026-02-02", "2026-02-03", null);
        assertTrue(docs.toString(), docs.containsAll(Arrays.asList("PZ/1/2/2026 306.00", "PZ/2/14/2026 928.80")));
    }

    @Test
    public void aPeriodStartingOnTheBODayEndsOnItsEnd() throws Exception {
        // the sample BO is dated 1 Feb, so February starts on the BO day; March and April documents stay out
        TJPADatabase db = TestEnv.magazyn();
        // The four February documents in number order; with the period ending 28 February, nothing
        // from March or April appears.
        assertEquals(Arrays.asList("PZ/1/2/2026 306.00", "PZ/2/14/2026 928.80", "ZW/1/11/2026 2.40", "ZW/2/23/2026 13.40"),
                runUntil(db, new TPCM7SummaryDocEngine(db), "2026-02-01", "2026-02-28", null));
    }

    @Test
    public void headOfficeShopsWithoutABOListTheFirstDaysDocuments() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // no active BO: the period starts on 2 March, the day of PZ/x/3
        db.executeNativeQuery("UPDATE SklepDok SET Aktywny = 0 WHERE TypDok = 14 AND SklepDokId = 1");
        // The BO document switched off above is switched back on in finally, so other tests still
        // see an active BO.
        try {
            // The same five documents as a 1 March start, since PZ/x/3 are dated 2 March.
            assertEquals(Arrays.asList("PZ/1/3/2026 619.20", "PZ/1/4/2026 417.60", "PZ/2/3/2026 417.60", "PZ/2/4/2026 194.40",
                    "PZ/3/3/2026 194.40"), run(db, new TZestDokEngine(db), "2026-03-02", null, 100L));
        } finally {
            db.executeNativeQuery("UPDATE SklepDok SET Aktywny = 1 WHERE TypDok = 14 AND SklepDokId = 1");
        }
    }
}
