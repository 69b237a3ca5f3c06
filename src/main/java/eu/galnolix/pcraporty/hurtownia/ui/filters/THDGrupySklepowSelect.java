/*
 * Runs a lookup dialog for choosing shop groups. It wraps a TViewFilterGrupaSklepow view and
 * passes every id query and selection change on to that view. createMainContent must run before
 * any id method, because those methods dereference the view field that it assigns. The status text
 * and the selection mode come from comparing the selected count with the total count, and an empty
 * selection counts as everything. ALL restores every current id rather than the saved ones.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.views.TViewFilterGrupaSklepow;

import java.util.Collection;

@SuppressWarnings("serial")
class THDGrupySklepowSelect extends TAbstractLookup implements ISelectableModule {
	private static final long serialVersionUID = 1L;
	private static final String GRUPY_SKLEPOW = "Grupy sklepów";
	/**
	 * Null until createMainContent assigns it; replaced on each call.
	 */
	private TViewFilterGrupaSklepow grupaSklepow;
	private TJPADatabase database;
	
	public THDGrupySklepowSelect(TJPADatabase db) {
		database = db;
	}
	
	@Override
	public TJPADatabase getDb() {
		return database;
	}

	public AbstractOrderedLayout createMainContent() {
		// The view's UI is built before loadData fills it. A second call builds a new view, so the
		// earlier selection is dropped.
		grupaSklepow =new TViewFilterGrupaSklepow(getDb(),"kontrId");
		grupaSklepow.createUI();
		grupaSklepow.loadData();
		return grupaSklepow;
	}

	@Override
	protected void locateComponents() {
		super.locateComponents();
		// Sizing is applied after the superclass layout, giving a window half the screen high and
		// a quarter wide.
		setPreferedWindowHeightAsPercent(50);
		setPreferedWindowWidthAsPercent(25);
		setSizeFull();
	}
	@Override
	public void handleAccept(Button.ClickEvent event) {
		// The window closes before the superclass handles the accept.
		closeWindow();
		super.handleAccept(event);
	
	}
	
	public String getCaption() {
		return GRUPY_SKLEPOW;
	}

    
	@Override
	public Collection<?> getSelectedIds() {
		return grupaSklepow.getSelectedIds();
	}

	@Override
	public Collection<?> getAllIds() {
		return grupaSklepow.getAllIds();
	}

	@Override
	public Collection<?> getSelectedOrAllIds() {
		return grupaSklepow.getSelectedOrAllIds();
	}

	public void clearSelection() {
		grupaSklepow.clearSelection();

	}

	@Override
	public void setSelectedIds(Collection<?> ids) {
		grupaSklepow.setSelectedIds(ids);
	}

	public String getAllAfectedName() {
		return "Wszystkie";
	}

	@Override
	public Collection<?> getVisibleIds() {
		// The visible ids here are the full id set, with nothing narrower.
		return getAllIds();
	}

	public String getAllAfectedAltName() {
		return this.getAllAfectedName();
	}

	@Override
	public int getAllItemSize() {
		// Returns 0 when the collection is null or empty, otherwise its size. getAllIds is called
		// twice, and each call goes to the view.
		return !TObjectUtil.nullOrEmpty(getAllIds()) ? getAllIds().size() : 0;
	}

	public boolean isAllChoosen() {
		// For example, with 7 ids: 0 selected gives true, 7 selected gives true, and 3 selected
		// gives false. The >= also treats a count above the total as all.
		return getSelectedIds().size() == 0 || (getSelectedIds().size()>=getAllIds().size());
	}

	public Collection<?> getSelectedOrVisibleIds() {
		
		return grupaSklepow.getSelectedOrVisibleIds();
	}

	@Override
	public void showInModalWindow() {
		getApp().showInSubWindow(this, false, false);
	}

	@Override
	public String getCurrentSelectionDescription() {
		// Checked before isAllChoosen, which would otherwise report "wszystkie" for an empty id
		// set.
		if (getAllIds().size() == 0) {
			return "Wybrano 0";
		} 
		if (isAllChoosen()) {
			return "Wybrano: wszystkie";
		}
		// For example, 3 of 7 gives "Wybrano: 3 z 7". An empty selection counts as all, as in
		// isAllChoosen.
		return "Wybrano: " + getSelectedIds().size() + " z " + getAllIds().size();		
	}

	@Override
	public TEntityIdsSelectionMode getCurrentSelectionMode() {
		// An empty id set gives OTHER, not ALL. This method returns only ALL or OTHER, never
		// ACTIVE.
		if (getAllIds().size() == 0) {
			return TEntityIdsSelectionMode.OTHER;
		}
		if (isAllChoosen()) {
			return TEntityIdsSelectionMode.ALL;
		}
		return TEntityIdsSelectionMode.OTHER;
	}

	@Override
	public void setAppriopriateSelection(TEntityIdsSelectionMode selectionMode, Collection<?> itemIds) {
		// ACTIVE falls through to OTHER, so both restore the given ids. Clearing first means the
		// result is those ids alone, whatever setSelectedIds does with an existing selection.
		switch(selectionMode) {
		case ACTIVE:
			// no break
		case OTHER:
			clearSelection();
			setSelectedIds(itemIds);
			break;		
		case ALL:
			clearSelection();
			// ALL ignores itemIds and selects every id the view holds now.
			setSelectedIds(getAllIds());
			break;
		default:
			break;
		}
	}

	@Override
	public void setSelectionResultHandler(ISelectableModule.ISelectionResultHandler h) {
	}

	@Override
	public void resetSelection() {
		// Does the same as clearSelection.
		grupaSklepow.clearSelection();		
	}

	
}
