/*
 * Composite key of a TSklepPozDok row, made of shop id, document id and line order; as JPA
 * requires of an embedded id, it is Serializable, has a public no-argument constructor and
 * compares by value.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TSklepPozDok.
 */
@Embeddable
public class TSklepPozDokPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long sklepId;
    private Long sklepDokId;
    private Integer kolejnosc;

    public TSklepPozDokPK() {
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

    public Integer getKolejnosc() {
        return kolejnosc;
    }

    public void setKolejnosc(Integer kolejnosc) {
        this.kolejnosc = kolejnosc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TSklepPozDokPK))
            return false;
        TSklepPozDokPK k = (TSklepPozDokPK) o;
        // All three parts must match; Objects.equals treats two null parts as equal, and hashCode
        // uses the same three parts.
        return Objects.equals(sklepId, k.sklepId) && Objects.equals(sklepDokId, k.sklepDokId) && Objects.equals(kolejnosc, k.kolejnosc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sklepId, sklepDokId, kolejnosc);
    }

    @Override
    public String toString() {
        return sklepId + "/" + sklepDokId + "/" + kolejnosc;
    }
}
