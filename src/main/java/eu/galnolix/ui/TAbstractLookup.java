/*
 * Base for dialog modules with a content area above an OK/Anuluj toolbar. createUI runs doCreateUI
 * once, which builds the buttons and the toolbar, wires the listeners, and then lays out the
 * content from createMainContent above a right-aligned toolbar. Either button first closes the
 * module's window and then reports accept or cancel to the registered ICustomLookupResultHandler,
 * if any. Subclasses supply their content through createMainContent and may replace the button or
 * toolbar creation.
 */
package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * A dialog module: main content (createMainContent) and a toolbar with accept and cancel buttons.
 * Accept/cancel tell the result handler and close the window.
 */
public abstract class TAbstractLookup extends TAbstractModule {

    private static final long serialVersionUID = 1L;

    protected AbstractOrderedLayout mainContent;
    protected Button acceptButton;
    protected Button cancelButton;
    protected HorizontalLayout lookupToolbar;
    protected ICustomLookupResultHandler resultHandler;
    /**
     * Read only in initListeners, so it must be set before createUI to take effect.
     */
    protected boolean acceptButtonFocus = true;

    public TAbstractLookup() {
        setWithRefreshButton(false);
    }

    @Override
    protected void doCreateUI() {
        // The order matters: the listeners need the buttons from initComponents, and
        // locateComponents places the toolbar built there.
        initComponents();
        initListeners();
        locateComponents();
    }

    protected void initComponents() {
        createButtons();
        createLookupToolbar();
    }

    protected void createButtons() {
        acceptButton = new Button("OK");
        cancelButton = new Button("Anuluj");
        cancelButton.setIcon(new ThemeResource("img/cancel.png"));
    }

    protected void createLookupToolbar() {
        createToolbar();
    }

    @Override
    protected void createToolbar() {
        // This replaces the base toolbar, so the inherited TViewToolbar is never built, and
        // neither the refresh button nor any own actions appear; only the two buttons do.
        lookupToolbar = TSimpleUtil.createComponentsBar(acceptButton, cancelButton);
    }

    /** Whether the accept button gets the focus and the Enter key (default: yes). */
    public TAbstractLookup setAcceptButtonFocus(boolean focus) {
        acceptButtonFocus = focus;
        return this;
    }

    protected void initListeners() {
        if (acceptButtonFocus) {
            acceptButton.setClickShortcut(com.vaadin.event.ShortcutAction.KeyCode.ENTER);
            acceptButton.focus();
        }
        acceptButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleAccept(event);
            }
        });
        cancelButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleCancel(event);
            }
        });
    }

    protected void locateComponents() {
        setSpacing(true);
        mainContent = createMainContent();
        mainContent.addStyleName(TSimpleUtil.STYLE_SMALL_MARGIN);
        addComponent(mainContent);
        // The content takes all remaining height, which leaves the toolbar at its natural size at
        // the bottom.
        setExpandRatio(mainContent, 1f);
        // Read when the layout is built, so setToolbarVisible(false) must be called before
        // createUI to leave the toolbar out.
        if (getToolbarVisible())
            addComponent(createToolbarWrapper());
    }

    /** The toolbar placed at the bottom right. */
    protected Component createToolbarWrapper() {
        VerticalLayout wrapper = new VerticalLayout();
        wrapper.setWidth("100%");
        wrapper.addStyleName("pcm-toolbar");
        // Guards against subclasses whose createLookupToolbar leaves no toolbar.
        if (lookupToolbar != null) {
            wrapper.addComponent(lookupToolbar);
            wrapper.setComponentAlignment(lookupToolbar, Alignment.MIDDLE_RIGHT);
        }
        return wrapper;
    }

    public AbstractOrderedLayout createMainContent() {
        return new VerticalLayout();
    }

    public HorizontalLayout getLookupToolbar() {
        return lookupToolbar;
    }

    public void setResultHandler(ICustomLookupResultHandler handler) {
        resultHandler = handler;
    }

    public ICustomLookupResultHandler getResultHandler() {
        return resultHandler;
    }

    public void handleAccept(Button.ClickEvent event) {
        // The window is closed before the handler runs, so the handler sees the lookup already
        // removed from the page and may open another window.
        closeWindow();
        if (resultHandler != null)
            resultHandler.handleCustomLookupAccept(this);
    }

    public void handleCancel(Button.ClickEvent event) {
        closeWindow();
        if (resultHandler != null)
            resultHandler.handleCustomLookupCancel(this);
    }
}
