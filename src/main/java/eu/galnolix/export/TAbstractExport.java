/*
 * Base of the file exporters: exportToFile asks the view for its export parameters, builds a file
 * name in the system temporary directory, opens a stream and hands it to the subclass's export
 * method, which writes the format named by getFileExtension. The shared helpers describe,
 * formatValue and formatCell turn the period, execution parameters and cell values into
 * Polish-formatted text, so every subclass shows the same texts. The path of the last written file
 * is kept for the caller. A custom name takes effect only if it is set before exportToFile.
 */
package eu.galnolix.export;

import eu.galnolix.export.TExportParams.TTableData.TCell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Eksport widoku do pliku w katalogu tymczasowym.
 */
public abstract class TAbstractExport {

    /**
     * Gives Polish symbols, a decimal comma and the locale's space-like grouping separator, so
     * 1234.5 with DECIMAL_FORMAT prints as 1 234,50.
     */
    protected static final Locale LOCALE = new Locale("pl", "PL");
    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    protected static final String DECIMAL_FORMAT = "#,##0.00";
    /**
     * Each run of characters outside ASCII letters, digits, dot, underscore and hyphen becomes one
     * underscore, e.g. Raport roczny: 2 becomes Raport_roczny_2.
     */
    private static final String INVALID_FILE_CHARS = "[^a-zA-Z0-9\\._-]+";

    protected final IExportableView view;
    private String customFileName;
    /**
     * Set only after the stream has been written and closed, so it stays null, or keeps the
     * previous path, when export throws.
     */
    private String pathToExportedFile;

    public TAbstractExport(IExportableView view) {
        this.view = view;
    }

    /** Nazwa pliku (bez rozszerzenia) zamiast nazwy z parametrow eksportu */
    public TAbstractExport setCustomFileName(String name) {
        this.customFileName = name;
        return this;
    }

    public String getPathToExportedFile() {
        return pathToExportedFile;
    }

    /**
     * Zapisuje eksport widoku do pliku; sciezka: getPathToExportedFile().
     */
    public TAbstractExport exportToFile() throws Exception {
        TExportParams params = view.getExportParams();
        if (params == null) {
            throw new Exception("Brak danych do eksportu");
        }
        // The name is not made unique here: a repeated custom name reuses and overwrites the same
        // temporary file, while generated names differ by their millisecond timestamp.
        File file = new File(System.getProperty("java.io.tmpdir"), buildFileName(params) + "." + getFileExtension());
        // try-with-resources closes the stream even when the subclass throws, before the exception
        // reaches the caller.
        try (OutputStream out = new FileOutputStream(file)) {
            export(params, out);
        }
        pathToExportedFile = file.getAbsolutePath();
        return this;
    }

    protected abstract String getFileExtension();

    protected abstract void export(TExportParams params, OutputStream out) throws Exception;

    /**
     * Nazwa wlasna albo nazwa (lub tytul) z parametrow z sygnatura czasu, bez znakow spoza ASCII.
     */
    private String buildFileName(TExportParams params) {
        String name = customFileName;
        if (name == null) {
            // Fallback order is the file name, then the report title, then eksport, each followed
            // by an underscore and a 17-digit timestamp; a custom name gets no timestamp.
            name = (params.getFileName() != null ? params.getFileName()
                    : params.getReportTitle() != null ? params.getReportTitle() : "eksport")
                    + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        }
        name = name.replaceAll(INVALID_FILE_CHARS, "_");
        // An empty custom name passes through replaceAll unchanged, so it is replaced by eksport
        // here.
        return name.isEmpty() ? "eksport" : name;
    }

    /**
     * Wiersze opisu nad tabelami: okres i parametry wykonania.
     */
    protected List<String> describe(TExportParams params) {
        List<String> lines = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // An open-ended period keeps the dash with one empty side, e.g. with only an end date the
        // line reads Okres:  - followed by that date.
        if (params.getStartDate() != null || params.getEndDate() != null) {
            lines.add("Okres: " + (params.getStartDate() != null ? df.format(params.getStartDate()) : "")
                    + " - " + (params.getEndDate() != null ? df.format(params.getEndDate()) : ""));
        }
        if (params.getExecuteParams() != null) {
            for (Map.Entry<String, Object> e : params.getExecuteParams().entrySet()) {
                String key = e.getKey() == null ? "" : e.getKey().trim();
                // A trimmed key that already ends in a colon gets only a space, so Magazyn: and
                // Magazyn both print as Magazyn: value; a null key prints an empty label.
                lines.add(key + (key.endsWith(":") ? " " : ": ") + formatValue(e.getValue(), null));
            }
        }
        return lines;
    }

    /**
     * Tekst wartosci komorki (formatem prezentacji, gdy jest).
     */
    protected String formatValue(Object value, String format) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            if (format != null) {
                return new DecimalFormat(format, DecimalFormatSymbols.getInstance(LOCALE)).format(value);
            }
            // Without a format, fractional types get two decimals and grouping while integral
            // types print plainly, e.g. Long 1234 gives 1234 but Double 1234.0 gives 1 234,00.
            if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
                return new DecimalFormat(DECIMAL_FORMAT, DecimalFormatSymbols.getInstance(LOCALE)).format(value);
            }
            return value.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(format != null ? format : DATE_FORMAT).format((Date) value);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "Tak" : "Nie";
        }
        // Elements are formatted recursively without a format and joined with a comma and a space;
        // an empty collection gives an empty string.
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Collection<?>) value) {
                sb.append(sb.length() > 0 ? ", " : "").append(formatValue(o, null));
            }
            return sb.toString();
        }
        return value.toString();
    }

    /**
     * A missing cell renders as empty text; otherwise the cell's presentation format drives
     * formatValue.
     */
    protected String formatCell(TCell cell) {
        return cell == null ? "" : formatValue(cell.getValue(), cell.getPresentationFormat());
    }
}
