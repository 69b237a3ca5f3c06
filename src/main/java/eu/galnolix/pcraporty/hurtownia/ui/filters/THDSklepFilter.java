/*
 * Filters shops in two ways: by shops picked from a shop list, or by picked shop groups. The
 * subclass supplies the two selection modules and the property ids that the base selection filter
 * uses. The current option value, 1 or 2, chooses the captions and the filter name.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.ui.ISelectableModule;

class THDSklepFilter extends THDSelectionFilter {

	private static final long			serialVersionUID		= 1L;
	/**
	 * Passed as the second constructor argument of TSklepySelectionList.
	 */
	private static final boolean	SHOW_VERTICAL_FITLER	= true;

	public THDSklepFilter(final TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_SKLEP, "Sklepy");
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TSklepySelectionList(database, SHOW_VERTICAL_FITLER);
	}

	@Override
	protected ISelectableModule createParentSelectionModule() {
		return new THDGrupySklepowSelect(database);
	}

	@Override
	protected String getFilterOptionName(final Integer opt) {
		// Option 1 is the shop list and option 2 is the group list. Any other value gets an empty
		// caption.
		if (opt.equals(1)) {
			return "z listy sklepów";
		} else if (opt.equals(2)) {
			return "z listy grup sklepów";
		}
		return "";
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
		return "Grupa_ID";
	}

	@Override
	protected String getParentAktywnyPropertyId() {
		// nie ma dla grupy
		return null;
	}

	@Override
	public String getFilterName() {
		// Any option other than 1 is named as groups, so an unexpected value is reported as "Grupy
		// sklepów".
		if (options.getValue().equals(1)) {
			return "Sklepy";
		} else {
			return "Grupy sklepów";
		}
	}

}
