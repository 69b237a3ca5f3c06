/*
 * Provides a lookup link whose caption summarises what is selected in its view module. With no
 * module or no id collections it keeps the main caption. With nothing selected it shows the prompt
 * for single or multi selection mode. With one id it shows that entity's description loaded from
 * the database, and with more ids it shows "Wybrano: " followed by getValues of the selected and
 * total counts.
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

public class TRomSelectionButton extends TShowLookupLink {

    private static final long serialVersionUID = 1L;
    /**
     * Prompt shown when nothing is selected and the module works in LOOKUP_SINGLE or VIEW_SINGLE
     * mode.
     */
    protected String singleSelectionModeCaption;
    /**
     * Prompt shown when nothing is selected and the module works in LOOKUP_MULTI or VIEW_MULTI
     * mode.
     */
    protected String multiSelectionModeCaption;

    public TRomSelectionButton(TAbstractViewModule viewModule, String ssCaption, String msCaption) {
        super(viewModule);

        singleSelectionModeCaption = ssCaption;
        multiSelectionModeCaption = msCaption;
    }

    /**
     * Needs at least one selected id; it loads the entity of the module's type for the first id
     * through the current UI's database.
     */
    protected String getSelectedEntityDescription() {
        TJPADatabase db = ((TApplication) UI.getCurrent()).getDb();
        TEntity e = db.getEntity(viewModule.getEntityType(), viewModule.getSelectedIds().iterator().next());

        return e.getDescription();
    }

    protected String generateCaption(ISelectableModule selectableModule) {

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
        // Empty selection: the prompt depends on the operation mode, and any other mode yields an
        // empty caption.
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
            // For example, 3 selected out of 20 gives "Wybrano: " followed by getValues(3, 20).
            return "Wybrano: " + getValues(selectedIdsCount, allIdsCount);
        }
    }
}
