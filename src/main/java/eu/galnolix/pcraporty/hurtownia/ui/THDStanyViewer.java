/*
 * Viewer for the stock analysis report, built on THDViewer. It reads from the DWStan table and
 * opens a THDStanyConfigForm for settings. After the base column setup it gives the id columns a
 * Long type with right alignment. The title falls back to a fixed caption when the base returns
 * none, and the splitter position is fixed.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcutils.TObjectUtil;

/**
 * Formatka "Analiza stanów"
 *
 */
public class THDStanyViewer extends THDViewer {

    private static final long serialVersionUID = 1L;

    public THDStanyViewer(TJPADatabase db) {
        super(db);
    }

    @Override
    protected void initializeTableColumnsInfo() {
        // The base setup runs first because the loop only retypes columns that the map already
        // holds.
        super.initializeTableColumnsInfo();

        String[] intProperties = {"Sklep_SklepId", "Towar_Id", "Towar_IdProducenta", "Towar_IdAsort", "Towar_IdKat", "Towar_Stawka", "Kategoria_Id",
            "JM_Id", "L1_Id", "L2_Id", "L3_Id", "L4_Id", "L5_Id", "L6_Id", "L7_Id", "L8_Id", "L9_Id", "L10_Id", "TypDok_Id",
            "Kontr_Id", "Producent_Id"};
        for (String p : intProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(Long.class).setAlignment(Table.Align.RIGHT);
            }
        }
    }

    @Override
    protected THDConfigForm createKonfigForm(TShortcutForm.ShortcutFormMode mode) {
        return new THDStanyConfigForm(getDb(), mode);
    }

    @Override
    public String getReportTitle() {
        String t = super.getReportTitle();
        
        if (!TObjectUtil.nullOrEmpty(t)) {
            return t;
        }        
        
        return "Analiza stanów";
    }

    @Override
    protected String getDbTableName() {
        return "DWStan";
    }

    @Override
    protected int getSplitterPos() {
        return 295;
    }    
}
