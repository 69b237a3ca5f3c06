/*
 * Maps rows of the Cennik table: a price list with a name and a number, three Short codes (kind,
 * state, which prices it changes), and two date ranges, one for sale prices and one for purchase
 * prices. Each code has an enum whose values are the stored codes and whose toString is the label
 * shown to users. The transient AsEnum getters convert the stored codes for forms and views, and
 * AJpql sends filtering and sorting to the code columns.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Price list (table Cennik); promotions are price lists of typ PROMOCJA.
 */
@Entity
@Table(name = "Cennik")
public class TCennik extends TEntity {
    private static final long serialVersionUID = 1L;

    /** Kind of price list (Cennik.Typ). */
    public static enum TTyp implements TEntity.IEnumType {
        /**
         * Codes start at 1: 1 is a basic price list and 2 is a promotion.
         */
        PODSTAWOWY((short) 1, "Podstawowy"),
        PROMOCJA((short) 2, "Promocja");

        private final Short value;
        private final String name;

        private TTyp(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** State of a price list (Cennik.Status). */
    public static enum TStatus implements TEntity.IEnumType {
        /**
         * Codes 1 to 4 follow the order listed here. Any status check must compare against these
         * stored values, not against the enum's ordinal.
         */
        NOWY((short) 1, "Nowy"),
        ZATWIERDZONY((short) 2, "Zatwierdzony"),
        AKTYWNY((short) 3, "Aktywny"),
        ZAKONCZONY((short) 4, "Zakończony");

        private final Short value;
        private final String name;

        private TStatus(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Prices a price list changes (Cennik.TypHzc). */
    public static enum TTypHzc implements TEntity.IEnumType {
        /**
         * Code 3 covers both kinds of price, so code that asks whether a list changes sale prices
         * must accept both 1 and 3.
         */
        CENY_SPRZEDAZY((short) 1, "Ceny sprzedaży"),
        CENY_ZAKUPU((short) 2, "Ceny zakupu"),
        CENY_OBIE((short) 3, "Ceny sprzedaży i zakupu");

        private final Short value;
        private final String name;

        private TTypHzc(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Primary key of Cennik.
     */
    private Long cennikId;
    private String nazwa;
    private String numer;
    /**
     * Raw codes from the table. Use the AsEnum getters to get the matching enum.
     */
    private Short typ;
    private Short status;
    private Short typHzc;
    /**
     * The sale-price range is held by the CenySp pair, and the purchase-price range by the CenaZak
     * pair.
     */
    private Date dataPoczCenySp;
    private Date dataKoncCenySp;
    private Date dataPoczCenaZak;
    private Date dataKoncCenaZak;

    /**
     * Id property mapped as the entity key.
     */
    @Id
    public Long getCennikId() {
        return cennikId;
    }

    public void setCennikId(Long cennikId) {
        this.cennikId = cennikId;
    }

    /**
     * ADescription marks the name as the text that describes a price list.
     */
    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    @ALabel(formFieldLabel = "Numer", viewColumnLabel = "Numer")
    public String getNumer() {
        return numer;
    }

    public void setNumer(String numer) {
        this.numer = numer;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Short getTypHzc() {
        return typHzc;
    }

    public void setTypHzc(Short typHzc) {
        this.typHzc = typHzc;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date, so a range can start or end partway
     * through a day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataPoczCenySp() {
        return dataPoczCenySp;
    }

    public void setDataPoczCenySp(Date dataPoczCenySp) {
        this.dataPoczCenySp = dataPoczCenySp;
    }

    /**
     * End of the sale-price range. Same TIMESTAMP mapping as its start.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataKoncCenySp() {
        return dataKoncCenySp;
    }

    public void setDataKoncCenySp(Date dataKoncCenySp) {
        this.dataKoncCenySp = dataKoncCenySp;
    }

    /**
     * Start of the purchase-price range, kept apart from the sale-price range so the two can
     * differ.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataPoczCenaZak() {
        return dataPoczCenaZak;
    }

    public void setDataPoczCenaZak(Date dataPoczCenaZak) {
        this.dataPoczCenaZak = dataPoczCenaZak;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataKoncCenaZak() {
        return dataKoncCenaZak;
    }

    public void setDataKoncCenaZak(Date dataKoncCenaZak) {
        this.dataKoncCenaZak = dataKoncCenaZak;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.typ", propertySorterExpression = "???.typ")
    @ALabel(formFieldLabel = "Typ", viewColumnLabel = "Typ")
    public TTyp getTypAsEnum() {
        // TEntity.getEnumValue matches the code against the TTyp values.
        return (TTyp) getEnumValue(TTyp.values(), getTyp());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.status", propertySorterExpression = "???.status")
    @ALabel(formFieldLabel = "Status", viewColumnLabel = "Status")
    public TStatus getStatusAsEnum() {
        // Converts the stored status code to TStatus in the same way.
        return (TStatus) getEnumValue(TStatus.values(), getStatus());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.typHzc", propertySorterExpression = "???.typHzc")
    @ALabel(formFieldLabel = "Rodzaj cen", viewColumnLabel = "Rodzaj cen")
    public TTypHzc getTypHzcAsEnum() {
        // Converts the stored TypHzc code to TTypHzc in the same way.
        return (TTypHzc) getEnumValue(TTypHzc.values(), getTypHzc());
    }
}
