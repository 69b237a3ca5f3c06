/*
 * Displays the HZC contract report: it builds its engine and parameter panel and shows
 * TKontraktHzcPoz rows for one report header. buildPrimaryFilter uses the chosen groupings to pick
 * which stored rows are shown. resetTableColumns shows the grouping columns followed by the
 * measure columns. The column settings define sums and a relative-change aggregate that
 * refreshTableFooter writes into the table footer. For export it supplies a description of the
 * price list and the chosen filters, and it clears the export dates. No chart is offered.
 */
package eu.galnolix.pcraporty.reports.kontrakty.ui;

import com.vaadin.data.Property;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.chart.ui.IChartModule;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.general.ui.TStandardReportViewer;
import eu.galnolix.pcraporty.reports.kontrakty.data.TCennikProducenta;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzc;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcEngine;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcParam;
import eu.galnolix.pcraporty.reports.kontrakty.data.TKontraktHzcPoz;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.converters.TPropertyFormater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Przeglądarka raportu kontraktu HZC.
 */
public class TKontraktHzcViewer extends TStandardReportViewer< TKontraktHzc, TKontraktHzcParam, TKontraktHzcParamPanel >
{

	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor.
	 *
	 * @param db baza danych
	 */
	public TKontraktHzcViewer( TJPADatabase db )
	{
		// Rows shown in the table are TKontraktHzcPoz entities.
		super( db, TKontraktHzcPoz.class );
	}

	@Override
	public String getUIReportTitle()
	{
		return "Kontrakt HZC";
	}

	public int getViewId()
	{
		return 1044;
	}

	@Override
	protected IReportEngine< TKontraktHzc, TKontraktHzcParam > createEngine()
	{
		return new TKontraktHzcEngine( this.getDb() );
	}

	/**
	 * {@inheritDoc }
	 *
	 * <br/>
	 * <br/>
	 *
	 * Ładuje domyślne ustawienia wszystkich kolumn dostępnych w module.
	 */
	@Override
	public void loadDefaultColumnSettings()
	{
		// Settings are loaded for every grouping and every measure, not just the selected ones.
		// resetTableColumns can then show any combination without loading more.
		for ( TKontraktHzcParam.Grupowanie g : TKontraktHzcParam.Grupowanie.values() )
			loadColumnSettingsForGrupowanie( g );
		for ( TKontraktHzcParam.Miary m : TKontraktHzcParam.Miary.values() )
			loadColumnSettingsForMiara( m );
	}

	/**
	 * Each measure must supply at least three property ids, or the indexing below throws. The
	 * first two are summed, and the third gets a custom relative-change expression over those two
	 * sums, for example 100 and 120.
	 */
	protected void loadColumnSettingsForMiara( TKontraktHzcParam.Miary miara )
	{
		String[] propertyIds = miara.getPropertIds();
		for ( String propertyId : propertyIds )
			setColumnParams( propertyId );

		setColumnsAggregated( TJPASession.AggregateFunction.SUM, propertyIds[ 0 ], propertyIds[ 1 ] );
		setColumnsAggregated( TJPASession.AggregateFunction.CUSTOM_EXPRESSION, propertyIds[ 2 ] );
		getColumnParams( propertyIds[ 2 ] ).
				setCustomAggregateExpression( TJPASession.createJpqlAggregateForRelativeChange( propertyIds[ 0 ], propertyIds[ 1 ] ) );

	}

	protected void loadColumnSettingsForGrupowanie( TKontraktHzcParam.Grupowanie grupowanie )
	{
		String[] propertyIds = grupowanie.getPropertIds();
		for ( String propertyId : propertyIds )
			setColumnParams( propertyId );
	}

