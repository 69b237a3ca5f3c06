/*
 * Formats BigDecimal amounts as text with a comma as the decimal separator, a space between
 * thousands, exactly two decimals and an optional currency suffix.
 */
package eu.galnolix.ui.converters;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts: two decimals, spaces between thousands, optional currency.
 */
public class TMoneyFormatUtil {

    public enum Currency {
        /**
         * The suffix includes its leading space and is appended after the number.
         */
        NO_CURRENCY(""), PLN(" zł");

        private final String suffix;

        Currency(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Builds a new DecimalFormat for each call, so no instance is shared between threads.
     */
    private static DecimalFormat createFormat() {
        DecimalFormatSymbols s = new DecimalFormatSymbols(new Locale("pl", "PL"));
        s.setGroupingSeparator(' ');
        s.setDecimalSeparator(',');
        return new DecimalFormat("#,##0.00", s);
    }

    public static String format(BigDecimal value) {
        return format(Currency.NO_CURRENCY, value);
    }

    public static String format(Currency currency, BigDecimal value) {
        if (value == null)
            return "";
        // Example: 1234567.895 is rounded half up to 1234567.90 and formatted as "1 234 567,90";
        // with PLN it becomes "1 234 567,90 zł", and null gives "".
        return createFormat().format(value.setScale(2, RoundingMode.HALF_UP)) + currency.getSuffix();
    }
}
