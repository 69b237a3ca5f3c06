/*
 * Holds one row of the promotion sales report: for one product in one store, the sales, daily
 * averages, uplift and margins before and during a promotion, linked to the report header and to
 * the promotion price list. Rows of this table can be filled by the native NSQL_INSERT, which
 * reads the sales view for both periods in one pass and groups by product and store. JPA then
 * loads those rows through the annotated getters, with labels and rounded filter expressions. The
 * insert's column list, the entity properties and the P_ path constants name the same columns, so
 * a change to one must be made to the others.
 */
package eu.galnolix.pcraporty.reports.promocjesp.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One instance is one product-and-store row of a report; each run of the insert writes one row per
 * product-and-store pair that has sales-view rows in the queried range.
 */
@Entity
@Table(name = "RapSprzedazPozProm")
public class TPromocjeSpPoz extends TAbstractReportPosition {
	
	private static final long serialVersionUID = 1L;
	
	// RapSprzedazPozProm
	private Long sprzedazPozPromId; // PK
	/**
	 * Report header this row belongs to, joined on raportId; the insert writes that column from
	 * ?9.
	 */
	private TPromocjeSp header; // FK
	
	// FILTR
	private TTowar towar;
	/**
	 * Store resolved by matching sklepId against the store's kontrId; the insert takes sklepId
	 * straight from the sales view.
	 */
	private TSklep sklep;
	/**
	 * Reads the same sklepId column, matched against a warehouse magId instead; the join is
	 * neither inserted nor updated, so only sklep writes that column.
	 */
	private TDWMagazyn magazyn;
	
	//wartości
	private TCennik cennik; //promocja
	/**
	 * Sum of whichever sales column ?1 names over the pre-promotion window ?5..?6, with NULLs
	 * counted as 0; sprzedazSrPrzedProm is this sum divided by ?7, so 140 over a 7-day window
	 * gives 20.
	 */
	private BigDecimal sprzedazPrzedProm;
	private BigDecimal sprzedazSrPrzedProm;
	/**
	 * Same sum over the promotion window ?3..?4; sprzedazSrProm divides it by ?8.
	 */
	private BigDecimal sprzedazProm;
	private BigDecimal sprzedazSrProm;
	/**
	 * Computed on the daily averages as (promo - before) / before * 100. The divisor is the
	 * pre-promotion average, and a zero one is replaced by 1. Example: before 80, promo 100 gives
	 * 25. Before 50, promo 0 gives -100.
	 */
	private BigDecimal upLift;
	private BigDecimal marzaKwPrzedProm;
	private BigDecimal marzaProcPrzedProm;
	private BigDecimal marzaKwProm;
	private BigDecimal marzaProcProm;
	
	/**
	 * Net sales and purchase-price values, net and gross, summed per window from fixed view
	 * columns, whatever column ?1 names.
	 */
	private BigDecimal sprzedazPrzedPromNetto;
	private BigDecimal sprzedazPromNetto;
	private BigDecimal sprzedWCenZakNettoPrzedProm;
	private BigDecimal sprzedWCenZakNettoProm;
	private BigDecimal sprzedWCenZakBruttoPrzedProm;
	private BigDecimal sprzedWCenZakBruttoProm;
	
	
	// Column names
	public static final String P_TOWAR_NAZWA = "towar.nazwa";	
	public static final String P_SKLEP_NAZWA = "sklep.nazwa";
	/**
	 * Resolves through the read-only magazyn join on sklepId.
	 */
	public static final String P_MAGAZYN_NAZWA = "magazyn.nazwa";
	public static final String P_PROM_NAZWA = "cennik.nazwa";
	public static final String P_SPRZEDAZ_PRZED_PROM = "sprzedazPrzedProm";
	public static final String P_SPRZEDAZ_SR_PRZED_PROM = "sprzedazSrPrzedProm";
	public static final String P_SPRZEDAZ_PROM = "sprzedazProm";
	public static final String P_SPRZEDAZ_SR_PROM = "sprzedazSrProm";
	public static final String P_UP_LIFT = "upLift";
	public static final String P_MARZA_KW_PRZED_PROM = "marzaKwPrzedProm";
	public static final String P_MARZA_PROC_PRZED_PROM = "marzaProcPrzedProm";
	public static final String P_MARZA_KW_PROM = "marzaKwProm";
	public static final String P_MARZA_PROC_PROM = "marzaProcProm";
	
