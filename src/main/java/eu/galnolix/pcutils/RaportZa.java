/*
 * Defines the report periods, each with a short code from getValue and a Polish caption from
 * toString. getDataPocz and getDataKonc both call range, which switches on the constant to build a
 * first-day and last-day pair using dayOfWeek, decade and quarter. The last constant yields nulls,
 * and freSqlValues depends on it staying last.
 */
package eu.galnolix.pcutils;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

/**
 * Okres, za ktory wykonywany jest raport. Kazdy okres wyznacza zakres dat wzgledem podanego dnia;
 * OKRES_WG_WSK_DAT oznacza daty wskazane przez uzytkownika (zakres null).
 */
public enum RaportZa implements TEntity.IEnumType {
    DZISIAJ((short) 0, "Dzisiaj"),
    WCZORAJ((short) 1, "Wczoraj"),
    BIEZACY_TYDZIEN((short) 2, "Bieżący tydzień"),
    POPRZEDNI_TYDZIEN((short) 3, "Poprzedni tydzień"),
    BIEZACA_DEKADA((short) 4, "Bieżąca dekada"),
    POPRZEDNIA_DEKADA((short) 5, "Poprzednia dekada"),
    BIEZACY_MIESIAC((short) 6, "Bieżący miesiąc"),
    POPRZEDNI_MIESIAC((short) 7, "Poprzedni miesiąc"),
    BIEZACY_KWARTAL((short) 8, "Bieżący kwartał"),
    POPRZEDNI_KWARTAL((short) 9, "Poprzedni kwartał"),
    BIEZACY_ROK((short) 10, "Bieżący rok"),
    POPRZEDNI_ROK((short) 11, "Poprzedni rok"),
    OKRES_WG_WSK_DAT((short) 12, "Okres wg wskazanych dat");

    private final short value;
    private final String stringValue;

    private RaportZa(short value, String stringValue) {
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

    /**
     * Scans all constants in turn; a null or unknown code returns null rather than throwing.
     */
    public static RaportZa findByValue(Short value) {
        for (RaportZa r : values()) {
            if (value != null && r.value == value) {
                return r;
            }
        }
        return null;
    }

    /** Okresy do wyboru w parametrach wolnego SQL: wszystkie z wyliczanym zakresem dat. */
    public static RaportZa[] freSqlValues() {
        RaportZa[] all = values();
        // Copies every constant except the last one, so the user-dates period must remain the
        // final declared constant.
        RaportZa[] result = new RaportZa[all.length - 1];
        System.arraycopy(all, 0, result, 0, result.length);
        return result;
    }

    /** Pierwszy dzien okresu liczonego wzgledem dnia day (null dla OKRES_WG_WSK_DAT). */
    public Date getDataPocz(Date day) {
        return range(day)[0];
    }

    /** Ostatni dzien okresu liczonego wzgledem dnia day (null dla OKRES_WG_WSK_DAT). */
    public Date getDataKonc(Date day) {
        return range(day)[1];
    }

    private Date[] range(Date day) {
        // Each case works from d, the given day passed through DateUtil's YYYYMMDD round-trip.
        Date d = DateUtil.fromYYYYMMDD(DateUtil.dateInYYYYMMDD(day));
        switch (this) {
        case DZISIAJ:
            return new Date[] { d, d };
        case WCZORAJ:
            Date y = DateUtil.dateBefore(d, 1);
            return new Date[] { y, y };
        case BIEZACY_TYDZIEN:
            // Steps back to Monday: on a Wednesday dayOfWeek is 3, so d goes 2 days back, and the
            // range ends six days later, on Sunday.
            Date w = DateUtil.dateBefore(d, dayOfWeek(d) - 1);
            return new Date[] { w, DateUtil.dateAfter(w, 6) };
        case POPRZEDNI_TYDZIEN:
            // Goes back to the previous week's Monday: on a Wednesday that is 3 + 6 = 9 days back.
            Date pw = DateUtil.dateBefore(d, dayOfWeek(d) + 6);
            return new Date[] { pw, DateUtil.dateAfter(pw, 6) };
        case BIEZACA_DEKADA:
            return decade(d);
        case POPRZEDNIA_DEKADA:
            // The day before the current decade's first day falls in the previous decade; on the
            // 5th this gives the previous month's 21st through its last day.
            return decade(DateUtil.dateBefore(decade(d)[0], 1));
        case BIEZACY_MIESIAC:
            return new Date[] { DateUtil.firstDayOfMonth(d), DateUtil.lastDayOfMonth(d) };
        case POPRZEDNI_MIESIAC:
            // The step back starts from the first of the month, so the result is the first day of
            // the prior month whatever its length.
            Date pm = DateUtil.dateBeforeMonths(DateUtil.firstDayOfMonth(d), 1);
            return new Date[] { pm, DateUtil.lastDayOfMonth(pm) };
        case BIEZACY_KWARTAL:
            return quarter(d);
        case POPRZEDNI_KWARTAL:
            // Three months back from the first of the month lands inside the previous quarter,
            // whose bounds quarter then computes.
            return quarter(DateUtil.dateBeforeMonths(DateUtil.firstDayOfMonth(d), 3));
        case BIEZACY_ROK:
            return new Date[] { DateUtil.firstDayOfYear(DateUtil.yearNumber(d)), DateUtil.lastDayOfYear(DateUtil.yearNumber(d)) };
        case POPRZEDNI_ROK:
            return new Date[] { DateUtil.firstDayOfYear(DateUtil.yearNumber(d) - 1), DateUtil.lastDayOfYear(DateUtil.yearNumber(d) - 1) };
        default:
            return new Date[] { null, null };
        }
    }

    // 1 = poniedzialek .. 7 = niedziela
    private static int dayOfWeek(Date d) {
        return org.joda.time.LocalDate.fromDateFields(d).getDayOfWeek();
    }

    private static Date[] decade(Date d) {
        int day = org.joda.time.LocalDate.fromDateFields(d).getDayOfMonth();
        // Decades start on the 1st, 11th and 21st: day 15 gives start 11, so first is 4 days back
        // (the 11th) and last is 9 days after it (the 20th).
        int start = day > 20 ? 21 : day > 10 ? 11 : 1;
        Date first = DateUtil.dateBefore(d, day - start);
        // The third decade runs to the end of the month, so its length depends on the month.
        Date last = start == 21 ? DateUtil.lastDayOfMonth(d) : DateUtil.dateAfter(first, 9);
        return new Date[] { first, last };
    }

    private static Date[] quarter(Date d) {
        // Packs year and quarter into one number, year times ten plus the quarter, which the
        // DateUtil quarter-bound methods take.
        int yq = DateUtil.yearNumber(d) * 10 + DateUtil.quarterNumber(d);
        return new Date[] { DateUtil.firstDayOfYearQuarter(yq), DateUtil.lastDayOfYearQuarter(yq) };
    }
}
