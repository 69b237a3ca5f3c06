/*
 * Entity for an ERP user with a surname, a login identifier and an active flag, which also serves
 * as an IKasjer. The key it reports through getPrimaryKey is uzId itself. A parent id can be
 * attached in memory only; it is transient in both the Java and the JPA sense, so it is neither
 * written to the table nor serialized. The id has no generator and must be set before the entity
 * is persisted.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * User of the ERP (table Uzytkownik); in a single company database also a cashier.
 */
@Entity
@Table(name = "Uzytkownik")
public class TUzytkownik extends TEntity implements IKasjer {
    private static final long serialVersionUID = 1L;

    private Long uzId;
    private String nazwisko;
    private String identyfikator;
    private Short aktywny;
    private transient Object parentId;

    @Id
    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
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

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.aktywny", propertySorterExpression = "???.aktywny")
    @ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord jest aktywny")
    public TBoolean getAktywnyAsBoolean() {
        // Turns the stored Short into a TBoolean for views; AJpql filters and sorts on aktywny
        // itself, since this property has no column.
        return (TBoolean) getEnumValue(TBoolean.values(), getAktywny());
    }

    public void setAktywnyAsBoolean(TBoolean v) {
        // Null clears aktywny; otherwise the constant's stored Short value is kept.
        setAktywny(v == null ? null : v.getValue());
    }

    @Override
    @Transient
    public Object getPrimaryKey() {
        return uzId;
    }

    /** Warehouse the user is shown under as a cashier (not stored); null by default. */
    @Override
    @Transient
    public Object getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(Object parentId) {
        this.parentId = parentId;
    }
}
