/*
 * JPA entity for table DWKONTRAHENT holding nazwa, skrot, address fields, nip, five Short flags
 * and a zmiana timestamp. Each flag has a transient TBoolean view whose getter carries form and
 * column labels and an AJpql filter expression pointing back at the stored column, so UI code can
 * show and filter by the enum while JPA maps only the Short. It also serves as a
 * TSimpleUtil.IItem, exposing kontrId as id and nazwa as caption.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.IdValidation;
import org.eclipse.persistence.annotations.PrimaryKey;

/**
 * EclipseLink's IdValidation.NULL treats only a null key as unset, so zero is accepted as a key
 * value.
 */
@Entity
@Table(name = "DWKONTRAHENT")
@PrimaryKey(validation = IdValidation.NULL)
public class TDWKontrahent extends TEntity implements TSimpleUtil.IItem {
	private static final long serialVersionUID = -1843438720768794407L;
	/**
	 * Resolves to the class's simple name, TDWKontrahent.
	 */
	public static final String E_NAME = TDWKontrahent.class.getSimpleName();
	public static final String P_KONTR_ID = "kontrId";
	public static final String P_NAZWA = "nazwa";
	public static final String P_SKROT = "skrot";
	public static final String P_ULICA = "ulica";
	public static final String P_KOD = "kod";
	public static final String P_MIASTO = "miasto";
	public static final String P_NIP = "nip";
	/**
	 * These five name the transient TBoolean properties, not the Short columns behind them.
	 */
	public static final String P_DOSTAWCA_BOOL = "dostawcaAsBoolean";
	public static final String P_AKTYWNY_BOOL = "aktywnyAsBoolean";
	public static final String P_STALY_BOOL = "stalyAsBoolean";
	public static final String P_PRODUCENT_BOOL = "producentAsBoolean";
	public static final String P_ODBIORCA_BOOL = "odbiorcaAsBoolean";
	private Long kontrId;
	private String nazwa;
	private String skrot;
	private String ulica;
	private String kod;
	private String miasto;
	private String nip;
	private Short aktywny;
	private Short dostawca;
	private Short staly;
	private Short producent;
	private Short odbiorca;
	private Date zmiana;

	/**
	 * The key comes from the database identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	/**
	 * The full name is the description property and is labeled Nazwa on forms.
	 */
	@ADescription
	@ALabel(formFieldLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}
	/**
	 * Among the plain text fields, only nazwa and skrot carry form labels.
	 */
	@ALabel(formFieldLabel = "Skrót")
	public String getSkrot() {
		return skrot;
	}

	public void setSkrot(String skrot) {
		this.skrot = skrot;
	}

	public String getUlica() {
		return ulica;
	}

	public void setUlica(String ulica) {
		this.ulica = ulica;
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	public String getMiasto() {
		return miasto;
	}

	public void setMiasto(String miasto) {
		this.miasto = miasto;
	}

	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}
	/**
	 * Transient, so only the Short column is persisted; the labels drive the form field and a
	 * one-letter view column, and the ??? filter expression points at the aktywny column.
	 */
	@Transient
	@ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord dotyczący kontrahenta jest aktywny")
	@AJpql(propertyFilterExpression = "???.aktywny")
	public TBoolean getAktywnyAsBoolean() {
		return getEnumValue(TBoolean.values(), getAktywny());
	}

	/**
	 * A null argument is stored as TBoolean.NIE; the other flag setters below have no such guard
	 * and throw NullPointerException on null.
	 */
	public void setAktywnyAsBoolean(TBoolean v) {
		if (v == null)
			v = TBoolean.NIE;
		setAktywny(v.getValue());
	}

	public Short getDostawca() {
		return dostawca;
	}

	public void setDostawca(Short dostawca) {
		this.dostawca = dostawca;
	}
	/**
	 * Same pattern as the aktywny view, filtering on the dostawca column.
	 */
	@Transient
	@ALabel(formFieldLabel = "Czy dostawca", viewColumnLabel = "D", viewColumnTooltip = "Czy rekord kontrahenta opisuje dostawcę")
	@AJpql(propertyFilterExpression = "???.dostawca")
	public TBoolean getDostawcaAsBoolean() {
		return getEnumValue(TBoolean.values(), getDostawca());
	}

	public void setDostawcaAsBoolean(TBoolean v) {
		setDostawca(v.getValue());
	}

	public Short getStaly() {
		return staly;
	}

	public void setStaly(Short staly) {
		this.staly = staly;
	}
	@Transient
	@ALabel(formFieldLabel = "Czy stały kontrahent", viewColumnLabel = "S", viewColumnTooltip = "Czy rekord opisuje stałego kontrahenta")
	@AJpql(propertyFilterExpression = "???.staly")
	public TBoolean getStalyAsBoolean() {
		return getEnumValue(TBoolean.values(), getStaly());
	}

	public void setStalyAsBoolean(TBoolean v) {
		setStaly(v.getValue());
	}

	public Short getProducent() {
		return producent;
	}

	public void setProducent(Short producent) {
		this.producent = producent;
	}
	@Transient
	@ALabel(formFieldLabel = "Czy producent", viewColumnLabel = "P", viewColumnTooltip = "Czy rekord opisuje producenta")
	@AJpql(propertyFilterExpression = "???.producent")
	public TBoolean getProducentAsBoolean() {
		return getEnumValue(TBoolean.values(), getProducent());
	}

	public void setProducentAsBoolean(TBoolean v) {
		setProducent(v.getValue());
	}

	public Short getOdbiorca() {
		return odbiorca;
	}

	public void setOdbiorca(Short odbiorca) {
		this.odbiorca = odbiorca;
	}
	@Transient
	@ALabel(formFieldLabel = "Czy odbiorca", viewColumnLabel = "O", viewColumnTooltip = "Czy rekord opisuje odbiorcę")
	@AJpql(propertyFilterExpression = "???.odbiorca")
	public TBoolean getOdbiorcaAsBoolean() {
		return getEnumValue(TBoolean.values(), getOdbiorca());
	}

	public void setOdbiorcaAsBoolean(TBoolean v) {
		setOdbiorca(v.getValue());
	}

	/**
	 * Stored with both date and time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getZmiana() {
		return zmiana;
	}

	public void setZmiana(Date zmiana) {
		this.zmiana = zmiana;
	}
	/**
	 * Always returns 0, whatever the record.
	 */
	@Transient
	public Short getIcon() {
		return (short) 0;
	}

	/**
	 * The TSimpleUtil.IItem identifier is the database key; transient so JPA does not map a second
	 * id property.
	 */
	@Override
	@Transient
	public Object getId() {
		return getKontrId();
	}

	/**
	 * The caption shown for the item is nazwa, not skrot.
	 */
	@Override
	public String getCaption() {
		return getNazwa();
	}

}
