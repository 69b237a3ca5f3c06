/*
 * Provides a lookup link that rewrites its caption from the view module's current selection.
 * Missing module or id collections leave mainCaption. An empty selection gives the single-mode or
 * multi-mode prompt, and any other mode gives an empty string. Exactly one id is shown as that
 * entity's description read from the database. Several ids give "Wybrano: " plus getValues of the
 * selected and total item counts.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.ui.UI;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TShowLookupLink;

import java.util.Collection;

public class TRomShowLookupLink extends TShowLookupLink {

    private static final long serialVersionUID = 1L;
    /**
     * Caption used for an empty selection in LOOKUP_SINGLE or VIEW_SINGLE mode.
     */
    protected String singleSelectionModeCaption;
    /**
     * Caption used for an empty selection in LOOKUP_MULTI or VIEW_MULTI mode.
     */
    protected String multiSelectionModeCaption;

    public TRomShowLookupLink(TAbstractViewModule viewModule, String ssCaption, String msCaption) {
        super(viewModule);

        singleSelectionModeCaption = ssCaption;
        multiSelectionModeCaption = msCaption;
    }

    /**
     * Called only when exactly one id is selected; it fetches that entity by the module's entity
     * type using the database of the current UI.
     */
    protected String getSelectedEntityDescription() {
        TJPADatabase db = ((TApplication) UI.getCurrent()).getDb();
        TEntity e = db.getEntity(viewModule.getEntityType(), viewModule.getSelectedIds().iterator().next());

        return e.getDescription();
    }

    protected String generateCaption(ISelectableModule selectableModule) {

        // Without a module or its id collections there is nothing to count, so the link keeps its
        // main caption.
        if (selectableModule == null || selectableModule.getAllIds() == null
                || selectableModule.getSelectedIds() == null) {
            return mainCaption;
        }
        int maximumVisibleIdsSize = 0;
        if (maximumVisibleIdsSize < selectableModule.getVisibleIds().size()) {
            maximumVisibleIdsSize = selectableModule.getVisibleIds().size();
        }
        Collection<Object> selectedIds = selectableModule.getSelectedIds();
        int selectedIdsCount = selectedIds.size();
        int allIdsCount = selectableModule.getAllItemSize();
        if (TObjectUtil.nullOrEmpty(selectedIds)) {
            switch (viewModule.getOperationMode()) {
                case LOOKUP_MULTI:
                case VIEW_MULTI:
                    return multiSelectionModeCaption;
                case LOOKUP_SINGLE:
                case VIEW_SINGLE:
                    return singleSelectionModeCaption;
            }
            return "";
        } else if (selectedIds.size() == 1) {
            return getSelectedEntityDescription();
        } else {
            // Two or more ids: the caption gives the selected count against getAllItemSize, for
            // example getValues(5, 40) after "Wybrano: ".
            return "Wybrano: " + getValues(selectedIdsCount, allIdsCount);
        }
    }
}
