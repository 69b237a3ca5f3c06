/*
 * Inserts five report shortcut rows A–E with known access types, report types, users, creation
 * dates and periods, and schedules only D. Each test then selects among them with
 * TJPQLFilterFactory filters. select() always ANDs in a prefix filter, so only this run's rows
 * count. Unsorted results are sorted by name, which makes an expected string such as "BC"
 * independent of database order. The cases cover each comparison operator, empty IN lists, null
 * checks, AND/OR nesting, EXISTS subqueries, sorting through a nullable link, and properties
 * defined by JPQL expressions.
 */
package eu.galnolix.jpadb;

import static org.junit.Assert.assertEquals;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcutils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each filter operator and combination the code builds, and sorting, select the right RapKonfig rows. */
public class TJPQLFilterTest {

    private static final Class<TRaportKonfig> K = TRaportKonfig.class;
    /**
     * Unique per instance, so parallel or earlier runs cannot add rows to the results.
     */
    private final String prefix = "jpqlfiltertest-" + System.nanoTime() + "-";
    private TJPADatabase db;

    @Before
    public void addRows() {
        db = TestEnv.magazyn();
        // name, typDostepu (1 private, 2 public), typRaportu, uzId, dataUtw, okres
        Object[][] rows = { { "A", 1, 3, 1L, "20260110", 6 }, { "B", 2, 3, 2L, "20260210", null }, { "C", 2, 15, null, "20260310", 7 },
            { "D", 1, 15, 2L, "20260410", null }, { "E", 1, 3, 2L, "20260510", 8 } };
        for (Object[] r : rows) {
            TRaportKonfig k = new TRaportKonfig();
            k.setOpis(prefix + r[0]);
            k.setTypDostepu(((Integer) r[1]).shortValue());
            k.setTypRaportu(((Integer) r[2]).shortValue());
            k.setUzytkownik(r[3] == null ? null : db.getEntity(TUzytkownik.class, r[3]));
            k.setDataUtw(DateUtil.fromYYYYMMDD((String) r[4]));
            k.setOkres(r[5] == null ? null : ((Integer) r[5]).shortValue());
            db.insertEntity(k);
        }
        // Only D gets a schedule row. This is what excludes D from the "not scheduled" tests and
        // selects it in the EXISTS test.
        db.executeNativeQuery("INSERT INTO RapSchedule (RapKonfigId, CronExpr, Aktywny) SELECT RapKonfigId, '0 0 1 * * ?', 0 FROM RapKonfig WHERE Opis = ?1", prefix + "D");
    }

    @After
    public void removeRows() {
        db.executeNativeQuery("DELETE FROM RapKonfig WHERE Opis LIKE ?1", prefix + "%");
    }

    private List<String> select(IJPQLFilter f, TJPQLSorter sorter) {
        IJPQLFilter mine = TJPQLFilterFactory.filter(K, "opis", TJPQLFilterOperator.LIKE, prefix + "%");
        List<String> names = new ArrayList<>();
        // Each filter is narrowed to this run's rows. and() ignores a null filter (see below), so
        // select(null, sorter) lists all five rows.
        for (TRaportKonfig k : db.<TRaportKonfig>getEntityList(K, TJPQLFilterFactory.and(mine, f), sorter))
            names.add(k.getOpis().substring(prefix.length()));
        // Without a sorter, database order is undefined, so names are sorted alphabetically. With
        // a sorter, the query order itself is what gets checked.
        if (sorter == null)
            Collections.sort(names);
        return names;
    }

    private void check(String expected, IJPQLFilter f) {
        // The names are joined with no separator, so "" means no row matched.
        assertEquals(expected, String.join("", select(f, null)));
    }

    @Test
    public void eachOperatorSelectsItsRows() {
        // The enum constant is passed as is, while other tests pass its value. Both forms must
        // reach the same access-type column. Only B and C have type 2.
        check("BC", TJPQLFilterFactory.equal(K, "typDostepu", TRaportKonfig.TypDostepu.PUBLICZNY));
        check("CD", TJPQLFilterFactory.notEqual(K, "typRaportu", 3));
        check("BCDE", TJPQLFilterFactory.greaterOrEqual(K, "dataUtw", DateUtil.fromYYYYMMDD("20260210")));
        check("AB", TJPQLFilterFactory.less(K, "dataUtw", DateUtil.fromYYYYMMDD("20260310")));
        check("DE", TJPQLFilterFactory.filter(K, "dataUtw", TJPQLFilterOperator.GREATER, DateUtil.fromYYYYMMDD("20260310")));
        check("ABC", TJPQLFilterFactory.filter(K, "dataUtw", TJPQLFilterOperator.LESS_OR_EQUAL, DateUtil.fromYYYYMMDD("20260310")));
        // Integer ids are matched against the user link. C has no user and drops out.
        check("ABDE", TJPQLFilterFactory.in(K, "uzytkownik.uzId", Arrays.asList(1, 2)));
        // The value is given as the text "15" and must still match the numeric column, so A, B and
        // E remain.
        check("ABE", TJPQLFilterFactory.notIn(K, "typRaportu", Arrays.asList("15")));
        // An empty IN list selects nothing, and an empty NOT IN list selects every row, rather
        // than producing invalid JPQL.
        check("", TJPQLFilterFactory.in(K, "typRaportu", Collections.emptyList()));
        check("ABCDE", TJPQLFilterFactory.notIn(K, "typRaportu", Collections.emptyList()));
        check("BD", TJPQLFilterFactory.isNull(K, "okres"));
        // equal with a null value behaves like isNull.
        check("BD", TJPQLFilterFactory.equal(K, "okres", null));
        check("ACE", TJPQLFilterFactory.isNotNull(K, "okres"));
        // The "this." prefix names the entity itself, so the link to a user is tested for null.
        // Only C has none.
        check("ABDE", TJPQLFilterFactory.isNotNull(K, "this.uzytkownik"));
    }

