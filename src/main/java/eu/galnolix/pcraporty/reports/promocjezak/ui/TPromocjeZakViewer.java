/*
 * Configures the purchase-promotion report view on top of TStandardReportViewer. It supplies the
 * engine, the parameter panel, the column set with its aggregates, and the export summary of the
 * chosen parameters. Before the standard launch runs, launch checks that the price-list module is
 * enabled and that a main supplier id is configured. loadDefaultColumnSettings registers the
 * columns and their aggregate functions. resetTableColumns adapts them to the current parameters:
 * it toggles the market column and chooses the base of the promoted-margin percentage aggregate.
 */
package eu.galnolix.pcraporty.reports.promocjezak.ui;

import com.vaadin.ui.JavaScript;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZak;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakEngine;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakParam;
import eu.galnolix.pcraporty.reports.promocjezak.data.TPromocjeZakPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Map;

public class TPromocjeZakViewer extends TStandardReportViewer<TPromocjeZak, TPromocjeZakParam, TPromocjeZakParamPanel<TPromocjeZakParam>> {

    private static final long serialVersionUID = 1L;

    public TPromocjeZakViewer(TJPADatabase db) {
        super(db, TPromocjeZakPoz.class);
    }

    /**
     * Builds the label-to-value pairs that describe the chosen parameters in an export. Without a
     * parameter panel, only two entries are produced: markets reads as all markets, and promotion
     * shows the name of the TCennik found by the promotion id, or the not-defined message when the
     * lookup returns null. With a panel, five entries are taken from the panel's current captions
     * and descriptions instead.
     */
    @Override
    public Map<String, Object> getExportDescriptionParams(TPromocjeZakParam params) {
        TCennik promotion = getDb().getEntity(TCennik.class, params.getPromotionId());
        return paramModule == null ? new TMapBuilder()
                .setParam(TApplicationContextHelper.getMessage("markets.table.property"), TApplicationContextHelper.getMessage("all.markets"))
                .setParam(TApplicationContextHelper.getMessage("promotion"), promotion != null ? promotion.getNazwa() : TApplicationContextHelper.getMessage("not.defined")).build()
                : new TMapBuilder().setParam(TApplicationContextHelper.getMessage("break.down.on.markets"), getYesOrNo(params.isBreakDownOnMarkets()))
                .setParam(TApplicationContextHelper.getMessage("markets.table.property"), paramModule.getSklepyLink().getCaption())
                .setParam(TApplicationContextHelper.getMessage("wares"), paramModule.getTowaryLink().getCaption())
                .setParam(TApplicationContextHelper.getMessage("promotion"), paramModule.getSelectedPromotionDescription())
                .setParam(TApplicationContextHelper.getMessage("margin") + ": ", paramModule.getSelectedMarzaDescription())
                .build();
    }

    @Override
    public TPromocjeZakParamPanel<TPromocjeZakParam> createParamForm(TShortcutForm.ShortcutFormMode mode) {
        return new TPromocjeZakParamPanel<>(getDb(), mode);
    }

    @Override
    protected String getUIReportTitle() {
        return TApplicationContextHelper.getMessage("purchase.promotion");
    }

    @Override
    protected float getSplitterPosition() {
        return 330;
    }

