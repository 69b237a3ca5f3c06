/*
 * JPA entity for one row of the article history report table RapHistoriaTowaruPoz, filled in bulk
 * by native INSERT ... SELECT statements rather than by persisting objects. The constants come in
 * MySQL and T-SQL forms of two queries. Both take the report id as ?1, the article id as ?2, the
 * date range as yyyymmdd numbers in ?3 and ?4, and the warehouse ids as ?5. One copies active
 * document lines from Dok joined with PozDok, skipping typDok 20. The other sums typDok 20 sales
 * per day, article and warehouse from DWSprzedazZakupStan. The overridden getters carry the column
 * mapping, labels and filter expressions for this table. createMultiKeyForProvider builds the key
 * that the opening-balance provider reads.
 */
package eu.galnolix.pcraporty.pcm7.reports.articlehistory.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.historiatow.data.TAbstractHistoriaTowaruPoz;

import java.math.BigDecimal;
import java.sql.SQLException;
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

import org.apache.commons.collections.keyvalue.MultiKey;

/**
 * In the aggregated rows, SklepDokId holds the negated dataId, for example -20240105 for the day
 * 20240105. KolejnyWDniu is the fixed 1000000, NrDok is 'ZB_PAR/1/1', typDok is 1200, and most of
 * the other document and line columns are zeros. They can therefore be told apart from real
 * document rows, whose ids come from Dok.
 */
@Entity
@Table(name = "RapHistoriaTowaruPoz")
public class TPCM7HistoriaTowaruPoz extends TAbstractHistoriaTowaruPoz {
    private static final long serialVersionUID = 1L;

    /** insert z parametrami wygenerowany dla mysql */
    public static final String NSQL_INSERT_WITHOUT_PAR_MYSQL = "\tINSERT INTO RapHistoriaTowaruPoz (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)"
    + "\r\n\t\t\t\t\tselect ?1 , sd.MagId ,sd.DokId as SklepDokId,sd.kolejnyWDniu,sd.Data,0 as Przychod,0 as Rozchod,0 as CenaZakupu,0 as CenaSprzedazy,"
    + "\r\n\t\t\t\t\t(select dk.kontrId FROM DokKontr dk WHERE (dk.dokId = sd.dokId) LIMIT 1) as SklepKontrId,"
    + "\r\n\t\t\t\t\tsd.NrDok,spd.towId as SklepTowId,"
    + "\r\n\t\t\t\t\tsd.typDok,sd.opcja4,sd.opcja1,sd.CenySpBrutto,sd.CenyZakBrutto,sd.poziomCen,spd.Stawka,spd.IloscPlus,spd.IloscMinus,spd.CenaPoRab,"
    + "\r\n\t\t\t\t\tspd.cenaDet,spd.cenaMag,spd.Metoda,spd.Wartosc,spd.IleWZgrzewce,spd.typPoz,spd.Podatek, DATE_FORMAT(sd.data, '%Y%m%d') as dataId , spd.nrPozycji"
    + "\r\n\t\t\t\t\tfrom Dok sd JOIN PozDok spd ON (sd.DokId = spd.DokID) "
    + "\r\n\t\t\t\t\tWHERE sd.typDok <> 20 AND sd.Aktywny = 1 "
    + "\r\n\t\t\t\t\tAND spd.TowId = ?2"
    + "\r\n\t\t\t\t\tAND DATE_FORMAT(sd.data, '%Y%m%d') BETWEEN ?3 AND ?4"
    + "\r\n\t\t\t\t\tAND sd.MagId IN (?5)"
    + "\r\n\t\t\t\t\torder by sd.data,sd.kolejnyWDniu";

    /** Zapytanie wyciagajace dane zagregowane dla paragonow zbiorczych - dla mysql */
    public static final String NSQL_INSERT_ZB_PAR_MYSQL = "INSERT INTO RapHistoriaTowaruPoz"
    + "  (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,"
            + "SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,"
            + "CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)"
    + "\r\n\t\t\t\t\tselect ?1, sk.MagId ,-sp.dataId as sklepDokId,1000000 as kolejnWDniu, str_to_date(sp.DataID, '%Y%m%d') as Data,0 as Przychod,"
    + "\r\n\t\t\t\t\tsum(sp.sprzedIlosc) as Rozchod,avg(sp.cenaZakNetto) as CenaZakupu,avg(sp.cenaSprzedBrutto) as CenaSprzedazy,"
    + "\r\n\t\t\t\t\t0 as SklepKontrId, 'ZB_PAR/1/1' as  nrDok,towId as"
    + "\r\n\t\t\t\t\tSklepTowId,1200,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,sp.dataID, null "
    + "\t\t\t\t\tfrom DWSprzedazZakupStan sp LEFT JOIN Sklep as sk ON sp.SklepId = sk.SklepId WHERE sp.aktywny = 1 and sp.TypDokId =20 AND sp.towId = ?2"
    + "\r\n\t\t\t\t\tAND sp.DataID BETWEEN ?3 AND ?4"
    + "\r\n\t\t\t\t\tAND sk.MagId IN (?5)"
    + "\r\n\t\t\t\t\tGROUP by sp.dataId,sp.TowID,sk.MagId";

