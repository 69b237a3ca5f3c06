/*
 * Defines a list view of TRapMarObr rows with a fixed set of default columns. Its primary filter
 * limits the rows by the current user's shop permissions.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObr;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewRapMarObr extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TViewRapMarObr() {
		super(TRapMarObr.class);
		// Column settings are loaded before the primary filter is set, in the same order as in the
		// constructor of the header view.
		loadAppropriateColumnSettings();
		setPrimaryFilter(getDefaultPrimaryFilter());
	}

	@Override
	public int getViewId() {
		return 1023;
	}

	@Override
	public void loadDefaultColumnSettings() {
		// Columns are given as property paths; "naglowek.opis" reads the description of the
		// related header.
		setColumnParams("naglowek.opis");
		TColumnParams p = setColumnParams("opis");
		// The description column is shown as a link and also used as the item description.
		p.setLink(true);
		p.setItemDescription(true);
		setColumnParams("marza");
		setColumnParams("obrot");
		setColumnParams("iloscKlientow");
		setColumnParams("srWartMarWKosz");
		setColumnParams("srWartSprzWKosz");
	}
	
	@Override
    public IJPQLFilter getDefaultPrimaryFilter() {
    	// The same user id is bound to both ?1 and ?2. A row passes if its shop matches one of the
    	// user's shop permissions with typ other than 0, or if it has no shop and the user holds
    	// no typ 0 permission.
    	Object userId = getApp().getUserInfo().getUserId();
    	return TJPQLFilterFactory.exists("SELECT uprSklep FROM TCentralaUprSklep uprSklep WHERE uprSklep.uzytkownik.uzId = ?1 " + 
				" AND " +
				" (???.sklepId = uprSklep.sklep.kontrId AND uprSklep.typ <>0) " +
				" OR " +
				"(???.sklepId IS NULL " + 
				" AND NOT EXISTS " +				
				" (SELECT childUprSklep FROM TCentralaUprSklep childUprSklep WHERE childUprSklep.typ =0 and childUprSklep.uzytkownik.uzId = ?2))",
				new Object[] {userId, userId});
    }

}
