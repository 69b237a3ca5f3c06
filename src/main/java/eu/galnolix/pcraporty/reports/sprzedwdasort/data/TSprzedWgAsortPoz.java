/*
 * Maps one row of the RapSprzedazDlaSklepuPoz report table: gross and net sales, margins, margin
 * percentage and share of total margin for one store and one product group or parameter value. The
 * four native SQL inserts at the end compute and write whole sets of these rows for one report
 * header id, and JPA reads them back through this entity. The tryb column records the grouping
 * that produced a row (1 for assortment groups, 0 for parameter values) and decides which of the
 * two read-only associations over grupaId applies. ALabel annotations supply filter, form and
 * column captions, and AJpql changes how some properties enter filter expressions.
 */
package eu.galnolix.pcraporty.reports.sprzedwdasort.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TParWartosc;
import eu.galnolix.pcmdb.model.TSklep;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "RapSprzedazDlaSklepuPoz")
public class TSprzedWgAsortPoz extends TAbstractReportPosition {

    private static final long serialVersionUID = 1L;
    /**
     * Property paths for filters and views; the first three go through an association to a field
     * of the related entity, the rest name columns of this table.
     */
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_ASORT_NAZWA = "asort.nazwa";
    public static final String P_PAR_WARTOSC_TEKST = "parametr.tekst";

    public static final String P_SPRZEDAZ = "sprzedaz";
    public static final String P_SPRZEDAZ_NETTO = "sprzedazNetto";
    public static final String P_MARZA = "marza";
    public static final String P_MARZA_NETTO = "marzaNetto";
    public static final String P_MARZA_PROC = "marzaProc";
    public static final String P_UDZIAL_MARZY_W_TOTAL = "udzialMarzyWTotal";
    public static final String P_TRYB = "tryb";

    /**
     * Generated by the database (IDENTITY); the native inserts leave this column out of their
     * column lists, so the database assigns it.
     */
    private Long sprzedazDlaSklepuPozId;
    /**
     * Joined on raportId, which the native inserts fill from the report-id parameter, so each
     * inserted row belongs to the header whose id was passed.
     */
    private TSprzedWgAsort header;
    private TSklep sklep;
    /**
     * Both asort and parametr read the same grupaId column; which one is meaningful depends on
     * tryb.
     */
    private TAsort asort;
    private TParWartosc parametr;
    /**
     * Written as the literal 1 by the assortment inserts and 0 by the parameter inserts.
     */
    private Short tryb;
    private BigDecimal sprzedaz;
    private BigDecimal marza;
    private BigDecimal sprzedazNetto;
    private BigDecimal marzaNetto;
    /**
     * Margin as a percent of gross sales per group, e.g. sales 200 and margin 50 give 50 / 200 *
     * 100 = 25; a zero sales sum is replaced by 1 in the SQL, avoiding a division-by-zero error.
     */
    private BigDecimal marzaProc;
    private BigDecimal udzialMarzyWTotal;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getSprzedazDlaSklepuPozId() {
        return this.sprzedazDlaSklepuPozId;
    }

    public void setSprzedazDlaSklepuPozId(Long sprzedazDlaSklepuPozId) {
        this.sprzedazDlaSklepuPozId = sprzedazDlaSklepuPozId;
    }

    @ManyToOne
    @JoinColumn(name = "raportId", referencedColumnName = "raportId")
    public TSprzedWgAsort getHeader() {
        return this.header;
    }

    public void setHeader(TSprzedWgAsort header) {
        this.header = header;
    }

    /**
     * Unlike grupaId, sklepId is writable through this mapping; the PCM inserts store the single
     * ?3 value here instead of a per-row store id.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId")
    @ALabels(labels = {
            @ALabel(propId = "nazwa",
                    filterLabel = "Sklep",
                    formFieldLabel = "Sklep",
                    viewColumnLabel = "Sklep")
    })
    public TSklep getSklep() {
        return this.sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }
    
    /**
     * Read-only because grupaId is shared with getParametr and filled by the native inserts as an
     * asId in tryb 1 rows; in tryb 0 rows the column holds a parameter value instead.
     */
    @ManyToOne
    @JoinColumn(name = "grupaId", referencedColumnName = "asId", insertable = false, updatable = false, nullable = true)
    @ALabels(labels = {
            @ALabel(propId = "nazwa",
                    filterLabel = "Asortyment",
                    formFieldLabel = "Asortyment",
                    viewColumnLabel = "Asortyment")
    })
    public TAsort getAsort() {
        return this.asort;
    }

    public void setAsort(TAsort asort) {
        this.asort = asort;
    }

