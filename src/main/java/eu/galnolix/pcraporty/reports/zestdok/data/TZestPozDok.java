/*
 * JPA entity for rows of table RapZestPozDok. Each row is one position of a document summary
 * report and belongs to a TZestDok header. It stores purchase, sale, VAT, discount and margin
 * amounts, and links to a shop, a warehouse and a contractor. Mapping annotations sit on the
 * getters, so JPA uses property access and every getter without @Transient maps a column. The
 * string constants give property paths for filters and labels, and native SQL or JPQL text that
 * other code runs. The enum getters are not stored; they convert the Short codes on each call.
 */
package eu.galnolix.pcraporty.reports.zestdok.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKontrahent;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;

import java.math.BigDecimal;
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
 * Obiekt przechowuje wiersze raportu typu zestDok
 */
@Entity
@Table(name = "RapZestPozDok")
public class TZestPozDok extends TAbstractReportPosition {

    private static final long serialVersionUID = 1L;

    /**
     * Property path constants for filtering and labelling. Dotted paths go through an association,
     * so P_SKLEP reaches the shop name through getSklep() and P_KONTRAHENT_ID reaches the
     * contractor key through getKontrahent().
     */
    public static final String P_PK = "zestPozDokId";
    public static final String P_SKLEP = "sklep.nazwa";
    public static final String P_SKLEP_ID = "sklep.kontrId";
    public static final String P_KONTRAHENT_ID = "kontrahent.kontrId";
    public static final String P_KONTRAHENT = "kontrahent.nazwa";
    public static final String P_DATA = "data";
    /**
     * Składnik zestawienia
     */
    public static final String P_SKLADNIK = "skladnik";
    public static final String P_SKLADNIK_AS_ENUM = "skladnikAsEnum";
    /**
     * identyfikator nadrzednego obiektu persystentnego
     */
    public static final String P_HEADER_ID = "header.raportId";
    public static final String P_ZAKUP_NETTO = "zakupNetto";
    public static final String P_ZAKUP_VAT = "zakupVat";
    public static final String P_ZAKUP_BRUTTO = "zakupBrutto";
    public static final String P_SPRZEDAZ_NETTO = "sprzedazNetto";
    public static final String P_SPRZEDAZ_VAT = "sprzedazVat";
    public static final String P_SPRZEDAZ_BRUTTO = "sprzedazBrutto";
    /**
     * zysk na cenach netto
     */
    public static final String P_MARZA_NETTO = "marzaNetto";
    /**
     * The percentage margins are stored values set by whoever fills the row. Nothing in this class
     * derives them from the purchase and sale amounts.
     */
    public static final String P_MARZA_NETTO_W_STU = "marzaNettoWStu";
    public static final String P_MARZA_NETTO_OD_STU = "marzaNettoOdStu";
    /**
     * zysk na cenach brutto
     */
    public static final String P_MARZA_BRUTTO = "marzaBrutto";
    public static final String P_MARZA_BRUTTO_W_STU = "marzaBruttoWStu";
    public static final String P_MARZA_BRUTTO_OD_STU = "marzaBruttoOdStu";

    /**
     * Numer dokumentu
     */
    public static final String P_NR_DOK = "nrDok";

    public static final String P_TYP_DOK_ENUM = "typDokAsEnum";

    /**
     * Shared prefix that returns MagId from a Dok joined to Zaleznosc; it ends with a space before
     * the appended WHERE clauses. NSQL_CHECK_MMP binds ?1 to Z.DokId and returns the warehouse of
     * the preceding document. NSQL_CHECK_MMW binds ?1 to Z.PoprzedniDokId and returns the
     * warehouses of documents that follow it, so it can return more than one row.
     */
    public static final String NSQL_CHECK_MM_FRAGMENT
        = "SELECT D.MagId FROM Dok D,Zaleznosc Z ";
    /**
     * Wyrazenie natywne SQL sprawdzajace czy dok MMP ma dokument MMW
     */
    public static final String NSQL_CHECK_MMP
        = NSQL_CHECK_MM_FRAGMENT
        + " WHERE Z.PoprzedniDokId = D.DokId and Z.DokId = ?1";

    /**
     * Wyrazenie natywne SQL sprawdzajace czy dok MMW ma dokument MMP
     */
    public static final String NSQL_CHECK_MMW
        = NSQL_CHECK_MM_FRAGMENT
        + " WHERE Z.DokId = D.DokId AND Z.PoprzedniDokId = ?1";

