package eu.galnolix.ui;

import java.io.Serializable;

/**
 * Receives the accept/cancel of a view module opened as a lookup.
 */
public interface IViewLookupResultHandler extends Serializable {

    void handleViewLookupAccept(IViewModule m);

    void handleViewLookupCancel(IViewModule m);
}
