/*
 * Maps the table RapZakupPozProm, where each row holds sales and purchase totals for one product,
 * either for one shop or across all shops, linked to a report header by raportId. The class uses
 * property access: the JPA annotations sit on the getters. Rows are written by the native
 * insert-select statements at the end of the class, which aggregate DWSprzedazZakupView using
 * numbered positional parameters. The P_ constants are property-path strings for the mapped
 * properties; those with dots reach into related entities.
 */
package eu.galnolix.pcraporty.reports.promocjezak.data;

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
import javax.persistence.Transient;

@Entity
@Table(name = "RapZakupPozProm")
public class TPromocjeZakPoz extends TAbstractReportPosition {

    private static final long serialVersionUID = 1L;

    /**
     * The path goes through the header association to the header's own raportId, not to a column
     * of this table.
     */
    public static final String P_HEADER_ID = "header.raportId";

    public static final String P_SPRZEDAZ_TOTAL = "sprzedazTotal";

    public static final String P_ZAKUPY_TOTAL = "zakupTotal";

    public static final String P_ZAKUPY_GLOWNY_DOST = "zakupGlownyDost";

    public static final String P_ILOSC = "ilosc";

    public static final String P_CENA_SPRZED_BRUTTO = "cenaSprzedBrutto";

    public static final String P_SHARE_OF_WALLET = "shareOfWallet";

    public static final String P_SKLEP_NAZWA = "sklep.nazwa";

    public static final String P_MAGAZYN_NAZWA = "magazyn.nazwa";

    public static final String P_TOWAR_NAZWA = "towar.nazwa";

    public static final String P_SKLEP = "sklep";

    public static final String P_TOWAR = "towar";

    public static final String P_MARZA_KW_PROM = "marzaKwProm";

    public static final String P_MARZA_PROC_PROM = "marzaProcProm";

    public static final String P_SPRZED_W_CEN_ZAK_NETTO_PROM = "sprzedWCenZakNettoProm";

    public static final String P_SPRZED_W_CEN_ZAK_BRUTTO_PROM = "sprzedWCenZakBruttoProm";

    public static final String P_SPRZEDAZ_NETTO = "sprzedazNetto";

    /**
     * Filled by the database on insert (IDENTITY), so it is null until the row has been flushed.
     */
    private Long zakupPozPromId;

    private TPromocjeZak header;

    private TSklep sklep;

    private TDWMagazyn magazyn;

    private TTowar towar;

    private TCennik cennik;


    private BigDecimal sprzedazTotal;

    private BigDecimal zakupTotal;

    private BigDecimal zakupGlownyDost;

    private BigDecimal shareOfWallet;

    private BigDecimal ilosc;

    private BigDecimal cenaSprzedBrutto;

    private BigDecimal marzaKwProm;

    private BigDecimal marzaProcProm;

    private BigDecimal sprzedWCenZakNettoProm;

    private BigDecimal sprzedWCenZakBruttoProm;

    private BigDecimal sprzedazNetto;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getZakupPozPromId() {
        return this.zakupPozPromId;
    }

    public void setZakupPozPromId(Long zakupPozPromId) {
        this.zakupPozPromId = zakupPozPromId;
    }

    /**
     * The join column raportId is the same name that getHeaderIdName returns, so both must change
     * together.
     */
    @ManyToOne
    @JoinColumn(name = "raportId", referencedColumnName = "raportId")
    public TPromocjeZak getHeader() {
        return this.header;
    }

    public void setHeader(TPromocjeZak header) {
        this.header = header;
    }

