/*
 * Viewer for the basket report. It puts a TKoszykiContainer of TKoszykiPoz rows into a tree table
 * and supplies the engine, parameter panel, chart module and default columns. It also builds the
 * parameter description used in exports. Column defaults make each configured column unsortable
 * and define sums plus quotient aggregates, choosing the expression variant by database type. The
 * export description methods read paramModule, which may be null, and then fall back to the stored
 * parameters or a generic caption.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiContainer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiEngine;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Date;
import java.util.Map;

public class TKoszykiViewer extends TStandardReportViewer< TKoszyki , TKoszykiParam , TKoszykiParamPanel >
{
	private static final long serialVersionUID = 1L;

	public TKoszykiViewer( TJPADatabase db )
	{
		super( db , ( Class< ? extends TEntity > ) ( Class ) TKoszykiPoz.class );
		// Runs inside the constructor, so the container, tree mode and icon setting are in place
		// before the viewer is used.
		setContainerAndMode( );
	}

	protected void setContainerAndMode( )
	{
		IDataContainer container = new TKoszykiContainer( getDb( ) );
		// The container starts filtered on primaryKey.sklepId equal to -1.
		container.setFilter( createInitFilter( ) );
		setDataContainer( container );
		setTreeTable( true );
		setDefaultIconAktywny( null );
	}

	protected IJPQLFilter createInitFilter( )
	{
		return TJPQLFilterFactory.equal( TKoszykiPoz.class , "primaryKey.sklepId" , -1 );
	}

	@Override
	protected IUIActionRunner cerateActionRunner( )
	{
		IUIActionRunner runner = super.cerateActionRunner( );
		// Keeps the superclass runner and changes only its interruptible flag.
		runner.setInterruptible( false );
		return runner;
	}

	@Override
	public TPitifulChartModule createPitifulChartModule( )
	{
		TPitifulChartModule panel = new TKoszykiChart( getTable( ) , getEntityType( ) , getChartCategories( ) );
		// Registers this viewer as the chart's refresh listener.
		panel.setRefreshListener( this );
		return panel;
	}

	@Override
	public Map< String , Object > getExportDescriptionParams( TKoszykiParam params )
	{
		TMapBuilder< String , Object > builder = new TMapBuilder< String , Object >( );
		setMarketExecuteParam( builder );
		// With a parameter panel, the hours come from its time fields formatted as HH:00, for
		// example "08:00 - 16:00". Without one, the stored numeric hours are printed, for example
		// "8 - 16".
		return builder.setParam( TApplicationContextHelper.getMessage( "range.of.hours" ) , String.format( "%s - %s" , paramModule != null ? DateUtil.dateInFormat( ( ( Date ) paramModule.getStartHourField( ).getValue( ) ) , "HH:00" ) : params.getStartHour( ) , paramModule != null ? DateUtil.dateInFormat( ( ( Date ) paramModule.getEndHourField( ).getValue( ) ) , "HH:00" ) : params.getEndHour( ) ) ).build( );
	}

	protected void setMarketExecuteParam( TMapBuilder< String , Object > builder )
	{
		// Shows the caption of the panel's shop link, or the all-markets message when no panel
		// exists.
		builder.setParam( TApplicationContextHelper.getMessage( "markets.table.property" ) , paramModule != null ? paramModule.getSklepyLink( ).getCaption( ) : TApplicationContextHelper.getMessage( "all.markets" ) );
	}

	@Override
	protected TKoszykiParamPanel createParamForm( TShortcutForm.ShortcutFormMode mode )
	{
		return new TKoszykiParamPanel( getDb( ) , mode );
	}

	@Override
	protected String getUIReportTitle( )
	{
		return TApplicationContextHelper.getMessage( "basket.report" );
	}

	@Override
	protected float getSplitterPosition( )
	{
		return 180;
	}

	public int getViewId( )
	{
		return 1043;
	}

	@Override
	public void loadDefaultColumnSettings( )
	{
		boolean isMariaDB = database.isMariaDB( );
		addMarketColumnParams( );
		setManyColumnParams( "primaryKey.data" , "godzinaTekst" , "sprzedazBrutto" , "sprzedazNetto" , "sprzedazKosz" , "sprzedazKoszNetto" , "iloscPar" , "liczbaTowKosz" );
		// This runs after all column params are set, so every configured column, including both
		// shop columns, becomes unsortable.
		for ( TAbstractViewModule.TColumnParams p : getColumnsConfig( ).values( ) )
			p.setSortable( false );
		setColumnsAggregated( TJPASession.AggregateFunction.SUM , "sprzedazNetto" , "sprzedazBrutto" , "iloscPar" );
		// The three per-basket columns aggregate through a custom quotient expression over a
		// column and iloscPar. The MySQL form of the expression is used when the database is
		// MariaDB.
		getColumnParams( "sprzedazKosz" ).setCustomAggregateExpression( ! isMariaDB ? TJPASession.createJpqlAggregateForQuotient( "sprzedazBrutto" , "iloscPar" ) : TJPASession.createJpqlAggregateForQuotient_MYSQL( "sprzedazBrutto" , "iloscPar" ) ).setAggregateFunction( TJPASession.AggregateFunction.CUSTOM_EXPRESSION ).setAggregated( true );
		getColumnParams( "sprzedazKoszNetto" ).setCustomAggregateExpression( ! isMariaDB ? TJPASession.createJpqlAggregateForQuotient( "sprzedazNetto" , "iloscPar" ) : TJPASession.createJpqlAggregateForQuotient_MYSQL( "sprzedazNetto" , "iloscPar" ) ).setAggregateFunction( TJPASession.AggregateFunction.CUSTOM_EXPRESSION ).setAggregated( true );
		getColumnParams( "liczbaTowKosz" ).setCustomAggregateExpression( ! isMariaDB ? TJPASession.createJpqlAggregateForQuotient( "iloscPoz" , "iloscPar" ) : TJPASession.createJpqlAggregateForQuotient_MYSQL( "iloscPoz" , "iloscPar" ) ).setAggregateFunction( TJPASession.AggregateFunction.CUSTOM_EXPRESSION ).setAggregated( true );
		getColumnParams( "iloscPar" ).setPresentationFormat( "#,##0" );
		getColumnParams( "primaryKey.data" ).setPresentationFormat( "yyyy-MM-dd" );
	}

	protected void addMarketColumnParams( )
	{
		setColumnParams( "sklep.nazwa" ).setHeader( "Sklep - nazwa" );
		setColumnParams( "sklep.skrot" ).setHeader( "Sklep - skrót" );
	}

	@Override
	protected String getReportHeaderPropertyId( )
	{
		return "primaryKey.raportId";
	}

	@Override
	protected Object[][ ] getChartCategories( )
	{
		// Each pair is a property id and its caption; the chart can group by date or by shop short
		// name.
		return new Object[ ][ ] { { "primaryKey.data" , "Data" } , { "sklep.skrot" , "Sklep" } };
	}

	@Override
	protected IReportEngine< TKoszyki , TKoszykiParam > createEngine( )
	{
		return new TKoszykiEngine( getDb( ) );
	}

	@Override
	protected IChartModule< TKoszykiParam > doCreateChartModule( )
	{
		return null;
	}
}
