/*
 * Seeds open cashier shifts as type-70 documents and reads the shop-status tiles from the HQ
 * engine, the single-company engine and the chart factory. It compares each tile's cash, receipts
 * and turnover. The HQ tests insert SklepDok rows into "centrala" and open a logged-in UI before
 * building TTileEngine, whose shop list follows that user's rights. The warehouse test inserts
 * Dok, DokKasa and DokWaluta rows into "magazyn" and builds TPCM7TileEngine directly. Seeded rows
 * use ids 9901 and 9902, and removeShifts deletes them from both databases after each test.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.pcm7.reports.tiles.data.TPCM7MagazynTile;
import eu.galnolix.pcraporty.pcm7.reports.tiles.data.TPCM7TileEngine;
import eu.galnolix.pcraporty.reports.tileschart.ui.TTileChartDataFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The shop-status engines (TTileEngine at HQ, TPCM7TileEngine) and the chart data count the open cashier shifts (type-70 documents). */
public class TTileEngineTest {

    @After
    public void removeShifts() {
        TestUi.done();
        // Both databases are cleaned after every test whichever one it used. Currency and till
        // rows go before the document rows they name.
        TestEnv.centrala().executeNativeQuery("DELETE FROM SklepDokWaluta WHERE SklepDokId = 9901");
        TestEnv.centrala().executeNativeQuery("DELETE FROM SklepDok WHERE SklepDokId IN (9901, 9902)");
        TestEnv.magazyn().executeNativeQuery("DELETE FROM DokWaluta WHERE DokId = 9901");
        TestEnv.magazyn().executeNativeQuery("DELETE FROM DokKasa WHERE DokId = 9901");
        TestEnv.magazyn().executeNativeQuery("DELETE FROM Dok WHERE DokId = 9901");
    }

    /** Values of a tile: cash, receipts, turnover (Razem - Netto + Podatek + currency amounts). */
    private static String values(TAbstractTileData t) {
        // setScale(2) without a rounding mode needs amounts with at most two decimals, or
        // BigDecimal throws ArithmeticException. Cash 150, 4 receipts and turnover 90 give "150.00
        // 4 90.00".
        return t.getGotowka().setScale(2) + " " + t.getIloscPar() + " " + t.getUtarg().setScale(2);
    }

    /**
     * Matches the id by equals or by its text, so a Long 10 also finds a tile whose id has another
     * type. It gives the values of the first match, or null when no tile has the id, which the
     * calling assertEquals then reports.
     */
    private static String find(List<? extends TAbstractTileData> tiles, Object id) {
        for (TAbstractTileData t : tiles)
            if (id.equals(t.getId()) || id.toString().equals(String.valueOf(t.getId())))
                return values(t);
        return null;
    }

