/*
 * Maps a row assigning a product to a price list. Its whole identity is the embedded
 * TCennikTowarPK, and its only other column is an activity flag, exposed as a raw Short with no
 * enum conversion.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Product of a price list (table CennikTowar).
 */
@Entity
@Table(name = "CennikTowar")
public class TCennikTowar extends TEntity {
    private static final long serialVersionUID = 1L;

    private TCennikTowarPK cennikTowarPK;
    private Short aktywny;

    @EmbeddedId
    public TCennikTowarPK getCennikTowarPK() {
        return cennikTowarPK;
    }

    public void setCennikTowarPK(TCennikTowarPK cennikTowarPK) {
        this.cennikTowarPK = cennikTowarPK;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }
}
