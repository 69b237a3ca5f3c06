/*
 * Builds the product-history report screen: a sortable, filterable table whose rows come from an
 * in-memory container, plus a parameter panel and export description. The constructor sets the
 * sort keys and the container, and `createContainer` also stores the `TStanPoczPropertyProvider`
 * that adds computed properties to each row. Before every report run and every filter change, the
 * provider's cache is cleared and its start date is reset from the parameter panel, so computed
 * values follow the chosen date. Charts are off: both chart factories return null and
 * `refreshChart` does nothing.
 */
package eu.galnolix.pcraporty.reports.historiatow.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.TMemoryContainer;
import eu.galnolix.jpadb.model.IFilterChangeListener;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaru;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruEngine;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruPoz;
import eu.galnolix.pcraporty.reports.historiatow.data.TStanPoczPropertyProvider;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class THistoriaTowaruViewer
        extends TStandardReportViewer<THistoriaTowaru, THistoriaTowaruParam, THistoriaTowaruParamPanel>
        implements IFilterChangeListener {

  private static final long serialVersionUID = 1L;

  // Created only inside `createContainer`, so it is set during construction. It is then shared by
  // report runs and filter changes, which both reset it before reloading data.
  private TStanPoczPropertyProvider provider;
  // Row class of the container. It must be assigned before `createContainer` runs, because
  // `createContainer` passes it to `TMemoryContainer`.
  protected Class<? extends TEntity> entityType;

  public THistoriaTowaruViewer(TJPADatabase db) {
    // The public constructor fixes the row type to `THistoriaTowaruPoz`. Subclasses can pass
    // another entity class through the protected constructor.
    this(db, THistoriaTowaruPoz.class);
  }

  @Override
  protected IUIActionRunner cerateActionRunner() {
    IUIActionRunner r = super.cerateActionRunner();
    // Report runs started through this runner are marked non-interruptible.
    r.setInterruptible(false);
    return r;
  }

  protected THistoriaTowaruViewer(TJPADatabase db, Class<? extends TEntity> dataType) {
    super(db, dataType);
    // This assignment comes before `setDataContainer(createContainer())` below; otherwise the
    // container would be built with a null entity class.
    entityType = dataType;
    TJPQLSorter sorter = new TJPQLSorter();
    // The market-name key is added to the sorter before `data`, `kolejnyWDniu` and `nrPozycji`. It
    // is the only key added with the flag `true`; the other three use `false`.
    addMarketSortProperty(sorter);
    setPrimarySorter(sorter.addPropertySorter(THistoriaTowaruPoz.class, "data", false)
                           .addPropertySorter(THistoriaTowaruPoz.class, "kolejnyWDniu", false)
                           .addPropertySorter(THistoriaTowaruPoz.class, "nrPozycji", false));
    setDataContainer(createContainer());
  }

  // Hook for subclasses to replace or omit the market-name sort key.
  protected void addMarketSortProperty(TJPQLSorter sorter) {
    sorter.addPropertySorter(THistoriaTowaruPoz.class, THistoriaTowaruPoz.P_SKLEP_NAZWA, true);
  }

  private IDataContainer createContainer() {
    provider = createProvider();
    // Starts at the first day of the current year. That default lasts until the first report run
    // or filter change, which copy the panel's date in.
    provider.setDataPocz(DateUtil.firstDayOfCurrentYear());
    // The raw `Class` cast is needed because `entityType` is a wildcard type; the class-level
    // `@SuppressWarnings` covers it.
    IDataContainer container = new TMemoryContainer((Class) entityType, getDb());
    container.setAdditionalPropertyProvider(provider);
    return container;
  }

  protected TStanPoczPropertyProvider createProvider() {
    // Hands the database's MariaDB flag to the provider.
    return new TStanPoczPropertyProvider(database.isMariaDB());
  }

  @Override
  public Map<String, Object> getExportDescriptionParams(THistoriaTowaruParam params) {
    // The export description has two entries: the caption of the shops link under "Sklepy" and the
    // selected product description under "Towar".
    return new TMapBuilder<String, Object>()
      .setParam("Sklepy", paramModule.getSklepyLink().getCaption())
      .setParam("Towar", paramModule.getSelectedTowarDescr())
      .build();
  }

  @Override
  protected void runReportWithProgressIndicator() {
    // Clears the cache first, so values computed for the previous start date are not reused after
    // the date changes.
    provider.clearCache();
    provider.setDataPocz(paramModule.getDataPocz());
    // The base run starts only after the provider holds the current date.
    super.runReportWithProgressIndicator();
  }

  @Override
  protected THistoriaTowaruParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
    return new THistoriaTowaruParamPanel(getDb(), mode, this);
  }

  @Override
  protected String getUIReportTitle() {
    return TApplicationContextHelper.getMessage("article.history");
  }
  
  @Override
  protected float getSplitterPosition() {
    return 180;
  }
  
  public int getViewId() {
    return 1039;
  }

  @Override
  public void loadDefaultColumnSettings() {
    // The market-name column is registered first, followed by the columns listed to
    // `setManyColumnParams` in their given order.
    addMarketNameColumnParams();
    String kontrId = getWithKontrPrefix(THistoriaTowaruPoz.P_KONTRAHENT_ID);
    String kontrSkrot = getWithKontrPrefix(THistoriaTowaruPoz.P_KONTRAHENT_SKROT);
    String kontrNip = getWithKontrPrefix(THistoriaTowaruPoz.P_KONTRAHENT_NIP);
    setManyColumnParams("data",
                        THistoriaTowaruPoz.P_PRZYCHOD_ILOSC,
                        THistoriaTowaruPoz.P_ROZCHOD_ILOSC,
                        THistoriaTowaruPoz.P_CENA_ZAK_NETTO,
                        THistoriaTowaruPoz.P_CENA_SPRZEDAZY_BRUTTO,
                        THistoriaTowaruPoz.P_STAN_KONCOWY,
                        getWithKontrPrefix(THistoriaTowaruPoz.P_KONTRAHENT_NAZWA),
                        kontrSkrot,
                        kontrNip,
                        kontrId,
                        "nrDok",
                        getWithTowarPrefix(THistoriaTowaruPoz.P_TOWAR_NAZWA),
                        getWithTowarPrefix(THistoriaTowaruPoz.P_TOWAR_KOD));
    // The three quantity columns use grouping and up to three decimals. For example, 1234.5 is
    // shown with a grouping separator as 1,234.5, and 2 is shown as 2.
    getColumnParams(THistoriaTowaruPoz.P_PRZYCHOD_ILOSC).setPresentationFormat("#,##0.###");
    getColumnParams(THistoriaTowaruPoz.P_ROZCHOD_ILOSC).setPresentationFormat("#,##0.###");
    getColumnParams(THistoriaTowaruPoz.P_STAN_KONCOWY).setPresentationFormat("#,##0.###");
    getColumnParams("nrDok").setFormFieldLabel("Nr dokumentu")
                            .setHeader("Nr dokumentu")
                            .setFilterLabel("Nr dokumentu");
    // Dates are shown without a time part, for example 2020-01-31.
    getColumnParams("data").setPresentationFormat("yyyy-MM-dd");
    TAbstractViewModule.TColumnParams p = getColumnParams(kontrId);
    p.setFormFieldLabel("ID kontrahenta")
     .setHeader("ID kontrahenta")
     .setFilterLabel("ID kontrahenta");
    // The contractor ID column gets a fixed width of 110 px, and the short-name and NIP columns
    // get 125 px.
    p.setWidth(110);
    p = getColumnParams(kontrSkrot);
    p.setFormFieldLabel("Skrót kontrahenta")
     .setHeader("Skrót kontrahenta")
     .setFilterLabel("Skrót kontrahenta");
    p.setWidth(125);
    p = getColumnParams(kontrNip);
    p.setFormFieldLabel("NIP kontrahenta")
     .setHeader("NIP kontrahenta")
     .setFilterLabel("NIP kontrahenta");
    getColumnParams(kontrNip).setWidth(125);
    String towarKod = getWithTowarPrefix(THistoriaTowaruPoz.P_TOWAR_KOD);
    p = getColumnParams(towarKod);
    p.setFormFieldLabel("Kod towaru").setHeader("Kod towaru").setFilterLabel("Kod towaru");
    getColumnParams(getWithTowarPrefix(THistoriaTowaruPoz.P_TOWAR_NAZWA)).setFilterLabel("Towar");
    getColumnParams(getWithKontrPrefix(THistoriaTowaruPoz.P_KONTRAHENT_NAZWA)).setFilterLabel("Kontrahent");
    // The product code column's width comes from `getDefaultColumnWidthInPxl` instead of a fixed
    // number.
    p.setWidth(getDefaultColumnWidthInPxl(towarKod));
  }

  protected void addMarketNameColumnParams() {
    setColumnParams(THistoriaTowaruPoz.P_SKLEP_NAZWA);
  }

  protected String getWithKontrPrefix(Object propertyId) {
    // Builds a nested property path by putting `sklepKontr.` before the property's string form.
    // The `sklepTowar.` helper below works the same way.
    return "sklepKontr." + propertyId;
  }

  protected String getWithTowarPrefix(Object propertyId) {
    return "sklepTowar." + propertyId;
  }

  @Override
  protected String getReportHeaderPropertyId() {
    return "raportId";
  }

  @Override
  public void filterChanged(final IJPQLFilter newFilter) {
    // Work is moved off the calling thread with a wait message. Cache clear, date reset, filter
    // change and refresh then happen in that order inside the task.
    TSimpleUtil.runInDifferendThread(TApplicationContextHelper.getMessage("please.wait.data.calculation"),
                                     new IUIActionRunner.IUIActionCode() {
      @Override
      public void runCode(IUIActionRunner p) throws Exception {
        provider.clearCache();
        // Takes the date from the panel at the time of the change, so the new filter's rows are
        // computed against the current start date.
        provider.setDataPocz(((THistoriaTowaruParamPanel)paramModule).getDataPocz());
        setPrimaryFilter(newFilter);
        refreshUI();
      }
    });
  }

  @Override
  protected Object[][] getChartCategories() {
    // The only chart category is the document number, labelled "Nr dokumentu".
    return new Object[][] {
        {"nrDok", "Nr dokumentu"}
    };
  }

  @Override
  public void refreshChart() {}

  @Override
  protected TPitifulChartModule createPitifulChartModule() {
    return null;
  }

  @Override
  protected IReportEngine<THistoriaTowaru, THistoriaTowaruParam> createEngine() {
    return new THistoriaTowaruEngine(getDb());
  }

  @Override
  protected IChartModule<THistoriaTowaruParam> doCreateChartModule() {
    return null;
  }
}
