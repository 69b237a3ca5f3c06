/*
 * Shows the per-group margin report rows as a read-only table without row selection. Rows are
 * loaded from the given or default database into an in-memory container, which also gets an extra
 * property provider. The margin calculation mode passed to the constructor decides which
 * sales-value and threshold sales-value columns are set, gross or net. Every decimal value in the
 * table goes through the money formatter.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TMemoryContainer;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRomPozPropertyProvider;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.converters.TMoneyFormatUtil;

import java.math.BigDecimal;

public class TViewRapMarObrPoz extends TAbstractViewModule {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Set once in the constructor. A null value makes the switches in loadDefaultColumnSettings
	 * throw a NullPointerException.
	 */
	private TMarginEnum			marginCalculationMode;

	public TViewRapMarObrPoz(TMarginEnum marginCalculationMode) {
		super(TRapMarObrPoz.class);
		// The mode must be stored before loadDefaultColumnSettings runs, because that method
		// switches on it. The two constructors differ only in where the database comes from.
		this.marginCalculationMode = marginCalculationMode;
		setDataContainer(createDataContainer(getDb()));
		loadDefaultColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
	}

	public TViewRapMarObrPoz(TJPADatabase db, TMarginEnum marginCalculationMode) {
		super(db, TRapMarObrPoz.class);
		this.marginCalculationMode = marginCalculationMode;
		setDataContainer(createDataContainer(db));
		loadDefaultColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
	}

	private IDataContainer createDataContainer(TJPADatabase db) {
		IDataContainer container = new TMemoryContainer(TRapMarObrPoz.class, db);
		// The provider is attached before the container is returned, so the view never holds a
		// container without it.
		container.setAdditionalPropertyProvider(new TRomPozPropertyProvider());
		return container;
	}

	public int getViewId() {
		return 1024;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("grupa.nazwa");
		setColumnParams("planMarzaProc");
		setColumnParams("planMarza");
		setColumnParams("planSprz");
		setColumnParams("planIlosc");
		setColumnParams("marzaProc");
		setColumnParams("marza");

		// sales value column depends on whether margins are computed on gross or net prices
		switch (marginCalculationMode) {
		case OD_STU_BRUTTO:
		case W_STU_BRUTTO:
			setColumnParams("wartSprz");
			break;
		case OD_STU_NETTO:
		case W_STU_NETTO:
			setColumnParams("wartSprzNetto");
			break;
		}

		setColumnParams("ilosc");
		setColumnParams("udzialIloscProc");
		setColumnParams("udzialSprzProc");
		setColumnParams("udzialMarzaProc");
		setColumnParams("progMarzaProc");
		setColumnParams("progMarza");
		setColumnParams("progIlosc");

		// The threshold sales column follows the same gross or net choice as the sales column
		// above. A mode outside these four cases adds neither column.
		switch (marginCalculationMode) {
		case OD_STU_BRUTTO:
		case W_STU_BRUTTO:
			setColumnParams("progWartSprz");
			break;
		case OD_STU_NETTO:
		case W_STU_NETTO:
			setColumnParams("progWartSprzNetto");
			break;
		}

	}

	/**
	 * Any BigDecimal property, whatever its column, goes through the money formatter. Other types
	 * fall back to the base formatting, which receives defaultValue.
	 */
	@Override
	protected String formatTablePropertyValue(Object rowId, Object colId, Property<?> property, String defaultValue) {

		if (property.getType().equals(BigDecimal.class)) {
			return TMoneyFormatUtil.format((BigDecimal)property.getValue());
		} else
			return super.formatTablePropertyValue(rowId, colId, property, defaultValue);
	}

}
