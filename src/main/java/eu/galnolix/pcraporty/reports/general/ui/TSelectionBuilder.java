/*
 * A two-column list builder for picking ids from items loaded from id/caption items, from a
 * table's visible columns or from a map, and sized to fit its captions and its item count. The
 * component's value is the selection, a collection of ids. The getters read it back, and a null or
 * empty value means either nothing or all, depending on the method. showInModalWindow saves the
 * current value and shows the builder inside a lookup in a sub-window. Accept and cancel go to the
 * registered selection result handler, and cancel first restores the saved value.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ICustomLookupResultHandler;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.vaadin.tepi.listbuilder.ListBuilder;

public class TSelectionBuilder extends ListBuilder implements ISelectableModule
{

    private static final long serialVersionUID = 1L;
    /**
     * This is the value captured when the window opens. handleCancelSelection restores it, so a
     * cancelled edit leaves the selection as it was.
     */
    private Object lastSelectedIds;
    private String windowCaption;
    private ISelectionResultHandler selectionResultHandler;

    public TSelectionBuilder(String wCaption)
    {
        windowCaption = wCaption;
        setNullSelectionAllowed(true);
        setLeftColumnCaption("Dostępne:");
        setRightColumnCaption("Wybrane:");
    }

    /**
     * Each item's id becomes an option and its caption the displayed text. A null or empty
     * iterable changes nothing, so sizing and preselection are skipped too.
     */
    public void setSelectableItems(Iterable<? extends TSimpleUtil.IItem> items)
    {
        if (!TObjectUtil.nullOrEmpty(items))
        {
            for (TSimpleUtil.IItem item : items)
            {
                addItem(item.getId());
                setItemCaption(item.getId(), item.getCaption());
            }

            fitWidthToLongestItemCaption();
            fitHeightToItemsCount();
            // Preselects every item id now in the builder, including any that were added by an
            // earlier call.
            setValue(getItemIds());
        }
    }

    /**
     * Offers every visible table column as an item, captioned by the entity's tooltip or header.
     * Only the columns that are not collapsed are preselected. This overload has no empty check,
     * so an empty column list still resets the size and sets an empty selection.
     */
    public void setSelectableItems(Table table, Class<? extends TEntity> entityClass)
    {
        Collection<Object> visibleColumns = new ArrayList<Object>();
        for (Object propertyId : table.getVisibleColumns())
        {
            addItem(propertyId);
            setItemCaption(propertyId, TSimpleUtil.getTooltipOrHeader(entityClass, propertyId));
            if (!table.isColumnCollapsed(propertyId))
            {
                visibleColumns.add(propertyId);
            }
        }

        fitWidthToLongestItemCaption();
        fitHeightToItemsCount();
        setValue(visibleColumns);

    }

    /**
     * Map keys become item ids and the mapped strings their captions, and afterwards all keys are
     * selected. A null or empty map does nothing.
     */
    public void setSelectableItems(Map<?, String> data)
    {
        if (!TObjectUtil.nullOrEmpty(data))
        {
            for (Object key : data.keySet())
            {
                addItem(key);
                setItemCaption(key, data.get(key));
            }

            fitWidthToLongestItemCaption();
            fitHeightToItemsCount();
            setValue(getItemIds());
        }
    }

    /**
     * The width in em is the longest caption length, clamped, plus 10. Lengths under 15 become 15
     * and lengths over 40 become 50. For example, a longest caption of 12 characters gives 25em,
     * 30 gives 40em and 45 gives 60em. A null caption counts as length 0.
     */
    public void fitWidthToLongestItemCaption()
    {
        int longestItemLength = 0;

        for (Object itemId : getItemIds())
        {
            int actualItemLength = ((getItemCaption(itemId) != null) ? getItemCaption(itemId).length() : 0);

            if (actualItemLength > longestItemLength)
            {
                longestItemLength = actualItemLength;
            }
        }

        if (longestItemLength < 15)
        {
            longestItemLength = 15;
        }
        if (longestItemLength > 40)
        {
            longestItemLength = 50;
        }
        setWidth(longestItemLength + 10, Sizeable.Unit.EM);

    }

    /**
     * Up to 20 items gives 320px and more than 20 gives 450px. With no items the height is left
     * unchanged.
     */
    public void fitHeightToItemsCount()
    {
        if (!TObjectUtil.nullOrEmpty(getItemIds()))
        {
            if (getItemIds().size() <= 20)
            {
                setHeight("320px");
            }
            else if (getItemIds().size() >= 20)
            {
                setHeight("450px");
            }
        }

    }

    public void setWindowCaption(String s)
    {
        windowCaption = s;
    }

    /**
     * A null value comes back as a new empty set, so callers can take size() or iterate without a
     * null check.
     */
    public Collection<?> getSelectedIds()
    {
        if (getValue() == null)
        {
            return new HashSet<Object>();
        }
        return (Collection<?>) getValue();
    }

    public Collection<?> getAllIds()
    {
        return getItemIds();
    }

    /**
     * A null or empty selection is read as every item id.
     */
    public Collection<?> getSelectedOrAllIds()
    {
        if (TObjectUtil.nullOrEmpty(getValue()))
        {
            return getItemIds();
        }
        return (Collection<?>) getValue();
    }

    /**
     * Follows the same rule as getSelectedOrAllIds: with no selection, all item ids are returned.
     */
    public Collection<?> getSelectedOrVisibleIds()
    {
        if (TObjectUtil.nullOrEmpty(getValue()))
        {
            return getItemIds();
        }
        return (Collection<?>) getValue();
    }

    public Collection<?> getVisibleIds()
    {
        return getItemIds();
    }

    /**
     * A null or empty selection gives false. Otherwise the result is whether the selection contains
     * every item id.
     */
    public boolean isAllChoosen()
    {
        if (TObjectUtil.nullOrEmpty(getValue()))
        {
            return false;
        }
        return ((Collection<?>) getValue()).containsAll(getItemIds());
    }

    /**
     * Gives 0 when the item id collection is null or empty, and its size otherwise.
     */
    public int getAllItemSize()
    {
        if (TObjectUtil.nullOrEmpty(getItemIds()))
        {
            return 0;
        }
        return getItemIds().size();
    }

    public void clearSelection()
    {
        setValue(null);
    }

    public void setSelectedIds(Collection<?> ids)
    {
        setValue(ids);
    }

    public String getAllAfectedName()
    {
        return "";
    }

    public String getAllAfectedAltName()
    {
        return "";
    }

    public String getWindowCaption()
    {
        return windowCaption;
    }

    @SuppressWarnings("serial")
    public void showInModalWindow()
    {
        // Saved before the window opens, so cancelling can roll back whatever the user moved
        // between the columns.
        lastSelectedIds = getValue();
        TListBuilderWrapper lbw = new TListBuilderWrapper(this);
        lbw.setResultHandler(new ICustomLookupResultHandler()
        {

            public void handleCustomLookupAccept(TAbstractLookup m)
            {
                handleAcceptSelection();
            }

            public void handleCustomLookupCancel(TAbstractLookup m)
            {
                handleCancelSelection();
            }
        });
        TApplication.getApp().showInSubWindow(lbw, false, false);
    }

    /**
     * The cases are checked in order. A single selected id shows its caption. A count equal to the
     * item count shows the all text. Otherwise it shows a count, so 3 of 10 gives "Wybrano: 3 z
     * 10". With no items and no selection both sizes are 0, so the all text is shown.
     */
    public String getCurrentSelectionDescription()
    {
        Collection<?> value = getSelectedIds();
        if (value.size() == 1)
        {
            return "Wybrano: " + getItemCaption(value.iterator().next());
        }
        else if (value.size() == getItemIds().size())
        {
            return "Wybrano: Wszystkie";
        }
        else
        {
            return "Wybrano: " + value.size() + " z " + getItemIds().size();
        }
    }

    public TEntityIdsSelectionMode getCurrentSelectionMode()
    {
        return TEntityIdsSelectionMode.OTHER;
    }

    /**
     * ACTIVE and OTHER both apply the given ids, while ALL ignores them and selects every item id.
     * A null mode makes the enum switch throw NullPointerException.
     */
    public void setAppriopriateSelection(TEntityIdsSelectionMode selectionMode, Collection<?> itemIds)
    {
        switch (selectionMode)
        {
            case ACTIVE:
                setValue(itemIds);
                break;
            case ALL:
                setValue(getItemIds());
                break;
            case OTHER:
                setValue(itemIds);
                break;
        }

    }

    protected void handleAcceptSelection()
    {
        if (selectionResultHandler != null)
        {
            selectionResultHandler.handleSelectionAccept(this);
        }
    }

    protected void handleCancelSelection()
    {
        // The value is restored before the handler is notified, so the handler already reads the
        // pre-window selection.
        setValue(lastSelectedIds);
        if (selectionResultHandler != null)
        {
            selectionResultHandler.handleSelectionCancel(this);
        }
    }

    /**
     * Adapts the builder to the lookup window: the main content is a vertical layout holding the
     * builder, and the window title comes from the builder's window caption.
     */
    private class TListBuilderWrapper extends TAbstractLookup
    {

        private static final long serialVersionUID = 1L;
        private TSelectionBuilder listBuilder;

        public TListBuilderWrapper(TSelectionBuilder listBuilder)
        {
            this.listBuilder = listBuilder;
        }

        public AbstractOrderedLayout createMainContent()
        {
            VerticalLayout vL = new VerticalLayout();
            vL.addComponent(listBuilder);
            return vL;
        }

        @Override
        public void handleAccept(Button.ClickEvent event)
        {
            closeWindow();
            super.handleAccept(event);
        }

        public String getCaption()
        {
            return listBuilder.getWindowCaption();
        }
    }

    public void setSelectionResultHandler(ISelectionResultHandler h)
    {
        selectionResultHandler = h;
    }

    /**
     * Clears the selection to null, which the selection getters treat as empty.
     */
    @Override
    public void resetSelection()
    {
        clearSelection();
    }
}
