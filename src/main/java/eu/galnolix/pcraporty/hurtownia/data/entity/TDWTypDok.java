/*
 * JPA entity for one document type, stored in table DWTypDok with short-coded flags and an
 * optional category. The mapping annotations sit on the getters, so the persistence provider reads
 * and writes through them. Getters marked @Transient add a TPCMUtils.TTypDokEnum view of typDok
 * and TBoolean views of sprzedaz and zakupy, and their setters write straight back to the stored
 * Short fields. The P_ constants are property paths, and the string constants are query templates
 * whose ?1, ?2, ?alias and ??? markers are filled in elsewhere. As a TSimpleUtil.IItem, the type
 * code serves as the item id and nazwa as its caption and description.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.ui.TSimpleUtil;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Entity implementation class for Entity: TDWTypDok
 * 
 */
@Entity
@Table(name = "DWTypDok")
public class TDWTypDok extends eu.galnolix.jpadb.model.TEntity implements
		TSimpleUtil.IItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Property names as the provider sees them through the getters; P_SPRZEDAZ_AS_ENUM and
	 * P_ZAKUPY_AS_ENUM name the TBoolean getter properties.
	 */
	public static final String P_TYP_DOK_ID = "typDokId";

	public static final String P_TYP_DOK = "typDok";

	public static final String P_TYP_DOK_AS_ENUM = "typDokAsEnum";
	public static final String P_NAZWA = "nazwa";
	public static final String P_SKROT = "skrot";
	public static final String P_SPRZEDAZ = "sprzedaz";
	public static final String P_SPRZEDAZ_AS_ENUM = "sprzedazAsBoolean";
	public static final String P_ZAKUPY = "zakupy";
	public static final String P_ZAKUPY_AS_ENUM = "zakupyAsBoolean";
	public static final String P_STANY = "stany";
	/**
	 * Dotted paths go through the kategoria association to fields of TDWKat.
	 */
	public static final String P_KAT_ID = "kategoria.katId";
	public static final String P_KAT_NAZWA = "kategoria.nazwa";

	/**
	 * SQ -> {@link #P_KAT_NAZWA}
	 */
	public static final String SQ_EXISTS_BY_KAT_NAZWA = " EXISTS (SELECT kt FROM TDWKat kt  "
			+ " WHERE kt.nazwa like '?1' "
			+ " AND EXISTS (SELECT tdk FROM  TDWTypDok tdk WHERE tdk.kategoria.katId = kt.katId "
			+ " AND tdk.typDokId = ?alias.typDokId ))";

	/**
	 * A predicate that holds for every row.
	 */
	public static final String JPQL_FAKE = "1=1";
	/**
	 * SQL -> {@link #SQ_EXISTS_BY_KAT_NAZWA}
	 */
	public static final String SQL_EXISTS_BY_KAT_NAZWA = " EXISTS (SELECT * FROM DWKat kt   WHERE kt.nazwa like '?1' "
			+ " AND EXISTS (SELECT tdk FROM  DWTypDokKat tdk WHERE tdk.katId = kt.katId "
			+ " AND tdk.typDokId = ?alias.typDokId ))";

	/**
	 * ?1 is the new katId and ?2 is text placed inside IN(...), so a list of ids can be passed as
	 * one comma-separated string.
	 */
	public static final String NSQL_UPDATE_CATEGORY = "UPDATE DWTypDok SET katId = ?1 WHERE typDokId IN(?2)";

	/**
	 * Moves every type that belongs to category ?2 into category ?1.
	 */
	public static final String NSQL_UPDATE_CATEGORY_WHEN_DELETE = "UPDATE DWTypDok SET katId =?1 WHERE katId = ?2";

	/**
	 * SQ -> {@link #P_KAT_NAZWA}
	 */
	public static final String SQ_BY_KAT_NAZWA = "SELECT kt FROM TDWKat kt  "
			+ "\t\t\t WHERE lower(kt.nazwa) like '?1' "
			+ "\t\t\t AND EXISTS (SELECT tdk FROM  "
			+ "\t\t\tTDWTypDok tdk WHERE tdk.kategoria.katId = kt.katId "
			+ "\t\t AND tdk.typDokId = ???.typDokId )";
	/**
	 * Backing fields for property access; the flags are Short codes that the TBoolean getters
	 * translate.
	 */
	private Long typDokId;
	private Short typDok;
	private Short sprzedaz;
	private Short zakupy;
	private Short stany;
	private String nazwa;
	private String skrot;
	private TDWKat kategoria;

	/**
	 * No-argument constructor that JPA requires for loading rows.
	 */
	public TDWTypDok() {
		super();
	}

	public TDWTypDok(Long typDokId, Short typDok, String nazwa) {
		super();
		this.typDokId = typDokId;
		this.typDok = typDok;
		this.nazwa = nazwa;
	}

	/**
	 * The database assigns the key on insert (IDENTITY), so typDokId stays null on a new, unsaved
	 * object.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getTypDokId() {
		return typDokId;
	}

	public void setTypDokId(Long typDokId) {
		this.typDokId = typDokId;
	}

	public Short getTypDok() {
		return typDok;
	}

	public void setTypDok(Short typDok) {
		this.typDok = typDok;
	}

	/**
	 * Not a column: the value is derived from typDok, filters go to the typDok path, and sorting
	 * uses skrot.
	 */
	@Transient
	@AJpql(propertyFilterExpression="???."+TDWTypDok.P_TYP_DOK, propertySorterExpression="???."+TDWTypDok.P_SKROT)
	public TPCMUtils.TTypDokEnum getTypDokAsEnum() {
		return getEnumValue(TPCMUtils.TTypDokEnum.values(), getTypDok());
	}

	/**
	 * No null check here, unlike the TBoolean setters, so a null argument throws
	 * NullPointerException at getValue().
	 */
	public void setTypDokAsEnum(TPCMUtils.TTypDokEnum typDok) {
		setTypDok(typDok.getValue());
	}

	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	/**
	 * Joined on column katId, so a null kategoria is stored as a null katId.
	 */
	@ManyToOne()
	@JoinColumn(name = "katId")
	public TDWKat getKategoria() {
		return kategoria;
	}

	public void setKategoria(TDWKat kategoria) {
		this.kategoria = kategoria;
	}

	public Short getSprzedaz() {
		return sprzedaz;
	}

	public void setSprzedaz(Short sprzedaz) {
		this.sprzedaz = sprzedaz;
	}

	@Transient
	@AJpql(propertyFilterExpression="???."+TDWTypDok.P_SPRZEDAZ, propertySorterExpression="???."+TDWTypDok.P_SPRZEDAZ)
	@ALabel(formFieldLabel="Sprzedaż", viewColumnLabel="Sprzedaż",
			dbColumnName=TDWTypDok.P_SPRZEDAZ)
	public TBoolean getSprzedazAsBoolean() {
		// A null code stays null, so an unset flag is kept apart from every TBoolean value.
		if (getSprzedaz() == null)
			return null;
		else
			return eu.galnolix.jpadb.model.TEntity.getEnumValue(
					TBoolean.values(), getSprzedaz());
	}

	/**
	 * Mirrors the getter: null clears the stored code, and any other value stores its Short code.
	 */
	public void setSprzedazAsBoolean(TBoolean value) {
		if (value == null)
			setSprzedaz(null);
		else
			setSprzedaz(value.getValue());
	}

	public Short getZakupy() {
		return zakupy;
	}

	public void setZakupy(Short zakupy) {
		this.zakupy = zakupy;
	}
	@Transient
	@AJpql(propertyFilterExpression="???."+TDWTypDok.P_ZAKUPY, propertySorterExpression="???."+TDWTypDok.P_ZAKUPY)
	@ALabel(formFieldLabel="Zakup", viewColumnLabel="Zakup",
			dbColumnName=TDWTypDok.P_ZAKUPY)
	public TBoolean getZakupyAsBoolean() {
		// Same translation as getSprzedazAsBoolean, applied to zakupy.
		if (getZakupy() == null)
			return null;
		else
			return eu.galnolix.jpadb.model.TEntity.getEnumValue(
					TBoolean.values(), getZakupy());
	}

	public void setZakupyAsBoolean(TBoolean value) {
		if (value == null)
			setZakupy(null);
		else
			setZakupy(value.getValue());
	}

	public Short getStany() {
		return stany;
	}

	public void setStany(Short stany) {
		this.stany = stany;
	}

	/**
	 * Returns the type code typDok, not the primary key typDokId, so two rows with the same code
	 * give the same item id.
	 */
	@Override
	@Transient
	public Object getId() {
		return getTypDok();
	}

	@Override
	@Transient
	public String getCaption() {
		return getNazwa();
	}

	public String getSkrot() {
		return skrot;
	}

	public void setSkrot(String skrot) {
		this.skrot = skrot;
	}

	@Override
	@Transient
	public String getDescription() {
		return getNazwa();
	}
}