    /**
     * Writes the sklepId column. The insert that groups by product only leaves sklepId out, so
     * this association can be null.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = true)
    @ALabels(labels = {
            @ALabel(
                    propId = "nazwa",
                    filterLabel = "Sklep",
                    formFieldLabel = "Sklep",
                    viewColumnLabel = "Sklep"
            )
    })
    public TSklep getSklep() {
        return this.sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Maps the same sklepId column as sklep but joins it to magId, and it is read-only. Calling
     * setMagazyn never changes the stored column; only setSklep does.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true, insertable = false, updatable = false)
    @ALabels(labels = {
            @ALabel(
                    propId = "nazwa",
                    filterLabel = "Magazyn",
                    formFieldLabel = "Magazyn",
                    viewColumnLabel = "Magazyn"
            )
    })
    public TDWMagazyn getMagazyn() {
        return this.magazyn;
    }

    public void setMagazyn(TDWMagazyn magazyn) {
        this.magazyn = magazyn;
    }
    @ManyToOne
    @JoinColumn(name = "towId", referencedColumnName = "towId")
    @ALabels(labels = {
            @ALabel(
                    propId = "nazwa",
                    filterLabel = "Towar",
                    formFieldLabel = "Towar",
                    viewColumnLabel = "Towar"
            )
    })
    public TTowar getTowar() {
        return this.towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * Filled from ?10 in the native inserts, so every row from one insert carries the same price
     * list.
     */
    @ManyToOne
    @JoinColumn(name = "cennikId", referencedColumnName = "cennikId")
    @ALabels(labels = {
            @ALabel(propId = "nazwa", filterLabel = "Promocja", formFieldLabel = "Promocja", viewColumnLabel = "Promocja")
    })
    public TCennik getCennik() {
        return this.cennik;
    }

    public void setCennik(TCennik cennik) {
        this.cennik = cennik;
    }

    /**
     * The insert fills this with the sum of view column ?2, counting only rows whose document type
     * is in the sales list ?11.
     */
    @ALabel(filterLabel = "Sprzedaż brutto", formFieldLabel = "Sprzedaż brutto", viewColumnLabel = "Sprzedaż brutto")
    public BigDecimal getSprzedazTotal() {
        return this.sprzedazTotal;
    }

    public void setSprzedazTotal(BigDecimal sprzedazTotal) {
        this.sprzedazTotal = sprzedazTotal;
    }

    /**
     * The sum of view column ?3 over purchase document types ?12.
     */
    @ALabel(filterLabel = "Zakup netto", formFieldLabel = "Zakup netto", viewColumnLabel = "Zakup netto")
    public BigDecimal getZakupTotal() {
        return this.zakupTotal;
    }

    public void setZakupTotal(BigDecimal zakupTotal) {
        this.zakupTotal = zakupTotal;
    }

    @ALabel(filterLabel = "Zakupy u głównego dostawcy", formFieldLabel = "Zakupy u głównego dostawcy", viewColumnLabel = "Zakupy u głównego dostawcy")
    public BigDecimal getZakupGlownyDost() {
        return this.zakupGlownyDost;
    }

    public void setZakupGlownyDost(BigDecimal zakupGlownyDost) {
        this.zakupGlownyDost = zakupGlownyDost;
    }

    /**
     * A percentage, computed in SQL as zakupGlownyDost divided by zakupTotal, times 100.
     */
    @ALabel(filterLabel = "Share of wallet", formFieldLabel = "Share of wallet", viewColumnLabel = "Share of wallet")
    public BigDecimal getShareOfWallet() {
        return this.shareOfWallet;
    }

    public void setShareOfWallet(BigDecimal shareOfWallet) {
        this.shareOfWallet = shareOfWallet;
    }

    @ALabel(filterLabel = "Ilość sprzedaży", formFieldLabel = "Ilość sprzedaży", viewColumnLabel = "Ilość sprzedaży")
    public BigDecimal getIlosc() {
        return this.ilosc;
    }

    public void setIlosc(BigDecimal ilosc) {
        this.ilosc = ilosc;
    }

    @ALabel(filterLabel = "Cena sprzedaży brutto", formFieldLabel = "Cena sprzedaży brutto", viewColumnLabel = "Cena sprzedaży brutto")
    public BigDecimal getCenaSprzedBrutto() {
        return this.cenaSprzedBrutto;
    }

