/*
 * Maps a ParWartosc row keyed by parameter id and value number, and offers it to select lists
 * through TSimpleUtil.IItem: getId gives the value number and getCaption the text.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Value of a list parameter (table ParWartosc): its number and text.
 */
@Entity
@Table(name = "ParWartosc")
public class TParWartosc extends TEntity implements TSimpleUtil.IItem {
    private static final long serialVersionUID = 1L;

    private TParWartoscPK primaryKey;
    private String tekst;
    private Integer kolejnoscListy;

    @EmbeddedId
    public TParWartoscPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TParWartoscPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    @ADescription
    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public Integer getKolejnoscListy() {
        return kolejnoscListy;
    }

    public void setKolejnoscListy(Integer kolejnoscListy) {
        this.kolejnoscListy = kolejnoscListy;
    }

    /** As an item of a select: the value's number (unique within its parameter). */
    @Override
    @Transient
    public Integer getId() {
        // A null key gives null instead of an exception; parId is left out, so values of different
        // parameters can share an id, and one select should hold the values of a single parameter.
        return primaryKey == null ? null : primaryKey.getWartosc();
    }

    @Override
    @Transient
    public String getCaption() {
        return getTekst();
    }
}
