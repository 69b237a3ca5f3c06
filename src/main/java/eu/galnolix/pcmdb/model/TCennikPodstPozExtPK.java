/*
 * Identifies one row by a product id and a shop id, for use as an embedded key. JPA requires such
 * a key to be Serializable and to define equals and hashCode over the same fields, and the methods
 * below do that.
 */
package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of TCennikPodstPozExt: product and shop.
 */
@Embeddable
public class TCennikPodstPozExtPK implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long towId;
    private Long sklepId;

    public TCennikPodstPozExtPK() {
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TCennikPodstPozExtPK))
            return false;
        TCennikPodstPozExtPK k = (TCennikPodstPozExtPK) o;
        // Both ids are compared null-safely, so two keys with null in the same places are equal.
        // The instanceof test also accepts subclass instances.
        return Objects.equals(towId, k.towId) && Objects.equals(sklepId, k.sklepId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(towId, sklepId);
    }

    @Override
    public String toString() {
        // Joins the ids with a slash. For example, towId 5 and sklepId 7 give 5/7, and a null id
        // prints as null.
        return towId + "/" + sklepId;
    }
}
