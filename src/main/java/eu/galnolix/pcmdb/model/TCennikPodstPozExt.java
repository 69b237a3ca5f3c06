/*
 * Maps rows of CennikPodstPozExt: the prices of a product in a shop, the last delivery, and
 * rotation, outflow and stock. The row is identified by an embedded composite key. The product and
 * the shop are joined as read-only relations for display, filtering and sorting by shop name.
 * getMarza derives the margin from the gross retail price, the VAT rate and the net purchase
 * price. All stored values are only read and written as they are; nothing here recalculates them.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Prices, stock and last delivery of a product in a shop (table CennikPodstPozExt). Prices are
 * gross except cenaZak (net purchase price); stawka in hundredths of a percent.
 */
@Entity
@Table(name = "CennikPodstPozExt")
public class TCennikPodstPozExt extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Composite key. Its class decides which columns identify a row.
     */
    private TCennikPodstPozExtPK primaryKey;
    private TTowar towar;
    private TSklep sklep;
    private BigDecimal cenaDetBrutto;
    private BigDecimal cenaDodBrutto;
    private BigDecimal cenaHurtBrutto;
    private BigDecimal cenaNocBrutto;
    private BigDecimal cenaZak;
    private Short stawka;
    private BigDecimal cenaOstPZ;
    private String dostawcaOstPZ;
    private BigDecimal iloscOstPZ;
    private Date dataOstPZ;
    private BigDecimal rotacja;
    private BigDecimal rozchod;
    private BigDecimal stan;

    @EmbeddedId
    public TCennikPodstPozExtPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TCennikPodstPozExtPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Read-only join (insertable and updatable are false): TowId is never written through this
     * relation, so setting towar does not change the stored product.
     */
    @ManyToOne
    @JoinColumn(name = "TowId", referencedColumnName = "towId", insertable = false, updatable = false)
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * SklepId is joined to the shop's kontrId. Like towar, this relation is read-only and setting
     * it does not move the row to another shop.
     */
    @ManyToOne
    @JoinColumn(name = "SklepId", referencedColumnName = "kontrId", insertable = false, updatable = false)
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Column names drop the Brutto suffix of the properties. The value is the gross retail price
     * that getMarza starts from.
     */
    @ALabel(formFieldLabel = "Cena detaliczna", viewColumnLabel = "Cena det.")
    @Column(name = "CenaDet")
    public BigDecimal getCenaDetBrutto() {
        return cenaDetBrutto;
    }

    public void setCenaDetBrutto(BigDecimal cenaDetBrutto) {
        this.cenaDetBrutto = cenaDetBrutto;
    }

    @ALabel(formFieldLabel = "Cena dodatkowa", viewColumnLabel = "Cena dod.")
    @Column(name = "CenaDod")
    public BigDecimal getCenaDodBrutto() {
        return cenaDodBrutto;
    }

    public void setCenaDodBrutto(BigDecimal cenaDodBrutto) {
        this.cenaDodBrutto = cenaDodBrutto;
    }

    @ALabel(formFieldLabel = "Cena hurtowa", viewColumnLabel = "Cena hurt.")
    @Column(name = "CenaHurt")
    public BigDecimal getCenaHurtBrutto() {
        return cenaHurtBrutto;
    }

    public void setCenaHurtBrutto(BigDecimal cenaHurtBrutto) {
        this.cenaHurtBrutto = cenaHurtBrutto;
    }

    @ALabel(formFieldLabel = "Cena nocna", viewColumnLabel = "Cena noc.")
    @Column(name = "CenaNoc")
    public BigDecimal getCenaNocBrutto() {
        return cenaNocBrutto;
    }

    public void setCenaNocBrutto(BigDecimal cenaNocBrutto) {
        this.cenaNocBrutto = cenaNocBrutto;
    }

    @ALabel(formFieldLabel = "Cena zakupu", viewColumnLabel = "Cena zak.")
    public BigDecimal getCenaZak() {
        return cenaZak;
    }

    public void setCenaZak(BigDecimal cenaZak) {
        this.cenaZak = cenaZak;
    }

    /**
     * Read by getMarza, which treats null or a negative rate as 0.
     */
    public Short getStawka() {
        return stawka;
    }

    public void setStawka(Short stawka) {
        this.stawka = stawka;
    }

    @ALabel(formFieldLabel = "Cena ost. dostawy", viewColumnLabel = "Cena ost. PZ")
    @Column(name = "CenaOstPZ")
    public BigDecimal getCenaOstPZ() {
        return cenaOstPZ;
    }

    public void setCenaOstPZ(BigDecimal cenaOstPZ) {
        this.cenaOstPZ = cenaOstPZ;
    }

    @ALabel(formFieldLabel = "Dostawca ost. dostawy", viewColumnLabel = "Dostawca ost. PZ")
    @Column(name = "DostawcaOstPZ")
    public String getDostawcaOstPZ() {
        return dostawcaOstPZ;
    }

    public void setDostawcaOstPZ(String dostawcaOstPZ) {
        this.dostawcaOstPZ = dostawcaOstPZ;
    }

    @ALabel(formFieldLabel = "Ilość ost. dostawy", viewColumnLabel = "Ilość ost. PZ")
    @Column(name = "IloscOstPZ")
    public BigDecimal getIloscOstPZ() {
        return iloscOstPZ;
    }

    public void setIloscOstPZ(BigDecimal iloscOstPZ) {
        this.iloscOstPZ = iloscOstPZ;
    }

    /**
     * TIMESTAMP keeps the time of the last delivery, not just its date.
     */
    @Column(name = "DataOstPZ")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataOstPZ() {
        return dataOstPZ;
    }

    public void setDataOstPZ(Date dataOstPZ) {
        this.dataOstPZ = dataOstPZ;
    }

    @ALabel(formFieldLabel = "Rotacja", viewColumnLabel = "Rotacja")
    public BigDecimal getRotacja() {
        return rotacja;
    }

    public void setRotacja(BigDecimal rotacja) {
        this.rotacja = rotacja;
    }

    @ALabel(formFieldLabel = "Rozchód", viewColumnLabel = "Rozchód")
    public BigDecimal getRozchod() {
        return rozchod;
    }

    public void setRozchod(BigDecimal rozchod) {
        this.rozchod = rozchod;
    }

    @ALabel(formFieldLabel = "Stan", viewColumnLabel = "Stan")
    public BigDecimal getStan() {
        return stan;
    }

    public void setStan(BigDecimal stan) {
        this.stan = stan;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.sklep.nazwa", propertySorterExpression = "???.sklep.nazwa")
    @ALabel(formFieldLabel = "Sklep", viewColumnLabel = "Sklep")
    public String getSklepNazwa() {
        // Returns null when no shop is loaded, instead of failing. Filtering and sorting still use
        // sklep.nazwa through AJpql.
        return sklep == null ? null : sklep.getNazwa();
    }

    /** Margin in percent of the net retail price: (net retail - purchase) / net retail * 100. */
    @Transient
    @ALabel(formFieldLabel = "Marża %", viewColumnLabel = "Marża %")
    public BigDecimal getMarza() {
        // With no retail price or no purchase price there is nothing to compare. A zero retail
        // price would make the net price zero and the last division impossible.
        if (cenaDetBrutto == null || cenaZak == null || cenaDetBrutto.signum() == 0)
            return null;
        // The rate is turned into a fraction with 4 decimals. For example, stawka 2300 gives
        // 0.2300.
        BigDecimal vat = BigDecimal.valueOf(stawka == null || stawka < 0 ? 0 : stawka).divide(BigDecimal.valueOf(10000), 4, RoundingMode.HALF_UP);
        // Removes VAT from the retail price. For example, 12.30 / 1.2300 gives netto 10.0000.
        BigDecimal netto = cenaDetBrutto.divide(BigDecimal.ONE.add(vat), 4, RoundingMode.HALF_UP);
        // Result has 2 decimals, rounded half up. For example, with purchase price 8.00 it is
        // (10.0000 - 8.00) * 100 / 10.0000 = 20.00. A purchase price above the net retail price
        // gives a negative margin.
        return netto.subtract(cenaZak).multiply(BigDecimal.valueOf(100)).divide(netto, 2, RoundingMode.HALF_UP);
    }
}
