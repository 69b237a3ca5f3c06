/*
 * Composite key of a day weight: a plan id and a timestamp. equals and hashCode compare the date
 * by its millisecond value, so two keys match only when both the plan id and the exact instant are
 * the same.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Klucz wagi dnia planu: plan i dzien.
 */
@Embeddable
public class TRapMarObrWagaPK extends TEntity {

    private static final long serialVersionUID = 1L;

    private Long planId;
    private Date data;

    public TRapMarObrWagaPK() {
    }

    public TRapMarObrWagaPK(Long planId, Date data) {
        this.planId = planId;
        this.data = data;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        // Hashes the millisecond value, not the Date object, so the hash agrees with equals below
        // for any two dates holding the same instant.
        return Objects.hash(planId, data == null ? null : data.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TRapMarObrWagaPK other = (TRapMarObrWagaPK) obj;
        // Dates are compared with getTime rather than Date.equals, so a Date and a subclass
        // instance holding the same instant count as equal; two null dates also match.
        return Objects.equals(planId, other.planId)
                && (data == null ? other.data == null : other.data != null && data.getTime() == other.data.getTime());
    }
}
