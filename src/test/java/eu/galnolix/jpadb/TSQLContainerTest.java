/*
 * Runs free SQL against the warehouse database through TFreeSQLRecordGenerator and wraps the
 * result in a TSQLContainer with SUM summaries. The tests read pages and cells the way a table
 * does. Columns are addressed by their 1-based position, and each column's header is its SQL
 * alias. The second test checks that SQL Server's TOP becomes a row limit.
 */
package eu.galnolix.jpadb;

import static org.junit.Assert.assertEquals;

import eu.galnolix.jpadb.model.SummaryFunction;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLRecordGenerator;

import java.util.List;

import org.junit.Test;

/** A free SQL result in the SQL container: the pages a table asks for, the captions, the row limit. */
public class TSQLContainerTest {

    /**
     * Every call opens its own query against the warehouse test database.
     */
    private static TSQLContainer run(String sql) {
        return new TSQLContainer(new TFreeSQLRecordGenerator(TestEnv.magazyn(), sql).generate(), SummaryFunction.SUM);
    }

    private static long value(TSQLContainer c, Object row, int column) {
        return ((Number) c.getContainerProperty(row, column).getValue()).longValue();
    }

    @Test
    public void pagesHoldTheRowsInQueryOrder() {
        // MariaDB's sequence table gives rows 1 to 250, read here in descending order.
        TSQLContainer c = run("SELECT seq AS Numer, seq * 2 AS Podwojony FROM seq_1_to_250 ORDER BY seq DESC");
        assertEquals(250, c.size());
        assertEquals("Numer", c.getHeaderForProperty(1));
        assertEquals("Podwojony", c.getHeaderForProperty(2));
        List<?> page = c.getItemIds(100, 50);
        assertEquals(50, page.size());
        // Index 100 holds 250 − 100 = 150. The page's last row, index 149, holds 101, and its
        // doubled column 202.
        assertEquals(150L, value(c, page.get(0), 1));
        assertEquals(101L, value(c, page.get(49), 1));
        assertEquals(202L, value(c, page.get(49), 2));
        assertEquals(c.getIdByIndex(100), page.get(0));
        // From index 240 only 10 of the 250 rows remain, so the page is shorter than asked.
        assertEquals(10, c.getItemIds(240, 50).size());
    }

    @Test
    public void sqlServerTopBecomesARowLimit() {
        // The TOP 30 after DISTINCT must become a limit. Descending order then keeps rows 250 down
        // to 221.
        TSQLContainer c = run("SELECT DISTINCT TOP 30 seq FROM seq_1_to_250 ORDER BY seq DESC");
        assertEquals(30, c.size());
        assertEquals(250L, value(c, c.firstItemId(), 1));
        assertEquals(221L, value(c, c.lastItemId(), 1));
        assertEquals(0, run("SELECT seq FROM seq_1_to_250 WHERE seq > 1000").size());
    }
}
