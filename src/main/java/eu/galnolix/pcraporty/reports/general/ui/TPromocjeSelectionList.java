/*
 * Builds a single-choice selection list of TCennik rows with no toolbar and no vertical filter
 * panel. By default it keeps only rows whose status is AKTYWNY or ZAKONCZONY. When iconProvider is
 * null, getItemIcon picks each row's icon from its status. The column settings make nazwa the
 * sorted column and add the number, type and date range columns.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Arrays;

public class TPromocjeSelectionList extends TSelectionList {

	private static final long serialVersionUID = 1L;

	public static enum TTypWidoku {
		V_OBOWIAZUJACE, V_ZATWIERDZONE, V_EDYCJA, V_ZAKONCZONE;
	}

	protected static final Resource ICON_WYCOFANY = new ThemeResource("img/cennik-czasowy16-wycofany.png");
	protected static final Resource ICON_ZATWIERDZONY = new ThemeResource("img/cennik-czasowy16-zatwierdzony.png");
	protected static final Resource ICON_ROBOCZY = new ThemeResource("img/cennik-czasowy16-roboczy.png");
	protected static final Resource ICON_AKTYWNY = new ThemeResource("img/cennik-czasowy16-aktywny.png");

	/**
	 * Any non-null provider makes getItemIcon return null for every row.
	 */
	protected IEntityIconProvider iconProvider = null;

	public TPromocjeSelectionList(TJPADatabase db) {
		super(db, TCennik.class);
		setDefaultIconAktywny(ICON_AKTYWNY);
		setPrimaryFilter(getDefaultPrimaryFilter());
		setMultipleChoice(false);
		setToolbarVisible(false);
		setVerticalFilterPanelVisible(false);
		loadAppropriateColumnSettings();
	}

	public int getViewId() {
		return 0;
	}

	protected Resource getItemIcon(Object ItemId) {
		if (iconProvider == null) {
			// Expects the data container to hold TJPAItem items that wrap TCennik entities; any
			// other item or entity class throws ClassCastException.
			TEntity t = ((TJPAItem) getDataContainer().getItem(ItemId)).getEntity();
			TCennik cennik = (TCennik) t;
			// Each of the four handled statuses has its own icon and any other status gives null;
			// a null status throws NullPointerException from the switch.
			switch (cennik.getStatusAsEnum()) {
			case AKTYWNY:
				return ICON_AKTYWNY;
			case NOWY:
				return ICON_ROBOCZY;
			case ZAKONCZONY:
				return ICON_WYCOFANY;
			case ZATWIERDZONY:
				return ICON_ZATWIERDZONY;
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		// Compares statusAsEnum with the stored values from getValue(), not with the enum
		// constants. Under this filter only the AKTYWNY and ZAKONCZONY icons appear, unless a
		// caller replaces the filter.
		return TJPQLFilterFactory.in(TCennik.class, "statusAsEnum",
				Arrays.asList(new Object[] { TCennik.TStatus.AKTYWNY.getValue(), TCennik.TStatus.ZAKONCZONY.getValue() }));
	}

	public String getWindowCaption() {
		return "Lista promocji";
	}

	@Override
	public void loadDefaultColumnSettings() {
		TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");
		p.setSorted(true);
		p.setItemDescription(true);
		setColumnParams("numer");
		setColumnParams("typAsEnum");
		setColumnParams("typHzcAsEnum");
		setColumnParams("dataPoczCenySp");
		setColumnParams("dataKoncCenySp");
		setColumnParams("dataPoczCenaZak");
		setColumnParams("dataKoncCenaZak");
	}

}
