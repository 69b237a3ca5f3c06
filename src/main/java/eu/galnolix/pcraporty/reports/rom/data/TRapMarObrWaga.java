/*
 * Holds one day's weight in a store plan's calendar, keyed by plan id and day through the embedded
 * TRapMarObrWagaPK. The date lives only in that key, so the date accessors read and write the key.
 * The plan link is read-only, and setPlan copies the plan's id into the key. clone gives a copy
 * its own key so it can be saved under another plan without changing this one.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Waga dnia handlowego planu (kalendarz planu sklepu): 0 - dzien wolny, 1 - zwykly dzien.
 * Wagi okresu wyznaczaja uplyw czasu raportu realizacji.
 */
@Entity
@Table(name = "RapMarObrWaga")
public class TRapMarObrWaga extends TEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Created eagerly so the constructor, setData and setPlan can write into the key before any
     * setPrimaryKey call.
     */
    private TRapMarObrWagaPK primaryKey = new TRapMarObrWagaPK();
    private TRapMarObrPlan plan;
    private BigDecimal wartosc;

    public TRapMarObrWaga() {
    }

    public TRapMarObrWaga(BigDecimal wartosc, Date data) {
        this.wartosc = wartosc;
        primaryKey.setData(data);
    }

    @EmbeddedId
    public TRapMarObrWagaPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TRapMarObrWagaPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The join column is neither inserted nor updated, so the saved plan id comes from the key;
     * setting only this reference does not change which plan a row is stored under.
     */
    @ManyToOne
    @JoinColumn(name = "planId", referencedColumnName = "rapMarObrPlanId", insertable = false, updatable = false)
    public TRapMarObrPlan getPlan() {
        return plan;
    }

    /**
     * Ustawia plan i jego id w kluczu.
     */
    public void setPlan(TRapMarObrPlan plan) {
        this.plan = plan;
        // A plan with no id yet leaves the key's planId as it was, so the key must get its id once
        // the plan has one.
        if (plan != null && plan.getRapMarObrPlanId() != null) {
            primaryKey.setPlanId(plan.getRapMarObrPlanId());
        }
    }

    /**
     * Not a column of its own: the date is mapped through the embedded key.
     */
    @Transient
    public Date getData() {
        return primaryKey.getData();
    }

    public void setData(Date data) {
        primaryKey.setData(data);
    }

    public BigDecimal getWartosc() {
        return wartosc;
    }

    public void setWartosc(BigDecimal wartosc) {
        this.wartosc = wartosc;
    }

    /**
     * Kopia z wlasnym kluczem, do zapisania tej samej wagi dla innego planu.
     */
    @Override
    public TRapMarObrWaga clone() {
        try {
            TRapMarObrWaga copy = (TRapMarObrWaga) super.clone();
            // super.clone alone would share one key object between both copies, so setting the
            // copy's plan id would also change the original; the plan reference itself stays
            // shared.
            copy.primaryKey = new TRapMarObrWagaPK(primaryKey.getPlanId(), primaryKey.getData());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
