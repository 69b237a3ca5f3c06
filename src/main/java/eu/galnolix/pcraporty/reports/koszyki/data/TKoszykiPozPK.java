/*
 * Composite key embedded in TKoszykiPoz, built from a shop id, a report id, godzina and a
 * timestamp. equals and hashCode both use all four fields with null-safe checks. Two keys
 * therefore match only when every field is equal or null on both sides, which JPA depends on when
 * comparing entity ids.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class TKoszykiPozPK extends TEntity {
    
    private static final long serialVersionUID = 1L;
    private Long sklepId;
    private Long raportId;
    private Short godzina;
    private Date data;
    
    public TKoszykiPozPK() {
    }
    
    /**
     * Copies the four references from another key. The Date object is shared with the source
     * rather than cloned, and a null argument throws NullPointerException at the first getter
     * call.
     */
    public TKoszykiPozPK(TKoszykiPozPK primaryKey) {
        this(primaryKey.getSklepId(), primaryKey.getRaportId(),
                primaryKey.getGodzina(), primaryKey.getData());
    }
    
    public TKoszykiPozPK(Long sklepId, Long raportId, Short godzina, Date data) {
        this.sklepId = sklepId;
        this.raportId = raportId;
        this.godzina = godzina;
        this.data = data;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getRaportId() {
        return raportId;
    }

    public void setRaportId(Long raportId) {
        this.raportId = raportId;
    }

    public Short getGodzina() {
        return godzina;
    }

    public void setGodzina(Short godzina) {
        this.godzina = godzina;
    }

    /**
     * TIMESTAMP keeps the time of day, so two dates on the same day with different times give
     * different keys.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data", viewColumnLabel = "Data")
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    /**
     * With all four fields null, the result is 1 multiplied by 31 four times, giving 923521. Each
     * non-null field adds its own hash at its step before the next multiplication.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((data == null) ? 0 : data.hashCode());
        result = prime * result + ((godzina == null) ? 0 : godzina.hashCode());
        result = prime * result + ((raportId == null) ? 0 : raportId.hashCode());
        result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing classes instead of using instanceof means an instance of a subclass never
        // equals a TKoszykiPozPK.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TKoszykiPozPK other = (TKoszykiPozPK) obj;
        if (data == null) {
            if (other.data != null) {
                return false;
            }
        }
        else if (!data.equals(other.data)) {
            return false;
        }
        if (godzina == null) {
            if (other.godzina != null) {
                return false;
            }
        }
        else if (!godzina.equals(other.godzina)) {
            return false;
        }
        if (raportId == null) {
            if (other.raportId != null) {
                return false;
            }
        }
        else if (!raportId.equals(other.raportId)) {
            return false;
        }
        if (sklepId == null) {
            if (other.sklepId != null) {
                return false;
            }
        }
        else if (!sklepId.equals(other.sklepId)) {
            return false;
        }
        return true;
    }
}
