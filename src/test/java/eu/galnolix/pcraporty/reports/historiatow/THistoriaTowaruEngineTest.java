/*
 * Runs the product-history engines for product 1 on both sample databases, checks the running
 * balance of each line, and drives view 20 through the Vaadin test UI. history builds parameters
 * for one shop or warehouse, calls runReport, and reads back the rows written under that report
 * id, ordered by date and line number. Each row gets a stock provider bound to a fresh JPA session
 * and the period start, and yields its document number with its closing quantity. The UI tests set
 * the user, connection and app version on the Vaadin session before opening the report page, and
 * tearDown releases the UI after every test.
 */
package eu.galnolix.pcraporty.reports.historiatow;

import static org.junit.Assert.assertEquals;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7ArticleHistoryEngine;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7HistoriaTowaruPoz;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7StanPoczProvider;
import eu.galnolix.pcraporty.reports.historiatow.data.TAbstractHistoriaTowaruPoz;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruEngine;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruPoz;
import eu.galnolix.pcraporty.reports.historiatow.data.TStanPoczPropertyProvider;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;

import javax.servlet.http.HttpSession;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Product history (view 20): document lines of one product with opening stock and running balance. */
public class THistoriaTowaruEngineTest {

    /**
     * Runs after each test, including ones that fail midway, so no UI state leaks into the next
     * test.
     */
    @After
    public void tearDown() {
        TestUi.done();
    }

    /** Runs the engine for product 1 in one shop/warehouse and gives "number:balance" per line, as the viewer shows them. */
    static List<String> history(TJPADatabase db, THistoriaTowaruEngine engine, Class<? extends TAbstractHistoriaTowaruPoz> type,
            TStanPoczPropertyProvider provider, long shop, String from, String to) throws Exception {
        THistoriaTowaruParam p = new THistoriaTowaruParam();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse(from));
        p.setDataKonc(f.parse(to));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(shop)));
        p.setTowIds(new ArrayList<Object>(Arrays.asList(1L)));
        // The first argument is null. The run writes rows under the engine's header, and those
        // rows are read back below by its id.
        engine.runReport(null, p);
        TJPASession session = db.createJPASession();
        try {
            // Rows compute their balance through the provider, so it needs a session and the
            // period start before getStanKoncIlosc is called.
            provider.setJPASession(session);
            provider.setDataPocz(p.getDataPocz());
            List<String> lines = new ArrayList<>();
            // Sorting by date and then by line number gives document order, the order in which the
            // balance runs.
            for (TAbstractHistoriaTowaruPoz r : db.<TAbstractHistoriaTowaruPoz>getEntityList(type,
                    TJPQLFilterFactory.equal(type, TAbstractHistoriaTowaruPoz.P_HEADER_ID, engine.getRaportHeader().getRaportId()),
                    new TJPQLSorter().addPropertySorter(type, "data", true).addPropertySorter(type, "nrPozycji", true))) {
                r.setPropertyProvider(provider);
                // intValue drops any fraction; the sample quantities are whole units.
                lines.add(r.getNrDok() + ":" + r.getStanKoncIlosc().intValue());
            }
            return lines;
        } finally {
            // The session is closed only after the loop, because every row's balance is read
            // through it.
            session.close();
        }
    }

    /**
     * Worked example: the opening stock is 24 - 1 = 23, ZW adds 1 to give 24, and PA takes 3 to
     * leave 21. Only lines inside the period are listed.
     */
    @Test
    public void headOfficeShopStartsFromStockBeforeThePeriod() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // shop 10, milk: PZ/1/2 +24 and PA/1/5 -1 before 6 Feb give 23; then ZW/1/11 +1, PA/1/6 -3
        assertEquals(Arrays.asList("ZW/1/11/2026:24", "PA/1/6/2026:21"), history(db, new THistoriaTowaruEngine(db),
                THistoriaTowaruPoz.class, new TStanPoczPropertyProvider(true), 10L, "2026-02-06", "2026-03-19"));
    }

    /**
     * Worked example: 36 - 1 = 35 at the start, then 35 + 1 = 36 after ZW and 36 - 3 = 33 after
     * PA. The period runs to the end of March, but no March line appears.
     */
    @Test
    public void singleCompanyWarehouseEndsAtStockOfThePeriodEnd() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // warehouse 1, milk: PZ/1/2 +36 and PA/1/5 -1 give 35; then ZW/1/11 +1, PA/1/6 -3; none in March
        assertEquals(Arrays.asList("ZW/1/11/2026:36", "PA/1/6/2026:33"), history(db, new TPCM7ArticleHistoryEngine(db),
                TPCM7HistoriaTowaruPoz.class, new TPCM7StanPoczProvider(true), 1L, "2026-02-06", "2026-03-31"));
    }

    @Test
    public void viewTwentyRefusesToRunWithoutAProduct() throws Exception {
        // The return value is not used; only the call's effect on the test environment is needed.
        TestEnv.magazyn();
        HttpSession s = TestUi.newHttpSession();
        TestUi.open(s, "/");
        // Set after the first page opens, so the report page loads as user 1 on the magazyn
        // connection with the full app version.
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(1, "admin"));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, "magazyn");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        TestUi.open(s, "/raport?view=20&theme=reindeer");
        // No product was selected, so running the report must show the product-required message
        // instead of results.
        TestUi.click("Wykonaj raport");
        assertTrue(TestUi.dialogs(), TestUi.dialogs().contains("Proszę wybrać towar!"));
    }

    @Test
    public void viewTwentyShowsAndRunsTheProductLeftByTheAnalyser() throws Exception {
        TestEnv.magazyn();
        HttpSession s = TestUi.newHttpSession();
        TestUi.open(s, "/");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(1, "admin"));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, "magazyn");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        // params as THDHistoriaTowaruLauncher leaves them for the analyser's "Historia towaru": milk in warehouse 1
        THistoriaTowaruParam p = new THistoriaTowaruParam().getDefault();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse("2026-02-06"));
        p.setDataKonc(f.parse("2026-03-31"));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSklepIds(Arrays.<Object>asList(1L));
        p.setTowIds(Arrays.<Object>asList(1L));
        // Stored in the Vaadin session under the parameter class name; the caption check below
        // shows that the view picks it up when it opens.
        VaadinSession.getCurrent().setAttribute(THistoriaTowaruParam.class.getName(), p);
        UI ui = TestUi.open(s, "/raport?view=20&theme=reindeer");
        // The caption text must match exactly, trailing space included.
        assertNotNull(TestUi.find(Button.class, "Wybrano: Mleko 3,2% 1l "));
        // The UI is released before polling, and the table is then read from this thread.
        TestUi.done();
        Table table = null;
        // Polls every 200 ms, for at most 20 seconds, until the table holds at least two rows.
        for (long until = System.currentTimeMillis() + 20000; (table == null || table.size() < 2) && System.currentTimeMillis() < until; Thread.sleep(200)) {
            // The session is locked while the UI content is read from outside a request thread, as
            // Vaadin requires.
            ui.getSession().lock();
            try {
                table = ((TAbstractViewModule) ui.getContent()).getTable();
            } finally {
                ui.getSession().unlock();
            }
        }
        assertEquals(2, table.size()); // ZW/1/11 and PA/1/6
    }
}
