/*
 * Builds the parameter panel for the product history report: the user picks one product, shops, a
 * period and columns. The panel turns these choices into saved report parameters, restores them
 * from saved parameters, and turns them into an AND filter over the report's row entity. Both
 * layout builders call createTowarSelectionComponent, which sets the towary list and the
 * towaryLink button. loadFromRaportParams, collectRaportParams, createFilter and validateParams
 * all read those fields, so a layout must be built before any of them is called. When a listener
 * was given, each value change the panel receives rebuilds the filter and passes it to that
 * listener.
 */
package eu.galnolix.pcraporty.reports.historiatow.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.IFilterChangeListener;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruPoz;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.Date;

import org.joda.time.LocalDate;

public class THistoriaTowaruParamPanel extends TStandardParamPanel<THistoriaTowaruParam> implements Property.ValueChangeListener {

  private static final long serialVersionUID = 1L;
  /**
   * Receives the rebuilt filter in valueChange; it stays null with the two-argument constructor,
   * and then value changes are ignored.
   */
  private IFilterChangeListener listener;


  public THistoriaTowaruParamPanel(final TJPADatabase db, final TShortcutForm.ShortcutFormMode mode) {
    super(db, mode);
  }


  public THistoriaTowaruParamPanel(final TJPADatabase db, final TShortcutForm.ShortcutFormMode mode, final IFilterChangeListener listener) {
    super(db, mode);
    this.listener = listener;
  }


  /**
   * Only the Config and Schedule work modes have a title; any other mode gives an empty caption.
   */
  public String getWindowCaption() {
    switch (getWorkMode()) {
      case Config:
        return "Historia towaru - skrót";
      case Schedule:
        return "Historia towaru - harmonogram wykonania";
      default:
        return "";
    }
  }


  @Override
  public THistoriaTowaruParam createDefaultParams() {
    return new THistoriaTowaruParam().getDefault();
  }


  /**
   * The selected id may itself be an item and give its caption directly. Otherwise it is looked up
   * in the list's data container, and the entity found is cast to an item. No selection gives an
   * empty string.
   */
  public String getSelectedTowarDescr() {
    final Object id = towary.getSelectedId();
    if (id != null) {
      if (id instanceof TSimpleUtil.IItem) {
        return ((TSimpleUtil.IItem) id).getCaption();
      }
      final TSimpleUtil.IItem item = (TSimpleUtil.IItem) towary.getDataContainer().getItemForThisEntity(id).getEntity();
      return item.getCaption();
    }
    return "";
  }


  @Override
  protected Component createTowarSelectionComponent() {
    // Each call replaces both towary and towaryLink, so the rest of the panel works with the list
    // from the most recently built layout.
    towary = new TTowarySelectionList(getDb());
    prepareSelectionList(IViewModule.OperationMode.VIEW_SINGLE, towary);
    // The caption only follows the selection when refresh is called, so code that changes the
    // selection must call it, as loadFromRaportParams does.
    towaryLink = new TSelectionButton(towary) {

      private static final long serialVersionUID = 1L;


      @Override
      public void refresh() {
        final Object id = THistoriaTowaruParamPanel.this.towary.getSelectedId();
        if (id == null) {
          setCaption("Wybierz towar");
        }
        else {
          setCaption(String.format("Wybrano: %s ", THistoriaTowaruParamPanel.this.getSelectedTowarDescr()));
        }
      }
    };
    // Sets the first caption at once; with nothing selected it reads "Wybierz towar".
    towaryLink.refresh();
    return wrapParamComponent(towaryLink, "Towar:", getComponentLabelWidth());
  }


  public Date getDataPocz() {
    return (Date) periodChooseComponent.getDataPoczField().getValue();
  }


  @Override
  public Class<? extends TEntity> getTableEntityType() {
    return THistoriaTowaruPoz.class;
  }


  @Override
  public TTypRaportu getTypRaportu() {
    return TTypRaportu.HistoriaTowaru;
  }


  @Override
  public Table createReportTable() {
    return new THistoriaTowaruViewer(getDb()).createTableOnly();
  }


