/*
 * Filters report data by warehouses. The primary module is a TMagazynSelectionListPCM7, whose
 * selected ids are matched on "Sklep_SklepId" and whose ACTIVE mode is matched on "Sklep_Aktywny".
 * The combo gets captions for option 1 and option 2. No parent module is created, so the combo
 * stays disabled.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.ui.ISelectableModule;

@SuppressWarnings("serial")
class THDMagazynFilter extends THDSelectionFilter {
	private static final long serialVersionUID = 1L;

	public THDMagazynFilter(TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_MAGAZYN, "Magazyny");
	}

	@Override
	protected String getFilterOptionName(Integer opt) {
		// opt is compared as a boxed Integer, and any number other than 1 or 2 gets an empty
		// caption.
		if (opt.equals(1)) {
			return "z listy magazynów";
		} else if (opt.equals(2)) {
			return "z listy grup magazynów";
		}
		return "";
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TMagazynSelectionListPCM7(database, false);
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		return "Sklep_SklepId";
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		return "Sklep_Aktywny";
	}

	@Override
	protected String getParentPKPropertyId() {
		return null;
	}

	@Override
	protected String getParentAktywnyPropertyId() {
		// The result follows the combo's current value, not an argument.
		if (options.getValue().equals(1)) {
			return "Magazyny";
		}
		return "Grupy magazynów";
	}
	
}
