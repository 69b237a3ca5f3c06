/*
 * Shows the HTML passed to the constructor as one margined label in a window captioned "O
 * programie"; doCreateUI adds no toolbar, and the text is rendered as HTML rather than escaped.
 */
package eu.galnolix.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;

/**
 * "O programie": the given HTML text in a window.
 */
public class TAboutModule extends TAbstractModule {
    private static final long serialVersionUID = 1L;
    private final String html;

    public TAboutModule(String html) {
        this.html = html;
        setWithRefreshButton(false);
    }

    @Override
    protected void doCreateUI() {
        setMargin(true);
        addComponent(new Label(html, ContentMode.HTML));
    }

    @Override
    public String getWindowCaption() {
        return "O programie";
    }
}
