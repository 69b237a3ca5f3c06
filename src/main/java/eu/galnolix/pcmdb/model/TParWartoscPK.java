/*
 * Composite key of a TParWartosc row, made of the parameter id and the value number; as JPA
 * requires of an embedded id, it is Serializable, has a public no-argument constructor and
 * compares by value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TParWartosc.
 */
@Embeddable
public class TParWartoscPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long parId;
    private Integer wartosc;

    public TParWartoscPK() {
    }

    public Long getParId() {
        return parId;
    }

    public void setParId(Long parId) {
        this.parId = parId;
    }

    public Integer getWartosc() {
        return wartosc;
    }

    public void setWartosc(Integer wartosc) {
        this.wartosc = wartosc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TParWartoscPK))
            return false;
        TParWartoscPK k = (TParWartoscPK) o;
        // Both parts must match; Objects.equals treats two null parts as equal.
        return Objects.equals(parId, k.parId) && Objects.equals(wartosc, k.wartosc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parId, wartosc);
    }

    @Override
    public String toString() {
        // Joins both parts with a slash: parId 5 and wartosc 2 give 5/2, and a null part prints as
        // null.
        return parId + "/" + wartosc;
    }
}
