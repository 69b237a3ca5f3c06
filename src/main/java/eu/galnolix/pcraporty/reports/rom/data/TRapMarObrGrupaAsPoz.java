/*
 * JPA entity for the RapMarObrGrupaAsPoz table, linking a group to an assortment item through an
 * embedded composite key. Both associations are read-only, so the key columns are written only
 * through primaryKey.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAsort;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Pozycja wiersza raportu ROM dla TAsort
 */
@Entity
@Table(name = "RapMarObrGrupaAsPoz")
public class TRapMarObrGrupaAsPoz extends TEntity {

	private static final long serialVersionUID = 1L;
	// Stałe
	public static final String NSQL_INSERT_BY_RAP_MAR_ID_AS_ID = 
			" INSERT INTO RapMarObrGrupaAsPoz "
					+ " SELECT DISTINCT gr.rapMarObrGrupaId,a.asId "
					+ "  FROM RapMarObrGrupa gr,Asort a "
					+ " WHERE gr.rapMarObrGrupaId IN (?1) AND a.asId IN(?2) "
					+ " AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaAsPoz poz WHERE poz.rapMarObrGrupaId = " + 
						"gr.rapMarObrGrupaId AND poz.asId = a.asId) ";
	/**
	 * Removes the listed assortment ids from the single group bound as ?2.
	 */
	public static final String NSQL_DELETE_BY_AS_IDS_RAP_ID = 
			"DELETE FROM RapMarObrGrupaAsPoz WHERE asId IN(?1) AND rapMarObrGrupaId = ?2";
	
	public static final String P_ASORT_NAZWA = "asort.nazwa";

	private TRapMarObrGrupa grupa;
	private TAsort asort;
	private TRapMarObrGrupaAsPozPK primaryKey;

	@EmbeddedId
	public TRapMarObrGrupaAsPozPK getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(TRapMarObrGrupaAsPozPK primaryKey) {
		this.primaryKey = primaryKey;
	}
	@ManyToOne
	@JoinColumn(name = "rapMarObrGrupaId", referencedColumnName = "rapMarObrGrupaId", updatable = false, insertable = false)
	public TRapMarObrGrupa getGrupa() {
		return grupa;
	}
	public void setGrupa(TRapMarObrGrupa grupa) {
		this.grupa = grupa;
	}
	@ManyToOne
	@JoinColumn(name = "asId", referencedColumnName = "asId", updatable = false, insertable = false)
	public TAsort getAsort() {
		return asort;
	}
	public void setAsort(TAsort asort) {
		this.asort = asort;
	}
}
