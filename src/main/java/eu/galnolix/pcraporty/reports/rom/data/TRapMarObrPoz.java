/*
 * A JPA entity holding one row of a sales margin report: totals for one report and one product
 * group, plus native SQL that fills and deletes these rows in bulk. The stored amounts come from
 * the insert statement, which aggregates sales into quantity, gross and net turnover, margin and
 * margin percent. Transient getters derive values for display from those stored fields: shares
 * scaled to percent, forecasts that divide by an elapsed-time factor, and plan values. The
 * elapsed-time factor, the margin method and the plan group are not stored on the entity. They are
 * looked up from the inherited property provider, keyed by this row's primary key.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Mapped to table RapMarObrPoz, with a composite key and two read-only many-to-one relations taken
 * from the key columns.
 */
@Entity
@Table(name = "RapMarObrPoz")
public class TRapMarObrPoz extends TEntity {

	private static final long serialVersionUID = 1L;

	// ****************************************************
	// pola
	private TRapMarObrPozPK primaryKey;
	/**
	 * Gross turnover; the insert fills it with SUM(sprzedBrutto), while wartSprzNetto gets
	 * SUM(sprzedNetto).
	 */
	private BigDecimal wartSprz;
	private BigDecimal wartSprzNetto;

	/**
	 * The three share fields are kept as fractions, and the transient *Proc getters multiply them
	 * by 100. The insert statement writes 0 to all three.
	 */
	private BigDecimal udzialProc;
	private BigDecimal udzialWart;
	private BigDecimal udzialMarza;
	private BigDecimal ilosc;
    /**
     * The insert takes the net difference when the margin method is above 1, otherwise the gross
     * difference. marzaProc is stored already multiplied by 100.
     */
    private BigDecimal marza;
    private BigDecimal marzaProc;

	// ********************************
	// relacje
	private TRapMarObrGrupa grupa;
	private TRapMarObr rapMarObr;

	// ********************************
	// pola
	public static final String P_PK_RAP_MAR_OBR_ID = "primaryKey.rapMarObrId";
	public static final String P_PK_RAP_MAR_OBR_POZ_ID = "primaryKey.rapMarObrPozId";
	public static final String P_PK_RAP_GRUPA_ID = "primaryKey.rapGrupaId";

	public static final String P_ILOSC = "ilosc";
	public static final String P_WART_SPRZ = "wartSprz";
	public static final String P_WART_SPRZ_NETTO = "wartSprzNetto";

	public static final String P_UDZIAL_PROC = "udzialProc";
	public static final String P_UDZIAL_WART = "udzialWart";
    public static final String P_GRUPA_NAZWA = "grupa.nazwa";
    /**
     * Names of transient properties, matching the getters further down.
     */
    public static final String P_PLAN_MARZA_PROC = "planMarzaProc";
    public static final String P_PLAN_MARZA = "planMarza";
    public static final String P_PROG_ILOSC = "progIlosc";

	public static final String P_PROG_WART_SPRZ = "progWartSprz";
    public static final String P_PROG_WART_SPRZ_NETTO = "progWartSprzNetto";
	public static final String P_PROG_MARZA = "progMarza";
	public static final String P_PROG_MARZA_PROC = "progMarzaProc";
	public static final String P_MARZA = "marza";
    public static final String P_MARZA_PROC = "marzaProc";


	public static final String P_UDZIAL_ILOSC_PROC = "udzialIloscProc";
	public static final String P_UDZIAL_SPRZ_PROC = "udzialSprzProc";
	public static final String P_UDZIAL_MARZA_PROC = "udzialMarzaProc";

	public static final String P_PLAN_ILOSC = "planIlosc";
	public static final String P_PLAN_SPRZ = "planSprz";

 
    public static final String NSQL_DELETE_BY_RAP_MAR_IDS = "DELETE FROM RapMarObrPoz WHERE rapMarObrId IN (?1)";
    
