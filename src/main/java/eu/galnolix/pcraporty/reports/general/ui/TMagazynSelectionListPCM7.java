/*
 * Builds a selection list of TDWMagazyn rows, with an active filter on aktywnyAsBoolean = TAK and
 * icons for active and inactive rows. The saveZero flag decides how getSelectedOrVisibleIds treats
 * an empty selection. The db constructor applies the default primary filter and takes saveZero
 * from the caller. The no-arg constructor gets the database from TApplication, uses LOOKUP_MULTI
 * mode, hides the toolbar, enables multiple choice and always sets saveZero to true.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;

import java.util.Collection;

public class TMagazynSelectionListPCM7 extends TSelectionList {

	private static final long serialVersionUID = 1L;
	/**
	 * When true, an empty or null selection stays empty instead of widening to every visible id.
	 */
	private boolean saveZero;

	public TMagazynSelectionListPCM7(TJPADatabase db, boolean saveZero) {
		super(db, TDWMagazyn.class);
		loadAppropriateColumnSettings();
		setPrimaryFilter(getDefaultPrimaryFilter());
		setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);

		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
		setSaveZero(saveZero);
	}

	public TMagazynSelectionListPCM7() {
		// The database comes from the application-wide TApplication instance, not from a
		// parameter.
		super(TApplication.getApp().getDb(), TDWMagazyn.class);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);

		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
		setToolbarVisible(false);
		setMultipleChoice(true);
		setSaveZero(true);
	}
	
	public int getViewId() {
		return 1101;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("nazwa").setItemDescription(true);
		setColumnParams("numer");
		// The active-flag column is labelled for filtering and starts collapsed;
		// getAktywnyProperty names the same property.
		TAbstractViewModule.TColumnParams p = setColumnParams("aktywnyAsBoolean");
		p.setFilterLabel("Aktywny");
		p.setCollapsed(true);
		setColumnParams("miasto");
		setColumnParams("ulica");
		setColumnParams("nip");
	}

	public String getAllAfectedName() {
		return "wszystkie";
	}

	@Override
	public String getAktywnyAlteredName() {
		return "aktywne";
	}

	// With saveZero set, an empty selection is returned as is instead of falling back to the visible ids
	@Override
	public Collection<Object> getSelectedOrVisibleIds() {
		Collection<Object> selectedIds = getSelectedIds();
		// A null selection counts as empty here, so it is returned as null.
		if (isSaveZero() && TObjectUtil.nullOrEmpty(selectedIds)) {
			return selectedIds;
		}
		// Example: with saveZero false and nothing selected, all visible ids are returned; with
		// two ids selected, those two are returned in either mode.
		return !TObjectUtil.nullOrEmpty(selectedIds) ? selectedIds : getVisibleIds();
	}

	public boolean isSaveZero() {
		return saveZero;
	}

	@Override
	public Object getAktywnyProperty() {
		return "aktywnyAsBoolean";
	}

	public void setSaveZero(boolean saveZero) {
		this.saveZero = saveZero;
	}

	public String getWindowCaption() {
		return "Lista magazynów";
	}

}
