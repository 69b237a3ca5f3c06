/*
 * Filters report data by producers. It reuses the contractor selection list as its primary module,
 * but it matches selected ids on "Producent_Id" and ACTIVE mode on "Producent_Aktywny". No parent
 * module is created and both parent property ids are null. As a result, the option combo is
 * disabled and only the primary branch is built.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.ui.ISelectableModule;

@SuppressWarnings("serial")
class THDProducentFilter extends THDSelectionFilter {
	private static final long serialVersionUID = 1L;

	public THDProducentFilter(TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_PRODUCENT, "Producenci");
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TKontrahenciSelectionList(database);
	}

	@Override
	protected String getFilterOptionName(Integer opt) {
		return "z listy producentów";
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		return "Producent_Id";
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		return "Producent_Aktywny";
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