    /**
     * Parameters: ?1 header id, ?2 and ?3 an inclusive DataId range, ?4 report id, ?5 margin
     * method, ?6 document type ids. When ?7 is 1, products whose ileWCalosci is zero count with a
     * multiplier of 1. The margin percent base depends on the method: 0 gross cost, 1 gross sales,
     * 2 net cost, 3 net sales. A zero base is replaced by 1. Example: method 0, gross sales 120,
     * gross cost 100 gives 20/100 = 0.2000, stored as 20. Only active groups are used, and a sale
     * counts when its product or assortment is listed for the group. ?condition must be replaced
     * first; the two constants below do that.
     */
    public static final String NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID = " DECLARE @sposMarzy SMALLINT = ?5 \r\n"
    		+ "  insert into RapMarObrPoz(rapMarObrId,rapMarObrGrupaId,ilosc, wartSprz,wartSprzNetto,marza,marzaProc,udzialProc,udzialWart,udzialMarza) \r\n"
    		+ " SELECT rmo.rapMarObrId,grupa.rapMarObrGrupaId,SUM(sp.sprzedIlosc * CASE WHEN t.ileWCalosci = 0.0000 AND 1=?7 THEN 1 ELSE t.ileWCalosci END ) as ilosc,\r\n" 
    		+ "\t\t\t SUM(sp.sprzedBrutto) as obrot, SUM(sp.sprzedNetto) as obrotNetto, SUM( CASE WHEN @sposMarzy > 1 THEN  (sp.sprzedNetto - sp.sprzedWCenZakNetto) ELSE (sp.sprzedBrutto - sp.sprzedWCenZakBrutto) END  ) as marza, \r\n"
    		+ "  ( CASE WHEN @sposMarzy = 0 THEN ROUND( SUM( sp.sprzedBrutto - sp.sprzedWCenZakBrutto ) / ISNULL(NULLIF(SUM(sp.sprzedWCenZakBrutto),0),1),4) \r\n"
    		+ " \t\t\tWHEN @sposMarzy = 1 THEN ROUND( SUM(sp.sprzedBrutto - sp.sprzedWCenZakBrutto) / ISNULL(NULLIF(SUM(sp.sprzedBrutto),0),1),4) \r\n"
    		+ " \t\t\tWHEN @sposMarzy = 2 THEN ROUND( SUM(sp.sprzedNetto - sp.sprzedWCenZakNetto) / ISNULL(NULLIF(SUM(sp.sprzedWCenZakNetto),0),1),4) \r\n"
    		+ "            WHEN @sposMarzy = 3 THEN ROUND( SUM(sp.sprzedNetto - sp.sprzedWCenZakNetto) / ISNULL(NULLIF(SUM(sp.sprzedNetto),0),1),4) \r\n"
    		+ " ELSE 0 END ) * 100 as marzaProc,\r\n"  
    		+ "  0,0,0\r\n" 
    		+ "\t\t\t FROM DWSprzedazZakupView sp ,RapMarObrGrupa grupa,RapMarObr rmo,Towar t\r\n" 
    		+ "\t\t\t WHERE grupa.aktywna = 1 AND \r\n" 
    		+ "  sp.DataId>= ?2 AND sp.DataId <=?3\r\n"
    		+ " \t\t\t AND t.towId = sp.towId"
    		+ "\t\t\t\t AND (EXISTS (SELECT 1 from RapMarObrGrupaPoz grp WHERE \r\n" 
    		+ " grp.towId = sp.TowID AND grp.rapMarObrGrupaId = grupa.rapMarObrGrupaId ) "
    		+ "\t\t\t  OR  EXISTS (SELECT 1 FROM RapMarObrGrupaAsPoz grp WHERE grp.asId = sp.asId AND grp.rapMarObrGrupaId = grupa.rapMarObrGrupaId) )\r\n" 
    		+ "\t\t\t AND rmo.rapMarObrNaglowekId = ?1 AND rmo.rapMarObrId = ?4 \r\n" 
    		+ "\t\t\t AND (rmo.sklepId = sp.sklepId OR  (rmo.sklepId IS NULL AND rmo.grupaSklepowId IS NULL) OR ?condition ) \r\n"
    		+ "\t\t\t  \r\n "   
    		+ "\t\t\t AND sp.typDokId IN(?6) "
    		+ "\t\t\t GROUP BY  rmo.rapMarObrId,grupa.rapMarObrGrupaId";
    
    /**
     * With 1=0 a sale matches only the report's own store, or any store when the report has
     * neither a store nor a store group.
     */
    public static final String NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_MARKETS = NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID.replace ("?condition", "1=0");
    
