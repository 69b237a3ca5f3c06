/*
 * Maps rows of the Asort table, a tree of assortment groups. Each group links to its parent
 * through parentAsId. The ATreeStructure annotation names the parent property and two named
 * queries: one lists the root ids and the other lists a node's child ids. Margin, wholesale
 * discount and night markup each pair a stored option code with a percent. The transient AsEnum
 * getters turn each code into TOpcja for forms and views, while filtering and sorting go to the
 * stored code.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Assortment group (table Asort), a tree: parentAsId is the parent group, null for a root; the
 * group's margin, wholesale discount and night markup, each its own or the default (TOpcja).
 */
@Entity
@Table(name = "Asort")
@ATreeStructure(parentIdProperty = TAsort.P_PARENT_AS_ID, rootIdsFilterClause = "", joinPropertyId = "",
        rootIdsQueryName = TAsort.NQ_FIND_ROOT_IDS, childrenIdsQueryName = TAsort.NQ_FIND_CHILDREN_IDS)
@NamedQueries({
    // Roots are the rows with no parent. Children are the rows whose parent equals positional
    // parameter 1. Both queries return ids only, sorted by group name.
    @NamedQuery(name = TAsort.NQ_FIND_ROOT_IDS, query = "SELECT a.asId FROM TAsort a WHERE a.parentAsId IS NULL ORDER BY a.nazwa"),
    @NamedQuery(name = TAsort.NQ_FIND_CHILDREN_IDS, query = "SELECT a.asId FROM TAsort a WHERE a.parentAsId = ?1 ORDER BY a.nazwa")
})
public class TAsort extends TEntity {
    private static final long serialVersionUID = 1L;

    // These constants are referenced from the class annotations, so renaming a query means
    // changing only its constant.
    public static final String NQ_FIND_ROOT_IDS = "TAsort.selectRootIds";
    public static final String NQ_FIND_CHILDREN_IDS = "TAsort.selectChildrenIds";
    // Must equal the name of the parentAsId property, since the tree annotation reads the parent
    // through this name.
    public static final String P_PARENT_AS_ID = "parentAsId";

    /** Whether a price option of the group is its own or the default one. */
    public static enum TOpcja implements TEntity.IEnumType {
        /**
         * Code 0 means the group uses the default value and code 1 means it has its own. These
         * codes are what the opcja* columns hold.
         */
        DOMYSLNA((short) 0, "Domyślna"),
        WLASNA((short) 1, "Własna");

        private final Short value;
        private final String name;

        private TOpcja(short value, String name) {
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

    // Primary key. The tree queries return values of this column.
    private Long asId;
    private String nazwa;
    // The parent group's asId. Null marks a root, as in the root query.
    private Long parentAsId;
    // opcjaMarzy says whether marza is the group's own margin. The same pairing holds for
    // opcjaRabatu with hurtRabat and opcjaNarzutu with nocNarzut.
    private Short opcjaMarzy;
    private BigDecimal marza;
    private Short opcjaRabatu;
    private BigDecimal hurtRabat;
    private Short opcjaNarzutu;
    private BigDecimal nocNarzut;

    // Labelled for both the form field and the view column.
    @Id
    @ALabel(formFieldLabel = "Id asortymentu", viewColumnLabel = "Id asortymentu")
    public Long getAsId() {
        return asId;
    }

    public void setAsId(Long asId) {
        this.asId = asId;
    }

    // ADescription marks the name as the text that describes the group.
    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Asortyment")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public Long getParentAsId() {
        return parentAsId;
    }

    public void setParentAsId(Long parentAsId) {
        this.parentAsId = parentAsId;
    }

    public Short getOpcjaMarzy() {
        return opcjaMarzy;
    }

    public void setOpcjaMarzy(Short opcjaMarzy) {
        this.opcjaMarzy = opcjaMarzy;
    }

    @ALabel(formFieldLabel = "Marża %", viewColumnLabel = "Marża %")
    public BigDecimal getMarza() {
        return marza;
    }

    public void setMarza(BigDecimal marza) {
        this.marza = marza;
    }

    public Short getOpcjaRabatu() {
        return opcjaRabatu;
    }

    public void setOpcjaRabatu(Short opcjaRabatu) {
        this.opcjaRabatu = opcjaRabatu;
    }

    @ALabel(formFieldLabel = "Rabat hurtowy %", viewColumnLabel = "Rabat hurt. %")
    public BigDecimal getHurtRabat() {
        return hurtRabat;
    }

    public void setHurtRabat(BigDecimal hurtRabat) {
        this.hurtRabat = hurtRabat;
    }

    public Short getOpcjaNarzutu() {
        return opcjaNarzutu;
    }

    public void setOpcjaNarzutu(Short opcjaNarzutu) {
        this.opcjaNarzutu = opcjaNarzutu;
    }

    @ALabel(formFieldLabel = "Narzut nocny %", viewColumnLabel = "Narzut noc. %")
    public BigDecimal getNocNarzut() {
        return nocNarzut;
    }

    public void setNocNarzut(BigDecimal nocNarzut) {
        this.nocNarzut = nocNarzut;
    }

    // @Transient keeps this getter out of the table mapping. AJpql points filtering and sorting at
    // the stored opcjaMarzy code, because the enum value exists only in Java.
    @Transient
    @AJpql(propertyFilterExpression = "???.opcjaMarzy", propertySorterExpression = "???.opcjaMarzy")
    @ALabel(formFieldLabel = "Opcja marży", viewColumnLabel = "Opcja marży")
    public TOpcja getOpcjaMarzyAsEnum() {
        // The stored Short is matched against the TOpcja codes by TEntity.getEnumValue. What an
        // unmatched or null code gives is decided there.
        return (TOpcja) getEnumValue(TOpcja.values(), getOpcjaMarzy());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.opcjaRabatu", propertySorterExpression = "???.opcjaRabatu")
    @ALabel(formFieldLabel = "Opcja rabatu", viewColumnLabel = "Opcja rabatu")
    public TOpcja getOpcjaRabatuAsEnum() {
        // Same mapping as the margin option, applied to the discount code.
        return (TOpcja) getEnumValue(TOpcja.values(), getOpcjaRabatu());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.opcjaNarzutu", propertySorterExpression = "???.opcjaNarzutu")
    @ALabel(formFieldLabel = "Opcja narzutu", viewColumnLabel = "Opcja narzutu")
    public TOpcja getOpcjaNarzutuAsEnum() {
        // Same mapping as the margin option, applied to the night markup code.
        return (TOpcja) getEnumValue(TOpcja.values(), getOpcjaNarzutu());
    }
}
