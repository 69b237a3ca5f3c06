/*
 * Checks the data-warehouse containers against hand-written SQL over the same fact tables, on both
 * the centrala and magazyn test databases. The warehouse is loaded once for the class by
 * THDLoaderJobTest.loadFully. Each test then builds input parameters as the viewer does, loads a
 * container for a user id, and turns each row into a space-separated string of dimension values
 * followed by measure values. Expected strings come from CONCAT_WS queries with the same grouping
 * and ordering, so comparing the lists checks both the values and the row order.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.hurtownia.jobs.THDLoaderJobTest;
import eu.galnolix.pcutils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The DW analysers' containers (THDContainer_MYSQL and its query generators) over the loaded warehouse. */
public class THDContainerTest {

    /**
     * Every test loops over both databases and uses the connection name as the assertion message,
     * so a failure names the database.
     */
    private static final TJPADatabase[] DBS = { TestEnv.centrala(), TestEnv.magazyn() };

    @BeforeClass
    public static void loadWarehouse() throws Exception {
        // Loads both warehouses before any test runs; the tests only query the warehouse
        // afterwards, so one load serves the whole class.
        for (TJPADatabase db : DBS)
            THDLoaderJobTest.loadFully(db);
    }

    private static IHDInputParams.IHDFilter filter(String prop, TJPQLFilterOperator op, long day) {
        IHDInputParams.IHDFilter f = THDDataFactory.createFilter(prop, op);
        // The day comes as yyyymmdd, e.g. 20260201, and is converted to a date value for the
        // filter.
        f.setValues(Arrays.asList(DateUtil.fromYYYYMMDD(day)));
        return f;
    }

    /** Loads the container as the viewer does (dimension = {id, group option, property}, period filters) and lists its rows. */
    private static List<String> rows(TJPADatabase db, String table, Long uzId, Object[][] dims, long[] periods, String... measures) throws Exception {
        return rows(db, table, uzId, dims, periods, p -> { }, measures);
    }

    /** As above; more changes the input (filters of the grid, more dimension filters) before the load. */
    private static List<String> rows(TJPADatabase db, String table, Long uzId, Object[][] dims, long[] periods, Consumer<IHDInputParams> more, String... measures) throws Exception {
        IHDInputParams p = THDDataFactory.createInputParams(table);
        LinkedList<IHDInputParams.IHDDimensionParam> d = new LinkedList<>();
        List<String> cols = new ArrayList<>();
        for (Object[] dim : dims) {
            // Each dims entry is {dimension id, group option, property id}; the property is also
            // the only description property and becomes a column of the row string.
            d.add(THDDataFactory.createDimensionParam((Integer) dim[0]).setGroupOption((Integer) dim[1]).setGroupPropertyId((String) dim[2])
                    .setDescriptionPropertyIds(Arrays.asList((String) dim[2])));
            cols.add((String) dim[2]);
        }
        List<IHDInputParams.IHDMeasureParam> m = new ArrayList<>();
        for (String s : measures) {
            m.add(THDDataFactory.createMeasureParam(s));
            cols.add(s);
        }
        List<IHDInputParams.IHDFilter> f = new ArrayList<>();
        // periods holds pairs of days: the first pair filters Data_Dzien and each later pair
        // filters Data_Dzien_2, each pair as a >= and a <= filter. For example, {20260201,
        // 20260228, 20260301, 20260331} puts February on the first period and March on the second.
        for (int i = 0; i < periods.length; i += 2) {
            String prop = i == 0 ? "Data_Dzien" : "Data_Dzien_2";
            f.add(filter(prop, TJPQLFilterOperator.GREATER_OR_EQUAL, periods[i]));
            f.add(filter(prop, TJPQLFilterOperator.LESS_OR_EQUAL, periods[i + 1]));
        }
        // The grid filters start as an empty mutable list so the callback can add to it.
        p.setDimensions(d).setMeasures(m).setDimensionFilters(f).setAdditionalFilters(new ArrayList<>()).setSorter(THDDataFactory.createSorter());
        // Runs after all defaults are set, so a callback can insert ahead of the period filters or
        // replace the description properties.
        more.accept(p);
        IHDContainer c = THDDataFactory.createContainer(db);
        try {
            // The user id limits which rows come back, as the kierownik check in the first test
            // shows.
            c.loadData(null, p, uzId);
            List<String> r = new ArrayList<>();
            for (int i = 0; i < c.size(); i++) {
                StringBuilder sb = new StringBuilder();
                for (String col : cols)
                    sb.append(sb.length() > 0 ? " " : "").append(c.getContainerProperty(c.getIdByIndex(i), col).getValue());
                r.add(sb.toString());
            }
            return r;
        } finally {
            // The connection is closed even when loading or reading fails.
            c.closeConnection();
        }
    }

    private static List<Object> sql(TJPADatabase db, String sql) {
        return db.getNativeQueryResultList(sql);
    }

