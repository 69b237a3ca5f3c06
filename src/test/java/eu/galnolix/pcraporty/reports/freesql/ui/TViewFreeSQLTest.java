/*
 * Defines a free-SQL report with one date parameter in the report XML. It checks that the report
 * appears in the menu, runs as view 11, and runs as a saved shortcut on view 12, and it checks the
 * parameter lookup on its own. Each test instance uses a group name and report id made unique by
 * nanoTime. tearDown removes the group's reports, then the group, then any RapKonfig described by
 * the id. loginAndDefineReport must run first: it opens a new HTTP session, sets the user,
 * connection and version in the Vaadin session, and stores the report.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.DateField;
import com.vaadin.ui.UI;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLXML;
import eu.galnolix.pcraporty.reports.general.ui.TShortcutForm;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.text.SimpleDateFormat;
import java.util.Collections;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/** A free-SQL report saved in WEB-INF/sqlreports.xml and sqlgroups.xml is in the menu, runs as view 11 and as a shortcut (view 12). */
public class TViewFreeSQLTest {

    // a date parameter is put into the SQL as text in DateUtil.JDBC_FORMAT (dd/MM/yyyy)
    private static final String SQL = "SELECT Data FROM Dok WHERE Data >= STR_TO_DATE(:dataOd, '%d/%m/%Y')";
    /**
     * Both names use nanoTime, so repeated runs do not share a group or a report; the id also
     * names the shortcut config.
     */
    private final String group = "T" + System.nanoTime(), id = "R" + System.nanoTime();
    /**
     * The HTTP session opened by loginAndDefineReport; later pages are opened in it so they see
     * its attributes.
     */
    private HttpSession session;

    @After
    public void tearDown() {
        TestUi.done();
        TFreeSQLXML xml = new TFreeSQLXML();
        // The group's reports are deleted before the group itself.
        xml.deleteReports(xml.getByGroupName(group));
        xml.deleteReportGroup(group);
        TestEnv.magazyn().executeNativeQuery("DELETE FROM RapKonfig WHERE Opis = ?1", id);
    }

    @Test
    public void savedReportIsInTheMenuAndRunsWithItsDateParameter() throws Exception {
        loginAndDefineReport();
        TestUi.open(session, "/");
        assertNotNull(TestUi.menu("Dowolny SQL", group));
        // The report is addressed by the hash code of its string id.
        UI ui = TestUi.open(session, "/raport?view=11&id=" + id.hashCode() + "&theme=reindeer");
        // Sets the only date field to 2026-04-01, the date expectedRows counts from.
        TestUi.find(DateField.class, null).setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2026-04-01"));
        assertEquals(expectedRows(), run(ui));
    }

    @Test
    public void shortcutStoresTheReportWithItsValueAndRunsIt() throws Exception {
        loginAndDefineReport();
        TApplication.getApp().showInSubWindow(new TViewFreeSQLConfigLookup(TestEnv.magazyn(), TShortcutForm.ShortcutFormMode.Config));
        // Both the field captioned "Nazwa " and the one captioned "Nazwa:" get the id, so the
        // saved config carries the description that tearDown deletes by.
        TestUi.set("Nazwa ", id);
        TestUi.set("Nazwa:", id);
        TestUi.find(DateField.class, null).setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2026-04-01"));
        TestUi.click("Zapisz");
        // The stored shortcut is the RapKonfig row with the id as description and TypRaportu 6;
        // its key goes into the view 12 URL.
        Number konfig = (Number) TestEnv.magazyn().getNativeQuerySingleResult("SELECT RapKonfigId FROM RapKonfig WHERE Opis = ?1 AND TypRaportu = 6", id);
        UI ui = TestUi.open(session, "/raport?view=12&id=" + konfig + "&theme=reindeer");
        assertEquals(expectedRows(), run(ui));
    }

    @Test
    public void descriptionWithAnAmpersandIsReadWhole() throws Exception {
        TFreeSQLXML xml = new TFreeSQLXML();
        // An ampersand in the description must survive writing and reading the XML, and the text
        // read back is compared whole.
        xml.addReport(new TFreeSQLReportData().setId(id).setGroupName(group).setDescription("Sprzedaż & zakupy").setSqlQuery(SQL));
        assertEquals("Sprzedaż & zakupy", xml.getByGroupName(group).get(0).getDescription());
    }

