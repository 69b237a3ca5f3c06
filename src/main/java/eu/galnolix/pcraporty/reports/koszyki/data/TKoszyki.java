/*
 * JPA entity for basket report headers, stored in table RapKosz. Each getter overrides the
 * inherited one only to carry mapping annotations. raportId is the identity-generated primary key
 * and dataUtw is stored as a timestamp. Expiry date, id, table name, id column name and generated
 * description are transient and get no column. opis, typ and raportParam are redeclared without
 * annotations and map by default rules.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;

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
@Table(name = "RapKosz")
public class TKoszyki extends TAbstractReportHeader {

	private static final long serialVersionUID = 1L;

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportId() {
		return super.getRaportId();
	}

	@Override
	public String getOpis() {
		return super.getOpis();
	}

	@Override
	public Short getTyp() {
		return super.getTyp();
	}

	@Override
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataUtw() {
		return super.getDataUtw();
	}

	@Override
	public byte[] getRaportParam() {
		return super.getRaportParam();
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

}
