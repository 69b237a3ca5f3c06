/*
 * JPA entity for table DWData that stores one calendar date together with its Short-coded parts,
 * such as day of week, month, quarter, year and a weekend flag. The DateUtil enum getters and
 * setters for day of week, month and quarter convert through the enum's Short value, while JPA
 * maps only the plain Short getters and setters. The string constants give the property names for
 * use in queries and views.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "DWData")
public class TDWData extends TEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Property names matching the bean getters below, for building queries or binding views
	 * without literal strings.
	 */
	public static final String DATA_ID = "dataId";
	public static final String DZIEN_TYGODNIA = "dzienTyg";
	public static final String DZIEN_MIESIACA = "dzienMies";
	public static final String DZIEN_ROKU = "dzienRoku";
	public static final String TYDZIEN_ROKU = "tydzienRoku";
	public static final String MIESIAC = "miesiac";
	public static final String KWARTAL = "kwartal";
	public static final String ROK = "rok";
	public static final String DATA = "data";
	public static final String WEEKEND = "weekend";
	private Long dataId;
	private Short dzienTyg;
	private Short dzienMies;
	private Short dzienRoku;
	private Short tydzienRoku;
	private Short miesiac;
	private Short kwartal;
	private Short rok;
	private Short weekend;
	private Date data;

	/**
	 * Stores the enum's Short code; a null argument throws NullPointerException.
	 */
	public void setDzienTygAsEnum(DateUtil.DayOfWeek d) {
		setDzienTyg(d.getValue());
	}

	/**
	 * Transient so JPA does not map it as a column; the enum is looked up from the stored Short
	 * through the inherited getEnumValue.
	 */
	@Transient
	public DateUtil.DayOfWeek getDzienTygAsEnum() {
		return getEnumValue(DateUtil.DayOfWeek.values(), getDzienTyg());
	}

	/**
	 * The key is assigned by the database identity column when the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

	public Short getDzienTyg() {
		return dzienTyg;
	}

	public void setDzienTyg(Short dzienTyg) {
		this.dzienTyg = dzienTyg;
	}

	public Short getDzienMies() {
		return dzienMies;
	}

	public void setDzienMies(Short dzienMies) {
		this.dzienMies = dzienMies;
	}

	public Short getDzienRoku() {
		return dzienRoku;
	}

	public void setDzienRoku(Short dzienRoku) {
		this.dzienRoku = dzienRoku;
	}

	public Short getTydzienRoku() {
		return tydzienRoku;
	}

	public void setTydzienRoku(Short tydzienRoku) {
		this.tydzienRoku = tydzienRoku;
	}

	public Short getMiesiac() {
		return miesiac;
	}

	public void setMiesiac(Short miesiac) {
		this.miesiac = miesiac;
	}
	public Short getKwartal() {
		return kwartal;
	}

	public void setKwartal(Short kwartal) {
		this.kwartal = kwartal;
	}
	/**
	 * Same conversion as the day-of-week enum view, over the kwartal column.
	 */
	@Transient
	public DateUtil.Kwartal getKwartalAsEnum() {
		return getEnumValue(DateUtil.Kwartal.values(), getKwartal());
	}
	public void setKwartalAsEnum(DateUtil.Kwartal k) {
		setKwartal(k.getValue());
	}
	public Short getRok() {
		return rok;
	}

	public void setRok(Short rok) {
		this.rok = rok;
	}
	public Short getWeekend() {
		return weekend;
	}

	public void setWeekend(Short weekend) {
		this.weekend = weekend;
	}
	/**
	 * Same conversion over the miesiac column.
	 */
	@Transient
	public DateUtil.Miesiac getMiesiacAsEnum() {
		return getEnumValue(DateUtil.Miesiac.values(), getMiesiac());
	}
	public void setMiesiacAsEnum(DateUtil.Miesiac m) {
		setMiesiac(m.getValue());
	}
	/**
	 * Marked as the description property and stored with both date and time, not just the date.
	 */
	@ADescription
	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

}
