/*
 * Composite key of a price-list-to-shop row, holding the list id and the shop id. Equality and
 * hash code cover exactly these two fields, so lookups and hash-based collections treat two
 * instances with the same ids as one row.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCennikSklep.
 */
@Embeddable
public class TCennikSklepPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long cennikId;
    private Long sklepId;

    public TCennikSklepPK() {
    }

    public Long getCennikId() {
        return cennikId;
    }

    public void setCennikId(Long cennikId) {
        this.cennikId = cennikId;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TCennikSklepPK))
            return false;
        TCennikSklepPK k = (TCennikSklepPK) o;
        return Objects.equals(cennikId, k.cennikId) && Objects.equals(sklepId, k.sklepId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cennikId, sklepId);
    }

    @Override
    public String toString() {
        // Gives cennikId/sklepId, for example 3/12.
        return cennikId + "/" + sklepId;
    }
}
