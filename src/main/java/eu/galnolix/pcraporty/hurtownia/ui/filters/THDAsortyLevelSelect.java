/*
 * Multi-select list of assortment groups restricted to one level of the DWAsortStructure
 * hierarchy. The primary filter combines the inherited default filter with an id list read from
 * that structure. changeLevel rebuilds the filter and clears the selection when the level changes.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcraporty.reports.general.ui.TAsortySelectionList;
import eu.galnolix.ui.IViewModule;

import java.util.Collection;

class THDAsortyLevelSelect extends TAsortySelectionList {

	private static final long serialVersionUID = 1L;
	
	private static final String SQL_SELECT_ROOT = "SELECT distinct l1 FROM DWAsortStructure";
	private static final String SQL_SELECT_LEVEL = "SELECT distinct l%1$d FROM DWAsortStructure where l%1$d != l%2$d";

	public THDAsortyLevelSelect(TJPADatabase db, int level) {
		super(db, level);
	}

	/**
	 * Configures the list as a flat multi-choice lookup without a toolbar, whose primary filter is
	 * the level-aware one built by createFilter.
	 */
	@Override
	protected void setProperties() {
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setTreeTable(false);
		setDefaultIconAktywny(new ThemeResource("img/AsNew16.png"));
		setPrimaryFilter(getDefaultPrimaryFilter());
		setToolbarVisible(false);
		setMultipleChoice(true);
		loadAppropriateColumnSettings();
	}

	public void changeLevel(int level) {
		// The field is updated before createFilter runs, so getDefaultPrimaryFilter, which reads
		// it, returns a filter for the same level afterwards.
		this.level = level;
		setPrimaryFilter(createFilter(level));
		resetSelection();
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		return createFilter(level);
	}

	/**
	 * Level 1 takes every distinct l1. For higher levels the query is formatted with level and
	 * level - 1, so level 3 gives "SELECT distinct l3 FROM DWAsortStructure where l3 != l2",
	 * keeping only rows where that level differs from the one above. The ids found restrict
	 * TAsort.asId and are ANDed with the superclass default filter when that filter is not null.
	 * Calling super.getDefaultPrimaryFilter() here, not the override, avoids endless recursion.
	 */
	protected IJPQLFilter createFilter(int level) {
		IJPQLFilter filter = super.getDefaultPrimaryFilter();
		Collection<Object> levelIds = null;
		if (level == 1) {
			levelIds = getDb().getNativeQueryResultList(SQL_SELECT_ROOT, new Object[0]);
		} else {
			levelIds = getDb()
					.getNativeQueryResultList(String.format(SQL_SELECT_LEVEL, level, level - 1), new Object[0]);
		}
		IJPQLFilter levelFilter = TJPQLFilterFactory.in(TAsort.class, "asId",
				levelIds);
		return (filter != null) ? TJPQLFilterFactory.and(new IJPQLFilter[] { filter, levelFilter })
				: levelFilter;
	}

}
