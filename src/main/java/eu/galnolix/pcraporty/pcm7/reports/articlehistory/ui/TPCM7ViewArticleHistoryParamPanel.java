/*
 * Parameter panel for the PCM7 article-history report. It builds its report table from a new
 * TPCM7ViewArticleHistory and reports that viewer's row entity class. It also swaps the base shop
 * selector for a multi-select list of active warehouses. The no-argument
 * createSklepySelectionComponent forwards the panel's label width to the int overload. That
 * overload fills the inherited sklepy and sklepyLink fields and returns the wrapped selector.
 */
package eu.galnolix.pcraporty.pcm7.reports.articlehistory.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.IFilterChangeListener;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.pcm7.reports.articlehistory.data.TPCM7HistoriaTowaruPoz;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.historiatow.data.THistoriaTowaruParam;
import eu.galnolix.pcraporty.reports.historiatow.ui.THistoriaTowaruParamPanel;
import eu.galnolix.ui.IViewModule;

public class TPCM7ViewArticleHistoryParamPanel extends THistoriaTowaruParamPanel{

	private static final long serialVersionUID = 1L;


	public TPCM7ViewArticleHistoryParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
		super(db, mode);
	}

	/**
	 * TPCM7ViewArticleHistory passes itself as filterChangeListener, and the base panel receives
	 * it.
	 */
	public TPCM7ViewArticleHistoryParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode, IFilterChangeListener filterChangeListener) {
		super(db, mode, filterChangeListener);
	}
	
	@Override
	public Table createReportTable() {
		// Each call builds a fresh viewer on the panel's database and keeps only its table, so the
		// table's columns and ordering come from that viewer's constructor.
		return new TPCM7ViewArticleHistory(getDb()).createTableOnly(); 
	}

	@Override
	public Class<? extends TEntity> getTableEntityType() {
		// This must name the same entity the viewer's constructor passes to its base class.
		return TPCM7HistoriaTowaruPoz.class;
	}
	
	@Override
	protected AbstractOrderedLayout createLeftLayoutForGeneration() {
		AbstractOrderedLayout return_ = super.createLeftLayoutForGeneration();
		
		return return_;
	}
	
	
	@Override
	protected
	AbstractOrderedLayout createParamLayoutForConfig() {
		AbstractOrderedLayout return_ = super.createParamLayoutForConfig();
		
		
		return return_;
	}
	
	@Override
	protected 
    Component createSklepySelectionComponent(){
		// Forwards to the int overload with the panel's standard label width.
		return createSklepySelectionComponent(getComponentLabelWidth());
    }
	
	@Override
    protected
    Component createSklepySelectionComponent(int labelWidth){
    	// Assigns the inherited sklepy field, replacing the list the base panel would use with a
    	// PCM7 warehouse list.
    	sklepy = new TMagazynSelectionListPCM7(getDb(), true);
    	// VIEW_MULTI mode lets several warehouses be picked at once.
    	prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy); 
    	// Only entries whose aktywnyAsBoolean equals TAK are offered.
    	sklepy.setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
        // The selection button wraps the list and is the component placed in the layout, labeled
        // "Magazyny:".
        sklepyLink = new TSelectionButton(sklepy);
        
        
        return wrapParamComponent(sklepyLink, "Magazyny:", labelWidth);
    
    }
	
	
	
	
	
	@Override
	public void loadFromRaportParams(THistoriaTowaruParam raportParam) {
		super.loadFromRaportParams(raportParam);
		
	}
}