 /** insert z parametrami */
    public static final String NSQL_INSERT_WITHOUT_PAR = "INSERT INTO RapHistoriaTowaruPoz"
    + "\r\nselect ?1 , sd.MagId ,sd.DokId as SklepDokId,sd.kolejnyWDniu,sd.Data,0 as Przychod,0 as Rozchod,0 as CenaZakupu,0 as CenaSprzedazy,"
    + "\r\n(select TOP 1 dk.kontrId FROM DokKontr dk WHERE (dk.dokId = sd.dokId)) as SklepKontrId,"
    + "\r\nsd.NrDok,spd.towId as SklepTowId,"
    + "\r\nsd.typDok,sd.opcja4,sd.opcja1,sd.CenySpBrutto,sd.CenyZakBrutto,sd.poziomCen,spd.Stawka,spd.IloscPlus,spd.IloscMinus,spd.CenaPoRab,"
    + "\r\nspd.cenaDet,spd.cenaMag,spd.Metoda,spd.Wartosc,spd.IleWZgrzewce,spd.typPoz,spd.Podatek, convert(numeric(9,0),convert(varchar(8),sd.data,112)) as dataId , spd.nrPozycji"
    + "\r\nfrom Dok sd JOIN PozDok spd ON (sd.DokId = spd.DokID) WHERE sd.typDok <> 20 AND sd.Aktywny = 1 "
    + "\r\nAND spd.TowId = ?2"
    + "\r\nAND convert(numeric(9,0),convert(varchar(8),sd.data,112)) BETWEEN ?3 AND ?4"
    + "\r\nAND sd.MagId IN (?5)"
    + "order by sd.data,sd.kolejnyWDniu";

    /** Zapytanie wyciagajace dane zagregowane dla paragonow zbiorczych */
    public static final String NSQL_INSERT_ZB_PAR = "INSERT INTO RapHistoriaTowaruPoz"
    + "\r\n-- Zapytanie wyciagajace dane zagregowane dla paragonow"
    + "\r\nselect ?1, sk.MagId ,-sp.dataId as sklepDokId,1000000 as kolejnWDniu,cast(convert(varchar(8),sp.DataID) as datetime)  as Data,0 as Przychod,"
    + "\r\nsum(sp.sprzedIlosc) as Rozchod,avg(sp.cenaZakNetto) as CenaZakupu,avg(sp.cenaSprzedBrutto) as CenaSprzedazy,"
    + "\r\n0 as SklepKontrId, 'ZB_PAR/1/1' as  nrDok,towId as"
    + "\r\n SklepTowId,1200,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,sp.dataID, null from DWSprzedazZakupStan sp LEFT JOIN Sklep as sk ON sp.SklepId = sk.SklepId WHERE sp.aktywny = 1 and sp.TypDokId =20 AND sp.towId = ?2"
    + "\r\n AND sp.DataID BETWEEN ?3 AND ?4"
    + "\r\n AND sk.MagId IN (?5)"
    + "GROUP by sp.dataId,sp.TowID,sk.MagId";

    /**
     * The relations below only read columns the native inserts fill, since they are not insertable
     * or updatable. Setting them never changes the stored ids. SklepId is joined twice: to
     * TDWMagazyn by magId and to TSklep by magId.
     */
    private TTowar f_towar;
    /**
     * Document rows take SklepKontrId from the first DokKontr row of their document. Aggregated
     * receipt rows store 0 there, so this relation can have no matching contractor.
     */
    private TKontrahent f_kontrahent;

    /**
     * Filled from the same sklepId column as f_magazyn, so both fields describe one warehouse id
     * seen through two entity types.
     */
    private TSklep f_sklep;
    private TDWMagazyn f_magazyn;

