/*
 * Filters report data by contractors. It is a one-level selection filter: ids chosen in a
 * contractor selection list become an IN filter on "Kontr_Id", and ACTIVE mode becomes an equality
 * filter on "Kontr_Aktywny". No parent module is created, so the option combo is disabled. The
 * empty parent property ids mean an ACTIVE parent mode adds no filter.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.ui.ISelectableModule;

@SuppressWarnings("serial")
class THDKontrahentFilter extends THDSelectionFilter {
	private static final long serialVersionUID = 1L;

	public THDKontrahentFilter(TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_KONTRAHENT, "Kontrahenci");
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TKontrahenciSelectionList(database);
	}

	@Override
	protected String getFilterOptionName(Integer opt) {
		// The same caption is used for every option number.
		return "z listy kontrahentów";
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		return "Kontr_Id";
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		return "Kontr_Aktywny";
	}

	@Override
	protected String getParentPKPropertyId() {
		return "";
	}

	@Override
	protected String getParentAktywnyPropertyId() {
		return "";
	}
}
