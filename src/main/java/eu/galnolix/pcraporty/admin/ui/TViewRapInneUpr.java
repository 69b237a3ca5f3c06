/*
 * Shows and edits per-user extra report permissions kept in the rapinneupr table: one row per user
 * and permission code, with a 0/1 flag edited through the jestAsBoolean column. Edits are written
 * straight to the database, and the toolbar is hidden. Before each refresh, refreshUI inserts a
 * row with flag 0 for each user who lacks one for a code in TRapInneUpr.inneUprawnienia, so the
 * grid has a row to toggle. Every call to setPrimaryFilter also hides the three plan-editing codes
 * when the margin and turnover report is not available.
 */
package eu.galnolix.pcraporty.admin.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.admin.data.TRapInneUpr;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewRapInneUpr extends TAbstractViewModule {

    private static final long serialVersionUID = 1L;
    /**
     * ?1 is the permission code and ?2 its name, and ?1 is used twice. The not exists check
     * inserts rows only for users who still have no row for that code, so running it on every
     * refresh adds no duplicates.
     */
    private final static String SQL_INNE_UPRAWNIENIA = "insert into rapinneupr(skrot, nazwa, uzid, jest) \r\n"+
                                                "select ?1, ?2, u.uzid, 0 from uzytkownik u where not exists (select * from rapinneupr r where r.uzid = u.uzid and r.skrot = ?1) ";

    public TViewRapInneUpr()  {
        super(TRapInneUpr.class);
        setWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);
        setToolbarVisible(false);
        loadAppropriateColumnSettings();
        // The starting filter on uzId -1 shows only rows with that user id until a caller sets
        // another filter. The call goes through the override below, so the plan-code exclusion is
        // added from the start.
        IJPQLFilter filter = TJPQLFilterFactory.equal(TRapInneUpr.class, "primaryKey.uzId", -1);
        setPrimaryFilter(filter);
    }


    // bez raportu realizacji marży i obrotu ukrywamy uprawnienia do edycji planów
    @Override
    public void setPrimaryFilter(IJPQLFilter f) {
        IJPQLFilter ownFilter = null;
        if (!TTypRaportu.RealizacjaMarzyObrotu.isAvailable(getDb()))
            ownFilter = TJPQLFilterFactory.and(
                    TJPQLFilterFactory.notEqual(TRapInneUpr.class, "primaryKey.skrot", "_RomPlanyEdycja"),
                    TJPQLFilterFactory.notEqual(TRapInneUpr.class, "primaryKey.skrot", "_RomPlanySiecEdycja"),
                    TJPQLFilterFactory.notEqual(TRapInneUpr.class, "primaryKey.skrot", "_RomPlanyGrupaSklepowEdycja"));
        // There are three cases. With no exclusion, f is passed on unchanged, even if it is null.
        // With a null f, only the exclusion is set. Otherwise the two are ANDed, so a caller that
        // replaces the filter cannot drop the exclusion.
        if (ownFilter == null)
            super.setPrimaryFilter(f);
        else if (f == null)
            super.setPrimaryFilter(ownFilter);
        else
            super.setPrimaryFilter(TJPQLFilterFactory.and(ownFilter, f));
    }

    public int getViewId() {
        return 1028;
    }

    @Override
    public void loadDefaultColumnSettings() {
        setColumnParams("opis");
        TColumnParams p =setColumnParams("jestAsBoolean");
        p.setEditable(true);
        p.setHeader(TApplicationContextHelper.getMessage("is"));
        p.setWidth(100);
    }

    /**
     * Only the flag column accepts edits per cell, which matches the editable flag set in
     * loadDefaultColumnSettings. The opis column stays read-only.
     */
    protected boolean isPropertyEditable(Object itemId, Object propertyId) {
        return "jestAsBoolean".equals(propertyId);
    }

    @Override
    public void refreshUI() {
        // All missing rows for all codes are inserted in one transaction, before super.refreshUI,
        // so the reload that follows already sees them.
        getDb().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                for (String id : TRapInneUpr.inneUprawnienia.keySet())

                    se.executeNativeQuery(SQL_INNE_UPRAWNIENIA, new Object[] {id, TRapInneUpr.inneUprawnienia.get(id)});
            }
        });
        super.refreshUI();
    }
}
