/*
 * Builds a read-only, multi-select list of TDWKontrahent rows, or of another entity type passed
 * in, on top of TSelectionList. The constructor sets the column layout, the VIEW_MULTI mode, a
 * default filter that drops rows whose kontrId is 0, icons for active and inactive rows, and a
 * hidden toolbar. The overrides then supply captions, the view id, the columns and the property
 * name for the active flag.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKontrahent;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TKontrahenciSelectionList extends TSelectionList {

	private static final long serialVersionUID = 1L;

	public TKontrahenciSelectionList(TJPADatabase db) {
		this(db, TDWKontrahent.class);
	}

	public TKontrahenciSelectionList(TJPADatabase db, Class<? extends TEntity> type) {
		super(db, type);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		// The filter comes from the overridable getDefaultPrimaryFilter, so a subclass that
		// overrides it also changes the filter set here.
		setPrimaryFilter(getDefaultPrimaryFilter());
		setDefaultIconAktywny(new ThemeResource("img/kontr16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/kontr16del.png"));
		setToolbarVisible(false);
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		// Keeps only rows whose kontrId is not 0.
		return TJPQLFilterFactory.notEqual(TKontrahent.class, "kontrId", 0L);
	}

	public String getWindowCaption() {
		return "Lista kontrahentów";
	}

	// Toolbar actions are offered only in lookup modes
	@Override
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
		// In the VIEW_MULTI mode set by the constructor, this returns a new empty list, so no
		// actions are offered.
		if (getOperationMode().equals(IViewModule.OperationMode.LOOKUP_MULTI) ||
				getOperationMode().equals(IViewModule.OperationMode.LOOKUP_SINGLE)) {
			return super.getOwnToolbarActionDescr();
		}
		return new ArrayList<>();
	}

	protected boolean isPropertyEditable(Object itemId, Object propertyId) {
		// Every cell is read-only, whatever the item or column.
		return false;
	}

	public int getViewId() {
		return 1027;
	}

	@Override
	public void loadDefaultColumnSettings() {
		TAbstractViewModule.TColumnParams p = null;
		// nazwa is the sorted column and gives the item description; aktywnyAsBoolean below gets
		// the filter label.
		p = setColumnParams("nazwa");
		p.setSorted(true);
		p.setItemDescription(true);
		setColumnParams("skrot");
		setColumnParams("miasto");
		setColumnParams("ulica");
		setColumnParams("nip");
		setColumnParams("producentAsBoolean");
		p = setColumnParams("aktywnyAsBoolean");
		p.setFilterLabel("Aktywny");
	}

	public String getAllAfectedName() {
		return "Wszyscy";
	}

	@Override
	public String getAllAfectedAltName() {
		return "Wszyscy";
	}
	
	@Override
	public String getAktywnyAlteredName() {
		return "aktywni";
	}

	@Override
	public Object getAktywnyProperty() {
		// Must name the same property as the column registered in loadDefaultColumnSettings.
		return "aktywnyAsBoolean";
	}
	

}
