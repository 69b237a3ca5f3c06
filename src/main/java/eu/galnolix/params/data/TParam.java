/*
 * Maps one application parameter, keyed by an embedded key of group and name, to a text value and
 * a binary value. getBinaryValue and setBinaryValue convert between an arbitrary object and the
 * bytes in wartoscBin through Java serialization. getParamEnum maps the key to a known parameter
 * constant. Both derived accessors are @Transient, so they add no columns.
 */
package eu.galnolix.params.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil.TParamEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Parametr aplikacji zapisany w bazie (tabela RapParam): wartość tekstowa (Wartosc)
 * albo zserializowany obiekt, np. kolekcja identyfikatorów (WartoscBin).
 */
@Entity
@Table(name = "RapParam")
public class TParam extends TEntity {
    private static final long serialVersionUID = 1L;

    private TParamPK primaryKey;
    private String opis;
    private String wartosc;
    private byte[] wartoscBin;

    /**
     * JPA needs this no-argument constructor to instantiate rows.
     */
    public TParam() {
    }

    public TParam(TParamPK primaryKey, String opis, String wartosc) {
        this.primaryKey = primaryKey;
        this.opis = opis;
        this.wartosc = wartosc;
    }

    @EmbeddedId
    public TParamPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TParamPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Column(name = "Opis")
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    @Column(name = "Wartosc")
    public String getWartosc() {
        return wartosc;
    }

    public void setWartosc(String wartosc) {
        this.wartosc = wartosc;
    }

    @Lob
    @Column(name = "WartoscBin")
    public byte[] getWartoscBin() {
        return wartoscBin;
    }

    public void setWartoscBin(byte[] wartoscBin) {
        this.wartoscBin = wartoscBin;
    }

    /** Parametr znany aplikacji albo null. */
    @Transient
    public TParamEnum getParamEnum() {
        // Computed from the current key on every call, so changing the key changes the result.
        return TParamEnum.fromParamPK(primaryKey);
    }

    /** Odczytuje obiekt zapisany w WartoscBin (null gdy brak). */
    @Transient
    public Object getBinaryValue() {
        // Null and zero-length bytes both read as no value, so an empty column behaves like null.
        if (wartoscBin == null || wartoscBin.length == 0)
            return null;
        // Any read failure, such as corrupt bytes or a missing class, is rethrown unchecked with
        // the key in the message.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(wartoscBin))) {
            return in.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("Nie można odczytać wartości parametru " + primaryKey, e);
        }
    }

    public void setBinaryValue(Object value) {
        if (value == null) {
            // Null clears the column instead of serializing a null reference.
            wartoscBin = null;
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The value must be Serializable; otherwise writeObject fails, the exception is rethrown
        // as IllegalStateException and wartoscBin stays unchanged.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (Exception e) {
            throw new IllegalStateException("Nie można zapisać wartości parametru " + primaryKey, e);
        }
        // The bytes are taken after try-with-resources has closed the stream, so all serialized
        // data has been flushed.
        wartoscBin = bytes.toByteArray();
    }
}
