/*
 * Holds everything an exporter needs: report title, file name, period, execution parameters and a
 * list of tables built from cells. Callers fill it through fluent setters and usually turn each
 * Vaadin Table into a TTableData with createFromVaadinTable. That method copies the visible,
 * non-collapsed columns as a header row, one row per item and an optional footer row whose numeric
 * totals are parsed back into numbers. TCell carries a value plus header, footer, alignment,
 * format and colspan settings that the Excel and PDF exporters read. The formatting itself happens
 * in the exporters.
 */
package eu.galnolix.export;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;

import eu.galnolix.ui.TAbstractViewModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Dane eksportu raportu: tytul, okres, parametry wykonania i tabele.
 */
public class TExportParams {

    private String reportTitle;
    private String fileName;
    private Date startDate;
    private Date endDate;
    private Map<String, Object> executeParams;
    /**
     * Starts as an empty list, so exporters can iterate over it unless a caller sets null.
     */
    private List<TTableData> tables = new ArrayList<>();

    public String getReportTitle() { return reportTitle; }

    public TExportParams setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
        return this;
    }

    public String getFileName() { return fileName; }

    public TExportParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Date getStartDate() { return startDate; }

    public TExportParams setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() { return endDate; }

    public TExportParams setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Map<String, Object> getExecuteParams() { return executeParams; }

    public TExportParams setExecuteParams(Map<String, Object> executeParams) {
        this.executeParams = executeParams;
        return this;
    }

    public List<TTableData> getTables() { return tables; }

    public TExportParams setTables(List<TTableData> tables) {
        this.tables = tables;
        return this;
    }

    /**
     * Tabela do eksportu: wiersze komorek i wzgledne szerokosci kolumn.
     */
    public static class TTableData {
        /** Szerokosc wzgledna kolumny bez ustawionej szerokosci */
        public static final int DEFAULT_COLUMN_WIDTH = 4;
        /** Szerokosc kolumny widoku (w pikselach) odpowiadajaca jednostce szerokosci wzglednej */
        private static final int PIXELS_PER_WIDTH_UNIT = 25;

        /**
         * An empty array means a table with no rows; rows may be null or differ in length, and the
         * exporters leave such gaps blank or pad them.
         */
        private TCell[][] data = new TCell[0][];
        private int[] colsRelativeWidth;
        /**
         * By default each table ends its page: a row break in Excel, and in the PDF a new page
         * unless it is the last table.
         */
        private boolean newPageAfter = true;

        public TCell[][] getData() { return data; }

        public TTableData setData(TCell[][] data) {
            this.data = data;
            return this;
        }

        public int[] getColsRelativeWidth() { return colsRelativeWidth; }

        public TTableData setColsRelativeWidth(int[] widths) {
            this.colsRelativeWidth = widths;
            return this;
        }

        public boolean isNewPageAfter() { return newPageAfter; }

        public TTableData setNewPageAfter(boolean newPageAfter) {
            this.newPageAfter = newPageAfter;
            return this;
        }

        /** Liczba kolumn: najszerszy wiersz (z uwzglednieniem colspan) */
        public int getColumnCount() {
            // Counts array slots: the result is the larger of the width array length and the
            // longest row, so no data and no widths give 0.
            int n = colsRelativeWidth != null ? colsRelativeWidth.length : 0;
            for (TCell[] row : data) {
                if (row != null) {
                    n = Math.max(n, row.length);
                }
            }
            return n;
        }

        /** Widoczne (nie zwiniete) kolumny tabeli */
        public static Object[] filterTable(Table table) {
            List<Object> ids = new ArrayList<>();
            // Keeps the table's visible column order; getVisibleColumns can still list collapsed
            // columns, so they are filtered out here.
            for (Object id : table.getVisibleColumns()) {
                if (!table.isColumnCollapsed(id)) {
                    ids.add(id);
                }
            }
            return ids.toArray();
        }

        public static int[] getDefaultColumnWidths(Object[] propertyIds) {
            int[] w = new int[propertyIds.length];
            // One default width per column, later overwritten by configured pixel widths in
            // createFromVaadinTable.
            Arrays.fill(w, DEFAULT_COLUMN_WIDTH);
            return w;
        }

        public static TCell[] createHeader(Table table) {
            Object[] ids = filterTable(table);
            TCell[] row = new TCell[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // Header text is stripped of HTML; a null alignment from the table becomes LEFT
                // inside setAlignment.
                row[i] = new TCell(stripHtml(table.getColumnHeader(ids[i]))).setHeader(true)
                        .setAlignment(table.getColumnAlignment(ids[i]));
            }
            return row;
        }

        /**
         * Wiersz stopki tabeli, sumy (np. "1 234,50") jako liczby; columnsConfig nie jest wymagany (moze byc null).
         */
        public static TCell[] createFooter(Table table, Map<?, ? extends TAbstractViewModule.TColumnParams> columnsConfig) {
            Object[] ids = filterTable(table);
            TCell[] row = new TCell[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // n is the footer text without spaces and with a decimal dot; it is used only when
                // the footer looks numeric.
                String f = stripHtml(table.getColumnFooter(ids[i])), n = f == null ? null : f.replace(" ", "").replace(',', '.');
                // Footers made of an optional minus, digits with space grouping and an optional
                // comma fraction become numbers: 1 234,50 becomes BigDecimal 1234.50 and 1 234
                // becomes Long 1234. Any other text, e.g. Suma: 10, stays a string, and null stays
                // null.
                Object v = f == null || !f.matches("-?\\d[\\d ]*(,\\d+)?") ? f : f.contains(",") ? new BigDecimal(n) : (Object) Long.valueOf(n);
                row[i] = new TCell(v).setFooter(true)
                        .setAlignment(table.getColumnAlignment(ids[i]));
            }
            return row;
        }

        public static TTableData createFromVaadinTable(Table table) {
            return createFromVaadinTable(table, null);
        }

        /**
         * Naglowek, wiersze (w kolejnosci tabeli) i stopka (gdy widoczna) widocznych kolumn;
         * szerokosci wzgledne z szerokosci kolumn konfiguracji widoku (gdy podana).
         */
        public static TTableData createFromVaadinTable(Table table, Map<?, ? extends TAbstractViewModule.TColumnParams> columnsConfig) {
            Object[] ids = filterTable(table);
            List<TCell[]> rows = new ArrayList<>();
            // The header row always comes first, so the PDF exporter can mark it as a repeated
            // header when data rows follow.
            rows.add(createHeader(table));
            // Rows follow the order returned by getItemIds, and each row holds exactly one cell
            // per filtered column.
            for (Object itemId : table.getItemIds()) {
                TCell[] row = new TCell[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    row[i] = new TCell(getCellValue(table, itemId, ids[i])).setAlignment(table.getColumnAlignment(ids[i]));
                }
                rows.add(row);
            }
            if (table.isFooterVisible()) {
                rows.add(createFooter(table, columnsConfig));
            }
            TTableData td = new TTableData();
            // The column ids were filtered once above; createHeader and createFooter filter again
            // and must yield the same columns for the rows to line up.
            td.setData(rows.toArray(new TCell[rows.size()][]));
            int[] widths = getDefaultColumnWidths(ids);
            // The null check on columnsConfig sits in the loop condition, so without a
            // configuration every column keeps the default width.
            for (int i = 0; columnsConfig != null && i < ids.length; i++) {
                TAbstractViewModule.TColumnParams p = columnsConfig.get(ids[i]);
                if (p != null && p.getWidth() > 0) {
                    // Pixels are converted at 25 per unit with a minimum of 1, e.g. 200 px gives 8
                    // and 10 px gives 0, which is raised to 1; zero or negative widths keep the
                    // default.
                    widths[i] = Math.max(1, p.getWidth() / PIXELS_PER_WIDTH_UNIT);
                }
            }
            td.setColsRelativeWidth(widths);
            return td;
        }

        private static Object getCellValue(Table table, Object itemId, Object propertyId) {
            // A generated column takes precedence over the container property of the same id.
            Table.ColumnGenerator g = table.getColumnGenerator(propertyId);
            if (g != null) {
                Object o = g.generateCell(table, itemId, propertyId);
                // A Label's value may hold HTML, so it is stripped to plain text; other components
                // export their caption instead.
                if (o instanceof Label) {
                    return stripHtml(((Label) o).getValue());
                }
                if (o instanceof AbstractComponent) {
                    return stripHtml(((AbstractComponent) o).getCaption());
                }
                // Any other generated object is passed on unchanged and formatted later by the
                // exporter.
                return o;
            }
            Property<?> p = table.getContainerProperty(itemId, propertyId);
            // A missing property gives null, which exports as an empty cell.
            return p == null ? null : p.getValue();
        }

        static String stripHtml(String s) {
            // Line breaks become spaces, tags and numeric character references are removed and
            // &nbsp; becomes a space; &amp; is decoded last, so &amp;lt; yields &lt; rather than
            // <. Example: <b>A</b><br/>B&nbsp;&amp; gives A B &.
            return s == null ? null : s.replaceAll("<br\\s*/?>", " ").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replaceAll("&#\\d+;", "")
                    .replace("&lt;", "<").replace("&amp;", "&").trim();
        }

        /**
         * Komorka tabeli eksportu.
         */
        public static class TCell {
            /**
             * Raw value; the exporters decide by its type whether it becomes a number, a date or
             * formatted text.
             */
            private Object value;
            private boolean header;
            private boolean footer;
            /**
             * Defaults to LEFT and is never null, because setAlignment maps null to LEFT.
             */
            private Table.Align alignment = Table.Align.LEFT;
            /**
             * Pattern handed to DecimalFormat or SimpleDateFormat for text output, and used as the
             * Excel number format for numbers and dates.
             */
            private String presentationFormat;
            /**
             * Number of columns the cell spans; setColspan keeps it at least 1, so 0 or negative
             * values act as 1.
             */
            private int colspan = 1;

            public TCell() {
            }

            public TCell(Object value) {
                this.value = value;
            }

            public Object getValue() { return value; }

            public TCell setValue(Object value) {
                this.value = value;
                return this;
            }

            public boolean isHeader() { return header; }

            public TCell setHeader(boolean header) {
                this.header = header;
                return this;
            }

            public boolean isFooter() { return footer; }

            public TCell setFooter(boolean footer) {
                this.footer = footer;
                return this;
            }

            public Table.Align getAlignment() { return alignment; }

            public TCell setAlignment(Table.Align alignment) {
                this.alignment = alignment == null ? Table.Align.LEFT : alignment;
                return this;
            }

            public String getPresentationFormat() { return presentationFormat; }

            public TCell setPresentationFormat(String presentationFormat) {
                this.presentationFormat = presentationFormat;
                return this;
            }

            public int getColspan() { return colspan; }

            public TCell setColspan(int colspan) {
                this.colspan = Math.max(1, colspan);
                return this;
            }
        }
    }
}
