/*
 * Composite key of a price-list product row, made of the list id and the product id. equals,
 * hashCode and toString each use both fields, in that order.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCennikTowar.
 */
@Embeddable
public class TCennikTowarPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long cennikId;
    private Long towId;

    public TCennikTowarPK() {
    }

    public Long getCennikId() {
        return cennikId;
    }

    public void setCennikId(Long cennikId) {
        this.cennikId = cennikId;
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TCennikTowarPK))
            return false;
        TCennikTowarPK k = (TCennikTowarPK) o;
        // Null-safe comparison: a key with cennikId 3 and a null towId equals another key holding
        // the same two values.
        return Objects.equals(cennikId, k.cennikId) && Objects.equals(towId, k.towId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys get equal hash codes.
        return Objects.hash(cennikId, towId);
    }

    @Override
    public String toString() {
        // Ids separated by a slash, for example 3/44.
        return cennikId + "/" + towId;
    }
}
