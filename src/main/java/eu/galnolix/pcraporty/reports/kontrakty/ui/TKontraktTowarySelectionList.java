/*
 * A goods selection list narrowed to one price list's goods by an extra id filter. All matching
 * rows are preselected, and an all-items selection is described as coming from the price list.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;

import java.util.Collection;

public class TKontraktTowarySelectionList extends TTowarySelectionList {
  
  private static final long serialVersionUID = 1L;
  
  public TKontraktTowarySelectionList(TJPADatabase db) {
    super(db);
  }
  
  public void setKontraktTowarIds(Collection<Object> kontraktTowarIds) {
    clearSelection();
    clearAllFilters();
    // The id filter is ANDed with the default one, so a good on the price list that the default
    // filter excludes stays hidden.
    setPrimaryFilter(TJPQLFilterFactory.and(new IJPQLFilter[] { getDefaultPrimaryFilter(), TJPQLFilterFactory.in(TTowar.class, "towId", kontraktTowarIds) }));
    refreshUI();
    // Runs after refreshUI, so "all visible" means the rows that pass the new filter.
    selectAllVisibleItems();
  }

  @Override
  public String getCurrentSelectionDescription() {
    String s = super.getCurrentSelectionDescription();
    // Only ALL mode appends " z cennika"; every other mode keeps the parent's description
    // unchanged.
    switch(getCurrentSelectionMode()) {
      case ALL:
        s = s + " z cennika";
        break;
      default:
        break;
    }    
    return s;
  }  
}
