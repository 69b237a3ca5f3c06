package eu.galnolix.pcutils;

/**
 * Uruchamia kod zglaszajacy wyjatki kontrolowane; wyjatek kontrolowany przekazywany jest dalej
 * jako RuntimeException.
 */
public abstract class TAbstractExceptionWrapper<T> {

    public abstract T processData() throws Exception;

    public T run() {
        try {
            return processData();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
