/*
 * Maps a shop user keyed by TSklepUzytkownikPK, holding the surname, identifier, active flag,
 * cashier code, cashier number and drawer number, and serves them through IKasjer. It also keeps a
 * parent reference that lives only in memory. The field is Java-transient and its getter is
 * @Transient, so neither serialization nor JPA keeps it.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * User (cashier) of a shop (table SklepUzytkownik).
 */
@Entity
@Table(name = "SklepUzytkownik")
public class TSklepUzytkownik extends TEntity implements IKasjer {
    private static final long serialVersionUID = 1L;

    private TSklepUzytkownikPK primaryKey;
    private String nazwisko;
    private String identyfikator;
    private Short aktywny;
    private String kodKasjera;
    private Integer nrKasjera;
    private Integer nrSzuflady;
    /**
     * While non-null, replaces the shop id as the parent reported by getParentId.
     */
    private transient Object parentId;

    @EmbeddedId
    public TSklepUzytkownikPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TSklepUzytkownikPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    @ADescription
    @ALabel(formFieldLabel = "Nazwisko", viewColumnLabel = "Nazwisko")
    public String getNazwisko() {
        return nazwisko;
    }

    public void setNazwisko(String nazwisko) {
        this.nazwisko = nazwisko;
    }

    @ALabel(formFieldLabel = "Identyfikator", viewColumnLabel = "Identyfikator")
    public String getIdentyfikator() {
        return identyfikator;
    }

    public void setIdentyfikator(String identyfikator) {
        this.identyfikator = identyfikator;
    }

    /**
     * Stored as a raw Short, with no enum view in this class.
     */
    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    @ALabel(formFieldLabel = "Kod kasjera", viewColumnLabel = "Kod kasjera")
    public String getKodKasjera() {
        return kodKasjera;
    }

    public void setKodKasjera(String kodKasjera) {
        this.kodKasjera = kodKasjera;
    }

    @ALabel(formFieldLabel = "Numer kasjera", viewColumnLabel = "Nr kasjera")
    public Integer getNrKasjera() {
        return nrKasjera;
    }

    public void setNrKasjera(Integer nrKasjera) {
        this.nrKasjera = nrKasjera;
    }

    @ALabel(formFieldLabel = "Numer szuflady", viewColumnLabel = "Nr szuflady")
    public Integer getNrSzuflady() {
        return nrSzuflady;
    }

    public void setNrSzuflady(Integer nrSzuflady) {
        this.nrSzuflady = nrSzuflady;
    }

    /** The shop, unless another parent was set (not stored). */
    @Override
    @Transient
    public Object getParentId() {
        // An explicitly set parent wins, otherwise the shop id from the key is used: with key shop
        // 12 and nothing set, the result is 12; after setParentId("x") it is x; and
        // setParentId(null) brings back 12. A null key with no parent set gives null.
        if (parentId != null)
            return parentId;
        return primaryKey == null ? null : primaryKey.getSklepId();
    }

    @Override
    public void setParentId(Object parentId) {
        this.parentId = parentId;
    }
}
