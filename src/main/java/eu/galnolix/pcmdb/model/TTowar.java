/*
 * Entity for a product with its codes, assortment, category, unit, producer, VAT rate, net prices,
 * flags and suppliers, plus values computed for display. The stored columns are plain Short and
 * BigDecimal properties, while the @Transient getters derive what views show: TBoolean views of
 * the Short flags, the rate as a percentage, and gross prices computed from the net ones at that
 * rate. ALabel gives form and column labels, and AJpql gives the stored property to filter and
 * sort by for columns that have no database field. The suppliers list is the inverse side of
 * TDostawca.towar.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Product (table Towar). stawka is the VAT rate in hundredths of a percent (2300 = 23%).
 */
@Entity
@Table(name = "Towar")
public class TTowar extends TEntity implements TSimpleUtil.IItem {
    private static final long serialVersionUID = 1L;

    /** Kind of product: the pair Towar.TypTowaru (0 goods, 1 prepaid, 2 service, 3 packaging) and, for goods, Towar.SledzPartii. */
    public static enum TStatus implements TEntity.IEnumType {
        TOWAR_ZWYKLY((short) 0, "Towar zwykły", (short) 0, (short) 0),
        TOWAR_KARTON((short) 1, "Karton", (short) 0, (short) 1),
        TOWAR_ZESTAW((short) 2, "Zestaw", (short) 0, (short) 2),
        TOWAR_PRASA((short) 3, "Prasa", (short) 0, (short) 3),
        TOWAR_PALIWO((short) 4, "Paliwo", (short) 0, (short) 4),
        TOWAR_WINIETA((short) 5, "Winieta", (short) 0, (short) 5),
        PREPAID((short) 6, "Prepaid", (short) 1, (short) 0),
        USLUGA((short) 7, "Usługa", (short) 2, (short) 0),
        OPAKOWANIE((short) 8, "Opakowanie", (short) 3, (short) 0);

        private final Short value;
        private final String name;
        /**
         * TTowar stores the two columns as separate fields and has no TStatus property, so in a
         * row a kind exists only as this pair: TOWAR_KARTON is 0 with 1, and USLUGA is 2 with 0.
         */
        private final Short tytTowaru;
        private final Short sledzPartii;

        private TStatus(short value, String name, short tytTowaru, short sledzPartii) {
            this.value = value;
            this.name = name;
            this.tytTowaru = tytTowaru;
            this.sledzPartii = sledzPartii;
        }

        @Override
        public Short getValue() {
            return value;
        }

        public Short getTytTowaru() {
            return tytTowaru;
        }

        public Short getSledzPartii() {
            return sledzPartii;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private Long towId;
    private String nazwa;
    private String skrot;
    private String kod;
    private String cku;
    private String indeks1;
    private TAsort asort;
    private TKategoria kategoria;
    private TJM jm;
    private TKontrahent producent;
    private Short stawka;
    private BigDecimal cenaDet;
    private BigDecimal cenaHurt;
    private BigDecimal cenaNoc;
    private BigDecimal cenaEw;
    private Short centralny;
    private Short aktywny;
    private Short typTowaru;
    private Short sledzPartii;
    private BigDecimal ileWCalosci;
    private List<TDostawca> dostawcy;

    /**
     * The id has no generator, so the product id must be set before the entity is persisted.
     */
    @Id
    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Towar")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getSkrot() {
        return skrot;
    }

    public void setSkrot(String skrot) {
        this.skrot = skrot;
    }

    @ALabel(formFieldLabel = "Kod", viewColumnLabel = "Kod")
    public String getKod() {
        return kod;
    }

    public void setKod(String kod) {
        this.kod = kod;
    }

    @Column(name = "CKU")
    public String getCku() {
        return cku;
    }

    public void setCku(String cku) {
        this.cku = cku;
    }

    public String getIndeks1() {
        return indeks1;
    }

    public void setIndeks1(String indeks1) {
        this.indeks1 = indeks1;
    }

    /**
     * The foreign key AsId refers to the asId column of TAsort; category, unit and producer below
     * follow the same many-to-one pattern, none with a cascade.
     */
    @ManyToOne
    @JoinColumn(name = "AsId", referencedColumnName = "asId")
    public TAsort getAsort() {
        return asort;
    }

    public void setAsort(TAsort asort) {
        this.asort = asort;
    }

    @ManyToOne
    @JoinColumn(name = "KatId", referencedColumnName = "katId")
    public TKategoria getKategoria() {
        return kategoria;
    }

    public void setKategoria(TKategoria kategoria) {
        this.kategoria = kategoria;
    }

    @ManyToOne
    @JoinColumn(name = "JmId", referencedColumnName = "jmId")
    public TJM getJm() {
        return jm;
    }

    public void setJm(TJM jm) {
        this.jm = jm;
    }

    /**
     * The producer is a TKontrahent joined through the column Producent.
     */
    @ManyToOne
    @JoinColumn(name = "Producent", referencedColumnName = "kontrId")
    public TKontrahent getProducent() {
        return producent;
    }

    public void setProducent(TKontrahent producent) {
        this.producent = producent;
    }

    public Short getStawka() {
        return stawka;
    }

    public void setStawka(Short stawka) {
        this.stawka = stawka;
    }

    public BigDecimal getCenaDet() {
        return cenaDet;
    }

    public void setCenaDet(BigDecimal cenaDet) {
        this.cenaDet = cenaDet;
    }

    public BigDecimal getCenaHurt() {
        return cenaHurt;
    }

