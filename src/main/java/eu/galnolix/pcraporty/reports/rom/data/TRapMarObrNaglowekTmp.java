/*
 * JPA entity for RapMarObrNaglowekTmp, holding the same id, description, date range and period
 * columns as TRapMarObrNaglowek in a separate table. Unlike the header, it has no last-update
 * date, no derived getters and no query constants. getOpis returns the stored text as is, with no
 * date-range fallback.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 *
 * Header
 * 
 */
@Entity
@Table(name = "RapMarObrNaglowekTmp")
public class TRapMarObrNaglowekTmp extends TEntity {
	
	private static final long serialVersionUID = 1L;
	
	private Long rapMarObrNaglowekId;
	private String opis;
	private Date dataPocz;
	private Date dataKonc;
	private Short okres;

	/**
	 * Ids come from the database identity column, so a new instance has a null id until it is
	 * inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRapMarObrNaglowekId() {
		return rapMarObrNaglowekId;
	}
	public void setRapMarObrNaglowekId(Long rapMarObrNaglowekId) {
		this.rapMarObrNaglowekId = rapMarObrNaglowekId;
	}
	
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataPocz() {
		return dataPocz;
	}
	public void setDataPocz(Date dataPocz) {
		this.dataPocz = dataPocz;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataKonc() {
		return dataKonc;
	}
	public void setDataKonc(Date dataKonc) {
		this.dataKonc = dataKonc;
	}
	
	public Short getOkres() {
		return okres;
	}
	public void setOkres(Short okres) {
		this.okres = okres;
	}	
}
