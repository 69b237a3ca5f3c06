/*
 * Parameter panel for the PCM7 sales-by-assortment report that adds the assortment, sale-document
 * and createMarkiWlasneComponent selectors to the inherited layouts. The view creates this panel
 * in createParamForm. The panel in turn builds a new TPCM7ViewSaleForMarket only to take its
 * table.
 */
package eu.galnolix.pcraporty.pcm7.reports.saleformarket.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.sprzedwdasort.ui.TSprzedWgAsortParamPanel;

public class TPCM7ViewSaleForMarketParamPanel extends TSprzedWgAsortParamPanel{

	private static final long serialVersionUID = 1L;
	
	public TPCM7ViewSaleForMarketParamPanel(TJPADatabase db,
			TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}

	@Override
	public Table createReportTable() {
		// The temporary view is used only for createTableOnly, so the table here is built by the
		// report view's own table code.
		return new TPCM7ViewSaleForMarket(getDb()).createTableOnly();
	}

	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
		layout.addComponent(createAsortSelectionComponent());  
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createMarkiWlasneComponent());
		return layout;
	}
		
	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		// Unlike the generation layout, the config layout also gets the period component, placed
		// before the other selectors.
		AbstractOrderedLayout layout = super.createParamLayoutForConfig();
		layout.addComponent(createPeriodComponent());
		layout.addComponent(createAsortSelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createMarkiWlasneComponent());
		
		
		return layout;
	}

}
