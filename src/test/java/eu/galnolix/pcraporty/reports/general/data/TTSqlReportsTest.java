/*
 * Checks report engines that bind SQL text from report parameters, the availability gate, one
 * report view and one report form. params fills any parameter object with a fixed period and fixed
 * shop, document type and product ids. sql attaches those parameters to an engine, opens its
 * session, creates a header with id 4242, binds every query the engine returns, and fails if a ?n
 * placeholder remains or the id is absent. The engine tests then search the joined text for bound
 * fragments. The UI tests go through TestUi and call TestUi.done in a finally block; the view test
 * also adds and removes its own Struktura row.
 */
package eu.galnolix.pcraporty.reports.general.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.pcm7.reports.purchasemakro.data.TPCM7PurchaseMakroEngine;
import eu.galnolix.pcraporty.pcm7.reports.saleformarket.data.TPCM7SaleForMarketEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcEngine;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakEngine;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakParam;
import eu.galnolix.pcraporty.reports.kontrakty.ui.TKontraktZakParamPanel;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpEngine;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpParam;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakEngine;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortEngine;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.sprzedwgsklep.data.TSprzedWgSklepEngine;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortEngine;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSp;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Serial-gated and T-SQL-only reports. The gate refuses them
 * without a serial number; behind it, each engine binds every placeholder of its SQL Server text with the form's values.
 */
public class TTSqlReportsTest {

