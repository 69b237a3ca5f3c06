/*
 * Sets Polish captions and messages for Vaadin's session-expired, communication-error,
 * internal-error and cookies-disabled notices, with the session-expired text built from a timeout
 * given in seconds.
 */
package eu.galnolix.ui.modules;

import com.vaadin.server.CustomizedSystemMessages;

/**
 * Komunikaty systemowe Vaadina po polsku. Komunikat o wygaśnięciu sesji podaje czas
 * bezczynności ustawiony w setSessionTimeout().
 */
public class TSystemMessages extends CustomizedSystemMessages {
    private static final long serialVersionUID = 1L;

    public TSystemMessages() {
        setSessionExpiredCaption("Sesja wygasła");
        setSessionExpiredNotificationEnabled(true);
        setCommunicationErrorCaption("Błąd komunikacji");
        setCommunicationErrorMessage("Utracono połączenie z serwerem. Kliknij tutaj, aby kontynuować.");
        setInternalErrorCaption("Błąd wewnętrzny");
        setInternalErrorMessage("Wystąpił błąd aplikacji. Kliknij tutaj, aby kontynuować.");
        setCookiesDisabledCaption("Pliki cookie są wyłączone");
        setCookiesDisabledMessage("Aplikacja wymaga plików cookie. Włącz je w przeglądarce i kliknij tutaj.");
        // Zero produces the session-expired message without a duration until a real timeout is
        // passed.
        setSessionTimeout(0);
    }

    /** Czas wygaśnięcia sesji w sekundach. */
    public void setSessionTimeout(int sessionTimeout) {
        // Seconds are shown as whole minutes, never below 1: 1800 gives 30 min, 90 gives 1 min and
        // 30 also gives 1 min. Zero or a negative value drops the duration.
        if (sessionTimeout > 0)
            setSessionExpiredMessage("Sesja wygasła po " + Math.max(1, sessionTimeout / 60)
                    + " min bezczynności. Kliknij tutaj, aby zalogować się ponownie.");
        else
            setSessionExpiredMessage("Kliknij tutaj, aby zalogować się ponownie.");
    }
}
