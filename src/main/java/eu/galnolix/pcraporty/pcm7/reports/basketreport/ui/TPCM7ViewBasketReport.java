/*
 * PCM7 version of the basket report viewer. Data comes from TPCM7KoszykiContainer, which starts
 * filtered to the sklepId -100 key, and rows are produced by TPCM7BasketReportEngine. Parameters
 * are gathered by TPCM7ViewBasketReportParamPanel. The table is shown as a tree, with headers for
 * the warehouse name and short-name columns. The chart module reads the table with the date as its
 * only category. Subclasses replace the container, engine, form and column hooks to build the
 * summary variant.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.data.TPCM7BasketReportEngine;
import eu.galnolix.pcraporty.pcm7.reports.basketreport.data.TPCM7KoszykiContainer;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiParamPanel;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;

public class TPCM7ViewBasketReport extends TKoszykiViewer {

	private static final long serialVersionUID = 1L;
	
	public TPCM7ViewBasketReport(TJPADatabase db)
	{
		super(db);
	}
	
	@Override
	protected void setContainerAndMode() {
		// The container gets its initial filter before it is handed to the viewer, so it is
		// installed already filtered.
		IDataContainer kontener = new TPCM7KoszykiContainer(getDb());
		kontener.setFilter(createInitFilter());
		setDataContainer(kontener);
		setTreeTable( true );
		setDefaultIconAktywny(null);
	}
	
	@Override
	public TPitifulChartModule createPitifulChartModule()
	{
		// The chart reads from the current table using getChartCategories. Registering this viewer
		// as refresh listener lets chart refreshes call back into it.
		TPitifulChartModule result = new TPitifulChartModule(getTable(), getEntityType(),getChartCategories());
		result.setRefreshListener(this);
		return result;
	}

	
	@Override
	protected IJPQLFilter createInitFilter()
	{
		// filtr startowy na magazyn o id -100
		return TJPQLFilterFactory.equal( TKoszykiPoz.class, "primaryKey.sklepId", -100 );
		
	}
	

	@Override
	protected TKoszykiParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode)
	{
		return new TPCM7ViewBasketReportParamPanel( getDb(),mode );
	}
	
	@Override
	protected void addMarketColumnParams()
	{
		// Column keys are property paths through the magazyn relation; only the headers are set
		// here.
		setColumnParams("magazyn.nazwa").setHeader("Magazyn - nazwa");
		setColumnParams("magazyn.skrot").setHeader("Magazyn - skrót");
	}

	/**
	 * Empty body, so nothing market-related is added to the execution parameters.
	 */
	@Override
	protected void setMarketExecuteParam(TMapBuilder<String, Object> builder)
	{
	}

	@Override
	protected Object[][] getChartCategories()
	{
		// Each inner array pairs a property path with its label; the single entry makes
		// primaryKey.data ("Data") the only chart category.
		return new Object[][]{
				{"primaryKey.data","Data"},
			};
	}
	
	@Override
	protected IReportEngine<TKoszyki, TKoszykiParam> createEngine() {
		return new TPCM7BasketReportEngine( getDb() );
	}
	
	@Override
	protected String getUIReportTitle() {
		return TApplicationContextHelper.getMessage("basketpcm7.report");
	}

}
