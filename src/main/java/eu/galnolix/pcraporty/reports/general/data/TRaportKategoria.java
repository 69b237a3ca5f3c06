/*
 * JPA entity mapped to table RapKategoria: a report category with a name and an id generated by
 * the database identity column; the constants hold its property names.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "RapKategoria")
public class TRaportKategoria extends TEntity{
	private static final long serialVersionUID = 1L;
	public static final String P_RAP_KATEGORIA_ID = "rapKategoriaId";
	public static final String P_RAP_KATEGORIA_NAZWA = "nazwa";

	private Long rapKategoriaId;
	private String nazwa;
	

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRapKategoriaId() {
		return rapKategoriaId;
	}

	public void setRapKategoriaId(Long rapKategoriaId) {
		this.rapKategoriaId = rapKategoriaId;
	}

	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
}
