/*
 * Runs against the test warehouse database. It writes report shortcut rows through TJPADatabase,
 * reads them back through their links, updates them and counts them with native SQL. Every row
 * gets a description prefix unique to the test instance, so the count and the cleanup touch only
 * this run's rows. The second test checks that both a database error and a thrown exception inside
 * runInTransaction undo all earlier statements of that transaction.
 */
package eu.galnolix.jpadb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.TestEnv;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcutils.DateUtil;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** A shortcut (RapKonfig) written in a transaction and read back; a failing transaction leaves nothing behind. */
public class TJPADatabaseTest {

    /**
     * The nanoTime value keeps runs apart, so a leftover row from another run can never be
     * counted.
     */
    private final String prefix = "jpadbtest-" + System.nanoTime() + "-";
    private final TJPADatabase db = TestEnv.magazyn();

    @After
    public void removeRows() {
        // Runs after every test, even a failed one. It deletes only the rows carrying this
        // instance's prefix.
        db.executeNativeQuery("DELETE FROM RapKonfig WHERE Opis LIKE ?1", prefix + "%");
    }

    private TRaportKonfig konfig(String name) {
        TRaportKonfig k = new TRaportKonfig();
        k.setOpis(prefix + name);
        k.setTypDostepu((short) 1);
        k.setTypRaportu((short) 3);
        return k;
    }

    private long count() {
        // COUNT(*) comes back as some Number subtype, depending on the driver, so it is widened
        // through Number.
        return ((Number) db.getNativeQuerySingleResult("SELECT COUNT(*) FROM RapKonfig WHERE Opis LIKE ?1", prefix + "%")).longValue();
    }

    @Test
    public void entityWrittenInTransactionIsReadBackAndUpdated() {
        final TRaportKonfig k = konfig("A");
        // A time of day is set on purpose, so the comparison in milliseconds also shows that the
        // time part survives the round trip.
        final Date created = DateUtil.fromHourAndMinutes(1015, DateUtil.fromYYYYMMDD(20260312));
        k.setDataUtw(created);
        k.setRaportParam(new byte[] { 1, 2, 3, 4 });
        k.setUzytkownik(db.getEntity(TUzytkownik.class, 2));
        // The id must be filled in by the insert, which is why it is asserted non-null right after
        // a successful transaction.
        TTransactionInfo info = db.runInTransaction(se -> se.insertEntity(k), "Zapisano");
        assertTrue(info.getMessage(), info.isSuccess());
        assertEquals("Zapisano", info.getMessage());
        assertNotNull(k.getRapKonfigId());

        // ids come from containers as other number types
        TRaportKonfig back = db.getEntity(TRaportKonfig.class, k.getRapKonfigId().intValue());
        assertEquals(prefix + "A", back.getOpis());
        assertEquals(created.getTime(), back.getDataUtw().getTime());
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.getRaportParam());
        assertEquals("Kowalski Jan", back.getUzytkownik().getNazwisko());
        assertEquals("Sprzedaż", back.getKategoria().getNazwa());

        back.setOpis(prefix + "B");
        db.updateEntity(back);
        // Here the id is passed in its own type, while the read above passed an int, so both id
        // forms are exercised.
        assertEquals(prefix + "B", db.getEntity(TRaportKonfig.class, k.getRapKonfigId()).getOpis());
        assertEquals(1, count());
    }

    @Test
    public void failingTransactionIsRolledBack() {
        // The insert and the update both succeed before the third statement fails. Rollback must
        // therefore undo two earlier changes.
        TTransactionInfo info = db.runInTransaction(se -> {
            se.insertEntity(konfig("A"));
            se.executeNativeQuery("UPDATE RapKonfig SET TypRaportu = 4 WHERE Opis LIKE ?1", prefix + "%");
            // no such RapKonfig: the foreign key refuses the row
            se.executeNativeQuery("INSERT INTO RapSchedule (RapKonfigId, CronExpr, Aktywny) VALUES (?1, '0 0 1 * * ?', 0)", -1);
        }, "Zapisano");
        assertFalse(info.isSuccess());
        assertNotNull(info.getException());
        // The reported message carries the database's constraint error text.
        assertTrue(info.getMessage(), info.getMessage().toLowerCase().contains("foreign key"));
        assertEquals(0, count());

        // The overload without a message returns a plain boolean. An unchecked exception thrown
        // from the lambda must turn into false and undo the insert before it.
        assertFalse(db.runInTransaction(se -> {
            se.insertEntity(konfig("B"));
            throw new IllegalStateException("przerwano");
        }));
        assertEquals(0, count());
    }
}
