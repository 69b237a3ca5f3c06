/*
 * Composite key of rapMarObrId and a group id, with null-safe field-by-field equality and a
 * matching hash. Unlike the group-position keys, it does not implement IRapMarObrGrupaPoz and
 * exposes no position id.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

/**
 * @see TRapMarObrGrupa
 */
@Embeddable
public class TRapMarObrPozPK extends TEntity {
	
	private static final long serialVersionUID = 1L;

	private Long rapMarObrId;
	
	private Long rapMarObrGrupaId;
		
	public Long getRapMarObrId() {
		return rapMarObrId;
	}
	public void setRapMarObrId(Long rapMarObrId) {
		this.rapMarObrId = rapMarObrId;
	}
	
	public Long getRapMarObrGrupaId() {
		return rapMarObrGrupaId;
	}
	public void setRapMarObrGrupaId(Long rapMarObrGrupaId) {
		this.rapMarObrGrupaId = rapMarObrGrupaId;
	}
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the group id first, then rapMarObrId, each null counting as 0.
		result = prime * result + ((rapMarObrGrupaId == null) ? 0 : rapMarObrGrupaId.hashCode());
		result = prime * result + ((rapMarObrId == null) ? 0 : rapMarObrId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so subclass instances never compare equal even with the
		// same ids.
		if (getClass() != obj.getClass())
			return false;
		TRapMarObrPozPK other = (TRapMarObrPozPK) obj;
		if (rapMarObrGrupaId == null) {
			if (other.rapMarObrGrupaId != null)
				return false;
		} else if (!rapMarObrGrupaId.equals(other.rapMarObrGrupaId))
			return false;
		if (rapMarObrId == null) {
			if (other.rapMarObrId != null)
				return false;
		} else if (!rapMarObrId.equals(other.rapMarObrId))
			return false;
		return true;
	}
}
