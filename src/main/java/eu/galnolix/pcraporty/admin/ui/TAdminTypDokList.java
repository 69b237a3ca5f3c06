/*
 * Document-type selection list reused as an admin subview, shown with its toolbar and multiple
 * choice but without the lookup toolbar; save and setInitialFilter do nothing.
 */
package eu.galnolix.pcraporty.admin.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;

public class TAdminTypDokList extends TTypDokSelectionList implements IAdminSubview {

	
	private static final long serialVersionUID = 1L;


	public TAdminTypDokList(TJPADatabase db) {
		super(db, null, true);
		setLookupToolbarVisible(false);
		setMultipleChoice(true);
		setToolbarVisible(true);			
	}


	@Override
	public void save() {
	}


	@Override
	public String getAdminSubviewDescr() {
		return "";
	}
	
	
	@Override
	public void setInitialFilter() {}
	

	@Override
	public String getExitConditionalQuestion() {
		return null;
	}
}
