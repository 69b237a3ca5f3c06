/*
 * Context-menu action that opens the goods history report for the clicked record in a new browser
 * window. It starts from default history parameters, lets the base class narrow dates, shops and
 * goods in that order, and hands the result over through a session attribute named after
 * THistoriaTowaruParam's class.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.ui.TPCRaportyWindowUI;
import eu.galnolix.pcraporty.ui.TUiView;
import eu.galnolix.ui.TApplication;

import org.vaadin.peter.contextmenu.ContextMenu;

public class THDHistoriaTowaruLauncher extends THDContextReportLauncher {
  
  public THDHistoriaTowaruLauncher(TJPADatabase db) {
    super(db);
  }
  
  @Override
  public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event) {
    THistoriaTowaruParam params = new THistoriaTowaruParam().getDefault();
    
    //-------------------- Parametry filtrowania --------------------
    calculateDateRangeSelection(params);
    calculateSklepySelection(params);
    calculateTowarySelection(params);
    
    TApplication.getApp().getSession().setAttribute(THistoriaTowaruParam.class.getName(), params);
    TPCRaportyWindowUI.showInNewBrowserWindow(TUiView.HistoriaTowaru);
  }
  
}
