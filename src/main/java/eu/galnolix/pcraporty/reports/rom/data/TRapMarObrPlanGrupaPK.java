/*
 * Composite key of a group id and a plan id, embedded by TRapMarObrPlanGrupa. equals and hashCode
 * compare both ids null-safely and require the exact same class. Keys built from equal ids
 * therefore match in hash maps and in persistence lookups.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TRapMarObrPlanGrupaPK extends TEntity {

	
	private static final long serialVersionUID = 1L;
	
	private Long rapMarObrGrupaId;
	private Long rapMarObrPlanId;
	
	
	/**
	 * JPA needs the no-argument constructor to instantiate the key when loading rows.
	 */
	public TRapMarObrPlanGrupaPK() {
		
	}
	
	/**
	 * The group id comes first and the plan id second. Both are Long, so swapped arguments still
	 * compile but produce a different key.
	 */
	public TRapMarObrPlanGrupaPK(Long rapMarObrGrupaId, Long rapMarObrPlanId) {
		this.rapMarObrGrupaId = rapMarObrGrupaId;
		this.rapMarObrPlanId = rapMarObrPlanId;
	}
	
	public Long getRapMarObrGrupaId() {
		return rapMarObrGrupaId;
	}
	public void setRapMarObrGrupaId(Long rapMarObrGrupaId) {
		this.rapMarObrGrupaId = rapMarObrGrupaId;
	}

	public Long getRapMarObrPlanId() {
		return rapMarObrPlanId;
	}
	public void setRapMarObrPlanId(Long rapMarObrPlanId) {
		this.rapMarObrPlanId = rapMarObrPlanId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the fields in group-then-plan order, with null as 0, consistent with equals.
		result = prime * result
				+ ((rapMarObrGrupaId == null) ? 0 : rapMarObrGrupaId.hashCode());
		result = prime * result
				+ ((rapMarObrPlanId == null) ? 0 : rapMarObrPlanId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TRapMarObrPlanGrupaPK other = (TRapMarObrPlanGrupaPK) obj;
		if (rapMarObrGrupaId == null) {
			if (other.rapMarObrGrupaId != null)
				return false;
		} else if (!rapMarObrGrupaId.equals(other.rapMarObrGrupaId))
			return false;
		if (rapMarObrPlanId == null) {
			if (other.rapMarObrPlanId != null)
				return false;
		} else if (!rapMarObrPlanId.equals(other.rapMarObrPlanId))
			return false;
		return true;
	}
	
	
	
}
