/*
 * Viewer for the makro purchase report. It reuses the assortment purchase viewer but plugs in
 * TPCM7PurchaseMakroEngine and TPCM7ViewPurchaseMakroParamPanel. It leaves out market parameters
 * and the market column, and it forces ASORT grouping. The engine writes rows for a report id.
 * buildPrimaryFilter then limits the table to that report and grouping, and resetTableColumns
 * hides the shop column. The chart module shares this viewer's table and category list.
 */
package eu.galnolix.pcraporty.pcm7.reports.purchasemakro.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.pcm7.reports.purchasemakro.data.TPCM7PurchaseMakroEngine;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsort;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortParam;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortPoz;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortParamPanel;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortViewer;
import eu.galnolix.pcutils.TMapBuilder;

public class TPCM7ViewPurchaseMakro extends TZakupyWgAsortViewer {

    private static final long serialVersionUID = 1L;

    public TPCM7ViewPurchaseMakro(TJPADatabase db) {
        super(db);
    }

    @Override
    public TPitifulChartModule createPitifulChartModule() {
        // The chart reads this viewer's table, with the single category from getChartCategories.
        // The viewer is set as its refresh listener.
        TPitifulChartModule panel = new TPitifulChartModule(getTable(), getEntityType(), getChartCategories());
        panel.setRefreshListener(this);

        return panel;
    }

    // Market parameters are not used by this report
    @Override
    protected void setMarketExecuteParam(TMapBuilder<String, Object> builder) {
    }

    @Override
    protected TZakupyWgAsortParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
        return new TPCM7ViewPurchaseMakroParamPanel(getDb(), mode);
    }

    /**
     * Left empty, so no market column settings are applied.
     */
    @Override
    public void setMarketColumnParam() {
    }

    /**
     * Left empty, so no break-down-on-markets value is put into the execute parameters.
     */
    @Override
    protected void setBreakDownOnMarketsExecuteParam(TMapBuilder<String, Object> builder) {
    }

    @Override
    protected void resetTableColumns(TZakupyWgAsortParam params) {
        adjustTableColumnSettings(params.getVisibleColumns());
        // Collapsed after the columns are adjusted, so the shop column stays hidden whatever the
        // visible column list holds.
        getTable().setColumnCollapsed("sklep.nazwa", true);
    }

    @Override
    protected void buildPrimaryFilter(Long reportId, TZakupyWgAsortParam params) {
        // The report-id filter is set first and the grouping filter is then added to it; setting
        // it after the add would drop that filter.
        setPrimaryFilter(TJPQLFilterFactory.equal(getEntityType(), getReportHeaderPropertyId(), reportId));
        // The grouping is forced to ASORT whatever the user chose, and it is read back as an enum
        // value for the grouping filter.
        params.setGrouping(TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum.ASORT.getValue());
        addPrimaryFilter(TJPQLFilterFactory.equal(TZakupyWgAsortPoz.class, "grupowanie", params.getGroupingAsEnum().getValue()));
    }

    @Override
    protected float getSplitterPosition() {
        return 210;
    }

    @Override
    protected Object[][] getChartCategories() {
        // A single chart category, assortment name, labelled "Asortyment".
        return new Object[][]{
                    {
                        "asort.nazwa", "Asortyment"
                    }
        };
    }

    @Override
    protected IReportEngine<TZakupyWgAsort, TZakupyWgAsortParam> createEngine() {
        return new TPCM7PurchaseMakroEngine(getDb());
    }

}