    /**
     * Composite join: grupaId matches the value and parId the parameter. The assortment inserts do
     * not write parId, so only tryb 0 rows carry the parameter id this join needs.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "grupaId", referencedColumnName = "wartosc", insertable = false, updatable = false, nullable = true)
        ,
          @JoinColumn(name = "parId", referencedColumnName = "parId", insertable = false, updatable = false, nullable = true)
    })
    @ALabels(labels = {
            @ALabel(propId = "tekst",
                    filterLabel = "Marka własna",
                    formFieldLabel = "Marka własna",
                    viewColumnLabel = "Marka własna")
    })
    public TParWartosc getParametr() {
        return this.parametr;
    }

    public void setParametr(TParWartosc parametr) {
        this.parametr = parametr;
    }

    public Short getTryb() {
        return this.tryb;
    }

    /**
     * Not a column; derived from tryb on each call, and its filter expression points at the tryb
     * column, so filtering by this enum compares the stored Short.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.tryb")
    public TSprzedWgAsortParam.TModeEnum getTrybAsEnum() {
        return (TSprzedWgAsortParam.TModeEnum) TEntity.getEnumValue(TSprzedWgAsortParam.TModeEnum.values(),
                this.getTryb());
    }

    /**
     * Stores the enum's numeric value in tryb; passing null throws NullPointerException from the
     * getValue call.
     */
    public void setTrybAsEnum(TSprzedWgAsortParam.TModeEnum tryb) {
        this.setTryb(tryb.getValue());
    }

    public void setTryb(Short tryb) {
        this.tryb = tryb;
    }

    @ALabel(filterLabel = "Sprzedaż brutto",
            formFieldLabel = "Sprzedaż brutto",
            viewColumnLabel = "Sprzedaż brutto")
    public BigDecimal getSprzedaz() {
        return this.sprzedaz;
    }

    public void setSprzedaz(BigDecimal sprzedaz) {
        this.sprzedaz = sprzedaz;
    }

    @ALabel(filterLabel = "Marża brutto",
            formFieldLabel = "Marża brutto",
            viewColumnLabel = "Marża brutto")
    public BigDecimal getMarza() {
        return this.marza;
    }

    public void setMarza(BigDecimal marza) {
        this.marza = marza;
    }

    @ALabel(filterLabel = "Sprzedaż netto",
            formFieldLabel = "Sprzedaż netto",
            viewColumnLabel = "Sprzedaż netto")
    public BigDecimal getSprzedazNetto() {
        return this.sprzedazNetto;
    }

    public void setSprzedazNetto(BigDecimal sprzedazNetto) {
        this.sprzedazNetto = sprzedazNetto;
    }

    @ALabel(filterLabel = "Marża netto",
            formFieldLabel = "Marża netto",
            viewColumnLabel = "Marża netto")
    public BigDecimal getMarzaNetto() {
        return this.marzaNetto;
    }

    public void setMarzaNetto(BigDecimal marzaNetto) {
        this.marzaNetto = marzaNetto;
    }