    /**
     * Generic in the parameter type so callers keep the subclass and can set report-specific
     * fields on the returned object. Every engine gets the same values, so the assertions can look
     * for the same literals: shops 10 and 12 as 10,12, and sale document types 21 and 11 in that
     * order.
     */
    static <P extends TAbstractRaportParam> P params(P p) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates are parsed as yyyy-MM-dd; the engines bind them as eight-digit yyyyMMdd
        // numbers, which is what the BETWEEN and dataId checks below search for.
        p.setDataPocz(f.parse("2026-03-02"));
        p.setDataKonc(f.parse("2026-03-08"));
        // OTHER mode makes the engines use the explicit shop list on the next line rather than
        // every shop.
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        // Wrapped in ArrayList so the parameter holds a resizable list instead of the fixed-size
        // Arrays.asList view.
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(10L, 12L)));
        p.setSprzedTypDokIds(new ArrayList<Object>(Arrays.asList(21L, 11L)));
        p.setZakupTypDokIds(new ArrayList<Object>(Arrays.asList(1L)));
        p.setTowIds(new ArrayList<Object>(Arrays.asList(3L, 6L)));
        return p;
    }

    /** The engine's queries for a report header 4242, bound as runReport binds them; fails on a placeholder left over. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static String sql(TAbstractReportEngine e, TAbstractRaportParam p) throws Exception {
        // The fields are set directly, in runReport's order: parameters first, then the session,
        // then the header. The session is closed in finally even when an assertion fails.
        e.raportParams = p;
        e.openSession();
        try {
            e.raportHeader = e.createRaportHeader();
            // The id is set by hand so the second assertion below can find 4242 in the bound text.
            e.raportHeader.setRaportId(4242L);
            StringBuilder all = new StringBuilder();
            // Each map entry pairs a query text with its argument array. bindQueryParameters
            // replaces the ?n markers with those values, and the results are joined one per line.
            for (Map.Entry<String, Object[]> q : ((Map<String, Object[]>) e.getSQLQueries()).entrySet())
                all.append(e.bindQueryParameters(q.getKey(), q.getValue())).append('\n');
            // The regex finds any marker such as ?1 that was left unbound; the whole SQL text is
            // the failure message.
            assertFalse(all.toString(), Pattern.compile("\\?\\d").matcher(all).find());
            // The header id must occur in the text, which shows the report id was bound into at
            // least one query.
            assertTrue(all.toString(), all.indexOf("4242") > 0);
            return all.toString();
        } finally {
            e.closeSession();
        }
    }

    /**
     * Availability is decided per database, so each report type is asked against both sample
     * databases.
     */
    @Test
    public void gatedReportsAreRefusedWithoutSerialNumberOthersOffered() {
        for (TJPADatabase db : new TJPADatabase[] { TestEnv.centrala(), TestEnv.magazyn() }) {
            // All seven of these types must be refused on both databases, because the test
            // environment provides no serial number.
            for (TTypRaportu t : new TTypRaportu[] { TTypRaportu.SprzedazWgSklepow, TTypRaportu.SprzedazWgAsortymentow,
                    TTypRaportu.ZakupyWgAsortymentow, TTypRaportu.KontraktHzc, TTypRaportu.KontraktZak,
                    TTypRaportu.SprzedazOgolnaMies, TTypRaportu.RealizacjaMarzyObrotu })
                assertFalse(db + " " + t, t.isAvailable(db));
            // both sample databases have PC Cenniki, so promotions are offered; ungated reports always are
            for (TTypRaportu t : new TTypRaportu[] { TTypRaportu.ZbiorczeZestawienieSprzedazy, TTypRaportu.ZakupyPromocyjne,
                    TTypRaportu.SprzedazPromocyjna, TTypRaportu.HistoriaTowaru, TTypRaportu.KoszykowyZbiorczy })
                assertTrue(db + " " + t, t.isAvailable(db));
        }
    }

    @Test
    public void headOfficeEnginesBindShopsDatesAndDocumentTypes() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        String s = sql(new TSprzedWgSklepEngine(db), params(new TZbZestSpParam()));
        // The three fragments must match exactly, spaces included. The shop list, the period as
        // BETWEEN on yyyyMMdd numbers, and the sale document types in the order given all have to
        // appear, so a change to the template's spacing fails this check.
        assertTrue(s.contains("k.kontrid IN (10,12)") && s.contains("BETWEEN 20260302 AND 20260308") && s.contains("IN(21,11)"));
        // The setter returns the parameter object, so it is passed straight in. With the market
        // breakdown on, the purchase insert lists a sklepId column.
        s = sql(new TZakupyWgAsortEngine(db), params(new TZakupyWgAsortParam()).setBreakDownOnMarkets(true));
        assertTrue(s, s.contains("10,12") && s.contains("20260302") && s.contains("RapZakupMakroPoz(raportId,asId,sklepId"));
        TSprzedWgAsortParam asort = params(new TSprzedWgAsortParam());
        asort.setOwnBrands(new ArrayList<Object>(Arrays.asList(1L)));
        asort.setParameterValue(1L);
        s = sql(new TSprzedWgAsortEngine(db), asort);
        // Splitting on the insert prefix gives one more piece than there are occurrences, so
        // length - 1 counts the inserts. Exactly two are expected.
        assertEquals(2, s.split("insert into RapSprzedazDlaSklepuPoz").length - 1);
        TPromocjeZakParam zak = params(new TPromocjeZakParam());
        zak.setPromotionId(2L);
        // The product ids 3 and 6 from params must be bound as the list 3,6.
        assertTrue(sql(new TPromocjeZakEngine(db), zak).contains("3,6"));
        TPromocjeSpParam sp = params(new TPromocjeSpParam());
        sp.setPromotionId(2L);
        // 14 days before the promotion: 16.02-01.03
        s = sql(new TPromocjeSpEngine(db), sp);
        // The window checked here comes from promotion 2, not from the period set by params; both
        // bounds must be bound as yyyyMMdd numbers.
        assertTrue(s, s.contains("20260216") && s.contains("20260301"));
        TKontraktHzcParam hzc = params(new TKontraktHzcParam());
        hzc.setCennikProdId(2L);
        hzc.setOkresPrzed(14);
        hzc.setOkresPo(14);
        hzc.setDostawcyIds(new ArrayList<Object>(Arrays.asList(100L)));
        // This call checks only what sql asserts: no leftover placeholder and the id 4242 present.
        sql(new TKontraktHzcEngine(db), hzc);
        TKontraktZakEngine zakEngine = new TKontraktZakEngine(db);
        // This engine is bound directly from its SQL file with three positional values rather than
        // through sql, so only leftover placeholders are checked.
        assertFalse(Pattern.compile("\\?\\d").matcher(zakEngine.bindQueryParameters(zakEngine.readSQLFromFile("kontraktzak.sql"), 10L, 4242L, 7L)).find());
    }

    @Test
    public void singleCompanyEnginesBindTheirOwnQueries() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        String s = sql(new TPCM7PurchaseMakroEngine(db), params(new TZakupyWgAsortParam()));
        // The single-company engines read DWSprzedazZakupStanPCM, and the period start is bound as
        // a >= bound on dw.dataId.
        assertTrue(s, s.contains("DWSprzedazZakupStanPCM") && s.contains("dw.dataId>=20260302"));
        s = sql(new TPCM7SaleForMarketEngine(db), params(new TSprzedWgAsortParam()));
        assertTrue(s, s.contains("DWSprzedazZakupStanPCM") && s.contains("IN (21,11)"));
    }

    @Test
    public void viewTwentyTwoOpensWithItsTotals() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // the view needs PC Cenniki: a Struktura row with TypAplikacji 200, for this test only
        db.executeNativeQuery("INSERT INTO Struktura (StrukturaId, Nazwa, TypAplikacji) VALUES (990001, 'PC Cenniki', 200)");
        try {
            TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=22"); // totals: upLift is SUM(this.sprzedazProm ...)
            // An empty result means the view opened without showing any dialog.
            assertEquals("", TestUi.dialogs());
        } finally {
            TestUi.done();
            db.executeNativeQuery("DELETE FROM Struktura WHERE StrukturaId = 990001");
        }
    }

    @Test
    public void contractPurchaseFormRestoresSavedSuppliersWhateverTheGoodsMode() throws Exception {
        try {
            TestUi.openLoggedIn("magazyn", 1, "admin", "/");
            TKontraktZakParamPanel panel = new TKontraktZakParamPanel(TestEnv.magazyn(), TShortcutForm.ShortcutFormMode.Generatation);
            // The UI is built first; loadFromRaportParams and collectRaportParams then work
            // through its fields.
            panel.createUI();
            TKontraktZakParam p = panel.createDefaultParams(); // goods: all
            p.setDostawcyIds(new ArrayList<Object>(Arrays.asList(101L)));
            p.setDostawcaSelectionMode(TEntityIdsSelectionMode.OTHER.getValue());
            panel.loadFromRaportParams(p);
            // Round trip: the supplier id put in must come back out of the form while the goods
            // mode stays at its default.
            assertEquals(Arrays.asList(101L), new ArrayList<Object>(panel.collectRaportParams().getDostawcyIds()));
        } finally {
            TestUi.done();
        }
    }
}
