/*
 * Composite key pairing a group id with an asId. Entities embed it, and callers reach it through
 * IRapMarObrGrupaPoz, so they read the position id the same way as for the product-based key.
 * equals and hashCode treat both ids as the identity.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Group - warehouse assortment relation
 * 
 *
 */
@Embeddable
public class TRapMarObrGrupaAsPozPK extends TEntity implements IRapMarObrGrupaPoz {

	private static final long serialVersionUID = 1L;

	private Long asId;
	private Long rapMarObrGrupaId;
		
	public Long getAsId() {
		return asId;
	}
	public void setAsId(Long asId) {
		this.asId = asId;
	}
	
	@Override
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
		// The hash folds both ids with the 31 multiplier, and a null id adds 0. This keeps it
		// consistent with equals even for keys holding nulls.
		result = prime * result + ((asId == null) ? 0 : asId.hashCode());
		result = prime * result + ((rapMarObrGrupaId == null) ? 0 : rapMarObrGrupaId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to this key, even
		// when it carries the same ids.
		if (getClass() != obj.getClass())
			return false;
		TRapMarObrGrupaAsPozPK other = (TRapMarObrGrupaAsPozPK) obj;
		if (asId == null) {
			if (other.asId != null)
				return false;
		} else if (!asId.equals(other.asId))
			return false;
		if (rapMarObrGrupaId == null) {
			if (other.rapMarObrGrupaId != null)
				return false;
		} else if (!rapMarObrGrupaId.equals(other.rapMarObrGrupaId))
			return false;
		return true;
	}
	
	/**
	 * Transient keeps the interface getter from being mapped as a third column; the position id is
	 * simply asId.
	 */
	@Transient
	@Override
	public Long getPozId() {
		return getAsId();
	}
}
