/*
 * Contract of a module whose rows can be picked. It reports all, visible and selected ids and
 * takes a selection back. It notifies the registered ISelectionResultHandler when the user accepts
 * or cancels, for example after showInModalWindow.
 */
package eu.galnolix.ui;

import java.io.Serializable;
import java.util.Collection;

/**
 * A module from which the user selects ids (all, only active or some).
 */
public interface ISelectableModule extends Serializable {

    @SuppressWarnings("rawtypes")
    Collection getAllIds();

    int getAllItemSize();

    @SuppressWarnings("rawtypes")
    Collection getVisibleIds();

    @SuppressWarnings("rawtypes")
    Collection getSelectedIds();

    @SuppressWarnings("rawtypes")
    Collection getSelectedOrAllIds();

    void setSelectedIds(Collection<?> ids);

    String getCurrentSelectionDescription();

    TEntityIdsSelectionMode getCurrentSelectionMode();

    void setAppriopriateSelection(TEntityIdsSelectionMode selectionMode, Collection<?> itemIds);

    void resetSelection();

    void showInModalWindow();

    void setSelectionResultHandler(ISelectionResultHandler handler);

    interface ISelectionResultHandler extends Serializable {
        void handleSelectionAccept(ISelectableModule m);

        void handleSelectionCancel(ISelectableModule m);
    }
}
