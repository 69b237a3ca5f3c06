/*
 * Writes the export as a single-sheet .xls workbook with Apache POI: an optional bold title row,
 * one row per description line, a blank row, then each table followed by a blank row, with a row
 * break after tables that ask for one. Numbers and dates are stored as typed cells with number
 * formats, and other values as formatted text. Cell styles are cached per distinct mix of
 * boldness, format, alignment and wrapping. Column widths are the largest relative widths seen
 * across all tables and are applied only after every table is written.
 */
package eu.galnolix.export;

import com.vaadin.ui.Table;

import eu.galnolix.export.TExportParams.TTableData;
import eu.galnolix.export.TExportParams.TTableData.TCell;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Eksport do arkusza Excel (.xls): tytul, opis i tabele jedna pod druga na jednym arkuszu.
 */
public class TExcelExporter extends TAbstractExport {

    /** Szerokosc (w znakach) jednostki szerokosci wzglednej kolumny */
    private static final int CHARS_PER_WIDTH_UNIT = 4;
    /**
     * Upper bound in characters; POI column widths are counted in 1/256 of a character, hence the
     * final multiplication by 256.
     */
    private static final int MAX_COLUMN_CHARS = 120;

    private HSSFWorkbook workbook;
    private final Map<String, CellStyle> styles = new HashMap<>();

    public TExcelExporter(IExportableView view) {
        super(view);
    }

    @Override
    protected String getFileExtension() {
        return "xls";
    }

    @Override
    protected void export(TExportParams params, OutputStream out) throws Exception {
        workbook = new HSSFWorkbook();
        // Cached styles belong to the previous workbook and cannot be reused in the new one, so
        // the cache is emptied together with creating the workbook.
        styles.clear();
        String title = params.getReportTitle() != null ? params.getReportTitle() : "";
        // createSafeSheetName replaces characters that sheet names may not contain and shortens
        // long titles; an absent or empty title names the sheet Raport.
        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(title.isEmpty() ? "Raport" : title));
        int r = 0;
        if (!title.isEmpty()) {
            sheet.createRow(r++).createCell(0).setCellValue(title);
            sheet.getRow(0).getCell(0).setCellStyle(style(true, null, null, false));
        }
        for (String line : describe(params)) {
            sheet.createRow(r++).createCell(0).setCellValue(line);
        }
        // Skips one row, leaving a blank line between the description and the first table.
        r++;
        int[] widths = new int[0];
        if (params.getTables() != null) {
            for (TTableData t : params.getTables()) {
                r = writeTable(sheet, t, r);
                if (t.isNewPageAfter()) {
                    // r already points past the table, so the break goes after row r - 1, the
                    // table's last row, before the blank separator row.
                    sheet.setRowBreak(r - 1);
                }
                r++;
                // Widths are merged after each table so that a column shared by several tables
                // gets the widest of them.
                widths = maxWidths(widths, t);
            }
        }
        for (int i = 0; i < widths.length; i++) {
            // Example: relative width 4 gives 16 characters (4096 units); width 40 gives 160
            // characters, capped to 120.
            sheet.setColumnWidth(i, Math.min(MAX_COLUMN_CHARS, widths[i] * CHARS_PER_WIDTH_UNIT) * 256);
        }
        workbook.write(out);
        workbook.close();
    }

    private int writeTable(Sheet sheet, TTableData t, int r) {
        // A null row array still uses up a sheet row, leaving it empty.
        for (TCell[] cells : t.getData()) {
            Row row = sheet.createRow(r);
            if (cells != null) {
                for (int j = 0; j < cells.length; j++) {
                    TCell c = cells[j];
                    // Null cells leave their column blank but keep later cells in their own
                    // columns.
                    if (c == null) {
                        continue;
                    }
                    writeCell(row.createCell(j), c);
                    if (c.getColspan() > 1) {
                        sheet.addMergedRegion(new CellRangeAddress(r, r, j, j + c.getColspan() - 1));
                        // Skips the array slots covered by the merge, e.g. colspan 3 at j = 1
                        // merges columns 1 to 3 and the next written index is 4.
                        j += c.getColspan() - 1;
                    }
                }
            }
            r++;
        }
        return r;
    }

    private void writeCell(Cell cell, TCell c) {
        Object v = c.getValue();
        boolean bold = c.isHeader() || c.isFooter();
        if (v instanceof Number) {
            cell.setCellValue(((Number) v).doubleValue());
            String f = c.getPresentationFormat();
            // Integer, Long and Short without a format keep the general format; any other number,
            // such as BigDecimal or Double, shows two decimals.
            if (f == null && !(v instanceof Integer || v instanceof Long || v instanceof Short)) {
                f = DECIMAL_FORMAT;
            }
            // Header cells get wrapped text; header and footer cells are bold.
            cell.setCellStyle(style(bold, f, c.getAlignment(), c.isHeader()));
        } else if (v instanceof Date) {
            cell.setCellValue((Date) v);
            cell.setCellStyle(style(bold, c.getPresentationFormat() != null ? c.getPresentationFormat() : DATE_FORMAT,
                    c.getAlignment(), c.isHeader()));
        } else {
            // Values that are neither numbers nor dates, booleans included, are written as the
            // same text the PDF exporter shows.
            cell.setCellValue(formatCell(c));
            cell.setCellStyle(style(bold, null, c.getAlignment(), c.isHeader()));
        }
    }

    /** Style sa wspoldzielone (plik .xls ma limit liczby stylow) */
    private CellStyle style(boolean bold, String format, Table.Align align, boolean wrap) {
        // Null parts appear in the key as the text null, so a missing format or alignment still
        // gives a stable key.
        String key = bold + "|" + format + "|" + align + "|" + wrap;
        CellStyle s = styles.get(key);
        if (s == null) {
            s = workbook.createCellStyle();
            if (bold) {
                Font font = workbook.createFont();
                font.setBold(true);
                s.setFont(font);
            }
            if (format != null) {
                s.setDataFormat(workbook.createDataFormat().getFormat(format));
            }
            // LEFT and null both leave the default horizontal alignment.
            if (align == Table.Align.RIGHT) {
                s.setAlignment(HorizontalAlignment.RIGHT);
            } else if (align == Table.Align.CENTER) {
                s.setAlignment(HorizontalAlignment.CENTER);
            }
            s.setWrapText(wrap);
            styles.put(key, s);
        }
        return s;
    }

    private static int[] maxWidths(int[] widths, TTableData t) {
        int n = t.getColumnCount();
        // The result covers both the columns seen so far and this table's columns, whichever count
        // is larger.
        int[] result = new int[Math.max(n, widths.length)];
        for (int i = 0; i < result.length; i++) {
            // Example: previous widths [4, 10] and a three-column table with relative widths [8]
            // give [8, 10, 4], the third column taking the default width.
            int w = t.getColsRelativeWidth() != null && i < t.getColsRelativeWidth().length
                    ? t.getColsRelativeWidth()[i] : (i < n ? TTableData.DEFAULT_COLUMN_WIDTH : 0);
            result[i] = Math.max(i < widths.length ? widths[i] : 0, w);
        }
        return result;
    }
}
