/*
 * Maps one report header row of the RapZakupMakro table, the parent of the RapZakupMakroPoz
 * position rows. Inherited accessors are overridden only to attach JPA mapping: an
 * identity-generated id, a many-to-one link to the creating user and a timestamp creation date.
 * Values derived at runtime (expiry, generic id, table and id-column names, enum type) are
 * @Transient, so no column backs them.
 */
package eu.galnolix.pcraporty.reports.zakwgasort.data;

import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.DateUtil;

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
@Table(name = "RapZakupMakro")
public class TZakupyWgAsort extends TAbstractReportHeader {

	private static final long	serialVersionUID	= 1L;
	
	@Id
	@Override
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRaportId() {
		return super.getRaportId();
	}
	
	@Override
	@ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId")
	public TUzytkownik getUzytkownik() {
		return super.getUzytkownik();
	}
	
	@Override
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataUtw() {
		return super.getDataUtw();
	}
	
	/**
	 * Transient because it is computed: the creation date moved forward by one step of
	 * DateUtil.dateAfter, so it changes whenever getDataUtw changes.
	 */
	@Override
	@Transient
	public Date getExpiryDate() {
		return DateUtil.dateAfter(super.getDataUtw(), 1);
	}
	
	@Override
	@Transient
	public Object getId() {
		return getRaportId();
	}
	
	@Override
	@Transient
	public String getDbTableName() {
		return this.getClass().getAnnotation(Table.class).name();
	}
	
	@Override
	@Transient
	public String getDbColIdName() {
		return "raportId";
	}
	
	@Transient
	@Override
	public String getGeneratedDesc() {
		return null;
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
	public byte[] getRaportParam() {
		return super.getRaportParam();
	}
	
	/**
	 * Turns the stored short type code into a TTypRaportu constant through TEntity.getEnumValue.
	 * The engine stores ZakupyWgAsortymentow here.
	 */
	@Transient
	public TTypRaportu getTypAsEnum() {
		return TEntity.getEnumValue(TTypRaportu.values(), getTyp());
	}

}
