/*
 * Drives the sales and purchase analyser and its sibling views through the Vaadin UI, on warehouse
 * data loaded once for the class, and checks each table against native SQL on the same database.
 * Each test opens a logged-in UI, sets the period and dimensions, and runs the report through
 * runAndWait. runAndWait lets the background calculation thread take the session lock, then
 * replays the UI updates it queued. Rows are read back as space-joined strings of chosen columns.
 * Clicks on rows and headers are simulated by calling the table's registered listeners directly.
 */
package eu.galnolix.pcraporty.hurtownia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.hurtownia.jobs.THDLoaderJobTest;
import eu.galnolix.pcraporty.reports.zestdok.data.TZestDokParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.ui.TApplication;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sales & purchase analyser (view 24) on the loaded warehouse: run, drill by double click, context report; the two-period comparison (view 28); the stock analyser's (view 25) context report. */
public class THDViewerTest {

    /**
     * The UI of the current test. done() and runAndWait reach the session through it, and it stays
     * null until a test opens a view.
     */
    private UI ui;

    @BeforeClass
    public static void loadWarehouse() throws Exception {
        // Loads the magazyn data mart once for all tests of the class, so the expected native
        // queries have DWSprzedazZakup rows to read.
        THDLoaderJobTest.loadFully(TestEnv.magazyn());
    }

    @After
    public void done() {
        TestUi.done();
        // The session lock can be held more than once, so it is released until hasLock reports
        // false; a hold left behind would keep a background thread or a later test waiting.
        while (ui != null && ui.getSession().hasLock())
            ui.getSession().unlock();
    }

    /** Clicks the button and waits for the background calculation it starts and its UI refresh, as the browser's polling would. */
    private void runAndWait(Runnable click) throws Exception {
        // Threads alive before the click are remembered, so only runner threads started by this
        // click are joined below.
        java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        click.run();
        // Releases the session lock, because the calculation thread needs it to write its results;
        // joining that thread while holding the lock would block until the timeout.
        done();
        // Each new thread named TUIActionRunner gets up to 60000 ms; a thread that has already
        // finished returns from join at once.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("TUIActionRunner".equals(t.getName()) && !before.contains(t))
                t.join(60000);
        // Retakes the lock and makes this UI current, so the tasks queued through access() run
        // against it, as the browser's next poll would trigger.
        ui.getSession().lock();
        UI.setCurrent(ui);
        ui.getSession().getService().runPendingAccessTasks(ui.getSession());
    }

    private THDTable runReport() throws Exception {
        return runReport(24);
    }

    /** The view as admin: period Feb–Apr 2026, default dimensions (year, warehouses), run. */
    private THDTable runReport(int view) throws Exception {
        // Logs into the magazyn connection as user 1, admin, and opens the view by the number in
        // the URL.
        ui = TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=" + view);
        // Only the combo box that offers OKRES_WG_WSK_DAT is switched to it, so the period is
        // taken from the two date fields set next.
        for (ComboBox c : TestUi.findAll(ComboBox.class))
            if (c.containsId(RaportZa.OKRES_WG_WSK_DAT))
                c.setValue(RaportZa.OKRES_WG_WSK_DAT);
        // The first two DateFields, in the order TestUi finds them, are start and end: 2026-02-01
        // to 2026-04-30, the same range as the BETWEEN 20260201 AND 20260430 of the expected
        // queries.
        TestUi.findAll(DateField.class).get(0).setValue(DateUtil.fromYYYYMMDD(20260201L));
        TestUi.findAll(DateField.class).get(1).setValue(DateUtil.fromYYYYMMDD(20260430L));
        // Magazyny is ticked so rows are split by warehouse; the test for rows without a warehouse
        // unticks it again.
        TestUi.find(CheckBox.class, "Magazyny").setValue(true);
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        // The result table is looked up again after the refresh instead of being kept from before
        // the run.
        return TestUi.find(THDTable.class, null);
    }

    /**
     * Turns each row into one string of the given columns' values joined by single spaces, in the
     * table's item order. A null value prints as null. The form matches the CONCAT_WS strings of
     * the expected queries.
     */
    private static List<String> rows(THDTable t, String... cols) {
        List<String> r = new ArrayList<>();
        for (Object id : t.getItemIds()) {
            StringBuilder sb = new StringBuilder();
            for (String c : cols)
                sb.append(sb.length() > 0 ? " " : "").append(t.getItem(id).getItemProperty(c).getValue());
            r.add(sb.toString());
        }
        return r;
    }

