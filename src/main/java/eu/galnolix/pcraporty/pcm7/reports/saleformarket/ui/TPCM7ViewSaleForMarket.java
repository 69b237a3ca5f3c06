/*
 * Report view for PCM7 sales by assortment that plugs PCM7 pieces into the inherited
 * TSprzedWgAsortViewer: its engine, its parameter panel and a chart keyed on assortment name. The
 * market hooks are overridden with empty bodies, so no market execute parameter and no market
 * column settings are added.
 */
package eu.galnolix.pcraporty.pcm7.reports.saleformarket.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.chart.ui.TPitifulChartModule;
import eu.galnolix.pcraporty.pcm7.reports.saleformarket.data.TPCM7SaleForMarketEngine;
import eu.galnolix.pcraporty.reports.general.data.IReportEngine;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsort;
import eu.galnolix.pcraporty.reports.sprzedwdasort.data.TSprzedWgAsortParam;
import eu.galnolix.pcraporty.reports.sprzedwdasort.ui.TSprzedWgAsortParamPanel;
import eu.galnolix.pcraporty.reports.sprzedwdasort.ui.TSprzedWgAsortViewer;
import eu.galnolix.pcutils.TMapBuilder;

public class TPCM7ViewSaleForMarket extends TSprzedWgAsortViewer {

	private static final long serialVersionUID = 1L;

	public TPCM7ViewSaleForMarket(TJPADatabase db) {
		super(db);

	}

	@Override
	public TPitifulChartModule createPitifulChartModule() {
		// Builds the chart over this view's own table and entity type, and registers this view as
		// the chart's refresh listener.
		TPitifulChartModule panel = new TPitifulChartModule(getTable(),
				getEntityType(), getChartCategories());
		panel.setRefreshListener(this);
		return panel;
	}

	@Override
	protected Object[][] getChartCategories() {
		// Defines a single chart category: the property path asort.nazwa, shown under the label
		// Asortyment.
		return new Object[][] { { "asort.nazwa","Asortyment" } };
	}

	@Override
	protected void addMarketExecuteParam(TMapBuilder<String, Object> builder) {
		// don't need any

	}

	@Override
	protected TSprzedWgAsortParamPanel createParamForm(TShortcutForm.ShortcutFormMode mode) {
		return new TPCM7ViewSaleForMarketParamPanel(getDb(), mode);
	}
	
	@Override
	protected void setMarketColumnParams() {
		//Nothing
	}

	@Override
	protected IReportEngine<TSprzedWgAsort, TSprzedWgAsortParam> createEngine() {
		// Each call creates a new PCM7 engine bound to the view's database.
		return new TPCM7SaleForMarketEngine(getDb());
	}


}