	public static final String P_SPRZEDAZ_PRZED_PROM_NETTO = "sprzedazPrzedPromNetto";
	public static final String P_SPRZEDAZ_PROM_NETTO = "sprzedazPromNetto";
	public static final String P_SPRZEDAZ_W_CENIE_ZAKUPU_NETTO_PRZED_PROM = "sprzedWCenZakNettoPrzedProm";
	public static final String P_SPRZEDAZ_W_CENIE_ZAKUPU_NETTO_PROM = "sprzedWCenZakNettoProm";
	public static final String P_SPRZEDAZ_W_CENIE_ZAKUPU_BRUTTO_PRZED_PROM = "sprzedWCenZakBruttoPrzedProm";
	/**
	 * The insert that follows matches its column list to its select list by position, so a new
	 * column must go into both at the same place. Its WHERE spans ?5, the pre-promotion start, to
	 * ?4, the promotion end, and each sum then keeps only its own window with a CASE. ?1 stands
	 * where a column name goes after sp., not where a value goes. ?13 picks the margin basis: 0
	 * and 1 use gross figures, 2 and 3 net ones.
	 */
	public static final String P_SPRZEDAZ_W_CENIE_ZAKUPU_BRUTTO_PROM = "sprzedWCenZakBruttoProm";
	
	// INSERT QUERY PARAMS -> 
	// 1-kolumna sprzedazy,2-sklepListing,3-DataOd,4-DataDo,5-DataOdPrzedProm,6-DataDoPrzedProm,7-dlugoscPrzedProm,8-dlugoscProm,9-raportId,10-promId,11-towarListing,12-typDok,13-typMarzy
	public final static String NSQL_INSERT = " INSERT INTO RapSprzedazPozProm(raportId,"
			+ "promId,sklepId,towId,sprzedazPrzedProm,sprzedazPrzedPromNetto,sprzedazSrPrzedProm,sprzedazProm,"
			+ "sprzedazPromNetto,sprzedazSrProm,upLift,sprzedWCenZakNettoPrzedProm,sprzedWCenZakBruttoPrzedProm,"
			+ "sprzedWCenZakNettoProm,sprzedWCenZakBruttoProm,marzaKwProm,marzaProcProm,marzaKwPrzedProm,marzaProcPrzedProm)"
			+ " select ?9,?10,sp.sklepId,sp.towId, "
			+ "sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) as SprzedazPrzedProm,\r\n"
			+ " sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedNetto IS NOT NULL THEN sp.sprzedNetto ELSE 0 END ) as sprzedazPrzedPromNetto,\r\n"
			
			+ " sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END )/?7 as SprzedazDziennaPrzedProm,\r\n"
			+ " sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) as SprzedazProm, "
			+ "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedNetto IS NOT NULL THEN sp.sprzedNetto ELSE 0 END) as SprzedazPromNetto, "
			+ "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) / ?8 as SprzedazDzienna,\r\n"
			
			+ " (sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END) / ?8  - sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) / ?7) / isnull(nullif(sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN sp.?1 ELSE 0 END ) / ?7 ,0),1) * 100 as UpLift,\r\n"
			
			+ " sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedWCenZakNetto IS NOT NULL THEN sp.sprzedWCenZakNetto ELSE 0 END ) as sprzedWCenZakNettoPrzedProm,\r\n"
			+ " sum(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 AND sp.sprzedWCenZakBrutto IS NOT NULL THEN sp.sprzedWCenZakBrutto ELSE 0 END ) as sprzedWCenZakBruttoPrzedProm,\r\n"
			
			+ " sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedWCenZakNetto IS NOT NULL THEN sp.sprzedWCenZakNetto ELSE 0 END) as sprzedWCenZakNettoProm, "
			+ "sum( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 AND sp.sprzedWCenZakBrutto IS NOT NULL THEN sp.sprzedWCenZakBrutto ELSE 0 END) as sprzedWCenZakBruttoProm, "
			
