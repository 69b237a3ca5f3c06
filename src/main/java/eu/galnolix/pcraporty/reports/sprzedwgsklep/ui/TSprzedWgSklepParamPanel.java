/*
 * Parameter form for the sales-by-shop report, reusing the TZbZestSp parameter panel and its
 * selection components. It supplies a caption for each work mode and the preview table columns. It
 * lays out shop, sale document and column pickers, adding the period picker only in the config
 * layout. Its default parameters preselect the sale document types that the engine later turns
 * into its document type filter.
 */
package eu.galnolix.pcraporty.reports.sprzedwgsklep.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zbzestsp.data.TZbZestSpParam;
import eu.galnolix.pcraporty.reports.zbzestsp.ui.TZbZestSpParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TEntityIdsSelectionMode;

public class TSprzedWgSklepParamPanel extends TZbZestSpParamPanel {
	private static final long serialVersionUID = 1L;
	
	/** Konstruktor klasy */
	public TSprzedWgSklepParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}
	
	/**
	 * Only Config and Schedule modes get a caption. Any other mode yields an empty string.
	 */
	@Override
	public String getWindowCaption() {
		switch (getWorkMode()) {
			case Config:
				return TApplicationContextHelper.getMessage("sale.summary") + " - skrót";
			case Schedule:
				return TApplicationContextHelper.getMessage("sale.summary") + " - harmonogram wykonania";
			default:
				return "";
		}
	}
	
	/**
	 * Borrows the column setup of a fresh viewer, so the preview table matches the report viewer's
	 * columns.
	 */
	@Override
	protected Table createReportTable() {
		return new TSprzedWgSklepViewer(getDb()).createTableOnly();
	}
	
	@Override
	public TTypRaportu getTypRaportu() {
		return TTypRaportu.SprzedazWgSklepow;
	}

	@Override
	protected void adjustColumnSelection() {
		//empty method
	}

	/**
	 * The generation layout has no period picker, unlike createParamLayoutForConfig.
	 */
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createColumnSelectionComponent());
		return layout;
	}

	/**
	 * The right-hand side is left as an empty spaced layout.
	 */
	@Override
	protected AbstractOrderedLayout createRightLayoutForGeneration() {
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		return layout;
	}

	/**
	 * The config layout puts the period picker first, ahead of the same three pickers used for
	 * generation.
	 */
	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig() {
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.setMargin(true);
		layout.setStyleName("pcm-small-margin");
		layout.setSizeUndefined();
		layout.addComponent(createPeriodComponent());
		layout.addComponent(createSklepySelectionComponent());
		layout.addComponent(createSaleDocSelectionComponent());
		layout.addComponent(createColumnSelectionComponent());
		return layout;
	}
	
	/**
	 * Starts from the generic defaults, then switches document type selection to OTHER with the
	 * default sale document type ids. These ids become the engine's ?9 list.
	 */
	@Override
	 public TZbZestSpParam createDefaultParams()
	  {
	    TZbZestSpParam p = new TZbZestSpParam().getDefault();
	    p.setSprzedTypDokChooseMode(TEntityIdsSelectionMode.OTHER.getValue());
	    p.setSprzedTypDokIds(readDefaultSprzedTypDok());
	    return p;
	  }
}
