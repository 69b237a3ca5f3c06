package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Bean mapujący rekord kalendarza świąt zdefiniowany w bazie PCMarketu.
 * 
 */
@Entity
@Table(name = "KalDniWolnych")
public class TKalDniWolnych extends TEntity {
  private static final long serialVersionUID = 1L;
    
  public static final String P_KAL_ID = "kalId";
  public static final String P_PARAMS = "params";
  /**
   * Path through the uzytkownik join, so filtering on the owner compares the owner's surname.
   */
  public static final String P_WLASCICIEL = "uzytkownik.nazwisko";
  public static final String P_UTWORZONO = "data";
  
  /**
   * Native SQL; ?1 takes the list of calendar ids to delete.
   */
  public static final String NSQL_DELETE_BY_KAL_IDS = "DELETE FROM KalDniWolnych WHERE kalId IN(?1)";
  
  private Long kalId;
  /**
   * This is the written owner column; uzytkownik maps the same column read-only, so the owner
   * changes only when uzId is set.
   */
  private Long uzId;
  /**
   * Mapped with time (TIMESTAMP), unlike the date of a single day off.
   */
  private Date data;
  private TUzytkownik uzytkownik;
  
  /**
   * Pobiera Id kalendarza - klucz główny.
   * 
   * @return  Id kalendarza dni wolnych.
   */
  @Id
  public Long getKalId() {
    return kalId;
  }

  public void setKalId(Long kalId) {
    this.kalId = kalId;
  }
  
  /**
   * Pobiera Id użytkownika będącego właścicielem danego kakendarza.
   * 
   * @return  Id użytkownika.
   */
  public Long getUzId() {
    return uzId;
  }

  public void setUzId(Long uzId) {
    this.uzId = uzId;
  }
  
  /**
   * Zwraca datę utworzenia kalendarza świąt.
   * 
   * @return Data utworzenia kalendarza świąt.
   */
  @Temporal(TemporalType.TIMESTAMP)
  public Date getData() {
    return data;
  }
  
  public void setData(Date data) {
    this.data = data;
  }

  /**
   * Zwraca właściciela kalendarza dni wolnych (użytkownika który go utworzył).
   * 
   * @return Właściciel kalendarza.
   */
  @ManyToOne
  @JoinColumn(name = "uzId", updatable = false, insertable = false)
  public TUzytkownik getUzytkownik() {
      return uzytkownik;
  }

  public void setUzytkownik(TUzytkownik uzytkownik) {
      this.uzytkownik = uzytkownik;
  }
}
