/*
 * Parameter panel for the makro purchase report. It appends assortment, sales-document,
 * purchase-document and column selectors to the layouts the base panel builds. The config layout
 * also gets a period selector before them. createReportTable builds a TPCM7ViewPurchaseMakro to
 * get its table.
 */
package eu.galnolix.pcraporty.pcm7.reports.purchasemakro.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcraporty.reports.zakwgasort.ui.TZakupyWgAsortParamPanel;

public class TPCM7ViewPurchaseMakroParamPanel extends TZakupyWgAsortParamPanel {

    private static final long serialVersionUID = 1L;

    public TPCM7ViewPurchaseMakroParamPanel(TJPADatabase db, TShortcutForm.ShortcutFormMode mode) {
        super(db, mode);
    }

    @Override
    public Table createReportTable() {
        return new TPCM7ViewPurchaseMakro(getDb()).createTableOnly();
    }

    @Override
    protected AbstractOrderedLayout createLeftLayoutForGeneration() {
        // The selectors are appended after whatever the base layout already holds, in this order.
        AbstractOrderedLayout layout = super.createLeftLayoutForGeneration();
        layout.addComponent(createAsortSelectionComponent());
        layout.addComponent(createSaleDocSelectionComponent());
        layout.addComponent(createPurchaseDocSelectionComponent());
        layout.addComponent(createColumnSelectionComponent());
        return layout;
    }

    @Override
    protected AbstractOrderedLayout createParamLayoutForConfig() {
        AbstractOrderedLayout layout = super.createParamLayoutForConfig();
        // Only the config layout adds a period selector here; the generation layout does not add
        // one in this class.
        layout.addComponent(createPeriodComponent());
        layout.addComponent(createAsortSelectionComponent());
        layout.addComponent(createSaleDocSelectionComponent());
        layout.addComponent(createPurchaseDocSelectionComponent());
        layout.addComponent(createColumnSelectionComponent());
        return layout;
    }
}
