/*
 * Maps a shop document keyed by shop id and the shop's own document id, holding its number, type
 * code and timestamp. It links read-only to the document's contractor as the shop knows it
 * (TSklepKontr), which leads on to the central TKontrahent.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Document of a shop (table SklepDok); typDok as TPCMUtils.TTypDokEnum.
 */
@Entity
@Table(name = "SklepDok")
public class TSklepDok extends TEntity {
    private static final long serialVersionUID = 1L;

    private TSklepDokPK primaryKey;
    private String nrDok;
    private Short typDok;
    private Date data;
    private TSklepKontr sklepKontr;

    @EmbeddedId
    public TSklepDokPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TSklepDokPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    @ALabel(formFieldLabel = "Nr dokumentu", viewColumnLabel = "Nr dokumentu")
    public String getNrDok() {
        return nrDok;
    }

    public void setNrDok(String nrDok) {
        this.nrDok = nrDok;
    }

    public Short getTypDok() {
        return typDok;
    }

    public void setTypDok(Short typDok) {
        this.typDok = typDok;
    }

    @ALabel(formFieldLabel = "Data", viewColumnLabel = "Data")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    /**
     * SklepId is also a column of the embedded key, so these join columns must be read-only to
     * keep the column from being mapped twice; the link is loaded from stored columns and
     * setSklepKontr never changes them.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "SklepId", referencedColumnName = "sklepId", insertable = false, updatable = false),
        @JoinColumn(name = "SklepKontrId", referencedColumnName = "sklepKontrId", insertable = false, updatable = false) })
    public TSklepKontr getSklepKontr() {
        return sklepKontr;
    }

    public void setSklepKontr(TSklepKontr sklepKontr) {
        this.sklepKontr = sklepKontr;
    }
}
