package eu.galnolix.ui;

import com.vaadin.server.Page;

/**
 * Adds CSS rules to the current page.
 */
public class TStyleInjector {

    public static void inject(String css) {
        Page.getCurrent().getStyles().add(css);
    }
}
