/*
 * Read-only table of TSprzedWgAsortPoz rows showing the own-brand breakdown (tryb OWN_BRANDS) of
 * one report: store, parameter text, sales and margins. The constructor sets view-only mode, hides
 * the lookup toolbar and loads the column settings. The parent viewer then sets the report filter
 * and refreshes the table.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortPoz;
import eu.galnolix.ui.IViewModule;

public class TSprzedWgMarekSubviewer extends TSelectionList {
    private static final long serialVersionUID = 1L;

    public TSprzedWgMarekSubviewer(TJPADatabase db) {
        super(db, TSprzedWgAsortPoz.class);
        // VIEW_NO_SELECTION makes the list display-only.
        this.setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
        this.setLookupToolbarVisible(false);
        loadDefaultColumnSettings();
    }

    protected void setMarketColumnParams() {
        setColumnParams("sklep.nazwa");
    }

    /**
     * Same report id filter as the main table, but limited to own-brand rows.
     */
    protected void buildPrimaryFilter(Long reportId, TSprzedWgAsortParam params) {
        this.setPrimaryFilter(TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TSprzedWgAsortPoz.class, "header.raportId", reportId),
                TJPQLFilterFactory.equal(TSprzedWgAsortPoz.class, "tryb", TSprzedWgAsortParam.TModeEnum.OWN_BRANDS.getValue())
        ));
    }

    /**
     * Marks each given column as aggregated, with the given function.
     */
    protected void setColumnsAggregated(TJPASession.AggregateFunction function, Object... propertiesIds) {
        for (Object propertyId : propertiesIds) {
            this.getColumnParams(propertyId).setAggregated(true).setAggregateFunction(function);
        }
    }

    public int getViewId() {
        return 1041;
    }

    @Override
    public void loadDefaultColumnSettings() {
        setMarketColumnParams();
        // "parametr.tekst" takes the place of the main table's assortment column, while the money
        // columns are the same.
        setManyColumnParams("parametr.tekst", "sprzedaz", "sprzedazNetto", "marza", "marzaNetto", "marzaProc", "udzialMarzyWTotal");
        setColumnsAggregated(TJPASession.AggregateFunction.SUM, "sprzedaz", "sprzedazNetto", "marza", "marzaNetto", "udzialMarzyWTotal");
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProc");
        // The margin percentage is derived from the "marza" and "sprzedaz" totals rather than
        // summed.
        getColumnParams("marzaProc").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marza", "sprzedaz"));
    }

}