    public void setCenaSprzedBrutto(BigDecimal cenaSprzBrutto) {
        this.cenaSprzedBrutto = cenaSprzBrutto;
    }

    @ALabel(filterLabel = "Marża kwotowa promocyjna", formFieldLabel = "Marża kwotowa promocyjna", viewColumnLabel = "Marża kwotowa promocyjna")
    public BigDecimal getMarzaKwProm() {
        return this.marzaKwProm;
    }

    public void setMarzaKwProm(BigDecimal marzaKwProm) {
        this.marzaKwProm = marzaKwProm;
    }

    @ALabel(filterLabel = "Marża procentowa promocyjna", formFieldLabel = "Marża procentowa promocyjna", viewColumnLabel = "Marża procentowa promocyjna")
    public BigDecimal getMarzaProcProm() {
        return this.marzaProcProm;
    }

    public void setMarzaProcProm(BigDecimal marzaProcProm) {
        this.marzaProcProm = marzaProcProm;
    }

    /**
     * Marked transient so JPA does not try to map it as a property. The value must match the join
     * column used for header.
     */
    @Override
    @Transient()
    public String getHeaderIdName() {
        return "raportId";
    }

    @Override
    @Transient()
    public String getDbTableName() {

        // @Table is not marked @Inherited, so a subclass without its own @Table would get null
        // here and fail on t.name(). For this class the method returns RapZakupPozProm.
        Class<?> c = this.getClass();
        Table t = c.getAnnotation(Table.class);

        return t.name();
    }

    /**
     * Holds the sum of sprzedWCenZakNetto over rows dated from ?4 to ?5; null view values count as
     * 0.
     */
    public BigDecimal getSprzedWCenZakNettoProm() {
        return this.sprzedWCenZakNettoProm;
    }

    public void setSprzedWCenZakNettoProm(BigDecimal sprzedWCenZakNettoProm) {
        this.sprzedWCenZakNettoProm = sprzedWCenZakNettoProm;
    }

    public BigDecimal getSprzedWCenZakBruttoProm() {
        return this.sprzedWCenZakBruttoProm;
    }

    public void setSprzedWCenZakBruttoProm(BigDecimal sprzedWCenZakBruttoProm) {
        this.sprzedWCenZakBruttoProm = sprzedWCenZakBruttoProm;
    }

    public BigDecimal getSprzedazNetto() {
        return this.sprzedazNetto;
    }