    /**
     * Additionally matches sales from stores listed in KthWartosc under the report's store group.
     */
    public static final String NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_GROUP_STORES = NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID.replace (
    		"?condition", " EXISTS (SELECT 1 FROM KthWartosc kw WHERE kw.kpwId = rmo.grupaSklepowId AND kw.kontrId = sp.sklepId) ");
    
    
 
    
    /**
     * ?1 takes a list of report ids and ?2 a list of store ids.
     */
    public static final String NSQL_DELETE_BY_RAP_MAR_ID_AND_SKLEP_ID = " DELETE FROM RapMarObrPoz  WHERE \r\n" 
    																	+ " EXISTS (select 1 from RapMarObr rmo \r\n"
    																			+ " WHERE rmo.rapMarObrId = rapMarObrId AND\r\n"
    																			+ " rmo.rapMarObrId IN(?1) and rmo.sklepId IN (?2)) ";
    public static final String NSQL_DELETE_BY_GROUP_IDS = " DELETE FROM RapMarObrPoz WHERE rapMarObrGrupaId IN(?1) ";
    
	// *** atrybuty transient
	public static final String P_PLAN_GRUPA = "planGrupa";
	public static final String P_PASSING_TIME = "passagingOfTime";


	/**
	 * The embedded key is also the key passed to the property provider for every transient lookup.
	 */
	@ADescription
	@EmbeddedId
	public TRapMarObrPozPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TRapMarObrPozPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Not insertable or updatable: the relation follows the key column, so changing it means
	 * changing the primary key.
	 */
	@ManyToOne
	@JoinColumn(name = "rapMarObrId", referencedColumnName = "rapMarObrId", insertable = false, updatable = false)
	public TRapMarObr getRapMarObr() {
		return rapMarObr;
	}

	public void setRapMarObr(TRapMarObr rapMarObr) {
		this.rapMarObr = rapMarObr;
	}

	/**
	 * Also read-only; the group comes from the rapMarObrGrupaId key column.
	 */
	@ManyToOne
	@JoinColumn(name = "rapMarObrGrupaId", referencedColumnName = "rapMarObrGrupaId", insertable = false, updatable = false)
	public TRapMarObrGrupa getGrupa() {
		return grupa;
	}

	public void setGrupa(TRapMarObrGrupa grupa) {
		this.grupa = grupa;
	}

	@ALabel(filterLabel = "Ilość", formFieldLabel = "Ilość", viewColumnLabel = "Ilość")
	public BigDecimal getIlosc() {
		return ilosc;
	}

	public void setIlosc(BigDecimal ilosc) {
		this.ilosc = ilosc;
	}

	@ALabel(filterLabel = "Obrót", formFieldLabel = "Obrót", viewColumnLabel = "Obrót")
	public BigDecimal getWartSprz() {
		return wartSprz;
	}

	public void setWartSprz(BigDecimal wartSprz) {
		this.wartSprz = wartSprz;
	}

	public BigDecimal getUdzialProc() {
		return udzialProc;
	}

	public BigDecimal getUdzialMarza() {
		return udzialMarza;
	}

	public void setUdzialMarza(BigDecimal udzialMarza) {
		this.udzialMarza = udzialMarza;
	}

	@ALabel(filterLabel = "Marża", formFieldLabel = "Marża", viewColumnLabel = "Marża")
	public BigDecimal getMarza() {
		return marza;
	}

	public void setMarza(BigDecimal marza) {
		this.marza = marza;
	}
	
	@ALabel(filterLabel = "Marża[%]", formFieldLabel = "Marża[%]", viewColumnLabel = "Marża[%]")
	public BigDecimal getMarzaProc() {
		return marzaProc;
	}

	public void setMarzaProc(BigDecimal marzaProc) {
		this.marzaProc = marzaProc;
	}

	/**
	 * Scales the quantity share to percent, e.g. 0.25 becomes 25. The constructor starts
	 * udzialProc at zero.
	 */
	@Transient
	@ALabel(filterLabel = "Ilość - Udział[%]", formFieldLabel = "Ilość - Udział[%]", viewColumnLabel = "Ilość - Udział[%]")
	public BigDecimal getUdzialIloscProc() {
		return TPCMUtils.HUNDRED.multiply(udzialProc);
	}

	public void setUdzialProc(BigDecimal udzialProc) {
		this.udzialProc = udzialProc;
	}

