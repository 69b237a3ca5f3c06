/*
 * Builds the parameter panel for the SprzedazPromocyjna report by reusing TPromocjeZakParamPanel
 * with TPromocjeSpParam as its parameter type. The overrides fill hooks declared by the parent:
 * default parameters, the TPromocjeSpPoz row entity, the report type, the result table and the
 * window caption. Two layout methods stack the selection components in one vertical column. The
 * configuration layout starts with the period component, while the generation layout leaves the
 * period out.
 */
package eu.galnolix.pcraporty.reports.promocjesp.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpParam;
import eu.galnolix.pcraporty.reports.promocjesp.data.TPromocjeSpPoz;
import eu.galnolix.pcraporty.reports.promocjezak.ui.TPromocjeZakParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public class TPromocjeSpParamPanel extends TPromocjeZakParamPanel<TPromocjeSpParam> {
	private static final long serialVersionUID = 1L;

	public TPromocjeSpParamPanel(TJPADatabase db,
			TShortcutForm.ShortcutFormMode typFormularza) {
		super(db, typFormularza);
	}

	@Override
	public TPromocjeSpParam createDefaultParams() {
		return new TPromocjeSpParam().getDefault();
	}

	@Override
	public Class<? extends TEntity> getTableEntityType() {
		return TPromocjeSpPoz.class;
	}

	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.SprzedazPromocyjna;
	}

	@Override
	public Table createReportTable() {
		// The viewer is created only to get its table definition, so the column setup lives in
		// TPromocjeSpViewer alone, and the viewer instance is not kept.
		return new TPromocjeSpViewer(getDb()).createTableOnly();
	}
	
	@Override
	public String getWindowCaption() {
		return TApplicationContextHelper.getMessage("sale.promotion");
	}
	

	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		// The configuration layout gets margins, the "pcm-small-margin" style and an undefined
		// size, so it shrinks to its components. The generation layout further down gets none of
		// these.
		VerticalLayout leftLayout = new VerticalLayout();
		leftLayout.setSpacing(true);
		leftLayout.setMargin(true);
		leftLayout.setStyleName("pcm-small-margin");
		leftLayout.setSizeUndefined();
		// The period comes first here. The generation layout starts with the promotion component
		// instead.
		leftLayout.addComponent(createPeriodComponent());
		leftLayout.addComponent(createPromotionSelectionComponent());
		leftLayout.addComponent(createSklepySelectionComponent());
		leftLayout.addComponent(createTowarSelectionComponent());
		leftLayout.addComponent(createSaleDocSelectionComponent());
		leftLayout.addComponent(createMarzaComponent());
		leftLayout.addComponent(createColumnSelectionComponent());
		
		return leftLayout;
	}
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		// Same component order as the configuration layout, minus the period component, and only
		// spacing is set.
		VerticalLayout leftLayout = new VerticalLayout();
		leftLayout.setSpacing(true);
		leftLayout.addComponent(createPromotionSelectionComponent());
		leftLayout.addComponent(createSklepySelectionComponent());
		leftLayout.addComponent(createTowarSelectionComponent());
		leftLayout.addComponent(createSaleDocSelectionComponent());
		leftLayout.addComponent(createMarzaComponent());
		leftLayout.addComponent(createColumnSelectionComponent());
		
		return leftLayout;
	}
	
}
