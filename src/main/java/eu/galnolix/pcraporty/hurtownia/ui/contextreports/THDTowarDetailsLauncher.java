/*
 * Context-menu action that shows a goods-details window in a sub-window for the clicked record. It
 * reads the record's dimension 4 and dimension 3 ids and passes whichever are present to
 * THDTowarDetailsViewer.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.IHDItem;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TApplication;

import org.vaadin.peter.contextmenu.ContextMenu;

public class THDTowarDetailsLauncher extends THDContextReportLauncher {
  
  public THDTowarDetailsLauncher(TJPADatabase db) {
    super(db);
  }
  
  @Override
  public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event) {
    IModule m = createAppriopriateModule();
    if (m != null) {
      TApplication.getApp().showInSubWindow(m);
      m.refreshUI();
    }
  }
  
  /**
   * Returns null when the record has neither dimension, and the click then opens nothing.
   */
  private IModule createAppriopriateModule() {
    IHDItem.IHDItemId towId = findIdByDimension(4);
    IHDItem.IHDItemId sklepId = findIdByDimension(3);
    
    if (towId != null && sklepId != null) {
      return new THDTowarDetailsViewer(sklepId.getValue(), towId.getValue());
    } else if (sklepId != null) {
      return new THDTowarDetailsViewer(sklepId.getValue(), null);
    } else if (towId != null) {
      return new THDTowarDetailsViewer(null, towId.getValue());
    }
    return null;
  }
  
}
