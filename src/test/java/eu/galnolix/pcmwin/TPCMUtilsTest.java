/*
 * Checks TPCMUtils, which values document lines for the warehouse loaders. Each line is built as a
 * one-row MariaDB SELECT, so prices arrive as DECIMAL just as loaders read them. One TPCMUtils
 * instance reads the row, and its document type, line type and price level are then queried.
 * Separate tests cover the purchase-side price choice per document type and settings, the HQ and
 * FIFO flags of the two test databases, and the static VAT and margin formulas.
 */
package eu.galnolix.pcmwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TPoziomCen;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcutils.TMarginEnum;

import java.math.BigDecimal;
import java.sql.ResultSet;

import org.junit.Test;

/** The document-type and price rules of TPCMUtils that the warehouse loaders value document lines with. */
public class TPCMUtilsTest {

    private interface IRowCheck {
        /**
         * Lets the row lambdas throw checked exceptions such as SQLException.
         */
        void check(ResultSet row) throws Exception;
    }

    /** One document line as the loaders read it: a row of a MariaDB result set (DECIMAL prices, quantities). */
    private static void line(String columns, final IRowCheck check) {
        JDBCEngine engine = new JDBCEngine(TestEnv.magazyn());
        try {
            // Every decimal literal is wrapped in a CAST to DECIMAL(18,4), so 12.30 arrives as a
            // BigDecimal, as document prices do. Integer literals stay integers. The engine is
            // closed even when a check fails.
            engine.processResultSet(engine.getQueryResultSet("SELECT " + columns.replaceAll("(\\d+\\.\\d+)", "CAST($1 AS DECIMAL(18,4))")),
                    row -> check.check(row));
        } finally {
            engine.close();
        }
    }

    private static void assertValue(String netto, String podatek, String ilosc, TNettoIPodatek v) {
        // setScale(2) without a rounding mode throws if more digits would be lost, so netto and
        // tax must already be rounded to 2 places. The quantity is compared with compareTo, so its
        // scale is ignored.
        assertEquals(new BigDecimal(netto), v.getNetto().setScale(2));
        assertEquals(new BigDecimal(podatek), v.getPodatek().setScale(2));
        assertEquals(0, new BigDecimal(ilosc).compareTo(v.getIlosc()));
    }

