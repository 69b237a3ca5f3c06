/*
 * Builds chart data for the purchases-by-assortment report when it is broken down by shop. The
 * assortment and shop columns act as two dimensions: one becomes the chart category, and the other
 * is pinned to the value chosen in the fixed-value combo. Changing the category type or the
 * collapsed-column setting relabels and refills that combo with the other dimension and refreshes
 * both selection buttons. Category listing and chart-data collection both pass each table row
 * through isWartoscUstalona, so only rows matching the pinned value appear.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TZakupyWgAsortChart extends TPitifulChartModule
{
	public TZakupyWgAsortChart(Table table, Class<? extends TEntity> entityType, Object[][] categories)
	{
		super(table, entityType, categories);
	}

	public TZakupyWgAsortChart(Table table)
	{
		super(table);
	}
	
	/**
	 * The fixed-value selector is built in its shop form; handleCategoryChange relabels and
	 * refills it when the category switches.
	 */
	@Override
	protected Component createFixedValueComponent(int witdh)
	{
		return createFixedValueComponentForSklep(witdh);
	}
	
	@Override
	protected void handleCategoryChange()
	{
		// With shop names as categories the pinned dimension is the assortment; any other category
		// value, including asort.nazwa, takes the shop branch.
		if(categoryTypeCombo.getValue() != null)
		{
			String value = (String) categoryTypeCombo.getValue();
			if(value.equals("sklep.nazwa"))
			{
				fixedValueComponent.getLabel().setValue("Ustal asortyment:");
				populateFixedValueComboWithAsort();
			}
			else
			{
				fixedValueComponent.getLabel().setValue("Ustal sklep:");
				populateFixedValueComboWithSklep();
			}
			categorySelectionBtn.refresh();
			serieSelectionBtn.refresh(); 
		}
	}

	@Override
	protected void handleIncludeCollapsedChange()
	{
		// Refills the fixed-value combo exactly as handleCategoryChange does, before the base
		// class handles the change.
		if(categoryTypeCombo.getValue() != null)
		{
			String value = (String) categoryTypeCombo.getValue();
			if(value.equals("sklep.nazwa"))
			{
				fixedValueComponent.getLabel().setValue("Ustal asortyment:");
				populateFixedValueComboWithAsort();
			}
			else
			{
				fixedValueComponent.getLabel().setValue("Ustal sklep:");
				populateFixedValueComboWithSklep();
			}
			categorySelectionBtn.refresh();
			serieSelectionBtn.refresh(); 
		}
		
		super.handleIncludeCollapsedChange();		
	}
	
	@Override
	protected Map<String, List<ChartData<Object>>> collectChartData()
	{
		// LinkedHashMap keeps categories in the order rows are met; a later row with the same
		// category string replaces the earlier series list but keeps its position.
		Map<String, List<ChartData<Object>>> chartData = new LinkedHashMap<>();

		@SuppressWarnings("unchecked")
		Collection<?> itemIds = (Collection<?>) categoryListBuilder.getValue();

		if(!TObjectUtil.nullOrEmpty(itemIds))
		{
			// Table ids drive the outer loop, so the result follows table order, not selection
			// order: selecting {C, A} over rows A, B, C yields A then C.
			for(Object itemIdTable : table.getItemIds())
				for(Object itemId : itemIds)
				{
					if(itemIdTable.equals(itemId))
					{
						Item item = table.getItem(itemId);
						
						if(isWartoscUstalona(item))
						{
							Object categoryValue = item.getItemProperty(categoryTypeCombo.getValue()).getValue();
							String category = formatAsString(categoryValue);

							@SuppressWarnings("unchecked")
							Collection<Object> series = (Collection<Object>) serieListBuilder.getValue();

							// With no series selected no entry is added, so the map stays empty.
							if(!TObjectUtil.nullOrEmpty(series))
							{
								List<ChartData<Object>> chartDataList = new ArrayList<>();

								for(Object serie : series)
								{
									Property<?> property = item.getItemProperty(serie);
									// Each point takes the row's value for the series column,
									// labelled with that column's header stripped of HTML.
									chartDataList.add(new ChartData().setValue(property.getValue()).setLabel((String) TObjectUtil.getValueWithoutHtml(table.getColumnHeader(serie))));
								}

								chartData.put(category, chartDataList);
							}
						}
					}
				}
		}

		return chartData;
	}

	@Override
	protected void populateCategoryListBuilder()
	{
		categoryListBuilder.removeAllItems();

		for(Object itemId : table.getItemIds())
		{
			Item item = table.getItem(itemId);
		
			if(item != null)
			{
				if(isWartoscUstalona(item))
				{
					// Rows whose category property is missing or formats to null are left out of
					// the list.
					String caption = item.getItemProperty(categoryTypeCombo.getValue()) != null ? formatAsString(item.getItemProperty(categoryTypeCombo.getValue())
							.getValue()) : null;
					if(caption != null)
					{
						categoryListBuilder.addItem(itemId);
						categoryListBuilder.setItemCaption(itemId, caption);
					}
				}
			}
		}
		
		Collection<Object> itemIds = categoryListBuilder.getItemIds();
		// At most the first 20 eligible rows are preselected: with 35 rows, items 0 to 19 are
		// selected; with 12, all of them are.
		int length = itemIds.size();		
		categoryListBuilder.setValue(length <= 20 ? itemIds : new ArrayList<>(itemIds).subList(0, 20));

		TSimpleUtil.fitWidthToLongestItem(categoryListBuilder);	
	}
	
	/**
	 * Keeps a row only when the dimension that is not the category equals the caption of the fixed
	 * combo's selection. With category asort.nazwa the row's shop name is compared; with
	 * sklep.nazwa its assortment name is compared. A null shop name or any other category gives
	 * false.
	 */
	protected boolean isWartoscUstalona(Item item)
	{
		if(categoryTypeCombo.getValue().equals("asort.nazwa"))
		{
			if(item.getItemProperty("sklep.nazwa").getValue() == null)
				return false;
			if(item.getItemProperty("sklep.nazwa").getValue().equals(fixedValueCombo.getItemCaption(fixedValueCombo.getValue())))
				return true;
			else
				return false;
		}
		else if(categoryTypeCombo.getValue().equals("sklep.nazwa"))
		{
			if(item.getItemProperty("asort.nazwa").getValue().equals(fixedValueCombo.getItemCaption(fixedValueCombo.getValue())))
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