			+ "SUM( CASE WHEN ?13 > 1 AND sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN  (sp.sprzedNetto - sp.sprzedWCenZakNetto) " + 
			"\t\t\tWHEN ?13 < 2 AND sp.dataId BETWEEN ?3 AND ?4 AND sp.?1 IS NOT NULL THEN (sp.sprzedBrutto - sp.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwProm, \r\n" + 
			"  ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n" + 
			" \t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedBrutto ELSE 0 END ),0),1),4) \r\n" + 
			" \t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n" + 
			"            WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?3 AND ?4 THEN sp.sprzedNetto ELSE 0 END ),0),1),4) \r\n" + 
			" ELSE 0 END ) * 100 as marzaProcProm, \r\n" + 
			"  SUM( CASE WHEN ?13 > 1 AND sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN  (sp.sprzedNetto - sp.sprzedWCenZakNetto) " + 
			"\t\t\tWHEN ?13 < 2 AND sp.dataId BETWEEN ?5 AND ?6 AND sp.?1 IS NOT NULL THEN (sp.sprzedBrutto - sp.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwPrzedProm, \r\n" + 
			"  ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n" + 
			" \t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto - sp.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedBrutto ELSE 0 END ),0),1),4) \r\n" + 
			" \t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n" + 
			"            WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto - sp.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN sp.dataId BETWEEN ?5 AND ?6 THEN sp.sprzedNetto ELSE 0 END ),0),1),4) \r\n" + 
			" ELSE 0 END ) * 100 as marzaProcPrzedProm \r\n" + 
			"  FROM DWSprzedazZakupView sp \r\n" + 
			" WHERE sp.DataID>=?5 and sp.dataId<=?4 AND sp.sklepId IN(?2) AND sp.towId IN(?11) AND sp.typDokId IN(?12)\r\n" + 
			" group by sp.TowID,sp.sklepId ";		
	
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getSprzedazPozPromId() {
		return sprzedazPozPromId;
	}


	public void setSprzedazPozPromId(Long sprzedazPozPromId) {
		this.sprzedazPozPromId = sprzedazPozPromId;
	}
	
	@ManyToOne()     
	@JoinColumn(name = "raportId", referencedColumnName = "raportId") 
	public TPromocjeSp getHeader() {
		return header;
	}


	public void setHeader(TPromocjeSp header) {
		this.header = header;
	}

	/**
	 * @return the towar
	 */
    @ManyToOne
    @JoinColumn(name = "towId", referencedColumnName = "towId")
    @ALabels(
            labels = {
            		@ALabel(propId ="nazwa", filterLabel = "Towar", formFieldLabel = "Towar", viewColumnLabel = "Towar") 	       		
        			} )    
	public TTowar getTowar() {
		return towar;
	}



	/**
	 * @param towar the towar to set
	 */
	public void setTowar(TTowar towar) {
		this.towar = towar;
	}

    /**
	 * @return the sklep
	 */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId")
    @ALabels(
            labels = {
            		@ALabel(propId ="nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep") 	       		
        			} )    
	public TSklep getSklep() {
		return sklep;
	}


	/**
	 * @param sklep the sklep to set
	 */
	public void setSklep(TSklep sklep) {
		this.sklep = sklep;
	}

