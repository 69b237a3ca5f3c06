/*
 * Summary variant of the PCM7 basket viewer. It keeps the parent's initial filter, tree-table mode
 * and chart. It swaps in TKoszykiZbiorczoContainer as the data source, TPCM7KoszykiZbiorczoEngine
 * as the engine and the summary parameter panel as the form. Its title comes from the
 * summary_basketpcm7.report message. Because the panel's createReportTable in turn builds this
 * viewer, the two classes create each other on demand.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.data.TPCM7KoszykiZbiorczoEngine;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoContainer;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public class TPCM7KoszykiZbiorczoViewer extends TPCM7ViewBasketReport {

	
	
	public TPCM7KoszykiZbiorczoViewer(TJPADatabase db) {
		super(db);
	}

	private static final long serialVersionUID = 1L;

	
	@Override
	protected void setContainerAndMode() {
		// createInitFilter is inherited from TPCM7ViewBasketReport, so the summary container
		// starts with the same sklepId -100 filter as the detailed report.
		IDataContainer kontener = new TKoszykiZbiorczoContainer(getDb());
		kontener.setFilter(createInitFilter());
		setDataContainer(kontener);
		setTreeTable( true );
		setDefaultIconAktywny(null);
	}
	
	@Override
	protected TKoszykiParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode)
	{
		return new TPCM7KoszykiZbiorczoParamPanel( getDb(),mode );
	}

	@Override
	protected IReportEngine<TKoszyki, TKoszykiParam> createEngine() {
		return new TPCM7KoszykiZbiorczoEngine( getDb() );
	}
	
	/**
	 * Left empty, so the magazyn.nazwa and magazyn.skrot headers that the parent sets are not
	 * applied here.
	 */
	@Override
	protected void addMarketColumnParams()
	{
	}

	@Override
	protected String getUIReportTitle() {
		return TApplicationContextHelper.getMessage("summary_basketpcm7.report");
	}
	
	
}
