/*
 * A link-styled button whose caption shows the current selection of either a view module or a
 * select, depending on which constructor was used. Clicking it opens the module in its modal
 * window, or wraps the select in a modal window with an OK button. After the selection is
 * accepted, the caption is recomputed by refresh and the optional accept listener is called.
 * Cancelling a module only refreshes the caption.
 */
package eu.galnolix.ui;

import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.util.Collection;

/**
 * A link showing what is selected in a view module (or a select); clicking it opens the module (or
 * the select) in a window to change the selection.
 */
public class TShowLookupLink extends Button {
    private static final long serialVersionUID = 1L;

    protected TAbstractViewModule viewModule;
    protected AbstractSelect selectField;
    protected String mainCaption;
    private Button.ClickListener acceptListener;
    /**
     * While true, refresh leaves the caption unchanged, so callers can batch several selection
     * changes and refresh once at the end.
     */
    private boolean ignoreRefresh = false;

    public TShowLookupLink(TAbstractViewModule viewModule) {
        this.viewModule = viewModule;
        this.mainCaption = viewModule.getWindowCaption();
        // This replaces the module's selection result handler, so the link is notified whenever
        // the module's window is accepted or cancelled.
        viewModule.setSelectionResultHandler(new ISelectableModule.ISelectionResultHandler() {
            private static final long serialVersionUID = 1L;

            @Override
            public void handleSelectionAccept(ISelectableModule m) {
                refresh();
                // The event source is the link itself; in select mode the listener instead
                // receives the OK button's event.
                if (acceptListener != null)
                    acceptListener.buttonClick(new Button.ClickEvent(TShowLookupLink.this));
            }

            @Override
            public void handleSelectionCancel(ISelectableModule m) {
                refresh();
            }
        });
        // init runs last, because refresh reads viewModule, selectField and mainCaption, which
        // must already be set.
        init();
    }

    public TShowLookupLink(AbstractSelect select, String caption) {
        this.selectField = select;
        this.mainCaption = caption;
        init();
    }

    private void init() {
        addStyleName(ValoTheme.BUTTON_LINK);
        addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                open();
            }
        });
        // Gives the link its first caption from the selection that already exists.
        refresh();
    }

    /** Opens the view (its window tells the result handler) or the select in a window. */
    protected void open() {
        // In module mode the module's own window handles accept and cancel, and the handler
        // registered in the constructor reacts to them.
        if (viewModule != null) {
            viewModule.showInModalWindow();
            return;
        }
        final Window w = new Window(mainCaption);
        w.setModal(true);
        Button ok = new Button("OK", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The window is closed before the caption is refreshed and the listener is told,
                // so the listener already sees the closed dialog.
                w.close();
                refresh();
                if (acceptListener != null)
                    acceptListener.buttonClick(event);
            }
        });
        VerticalLayout vl = new VerticalLayout(selectField, ok);
        vl.setMargin(true);
        vl.setSpacing(true);
        w.setContent(vl);
        w.center();
        // getUI() supplies the window's host, so the link must be attached to a UI when it is
        // clicked.
        getUI().addWindow(w);
    }

    /** Sets the caption from the current selection. */
    public void refresh() {
        if (ignoreRefresh)
            return;
        if (viewModule != null)
            setCaption(generateCaption(viewModule));
        else if (selectField != null) {
            Object v = selectField.getValue();
            // Counts the selection: the size of a collection for a multi-select, otherwise 1 for a
            // value and 0 for null.
            int n = v instanceof Collection ? ((Collection<?>) v).size() : (v == null ? 0 : 1);
            // For example, 3 of 10 items gives "Wybrano: 3 z 10", and an empty selection shows
            // mainCaption again.
            setCaption(n == 0 ? mainCaption : "Wybrano: " + getValues(n, selectField.size()));
        }
    }

    protected String generateCaption(ISelectableModule selectableModule) {
        String d = selectableModule.getCurrentSelectionDescription();
        // A null or empty selection description falls back to the caption given at construction.
        return d == null || d.isEmpty() ? mainCaption : d;
    }

    protected String getValues(int selected, int all) {
        return selected + " z " + all;
    }

    public AbstractSelect getSelectField() {
        return selectField;
    }

    public void setAcceptListener(Button.ClickListener listener) {
        acceptListener = listener;
    }

    public void setIgnoreRefresh(boolean ignoreRefresh) {
        this.ignoreRefresh = ignoreRefresh;
    }
}
