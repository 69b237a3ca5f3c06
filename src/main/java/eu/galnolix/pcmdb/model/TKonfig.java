/*
 * Maps one setting row addressed by group and name through TKonfigPK, with the value kept as a
 * String. The named query fetches a single setting by those two parts.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Setting of the ERP (table Konfig).
 */
@Entity
@Table(name = "Konfig")
@NamedQueries({
    // Positional parameters ?1 and ?2 take the group and the name in that order. Because both
    // together form the primary key, at most one row comes back.
    @NamedQuery(name = TKonfig.NQ_BY_GROUP_AND_NAME, query = "SELECT k FROM TKonfig k WHERE k.primaryKey.parGrupa = ?1 AND k.primaryKey.parNazwa = ?2")
})
public class TKonfig extends TEntity {
    private static final long serialVersionUID = 1L;

    /** Parameters: ParGrupa, ParNazwa. */
    public static final String NQ_BY_GROUP_AND_NAME = "TKonfig.ByGroupAndName";

    private TKonfigPK primaryKey;
    private String parWartosc;

    @EmbeddedId
    public TKonfigPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TKonfigPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    // The value is held as plain text; any conversion is left to the caller.
    public String getParWartosc() {
        return parWartosc;
    }

    public void setParWartosc(String parWartosc) {
        this.parWartosc = parWartosc;
    }
}