    @Test
    public void salesByMonthAndShopMatchTheFacts() throws Exception {
        for (TJPADatabase db : DBS) {
            // Expected rows hold the month (DataId DIV 100, e.g. 20260315 gives 202603), the shop
            // and the net sales of active facts, leaving out groups whose sum is zero.
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', DataId DIV 100, SklepId, SUM(SprzedNetto)) FROM DWSprzedazZakup WHERE Aktywny = 1 "
                    + "AND DataId BETWEEN 20260201 AND 20260430 GROUP BY DataId DIV 100, SklepId HAVING SUM(SprzedNetto) <> 0 ORDER BY DataId DIV 100, SklepId");
            assertFalse(expected.isEmpty());
            assertEquals(db.getConnectionName(), expected, rows(db, "DWSprzedazZakup", 1L,
                    new Object[][] { { 1, 2, "Data_Miesiac" }, { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 }, "sprzedazNetto"));
        }
        // "kierownik" (2) may see shop 10 only
        List<String> his = rows(TestEnv.centrala(), "DWSprzedazZakup", 2L, new Object[][] { { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 }, "sprzedazNetto");
        // Restricted to what user 2 may see, the report has a single row, whose first column is
        // the shop id.
        assertEquals(1, his.size());
        assertEquals("10", his.get(0).split(" ")[0]);
    }

    @Test
    public void stockByProductIsTheLastDayOfThePeriod() throws Exception {
        for (TJPADatabase db : DBS) {
            // Stock is summed for the period's last day only (20260430), not over the whole range.
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', TowId, SUM(StanIlosc)) FROM DWStan WHERE DataId = 20260430 GROUP BY TowId ORDER BY TowId");
            assertFalse(expected.isEmpty());
            assertEquals(db.getConnectionName(), expected, rows(db, "DWStan", 1L, new Object[][] { { 4, 1, "Towar_Id" } },
                    new long[] { 20260201, 20260430 }, "stanIlosc"));
        }
    }

    /** The change is period 1 minus period 2, as the generators and the container compute it. */
    @Test
    public void twoPeriodsGiveBothValuesAndTheirChange() throws Exception {
        for (TJPADatabase db : DBS) {
            // The last column adds period 1 values and negated period 2 values, which is period 1
            // minus period 2: 100 in February and 30 in March give 70.
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', SklepId, SUM(IF(DataId < 20260301, SprzedNetto, 0)), SUM(IF(DataId >= 20260301, SprzedNetto, 0)), "
                    + "SUM(IF(DataId < 20260301, SprzedNetto, -SprzedNetto))) FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260201 AND 20260331 "
                    + "GROUP BY SklepId ORDER BY SklepId");
            // The _2 measure must match the second period's sums and _ZmWart the change.
            assertEquals(db.getConnectionName(), expected, rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260201, 20260228, 20260301, 20260331 }, "sprzedazNetto", "sprzedazNetto_2", "sprzedazNetto_ZmWart"));
        }
    }

    private static IHDInputParams.IHDFilter valuesFilter(String prop, TJPQLFilterOperator op, Object... values) {
        IHDInputParams.IHDFilter f = THDDataFactory.createFilter(prop, op);
        f.setValues(Arrays.asList(values));
        return f;
    }

    @Test
    public void stockMeasureBeforeSalesMeasureKeepsTheSalesFigures() throws Exception {
        for (TJPADatabase db : DBS) {
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', DataId DIV 100, SklepId, SUM(SprzedNetto)) FROM DWSprzedazZakup WHERE Aktywny = 1 "
                    + "AND DataId BETWEEN 20260201 AND 20260430 GROUP BY DataId DIV 100, SklepId HAVING SUM(SprzedNetto) <> 0 ORDER BY DataId DIV 100, SklepId");
            List<String> got = new ArrayList<>();
            // The stock measure listed first takes column index 2, so the sales figure is read
            // from index 3 and compared with the sales-only query.
            for (String r : rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 1, 2, "Data_Miesiac" }, { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260201, 20260430 }, "stanIlosc", "sprzedazNetto")) {
                String[] c = r.split(" ");
                got.add(c[0] + " " + c[1] + " " + c[3]);
            }
            assertEquals(db.getConnectionName(), expected, got);
        }
    }

    @Test
    public void basketCountKeepsThePeriodWhenAProductFilterComesFirst() throws Exception {
        for (TJPADatabase db : DBS) {
            // The basket count from DWIloscParag must cover the whole period for every shop that
            // has active sales in it.
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', SklepId, SUM(Ilosc)) FROM DWIloscParag WHERE DataId BETWEEN 20260301 AND 20260331 "
                    + "AND SklepId IN (SELECT SklepId FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260301 AND 20260331) GROUP BY SklepId ORDER BY SklepId");
            assertFalse(expected.isEmpty());
            // The product IN filter is inserted at index 0, ahead of the period filters; the cast
            // gives access to List.add(int, E).
            assertEquals(db.getConnectionName(), expected, rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260301, 20260331 }, p -> ((List<IHDInputParams.IHDFilter>) p.getDimensionFilters()).add(0,
                            valuesFilter("Towar_Id", TJPQLFilterOperator.IN, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L)), "iloscKoszykow"));
        }
    }

    @Test
    public void gridFilterOfTwoPeriodsAppliesToAllRows() throws Exception {
        for (TJPADatabase db : DBS) {
            // All shops over two periods; the test needs at least two rows so the grid filter has
            // something to drop.
            List<String> all = rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260201, 20260228, 20260301, 20260331 }, "sprzedazNetto", "sprzedazNetto_2");
            assertTrue(all.size() > 1);
            String first = all.get(0);
            // A grid filter on the first row's shop id must leave exactly that row, with the
            // values of both periods unchanged.
            assertEquals(db.getConnectionName(), Arrays.asList(first), rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260201, 20260228, 20260301, 20260331 }, p -> p.getAdditionalFilters().add(
                            valuesFilter("Sklep_SklepId", TJPQLFilterOperator.EQUAL, Long.valueOf(first.split(" ")[0]))), "sprzedazNetto", "sprzedazNetto_2"));
        }
    }

    @Test
    public void gridFilterOnTheAverageBasket() throws Exception {
        for (TJPADatabase db : DBS) {
            List<String> all = rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 }, "sredniKoszykBrutto");
            assertFalse(all.isEmpty());
            // The test expects every shop's average gross basket to be positive, so a > 0 grid
            // filter on this computed measure must keep the list unchanged.
            assertEquals(db.getConnectionName(), all, rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 },
                    p -> p.getAdditionalFilters().add(valuesFilter("sredniKoszykBrutto", TJPQLFilterOperator.GREATER, 0)), "sredniKoszykBrutto"));
        }
    }

    /** Sales to no contractor (KontrId 0) stay a row of their own when the contractor is described by two fields. */
    @Test
    public void contractorDescribedByTwoFieldsKeepsSalesWithoutContractor() throws Exception {
        for (TJPADatabase db : DBS) {
            // Expected net sums per contractor id, including KontrId 0, in id order.
            List<Object> expected = sql(db, "SELECT SUM(SprzedNetto) FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260201 AND 20260430 "
                    + "GROUP BY KontrId HAVING SUM(SprzedNetto) <> 0 ORDER BY KontrId");
            List<Object> got = new ArrayList<>();
            // The row string still holds only Kontr_Id and the measure, so index 1 is the net sum,
            // parsed as BigDecimal to compare with the SQL sums.
            for (String r : rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 7, 1, "Kontr_Id" } }, new long[] { 20260201, 20260430 },
                    p -> p.getDimensions().getFirst().setDescriptionPropertyIds(Arrays.asList("Kontr_Id", "Kontr_Nazwa")), "sprzedazNetto"))
                got.add(new BigDecimal(r.split(" ")[1]));
            assertEquals(db.getConnectionName(), expected, got);
        }
    }

    /** Excluding over 256 shops and assortments that no stock has leaves a user's stock report as it was. */
    @Test
    public void stockExcludingManyShopsAndAssortmentsKeepsTheUsersRows() throws Exception {
        // Ids 100000 to 100299 give NOT IN lists of 300 values, past 256, that the test expects to
        // exclude nothing.
        List<Object> shops = new ArrayList<>(), asorts = new ArrayList<>();
        for (long i = 0; i < 300; i++) {
            shops.add(100000 + i);
            asorts.add(100000 + i);
        }
        for (TJPADatabase db : DBS) {
            Object[][] dims = { { 3, 1, "Sklep_SklepId" } };
            // User 2's unfiltered stock report is the expected result.
            List<String> expected = rows(db, "DWStan", 2L, dims, new long[] { 20260201, 20260430 }, "stanIlosc");
            assertFalse(expected.isEmpty());
            assertEquals(db.getConnectionName(), expected, rows(db, "DWStan", 2L, dims, new long[] { 20260201, 20260430 }, p -> {
                p.getDimensionFilters().add(valuesFilter("Sklep_SklepId", TJPQLFilterOperator.NOT_IN, shops.toArray()));
                p.getDimensionFilters().add(valuesFilter("L1_Id", TJPQLFilterOperator.NOT_IN, asorts.toArray()));
            }, "stanIlosc"));
        }
    }

    /** With zero rows shown, contractor and supplier pair every contractor with every supplier, besides the pairs sold. */
    @Test
    public void zeroRowsPairEveryContractorWithEverySupplier() throws Exception {
        for (TJPADatabase db : DBS) {
            // Counts the distinct contractor/supplier pairs with sales united with every pair of
            // DWKontrahent ids; UNION drops duplicates, so a pair that was sold counts once.
            Object expected = sql(db, "SELECT COUNT(*) FROM (SELECT KontrId, DostId FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260201 AND 20260430 "
                    + "GROUP BY KontrId, DostId UNION SELECT k.KontrId, d.KontrId FROM DWKontrahent k, DWKontrahent d) x").get(0);
            // setZerosVisible(true) asks for the rows with no sales too; only the row count is
            // compared.
            assertEquals(db.getConnectionName(), ((Number) expected).intValue(), rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 7, 1, "Kontr_Id" }, { 10, 1, "Dost_Id" } },
                    new long[] { 20260201, 20260430 }, p -> p.setZerosVisible(true), "sprzedazNetto").size());
        }
    }
}
