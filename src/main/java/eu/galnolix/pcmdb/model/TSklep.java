/*
 * Maps a shop from table Sklep, keyed by kontrId, and reads descriptive columns from the
 * Kontrahent row with the same KontrId through a secondary table. It implements IMagazyn, with
 * getId giving kontrId and getNumer the shop number, and acts as a select item captioned by name.
 * The Kontrahent-backed properties are never written by JPA, so their setters change only the
 * loaded object. The active flag is a Short that is also offered as a TBoolean for forms, filters
 * and sorting.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Shop of the chain (table Sklep). Its id is the shop's contractor id, column KontrId (the table
 * holds it also as SklepId, which native SQL uses; positions join on kontrId), so name, address, e-mail and the active flag are read from its Kontrahent
 * row; rola 3 marks a shop left out of stock loading.
 */
@Entity
@Table(name = "Sklep")
@SecondaryTable(name = "Kontrahent", pkJoinColumns = @PrimaryKeyJoinColumn(name = "KontrId", referencedColumnName = "KontrId"))
public class TSklep extends TEntity implements IMagazyn, TSimpleUtil.IItem {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key, and also the value that joins the Kontrahent row.
     */
    private Long kontrId;
    private Short nrSklepu;
    private Short rola;
    private String nrSeryjny;
    private Long magId;
    private Date dataBO;
    private Integer kolejnyWDniuBO;
    private Date okrZamkniety;
    private String nazwa;
    private String skrot;
    private String miasto;
    private String ulica;
    private String email;
    private Short aktywny;

    @Id
    public Long getKontrId() {
        return kontrId;
    }

    public void setKontrId(Long kontrId) {
        this.kontrId = kontrId;
    }

    @ALabel(formFieldLabel = "Numer sklepu", viewColumnLabel = "Nr")
    public Short getNrSklepu() {
        return nrSklepu;
    }

    public void setNrSklepu(Short nrSklepu) {
        this.nrSklepu = nrSklepu;
    }

    public Short getRola() {
        return rola;
    }

    public void setRola(Short rola) {
        this.rola = rola;
    }

    @ALabel(formFieldLabel = "Numer seryjny", viewColumnLabel = "Nr seryjny")
    public String getNrSeryjny() {
        return nrSeryjny;
    }

    public void setNrSeryjny(String nrSeryjny) {
        this.nrSeryjny = nrSeryjny;
    }

    public Long getMagId() {
        return magId;
    }

    public void setMagId(Long magId) {
        this.magId = magId;
    }

    @Column(name = "DataBO")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataBO() {
        return dataBO;
    }

    public void setDataBO(Date dataBO) {
        this.dataBO = dataBO;
    }

    @Column(name = "KolejnyWDniuBO")
    public Integer getKolejnyWDniuBO() {
        return kolejnyWDniuBO;
    }

    public void setKolejnyWDniuBO(Integer kolejnyWDniuBO) {
        this.kolejnyWDniuBO = kolejnyWDniuBO;
    }

    /**
     * The DATE temporal type keeps only the calendar date, so any time of day set here is lost on
     * storing.
     */
    @Temporal(TemporalType.DATE)
    public Date getOkrZamkniety() {
        return okrZamkniety;
    }

    public void setOkrZamkniety(Date okrZamkniety) {
        this.okrZamkniety = okrZamkniety;
    }

    /**
     * Read from Kontrahent.Nazwa; because insertable and updatable are false, setNazwa changes
     * only the loaded object.
     */
    @ADescription
    @ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
    @Column(table = "Kontrahent", name = "Nazwa", insertable = false, updatable = false)
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    /**
     * Like every Kontrahent column below, this one is read but never written by this entity.
     */
    @ALabel(formFieldLabel = "Skrót", viewColumnLabel = "Skrót")
    @Column(table = "Kontrahent", name = "Skrot", insertable = false, updatable = false)
    public String getSkrot() {
        return skrot;
    }

    public void setSkrot(String skrot) {
        this.skrot = skrot;
    }

    @ALabel(formFieldLabel = "Miasto", viewColumnLabel = "Miasto")
    @Column(table = "Kontrahent", name = "Miasto", insertable = false, updatable = false)
    public String getMiasto() {
        return miasto;
    }

    public void setMiasto(String miasto) {
        this.miasto = miasto;
    }

    @ALabel(formFieldLabel = "Ulica", viewColumnLabel = "Ulica")
    @Column(table = "Kontrahent", name = "Ulica", insertable = false, updatable = false)
    public String getUlica() {
        return ulica;
    }

    public void setUlica(String ulica) {
        this.ulica = ulica;
    }

    @Column(table = "Kontrahent", name = "Email", insertable = false, updatable = false)
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Column(table = "Kontrahent", name = "Aktywny", insertable = false, updatable = false)
    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    /**
     * This property is transient, so the filter and sort expressions send list queries to the
     * mapped aktywny column instead.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.aktywny", propertySorterExpression = "???.aktywny")
    @ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Czy rekord jest aktywny")
    public TBoolean getAktywnyAsBoolean() {
        // Passes the TBoolean constants and the stored code to the inherited getEnumValue and
        // casts the answer.
        return (TBoolean) getEnumValue(TBoolean.values(), getAktywny());
    }

    public void setAktywnyAsBoolean(TBoolean v) {
        // Null clears the flag, any other constant stores its code; aktywny is never written to
        // Kontrahent, so this too changes only the loaded object.
        setAktywny(v == null ? null : v.getValue());
    }

    @Override
    @Transient
    public Long getId() {
        // The IMagazyn id is the contractor id, the same value as the primary key.
        return kontrId;
    }

    @Override
    @Transient
    public Short getNumer() {
        // The IMagazyn number is the shop number from the Sklep table.
        return nrSklepu;
    }

    @Transient
    public String getCaption() {
        // The caption in select lists is the contractor name read from Kontrahent.
        return getNazwa();
    }
}
