/*
 * Defines the viewer for the basket summary report on top of the standard report viewer. The
 * constructor runs after the base constructor, so getDb() is ready when it builds the summary
 * container, gives it an initial filter and switches the view to tree-table mode. The base viewer
 * then calls the overridden hooks for the engine, the parameter panel, the chart and the default
 * columns. The export description takes its values from the open parameter panel when there is
 * one, and otherwise from the saved parameters.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoContainer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoEngine;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IUIActionRunner;

import java.util.Date;
import java.util.Map;

public class TKoszykiZbiorczoViewer extends TStandardReportViewer<TKoszyki, TKoszykiParam, TKoszykiZbiorczoParamPanel> {
  private static final long serialVersionUID = 1L;

  public TKoszykiZbiorczoViewer(TJPADatabase db) {
    super(db, TKoszykiPoz.class);
    // Runs last in the constructor, because the container needs the database that the base
    // constructor stored.
    setContainerAndMode();
  }

  @Override
  protected IUIActionRunner cerateActionRunner() {
    // Starts from the base runner and turns off interruption, so a run started from this viewer
    // cannot be interrupted.
    IUIActionRunner runner = super.cerateActionRunner();
    runner.setInterruptible(false);
    return runner;
  }

  private void setContainerAndMode() {
    IDataContainer container = new TKoszykiZbiorczoContainer(getDb());    
    // The container gets the primaryKey.sklepId = -1 filter before it is handed to the viewer, so
    // it never starts without a filter.
    container.setFilter(createInitFilter());
    setDataContainer(container);
    setTreeTable(true);
    setDefaultIconAktywny(null);
  }
  
  protected IJPQLFilter createInitFilter() {
    return TJPQLFilterFactory
        .equal(TKoszykiPoz.class, "primaryKey.sklepId", -1);
  }

  @Override
  public TPitifulChartModule createPitifulChartModule() {
    // The chart reads from the current table and groups by the single date category returned by
    // getChartCategories, and this viewer is its refresh listener.
    TPitifulChartModule panel = new TKoszykiZbiorczoChart(getTable(), getEntityType(), getChartCategories());
    panel.setRefreshListener(this);
    return panel;
    
  }

  @Override
  public Map<String, Object> getExportDescriptionParams(TKoszykiParam params) {
    TMapBuilder<String, Object> builder = new TMapBuilder<>();
    setMarketExecuteParam(builder);
    // Formats the hour range as "start - end". Panel values are cut to the full hour with "HH:00",
    // so a field holding 08:37 prints as 08:00, and a full range might read "08:00 - 20:00".
    // Without a panel, the stored start and end hours are printed as they are.
    return builder.setParam(TApplicationContextHelper.getMessage("range.of.hours"), String.format("%s - %s", paramModule != null ? DateUtil
            .dateInFormat((Date) paramModule.getStartHourField().getValue(), "HH:00") : params.getStartHour(),
            paramModule != null ? DateUtil.dateInFormat((Date) paramModule.getEndHourField().getValue(), "HH:00") : params
                    .getEndHour())).build();
  }

  protected void setMarketExecuteParam(TMapBuilder<String, Object> builder) {
    // Uses the caption of the panel's store link. Without a panel it falls back to the localized
    // "all markets" text.
    builder.setParam(TApplicationContextHelper.getMessage("markets.table.property"),
            paramModule != null ? paramModule.getSklepyLink().getCaption() : TApplicationContextHelper
                    .getMessage("all.markets"));
  }

  @Override
  protected TKoszykiZbiorczoParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
    return new TKoszykiZbiorczoParamPanel(getDb(), mode);
  }

  @Override
  protected float getSplitterPosition() {
    return 180.0f;
  }

  @Override
  protected String getUIReportTitle() {
    return TApplicationContextHelper.getMessage("basket.summary.report");
  }

  public int getViewId() {
    return 1045;
  }

  @Override
  public void loadDefaultColumnSettings() {
    // Chooses between the generic and the _MYSQL quotient expression for each derived column
    // below.
    boolean isMariaDB = database.isMariaDB();
    
    setManyColumnParams(new Object[] { "primaryKey.data", "godzinaTekst", "sprzedazBrutto", "sprzedazNetto", "sprzedazKosz",
            "sprzedazKoszNetto", "iloscPar", "liczbaTowKosz" });
    // These three columns are additive, so their group rows are plain sums.
    setColumnsAggregated(TJPASession.AggregateFunction.SUM, "sprzedazBrutto", "sprzedazNetto", "iloscPar");

    // A per-basket value has to be a ratio of sums, not a sum of ratios. For example, rows with
    // sprzedazBrutto 100 over iloscPar 4 and 300 over 6 aggregate to 400 / 10 = 40, not 25 + 50 =
    // 75.
    getColumnParams("sprzedazKosz").setCustomAggregateExpression(
            !isMariaDB ? TJPASession.createJpqlAggregateForQuotient("sprzedazBrutto", "iloscPar")
                    : TJPASession.createJpqlAggregateForQuotient_MYSQL("sprzedazBrutto", "iloscPar"))
            .setAggregateFunction(TJPASession.AggregateFunction.CUSTOM_EXPRESSION).setAggregated(true);
    getColumnParams("sprzedazKoszNetto").setCustomAggregateExpression(
            !isMariaDB ? TJPASession.createJpqlAggregateForQuotient("sprzedazNetto", "iloscPar")
                    : TJPASession.createJpqlAggregateForQuotient_MYSQL("sprzedazNetto", "iloscPar"))
            .setAggregateFunction(TJPASession.AggregateFunction.CUSTOM_EXPRESSION).setAggregated(true);
    // Items per basket uses iloscPoz over iloscPar in the same way, even though iloscPoz is not
    // among the visible columns.
    getColumnParams("liczbaTowKosz").setCustomAggregateExpression(
            !isMariaDB ? TJPASession.createJpqlAggregateForQuotient("iloscPoz", "iloscPar")
                    : TJPASession.createJpqlAggregateForQuotient_MYSQL("iloscPoz", "iloscPar"))
            .setAggregateFunction(TJPASession.AggregateFunction.CUSTOM_EXPRESSION).setAggregated(true);

    // Date keys are shown as yyyy-MM-dd, left-aligned, in a 130-pixel column.
    getColumnParams("primaryKey.data").setPresentationFormat("yyyy-MM-dd").setAlignment(Table.Align.LEFT)
            .setWidth(130);
    getColumnParams("iloscPar").setPresentationFormat("#,##0");    
  }

  @Override
  protected String getReportHeaderPropertyId() {
    // Report rows are tied to their header through primaryKey.raportId.
    return "primaryKey.raportId";
  }

  @Override
  protected Object[][] getChartCategories() {
    return new Object[][] { new Object[] { "primaryKey.data", "Data" } };
  }

  @Override
  protected IReportEngine<TKoszyki, TKoszykiParam> createEngine() {
    return new TKoszykiZbiorczoEngine(getDb());
  }

  @Override
  protected IChartModule<TKoszykiParam> doCreateChartModule() {
    // Returns null here; the chart this viewer actually uses comes from createPitifulChartModule.
    return null;
  }

}
