package eu.galnolix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.ThemeResource;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/** A column filter chosen from a view module's header narrows its table and goes away again. */
public class TAbstractViewModuleTest {

    @After
    public void tearDown() {
        TestUi.done();
    }

    @Test
    public void nameFilterOfTheGoodsListNarrowsItsTableUntilCleared() throws Exception {
        TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=20&theme=reindeer");
        TestUi.click("Wybierz towar"); // product history: the goods list opens in a window
        TTowarySelectionList list = TestUi.find(TTowarySelectionList.class, null);
        Table table = list.getTable();
        int all = table.size();
        assertTrue(all >= 8);
        filterNames(table, "Piwo jasne", 0);
        assertEquals(new HashSet<Object>(Arrays.asList(7L, 8L)), names(list, "piwo jasne"));
        assertEquals(2, table.size());
        filterNames(table, "Mleko Woda", 1); // any of the words
        assertEquals(new HashSet<Object>(Arrays.asList(1L, 5L)), names(list, null));
        headerMenu(table, "nazwa", "Usuń filtr");
        assertEquals(all, table.size());
    }

    /** A list without an icon provider shows in its row header the default icon by the row's activity. */
    @Test
    public void goodsListShowsEachRowsIconByItsActivity() throws Exception {
        TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=20&theme=reindeer");
        TestUi.click("Wybierz towar");
        TTowarySelectionList list = TestUi.find(TTowarySelectionList.class, null);
        Table table = list.getTable();
        assertEquals(Table.RowHeaderMode.ICON_ONLY, table.getRowHeaderMode());
        assertEquals("img/Towar16.png", ((ThemeResource) table.getItemIcon(7L)).getResourceId());
        // the sample goods are all active: the row's good as a withdrawn one is read (in memory only)
        TTowar withdrawn = (TTowar) ((eu.galnolix.jpadb.TJPAItem) list.getDataContainer().getItem(8L)).getEntity();
        withdrawn.setAktywny((short) 0);
        try {
            assertEquals("img/Towar16Del.png", ((ThemeResource) table.getItemIcon(8L)).getResourceId());
        } finally {
            withdrawn.setAktywny((short) 1);
        }
    }

    /** Header click on the column, "Filtruj", the text and the words' rule, OK in the filter's window. */
    private static void filterNames(Table table, String text, int anyWord) {
        headerMenu(table, "nazwa", "Filtruj");
        for (Window w : UI.getCurrent().getWindows())
            if (w.getContent() instanceof TAbstractViewModule.TTextColumnFilter) {
                TAbstractViewModule.TTextColumnFilter f = (TAbstractViewModule.TTextColumnFilter) w.getContent();
                f.textArea.setValue(text);
                f.choice.setValue(anyWord);
                f.acceptButton.click();
            }
    }

    private static void headerMenu(Table table, Object propertyId, String item) {
        for (Object l : table.getListeners(Table.HeaderClickEvent.class))
            ((Table.HeaderClickListener) l).headerClick(new Table.HeaderClickEvent(table, propertyId, new MouseEventDetails()));
        TestUi.click(item);
    }

    /** Ids of the rows shown; each name contains the text (lower case) if given. */
    private static Set<Object> names(TTowarySelectionList list, String contains) {
        Set<Object> ids = new HashSet<Object>();
        for (Object id : list.getTable().getItemIds()) {
            String name = ((TTowar) ((eu.galnolix.jpadb.TJPAItem) list.getDataContainer().getItem(id)).getEntity()).getNazwa();
            assertTrue(name, contains == null || name.toLowerCase().contains(contains));
            ids.add(id);
        }
        return ids;
    }
}
