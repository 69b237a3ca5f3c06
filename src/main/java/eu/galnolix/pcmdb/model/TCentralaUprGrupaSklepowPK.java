/*
 * Composite key of a shop-group right, made of the group id (matching a contractor parameter
 * value's kpwId) and the user id.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCentralaUprGrupaSklepow.
 */
@Embeddable
public class TCentralaUprGrupaSklepowPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long grupaId;
    private Long uzId;

    public TCentralaUprGrupaSklepowPK() {
    }

    public Long getGrupaId() {
        return grupaId;
    }

    public void setGrupaId(Long grupaId) {
        this.grupaId = grupaId;
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TCentralaUprGrupaSklepowPK))
            return false;
        TCentralaUprGrupaSklepowPK k = (TCentralaUprGrupaSklepowPK) o;
        // Compares grupaId, then uzId, each null-safely.
        return Objects.equals(grupaId, k.grupaId) && Objects.equals(uzId, k.uzId);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys always hash alike.
        return Objects.hash(grupaId, uzId);
    }

    @Override
    public String toString() {
        // For example, grupaId 14 and uzId 2 give 14/2.
        return grupaId + "/" + uzId;
    }
}
