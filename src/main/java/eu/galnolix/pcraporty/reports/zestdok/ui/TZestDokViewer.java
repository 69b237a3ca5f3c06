/*
 * Presents the TZestDok report by combining a TZestDokParamPanel form, a TZestDokEngine and a
 * table of TZestPozDok rows with default columns and aggregates. loadDefaultColumnSettings sets
 * the column order, the date format and the footer aggregation. getExportDescriptionParams reads
 * the panel's current selections, through the inherited paramModule, into the captions used for an
 * export. Both chart modules come back as null and refreshChart does nothing.
 */
package eu.galnolix.pcraporty.reports.zestdok.ui;

import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDok;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokEngine;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Map;

public class TZestDokViewer
        extends TStandardReportViewer<TZestDok, TZestDokParam, TZestDokParamPanel> {

  private static final long serialVersionUID = 1L;

  public TZestDokViewer(TJPADatabase db) {
    super(db, TZestPozDok.class);
  }

  @Override
  public TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId) {
    // The ingredient enum column gets an enum filter whose panel is 200 high and whose layout is
    // 400 wide; every other column uses the default filter.
    if (propertyId.equals("skladnikAsEnum")) {
      return new TAbstractViewModule.TEnumColumnFilter(propertyId, this) {
        private static final long serialVersionUID = 1L;

        protected void setPanelProperities(Panel p, VerticalLayout vL) {
          p.setHeight("200");
          vL.setWidth("400");
        }
      };
    } else {
      return super.createColumnFilter(propertyId);
    }
  }

  public String getWindowCaption() {
    return TApplicationContextHelper.getMessage("summary.of.documents");
  }

  @Override
  protected TZestDokParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
    return new TZestDokParamPanel(getDb(), mode);
  }

  @Override
  protected String getUIReportTitle() {
    return TApplicationContextHelper.getMessage("summary.of.documents");
  }

  @Override
  protected float getSplitterPosition() {
    return 200;
  }

  public int getViewId() {
    return 1029;
  }

  @Override
  public void loadDefaultColumnSettings() {
    // The call order fixes the column order: document number and ingredient first, then the market
    // column from the hook, then contractor, date and amounts.
    setManyColumnParams("nrDok", "skladnikAsEnum");
    setMarketColumnParams();
    setManyColumnParams("kontrahent.nazwa", "data", "zakupNetto", "zakupVat", "zakupBrutto",
            "sprzedazNetto", "sprzedazVat", "sprzedazBrutto", "marzaNetto", "marzaNettoWStu",
            "marzaNettoOdStu");
    getColumnParams("data").setPresentationFormat("yyyy-MM-dd");

    // Amount columns are summed in the footer, but the two margin-percentage columns need
    // different rules.
    setColumnsAggregated(TJPASession.AggregateFunction.SUM, "zakupNetto", "zakupVat", "zakupBrutto",
            "sprzedazNetto", "sprzedazVat", "sprzedazBrutto", "marzaNetto");
    // marzaNettoWStu is aggregated by a custom JPQL expression built from the sums of marzaNetto
    // and sprzedazNetto, so the footer is a ratio of totals rather than a sum of row percentages.
    setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "marzaNettoWStu");
    setColumnsAggregated(TJPASession.AggregateFunction.AVG, "marzaNettoOdStu");
    // The expression comes from a MySQL-specific helper and is attached to the column configured
    // just above as CUSTOM_EXPRESSION.
    getColumnParams("marzaNettoWStu").setCustomAggregateExpression(TJPASession.createJpqlAggregateForPercentage_MYSQL("marzaNetto", "sprzedazNetto"));
  }

  /**
   * Overridable hook that adds the market name column; subclasses can replace or drop it.
   */
  protected void setMarketColumnParams() {
    setColumnParams("sklep.nazwa");
  }

  @Override
  public Map<String, Object> getExportDescriptionParams(TZestDokParam params) {
    TMapBuilder<String, Object> builder = new TMapBuilder<String, Object>();

    // Captions are looked up as messages and paired with the human-readable enum text of each date
    // type.
    builder.setParam(TApplicationContextHelper.getMessage("purchase.date.type"), params.getPurchaseDateTypeAsEnum().toString());
    builder.setParam(TApplicationContextHelper.getMessage("sale.date.type"), params.getSaleDateTypeAsEnum().toString());
    builder.setParam(TApplicationContextHelper.getMessage("contains.text"), params.getTextToFind());

    setMarketExecuteParam(builder);

    builder.setParam(TApplicationContextHelper.getMessage("ingredients"), paramModule.getIngredients().getCurrentSelectionDescription());
    builder.setParam("Kontrahenci", paramModule.getContractors().getCurrentSelectionDescription());

    // Only ASORTY and TOWARY add an entry, holding the caption of the matching link; any other
    // option adds nothing.
    switch (paramModule.getTowSelectionOption()) {
      case ASORTY:
        builder.setParam(TApplicationContextHelper.getMessage("asort.multi"), paramModule.getAsortyLink().getCaption());
        break;
      case TOWARY:
        builder.setParam(TApplicationContextHelper.getMessage("towar.multi"), paramModule.getTowaryLink().getCaption());
        break;
      default:
        break;
    }

    return builder.build();
  }

  /**
   * Overridable counterpart of setMarketColumnParams that records the market selection caption in
   * the export description.
   */
  protected void setMarketExecuteParam(TMapBuilder<String, Object> builder) {
    builder.setParam(TApplicationContextHelper.getMessage("markets.table.property"), paramModule.getSklepyLink().getCaption());
  }

  @Override
  protected Object[][] getChartCategories() {
    return new Object[][]{{"nrDok", "Nr dokumentu"}};
  }

  @Override
  public void refreshChart() {
  }

  @Override
  protected TPitifulChartModule createPitifulChartModule() {
    return null;
  }

  @Override
  protected IReportEngine<TZestDok, TZestDokParam> createEngine() {
    return new TZestDokEngine(getDb());
  }

  @Override
  protected String getReportHeaderPropertyId() {
    return "header.raportId";
  }

  /**
   * Keeps the superclass runner but switches its progress display from indeterminate to
   * determinate.
   */
  @Override
  protected IUIActionRunner cerateActionRunner() {
    IUIActionRunner runner = super.cerateActionRunner();
    runner.setProgressIndeterminate(false);
    return runner;
  }

  @Override
  protected IChartModule<TZestDokParam> doCreateChartModule() {
    return null;
  }

}
