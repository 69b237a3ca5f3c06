package eu.galnolix.ui;

import java.io.Serializable;

/**
 * Receives the accept/cancel of a lookup (TAbstractLookup).
 */
public interface ICustomLookupResultHandler extends Serializable {

    void handleCustomLookupAccept(TAbstractLookup lookup);

    void handleCustomLookupCancel(TAbstractLookup lookup);
}
