/*
 * Maps a contractor parameter with its name, position and required flag. Its values, the
 * TKthParWartosc rows, point back to it through KthParId, but no collection of them is mapped on
 * this side.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Contractor parameter (table KthParam); for shops a way of grouping them (its values are the
 * shop groups).
 */
@Entity
@Table(name = "KthParam")
public class TKthParam extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long kthParId;
    private String nazwa;
    private Integer kolejnosc;
    private Short wymagany;

    /**
     * This id is the target of TKthParWartosc's KthParId join and is assigned, not generated.
     */
    @Id
    public Long getKthParId() {
        return kthParId;
    }

    public void setKthParId(Long kthParId) {
        this.kthParId = kthParId;
    }

    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Grupa")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    /**
     * Holds a position value, stored as a nullable Integer.
     */
    public Integer getKolejnosc() {
        return kolejnosc;
    }

    public void setKolejnosc(Integer kolejnosc) {
        this.kolejnosc = kolejnosc;
    }

    /**
     * The required flag is stored as a raw Short and, unlike the contractor flags, has no TBoolean
     * view.
     */
    public Short getWymagany() {
        return wymagany;
    }

    public void setWymagany(Short wymagany) {
        this.wymagany = wymagany;
    }
}
