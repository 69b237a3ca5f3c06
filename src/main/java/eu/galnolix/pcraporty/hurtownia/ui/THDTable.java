/*
 * Vaadin table that formats data-warehouse report cells by column id and value type.
 * formatPropertyValue turns packed numeric period codes into readable text through
 * formatHDDateValueForExport and trims or formats the closed-period column. It shows quantity
 * columns with up to three decimals and other BigDecimal and Double values as two-decimal amounts.
 * The static period formatters split a packed number with integer division and modulo; the export
 * one writes quarters in Roman numerals. Exceptions from client variable changes and from dirty
 * marking are swallowed.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import eu.galnolix.ui.converters.TMoneyFormatUtil;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

/**
 * Kontrolka tabeli (Table) specjalizowana do prezentowania raportów hurtowni danych
 *
 */
public class THDTable extends Table {

    private static final long serialVersionUID = 1L;

    // Formatuje kody okresów (dzień, tydzień, miesiąc, kwartał, rok)
    public static String formatHDDateValue(String propertyId, Long value) {
        switch (propertyId) {
            // 2013-12-31
            case "Data_Dzien":
                return String.format("%04d-%02d-%02d", value / 10000, (value % 10000) / 100, value % 100);

            // 2013-01
            case "Data_Tydzien":
            case "Data_Miesiac":            
                return String.format("%04d-%02d", value / 100, value % 100);
                
            // 2013-01 (rok-kwartał)
            case "Data_Kwartal":
                return String.format("%04d-%02d", value / 10, value % 10);

            // 2013
            case "Data_Rok":
                return String.format("%04d", value);
        }

        return "b.d";
    }

    // Formatuje kody okresów do eksportu (kwartał zapisywany cyframi rzymskimi)
    public static String formatHDDateValueForExport(String propertyId, Long value) {
        switch (propertyId) {
            // 2013-12-31
            case "Data_Dzien":
                return String.format("%04d-%02d-%02d", value / 10000, (value % 10000) / 100, value % 100);

            // 2013-01
            case "Data_Miesiac":
            case "Data_Tydzien":
                return String.format("%04d-%02d", value / 100, value % 100);

            // 2013 I Kwartał, 2013 II Kwartał itd.
            case "Data_Kwartal":
                Integer kw = new Long(value % 10).intValue();
                String kws = "";
                switch (kw) {
                    case 1:
                        kws = "I";
                        break;
                    case 2:
                        kws = "II";
                        break;
                    case 3:
                        kws = "III";
                        break;
                    case 4:
                        kws = "IV";
                        break;
                }

                return String.format("%04d %s Kwarta\u0142", value / 10, kws);

            // 2013
            case "Data_Rok":
                return String.format("%04d", value);
        }

        return "b.d";
    }

    // Formatuje wartości komórek zależnie od kolumny i typu danych
    @Override
    public String formatPropertyValue(Object rowId, Object colId, Property<?> property) {
        if (property.getValue() == null) {
            return "b.d.";
        }

        String result = property.getValue().toString();
        switch (colId.toString()) {

            case "Data_Dzien":
            case "Data_Tydzien":
            case "Data_Miesiac":
            case "Data_Kwartal":
            case "Data_Rok":
                // Spaces, dots and commas are stripped before parsing, so a grouped text such as
                // "20 131" or "20,131" still yields 20131. Cells in these columns always go
                // through the export formatter, so quarters show in Roman numerals.
                Long auxLong = Long.parseLong(result.replace(" ", "").replace(".", "").replace(",", ""));
                return formatHDDateValueForExport(colId.toString(), auxLong);

            case "Sklep_OkrZamkniety":
                if (property.getValue() == null) {
                    return "";
                } else {
                    if (property.getType().equals(String.class)) {
                        // A text value keeps only the part before its first space, so a date-time
                        // string loses its time.
                        String[] splitted = property.getValue().toString().split(" ");
                        if (splitted.length >= 1) {
                            return splitted[0];
                        } else {
                            return property.getValue().toString();
                        }
                    } else if (property.getType().equals(Date.class)) {
                        return TPropertyFormater.formatDateTime((Date) property.getValue(), "yyyy-MM-dd");
                    } else {
                        return super.formatPropertyValue(rowId, colId, property);
                    }
                }
            case "zakupIlosc":
            case "zakupIlosc_2":
            case "sprzedazIlosc":
            case "sprzedazIlosc_2":
            case "stanIlosc":
            case "stanIlosc_2":
                // Quantities are rounded half-up to three places, and the pattern's optional
                // decimals drop trailing zeros: 1.23456 shows as 1.235 and 2.000 as 2.
                return TPropertyFormater.formatBigDecimal((property.getValue() == null ? BigDecimal.ZERO : (BigDecimal) property.getValue()).setScale(3, RoundingMode.HALF_UP), "#,##0.###");
            case "StanMag":
                if (property.getValue() == null) {
                    return "n.d.";
                } else {
                    return TPropertyFormater.formatStanMag((BigDecimal) property.getValue());
                }
        }

        // Columns not matched above fall back to the value type: BigDecimal and Double become
        // two-decimal amounts without currency, Long a whole number, and anything else gets the
        // Vaadin default.
        if (BigDecimal.class.equals(property.getType())) {
            return TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.NO_CURRENCY, (property.getValue() == null ? BigDecimal.ZERO : (BigDecimal) property.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP));

        } else if (Long.class.equals(property.getType())) {
            return TPropertyFormater.convertValueToString((Long) property.getValue(), "#0");

        } else if (Double.class.equals(property.getType())) {
            // BigDecimal.valueOf uses the double's shortest decimal text before rounding half-up,
            // so 2.675 becomes 2.68.
            return TMoneyFormatUtil.format(TMoneyFormatUtil.Currency.NO_CURRENCY, BigDecimal.valueOf(property.getValue() == null ? 0 : (Double) property.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP));

        } else {
            return super.formatPropertyValue(rowId, colId, property);
        }
    }

    // Pomija wyjątki zgłaszane podczas przetwarzania zmiennych od klienta
    @Override
    public void changeVariables(Object source, Map<String, Object> variables) {
        // Any exception from processing client variables is discarded without logging, leaving the
        // table in whatever state the base call reached.
        try {
            super.changeVariables(source, variables);
        } catch (Exception e) {
            // Ignoruj
        }
    }

    // Pomija wyjątki zgłaszane przy oznaczaniu tabeli do odświeżenia
    @Override
    public void markAsDirty() {
        try {
            super.markAsDirty();
        } catch (Exception e) {
            // Ignoruj
        }
    }
    
    // Pomija wyjątki zgłaszane przy rekurencyjnym oznaczaniu tabeli do odświeżenia
    @Override
    public void markAsDirtyRecursive() {
        try {
            super.markAsDirtyRecursive();
        } catch (Exception e) {
            // Ignoruj
        }
    }
}
