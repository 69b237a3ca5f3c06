/*
 * Parameter panel for the monthly sales report. Depending on the work mode given at construction,
 * it generates the report, saves a shortcut configuration or sets up a scheduled run. The month
 * comes from a TMiesSelection picker. Defaults, collecting and exporting turn that month into a
 * start date on its first day and an end date on its last day. The generation and configuration
 * layouts both add the same rows: month, shops and sale document types. Exports run
 * TSprzedOgMiesEngine on the collected parameters and pack its table with a title and a
 * description of the chosen filters.
 */
package eu.galnolix.pcraporty.reports.sprzogmies.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardParamPanel;
import eu.galnolix.pcraporty.reports.sprzogmies.data.TSprzedOgMiesEngine;
import eu.galnolix.pcraporty.reports.sprzogmies.data.TSprzedOgMiesParam;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortViewer;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.hene.popupbutton.PopupButton;

public class TSprzedOgMiesParamPanel extends 
	TStandardParamPanel<TSprzedOgMiesParam> 
		implements IReportViewer, IExportableView {

	private static final long serialVersionUID = 1L;
	
	public static final int LABEL_LENGTH = 150;
	
	private List<TExportParams.TTableData> reportData = new ArrayList<TExportParams.TTableData>();
	private PopupButton testButton;
	/**
	 * One picker per panel. Both layout builders add it, and parameter loading and collecting read
	 * and write it.
	 */
	private TMiesSelection miesSelectionComponent = new TMiesSelection();

	public TSprzedOgMiesParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}

	public TSprzedOgMiesParamPanel(TJPADatabase db) {
		super(db, TShortcutForm.ShortcutFormMode.Generatation);
	}
	
	protected void createLookupToolbar() {
		// The toolbar order is accept, cancel, then the test button, which createButtons creates
		// only in Schedule mode.
		lookupToolbar = TSimpleUtil.createComponentsBar(new Component[] { acceptButton, cancelButton, testButton });
	}
	
	@Override
	protected void createButtons() {
		super.createButtons();
		acceptButton.setCaption("Zapisz");
		// In Schedule mode a Testuj export popup button is added, with this panel as the export
		// source.
		if(getWorkMode().equals(TShortcutForm.ShortcutFormMode.Schedule))
		    testButton = TSimpleUtil.createExportPopupButton("Testuj", this, false, true);
	}
	
	@Override
	public TSprzedOgMiesParam createDefaultParams() {
		// The document type choose mode is set to OTHER, with ids from readDefaultSprzedTypDok.
		// The range spans the picker's month: with March picked, dataPocz is the first and
		// dataKonc the last day of March.
		TSprzedOgMiesParam p = new TSprzedOgMiesParam().getDefault();
		p.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
		p.setSprzedTypDokIds(readDefaultSprzedTypDok());
		p.setDataPocz(miesSelectionComponent.getValue());
		p.setDataKonc(DateUtil.lastDayOfMonth(p.getDataPocz()));
		return p;
	}
	
	@Override
	public Class<? extends TEntity> getTableEntityType() {
		return null;
	}
	
	@Override
	public void loadFromRaportParams(TSprzedOgMiesParam raportParam) {
	    super.loadFromRaportParams(raportParam);
        // Runs after the base load, so the picker shows the stored start month. The picker turns
        // it back into the first of that month when read.
        miesSelectionComponent.setValue(raportParam.getDataPocz());
	}
	
	@Override
	public TSprzedOgMiesParam collectRaportParams() {
        TSprzedOgMiesParam params = super.collectRaportParams();
        // Any dates the base panel collected are replaced by the picker's month, first day to last
        // day.
        params.setDataPocz(miesSelectionComponent.getValue());
        params.setDataKonc(DateUtil.lastDayOfMonth(miesSelectionComponent.getValue()));
        return params;
    }
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
		// The period row placed in this layout is the month picker's, added right after
		// createPeriodComponent runs.
		createPeriodComponent();
		layout.addComponent(miesSelectionComponent.createMiesSelectionComponent());
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		return layout;
	}
	
	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		AbstractOrderedLayout layout = super.createParamLayoutForConfig();
		createPeriodComponent();
		layout.addComponent(miesSelectionComponent.createMiesSelectionComponent());
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		return layout;
	}

	@Override
	public Table createReportTable() {
		return new TZakupyWgAsortViewer(getDb()).createTableOnly();
	}
	
    public String getWindowCaption() {
        // Generation mode has no caption of its own here and gets an empty string.
        switch(getWorkMode()) {
            case Config:
                return "Sprzedaż miesięczna - skrót";
            case Schedule:
                return "Sprzedaż miesięczna - harmonogram wykonania";
            default:
                return "";
        }
    }

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.SprzedazOgolnaMies;
	}
	
	protected Map<String, Object> getExportDescriptionParams(TSprzedOgMiesParam params) {
	    // LinkedHashMap keeps the entries in insertion order, shops then sale documents. The
	    // values are the captions of the links that show the current selection.
	    Map<String, Object> result = new LinkedHashMap<String, Object>();
	    result.put("Sklepy", getSklepyLink().getCaption());
	    result.put("Dokumenty sprzedażowe: ", getSprzedTypDokLink().getCaption());
	    return result;
	}

	/**
	 * Clears the table list first, so repeated exports do not pile up tables. An SQLException is
	 * passed on to the caller as a RuntimeException.
	 */
	public TExportParams getExportParams() {
		reportData.clear();
		TSprzedOgMiesEngine engine = new TSprzedOgMiesEngine(getDb());
		try {
            // The engine returns one table ready for download, so after a successful call the list
            // holds exactly that table.
            reportData.add(engine.calculateAndPrepareToDownload(collectRaportParams()));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
		// Parameters are collected again for the dates and the filter description. The end date is
		// recomputed as the last day of the start month.
		TSprzedOgMiesParam p = collectRaportParams();
		return new TExportParams().setStartDate(p.getDataPocz())
                .setEndDate(DateUtil.lastDayOfMonth(p.getDataPocz())).setReportTitle(getReportTitle())
                .setTables(reportData).setExecuteParams(getExportDescriptionParams(p));
	}

	public boolean isExportPossible() {
		return true;
	}

	@Override
	public String getShortcutDescription() {
		return "";
	}

	@Override
	public String getShortcutIconName() {
		return "";
	}

	@Override
	public Button.ClickListener getNewShortcutHandler() {
		return null;
	}

	@Override
	public Button.ClickListener getEditShortcutHandler() {
		return null;
	}

	@Override
	public String getReportTitle() {
		return "Sprzedaż miesięczna";
	}

	@Override
	public void launch(TUriParams uriParams) {
		
	}

	@Override
	public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
		// The UI is built before the saved configuration is loaded into it.
		createUI();
		loadFromRaportKonfigEntity(schedule.getRapKonfig());
	}
	
	@Override
    protected AbstractOrderedLayout createScheduleLayout() {
        super.createScheduleLayout();
        // Scheduled runs of this report offer only the PDF format.
        scheduleForm.setFormats(TRapSchedule.TFormat.PDF);
        return scheduleForm;
    }
	
	@Override
    protected boolean validateParams() {
        // Checks run in order and stop at the first failure, showing a message. A description is
        // required outside Generation mode, then the month is checked, then in Schedule mode the
        // schedule form must commit.
        if (!getWorkMode().equals(TShortcutForm.ShortcutFormMode.Generatation) && 
                !isDescriptionValid()) {
            getApp().showInfo("Proszę uzupełnić opis!");
            return false;
        }
        // Rejects the parameters when datesValid() returns false.
        if(!miesSelectionComponent.datesValid()) {
            getApp().showInfo("Proszę poprawić zakres dat!");
            return false;
        }
        if(getWorkMode().equals(TShortcutForm.ShortcutFormMode.Schedule)) {
            if(!scheduleForm.commit())
                return false;
        }
        return true;
    }
}
