/*
 * Embedded key of a product id and a parameter id. There is only a no-argument constructor, so
 * callers fill both parts through the setters. Equality and hash use both fields, so keys with the
 * same pair are interchangeable in the persistence context and in hash maps.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TTowWartosc.
 */
@Embeddable
public class TTowWartoscPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long towId;
    private Long parId;

    public TTowWartoscPK() {
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    public Long getParId() {
        return parId;
    }

    public void setParId(Long parId) {
        this.parId = parId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TTowWartoscPK))
            return false;
        TTowWartoscPK k = (TTowWartoscPK) o;
        // Null parts compare equal only to null parts, through Objects.equals.
        return Objects.equals(towId, k.towId) && Objects.equals(parId, k.parId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(towId, parId);
    }

    @Override
    public String toString() {
        // For example, towId 10 and parId 3 print as "10/3".
        return towId + "/" + parId;
    }
}
