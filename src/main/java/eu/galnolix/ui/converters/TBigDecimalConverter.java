/*
 * Converts between field text and BigDecimal, turning blank text into null, removing spaces and
 * reading a comma as the decimal point; the locale is ignored in both directions.
 */
package eu.galnolix.ui.converters;

import com.vaadin.data.util.converter.Converter;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Text <-> BigDecimal; accepts a comma or a dot as the decimal separator.
 */
public class TBigDecimalConverter implements Converter<String, BigDecimal> {
    private static final long serialVersionUID = 1L;

    @Override
    public BigDecimal convertToModel(String value, Class<? extends BigDecimal> targetType, Locale locale)
            throws ConversionException {
        if (value == null || value.trim().isEmpty())
            return null;
        try {
            // Example: " 1 234,5 " becomes "1234,5", then "1234.5", then 1234.5; only spaces are
            // removed, so any other grouping character fails.
            return new BigDecimal(value.trim().replace(" ", "").replace(',', '.'));
        } catch (NumberFormatException e) {
            // The message carries the original text as typed, not the cleaned text.
            throw new ConversionException("Niepoprawna liczba: " + value);
        }
    }

    @Override
    public String convertToPresentation(BigDecimal value, Class<? extends String> targetType, Locale locale)
            throws ConversionException {
        // toPlainString avoids exponent notation; for example, 1E+3 is shown as "1000".
        return value == null ? "" : value.toPlainString();
    }

    @Override
    public Class<BigDecimal> getModelType() {
        return BigDecimal.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
