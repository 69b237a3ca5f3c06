/*
 * Builds and syncs the parameter form for the TZestDok report on top of TStandardParamPanel. The
 * layout overrides call the create* methods, which are the only code that assigns the widget
 * fields, so a layout must be built before loadFromRaportParams or collectRaportParams runs.
 * loadFromRaportParams copies a TZestDokParam into the widgets and collectRaportParams reads them
 * back into the object returned by the superclass. The generation layout passes an explicit width
 * of 80 to the selection components, while the config layout uses getComponentLabelWidth.
 */
package eu.galnolix.pcraporty.reports.zestdok.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionBuilder;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestPozDok;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;

public class TZestDokParamPanel
        extends TStandardParamPanel<TZestDokParam> {

  private static final long serialVersionUID = 1L;

  /**
   * Contractor list that backs contractorsLink; its selection mode and ids are saved into the
   * params and restored from them.
   */
  private TKontrahenciSelectionList contractors;

  private TSelectionButton ingredientsLink;
  private TSelectionButton contractorsLink;

  private AbstractSelect saleDateCombo;
  private AbstractSelect purchaseDateCombo;

  /**
   * Holds the ingredient choices, opened through ingredientsLink; its value is read as a
   * Collection of ids.
   */
  TSelectionBuilder ingredientsSelect;

  private TextField textToFindField;

  /**
   * Base width; getComponentLabelWidth subtracts 20 from it, giving 130.
   */
  public static final int LABEL_LENGTH = 150;

  public TZestDokParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
    super(db, mode);
  }

  public ISelectableModule getContractors() {
    return contractors;
  }

  public ISelectableModule getIngredients() {
    return ingredientsSelect;
  }

  @Override
  public void loadFromRaportParams(final TZestDokParam raportParam) {
    super.loadFromRaportParams(raportParam);

    // A null or empty stored pattern is shown as an empty string rather than passed to the field
    // as is.
    textToFindField.setValue((TObjectUtil.nullOrEmpty(raportParam.getTextToFind()) ? "" : raportParam.getTextToFind()));
    ingredientsSelect.setValue(raportParam.getIngredientsIds());
    saleDateCombo.setValue(raportParam.getSaleDateType());
    purchaseDateCombo.setValue(raportParam.getPurchaseDateType());
    // The mode is stored as a raw value and mapped back with findByValue before the selection is
    // applied together with the saved ids.
    contractors.setAppriopriateSelection(TEntityIdsSelectionMode.findByValue(raportParam.getContractorChooseMode()), raportParam.getContractorIds());
    // Both buttons are refreshed only after their selections have been set, so each one refreshes
    // against the restored state.
    contractorsLink.refresh();
    ingredientsLink.refresh();
  }

  @Override
  public TZestDokParam collectRaportParams() {
    TZestDokParam result = super.collectRaportParams();

    result.setTextToFind((String) textToFindField.getValue());
    // Unchecked cast that relies on the selection builder holding a Collection of ids.
    result.setIngredientsIds((Collection<Object>) ingredientsSelect.getValue());

    // The casts expect each combo's item ids to be Short values, the same type stored by
    // setSaleDateType and setPurchaseDateType.
    result.setSaleDateType((Short) saleDateCombo.getValue());
    result.setPurchaseDateType((Short) purchaseDateCombo.getValue());

    // Uses getSelectedOrAllIds, paired with the mode saved on the next line.
    result.setContractorIds(contractors.getSelectedOrAllIds());

    result.setContractorChooseMode(contractors.getCurrentSelectionMode().getValue());

    return result;
  }

  @Override
  public TZestDokParam createDefaultParams() {
    return new TZestDokParam().getDefault();
  }

  /**
   * Each call creates a new combo and replaces the field, so the layout built last owns the widget
   * that load and collect use.
   */
  protected Component createTypDatyDokZakupuComponent() {
    purchaseDateCombo = TSimpleUtil.createFilledCombo(TZestDokParam.TDocumentDateEnum.values());
    return wrapParamComponent(purchaseDateCombo, "Data dok. zakupu:", getComponentLabelWidth());
  }

  protected Component createTypDatyDokSprzedazyComponent() {
    saleDateCombo = TSimpleUtil.createFilledCombo(TZestDokParam.TDocumentDateEnum.values());
    return wrapParamComponent(saleDateCombo, "Data dok. sprzedaży:", getComponentLabelWidth());
  }

  protected Component createTextPatternComponent() {
    textToFindField = new TextField();
    textToFindField.setWidth("150px");
    return wrapParamComponent(textToFindField, "Zawierające tekst:", getComponentLabelWidth());
  }

  protected Component createDostawcaSelectionComponent() {
    return createDostawcaSelectionComponent(getComponentLabelWidth());
  }

  /**
   * The width sets the caption label; the generation layout passes 80, and the no-argument form
   * passes 130.
   */
  protected Component createDostawcaSelectionComponent(int width) {
    contractors = new TKontrahenciSelectionList(getDb());
    prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, contractors);
    contractorsLink = new TSelectionButton(contractors);
    return wrapParamComponent(contractorsLink, "Kontrahenci:", width);
  }

  protected Component createSkladnikiSelectionComponent() {
    return createSkladnikiSelectionComponent(getComponentLabelWidth());
  }

  protected Component createSkladnikiSelectionComponent(int width) {
    ingredientsSelect = new TSelectionBuilder("Składniki");
    // Selectable items are limited to the set returned by getAllWithoutDostPaliwaAndKorektaPartii.
    ingredientsSelect.setSelectableItems(TPCMUtils.TRapSkladnikZestDok.values(TPCMUtils.TRapSkladnikZestDok.getAllWithoutDostPaliwaAndKorektaPartii()));
    ingredientsSelect.setWindowCaption("Składniki");
    ingredientsLink = new TSelectionButton(ingredientsSelect);
    return wrapParamComponent(ingredientsLink, "Składniki:", width);
  }

  @Override
  protected AbstractOrderedLayout createLeftLayoutForGeneration() {
    // Components are appended after whatever the superclass layout already holds, in the order
    // they appear on screen.
    AbstractOrderedLayout result = super.createLeftLayoutForGeneration();
    result.addComponent(createTypDatyDokZakupuComponent());
    result.addComponent(createTypDatyDokSprzedazyComponent());
    result.addComponent(createTextPatternComponent());
    result.addComponent(createColumnSelectionComponent());
    return result;
  }

  @Override
  protected AbstractOrderedLayout createRightLayoutForGeneration() {
    AbstractOrderedLayout result = super.createRightLayoutForGeneration();
    result.addComponent(createSklepySelectionComponent(80));
    result.addComponent(createDostawcaSelectionComponent(80));
    result.addComponent(createSkladnikiSelectionComponent(80));
    result.addComponent(createCombineTowSelectionComponent(80));
    return result;
  }

  @Override
  protected AbstractOrderedLayout createParamLayoutForConfig() {
    AbstractOrderedLayout result = super.createParamLayoutForConfig();
    // The config form also shows the period component and lists every parameter in one column with
    // the default label width.
    result.addComponent(createPeriodComponent());
    result.addComponent(createTypDatyDokZakupuComponent());
    result.addComponent(createTypDatyDokSprzedazyComponent());
    result.addComponent(createTextPatternComponent());
    result.addComponent(createSklepySelectionComponent());
    result.addComponent(createDostawcaSelectionComponent());
    result.addComponent(createCombineTowSelectionComponent());
    result.addComponent(createSkladnikiSelectionComponent());
    result.addComponent(createColumnSelectionComponent());
    return result;
  }

  @Override
  protected Table createReportTable() {
    return new TZestDokViewer(getDb()).createTableOnly();
  }

  @Override
  protected Class<? extends TEntity> getTableEntityType() {
    return TZestPozDok.class;
  }

  @Override
  public TTypRaportu getTypRaportu() {
    return TTypRaportu.ZestawienieDokumentow;
  }

  @Override
  protected int getComponentLabelWidth() {
    return LABEL_LENGTH - 20;
  }

  @Override
  protected int getShortcutDescrLabelWitdh() {
    // Config and Generatation return 130; every other mode falls through to
    // getComponentLabelWidth, which here also yields 130 unless a subclass overrides it.
    switch (getWorkMode()) {
      case Config:
      case Generatation:
        return LABEL_LENGTH - 20;
    }
    return getComponentLabelWidth();

  }

  @Override
  protected int getLayoutDividerWitdh() {
    return 95;
  }

  /**
   * Only Config and Schedule have captions; any other mode gets an empty string.
   */
  public String getWindowCaption() {
    switch (getWorkMode()) {
      case Config:
        return "Zestawienie dokumentów - skrót";
      case Schedule:
        return "Zestawienie dokumentów - harmonogram wykonania";
    }
    return "";
  }

}
