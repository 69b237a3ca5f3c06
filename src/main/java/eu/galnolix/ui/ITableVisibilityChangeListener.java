package eu.galnolix.ui;

import java.io.Serializable;

/**
 * A module whose result table can be shown or hidden (e.g. to give a chart the whole space).
 */
public interface ITableVisibilityChangeListener extends Serializable {

    void showTable();

    void hideTable();
}
