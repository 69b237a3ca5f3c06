/*
 * Builds a table header context menu and carries out the chosen action on a filterable table.
 * createStandardContextMenu adds one item per TContextMenuAction, each with its own
 * TContextMenuActionLauncher holding that action and the table module. On a click, the launcher
 * reads the column property id back from the click event stored with the item. It then opens a
 * filter window, clears filters, edits the map of non-restrictive filters, or changes the sort on
 * that column.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.ui.Table;

import eu.galnolix.pcraporty.hurtownia.ui.THDViewer;
import eu.galnolix.pcutils.TContextMenuAction;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Map;

import org.vaadin.peter.contextmenu.ContextMenu;

public class TContextMenuUtil
{
    public static void createStandardContextMenu(ContextMenu tableContextMenu, IFilterableTableModule tableModule, Object event)
    {
        for (TContextMenuAction action : TContextMenuAction.values())
        {
            // The same event object is passed for every item; getPropertyId later casts the item
            // data to Table.HeaderClickEvent, so callers must pass a header click event or clicks
            // fail with a ClassCastException.
            TSimpleUtil.createContextMenuItem(tableContextMenu, action.toString(), event, new TContextMenuActionLauncher(action, tableModule), action.isSeparator(), true);
        }
    }

    public static class TContextMenuActionLauncher implements ContextMenu.ContextMenuItemClickListener
    {
        private TContextMenuAction action;
        private IFilterableTableModule filterableModule;

        public TContextMenuActionLauncher(TContextMenuAction action, IFilterableTableModule filterableModule)
        {
            this.action = action;
            this.filterableModule = filterableModule;
        }

        @Override
        public void contextMenuItemClicked(ContextMenu.ContextMenuItemClickEvent event)
        {
            // The property id is read once, before the switch, so even actions such as
            // CLEAR_ALL_FILTERS that do not use it still need valid header-event item data.
            Object propertyId = getPropertyId(event);
            switch(action)
            {
                case FILTER:
                    TAbstractViewModule.TColumnFilter filter = filterableModule.createColumnFilter(propertyId);
                    TApplication.getApp().showInSubWindow(filter);
                    break;

                case CLEAR_FILTER:
                    filterableModule.clearColumnFilter(propertyId);
                    break;

                case CLEAR_ALL_FILTERS:
                    filterableModule.clearAllColumnFilters();
                    break;

                case NON_RESTRICTIVE_FILTER:
                    Map<Object, IViewModule.IColorViewFilter> nonRestrictiveFilters = filterableModule.getNonRestrictiveFilters();
                    Object colorFilter;
                    // An existing non-restrictive filter for the column is reopened for editing
                    // rather than replaced. Otherwise a THDViewer gets its own color decorator and
                    // every other module gets the generic TColorColumnFilterDecorator, both
                    // wrapping a new column filter.
                    if(nonRestrictiveFilters.containsKey(propertyId))
                    {
                        colorFilter = (TAbstractViewModule.TColumnFilter) nonRestrictiveFilters.get(propertyId);
                    }
                    else if(filterableModule instanceof THDViewer)
                    {
                        colorFilter = new THDViewer.THDColorDecorator(filterableModule, filterableModule.createColumnFilter(propertyId));
                    }
                    else
                    {
                        colorFilter = new TAbstractViewModule.TColorColumnFilterDecorator(filterableModule, filterableModule.createColumnFilter(propertyId));
                    }
                    // Every branch above yields an object that is shown as a module, so a stored
                    // non-restrictive filter must also be an IModule or this cast fails.
                    TApplication.getApp().showInSubWindow((IModule)colorFilter);
                    break;

                case CLEAR_NON_RESTRICTIVE_FITLER:
                    nonRestrictiveFilters = filterableModule.getNonRestrictiveFilters();
                    // The map returned by the module is modified in place, and
                    // refreshNonRestrictiveFilters is called afterwards so the table reflects the
                    // removal.
                    nonRestrictiveFilters.remove(propertyId);
                    filterableModule.refreshNonRestrictiveFilters();
                    break;

                case CLEAR_ALL_NON_RESTRICTIVE_FILTER:
                    nonRestrictiveFilters = filterableModule.getNonRestrictiveFilters();
                    nonRestrictiveFilters.clear();
                    filterableModule.refreshNonRestrictiveFilters();
                    break;

                case SORT_ASC:
                    // true requests ascending order and false descending.
                    filterableModule.handleSortChange(propertyId, true);
                    break;

                case SORT_DESC:
                    filterableModule.handleSortChange(propertyId, false);
                    break;

                // Actions with no case here, such as separator entries, do nothing when clicked.
                default:
                    break;
            }
        }

        public Object getPropertyId(ContextMenu.ContextMenuItemClickEvent event)
        {
            ContextMenu.ContextMenuItem item = (ContextMenu.ContextMenuItem)event.getSource();
            Table.HeaderClickEvent headerEvent = (Table.HeaderClickEvent) item.getData();
            return headerEvent.getPropertyId();
        }
    }
}
