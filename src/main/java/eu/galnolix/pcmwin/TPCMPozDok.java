/*
 * Holds the values a loader books for one document line, as a set of netto/brutto pairs plus a
 * quantity that callers fill in through the setters. Nothing links the values to each other: no
 * field is derived from another, and every setter just stores what it is given.
 */
package eu.galnolix.pcmwin;

import java.math.BigDecimal;

/**
 * Values of one document line as the warehouse loaders book them: quantity, sales value, sales
 * value at purchase prices and discount. Every value starts at zero.
 */
public class TPCMPozDok {

    private BigDecimal ilosc = BigDecimal.ZERO;
    private BigDecimal wartoscNetto = BigDecimal.ZERO;
    private BigDecimal wartoscBrutto = BigDecimal.ZERO;
    private BigDecimal wartSprzedWCenieZakNetto = BigDecimal.ZERO;
    private BigDecimal wartSprzedWCenieZakBrutto = BigDecimal.ZERO;
    private BigDecimal rabatNetto = BigDecimal.ZERO;
    private BigDecimal rabatBrutto = BigDecimal.ZERO;

    public BigDecimal getIlosc() {
        return ilosc;
    }

    /**
     * The value is stored as given, null included, so the zero start only holds until a setter is
     * called.
     */
    public void setIlosc(BigDecimal ilosc) {
        this.ilosc = ilosc;
    }

    public BigDecimal getWartoscNetto() {
        return wartoscNetto;
    }

    public void setWartoscNetto(BigDecimal wartoscNetto) {
        this.wartoscNetto = wartoscNetto;
    }

    public BigDecimal getWartoscBrutto() {
        return wartoscBrutto;
    }

    public void setWartoscBrutto(BigDecimal wartoscBrutto) {
        this.wartoscBrutto = wartoscBrutto;
    }

    public BigDecimal getWartSprzedWCenieZakNetto() {
        return wartSprzedWCenieZakNetto;
    }

    /**
     * Paired with the brutto setter below; the two are set independently, so a caller must keep
     * them consistent.
     */
    public void setWartSprzedWCenieZakNetto(BigDecimal wartSprzedWCenieZakNetto) {
        this.wartSprzedWCenieZakNetto = wartSprzedWCenieZakNetto;
    }

    public BigDecimal getWartSprzedWCenieZakBrutto() {
        return wartSprzedWCenieZakBrutto;
    }

    public void setWartSprzedWCenieZakBrutto(BigDecimal wartSprzedWCenieZakBrutto) {
        this.wartSprzedWCenieZakBrutto = wartSprzedWCenieZakBrutto;
    }

    public BigDecimal getRabatNetto() {
        return rabatNetto;
    }

    /**
     * The discount pair has no link to the sales values above; whatever the caller passes is kept
     * as is.
     */
    public void setRabatNetto(BigDecimal rabatNetto) {
        this.rabatNetto = rabatNetto;
    }

    public BigDecimal getRabatBrutto() {
        return rabatBrutto;
    }

    public void setRabatBrutto(BigDecimal rabatBrutto) {
        this.rabatBrutto = rabatBrutto;
    }
}
