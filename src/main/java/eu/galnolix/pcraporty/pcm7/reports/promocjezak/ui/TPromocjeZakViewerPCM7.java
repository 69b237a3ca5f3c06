/*
 * Viewer for the promotions-purchase report variant that pairs with TPromocjeZakParamPanelPCM7 and
 * defines the default columns, their headers and their aggregates. createParamForm hands out the
 * panel, and loadDefaultColumnSettings sets the column order and how footer or grouped values are
 * combined.
 */
package eu.galnolix.pcraporty.pcm7.reports.promocjezak.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakParamPanel;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakViewer;
import eu.galnolix.ui.TAbstractViewModule;

public class TPromocjeZakViewerPCM7 extends TPromocjeZakViewer {

    private static final long serialVersionUID = 1L;

    public TPromocjeZakViewerPCM7(TJPADatabase db) {
        super(db);
    }

    @Override
    public TPromocjeZakParamPanel<TPromocjeZakParam> createParamForm(TShortcutForm.ShortcutFormMode mode) {
        TPromocjeZakParamPanelPCM7 f = new TPromocjeZakParamPanelPCM7(getDb(), mode);
        return f;
    }

    @Override
    public void loadDefaultColumnSettings() {
        // Column ids in display order; the shop name column comes first.
        setManyColumnParams(new Object[]{
                    "magazyn.nazwa",
                    "towar.nazwa",
                    "zakupTotal",
                    "zakupGlownyDost",
                    "shareOfWallet",
                    "sprzedazTotal",
                    "ilosc",
                    "cenaSprzedBrutto",
                    "marzaKwProm",
                    "marzaProcProm"
                });

        // The main-supplier header is read once and applied to the column header, the filter label
        // and the form label, so all three show the same text.
        String gdh = readGlownyDostawcaHeader();

        TAbstractViewModule.TColumnParams p = getColumnParams("zakupGlownyDost");
        p.setHeader(gdh);
        p.setFilterLabel(gdh);
        p.setFormFieldLabel(gdh);

        // Amounts, quantity and margin amount are summed.
        setColumnsAggregated(TJPASession.AggregateFunction.SUM, "zakupTotal", "zakupGlownyDost", "sprzedazTotal", "ilosc", "marzaKwProm");
        // The sale price is averaged rather than summed.
        setColumnsAggregated(TJPASession.AggregateFunction.AVG, "cenaSprzedBrutto");
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "shareOfWallet");
        // The share is aggregated with a percentage expression that TJPASession builds from
        // zakupGlownyDost over zakupTotal, not as a plain sum of row percentages.
        getColumnParams("shareOfWallet").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("zakupGlownyDost", "zakupTotal"));

        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcProm");

    }
}
