/*
 * JPA entity for a plan-group row keyed by plan id and group id through the embedded
 * TRapMarObrPlanGrupaPK, carrying quantity, sales and margin as BigDecimal. The native SQL
 * constants delete rows by plan or by group and seed zeroed rows when a group is added. The P_
 * constants are property paths, with the key columns reached through primaryKey.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Group assigned to calculated plan period.
 * 
 * 
 */
@Entity
@Table(name = "RapMarObrPlanGrupa")
public class TRapMarObrPlanGrupa extends TEntity {

	private static final long serialVersionUID = 1L;

	public static final String P_ILOSC = "ilosc";
	public static final String P_SPRZEDAZ = "sprzedaz";
	public static final String P_MARZA = "marza";
	
	public static final String P_RAP_MAR_OBR_PLAN_PK = "primaryKey.rapMarObrPlanId";
	public static final String P_RAP_MAR_OBR_GRUPA_PK = "primaryKey.rapMarObrGrupaId";
	
	public static final String NSQL_DELETE_BY_PLAN_ID = "DELETE FROM RapMarObrPlanGrupa WHERE rapMarObrPlanId IN(?1) ";
	public static final String NSQL_DELETE_BY_GRUPY_IDS = "DELETE FROM RapMarObrPlanGrupa WHERE rapMarObrGrupaId IN(?1)";
	
	/**
	 * Adds one row per existing RapMarObrPlan for group ?1, with all three amounts 0; with three
	 * plans, the new group gets three rows.
	 */
	public static final String NSQL_INSERT_FOR_NEW_GROUP = " INSERT INTO RapMarObrPlanGrupa(rapMarObrPlanId,rapMarObrGrupaId,ilosc,sprzedaz,marza) \r\n" +
			" SELECT p.rapMarObrPlanId,?1,0,0,0 \r\n" + // 1- new groupId
			" FROM RapMarObrPlan p ";
	
	private TRapMarObrPlanGrupaPK primaryKey;
	/**
	 * Amounts start at BigDecimal.ZERO, so a new instance can be summed without null checks until
	 * a setter stores null.
	 */
	private BigDecimal ilosc = BigDecimal.ZERO;
	private BigDecimal sprzedaz = BigDecimal.ZERO;
	private BigDecimal marza = BigDecimal.ZERO;
	
	@EmbeddedId
	public TRapMarObrPlanGrupaPK getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(TRapMarObrPlanGrupaPK primaryKey) {
		this.primaryKey = primaryKey;
	}
	
	public BigDecimal getIlosc() {
		return ilosc;
	}
	public void setIlosc(BigDecimal ilosc) {
		this.ilosc = ilosc;
	}
	
	public BigDecimal getSprzedaz() {
		return sprzedaz;
	}
	public void setSprzedaz(BigDecimal sprzedaz) {
		this.sprzedaz = sprzedaz;
	}
	
	public BigDecimal getMarza() {
		return marza;
	}
	public void setMarza(BigDecimal marza) {
		this.marza = marza;
	}		
}
