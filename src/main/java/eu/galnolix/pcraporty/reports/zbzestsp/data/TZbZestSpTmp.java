/*
 * JPA entity mapped to table RapZbZestSpTmp, with property access because the mapping annotations
 * sit on the getters. Each row records one generated report: who created it and when, its period,
 * its on/off flags and a byte array of its parameters. Each flag is stored as a Short column and
 * also exposed as a transient TBoolean view, marked with an AJpql filter expression. Type works
 * the same way, with a Short column and a TTypRaportu view converted through getEnumValue. The
 * string constants name entity properties, including the nested path to the creator's surname,
 * plus a native delete by report id.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;

import java.util.Date;

import javax.persistence.Column;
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
@Table(name = "RapZbZestSpTmp")
public class TZbZestSpTmp extends TEntity {

  private static final long serialVersionUID = 1L;
  public static final String P_OPIS = "opis";
  public static final String P_DATA_UTW = "dataUtw";
  public static final String P_UZYTKOWNIK = "uzytkownik.nazwisko";
  public static final String P_DATA_POCZ = "dataPocz";
  public static final String P_DATA_KONC = "dataKonc";
  public static final String P_ZWR_DO_PAR_AS_BOOLEAN = "zwrDoParAsBoolean";
  public static final String P_WART_KONC_AS_BOOLEAN = "wartKoncAsBoolean";
  public static final String P_ROZB_NA_KAS_AS_BOOLEAN = "rozbNaKasAsBoolean";
  /**
   * Native SQL, not JPQL. It uses the table and column names, with positional parameter 1 inside
   * an IN list.
   */
  public static final String NSQL_DELETE_BY_RAPORT_ID = "DELETE FROM RapZbZestSpTmp WHERE raportId IN(?1)";
  private Long raportId;
  private String opis;
  private Short typ;
  private TUzytkownik uzytkownik;
  private Date dataUtw;
  private Short wartKonc;
  private Short zwrDoPar;
  private Short rozbNaKas;
  private Date dataPocz;
  private Date dataKonc;
  private String asIds;
  private byte[] raportParam;

  /**
   * The database assigns this key on insert, so it stays null until the entity is persisted and
   * flushed.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Long getRaportId() {
    return raportId;
  }

  public void setRaportId(Long raportId) {
    this.raportId = raportId;
  }

  @ADescription
  @Column(name = "opis")
  public String getOpis() {
    return opis;
  }

  public void setOpis(String opis) {
    this.opis = opis;
  }

  public Short getTyp() {
    return typ;
  }

  /**
   * Converts the stored Short code into the matching TTypRaportu constant through the getEnumValue
   * helper inherited from the base class. Transient, so it does not map to a column of its own.
   */
  @Transient
  public TTypRaportu getTypAsEnum() {
    return (TTypRaportu) getEnumValue(TTypRaportu.values(), getTyp());
  }

  public void setTyp(Short typ) {
    this.typ = typ;
  }

  /**
   * Stores only the enum's code, so passing null throws a NullPointerException from
   * typ.getValue().
   */
  public void setTypAsEnum(TTypRaportu typ) {
    setTyp(typ.getValue());
  }

  /**
   * Many-to-one join from this table's uzId column to the user's uzId. The labels describe the
   * surname shown as the creator.
   */
  @ManyToOne
  @ASimpleLookup
  @ALabels(labels = {
    @ALabel(propId = "nazwisko", formFieldLabel = "Utworzył", viewColumnLabel = "Utworzył", viewColumnTooltip = "Nazwisko osoby która utworzyła raport")})
  @JoinColumn(name = "uzId", referencedColumnName = "uzId")
  public TUzytkownik getUzytkownik() {
    return uzytkownik;
  }

  public void setUzytkownik(TUzytkownik uzytkownik) {
    this.uzytkownik = uzytkownik;
  }

  /**
   * Stored as a full timestamp, so the time of creation is kept as well as the date.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @ALabel(formFieldLabel = "Data Utworzenia", viewColumnLabel = "Data utworzenia")
  public Date getDataUtw() {
    return dataUtw;
  }

  public void setDataUtw(Date dataUtw) {
    this.dataUtw = dataUtw;
  }

  public Short getWartKonc() {
    return wartKonc;
  }

  public void setWartKonc(Short wartKonc) {
    this.wartKonc = wartKonc;
  }

  /**
   * Derived view of wartKonc. The filter expression points filtering at the persisted Short
   * column, because this property itself is not mapped.
   */
  @Transient
  @AJpql(propertyFilterExpression = "???.wartKonc")
  public TBoolean getWartKoncAsBoolean() {
    return (TBoolean) getEnumValue(TBoolean.values(), getWartKonc());
  }

  /**
   * Null is not accepted, because the value's code is read directly.
   */
  public void setWartKoncAsBoolean(TBoolean v) {
    setWartKonc(v.getValue());
  }

  @ALabel(formFieldLabel = "Zwrot.Par", viewColumnLabel = "Zwrot.Par", viewColumnTooltip = "Określa czy raport uwzględnia zwroty do paragonów")
  public Short getZwrDoPar() {
    return zwrDoPar;
  }

  public void setZwrDoPar(Short zwrDoPar) {
    this.zwrDoPar = zwrDoPar;
  }

  /**
   * Derived view of zwrDoPar, filterable through the mapped zwrDoPar column.
   */
  @Transient
  @ALabel(formFieldLabel = "ZP", viewColumnLabel = "ZP", viewColumnTooltip = "Określa czy raport uwzględnia zwroty do paragonów")
  @AJpql(propertyFilterExpression = "???.zwrDoPar")
  public TBoolean getZwrDoParAsBoolean() {
    return (TBoolean) getEnumValue(TBoolean.values(), getZwrDoPar());
  }

  public void setZwrDoParAsBoolean(TBoolean v) {
    setZwrDoPar(v.getValue());
  }

  /**
   * The report period start, stored as a timestamp so the time part is kept.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @ALabel(formFieldLabel = "Pocz.Okr", viewColumnLabel = "Pocz.Okr", viewColumnTooltip = "Określa początek okresu dla którego obliczony jest raport")
  public Date getDataPocz() {
    return dataPocz;
  }

  public void setDataPocz(Date dataPocz) {
    this.dataPocz = dataPocz;
  }

  @Temporal(TemporalType.TIMESTAMP)
  @ALabel(formFieldLabel = "Koniec.Okr", viewColumnLabel = "Koniec.Okr", viewColumnTooltip = "Określa koniec okresu dla którego obliczony jest raport")
  public Date getDataKonc() {
    return dataKonc;
  }

  public void setDataKonc(Date dataKonc) {
    this.dataKonc = dataKonc;
  }

  public Short getRozbNaKas() {
    return rozbNaKas;
  }

  public void setRozbNaKas(Short rozbNaKas) {
    this.rozbNaKas = rozbNaKas;
  }

  /**
   * Derived view of rozbNaKas, filterable through the mapped rozbNaKas column.
   */
  @Transient
  @AJpql(propertyFilterExpression = "???.rozbNaKas")
  @ALabel(formFieldLabel = "RK", viewColumnLabel = "RK", viewColumnTooltip = "Określa czy raport jest rozbity na kasjerów")
  public TBoolean getRozbNaKasAsBoolean() {
    return (TBoolean) getEnumValue(TBoolean.values(), getRozbNaKas());
  }

  public void setRozbNaKasAsBoolean(TBoolean v) {
    setRozbNaKas(v.getValue());
  }

  /**
   * Id list kept as a single string column. The entity does not parse or check its format.
   */
  public String getAsIds() {
    return asIds;
  }

  public void setAsIds(String asIds) {
    this.asIds = asIds;
  }

  /**
   * Opaque bytes persisted as they are. This entity never reads or interprets their content.
   */
  public byte[] getRaportParam() {
    return raportParam;
  }

  public void setRaportParam(byte[] raportParam) {
    this.raportParam = raportParam;
  }
}
