/*
 * Parameter form variant for the report viewer: the toolbar is hidden in both constructors, and
 * the accept button is relabelled as executing the report with its own icon.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.IViewLookupResultHandler;

import java.util.List;

/**
 * 
 * Formularz dla viewera freesql - zmiana treści buttona akcji
 *
 */
public class TFreeSqlParamValuesFormForViewer extends TFreeSqlParamValuesForm {

    private static final long serialVersionUID = 1L;

    public TFreeSqlParamValuesFormForViewer(List<TFreeSqlParamDefEditor> paramPositions, String sqlQuery, IViewLookupResultHandler handler) {
        super(paramPositions, sqlQuery, handler);
        setToolbarVisible(false);
    }

    public TFreeSqlParamValuesFormForViewer(TFreeSqlRepDef reportData, IViewLookupResultHandler handler) {
        super(reportData, handler);
        this.setToolbarVisible(false);
    }

    @Override
    protected void initComponents() {
        // Base components are built first, so acceptButton exists before its caption and icon are
        // replaced.
        super.initComponents();
        acceptButton.setCaption(TApplicationContextHelper.getMessage("execute.report"));
        acceptButton.setIcon(new ThemeResource("img/execute.png"));
    }

    /**
     * Exposes the relabelled button, since the toolbar is hidden.
     */
    public Button getAcceptButton() {
        return acceptButton;
    }
}
