/*
 * Declares one row of the sales summary as read/write property pairs: BigDecimal values for sales,
 * baskets, margins, stock values, quantity and VAT, plus a Long cashier id. The nested TypPoz enum
 * lists the two row kinds together with their stored short codes.
 */
package eu.galnolix.pcraporty.reports.zbzestsp.data;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

/**
 * Interfejs definiujący strukturę pozycji wykorzystywanej w zestawieniu sprzedaży
 */
public interface IZbZestSpPozData {

    /**
     * Implements TEntity.IEnumType so that a stored Short code can be matched back to a constant.
     * The other report classes in this package use TEntity.getEnumValue for that lookup.
     */
    public static enum TypPoz implements TEntity.IEnumType {

        /**
         * The codes are not sequential: SPRZEDAZ is 4 and ZWROT is 1. The stored code is therefore
         * the result of getValue(), not the constant's ordinal().
         */
        SPRZEDAZ((short) 4, "Sprzedaz"), ZWROT((short) 1, "Zwrot"), ;

        private short value;

        private String stringValue;

        private TypPoz(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        /**
         * Boxes the primitive field to Short, so the result is never null.
         */
        public Short getValue() {
            return value;
        }

        /**
         * Returns the display text instead of the constant name, so SPRZEDAZ prints as "Sprzedaz".
         */
        public String toString() {
            return stringValue;
        }
    }

    public BigDecimal getSpWCenZak();

    public void setSpWCenZak(BigDecimal spWCenZak);

    public BigDecimal getSrLiczbaTowNaKosz();

    public void setSrLiczbaTowNaKosz(BigDecimal srLiczbaTowNaKosz);

    public BigDecimal getSpNetto();

    public void setSpNetto(BigDecimal spNetto);

    public BigDecimal getSpBrutto();

    public void setSpBrutto(BigDecimal spBrutto);

    public BigDecimal getIlKosz();

    public void setIlKosz(BigDecimal ilKosz);

    public BigDecimal getIlPoz();

    public void setIlPoz(BigDecimal ilPoz);

    public BigDecimal getSrKoszBrutto();

    public void setSrKoszBrutto(BigDecimal srKoszBrutto);

    public BigDecimal getMarzaNetto();

    public void setMarzaNetto(BigDecimal marzaNetto);

    public BigDecimal getMarzaBrutto();

    public void setMarzaBrutto(BigDecimal marzaBrutto);

    public BigDecimal getMarzaNettoProcWStu();

    public void setMarzaNettoProcWStu(BigDecimal marzaNettoProcWStu);

    public BigDecimal getMarzaNettoProcOdStu();

    public void setMarzaNettoProcOdStu(BigDecimal marzaNettoProcOdStu);

    public BigDecimal getMarzaBruttoProcWStu();

    public void setMarzaBruttoProcWStu(BigDecimal marzaBruttoProcWStu);

    public BigDecimal getMarzaBruttoProcOdStu();

    public void setMarzaBruttoProcOdStu(BigDecimal marzaBruttoProcOdStu);

    public BigDecimal getMarzaNaKoszNetto();

    public void setMarzaNaKoszNetto(BigDecimal marzaNaKoszNetto);

    public BigDecimal getMarzaNaKoszBrutto();

    public void setMarzaNaKoszBrutto(BigDecimal marzaNaKoszBrutto);

    public BigDecimal getWartMagNetto();

    public void setWartMagNetto(BigDecimal wartMagNetto);

    public BigDecimal getWartMagDetNetto();

    public void setWartMagDetNetto(BigDecimal wartMagDetNetto);

    public BigDecimal getWartMagDetBrutto();

    public void setWartMagDetBrutto(BigDecimal wartMagDetBrutto);

    public BigDecimal getIlosc();

    public void setIlosc(BigDecimal ilosc);

    public BigDecimal getWartSpVat();

    public void setWartSpVat(BigDecimal wartSpVat);

    public BigDecimal getWartZakVat();

    public void setWartZakVat(BigDecimal wartZakVat);

    /**
     * The cashier id is the only property that is not a BigDecimal, and as a boxed Long it can
     * hold null.
     */
    public void setKasjerId(Long kasjerId);

    public Long getKasjerId();
}
