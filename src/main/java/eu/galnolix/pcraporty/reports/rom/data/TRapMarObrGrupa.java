/*
 * JPA entity for the RapMarObrGrupa table, holding a group's name and two Short flags that are
 * also exposed as TBoolean. The popup columns are not stored; they are resolved through the
 * entity's property provider.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.TObjectUtil;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Bean grupy do zastosowania ROM
 */
@Entity
@Table (name = "RapMarObrGrupa")
public class TRapMarObrGrupa extends TEntity {

	private static final long serialVersionUID = 1L;
	// pola instancja
	public static final String P_RAP_MAR_OBR_GRUPA_ID = "rapMarObrGrupaId";
	public static final String P_NAZWA = "nazwa";
	public static final String P_TOWAR_POPUP = "towarPopup";
	// ?1 is bound as a list of group ids.
	public static final String NSQL_DELETE_RAP_MAR_OBR_GRUPA = "DELETE FROM RapMarObrGrupa WHERE rapMarObrGrupaId IN(?1)";
	
	public static final Object P_ASORT_POPUP = "asortPopup";
	
	private Long rapMarObrGrupaId;
	private String nazwa;
	private Short aktywna;
	private Short okazyjna;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRapMarObrGrupaId() {
		return rapMarObrGrupaId;
	}
	public void setRapMarObrGrupaId(Long rapMarObrGrupaId) {
		this.rapMarObrGrupaId = rapMarObrGrupaId;
	}
	@ADescription
	public String getNazwa() {
		// A null or empty name is shown as "Grupa usunięta" rather than blank; the raw field
		// itself is unchanged.
		return TObjectUtil.nullOrEmpty(nazwa) ? "Grupa usunięta" : nazwa;
	}
	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
	@Transient
	public Object getTowarPopup() {
		// Transient value looked up by the property provider using the group id and the property
		// name; a provider must be set before this is read.
		return getPropertyProvider().getPropertyValue(rapMarObrGrupaId, P_TOWAR_POPUP);
	}
	
	@Transient
	public Object getAsortPopup() {
		return getPropertyProvider().getPropertyValue(rapMarObrGrupaId, P_ASORT_POPUP);
	}
	public Short getAktywna() {
		return aktywna;
	}
	public void setAktywna(Short aktywna) {
		this.aktywna = aktywna;
	}
	@Transient
	public TBoolean getAktywnaAsBoolean() {
		// Converts the stored Short into the matching TBoolean constant; the setter below stores
		// that constant's value back.
		return getEnumValue(TBoolean.values(), this.getAktywna());
	}
	public void setAktywnaAsBoolean(TBoolean b) {
		setAktywna(b.getValue());
	}
	
	public Short getOkazyjna() {
		return okazyjna;
	}
	public void setOkazyjna(Short okazyjna) {
		this.okazyjna = okazyjna;
	}
	@Transient
	public TBoolean getOkazyjnaAsBoolean() {
		return getEnumValue(TBoolean.values(), this.getOkazyjna());
	}
	public void setOkazyjnaAsBoolean(TBoolean b) {
		setOkazyjna(b.getValue());
	}
}
