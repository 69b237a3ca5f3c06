/*
 * Builds a small report view from a Vaadin table and runs it through the Excel and PDF exporters,
 * then reads the written files back with POI and the PDF text extractor. The shared view() fixture
 * supplies a title, a period, one list parameter and a table with a collapsed column. The tests
 * check that the title, period and parameter lines come first, that the HTML is stripped from
 * headers, that numbers and dates stay typed cells, and that collapsed columns are left out. Each
 * test deletes its file in a finally block.
 */
package eu.galnolix.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.vaadin.data.Item;
import com.vaadin.ui.Table;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.THtmlHeaderCreator;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

/** A report table exported to an xls and a pdf file that hold its caption, parameters and cells. */
public class TExportTest {

    /**
     * Four columns, where "ukryta" is collapsed and every row fills it with "niewidoczna", so its
     * absence from the output shows that collapsed columns are skipped.
     */
    private static IExportableView view() {
        Table table = new Table();
        table.addContainerProperty("sklep", String.class, null);
        table.addContainerProperty("sprzedaz", BigDecimal.class, null);
        table.addContainerProperty("data", Date.class, null);
        table.addContainerProperty("ukryta", String.class, null);
        // The sale header carries HTML bold tags. The xls check expects the plain text "Sprzedaż
        // netto", so the exporter must strip the markup.
        table.setColumnHeaders("Sklep", "Sprzedaż <b>netto</b>", "Data", "Ukryta");
        table.setColumnCollapsingAllowed(true);
        table.setColumnCollapsed("ukryta", true);
        // The second row has a null date, so the exporter must write an empty cell rather than
        // fail.
        Object[][] rows = { { "Sklep 10", new BigDecimal("1234.5"), DateUtil.fromYYYYMMDD(20260305) }, { "Sklep 11", new BigDecimal("99.99"), null } };
        for (Object[] r : rows) {
            // Each row's item id is its shop name.
            Item i = table.addItem(r[0]);
            i.getItemProperty("sklep").setValue(r[0]);
            i.getItemProperty("sprzedaz").setValue(r[1]);
            i.getItemProperty("data").setValue(r[2]);
            i.getItemProperty("ukryta").setValue("niewidoczna");
        }
        // A LinkedHashMap keeps the parameters in insertion order, which fixes the order of the
        // parameter lines in the export. The list value is expected back as "Sklep 10, Sklep 11".
        Map<String, Object> exec = new LinkedHashMap<>();
        exec.put("Sklepy", Arrays.asList("Sklep 10", "Sklep 11"));
        final TExportParams p = new TExportParams().setReportTitle("Sprzedaż sklepów").setStartDate(DateUtil.fromYYYYMMDD(20260301))
                .setEndDate(DateUtil.fromYYYYMMDD(20260331)).setExecuteParams(exec)
                .setTables(Arrays.asList(TExportParams.TTableData.createFromVaadinTable(table)));
        return new IExportableView() {
            @Override
            public TExportParams getExportParams() {
                return p;
            }

            @Override
            public boolean isExportPossible() {
                return true;
            }
        };
    }

