/*
 * Maps one line of a shop document, keyed by shop, document and line order, with quantities in and
 * out, price after discount, net value and stawka. Two read-only links, both reusing the key's
 * SklepId column, lead to the document and to the shop's product, and on from there to the central
 * product. The P_ constants are property paths for list filters and sorts. getIloscEfektywna gives
 * the net quantity in Java, and its JPQL expression gives it in queries.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Line of a shop document (table SklepPozDok).
 */
@Entity
@Table(name = "SklepPozDok")
public class TSklepPozDok extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Paths start at this entity: P_SKLEPID reads the key, and the others walk the links, e.g.
     * P_KONTRAHENT_SKROT goes line, document, shop contractor, central contractor, short name;
     * renaming any getter on the way breaks them.
     */
    public static final String P_SKLEPID = "primaryKey.sklepId";
    public static final String P_TOWID = "sklepTowar.towar.towId";
    public static final String P_TYDOK = "sklepDok.typDok";
    public static final String P_KONTRAHENT_SKROT = "sklepDok.sklepKontr.kontrahent.skrot";
    public static final String P_ILOSC_EFEKTYWNA = "iloscEfektywna";
    public static final String P_CENA_PO_RAB = "cenaPoRab";
    public static final String P_WARTOSC_NETTO = "netto";

    private TSklepPozDokPK primaryKey;
    private TSklepDok sklepDok;
    private TSklepTowar sklepTowar;
    private BigDecimal iloscPlus;
    private BigDecimal iloscMinus;
    private BigDecimal cenaPoRab;
    private BigDecimal netto;
    private Short stawka;

    @EmbeddedId
    public TSklepPozDokPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TSklepPozDokPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The document link and the product link both reuse SklepId from the key, which is why every
     * join column is read-only; setSklepDok and setSklepTowar change only the loaded object.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "SklepId", referencedColumnName = "sklepId", insertable = false, updatable = false),
        @JoinColumn(name = "SklepDokId", referencedColumnName = "sklepDokId", insertable = false, updatable = false) })
    public TSklepDok getSklepDok() {
        return sklepDok;
    }

    public void setSklepDok(TSklepDok sklepDok) {
        this.sklepDok = sklepDok;
    }

    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "SklepId", referencedColumnName = "sklepId", insertable = false, updatable = false),
        @JoinColumn(name = "SklepTowId", referencedColumnName = "sklepTowId", insertable = false, updatable = false) })
    public TSklepTowar getSklepTowar() {
        return sklepTowar;
    }

    public void setSklepTowar(TSklepTowar sklepTowar) {
        this.sklepTowar = sklepTowar;
    }

    public BigDecimal getIloscPlus() {
        return iloscPlus;
    }

    public void setIloscPlus(BigDecimal iloscPlus) {
        this.iloscPlus = iloscPlus;
    }

    public BigDecimal getIloscMinus() {
        return iloscMinus;
    }

    public void setIloscMinus(BigDecimal iloscMinus) {
        this.iloscMinus = iloscMinus;
    }

    @ALabel(formFieldLabel = "Cena", viewColumnLabel = "Cena")
    public BigDecimal getCenaPoRab() {
        return cenaPoRab;
    }

    public void setCenaPoRab(BigDecimal cenaPoRab) {
        this.cenaPoRab = cenaPoRab;
    }

    @ALabel(formFieldLabel = "Wartość netto", viewColumnLabel = "Wartość")
    public BigDecimal getNetto() {
        return netto;
    }

    public void setNetto(BigDecimal netto) {
        this.netto = netto;
    }

    public Short getStawka() {
        return stawka;
    }

    public void setStawka(Short stawka) {
        this.stawka = stawka;
    }

    /** Quantity in minus quantity out. */
    @Transient
    @AJpql(propertyFilterExpression = "(???.iloscPlus - ???.iloscMinus)", propertySorterExpression = "(???.iloscPlus - ???.iloscMinus)")
    @ALabel(formFieldLabel = "Ilość", viewColumnLabel = "Ilość")
    public BigDecimal getIloscEfektywna() {
        // A null iloscPlus counts as zero and a null iloscMinus is skipped: 5 and 2 give 3, null
        // and 2 give -2, and both null give 0. The JPQL expression follows SQL arithmetic instead,
        // where a null operand makes the result null.
        BigDecimal plus = iloscPlus == null ? BigDecimal.ZERO : iloscPlus;
        return iloscMinus == null ? plus : plus.subtract(iloscMinus);
    }
}
