/*
 * Composite key of a TSklepKontr row, made of the shop id and the shop's contractor id; as JPA
 * requires of an embedded id, it is Serializable, has a public no-argument constructor and
 * compares by value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TSklepKontr.
 */
@Embeddable
public class TSklepKontrPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long sklepKontrId;

    public TSklepKontrPK() {
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getSklepKontrId() {
        return sklepKontrId;
    }

    public void setSklepKontrId(Long sklepKontrId) {
        this.sklepKontrId = sklepKontrId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TSklepKontrPK))
            return false;
        TSklepKontrPK k = (TSklepKontrPK) o;
        // Both parts must match; Objects.equals treats two null parts as equal.
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(sklepKontrId, k.sklepKontrId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sklepId, sklepKontrId);
    }

    @Override
    public String toString() {
        // Joins both parts with a slash: sklepId 7 and sklepKontrId 45 give 7/45, and a null part
        // prints as null.
        return sklepId + "/" + sklepKontrId;
    }
}
