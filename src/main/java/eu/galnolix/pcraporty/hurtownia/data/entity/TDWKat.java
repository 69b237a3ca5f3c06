/*
 * JPA entity for table DWKat with a generated key and a name, plus two query strings that refer to
 * it.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "DWKat")
public class TDWKat extends TEntity {
	private static final long serialVersionUID = 1L;
	public static final String P_KAT_ID = "katId";
	public static final String P_NAZWA = "nazwa";
	/**
	 * Native SQL whose single positional parameter ?1 receives the katId values to delete.
	 */
	public static final String NSQL_DELETE_BY_IDS = "DELETE FROM DWKat WHERE katId IN (?1)";
	/**
	 * JPQL string holding the ??? token as written, matching TDWTypDok rows by kategoria.katId.
	 */
	public static final String SQ_SELECT_ALL_CONNECTED = "SELECT td FROM TDWTypDok td WHERE td.kategoria.katId = ???.katId";
	private Long katId;
	private String nazwa;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getKatId() {
		return katId;
	}

	public void setKatId(Long katId) {
		this.katId = katId;
	}

	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
}
