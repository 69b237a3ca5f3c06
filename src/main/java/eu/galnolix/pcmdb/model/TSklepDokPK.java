/*
 * Composite key of a TSklepDok row, made of the shop id and the shop's document id; as JPA
 * requires of an embedded id, it is Serializable, has a public no-argument constructor and
 * compares by value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TSklepDok.
 */
@Embeddable
public class TSklepDokPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long sklepDokId;

    public TSklepDokPK() {
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getSklepDokId() {
        return sklepDokId;
    }

    public void setSklepDokId(Long sklepDokId) {
        this.sklepDokId = sklepDokId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TSklepDokPK))
            return false;
        TSklepDokPK k = (TSklepDokPK) o;
        // Both parts must match; Objects.equals treats two null parts as equal.
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(sklepDokId, k.sklepDokId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sklepId, sklepDokId);
    }

    @Override
    public String toString() {
        // Joins both parts with a slash: sklepId 7 and sklepDokId 120 give 7/120, and a null part
        // prints as null.
        return sklepId + "/" + sklepDokId;
    }
}
