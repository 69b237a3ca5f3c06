package eu.galnolix.pcraporty.hurtownia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.hurtownia.jobs.THDLoaderJobTest;
import eu.galnolix.pcutils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** J-35, J-36, J-37: the DW analysers' containers (THDContainer_MYSQL and its query generators) over the loaded warehouse. */
public class THDContainerTest {

    private static final TJPADatabase[] DBS = { TestEnv.centrala(), TestEnv.magazyn() };

    @BeforeClass
    public static void loadWarehouse() throws Exception {
        for (TJPADatabase db : DBS)
            THDLoaderJobTest.loadFully(db);
    }

    private static IHDInputParams.IHDFilter filter(String prop, TJPQLFilterOperator op, long day) {
        IHDInputParams.IHDFilter f = THDDataFactory.createFilter(prop, op);
        f.setValues(Arrays.asList(DateUtil.fromYYYYMMDD(day)));
        return f;
    }

    /** Loads the container as the viewer does (dimension = {id, group option, property}, period filters) and lists its rows. */
    private static List<String> rows(TJPADatabase db, String table, Long uzId, Object[][] dims, long[] periods, String... measures) throws Exception {
        IHDInputParams p = THDDataFactory.createInputParams(table);
        LinkedList<IHDInputParams.IHDDimensionParam> d = new LinkedList<>();
        List<String> cols = new ArrayList<>();
        for (Object[] dim : dims) {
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
        for (int i = 0; i < periods.length; i += 2) {
            String prop = i == 0 ? "Data_Dzien" : "Data_Dzien_2";
            f.add(filter(prop, TJPQLFilterOperator.GREATER_OR_EQUAL, periods[i]));
            f.add(filter(prop, TJPQLFilterOperator.LESS_OR_EQUAL, periods[i + 1]));
        }
        p.setDimensions(d).setMeasures(m).setDimensionFilters(f).setAdditionalFilters(new ArrayList<>()).setSorter(THDDataFactory.createSorter());
        IHDContainer c = THDDataFactory.createContainer(db);
        try {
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
            c.closeConnection();
        }
    }

    private static List<Object> sql(TJPADatabase db, String sql) {
        return db.getNativeQueryResultList(sql);
    }

    @Test
    public void salesByMonthAndShopMatchTheFacts() throws Exception {
        for (TJPADatabase db : DBS) {
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', DataId DIV 100, SklepId, SUM(SprzedNetto)) FROM DWSprzedazZakup WHERE Aktywny = 1 "
                    + "AND DataId BETWEEN 20260201 AND 20260430 GROUP BY DataId DIV 100, SklepId HAVING SUM(SprzedNetto) <> 0 ORDER BY DataId DIV 100, SklepId");
            assertFalse(expected.isEmpty());
            assertEquals(db.getConnectionName(), expected, rows(db, "DWSprzedazZakup", 1L,
                    new Object[][] { { 1, 2, "Data_Miesiac" }, { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 }, "sprzedazNetto"));
        }
        // "kierownik" (2) may see shop 10 only
        List<String> his = rows(TestEnv.centrala(), "DWSprzedazZakup", 2L, new Object[][] { { 3, 1, "Sklep_SklepId" } }, new long[] { 20260201, 20260430 }, "sprzedazNetto");
        assertEquals(1, his.size());
        assertEquals("10", his.get(0).split(" ")[0]);
    }

    @Test
    public void stockByProductIsTheLastDayOfThePeriod() throws Exception {
        for (TJPADatabase db : DBS) {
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
            List<Object> expected = sql(db, "SELECT CONCAT_WS(' ', SklepId, SUM(IF(DataId < 20260301, SprzedNetto, 0)), SUM(IF(DataId >= 20260301, SprzedNetto, 0)), "
                    + "SUM(IF(DataId < 20260301, SprzedNetto, -SprzedNetto))) FROM DWSprzedazZakup WHERE Aktywny = 1 AND DataId BETWEEN 20260201 AND 20260331 "
                    + "GROUP BY SklepId ORDER BY SklepId");
            assertEquals(db.getConnectionName(), expected, rows(db, "DWSprzedazZakup", 1L, new Object[][] { { 3, 1, "Sklep_SklepId" } },
                    new long[] { 20260201, 20260228, 20260301, 20260331 }, "sprzedazNetto", "sprzedazNetto_2", "sprzedazNetto_ZmWart"));
        }
    }
}