    /**
     * Sorts in place and returns the same list, so the row order can be compared with the ORDER BY
     * 1 of the expected queries.
     */
    private static List<String> sorted(List<String> l) {
        java.util.Collections.sort(l);
        return l;
    }

    /**
     * Finds the item whose Sklep_Nazwa equals the name; a missing warehouse fails the test with
     * the name as the message.
     */
    private static Object rowOf(THDTable t, String warehouse) {
        for (Object id : t.getItemIds())
            if (warehouse.equals(t.getItem(id).getItemProperty("Sklep_Nazwa").getValue()))
                return id;
        throw new AssertionError(warehouse);
    }

    /**
     * Simulates a mouse click on a row: a double left click when doubleLeft is true, otherwise a
     * single right click, each with its own event type value.
     */
    private void clickRow(THDTable t, Object id, boolean doubleLeft) {
        MouseEventDetails md = new MouseEventDetails();
        md.setButton(doubleLeft ? MouseEventDetails.MouseButton.LEFT : MouseEventDetails.MouseButton.RIGHT);
        md.setType(doubleLeft ? 0x00002 : 0x00001);
        // The row is selected first, as a real click would leave it, before any listener reacts.
        t.setValue(id);
        // Every ItemClickListener is called directly with a null property id. Iterating a copy
        // keeps the loop valid if a listener adds or removes listeners.
        for (Object l : new ArrayList<>(t.getListeners(ItemClickEvent.class)))
            ((ItemClickEvent.ItemClickListener) l).itemClick(new ItemClickEvent(t, t.getItem(id), id, null, md));
    }

    /** A click on the column's header opens its menu; then the item with this caption. */
    private static void headerMenu(THDTable t, Object propertyId, String item) {
        // Each header listener gets a click with default mouse details, again over a copy of the
        // list. TestUi.click then picks the menu entry by its caption.
        for (Object l : new ArrayList<>(t.getListeners(Table.HeaderClickEvent.class)))
            ((Table.HeaderClickListener) l).headerClick(new Table.HeaderClickEvent(t, propertyId, new MouseEventDetails()));
        TestUi.click(item);
    }

    @Test
    public void aFilterValueThatIsNoNumberIsRefusedAndTheViewRunsOn() throws Exception {
        THDTable t = runReport();
        // The row count before filtering; it is compared after the rerun to show that the refused
        // filter left the table unchanged.
        int rows = t.size();
        headerMenu(t, "sprzedazNetto", "Filtruj");
        // The filter dialog's caption names the column header, Sprzedaż netto for the property
        // sprzedazNetto.
        assertEquals("Filtr: Sprzedaż netto", TestUi.find(Window.class, "Filtr: Sprzedaż netto").getCaption());
        TestUi.set("Od:", "abc");
        TestUi.click("OK");
        // The refusal appears as a dialog whose text contains the rejected input. The dialog list
        // also serves as the failure message.
        assertTrue(TestUi.dialogs(), TestUi.dialogs().contains("abc"));
        // Cancelling leaves no filter, so the rerun must give back the same number of rows.
        TestUi.click("Anuluj");
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        assertEquals(rows, TestUi.find(THDTable.class, null).size());
    }

    @Test
    public void aTextFilterOnTheWarehouseNameKeepsItsRows() throws Exception {
        THDTable t = runReport();
        headerMenu(t, "Sklep_Nazwa", "Filtruj");
        // The text filter field is the TextArea whose caption ends in " zawiera:"; only such areas
        // get the value Tarnów.
        for (TextArea a : TestUi.findAll(TextArea.class))
            if (a.getCaption() != null && a.getCaption().endsWith(" zawiera:"))
                a.setValue("Tarnów");
        // OK reruns the view, so it goes through runAndWait; only the Tarnów warehouse row may
        // remain.
        runAndWait(() -> TestUi.click("OK"));
        assertEquals(java.util.Arrays.asList("Magazyn sklepowy Tarnów"), rows(TestUi.find(THDTable.class, null), "Sklep_Nazwa"));
    }

    @Test
    public void colouringMarksTheCellsThatMatch() throws Exception {
        THDTable t = runReport();
        headerMenu(t, "sprzedazNetto", "Koloruj");
        // Only the lower bound Od: is set, to 400. With the loaded data, Kraków's net sales cell
        // is expected to match and Tarnów's not.
        TestUi.set("Od:", "400");
        TestUi.click("OK");
        // The style generator returns field-matches- or field-not-matches- followed by the
        // property id, per cell.
        assertEquals("field-matches-sprzedazNetto", t.getCellStyleGenerator().getStyle(t, rowOf(t, "Magazyn główny Kraków"), "sprzedazNetto"));
        assertEquals("field-not-matches-sprzedazNetto", t.getCellStyleGenerator().getStyle(t, rowOf(t, "Magazyn sklepowy Tarnów"), "sprzedazNetto"));
    }

