/*
 * Viewer for the purchases-by-assortment report that supplies the parameter panel, engine, default
 * columns, aggregates and chart categories to the standard report viewer. The break-down-by-shop
 * flag is read from the parameter panel each time it is needed. It sets the grouping written into
 * the parameters and used as the primary filter, and decides whether the shop column is collapsed.
 * It also selects the chart categories and whether the shop-aware chart module is used, and it
 * supplies the yes/no line of the export description.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsort;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortEngine;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortParam;
import eu.galnolix.pcraporty.reports.zakwgasort.data.TZakupyWgAsortPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Map;

public class TZakupyWgAsortViewer extends TStandardReportViewer<TZakupyWgAsort, TZakupyWgAsortParam, TZakupyWgAsortParamPanel>
{
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public TZakupyWgAsortViewer(TJPADatabase db)
    {
        super(db, (Class<? extends TEntity>) (Class<?>) TZakupyWgAsortPoz.class);
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //-- viewer APIs
    //---------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public TPitifulChartModule createPitifulChartModule()
    {
        // Parameters are collected from the panel at this moment, so the chart type follows the
        // checkbox state when the chart is opened. With the break-down the shop-aware chart is
        // used; otherwise the generic module is used with the single assortment category.
        TZakupyWgAsortParam params = paramModule.collectRaportParams();
        
        TPitifulChartModule panel = params.isBreakDownOnMarkets() ?	
            new TZakupyWgAsortChart(getTable(), getEntityType(), getChartCategories()) :
            new TPitifulChartModule(getTable(), getEntityType(), getChartCategories());
        // The viewer itself receives refresh events from the chart.
        panel.setRefreshListener(TZakupyWgAsortViewer.this);
        return panel;
    }
    
    @Override
    public Map<String, Object> getExportDescriptionParams(TZakupyWgAsortParam p)
    {
        // Entries are added in this order: markets, assortments, purchase documents, sale
        // documents, break-down. Each uses the caption of the matching selection link on the
        // panel.
        TMapBuilder<String, Object> builder = new TMapBuilder<>();

        setMarketExecuteParam(builder);
        builder.setParam(TApplicationContextHelper.getMessage("asort.multi"), paramModule.getAsortyLink().getCaption());
        
        builder.setParam("Dokumenty zakupowe", paramModule.getZakupTypDokLink().getCaption());
        builder.setParam("Dokumenty sprzedażowe", paramModule.getSprzedTypDokLink().getCaption());
        setBreakDownOnMarketsExecuteParam(builder);

        return builder.build();
    }

    protected void setMarketExecuteParam(TMapBuilder<String, Object> builder)
    {
    	builder.setParam(TApplicationContextHelper.getMessage("markets.table.property"), paramModule.getSklepyLink().getCaption());
    }
    
    protected void setBreakDownOnMarketsExecuteParam(TMapBuilder<String, Object> builder)
    {
        // The flag is read from the panel again rather than from the parameters passed to
        // getExportDescriptionParams.
        TZakupyWgAsortParam params = paramModule.collectRaportParams();
        builder.setParam(TApplicationContextHelper.getMessage("break.down.on.markets"), getYesOrNo(params.isBreakDownOnMarkets()));
    }

    //---------------------------------------------------------------------------------------------------------------------------------------
    //-- TStandardReportViewer abstract methods
    //---------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected TZakupyWgAsortParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode)
    {
        return new TZakupyWgAsortParamPanel(getDb(), mode);
    }

    @Override
    protected String getUIReportTitle()
    {
        return TApplicationContextHelper.getMessage("purchase.makro");
    }

    @Override
    protected float getSplitterPosition()
    {
        return 265;
    }

    public int getViewId()
    {
        return 1034;
    }

    @Override
    public void loadDefaultColumnSettings()
    {
        setMarketColumnParam();
        
        setManyColumnParams(new Object[] {
            "asort.nazwa",
            "sprzedazTotal",
            "sprzedazNetto",
            "zakupTotal",
            "zakupMakro",
            "shareOfWallet"
        });
        
        //-- zmiana domyślnej operacji agregacji
        setColumnsAggregated(TJPASession.AggregateFunction.SUM,
            "sprzedazTotal",
            "sprzedazNetto",
            "zakupTotal",
            "zakupMakro"
        );
        // shareOfWallet gets a custom JPQL aggregate built from zakupMakro and zakupTotal instead
        // of a plain function. Its aggregate is therefore derived from those two columns rather
        // than from per-row shareOfWallet values, while the four amount columns above are summed.
        setColumnsAggregated(TJPASession.AggregateFunction.CUSTOM_EXPRESSION, "shareOfWallet");
        getColumnParams("shareOfWallet").setCustomAggregateExpression(
            TJPASession.createJpqlAggregateForPercentage("zakupMakro", "zakupTotal"));		

        //-- ustaw właściwą przekladnie na nagłówek i komponenty
        String gdh = readGlownyDostawcaHeader();
        // One header string from readGlownyDostawcaHeader is applied to the zakupMakro column
        // header, its filter label and its form field label, so all three match.
        TAbstractViewModule.TColumnParams p = getColumnParams("zakupMakro");
        p.setHeader(gdh);
        p.setFilterLabel(gdh);
        p.setFormFieldLabel(gdh);
    }

    protected void setMarketColumnParam()
    {
        setColumnParams("sklep.nazwa");
    }

    @Override
    protected void resetTableColumns(TZakupyWgAsortParam params)
    {
        super.resetTableColumns(params);

        //-- bez podziału na sklepy kolumna sklepu zostaje zwinięta
        getTable().setColumnCollapsed("sklep.nazwa", !params.isBreakDownOnMarkets());
    }

    @Override
    protected void buildPrimaryFilter(Long reportId, TZakupyWgAsortParam params)
    {
        super.buildPrimaryFilter(reportId, params);
        // The grouping has to be set before getGroupingAsEnum is read on the next line. The filter
        // then keeps only rows stored at that grouping level: ASORT_SKLEP with the break-down,
        // ASORT without it.
        params.setGrouping(params.isBreakDownOnMarkets()?TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum.ASORT_SKLEP.getValue():TZakupyWgAsortPoz.ZakupMakroGrupowanieEnum.ASORT.getValue());
        addPrimaryFilter(TJPQLFilterFactory.equal(TZakupyWgAsortPoz.class,"grupowanie",params.getGroupingAsEnum().getValue()));
    }

	@Override
	protected Object[][] getChartCategories()
	{
		TZakupyWgAsortParam params = paramModule.collectRaportParams();
		
		// With the break-down the shop name is offered as a second chart category next to the
		// assortment, and TZakupyWgAsortChart switches between the two.
		if(params.isBreakDownOnMarkets())
		{
			return new Object[][]
			{
				{"asort.nazwa", "Asortyment"},
				{"sklep.nazwa",	"Sklep"}
			};
		}	
		else
		{
			return new Object[][]
			{
				{"asort.nazwa", "Asortyment"}
			};
		}
	}

	//---------------------------------------------------------------------------------------------------------------------------------------
	//-- TStandardReportViewer implementation
	//---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected IReportEngine<TZakupyWgAsort, TZakupyWgAsortParam> createEngine()
	{
		return new TZakupyWgAsortEngine(getDb());
	}

	@Override
	protected String getReportHeaderPropertyId()
	{
		return "header.raportId";
	}

	@Override
	protected IChartModule<TZakupyWgAsortParam> doCreateChartModule()
	{
		return null;
	}

}
