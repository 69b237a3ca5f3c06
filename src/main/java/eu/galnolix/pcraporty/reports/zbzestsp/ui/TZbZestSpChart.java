/*
 * Turns the rows picked in the category selector into chart data. Rows are visited in table order,
 * and each picked row becomes one category, keyed by the text of the property chosen in the
 * category-type combo. Its value is a list with one entry per chosen series column, labelled with
 * that column's header with the HTML removed. It relies on the table, selector and combo fields
 * inherited from TPitifulChartModule.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.data.ChartData;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TZbZestSpChart extends TPitifulChartModule {
	
	protected static final int MAX_FIELDS = 20; 

	public TZbZestSpChart(Table table, Class<? extends TEntity> entityType, Object[][] categories) {
		super(table, entityType, categories);
	}

	@Override
	protected Map<String, List<ChartData<Object>>> collectChartData() {
		// A linked map keeps categories in the order they are met; a later row with the same
		// category text replaces the earlier list in place.
		Map<String, List<ChartData<Object>>> chartData = new LinkedHashMap<String, List<ChartData<Object>>>();
		
		Collection<?> itemIds = (Collection<?>) categoryListBuilder.getValue();
		
		if(TObjectUtil.nullOrEmpty(itemIds))
			return chartData;
			
		// Looping over the table's ids first gives the chart the table's row order rather than the
		// selection's order, at the cost of rows × picked ids comparisons.
		for (Object itemIdTable : table.getItemIds()) {
			for (Object itemId : itemIds) {
				if(itemIdTable.equals(itemId)){
					Item item = table.getItem(itemId);
					
					String category = formatAsString(item.getItemProperty(categoryTypeCombo.getValue()).getValue());
					
					// For a cashier surname the shop name is appended, so equal surnames in two
					// shops give separate keys instead of overwriting each other.
					if(categoryTypeCombo.getValue().equals("sklepUzytkownik.nazwisko"))
						category += " " + formatAsString(item.getItemProperty("sklep.nazwa").getValue());
					
					Collection<Object> series = (Collection<Object>) serieListBuilder.getValue();
					
					if (TObjectUtil.nullOrEmpty(series))
						continue;
					
					List<ChartData<Object>> chartDataList = new ArrayList<ChartData<Object>>();
					
					for(Object serie : series) {
						Property<?> property = item.getItemProperty(serie);
						chartDataList.add(new ChartData<Object>().setValue(property.getValue()).
								setLabel((String) TObjectUtil.getValueWithoutHtml(table.getColumnHeader(serie))));
					}
					
					chartData.put(category, chartDataList);
				}
			}
			
		}

		return chartData;
	}
}
