package eu.galnolix.ui;

/**
 * An error with a message meant for the user.
 */
public class TAppException extends Exception {
    private static final long serialVersionUID = 1L;

    public TAppException(String message) {
        super(message);
    }
}
