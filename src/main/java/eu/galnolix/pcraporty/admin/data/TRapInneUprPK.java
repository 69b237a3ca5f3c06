package eu.galnolix.pcraporty.admin.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

/**
 * Złożony klucz główny dla mapowania nie będącego kluczem obcym tabeli
 * uprawnień użytkownika - RapInneUpr.
 * 
 */
@Embeddable
public class TRapInneUprPK extends TEntity {
  private static final long serialVersionUID = 1L;

  private String skrot;
  private Long uzId;
  
  /**
   * No-argument constructor used by JPA to build the embedded key.
   */
  public TRapInneUprPK() {
    
  }
  /**
   * Konstruktor przyjmujący wartości obu elementów klucza głównego.
   * 
   * @param skrot Id (nazwa) szukanego uprawnienia.
   * @param uzId Id użytkownika.
   */
  public TRapInneUprPK(String skrot, Long uzId){
    this.skrot = skrot;
    this.uzId = uzId;
  }
  
  /**
   * Pobiera skrót (Id) szukanego uprawnienia, np. _DodModRapSQL.
   * 
   * @return Skrót (Id) szukanego uprawnienia.
   */
  public String getSkrot() {
    return skrot;
  }
  
  /**
   * Ustawia skrót (Id) szukanego uprawnienia.
   * 
   * @param skrot Skrót (Id) szukanego uprawnienia.
   */
  public void setSkrot(String skrot) {
    this.skrot = skrot;
  }
  
  /**
   * Pobiera Id użytkownika którego uprawnienie to dotyczy.
   * 
   * @return Id użytkownika.
   */
  public Long getUzId() {
    return uzId;
  }
  
  /**
   * Ustawia Id użytkownika którego uprawnienie to dotyczy.
   * 
   * @param uzId Id użytkownika.
   */
  public void setUzId(Long uzId) {
    this.uzId = uzId;
  }

  /**
   * Hash over both key parts, matching equals; a null part counts as 0. Entities are identified by
   * this key, so both methods must use the same fields.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((skrot == null) ? 0 : skrot.hashCode());
    result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison: a subclass instance with the same skrot and uzId is not equal.
    if (getClass() != obj.getClass())
      return false;
    TRapInneUprPK other = (TRapInneUprPK) obj;
    if (skrot == null) {
      if (other.skrot != null)
        return false;
    } else if (!skrot.equals(other.skrot))
      return false;
    if (uzId == null) {
      if (other.uzId != null)
        return false;
    } else if (!uzId.equals(other.uzId))
      return false;
    return true;
  }
}
