/*
 * Shows a chart of a table's data through TPitifulChartModule, taking the captions for the table's
 * properties from the container's headers.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.IGeneralContainer;
import eu.galnolix.pcraporty.chart.ui.ChartCreator;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;

public class TFreeSqlReportChartPanel extends TPitifulChartModule
{


    protected IGeneralContainer container;
    protected ChartCreator.IDrillDownListener   drillDownListener;

    public TFreeSqlReportChartPanel(Table table, IGeneralContainer a_container) {
		super(table);
        this.container    = a_container;
        // The layouts are built after the container is set.
        this.paramsLayout = createParamsLayout();
        this.chartLayout  = createChartLayout();
    }


	@Override
	protected String getCaptionForProperty(Object propertyId)
	{
		// Captions come from the container's headers, not from the raw property ids.
		return container.getHeaderForProperty(propertyId);
	}
}
