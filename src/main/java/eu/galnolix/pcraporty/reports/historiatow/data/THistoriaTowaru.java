/*
 * Maps the report header of the stock-history report to the RapHistoriaTowaru table. Each getter
 * only delegates to its superclass and is redeclared here to carry its mapping: raportId is the
 * identity-generated key, dataUtw is a timestamp, and the helper values are transient.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "RapHistoriaTowaru")
public class THistoriaTowaru extends TAbstractReportHeader {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key through an identity column on insert, so it is null until the
     * row is saved.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRaportId() {
        return super.getRaportId();
    }

    @Override
    public String getOpis() {
        return super.getOpis();
    }

    @Override
    public Short getTyp() {
        return super.getTyp();
    }

    @Override
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataUtw() {
        return super.getDataUtw();
    }

    @Override
    public byte[] getRaportParam() {
        return super.getRaportParam();
    }
    
    /**
     * These getters are marked transient, so the persistence layer does not map them to columns.
     */
    @Override
    @Transient
    public Date getExpiryDate() {
        return super.getExpiryDate();
    }

    @Override
    @Transient
    public Object getId() {
        return super.getId();
    }

    @Override
    @Transient
    public String getDbTableName() {
        return super.getDbTableName();
    }

    @Override
    @Transient
    public String getDbColIdName() {
        return super.getDbColIdName();
    }

    @Override
    @Transient
    public String getGeneratedDesc() {
        return super.getGeneratedDesc();
    }

}
