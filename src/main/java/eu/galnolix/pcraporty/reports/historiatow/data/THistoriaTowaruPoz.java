/*
 * Entity for one row of the product-history report table RapHistoriaTowaruPoz, plus the two native
 * inserts that fill that table on MariaDB. One insert copies document positions, and the other
 * adds one aggregated row per day, product and shop from receipt sales. The row links read-only to
 * shop, shop product and counterparty through shared key columns. It also builds the composite key
 * that TStanPoczPropertyProvider uses to compute opening stock per row.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TSklepKontr;
import eu.galnolix.pcmdb.model.TSklepTowar;
import eu.galnolix.pcmwin.TPCMUtils;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.collections.keyvalue.MultiKey;

@Entity
@Table(name = "RapHistoriaTowaruPoz")
public class THistoriaTowaruPoz extends TAbstractHistoriaTowaruPoz {

    private static final long serialVersionUID = 1L;

    /**
     * These back read-only associations. Their key columns are written by the raw inserts, not
     * through these objects.
     */
    private TSklepTowar sklepTowar;
    private TSklepKontr sklepKontr;
    private TSklep sklep;

    /**
     * Copies every position of active documents whose typDok is not 20 for product ?2 and shops
     * ?5. Dates are compared as YYYYMMDD text between ?3 and ?4. The four totals and prices are
     * stored as 0, and dataId is the document date formatted the same way.
     */
    public static final String NSQL_INSERT_WITHOUT_PAR_MYSQL = "	INSERT INTO RapHistoriaTowaruPoz (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)\r\n"
            + "					select ?1 , sd.sklepId ,sd.sklepDokId as SklepDokId,sd.kolejnyWDniu,sd.Data,0 as Przychod,0 as Rozchod,0 as CenaZakupu,0 as CenaSprzedazy,\r\n"
            + "					sd.SklepKontrId as SklepKontrId,\r\n"
            + "					sd.NrDok,spd.SklepTowId as SklepTowId,\r\n"
            + "					sd.typDok,sd.opcja4,sd.opcja1,sd.CenySpBrutto,sd.CenyZakBrutto,sd.poziomCen,spd.Stawka,spd.IloscPlus,spd.IloscMinus,spd.CenaPoRab,\r\n"
            + "					spd.cenaDet,spd.cenaMag,spd.Metoda,spd.Wartosc,spd.IleWZgrzewce,spd.typPoz,spd.Podatek, DATE_FORMAT(sd.data, '%Y%m%d') as dataId , spd.nrPozycji\r\n"
            + "					from SklepDok sd JOIN SklepPozDok spd ON (sd.SklepId = spd.SklepId AND sd.SklepDokId = spd.sklepDokID) \r\n"
            + "					WHERE sd.typDok <> 20 AND sd.Aktywny = 1 \r\n"
            + "					AND spd.SklepTowId = ?2\r\n"
            + "					AND DATE_FORMAT(sd.data, '%Y%m%d') BETWEEN ?3 AND ?4\r\n"
            + "					AND sd.sklepId IN (?5)\r\n"
            + "					order by sd.data,sd.kolejnyWDniu";

    /**
     * Sums type-20 sales from DWSprzedazZakupStan into one row per day, product and shop. Rozchod
     * is the summed quantity, and the prices are averages. SklepDokId is the negated dataId, so a
     * dataId of D becomes -D. KolejnyWDniu is 1000000, NrDok is 'ZB_PAR/1/1', typDok is 1200, the
     * remaining numeric fields are 0 and nrPozycji is null.
     */
    public static final String NSQL_INSERT_ZB_PAR_MYSQL = "INSERT INTO RapHistoriaTowaruPoz  (RaportId,SklepId,SklepDokId,KolejnyWDniu,Data,Przychod,Rozchod,CenaZakupu,CenaSprzedazy,SklepKontrId,NrDok,SklepTowId,typDok,opcja4,opcja1,CenySpBrutto,CenyZakBrutto,poziomCen,Stawka,IloscPlus,IloscMinus,CenaPoRab,CenaDet,CenaMag,Metoda,Wartosc,IleWZgrzewce,typPoz,Podatek,dataId,nrPozycji)\r\n"
            + "					select ?1, sp.sklepId ,-sp.dataId as sklepDokId,1000000 as kolejnWDniu, str_to_date(sp.DataID, '%Y%m%d') as Data,0 as Przychod,\r\n"
            + "					sum(sp.sprzedIlosc) as Rozchod,avg(sp.cenaZakNetto) as CenaZakupu,avg(sp.cenaSprzedBrutto) as CenaSprzedazy,\r\n"
            + "					0 as SklepKontrId, 'ZB_PAR/1/1' as  nrDok,towId as\r\n"
            + "					SklepTowId,1200,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,sp.dataID, null from DWSprzedazZakupStan sp WHERE sp.aktywny = 1 and sp.TypDokId =20 AND sp.towId = ?2\r\n"
            + "					AND sp.DataID BETWEEN ?3 AND ?4\r\n"
            + "					AND sp.sklepId IN (?5)\r\n"
            + "					GROUP by sp.dataId,sp.TowID,sp.SklepId";

    /**
     * Joined by the composite key (sklepId, sklepTowId). insertable and updatable are false, so
     * the entity never writes these columns.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "sklepId", referencedColumnName = "sklepId", nullable = true, insertable = false, updatable = false)
        , @JoinColumn(name = "sklepTowId", referencedColumnName = "sklepTowId", nullable = true, insertable = false, updatable = false)
    })
    public TSklepTowar getSklepTowar() {
        return sklepTowar;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Override
    public Long getHistoriaTowaruPozId() {
        return super.getHistoriaTowaruPozId();
    }

    public void setSklepTowar(TSklepTowar sklepTowar) {
        this.sklepTowar = sklepTowar;
    }

    /**
     * Rows from the receipt aggregate store 0 as SklepKontrId.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "sklepId", referencedColumnName = "sklepId", nullable = true, insertable = false, updatable = false)
        , @JoinColumn(name = "sklepKontrId", referencedColumnName = "sklepKontrId", nullable = true, insertable = false, updatable = false)
    })
    public TSklepKontr getSklepKontr() {
        return sklepKontr;
    }

    public void setSklepKontr(TSklepKontr sklepKontr) {
        this.sklepKontr = sklepKontr;
    }

    /**
     * sklepId refers to TSklep.kontrId. The labels show the shop's nazwa as "Sklep" in the filter,
     * form and view.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = true, insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep")
    })
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Key order is shop kontrId, towId, dataId, kolejnyWDniu, nrPozycji. This matches the
     * provider's index constants 0 to 4. It throws NullPointerException if sklep, sklepTowar or
     * its towar is not loaded. Aggregated rows contribute a null nrPozycji.
     */
    @Override
    protected MultiKey createMultiKeyForProvider() {
        return new MultiKey(getSklep().getKontrId(), getSklepTowar().getTowar().getTowId(), getDataId(), getKolejnyWDniu(), getNrPozycji());
    }

    @Override
    public Long getNrPozycji() {
        return nrPozycji;
    }

    /**
     * With property access, these overrides only delegate to super so the annotations on them map
     * the values as columns of this table. TIMESTAMP keeps the time of day.
     */
    @Override
    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return super.getData();
    }

    @Override
    public String getNrDok() {
        return super.getNrDok();
    }

    /**
     * Not stored. A filter on this property compares cenaZakupu rounded to 2 decimals.
     */
    @Override
    @ALabel(filterLabel = "Cena Zakupu Netto", formFieldLabel = "Cena Zakupu Netto", viewColumnLabel = "Cena Zakupu Netto")
    @Transient
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???.cenaZakupu,2)")
    public BigDecimal getCenaZakNetto() {
        return super.getCenaZakNetto();
    }

    /**
     * The filter computes przychod minus rozchod rounded to 2 places. For example, 10 minus 3.456
     * gives 6.544, which is filtered as 6.54.
     */
    @Override
    @ALabel(filterLabel = "Stan Końcowy W Sklepie", formFieldLabel = "Stan Końcowy W Sklepie", viewColumnLabel = "Stan Końcowy W Sklepie")
    @Transient
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',(???.przychod-???.rozchod),2)")
    public BigDecimal getStanKoncIlosc() {
        return super.getStanKoncIlosc();
    }

    @Override
    @ALabel(formFieldLabel = "Przychód ilość", viewColumnLabel = "Przychód ilość", filterLabel = "Przychód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???.przychod,2)")
    public BigDecimal getPrzychodIlosc() {
        return super.getPrzychodIlosc();
    }

    @Override
    @ALabel(formFieldLabel = "Rozchód ilość", viewColumnLabel = "Rozchód ilość", filterLabel = "Rozchód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???.rozchod,2)")
    public BigDecimal getRozchodIlosc() {
        return super.getRozchodIlosc();

    }

    @Override
    @ALabel(filterLabel = "Cena Sprzedaży Brutto", formFieldLabel = "Cena Sprzedaży Brutto", viewColumnLabel = "Cena Sprzedaży Brutto")
    @Transient
    @AJpql(propertyFilterExpression = "OPERATOR('ROUND',???.cenaSprzedazy,2)")
    public BigDecimal getCenaSprzedazyBrutto() {
        return super.getCenaSprzedazyBrutto();
    }

    @Override
    public Long getRaportId() {
        return super.getRaportId();
    }

    @Override
    public Long getKolejnyWDniu() {
        return super.getKolejnyWDniu();
    }

    @Override
    @Transient
    public String getString(String columnLabel) throws SQLException {
        return super.getString(columnLabel);
    }

    @Override
    @Transient
    public short getShort(String columnLabel) throws SQLException {

        return super.getShort(columnLabel);
    }

    @Override
    @Transient
    public int getInt(String columnLabel) throws SQLException {
        return super.getInt(columnLabel);
    }

    @Override
    @Transient
    public long getLong(String columnLabel) throws SQLException {

        return super.getLong(columnLabel);
    }

    /**
     * The flag chooses between purchase and sale price handling. The result is not persisted.
     */
    @Override
    @Transient
    public TPCMUtils.TWKtorejCenie getWKtorejCenie(boolean cenaZakupu) {

        return super.getWKtorejCenie(cenaZakupu);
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
    public BigDecimal getCenaZakupu() {

        return super.getCenaZakupu();
    }

    /**
     * Aggregated receipt rows carry 0 here.
     */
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

    /**
     * Derived values, not columns of the table.
     */
    @Override
    @Transient
    public BigDecimal getIloscEfektywna() {
        return super.getIloscEfektywna();
    }

    @Override
    @Transient
    public BigDecimal getWartoscNetto() {

        return super.getWartoscNetto();
    }

    /**
     * A YYYYMMDD number. It comes from DATE_FORMAT of the document date, or from the warehouse
     * dataID for aggregated rows.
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

    /**
     * 1200 marks aggregated receipt rows. Other rows keep the source document type, which is never
     * 20.
     */
    @Override
    public Short getTypDok() {
        return super.getTypDok();
    }

    /**
     * Formatted views of stored values, excluded from mapping.
     */
    @Override
    @Transient
    public String getDataAsString() {
        return super.getDataAsString();
    }

    @Override
    @Transient
    public TPCMUtils.TTypPozEnum getTypPozAsEnum() {
        return super.getTypPozAsEnum();
    }
}