    @Test
    public void chosenPeriodIsStoredIntoItsParameter() throws Exception {
        loginAndDefineReport();
        // A parameter :okres of type DATE, entered as a predefined period.
        TParamPosition pos = TParamPositionUtil.createParamPosition(":okres");
        pos.setParamType(TParamType.DATE);
        pos.setInputType(TInputType.PREDEFINDED_PERIOD);
        TViewParamLookup lookup = new TViewParamLookup(Collections.singletonList(pos), SQL, null);
        lookup.createUI();
        // Chooses the previous month in the parameter's period editor.
        lookup.getParamMap().get(pos.getName()).getPeriodEditor().getRaportZaCombo().setValue(RaportZa.POPRZEDNI_MIESIAC.getValue());
        TFreeSQLReportData.TFreeSQLQueryParam param = TParamPositionUtil.createQueryParam(pos);
        // loadOn writes the editors' current values into the given query parameters; the period is
        // stored as its RaportZa value.
        lookup.loadOn(Collections.singletonList(param));
        assertEquals(RaportZa.POPRZEDNI_MIESIAC.getValue(), param.getValue());
    }

    @Test
    public void predefinedListParameterWithoutAListOpensWithTheDefaultList() throws Exception {
        loginAndDefineReport();
        TParamPosition pos = TParamPositionUtil.createParamPosition(":asorty");
        pos.setParamType(TParamType.NUMBER);
        pos.setInputType(TInputType.PREDEFINDED_LIST);
        new TViewParamLookup(Collections.singletonList(pos), SQL, null).createUI();
        // A predefined list parameter given no list name gets Asorty once its UI is built.
        assertEquals("Asorty", pos.getPredefinedListName());
    }

    private void loginAndDefineReport() throws Exception {
        session = TestUi.newHttpSession();
        // Opening the root first makes a VaadinSession current for the attribute calls below.
        TestUi.open(session, "/");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(1, "admin"));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, "magazyn");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_APP_VERSION, TAppVersionEnum.FULL_VERSION);
        // The parameter position comes from the first parameter found in SQL, :dataOd, and is
        // shown as Od.
        TParamPosition pos = TParamPositionUtil.createParamPosition(TObjectUtil.findSQLParams(SQL).iterator().next());
        pos.setDisplayName("Od");
        pos.setParamType(TParamType.DATE);
        TFreeSQLXML xml = new TFreeSQLXML();
        xml.addReportGroup(group);
        xml.addReport(new TFreeSQLReportData().setId(id).setGroupName(group).setDescription("d").setSqlQuery(SQL)
                .setQueryParams(Collections.singletonList(TParamPositionUtil.createQueryParam(pos))));
        TestUi.open(session, "/");
    }

    private static int expectedRows() {
        // Counts with the date passed as text. At least one row must exist, or equal counts would
        // prove nothing.
        int n = ((Number) TestEnv.magazyn().getNativeQuerySingleResult("SELECT COUNT(*) FROM Dok WHERE Data >= ?1", "2026-04-01")).intValue();
        assertTrue(n > 0);
        return n;
    }

    /** Clicks "run"; the query runs in its own thread and fills the table under the session lock. */
    private static int run(UI ui) throws Exception {
        TViewFreeSQL view = (TViewFreeSQL) ui.getContent();
        // The accept button is reached through the view's viewParam field, and the result is read
        // from its freeSQLTable field.
        view.viewParam.getAcceptButton().click();
        // Releases the session lock so the query thread can fill the table.
        TestUi.done();
        int rows = 0;
        // Polls every 200 ms for up to 20 s and stops at the first non-zero row count; 0 is
        // returned if none arrives.
        for (long until = System.currentTimeMillis() + 20000; rows == 0 && System.currentTimeMillis() < until;) {
            Thread.sleep(200);
            // The lock is held only while the size is read and is released in finally, leaving the
            // query thread free between polls.
            ui.getSession().lock();
            try {
                rows = view.freeSQLTable == null ? 0 : view.freeSQLTable.size();
            } finally {
                ui.getSession().unlock();
            }
        }
        return rows;
    }
}
