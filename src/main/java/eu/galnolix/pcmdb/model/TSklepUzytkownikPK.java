/*
 * Key value made of two Long ids, compared field by field so that JPA and hash-based collections
 * treat two key objects with the same pair as one key. The persistence provider fills it through
 * the no-argument constructor and the setters, while the two-argument constructor lets callers
 * build a key for lookups.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TSklepUzytkownik: shop and the user's id in it.
 */
@Embeddable
public class TSklepUzytkownikPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long sklepUzId;

    public TSklepUzytkownikPK() {
    }

    public TSklepUzytkownikPK(Long sklepId, Long sklepUzId) {
        this.sklepId = sklepId;
        this.sklepUzId = sklepUzId;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getSklepUzId() {
        return sklepUzId;
    }

    public void setSklepUzId(Long sklepUzId) {
        this.sklepUzId = sklepUzId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TSklepUzytkownikPK))
            return false;
        TSklepUzytkownikPK k = (TSklepUzytkownikPK) o;
        // Both ids are compared with Objects.equals, so a null part matches only a null part: (5,
        // null) equals another (5, null) but not (5, 12).
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(sklepUzId, k.sklepUzId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys always land in the same
        // hash bucket.
        return Objects.hash(sklepId, sklepUzId);
    }

    @Override
    public String toString() {
        // Prints the pair joined by a slash, e.g. ids 5 and 12 give "5/12"; a null part prints as
        // "null".
        return sklepId + "/" + sklepUzId;
    }
}
