package eu.galnolix.pcutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.ui.TPeriodChooseComponent;

import java.util.Date;

import org.junit.Test;

/** The date range of each report period (RaportZa) and its use by the period chooser. */
public class TRaportZaTest {

    private static Date d(String yyyymmdd) {
        return DateUtil.fromYYYYMMDD(yyyymmdd);
    }

    @Test
    public void eachPeriodGivesItsRangeAroundTheDay() {
        String[][] cases = { // day, period, first, last
            { "20260325", "DZISIAJ", "20260325", "20260325" }, { "20260325", "WCZORAJ", "20260324", "20260324" },
            { "20260325", "BIEZACY_TYDZIEN", "20260323", "20260329" }, { "20260325", "POPRZEDNI_TYDZIEN", "20260316", "20260322" },
            { "20260325", "BIEZACA_DEKADA", "20260321", "20260331" }, { "20260325", "POPRZEDNIA_DEKADA", "20260311", "20260320" },
            { "20260325", "BIEZACY_MIESIAC", "20260301", "20260331" }, { "20260325", "POPRZEDNI_MIESIAC", "20260201", "20260228" },
            { "20260325", "BIEZACY_KWARTAL", "20260101", "20260331" }, { "20260325", "POPRZEDNI_KWARTAL", "20251001", "20251231" },
            { "20260325", "BIEZACY_ROK", "20260101", "20261231" }, { "20260325", "POPRZEDNI_ROK", "20250101", "20251231" },
            // Sunday 1 March: the week that ends on it, the last decade of February
            { "20260301", "WCZORAJ", "20260228", "20260228" }, { "20260301", "BIEZACY_TYDZIEN", "20260223", "20260301" },
            { "20260301", "POPRZEDNI_TYDZIEN", "20260216", "20260222" }, { "20260301", "POPRZEDNIA_DEKADA", "20260221", "20260228" },
            // day 10 closes the first decade; the previous decade lies in the previous year
            { "20260110", "BIEZACA_DEKADA", "20260101", "20260110" }, { "20260110", "POPRZEDNIA_DEKADA", "20251221", "20251231" },
            { "20260115", "BIEZACA_DEKADA", "20260111", "20260120" }, { "20260331", "POPRZEDNI_MIESIAC", "20260201", "20260228" },
            { "20260515", "POPRZEDNI_KWARTAL", "20260101", "20260331" }, { "20261231", "BIEZACY_KWARTAL", "20261001", "20261231" } };
        for (String[] c : cases) {
            RaportZa r = RaportZa.valueOf(c[1]);
            assertEquals(c[0] + " " + c[1], d(c[2]), r.getDataPocz(d(c[0])));
            assertEquals(c[0] + " " + c[1], d(c[3]), r.getDataKonc(d(c[0])));
        }
        assertNull(RaportZa.OKRES_WG_WSK_DAT.getDataPocz(d("20260325")));
        assertNull(RaportZa.OKRES_WG_WSK_DAT.getDataKonc(d("20260325")));
    }

    /** The report parameters' own mapping of each period to DateUtil's current/previous functions gives the same range. */
    @Test
    public void dateUtilCurrentAndPreviousPeriodsMatchRaportZa() {
        Date today = DateUtil.today();
        for (RaportZa r : RaportZa.freSqlValues()) {
            TKoszykiParam p = new TKoszykiParam();
            p.setRaportZa(r);
            p.adjustDatesToPeriodType();
            assertEquals(r.name(), r.getDataPocz(today), p.getDataPocz());
            assertEquals(r.name(), r.getDataKonc(today), p.getDataKonc());
        }
    }

    /** A stored period is recomputed from today when loaded; a date typed by hand switches to the user's own dates. */
    @Test
    public void periodChooserSetsDatesOfThePeriodAndFallsBackToOwnDates() {
        TPeriodChooseComponent c = new TPeriodChooseComponent();
        c.initRaportZaCombo();
        c.initDates();
        c.setStandardValueChangeListener();
        Date today = DateUtil.today();
        c.getRaportZaCombo().setValue(RaportZa.POPRZEDNI_MIESIAC.getValue());
        assertEquals(RaportZa.POPRZEDNI_MIESIAC.getDataPocz(today), c.getStartDate());
        assertEquals(RaportZa.POPRZEDNI_MIESIAC.getDataKonc(today), c.getEndDate());
        assertEquals(RaportZa.POPRZEDNI_MIESIAC.getValue(), c.getRaportZaCombo().getValue());
        c.getDataPoczField().setValue(d("20260105"));
        assertEquals(RaportZa.OKRES_WG_WSK_DAT.getValue(), c.getRaportZaCombo().getValue());
        assertEquals(d("20260105"), c.getStartDate());
        assertEquals(RaportZa.POPRZEDNI_MIESIAC.getDataKonc(today), c.getEndDate());
    }
}