    /**
     * Wyrazeni natywne SQL sprawdzajace czy dok korygowany ma korekte
     */
    public static final String NSQL_KOREKTA_ORG_PCM
        = "select\r\n"
        + " D.DokId, D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n"
        + " D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n"
        + " D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n"
        + " D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6\r\n"
        + "from Dok D, Zaleznosc Z\r\n"
        + "where Z.DokId = D.DokId and Z.PoprzedniDokId = ?1";

    /**
     * Wyrazeni natywne SQL sprawdzajace czy dok korygowany ma korekte
     */
    public static final String NSQL_KOREKTA_ORG
        = "select\r\n"
        + " D.DokId, D.Netto, D.Podatek, D.NettoUslugi, D.PodatekUslugi,\r\n"
        + " D.NettoDet, D.PodatekDet, D.NettoDetUslugi, D.PodatekDetUslugi,\r\n"
        + " D.NettoMag, D.PodatekMag, D.NettoMagUslugi, D.PodatekMagUslugi,\r\n"
        + " D.Kwota1, D.Kwota2, D.Kwota3, D.Kwota4, D.Kwota5, D.Kwota6\r\n"
        + "from SklepDok D, SklepZaleznosc Z\r\n"
        + "where Z.SklepDokId = D.SklepDokId and Z.PoprzedniSklepDokId = ?1 and Z.PoprzedniSklepId = ?2";

    /**
     * Returns Data and KolejnyWDniu of one active SklepDok of type ?1 in shop ?2. The sort is
     * newest date first, then lowest KolejnyWDniu within that date. Example: rows (day 2, 3), (day
     * 2, 1) and (day 1, 5) yield (day 2, 1). Rows with Aktywny equal to 0 never qualify.
     */
    public static final String NSQL_LAST_BO
        = "SELECT Top 1 Data, KolejnyWDniu\r\n"
        + "FROM SklepDok\r\n"
        + "WHERE TypDok = ?1 \r\n"
        + "AND   SklepId = ?2 \r\n"
        + "AND   Aktywny <> 0  \r\n"
        + "ORDER BY Data DESC, KolejnyWDniu ASC";
    /**
     * MySQL form of NSQL_LAST_BO, using LIMIT 1 instead of TOP 1. Its filters and ordering must
     * stay identical to the TOP form, or the two databases will pick different rows. The _PCM pair
     * below does the same over Dok, keyed by magId.
     */
    public static final String NSQL_LAST_BO_MYSQL
        = "SELECT Data, KolejnyWDniu\r\n"
        + "FROM SklepDok\r\n"
        + "WHERE TypDok = ?1 \r\n"
        + "AND   SklepId = ?2 \r\n"
        + "AND   Aktywny <> 0  \r\n"
        + "ORDER BY Data DESC, KolejnyWDniu ASC LIMIT 1";

    /**
     * Instrukcja zwraca najnowszy dokument BO w podanym magazynie
     */
    public static final String NSQL_LAST_BO_PCM
        = "SELECT Top 1 Data, KolejnyWDniu\r\n"
        + "FROM Dok\r\n"
        + "WHERE TypDok = ?1 \r\n"
        + "AND   magId = ?2 \r\n"
        + "AND  Aktywny <> 0  \r\n"
        + "ORDER BY Data DESC, KolejnyWDniu ASC";
    /**
     * Instrukcja zwraca najnowszy dokument BO w podanym magazynie
     */
    public static final String NSQL_LAST_BO_PCM_MYSQL
        = "SELECT Data, KolejnyWDniu\r\n"
        + "FROM Dok\r\n"
        + "WHERE TypDok = ?1 \r\n"
        + "AND   magId = ?2 \r\n"
        + "AND  Aktywny <> 0  \r\n"
        + "ORDER BY Data DESC, KolejnyWDniu ASC LIMIT 1";

    /**
     * JPQL that selects positions of header ?1 whose contractor key equals ???.kontrId. The ???
     * token is not JPQL syntax, so this string cannot run until that token is replaced.
     */
    public static final String SQ_KONTR_IDS_ON_POSITIONS = "SELECT pos"
            + " FROM TZestPozDok pos"
            + " WHERE"
            + " pos." + P_KONTRAHENT_ID + " = ???.kontrId"
            + " AND pos." + P_HEADER_ID + " = ?1";

