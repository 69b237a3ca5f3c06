/*
 * Maps a product as one shop knows it, keyed by shop id and the shop's product id, and links
 * read-only to the central TTowar through the TowId column.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Product as a shop knows it (table SklepTowar): the shop's id and the central product.
 */
@Entity
@Table(name = "SklepTowar")
public class TSklepTowar extends TEntity {
    private static final long serialVersionUID = 1L;

    private TSklepTowarPK primaryKey;
    private TTowar towar;

    @EmbeddedId
    public TSklepTowarPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TSklepTowarPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Insertable and updatable false make this link read-only, so setTowar changes only the loaded
     * object and never the stored TowId.
     */
    @ManyToOne
    @JoinColumn(name = "TowId", referencedColumnName = "towId", insertable = false, updatable = false)
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }
}