    /**
	 * @return the magazyn
	 */
	@ManyToOne()
	@JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true, insertable = false, updatable = false)    
	@ALabels(
            labels = {
            		@ALabel(propId ="nazwa", filterLabel = "Magazyn", formFieldLabel = "Magazyn", viewColumnLabel = "Magazyn") 	       		
        			} )    
	public TDWMagazyn getMagazyn() {
		return magazyn;
	}

	public void setMagazyn(TDWMagazyn magazyn) {
		this.magazyn = magazyn;
	}
	
    /**
     * Promotion price list, joined by promId to cennikId; the insert fills promId from ?10, the
     * same value for every row of one run.
     */
    @ManyToOne
    @JoinColumn(name = "promId", referencedColumnName = "cennikId")
    @ALabels(
            labels = {
            		@ALabel(propId ="nazwa", filterLabel = "Promocja", formFieldLabel = "Promocja", viewColumnLabel = "Promocja") 	       		
        			} )    
	public TCennik getCennik() {
		return cennik;
	}


	public void setCennik(TCennik cennik) {
		this.cennik = cennik;
	}

	
	/**
	 * Holds the ?1 sum for the ?5..?6 window; the span of that window comes from those two
	 * parameters.
	 */
	@ALabel(viewColumnLabel = "Sprzedaż 14 dni przed promocją", formFieldLabel="Sprzedaż 14 dni przed promocją", filterLabel="Sprzedaż 14 dni przed promocją")
	public BigDecimal getSprzedazPrzedProm() {
		return sprzedazPrzedProm;
	}


	public void setSprzedazPrzedProm(BigDecimal sprzedazPrzedProm) {
		this.sprzedazPrzedProm = sprzedazPrzedProm;
	}


	
	/**
	 * Filters compare the value rounded to two decimals, so a stored 10.4983 matches a filter
	 * value of 10.5.
	 */
	@ALabel(filterLabel="Sprzedaż średnia 14 dni przed promocją", formFieldLabel="Sprzedaż średnia 14 dni przed promocją", viewColumnLabel="Sprzedaż średnia 14 dni przed promocją")
    @AJpql
    (
            propertyFilterExpression = "OPERATOR('ROUND',???.sprzedazSrPrzedProm,2)"
    )	
	public BigDecimal getSprzedazSrPrzedProm() {
		return sprzedazSrPrzedProm;
	}


	public void setSprzedazSrPrzedProm(BigDecimal sprzedazSrPrzedProm) {
		this.sprzedazSrPrzedProm = sprzedazSrPrzedProm;
	}

	
	@ALabel(filterLabel="Sprzedaż promocyjna", formFieldLabel="Sprzedaż promocyjna", viewColumnLabel="Sprzedaż promocyjna")
	public BigDecimal getSprzedazProm() {
		return sprzedazProm;
	}


	public void setSprzedazProm(BigDecimal sprzedazProm) {
		this.sprzedazProm = sprzedazProm;
	}

	
	/**
	 * Filters round it the same way; it is the promotion sum divided by ?8, so 300 over 10 days
	 * gives 30.
	 */
	@ALabel(filterLabel="Sprzedaż średnia promocyjna", formFieldLabel="Sprzedaż średnia promocyjna", viewColumnLabel="Sprzedaż średnia promocyjna")
    @AJpql
    (
            propertyFilterExpression = "OPERATOR('ROUND',???.sprzedazSrProm,2)"
    )	
	public BigDecimal getSprzedazSrProm() {
		return sprzedazSrProm;
	}


	public void setSprzedazSrProm(BigDecimal sprzedazSrProm) {
		this.sprzedazSrProm = sprzedazSrProm;
	}

	
	/**
	 * Filters compare the percentage rounded to two decimals. The value itself can be negative, or
	 * far beyond 100 when pre-promotion sales are 0.
	 */
	@ALabel(filterLabel="% Up-Lift", formFieldLabel="% Up-Lift", viewColumnLabel="% Up-Lift")
    @AJpql
    (
            propertyFilterExpression = "OPERATOR('ROUND',???.upLift,2)"
    )	
	public BigDecimal getUpLift() {
		return upLift;
	}


	public void setUpLift(BigDecimal upLift) {
		this.upLift = upLift;
	}

	
	/**
	 * Sums sales minus purchase value over ?5..?6 for rows whose ?1 column is not null, using
	 * gross figures when ?13 is 0 or 1 and net ones when it is 2 or 3. Example: gross sales 200
	 * and gross purchase value 150 give 50.
	 */
	@ALabel(filterLabel="Marża kwotowa przed promocją", formFieldLabel="Marża kwotowa przed promocją", viewColumnLabel="Marża kwotowa przed promocją")
	public BigDecimal getMarzaKwPrzedProm() {
		return marzaKwPrzedProm;
	}


	public void setMarzaKwPrzedProm(BigDecimal marzaKwPrzedProm) {
		this.marzaKwPrzedProm = marzaKwPrzedProm;
	}

	
	/**
	 * Pre-window margin divided by a basis that ?13 picks, rounded to four places and multiplied
	 * by 100: 0 divides by gross purchase value, 1 by gross sales, 2 by net purchase value, 3 by
	 * net sales, and any other value yields 0. A zero divisor becomes 1. Unlike marzaKwPrzedProm,
	 * these sums take every row in the window. With margin 50, sales 200 and purchase value 150,
	 * ?13 = 0 gives 33.33 and ?13 = 1 gives 25.00.
	 */
	@ALabel(filterLabel="Marża procentowa przed promocją", formFieldLabel="Marża procentowa przed promocją", viewColumnLabel="Marża procentowa przed promocją")
	public BigDecimal getMarzaProcPrzedProm() {
		return marzaProcPrzedProm;
	}


	public void setMarzaProcPrzedProm(BigDecimal marzaProcPrzedProm) {
		this.marzaProcPrzedProm = marzaProcPrzedProm;
	}


	/**
	 * Promotion-window counterpart of marzaKwPrzedProm, summed over ?3..?4 with the same ?13
	 * choice of gross or net.
	 */
	@ALabel(filterLabel="Marża kwotowa promocyjna", formFieldLabel="Marża kwotowa promocyjna", viewColumnLabel="Marża kwotowa promocyjna")
	public BigDecimal getMarzaKwProm() {
		return marzaKwProm;
	}


	public void setMarzaKwProm(BigDecimal marzaKwProm) {
		this.marzaKwProm = marzaKwProm;
	}

	/**
	 * Same formula and ?13 choices as marzaProcPrzedProm, computed over ?3..?4.
	 */
	@ALabel(filterLabel="Marża procentowa promocyjna", formFieldLabel="Marża procentowa promocyjna", viewColumnLabel="Marża procentowa promocyjna")
	public BigDecimal getMarzaProcProm() {
		return marzaProcProm;
	}


	public void setMarzaProcProm(BigDecimal marzaProcProm) {
		this.marzaProcProm = marzaProcProm;
	}


	/**
	 * Sums sprzedNetto over ?5..?6 whatever ?1 names, so it equals sprzedazPrzedProm only when ?1
	 * is sprzedNetto.
	 */
	public BigDecimal getSprzedazPrzedPromNetto() {
		return sprzedazPrzedPromNetto;
	}


	public void setSprzedazPrzedPromNetto(BigDecimal sprzedazPrzedPromNetto) {
		this.sprzedazPrzedPromNetto = sprzedazPrzedPromNetto;
	}


	/**
	 * Net sales over the promotion window ?3..?4.
	 */
	public BigDecimal getSprzedazPromNetto() {
		return sprzedazPromNetto;
	}


	public void setSprzedazPromNetto(BigDecimal sprzedazPromNetto) {
		this.sprzedazPromNetto = sprzedazPromNetto;
	}


	/**
	 * Net purchase-price value over ?5..?6; it is summed from the same column that the net margin
	 * subtracts.
	 */
	public BigDecimal getSprzedWCenZakNettoPrzedProm() {
		return sprzedWCenZakNettoPrzedProm;
	}


	public void setSprzedWCenZakNettoPrzedProm(BigDecimal sprzedWCenZakNettoPrzedProm) {
		this.sprzedWCenZakNettoPrzedProm = sprzedWCenZakNettoPrzedProm;
	}


	/**
	 * Net purchase-price value over the promotion window ?3..?4.
	 */
	public BigDecimal getSprzedWCenZakNettoProm() {
		return sprzedWCenZakNettoProm;
	}


	public void setSprzedWCenZakNettoProm(BigDecimal sprzedWCenZakNettoProm) {
		this.sprzedWCenZakNettoProm = sprzedWCenZakNettoProm;
	}


	/**
	 * Gross purchase-price value over ?5..?6, the column the gross margin subtracts.
	 */
	public BigDecimal getSprzedWCenZakBruttoPrzedProm() {
		return sprzedWCenZakBruttoPrzedProm;
	}


	public void setSprzedWCenZakBruttoPrzedProm(BigDecimal sprzedWCenZakBruttoPrzedProm) {
		this.sprzedWCenZakBruttoPrzedProm = sprzedWCenZakBruttoPrzedProm;
	}


	/**
	 * Gross purchase-price value over the promotion window ?3..?4.
	 */
	public BigDecimal getSprzedWCenZakBruttoProm() {
		return sprzedWCenZakBruttoProm;
	}


	public void setSprzedWCenZakBruttoProm(BigDecimal sprzedWCenZakBruttoProm) {
		this.sprzedWCenZakBruttoProm = sprzedWCenZakBruttoProm;
	}


	
}
