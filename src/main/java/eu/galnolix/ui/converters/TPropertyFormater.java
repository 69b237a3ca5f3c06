/*
 * Turns numbers, dates and property values into display text; numeric patterns use a space for
 * grouping and a comma for decimals, and null always gives an empty string.
 */
package eu.galnolix.ui.converters;

import com.vaadin.data.Property;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats property values for tables and exports.
 */
public class TPropertyFormater {

    /**
     * Same symbols as TMoneyFormatUtil, but the pattern comes from the caller and the format keeps
     * DecimalFormat's default half-even rounding.
     */
    private static DecimalFormat format(String pattern) {
        DecimalFormatSymbols s = new DecimalFormatSymbols(new Locale("pl", "PL"));
        s.setGroupingSeparator(' ');
        s.setDecimalSeparator(',');
        return new DecimalFormat(pattern, s);
    }

    public static String formatBigDecimal(BigDecimal value, String pattern) {
        return value == null ? "" : format(pattern).format(value);
    }

    /** Stock: up to three decimals, none shown for whole numbers. */
    public static String formatStanMag(BigDecimal value) {
        // Example: 1234.5 gives "1 234,5", 2 gives "2" and 1.2345 gives "1,234" under half-even
        // rounding.
        return formatBigDecimal(value, "#,##0.###");
    }

    public static String formatDateTime(Date value, String pattern) {
        // The pattern is read as a SimpleDateFormat pattern in the default locale.
        return value == null ? "" : new SimpleDateFormat(pattern).format(value);
    }

    /** A number (or other value) in the pattern: a date pattern for dates, a decimal one for numbers. */
    public static String convertValueToString(Object value, String pattern) {
        // Dates are tested before numbers; any other type falls back to toString and ignores the
        // pattern.
        if (value == null)
            return "";
        if (value instanceof Date)
            return formatDateTime((Date) value, pattern);
        if (value instanceof Number)
            return format(pattern).format(value);
        return value.toString();
    }

    public static String formatNumber(Number value, String pattern) {
        return value == null ? "" : format(pattern).format(value);
    }

    /**
     * BigDecimal values get the two-decimal money format and dates get yyyy-MM-dd; other numbers
     * such as Double fall through to toString without grouping.
     */
    public static String convertPropertyValueToString(Property<?> property) {
        if (property == null || property.getValue() == null)
            return "";
        Object v = property.getValue();
        if (v instanceof BigDecimal)
            return TMoneyFormatUtil.format((BigDecimal) v);
        if (v instanceof Date)
            return formatDateTime((Date) v, "yyyy-MM-dd");
        return v.toString();
    }
}
