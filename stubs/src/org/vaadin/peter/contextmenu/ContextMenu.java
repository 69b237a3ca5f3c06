// Stand-in for the ContextMenu add-on: built from core Vaadin only. The menu items are shown as
// buttons in a small popup Window at the given position (a right click on the component it is set
// on opens it); a click on an item fires the item's and the menu's click listeners.
package org.vaadin.peter.contextmenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.LayoutEvents;
import com.vaadin.server.Resource;
import com.vaadin.shared.MouseEventDetails.MouseButton;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

public class ContextMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
    private final List<ContextMenuItemClickListener> listeners = new ArrayList<ContextMenuItemClickListener>();
    private boolean hideAutomatically = true;
    private boolean openAutomatically = true;
    private Window popup;

    public ContextMenuItem addItem(String caption) {
        return addItem(caption, null);
    }

    public ContextMenuItem addItem(String caption, Resource icon) {
        ContextMenuItem item = new ContextMenuItem(this, caption, icon);
        items.add(item);
        return item;
    }

    public void removeAllItems() {
        items.clear();
    }

    public void addItemClickListener(ContextMenuItemClickListener listener) {
        listeners.add(listener);
    }

    /** When set, the menu closes after an item is clicked. */
    public void setHideAutomatically(boolean hideAutomatically) {
        this.hideAutomatically = hideAutomatically;
    }

    /** When set, a right click on the component given to setAsContextMenuOf opens the menu. */
    public void setOpenAutomatically(boolean openAutomatically) {
        this.openAutomatically = openAutomatically;
    }

    /** Opens the menu on right clicks on a layout or on the rows of a table. */
    public void setAsContextMenuOf(AbstractComponent component) {
        // Any other component gets no listener, so the menu can never open from it; the add-on
        // opens its menu on right clicks on any component it is set on.
        if (component instanceof LayoutEvents.LayoutClickNotifier) {
            ((LayoutEvents.LayoutClickNotifier) component).addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                    if (openAutomatically && event.getButton() == MouseButton.RIGHT) {
                        open(event.getClientX(), event.getClientY());
                    }
                }
            });
        }
        if (component instanceof ItemClickEvent.ItemClickNotifier) {
            ((ItemClickEvent.ItemClickNotifier) component).addItemClickListener(new ItemClickEvent.ItemClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void itemClick(ItemClickEvent event) {
                    if (openAutomatically && event.getButton() == MouseButton.RIGHT) {
                        open(event.getClientX(), event.getClientY());
                    }
                }
            });
        }
    }

    public void open(int x, int y) {
        hide();
        if (items.isEmpty()) {
            return;
        }
        // A click outside this window does not close it; only an item click with hideAutomatically
        // set, hide(), a new open() or the window's close button does, while the add-on's menu
        // hides on a click elsewhere.
        popup = new Window();
        popup.setResizable(false);
        popup.setSizeUndefined();
        popup.setContent(createItemsLayout(items, false));
        popup.setPositionX(x);
        popup.setPositionY(y);
        popup.addCloseListener(new Window.CloseListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void windowClose(Window.CloseEvent e) {
                if (popup == e.getWindow()) {
                    popup = null;
                }
            }
        });
        UI.getCurrent().addWindow(popup);
    }

    public void hide() {
        if (popup != null) {
            popup.close();
        }
    }

    private VerticalLayout createItemsLayout(List<ContextMenuItem> list, boolean indented) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSizeUndefined();
        layout.setMargin(indented ? new MarginInfo(false, false, false, true) : new MarginInfo(false));
        for (final ContextMenuItem item : list) {
            Button b = new Button(item.caption);
            b.setIcon(item.icon);
            b.setEnabled(item.enabled);
            b.addStyleName(ValoTheme.BUTTON_BORDERLESS);
            layout.addComponent(b);
            if (item.children.isEmpty()) {
                b.addClickListener(new Button.ClickListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        fireClick(item);
                    }
                });
            } else {
                // an item with sub items unfolds them below itself
                final VerticalLayout sub = createItemsLayout(item.children, true);
                sub.setVisible(false);
                layout.addComponent(sub);
                b.addClickListener(new Button.ClickListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        sub.setVisible(!sub.isVisible());
                    }
                });
            }
            if (item.separatorVisible) {
                layout.addComponent(new Label("<hr/>", ContentMode.HTML));
            }
        }
        return layout;
    }

    private void fireClick(ContextMenuItem item) {
        if (hideAutomatically) {
            hide();
        }
        ContextMenuItemClickEvent event = new ContextMenuItemClickEvent(item);
        for (ContextMenuItemClickListener l : new ArrayList<ContextMenuItemClickListener>(item.listeners)) {
            l.contextMenuItemClicked(event);
        }
        for (ContextMenuItemClickListener l : new ArrayList<ContextMenuItemClickListener>(listeners)) {
            l.contextMenuItemClicked(event);
        }
    }

    public static class ContextMenuItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ContextMenu menu;
        private final String caption;
        private final Resource icon;
        private final List<ContextMenuItem> children = new ArrayList<ContextMenuItem>();
        private final List<ContextMenuItemClickListener> listeners = new ArrayList<ContextMenuItemClickListener>();
        private Object data;
        private boolean enabled = true;
        private boolean separatorVisible;

        private ContextMenuItem(ContextMenu menu, String caption, Resource icon) {
            this.menu = menu;
            this.caption = caption;
            this.icon = icon;
        }

        public ContextMenuItem addItem(String caption) {
            return addItem(caption, null);
        }

        public ContextMenuItem addItem(String caption, Resource icon) {
            ContextMenuItem item = new ContextMenuItem(menu, caption, icon);
            children.add(item);
            return item;
        }

        public void addItemClickListener(ContextMenuItemClickListener listener) {
            listeners.add(listener);
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /** Shows a separator line below the item. */
        public void setSeparatorVisible(boolean separatorVisible) {
            this.separatorVisible = separatorVisible;
        }
    }

    public static class ContextMenuItemClickEvent extends EventObject {

        private static final long serialVersionUID = 1L;

        public ContextMenuItemClickEvent(ContextMenuItem source) {
            super(source);
        }
    }

    public interface ContextMenuItemClickListener extends Serializable {

        void contextMenuItemClicked(ContextMenuItemClickEvent event);
    }
}
