/*
 * Accumulates seven BigDecimal totals for one item, a quantity plus six money amounts, together
 * with two flags. zmiana is raised by every setter, every add method and clear, while nowy is
 * raised only by the constructor. Callers either overwrite a total with a setter or fold in
 * increments with an add method. The add methods round HALF_UP once the scale grows past three
 * places for the quantity and four for the money fields. isAllValueZeros finds items whose totals
 * are all numerically zero, and setZmiana and setNowy let the caller lower the flags after
 * handling them.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class THDStateItem {

    /**
     * Each total starts as BigDecimal.ZERO. The setters accept any value, including null, and a
     * null total makes isAllValueZeros and the matching add method throw NullPointerException.
     */
    private BigDecimal ilosc;
    private BigDecimal zakupNetto;
    private BigDecimal zakupBrutto;
    private BigDecimal sprzedazNetto;
    private BigDecimal sprzedazBrutto;
    private BigDecimal sprzedazPoRabNetto;
    private BigDecimal sprzedazPoRabBrutto;

    /**
     * Package-private, so classes in the same package can read and write both flags without the
     * accessors.
     */
    boolean nowy;
    boolean zmiana;

    /**
     * clear() sets zmiana to true, so a fresh item counts as both new and changed.
     */
    public THDStateItem() {
        clear();
        nowy = true;
    }

    /**
     * Leaves nowy untouched, so clearing an existing item does not make it new again; zmiana is
     * still raised.
     */
    public void clear() {
        ilosc = BigDecimal.ZERO;
        zakupNetto = BigDecimal.ZERO;
        zakupBrutto = BigDecimal.ZERO;
        sprzedazNetto = BigDecimal.ZERO;
        sprzedazBrutto = BigDecimal.ZERO;
        sprzedazPoRabNetto = BigDecimal.ZERO;
        sprzedazPoRabBrutto = BigDecimal.ZERO;

        zmiana = true;
    }

    /**
     * compareTo ignores scale, so 0, 0.000 and 0.0000 all count as zero here, whereas equals would
     * treat them as different.
     */
    public boolean isAllValueZeros() {
        if (ilosc.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (zakupNetto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (zakupBrutto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (sprzedazNetto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (sprzedazBrutto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (sprzedazPoRabNetto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        if (sprzedazPoRabBrutto.compareTo(BigDecimal.ZERO) != 0) {
            return false;
        }

        return true;
    }

    public BigDecimal getIlosc() {
        return ilosc;
    }

    public void setIlosc(BigDecimal ilosc) {
        this.ilosc = ilosc;
        zmiana = true;
    }

    public void addIlosc(BigDecimal ilosc) {
        this.ilosc = this.ilosc.add(ilosc);

        // Rounding only starts past three places: 1.2345 added to zero has scale 4 and becomes
        // 1.235, while 1.23 is kept as is. The cap is applied to the sum, so repeated increments
        // with many places cannot make the scale keep growing.
        if (this.ilosc.scale() > 3) {
            this.ilosc = this.ilosc.setScale(3, RoundingMode.HALF_UP);
        }

        zmiana = true;
    }

    public BigDecimal getZakupNetto() {
        return zakupNetto;
    }

    public void setZakupNetto(BigDecimal zakupNetto) {
        this.zakupNetto = zakupNetto;
        zmiana = true;
    }

    public void addZakupNetto(BigDecimal zakupNetto) {
        this.zakupNetto = this.zakupNetto.add(zakupNetto);

        // Money totals are capped at four places, so 0.12345 becomes 0.1235; the same rule repeats
        // in the other money add methods.
        if (this.zakupNetto.scale() > 4) {
            this.zakupNetto = this.zakupNetto.setScale(4, RoundingMode.HALF_UP);
        }

        zmiana = true;
    }

    public BigDecimal getZakupBrutto() {
        return zakupBrutto;
    }

    public void setZakupBrutto(BigDecimal zakupBrutto) {
        this.zakupBrutto = zakupBrutto;
        zmiana = true;
    }

    public void addZakupBrutto(BigDecimal zakupBrutto) {
        this.zakupBrutto = this.zakupBrutto.add(zakupBrutto);

        if (this.zakupBrutto.scale() > 4) {
            this.zakupBrutto = this.zakupBrutto.setScale(4, RoundingMode.HALF_UP);
        }
        zmiana = true;
    }

    public BigDecimal getSprzedazNetto() {
        return sprzedazNetto;
    }

    public void setSprzedazNetto(BigDecimal sprzedazNetto) {
        this.sprzedazNetto = sprzedazNetto;
        zmiana = true;
    }

    public void addSprzedazNetto(BigDecimal sprzedazNetto) {
        this.sprzedazNetto = this.sprzedazNetto.add(sprzedazNetto);

        if (this.sprzedazNetto.scale() > 4) {
            this.sprzedazNetto = this.sprzedazNetto.setScale(4, RoundingMode.HALF_UP);
        }
        zmiana = true;
    }

    public BigDecimal getSprzedazBrutto() {
        return sprzedazBrutto;
    }

    public void setSprzedazBrutto(BigDecimal sprzedazBrutto) {
        this.sprzedazBrutto = sprzedazBrutto;
        zmiana = true;
    }

    public void addSprzedazBrutto(BigDecimal sprzedazBrutto) {
        this.sprzedazBrutto = this.sprzedazBrutto.add(sprzedazBrutto);

        if (this.sprzedazBrutto.scale() > 4) {
            this.sprzedazBrutto = this.sprzedazBrutto.setScale(4, RoundingMode.HALF_UP);
        }

        zmiana = true;
    }

    public BigDecimal getSprzedazPoRabNetto() {
        return sprzedazPoRabNetto;
    }

    public void setSprzedazPoRabNetto(BigDecimal sprzedazPoRabNetto) {
        this.sprzedazPoRabNetto = sprzedazPoRabNetto;
        zmiana = true;
    }

    public void addSprzedazPoRabNetto(BigDecimal sprzedazPoRabNetto) {
        this.sprzedazPoRabNetto = this.sprzedazPoRabNetto.add(sprzedazPoRabNetto);

        if (this.sprzedazPoRabNetto.scale() > 4) {
            this.sprzedazPoRabNetto = this.sprzedazPoRabNetto.setScale(4, RoundingMode.HALF_UP);
        }

        zmiana = true;
    }

    public BigDecimal getSprzedazPoRabBrutto() {
        return sprzedazPoRabBrutto;
    }

    public void setSprzedazPoRabBrutto(BigDecimal sprzedazPoRabBrutto) {
        this.sprzedazPoRabBrutto = sprzedazPoRabBrutto;
        zmiana = true;
    }

    public void addSprzedazPoRabBrutto(BigDecimal sprzedazPoRabBrutto) {
        this.sprzedazPoRabBrutto = this.sprzedazPoRabBrutto.add(sprzedazPoRabBrutto);

        if (this.sprzedazPoRabBrutto.scale() > 4) {
            this.sprzedazPoRabBrutto = this.sprzedazPoRabBrutto.setScale(4, RoundingMode.HALF_UP);
        }

        zmiana = true;
    }

    /**
     * The flag setters are the only writers that do not raise zmiana, so callers can reset it
     * after handling an item without raising it again.
     */
    public void setZmiana(boolean zmiana) {
        this.zmiana = zmiana;
    }

    public boolean getZmiana() {
        return zmiana;
    }

    public void setNowy(boolean nowy) {
        this.nowy = nowy;
    }

    public boolean getNowy() {
        return nowy;
    }
}