    /**
     * The id is an identity column, so the database assigns it. The MySQL inserts leave it out of
     * their explicit column list. The T-SQL inserts have no column list at all and depend on the
     * table's column order, so adding or reordering columns breaks them.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Override
    public Long getHistoriaTowaruPozId() {
        return super.getHistoriaTowaruPozId();
    }

    /**
     * Resolves the article through sklepTowId, which both inserts copy from the ?2 article id, so
     * every row of one run points to the same article.
     */
    @ManyToOne
    @JoinColumn(name = "sklepTowId", referencedColumnName = "towId", nullable = true,
            insertable = false, updatable = false)
    public TTowar getTowar() {
        return f_towar;
    }

    public void setTowar(TTowar AView) {
        f_towar = AView;
    }

    @ManyToOne
    @JoinColumn(name = "sklepKontrId", referencedColumnName = "kontrId", nullable = true,
            insertable = false, updatable = false)
    public TKontrahent getKontrahent() {
        return f_kontrahent;
    }

    public void setKontrahent(TKontrahent AView) {
        f_kontrahent = AView;
    }

    /**
     * The ALabels entry labels this relation by its nazwa property as Magazyn in filters, forms
     * and view columns.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true,
            insertable = false, updatable = false)
    @ALabels(labels =
        @ALabel(propId = "nazwa", filterLabel = "Magazyn",
                formFieldLabel = "Magazyn",
                viewColumnLabel = "Magazyn"))
    public TDWMagazyn getMagazyn() {
        return f_magazyn;
    }

    public void setMagazyn(TDWMagazyn AView) {
        f_magazyn = AView;
    }

    /**
     * Same join column as getMagazyn, but resolved as a TSklep and labelled Sklep, so a report can
     * show the location under either entity.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", nullable = true,
            insertable = false, updatable = false)
    @ALabels(labels =
        @ALabel(propId = "nazwa", filterLabel = "Sklep",
                formFieldLabel = "Sklep",
                viewColumnLabel = "Sklep"))
    public TSklep getSklep() {
        return f_sklep;
    }

    public void setSklep(TSklep AView) {
        f_sklep = AView;
    }

    /**
     * The three row-accessor overrides take a column label as a parameter, so they are not bean
     * properties. They are marked transient so that they stay outside the mapping and only
     * delegate to the superclass.
     */
    @Transient
    @Override
    public String getString(String AColumnLabel) throws SQLException {
        return super.getString(AColumnLabel);
    }

    @Transient
    @Override
    public int getInt(String AColumnLabel) throws SQLException {
        return super.getInt(AColumnLabel);
    }

    @Transient
    @Override
    public long getLong(String AColumnLabel) throws SQLException {
        return super.getLong(AColumnLabel);
    }

    @Override
    public Long getKolejnyWDniu() {
        return super.getKolejnyWDniu();
    }

    @Override
    public Short getCenySpBrutto() {
        return super.getCenySpBrutto();
    }

    @Override
    public Short getCenyZakBrutto() {
        return super.getCenyZakBrutto();
    }

    @Override
    public BigDecimal getPrzychod() {
        return super.getPrzychod();
    }

    @Override
    public BigDecimal getRozchod() {
        return super.getRozchod();
    }

    @Override
    public BigDecimal getCenaSprzedazy() {
        return super.getCenaSprzedazy();
    }

    @Override
    public String getNrDok() {
        return super.getNrDok();
    }

    /**
     * Reads the inherited nrPozycji field directly instead of calling super. Aggregated receipt
     * rows leave this value null because their insert writes null into nrPozycji.
     */
    @Override
    public Long getNrPozycji() {
        return nrPozycji;
    }

    @Override
    public void setNrPozycji(Long AValue) {
        nrPozycji = AValue;
    }

    @Override
    public BigDecimal getCenaZakupu() {
        return super.getCenaZakupu();
    }

    @Override
    public Short getTypPoz() {
        return super.getTypPoz();
    }

    @Override
    public BigDecimal getIloscPlus() {
        return super.getIloscPlus();
    }

    @Override
    public BigDecimal getIloscMinus() {
        return super.getIloscMinus();
    }

    @Override
    public Short getPoziomCen() {
        return super.getPoziomCen();
    }

    @Override
    public Short getMetoda() {
        return super.getMetoda();
    }

    @Override
    public BigDecimal getCenaPoRab() {
        return super.getCenaPoRab();
    }

    @Override
    public BigDecimal getWartosc() {
        return super.getWartosc();
    }

    @Override
    public BigDecimal getCenaDet() {
        return super.getCenaDet();
    }

    @Override
    public BigDecimal getCenaMag() {
        return super.getCenaMag();
    }

    @Override
    public Short getStawka() {
        return super.getStawka();
    }

