/*
 * Base vertical layout for application screens. createUI guards doCreateUI so the UI is built once
 * until recreateUI clears it. The default build creates a TViewToolbar from getToolbarActionDescr
 * (refresh first, then the subclass's own actions) and adds it. Toolbar buttons route clicks back
 * to runToolbarAction, which handles refresh itself, passes other ids to doRunToolbarAction and
 * reports exceptions through the application. The module also finds its window by walking up its
 * parents, closes it through the application, and sizes a window from preferred or relative
 * dimensions.
 */
package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import eu.galnolix.jpadb.TJPADatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.hene.popupbutton.PopupButton;

/**
 * Base of the application's modules: a vertical layout with an optional toolbar of actions, shown
 * in the page or in a window (TApplication.showInSubWindow).
 */
public abstract class TAbstractModule extends VerticalLayout implements IModule {

    private static final long serialVersionUID = 1L;

    /** Action id of the refresh button. */
    public static final Integer TA_REFRESH = Integer.valueOf(1);

    protected TViewToolbar toolbar;
    /**
     * The guard used by createUI; only recreateUI resets it.
     */
    protected boolean uiCreated = false;
    protected boolean toolbarVisible = true;
    protected boolean withRefreshButton = true;
    protected boolean showFromHomePage = false;
    /**
     * Only stored here; getApp and getWindow do not use it.
     */
    protected IModule parentModule;
    /**
     * An explicitly set window takes precedence over the one getWindow finds through the parents.
     */
    protected Window window;

    /**
     * A value of 0 or less means no preference; applyPreferedWindowSize then sizes the window from
     * the module.
     */
    private int preferedWindowWidth = -1;
    private int preferedWindowHeight = -1;
    private boolean preferedWidthAsPercent = false;
    private boolean preferedHeightAsPercent = false;

    /** Builds the UI once. */
    @Override
    public void createUI() {
        if (!uiCreated) {
            uiCreated = true;
            doCreateUI();
        }
    }

    /** Builds the UI again from scratch. */
    public void recreateUI() {
        // Components are removed before the flag is reset, so createUI builds onto an empty layout
        // instead of appending a second toolbar and content.
        removeAllComponents();
        uiCreated = false;
        createUI();
    }

    /** Default UI: only the toolbar. */
    protected void doCreateUI() {
        // The toolbar is built even when hidden, so getToolbar and getButtonByActionId work; it is
        // only added to the layout when it is visible at build time.
        createToolbar();
        if (toolbarVisible && toolbar != null)
            addComponent(toolbar);
    }

    @Override
    public void refreshUI() {
    }

    // ------------------------------------------------------------ toolbar

    protected void createToolbar() {
        // Buttons are added in the order returned by getToolbarActionDescr.
        toolbar = new TViewToolbar(this);
        for (IModule.IActionDescriptor a : getToolbarActionDescr())
            toolbar.addAction(a);
    }

