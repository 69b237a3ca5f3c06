/*
 * Runs the basket engines on both sample databases and checks the rows they write, then runs view
 * 27 the way a schedule does. param builds parameters covering every shop for a date range and an
 * hour range. run executes an engine and maps each written row, keyed by shop, day of month and
 * hour, to its receipt count, item count, gross sales, gross per basket and items per basket. The
 * head-office test inserts its own receipts and deletes them in finally, and the other tests use
 * the sample receipts.
 */
package eu.galnolix.pcraporty.reports.koszyki;

import static org.junit.Assert.assertEquals;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.data.TPCM7BasketReportEngine;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.data.TPCM7KoszykiZbiorczoEngine;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiEngine;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TReportViewerFactory;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoEngine;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import com.vaadin.ui.Table;

import org.junit.Test;

/** Basket reports by shop (view 23), by day (view 27) and by warehouse (view 31). */
public class TKoszykiEngineTest {

    static TKoszykiParam param(String from, String to, int fromHour, int toHour) throws Exception {
        // The hour setters take short and return the parameter object, so they are chained onto
        // the constructor.
        TKoszykiParam p = new TKoszykiParam().setStartHour((short) fromHour).setEndHour((short) toHour);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        p.setDataPocz(f.parse(from));
        p.setDataKonc(f.parse(to));
        // ALL mode takes every shop, so no shop list is set.
        p.setSklepChooseMode(TEntityIdsSelectionMode.ALL.getValue());
        return p;
    }

    /** "shop/day/hour" -> "receipts items gross basket items-per-basket" of the report written by the engine. */
    static Map<String, String> run(TJPADatabase db, TKoszykiEngine engine, TKoszykiParam p) throws Exception {
        engine.runReport(null, p);
        Map<String, String> m = new HashMap<>();
        // Rows are selected by the header id that runReport assigned.
        for (TKoszykiPoz r : db.<TKoszykiPoz>getEntityList(TKoszykiPoz.class, TJPQLFilterFactory.equal(TKoszykiPoz.class,
                "primaryKey.raportId", engine.getRaportHeader().getRaportId()), null))
            m.put(r.getPrimaryKey().getSklepId() + "/" + new SimpleDateFormat("d").format(r.getPrimaryKey().getData()) + "/" + r.getPrimaryKey().getGodzina(), r.getIloscPar().intValue() + " "
                    + r.getIloscPoz().intValue() + " " + r.getSprzedazBrutto().setScale(2) + " " + r.getSprzedazKosz().setScale(2)
                    + " " + r.getLiczbaTowKosz().setScale(2));
        return m;
    }

