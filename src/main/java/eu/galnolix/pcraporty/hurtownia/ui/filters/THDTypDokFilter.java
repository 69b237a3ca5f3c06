/*
 * Filters by document type in one of three variants chosen by the element id: all types, sale
 * documents or purchase documents. The id chooses the label, the work mode of the selection list,
 * the primary key property and the default selection. There is no parent selection, so every
 * parent property id is null. For the sale and purchase variants, buildHDFilters replaces the base
 * filter building with a single IN filter over the selected ids.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

class THDTypDokFilter extends THDSelectionFilter {

	private static final long	serialVersionUID	= 1L;

	public THDTypDokFilter(final TJPADatabase db, final IHDViewerElement.HDViewerElementId id) {
		super(db, id, getLabelText(id));
	}

	/**
	 * This method is static because it runs inside the super(...) argument, before the instance
	 * exists. Any id outside the three cases gives a null label.
	 */
	private static String getLabelText(final IHDViewerElement.HDViewerElementId id) {
		String labelText = null;
		switch (id) {
			case F_TYP_DOK:
				labelText = "Typy dokumentów";
				break;
			case F_TYP_DOK_SPRZED:
				labelText = "Dokumenty sprzedaży";
				break;
			case F_TYP_DOK_ZAK:
				labelText = "Dokumenty zakupu";
				break;
		}
		return labelText;
	}

	@Override
	protected String getFilterOptionName(final Integer opt) {
		// The caption is the same for every option value.
		return "z listy typów dokumentów";
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		TTypDokSelectionList sl = null;
		// For an id outside the three cases, no list is created and null is returned.
		switch (id) {
			case F_TYP_DOK:
				sl = new TTypDokSelectionList(database, null, false);
				break;
			case F_TYP_DOK_SPRZED:
				sl = new TTypDokSelectionList(database, TTypDokSelectionList.TWorkMode.SALE, false);
				break;
			case F_TYP_DOK_ZAK:
				sl = new TTypDokSelectionList(database, TTypDokSelectionList.TWorkMode.PURCHASE, false);
				break;
		}
		return sl;
	}

	@Override
	protected void initSelectionModule(final ISelectableModule module) {
		super.initSelectionModule(module);
		if (module instanceof TTypDokSelectionList) {
			final TAbstractViewModule typDokList = (TTypDokSelectionList) module;
			typDokList.refreshUI();
			Collection<Object> ids = null;
			// These two document types are left out of the default selection for the all-types and
			// sale variants.
			final Collection<Object> exludedIds = Arrays.asList((Object) TPCMUtils.TTypDokEnum.FAKT_FORM.getValue(),
							(Object) TPCMUtils.TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA.getValue());
			switch (id) {
				case F_TYP_DOK:
					ids = typDokList.getDataContainer().getJPADatabase()
									.getEntityIdList(TDWTypDok.class, TJPQLFilterFactory.notIn(TDWTypDok.class, "typDokId", exludedIds), null);
					typDokList.getTable().setValue(ids);
					break;
				case F_TYP_DOK_SPRZED:
					ids = typDokList
									.getDataContainer()
									.getJPADatabase()
									.getEntityIdList(
													TDWTypDok.class,
													TJPQLFilterFactory.and(new IJPQLFilter[] { TJPQLFilterFactory.equal(TDWTypDok.class, "sprzedaz", 1),
																	TJPQLFilterFactory.notIn(TDWTypDok.class, "typDokId", exludedIds) }), null);
					typDokList.getTable().setValue(ids);
					break;
				case F_TYP_DOK_ZAK:
					// The purchase variant starts with every listed item selected.
					typDokList.selectAllItems();
					break;
			}
		}
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		String id = null;
		switch (this.id) {
			case F_TYP_DOK:
				id = "TypDok_Id";
				break;
			case F_TYP_DOK_SPRZED:
				id = "TypDokSprzed_Id";
				break;
			case F_TYP_DOK_ZAK:
				id = "TypDokZakup_Id";
				break;
		}
		return id;
	}

	@Override
	protected Collection<IHDInputParams.IHDFilter> buildHDFilters(final ISelectableModule module, final String pkPropId, final String aktywnyPropId) {
		final Collection<IHDInputParams.IHDFilter> filters = new ArrayList<IHDInputParams.IHDFilter>();
		switch (id) {
			case F_TYP_DOK:
				// The all-types variant uses the base filter building unchanged.
				return super.buildHDFilters(module, pkPropId, aktywnyPropId);
			case F_TYP_DOK_SPRZED:
			case F_TYP_DOK_ZAK:
				// The sale and purchase variants build one IN filter on the variant's key
				// property, with the module's selected ids as its values.
				final IHDInputParams.IHDFilter f = THDDataFactory.createFilter(pkPropId, IJPQLFilter.TJPQLFilterOperator.IN);
				f.setValues(module.getSelectedIds());
				filters.add(f);
				break;
		}
		return filters;
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		// No active-flag property is used for document types.
		return null;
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
