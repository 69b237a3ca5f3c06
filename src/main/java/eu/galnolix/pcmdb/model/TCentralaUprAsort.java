/*
 * Maps a user's right to an assortment group, keyed by the embedded TCentralaUprAsortPK, with the
 * right stored as a Short in typ. The asort and uzytkownik references only read the key's columns.
 * Two transient property pairs convert typ to and from TCentralaUprawnienia.TTypUprawnien for
 * forms and views, and both pairs read and write the same typ column.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Right of a user to an assortment group (table CennikUprAsort).
 */
@Entity
@Table(name = "CennikUprAsort")
public class TCentralaUprAsort extends TEntity {
    private static final long serialVersionUID = 1L;

    private TCentralaUprAsortPK centralaUprAsortPK;
    private TAsort asort;
    private TUzytkownik uzytkownik;
    private Short typ;

    @EmbeddedId
    public TCentralaUprAsortPK getCentralaUprAsortPK() {
        return centralaUprAsortPK;
    }

    public void setCentralaUprAsortPK(TCentralaUprAsortPK centralaUprAsortPK) {
        this.centralaUprAsortPK = centralaUprAsortPK;
    }

    /**
     * Read-only join: AsId is written only through the embedded key, so set the key's asId to
     * reassign the group.
     */
    @ManyToOne
    @JoinColumn(name = "AsId", referencedColumnName = "asId", insertable = false, updatable = false)
    public TAsort getAsort() {
        return asort;
    }

    public void setAsort(TAsort asort) {
        this.asort = asort;
    }

    /**
     * The UzId join is read-only for the same reason; the user changes only through the key.
     */
    @ManyToOne
    @JoinColumn(name = "UzId", referencedColumnName = "uzId", insertable = false, updatable = false)
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.typ", propertySorterExpression = "???.typ")
    @ALabel(formFieldLabel = "Uprawnienia", viewColumnLabel = "Uprawnienia")
    public TCentralaUprawnienia.TTypUprawnien getTypAsEnum() {
        // The stored Short is resolved against the TTypUprawnien constants by the inherited
        // getEnumValue. Because this property is transient and has no column, the AJpql
        // expressions point filtering and sorting at typ.
        return (TCentralaUprawnienia.TTypUprawnien) getEnumValue(TCentralaUprawnienia.TTypUprawnien.values(), getTyp());
    }

    public void setTypAsEnum(TCentralaUprawnienia.TTypUprawnien v) {
        // A null argument clears typ; any constant stores its own getValue().
        setTyp(v == null ? null : v.getValue());
    }

    /** The right as the PCRaporty admin views edit it: only BRAK and ODCZYT are offered there. */
    @Transient
    @AJpql(propertyFilterExpression = "???.typ", propertySorterExpression = "???.typ")
    @ALabel(formFieldLabel = "Uprawnienia", viewColumnLabel = "Uprawnienia")
    public TCentralaUprawnienia.TTypUprawnien getTypAsEnumReadOnly() {
        return getTypAsEnum();
    }

    /**
     * Delegates to setTypAsEnum, so this variant writes typ exactly as the other one does.
     */
    public void setTypAsEnumReadOnly(TCentralaUprawnienia.TTypUprawnien v) {
        setTypAsEnum(v);
    }
}
