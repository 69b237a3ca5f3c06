/*
 * A single-choice list of producer price lists (TCennikProducenta), shown without a toolbar.
 * Active and inactive rows get different icons, and the default primary filter is applied. Column
 * settings are loaded as the last constructor step, once the icons, filter and choice mode are in
 * place. The window caption and column headers are in Polish.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.kontrakty.data.TCennikProducenta;

/**
 * Lista wyboru kontraktów
 * 
 */
public class TKontraktSelectionList extends TSelectionList {

  private static final long serialVersionUID = 1L;  

  public TKontraktSelectionList(TJPADatabase db) {
    super(db, TCennikProducenta.class);
    setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
    setDefaultIconNieaktywny(new ThemeResource("img/Towar16Del.png"));
    setPrimaryFilter(getDefaultPrimaryFilter());
    setMultipleChoice(false);
    setToolbarVisible(false);
    // Called last, so the column settings are loaded only after the icons, primary filter and
    // single-choice mode have been configured.
    loadAppropriateColumnSettings();    
  }    
  
  public int getViewId() {
    return 1047;
  }  

  @Override
  public void loadDefaultColumnSettings() {
    // Sorted descending on the document date, so the newest price lists appear first.
    setColumnParams("data").setWidth(80).setPresentationFormat("yyyy-MM-dd").setHeader("Data").setSorted(true).setSortedAscending(false);
    setColumnParams("nrDok").setWidth(100).setHeader("Nr dok.");
    setColumnParams("nazwa").setHeader("Nazwa");
    // The derived-document type and the status columns use the enum-typed getters, so the cells
    // show enum values rather than raw codes.
    setColumnParams("typDokPochodnegoAsEnum").setWidth(120).setHeader("Dok. generowany");
    setColumnParams("statusAsEnum").setHeader("Status");
    setColumnParams("dataPoczZak").setWidth(80).setPresentationFormat("yyyy-MM-dd").setHeader("Data pocz.");
    setColumnParams("dataKoncZak").setWidth(80).setPresentationFormat("yyyy-MM-dd").setHeader("Data konc.");
    setColumnParams("dataPoczSprzed").setWidth(100).setPresentationFormat("yyyy-MM-dd").setHeader("Data pocz. sprzed.");
    setColumnParams("dataKoncSprzed").setWidth(100).setPresentationFormat("yyyy-MM-dd").setHeader("Data konc. sprzed.");    
  }
  
  public String getWindowCaption() {
    return "Cenniki producenta";
  }  
}
