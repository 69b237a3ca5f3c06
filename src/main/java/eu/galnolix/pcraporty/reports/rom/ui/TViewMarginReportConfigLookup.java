/*
 * A shortcut form for the margin report that wraps a TViewMarginReportLookup parameter form and
 * converts its combos and lists to and from TMarginReportConfigData. doCreateUI builds the
 * parameter form first, then adds an extra period entry, hooks a listener to it and lays out the
 * panels. Choosing that entry sets the year combo to the current year and disables it.
 * collectRaportParams also looks up the TRapMarObrNaglowek headers whose start and end dates match
 * the chosen period and stores the last one's id.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.rom.data.TMarginReportConfigData;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrEngine;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarUtils;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.List;

import org.joda.time.LocalDate;

// okno konfiguracji marzy obrotu

public class TViewMarginReportConfigLookup extends TShortcutForm<TMarginReportConfigData> {

	private static final long serialVersionUID = 1L;
	/**
	 * The extra item id for the period combo; it is a short, so addItem boxes it as a Short, and
	 * the listener compares against Short.valueOf.
	 */
	private static final short CURRENT_PERIOD = -45;
	private TViewMarginReportLookup paramForm;

	public TViewMarginReportConfigLookup(TJPADatabase db, ShortcutFormMode mode) {
		super(db, mode);
		// Created with this form as its owner, but its UI is built only in doCreateUI.
		paramForm = new TViewMarginReportLookup(getDb(), this);
	}

	@Override
	protected void doCreateUI() {
		// paramForm's combos must exist before initComponents adds the extra period item and
		// initListeners attaches the listener.
		paramForm.createUI();
		initComponents();
		initListeners();
		locateComponents();
		Window window = getWindow();
		// The window is null when the form is not yet inside one, so the flags are set only when
		// it is.
		if (window != null) {
			window.setResizable(false);
			window.setClosable(false);
		}
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		paramForm.periodCombo.addItem(CURRENT_PERIOD);
		paramForm.periodCombo.setItemCaption(CURRENT_PERIOD, TApplicationContextHelper.getMessage("current.period"));
		// Immediate mode sends each selection to the server at once, so the listener can update
		// the year combo as soon as the period changes.
		paramForm.periodCombo.setImmediate(true);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		paramForm.periodCombo.addValueChangeListener(new Property.ValueChangeListener() {

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Equality holds only for the boxed Short item added above. For that item the year
				// becomes the current calendar year and is locked; any other period unlocks the
				// year.
				if (Short.valueOf(CURRENT_PERIOD).equals(event.getProperty().getValue())) {
					paramForm.yearCombo.setValue(new LocalDate().getYear());
					paramForm.yearCombo.setEnabled(false);
				}
				else {
					paramForm.yearCombo.setEnabled(true);
				}

			}

			private static final long serialVersionUID = 123L;
		});
	}

	@Override
	public AbstractOrderedLayout createMainContent() { // zwroci ekran z parametrami
		VerticalLayout mainContent = new VerticalLayout(TSimpleUtil.createFullSizePanel(createShortcutDescriptionLayout(),
				TApplicationContextHelper.getMessage("configuration")), TSimpleUtil.createFullSizePanel(paramForm,
				TApplicationContextHelper.getMessage("params")));
		TSimpleUtil.setStyleNameFor("pcm-small-margin", paramForm);
		mainContent.setSpacing(true);
		paramForm.handleScopeChange();
		return mainContent;
	}

	/**
	 * Year and period values are converted by string concatenation and Short.parseShort, so a null
	 * combo value becomes "null" and throws NumberFormatException. A header matches only when both
	 * its dataPocz and its dataKonc equal the dates TRapMarUtils computes from the same period
	 * type, year and period value.
	 */
	@Override
	public TMarginReportConfigData collectRaportParams() {
		// pobranie naglowka raportu
		List<TRapMarObrNaglowek> headers = getDb().getEntityList(
				TRapMarObrNaglowek.class,
				TJPQLFilterFactory.and(TJPQLFilterFactory.equal(TRapMarObrNaglowek.class, "dataPocz", TRapMarUtils.getDataPoczDlaOkresuIWartosci(
						paramForm.periodCombo.getReportPeriod().getValue(), Short.parseShort(paramForm.yearCombo.getValue() + ""),
						Short.parseShort(paramForm.periodCombo.getValue() + ""))), TJPQLFilterFactory.equal(TRapMarObrNaglowek.class,
						"dataKonc", TRapMarUtils.getDataKoncDlaOkresuIWartosci(paramForm.periodCombo
								.getReportPeriod().getValue(), Short.parseShort(paramForm.yearCombo.getValue() + ""),
								Short.parseShort(paramForm.periodCombo.getValue() + "")))), null);

		// When several headers match, the id of the last one in the returned list is kept; when
		// none match, the header id is null.
		return new TMarginReportConfigData().setYear(Integer.valueOf(paramForm.yearCombo.getValue() + ""))
				.setPeriodValue(Short.valueOf(paramForm.periodCombo.getValue() + ""))
				.setSklepId((Long) paramForm.sklepy.getSelectedId()).setPeriodType(paramForm.periodCombo.getReportPeriod())
				.setUiScope((TViewMarginReportLookup.RomScope) paramForm.scopeCombo.getValue())
				.setGroupaSklepowId((Long) paramForm.grupySklepow.getSelectedId())
				.setHeaderId(!TObjectUtil.nullOrEmpty(headers) ? headers.get(headers.size() - 1).getRapMarObrNaglowekId() : null);
	}

	protected TRapMarObrEngine.TRomEngineInputParam createEngineInputParams() {
		// Extends the parameter form's own engine params with the scope and the ids selected in
		// sklepy and grupySklepow, read from the same components that collectRaportParams uses.
		return paramForm.createEngineInputParams().setUiScope((TViewMarginReportLookup.RomScope) paramForm.scopeCombo.getValue())
				.setSklepId((Long) paramForm.sklepy.getSelectedId()).setGrupySklepowIds((Long) paramForm.grupySklepow.getSelectedId());
	}

	// zaladowanie danych z parametrow
	public void loadFromRaportParams(TMarginReportConfigData loadedData) {
		// The year is set before the period, so if the loaded period is the extra item, the
		// listener overwrites the loaded year with the current one and disables the combo.
		paramForm.yearCombo.setValue(loadedData.getYear());
		paramForm.periodCombo.setValue(loadedData.getPeriodValue());
		paramForm.scopeCombo.setValue(loadedData.getUiScope());
		paramForm.sklepy.getTable().setValue(loadedData.getSklepId());
		paramForm.grupySklepow.getTable().setValue(loadedData.getGroupaSklepowId());
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.RealizacjaMarzyObrotu;
	}

	@Override
	public TMarginReportConfigData createDefaultParams() {
		// Defaults are whatever a new TMarginReportConfigData holds.
		return new TMarginReportConfigData();
	}
}
