/*
 * Parameter panel for the summary PCM7 basket report. It extends the PCM7 basket panel, so it
 * keeps that panel's warehouse selector. It reports the summary report type, builds its table from
 * a new TPCM7KoszykiZbiorczoViewer, and builds its window captions from the
 * summary_basketpcm7.report message.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public class TPCM7KoszykiZbiorczoParamPanel extends TPCM7ViewBasketReportParamPanel {

	private static final long serialVersionUID = 1L;

	public TPCM7KoszykiZbiorczoParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}

	@Override
	public Table createReportTable() {
		// A whole viewer is constructed only to take its table, so the columns match the summary
		// viewer's defaults.
		return new TPCM7KoszykiZbiorczoViewer(getDb()).createTableOnly();
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.KoszykowyZbiorczy;
	}

	@Override
	public String getWindowCaption() {
		// Only Config and Schedule get a suffixed caption; every other work mode gets an empty
		// string.
		switch (getWorkMode()) {
		case Config:
			return TApplicationContextHelper.getMessage("summary_basketpcm7.report") + " - skrót";
		case Schedule:
			return TApplicationContextHelper.getMessage("summary_basketpcm7.report") + " - harmonogram wykonania";
		default:
			return "";
		}
	}

}
