package eu.galnolix.pcmdb;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TPCDBZmiana;
import eu.galnolix.pcmdb.model.TTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Task handling the changes recorded in PCDBZmiana: for each change picked by
 * getDbChangesFilter it brings the head office rights up to date (every user gets a row, with no
 * right, for each shop, assortment and shop group he has none for, so the rights screens can
 * list and edit them) and marks the change handled, or failed.
 */
public abstract class TAbstractPCMDbChangeHandler extends TSystemJobThread {

    private static final String SQL_I_UPR_SKLEP = "INSERT INTO CennikUprSklep (SklepId, UzId, Typ) "
            + "SELECT s.SklepId, u.UzId, ? FROM Sklep s, Uzytkownik u "
            + "WHERE NOT EXISTS (SELECT 1 FROM CennikUprSklep x WHERE x.SklepId = s.SklepId AND x.UzId = u.UzId)";
    private static final String SQL_I_UPR_ASORT = "INSERT INTO CennikUprAsort (AsId, UzId, Typ) "
            + "SELECT a.AsId, u.UzId, ? FROM Asort a, Uzytkownik u "
            + "WHERE NOT EXISTS (SELECT 1 FROM CennikUprAsort x WHERE x.AsId = a.AsId AND x.UzId = u.UzId)";
    private static final String SQL_I_UPR_GRUPA = "INSERT INTO CentralaUprGrupaSklepow (GrupaId, UzId, Typ) "
            + "SELECT g.KPWId, u.UzId, ? FROM KthParWartosc g, Uzytkownik u "
            + "WHERE NOT EXISTS (SELECT 1 FROM CentralaUprGrupaSklepow x WHERE x.GrupaId = g.KPWId AND x.UzId = u.UzId)";

    public TAbstractPCMDbChangeHandler(TJPADatabase db, TTask task) {
        super(db, task);
    }

    /** Status of the changes this application handles. */
    protected abstract TPCDBZmiana.TStatus getDbZmianaStatus();

    /** Changes to handle: by default those in the status of getDbZmianaStatus. */
    protected IJPQLFilter getDbChangesFilter() {
        return TJPQLFilterFactory.equal(TPCDBZmiana.class, "status", getDbZmianaStatus().getValue());
    }

    /** Text stored with a change handled without error. */
    protected String getSuccessMessage(TPCDBZmiana z) {
        TPCDBZmiana.TTyp typ = (TPCDBZmiana.TTyp) TEntity.getEnumValue(TPCDBZmiana.TTyp.values(), z.getTyp());
        return "Obsłużono zmianę" + (typ != null ? ": " + typ : "") + (z.getObiektId() != null ? " " + z.getObiektId() : "");
    }

    @Override
    protected JobStatus processJob() throws Exception {
        TJPADatabase db = getJpaDatabase();
        Collection<TPCDBZmiana> zmiany = db.getEntityList(TPCDBZmiana.class, getDbChangesFilter(), null);
        boolean ok = true;
        for (TPCDBZmiana z : zmiany) {
            try {
                handleChange(db, z);
                z.setStatus(TPCDBZmiana.TStatus.OBSLUZONA.getValue());
                z.setKomunikat(getSuccessMessage(z));
            } catch (Exception e) {
                ok = false;
                z.setStatus(TPCDBZmiana.TStatus.BLAD.getValue());
                z.setKomunikat(String.valueOf(e.getMessage()));
            }
            db.updateEntity(z);
        }
        return ok ? JobStatus.SUCCESS : JobStatus.FAILURE;
    }

    /** Fills the rights tables the change concerns; only a head office database has them. */
    protected void handleChange(TJPADatabase db, TPCDBZmiana z) throws Exception {
        if (!db.isCentrala())
            return;
        List<String> sqls = new ArrayList<>();
        TPCDBZmiana.TTyp typ = (TPCDBZmiana.TTyp) TEntity.getEnumValue(TPCDBZmiana.TTyp.values(), z.getTyp());
        if (typ == null || typ == TPCDBZmiana.TTyp.SKLEP || typ == TPCDBZmiana.TTyp.UZYTKOWNIK)
            sqls.add(SQL_I_UPR_SKLEP);
        if (typ == null || typ == TPCDBZmiana.TTyp.ASORTYMENT || typ == TPCDBZmiana.TTyp.UZYTKOWNIK)
            sqls.add(SQL_I_UPR_ASORT);
        if (typ == null || typ == TPCDBZmiana.TTyp.GRUPA_SKLEPOW || typ == TPCDBZmiana.TTyp.UZYTKOWNIK)
            sqls.add(SQL_I_UPR_GRUPA);
        try (Connection con = TDbConnectionsManager.openConnection(db)) {
            con.setAutoCommit(false);
            try {
                for (String sql : sqls) {
                    try (PreparedStatement ps = con.prepareStatement(sql)) {
                        ps.setShort(1, TCentralaUprawnienia.TTypUprawnien.BRAK.getValue());
                        ps.executeUpdate();
                    }
                }
                con.commit();
            } catch (Exception e) {
                con.rollback();
                throw e;
            }
        }
    }
}