    @Override
    protected void resetTableColumns(TPromocjeZakParam params) {
        super.resetTableColumns(params);
        // The market column is always shown while the breakdown by markets is on; without it the
        // rows have no market, so the column stays collapsed.
        getTable().setColumnCollapsed("sklep.nazwa", !params.isBreakDownOnMarkets());



        // The margin type stored in the parameters is converted to TMarginEnum; the switch below
        // uses it to pick the base column of the promoted-margin percentage.
        TMarginEnum check = TEntity.getEnumValue(TMarginEnum.values(), params.getMarginType());

        // Every case keeps marzaKwProm as the first argument and swaps only the base:
        // sprzedWCenZakBruttoProm, sprzedazTotal, sprzedWCenZakNettoProm or sprzedazNetto. The
        // aggregate of marzaProcProm is therefore derived from those two columns, not from the row
        // values of marzaProcProm itself.
        switch (check) {
            case OD_STU_BRUTTO: {
                getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedWCenZakBruttoProm"));
                break;
            }
            case W_STU_BRUTTO: {
                getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedazTotal"));
                break;
            }
            case OD_STU_NETTO: {
                getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedWCenZakNettoProm"));

                break;
            }
            case W_STU_NETTO: {
                getColumnParams("marzaProcProm").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("marzaKwProm", "sprzedazNetto"));
                break;
            }

        }
        // The refresh comes after the expression is replaced, so the shown aggregate uses the base
        // chosen just above.
        refreshAggregateColumn("marzaProcProm");


    }

    public int getViewId() {
        return 1037;
    }

    @Override
    public void loadDefaultColumnSettings() {
        setManyColumnParams("sklep.nazwa", "towar.nazwa", "zakupTotal", "zakupGlownyDost", "shareOfWallet",
                "sprzedazTotal", "ilosc", "cenaSprzedBrutto", "marzaKwProm", "marzaProcProm");
        // The main-supplier purchase column takes one text, read through readGlownyDostawcaHeader,
        // for its header, filter label and form field label, so all three match.
        String gdh = readGlownyDostawcaHeader();
        TAbstractViewModule.TColumnParams p = getColumnParams("zakupGlownyDost");
        p.setHeader(gdh);
        p.setFilterLabel(gdh);
        p.setFormFieldLabel(gdh);

        // Amounts and quantities are summed. The gross sale price is averaged, because a sum of
        // prices across rows would not be a price.
        setColumnsAggregated(TJPASession.AggregateFunction.SUM, "zakupTotal", "zakupGlownyDost", "sprzedazTotal", "ilosc", "marzaKwProm");
        setColumnsAggregated(TJPASession.AggregateFunction.AVG, "cenaSprzedBrutto");
        // shareOfWallet is not summed; its aggregate is the percentage expression built from the
        // purchase columns zakupGlownyDost and zakupTotal.
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "shareOfWallet");
        getColumnParams("shareOfWallet").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage("zakupGlownyDost", "zakupTotal"));

        // Only the aggregate function is set here. The expression depends on the margin type and
        // is filled in by resetTableColumns.
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaProcProm");


    }

    @Override
    protected Object[][] getChartCategories() {
        return null;
    }

    @Override
    protected IReportEngine<TPromocjeZak, TPromocjeZakParam> createEngine() {
        return new TPromocjeZakEngine(getDb());
    }

    @Override
    public void launch(TUriParams uriParams) {
        // Closes the browser window when any button of the error box is clicked. The JavaScript
        // handle is captured when the listener is created during launch, not looked up at click
        // time.
        MessageBoxListener closeHandle = new MessageBoxListener() {
            JavaScript js = JavaScript.getCurrent();

            public void buttonClicked(ButtonId buttonId) {
                js.execute("window.close()");
            }
        };

        if (!TPCRaportyUI.isPCCennikiEnabled(getDb())) {
            getApp().showError(TApplicationContextHelper.getMessage("report.requires.pricelist"), closeHandle);
            return;
        }
        // The main supplier id comes from the rsoIdGlownegoDostawcy application parameter and
        // counts as undefined when TObjectUtil.nullOrEmpty flags it. Unlike the price-list error,
        // this message is a fixed string rather than a looked-up message.
        Integer glownyDostId = TParamUtil.readValueAsInt(getDb(), TParamUtil.TParamEnum.rsoIdGlownegoDostawcy);
        if (TObjectUtil.nullOrEmpty(glownyDostId)) {
            getApp().showError("Nie zdefiniowano głównego dostawcy w ustawieniach aplikacji", closeHandle);
            return;
        }
        super.launch(uriParams);
    }

    @Override
    protected String getReportHeaderPropertyId() {
        return "header.raportId";
    }

    @Override
    protected IChartModule<TPromocjeZakParam> doCreateChartModule() {
        return null;
    }

}