    /**
     * Filters compare against the value rounded to 2 decimals, so a stored 25.3333 matches a
     * filter value of 25.33 even though the column keeps more digits.
     */
    @ALabel(filterLabel = "Marża % w stu",
            formFieldLabel = "Marża % w stu",
            viewColumnLabel = "Marża % w stu")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???."+P_MARZA_PROC+",2)")
    public BigDecimal getMarzaProc() {
        return this.marzaProc;
    }

    public void setMarzaProc(BigDecimal marzaProc) {
        this.marzaProc = marzaProc;
    }

    /**
     * Rounded in filters the same way as getMarzaProc.
     */
    @ALabel(filterLabel = "Udział marży w total",
            formFieldLabel = "Udział marży w total",
            viewColumnLabel = "Udział marży w total")
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???."+P_UDZIAL_MARZY_W_TOTAL+",2)")
    public BigDecimal getUdzialMarzyWTotal() {
        return this.udzialMarzyWTotal;
    }

    
    public void setUdzialMarzyWTotal(BigDecimal udzialMarzyWTotal) {
        this.udzialMarzyWTotal = udzialMarzyWTotal;
    }

    // Native SQL statements filling the report positions; ?n are positional query parameters
    public static final String NSQL_INSERT_FOR_ASORT = "BEGIN \r\n"
            + "  DECLARE @marzaTotal DECIMAL(15,4) = (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupView s WHERE \r\n "
            + "s.SklepID IN(?3) AND s.asId IN(?4) AND  s.DataID>=?5 AND s.DataID<=?6 AND s.typDokId IN (?8) ) "
            + "insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n"
            + "select ?7 as raportId,sp.sklepId,sp.asId as GrupaId,sum(isnull(sp.?1,0)) as Sprzedaz, sum(isnull(sp.?9,0)) as SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) as Marza, sum(isnull(sp.?9,0)-isnull(sp.?10,0)) as MarzaNetto,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 as MarzaProc,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 as UdzialMarzyWTotal,\r\n1 as Tryb\r\nFROM DWSprzedazZakupView sp\r\nWHERE sp.DataID>=?5 AND sp.DataID<=?6 and sp.sklepId IN(?3) AND sp.asId IN(?4) AND sp.typDokId IN(?8)\r\n"
            + "group by sp.AsId,sp.sklepId\r\n END ";

    public static final String NSQL_INSERT_FOR_PARAM = "BEGIN \r\n"
            + "  DECLARE @marzaTotal DECIMAL(15,4) =  (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupView s JOIN TowWartosc t ON (t.TowId = s.TowID) \r\n "
            + "WHERE s.SklepID IN(?3) AND t.Wartosc IN(?4) AND t.ParId = ?5 AND s.DataID>=?6 AND s.DataID<=?7 AND s.typDokId IN(?9) )"
            + "insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,parId,grupaId,sprzedaz, sprzedazNetto ,marza, marzaNetto ,marzaProc,udzialMarzyWTotal,tryb) \n"
            + "select ?8 as raportId,sp.sklepId ,?5 as ParId,tw.Wartosc as GrupaId,sum(isnull(sp.?1,0)) Sprzedaz,sum(isnull(sp.?10,0)) SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) Marza, sum(isnull(sp.?10,0)-isnull(sp.?11,0)) MarzaNetto,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 MarzaProc,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 UdzialMarzyWTotal,\r\n0 as Tryb\r\nFROM DWSprzedazZakupView sp JOIN TowWartosc tw ON (tw.TowId = sp.TowID)\r\n"
            + "WHERE sp.DataID>=?6 AND sp.DataID<=?7 and sp.sklepId IN(?3) AND tw.Wartosc IN (?4) AND tw.ParId=?5 AND sp.typDokId IN(?9)\r\n"
            + "group by tw.Wartosc,sp.sklepId\r\n END ";
    
    
        /**
         * Reads DWSprzedazZakupStanPCM restricted to aktywny=1 and has no store filter: ?3 is
         * written as the sklepId of every row, and grouping is by AsId alone, giving one row per
         * group instead of one per store and group. The other parameter positions match
         * NSQL_INSERT_FOR_ASORT.
         */
        public static final String NSQL_INSERT_FOR_ASORT_PCM = " BEGIN \r\n"
            + "  DECLARE @marzaTotal DECIMAL(15,4) = (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupStanPCM s WHERE \r\n "
            +  "s.asId IN(?4) AND  s.DataID>=?5 AND s.DataID<=?6 AND s.typDokId IN (?8) and s.aktywny=1 ) "
            + " insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n"
            + " select ?7 as raportId,?3,sp.asId as GrupaId,sum(isnull(sp.?1,0)) as Sprzedaz,sum(isnull(sp.?9,0)) as SprzedazNetto,sum(isnull(sp.?1,0)-isnull(sp.?2,0)) as Marza, sum(isnull(sp.?9,0)-isnull(sp.?10,0)) as MarzaNetto,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 as MarzaProc,\r\n sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 as UdzialMarzyWTotal,\r\n 1 as Tryb\r\nFROM DWSprzedazZakupStanPCM sp\r\n"
            + "WHERE sp.DataID>=?5 AND sp.DataID<=?6 AND sp.asId IN(?4) AND sp.typDokId IN(?8) and sp.aktywny=1 \r\n"
            + "group by sp.AsId\r\n END ";

    /**
     * PCM counterpart of NSQL_INSERT_FOR_PARAM: same parameter numbering, no store filter, ?3
     * written as sklepId, aktywny=1 required on both the total and the rows, and grouping by value
     * only, so each parameter value yields one row.
     */
    public static final String NSQL_INSERT_FOR_PARAM_PCM = "BEGIN \r\n"
            + "  DECLARE @marzaTotal DECIMAL(15,4) =  (select sum(isnull(s.?1,0)-isnull(s.?2,0)) FROM DWSprzedazZakupStanPCM s JOIN TowWartosc t ON (t.TowId = s.TowID) \r\n "
            + "WHERE  t.Wartosc IN(?4) AND t.ParId = ?5 AND s.DataID>=?6 AND s.DataID<=?7 AND s.typDokId IN(?9) and s.aktywny=1)"
            + "insert into RapSprzedazDlaSklepuPoz(raportId,sklepId,parId,grupaId,sprzedaz,sprzedazNetto,marza,marzaNetto,marzaProc,udzialMarzyWTotal,tryb) \n"
            + "select ?8 as raportId,?3 ,?5 as ParId,tw.Wartosc as GrupaId,sum(isnull(sp.?1,0)) Sprzedaz, sum(isnull(sp.?10,0)) SprzedazNetto, sum(isnull(sp.?1,0)-isnull(sp.?2,0)) Marza, sum(isnull(sp.?10,0)-isnull(sp.?11,0)) MarzaNetto,\r\n"
            + "sum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(sum(isnull(sp.?1,0)),0),1) * 100 MarzaProc,\r\nsum(isnull(sp.?1,0)-isnull(sp.?2,0))/isnull(nullif(@marzaTotal,0),1) * 100 UdzialMarzyWTotal,\r\n0 as Tryb\r\n"
            + "FROM DWSprzedazZakupStanPCM sp JOIN TowWartosc tw ON (tw.TowId = sp.TowID)\r\n"
            + "WHERE sp.DataID>=?6 AND sp.DataID<=?7 AND tw.Wartosc IN (?4) AND tw.ParId=?5 AND sp.typDokId IN(?9) and sp.aktywny=1 \r\n"
            + "group by tw.Wartosc\r\n END ";

}
