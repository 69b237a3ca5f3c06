/*
 * Viewer for the purchase-and-sales analysis report, built on THDViewer. It reads from the
 * DWSprzedazZakup table and opens a THDSprzedZakConfigForm for settings. On top of the base column
 * setup it gives id columns a Long type, period columns an Integer type and price or stock columns
 * a BigDecimal type, each with its own alignment. The title falls back to a fixed caption, and the
 * splitter position depends on whether the PCCenniki variant is detected for the database.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;

public class THDSprzedZakupViewer extends THDViewer {

    private static final long serialVersionUID = 1L;

    public THDSprzedZakupViewer(TJPADatabase db) {
        super(db);
    }

    @Override
    protected void initializeTableColumnsInfo() {
        // The loops below only change entries already present in tableColumns, so the base setup
        // must run first; names missing from the map are skipped silently.
        super.initializeTableColumnsInfo();

        String[] intProperties = {"Sklep_SklepId", "Towar_Id", "Towar_IdProducenta", "Towar_IdAsort", "Towar_IdKat", "Towar_Stawka", "Kategoria_Id",
            "JM_Id", "L1_Id", "L2_Id", "L3_Id", "L4_Id", "L5_Id", "L6_Id", "L7_Id", "L8_Id", "L9_Id", "L10_Id", "TypDok_Id",
            "Kontr_Id", "Producent_Id"};
        for (String p : intProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(Long.class).setAlignment(Table.Align.RIGHT);
            }
        }

        String[] hdDateProperties = {"Data_Dzien", "Data_Tydzien", "Data_Miesiac", "Data_Kwartal", "Data_Rok"};
        for (String p : hdDateProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(Integer.class).setAlignment(Table.Align.CENTER);
            }
        }

        // Wyrównuje kolumny BigDecimal do prawej
        String[] bigDecimalProperties = {"Towar_AktCenaDetBrutto", "Towar_AktCenaZakNetto", "Towar_AktStan"};
        for (String p : bigDecimalProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(BigDecimal.class).setAlignment(Table.Align.RIGHT);

                // Of these three columns only the stock column is marked for a summary.
                if (p.equals("Towar_AktStan")) {
                    tableColumns.get(p).setSummary(true);
                }
            }
        }
    }

    @Override
    protected THDConfigForm createKonfigForm(TShortcutForm.ShortcutFormMode mode) {
        return new THDSprzedZakConfigForm(getDb(), mode);
    }

    @Override
    public String getReportTitle() {
        String t = super.getReportTitle();
        
        // A title from the base class wins whenever it is neither null nor empty.
        if (!TObjectUtil.nullOrEmpty(t)) {
            return t;
        }        
        
        return "Analiza zakupu i sprzedaży";        
    }

    @Override
    protected String getDbTableName() {
        return "DWSprzedazZakup";
    }

    @Override
    protected int getSplitterPos() {
        boolean cenniki = TPCRaportyUI.isVersionWithPCCenniki(getDb());
        // The wider position is used when the PCCenniki variant is detected for this database.
        return cenniki ? 326 : 301;
    }
}
