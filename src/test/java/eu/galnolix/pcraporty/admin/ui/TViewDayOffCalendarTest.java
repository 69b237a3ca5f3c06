/*
 * Works the day-off calendar subview on centrala. The first test adds a calendar for the first
 * year from the current one that has none and fills it with every Sunday. It then checks the
 * stored days, the list entry and the closed editor, and deletes the calendar. The second test
 * stores a calendar with one day for an earlier free year, picks that year in the add dialog and
 * checks that its day is kept. year holds the calendar id used, which tearDown deletes along with
 * its days.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.ui.Window;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** A day-off calendar for the next free year with all Sundays is saved, listed and deleted. */
public class TViewDayOffCalendarTest {

    /**
     * Stays null until a free year is found, so tearDown deletes nothing when the test fails
     * earlier.
     */
    private Long year;

    @After
    public void tearDown() {
        TestUi.done();
        if (year != null) {
            // Days are deleted before the calendar header they belong to.
            TestEnv.centrala().executeNativeQuery("DELETE FROM DzienWolny WHERE KalId = ?1", year);
            TestEnv.centrala().executeNativeQuery("DELETE FROM KalDniWolnych WHERE KalId = ?1", year);
        }
    }

    @Test
    public void calendarWithAllSundaysIsSavedListedAndDeleted() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TAdminViewer admin = AdminUi.open("centrala");
        admin.navigateTo(AdminSubviewId.RomHollydas); // the navigator shows it with ROM only
        TViewDayOffCalendarParent list = (TViewDayOffCalendarParent) admin.currentSubview;
        // Counts up from the current year until KalDniWolnych has no row with that id; the
        // calendar id is the year itself.
        long free = LocalDate.now().getYear();
        while (((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM KalDniWolnych WHERE KalId = ?1", free)).intValue() > 0)
            free++;
        year = free;
        TestUi.click("Dodaj kalendarz"); // opens the next year without a calendar
        TestUi.set("Rodzaj:", (short) 7);
        TestUi.click("Dodaj do listy");
        TestUi.click("OK");

        int sundays = 0;
        // Counts the Sundays of the chosen year day by day, so the expectation follows the year
        // actually used, e.g. 53 for a non-leap year that starts on a Sunday.
        for (LocalDate d = LocalDate.of(year.intValue(), 1, 1); d.getYear() == year; d = d.plusDays(1))
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY)
                sundays++;
        assertEquals(sundays, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM DzienWolny WHERE KalId = ?1", year)).intValue());
        // DAYOFWEEK gives 1 for Sunday in MariaDB, so any other stored day makes this count
        // non-zero.
        assertEquals(0, ((Number) db.getNativeQuerySingleResult(
                "SELECT COUNT(*) FROM DzienWolny WHERE KalId = ?1 AND DAYOFWEEK(Data) <> 1", year)).intValue());
        assertTrue(list.getDataContainer().containsId(year));
        // After OK the editor window must no longer be open.
        for (Window w : admin.getUI().getWindows())
            assertFalse(w.getCaption(), "Kalendarz dni wolnych".equals(w.getCaption()));

        list.setSelectedIds(Collections.singleton(year));
        TestUi.click("Usuń kalendarze");
        TestUi.click("Tak");
        // Deleting the calendar must also remove its days, checked on both tables.
        assertEquals(0, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM KalDniWolnych WHERE KalId = ?1", year)).intValue());
        assertEquals(0, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM DzienWolny WHERE KalId = ?1", year)).intValue());
    }

    @Test
    public void pickingAYearWithACalendarKeepsItsDaysWhenSaved() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        // Counts down from last year to a year without a calendar, so the rows inserted below
        // never meet existing ones.
        long y = LocalDate.now().getYear() - 1;
        while (((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM KalDniWolnych WHERE KalId = ?1", y)).intValue() > 0)
            y--;
        year = y;
        db.executeNativeQuery("INSERT INTO KalDniWolnych (KalId, UzId, Data) VALUES (?1, 1, NOW())", year);
        // DataId packs the date as yyyymmdd: year * 10000 + 101 gives the year followed by 0101
        // for 1 January.
        db.executeNativeQuery("INSERT INTO DzienWolny (KalId, DataId, Data, Opis) VALUES (?1, ?2, ?3, 'Nowy Rok')", year, year * 10000 + 101, year + "-01-01");
        TAdminViewer admin = AdminUi.open("centrala");
        admin.navigateTo(AdminSubviewId.RomHollydas);
        TestUi.click("Dodaj kalendarz");
        TestUi.set("Kalendarz dni wolnych na rok:", year.intValue());
        TestUi.click("OK");
        // The single day inserted above is still the only one after picking that year and pressing
        // OK.
        assertEquals(1, ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM DzienWolny WHERE KalId = ?1", year)).intValue());
    }
}