    public void setSprzedazNetto(BigDecimal sprzedazNetto) {
        this.sprzedazNetto = sprzedazNetto;
    }
    /**
     * Has no FROM clause and must be completed by one of the two statements below. Insert columns
     * line up with select items by position. Parameters: ?1 report id, ?10 price list, ?8 main
     * supplier id, ?11 and ?12 sales and purchase document types, ?4 and ?5 date range, ?9
     * quantity column, ?13 margin mode. The ISNULL(NULLIF(x,0),1) guards turn a zero divisor into
     * 1. Share of wallet example: main supplier 300, all purchases 1200, gives 300/1200*100 = 25;
     * with no purchases it is 0/1*100 = 0.
     */
    public static final String NSQL_BASE_INSERT = "insert into RapZakupPozProm(raportId,cennikId,sklepId,towId,sprzedazTotal,sprzedazNetto,zakupTotal,zakupGlownyDost,shareOfWallet,ilosc,cenaSprzedBrutto,sprzedWCenZakNettoProm,sprzedWCenZakBruttoProm,marzaKwProm,marzaProcProm)\r\n"
            + "select ?1,?10,s.sklepId,s.towId,sum(CASE WHEN s.typDokId IN (?11) THEN  s.?2 ELSE 0 END) as SprzedazTotal ,  sum(CASE WHEN s.typDokId IN (?11) THEN  s.sprzedNetto ELSE 0 END) as sprzedazNetto ,  sum(CASE WHEN s.typDokId IN(?12) THEN s.?3 ELSE 0 END) as ZakupNettoTotal,  \r\n"
            + "  sum(CASE WHEN s.kontrId = ?8 AND s.typDokId IN(?12) THEN s.?3 ELSE 0 END) \t\t\tas ZakupGlownyDost,  \r\n"
            + "  sum(CASE WHEN s.kontrId = ?8 AND s.typDokId IN(?12) THEN s.?3 ELSE 0 END) \t\t\t\t/isnull(nullif(sum(CASE WHEN s.typDokId IN(?12) THEN s.?3 ELSE 0 END),0),1) * 100 as  \r\n"
            + "\t\t\tShareOfWallet,\r\n"
            + "sum(s.?9) as Ilosc, avg(s.CenaSprzedBrutto) as CenaSprzedBrutto,\t\t\r\n"
            + "  \r\n"
            + " sum( CASE WHEN s.dataId BETWEEN ?4 AND ?5 AND s.sprzedWCenZakNetto IS NOT NULL THEN s.sprzedWCenZakNetto ELSE 0 END) as sprzedWCenZakNettoProm, sum( CASE WHEN s.dataId BETWEEN ?4 AND ?5 AND s.sprzedWCenZakBrutto IS NOT NULL THEN s.sprzedWCenZakBrutto ELSE 0 END) as sprzedWCenZakBruttoProm, SUM( CASE WHEN ?13 > 1 AND s.dataId BETWEEN ?4 AND ?5 AND s.?2 IS NOT NULL THEN  (s.sprzedNetto - s.sprzedWCenZakNetto) "
            + "\t\t\tWHEN ?13 < 2 AND s.dataId BETWEEN ?4 AND ?5 AND s.?2 IS NOT NULL THEN (s.sprzedBrutto - s.sprzedWCenZakBrutto) ELSE 0 END  ) as marzaKwProm, \r\n"
            + "  ( CASE WHEN ?13 = 0  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto - s.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedWCenZakBrutto ELSE 0 END ),0),1),4) \r\n "
            + "\t\t\tWHEN ?13 = 1 THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto - s.sprzedWCenZakBrutto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedBrutto ELSE 0 END ),0),1),4) \r\n "
            + "\t\t\tWHEN ?13 = 2  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto - s.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedWCenZakNetto ELSE 0 END ),0),1),4) \r\n            WHEN ?13 = 3  THEN ROUND( SUM(CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto - s.sprzedWCenZakNetto ELSE 0 END) / ISNULL(NULLIF(SUM( CASE WHEN s.dataId BETWEEN ?4 AND ?5 THEN s.sprzedNetto ELSE 0 END ),0),1),4) \r\n ELSE 0 END ) * 100 as marzaProcProm \r\n ";

    /**
     * Both replacements strip the shop column from the insert list and the select list. This keeps
     * the remaining columns aligned, so rows for all shops in ?7 collapse to one row per product
     * with sklepId left null. The first pattern cannot match ",s.sklepId" because "s." sits
     * between the comma and the name.
     */
    public static final String NSQL_INSERT_FOR_ALL = NSQL_BASE_INSERT.replace(",sklepId", "").replace(",s.sklepId", "")
            + "\t\t\tfrom DWSprzedazZakupView s \r\n"
            + "\t\t\tWHERE s.DataId>=?4 AND s.DataId<=?5 AND s.towId IN (?6) AND s.sklepId IN (?7) AND  (s.typDokId IN (?11) OR s.typDokId IN (?12)) "
            + "\t\t\tgroup by s.towId";

    /**
     * Keeps s.sklepId in the select list and groups by product and shop, so each product and shop
     * pair yields its own row.
     */
    public static final String NSQL_INSERT_BY_SKLEP = NSQL_BASE_INSERT + "\t\t\tfrom DWSprzedazZakupView s  \r\n"
            + "\t\t\tWHERE  \t\t\t s.DataId>=?4 AND s.DataId<=?5 AND s.towId IN (?6) AND s.sklepId IN (?7)  AND  (s.typDokId IN (?11) OR s.typDokId IN (?12)) "
            + "\t\t\tgroup by s.towId,s.sklepId";

}
