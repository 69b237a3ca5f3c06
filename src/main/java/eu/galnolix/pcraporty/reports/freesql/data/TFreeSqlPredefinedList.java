/*
 * Supplies the names of the predefined value lists a free-SQL parameter can draw from, wrapped as
 * items with an id and caption. Which names are offered depends on whether the main UI reports
 * isCentrala.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.List;

public class TFreeSqlPredefinedList {

    /**
     * These strings are both the ids and the captions of the items. TFreeSqlParamUtil's resolver
     * switches on them to pick a selection module, so changing one changes stored ids as well.
     */
    public static final String SKLEPY = "Sklepy", ASORTY = "Asorty",
            TOWARY = "Towary", TYPY_DOK = "Typy dokument\u00f3w", KONTRAHENCI = "Kontraheci";

    /**
     * Builds a new fixed-size list on every call. SKLEPY is only included when the main UI is in
     * central mode, so a non-central UI gets four entries instead of five.
     */
    public static List<TPredefinedListItem> getAll() {
        return TPCRaportyUI.getMainUI().isCentrala()
                ? Arrays.asList(new TPredefinedListItem(SKLEPY),
                        new TPredefinedListItem(ASORTY),
                        new TPredefinedListItem(TOWARY),
                        new TPredefinedListItem(TYPY_DOK),
                        new TPredefinedListItem(KONTRAHENCI))
                : Arrays.asList(
                        new TPredefinedListItem(ASORTY),
                        new TPredefinedListItem(TOWARY),
                        new TPredefinedListItem(TYPY_DOK),
                        new TPredefinedListItem(KONTRAHENCI));
    }

    /**
     * The same string serves as id and caption, so the stored id is exactly what the user sees.
     */
    public static class TPredefinedListItem implements TSimpleUtil.IItem {

        private String item;

        public TPredefinedListItem(String item) {
            this.item = item;
        }

        @Override
        public Object getId() {
            return item;
        }

        @Override
        public String getCaption() {
            return item;
        }
    }
}
