/*
 * Entity holding one integer value for each pair of product and parameter. The embedded
 * TTowWartoscPK is its whole key, so there is at most one row per pair.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Value of a parameter for a product (table TowWartosc).
 */
@Entity
@Table(name = "TowWartosc")
public class TTowWartosc extends TEntity {
    private static final long serialVersionUID = 1L;

    private TTowWartoscPK primaryKey;
    private Integer wartosc;

    /**
     * Nothing generates this key, so both of its ids must be set before the entity is persisted.
     */
    @EmbeddedId
    public TTowWartoscPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TTowWartoscPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Integer getWartosc() {
        return wartosc;
    }

    public void setWartosc(Integer wartosc) {
        this.wartosc = wartosc;
    }
}
