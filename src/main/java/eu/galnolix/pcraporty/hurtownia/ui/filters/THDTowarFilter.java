/*
 * Filters products either by products picked from the product list or by assortments at a chosen
 * level. The option combo maps value 1 to the product list and value k+1 to assortment level k,
 * for k from 1 to the highest level read from the database. A change of option clears the
 * selection, switches which selection button is visible and moves the parent module to the new
 * level. The parent primary key property follows the level, as "L<k>_Id".
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ComboBox;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @brief Filtr ogólny dla widoków hurtowni umożliwiajacy wybór towarów z listy towarów lub z listy asortymentow poziomu x
 */
class THDTowarFilter extends THDSelectionFilter {
	private static final long		serialVersionUID							= 1L;
	private static final String	OPTION_FULL_LOOKUP_CAP				= " z listy towarów";
	private static final String	OPTION_ASORT_LOOKUP_CAP				= " z listy asort. poziomu %d";

	public THDTowarFilter(final TJPADatabase db) {
		super(db, IHDViewerElement.HDViewerElementId.F_TOWAR, "Towary");
	}

	@Override
	protected int getMaxSeletcedItems() {
		// This override returns 1000 as the selection limit to the base class.
		return 1000;
	}

	@Override
	protected ISelectableModule createPrimarySelectionModule() {
		return new TTowarySelectionList(database);
	}

	@Override
	protected ISelectableModule createParentSelectionModule() {
		// The parent module starts at level 1. handleOptionChange moves it to the level of the
		// chosen option.
		return new THDAsortyLevelSelect(database, 1);
	}

	/**
	 * 
	 * @return poziom asortymentu asosiowanego aktualnie
	 */
	protected int getCurrentAsortLevel() {
		// Turns an option into a level by subtracting one. Option 1 gives 0, which stands for the
		// product list, and option 3 gives level 2.
		return ((Integer) options.getValue()) - 1;
	}

	/**
	 * Tworzy filtrowalny combobox z opcjami: towary i poziom asortymentu
	 */
	@Override
	protected ComboBox createOptionCombo() {
		final ComboBox combo = new ComboBox();
		TSimpleUtil.setCommonProperties(new AbstractSelect[] { combo });
		final Map<Integer, String> option2Caption = new HashMap<Integer, String>();
		option2Caption.put(1, OPTION_FULL_LOOKUP_CAP);
		// For example, a maximum level of 3 gives options 1 to 4, where options 2, 3 and 4 read "
		// z listy asort. poziomu 1", "2" and "3".
		int maxAsortLevel = THDDataFactory.readMaxAsortLevel(database);
		for (int i = 1; i <= maxAsortLevel; i++) {
			option2Caption.put(i + 1, String.format(OPTION_ASORT_LOOKUP_CAP, i));
		}

		TSimpleUtil.fillSelect(combo, option2Caption);
		// Option 1, the product list, is the starting choice.
		combo.setValue(1);
		return combo;
	}

	@Override
	protected void handleOptionChange() {
		// When maskClearFilters is set, the selection is kept, the filter is not marked as changed
		// and no listeners are notified. Only the buttons, the parent level and the status are
		// updated.
		if (!maskClearFilters) {
			clearFilter();
			setChanged(true);
		}
		if (options.getValue().equals(1)) {
			primarySelectionButton.setVisible(true);
			parentSelectionButton.setVisible(false);
		} else {
			primarySelectionButton.setVisible(false);
			parentSelectionButton.setVisible(true);
			((THDAsortyLevelSelect) parentSelectionModule).changeLevel(getCurrentAsortLevel());
		}
		updateStatus();
		if (!maskClearFilters) {
			fireChangeElementEvent();
		}
	}

	@Override
	protected String getPrimaryPKPropertyId() {
		return "Towar_Id";
	}

	@Override
	protected String getPrimaryAktywnyPropertyId() {
		return "Towar_Aktywny";
	}

	@Override
	protected String getParentPKPropertyId() {
		if (options.getValue().equals(1)) {
			// wybieramy towary
			return null;
		} else {
			// wybieramy asortymenty odpowiedniego zakresu
			return String.format("L%d_Id", getCurrentAsortLevel());
		}
	}

	@Override
	protected String getParentAktywnyPropertyId() {
		// brak w tabeli kategorii
		return null;
	}

	@Override
	public String getFilterName() {
		if (options.getValue().equals(1)) {
			return "Towary";
		} else {
			int level = getCurrentAsortLevel();
			// For example, option 3 gives "Asortymenty poziom 2".
			return "Asortymenty poziom " + level;
		}
	}

}