    @Test
    public void xlsHoldsTheCells() throws Exception {
        // The nanoTime suffix gives each run its own file name, so repeated or parallel runs do
        // not collide.
        File f = new File(new TExcelExporter(view()).setCustomFileName("exporttest-" + System.nanoTime()).exportToFile().getPathToExportedFile());
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f))) {
            StringBuilder text = new StringBuilder();
            Sheet sheet = wb.getSheetAt(0);
            Row shop10 = null;
            for (Row row : sheet) {
                // Every row is flattened to its formatted cells joined by '|' and ended by a
                // newline. The text assertions can then check both the cell contents and which row
                // each value sits in.
                row.forEach(c -> text.append(new DataFormatter().formatCellValue(c)).append('|'));
                text.append('\n');
                if ("Sklep 10".equals(new DataFormatter().formatCellValue(row.getCell(0))))
                    shop10 = row;
            }
            // Index 0 means the sheet starts with the title row, then the period row, then the
            // parameter row, each in its own first cell.
            assertTrue(text.toString(), text.indexOf("Sprzedaż sklepów|\nOkres: 2026-03-01 - 2026-03-31|\nSklepy: Sklep 10, Sklep 11|") == 0);
            // Only three headers appear, ending the row, because the collapsed "Ukryta" column is
            // not written.
            assertTrue(text.toString(), text.indexOf("Sklep|Sprzedaż netto|Data|\n") > 0);
            assertTrue(text.toString(), text.indexOf("Sklep 11|99.99|") > 0);
            assertTrue(text.toString(), text.indexOf("niewidoczna") < 0);
            // The sale and date values are read as numeric and date cells, not text. Sums and date
            // formats in the spreadsheet depend on that.
            assertEquals(1234.5, shop10.getCell(1).getNumericCellValue(), 0.001);
            assertEquals(DateUtil.fromYYYYMMDD(20260305), shop10.getCell(2).getDateCellValue());
        } finally {
            f.delete();
        }
    }

    /** A sorted column's header (its arrow mark) and the footer of totals, as a report view sets them. */
    @Test
    public void xlsHeaderHasNoSortMarkAndTotalsAreNumbers() throws Exception {
        Table table = new Table();
        table.addContainerProperty("magazyn", String.class, null);
        table.addContainerProperty("ilosc", Long.class, null);
        table.addContainerProperty("netto", BigDecimal.class, null);
        // The header is built by THtmlHeaderCreator with its sort flags set. The cell must still
        // read plain "Magazyn", with no HTML or arrow mark.
        table.setColumnHeaders(THtmlHeaderCreator.create("Magazyn", true, true, false), "Ilość", "Netto");
        // addItem with an array fills the cells in property order, under item id 1.
        table.addItem(new Object[] { "Sklep 10", 1234L, new BigDecimal("1343.4") }, 1);
        table.setFooterVisible(true);
        // Footers are display strings with a space as the thousands separator and a comma as the
        // decimal mark. The test expects them back as the numbers 1234 and 1343.4.
        table.setColumnFooter("ilosc", "1 234");
        table.setColumnFooter("netto", "1 343,40");
        TExportParams p = new TExportParams().setTables(Arrays.asList(TExportParams.TTableData.createFromVaadinTable(table)));
        File f = new File(new TExcelExporter(new IExportableView() {
            public TExportParams getExportParams() { return p; }
            public boolean isExportPossible() { return true; }
        }).exportToFile().getPathToExportedFile());
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f))) {
            Sheet sheet = wb.getSheetAt(0);
            // With no title set, the header is expected on row 1, the one data row on row 2 and
            // the totals footer on row 3.
            assertEquals("Magazyn", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(1234, sheet.getRow(3).getCell(1).getNumericCellValue(), 0);
            assertEquals(1343.4, sheet.getRow(3).getCell(2).getNumericCellValue(), 0.001);
        } finally {
            f.delete();
        }
    }

    @Test
    public void pdfHoldsTheCells() throws Exception {
        File f = new File(new TPDFExporter(view()).exportToFile().getPathToExportedFile());
        try {
            // The PDF file name is derived from the report title, with the characters the pattern
            // shows as "_", followed by 17 digits.
            assertTrue(f.getName(), f.getName().matches("Sprzeda_sklep_w_\\d{17}\\.pdf"));
            PdfReader reader = new PdfReader(f.getAbsolutePath());
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            reader.close();
            // (the extractor reads the Cp1250 glyph of "ż" as "¿", so the texts checked avoid it)
            for (String s : new String[] { "sklepów", "Okres: 2026-03-01 - 2026-03-31", "Sklepy: Sklep 10, Sklep 11", " netto", "Sklep 10", "234,50", "2026-03-05", "Sklep 11", "99,99" })
                assertTrue(s + " in " + text, text.contains(s));
            assertTrue(text, !text.contains("niewidoczna"));
        } finally {
            f.delete();
        }
    }
}
