/*
 * Maps one row linking a price list to a shop, identified by the embedded TCennikSklepPK and
 * carrying an activity flag. The cennik and sklep references are read-only views of the columns
 * the key already holds, so only the key decides what is written.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Shop a price list applies to (table CennikSklep).
 */
@Entity
@Table(name = "CennikSklep")
public class TCennikSklep extends TEntity {
    private static final long serialVersionUID = 1L;

    private TCennikSklepPK primaryKey;
    private TCennik cennik;
    private TSklep sklep;
    private Short aktywny;

    @EmbeddedId
    public TCennikSklepPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TCennikSklepPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Not insertable or updatable because CennikId is written through the embedded key. Assigning
     * another TCennik here does not move the row; change the key's cennikId instead.
     */
    @ManyToOne
    @JoinColumn(name = "CennikId", referencedColumnName = "cennikId", insertable = false, updatable = false)
    public TCennik getCennik() {
        return cennik;
    }

    public void setCennik(TCennik cennik) {
        this.cennik = cennik;
    }

    /**
     * SklepId is joined to the shop's kontrId and is read-only for the same reason as cennik.
     */
    @ManyToOne
    @JoinColumn(name = "SklepId", referencedColumnName = "kontrId", insertable = false, updatable = false)
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }
}