	@Override
	protected int getDefaultColumnWidthInPxl( Object propName )
	{
		// Names and products get wider columns, quantities and change columns narrower ones, and
		// everything else 100 px.
		if ( propName.equals( "sklep.nazwa" ) || propName.equals( "dostawca.nazwa" ) )
			return 160;
		if ( propName.equals( "towar.nazwa" ) )
			return 210;
		if ( propName.equals( "stanIlosc" ) || propName.equals( "stanIloscPrzed" ) )
			return 60;
		// Any property whose id contains "ZMIANA" is treated as a change column and gets 60 px.
		if ( propName.toString().contains( "ZMIANA" ) )
			return 60;

		return 100;
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void loadAppropriateColumnSettings()
	{
		this.loadDefaultColumnSettings();
	}

	@Override
	protected String getReportHeaderPropertyId()
	{
		return "header.raportId";
	}

	@Override
	protected Object[][] getChartCategories()
	{
		return null;
	}

	@Override
	protected void resetTableColumns( TKontraktHzcParam p )
	{
		// Column order follows the order of the groupings, then the measures, as iterated from the
		// parameters. Each contributes all of its property ids.
		List<String> propertyIds = new ArrayList<>();
		for ( TKontraktHzcParam.Grupowanie g : p.getGrupowanie() )
			for ( String propertyId : g.getPropertIds() )
				propertyIds.add( propertyId );

		for ( TKontraktHzcParam.Miary m : p.getMiary() )
			for ( String propertyId : m.getPropertIds() )
				propertyIds.add( propertyId );
		getTable().setVisibleColumns( propertyIds.toArray() );
	}

	@Override
	protected void buildPrimaryFilter( Long headerId, TKontraktHzcParam p )
	{

		// Without a header id the filter matches only rows whose header is null, so no report's
		// rows are shown.
		if ( headerId == null )
			this.setPrimaryFilter( TJPQLFilterFactory.and( TJPQLFilterFactory.isNull( this.getEntityType(), getReportHeaderPropertyId() ) ) );
		else
		{

			Collection<TKontraktHzcParam.Grupowanie> grupowanie = p.getGrupowanie();
			// Every row stores DUMMY_ID in each dimension it was not grouped by. A selected
			// grouping therefore requires a real id, and an unselected one requires DUMMY_ID. For
			// example, with only SKLEPY chosen, rows need a real shop and DUMMY_ID for product and
			// supplier, which picks exactly the per-shop rows.
			IJPQLFilter sklepFilter = grupowanie.contains( TKontraktHzcParam.Grupowanie.SKLEPY )
					? TJPQLFilterFactory.notEqual( this.getEntityType(), "sklep.kontrId", TKontraktHzcParam.DUMMY_ID )
					: TJPQLFilterFactory.equal( this.getEntityType(), "sklep.kontrId", TKontraktHzcParam.DUMMY_ID );
			IJPQLFilter towarFilter = grupowanie.contains( TKontraktHzcParam.Grupowanie.TOWARY )
					? TJPQLFilterFactory.notEqual( this.getEntityType(), "towar.towId", TKontraktHzcParam.DUMMY_ID )
					: TJPQLFilterFactory.equal( this.getEntityType(), "towar.towId", TKontraktHzcParam.DUMMY_ID );
			IJPQLFilter dostawcaFilter = grupowanie.contains( TKontraktHzcParam.Grupowanie.DOSTAWCY )
					? TJPQLFilterFactory.notEqual( this.getEntityType(), "dostawca.kontrId", TKontraktHzcParam.DUMMY_ID )
					: TJPQLFilterFactory.equal( this.getEntityType(), "dostawca.kontrId", TKontraktHzcParam.DUMMY_ID );

			this.setPrimaryFilter( TJPQLFilterFactory.and(
					TJPQLFilterFactory.equal( this.getEntityType(), getReportHeaderPropertyId(), headerId ),
					sklepFilter,
					towarFilter,
					dostawcaFilter
			) );
		}
	}

	@Override
	protected String formatTablePropertyValue( Object rowId, Object colId, Property< ? > property, String defaultValue )
	{
		// An empty supplier name, or one equal to "brak" in any letter case, is shown as "Inni
		// dostawcy". Other columns and names use the standard formatting.
		if ( colId.toString().equals( "dostawca.nazwa" ) )
			if ( !TObjectUtil.nullOrEmpty( property.getValue() ) && !property.getValue().toString().equalsIgnoreCase( "brak" ) )
				return super.formatTablePropertyValue( rowId, colId, property, defaultValue );
			else
				return "Inni dostawcy";
		return super.formatTablePropertyValue( rowId, colId, property, defaultValue );
	}

	protected void refreshTableFooter()
	{
		// The footer is filled only when the container has aggregation data.
		if ( getDataContainer() == null )
			return;
		if ( !getDataContainer().isAggregation() )
			return;

		boolean razem = false;
		for ( Object colId : getTable().getVisibleColumns() )
		{
			// Aggregated columns show their aggregate in the column's presentation format. The
			// first non-aggregated column gets "Razem:" and later ones are blanked. This assumes
			// every visible column has an entry in the columns config.
			if ( ( (TAbstractViewModule.TColumnParams) getColumnsConfig().get( colId ) ).isAggregated() )
				getTable().setColumnFooter( colId,
						TPropertyFormater.convertValueToString(
								getDataContainer().getAggregate( colId ),
								( (TAbstractViewModule.TColumnParams) getColumnsConfig().get( colId ) ).getPresentationFormat()
						)
				);
			else if ( !razem )
			{
				getTable().setColumnFooter( colId, "Razem:" );
				razem = true;
			} else
				getTable().setColumnFooter( colId, "" );
		}
	}

	@Override
	protected TKontraktHzcParamPanel createParamForm( TShortcutForm.ShortcutFormMode mode )
	{
		return new TKontraktHzcParamPanel( getDb(), mode );
	}

	@Override
	public Map<String, Object> getExportDescriptionParams( TKontraktHzcParam p )
	{

		// With no price-list id in the parameters, or no price list loaded in the panel, no
		// description is produced.
		TCennikProducenta cennik = this.paramModule.getCennik();
		if ( p.getCennikProdId() == null || cennik == null )
			return null;

		TMapBuilder<String, Object> builder = new TMapBuilder();

		builder.setParam( "Nazwa cennika", cennik.getNazwa() )
				.setParam( "Data i numer cennika", DateUtil.dateInDefaultFormat( cennik.getData() ) + " " + cennik.getNrDok() )
				.setParam( "Typ i status cennika",
						cennik.getTypDokPochodnegoAsEnum().toString() + " (" + cennik.getStatusAsEnum().toString() + ")" );

		// Only SPRZEDAZ and ZAKUP add a promotion-period line; any other value adds none.
		switch ( p.getOkresHzc() )
		{
			case SPRZEDAZ:
				builder.setParam( "Promocja sprzedaży",
						DateUtil.dateInDefaultFormat( p.getDataPocz() ) + " - " + DateUtil.dateInDefaultFormat( p.getDataKonc() ) );
				break;
			case ZAKUP:
				builder.setParam( "Promocja zakupy",
						DateUtil.dateInDefaultFormat( p.getDataPocz() ) + " - " + DateUtil.dateInDefaultFormat( p.getDataKonc() ) );
				break;
		}

		builder
				.setParam( "Okres przed [dni]", p.getOkresPrzed() + "" )
				.setParam( "Okres po [dni]", p.getOkresPo() + "" )
				.setParam( "Sklepy", this.paramModule.getSklepyLink().getCaption() )
				.setParam( "Towary", this.paramModule.getTowaryLink().getCaption() )
				.setParam( "Dostawcy", this.paramModule.dostawcyLink.getCaption() )
				.setParam( "W zakupach tylko dostawcy z kontraktu", this.paramModule.repParamTylkoDostawcyZCennika.getValue() ? "Tak" : "Nie" )
				;
		return builder.build();
	}

	@Override
	public TExportParams getExportParams()
	{
		TExportParams ep = super.getExportParams();
		// Export dates are cleared; the relevant period is given in the description parameters as
		// the promotion range.
		ep.setStartDate( null );
		ep.setEndDate( null );
		return ep;
	}

	@Override
	protected float getSplitterPosition()
	{
		return 330f;
	}

	@Override
	protected IChartModule<TKontraktHzcParam> doCreateChartModule()
	{
		// This report has no chart, and no chart categories are returned either.
		return null;
	}

	@Override
	protected TPitifulChartModule createPitifulChartModule()
	{
		return null;
	}

}
