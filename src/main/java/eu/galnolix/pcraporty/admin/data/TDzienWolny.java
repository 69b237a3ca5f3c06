package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Bean mapujący rekord Dnia wolnego w kalendarzu dni wolnych - wolne od pacy itp.
 * 
 */
@Entity
@Table(name = "DzienWolny")
public class TDzienWolny extends TEntity {
	private static final long serialVersionUID = 1L;

  /**
   * Filter property paths; the calendar id and date live in the embedded key, so these paths go
   * through primaryKey.
   */
  public static final String P_KAL_ID = "primaryKey.kalId";
  public static final String P_DATA = "primaryKey.data";
  public static final String P_OPIS = "opis";
  
  /**
   * Native SQL on the table name, not JPQL; ?1 takes the list of calendar ids, and every day of
   * those calendars is removed.
   */
  public static final String NSQL_DELETE_BY_KAL_ID = "DELETE FROM DzienWolny  WHERE kalId IN(?1)";

  /**
   * Pobiera daty, które znajdują się w przekazanym zakresie i są zdefiniowane w kalendarzu
   * jako wolne.
   * 
   * @param kalId Id kalendarza (Kalendarz dni wolnych lub Kalendarz świąt)
   * @param dataFrom Dolna granica zakresu poszukiwań
   * @param dataTo Górna granica zakresu poszukiwań
   * @return Zapytanie JPQL listujące daty nie powinny być brane pod uwagę (święta i dni wolne od pracy)
   */
  public static final String JPQL_DAY_OFF_DATES = "" 
    + "SELECT dw.data "
    + "FROM TDzienWolny dw "
    + "WHERE dw.kalendarz.kalId = ?1 AND dw.data BETWEEN ?2 AND ?3 ";

	private TDzienWolnyPK primaryKey;
	/**
	 * Read-only view of the kalId column (insertable and updatable are false); kalId is written
	 * only through primaryKey, so setting this field never changes the stored calendar.
	 */
	private TKalDniWolnych kalendarz;
	private String opis;
	/**
	 * Mapped as a date without time. JPQL_DAY_OFF_DATES filters on and returns this property, and
	 * BETWEEN includes both bounds.
	 */
	private Date data;
  
  /**
   * Obiekt kalendarza dni wolnych do którego należy ten dzień.
   */
  @ManyToOne
  @JoinColumn(name = "kalId",insertable = false, updatable = false)
  public TKalDniWolnych getKalendarz() {
    return kalendarz;
  }

  public void setKalendarz(TKalDniWolnych kalendarz) {
    this.kalendarz = kalendarz;
  }
	
  @EmbeddedId
	public TDzienWolnyPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TDzienWolnyPK primaryKey) {
		this.primaryKey = primaryKey;
	}
  
  /**
   * Pobiera opis dnia wolnego.
   * 
   * @return Opis dnia wolnego.
   */
  public String getOpis() {
    return opis;
  }
  
  /**
   * Ustawia opis dnia wolnego.
   * 
   * @param opis Opis dnia wolnego.
   */
  public void setOpis(String opis) {
    this.opis = opis;
  }
  
  /**
   * Pobiera datę, do której przypisany jest opis.
   * 
   * @return Data, do której należy opis.
   */
  @Temporal(TemporalType.DATE)
  public Date getData() {
    return data;
  }
  
  public void setData(Date data) {
    this.data = data;
  }
}
