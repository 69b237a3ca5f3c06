/*
 * Chart module whose column captions come from the container's header text instead of raw property
 * ids. The constructor stores the container before building the params and chart layouts, so a
 * caption lookup made while they are built finds it set.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.IGeneralContainer;
import eu.galnolix.pcraporty.chart.ui.ChartCreator;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;

public class TFreeSQLChartPanel extends TPitifulChartModule {

	protected IGeneralContainer container;

	protected ChartCreator.IDrillDownListener drillDownListener;

	public TFreeSQLChartPanel(Table table, IGeneralContainer container) {
		super(table);
		this.container = container;

		paramsLayout = createParamsLayout();
		chartLayout = createChartLayout();
	}

	@Override
	protected String getCaptionForProperty(Object propertyId) {
		return container.getHeaderForProperty(propertyId);
	}
}