    @Test
    public void saleLinesAreValuedInGrossSalePricesAndPurchaseLinesInTheirOwnPrices() {
        final TPCMUtils u = new TPCMUtils();
        // receipt kept in gross sale prices, 23% VAT
        line("21 AS TypDok, 1 AS CenySpBrutto, 0 AS CenyZakBrutto, 2 AS TypPoz, 3.0 AS IloscPlus, 0.0 AS IloscMinus,"
                + " 12.30 AS CenaPoRab, 14.76 AS CenaDet, 8.00 AS CenaMag, 2300 AS Stawka", row -> {
            // The gross price 12.30 × 3 gives 36.90, which is 30.00 net and 6.90 VAT at 23%. DET
            // gives 14.76 × 3 = 44.28 gross, which is 36.00 + 8.28. MAG gives 8.00 × 3 = 24.00
            // net, plus 5.52 tax.
            assertValue("30.00", "6.90", "3", u.obliczNettoIPodatek(TWKtorejCenie.PODST, row));
            assertValue("36.00", "8.28", "3", u.obliczNettoIPodatek(TWKtorejCenie.DET, row));
            assertValue("24.00", "5.52", "3", u.obliczNettoIPodatek(TWKtorejCenie.MAG, row));
            // The discount is the detail value minus the sale value: 36.00 − 30.00 = 6.00 net, and
            // 44.28 − 36.90 = 7.38 gross.
            TPCMUtils.TRabaty r = u.obliczRabaty(new BigDecimal("30.00"), new BigDecimal("6.90"), row);
            assertEquals(new BigDecimal("6.00"), r.getRabatNetto().setScale(2));
            assertEquals(new BigDecimal("7.38"), r.getRabatBrutto().setScale(2));
            assertEquals(TTypDokEnum.PARAGON, u.getTypDok());
            // The row has no PoziomCen column, and the level read from it is expected to be
            // CENA_MAG.
            assertEquals(TPoziomCen.CENA_MAG, u.getPoziomCen());
        });
        // purchase (PZ): its own price is a purchase price, net here although sale prices are gross
        line("1 AS TypDok, 0 AS PoziomCen, 1 AS CenySpBrutto, 0 AS CenyZakBrutto, 10.0 AS IloscPlus, 0.0 AS IloscMinus,"
                + " 2.90 AS CenaPoRab, 4.92 AS CenaDet, 2300 AS Stawka", row -> {
            // The purchase price 2.90 is net: × 10 gives 29.00, plus 6.67 VAT. The gross detail
            // price 4.92 × 10 gives 49.20, which is 40.00 net and 9.20 VAT.
            assertValue("29.00", "6.67", "10", u.obliczNettoIPodatek(TWKtorejCenie.PODST, row));
            assertValue("40.00", "9.20", "10", u.obliczNettoIPodatek(TWKtorejCenie.DET, row));
            assertEquals(TPoziomCen.CENA_DET, u.getPoziomCen());
            // There is no TypPoz, and the line brings more in than it takes out, so it counts as
            // incoming.
            assertEquals(TPCMUtils.TTypPozEnum.PRZYCHOD, u.getTypPoz());
        });
        // return to a receipt: counted in its own direction (positive), the loader subtracts it; exact warehouse value to 4 places
        line("11 AS TypDok, 0 AS CenySpBrutto, 1 AS TypPoz, 2.0 AS IloscPlus, 0.0 AS IloscMinus, 3.20 AS CenaPoRab, 3.20 AS CenaDet,"
                + " 2.4567 AS CenaMag, 500 AS Stawka", row -> {
            // Net prices here, at 5%: 3.20 × 2 = 6.40 with 0.32 tax. The warehouse price 2.4567 ×
            // 2 = 4.9134 is rounded to 4.91, with tax 0.25. wyliczWartMagazDokl keeps all four
            // places.
            assertValue("6.40", "0.32", "2", u.obliczNettoIPodatek(TWKtorejCenie.PODST, row));
            assertValue("4.91", "0.25", "2", u.obliczNettoIPodatek(TWKtorejCenie.MAG, row));
            assertEquals(new BigDecimal("4.9134"), u.wyliczWartMagazDokl(row).getWartSprzedWCenieZakNetto());
        });
        // press settlement: 5 delivered, 2 sent back; _MINUS values the part sent back, the plain price the effective quantity
        line("44 AS TypDok, 0 AS CenyZakBrutto, 5.0 AS IloscPlus, 2.0 AS IloscMinus, 1.50 AS CenaPoRab, 800 AS Stawka", row -> {
            // 1.50 net at 8%. Two units sent back give 3.00 and 0.24. Five delivered give 7.50 and
            // 0.60. The effective 5 − 2 = 3 units give 4.50 and 0.36.
            assertValue("3.00", "0.24", "2", u.obliczNettoIPodatek(TWKtorejCenie.PODST_MINUS, row));
            assertValue("7.50", "0.60", "5", u.obliczNettoIPodatek(TWKtorejCenie.PODST_PLUS, row));
            assertValue("4.50", "0.36", "3", u.obliczNettoIPodatek(TWKtorejCenie.PODST, row));
        });
        // a line that takes more out than in, without TypPoz, is an outgoing line
        line("12 AS TypDok, 0.0 AS IloscPlus, 1.0 AS IloscMinus, 0 AS Stawka", row -> {
            // initFromResultSet reads only the type fields, with no valuing, which is enough to
            // check the line type.
            u.initFromResultSet(row);
            assertEquals(TPCMUtils.TTypPozEnum.ROZCHOD, u.getTypPoz());
        });
        line("999 AS TypDok, 0 AS Stawka", row -> {
            u.initFromResultSet(row);
            // An unknown type code is mapped to the not-handled constant rather than raising an
            // error.
            assertEquals(TTypDokEnum.TYP_DOK_NIEOBSLUGIWANY, u.getTypDok());
        });
    }

