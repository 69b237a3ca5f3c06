/*
 * PCM7 parameter panel for the promotions report. It follows the basket panel's pattern:
 * warehouses are chosen from a multi-select TMagazynSelectionListPCM7 behind a "Magazyny:" button.
 * Here the list is also filtered on aktywnyAsBoolean equal to TAK. The report table comes from
 * TPromocjeSpViewerPCM7.
 */
package eu.galnolix.pcraporty.pcm7.reports.promocjesp.ui;

import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.promocjesp.ui.TPromocjeSpParamPanel;
import eu.galnolix.ui.IViewModule;

public class TPromocjeSpParamPanelPCM7 extends TPromocjeSpParamPanel
{

	private static final long serialVersionUID = 1L;

	public TPromocjeSpParamPanelPCM7( TJPADatabase db, TShortcutForm.ShortcutFormMode mode)
	{
		super(db,mode);
	}
	
	@Override
	protected Component createSklepySelectionComponent()
	{
		// Delegates with the default label width so both overloads build the same selector.
		return createSklepySelectionComponent(getComponentLabelWidth());
	}
	
	@Override
	protected Component createSklepySelectionComponent(int labelWidth)
	{
		sklepy = new TMagazynSelectionListPCM7(getDb(),true);
		prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI,sklepy);
		// The filter is set after prepareSelectionList and before the button wraps the list.
		sklepy.setAktywnyFilter("aktywnyAsBoolean",TEntity.TBoolean.TAK);
		sklepyLink = new TSelectionButton(sklepy);
		return wrapParamComponent( sklepyLink,"Magazyny:",labelWidth );
	}
	
	@Override
	public Table createReportTable()
	{
		return new TPromocjeSpViewerPCM7( getDb() ).createTableOnly();
	}
	
	
}