    @Test
    public void runsAndDrillsDownIntoTheDoubleClickedWarehouse() throws Exception {
        THDTable t = runReport();
        // Expected rows come from DWSprzedazZakup joined to DWMagazynView on MagId = SklepId, with
        // active rows only, summed per warehouse name over the same period.
        assertEquals(TestEnv.magazyn().getNativeQueryResultList("SELECT CONCAT_WS(' ', M.Nazwa, SUM(S.SprzedNetto)) FROM DWSprzedazZakup S JOIN DWMagazynView M "
                + "ON M.MagId = S.SklepId WHERE S.Aktywny = 1 AND S.DataId BETWEEN 20260201 AND 20260430 GROUP BY M.Nazwa ORDER BY 1"),
                sorted(rows(t, "Sklep_Nazwa", "sprzedazNetto")));
        // the first drill option of the year is the quarter: the clicked warehouse by quarter
        THDTable table = t;
        // The lambda needs an effectively final variable, hence the copy table. The double click
        // starts a new calculation, so it is awaited like a run.
        runAndWait(() -> clickRow(table, rowOf(table, "Magazyn sklepowy Tarnów"), true));
        // The drilled view replaces the table, so it is looked up again.
        t = TestUi.find(THDTable.class, null);
        // The quarter index is (DataId DIV 100 % 100 - 1) DIV 3. For 20260315 that gives 202603,
        // month 3, then 2, quarter 0; for 20260410 it gives month 4, quarter 1. Feb–Apr therefore
        // yields two rows for SklepId 2, Tarnów.
        assertEquals(TestEnv.magazyn().getNativeQueryResultList("SELECT CONCAT_WS(' ', 'Magazyn sklepowy Tarnów', SUM(SprzedNetto)) FROM DWSprzedazZakup "
                + "WHERE Aktywny = 1 AND SklepId = 2 AND DataId BETWEEN 20260201 AND 20260430 GROUP BY (DataId DIV 100 % 100 - 1) DIV 3 ORDER BY 1"),
                sorted(rows(t, "Sklep_Nazwa", "sprzedazNetto")));
    }

    @Test
    public void summaryOfDocumentsOpensForTheRightClickedWarehouse() throws Exception {
        THDTable t = runReport();
        // A right click on the Kraków row, followed by the context menu item of that caption.
        clickRow(t, rowOf(t, "Magazyn główny Kraków"), false);
        TestUi.click("Zestawienie dokumentów");
        // The chosen parameters are handed over in the session under the class name of
        // TZestDokParam.
        TZestDokParam p = (TZestDokParam) TApplication.getApp().getSession().getAttribute(TZestDokParam.class.getName());
        assertEquals(Long.valueOf(20260201L), p.getDataPoczInYYYYMMDD());
        assertEquals(Long.valueOf(20260430L), p.getDataKoncInYYYYMMDD());
        // The right-clicked Kraków row narrows the warehouse ids to just [1].
        assertEquals("[1]", String.valueOf(p.getSklepIds()));
        // TestUi.opened() records the URLs the click opened; the first one must point to view 15.
        assertTrue(TestUi.opened().toString(), TestUi.opened().get(0).contains("view=15"));
    }

    /** View 28 as set up by default (warehouses, sorted by a measure): period 1 Feb–Apr, period 2 Feb 2026. */
    @Test
    public void twoPeriodsShowBothPeriodsPerWarehouse() throws Exception {
        ui = TestUi.openLoggedIn("magazyn", 1, "admin", "/raport?view=28");
        for (ComboBox c : TestUi.findAll(ComboBox.class))
            if (c.containsId(RaportZa.OKRES_WG_WSK_DAT))
                c.setValue(RaportZa.OKRES_WG_WSK_DAT);
        // The four DateFields in order are period 1 start and end, then period 2 start and end.
        long[] days = { 20260201L, 20260430L, 20260201L, 20260228L };
        for (int i = 0; i < days.length; i++)
            TestUi.findAll(DateField.class).get(i).setValue(DateUtil.fromYYYYMMDD(days[i]));
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        // sprzedazNetto_2 is the column of the second period. Its expected value sums only rows up
        // to 20260228, because period 2 lies inside period 1 and the WHERE already limits the data
        // to Feb–Apr.
        assertEquals(TestEnv.magazyn().getNativeQueryResultList("SELECT CONCAT_WS(' ', M.Nazwa, SUM(S.SprzedNetto), SUM(IF(S.DataId <= 20260228, S.SprzedNetto, 0))) "
                + "FROM DWSprzedazZakup S JOIN DWMagazynView M ON M.MagId = S.SklepId WHERE S.Aktywny = 1 AND S.DataId BETWEEN 20260201 AND 20260430 GROUP BY M.Nazwa ORDER BY 1"),
                sorted(rows(TestUi.find(THDTable.class, null), "Sklep_Nazwa", "sprzedazNetto", "sprzedazNetto_2")));
    }

