/*
 * JPA entity for table `RapCennikProducenta`. It holds a document number, name, date, status,
 * derived-document type, purchase and sale date ranges, and supplier, shop and product counts. The
 * key `cpId` is generated by the database. Status and derived-document type are stored as `Short`
 * codes. Transient getters turn them into the nested enums through `TEntity.getEnumValue`, and
 * `@AJpql` on those getters points filtering at the stored code property. The `P_` constants hold
 * the property names used by views and filters.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;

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
@Table(name = "RapCennikProducenta")
public class TCennikProducenta extends TEntity {
  private static final long serialVersionUID = 1L;

  /**
   * Each constant equals a getter's property name. The `AS_ENUM` ones name the transient enum
   * getters, which are not columns.
   */
  public static final String P_NRDOK = "nrDok";
  public static final String P_NAZWA = "nazwa";
  public static final String P_DATA = "data";
  public static final String P_STATUS = "status";
  public static final String P_STATUS_AS_ENUM = "statusAsEnum";
  public static final String P_TYP_DOK_POCH = "typDokPochodnego";
  public static final String P_TYP_DOK_POCH_AS_ENUM = "typDokPochodnegoAsEnum";
  public static final String P_DATA_POCZ_ZAK = "dataPoczZak";
  public static final String P_DATA_KONC_ZAK = "dataKoncZak";
  public static final String P_DATA_POCZ_SPRZED = "dataPoczSprzed";
  public static final String P_DATA_KONC_SPRZED = "dataKoncSprzed";
  public static final String P_IL_DOSTAWCOW = "iloscDostawcow";
  public static final String P_IL_SKLEPOW = "iloscSklepow";
  public static final String P_IL_TOWAROW = "iloscTowarow";

  /**
   * Null until the entity is inserted; IDENTITY lets the database assign the value on insert.
   */
  private Long cpId;
  private String nrDok;
  private String nazwa;
  private Date data;
  private Short status;
  private Short typDokPochodnego;
  private Date dataPoczZak;
  private Date dataKoncZak;
  private Date dataPoczSprzed;
  private Date dataKoncSprzed;
  private Integer iloscDostawcow;
  private Integer iloscSklepow;
  private Integer iloscTowarow;
  
  
  /**
   * Mapping annotations sit on getters, so JPA uses property access through these getters and
   * setters.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Long getCpId() {
    return cpId;
  }

  public void setCpId(Long cpId) {
    this.cpId = cpId;
  }

  public String getNrDok() {
    return nrDok;
  }

  public void setNrDok(String nrDok) {
    this.nrDok = nrDok;
  }

  public String getNazwa() {
    return nazwa;
  }

  public void setNazwa(String nazwa) {
    this.nazwa = nazwa;
  }

  /**
   * TIMESTAMP keeps the time of day as well as the date; the four range dates below use the same
   * mapping.
   */
  @Temporal(TemporalType.TIMESTAMP)
  public Date getData() {
    return data;
  }

  public void setData(Date data) {
    this.data = data;
  }

  public Short getStatus() {
    return status;
  }
  
  /**
   * Not persisted. Filters on `statusAsEnum` are redirected to the `status` expression, so they
   * compare the stored code; for example, a stored status of 1 shows as `GOTOWY`.
   */
  @Transient
  @AJpql(propertyFilterExpression = P_STATUS)
  public TCPStatus getStatusAsEnum() {
    return (TCPStatus) TEntity.getEnumValue(TCPStatus.values(), getStatus());
  }

  public void setStatus(Short status) {
    this.status = status;
  }

  public Short getTypDokPochodnego() {
    return typDokPochodnego;
  }
  
  public void setTypDokPochodnego(Short typDokPoch) {
    this.typDokPochodnego = typDokPoch;
  }
  
  /**
   * Same pattern as the status enum. For example, a stored code of 3 is read as `HZC_SPRZEDAZ`,
   * shown as "HZC sprzedaż".
   */
  @Transient
  @AJpql(propertyFilterExpression = P_TYP_DOK_POCH)
  public TCPTypDokPoch getTypDokPochodnegoAsEnum() {
    return (TCPTypDokPoch) TEntity.getEnumValue(TCPTypDokPoch.values(), getTypDokPochodnego());
  }

  @Temporal(TemporalType.TIMESTAMP)
  public Date getDataPoczZak() {
    return dataPoczZak;
  }

  public void setDataPoczZak(Date dataPoczZak) {
    this.dataPoczZak = dataPoczZak;
  }

  @Temporal(TemporalType.TIMESTAMP)
  public Date getDataKoncZak() {
    return dataKoncZak;
  }

  public void setDataKoncZak(Date dataKoncZak) {
    this.dataKoncZak = dataKoncZak;
  }

  @Temporal(TemporalType.TIMESTAMP)
  public Date getDataPoczSprzed() {
    return dataPoczSprzed;
  }

  public void setDataPoczSprzed(Date dataPoczSprzed) {
    this.dataPoczSprzed = dataPoczSprzed;
  }

  @Temporal(TemporalType.TIMESTAMP)
  public Date getDataKoncSprzed() {
    return dataKoncSprzed;
  }

  public void setDataKoncSprzed(Date dataKoncSprzed) {
    this.dataKoncSprzed = dataKoncSprzed;
  }

  public Integer getIloscDostawcow() {
    return iloscDostawcow;
  }

  public void setIloscDostawcow(Integer iloscDostawcow) {
    this.iloscDostawcow = iloscDostawcow;
  }

  public Integer getIloscSklepow() {
    return iloscSklepow;
  }

  public void setIloscSklepow(Integer iloscSklepow) {
    this.iloscSklepow = iloscSklepow;
  }

  public Integer getIloscTowarow() {
    return iloscTowarow;
  }

  public void setIloscTowarow(Integer iloscTowarow) {
    this.iloscTowarow = iloscTowarow;
  }

  
  
  
  /**
   * The codes 0, 1 and 2 are the stored status values returned by `getValue`, while `toString`
   * gives the display label. A new constant needs a code that matches what is stored.
   */
  public enum TCPStatus implements IEnumType {
    W_PRZYGOTOWANIU("W przygotowaniu", (short)0),
    GOTOWY("Gotowy", (short)1),
    ZAMKNIETY("Zamknięty", (short)2);
  
    private String name;
    private Short value;
  
    private TCPStatus(String n, Short v) {
      name = n;
      value = v;
    }
  
    @Override
    public Short getValue() {
      return value;
    }
  
    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Derived-document types with stored codes 0 to 4, each paired with a display label returned by
   * `toString`.
   */
  public enum TCPTypDokPoch implements IEnumType {
    KONTRAKT_MIEKKI("Kontrakt miękki", (short)0),
    KONTRAKT_TWARDY("Kontrakt twardy", (short)1),
    HZC_ZAKUP("HZC zakup", (short)2),
    HZC_SPRZEDAZ("HZC sprzedaż", (short)3),
    HZC_ZAKUP_SPRZEDAZ("HZC zakup i sprzedaż", (short)4);
  
    private String name;
    private Short value;
  
    private TCPTypDokPoch(String n, Short v) {
      name = n;
      value = v;
    }
  
    @Override
    public Short getValue() {
      return value;
    }
  
    @Override
    public String toString() {
      return name;
    }
  }

}
