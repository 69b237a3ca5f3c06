/*
 * Report viewer for sales by assortment over TSprzedWgAsortPoz rows. The table tab puts the main
 * table (rows with tryb ALL) above a TSprzedWgMarekSubviewer (rows with tryb OWN_BRANDS), each
 * taking half the height. Filtering by report id, UI refresh and export are all applied to both.
 * The chart module is a TSprzedWgAsortChart with an assortment category and a store category. The
 * export description is built from the captions of the param panel's links.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.ui;

import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsort;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortEngine;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TListBuilder;
import eu.galnolix.pcutils.TMapBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Okno podglądu i przeglądania raportu sprzedaż wg sklepów
 */
public class TSprzedWgAsortViewer extends TStandardReportViewer<TSprzedWgAsort, TSprzedWgAsortParam, TSprzedWgAsortParamPanel> {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned in createTableTabContent. buildPrimaryFilter, refreshUI and createExportTableList
     * all dereference it, so they need the table tab to have been built.
     */
    private TSprzedWgMarekSubviewer markiWlasne;

    public TSprzedWgAsortViewer(TJPADatabase db) {
        super(db, TSprzedWgAsortPoz.class);
    }

    @Override
    public TPitifulChartModule createPitifulChartModule() {
        // The chart receives this viewer's table, entity type and category pairs, and it reports
        // refreshes back to this viewer.
        TPitifulChartModule panel = new TSprzedWgAsortChart(this.getTable(), this.getEntityType(), this.getChartCategories());
        panel.setRefreshListener(this);
        return panel;
    }

    @Override
    protected Object[][] getChartCategories() {
        // Each pair holds a property id and its label. The ids are the strings that
        // TSprzedWgAsortChart compares against.
        return new Object[][]{
                {"asort.nazwa", "Asortyment"},
                {"sklep.nazwa", "Sklep"}
        };
    }

    @Override
    public Map<String, Object> getExportDescriptionParams(TSprzedWgAsortParam param) {
        TMapBuilder<String, Object> propertiesMap = new TMapBuilder<String, Object>();
        // The store entry goes through a protected method that subclasses can override.
        addMarketExecuteParam(propertiesMap);
        return
                propertiesMap.
                        setParam(TApplicationContextHelper.getMessage("asort.multi") + ":", this.paramModule.getAsortyLink().getCaption()).
                        setParam("Dokumenty sprzedażowe: ", this.paramModule.getSprzedTypDokLink().getCaption()).
                        setParam(TApplicationContextHelper.getMessage("own.brands") + ":", this.paramModule.getBrandsLink().getCaption()).
                        build();

    }

    protected void addMarketExecuteParam(TMapBuilder<String, Object> propertiesMap) {
        propertiesMap.setParam(TApplicationContextHelper.getMessage("markets.table.property") + ": ", this.paramModule.getSklepyLink().getCaption());
    }

    @Override
    protected TSprzedWgAsortParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
        return new TSprzedWgAsortParamPanel(getDb(), mode);
    }

    /**
     * napis w ramce wynikowego okna
     */
    @Override
    protected String getUIReportTitle() {
        return TApplicationContextHelper.getMessage("sale.for.market");
    }

    @Override
    protected float getSplitterPosition() {
        return 200f;
    }

    public int getViewId() {
        // Differs from the subviewer's 1041.
        return 1040;
    }

    @Override
    protected Component createTableTabContent() {
        // The cast assumes the base class returns a VerticalLayout.
        VerticalLayout vl = (VerticalLayout) super.createTableTabContent();

        markiWlasne = new TSprzedWgMarekSubviewer(getDb());
        markiWlasne.createUI();
        vl.addComponent(markiWlasne);

        // Equal expand ratios split the height evenly between the two tables.
        vl.setExpandRatio(this.getTable(), 0.5f);
        vl.setExpandRatio(markiWlasne, 0.5f);

        return vl;
    }

    @Override
    public void loadDefaultColumnSettings() {
        setMarketColumnParams();
        // Columns are the store, then assortment, amounts and margins. The amounts are summed.
        setManyColumnParams("asort.nazwa", "sprzedaz", "sprzedazNetto", "marza", "marzaNetto", "marzaProc", "udzialMarzyWTotal");
        setColumnsAggregated(TJPASession.AggregateFunction.SUM, "sprzedaz", "sprzedazNetto", "marza", "marzaNetto", "udzialMarzyWTotal");
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProc");
        // The margin percentage gets a custom aggregate built from "marza" and "sprzedaz" instead
        // of a sum of per-row percentages.
        getColumnParams("marzaProc").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marza", "sprzedaz"));

    }

    protected void setMarketColumnParams() {
        setColumnParams("sklep.nazwa");
    }

    @Override
    protected List<TExportParams.TTableData> createExportTableList() {
        // Both tables are exported, the main table first, each with its own column configuration.
        return new TListBuilder<TExportParams.TTableData>(TExportParams.TTableData.createFromVaadinTable(getTable(), this.getColumnsConfig()),
                TExportParams.TTableData.createFromVaadinTable(markiWlasne.getTable(), markiWlasne.getColumnsConfig())).build();
    }

    @Override
    protected void buildPrimaryFilter(Long reportId, TSprzedWgAsortParam params) {
        // Main rows are those of this report with tryb ALL. The subviewer gets the same report id
        // with OWN_BRANDS.
        this.setPrimaryFilter(TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TSprzedWgAsortPoz.class, "header.raportId", reportId),
                TJPQLFilterFactory.equal(TSprzedWgAsortPoz.class, "tryb", TSprzedWgAsortParam.TModeEnum.ALL.getValue())
        ));

        markiWlasne.buildPrimaryFilter(reportId, params);
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        markiWlasne.refreshUI();
    }

    @Override
    public void adjustTableColumnSettings(Collection<Object> visibleColumns) {
    }

    @Override
    protected IReportEngine<TSprzedWgAsort, TSprzedWgAsortParam> createEngine() {
        return new TSprzedWgAsortEngine(getDb());
    }

    @Override
    protected String getReportHeaderPropertyId() {
        return null;
    }

    @Override
    protected IChartModule<TSprzedWgAsortParam> doCreateChartModule() {
        return null;
    }
}
