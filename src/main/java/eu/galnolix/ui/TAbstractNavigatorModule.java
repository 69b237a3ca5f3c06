/*
 * Builds a left-hand navigator from a two-level array of action descriptors and passes clicks on
 * its links to the subclass. createNavigator walks the groups in order. A descriptor without an
 * action id becomes a bold label; any other becomes a link button whose click goes through
 * runNavigatorAction, which catches exceptions and shows them through the application.
 * getNavigatorActionDescr searches the same array by action id. navActionDescr has to be assigned
 * before createNavigator runs; while it is null, the navigator is created empty.
 */
package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.themes.ValoTheme;

/**
 * Module with a navigator: groups of actions (the first descriptor of a group, without an id, is
 * the group's header) shown as links on the left; an action runs doRunNavigatorAction.
 */
public abstract class TAbstractNavigatorModule extends TAbstractModule implements INavigatorModule {

    private static final long serialVersionUID = 1L;

    /**
     * Outer array: the groups; inner array: a group's descriptors in display order. Null means no
     * navigator entries.
     */
    protected IModule.IActionDescriptor[][] navActionDescr;
    protected VerticalLayout navigator;

    protected abstract IModule.IActionDescriptor[][] createNavigatorActionDescr();

    protected abstract void doRunNavigatorAction(IModule.IActionDescriptor action);

    public void runNavigatorAction(IModule.IActionDescriptor action) {
        // A null action is ignored rather than passed on to the subclass.
        if (action == null)
            return;
        try {
            doRunNavigatorAction(action);
        } catch (Exception e) {
            // Any exception from the subclass is shown to the user instead of reaching the click
            // handler.
            getApp().showError(e);
        }
    }

    /** The navigator's descriptor with the given action id, or null. */
    public IModule.IActionDescriptor getNavigatorActionDescr(Object actionId) {
        if (navActionDescr == null)
            return null;
        // Descriptors without an id (headers) are skipped. The first match in group order wins, so
        // a duplicate id later in the array is never returned.
        for (IModule.IActionDescriptor[] group : navActionDescr)
            for (IModule.IActionDescriptor a : group)
                if (a.getActionId() != null && a.getActionId().equals(actionId))
                    return a;
        return null;
    }

    protected void createNavigator() {
        // Created anew on every call, so calling createNavigator again replaces the earlier layout
        // with its buttons and listeners.
        navigator = new VerticalLayout();
        navigator.setMargin(true);
        navigator.setSpacing(true);
        navigator.addStyleName("pcm-navigator");
        if (navActionDescr == null)
            return;
        for (IModule.IActionDescriptor[] group : navActionDescr) {
            for (final IModule.IActionDescriptor a : group) {
                // Not limited to the first position: any descriptor in a group that has no id
                // becomes a bold header label.
                if (a.getActionId() == null) {
                    Label l = new Label(a.getCaption());
                    l.addStyleName(ValoTheme.LABEL_BOLD);
                    navigator.addComponent(l);
                    continue;
                }
                Button b = new Button(a.getCaption());
                b.addStyleName(ValoTheme.BUTTON_LINK);
                // An empty icon URL is treated like none, so no ThemeResource with an empty path
                // is created.
                if (a.getIconUrl() != null && !a.getIconUrl().isEmpty())
                    b.setIcon(new ThemeResource(a.getIconUrl()));
                b.setDescription(a.getDescription());
                // The listener captures the descriptor of this iteration (final a), so each button
                // runs its own action.
                b.addClickListener(new Button.ClickListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        runNavigatorAction(a);
                    }
                });
                navigator.addComponent(b);
            }
        }
    }
}
