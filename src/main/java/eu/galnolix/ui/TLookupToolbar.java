/*
 * A horizontal bar with two buttons for a view module opened as a lookup. The first button passes
 * the module to each registered handler's accept method, and the second passes it to the cancel
 * method. Handlers are kept in registration order.
 */
package eu.galnolix.ui;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Accept/cancel bar of a view module used as a lookup; tells the registered handlers.
 */
public class TLookupToolbar extends HorizontalLayout {
    private static final long serialVersionUID = 1L;
    /**
     * Handlers in the order they were added; addLookupResultHandler keeps out null and duplicate
     * entries.
     */
    private final List<IViewLookupResultHandler> handlers = new ArrayList<IViewLookupResultHandler>();

    public TLookupToolbar(final IViewModule module) {
        setSpacing(true);
        setMargin(true);
        addComponent(new Button("OK", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Iterating a copy lets a handler add handlers during the notification without
                // breaking the loop; handlers added this way are first called on the next click.
                for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(handlers))
                    h.handleViewLookupAccept(module);
            }
        }));
        addComponent(new Button("Anuluj", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(handlers))
                    h.handleViewLookupCancel(module);
            }
        }));
    }

    public void addLookupResultHandler(IViewLookupResultHandler handler) {
        // Duplicates are detected with equals, so the same handler registered twice is still
        // called only once per click.
        if (handler != null && !handlers.contains(handler))
            handlers.add(handler);
    }
}
