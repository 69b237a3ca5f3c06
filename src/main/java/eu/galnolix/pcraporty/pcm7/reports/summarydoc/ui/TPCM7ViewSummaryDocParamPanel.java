/*
 * Parameter panel for the PCM7 document summary that keeps the parent's layouts but swaps the
 * store picker for a PCM7 warehouse multi-select list. Its report table comes from a fresh viewer,
 * so the columns match what the viewer shows.
 */
package eu.galnolix.pcraporty.pcm7.reports.summarydoc.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TMagazynSelectionListPCM7;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionButton;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zestdok.ui.TZestDokParamPanel;
import eu.galnolix.ui.IViewModule;

public class TPCM7ViewSummaryDocParamPanel extends TZestDokParamPanel {

    private static final long serialVersionUID = 1L;

    public TPCM7ViewSummaryDocParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }
    
    @Override
    public Table createReportTable() {
        // A new viewer is built only to borrow its table, which includes the warehouse column set
        // up there.
        return new TPCM7ViewSummaryDoc(getDb()).createTableOnly();
    }    
    
    /**
     * The layout hooks below return the parent's layouts unchanged.
     */
    @Override
    protected AbstractOrderedLayout createLeftLayoutForGeneration() {
        AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
        return layout;
    }

    @Override
    protected AbstractOrderedLayout createRightLayoutForGeneration() {
        AbstractOrderedLayout layout = super.createRightLayoutForGeneration();
        return layout;
    }    

    @Override
    protected AbstractOrderedLayout createParamLayoutForConfig() {
        AbstractOrderedLayout layout = super.createParamLayoutForConfig();
        return layout;
    }

    @Override
    protected Component createSklepySelectionComponent() {
        // Uses the panel's default label width.
        return createSklepySelectionComponent(getComponentLabelWidth());
    }
    
    @Override
    protected Component createSklepySelectionComponent(int labelWidth) {
        // Assigns the inherited sklepy field, so code reading it afterwards sees the warehouse
        // list.
        sklepy = new TMagazynSelectionListPCM7(getDb(), true);
        // The list is prepared for multi-selection before the button wraps it.
        prepareSelectionList(IViewModule.OperationMode.VIEW_MULTI, sklepy);
        sklepyLink = new TSelectionButton(sklepy);
        return wrapParamComponent(sklepyLink, "Magazyny:", labelWidth);
    }
    
}
