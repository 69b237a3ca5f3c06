/*
 * Maps a user's right to a group of shops, where the group is a TKthParWartosc row and the key is
 * TCentralaUprGrupaSklepowPK. The right is stored as a Short in typ. Forms and views reach it as
 * TCentralaUprawnienia.TTypUprawnien through the transient getTypAsEnum pair, and that pair is the
 * only enum view defined here.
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
 * Right of a user to a shop group (table CentralaUprGrupaSklepow).
 */
@Entity
@Table(name = "CentralaUprGrupaSklepow")
public class TCentralaUprGrupaSklepow extends TEntity {
    private static final long serialVersionUID = 1L;

    private TCentralaUprGrupaSklepowPK primaryKey;
    private TKthParWartosc grupa;
    private TUzytkownik uzytkownik;
    private Short typ;

    @EmbeddedId
    public TCentralaUprGrupaSklepowPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TCentralaUprGrupaSklepowPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * GrupaId is joined to the parameter value's kpwId and is read-only here; the group changes
     * through the key's grupaId.
     */
    @ManyToOne
    @JoinColumn(name = "GrupaId", referencedColumnName = "kpwId", insertable = false, updatable = false)
    public TKthParWartosc getGrupa() {
        return grupa;
    }

    public void setGrupa(TKthParWartosc grupa) {
        this.grupa = grupa;
    }

    /**
     * UzId follows the same read-only pattern and is set through the key.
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
        // Converts typ through the inherited getEnumValue. AJpql sends filters and sorts to the
        // typ column because this property is not persisted.
        return (TCentralaUprawnienia.TTypUprawnien) getEnumValue(TCentralaUprawnienia.TTypUprawnien.values(), getTyp());
    }

    public void setTypAsEnum(TCentralaUprawnienia.TTypUprawnien v) {
        // A null argument clears typ; passing a constant stores that constant's getValue().
        setTyp(v == null ? null : v.getValue());
    }
}