    /** The module's own actions plus refresh (if withRefreshButton). */
    protected List<IModule.IActionDescriptor> getToolbarActionDescr() {
        List<IModule.IActionDescriptor> l = new ArrayList<IModule.IActionDescriptor>();
        // When enabled, refresh is always the first button.
        if (withRefreshButton)
            l.add(new TActionDescriptor(this, TA_REFRESH, "Odśwież", "Odśwież dane", "img/refresh.png"));
        List<IModule.IActionDescriptor> own = getOwnToolbarActionDescr();
        // A null from an override counts as no own actions.
        if (own != null)
            l.addAll(own);
        return l;
    }

    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        return new ArrayList<IModule.IActionDescriptor>();
    }

    /** Runs a toolbar action, showing an error if it fails. */
    public void runToolbarAction(IModule.IActionDescriptor action) {
        try {
            // Example: the refresh id calls refreshUI, which is empty in this base; any other id
            // goes to doRunToolbarAction.
            if (TA_REFRESH.equals(action.getActionId()))
                refreshUI();
            else
                doRunToolbarAction(action);
        } catch (Exception e) {
            // Any exception, checked or runtime, is shown by the application instead of
            // propagating out of the click listener.
            getApp().showError(e);
        }
    }

    protected void doRunToolbarAction(IModule.IActionDescriptor action) {
    }

    public TViewToolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
        // Before createUI there is no toolbar yet; the flag then decides whether doCreateUI adds
        // it.
        if (toolbar != null)
            toolbar.setVisible(visible);
    }

    public boolean getToolbarVisible() {
        return toolbarVisible;
    }

    public void setWithRefreshButton(boolean withRefreshButton) {
        this.withRefreshButton = withRefreshButton;
    }

    // ------------------------------------------------------------ application, window

    @Override
    public TApplication getApp() {
        return TApplication.getApp();
    }

    @Override
    public TJPADatabase getDb() {
        TApplication app = getApp();
        // Null when there is no current application.
        return app == null ? null : app.getDb();
    }

    /** The window showing this module (the set one or the nearest enclosing window). */
    @Override
    public Window getWindow() {
        if (window != null)
            return window;
        // Walks up the component tree; returns null when the module is not inside any Window.
        HasComponents p = getParent();
        while (p != null && !(p instanceof Window))
            p = p.getParent();
        return (Window) p;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void closeWindow() {
        Window w = getWindow();
        // Does nothing when the module has no window.
        if (w != null)
            getApp().removeWindow(w);
    }

    @Override
    public String getWindowCaption() {
        return getCaption();
    }

    /** True when the module holds changes not saved yet. */
    public boolean isModified() {
        // In this base a module is never modified, and getConditionalClosingQuestion gives no
        // question (null).
        return false;
    }

    public String getConditionalClosingQuestion() {
        return null;
    }

    @Override
    public void backgroundProcessCallback(IModule.BackgroundProcessData d) {
    }

    public IModule getParentModule() {
        return parentModule;
    }

    public void setParentModule(IModule parentModule) {
        this.parentModule = parentModule;
    }

    public boolean isShowFromHomePage() {
        return showFromHomePage;
    }

    public void setShowFromHomePage(boolean showFromHomePage) {
        this.showFromHomePage = showFromHomePage;
    }

    public void setPreferedWindowWidth(int width) {
        preferedWindowWidth = width;
        // Each setter also sets the unit flag, so the last call for a dimension decides both its
        // value and its unit.
        preferedWidthAsPercent = false;
    }

    public void setPreferedWindowHeight(int height) {
        preferedWindowHeight = height;
        preferedHeightAsPercent = false;
    }

    public void setPreferedWindowWidthAsPercent(int width) {
        preferedWindowWidth = width;
        preferedWidthAsPercent = true;
    }

    public void setPreferedWindowHeightAsPercent(int height) {
        preferedWindowHeight = height;
        preferedHeightAsPercent = true;
    }

    /**
     * Sets the size of the window from the preferred sizes; without one the window fits the module,
     * or takes 80% of the page when the module's own size is relative.
     */
    public void applyPreferedWindowSize(Window w) {
        // Example: setPreferedWindowWidth(600) gives 600 px and
        // setPreferedWindowWidthAsPercent(50) gives 50%; with no preference, a module 100% wide
        // gives a window 80% wide, and a module of undefined or pixel width makes the window fit
        // its content.
        if (preferedWindowWidth > 0)
            w.setWidth(preferedWindowWidth, preferedWidthAsPercent ? Unit.PERCENTAGE : Unit.PIXELS);
        else if (getWidthUnits() == Unit.PERCENTAGE && getWidth() > 0)
            w.setWidth(80, Unit.PERCENTAGE);
        else
            w.setWidthUndefined();
        // Height follows the same rules as width, independently of it.
        if (preferedWindowHeight > 0)
            w.setHeight(preferedWindowHeight, preferedHeightAsPercent ? Unit.PERCENTAGE : Unit.PIXELS);
        else if (getHeightUnits() == Unit.PERCENTAGE && getHeight() > 0)
            w.setHeight(80, Unit.PERCENTAGE);
        else
            w.setHeightUndefined();
    }

    // ------------------------------------------------------------ nested types

    /** A toolbar: a row of buttons, one per action, and room for other components. */
    public static class TViewToolbar extends VerticalLayout {
        private static final long serialVersionUID = 1L;
        /**
         * Default target for clicks whose action has no module of its own.
         */
        private final TAbstractModule module;
        private final HorizontalLayout bar = new HorizontalLayout();
        /**
         * Keyed by action id in insertion order; a repeated id replaces the map entry, but the
         * earlier button stays in the bar.
         */
        private final Map<Object, Button> buttons = new LinkedHashMap<Object, Button>();

        public TViewToolbar(TAbstractModule module) {
            this.module = module;
            bar.setSpacing(true);
            addStyleName("pcm-toolbar");
            setWidth("100%");
            addComponent(bar);
            setComponentAlignment(bar, Alignment.MIDDLE_LEFT);
        }

        public Button addAction(final IModule.IActionDescriptor action) {
            // Only TActionDescriptor can mark groups and parent links; other descriptors always
            // become plain buttons in the bar.
            TActionDescriptor td = action instanceof TActionDescriptor ? (TActionDescriptor) action : null;
            // A group parent becomes a popup button with empty vertical content and no click
            // listener, so clicking it only opens the popup.
            if (td != null && td.isGroupParent()) {
                PopupButton pb = new PopupButton(action.getCaption());
                if (action.getIconUrl() != null && !action.getIconUrl().isEmpty())
                    pb.setIcon(new ThemeResource(action.getIconUrl()));
                pb.setDescription(action.getDescription());
                VerticalLayout content = new VerticalLayout();
                pb.setContent(content);
                // Registered so that later children naming this id as their parent land inside the
                // popup; a child must therefore be added after its parent.
                buttons.put(action.getActionId(), pb);
                bar.addComponent(pb);
                return pb;
            }
            Button b = new Button(action.getCaption());
            if (action.getIconUrl() != null && !action.getIconUrl().isEmpty())
                b.setIcon(new ThemeResource(action.getIconUrl()));
            b.setDescription(action.getDescription());
            b.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // A click goes to the action's own module when set, otherwise to the toolbar's
                    // module; a target that is not a TAbstractModule is ignored.
                    IModule m = action.getModule() != null ? action.getModule() : module;
                    if (m instanceof TAbstractModule)
                        ((TAbstractModule) m).runToolbarAction(action);
                }
            });
            buttons.put(action.getActionId(), b);
            // The parent is looked up among the buttons added so far; a parent that is missing or
            // not a popup sends the button to the bar.
            Button parent = td != null && td.getParentActionId() != null ? buttons.get(td.getParentActionId()) : null;
            if (parent instanceof PopupButton) {
                final PopupButton pb = (PopupButton) parent;
                TSimpleUtil.stylePopupChilds(b);
                b.addClickListener(new Button.ClickListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        // Closes the popup when one of its child buttons is clicked.
                        pb.setPopupVisible(false);
                    }
                });
                ((VerticalLayout) pb.getContent()).addComponent(b);
            } else
                bar.addComponent(b);
            return b;
        }

        public HorizontalLayout getToolbar() {
            return bar;
        }

        public Button getButtonByActionId(Object actionId) {
            return buttons.get(actionId);
        }
    }

    /** An action with id, caption, description and icon; without an id it is a group header. */
    public static class TActionDescriptor implements IModule.IActionDescriptor {
        private static final long serialVersionUID = 1L;
        private final IModule module;
        private final Object actionId;
        private final String caption;
        private final String description;
        private final String iconUrl;
        /**
         * These two can change after construction, through chaining setters used when building
         * groups.
         */
        private boolean groupParent;
        private Object parentActionId;

        public TActionDescriptor(IModule module, Object actionId, String caption, String description, String iconUrl) {
            this.module = module;
            this.actionId = actionId;
            this.caption = caption;
            this.description = description;
            this.iconUrl = iconUrl;
        }

        /**
         * The action id is null; its button is stored under the null key in the toolbar map, which
         * any other id-less action would share.
         */
        public TActionDescriptor(IModule module, String caption, String description, String iconUrl) {
            this(module, null, caption, description, iconUrl);
        }

        @Override
        public Object getActionId() {
            return actionId;
        }

        @Override
        public String getCaption() {
            return caption;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getIconUrl() {
            return iconUrl;
        }

        @Override
        public IModule getModule() {
            return module;
        }

        /** A group parent is a popup holding the actions whose parent action id is its id. */
        public boolean isGroupParent() {
            return groupParent;
        }

        public TActionDescriptor setGroupParent(boolean groupParent) {
            this.groupParent = groupParent;
            return this;
        }

        public Object getParentActionId() {
            return parentActionId;
        }

        public TActionDescriptor setParentActionId(Object parentActionId) {
            this.parentActionId = parentActionId;
            return this;
        }
    }

    /** Adaptor with empty values, for overriding single getters. */
    public static class TActionDescriptorAdaptor implements IModule.IActionDescriptor {
        /**
         * Id and module are null, so a toolbar click on such an action goes to the toolbar's own
         * module and, not being the refresh id, on to doRunToolbarAction.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public Object getActionId() {
            return null;
        }

        @Override
        public String getCaption() {
            return "";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public IModule getModule() {
            return null;
        }
    }
}
