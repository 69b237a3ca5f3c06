/*
 * Composite key of a user's assortment right: the assortment group id plus the user id. Equality,
 * hashing and the text form all depend on both values.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCentralaUprAsort.
 */
@Embeddable
public class TCentralaUprAsortPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long asId;
    private Long uzId;

    public TCentralaUprAsortPK() {
    }

    public Long getAsId() {
        return asId;
    }

    public void setAsId(Long asId) {
        this.asId = asId;
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TCentralaUprAsortPK))
            return false;
        TCentralaUprAsortPK k = (TCentralaUprAsortPK) o;
        // Keys are equal only when both asId and uzId match, with nulls matching nulls.
        return Objects.equals(asId, k.asId) && Objects.equals(uzId, k.uzId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(asId, uzId);
    }

    @Override
    public String toString() {
        // For example, asId 8 and uzId 2 give 8/2.
        return asId + "/" + uzId;
    }
}
