/*
 * Builds chart data for the basket report from its table rows. One dimension, date or shop,
 * becomes the chart category, and the other is pinned to a single value chosen in the fixed-value
 * combo. A category-type change relabels and refills that combo, then refreshes both selection
 * buttons. populateCategoryListBuilder lists only the rows that pass isWartoscUstalona, and
 * collectChartData turns the selected rows and selected series columns into labelled values per
 * category. The category combo, fixed-value combo and list builders are inherited state shared by
 * all of these methods.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TKoszykiChart extends TPitifulChartModule
{
	public TKoszykiChart( Table table , Class<? extends TEntity> entityType , Object[][ ] categories )
	{
		super( table , entityType , categories );
	}

	@Override
	protected Component createFixedValueComponent( int witdh )
	{
		return createFixedValueComponentForSklep( witdh );
	}

	/**
	 * Fills the fixed-value combo with the distinct formatted dates of the table rows, keeping the
	 * first row's item id for each date. Rows that are missing, lack a date property or format to
	 * null are skipped, and the first entry is then selected.
	 */
	private void fillWartoscUstalonaComboWithDate( )
	{
		// Used only to detect dates already added; the combo itself keeps table order.
		Set< String > captions = new TreeSet< String >( );
		fixedValueCombo.removeAllItems( );
		for ( Object itemId : table.getItemIds( ) )
		{
			Item item = table.getItem( itemId );
			if ( item == null )
				continue;
			String caption = item.getItemProperty( "primaryKey.data" ) != null ? formatAsString( item.getItemProperty( "primaryKey.data" ).getValue( ) ) : null;
			if ( caption == null )
				continue;
			if ( !captions.add( caption ) )
				continue;
			fixedValueCombo.addItem( itemId );
			fixedValueCombo.setItemCaption( itemId , caption );
		}
		TSimpleUtil.selectFirstItem( new AbstractSelect[ ] { fixedValueCombo } );
	}

	@Override
	protected void handleCategoryChange( )
	{
		// When the category is the shop name, the pinned value must be a day; for any other
		// category it is a shop.
		if ( categoryTypeCombo.getValue( ) != null )
		{
			String value = ( String ) categoryTypeCombo.getValue( );
			if ( value.equals( "sklep.nazwa" ) )
			{
				fixedValueComponent.getLabel( ).setValue( "Ustal dzień:" );
				fillWartoscUstalonaComboWithDate( );
			}
			else
			{
				fixedValueComponent.getLabel( ).setValue( "Ustal sklep:" );
				populateFixedValueComboWithSklep( );
			}
			categorySelectionBtn.refresh( );
			serieSelectionBtn.refresh( );
		}
	}

	@Override
	protected void handleIncludeCollapsedChange( )
	{
		if ( categoryTypeCombo.getValue( ) != null )
		{
			String value = ( String ) categoryTypeCombo.getValue( );
			if ( value.equals( "sklep.nazwa" ) )
			{
				fixedValueComponent.getLabel( ).setValue( "Ustal dzień:" );
				fillWartoscUstalonaComboWithDate( );
			}
			else
			{
				fixedValueComponent.getLabel( ).setValue( "Ustal sklep:" );
				populateFixedValueComboWithSklep( );
			}
			categorySelectionBtn.refresh( );
			serieSelectionBtn.refresh( );
		}
		super.handleIncludeCollapsedChange( );
	}

	@Override
	protected Map< String , List< ChartData< Object >>> collectChartData( )
	{
		Map< String , List< ChartData< Object >>> chartData = new LinkedHashMap< String , List< ChartData< Object >> >( );
		// An empty or null selection returns an empty map without touching the table.
		Collection< ? > itemIds = ( Collection< ? > ) categoryListBuilder.getValue( );
		if ( TObjectUtil.nullOrEmpty( itemIds ) )
			return chartData;
		// Looping over the table ids on the outside makes the chart follow table row order rather
		// than selection order.
		for ( Object itemIdTable : table.getItemIds( ) )
			for ( Object itemId : itemIds )
				if ( itemIdTable.equals( itemId ) )
				{
					Item item = table.getItem( itemId );
					if ( isWartoscUstalona( item ) )
					{
						// Rows with equal category captions share a key, so a later row replaces
						// the earlier row's values while the key keeps its first position.
						String category = formatAsString( item.getItemProperty( categoryTypeCombo.getValue( ) ).getValue( ) );
						Collection< Object > series = ( Collection< Object > ) serieListBuilder.getValue( );
						// With no series selected, the category is left out of the map.
						if ( !TObjectUtil.nullOrEmpty( series ) )
						{
							List< ChartData< Object >> chartDataList = new ArrayList< ChartData< Object >>( );
							for ( Object serie : series )
							{
								Property< ? > property = item.getItemProperty( serie );
								// Each value is labelled with its column header after HTML is
								// stripped.
								chartDataList.add( new ChartData< Object >( ).setValue( property.getValue( ) ).setLabel( ( String ) TObjectUtil.getValueWithoutHtml( table.getColumnHeader( serie ) ) ) );
							}
							chartData.put( category , chartDataList );
						}
					}
				}
		return chartData;
	}

	@Override
	protected void populateCategoryListBuilder( )
	{
		categoryListBuilder.removeAllItems( );
		for ( Object itemId : table.getItemIds( ) )
		{
			Item item = table.getItem( itemId );
			if ( item == null )
				continue;
			if ( !isWartoscUstalona( item ) )
				continue;
			String caption = item.getItemProperty( categoryTypeCombo.getValue( ) ) != null ? formatAsString( item.getItemProperty( categoryTypeCombo.getValue( ) ).getValue( ) ) : null;
			if ( caption == null )
				continue;
			categoryListBuilder.addItem( itemId );
			categoryListBuilder.setItemCaption( itemId , caption );
		}
		Collection< Object > itemIds = ( Collection< Object > ) categoryListBuilder.getItemIds( );
		int length = itemIds.size( );
		// Preselects at most 20 categories; with 35 matching rows, only the first 20 in item order
		// start selected.
		categoryListBuilder.setValue( length <= 20 ? itemIds : new ArrayList< Object >( itemIds ).subList( 0 , 20 ) );
		TSimpleUtil.fitWidthToLongestItem( categoryListBuilder );
	}

	/**
	 * With date categories, the row's shop name must equal the selected combo caption. With
	 * shop-name categories, the row's date formatted as yyyy-MM-dd must equal it. Any other
	 * category type yields false.
	 */
	protected boolean isWartoscUstalona( Item item )
	{
		if ( categoryTypeCombo.getValue( ).equals( "primaryKey.data" ) )
		{
			if ( item.getItemProperty( "sklep.nazwa" ).getValue( ).equals( fixedValueCombo.getItemCaption( fixedValueCombo.getValue( ) ) ) )
				return true;
			else
				return false;
		}
		else if ( categoryTypeCombo.getValue( ).equals( "sklep.nazwa" ) )
		{
			if ( new SimpleDateFormat( "yyyy-MM-dd" ).format( ( Date ) item.getItemProperty( "primaryKey.data" ).getValue( ) ).equals( fixedValueCombo.getItemCaption( fixedValueCombo.getValue( ) ) ) )
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
