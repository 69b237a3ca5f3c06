package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Encja bazy danych mapująca rekord stanowiący definicję uprawnienia użytkownika
 * do korzystania z innej niż opcji w aplikacji. Nie występuje jako klucz obcy.
 * 
 */
@Entity
@Table(name = "RapInneUpr")
public class TRapInneUpr extends TEntity { 
  private static final long serialVersionUID = 1L;

  public static final String P_SKROT    = "primaryKey.skrot";
  public static final String P_NAZWA    = "nazwa";
  public static final String P_JEST     = "jest";
  /**
   * Names a transient property, so it can label a form field but is not a column usable in JPQL.
   */
  public static final String P_JEST_AS_BOOLEAN = "jestAsBoolean";
  public static final String P_UZ_ID    = "primaryKey.uzId";
  public static final String P_OPIS     = "opis";
  
  /**
   * Values stored as primaryKey.skrot; each one needs an entry in inneUprawnienia for its
   * description.
   */
  public static final String UPR_DOD_MOD_RAP_SQL_SKROT    = "_DodModRapSQL";
  public static final String UPR_USUW_NOW_RAP_SQL_SKROT   = "_UsuwNowRapSQL";
  public static final String UPR_ROM_PLANY_EDIT           = "_RomPlanyEdycja";
  public static final String UPR_ROM_PLANY_SIEC_EDIT      = "_RomPlanySiecEdycja";
  public static final String UPR_ROM_PLANY_GRUPA_SKLEPOW_EDIT = "_RomPlanyGrupaSklepowEdycja";
  
  /**
   * Maps a permission shortcut (primaryKey.skrot) to its display text for getOpis. A shortcut
   * missing from this map gets a null description. The map is public, static and mutable, so it is
   * shared by all instances.
   */
  public static Map<String, String> inneUprawnienia = new HashMap<String, String>(){
    private static final long serialVersionUID = 1L;
    {
      put(UPR_DOD_MOD_RAP_SQL_SKROT,  "Dodawanie/modyfikacja raportów SQL");
      put(UPR_USUW_NOW_RAP_SQL_SKROT, "Usuwanie raportów SQL");
      put(UPR_ROM_PLANY_EDIT,         "Sporządzanie planów dotyczących marży i obrotu dla sklepów");
      put(UPR_ROM_PLANY_SIEC_EDIT,    "Sporządzanie planów dotyczących marży i obrotu dla całej sieci");
      put(UPR_ROM_PLANY_GRUPA_SKLEPOW_EDIT, "Sporządzanie planów dotyczących marży i obrotu dla grupy sklepów");
    }
  };
  
  private TRapInneUprPK primaryKey;
  private String nazwa;
  private Short jest;
  
  /**
   * Leaves primaryKey null; set it before calling getOpis, which dereferences it.
   */
  public TRapInneUpr(String nazwa, Short jest) {
    this.nazwa =  nazwa;
    this.jest = jest;
  }
  
  /**
   * No-argument constructor used by JPA when loading rows.
   */
  public TRapInneUpr(){
    
  }
  
  /**
   * Pobiera złożony klucz główny - Id operacji (np. _DodModRapSQL) i Id uzytkownika,
   * 
   * @return Klucz główny
   */
  @EmbeddedId
  public TRapInneUprPK getPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey(TRapInneUprPK primaryKey) {
    this.primaryKey = primaryKey;
  }
  
  /**
   * Pobiera nazwę uprawnionego użytkownika (login).
   * 
   * @return Nazwa użytkownika.
   */
  public String getNazwa() {
    return nazwa;
  }
  
  /**
   * Ustawia nazwę uprawnionego użytkownika.
   * 
   * @param nazwa Nazwa użytkownika.
   */
  public void setNazwa(String nazwa) {
    this.nazwa = nazwa;
  }
  
  /**
   * Pobiera opis operacji na podstawie jej skrótu (ID).
   * 
   * @return Opis operacji.
   */
  @Transient
  public String getOpis(){
    // Throws NullPointerException while primaryKey is null; returns null for a shortcut not in
    // inneUprawnienia.
    return inneUprawnienia.get(primaryKey.getSkrot());
  }
  
  /***
   * Dummy setter.
   * 
   * @param v 
   */
  public void setOpis( String v ) {
      // Nothing. 
  }
  
  /**
   * Pobiera wartość flagi wykorzystywanej do kontrolowania uprawnień użytkownika.
   * 
   * @return Wartość (0 - nie ma uprawnienia, 1 - jest uprawnienie)
   */
  public Short getJest() {
    return jest;
  }
  
  /**
   * Ustawia flagę określającą czy użytkownik ma dane uprawnienie.
   * 
   * @param jest Wartość flagi - 0 - nie ma uprawnienia, 1 - jest uprawnienie.
   */
  public void setJest(Short jest) {
    this.jest = jest;
  }
  
  @Transient
  @ALabel(formFieldLabel = "Jest")
  public TBoolean getJestAsBoolean() {
    // Maps the stored 0/1 flag to the TBoolean constant with the same value.
    return getEnumValue(TBoolean.values(), getJest());
  }
  
  /**
   * Ustawia flagę określającą czy użytkownik ma przywileje do operacji (1) 
   * czy nie (0).
   * 
   * @param value Wartość która ma być ustawiona
   */
  public void setJestAsBoolean(TBoolean value) {
    // A null value throws NullPointerException; there is no way to clear the flag through this
    // setter.
    setJest(value.getValue());
  }
}
