/*
 * Runs the summary sales statement on February 2026 documents through the HQ engine and the
 * single-company engine. It reads the saved rows by the report header id and checks net sales,
 * purchase value, baskets and end stock. february builds the shared parameters for one shop, with
 * or without a split by cashier. rows fetches the rows written under engine.getRaportHeader(), and
 * sum adds either sales or stock over them. Two tests open view 3, one with parameters left in the
 * session and one from a saved shortcut, and poll its table under the session lock.
 */
package eu.galnolix.pcraporty.reports.zbzestsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.pcm7.reports.zbzestsp.data.TPCM7ZbZestSpEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpEngine;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpPoz;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** Summary sales statement (view 3) on the sample documents of February 2026, HQ and single company. */
public class TZbZestSpEngineTest {

    @After
    public void tearDown() {
        TestUi.done();
    }

    static TZbZestSpParam february(long shopId, boolean perCashier) throws Exception {
        // Starts from getDefault and overrides dates, shop, document types, cashier split and
        // end-value option; every other setting keeps its default.
        TZbZestSpParam p = new TZbZestSpParam().getDefault();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse("2026-02-01"));
        // 28 February is the month's last day in 2026, so the whole month is covered.
        p.setDataKonc(f.parse("2026-02-28"));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        // OTHER mode with a single id limits the run to that shop or warehouse.
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(shopId)));
        // receipts (21) and returns to receipts (11), as the form's document type list sends them
        p.setSprzedTypDokIds(new ArrayList<Object>(Arrays.asList(21L, 11L)));
        p.setRozbNaKasjerow(perCashier);
        p.setWartKoncowaOpcja(TZbZestSpParam.WartKoncOpcja.TAK_CENA_DET);
        return p;
    }

    static List<TZbZestSpPoz> rows(TJPADatabase db, TZbZestSpEngine engine) {
        // Filtering by the header's RaportId keeps rows of earlier runs in the same database out
        // of the list.
        return db.getEntityList(TZbZestSpPoz.class,
                TJPQLFilterFactory.equal(TZbZestSpPoz.class, TZbZestSpPoz.P_RAPORT_ID, engine.getRaportHeader().getRaportId()), null);
    }

    /**
     * true sums WartMagNetto, false sums SpNetto; the sum starts at zero, so an empty list gives
     * 0.
     */
    static BigDecimal sum(List<TZbZestSpPoz> rows, boolean stock) {
        BigDecimal s = BigDecimal.ZERO;
        for (TZbZestSpPoz r : rows)
            s = s.add(stock ? r.getWartMagNetto() : r.getSpNetto());
        return s;
    }

    @Test
    public void headOfficeSplitByCashierGivesSalesLessReturnsAndEndStock() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TZbZestSpEngine engine = new TZbZestSpEngine(db);
        engine.runReport(null, february(10L, true));
        List<TZbZestSpPoz> rows = rows(db, engine);
        // shop 10: cashier 1 PA/1/5 12.40 net less ZW/1/11 3.20; cashier 2 PA/1/6 17.00; deliveries have no cashier
        for (TZbZestSpPoz r : rows) {
            assertEquals(10L, (long) r.getSklep().getKontrId());
            // Rows without a cashier are skipped only after the shop check above. Cashier 1 gets
            // 12.40 - 3.20 = 9.20 net and cashier 2 gets 17.00, each with one basket.
            if (r.getSklepUzytkownik() == null)
                continue;
            long cashier = r.getSklepUzytkownik().getPrimaryKey().getSklepUzId();
            // setScale(4) fixes the text form, so "9.2000" compares as a string whatever scale the
            // stored value had.
            assertEquals(cashier == 1 ? "9.2000" : "17.0000", r.getSpNetto().setScale(4).toPlainString());
            assertEquals(cashier == 1 ? "9.9400" : "18.0700", r.getSpBrutto().setScale(4).toPlainString());
            assertEquals(1, r.getIlKosz().intValue());
        }
        // compareTo ignores scale, so 26.20 matches 26.2000: 9.20 + 17.00.
        assertEquals(0, new BigDecimal("26.20").compareTo(sum(rows, false)));
        // end stock at purchase price: PZ/1/2 204.00 less 8.80 and 12.20 sold plus 2.40 returned
        assertEquals(0, new BigDecimal("185.40").compareTo(sum(rows, true)));
    }

    @Test
    public void singleCompanyWarehouseGivesOneRowWithBasketsAndEndStock() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TZbZestSpEngine engine = new TPCM7ZbZestSpEngine(db);
        engine.runReport(null, february(1L, false));
        List<TZbZestSpPoz> rows = rows(db, engine);
        // Without the cashier split, warehouse 1 yields a single row.
        assertEquals(1, rows.size());
        TZbZestSpPoz r = rows.get(0);
        // warehouse 1: PA/1/5 12.40 + PA/1/6 17.00 - ZW/1/11 3.20; purchase 8.80 + 12.20 - 2.40
        assertEquals(0, new BigDecimal("26.20").compareTo(r.getSpNetto()));
        assertEquals(0, new BigDecimal("18.60").compareTo(r.getSpWCenZak()));
        // Two baskets for the two receipts PA/1/5 and PA/1/6.
        assertEquals(2, r.getIlKosz().intValue());
        assertEquals(0, new BigDecimal("14.01").compareTo(r.getSrKoszBrutto()));
        // PZ/1/2 306.00 less 18.60 at purchase price
        assertEquals(0, new BigDecimal("287.40").compareTo(r.getWartMagNetto()));
    }

    @Test
    public void savedHeaderCarriesTheDescriptionOfTheParams() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        TZbZestSpEngine engine = new TPCM7ZbZestSpEngine(db);
        TZbZestSpParam p = february(1L, false);
        // The description set here must end up in the Opis column of this run's RapZbZestSp header
        // row.
        p.setRaportOpis("Sprzedaż luty 2026");
        engine.runReport(null, p);
        assertEquals("Sprzedaż luty 2026", db.getNativeQuerySingleResult("SELECT Opis FROM RapZbZestSp WHERE RaportId = ?1",
                engine.getRaportHeader().getRaportId()));
    }

    @Test
    public void viewThreeRunsTheParamsInTheSessionAndShowsTheRow() throws Exception {
        // Called only for its effect; the returned database is not used.
        TestEnv.magazyn();
        HttpSession s = TestUi.newHttpSession();
        TestUi.open(s, "/");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(1, "admin"));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, "magazyn");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        // params left in the session (as the DW context reports do) are loaded into the form and run at once
        VaadinSession.getCurrent().setAttribute(TZbZestSpParam.class.getName(), february(1L, false));
        UI ui = TestUi.open(s, "/raport?view=3&theme=reindeer");
        // The table fills after the view opens. The loop polls every 200 ms for up to 20 seconds
        // and reads the components only while holding the session lock.
        TestUi.done();
        Table table = null;
        for (long until = System.currentTimeMillis() + 20000; System.currentTimeMillis() < until; Thread.sleep(200)) {
            ui.getSession().lock();
            try {
                table = ((TAbstractViewModule) ui.getContent()).getTable();
                if (table != null && table.size() > 0)
                    break;
            } finally {
                ui.getSession().unlock();
            }
        }
        System.out.println("TABLE " + ui.getContent() + " " + (table == null ? null : table.size()));
        Object id = table.getItemIds().iterator().next();
        assertEquals(1, table.size());
        // The single row's spNetto must be 26.20, the same as the engine test for warehouse 1.
        assertEquals(0, new BigDecimal("26.20").compareTo((BigDecimal) table.getContainerProperty(id, "spNetto").getValue()));
    }

    @Test
    public void shortcutSortedBySalesOrdersTheRowsAndShowsTheLabelInTheHeaderAndExport() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // a shortcut of view 3 over both warehouses, February to April, sorted "Wartość sprzedaży brutto, rosnąco",
        // saved as the shortcut form saves it
        TZbZestSpParam p = february(1L, false);
        // Both warehouses and February to April, so the sort has two rows to order.
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(1L, 2L)));
        p.setDataKonc(new SimpleDateFormat("yyyy-MM-dd").parse("2026-04-30"));
        // Parallel arrays: the property to sort by and its ascending flag sit at the same index.
        p.setSortedPropertyIds(new String[] { "spBrutto" });
        p.setSortAscending(new Boolean[] { true });
        TRaportKonfig rk = new TRaportKonfig();
        rk.setOpis("Sprzedaż sortowana");
        rk.setTypRaportuAsEnum(TTypRaportu.ZbiorczeZestawienieSprzedazy);
        rk.setTypDostepu(TRaportKonfig.TypDostepu.PRYWATNY.getValue());
        rk.setDataUtw(new Date());
        rk.setUzytkownik(db.getEntity(TUzytkownik.class, 1));
        // The params are stored serialized in RaportParam, and the view loads them by the
        // shortcut's id in the URL.
        rk.setRaportParam(TObjectUtil.serialize(p));
        // runInTransaction reports success as a boolean. The inserted entity then holds
        // RapKonfigId, which the URL and the cleanup use.
        assertTrue(db.runInTransaction(se -> se.insertEntity(rk)));
        try {
            UI ui = TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=3&id=" + rk.getRapKonfigId() + "&theme=reindeer");
            TStandardReportViewer<?, ?, ?> v = (TStandardReportViewer<?, ?, ?>) ui.getContent();
            // &#8593; is the HTML entity for an upward arrow, marking the ascending sort in the
            // column header.
            assertEquals("Sprzedaż brutto &#8593;", v.getTable().getColumnHeader("spBrutto"));
            TestUi.done();
            // The loop leaves with the session still locked, either after the row check or at the
            // timeout. The finally block below unlocks it once the assertions have run.
            for (long until = System.currentTimeMillis() + 20000; ; Thread.sleep(200)) {
                ui.getSession().lock();
                if (v.getTable().size() > 0 || System.currentTimeMillis() > until)
                    break;
                ui.getSession().unlock();
            }
            try {
                assertEquals(2, v.getTable().size());
                // the rows follow the sort: Tarnów above Kraków
                assertEquals("Mag. Tarnów", v.getTable().getContainerProperty(v.getTable().firstItemId(), "magazyn.skrot").getValue());
                // Row 0 of the first export table is the header, which must carry the caption and
                // not the property id.
                TExportParams.TTableData.TCell[] header = v.getExportParams().getTables().get(0).getData()[0];
                List<Object> texts = new ArrayList<Object>();
                for (TExportParams.TTableData.TCell c : header)
                    texts.add(c.getValue());
                assertTrue(String.valueOf(texts), texts.contains("Sprzedaż brutto") && !texts.contains("spBrutto"));
            } finally {
                ui.getSession().unlock();
            }
        } finally {
            db.executeNativeQuery("DELETE FROM RapKonfig WHERE RapKonfigId = ?1", rk.getRapKonfigId());
        }
    }
}
