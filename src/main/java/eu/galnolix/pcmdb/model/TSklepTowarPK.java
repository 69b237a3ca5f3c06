/*
 * Composite key of a TSklepTowar row, made of the shop id and the shop's product id; as JPA
 * requires of an embedded id, it is Serializable, has a public no-argument constructor and
 * compares by value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TSklepTowar.
 */
@Embeddable
public class TSklepTowarPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long sklepTowId;

    public TSklepTowarPK() {
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getSklepTowId() {
        return sklepTowId;
    }

    public void setSklepTowId(Long sklepTowId) {
        this.sklepTowId = sklepTowId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TSklepTowarPK))
            return false;
        TSklepTowarPK k = (TSklepTowarPK) o;
        // Both parts must match; Objects.equals treats two null parts as equal.
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(sklepTowId, k.sklepTowId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sklepId, sklepTowId);
    }

    @Override
    public String toString() {
        // Joins both parts with a slash: sklepId 7 and sklepTowId 310 give 7/310, and a null part
        // prints as null.
        return sklepId + "/" + sklepTowId;
    }
}
