/*
 * A shop selection list that remembers which shop ids belong to the chosen price list and selects
 * exactly those. When the user's selection matches that set again, the description reads "all from
 * the price list".
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;

public class TKontraktSklepySelectionList extends TSklepySelectionList {
  
  private static final long serialVersionUID = 1L;
  
  private Collection<Object> kontraktSklepIds; 

  public TKontraktSklepySelectionList(TJPADatabase db) {
    super(db);
  }
  
  /**
   * Resets the selection and filters first, so nothing chosen for a previous contract remains.
   * Then it selects the given ids in the table and refreshes the view.
   */
  public void setKontraktSklepIds(Collection<Object> kontraktSklepIds) {
    this.kontraktSklepIds = kontraktSklepIds;
    clearSelection();
    clearAllFilters();
    setPrimaryFilter(getDefaultPrimaryFilter());
    getTable().setValue(kontraktSklepIds);
    refreshUI();
  }
  
  @Override
  public String getCurrentSelectionDescription() {
    String s = super.getCurrentSelectionDescription();
    if(!TObjectUtil.nullOrEmpty(kontraktSklepIds)) {
      Collection<Object> selected = getSelectedIds();
      // The two containsAll checks test set equality regardless of order. For example, stored
      // {1,2} with selected {2,1} replaces the text, while selected {1} keeps the parent's text.
      if(selected.containsAll(kontraktSklepIds) && kontraktSklepIds.containsAll(selected)) {
        s = "Wybrano: Wszystkie z cennika";
      }
    }
    return s;
  }
}
