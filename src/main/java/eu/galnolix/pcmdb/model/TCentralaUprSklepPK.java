/*
 * Composite key of a shop right, made of the shop id and the user id, with value-based equality
 * over both.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCentralaUprSklep.
 */
@Embeddable
public class TCentralaUprSklepPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long uzId;

    public TCentralaUprSklepPK() {
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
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
        if (!(o instanceof TCentralaUprSklepPK))
            return false;
        TCentralaUprSklepPK k = (TCentralaUprSklepPK) o;
        // Equal only when sklepId and uzId both match, and null matches null.
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(uzId, k.uzId);
    }

    @Override
    public int hashCode() {
        // Hashes the same pair equals compares, which keeps hash-based lookups consistent.
        return Objects.hash(sklepId, uzId);
    }

    @Override
    public String toString() {
        // For example, sklepId 12 and uzId 2 give 12/2.
        return sklepId + "/" + uzId;
    }
}
