/*
 * JPA entity for a report header row in RapMarObrNaglowek, covering a date range and a period
 * type. Besides the mapped columns, it derives a display description, numeric date forms and the
 * period's number from dataPocz. It also reads the margin method from the property provider held
 * by TEntity. The NSQL_PASSAGE_OF_TIME family are native SQL Server batches that measure what
 * share of the summed weights for a range has elapsed by a given date.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 *
 * Header
 * 
 */
@Entity
@Table(name = "RapMarObrNaglowek")
public class TRapMarObrNaglowek extends TEntity {
	
	private static final long serialVersionUID = 1L;

	// part of queries ---------------------------------------------------------------------------
	
	public static final String P_ID = "rapMarObrNaglowekId";
	public static final String P_OPIS = "opis";
	public static final String P_DATA_POCZ = "dataPocz";
	public static final String P_DATA_KONC = "dataKonc";
	public static final String P_OKRES = "okres";
	
	// sql queries ------------------------------------------------------------------------------
	
	public static final String NSQL_PASSAGE_OF_TIME = "BEGIN  " +
			"\r\n" + 
			"DECLARE @weightOverall DECIMAL(15,4) = (SELECT ISNULL(SUM(w.wartosc),0) FROM RapMarObrWaga w WHERE w.data BETWEEN '?1' AND '?2' ?queryPart),\r\n" + 
			"\t\t@weightTillNow DECIMAL(15,4) = (SELECT ISNULL(SUM(w.wartosc),0) FROM RapMarObrWaga w WHERE w.data BETWEEN '?1' AND '?3' ?queryPart)\r\n" + 
			"DECLARE\t @mainDivider numeric(9,0) = CASE  WHEN  @weightOverall = 0 THEN 1 ELSE  @weightOverall END  \r\n" + 
			"declare @mainDivident numeric(9,0) = CASE  WHEN @weightTillNow > @mainDivider THEN @mainDivider ELSE @weightTillNow END \r\n" + 
			"SELECT CASE WHEN ROUND(@mainDivident/@mainDivider,4) < 0.0000 THEN 0.0000 ELSE ROUND(@mainDivident/@mainDivider,4) END\r\n" + 
			"END";
	
	/**
	 * String.replace swaps every occurrence, so both sums always get the same filter; here the
	 * filter is empty, covering all plans.
	 */
	public static final String NSQL_PASSAGE_OF_TIME_FOR_ALL = NSQL_PASSAGE_OF_TIME.replace("?queryPart", "");
	
	/**
	 * Counts only weights whose plan belongs to store ?4.
	 */
	public static final String NSQL_PASSAGE_OF_TIME_MARKET = NSQL_PASSAGE_OF_TIME.replace("?queryPart",
																				" AND EXISTS(SELECT 1 FROM RapMarObrPlan p "
																					+ "WHERE p.rapMarObrPlanId = w.planId AND p.sklepId = ?4) ");
	
	/**
	 * Counts only weights whose plan's store appears as kontrId in KthWartosc rows with kpwId ?4.
	 */
	public static final String NSQL_PASSAGE_OF_TIME_GROUP_STORES = NSQL_PASSAGE_OF_TIME.replace("?queryPart", " AND EXISTS(SELECT 1 FROM "
		   																										+ "RapMarObrPlan p "
		   																											+ "JOIN KthWartosc kw ON"
		   																											+ " (p.sklepId = kw.kontrId) WHERE kw.kpwId = ?4 AND "
		   																											+ "p.rapMarObrPlanId = w.planId) ");
	// fields ---------------------------------------------------------------------------------------
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	private Long rapMarObrNaglowekId;
	private String opis;
	private Date dataPocz;
	private Date dataKonc;
	private Short okres;
	private Date dataOstAkt;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getRapMarObrNaglowekId() {
		return rapMarObrNaglowekId;
	}
	public void setRapMarObrNaglowekId(Long rapMarObrNaglowekId) {
		this.rapMarObrNaglowekId = rapMarObrNaglowekId;
	}
	
	@ADescription
	public String getOpis() {
		// When TObjectUtil reports the stored text as null or empty, returns start and end dates
		// as "yyyy-MM-dd - yyyy-MM-dd". A blank description is thus shown as the date range,
		// formatted by DateUtil.
		return TObjectUtil.nullOrEmpty(opis) ? (DateUtil.dateInFormat(getDataPocz(), DEFAULT_DATE_FORMAT) + " - " 
				+ DateUtil.dateInFormat(getDataKonc(), DEFAULT_DATE_FORMAT)) : opis;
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
	
	/**
	 * Transient: computed from dataPocz through DateUtil and never stored.
	 */
	@Transient
	public Long getDataPoczAsYYYYMMDD() {
		return DateUtil.dateInYYYYMMDD(getDataPocz());
	}
	
	@Transient
	public Long getDataKoncAsYYYYMMDD() {
		return DateUtil.dateInYYYYMMDD(getDataKonc());
	}
	
	public Short getOkres() {
		return okres;
	}
	public void setOkres(Short okres) {
		this.okres = okres;
	}
	
	@Transient
	public Short getWartoscOkresu() {
		// Unboxing getOkres() throws NullPointerException when okres is null, so it must be set
		// first. Only 1 and 2 have their own branch; every other value yields the year of
		// dataPocz.
		switch (getOkres()) {
			case 1 : // kwartal
				return (short)DateUtil.quarterNumber(getDataPocz());
			case 2 : // miesiąc
				return (short)DateUtil.monthNumber(getDataPocz() ) ;
			default : // rok
				return (short)DateUtil.yearNumber(getDataPocz() );
		}
	};
	
	@Transient
	public TMarginEnum getSposMarzy() {
		// Without a provider the margin method is null. Otherwise the value stored under
		// "sposMarzy" for this header id is cast to TMarginEnum, and a value of another type fails
		// the cast.
		if (getPropertyProvider() != null)
			return (TMarginEnum) getPropertyProvider().getPropertyValue(getRapMarObrNaglowekId(), "sposMarzy");
		else
			return null;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataOstAkt() {
		return dataOstAkt;
	}
	public void setDataOstAkt(Date dataOstAkt) {
		this.dataOstAkt = dataOstAkt;
	}
}