    /** The desktop's tile filter: own private or public shortcuts, without the scheduled ones; subqueries take their own ?n. */
    @Test
    public void combinationsAndSubqueriesSelectTheirRows() {
        // User 1 owns private A, and B and C are public: ABC. User 2 owns private D and E, but D
        // is scheduled: BCE.
        for (long user : new long[] { 1, 2 }) {
            IJPQLFilter own = TJPQLFilterFactory.and(TJPQLFilterFactory.equal(K, "typDostepu", TRaportKonfig.TypDostepu.PRYWATNY.getValue()),
                    TJPQLFilterFactory.equal(K, "uzytkownik.uzId", user));
            IJPQLFilter all = TJPQLFilterFactory.or(own, TJPQLFilterFactory.equal(K, "typDostepu", TRaportKonfig.TypDostepu.PUBLICZNY.getValue()));
            // The subquery reaches the outer row through "this.rapKonfigId".
            IJPQLFilter notScheduled = TJPQLFilterFactory.notExists("SELECT s FROM TRapSchedule s WHERE s.rapKonfig.rapKonfigId = this.rapKonfigId");
            check(user == 1 ? "ABC" : "BCE", TJPQLFilterFactory.and(all, notScheduled));
        }
        // The subquery's own ?1 is bound to the cron text, separately from any parameters of the
        // outer filter.
        check("D", TJPQLFilterFactory.exists("SELECT s FROM TRapSchedule s WHERE s.rapKonfig.rapKonfigId = ???.rapKonfigId AND s.cronExpr = ?1", "0 0 1 * * ?"));
        // Type 3 gives A, B and E, and access type other than 2 leaves A and E. The surname
        // subquery then keeps only E, the row whose user has that surname.
        check("E", TJPQLFilterFactory.and(TJPQLFilterFactory.equal(K, "typRaportu", 3), TJPQLFilterFactory.notEqual(K, "typDostepu", 2),
                TJPQLFilterFactory.exists("SELECT u FROM TUzytkownik u WHERE u.uzId = ???.uzytkownik.uzId AND u.nazwisko = ?1", "Kowalski Jan")));
        // Null operands of and() are skipped. The creation-date bound then keeps A, B and C.
        check("ABC", TJPQLFilterFactory.and(null, TJPQLFilterFactory.less(K, "dataUtw", DateUtil.fromYYYYMMDD("20260401")), null));
        // Counting must apply the same filters. A, B and E are the three rows of type 3.
        assertEquals(3, db.getCountOfEntities(K, TJPQLFilterFactory.and(TJPQLFilterFactory.filter(K, "opis", TJPQLFilterOperator.LIKE, prefix + "%"),
                TJPQLFilterFactory.in(K, "typRaportu", Arrays.asList(3)))));
    }

    /** A sort through the user link keeps the rows without a user (LEFT JOIN, NULL first on MariaDB). */
    @Test
    public void sortingByLinkedAndOwnPropertiesKeepsAllRows() {
        // C has no user and comes first because MariaDB sorts NULL first. A's user sorts before
        // user 2. User 2's rows E, D and B then follow by creation date, newest first.
        assertEquals(Arrays.asList("C", "A", "E", "D", "B"), select(null, new TJPQLSorter()
                .addPropertySorter(K, TRaportKonfig.P_UZYTKOWNIK_NAZWISKO, true).addPropertySorter(K, "dataUtw", false)));
        assertEquals(Arrays.asList("E", "D", "C", "B", "A"), select(null, new TJPQLSorter().addPropertySorter(K, "opis", false)));
    }

    /** Properties with a JPQL expression (@AJpql, the document types) filter and sort by their expressions. */
    @Test
    public void expressionPropertiesFilterAndSortByTheirExpressions() {
        List<String> shorts = new ArrayList<>();
        // Both properties are JPQL expressions over raw columns. The native query below writes the
        // same selection on the columns directly, and the two lists must match in content and
        // order.
        for (TDWTypDok t : db.<TDWTypDok>getEntityList(TDWTypDok.class, TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TDWTypDok.class, "sprzedazAsBoolean", TBoolean.TAK),
                TJPQLFilterFactory.in(TDWTypDok.class, "typDokAsEnum", Arrays.asList(TTypDokEnum.PARAGON, TTypDokEnum.WZ, TTypDokEnum.PZ, TTypDokEnum.FAKT_ODB))),
                new TJPQLSorter().addPropertySorter(TDWTypDok.class, "typDokAsEnum", true)))
            shorts.add(t.getSkrot());
        assertEquals(db.getNativeQueryResultList("SELECT Skrot FROM DWTypDok WHERE Sprzedaz = 1 AND TypDok IN (21, 8, 1, 33) ORDER BY Skrot"), shorts);
        // Guards against a trivially equal pair of empty lists: the data holds exactly three
        // matching sale types.
        assertEquals(3, shorts.size());
    }
}
