/*
 * Maps a link between a product and its supplier, whose identity is the TDostawcaPK pair of
 * product id and contractor id. The towar and kontrahent references resolve those same ids to
 * entities for reading.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Supplier of a product (table Dostawca).
 */
@Entity
@Table(name = "Dostawca")
public class TDostawca extends TEntity {
    private static final long serialVersionUID = 1L;

    private TDostawcaPK primaryKey;
    private TTowar towar;
    private TKontrahent kontrahent;

    @EmbeddedId
    public TDostawcaPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TDostawcaPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Read-only because TowId is written through the key; set the key's towId to point at another
     * product.
     */
    @ManyToOne
    @JoinColumn(name = "TowId", referencedColumnName = "towId", insertable = false, updatable = false)
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * KontrId is joined to the contractor's kontrId and is likewise read-only; change the key to
     * switch supplier.
     */
    @ManyToOne
    @JoinColumn(name = "KontrId", referencedColumnName = "kontrId", insertable = false, updatable = false)
    public TKontrahent getKontrahent() {
        return kontrahent;
    }

    public void setKontrahent(TKontrahent kontrahent) {
        this.kontrahent = kontrahent;
    }
}