    /**
     * Primary key assigned by the database identity column. It stays null until the entity is
     * persisted and flushed.
     */
    private Long zestPozDokId;

    /**
     * Plain stored number, not mapped as an association to any entity.
     */
    private Long sklepDokId;

    private String nrDok;

    private TSklep sklep;

    private TZestDok header;

    private Date data;

    /**
     * Stored component code; getSkladnikAsEnum() gives its enum view.
     */
    private Short skladnik;
    private TDWKontrahent kontrahent;
    /**
     * Each amount is a nullable BigDecimal column, and nothing here defaults it to zero.
     */
    private BigDecimal zakupNetto;
    private BigDecimal zakupBrutto;
    private BigDecimal marzaNetto;
    private BigDecimal marzaBrutto;
    private BigDecimal marzaNettoOdStu;
    private BigDecimal marzaNettoWStu;
    private BigDecimal marzaBruttoOdStu;
    private BigDecimal marzaBruttoWStu;
    private BigDecimal sprzedazNetto;
    private BigDecimal sprzedazBrutto;
    private BigDecimal zakupVat;
    private BigDecimal sprzedazVat;
    /**
     * Persisted like the other amounts, but it has no label annotation and no P_ constant, unlike
     * the purchase and sale fields.
     */
    private BigDecimal sprzedazRabat;
    private Short typDok;
    private TDWMagazyn magazyn;

    /**
     * JPA needs a public or protected no-argument constructor to build instances when loading
     * rows.
     */
    public TZestPozDok() {
    }

    @Transient
    @Override
    public String getHeaderIdName() {
        return "raportId";
    }

    @Transient
    @Override
    public String getDbTableName() {
        // Reads the @Table annotation of the runtime class, so for this class the result is
        // "RapZestPozDok". This keeps the table name in one place.
        return ((Table)(this.getClass().getAnnotation(Table.class))).name();
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getZestPozDokId() {
        return zestPozDokId;
    }

    /**
     * Sets this row's own key. With IDENTITY generation, a key set here on a new entity is not the
     * value the database assigns.
     */
    public void setZestPozDokId(Long idZestDok) {
        this.zestPozDokId = idZestDok;
    }

    /**
     * Many positions share one TZestDok header through the raportId column.
     */
    @ManyToOne
    @JoinColumn(name = "raportId", referencedColumnName = "raportId")
    public TZestDok getHeader() {
        return header;
    }

    public void setHeader(TZestDok header) {
        this.header = header;
    }

    public Long getSklepDokId() {
        return sklepDokId;
    }

    public void setSklepDokId(Long sklepDokId) {
        this.sklepDokId = sklepDokId;
    }

    @ALabel(filterLabel = "Numer dokumentu", viewColumnLabel = "Numer dokumentu", formFieldLabel = "Numer dokumentu")
    public String getNrDok() {
        return nrDok;
    }

    /**
     * Ustawia numer dokumentu
     *
     * @param nrDok
     */
    public void setNrDok(String nrDok) {
        this.nrDok = nrDok;
    }

    /**
     * optional = true allows a row with no shop. The sklepId column refers to the shop's kontrId.
     */
    @ManyToOne(   optional = true )
    @JoinColumn( name = "sklepId",  referencedColumnName = "kontrId" )
    @ALabels( labels = { @ALabel( propId = "nazwa", filterLabel = "Sklep", viewColumnLabel = "Sklep", formFieldLabel = "Sklep" ) } )
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Maps the same sklepId column as getSklep(), this time read as a warehouse magId. Because it
     * is neither insertable nor updatable, the stored value comes only from the sklep association.
     * Calling setMagazyn changes the object in memory, not the column.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true, insertable = false , updatable = false)
    @ALabels(labels = {@ALabel(propId = "nazwa", filterLabel = "Magazyn", formFieldLabel = "Magazyn", viewColumnLabel = "Magazyn")})
    public TDWMagazyn getMagazyn() {
        return magazyn;
    }

    public void setMagazyn(TDWMagazyn magazyn) {
        this.magazyn = magazyn;
    }

    /**
     * @return the data
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    /**
     * @param Data the data to set
     */
    public void setData(Date Data) {
        this.data = Data;
    }

