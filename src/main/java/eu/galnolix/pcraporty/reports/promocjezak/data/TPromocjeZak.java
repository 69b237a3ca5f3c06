/*
 * Maps report header rows of table RapZakupProm for the ZakupyPromocyjne report. JPA annotations
 * sit on the getters, so the mapping uses property access. The id comes from a database identity
 * column, and the user is joined through uzId. Inherited getters such as getId, getExpiryDate and
 * getDbTableName are re-declared with @Transient so they are not mapped as columns. getTypAsEnum
 * turns the stored short typ into a TTypRaportu value through TEntity.getEnumValue.
 */
package eu.galnolix.pcraporty.reports.promocjezak.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;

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

/**
 * Nagłówek na temat zakupów promocyjnych.
 */
@Entity
@Table(name = "RapZakupProm")
public class TPromocjeZak extends TAbstractReportHeader {

	private static final long serialVersionUID = 1L;

	/**
	 * The id stays unset until the row is inserted, because the database identity column generates
	 * it.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportId() {
		return raportId;
	}
	
	@Override
	@ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId")
	public TUzytkownik getUzytkownik(){
		return uzytkownik;
	}
	
	@Override
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataUtw() {
		return dataUtw;
	}
	
	@Override
	@Transient
	public Date getExpiryDate() {
		return super.getExpiryDate();
	}
	
	@Override
	@Transient
	public Object getId() {
		return super.getId();
	}
	
	@Override
	@Transient
	public String getDbTableName() {
		return super.getDbTableName();
	}
	
	@Override
	@Transient
	public String getDbColIdName() {
		return super.getDbColIdName();
	}
	
	@Override
	@Transient
	public String getGeneratedDesc() {
		return super.getGeneratedDesc();
	}
	
	public String getOpis() {
		return opis;
	}

	public Short getTyp() {
		return typ;
	}

	public byte[] getRaportParam() {
		return raportParam;
	}

	@Transient
	public TTypRaportu getTypAsEnum() {
		return TEntity.getEnumValue(TTypRaportu.values(), getTyp());
	}

}
