/*
 * A JPA entity mapped to the RapZakupPromWys table that records one row per price list (cennik),
 * with a timestamp dataWys, a short ok flag and free-text info. The ok flag is stored as a Short,
 * and the TBoolean accessors convert it to and from an enum view that is not persisted.
 */
package eu.galnolix.pcraporty.reports.promocjezak.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennik;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "RapZakupPromWys")
public class TPromocjeZakWys extends TEntity {
    /**
     * Serialization version for the entity, which TEntity subclasses carry as serializable
     * objects.
     */
    private static final long serialVersionUID = 1L;
    
    private Long zakupPromWysId;
    private TCennik cennik;
    private Date dataWys;
    private Short ok;
    private String info;

    /**
     * The key is assigned by the database identity column on insert, so it stays null on a new
     * instance until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getZakupPromWysId() {
        return zakupPromWysId;
    }

    public void setZakupPromWysId(Long zakupPromWysId) {
        this.zakupPromWysId = zakupPromWysId;
    }

    /**
     * Many rows may point to the same price list, joined on the cennikId column of both tables.
     */
    @ManyToOne
    @JoinColumn(name = "cennikId", referencedColumnName = "cennikId")
    public TCennik getCennik() {
        return cennik;
    }

    public void setCennik(TCennik cennik) {
        this.cennik = cennik;
    }

    /**
     * Stored with date and time, not as a date only.
     */
    @Temporal(value = TemporalType.TIMESTAMP)
    public Date getDataWys() {
        return dataWys;
    }

    public void setDataWys(Date dataWys) {
        this.dataWys = dataWys;
    }

    /**
     * Stores the enum's short value; a null argument throws a NullPointerException on getValue().
     */
    public void setOkAsBoolean(TBoolean value) {
        this.setOk(value.getValue());
    }

    /**
     * Transient so JPA maps only the Short column; the enum is looked up from the stored ok value
     * through getEnumValue.
     */
    @Transient
    public TBoolean getOkAsBoolean() {
        return (TBoolean) getEnumValue(TBoolean.values(), getOk());
    }

    public Short getOk() {
        return ok;
    }

    public void setOk(Short ok) {
        this.ok = ok;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
    /**
     * JPQL that selects rows of a given price list whose ok equals 1; the ??? token must be
     * replaced with an outer alias before this is valid JPQL.
     */
    public static final String SQ_EXISTS_NOT_SENT =
            "SELECT s FROM TPromocjeZakWys s WHERE s.cennik.cennikId = ???.cennikId AND s.ok=1";

}
