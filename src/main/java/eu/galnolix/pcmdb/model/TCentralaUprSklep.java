/*
 * Maps a user's right to a single shop, keyed by TCentralaUprSklepPK, with typ holding the right
 * as a Short. Forms and views see typ through transient TTypUprawnien properties, including a
 * second pair that shares the same column, and through a theme icon derived from the enum. The
 * property-name constants let callers refer to the icon and enum properties by string.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Right of a user to a shop (table CennikUprSklep); typ as TCentralaUprawnienia.TTypUprawnien.
 */
@Entity
@Table(name = "CennikUprSklep")
public class TCentralaUprSklep extends TEntity {
    private static final long serialVersionUID = 1L;

    /**
     * These are the bean property names of getIcon and getTypAsEnum for code that binds by name.
     * They must be kept in step if those getters are renamed.
     */
    public static final String P_ICON = "icon";
    public static final String P_TYP_AS_ENUM = "typAsEnum";

    private TCentralaUprSklepPK centralaUprSklepPK;
    private TSklep sklep;
    private TUzytkownik uzytkownik;
    private Short typ;

    @EmbeddedId
    public TCentralaUprSklepPK getCentralaUprSklepPK() {
        return centralaUprSklepPK;
    }

    public void setCentralaUprSklepPK(TCentralaUprSklepPK centralaUprSklepPK) {
        this.centralaUprSklepPK = centralaUprSklepPK;
    }

    /**
     * SklepId is joined to the shop's kontrId and is written only through the key.
     */
    @ManyToOne
    @JoinColumn(name = "SklepId", referencedColumnName = "kontrId", insertable = false, updatable = false)
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * UzId likewise comes from the key, so this reference is read-only.
     */
    @ManyToOne
    @JoinColumn(name = "UzId", referencedColumnName = "uzId", insertable = false, updatable = false)
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    public Short getTyp() {
        return typ;
    }

    public void setTyp(Short typ) {
        this.typ = typ;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.typ", propertySorterExpression = "???.typ")
    @ALabel(formFieldLabel = "Uprawnienia", viewColumnLabel = "Uprawnienia")
    public TCentralaUprawnienia.TTypUprawnien getTypAsEnum() {
        // Translates typ with the inherited getEnumValue. The AJpql expressions redirect filtering
        // and sorting to typ because this property has no column.
        return (TCentralaUprawnienia.TTypUprawnien) getEnumValue(TCentralaUprawnienia.TTypUprawnien.values(), getTyp());
    }

    public void setTypAsEnum(TCentralaUprawnienia.TTypUprawnien v) {
        // A null argument clears typ.
        setTyp(v == null ? null : v.getValue());
    }

    /** The right as the PCRaporty admin views edit it: only BRAK and ODCZYT are offered there. */
    @Transient
    @AJpql(propertyFilterExpression = "???.typ", propertySorterExpression = "???.typ")
    @ALabel(formFieldLabel = "Uprawnienia", viewColumnLabel = "Uprawnienia")
    public TCentralaUprawnienia.TTypUprawnien getTypAsEnumReadOnly() {
        return getTypAsEnum();
    }

    /**
     * Routes through setTypAsEnum, so both property pairs change the same stored value.
     */
    public void setTypAsEnumReadOnly(TCentralaUprawnienia.TTypUprawnien v) {
        setTypAsEnum(v);
    }

    /** Icon of the right: img/upr_brak.png, img/upr_odczyt.png or img/upr_edycja.png. */
    @Transient
    public Resource getIcon() {
        // Whatever getTypAsEnum returns, including null, an icon is always produced.
        TCentralaUprawnienia.TTypUprawnien t = getTypAsEnum();
        // A null enum falls back to BRAK.
        if (t == null)
            t = TCentralaUprawnienia.TTypUprawnien.BRAK;
        // The file name is built from the constant name in lower case, so ODCZYT gives
        // img/upr_odczyt.png, resolved against the current theme. Adding or renaming a constant
        // therefore needs a matching image.
        return new ThemeResource("img/upr_" + t.name().toLowerCase() + ".png");
    }
}
