/*
 * Adds a ROM report group of goods 1, 2 and 3 on centrala through the group dialog. It then checks
 * the group row, its three positions, one link per existing plan and the list entry, and deletes
 * the group through the list. tearDown deletes positions, plan links and the group by name, so a
 * failed test leaves none of them behind.
 */
package eu.galnolix.pcraporty.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.TestUi;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportGroupParent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/** A ROM report group of 3 goods is saved with its positions and deleted with them. */
public class TViewMarginReportGroupParentTest {

    /**
     * nanoTime makes the name unique per run, so lookups by name meet only this test's group.
     */
    private final String name = "Napoje " + System.nanoTime();

    @After
    public void tearDown() {
        TestUi.done();
        TJPADatabase db = TestEnv.centrala();
        // Positions and plan links are deleted first, because they refer to the group by its id.
        db.executeNativeQuery("DELETE FROM RapMarObrGrupaPoz WHERE RapMarObrGrupaId IN (SELECT RapMarObrGrupaId FROM RapMarObrGrupa WHERE Nazwa = ?1)", name);
        db.executeNativeQuery("DELETE FROM RapMarObrPlanGrupa WHERE RapMarObrGrupaId IN (SELECT RapMarObrGrupaId FROM RapMarObrGrupa WHERE Nazwa = ?1)", name);
        db.executeNativeQuery("DELETE FROM RapMarObrGrupa WHERE Nazwa = ?1", name);
    }

    @Test
    public void groupOfThreeGoodsIsSavedAndDeletedWithItsPositions() throws Exception {
        TJPADatabase db = TestEnv.centrala();
        TAdminViewer admin = AdminUi.open("centrala");
        admin.navigateTo(AdminSubviewId.RomReportGroups); // the navigator shows it with ROM only
        TViewMarginReportGroupParent groups = (TViewMarginReportGroupParent) admin.currentSubview;
        TestUi.click("Dodaj grupę");
        TestUi.set("Nazwa grupy", name);
        TestUi.set("Aktywna", true);
        TestUi.findAll(TTowarySelectionList.class).get(0).setSelectedIds(Arrays.asList(1L, 2L, 3L));
        TestUi.click("OK");

        // The group is looked up with Aktywna 1 and Okazyjna 0, so the flags are checked together
        // with the name.
        Number id = (Number) db.getNativeQuerySingleResult("SELECT RapMarObrGrupaId FROM RapMarObrGrupa WHERE Nazwa = ?1 AND Aktywna = 1 AND Okazyjna = 0", name);
        assertEquals(3, count("SELECT COUNT(*) FROM RapMarObrGrupaPoz WHERE RapMarObrGrupaId = ?1", id));
        // The new group gets one RapMarObrPlanGrupa row for each RapMarObrPlan row, e.g. 4 plans
        // give 4 links.
        assertEquals(count("SELECT COUNT(*) FROM RapMarObrPlan", null), count("SELECT COUNT(*) FROM RapMarObrPlanGrupa WHERE RapMarObrGrupaId = ?1", id));
        assertTrue(groups.getDataContainer().containsId(id.longValue()));

        // Selects the row by its id as a long, the id type the container is checked with above.
        groups.setSelectedIds(Collections.singleton(id.longValue()));
        TestUi.click("Usuń grupy");
        TestUi.click("Tak");
        assertEquals(0, count("SELECT COUNT(*) FROM RapMarObrGrupa WHERE RapMarObrGrupaId = ?1", id));
        assertEquals(0, count("SELECT COUNT(*) FROM RapMarObrGrupaPoz WHERE RapMarObrGrupaId = ?1", id));
    }

    /**
     * A null id runs the query without a parameter, as for the count of all plans.
     */
    private static int count(String sql, Object id) {
        return ((Number) (id == null ? TestEnv.centrala().getNativeQuerySingleResult(sql)
                : TestEnv.centrala().getNativeQuerySingleResult(sql, id))).intValue();
    }
}
