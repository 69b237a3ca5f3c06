/*
 * A parameter panel for the purchase-contract analysis report. The user picks a price list whose
 * derived document is a soft or hard contract in a sub-window. handleKontraktChange then loads
 * that entity, fills the info labels, narrows the shop, goods and supplier lists to the contract's
 * rows through native SQL, and shows the parameter area. collectRaportParams copies these
 * selections, plus the contract id and purchase dates, into TKontraktZakParam. validateParams
 * refuses to run without a contract. The recalculation flag is raised on every contract change and
 * stays raised until clearRecalculationFlag is called.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;
import eu.galnolix.pcraporty.reports.kontrakty.data.TCennikProducenta;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktZakPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TPeriodChooseComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TKontraktZakParamPanel extends TStandardParamPanel<TKontraktZakParam> {
  
  /**
   * ?1 is bound to the contract id by readEntityIds. The distinct goods ids taken from the
   * contract's document positions feed the goods list.
   */
  private static final String SQL_GET_TOWAR_FOR_CONTRACT = "select distinct TowId  from PozDok where dokid=?1";
  /**
   * Selects contractors linked to the contract whose Znaczenie is between 1000 and 1999 inclusive.
   * The result feeds the shop list.
   */
  private static final String SQL_GET_SKLEP_FOR_CONTRACT = "select distinct kontrid from  DokDodKth where Znaczenie >= 1000 and Znaczenie <= 1999 and dokid=?1";
  /**
   * Suppliers are found by matching a contractor's NIP against the text rows of the contract that
   * have znaczenie 20.
   */
  private static final String SQL_GET_DOSTAWCY_FOR_CONTRACT = "select distinct k.kontrid from Kontrahent k, TekstPoz tp where tp.dokid=?1  and tp.znaczenie = 20  and k.nip = tp.tekst";
  
  private static final long serialVersionUID = 1L;
  
  protected TKontraktSelectionList kontraktyList;
  /**
   * The currently chosen contract, or null. It decides whether paramsContainer is visible, whether
   * validation passes and whether collectRaportParams adds contract data.
   */
  protected TCennikProducenta kontrakt;
  protected HorizontalLayout paramsContainer;
  protected Button kontraktButton;
  protected Label kontraktData;
  protected Label kontraktNazwa;
  protected Label kontraktStatus;
  protected Label kontraktOkres;

  protected TKontraktDostawcySelectionList dostawcyList;
  protected TSelectionButton dostawcyLink;

  // param do raportu KontraktZak
  protected CheckBox repParamTylkoDostawcyZCennika;
  
  /**
   * Starts true, so the first run always recalculates.
   */
  protected boolean recalculation = true;

  public TKontraktZakParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
    super(db, mode);
  }

  @Override
  public void loadFromRaportParams(TKontraktZakParam raportParam) {
    // The stored contract is fetched, and the lists are narrowed by loadKontraktInfo, before
    // super.loadFromRaportParams runs.
    if(raportParam.getKontraktId() != null) {
      kontrakt = (TCennikProducenta) getDb().getEntity(TCennikProducenta.class, raportParam.getKontraktId());
      loadKontraktInfo();
    }
    super.loadFromRaportParams(raportParam);
    if(raportParam != null) {
      // Restores the supplier selection from the stored mode value and id list.
      dostawcyList.setAppriopriateSelection(TEntityIdsSelectionMode.findByValue(raportParam.getDostawcaSelectionMode()), raportParam.getDostawcyIds());
      repParamTylkoDostawcyZCennika.setValue(raportParam.isTylkoDostawcyZCennika());
    }   
    // Without a contract, the parameter row stays hidden.
    handleComponentAvailability();    
  }

  @Override
  public TKontraktZakParam collectRaportParams() {
    TKontraktZakParam params = super.collectRaportParams();
    // Suppliers are always saved as an explicit id list in mode OTHER. If nothing is selected,
    // every visible id is saved.
    params.setDostawcyIds(dostawcyList.getSelectedOrVisibleIds());
    params.setDostawcaSelectionMode(TEntityIdsSelectionMode.OTHER.getValue());
    params.setTylkoDostawcyZCennika(repParamTylkoDostawcyZCennika.getValue());
    // The report period is set after super, so it follows the contract's purchase start and end
    // dates rather than any period set earlier.
    if(kontrakt != null) {
      params.setKontraktId(kontrakt.getCpId());
      params.setDataPocz(kontrakt.getDataPoczZak());
      params.setDataKonc(kontrakt.getDataKoncZak());
    }
    return params;
  }
  
  @Override
  public TKontraktZakParam createDefaultParams() {
    return new TKontraktZakParam().getDefault();
  }

  @Override
  protected AbstractOrderedLayout createMainContentForGeneration() {
    Component left = createLeftLayoutForGeneration();
    Component divider = createDivider();
    Component right = createRightLayoutForGeneration();
    // Kept in a field so handleComponentAvailability can hide or show the whole row of parameters
    // under the contract button.
    paramsContainer = new HorizontalLayout();
    paramsContainer.setSpacing(true);
    paramsContainer.addComponents(left, divider, right);    
    VerticalLayout mainLayout = new VerticalLayout();
    mainLayout.setSpacing(true);
    mainLayout.setMargin(false);
    mainLayout.addComponents(createKontraktSelectionComponent(), paramsContainer);
    return mainLayout;
  }
  
  @Override
  public Class<TKontraktZakPoz> getTableEntityType() {
    return TKontraktZakPoz.class;
  }

  @Override
  public TTypRaportu getTypRaportu() {
    return TTypRaportu.KontraktZak;
  }

  @Override
  protected Table createReportTable() {
    return new TKontraktZakViewer(getDb()).createTableOnly();
  }

  public String getWindowCaption() {
    return "Analiza kontraktu zakupowego";
  }  

  @Override
  protected void initComponents() {
    super.initComponents();
    // Replaces any period component created by super with one set up for the report-period combo
    // and dates.
    periodChooseComponent = new TPeriodChooseComponent();
    periodChooseComponent.initRaportZaCombo();
    periodChooseComponent.initDates();
  }

  protected Component createTypIStatusComponent(int witdh) {
    kontraktStatus = new Label("", ContentMode.HTML);
    return wrapParamComponent(kontraktStatus, "Typ i status:", witdh);
  }

  protected Component createKontraktNazwaComponent(int witdh) {
    kontraktNazwa = new Label("", ContentMode.HTML);
    return wrapParamComponent(kontraktNazwa, "Nazwa:", witdh);
  }

  protected Component createKontraktDataINumerComponent(int witdh) {
    kontraktData = new Label("", ContentMode.HTML);
    return wrapParamComponent(kontraktData, "Data i numer:", witdh);
  }

  protected Component createTylkoDostawcyZCennikaComponent() {
    repParamTylkoDostawcyZCennika = new CheckBox("W zakupach uwzględnij tylko dostawców z cennika");
    return repParamTylkoDostawcyZCennika;
  }

  protected Component createKontraktOkresComponent(int witdh) {
    kontraktOkres = new Label("", ContentMode.HTML);
    return wrapParamComponent(kontraktOkres, "Okres ważności:", witdh);
  }

  protected Component createDostawcySelectionComponent() {
    dostawcyList = new TKontraktDostawcySelectionList(getDb());
    prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, dostawcyList);
    dostawcyLink = new TSelectionButton(dostawcyList);
    return wrapParamComponent(dostawcyLink, "Dostawcy:", getComponentLabelWidth());
  }

  /**
   * Only the button goes into the layout. The lookup list is shown in a sub-window when the button
   * is clicked.
   */
  protected Component createKontraktSelectionComponent() {
    kontraktyList = new TKontraktSelectionList(getDb());
    kontraktyList.setOperationMode(IViewModule.OperationMode.LOOKUP_SINGLE);
    // This filter replaces the default one set in the TKontraktSelectionList constructor, so only
    // soft and hard contracts are listed.
    kontraktyList.setPrimaryFilter(TJPQLFilterFactory.in(TCennikProducenta.class, "typDokPochodnego",
            Arrays.asList(new Object[] { TCennikProducenta.TCPTypDokPoch.KONTRAKT_MIEKKI.getValue(),
                TCennikProducenta.TCPTypDokPoch.KONTRAKT_TWARDY.getValue() })));
    kontraktyList.createUI();
    kontraktyList.setSizeFull();
    // Accepting a row triggers handleKontraktChange. Cancelling leaves the current contract as it
    // is.
    kontraktyList.setLookupHandler(new IViewLookupResultHandler() {

      public void handleViewLookupCancel(IViewModule m) {
      }

      @Override
      public void handleViewLookupAccept(IViewModule m) {
        handleKontraktChange();
      }
    });
    kontraktButton = new Button("Wybierz kontrakt");
    kontraktButton.setStyleName("small");
    kontraktButton.addClickListener(new Button.ClickListener() {
      private static final long serialVersionUID = 1L;

      public void buttonClick(Button.ClickEvent event) {
        handleKontraktButtonClick();
      }
    });
    return kontraktButton;
  }  
  
  @Override
  protected AbstractOrderedLayout createLeftLayoutForGeneration() {
    AbstractOrderedLayout vl = super.createLeftLayoutForGeneration();
    vl.addComponents(createKontraktNazwaComponent(100), createKontraktDataINumerComponent(100), createTypIStatusComponent(100),
        createKontraktOkresComponent(100)
    );
    return vl;
  }

  @Override
  protected Component createPurchaseDocSelectionComponent(int labelWidth) {
    purchaseDocTypes =
        new TTypDokSelectionList(getDb(), TTypDokSelectionList.TWorkMode.PURCHASE, false);
    prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, purchaseDocTypes);
    IJPQLFilter f = purchaseDocTypes.getDefaultPrimaryFilter();
    // Limits the purchase document types to the seven listed ones, ANDed with the list's default
    // filter. After the refresh, all of them are preselected.
    IJPQLFilter fnew =
        TJPQLFilterFactory.and(
            f,
            TJPQLFilterFactory.in(TDWTypDok.class, "typDokId",
                Arrays.asList(new Object[] { TPCMUtils.TTypDokEnum.OBR_OPAK.getValue(),
                    TPCMUtils.TTypDokEnum.PZ.getValue(),
                    TPCMUtils.TTypDokEnum.MP.getValue(),
                    TPCMUtils.TTypDokEnum.ROZB_DOST.getValue(),
                    TPCMUtils.TTypDokEnum.WYMIANA_TOWARU.getValue(),
                    TPCMUtils.TTypDokEnum.DOSTAWA_PRASY.getValue(),
                    TPCMUtils.TTypDokEnum.DOSTAWA_PALIWA.getValue(),
                })));
    purchaseDocTypes.setPrimaryFilter(fnew);
    purchaseDocTypes.refreshUI();
    purchaseDocTypes.selectAllVisibleItems();
    purchaseDocTypesLink = new TSelectionButton(purchaseDocTypes);
    return wrapParamComponent(purchaseDocTypesLink, TApplicationContextHelper.getMessage("purchase.documents") + ":", labelWidth);
  }    
  
  @Override
  protected Component createTowarSelectionComponent(int lw) {
    towary = new TKontraktTowarySelectionList(getDb());
    prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, towary);
    towaryLink = new TSelectionButton(towary);
    return wrapParamComponent(towaryLink, "Towary:", lw);
  }  
  
  @Override
  protected Component createSklepySelectionComponent(int lw) {
    sklepy = new TKontraktSklepySelectionList(getDb());
    prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);
    sklepyLink = new TSelectionButton(sklepy);
    return wrapParamComponent(sklepyLink, "Sklepy:", lw);
  }  
  
  @Override
  protected AbstractOrderedLayout createRightLayoutForGeneration() {
    // The parent's layout must be a VerticalLayout; otherwise this cast throws ClassCastException.
    AbstractOrderedLayout vl = (VerticalLayout)super.createRightLayoutForGeneration();
    // These calls pass no width, so they use other overloads than the width-taking methods above.
    // The supplier component uses getComponentLabelWidth, which is 140.
    vl.addComponents(createSklepySelectionComponent(), createTowarSelectionComponent(), createPurchaseDocSelectionComponent(), createDostawcySelectionComponent(), createTylkoDostawcyZCennikaComponent());
    return vl;
  }    
  
  // Konfiguracja  
  @Override
  protected AbstractOrderedLayout createParamLayoutForConfig() {
    // The configuration view reuses the generation layout. The cast relies on
    // createMainContentForGeneration returning a VerticalLayout.
    VerticalLayout layout = (VerticalLayout) createMainContentForGeneration();
    layout.setSpacing(true);
    layout.setMargin(true);
    layout.setStyleName("pcm-small-margin");
    layout.setSizeUndefined();
    return layout;
  }  
  
  protected void loadKontraktInfo() {
    // With no contract, the labels are blanked and all three lists go back to their default
    // filters with no selection. Each link button is refreshed only if it has already been
    // created.
    if(kontrakt == null) {
      kontraktData.setValue("");
      kontraktNazwa.setValue("");
      kontraktStatus.setValue("");
      kontraktOkres.setValue("");
      sklepy.clearSelection();
      sklepy.clearAllFilters();
      sklepy.setPrimaryFilter(sklepy.getDefaultPrimaryFilter());
      if(sklepyLink != null) {
        sklepyLink.refresh();
      }
      towary.clearSelection();
      towary.clearAllFilters();
      towary.setPrimaryFilter(towary.getDefaultPrimaryFilter());
      if(towaryLink != null) {
        towaryLink.refresh();
      }
      dostawcyList.clearSelection();
      dostawcyList.clearAllFilters();
      dostawcyList.setPrimaryFilter(dostawcyList.getDefaultPrimaryFilter());
      if(dostawcyLink != null) {
        dostawcyLink.refresh();
      }
    } else {
      // The date-and-number text and the name are HTML-escaped because the labels use HTML content
      // mode.
      kontraktData.setValue(escapeHtml(DateUtil.dateInDefaultFormat(kontrakt.getData()) + "   " + kontrakt.getNrDok()));
      kontraktNazwa.setValue(escapeHtml(kontrakt.getNazwa()));
      kontraktStatus.setValue(kontrakt.getTypDokPochodnegoAsEnum().toString() + " (" + kontrakt.getStatusAsEnum().toString() + ")");
      kontraktOkres.setValue(DateUtil.dateInDefaultFormat(kontrakt.getDataPoczZak()) + " - " + DateUtil.dateInDefaultFormat(kontrakt.getDataKoncZak()));
      Collection<Object> sklepyIds = readEntityIds(SQL_GET_SKLEP_FOR_CONTRACT, kontrakt.getCpId());
      ((TKontraktSklepySelectionList)sklepy).setKontraktSklepIds(sklepyIds);
      sklepyLink.refresh();
      Collection<Object> towaryIds = readEntityIds(SQL_GET_TOWAR_FOR_CONTRACT, kontrakt.getCpId());
      ((TKontraktTowarySelectionList)towary).setKontraktTowarIds(towaryIds);
      towaryLink.refresh();
      Collection<Object> dostawcyIds = readEntityIds(SQL_GET_DOSTAWCY_FOR_CONTRACT, kontrakt.getCpId());
      dostawcyList.setKontraktDostawcaIds(dostawcyIds);
      dostawcyLink.refresh();
    }
  }
  
  
  /**
   * Runs the native query with cId as its only parameter. Each value is converted with toString,
   * stripped of every space (including inner ones) and parsed as a long. For example, " 1234 "
   * becomes 1234L. A non-numeric value throws NumberFormatException, and an empty result gives an
   * empty list.
   */
  private Collection<Object> readEntityIds(String query, Long cId) {
    List<Object> ids = getDb().getSQLResultList(query, new Object[] { cId });
    List<Object> result = new ArrayList<Object>();
    for(Object o : ids) {
      result.add(Long.parseLong(o.toString().replace(" ", "")));
    }    
    return result;
  }

  private static String escapeHtml(String s) {
    if(s == null) {
      return null;
    }
    // "&" is replaced first so the ampersands added by the later replacements are not escaped
    // twice. For example, "A<B" becomes "A&lt;B". A null input is returned as null.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  protected void handleComponentAvailability() {
    paramsContainer.setVisible(kontrakt != null);
  }
  
  protected void handleKontraktChange() {
    // Fetches the contract by the id selected in the lookup list, then refreshes the labels, lists
    // and visibility, and marks the report for recalculation.
    kontrakt = (TCennikProducenta) getDb().getEntity(TCennikProducenta.class, kontraktyList.getSelectedId());
    loadKontraktInfo();
    handleComponentAvailability();
    recalculation = true;
  }
  
  protected void handleKontraktButtonClick() {
    getApp().showInSubWindow(kontraktyList);
  }  

  @Override
  protected boolean validateParams() {
    // The contract check comes first, so without a contract only the info message is shown and the
    // parent's checks are skipped.
    if(kontrakt == null) {
      getApp().showInfo("Proszę wybrać kontrakt");
      return false;
    }
    if(!super.validateParams()) {
      return false;
    }
    return true;
  }
  
  @Override
  protected int getComponentLabelWidth() {
    return 140;
  }

  public TCennikProducenta getKontrakt() {
    return kontrakt;
  }

  /**
   * True after construction and after each contract change, and false only after
   * clearRecalculationFlag.
   */
  public boolean isRecalculationNeeded() {
    return recalculation;
  }

  public void clearRecalculationFlag() {
    recalculation = false;
  }  
}
