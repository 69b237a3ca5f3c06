/*
 * JPA entity for one RapMarObrGrupaPoz row, linking a group to a product. Both ids live in the
 * embedded primaryKey, which is the only writable copy of those columns. grupa and towar join on
 * the same columns but are neither insertable nor updatable, so they are loaded for reading and
 * setting them does not change the row. The native SQL constants add and remove links in bulk, and
 * the P_ constants are property paths for queries.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * @see TRapMarObrGrupa
 */
@Entity
@Table(name="RapMarObrGrupaPoz")
public class TRapMarObrGrupaPoz extends TEntity {

	private static final long serialVersionUID = 1L;
	
	private TRapMarObrGrupa grupa;
	private TTowar towar;
	private TRapMarObrGrupaPozPK primaryKey;

	/**
	 * Cross-joins every listed group with every listed product and inserts only the pairs not yet
	 * present, so rerunning with the same ids adds nothing. For example, groups (1,2) with product
	 * 10 give rows (1,10) and (2,10). The insert has no column list, so the select order (group
	 * id, then product id) must match the table's column order.
	 */
	public static final String NSQL_INSERT_BY_RAP_MAR_ID_TOW_ID = " INSERT INTO RapMarObrGrupaPoz " +
												" SELECT DISTINCT gr.rapMarObrGrupaId,t.towId " + 
												"  FROM RapMarObrGrupa gr, Towar t " +
												" WHERE gr.rapMarObrGrupaId IN (?1) AND t.towId IN(?2) " + 
												" AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaPoz poz" + 
												" WHERE poz.rapMarObrGrupaId = gr.rapMarObrGrupaId AND poz.towId = t.towId) ";
	
	public static final String NSQL_DELETE_BY_RAP_MAR_ID = "DELETE FROM RapMarObrGrupaPoz WHERE rapMarObrGrupaId IN (?1)";
	public static final String NSQL_DELETE_BY_TOW_IDS_RAP_ID = "DELETE FROM RapMarObrGrupaPoz WHERE towId IN(?1) AND rapMarObrGrupaId = ?2";
	public static final String NSQL_NUMBER_OF_POSITIONS = "SELECT COUNT(*) FROM RapMarObrGrupaPoz WHERE rapMarObrGrupaId = ?1";
	
	/**
	 * The path goes through primaryKey because the group id column is mapped on the key, not on
	 * grupa.
	 */
	public static final String P_RAP_MAR_OBR_ID = "primaryKey.rapMarObrGrupaId";
	public static final String P_TOWAR_NAZWA = "towar.nazwa";
	public static final String P_RAP_MAR_NAZWA = "grupa.nazwa";
	public static final String P_JM_NAZWA = "towar.jm.nazwa";

	@ManyToOne
	@JoinColumn(name="rapMarObrGrupaId",updatable=false,insertable=false)
	public TRapMarObrGrupa getGrupa() {
		return grupa;
	}
	public void setGrupa(TRapMarObrGrupa grupa) {
		this.grupa = grupa;
	}
	
	@ManyToOne
	@JoinColumn(name="towId",updatable=false,insertable=false)
	public TTowar getTowar() {
		return towar;
	}
	public void setTowar(TTowar towar) {
		this.towar = towar;
	}
	
	@EmbeddedId
	public TRapMarObrGrupaPozPK getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(TRapMarObrGrupaPozPK primaryKey) {
		this.primaryKey = primaryKey;
	}

}
