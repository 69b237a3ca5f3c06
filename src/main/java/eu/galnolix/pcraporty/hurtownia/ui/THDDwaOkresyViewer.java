/*
 * Sets up the result table of the two-period report on the DWSprzedazZakup table. It registers
 * columns for every measure and dimension from the control module, retypes some raw dimension
 * columns and lists which columns are visible. initializeTableColumnsInfo must have filled
 * tableColumns before collectVisibleTableColumns runs, because the latter keeps only ids already
 * registered. The report title, config form and splitter position are also supplied here.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDDimension;
import eu.galnolix.pcraporty.hurtownia.ui.dim.THDMeasure;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class THDDwaOkresyViewer extends THDViewer {

    private static final long serialVersionUID = 1L;

    public THDDwaOkresyViewer(TJPADatabase db) {
        super(db);
    }

    @Override
    protected void initializeTableColumnsInfo() {
        // Without a dimension and measure module no columns are registered, and the later loops
        // are skipped.
        if (controlModule.getDimAndMeasures() == null) {
            return;
        }

        // measures
        for (THDMeasure m : controlModule.getDimAndMeasures().getAllMeasureInfo()) {
            // Each measure yields four summed decimal columns: first period, second period, change
            // and percentage change.
            addBigDecimalTableColumn(m.getOkres1PropertyId()).setSummary(true).setHeader(m.getOkres1ColumnHdr());
            addBigDecimalTableColumn(m.getOkres2PropertyId()).setSummary(true).setHeader(m.getOkres2ColumnHdr());
            addBigDecimalTableColumn(m.getZmianaPropertyId()).setSummary(true).setHeader(m.getZmianaColumnHdr());
            addBigDecimalTableColumn(m.getZmianaProcPropertyId()).setSummary(true).setHeader(m.getZmianaProcColumnHdr());
        }
        
        // dimensions
        for (THDDimension d : controlModule.getDimAndMeasures().getAllDimensionsInfo()) {
            for (THDDimension.THDDimGroupOption g : d.getGroupOptions()) {
                for (String p : g.getDescriptions().keySet()) {
                    // This dimension's header is built from a fixed prefix and the group caption,
                    // as in ASORT. <group caption> - <description>, instead of from the dimension
                    // caption.
                    if (d.getId() == 5) { // id tablicy asortymęntu
                        addStringTableColumn(p).setHeader("ASORT. " + g.getCaption() + " - " + g.getDescriptions().get(p));
                    } else {
                        addStringTableColumn(p).setHeader(d.getCaption() + " - " + g.getDescriptions().get(p));
                    }
                }
            }
        }

        // dane z tabel wymiarów potrzebne dla ich obróbki
        String[] intProperties = {"Sklep_SklepId", "Towar_Id", "Towar_IdProducenta", "Towar_IdAsort", "Towar_IdKat", "Towar_Stawka", "Kategoria_Id", "JM_Id",
            "L1_Id", "L2_Id", "L3_Id", "L4_Id", "L5_Id", "L6_Id", "L7_Id", "L8_Id", "L9_Id", "L10_Id", "TypDok_Id", "Kontr_Id", "Producent_Id"};
        // Runs after the dimension loop, so only columns registered there are retyped; names not
        // in tableColumns are skipped silently.
        for (String p : intProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(Long.class).setAlignment(Table.Align.RIGHT);
            }
        }
        String[] bigDecimalProperties = {"Towar_AktCenaDetBrutto", "Towar_AktCenaZakNetto", "Towar_AktStan"};
        for (String p : bigDecimalProperties) {
            if (tableColumns.containsKey(p)) {
                tableColumns.get(p).setType(BigDecimal.class).setAlignment(Table.Align.RIGHT);
                // Of the three decimal columns only Towar_AktStan is summed.
                if (p.equals("Towar_AktStan")) {
                    tableColumns.get(p).setSummary(true);
                }
            }
        }
    }

    @Override
    protected Object[] collectVisibleTableColumns() {
        // Dimension columns come first in their selection order, then each selected measure's four
        // columns in the order they were registered.
        List<String> visibleColumns = new LinkedList<>();

        // Unlike initializeTableColumnsInfo, this does not check getDimAndMeasures() for null, so
        // it needs the module in place.
        List<String> selectedDimensionPropertyIds = controlModule.getDimAndMeasures().getSelecteDimensionPropertyIds();
        for (String p : selectedDimensionPropertyIds) {
            if (tableColumns.containsKey(p)) {
                visibleColumns.add(p);
            }
        }

        List<THDMeasure> selectedMeasures = controlModule.getDimAndMeasures().getSelectedMeasuresInfo();

        for (THDMeasure m : selectedMeasures) {
            if (tableColumns.containsKey(m.getOkres1PropertyId())) {
                visibleColumns.add(m.getOkres1PropertyId());
            }
            if (tableColumns.containsKey(m.getOkres2PropertyId())) {
                visibleColumns.add(m.getOkres2PropertyId());
            }
            if (tableColumns.containsKey(m.getZmianaPropertyId())) {
                visibleColumns.add(m.getZmianaPropertyId());
            }
            if (tableColumns.containsKey(m.getZmianaProcPropertyId())) {
                visibleColumns.add(m.getZmianaProcPropertyId());
            }
        }
        return visibleColumns.toArray(new String[0]);
    }

    @Override
    protected THDConfigForm createKonfigForm(TShortcutForm.ShortcutFormMode mode) {
        return new THDDwaOkresyConfigForm(getDb(), mode);
    }

    @Override
    public String getReportTitle() {
        String t = super.getReportTitle();
        // A non-empty title from the superclass wins; the fixed caption is only the fallback.
        if (!TObjectUtil.nullOrEmpty(t)) {
            return t;
        }
        return "Porównianie dwóch okresów";
    }

    @Override
    protected String getDbTableName() {
        return "DWSprzedazZakup";
    }

    @Override
    protected int getSplitterPos() {
        boolean cenniki = TPCRaportyUI.isVersionWithPCCenniki(getDb());
        // The splitter position depends only on the version check: 359 when it returns true,
        // otherwise 32.
        return cenniki ? 359 : 32;
    }
}