  /**
   * zaladuj parametry raportu i ewentualnie jakis dodatkowe konfiguracje specyficzne dla danego raportu
   */
  @Override
  public void loadFromRaportParams(final THistoriaTowaruParam raportParam) {
    super.loadFromRaportParams(raportParam);
    // Only the first saved product id is restored, since the list is built for single selection.
    if (!TObjectUtil.nullOrEmpty(raportParam.getTowIds())) {
      final Object selectedTowId = raportParam.getTowIds().iterator().next();
      // With an empty list the saved product cannot be selected, so only that product is loaded
      // through a temporary primary filter. The default filter is put back afterwards so that
      // later loads are not narrowed to that one product.
      if (towary.getAllItemSize() == 0) {
        //obsluga sytuacji gdy lista jest pusta - doczytujemy tylko zapisany towar
        towary.addPrimaryFilter(TJPQLFilterFactory.equal(TTowar.class, "towId", selectedTowId));
        towary.refreshTowaryOnly();
        towary.selectItem(selectedTowId);
        towary.setPrimaryFilter(towary.getDefaultPrimaryFilter());
      }
      else {
        towary.selectItem(selectedTowId);
      }
    }
    //ustawic caption dla linka
    towaryLink.refresh();
  }


  /**
   * zbierz parametry raportu ze stanu systemu i zapisz je w raporcie
   */
  @Override
  public THistoriaTowaruParam collectRaportParams() {
    final THistoriaTowaruParam params = super.collectRaportParams();
    // Always stores a one-element list; with no selection that element is null.
    params.setTowIds(Arrays.asList(new Object[] { towary.getSelectedId() }));
    return params;
  }


  @Override
  protected AbstractOrderedLayout createLeftLayoutForGeneration() {
    final AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
    layout.addComponent(createSklepySelectionComponent());
    layout.addComponent(createTowarSelectionComponent());
    layout.addComponent(createColumnSelectionComponent());
    return layout;
  }


  @Override
  protected AbstractOrderedLayout createParamLayoutForConfig() {
    final AbstractOrderedLayout layout = super.createParamLayoutForConfig();
    layout.addComponent(createPeriodComponent());
    layout.addComponent(createSklepySelectionComponent());
    layout.addComponent(createTowarSelectionComponent());
    layout.addComponent(createColumnSelectionComponent());
    return layout;
  }


  @Override
  public void valueChange(final Property.ValueChangeEvent event) {
    // Without a listener the change is dropped and no filter is built.
    if (listener != null) {
      listener.filterChanged(createFilter());
    }
  }


  /**
   * All three conditions must hold: the row's product equals the selected id, its shop is among
   * the selected or visible shops, and its day falls in the chosen period.
   */
  public IJPQLFilter createFilter() {
    return TJPQLFilterFactory.and(
    //najpierw filtrujemy po towarze (to musi byc zaznaczony)
        TJPQLFilterFactory.equal(THistoriaTowaruPoz.class, THistoriaTowaruPoz.P_TOWID, towary.getSelectedId()),
        //filtrujemy po sklepach
        TJPQLFilterFactory.in(THistoriaTowaruPoz.class, THistoriaTowaruPoz.P_SKLEPID, sklepy.getSelectedOrVisibleIds()),
        //i na koncu wybrany zakres czasu
        createFilterForDate(periodChooseComponent.getStartDate(), periodChooseComponent.getEndDate()));
  }


  /**
   * Compares dataId with yyyyMMdd-formatted days: the start day is included, and the bound is the
   * day after endDate, excluded, so the whole end day is covered. For a period ending on day 31 of
   * a month, the upper bound becomes day 1 of the next month.
   */
  private IJPQLFilter createFilterForDate(final Date startDate, final Date endDate) {
    return TJPQLFilterFactory.and(TJPQLFilterFactory.greaterOrEqual(THistoriaTowaruPoz.class, "dataId", DateUtil.dateInYYYYMMDD(LocalDate.fromDateFields(startDate).toDateTimeAtStartOfDay().toDate())),
        TJPQLFilterFactory.less(THistoriaTowaruPoz.class, "dataId", DateUtil.dateInYYYYMMDD(LocalDate.fromDateFields(endDate).plusDays(1).toDateTimeAtStartOfDay().toDate())));
  }


  @Override
  protected int getComponentLabelWidth() {
    // This width is passed to wrapParamComponent for labels such as "Towar:".
    return 80;
  }


  @Override
  protected boolean validateParams() {
    // Base checks run first; a failure there returns at once, without the product check.
    if (!super.validateParams()) {
      return false;
    }
    // A product is required because createFilter matches on it; without one an info message is
    // shown and generation is refused.
    if (towary.getSelectedId() == null) {
      getApp().showInfo("Proszę wybrać towar!");
      return false;
    }
    return true;
  }

}
