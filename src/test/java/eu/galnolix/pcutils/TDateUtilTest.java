package eu.galnolix.pcutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;

import java.util.Date;

import org.junit.Test;

/** DateUtil's formats and period keys as the reports hand them to MariaDB and read them back. */
public class TDateUtilTest {

    private static Date d(String yyyymmdd) {
        return DateUtil.fromYYYYMMDD(yyyymmdd);
    }

    /** The texts put into report SQL (STR_TO_DATE '%d/%m/%Y' and '%Y%m%d') and the day number of ZestDok's Param5 name the same day. */
    @Test
    public void formatsPutIntoSqlNameTheDay() {
        TJPADatabase db = TestEnv.magazyn();
        for (String day : new String[] { "20260305", "20261231", "20240229" }) {
            Object[] row = (Object[]) db.getNativeQueryResultList(
                    "SELECT DATE_FORMAT(STR_TO_DATE(?1, '%d/%m/%Y'), '%Y%m%d'), DATE_FORMAT(STR_TO_DATE(?2, '%Y%m%d'), '%Y%m%d'),"
                            + " DATEDIFF(STR_TO_DATE(?2, '%Y%m%d'), '1899-12-30')",
                    DateUtil.dateInJDBCFormat(d(day)), String.valueOf(DateUtil.dateInYYYYMMDD(d(day)))).get(0);
            assertEquals(day, row[0]);
            assertEquals(day, row[1]);
            assertEquals(((Number) row[2]).intValue(), DateUtil.daysFrom1899(d(day)));
        }
        assertEquals("2026-03-05", DateUtil.parseDateFromParWartoscString("20260305"));
        assertEquals(d("20260305").getTime() + (23 * 60 + 30) * 60000L, DateUtil.fromHourAndMinutes(2330, d("20260305")).getTime());
    }

    /** A context report turns the DWData keys RokTydz, RokKwar and RokMies of a day back into the range that holds the day. */
    @Test
    public void warehouseKeysOfADayGiveTheRangeHoldingIt() {
        TJPADatabase db = TestEnv.magazyn();
        for (String day : new String[] { "20260101", "20270101", "20251229", "20260325", "20261231" }) {
            Object[] k = (Object[]) db.getNativeQueryResultList("SELECT YEARWEEK(d, 3), YEAR(d) * 10 + QUARTER(d), YEAR(d) * 100 + MONTH(d)"
                    + " FROM (SELECT STR_TO_DATE(?1, '%Y%m%d') AS d) x", day).get(0);
            int week = ((Number) k[0]).intValue(), quarter = ((Number) k[1]).intValue(), month = ((Number) k[2]).intValue();
            assertRange(day, DateUtil.firstDayOfYearWeek(week), DateUtil.lastDayOfYearWeek(week), 6);
            assertRange(day, DateUtil.firstDayOfYearQuarter(quarter), DateUtil.lastDayOfYearQuarter(quarter), -1);
            assertRange(day, DateUtil.firstDayOfYearMonth(month), DateUtil.lastDayOfYearMonth(month), -1);
        }
        assertEquals(d("20251229"), DateUtil.firstDayOfYearWeek(202601));
        assertEquals(d("20260930"), DateUtil.lastDayOfYearQuarter(20263));
        assertEquals(d("20260228"), DateUtil.lastDayOfYearMonth(202602));
    }

    private static void assertRange(String day, Date first, Date last, int days) {
        assertTrue(day + " " + first, !first.after(d(day)) && !last.before(d(day)));
        if (days >= 0)
            assertEquals(day, days, DateUtil.daysDifference(first, last));
    }
}
