/*
 * Builds a dialog that collects a year, a period, a scope and an optional store or store-group
 * selection, then starts TRapMarObrEngine with them on a background thread. initComponents creates
 * the combos and then the lookup links. createMainContent reads those fields, so it has to run
 * after initComponents. It puts each widget in a labelled row and shows only the rows that fit the
 * chosen scope, and a listener on the scope combo keeps that up to date. createEngineInputParams
 * turns the widget values into engine input, and initFromEngineInputParams loads saved input back
 * into the widgets.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.reports.general.ui.TGrupySklepowSelectionList;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrEngine;
import eu.galnolix.pcraporty.reports.rom.data.TRomSklepySelectionList;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import org.joda.time.LocalDate;

public class TViewMarginReportLookup extends TAbstractLookup {

  private static final long serialVersionUID = 1L;

  private static final int LABEL_LENGTH = 100;

  protected ComboBox yearCombo;
  protected TPeriodComboBox periodCombo;

  protected TRomSelectionButton sklepyLookupLink;
  protected TAbstractViewModule sklepy;

  protected TGrupySklepowSelectionList grupySklepow;
  protected TRomSelectionButton grupySklepowLookupLink;

  protected ComboBox scopeCombo;

  protected IModule parentModule;

  /**
   * The constructor overwrites this default with the markets-classification-mode parameter. When
   * it is true, GRUPA_SKLEPOW is left out of the scope combo.
   */
  protected boolean brakGrupSklepow = true;

  protected TJPADatabase database;

  public TViewMarginReportLookup(TJPADatabase db, IModule parentModule) {
    this.parentModule = parentModule;
    database = db;
    // This must be set before createScopeCombo runs, because the list of scope items depends on
    // it.
    brakGrupSklepow = TParamUtil.isMarketsClassificationMode(db);
  }

  @Override
  public TJPADatabase getDb() {
    return database;
  }

  /**
   * The label keeps the fixed LABEL_LENGTH width, and the expand ratio of 1 gives all remaining
   * row width to the component.
   */
  protected HorizontalLayout wrapComponent(String caption, Component component) {
    HorizontalLayout hl = new HorizontalLayout(TSimpleUtil.createLabel(caption, LABEL_LENGTH), component);
    hl.setWidth("100%");
    hl.setExpandRatio(component, 1f);
    return hl;
  }

  public AbstractOrderedLayout createMainContent() {
    VerticalLayout c = new VerticalLayout(
        wrapComponent("Rok:", yearCombo),
        wrapComponent("Okres:", periodCombo),
        wrapComponent("Zakres:", scopeCombo),
        wrapComponent("Grupa sklepów:", grupySklepowLookupLink),
        wrapComponent("Sklep:", sklepyLookupLink));
    c.setSpacing(true);
    c.setMargin(true);
    // The links only get parents once they are wrapped above, so this call hides the store and
    // group rows for the initial SIEC selection.
    handleScopeChange();
    return c;
  }

  public void setParentModule(IModule parentModule) {
    this.parentModule = parentModule;
  }

  @Override
  protected void initComponents() {
    super.initComponents();
    // Combos are created first, and the year combo comes before the period combo because
    // TPeriodComboBox is built from it.
    initComboBoxes();
    initLookupLinks();
  }

  /**
   * Returns null if the parameter cannot be read or is not a valid long, and that null is then
   * passed on as the group filter.
   */
  private Long readMarketClassificationId() {
    try {
      return Long.valueOf(TParamUtil.getMarketsClassification(getDb()));
    } catch (Exception e) {
      return null;
    }
  }

  private void initLookupLinks() {
    sklepy = new TRomSklepySelectionList(getDb());
    grupySklepow = new TGrupySklepowSelectionList(getDb(),
        TGrupySklepowSelectionList.GrupaSklepowMode.CHILD_MODE);

    // In child mode, the group list is filtered by the markets classification id read from the
    // parameters.
    grupySklepow.setPrimaryFilterForChildrenMode(readMarketClassificationId());

    TSimpleUtil.createViewModules(IViewModule.OperationMode.VIEW_SINGLE,
        new TAbstractViewModule[]{sklepy, grupySklepow});

    sklepyLookupLink = new TRomSelectionButton(
        sklepy, "Kliknij aby wybrać sklep", "");
    sklepyLookupLink.setWidth("100%");

    grupySklepowLookupLink = new TRomSelectionButton(
        grupySklepow, "Kliknij aby wybrać grupę sklepów", "");
    grupySklepowLookupLink.setWidth("100%");
    // Run once both buttons exist, so they start out matching their modules' current state.
    TSimpleUtil.refreshAll(new TShowLookupLink[]{sklepyLookupLink, grupySklepowLookupLink});
  }

  public TAbstractViewModule getSklepyModule() {
    return sklepy;
  }

  public TAbstractViewModule getGrupySklepowModule() {
    return grupySklepow;
  }

  private void initComboBoxes() {
    createYearCombo();
    createPeriodCombo();
    createScopeCombo();
  }

  /**
   * Zakres, dla ktorego liczony jest raport marzy.
   */
  public enum RomScope implements TEntity.IEnumType {

    /**
     * getValue returns the short code, and toString returns the display name that the combo shows
     * as the item caption.
     */
    SIEC((short) 0, "Cała sieć"),
    GRUPA_SKLEPOW((short) 1, "Grupa sklepów"),
    SKLEP((short) 2, "Sklep");
    private Short value;
    private String name;

    private RomScope(Short v, String n) {
      value = v;
      name = n;
    }

    @Override
    public String toString() {
      return name;
    }

    @Override
    public Short getValue() {
      return value;
    }

  }

  protected void createScopeCombo() {
    scopeCombo = new ComboBox();
    scopeCombo.setNullSelectionAllowed(false);
    scopeCombo.setImmediate(true);
    for (RomScope rs : RomScope.values()) {
      scopeCombo.addItem(rs);
    }
    //jesli brak grup sklepow to usun zakres GRUPA_SKLEPOW
    if (brakGrupSklepow) {
      scopeCombo.removeItem(RomScope.GRUPA_SKLEPOW);
    }

    // SIEC is never removed, so it is always a valid default, and because null selection is not
    // allowed the switch in handleScopeChange always gets a value.
    scopeCombo.select(RomScope.SIEC);
    scopeCombo.addValueChangeListener(new Property.ValueChangeListener() {

      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        handleScopeChange();
      }
    });
  }

  /**
   * Each link's parent is the HorizontalLayout made by wrapComponent, so its label is hidden along
   * with it. The null checks turn this into a no-op before createMainContent has wrapped the
   * links.
   */
  protected void handleScopeChange() {
    switch ((RomScope) scopeCombo.getValue()) {
      case GRUPA_SKLEPOW:
        if (grupySklepowLookupLink.getParent() != null) {
          grupySklepowLookupLink.getParent().setVisible(true);
        }
        if (sklepyLookupLink.getParent() != null) {
          sklepyLookupLink.getParent().setVisible(false);
        }
        break;
      case SIEC:
        if (grupySklepowLookupLink.getParent() != null) {
          grupySklepowLookupLink.getParent().setVisible(false);
        }
        if (sklepyLookupLink.getParent() != null) {
          sklepyLookupLink.getParent().setVisible(false);
        }
        break;
      case SKLEP:
        if (grupySklepowLookupLink.getParent() != null) {
          grupySklepowLookupLink.getParent().setVisible(false);
        }
        if (sklepyLookupLink.getParent() != null) {
          sklepyLookupLink.getParent().setVisible(true);
        }
        break;
    }
  }

  private void createPeriodCombo() {
    periodCombo = new TPeriodComboBox(yearCombo);
    periodCombo.setCaption(null);
  }

  private void createYearCombo() {
    // Offers six years, the current year and the five before it. For example, current year Y gives
    // Y-5 through Y.
    int currentYear = LocalDate.now().getYear();
    yearCombo = TSimpleUtil.createYearCombo(
        TApplicationContextHelper.getMessage("year") + ":",
        currentYear - 5, currentYear);
    // The caption is cleared because wrapComponent supplies the row label.
    yearCombo.setCaption(null);
  }

  @Override
  public void handleAccept(Button.ClickEvent event) {
    // The calculation runs away from the UI thread behind a wait message, and parentModule is
    // passed to the engine as its callback module.
    TSimpleUtil.runInDifferendThread(
        TApplicationContextHelper.getMessage("please.wait.data.calculation"),
        new IUIActionRunner.IUIActionCode() {
      @Override
      public void runCode(IUIActionRunner runner) {
        new TRapMarObrEngine(getDb())
            .setCallbackModule(parentModule)
            .calculateAndSaveToDbForChoosen(createEngineInputParams());
      }
    });
  }

  protected TRapMarObrEngine.TRomEngineInputParam createEngineInputParams() {
    // Period and year are turned into strings and then parsed as Short, so a period value of 7
    // becomes "7" and then 7. Both the store id and the group id are sent whatever the scope is.
    return new TRapMarObrEngine.TRomEngineInputParam()
        .setUiScope((RomScope) scopeCombo.getValue())
        .setPeriodType(periodCombo.getReportPeriod().getValue())
        .setPeriodValue(Short.valueOf(periodCombo.getValue() + ""))
        .setYear(Short.valueOf(yearCombo.getValue() + ""))
        .setSklepId((Long) sklepy.getSelectedId())
        .setGrupySklepowIds((Long) grupySklepow.getSelectedId());
  }

  public void initFromEngineInputParams(TRapMarObrEngine.TRomEngineInputParam param) {
    periodCombo.setValue(param.getPeriodValue());
    // The year is stored as a Short but the year combo gets an Integer, so it goes through a
    // string to be parsed.
    yearCombo.setValue(Integer.parseInt(param.getYear() + ""));
    // Changing the scope fires the listener, which runs handleScopeChange and updates which rows
    // are visible.
    scopeCombo.setValue(param.getUiScope());

    sklepy.getTable().setValue(param.getSklepId());
    grupySklepow.getTable().setValue(param.getGrupaSklepowId());
    // The table values change without the buttons knowing, so they are refreshed to show the
    // restored selections.
    TSimpleUtil.refreshAll(new TShowLookupLink[]{sklepyLookupLink, grupySklepowLookupLink});
  }

  /**
   * The dialog caption comes from the message bundle under a fixed key.
   */
  public String getCaption() {
    return TApplicationContextHelper.getMessage("margin.report.update");
  }

}
