/*
 * Maps a Parametr row keyed by parId and offers it as a select item captioned by its name. The
 * kind is stored as a raw Short code, and getTypParAsEnum turns it into a TypPar constant for code
 * that branches on the kind. wartMin and wartMax are plain nullable integers, and nothing in this
 * class checks them against each other.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Product parameter (table Parametr).
 */
@Entity
@Table(name = "Parametr")
public class TParametr extends TEntity implements TSimpleUtil.IItem {
    private static final long serialVersionUID = 1L;

    /** Kind of parameter: a list of values, a number in a range, or yes/no. */
    public static enum TypPar implements TEntity.IEnumType {
        /**
         * Codes 1 to 3 are the values stored in typPar; the Polish captions are what toString
         * shows.
         */
        LISTA((short) 1, "Lista wartości"),
        ZAKRES((short) 2, "Zakres liczbowy"),
        LOGICZNY((short) 3, "Tak/Nie");

        private final Short value;
        /**
         * Caption returned by toString; the constant name itself is never stored.
         */
        private final String name;

        private TypPar(short value, String name) {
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

    private Long parId;
    private String nazwa;
    private Short typPar;
    private Integer wartMin;
    private Integer wartMax;

    @Id
    public Long getParId() {
        return parId;
    }

    public void setParId(Long parId) {
        this.parId = parId;
    }

    @ADescription
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public Short getTypPar() {
        return typPar;
    }

    public void setTypPar(Short typPar) {
        this.typPar = typPar;
    }

    public Integer getWartMin() {
        return wartMin;
    }

    public void setWartMin(Integer wartMin) {
        this.wartMin = wartMin;
    }

    public Integer getWartMax() {
        return wartMax;
    }

    public void setWartMax(Integer wartMax) {
        this.wartMax = wartMax;
    }

    @Transient
    public TypPar getTypParAsEnum() {
        // Passes every TypPar constant and the stored code to the inherited getEnumValue and casts
        // the answer; @Transient keeps JPA from mapping this getter as a column.
        return (TypPar) getEnumValue(TypPar.values(), getTypPar());
    }

    @Override
    @Transient
    public String getCaption() {
        // The caption in select lists is the parameter name.
        return getNazwa();
    }
}
