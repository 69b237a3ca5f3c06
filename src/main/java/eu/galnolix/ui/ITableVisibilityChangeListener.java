package eu.galnolix.ui;

import java.io.Serializable;

/**
 * Told when the visible columns of a table change.
 */
public interface ITableVisibilityChangeListener extends Serializable {
}
