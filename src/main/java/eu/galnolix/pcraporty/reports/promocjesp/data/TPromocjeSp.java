/*
 * JPA entity that stores promotional sales report headers in table RapSprzedazProm. Each getter is
 * overridden only to call the base class and carry mapping annotations: the id is generated by the
 * database identity column, the user is joined on uzId, and the creation date is kept as a
 * timestamp.
 */
package eu.galnolix.pcraporty.reports.promocjesp.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.pcmdb.model.TUzytkownik;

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

@Entity
@Table(name = "RapSprzedazProm")
public class TPromocjeSp extends TAbstractReportHeader {
  private static final long serialVersionUID = 1L;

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
  
  /**
   * Many headers can point to one user through the uzId column on both sides.
   */
  @Override
  @ManyToOne
  @JoinColumn(name = "uzId", referencedColumnName = "uzId")
  public TUzytkownik getUzytkownik() {
    return super.getUzytkownik();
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
}
