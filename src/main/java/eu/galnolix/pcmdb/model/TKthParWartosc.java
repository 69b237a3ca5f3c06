/*
 * Maps one value of a contractor parameter, used as a shop group, linked to its TKthParam and
 * carrying a kolejnosc position. It also implements TSimpleUtil.IItem, exposing its text and id
 * through transient getters so it can be passed to code that works with that interface.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Value of a contractor parameter (table KthParWartosc): a shop group.
 */
@Entity
@Table(name = "KthParWartosc")
public class TKthParWartosc extends TEntity implements TSimpleUtil.IItem {
    private static final long serialVersionUID = 1L;

    private Long kpwId;
    private TKthParam param;
    private String tekst;
    private Integer kolejnosc;

    /**
     * The column name KPWId is set explicitly, and TCentralaUprGrupaSklepow joins its GrupaId to
     * this id.
     */
    @Id
    @Column(name = "KPWId")
    public Long getKpwId() {
        return kpwId;
    }

    public void setKpwId(Long kpwId) {
        this.kpwId = kpwId;
    }

    /**
     * Unlike the key-backed joins in the right entities, this join is insertable and updatable, so
     * setParam changes KthParId when the entity is saved.
     */
    @ManyToOne
    @JoinColumn(name = "KthParId", referencedColumnName = "kthParId")
    public TKthParam getParam() {
        return param;
    }

    public void setParam(TKthParam param) {
        this.param = param;
    }

    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Grupa sklepów")
    public String getTekst() {
        return tekst;
    }

    public void setTekst(String tekst) {
        this.tekst = tekst;
    }

    public Integer getKolejnosc() {
        return kolejnosc;
    }

    public void setKolejnosc(Integer kolejnosc) {
        this.kolejnosc = kolejnosc;
    }

    /**
     * Transient, so the interface getter does not become a mapped column; the caption is the group
     * text.
     */
    @Override
    @Transient
    public String getCaption() {
        return getTekst();
    }

    /**
     * Returns kpwId as the item id, and is likewise kept out of the mapping.
     */
    @Override
    @Transient
    public Long getId() {
        return getKpwId();
    }
}