    public void setCenaHurt(BigDecimal cenaHurt) {
        this.cenaHurt = cenaHurt;
    }

    public BigDecimal getCenaNoc() {
        return cenaNoc;
    }

    public void setCenaNoc(BigDecimal cenaNoc) {
        this.cenaNoc = cenaNoc;
    }

    @ALabel(formFieldLabel = "Cena ewidencyjna", viewColumnLabel = "Cena ew.")
    public BigDecimal getCenaEw() {
        return cenaEw;
    }

    public void setCenaEw(BigDecimal cenaEw) {
        this.cenaEw = cenaEw;
    }

    public Short getCentralny() {
        return centralny;
    }

    public void setCentralny(Short centralny) {
        this.centralny = centralny;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    public Short getTypTowaru() {
        return typTowaru;
    }

    public void setTypTowaru(Short typTowaru) {
        this.typTowaru = typTowaru;
    }

    public Short getSledzPartii() {
        return sledzPartii;
    }

    public void setSledzPartii(Short sledzPartii) {
        this.sledzPartii = sledzPartii;
    }

    public BigDecimal getIleWCalosci() {
        return ileWCalosci;
    }

    public void setIleWCalosci(BigDecimal ileWCalosci) {
        this.ileWCalosci = ileWCalosci;
    }

    /**
     * Inverse side of the relation: TDostawca.towar owns it, so changing only this list changes
     * nothing in the database. It loads lazily, the default for one-to-many, so getDostawcyCaption
     * touching it may trigger a load.
     */
    @OneToMany(mappedBy = "towar")
    public List<TDostawca> getDostawcy() {
        return dostawcy;
    }

    public void setDostawcy(List<TDostawca> dostawcy) {
        this.dostawcy = dostawcy;
    }

    /**
     * Not a column: this getter shows the Short aktywny as a TBoolean, while AJpql points
     * filtering and sorting at the stored aktywny through the expression ???.aktywny.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.aktywny", propertySorterExpression = "???.aktywny")
    @ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord jest aktywny")
    public TBoolean getAktywnyAsBoolean() {
        return (TBoolean) getEnumValue(TBoolean.values(), getAktywny());
    }

    public void setAktywnyAsBoolean(TBoolean v) {
        // Null clears the column; otherwise the constant's stored Short value is kept.
        setAktywny(v == null ? null : v.getValue());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.centralny", propertySorterExpression = "???.centralny")
    @ALabel(formFieldLabel = "Centralny", viewColumnLabel = "C", viewColumnTooltip = "Czy towar jest centralny")
    public TBoolean getCentralnyAsBoolean() {
        // Same conversion as aktywny, applied to the centralny flag.
        return (TBoolean) getEnumValue(TBoolean.values(), getCentralny());
    }

    public void setCentralnyAsBoolean(TBoolean v) {
        setCentralny(v == null ? null : v.getValue());
    }

    /** VAT rate in percent. */
    @Transient
    @AJpql(propertyFilterExpression = "???.stawka", propertySorterExpression = "???.stawka")
    @ALabel(formFieldLabel = "Stawka VAT", viewColumnLabel = "VAT %")
    public BigDecimal getStawkaVat() {
        // Converts the stored hundredths into a percentage with two decimals, rounded half up:
        // stawka 2300 gives 23.00, 800 gives 8.00 and 5 gives 0.05. A null, zero or negative rate
        // gives 0.
        return stawka == null || stawka <= 0 ? BigDecimal.ZERO : BigDecimal.valueOf(stawka).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    @Transient
    @ALabel(formFieldLabel = "Cena detaliczna brutto", viewColumnLabel = "Cena det.")
    public BigDecimal getCenaDetBrutto() {
        return brutto(cenaDet);
    }

    @Transient
    @ALabel(formFieldLabel = "Cena hurtowa brutto", viewColumnLabel = "Cena hurt.")
    public BigDecimal getCenaHurtBrutto() {
        return brutto(cenaHurt);
    }

    @Transient
    @ALabel(formFieldLabel = "Cena nocna brutto", viewColumnLabel = "Cena noc.")
    public BigDecimal getCenaNocBrutto() {
        return brutto(cenaNoc);
    }

    /**
     * Adds VAT to a net price. The VAT part is net × rate ÷ 100, rounded half up to two decimals,
     * and the sum is then set to two decimals as well. Example at stawka 2300: net 10.00 gives
     * 230.0000 ÷ 100 = 2.30, total 12.30; net 9.99 gives 229.7700 ÷ 100 = 2.2977 → 2.30, total
     * 12.29. At a zero rate the result is the net price itself at two decimals. A null net price
     * returns null, so that gross column stays empty.
     */
    private BigDecimal brutto(BigDecimal netto) {
        if (netto == null)
            return null;
        return netto.add(netto.multiply(getStawkaVat()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);
    }

    @Transient
    public String getCaption() {
        return getNazwa();
    }

    /** Names of the suppliers, separated by commas. */
    @Transient
    @ALabel(formFieldLabel = "Dostawcy", viewColumnLabel = "Dostawcy")
    public String getDostawcyCaption() {
        // A null list gives an empty string rather than null.
        if (dostawcy == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (TDostawca d : dostawcy) {
            // A supplier without a kontrahent is skipped, so entries A, (none), B give "A, B".
            if (d.getKontrahent() == null)
                continue;
            // The separator goes only before the second and later names, so the result never
            // starts or ends with a comma.
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(d.getKontrahent().getNazwa());
        }
        return sb.toString();
    }
}