    @Test
    public void summaryOfDocumentsOpensFromARowWithoutAWarehouse() throws Exception {
        runReport();
        // by year only: no warehouse key on the row, so the single-company viewer's warehouse filter is carried over
        TestUi.find(CheckBox.class, "Magazyny").setValue(false);
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        THDTable t = TestUi.find(THDTable.class, null);
        // Any row will do, so the first in item order is taken.
        clickRow(t, t.getItemIds().iterator().next(), false);
        TestUi.click("Zestawienie dokumentów");
        assertTrue(TestUi.opened().toString(), TestUi.opened().get(0).contains("view=15"));
    }

    @Test
    public void summaryOfDocumentsOpensFromAStockRowWithoutAContractorFilter() throws Exception {
        // The stock analyser, view 25, is run first with the same period and warehouses.
        runReport(25);
        // Ticking Towary and rerunning gives rows that also carry Towar_Nazwa.
        TestUi.find(CheckBox.class, "Towary").setValue(true);
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        THDTable t = TestUi.find(THDTable.class, null);
        // rowOf returns the first Tarnów row in item order, whichever product it shows.
        Object row = rowOf(t, "Magazyn sklepowy Tarnów");
        clickRow(t, row, false);
        TestUi.click("Zestawienie dokumentów");
        TZestDokParam p = (TZestDokParam) TApplication.getApp().getSession().getAttribute(TZestDokParam.class.getName());
        assertEquals(Long.valueOf(20260201L), p.getDataPoczInYYYYMMDD());
        assertEquals(Long.valueOf(20260430L), p.getDataKoncInYYYYMMDD());
        // Tarnów is warehouse id 2, the same SklepId as in the drill query above.
        assertEquals("[2]", String.valueOf(p.getSklepIds()));
        // The carried product id must be the one whose name the row shows; only the first id of
        // getTowIds is checked.
        assertEquals(t.getItem(row).getItemProperty("Towar_Nazwa").getValue(), TestEnv.magazyn().getEntity(TTowar.class, p.getTowIds().iterator().next()).getNazwa());
        assertTrue(TestUi.opened().toString(), TestUi.opened().get(0).contains("view=15"));
    }

    /** HQ, view 24 by year: the shop filter switched to shop groups with none ticked keeps every shop, as an untouched filter does. */
    @Test
    public void shopGroupsWithNoneTickedKeepEveryShop() throws Exception {
        // Loads the centrala data mart here, because the class setup loads only magazyn.
        THDLoaderJobTest.loadFully(TestEnv.centrala());
        ui = TestUi.openLoggedIn("centrala", 1, "admin", "/raport?view=24");
        for (ComboBox c : TestUi.findAll(ComboBox.class))
            if (c.containsId(RaportZa.OKRES_WG_WSK_DAT))
                c.setValue(RaportZa.OKRES_WG_WSK_DAT);
        TestUi.findAll(DateField.class).get(0).setValue(DateUtil.fromYYYYMMDD(20260201L));
        TestUi.findAll(DateField.class).get(1).setValue(DateUtil.fromYYYYMMDD(20260430L));
        // Picks item 2 of the combo box whose item 2 is captioned "z listy grup sklepów",
        // switching the shop filter to shop groups without ticking any group.
        for (ComboBox c : TestUi.findAll(ComboBox.class))
            if (c.containsId(2) && "z listy grup sklepów".equals(c.getItemCaption(2)))
                c.setValue(2);
        runAndWait(() -> TestUi.click("Wykonaj raport"));
        // With no warehouse dimension the view gives one row, which must equal the sum over all
        // shops for the period. CONCAT('', ...) turns the sum into a string for the comparison.
        assertEquals(TestEnv.centrala().getNativeQueryResultList("SELECT CONCAT('', SUM(SprzedNetto)) FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260201 AND 20260430"),
                rows(TestUi.find(THDTable.class, null), "sprzedazNetto"));
    }
}
