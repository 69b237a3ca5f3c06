/*
 * Composite key of a TKthWartosc row made of the contractor id and the group id; as JPA requires
 * of an embedded id, it is Serializable, has a public no-argument constructor and compares by
 * value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TKthWartosc.
 */
@Embeddable
public class TKthWartoscPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long kontrId;
    private Long kpwId;

    public TKthWartoscPK() {
    }

    public Long getKontrId() {
        return kontrId;
    }

    public void setKontrId(Long kontrId) {
        this.kontrId = kontrId;
    }

    public Long getKpwId() {
        return kpwId;
    }

    public void setKpwId(Long kpwId) {
        this.kpwId = kpwId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TKthWartoscPK))
            return false;
        TKthWartoscPK k = (TKthWartoscPK) o;
        // Both parts must match; Objects.equals treats two null parts as equal, so two half-filled
        // keys can match each other.
        return Objects.equals(kontrId, k.kontrId) && Objects.equals(kpwId, k.kpwId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kontrId, kpwId);
    }

    @Override
    public String toString() {
        // Joins both parts with a slash: kontrId 12 and kpwId 3 give 12/3, and a null part prints
        // as null.
        return kontrId + "/" + kpwId;
    }
}
