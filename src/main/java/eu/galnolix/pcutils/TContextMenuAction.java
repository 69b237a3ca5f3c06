/*
 * Lists the actions of a table column header's context menu in display order: filtering, coloring,
 * then sorting.
 */
package eu.galnolix.pcutils;

/**
 * Akcje menu kontekstowego naglowka kolumny tabeli; separator rysowany jest po pozycji
 * zamykajacej grupe.
 */
public enum TContextMenuAction {
    FILTER("Filtruj", false),
    CLEAR_FILTER("Usuń filtr", false),
    CLEAR_ALL_FILTERS("Usuń wszystkie filtry", true),
    NON_RESTRICTIVE_FILTER("Koloruj", false),
    CLEAR_NON_RESTRICTIVE_FITLER("Usuń kolorowanie", false),
    CLEAR_ALL_NON_RESTRICTIVE_FILTER("Usuń wszystkie kolorowania", true),
    SORT_ASC("Sortuj rosnąco", false),
    SORT_DESC("Sortuj malejąco", false);

    private final String caption;
    /**
     * True on the last action of the filter group and the coloring group, so a separator follows
     * each of them; the sort group ends without one.
     */
    private final boolean separator;

    private TContextMenuAction(String caption, boolean separator) {
        this.caption = caption;
        this.separator = separator;
    }

    public boolean isSeparator() {
        return separator;
    }

    @Override
    public String toString() {
        return caption;
    }
}
