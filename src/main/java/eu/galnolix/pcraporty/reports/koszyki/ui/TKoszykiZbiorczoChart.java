/*
 * Chart module for the summary basket report that adds no behaviour of its own; both constructors
 * pass their arguments straight to TPitifulChartModule.
 */
package eu.galnolix.pcraporty.reports.koszyki.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;

public class TKoszykiZbiorczoChart extends TPitifulChartModule
{
	public TKoszykiZbiorczoChart( Table table , Class< ? extends TEntity > entityType , Object[][ ] categories )
	{
		super( table , entityType , categories );
	}

	public TKoszykiZbiorczoChart( Table table )
	{
		super( table );
	}
}
