/*
 * Renders the export to PDF with OpenPDF on an A4 page, which is rotated to landscape when any
 * table has at least seven columns. The document holds a bold title, the description lines from
 * the base class and one PdfPTable per table. Fonts are created at the start of each export and
 * stored in fields that createTable reads, so createTable works only inside export. Each table row
 * is padded or cut to the column count, and a leading all-header row repeats on every page.
 */
package eu.galnolix.export;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.vaadin.ui.Table;

import eu.galnolix.export.TExportParams.TTableData;
import eu.galnolix.export.TExportParams.TTableData.TCell;

import java.awt.Color;
import java.io.OutputStream;
import java.util.List;

/**
 * Eksport do PDF (OpenPDF): tytul, opis i tabele; szerokie tabele na stronie poziomej.
 */
public class TPDFExporter extends TAbstractExport {

    /** Od tylu kolumn strona jest pozioma */
    private static final int LANDSCAPE_COLUMNS = 7;
    private static final Color HEADER_BACKGROUND = new Color(0xE0, 0xE0, 0xE0);

    /**
     * Set on each export call; both are 8-point Helvetica in the Cp1250 encoding.
     */
    private Font normal;
    private Font bold;

    public TPDFExporter(IExportableView view) {
        super(view);
    }

    @Override
    protected String getFileExtension() {
        return "pdf";
    }

    @Override
    protected void export(TExportParams params, OutputStream out) throws Exception {
        // Helvetica w kodowaniu Cp1250 (polskie znaki)
        BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1250, BaseFont.NOT_EMBEDDED);
        BaseFont bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1250, BaseFont.NOT_EMBEDDED);
        normal = new Font(bf, 8);
        bold = new Font(bfBold, 8);
        List<TTableData> tables = params.getTables();
        int columns = 0;
        if (tables != null) {
            for (TTableData t : tables) {
                columns = Math.max(columns, t.getColumnCount());
            }
        }
        // The orientation is chosen once for the whole document from its widest table; the margins
        // are 20 points on each side.
        Document doc = new Document(columns >= LANDSCAPE_COLUMNS ? PageSize.A4.rotate() : PageSize.A4, 20, 20, 20, 20);
        PdfWriter.getInstance(doc, out);
        doc.open();
        // A null title adds nothing, while any other title, even an empty one, adds a 14-point
        // bold paragraph.
        if (params.getReportTitle() != null) {
            doc.add(new Paragraph(params.getReportTitle(), new Font(bfBold, 14)));
        }
        for (String line : describe(params)) {
            doc.add(new Paragraph(line, normal));
        }
        doc.add(new Paragraph(" ", normal));
        if (tables != null) {
            for (int i = 0; i < tables.size(); i++) {
                TTableData t = tables.get(i);
                // Tables without columns are skipped, but they still add the page break or the
                // spacer below.
                if (t.getColumnCount() > 0) {
                    doc.add(createTable(t));
                }
                // No page break follows the last table; it and tables that do not ask for a break
                // get a spacer paragraph instead.
                if (t.isNewPageAfter() && i < tables.size() - 1) {
                    doc.newPage();
                } else {
                    doc.add(new Paragraph(" ", normal));
                }
            }
        }
        doc.close();
    }

    private PdfPTable createTable(TTableData t) throws Exception {
        int n = t.getColumnCount();
        PdfPTable table = new PdfPTable(n);
        table.setWidthPercentage(100);
        float[] widths = new float[n];
        for (int i = 0; i < n; i++) {
            int[] w = t.getColsRelativeWidth();
            // Missing, short or non-positive relative widths fall back to the default, so
            // setWidths gets n positive entries.
            widths[i] = w != null && i < w.length && w[i] > 0 ? w[i] : TTableData.DEFAULT_COLUMN_WIDTH;
        }
        table.setWidths(widths);
        for (TCell[] row : t.getData()) {
            int used = 0;
            if (row != null) {
                // used counts the columns filled so far; the loop stops once all n are taken,
                // dropping any further cells of a long row.
                for (int j = 0; j < row.length && used < n; j++) {
                    TCell c = row[j];
                    // A null cell still produces an empty normal-font cell spanning one column, so
                    // later cells keep their positions.
                    PdfPCell cell = new PdfPCell(new Phrase(formatCell(c), c != null && (c.isHeader() || c.isFooter()) ? bold : normal));
                    if (c != null) {
                        // The span is clamped to the columns left, e.g. with n = 5, used = 3 and
                        // colspan 4 the cell spans 2.
                        int span = Math.min(c.getColspan(), n - used);
                        cell.setColspan(span);
                        // j and used skip the slots covered by the span; the last 1 is added by
                        // used++ after addCell.
                        j += span - 1;
                        used += span - 1;
                        if (c.isHeader()) {
                            cell.setBackgroundColor(HEADER_BACKGROUND);
                        }
                        cell.setHorizontalAlignment(c.getAlignment() == Table.Align.RIGHT ? Element.ALIGN_RIGHT
                                : c.getAlignment() == Table.Align.CENTER ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
                    }
                    table.addCell(cell);
                    used++;
                }
            }
            // uzupelnienie krotszego wiersza
            for (; used < n; used++) {
                // PdfPTable lays cells out in row order, so each row is filled up to n cells; a
                // short row would otherwise pull the next row's cells into it.
                table.addCell(new PdfPCell(new Phrase("", normal)));
            }
        }
        // The first row repeats at the top of each page only when it is a header row and at least
        // one more row follows.
        table.setHeaderRows(t.getData().length > 1 && isHeaderRow(t.getData()[0]) ? 1 : 0);
        return table;
    }

    private static boolean isHeaderRow(TCell[] row) {
        if (row == null) {
            return false;
        }
        for (TCell c : row) {
            if (c != null && !c.isHeader()) {
                return false;
            }
        }
        // Null cells are ignored, so a row holding only nulls counts as a header row, while an
        // empty or null row does not.
        return row.length > 0;
    }
}
