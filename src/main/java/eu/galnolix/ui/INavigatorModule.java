package eu.galnolix.ui;

/**
 * Main page module with navigation (menu) over the application's screens.
 */
public interface INavigatorModule extends IModule {
}
