/*
 * Supplies the fixed choices for predefined list parameters as UI items whose id and caption are
 * both the display string. When the main UI's isCentrala returns true, the SKLEPY entry comes
 * first among five; otherwise only the other four are offered, in the same order.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Arrays;
import java.util.List;

public class TPredefinedList {

    public static final String SKLEPY = "Sklepy";
    public static final String ASORTY = "Asorty";
    public static final String TOWARY = "Towary";
    public static final String TYPY_DOK = "Typy dokumentów";
    public static final String KONTRAHENCI = "Kontraheci";

    public static List<TPredefinedListItem> getAll() {
        // The main UI is asked on every call, so the result follows its current state;
        // Arrays.asList gives a fixed-size list.
        return TPCRaportyUI.getMainUI().isCentrala()
                ? Arrays.asList(new TPredefinedListItem(SKLEPY), new TPredefinedListItem(ASORTY), new TPredefinedListItem(TOWARY), new TPredefinedListItem(TYPY_DOK), new TPredefinedListItem(KONTRAHENCI))
                : Arrays.asList(new TPredefinedListItem(ASORTY), new TPredefinedListItem(TOWARY), new TPredefinedListItem(TYPY_DOK), new TPredefinedListItem(KONTRAHENCI));
    }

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
