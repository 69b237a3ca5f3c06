package eu.galnolix.export;

/**
 * Widok, ktorego zawartosc mozna wyeksportowac (XLS, PDF).
 */
public interface IExportableView {

    /** Dane do eksportu (tytul, parametry wykonania, tabele); null, gdy brak */
    TExportParams getExportParams();

    boolean isExportPossible();
}