    @Test
    public void purchaseSidePriceFollowsDocumentTypeLevelAndSettings() {
        // Batches (partie) or FIFO move PZ and MP from the plain price to the warehouse price.
        // Inventory moves to the warehouse price at the detail level. Press settlement uses the
        // _MINUS variants.
        Object[][] cases = { // typDok, poziomCen, partie, fifo, expected
            { TTypDokEnum.PZ, TPoziomCen.CENA_MAG, false, false, TWKtorejCenie.PODST }, { TTypDokEnum.PZ, TPoziomCen.CENA_MAG, true, false, TWKtorejCenie.MAG },
            { TTypDokEnum.MP, TPoziomCen.CENA_MAG, false, false, TWKtorejCenie.PODST }, { TTypDokEnum.MP, TPoziomCen.CENA_MAG, false, true, TWKtorejCenie.MAG },
            { TTypDokEnum.REMANENT, TPoziomCen.CENA_MAG, false, false, TWKtorejCenie.PODST }, { TTypDokEnum.REMANENT, TPoziomCen.CENA_DET, false, false, TWKtorejCenie.MAG },
            { TTypDokEnum.RECEPTURA, TPoziomCen.CENA_MAG, false, true, TWKtorejCenie.MAG }, { TTypDokEnum.PW, TPoziomCen.CENA_DET, false, true, TWKtorejCenie.PODST },
            { TTypDokEnum.ROZLICZENIE_PRASY, TPoziomCen.CENA_MAG, false, false, TWKtorejCenie.PODST_MINUS },
            { TTypDokEnum.ROZLICZENIE_PRASY, TPoziomCen.CENA_MAG, true, false, TWKtorejCenie.MAG_MINUS } };
        // The message lists the four inputs, so a failing case can be told apart from the others.
        for (Object[] c : cases)
            assertEquals(c[0] + " " + c[1] + " " + c[2] + " " + c[3], c[4],
                    TPCMUtils.getWKtorejCenieDlaZak((TTypDokEnum) c[0], (TPoziomCen) c[1], (Boolean) c[2], (Boolean) c[3]));
        assertTrue(TTypDokEnum.FAKT_DOST.isZakupowy());
        assertFalse(TTypDokEnum.FAKT_ODB.isZakupowy());
        // settings of the databases: centrala is the HQ, neither uses FIFO in warehouse prices
        assertTrue(new TPCMUtils(TestEnv.centrala()).isBazaCentralna());
        assertFalse(new TPCMUtils(TestEnv.magazyn()).isBazaCentralna());
        assertFalse(new TPCMUtils(TestEnv.magazyn()).isFifoRozliczaneWCenachMagaz());
    }

    @Test
    public void taxAndMarginRules() {
        // The rate is in hundredths of a percent: 2300 is 23%, giving 23.00. 550 on 5.00 gives
        // 0.275, rounded to 0.28.
        assertEquals(new BigDecimal("23.00"), TPCMUtils.podatekZNetto(2300, new BigDecimal("100.00")));
        assertEquals(new BigDecimal("0.28"), TPCMUtils.podatekZNetto(550, new BigDecimal("5.00")));
        assertEquals(0, TPCMUtils.podatekZNetto(0, new BigDecimal("100.00")).signum());
        assertEquals(new BigDecimal("5.50"), TPCMUtils.LkVatNaL(550));
        BigDecimal marza = new BigDecimal("25"), obrot = new BigDecimal("125"), obrotNetto = new BigDecimal("100");
        // A margin of 25 with a gross turnover of 125 and a net turnover of 100 gives: within
        // gross 25/125 = 20%, on gross cost 25/(125 − 25) = 25%, within net 25/100 = 25%, and on
        // net cost 25/(100 − 25) = 33.33%.
        assertEquals(new BigDecimal("20.00"), TPCMUtils.countMarzaProc(marza, obrot, obrotNetto, TMarginEnum.W_STU_BRUTTO));
        assertEquals(new BigDecimal("25.00"), TPCMUtils.countMarzaProc(marza, obrot, obrotNetto, TMarginEnum.OD_STU_BRUTTO));
        assertEquals(new BigDecimal("25.00"), TPCMUtils.countMarzaProc(marza, obrot, obrotNetto, TMarginEnum.W_STU_NETTO));
        assertEquals(new BigDecimal("33.33"), TPCMUtils.countMarzaProc(marza, obrot, obrotNetto, TMarginEnum.OD_STU_NETTO));
        // When the margin equals the turnover, the "on gross cost" base is zero, and the result is
        // 0 instead of a division error.
        assertEquals(0, TPCMUtils.countMarzaProc(marza, marza, obrotNetto, TMarginEnum.OD_STU_BRUTTO).signum());
        // Back from a percentage: 25% on cost of 125 gross gives 125 × 25 / 125 = 25.00, and 20%
        // within 125 gross gives 125 × 20 / 100 = 25.00.
        assertEquals(new BigDecimal("25.00"), TPCMUtils.marzaZProcOdStuBrutto(new BigDecimal("25"), obrot));
        assertEquals(new BigDecimal("25.00"), TPCMUtils.marzaZProcWStuBrutto(new BigDecimal("20"), obrot));
    }
}
