package eu.galnolix.ui;

/**
 * Ids of the framework's selection views (getViewId), used for their stored column settings.
 */
public interface IViewModuleConsts {
    int VIEW_ASORTY = 1003;
    int VIEW_GRUPY_SKLEPOW_PARENT = 1006;
    int VIEW_KASJERZY = 1007;
    int VIEW_GRUPY_SKLEPOW_CHILD = 1008;
    int VIEW_DOSTAWCY = 1026;
}
