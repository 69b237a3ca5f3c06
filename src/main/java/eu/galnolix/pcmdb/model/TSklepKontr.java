/*
 * Maps a contractor as one shop knows it, keyed by shop id and the shop's contractor id, and links
 * read-only to the central TKontrahent through the KontrId column.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Contractor as a shop knows it (table SklepKontr): the shop's id and the central contractor.
 */
@Entity
@Table(name = "SklepKontr")
public class TSklepKontr extends TEntity {
    private static final long serialVersionUID = 1L;

    private TSklepKontrPK primaryKey;
    private TKontrahent kontrahent;

    @EmbeddedId
    public TSklepKontrPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TSklepKontrPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Insertable and updatable false make this link read-only, so setKontrahent changes only the
     * loaded object and never the stored KontrId.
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
