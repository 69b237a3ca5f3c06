/*
 * Embedded key that pairs a user id with a right kind. There is only a no-argument constructor, so
 * callers set both parts through the setters. Equals and hashCode compare both parts, so two keys
 * for the same user and kind match in the persistence context and in hash maps.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TUprawnienie.
 */
@Embeddable
public class TUprawnieniePK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long uzId;
    /**
     * Holds the Short value of a TRodzajUprawnienia constant, e.g. 1 for pcmuprAdministracja.
     */
    private Short rodzaj;

    public TUprawnieniePK() {
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }

    public Short getRodzaj() {
        return rodzaj;
    }

    public void setRodzaj(Short rodzaj) {
        this.rodzaj = rodzaj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TUprawnieniePK))
            return false;
        TUprawnieniePK k = (TUprawnieniePK) o;
        return Objects.equals(uzId, k.uzId) && Objects.equals(rodzaj, k.rodzaj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uzId, rodzaj);
    }

    @Override
    public String toString() {
        // Prints e.g. "7/1" for user 7 with kind 1; a null part prints as "null".
        return uzId + "/" + rodzaj;
    }
}
