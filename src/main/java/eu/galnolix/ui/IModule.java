package eu.galnolix.ui;

import com.vaadin.ui.Window;

import eu.galnolix.jpadb.TJPADatabase;

import java.io.Serializable;

/**
 * A screen part (module) of the application: built by createUI, shown in the page or in a window.
 */
public interface IModule extends Serializable {

    void createUI();

    void refreshUI();

    TApplication getApp();

    TJPADatabase getDb();

    Window getWindow();

    String getWindowCaption();

    /** Called when a background process started by the module has a result. */
    void backgroundProcessCallback(BackgroundProcessData d);

    /** An action (toolbar button, menu item) of a module. */
    interface IActionDescriptor extends Serializable {
        Object getActionId();

        String getCaption();

        String getDescription();

        String getIconUrl();

        IModule getModule();
    }

    /** Result of a background process passed to the module that started it. */
    interface BackgroundProcessData extends Serializable {
        Object getResultId();
    }
}
