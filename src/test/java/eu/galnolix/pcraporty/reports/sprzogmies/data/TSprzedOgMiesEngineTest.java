package eu.galnolix.pcraporty.reports.sprzogmies.data;

import static org.junit.Assert.assertEquals;

import eu.galnolix.export.TExportParams.TTableData.TCell;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** "Sieć Przykładowa" monthly sales (type 23, serial-gated, run from a schedule's "Testuj"): a row per shop. */
public class TSprzedOgMiesEngineTest {

    static String row(TCell[] r, int columns) {
        StringBuilder sb = new StringBuilder(String.valueOf(r[0].getValue()).trim());
        // previous month's services and goods, the day of the 10th (goods), then the month's totals
        for (int i : new int[] { 1, 2, 1 + 2 * 10 + 1, columns, columns + 1, columns + 2 })
            sb.append(' ').append(((BigDecimal) r[i].getValue()).setScale(2));
        return sb.toString();
    }

    @Test
    public void monthRowsPerShopWithPreviousMonthDaysAndTotals() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // the warehouse rows the DW load would make from receipts (goods, TowId 1) in May and June 2026;
        // the last shop has one day of sales in June
        db.executeNativeQuery("INSERT INTO DWSprzedazZakup (SklepId, DataId, TowId, TypDokId, SprzedBrutto) VALUES "
                + "(10, 20260503, 1, 21, 300.00), (11, 20260504, 1, 21, 200.00), (10, 20260603, 1, 21, 100.00), "
                + "(10, 20260610, 1, 21, 20.00), (11, 20260604, 1, 21, 50.00)");
        try {
            TSprzedOgMiesParam p = new TSprzedOgMiesParam();
            p.setDataPocz(new SimpleDateFormat("yyyy-MM-dd").parse("2026-06-01"));
            p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
            p.setSklepIds(new ArrayList<Object>(Arrays.asList(10L, 11L)));
            p.setSprzedTypDokIds(new ArrayList<Object>(Arrays.asList(21L)));
            TCell[][] t = new TSprzedOgMiesEngine(db).calculateAndPrepareToDownload(p).getData();
            // name, 2 previous-month columns, 2 per day up to the last day with sales (10th), 3 totals
            int columns = t[0].length - 3;
            assertEquals(1 + 2 * 11, columns);
            assertEquals(5, t.length);
            assertEquals("Sklep nr 1 Kraków Rynek 0.00 300.00 20.00 0.00 120.00 120.00", row(t[1], columns));
            assertEquals("Sklep nr 2 Kraków Nowa Huta 0.00 200.00 0.00 0.00 50.00 50.00", row(t[2], columns));
            assertEquals("Suma: 0.00 500.00 20.00 0.00 170.00 170.00", row(t[3], columns));
            assertEquals("Średni obrót dzienny:", t[4][0].getValue());
        } finally {
            db.executeNativeQuery("DELETE FROM DWSprzedazZakup WHERE DataId BETWEEN 20260501 AND 20260630 AND TowId = 1 AND TypDokId = 21");
        }
    }

    @Test
    public void shopsSellingInOnlyOneOfTheMonthsKeepTheirRows() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TSprzedOgMiesParam p = new TSprzedOgMiesParam();
        p.setDataPocz(new SimpleDateFormat("yyyy-MM-dd").parse("2026-06-01"));
        p.setSklepChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
        p.setSklepIds(new ArrayList<Object>(Arrays.asList(10L, 11L)));
        p.setSprzedTypDokIds(new ArrayList<Object>(Arrays.asList(21L)));
        try {
            // the second shop sold in May only
            db.executeNativeQuery("INSERT INTO DWSprzedazZakup (SklepId, DataId, TowId, TypDokId, SprzedBrutto) VALUES "
                    + "(10, 20260503, 1, 21, 300.00), (11, 20260504, 1, 21, 200.00), (10, 20260610, 1, 21, 20.00)");
            TCell[][] t = new TSprzedOgMiesEngine(db).calculateAndPrepareToDownload(p).getData();
            int columns = t[0].length - 3;
            assertEquals(5, t.length);
            assertEquals("Sklep nr 2 Kraków Nowa Huta 0.00 200.00 0.00 0.00 0.00 0.00", row(t[2], columns));
            // the first shop sold in May only, the second in June only
            db.executeNativeQuery("DELETE FROM DWSprzedazZakup WHERE DataId BETWEEN 20260501 AND 20260630 AND TowId = 1 AND TypDokId = 21");
            db.executeNativeQuery("INSERT INTO DWSprzedazZakup (SklepId, DataId, TowId, TypDokId, SprzedBrutto) VALUES "
                    + "(10, 20260503, 1, 21, 300.00), (11, 20260610, 1, 21, 50.00)");
            t = new TSprzedOgMiesEngine(db).calculateAndPrepareToDownload(p).getData();
            assertEquals("Sklep nr 1 Kraków Rynek 0.00 300.00 0.00 0.00 0.00 0.00", row(t[1], columns));
            assertEquals("Sklep nr 2 Kraków Nowa Huta 0.00 0.00 50.00 0.00 50.00 50.00", row(t[2], columns));
        } finally {
            db.executeNativeQuery("DELETE FROM DWSprzedazZakup WHERE DataId BETWEEN 20260501 AND 20260630 AND TowId = 1 AND TypDokId = 21");
        }
    }
}
