/*
 * Composite key of a group id and a product id (towId), embedded by TRapMarObrGrupaPoz. That
 * entity also uses these columns as the join columns of its read-only grupa and towar relations.
 * Through IRapMarObrGrupaPoz, getPozId yields the product id.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Group - product relation
 * 
 *
 */
@Embeddable
public class TRapMarObrGrupaPozPK extends TEntity implements IRapMarObrGrupaPoz {

	private static final long serialVersionUID = 1L;

	private Long rapMarObrGrupaId;
	private Long towId;
		
	@Override
	public Long getRapMarObrGrupaId() {
		return rapMarObrGrupaId;
	}
	public void setRapMarObrGrupaId(Long rapMarObrGrupaId) {
		this.rapMarObrGrupaId = rapMarObrGrupaId;
	}

	public Long getTowId() {
		return towId;
	}
	public void setTowId(Long towId) {
		this.towId = towId;
	}
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the group id first and then towId, counting null as 0. Two keys with both ids
		// null are equal and hash alike.
		result = prime * result + ((rapMarObrGrupaId == null) ? 0 : rapMarObrGrupaId.hashCode());
		result = prime * result + ((towId == null) ? 0 : towId.hashCode());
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
		TRapMarObrGrupaPozPK other = (TRapMarObrGrupaPozPK) obj;
		if (rapMarObrGrupaId == null) {
			if (other.rapMarObrGrupaId != null)
				return false;
		} else if (!rapMarObrGrupaId.equals(other.rapMarObrGrupaId))
			return false;
		if (towId == null) {
			if (other.towId != null)
				return false;
		} else if (!towId.equals(other.towId))
			return false;
		return true;
	}
	
	/**
	 * Transient keeps the interface getter from being mapped as a column.
	 */
	@Transient
	@Override
	public Long getPozId() {
		return getTowId();
	}
}
