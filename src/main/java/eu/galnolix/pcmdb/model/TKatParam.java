/*
 * Maps the assignment of a parameter to a product category, identified by the TKatParamPK pair,
 * with wartDom holding the default value as a nullable Integer.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Parameter assigned to a product category, with its default value (table KatParam).
 */
@Entity
@Table(name = "KatParam")
public class TKatParam extends TEntity {
    private static final long serialVersionUID = 1L;

    private TKatParamPK primaryKey;
    private Integer wartDom;

    @EmbeddedId
    public TKatParamPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TKatParamPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Stored as a nullable Integer, so callers must handle a missing default.
     */
    public Integer getWartDom() {
        return wartDom;
    }

    public void setWartDom(Integer wartDom) {
        this.wartDom = wartDom;
    }
}
