/*
 * Embeddable composite key for a day off: equals and hashCode both use kalId and dataId, so keys
 * with the same calendar and day can stand in for each other as map or set keys.
 */
package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Klucz dnia wolnego: kalendarz (kalId) i dzien w postaci RRRRMMDD (dataId).
 */
@Embeddable
public class TDzienWolnyPK extends TEntity {

    private static final long serialVersionUID = 1L;

    private Long kalId;
    private Long dataId;

    public Long getKalId() {
        return kalId;
    }

    public void setKalId(Long kalId) {
        this.kalId = kalId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kalId, dataId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The getClass check, unlike instanceof, makes a subclass with the same fields never
        // equal; a null field matches only null.
        if (obj == null || getClass() != obj.getClass()) return false;
        TDzienWolnyPK other = (TDzienWolnyPK) obj;
        return Objects.equals(kalId, other.kalId) && Objects.equals(dataId, other.dataId);
    }
}
