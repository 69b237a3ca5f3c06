/*
 * Editable multi-select list of one user's rights to shop groups, for an entity type given at
 * construction. The primary filter is the user condition, ANDed with parentFilter once
 * setPrimaryFilter(view, parentId) has set it. Each field change is first handled by the base
 * class. updateRelated then runs a bulk JPQL UPDATE that gives the same right type to the user's
 * TCentralaUprSklep rows for shops in that group. Clicking a group name opens a modal preview of
 * its shops, built by reflection.
 */
package eu.galnolix.ui.views;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.model.TCentralaUprGrupaSklepowPK;
import eu.galnolix.ui.TAbstractViewModule;

/**
 * Uprawnienia użytkownika do grup sklepów (TCentralaUprGrupaSklepow) jednej klasyfikacji sklepów.
 * Zmiana uprawnienia do grupy przechodzi na uprawnienia do sklepów tej grupy (updateRelated).
 * Kliknięcie nazwy grupy pokazuje jej sklepy w module klasy sklepyPreview.
 */
public class TViewCentralaUprGrupaSklepow extends TAbstractViewModule {
    private static final long serialVersionUID = 1L;

    private final int viewId;
    /**
     * May be null, which turns off the group preview on link click.
     */
    private final Class<? extends TAbstractViewModule> sklepyPreview;
    /** Filtr grup klasyfikacji (setPrimaryFilter(view, parentId)); łączony z filtrem użytkownika. */
    protected IJPQLFilter parentFilter;

    public TViewCentralaUprGrupaSklepow(int viewId, Class<? extends TEntity> type, Class<? extends TAbstractViewModule> sklepyPreview) {
        super(type);
        this.viewId = viewId;
        this.sklepyPreview = sklepyPreview;
        setToolbarVisible(false);
        setOperationMode(OperationMode.VIEW_MULTI);
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    /** Ogranicza widok do grup będących wartościami parametru kontrahenta parentId. */
    public void setPrimaryFilter(TViewCentralaUprGrupaSklepow view, Object parentId) {
        // Acts on the passed view, not necessarily on this one. Its user filter is reset to id -1,
        // so the new parentFilter is part of the primary filter at once.
        view.parentFilter = TJPQLFilterFactory.equal(view.getEntityType(), "grupa.param.kthParId", parentId);
        view.setUzId(-1L);
    }

    public void setUzId(Object uzId) {
        IJPQLFilter f = TJPQLFilterFactory.equal(getEntityType(), "primaryKey.uzId", uzId);
        // Example: after setPrimaryFilter(v, 3), setUzId(7) gives grupa.param.kthParId = 3 AND
        // primaryKey.uzId = 7; without a parent filter only the user condition remains.
        setPrimaryFilter(parentFilter == null ? f : TJPQLFilterFactory.and(parentFilter, f));
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setColumnParams("grupa.tekst", "Grupa sklepów");
        p.setItemDescription(true).setLink(true);
        p = setColumnParams("typAsEnum", false, true);
        p.setEditable(true).setWidth(200);
    }

    /** Podgląd sklepów grupy. */
    @Override
    protected void handlePropertyLinkClick(Object itemId, Object propertyId) {
        // Only rows keyed by TCentralaUprGrupaSklepowPK carry a group id to preview.
        if (sklepyPreview == null || !(itemId instanceof TCentralaUprGrupaSklepowPK))
            return;
        TAbstractViewModule preview;
        try {
            // The preview class needs a public constructor taking TJPADatabase; any reflection
            // failure is shown to the user and no window opens.
            preview = sklepyPreview.getConstructor(TJPADatabase.class).newInstance(getDb());
        } catch (Exception e) {
            getApp().showError(e);
            return;
        }
        // Parameter 1 is the group id taken from the clicked row's key.
        preview.addPrimaryFilter(TJPQLFilterFactory.exists(
                "select e.id.kontrId from TKthWartosc e where e.id.kontrId = ???.kontrId and e.id.kpwId = ?1",
                ((TCentralaUprGrupaSklepowPK) itemId).getGrupaId()));
        preview.showInModalWindow();
    }

    @Override
    protected void handleFieldValueChange(TFieldData fldData) {
        super.handleFieldValueChange(fldData);
        // Runs after the base handling of the row; a failed bulk update throws from here.
        updateRelated(fldData.getItemId(), fldData.getValue(), getDb());
    }

    /**
     * Ustawia uprawnienie użytkownika do sklepów grupy (id: klucz TCentralaUprGrupaSklepowPK) na
     * value (TTypUprawnien).
     */
    public static void updateRelated(Object id, Object value, TJPADatabase db) {
        // Any other key or value type is ignored without error.
        if (!(id instanceof TCentralaUprGrupaSklepowPK) || !(value instanceof TCentralaUprawnienia.TTypUprawnien))
            return;
        final TCentralaUprGrupaSklepowPK pk = (TCentralaUprGrupaSklepowPK) id;
        // The right type's short value is what the UPDATE writes.
        final Short typ = ((TCentralaUprawnienia.TTypUprawnien) value).getValue();
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                // One statement updates all of the user's shop rows whose shop belongs to the
                // group's TKthWartosc set. Rows for other shops keep their value, and shops with
                // no existing row get none.
                se.getEntityManager().createQuery("UPDATE TCentralaUprSklep u SET u.typ = ?1 WHERE u.centralaUprSklepPK.uzId = ?2"
                        + " AND u.centralaUprSklepPK.sklepId IN (SELECT w.id.kontrId FROM TKthWartosc w WHERE w.id.kpwId = ?3)")
                        .setParameter(1, typ).setParameter(2, pk.getUzId()).setParameter(3, pk.getGrupaId()).executeUpdate();
            }
        }, "");
        // A failed transaction becomes an IllegalStateException carrying its message and cause.
        if (!info.isSuccess())
            throw new IllegalStateException(info.getMessage(), info.getException());
    }
}
