/*
 * JPA entity mapped to DWMagazynView, exposing name, numer, address fields, nip, a linked
 * TKontrahent, dataBO with kolejnyWDniuBO, and a Short aktywny flag. It implements IMagazyn and
 * TSimpleUtil.IItem, returning magId as id and nazwa as caption. The aktywny flag also has a
 * transient TBoolean view that is labeled and filterable through AJpql, like the one on
 * TDWKontrahent.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "DWMagazynView")
public class TDWMagazyn extends TEntity implements TSimpleUtil.IItem, IMagazyn {
	private static final long serialVersionUID = 1L;
	public static final String P_PK = "magId";
	public static final String P_NAZWA = "nazwa";
	public static final String P_NUMER = "numer";
	public static final String P_NIP = "nip";
	public static final String P_MIASTO = "miasto";
	public static final String P_ULICA = "ulica";
	public static final String P_SKROT = "skrot";
	/**
	 * P_AKTYWNY names the Short column property and is reused in the AJpql filter below;
	 * P_AKTYWNY_BOOL names the transient enum view.
	 */
	public static final String P_AKTYWNY="aktywny";
	public static final String P_AKTYWNY_BOOL="aktywnyAsBoolean";
	private Long magId;
	private String nazwa;
	private String nip;
	private String miasto;
	private String ulica;
	private String skrot;
	private Short numer;
	private TKontrahent kontrahent;
	private Date dataBO;
	private Integer kolejnyWDniuBO;
	private Short aktywny;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getMagId() {
		return magId;
	}

	public void setMagId(Long magId) {
		this.magId = magId;
	}

	/**
	 * Serves as the description property and also as the IItem caption.
	 */
	@Override
	@ADescription
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@Override
	public Short getNumer() {
		return numer;
	}

	public void setNumer(Short numer) {
		this.numer = numer;
	}
	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	@Override
	public String getMiasto() {
		return miasto;
	}

	public void setMiasto(String miasto) {
		this.miasto = miasto;
	}

	@Override
	public String getUlica() {
		return ulica;
	}

	public void setUlica(String ulica) {
		this.ulica = ulica;
	}

	@Override
	public String getSkrot() {
		return skrot;
	}

	public void setSkrot(String skrot) {
		this.skrot = skrot;
	}

	/**
	 * Narrows the return type to Long and returns the same key as getMagId.
	 */
	@Override
	public Long getId() {
		return getMagId();
	}


	@Override
	public String getCaption() {
		return getNazwa();
	}

	/**
	 * Joins this row's magId column to TKontrahent.kontrId without writing it, so the linked row
	 * is the one whose kontrId equals magId, and setKontrahent never changes the stored key.
	 */
	@ManyToOne
	@JoinColumn(name = "magId", referencedColumnName = "kontrId", nullable = true, insertable = false, updatable = false)
	public TKontrahent getKontrahent() {
		return kontrahent;
	}

	public void setKontrahent(TKontrahent kontrahent) {
		this.kontrahent = kontrahent;
	}
	/**
	 * Stored with both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataBO() {
		return dataBO;
	}

	public void setDataBO(Date dataBO) {
		this.dataBO = dataBO;
	}

	public Integer getKolejnyWDniuBO() {
		return kolejnyWDniuBO;
	}

	public void setKolejnyWDniuBO(Integer kolejnyWDniuBO) {
		this.kolejnyWDniuBO = kolejnyWDniuBO;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}
	/**
	 * The filter expression is built from P_AKTYWNY, giving ???.aktywny.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "???."+P_AKTYWNY)
	@ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord jest aktywny")
	public TBoolean getAktywnyAsBoolean() {
		return getEnumValue(TBoolean.values(), getAktywny());
	}

	/**
	 * Unlike TDWKontrahent.setAktywnyAsBoolean, a null argument is not mapped to NIE here and
	 * throws NullPointerException.
	 */
	public void setAktywnyAsBoolean(TBoolean v) {
		setAktywny(v.getValue());
	}

}