    /**
     * Joins the contractor through kontrId.
     */
    @ManyToOne
    @JoinColumn(name = "kontrId", referencedColumnName = "kontrId")
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Kontrahent", viewColumnLabel = "Kontrahent", formFieldLabel = "Kontrahent")})

    public TDWKontrahent getKontrahent() {
        return kontrahent;
    }

    public void setKontrahent(TDWKontrahent kontrahent) {
        this.kontrahent = kontrahent;
    }

    /**
     * @return the zakupNetto
     */
    @ALabel(filterLabel = "Zakup netto", viewColumnLabel = "Zakup netto", formFieldLabel = "Zakup netto")
    public BigDecimal getZakupNetto() {
        return zakupNetto;
    }

    /**
     * @param WartWCenZakNetto the zakupNetto to set
     */
    public void setZakupNetto(BigDecimal WartWCenZakNetto) {
        this.zakupNetto = WartWCenZakNetto;
    }

    /**
     * @return the zakupBrutto
     */
    @ALabel(filterLabel = "Zakup brutto", viewColumnLabel = "Zakup brutto", formFieldLabel = "Zakup brutto")
    public BigDecimal getZakupBrutto() {
        return zakupBrutto;
    }

    /**
     * @param WartWCenZakBrutto the zakupBrutto to set
     */
    public void setZakupBrutto(BigDecimal WartWCenZakBrutto) {
        this.zakupBrutto = WartWCenZakBrutto;
    }

    /**
     * @return the marzaNetto
     */
    @ALabel(filterLabel = "Marża netto", viewColumnLabel = "Marża netto", formFieldLabel = "Marża netto")
    public BigDecimal getMarzaNetto() {
        return marzaNetto;
    }

    /**
     * @param MarzaNetto the marzaNetto to set
     */
    public void setMarzaNetto(BigDecimal MarzaNetto) {
        this.marzaNetto = MarzaNetto;
    }

    /**
     * @return the marzaBrutto
     */
    public BigDecimal getMarzaBrutto() {
        return marzaBrutto;
    }

    /**
     * @param MarzaBrutto the marzaBrutto to set
     */
    public void setMarzaBrutto(BigDecimal MarzaBrutto) {
        this.marzaBrutto = MarzaBrutto;
    }

    /**
     * @return the marzaNettoOdStu
     */
    @ALabel(filterLabel = "Marża netto % od stu", viewColumnLabel = "Marża netto % od stu", formFieldLabel = "Marża netto % od stu")
    public BigDecimal getMarzaNettoOdStu() {
        return marzaNettoOdStu;
    }

    /**
     * @param MarzaNottoOdStu the marzaNettoOdStu to set
     */
    public void setMarzaNettoOdStu(BigDecimal MarzaNottoOdStu) {
        this.marzaNettoOdStu = MarzaNottoOdStu;
    }

    /**
     * @return the marzaNettoWStu
     */
    @ALabel(filterLabel = "Marża netto % w stu", viewColumnLabel = "Marża netto % w stu", formFieldLabel = "Marża netto % w stu")
    public BigDecimal getMarzaNettoWStu() {
        return marzaNettoWStu;
    }

    /**
     * @param marzaNettoWStu the marzaNettoWStu to set
     */
    public void setMarzaNettoWStu(BigDecimal marzaNettoWStu) {
        this.marzaNettoWStu = marzaNettoWStu;
    }

    /**
     * @return the marzaBruttoOdStu
     */
    public BigDecimal getMarzaBruttoOdStu() {
        return marzaBruttoOdStu;
    }

    /**
     * @param marzaBruttoOdStu the marzaBruttoOdStu to set
     */
    public void setMarzaBruttoOdStu(BigDecimal marzaBruttoOdStu) {
        this.marzaBruttoOdStu = marzaBruttoOdStu;
    }

    /**
     * @return the marzaBruttoWStu
     */
    public BigDecimal getMarzaBruttoWStu() {
        return marzaBruttoWStu;
    }

    /**
     * @param marzaBruttoWStu the marzaBruttoWStu to set
     */
    public void setMarzaBruttoWStu(BigDecimal marzaBruttoWStu) {
        this.marzaBruttoWStu = marzaBruttoWStu;
    }

    /**
     * @return the sprzedazNetto
     */
    @ALabel(filterLabel = "Sprzedaż netto", viewColumnLabel = "Sprzedaż netto", formFieldLabel = "Sprzedaż netto")
    public BigDecimal getSprzedazNetto() {
        return sprzedazNetto;
    }

