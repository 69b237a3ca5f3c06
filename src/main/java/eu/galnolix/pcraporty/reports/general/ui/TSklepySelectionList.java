/*
 * A multi-select lookup list of shops (TSklep) that is limited by default to shops the current
 * user holds rights to. The constructors set icons, hide the toolbar, apply the per-user primary
 * filter and show the vertical shop-group panel only when groups exist. The group filter taken
 * from that panel is kept in grupyFilter, so it can be cleared together with column filters and
 * the selection. getSelectedOrVisibleIds falls back to the visible rows when nothing is selected,
 * unless saveZero is set.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.views.TVerticalGrupySklepowFilter;
import eu.galnolix.ui.views.TViewFilterGrupaSklepow;

import java.util.Collection;

public class TSklepySelectionList extends TSelectionList {

	private static final long serialVersionUID = -5268765086717529702L;

	private TViewFilterGrupaSklepow grupyFilter = null;
	/**
	 * When true, an empty selection is returned as-is instead of being replaced by the visible
	 * ids.
	 */
	private boolean saveZero;

	public TSklepySelectionList(final TJPADatabase db) {
		this(db, true);
	}

	public TSklepySelectionList(final TJPADatabase db, final boolean showVertical) {
		super(db, TSklep.class);
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
		setToolbarVisible(false);
		setMultipleChoice(true);
		setPrimaryFilter(getDefaultPrimaryFilter());
		// A TVerticalGrupySklepowFilter is built here only to test containsGroups, and && skips
		// building it when showVertical is false.
		setVerticalFilterPanelVisible(showVertical && new TVerticalGrupySklepowFilter(getDb()).containsGroups());
		loadAppropriateColumnSettings();
	}

	/**
	 * Unlike the two-argument constructor, this one also limits rows to active shops
	 * (aktywnyAsBoolean = TAK) and probes for groups with this list instead of the database.
	 */
	public TSklepySelectionList( final TJPADatabase db, final boolean showVertical, final boolean saveZero ) {
		super(db, TSklep.class);
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setAktywnyFilter( "aktywnyAsBoolean", TEntity.TBoolean.TAK );
		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
		setToolbarVisible(false);
		setMultipleChoice(true);
		setPrimaryFilter(getDefaultPrimaryFilter());
		setVerticalFilterPanelVisible(showVertical && new TVerticalGrupySklepowFilter( this ).containsGroups());
		loadAppropriateColumnSettings();
		setSaveZero( saveZero );
	}

	protected TAbstractViewModule.TVerticalFilterPanel doCreateVerticalFilterPanel() {
		TVerticalGrupySklepowFilter panel = new TVerticalGrupySklepowFilter(this);
		// grupyFilter stays null until this runs, which is why the clearing methods check it
		// first.
		grupyFilter = panel.getGrupyFilter();
		return panel;
	}

	public TViewFilterGrupaSklepow getGrupyFilter() {
		return grupyFilter;
	}

	public void setGrupyFilter(TViewFilterGrupaSklepow grupyFilter) {
		this.grupyFilter = grupyFilter;
	}

	public String getWindowCaption() {
		return "Lista sklepów";
	}

	public int getViewId() {
		return 1002;
	}

	protected boolean isPropertyEditable(final Object itemId, final Object propertyId) {
		return false;
	}

	@Override
	public void loadDefaultColumnSettings() {
		// nazwa is the sorted column and gives the item description, and most other columns start
		// collapsed.
		setColumnParams("skrot");
		TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");
		p.setSorted(true);
		p.setItemDescription(true);
		p = setColumnParams("ulica");
		p.setCollapsed(true);
		setColumnParams("miasto");
		p = setColumnParams("nrSklepu");
		p.setCollapsed(true);
		p = setColumnParams("nrSeryjny");
		p.setCollapsed(true);
		p = setColumnParams("aktywnyAsBoolean");
		p.setFilterLabel("Aktywny");
		p.setCollapsed(true);
		p = setColumnParams("kontrId", "ID sklepu");
		p.setCollapsed(true);
		p = setColumnParams("email", "Email");
		p.setCollapsed(true);
	}

	protected void accept() {
		// Without a lookup handler, accepting does nothing.
		if (lookupHandler != null) {
			lookupHandler.handleViewLookupAccept(this);
		}
	}

	/**
	 * The primary filter is reset to the default per-user restriction.
	 */
	@Override
	public void clearAllFilters() {
		columnFilters.clear();
		primaryFilter = getDefaultPrimaryFilter();
		// Group checkboxes are cleared too, so no group restriction survives a full reset.
		if (grupyFilter != null) {
			grupyFilter.clearSelection();
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		if (grupyFilter != null) {
			grupyFilter.clearSelection();
			// The UI is refreshed only when a group filter exists to be cleared.
			refreshUI();
		}
	}

	/**
	 * Drops the row selection but leaves the group filter checks in place, then always refreshes.
	 */
	public void clearSelectionWithoutCheckedItems() {
		super.clearSelection();
		refreshUI();
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		// With no application there is no user id, so null is returned and no per-user restriction
		// applies. Otherwise a shop passes only if a TCentralaUprSklep row links its kontrId to
		// the current user with typ other than 0.
		if( getApp() != null )
			return TJPQLFilterFactory.exists( "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u where u.centralaUprSklepPK.sklepId = ???.kontrId and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", new Object[] { getApp().getUserInfo().getUserId() } );
		return null;
	}

	public String getAllAfectedName() {
		return "Wszystkie";
	}

	@Override
	public String getAktywnyAlteredName() {
		return "aktywne";
	}

	@Override
	public Object getAktywnyProperty() {
		return "aktywnyAsBoolean";
	}

	public boolean isSaveZero() {
		return saveZero;
	}

	public void setSaveZero( boolean saveZero ) {
		this.saveZero = saveZero;
	}

	@Override
	public Collection<Object> getSelectedOrVisibleIds() {
		Collection<Object> selectedIds = getSelectedIds();
		// For example, with saveZero true and no selection, the empty selection is returned and
		// means no shops. With saveZero false, the same case returns getVisibleIds.
		if( isSaveZero() && TObjectUtil.nullOrEmpty( selectedIds ) ) {
			return selectedIds;
		} else {
			return !TObjectUtil.nullOrEmpty( selectedIds )
					? selectedIds
					: getVisibleIds();
		}
	}
}
