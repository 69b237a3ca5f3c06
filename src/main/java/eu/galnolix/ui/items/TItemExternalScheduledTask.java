package eu.galnolix.ui.items;

/**
 * Edycja zadania, którego termin wykonania wyznacza ono samo (np. z parametrów aplikacji) albo
 * zewnętrzny harmonogram: zmienia się tylko aktywność zadania, a uruchamiane jest co minutę.
 */
public class TItemExternalScheduledTask extends TItemTask {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isCronEditable() {
        return false;
    }
}