    @Override
    public BigDecimal getPodatek() {
        return super.getPodatek();
    }

    @Override
    public Long getRaportId() {
        return super.getRaportId();
    }

    @Transient
    @Override
    public BigDecimal getIloscEfektywna() {
        return super.getIloscEfektywna();
    }

    @Transient
    @Override
    public BigDecimal getWartoscNetto() {
        return super.getWartoscNetto();
    }

    /**
     * dataId is the day as a yyyymmdd number, produced with DATE_FORMAT in MySQL and CONVERT style
     * 112 in T-SQL. The range bounds ?3 and ?4 are compared against this same form.
     */
    @Override
    public Long getDataId() {
        return super.getDataId();
    }

    @Override
    public BigDecimal getIleWZgrzewce() {
        return super.getIleWZgrzewce();
    }

    @Override
    public Short getOpcja1() {
        return super.getOpcja1();
    }

    @Override
    public Short getOpcja4() {
        return super.getOpcja4();
    }

    @Override
    public Short getTypDok() {
        return super.getTypDok();
    }

    /**
     * Mapped as TIMESTAMP so the full stored date and time are kept, not just the day that dataId
     * carries.
     */
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @Override
    public Date getData() {
        return super.getData();
    }

    /**
     * The transient brutto price has no column of its own. Filters on it use the stored
     * cenaSprzedazy column through the AJpql expression.
     */
    @ALabel(filterLabel = "Cena Sprzedaży Brutto",
            formFieldLabel = "Cena Sprzedaży Brutto",
            viewColumnLabel = "Cena Sprzedaży Brutto")
    @Transient
    @AJpql(propertyFilterExpression = "???.cenaSprzedazy")
    @Override
    public BigDecimal getCenaSprzedazyBrutto() {
        return super.getCenaSprzedazyBrutto();
    }

    /**
     * Same pattern as the brutto price: filters on the transient netto purchase price run against
     * the stored cenaZakupu column.
     */
    @ALabel(filterLabel = "Cena Zakupu Netto",
            formFieldLabel = "Cena Zakupu Netto",
            viewColumnLabel = "Cena Zakupu Netto")
    @Transient
    @AJpql(propertyFilterExpression = "???.cenaZakupu")
    @Override
    public BigDecimal getCenaZakNetto() {
        return super.getCenaZakNetto();
    }

    @Transient
    @Override
    public String getDataAsString() {
        return super.getDataAsString();
    }

    /**
     * The end stock is computed rather than stored. Its filter expression subtracts rozchod from
     * przychod, so a filter for stock 5 matches a row with przychod 12 and rozchod 7.
     */
    @ALabel(filterLabel = "Stan Końcowy W Sklepie",
            formFieldLabel = "Stan Końcowy W Sklepie",
            viewColumnLabel = "Stan Końcowy W Sklepie")
    @Transient
    @AJpql(propertyFilterExpression = "(???.przychod-???.rozchod)")
    @Override
    public BigDecimal getStanKoncIlosc() {
        return super.getStanKoncIlosc();
    }

    /**
     * The income quantity filter uses the persisted przychod column. Both inserts write 0 there,
     * so it starts at zero unless later code updates it.
     */
    @ALabel(formFieldLabel = "Przychód ilość",
            viewColumnLabel = "Przychód ilość",
            filterLabel = "Przychód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "???.przychod")
    @Override
    public BigDecimal getPrzychodIlosc() {
        return super.getPrzychodIlosc();
    }

    /**
     * The outgoing quantity filter uses rozchod. For aggregated receipt rows this holds the day's
     * summed sold quantity, while document rows start at 0.
     */
    @ALabel(formFieldLabel = "Rozchód ilość",
            viewColumnLabel = "Rozchód ilość",
            filterLabel = "Rozchód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "???.rozchod")
    @Override
    public BigDecimal getRozchodIlosc() {
        return super.getRozchodIlosc();
    }

    @Transient
    @Override
    public TPCMUtils.TTypPozEnum getTypPozAsEnum() {
        return super.getTypPozAsEnum();
    }

    /**
     * Builds the key from warehouse id, article id, dataId, sequence in the day and line number.
     * The provider reads these parts back by index constants, so this order must stay in line with
     * those constants. Both the magazyn and towar relations must be loaded, because their ids are
     * read through them.
     */
    @Override
    protected MultiKey createMultiKeyForProvider() {
        return new MultiKey(getMagazyn().getMagId(), getTowar().getTowId(),
                getDataId(), getKolejnyWDniu(), getNrPozycji());
    }

}
