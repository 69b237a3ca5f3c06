/*
 * Maps a contractor row of text details plus three Short flags marking supplier, producer and
 * active status. Each flag has a transient TBoolean property that converts it for forms and views,
 * while AJpql points filtering and sorting back at the stored column. TDostawca resolves its
 * contractor through kontrId.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Contractor (table Kontrahent): suppliers, customers, producers; a shop is a contractor too
 * (Sklep.SklepId = Kontrahent.KontrId).
 */
@Entity
@Table(name = "Kontrahent")
public class TKontrahent extends TEntity {
    private static final long serialVersionUID = 1L;

    private Long kontrId;
    private String nazwa;
    private String skrot;
    private String nip;
    private String miasto;
    private String ulica;
    private String email;
    /**
     * The stored flags are read as raw Shorts. The AsBoolean properties below are typed views of
     * the same three values.
     */
    private Short dostawca;
    private Short producent;
    private Short aktywny;

    @Id
    public Long getKontrId() {
        return kontrId;
    }

    public void setKontrId(Long kontrId) {
        this.kontrId = kontrId;
    }

    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    @ALabel(formFieldLabel = "Skrót", viewColumnLabel = "Skrót")
    public String getSkrot() {
        return skrot;
    }

    public void setSkrot(String skrot) {
        this.skrot = skrot;
    }

    /**
     * The column name is given explicitly here rather than derived from the property name.
     */
    @ALabel(formFieldLabel = "NIP", viewColumnLabel = "NIP")
    @Column(name = "NIP")
    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    @ALabel(formFieldLabel = "Miasto", viewColumnLabel = "Miasto")
    public String getMiasto() {
        return miasto;
    }

    public void setMiasto(String miasto) {
        this.miasto = miasto;
    }

    @ALabel(formFieldLabel = "Ulica", viewColumnLabel = "Ulica")
    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    /**
     * Unlike the name and address fields, email carries no ALabel, so this class gives it no form
     * or column label.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Short getDostawca() {
        return dostawca;
    }

    public void setDostawca(Short dostawca) {
        this.dostawca = dostawca;
    }

    public Short getProducent() {
        return producent;
    }

    public void setProducent(Short producent) {
        this.producent = producent;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.aktywny", propertySorterExpression = "???.aktywny")
    @ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord jest aktywny")
    public TBoolean getAktywnyAsBoolean() {
        // Resolves aktywny against the TBoolean constants through the inherited getEnumValue.
        // Being transient, this property has no column, so the AJpql expressions make filters and
        // sorts act on aktywny.
        return (TBoolean) getEnumValue(TBoolean.values(), getAktywny());
    }

    public void setAktywnyAsBoolean(TBoolean v) {
        // A null argument clears the flag; a constant stores its getValue(), keeping the Short and
        // the TBoolean view in step.
        setAktywny(v == null ? null : v.getValue());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.dostawca", propertySorterExpression = "???.dostawca")
    @ALabel(formFieldLabel = "Dostawca", viewColumnLabel = "D", viewColumnTooltip = "Czy kontrahent jest dostawcą")
    public TBoolean getDostawcaAsBoolean() {
        // The same conversion applied to the dostawca flag.
        return (TBoolean) getEnumValue(TBoolean.values(), getDostawca());
    }

    public void setDostawcaAsBoolean(TBoolean v) {
        // Writes through setDostawca, so null clears the stored flag.
        setDostawca(v == null ? null : v.getValue());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.producent", propertySorterExpression = "???.producent")
    @ALabel(formFieldLabel = "Producent", viewColumnLabel = "P", viewColumnTooltip = "Czy kontrahent jest producentem")
    public TBoolean getProducentAsBoolean() {
        // The same conversion for the producent flag, with filtering and sorting on its stored
        // column.
        return (TBoolean) getEnumValue(TBoolean.values(), getProducent());
    }

    public void setProducentAsBoolean(TBoolean v) {
        // Writes through setProducent, so null clears the stored flag.
        setProducent(v == null ? null : v.getValue());
    }
}