    @Test
    public void headOfficeShopsAndTheirSumPerHourWithAverageBasket() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // two receipts on one day in two shops, within 10:00-11:00, and one at 12:10 outside the hour range
        db.executeNativeQuery("INSERT INTO SklepDok (SklepId, SklepDokId, DokId, NrDok, TypDok, Data, KolejnyWDniu, Aktywny, Netto, Podatek) VALUES "
                + "(10, 9901, 9901, 'PA/T/1', 21, '2026-05-05 10:15:00', 1, 1, 10.00, 2.30), (11, 9902, 9902, 'PA/T/2', 21, '2026-05-05 10:40:00', 1, 1, 20.00, 4.60), "
                + "(11, 9903, 9903, 'PA/T/3', 21, '2026-05-05 12:10:00', 2, 1, 99.00, 0.00)");
        // Shop 10's receipt has one line and shop 11's first receipt has three; the receipt at
        // 12:10 has none.
        db.executeNativeQuery("INSERT INTO SklepPozDok (SklepId, SklepDokId, Kolejnosc, SklepTowId) VALUES (10, 9901, 1, 3), (11, 9902, 1, 1), (11, 9902, 2, 5), (11, 9902, 3, 6)");
        try {
            Map<String, String> shops = run(db, new TKoszykiEngine(db), param("2026-05-05", "2026-05-05", 8, 11));
            // Four rows: an hour-10 row and a day row for each of the two shops.
            assertEquals(4, shops.size());
            assertEquals("1 1 12.30 12.30 1.00", shops.get("10/5/10"));
            // Shop 11's day row counts one receipt, 3 items and 24.60, so the 99.00 receipt at
            // 12:10 is excluded.
            assertEquals("1 3 24.60 24.60 3.00", shops.get("11/5/-1"));
            Map<String, String> day = run(db, new TKoszykiZbiorczoEngine(db), param("2026-05-05", "2026-05-05", 8, 11));
            // all shops as shop 0: 2 receipts, 4 items, 36.90 gross, 18.45 per basket, 2 items per basket
            assertEquals("2 4 36.90 18.45 2.00", day.get("0/5/10"));
            // The day row equals the hour-10 row, because every counted receipt falls in that
            // hour.
            assertEquals("2 4 36.90 18.45 2.00", day.get("0/5/-1"));
            // Six rows in all for this run, two of them the shop 0 rows checked above.
            assertEquals(6, day.size());
        } finally {
            // Lines are deleted before their receipts.
            db.executeNativeQuery("DELETE FROM SklepPozDok WHERE SklepDokId IN (9901, 9902, 9903)");
            db.executeNativeQuery("DELETE FROM SklepDok WHERE SklepDokId IN (9901, 9902, 9903)");
        }
    }

    @Test
    public void singleCompanyWarehousesFromTheSampleReceipts() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // February 2026, 8-15 h: PA/1/6 (warehouse 1, 21.02 15:54, 18.07) and PA/2/17 (warehouse 2, 06.02 10:46, 53.80)
        Map<String, String> wh = run(db, new TPCM7BasketReportEngine(db), param("2026-02-01", "2026-02-28", 8, 15));
        assertEquals("1 2 18.07 18.07 2.00", wh.get("1/21/15"));
        assertEquals("1 2 53.80 53.80 2.00", wh.get("2/6/10"));
        // Four rows: an hour row and a day row for each of the two warehouses.
        assertEquals(4, wh.size());
        Map<String, String> day = run(db, new TPCM7KoszykiZbiorczoEngine(db), param("2026-02-01", "2026-02-28", 8, 15));
        assertEquals("1 2 53.80 53.80 2.00", day.get("0/6/10"));
        // Eight rows in all for this run, one of them the shop 0 row checked above.
        assertEquals(8, day.size());
    }

    @Test
    public void viewerTableAndExportHoldTheDayRowsOfTheRun() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // view 27 as a schedule runs it: February-April, 0-23 h; the tree shows one row per day (hour -1)
        TRaportKonfig rk = new TRaportKonfig();
        rk.setTypRaportuAsEnum(TTypRaportu.KoszykowyZbiorczy);
        // The parameters are serialized into the configuration, as a stored schedule holds them.
        rk.setRaportParam(TObjectUtil.serialize(param("2026-02-01", "2026-04-30", 0, 23)));
        TRapSchedule rs = new TRapSchedule();
        rs.setRapKonfig(rk);
        TStandardReportViewer<?, ?, ?> v = (TStandardReportViewer<?, ?, ?>) TReportViewerFactory.createReportViewer(db, TUiView.RaportKoszykowyZbiorczy);
        // Runs through the scheduler path, which fills both the table and the export parameters.
        v.runReportFromScheduler(rs);
        // the sample's 12 receipts fall on 12 days: 12 day rows, in the export between its header and total rows
        Table t = v.getTable();
        assertEquals(12, t.size());
        assertEquals("2026-02-05", new SimpleDateFormat("yyyy-MM-dd").format(t.getItem(t.firstItemId()).getItemProperty("primaryKey.data").getValue()));
        // Twelve day rows plus a header row and a total row make 14.
        assertEquals(14, v.getExportParams().getTables().get(0).getData().length);
    }
}
