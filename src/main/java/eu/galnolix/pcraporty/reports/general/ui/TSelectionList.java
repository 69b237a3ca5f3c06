/*
 * Shows a list of one entity type where the user picks entities, optionally through a lookup
 * toolbar above the table, and reports the choice as a selection mode (ACTIVE, ALL or OTHER) plus
 * a text summary. The constructor sets display defaults, and doCreateUI later builds the toolbar
 * only if its flag is still on. showInModalWindow snapshots the current selection into
 * lastSelectedIds before opening the window. handleViewLookupCancel restores that snapshot,
 * handleViewLookupAccept replaces it with the new selection, and both then notify
 * selectionResultHandler. setAppriopriateSelection rebuilds a table selection from a mode and ids
 * of the kind getCurrentSelectionMode reports.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TLookupToolbar;
import eu.galnolix.ui.TModuleCache;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Klasa dziedziczaca po TAbstractViewModule, uzupelnia ja o pasek
 * wyszukiwania
 * 
 */
public abstract class TSelectionList extends TAbstractViewModule implements
		IViewLookupResultHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until doCreateUI runs with the toolbar flag on; setLookupHandler relies on that
	 * null check.
	 */
	private TLookupToolbar lookupToolbar;
	protected boolean lookupToolbarVisible;
	protected TJPADatabase database = null;
	/**
	 * Selection snapshot that the cancel path restores the table from; it is cleared and refilled,
	 * never replaced, so it is never null.
	 */
	protected Collection<Object> lastSelectedIds = new HashSet<Object>();

	public TJPADatabase getDb() {
		return database;
	}

	/**
	 * All display defaults are set here, before any UI exists; doCreateUI reads the toolbar flag
	 * later, so a caller can still switch the toolbar off after construction.
	 */
	public TSelectionList(TJPADatabase db, Class<? extends TEntity> entityType) {
		super((Class) entityType);
		database = db;
		initContainer(entityType);
		setPreferedWindowHeightAsPercent(80);
		setPreferedWindowWidthAsPercent(80);
		setWithRefreshButton(false);
		setToolbarVisible(false);
		setSelectionColumnVisible(true);
		setLookupToolbarVisible(true);
	}

	public boolean isLookupToolbarVisible() {
		return lookupToolbarVisible;
	}

	public void setLookupToolbarVisible(boolean lookupToolbarVisible) {
		this.lookupToolbarVisible = lookupToolbarVisible;
	}

	@Override
	protected void doCreateUI() {
		super.doCreateUI();
		if (isLookupToolbarVisible()) {
			// The list registers itself first, then any handler already stored, so both receive
			// lookup results; a handler set after this point is added by setLookupHandler.
			lookupToolbar = new TLookupToolbar(this);
			lookupToolbar.addLookupResultHandler(this);
			if (lookupHandler != null) {
				lookupToolbar.addLookupResultHandler(lookupHandler);
			}

			// The wrapper gives the toolbar full width and the toolbar style, and is added after
			// whatever super.doCreateUI created.
			VerticalLayout toolbarWrapper = new VerticalLayout();
			toolbarWrapper.setWidth(100f, Sizeable.Unit.PERCENTAGE);
			toolbarWrapper.setStyleName("pcm-toolbar");
			toolbarWrapper.addComponent(lookupToolbar);

			addComponent(toolbarWrapper);
		}
	}

	@Override
	public void setLookupHandler(IViewLookupResultHandler handler) {
		this.lookupHandler = handler;
		// Before doCreateUI there is no toolbar and the stored handler is picked up there; after
		// it, the handler must be added to the toolbar directly.
		if (lookupToolbar != null) {
			lookupToolbar.addLookupResultHandler(lookupHandler);
		}
	}

	/**
	 * Adds an add action with id 3 and a delete action with id 5, each with a localized caption, a
	 * tooltip and an icon.
	 */
	protected void addButtonsForViewMulti(List<IModule.IActionDescriptor> actions) {
		actions.addAll(Arrays.asList(
				new TAbstractModule.TActionDescriptor(
						this,
						Integer.valueOf(3),
						TApplicationContextHelper.getMessage("add.button.caption"),
						"Dodaj nową pozycję do wykazu", "img/add.png"),
				new TAbstractModule.TActionDescriptor(
						this,
						Integer.valueOf(5),
						TApplicationContextHelper
								.getMessage("delete.button.caption"),
						"Usuń wskazaną pozycję z wykazu", "img/delete.png")));
	}

	public void clearVerticalFilters() {

	}

	@Override
	public String getCurrentSelectionDescription() {
		StringBuilder sb = new StringBuilder();

		sb.append("Wybrano: ");
		switch (getCurrentSelectionMode()) {
		case ACTIVE:
			sb.append(getAllAfectedAltName());
			sb.append(" ");
			sb.append(getAktywnyAlteredName());
			break;
		case ALL:
			sb.append(getAllAfectedAltName());
			break;
		case OTHER:
			Collection<Object> selectedIds = getSelectedIds();
			int selectedIdsCount = TObjectUtil.nullOrEmpty(selectedIds) ? 0 : selectedIds
					.size();

			int allIdsCount = this.getAllItemSize();

			// With nothing loaded, the total is read from the database count so the summary does
			// not show zero.
			if (allIdsCount == 0) {
				allIdsCount = readAllEntitiesCount();
			}
			// Sprawdzanie czy wybrano jedna czy wiele pozycji

			if (selectedIdsCount == 1) {
				// The single selected id is looked up in the data container and shown by its
				// entity's description.
				Object itemId = selectedIds.iterator().next();
				TEntity entity = ((TJPAItem) getDataContainer().getItem(
						itemId)).getEntity();
				sb.append(entity.getDescription());
			} else {
				// Zero and two or more selected both land here, e.g. nothing selected of 12 gives
				// "0 z 12".
				sb.append(selectedIdsCount);
				sb.append(" z ");
				sb.append(allIdsCount);
			}

			break;
		}
		return sb.toString();
	}

	@Override
	public TEntityIdsSelectionMode getCurrentSelectionMode() {
		int visibleIdsCount = this.getVisibleIds().size();
		Collection<Object> selectedIds = this.getSelectedIds();
		int selectedIdsCount = TObjectUtil.nullOrEmpty(selectedIds) ? 0 : selectedIds
				.size();

		int allIdsCount = this.getAllItemSize();

		// Nothing loaded or visible yet, so only the filter state can decide.
		if (allIdsCount == 0 && visibleIdsCount == 0) {
			if (isOnlyAktywny()) {
				return TEntityIdsSelectionMode.ACTIVE;
			} else if (hasNoColumnOrVerticalFilter()) {
				return TEntityIdsSelectionMode.ALL;
			} else {
				return TEntityIdsSelectionMode.OTHER;
			}

		} else if (selectedIdsCount == 0) {
			if (isOnlyAktywny()) {
				return TEntityIdsSelectionMode.ACTIVE;
			} else if (hasNoColumnOrVerticalFilter()) {
				return TEntityIdsSelectionMode.ALL;
			} else {
				return TEntityIdsSelectionMode.OTHER;
			}
		} else if (selectedIdsCount >= allIdsCount) {
			return TEntityIdsSelectionMode.ALL;
		} else if (isOnlyAktywny()) {
			if (selectedIdsCount == visibleIdsCount) {
				return TEntityIdsSelectionMode.ACTIVE;
			} else {
				return TEntityIdsSelectionMode.OTHER;
			}
		} else {

			return TEntityIdsSelectionMode.OTHER;
		}
	}

	/**
	 * Receives accept and cancel notifications from the lookup handlers; it may stay null, which
	 * both handlers check.
	 */
	protected ISelectableModule.ISelectionResultHandler selectionResultHandler;

	@Override
	public void setSelectionResultHandler(ISelectableModule.ISelectionResultHandler handler) {
		selectionResultHandler = handler;
	}

	@Override
	public void showInModalWindow() {

		int visibleIdsCount = this.getVisibleIds().size();
		int allIdsCount = this.getAllItemSize();

		if (allIdsCount == 0 && visibleIdsCount == 0) {
			lastSelectedIds.clear();
			lastSelectedIds.addAll(getSelectedIds());
			refreshUI();
			if (TObjectUtil.nullOrEmpty(lastSelectedIds)) {
				switch (getOperationMode()) {
				case LOOKUP_MULTI:
				case VIEW_MULTI:
					selectAllVisibleItems();

					// Guarded because addAll throws NullPointerException on a null collection.
					if (getSelectedIds() != null) {
						lastSelectedIds.addAll(getSelectedIds());
					}

					break;
				case LOOKUP_SINGLE:
				case VIEW_SINGLE:
					if (getSelectedId() != null) {
						lastSelectedIds.add(getSelectedId());
					}
					break;
				}
			}
		} else {
			lastSelectedIds.clear();
			lastSelectedIds.addAll(getSelectedIds());
		}
		getApp().showInSubWindow(this, false, true);
	}

	@Override
	public void setAppriopriateSelection(TEntityIdsSelectionMode selectionMode,
			Collection<?> itemIds) {
		if (selectionMode == null) {
			return;
		}
		switch (selectionMode) {
		case ACTIVE:
			columnFilters.clear();
			clearAllFilterIcons();
			clearVerticalFilters();
			setAktywnyFilter(getAktywnyProperty(), TEntity.TBoolean.TAK);
			selectAllVisibleItems();
			break;
		case ALL:
			columnFilters.clear();
			clearAllFilterIcons();
			clearVerticalFilters();
			selectAllVisibleItems();
			break;
		case OTHER:
			switch (getOperationMode()) {
			case LOOKUP_MULTI:
			case VIEW_MULTI:
				setSelectedIds(itemIds);
				break;
			case LOOKUP_SINGLE:
			case VIEW_SINGLE:
				if (!TObjectUtil.nullOrEmpty(itemIds)) {
					Object itemId = itemIds.iterator().next();
					clearSelection();
					if (itemId != null) {
						selectItem(itemId);
						// Nothing selected after the first try means the item is hidden by
						// filters, so the filters are cleared and it is selected again.
						if (getSelectedId() == null) {
							clearVerticalFilters();
							clearAllColumnFilters();
							selectItem((Long) itemId);
						}
					}
				} else {
					// An empty or null id collection clears the table value instead.
					getTable().setValue(null);
				}
				break;

			}
			break;

		}
	}

	/**
	 * Closes the window and restores the snapshot from the last open or accept. Multi modes get
	 * the whole set. Single modes get its first element, or null when it is empty, retrying after
	 * clearing filters if that item is hidden. The cancel callback runs last.
	 */
	public void handleViewLookupCancel(IViewModule viewModule) {
		getApp().removeWindow(viewModule.getWindow());
		switch (getOperationMode()) {
		case LOOKUP_MULTI:
		case VIEW_MULTI:
			clearSelection();
			getTable().setValue(lastSelectedIds);
			break;
		case LOOKUP_SINGLE:
		case VIEW_SINGLE:
			Object itemId = null;
			if (lastSelectedIds.size() > 0) {
				itemId = lastSelectedIds.iterator().next();
			}
			clearSelection();
			selectItem(itemId);
			if (getSelectedId() == null) {
				clearVerticalFilters();
				clearAllColumnFilters();
				selectItem(itemId);
			}
			break;
		}
		if (selectionResultHandler != null) {
			selectionResultHandler.handleSelectionCancel(this);
		}
	}

	@Override
	public void handleViewLookupAccept(IViewModule viewModule) {
		if (!TModuleCache.isEmpty()) {
			TModuleCache cache = TApplication.getViewCache();
			if (cache != null) {
				TModuleCache.saveToDatabaseFromCache(getApp().getDb(),
						cache.getDatabaseCache());
				cache.getDatabaseCache().clear();
			}
		}

		getApp().removeWindow(viewModule.getWindow());
		lastSelectedIds.clear();
		switch (getOperationMode()) {
		case LOOKUP_MULTI:
		case VIEW_MULTI:
			lastSelectedIds.addAll(getSelectedIds());
			break;
		case LOOKUP_SINGLE:
		case VIEW_SINGLE:
			// In single modes the id is added even when it is null.
			lastSelectedIds.add(getSelectedId());
			break;
		}

		if (selectionResultHandler != null) {
			selectionResultHandler.handleSelectionAccept(this);
		}
	}

	@Override
	public void resetSelection() {
		columnFilters.clear();
		clearAllFilterIcons();
		clearVerticalFilters();
		clearSelection();
		refreshUI();
		switch (getOperationMode()) {
		case LOOKUP_MULTI:
		case VIEW_MULTI:
			selectAllItems();
		}
	}
}
