/*
 * Parameter panel for the PCM7 basket report. It replaces the inherited shop selector with a
 * TMagazynSelectionListPCM7 in multi-select view mode, opened from a TSelectionButton labelled
 * "Magazyny:". It builds its report table from TPCM7ViewBasketReport and its captions from the
 * basketpcm7.report message. The two layout overrides return the parent layouts unchanged.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.koszyki.ui.TKoszykiParamPanel;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IViewModule;

public class TPCM7ViewBasketReportParamPanel extends TKoszykiParamPanel
{

	private static final long serialVersionUID = 1L;

	public TPCM7ViewBasketReportParamPanel( TJPADatabase db, TShortcutForm.ShortcutFormMode mode)
	{
		super(db,mode);
	}
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration()
	{
		AbstractOrderedLayout result = super.createLeftLayoutForGeneration();
		return result;
	}

	@Override
	protected AbstractOrderedLayout createParamLayoutForConfig()
	{
		AbstractOrderedLayout result = super.createParamLayoutForConfig();
		return result;
	}
	
	@Override
	public Table createReportTable() {
		return new TPCM7ViewBasketReport( getDb() ).createTableOnly();
	}
	
	@Override
	protected Component createSklepySelectionComponent()
	{
		// The no-argument form delegates with the panel's standard label width, so both entry
		// points build the same component.
		return createSklepySelectionComponent(getComponentLabelWidth());
	}
	
	@Override
	protected Component createSklepySelectionComponent(int labelWidth)
	{
		// Fills the inherited sklepy and sklepyLink fields. The list is prepared before the button
		// is built over it, and the button, not the list, is what gets wrapped with the label.
		sklepy = new TMagazynSelectionListPCM7(getDb(),true);
		prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI,sklepy);
		sklepyLink = new TSelectionButton(sklepy);
		return wrapParamComponent( sklepyLink,"Magazyny:",labelWidth );
	}
	
	@Override
	public String getWindowCaption() {
		// Work modes other than Config and Schedule give an empty caption.
		switch (getWorkMode()) {
			case Config:
				return TApplicationContextHelper.getMessage("basketpcm7.report") + " - skrót";
			case Schedule:
				return TApplicationContextHelper.getMessage("basketpcm7.report") + " - harmonogram wykonania";
			default:
				return "";
		}
	}	
}
