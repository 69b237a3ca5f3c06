/*
 * Composite key of a supplier link: product id plus contractor id, compared and hashed as a pair.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TDostawca.
 */
@Embeddable
public class TDostawcaPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long towId;
    private Long kontrId;

    public TDostawcaPK() {
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    public Long getKontrId() {
        return kontrId;
    }

    public void setKontrId(Long kontrId) {
        this.kontrId = kontrId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TDostawcaPK))
            return false;
        TDostawcaPK k = (TDostawcaPK) o;
        // Null-safe on both fields, so a key with only towId set equals another with only the same
        // towId set.
        return Objects.equals(towId, k.towId) && Objects.equals(kontrId, k.kontrId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(towId, kontrId);
    }

    @Override
    public String toString() {
        // For example, towId 44 and kontrId 9 give 44/9.
        return towId + "/" + kontrId;
    }
}
