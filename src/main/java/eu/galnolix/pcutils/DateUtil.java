/*
 * Formats, parses and shifts dates, builds period boundaries from packed numbers, and lists
 * holidays and weekdays of a year. Day values go through Joda LocalDate and come back via toDate
 * as a Date at the start of the day in the default time zone. Adding whole days, months or time
 * units goes through java.util.Calendar instead. Nested enums give Polish names for weekdays,
 * quarters and months, and DateInfo holds a date with a description.
 */
package eu.galnolix.pcutils;

import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Operacje na datach. Wszystkie daty "dniowe" zwracane sa na poczatek dnia (00:00).
 * Tydzien zaczyna sie w poniedzialek (ISO), dekada to dni 1-10, 11-20 i 21-koniec miesiaca.
 */
public class DateUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";
    public static final String DEFAULT_FORMAT_WITH_TIME = "yyyy-MM-dd HH:mm:ss";
    // format daty wstawianej do tekstu SQL (MariaDB: STR_TO_DATE(..., '%d/%m/%Y'))
    public static final String JDBC_FORMAT = "dd/MM/yyyy";

    // dzien 0 kalendarza ERP (TDateTime: 1899-12-30)
    private static final LocalDate DAY_ZERO_1899 = new LocalDate(1899, 12, 30);

    // ---------- formatowanie ----------

    public static String dateInFormat(Date date, String format) {
        // A new formatter is built on each call, so no formatter instance is shared between calls;
        // a null date gives null.
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }

    public static String dateInDefaultFormat(Date date) {
        return dateInFormat(date, DEFAULT_FORMAT);
    }

    public static String dateInDefaultFormatWithTime(Date date) {
        return dateInFormat(date, DEFAULT_FORMAT_WITH_TIME);
    }

    public static String dateInJDBCFormat(Date date) {
        return dateInFormat(date, JDBC_FORMAT);
    }

    /** Data jako liczba yyyyMMdd, np. 20131231. */
    public static Long dateInYYYYMMDD(Date date) {
        if (date == null) {
            return null;
        }
        LocalDate d = LocalDate.fromDateFields(date);
        // Packs the day as year*10000 + month*100 + day, e.g. year 2013, month 12, day 31 gives
        // 20131231; the time of day is dropped.
        return (long) (d.getYear() * 10000 + d.getMonthOfYear() * 100 + d.getDayOfMonth());
    }

    public static Date fromYYYYMMDD(long yyyymmdd) {
        // Splits the number back: 20131231/10000 = 2013, 20131231/100 % 100 = 12, 20131231 % 100 =
        // 31; an impossible month or day makes LocalDate throw.
        return toDate(new LocalDate((int) (yyyymmdd / 10000), (int) (yyyymmdd / 100 % 100), (int) (yyyymmdd % 100)));
    }

    public static Date fromYYYYMMDD(String yyyymmdd) {
        return fromYYYYMMDD(Long.parseLong(yyyymmdd.trim()));
    }

    /** Wartosc parametru zapisana jako yyyyMMdd, pokazana w formacie domyslnym. */
    public static String parseDateFromParWartoscString(String yyyymmdd) {
        // A null or blank value is returned as it is, with no parsing; any other text must be a
        // yyyyMMdd number.
        if (yyyymmdd == null || yyyymmdd.trim().isEmpty()) {
            return yyyymmdd;
        }
        return dateInDefaultFormat(fromYYYYMMDD(yyyymmdd));
    }

    /** Liczba dni od 1899-12-30 (numer dnia w kalendarzu ERP). */
    public static int daysFrom1899(Date date) {
        return Days.daysBetween(DAY_ZERO_1899, LocalDate.fromDateFields(date)).getDays();
    }

    // ---------- arytmetyka ----------

    /** Liczba dni kalendarzowych od startDate do endDate (ujemna, gdy endDate wczesniej). */
    public static int daysDifference(Date startDate, Date endDate) {
        // Both dates are reduced to days first, so the time of day plays no part in the count.
        return daysDifference(LocalDate.fromDateFields(startDate), LocalDate.fromDateFields(endDate));
    }

    public static int daysDifference(LocalDate startDate, LocalDate endDate) {
        return Days.daysBetween(startDate, endDate).getDays();
    }

    public static Date dateAfter(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date dateBefore(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    public static Date dateAfterMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date dateBeforeMonths(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    public static Date dateAfterNow(int amount, TimeUnit unit) {
        return add(new Date(), unit.calendarField, amount);
    }

    /**
     * Uses a Calendar in the default time zone and keeps the input's time of day; month steps clip
     * to the month's last day when needed.
     */
    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    /** Wywoluje executor dla kolejnych dni od startDate do endDate wlacznie. */
    public static void executeForPeriod(Date startDate, Date endDate, IExecutor executor) {
        LocalDate end = LocalDate.fromDateFields(endDate);
        // Compares by day only, so a start later than the end runs nothing; each date passed keeps
        // the start date's time of day.
        for (Date d = startDate; !LocalDate.fromDateFields(d).isAfter(end); d = dateAfter(d, 1)) {
            executor.execute(d);
        }
    }

    // ---------- godziny ----------

    public static int actualHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Dzisiaj o godzinie zapisanej jako HHMM, np. 2330 = 23:30. */
    public static Date fromHourAndMinutes(int hourAndMinutes) {
        return fromHourAndMinutes(hourAndMinutes, today());
    }

    public static Date fromHourAndMinutes(int hourAndMinutes, Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(toDate(LocalDate.fromDateFields(day)));
        // Reads 2330 as hour 2330/100 = 23 and minute 2330 % 100 = 30 on the given day, starting
        // from midnight.
        c.set(Calendar.HOUR_OF_DAY, hourAndMinutes / 100);
        c.set(Calendar.MINUTE, hourAndMinutes % 100);
        return c.getTime();
    }

    /** Dzien z date z czasem podanym w sekundach od polnocy. */
    public static Date dateWithTime(Date date, Integer secondsOfDay) {
        Calendar c = Calendar.getInstance();
        c.setTime(toDate(LocalDate.fromDateFields(date)));
        // A null second count returns the day at midnight; 3600 gives 01:00.
        if (secondsOfDay != null) {
            c.add(Calendar.SECOND, secondsOfDay);
        }
        return c.getTime();
    }

    // ---------- czesci daty ----------

    public static int yearNumber(Date date) {
        return LocalDate.fromDateFields(date).getYear();
    }

    public static int monthNumber(Date date) {
        return LocalDate.fromDateFields(date).getMonthOfYear();
    }

    public static int quarterNumber(Date date) {
        // Month 11 gives (11-1)/3 + 1 = 4, and month 3 gives 1.
        return (monthNumber(date) - 1) / 3 + 1;
    }

    public static String monthName(Date date) {
        // Indexes Miesiac by month minus one, so it depends on the enum listing months from
        // January in order.
        return Miesiac.values()[monthNumber(date) - 1].toString();
    }

    // ---------- dni ----------

    public static Date today() {
        return toDate(LocalDate.now());
    }

    public static Date yesterday() {
        return toDate(LocalDate.now().minusDays(1));
    }

    public static Date firstDayOfMonth(Date date) {
        return toDate(firstOfMonth(LocalDate.fromDateFields(date)));
    }

    public static Date lastDayOfMonth(Date date) {
        return toDate(lastOfMonth(LocalDate.fromDateFields(date)));
    }

    public static Date firstDayOfYear(int year) {
        return toDate(new LocalDate(year, 1, 1));
    }

    public static Date lastDayOfYear(int year) {
        return toDate(new LocalDate(year, 12, 31));
    }

    /** yearQuarter = rok * 10 + kwartal, np. 20143. */
    public static Date firstDayOfYearQuarter(int yearQuarter) {
        // 20143 splits into year 20143/10 = 2014 and quarter 3, giving start month (3-1)*3 + 1 =
        // 7; a quarter digit of 0 or more than 4 gives an invalid month and LocalDate throws.
        return toDate(firstOfQuarter(new LocalDate(yearQuarter / 10, (yearQuarter % 10 - 1) * 3 + 1, 1)));
    }

    public static Date lastDayOfYearQuarter(int yearQuarter) {
        return toDate(lastOfQuarter(new LocalDate(yearQuarter / 10, (yearQuarter % 10 - 1) * 3 + 1, 1)));
    }

    /** yearMonth = rok * 100 + miesiac, np. 201403. */
    public static Date firstDayOfYearMonth(int yearMonth) {
        // 201403 splits into year 201403/100 = 2014 and month 201403 % 100 = 3.
        return toDate(new LocalDate(yearMonth / 100, yearMonth % 100, 1));
    }

    public static Date lastDayOfYearMonth(int yearMonth) {
        return toDate(lastOfMonth(new LocalDate(yearMonth / 100, yearMonth % 100, 1)));
    }

    /** yearWeek = rok * 100 + tydzien (ISO), np. 201452. */
    public static Date firstDayOfYearWeek(int yearWeek) {
        return toDate(yearWeekStart(yearWeek));
    }

    public static Date lastDayOfYearWeek(int yearWeek) {
        return toDate(yearWeekStart(yearWeek).plusDays(6));
    }

    private static LocalDate yearWeekStart(int yearWeek) {
        // Starts from June 1, so the ISO week-year is the same as the calendar year, and only then
        // sets the week number and moves back to Monday.
        return new LocalDate(yearWeek / 100, 6, 1).withWeekOfWeekyear(yearWeek % 100).withDayOfWeek(1);
    }

    // ---------- okresy biezace i poprzednie ----------

    public static Date firstDayOfCurrentWeek() {
        return toDate(firstOfWeek(LocalDate.now()));
    }

    public static Date lastDayOfCurrentWeek() {
        return toDate(firstOfWeek(LocalDate.now()).plusDays(6));
    }

    public static Date firstDayOfPreviousWeek() {
        return toDate(firstOfWeek(LocalDate.now()).minusWeeks(1));
    }

    public static Date lastDayOfPreviousWeek() {
        return toDate(firstOfWeek(LocalDate.now()).minusDays(1));
    }

    public static Date firstDayOfCurrentDecade() {
        return toDate(firstOfDecade(LocalDate.now()));
    }

    public static Date lastDayOfCurrentDecade() {
        return toDate(lastOfDecade(LocalDate.now()));
    }

    public static Date firstDayOfPreviousDecade() {
        // Takes the day before the current decade start, then that day's decade start: on the 15th
        // this gives the 1st of the month, and on the 5th it gives the 21st of the previous month.
        return toDate(firstOfDecade(firstOfDecade(LocalDate.now()).minusDays(1)));
    }

    public static Date lastDayOfPreviousDecade() {
        // One day before the current decade start: on the 15th this is the 10th, and on the 5th it
        // is the previous month's last day.
        return toDate(firstOfDecade(LocalDate.now()).minusDays(1));
    }

    public static Date firstDayOfCurrentMonth() {
        return toDate(firstOfMonth(LocalDate.now()));
    }

    public static Date lastDayOfCurrentMonth() {
        return toDate(lastOfMonth(LocalDate.now()));
    }

    public static Date firstDayOfPreviousMonth() {
        return toDate(firstOfMonth(LocalDate.now().minusMonths(1)));
    }

    public static Date lastDayOfPreviousMonth() {
        return toDate(lastOfMonth(LocalDate.now().minusMonths(1)));
    }

    public static Date firstDayOfCurrentQuarter() {
        return toDate(firstOfQuarter(LocalDate.now()));
    }

    public static Date lastDayOfCurrentQuarter() {
        return toDate(lastOfQuarter(LocalDate.now()));
    }

    public static Date firstDayOfPreviousQuarter() {
        return toDate(firstOfQuarter(LocalDate.now().minusMonths(3)));
    }

    public static Date lastDayOfPreviousQuarter() {
        return toDate(lastOfQuarter(LocalDate.now().minusMonths(3)));
    }

    public static Date firstDayOfCurrentYear() {
        return firstDayOfYear(LocalDate.now().getYear());
    }

    public static Date lastDayOfCurrentYear() {
        return lastDayOfYear(LocalDate.now().getYear());
    }

    public static Date firstDayOfPreviousYear() {
        return firstDayOfYear(LocalDate.now().getYear() - 1);
    }

    public static Date lastDayOfPreviousYear() {
        return lastDayOfYear(LocalDate.now().getYear() - 1);
    }

    // ---------- kalendarz dni wolnych ----------

    /** Stale (niezalezne od Wielkanocy) swieta ustawowe w Polsce w danym roku. */
    public static List<DateInfo> publicHolidaysInYear(int year) {
        List<DateInfo> result = new ArrayList<DateInfo>();
        addHoliday(result, year, 1, 1, "Nowy Rok");
        // Some entries are added only from a given year on, so lists for different years can
        // differ in length; the list is in calendar order.
        if (year >= 2011) {
            addHoliday(result, year, 1, 6, "Święto Trzech Króli");
        }
        addHoliday(result, year, 5, 1, "Święto Pracy");
        addHoliday(result, year, 5, 3, "Święto Konstytucji 3 Maja");
        addHoliday(result, year, 8, 15, "Wniebowzięcie Najświętszej Maryi Panny");
        addHoliday(result, year, 11, 1, "Wszystkich Świętych");
        addHoliday(result, year, 11, 11, "Narodowe Święto Niepodległości");
        if (year >= 2025) {
            addHoliday(result, year, 12, 24, "Wigilia Bożego Narodzenia");
        }
        addHoliday(result, year, 12, 25, "Boże Narodzenie (pierwszy dzień)");
        addHoliday(result, year, 12, 26, "Boże Narodzenie (drugi dzień)");
        return result;
    }

    private static void addHoliday(List<DateInfo> list, int year, int month, int day, String description) {
        // Each holiday is stored at the start of its day, which is what DateInfo.equals compares
        // by.
        list.add(new DateInfo().setDate(toDate(new LocalDate(year, month, day))).setDescription(description));
    }

    /** Wszystkie dni roku przypadajace w dany dzien tygodnia; opisem jest nazwa dnia. */
    public static List<DateInfo> allDaysInYear(int year, DayOfWeek dayOfWeek) {
        List<DateInfo> result = new ArrayList<DateInfo>();
        LocalDate d = new LocalDate(year, 1, 1);
        // Moves forward from January 1 to the first requested weekday; DayOfWeek codes 1 to 7
        // match Joda's ISO numbering from Monday to Sunday.
        while (d.getDayOfWeek() != dayOfWeek.getValue()) {
            d = d.plusDays(1);
        }
        // Steps one week at a time until the year changes, so a year gives 52 or 53 entries.
        for (; d.getYear() == year; d = d.plusWeeks(1)) {
            result.add(new DateInfo().setDate(toDate(d)).setDescription(dayOfWeek.toString()));
        }
        return result;
    }

    // ---------- pomocnicze ----------

    private static Date toDate(LocalDate d) {
        // Start of day in the default zone, so every date built here compares equal for the same
        // day.
        return d.toDateTimeAtStartOfDay().toDate();
    }

    private static LocalDate firstOfWeek(LocalDate d) {
        return d.withDayOfWeek(1);
    }

    private static LocalDate firstOfMonth(LocalDate d) {
        return d.withDayOfMonth(1);
    }

    private static LocalDate lastOfMonth(LocalDate d) {
        return d.dayOfMonth().withMaximumValue();
    }

    private static LocalDate firstOfQuarter(LocalDate d) {
        // Month 5 gives (5-1)/3*3 + 1 = 4, so the quarter starts on the first day of April.
        return new LocalDate(d.getYear(), (d.getMonthOfYear() - 1) / 3 * 3 + 1, 1);
    }

    private static LocalDate lastOfQuarter(LocalDate d) {
        // Two months after the quarter's first month, then that month's last day; for month 5 this
        // is June 30.
        return lastOfMonth(firstOfQuarter(d).plusMonths(2));
    }

    private static LocalDate firstOfDecade(LocalDate d) {
        // Days 1-10 map to the 1st, 11-20 to the 11th, and 21 onward to the 21st.
        return d.withDayOfMonth(d.getDayOfMonth() > 20 ? 21 : d.getDayOfMonth() > 10 ? 11 : 1);
    }

    private static LocalDate lastOfDecade(LocalDate d) {
        // The third decade ends on the month's last day, so it has 8 to 11 days depending on the
        // month.
        return d.getDayOfMonth() > 20 ? lastOfMonth(d) : d.withDayOfMonth(d.getDayOfMonth() > 10 ? 20 : 10);
    }

    // ---------- typy ----------

    public interface IExecutor {
        void execute(Date date);
    }

    public enum TimeUnit {
        MINUTE(Calendar.MINUTE), HOUR(Calendar.HOUR_OF_DAY), DAY(Calendar.DAY_OF_MONTH);

        /**
         * The Calendar field that dateAfterNow adds the amount to.
         */
        private final int calendarField;

        private TimeUnit(int calendarField) {
            this.calendarField = calendarField;
        }
    }

    /** Data z opisem; rowne sa obiekty tego samego dnia. */
    public static class DateInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private Date date;
        private String description;

        public Date getDate() {
            return date;
        }

        public DateInfo setDate(Date date) {
            this.date = date;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public DateInfo setDescription(String description) {
            this.description = description;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DateInfo)) {
                return false;
            }
            // Equality uses only the packed day, so the description and time of day are ignored
            // and two null dates are equal.
            Long other = dateInYYYYMMDD(((DateInfo) obj).date);
            Long own = dateInYYYYMMDD(date);
            return own == null ? other == null : own.equals(other);
        }

        @Override
        public int hashCode() {
            // Hashes the same packed day that equals compares, so equal objects have equal hashes.
            Long own = dateInYYYYMMDD(date);
            return own == null ? 0 : own.hashCode();
        }

        @Override
        public String toString() {
            return dateInDefaultFormat(date) + " " + description;
        }
    }

    /** Dni tygodnia, kody 1 (poniedzialek) .. 7 (niedziela). */
    public enum DayOfWeek implements TEntity.IEnumType {
        MON((short) 1, "Poniedziałek"),
        TUE((short) 2, "Wtorek"),
        WED((short) 3, "Środa"),
        THU((short) 4, "Czwartek"),
        FRI((short) 5, "Piątek"),
        SAT((short) 6, "Sobota"),
        SUN((short) 7, "Niedziela");

        private final short value;
        private final String stringValue;

        private DayOfWeek(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public enum Kwartal implements TEntity.IEnumType {
        I((short) 1, "I kwartał"),
        II((short) 2, "II kwartał"),
        III((short) 3, "III kwartał"),
        IV((short) 4, "IV kwartał");

        private final short value;
        private final String stringValue;

        private Kwartal(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public enum Miesiac implements TEntity.IEnumType {
        STYCZEN((short) 1, "Styczeń"),
        LUTY((short) 2, "Luty"),
        MARZEC((short) 3, "Marzec"),
        KWIECIEN((short) 4, "Kwiecień"),
        MAJ((short) 5, "Maj"),
        CZERWIEC((short) 6, "Czerwiec"),
        LIPIEC((short) 7, "Lipiec"),
        SIERPIEN((short) 8, "Sierpień"),
        WRZESIEN((short) 9, "Wrzesień"),
        PAZDZIERNIK((short) 10, "Październik"),
        LISTOPAD((short) 11, "Listopad"),
        GRUDZIEN((short) 12, "Grudzień");

        private final short value;
        private final String stringValue;

        private Miesiac(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}