	public BigDecimal getUdzialWart() {
		return udzialWart;

	}

	/**
	 * Turnover share in percent, derived from udzialWart.
	 */
	@Transient
	@ALabel(filterLabel = "Obrót - Udział[%]", formFieldLabel = "Obrót - Udział[%]", viewColumnLabel = "Obrót - Udział[%]")
	public BigDecimal getUdzialSprzProc() {
		return TPCMUtils.HUNDRED.multiply(udzialWart);
	}

	/**
	 * Margin share in percent, derived from udzialMarza.
	 */
	@Transient
	@ALabel(filterLabel = "Marża - Udział[%]", formFieldLabel = "Marża - Udział[%]", viewColumnLabel = "Marża - Udział[%]")
	public BigDecimal getUdzialMarzaProc() {
		return TPCMUtils.HUNDRED.multiply(udzialMarza);
	}

	public void setUdzialWart(BigDecimal udzialWart) {
		this.udzialWart = udzialWart;
	}

	@ALabel(filterLabel = "Obrót netto", formFieldLabel = "Obrót", viewColumnLabel = "Obrót netto")
	public BigDecimal getWartSprzNetto() {
		return wartSprzNetto;
	}

	public void setWartSprzNetto(BigDecimal wartSprzNetto) {
		this.wartSprzNetto = wartSprzNetto;
	}
	
	@Transient
	@ALabel(filterLabel = "Marża - Prognoza", viewColumnLabel = "Marża - Prognoza", formFieldLabel = "Marża - Prognoza")
	public BigDecimal getProgMarza() {
		// Divides margin by the elapsed-time factor to 4 decimal places, e.g. 500 / 0.5 =
		// 1000.0000. A zero or null margin, or a zero factor, gives zero.
		return (TObjectUtil.isNullOrZero(getMarza()) || isPassagingOfTimeZero()) ? BigDecimal.ZERO :
			getMarza().divide(getPassagingOfTime(), 4, RoundingMode.HALF_UP);
	}
	
	@Transient
	@ALabel(filterLabel = "Marża[%] - Prognoza", viewColumnLabel = "Marża[%] - Prognoza", formFieldLabel = "Marża[%] - Prognoza")
	public BigDecimal getProgMarzaProc() {
		// Uses the margin method from the report header through rapMarObr, not the provider, so
		// the relation must be loaded.
		return TPCMUtils.countMarzaProc(getProgMarza(), getProgWartSprz(), getProgWartSprzNetto(), getRapMarObr().getNaglowek().getSposMarzy());
	}

	@Transient
	@ALabel(filterLabel = "Ilość - Prognoza", formFieldLabel = "Ilość - Prognoza", viewColumnLabel = "Ilość - Prognoza")
	public BigDecimal getProgIlosc() {
		// The two-argument divide keeps the scale of ilosc, e.g. 10.0000 / 3 = 3.3333.
		return (TObjectUtil.isNullOrZero(getIlosc()) || isPassagingOfTimeZero()) ? BigDecimal.ZERO :
			getIlosc().divide(getPassagingOfTime(), RoundingMode.HALF_UP);
	}

	@Transient
	@ALabel(filterLabel = "Obrót - Prognoza", formFieldLabel = "Obrót - Prognoza", viewColumnLabel = "Obrót - Prognoza")
	public BigDecimal getProgWartSprz() {
		// Forecast turnover is rounded to 2 decimal places; the net variant below follows the same
		// rule.
		return (TObjectUtil.isNullOrZero(getWartSprz()) || isPassagingOfTimeZero()) ? BigDecimal.ZERO :
			getWartSprz().divide(getPassagingOfTime(), 2, RoundingMode.HALF_UP);
	}
	
	@Transient
	@ALabel(filterLabel = "Obrót - Prognoza", formFieldLabel = "Obrót - Prognoza", viewColumnLabel = "Obrót - Prognoza")
	public BigDecimal getProgWartSprzNetto() {
		return (TObjectUtil.isNullOrZero(getWartSprzNetto()) || isPassagingOfTimeZero()) ? BigDecimal.ZERO :
			getWartSprzNetto().divide(getPassagingOfTime(), 2, RoundingMode.HALF_UP);
	}

