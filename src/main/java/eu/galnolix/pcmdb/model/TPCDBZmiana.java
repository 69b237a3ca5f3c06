/*
 * Maps a PCDBZmiana row keyed by a change id plus the handling application, so the same change can
 * be stored once for each TDotyczy value. The application, kind and status are kept as raw Short
 * columns. The three nested enums hold the allowed short codes and their Polish captions, and each
 * constant's getValue is the code written to the table. To store an enum, pass its getValue to the
 * matching Short setter.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Change in the ERP database that the applications must handle (table PCDBZmiana): what kind of
 * object changed (typ) and which one (obiektId); dotyczy says which applications handle it, status
 * how far it got.
 */
@Entity
@Table(name = "PCDBZmiana")
public class TPCDBZmiana extends TEntity {
    private static final long serialVersionUID = 1L;

    /** Which applications handle the change. */
    public static enum TDotyczy implements TEntity.IEnumType {
        /**
         * These short codes are what the database holds, so changing one leaves existing rows with
         * a code no constant carries; the stored value is the explicit code, not the ordinal.
         */
        WSPOLNE((short) 0, "Wspólne"),
        PCRAPORTY((short) 1, "PCRaporty");

        private final Short value;
        private final String name;

        private TDotyczy(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Returns the Polish caption, not the constant name, so valueOf(toString()) does not
            // give the constant back.
            return name;
        }
    }

    /**
     * NEW: just recorded; PCRAPORTY: a shared change handed on to PCRaporty; OBSLUZONA: handled;
     * BLAD: handling failed.
     */
    public static enum TStatus implements TEntity.IEnumType {
        /**
         * Codes 0 to 3 are written to the status column.
         */
        NEW((short) 0, "Nowa"),
        PCRAPORTY((short) 1, "Do obsłużenia przez PCRaporty"),
        OBSLUZONA((short) 2, "Obsłużona"),
        BLAD((short) 3, "Błąd");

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

    /** Kind of the changed object. */
    public static enum TTyp implements TEntity.IEnumType {
        /**
         * Codes start at 1 here, while TDotyczy and TStatus start at 0.
         */
        SKLEP((short) 1, "Sklep"),
        ASORTYMENT((short) 2, "Asortyment"),
        GRUPA_SKLEPOW((short) 3, "Grupa sklepów"),
        UZYTKOWNIK((short) 4, "Użytkownik");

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

    /**
     * Embedded id of the change; JPA needs it Serializable with equals and hashCode by value, and
     * the implicit public no-argument constructor lets JPA create it.
     */
    @Embeddable
    public static class TPCDBZmianaPK implements Serializable {
        private static final long serialVersionUID = 1L;
        private Long zmianaId;
        /**
         * Holds a TDotyczy code, so a change handled by two applications takes two rows with the
         * same zmianaId.
         */
        private Short dotyczy;

        public Long getZmianaId() {
            return zmianaId;
        }

        public void setZmianaId(Long zmianaId) {
            this.zmianaId = zmianaId;
        }

        public Short getDotyczy() {
            return dotyczy;
        }

        public void setDotyczy(Short dotyczy) {
            this.dotyczy = dotyczy;
        }

        @Override
        public boolean equals(Object o) {
            // Null or any object of another type fails the instanceof test and gives false;
            // otherwise both parts must match, with two nulls counting as equal.
            if (!(o instanceof TPCDBZmianaPK))
                return false;
            TPCDBZmianaPK k = (TPCDBZmianaPK) o;
            return java.util.Objects.equals(zmianaId, k.zmianaId) && java.util.Objects.equals(dotyczy, k.dotyczy);
        }

        @Override
        public int hashCode() {
            // Hashes the same two parts that equals compares, so equal keys always share a hash
            // code.
            return java.util.Objects.hash(zmianaId, dotyczy);
        }
    }

    private TPCDBZmianaPK primaryKey;
    private Short typ;
    private Long obiektId;
    /**
     * Holds a TStatus code.
     */
    private Short status;
    private Date data;
    private String komunikat;

    @EmbeddedId
    public TPCDBZmianaPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TPCDBZmianaPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    public Long getObiektId() {
        return obiektId;
    }

    public void setObiektId(Long obiektId) {
        this.obiektId = obiektId;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Stored with both the date and the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    /**
     * Declares a column of at most 255 characters.
     */
    @Column(length = 255)
    public String getKomunikat() {
        return komunikat;
    }

    public void setKomunikat(String komunikat) {
        this.komunikat = komunikat;
    }
}
