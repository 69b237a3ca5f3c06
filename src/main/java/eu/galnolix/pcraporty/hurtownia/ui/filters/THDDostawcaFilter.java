/*
 * Supplier filter for the data viewer. The user picks contractors from a
 * TKontrahenciSelectionList, and the selection is matched against the "Dost_Id" key and
 * "Dost_Aktywny" flag properties. No parent level is declared, so both parent property ids are
 * null.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.ui.ISelectableModule;

class THDDostawcaFilter extends THDSelectionFilter {

	private static final long serialVersionUID = 1L;
	
	public THDDostawcaFilter(TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_DOSTAWCA, "Dostawcy");
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TKontrahenciSelectionList(database);
	}

	@Override
	protected String getFilterOptionName(Integer opt) {
		return "z listy dostawc\u00f3w";
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		return "Dost_Id";
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		return "Dost_Aktywny";
	}

	@Override
	protected String getParentPKPropertyId() {
		return null;
	}

	@Override
	protected String getParentAktywnyPropertyId() {
		return null;
	}

}
