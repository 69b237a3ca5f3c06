/*
 * Variant of the parameter lookup used to start a report run: it hides the toolbar and turns the
 * accept button into an execute button with an icon. It makes that button public through a getter,
 * and the query preparation is inherited unchanged.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IViewLookupResultHandler;

import java.util.List;

public class TViewParam extends TViewParamLookup {
    private static final long serialVersionUID = 1L;

    public TViewParam(List<TParamPosition> paramPositions, String sqlQuery, IViewLookupResultHandler handler) {
        super(paramPositions, sqlQuery, handler);
        setToolbarVisible(false);
    }
    
    public TViewParam(TFreeSQLReportData reportData, IViewLookupResultHandler handler) {
        super(reportData, handler);
        setToolbarVisible(false);
    }
    
    @Override
    protected void initComponents() {
        super.initComponents();
        // Runs after the base components exist, because it relabels the inherited accept button.
        acceptButton.setCaption(TApplicationContextHelper.getMessage("execute.report"));
        acceptButton.setIcon(new ThemeResource("img/execute.png"));
    }
    
    public Button getAcceptButton() {
        return acceptButton;
    }
}