    @Test
    public void hqShopGroupAndCashierTilesCountTheOpenShift() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // an open shift (Opcja1 = 0) of cashier 1 at till 1 of shop 10: cash 150, 4 receipts, 200 - 180 + 20 + 50 = 90
        db.executeNativeQuery("INSERT INTO SklepDok (SklepId, SklepDokId, DokId, NrDok, TypDok, Data, DataDod, DataPom, KolejnyWDniu, SklepUzId, SklepKasaId, Aktywny, "
                + "Opcja1, Opcja3, Opcja4, Param1, Param2, Param3, Param4, Param5, Kwota1, Razem, Netto, Podatek) "
                + "VALUES (10, 9901, 9901, 'ZK/9901', 70, CURDATE(), NOW(), CURDATE(), 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 480, 4, 150, 200, 180, 20)");
        db.executeNativeQuery("INSERT INTO SklepDokWaluta (SklepId, SklepDokId, DokKwota) VALUES (10, 9901, 50)");
        TestUi.openLoggedIn("centrala", 1, "admin", "/raport?view=1");
        TTileEngine engine = new TTileEngine(db);
        List<TSklepTile> sklepy = engine.getSklepyPlusSuma();
        assertEquals("150.00 4 90.00", find(sklepy, 10L));
        // Shop 11 has no open shift but still gets a tile, with zeros; the sum tile equals shop 10
        // alone.
        assertEquals("0.00 0 0.00", find(sklepy, 11L));
        assertEquals("150.00 4 90.00", find(sklepy, TAbstractTileEngine.SUM_TILE_ID));
        // the chart of turnover without zero bars: shop 10 only (the sum tile is no bar)
        TGrupaSklepowTileSettings chart = new TGrupaSklepowTileSettings();
        chart.setValueToShow(TAbstractTileSettings.TileValueToShow.UTARG);
        chart.setHideEmpty(true);
        // The factory gets the list that includes the sum tile, yet returns one bar carrying shop
        // 10's turnover.
        List<ChartData<ITileData>> bars = TTileChartDataFactory.getInstance().convert(sklepy, chart);
        assertEquals(1, bars.size());
        assertEquals(new BigDecimal("90.00"), bars.get(0).getValue());
        // drill: group Region > Małopolska (shops 10, 11) > shop 10 > its cashiers
        Map<TGrupaSklepowTile, List<TGrupaSklepowTile>> grupy = engine.getGrupySklepow();
        List<TGrupaSklepowTile> podgrupy = new ArrayList<>();
        for (List<TGrupaSklepowTile> l : grupy.values())
            podgrupy.addAll(l);
        // Groups 1 and 2 are looked up among the children of every group: group 1 holds the
        // shift's values and group 2 has zeros.
        assertEquals("150.00 4 90.00", find(podgrupy, 1L));
        assertEquals("0.00 0 0.00", find(podgrupy, 2L));
        // The Małopolska tile is taken from the engine's own list and then passed back to
        // getSklepyDlaGrupy.
        TGrupaSklepowTile malopolska = null;
        for (TGrupaSklepowTile g : podgrupy)
            if (Long.valueOf(1).equals(g.getId()) || "1".equals(String.valueOf(g.getId())))
                malopolska = g;
        assertEquals("150.00 4 90.00", find(engine.getSklepyDlaGrupy(malopolska), 10L));
        List<TKasjerTile> kasjerzy = engine.getKasjerzyDlaSklepu(10L);
        TKasjerTile kasjer1 = null;
        // Picks the non-sum tile of cashier "Nowak Anna". If none matches, kasjer1 stays null and
        // the assertions below throw NullPointerException.
        for (TKasjerTile k : kasjerzy)
            if (!k.isSumTile() && "Nowak Anna".equals(k.getKasjer().getNazwisko()))
                kasjer1 = k;
        assertEquals(TKasjerTile.StanZmiany.OTWARTA, kasjer1.getStanZmianyAsEnum());
        assertTrue(kasjer1.getPracowal());
        assertEquals(new BigDecimal("150.00"), kasjer1.getGotowka().setScale(2));
        // "kierownik" has rights to shop 10 only
        TestUi.openLoggedIn("centrala", 2, "kierownik", "/raport?view=1");
        List<TSklepTile> jegoSklepy = new TTileEngine(db).getSklepyPlusSuma();
        assertEquals(2, jegoSklepy.size());
        assertEquals("150.00 4 90.00", find(jegoSklepy, 10L));
    }

    @Test
    public void warehouseTilesCountTheOpenShift() throws Exception {
        TJPADatabase db = TestEnv.magazyn();
        // The same shift figures as the HQ test, on warehouse 1, with its till in DokKasa and its
        // currency amount 50 in DokWaluta, so the tile again reads 150.00 4 90.00.
        db.executeNativeQuery("INSERT INTO Dok (DokId, MagId, NrDok, TypDok, Data, DataDod, DataPom, KolejnyWDniu, UzId, Aktywny, "
                + "Opcja1, Opcja3, Opcja4, Param1, Param2, Param3, Param4, Param5, Kwota1, Razem, Netto, Podatek) "
                + "VALUES (9901, 1, 'ZK/9901', 70, CURDATE(), NOW(), CURDATE(), 1, 1, 1, 0, 0, 0, 0, 0, 0, 480, 4, 150, 200, 180, 20)");
        db.executeNativeQuery("INSERT INTO DokKasa (DokId, KasaId) VALUES (9901, 1)");
        db.executeNativeQuery("INSERT INTO DokWaluta (DokId, DokKwota) VALUES (9901, 50)");
        TPCM7TileEngine engine = new TPCM7TileEngine(db);
        List<TPCM7MagazynTile> magazyny = engine.getMagazynyPlusSuma();
        assertEquals("150.00 4 90.00", find(magazyny, 1L));
        assertEquals("0.00 0 0.00", find(magazyny, 2L));
        assertEquals("150.00 4 90.00", find(magazyny, TAbstractTileEngine.SUM_TILE_ID));
        TPCM7MagazynTile mag1 = null;
        for (TPCM7MagazynTile m : magazyny)
            if ("1".equals(String.valueOf(m.getId())))
                mag1 = m;
        // Counts the non-sum cashier tiles that worked. Exactly one must, the cashier of the
        // seeded shift, with its shift open and cash 150.
        int working = 0;
        for (TAbstractKasjerTile k : engine.getKasjerzyDlaMagazynu(mag1))
            if (!k.isSumTile() && k.getPracowal()) {
                working++;
                assertEquals(TKasjerTile.StanZmiany.OTWARTA, k.getStanZmianyAsEnum());
                assertEquals(new BigDecimal("150.00"), k.getGotowka().setScale(2));
            }
        assertEquals(1, working);
    }

    @Test
    public void cashierSumLeavesEachCashiersOwnValues() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // open shifts of both cashiers of shop 10: cash 150 and 70
        db.executeNativeQuery("INSERT INTO SklepDok (SklepId, SklepDokId, DokId, NrDok, TypDok, Data, DataDod, DataPom, KolejnyWDniu, SklepUzId, SklepKasaId, Aktywny, "
                + "Opcja1, Opcja3, Opcja4, Param1, Param2, Param3, Param4, Param5, Kwota1, Razem, Netto, Podatek) "
                + "VALUES (10, 9901, 9901, 'ZK/9901', 70, CURDATE(), NOW(), CURDATE(), 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 480, 4, 150, 200, 180, 20), "
                + "(10, 9902, 9902, 'ZK/9902', 70, CURDATE(), NOW(), CURDATE(), 2, 2, 1, 1, 0, 0, 0, 0, 0, 0, 480, 2, 70, 100, 90, 10)");
        // The second seeded shift is cashier 2's, with cash 70, 2 receipts and turnover 100 - 90 +
        // 10 = 20, and no currency row.
        TestUi.openLoggedIn("centrala", 1, "admin", "/raport?view=1");
        List<TKasjerTile> kasjerzy = new TTileEngine(db).getKasjerzyDlaSklepu(10L);
        // One tile per cashier plus the sum tile.
        assertEquals(3, kasjerzy.size());
        // "Stan gotówki" of each tile, the sum's too, is its own cash
        for (TKasjerTile k : kasjerzy)
            assertEquals(k.getGotowka().setScale(2), ((BigDecimal) k.getParams().get("Kwota1").getParamValue()).setScale(2));
    }
}
