/*
 * Composite key of a category parameter: category id plus parameter id, with equality and hashing
 * over both.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TKatParam.
 */
@Embeddable
public class TKatParamPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long katId;
    private Long parId;

    public TKatParamPK() {
    }

    public Long getKatId() {
        return katId;
    }

    public void setKatId(Long katId) {
        this.katId = katId;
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
        if (!(o instanceof TKatParamPK))
            return false;
        TKatParamPK k = (TKatParamPK) o;
        // Both ids must match for equality, and nulls are compared safely.
        return Objects.equals(katId, k.katId) && Objects.equals(parId, k.parId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(katId, parId);
    }

    @Override
    public String toString() {
        // For example, katId 4 and parId 17 give 4/17.
        return katId + "/" + parId;
    }
}