    /**
     * @param WartWCenSpNetto the sprzedazNetto to set
     */
    public void setSprzedazNetto(BigDecimal WartWCenSpNetto) {
        this.sprzedazNetto = WartWCenSpNetto;
    }

    /**
     * @return the sprzedazBrutto
     */
    @ALabel(filterLabel = "Sprzedaż brutto", viewColumnLabel = "Sprzedaż brutto", formFieldLabel = "Sprzedaż brutto")
    public BigDecimal getSprzedazBrutto() {
        return sprzedazBrutto;
    }

    /**
     * @param WartWCenieSpBrutto the sprzedazBrutto to set
     */
    public void setSprzedazBrutto(BigDecimal WartWCenieSpBrutto) {
        this.sprzedazBrutto = WartWCenieSpBrutto;
    }

    /**
     * @return the zakupVat
     */
    @ALabel(filterLabel = "Zakup podatek", viewColumnLabel = "Zakup podatek", formFieldLabel = "Zakup podatek")
    public BigDecimal getZakupVat() {
        return zakupVat;
    }

    /**
     * @param ZakupPodatek the zakupVat to set
     */
    public void setZakupVat(BigDecimal ZakupPodatek) {
        this.zakupVat = ZakupPodatek;
    }

    /**
     * @return the sprzedazVat
     */
    @ALabel(filterLabel = "Sprzedaż podatek", viewColumnLabel = "Sprzedaż podatek", formFieldLabel = "Sprzedaż podatek")
    public BigDecimal getSprzedazVat() {
        return sprzedazVat;
    }

    /**
     * @param WartWCenieSprzedazyVat the sprzedazVat to set
     */
    public void setSprzedazVat(BigDecimal WartWCenieSprzedazyVat) {
        this.sprzedazVat = WartWCenieSprzedazyVat;
    }

    public BigDecimal getSprzedazRabat() {
        return sprzedazRabat;
    }

    public void setSprzedazRabat(BigDecimal SprzedazRabat) {
        this.sprzedazRabat = SprzedazRabat;
    }

    public Short getTypDok() {
        return typDok;
    }

    public void setTypDok(Short typDok) {
        this.typDok = typDok;
    }


    /**
     * @return typ dokumentu jako enum
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.typDok")
    @ALabel(filterLabel = "Typ dokumentu", viewColumnLabel = "Typ dokumentu", formFieldLabel = "Typ dokumentu")
    public TPCMUtils.TTypDokEnum getTypDokAsEnum() {
        // Looks up the stored Short among all TTypDokEnum values through TEntity.getEnumValue.
        // Class.cast then narrows the general result to the enum type, and a null result passes
        // through as null. @Transient keeps this derived value out of the table.
        return TPCMUtils.TTypDokEnum.class.cast(TEntity.getEnumValue(TPCMUtils.TTypDokEnum.values(), getTypDok()));
    }

    /**
     * @param typDokEnum typ dokumentu do ustawienia
     */
    public void setTypDokAsEnum(TPCMUtils.TTypDokEnum typDokEnum) {
        // Stores the enum's Short code through setTypDok. A null argument throws
        // NullPointerException, so clear the code with setTypDok(null) instead.
        this.setTypDok(typDokEnum.getValue());
    }

    public Short getSkladnik() {
        return skladnik;
    }

    public void setSkladnik(Short skl) {
        this.skladnik = skl;
    }

    /**
     * @return składnik zestawienia jako enum
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.skladnik")
    @ALabel(filterLabel = "Składnik", viewColumnLabel = "Składnik", formFieldLabel = "Składnik")
    public TPCMUtils.TRapSkladnikZestDok getSkladnikAsEnum() {
        // Same conversion as getTypDokAsEnum, applied to the skladnik code and the
        // TRapSkladnikZestDok values.
        return TPCMUtils.TRapSkladnikZestDok.class.cast(TEntity.getEnumValue(TPCMUtils.TRapSkladnikZestDok.values(), getSkladnik()));
    }

    /**
     * @param value składnik zestawienia do ustawienia
     */
    public void setSkladnikAsEnum(TPCMUtils.TRapSkladnikZestDok value) {
        // Stores the enum's code through setSkladnik. A null value throws NullPointerException, so
        // clear the code with setSkladnik(null) instead.
        this.setSkladnik(value.getValue());
    }

}