	@Transient
	private boolean isPassagingOfTimeZero() {
		// compareTo is used so that values such as 0.00 count as zero whatever their scale.
		return getPassagingOfTime().compareTo(BigDecimal.ZERO) == 0;
	}

	@Transient
	private BigDecimal getPassagingOfTime() {
		// Without a provider the factor is zero, so every forecast getter returns zero.
		if (getPropertyProvider() != null) {
			return (BigDecimal) getPropertyProvider().getPropertyValue (getPrimaryKey(), "uplywCzasu");
		}
		else {
			return BigDecimal.ZERO;
		}
	}

	@Transient
	@ALabel(filterLabel = "Ilość - Planowana", formFieldLabel = "Ilość - Planowana", viewColumnLabel = "Ilość - Planowana")
	public BigDecimal getPlanIlosc() {
		// Plan values are null when there is no provider or it holds no plan group for this key.
		if (readPlanGrupa() != null) {
			return readPlanGrupa().getIlosc();
		} else {
			return null;
		}
	}
	
	@Transient
	@ALabel(filterLabel = "Obrót - Planowany", formFieldLabel = "Obrót - Planowany", viewColumnLabel = "Obrót - Planowany")
	public BigDecimal getPlanSprz() {
		if (readPlanGrupa() != null) {
			return readPlanGrupa().getSprzedaz();
		} else {
			return null;
		}
	}
	
	/**
	 * Margin method from the provider; null when no provider is set.
	 */
	@Transient
	public TMarginEnum getSposMarzy() {
		if (getPropertyProvider() != null) {
			return (TMarginEnum) getPropertyProvider().getPropertyValue(getPrimaryKey(), "sposMarzy");
		}
		return null;
	}

	@Transient
	@ALabel(filterLabel = "Marża[%] - Planowana", formFieldLabel = "Marża[%] - Planowana", viewColumnLabel = "Marża[%] - Planowana")
	public BigDecimal getPlanMarzaProc() {
		// Returns the plan group's margin field, which this getter treats as a percentage.
		return (readPlanGrupa() != null) ? readPlanGrupa().getMarza() : null;
	}
    
	@Transient
	@ALabel(filterLabel = "Marża - Planowana", formFieldLabel = "Marża - Planowana", viewColumnLabel = "Marża - Planowana")
	public BigDecimal getPlanMarza() {
		
		// Converts the plan margin percent and plan turnover into an amount. Gross and net methods
		// of the same kind share one helper. getSposMarzy must be non-null whenever a plan group
		// exists, because a switch on a null enum throws NullPointerException. Any other method
		// returns null.
		TRapMarObrPlanGrupa planGrupa = readPlanGrupa();
		
		if (planGrupa != null) {
			
			BigDecimal marzaProc = planGrupa.getMarza();
			BigDecimal obrot = planGrupa.getSprzedaz();
			
			switch (getSposMarzy()) {
				case OD_STU_BRUTTO: 
				case OD_STU_NETTO:
					return TPCMUtils.marzaZProcOdStuBrutto(marzaProc, obrot);
				case W_STU_BRUTTO:
				case W_STU_NETTO:
					return TPCMUtils.marzaZProcWStuBrutto(marzaProc, obrot);
				default:
			}
		}
		
		return null;
	}

	/**
	 * Looks the plan group up again on every call rather than caching it, so each plan getter sees
	 * the provider's current value.
	 */
	private TRapMarObrPlanGrupa readPlanGrupa() {
		IAdditionalPropertyProvider provider = getPropertyProvider();
		if (provider == null) {
			return null;
		}
		return 	(TRapMarObrPlanGrupa) provider.getPropertyValue(getPrimaryKey(), TRapMarObrPoz.P_PLAN_GRUPA);
	}

	/**
	 * Starts every stored amount at zero, so the share getters and forecast checks see zero rather
	 * than null on a fresh instance.
	 */
	public TRapMarObrPoz() {
		super();
		setIlosc (BigDecimal.ZERO);
		setMarza (BigDecimal.ZERO);
		setMarzaProc (BigDecimal.ZERO);
		setUdzialMarza (BigDecimal.ZERO);
		setUdzialProc (BigDecimal.ZERO);
		setUdzialWart (BigDecimal.ZERO);
		setWartSprz (BigDecimal.ZERO);
		setWartSprzNetto (BigDecimal.ZERO);
	}

	
	
}
