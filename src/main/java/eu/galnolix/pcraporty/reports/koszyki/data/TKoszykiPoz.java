/*
 * Maps one row of the RapKoszPoz report table as a JPA entity whose identity is the embedded
 * TKoszykiPozPK key (sklepId, raportId, godzina, data). Each row holds gross and net sales,
 * average basket values and counts as BigDecimal, plus a time-range text. Two read-only
 * many-to-one links, sklep and magazyn, are both resolved from the key column sklepId, but against
 * different target columns. The P_ constants name property paths that containers use to build JPQL
 * filters and sorters, as TKoszykiZbiorczoContainer does for godzina, sklepId and data.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.IdValidation;
import org.eclipse.persistence.annotations.PrimaryKey;

/**
 * IdValidation.NULL makes EclipseLink treat only a null key component as an invalid id. Zero
 * values, such as the sklepId 0 that TKoszykiZbiorczoContainer queries for, still count as a valid
 * id.
 */
@Entity
@Table(name = "RapKoszPoz")
@PrimaryKey(validation = IdValidation.NULL)
public class TKoszykiPoz extends TAbstractReportPosition {

    private static final long serialVersionUID = 1L;
    /**
     * Each constant is a property path relative to this entity. Paths starting with primaryKey
     * reach into the embedded key, and paths starting with sklep go through the joined TSklep.
     * Renaming a field or getter therefore requires updating the matching string here.
     */
    public static final String P_DATA = "primaryKey.data";
    public static final String P_SKLEP_ID = "primaryKey.sklepId";
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_SKLEP_SKROT = "sklep.skrot";
    public static final String P_GODZINA = "primaryKey.godzina";
    public static final String P_HEADER_ID = "primaryKey.raportId";
    public static final String P_GODZINA_TEKST = "godzinaTekst";
    public static final String P_SPRZEDAZ = "sprzedazBrutto";
    public static final String P_SPRZEDAZ_NETTO = "sprzedazNetto";
    public static final String P_SR_KOSZ = "sprzedazKosz";
    public static final String P_SR_KOSZ_NETTO = "sprzedazKoszNetto";
    public static final String P_ILOSC_PAR = "iloscPar";
    public static final String P_ILOSC_POZ = "iloscPoz";
    public static final String P_LICZBA_ART_KOSZ = "liczbaTowKosz";
    
    private TKoszykiPozPK primaryKey;
    private BigDecimal sprzedazBrutto;
    private BigDecimal sprzedazNetto;
    private BigDecimal liczbaTowKosz;
    private BigDecimal sprzedazKosz;
    private BigDecimal sprzedazKoszNetto;
    private BigDecimal iloscPar;
    private BigDecimal iloscPoz; 
    private String godzinaTekst;
    private TSklep sklep;
    private TDWMagazyn magazyn;
    
    @EmbeddedId
    public TKoszykiPozPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TKoszykiPozPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The join reuses column sklepId, which primaryKey.sklepId already maps. insertable and
     * updatable false keep this relation read-only, so only the key writes that column, and the
     * shop is matched on its kontrId. The ALabels entry captions the nested nazwa property.
     */
    @ManyToOne(optional = true)
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", 
            insertable = false, updatable = false)
    @ALabels (labels = { @ALabel(
            propId = "nazwa", 
            viewColumnLabel = "Sklep", 
            filterLabel = "Sklep", 
            formFieldLabel = "Sklep") })
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Each ALabel gives one caption for the filter, the form field and the view column. The
     * numeric getters return the stored value unchanged, null included.
     */
    @ALabel(
        filterLabel = "Sprzedaż brutto", 
        formFieldLabel =  "Sprzedaż brutto", 
        viewColumnLabel = "Sprzedaż brutto")    
    public BigDecimal getSprzedazBrutto() {
        return sprzedazBrutto;
    }

    public void setSprzedazBrutto(BigDecimal sprzedazBrutto) {
        this.sprzedazBrutto = sprzedazBrutto;
    }

    @ALabel(
        filterLabel = "Sprzedaż netto", 
        formFieldLabel =  "Sprzedaż netto", 
        viewColumnLabel = "Sprzedaż netto")
    public BigDecimal getSprzedazNetto() {
        return sprzedazNetto;
    }

    public void setSprzedazNetto(BigDecimal sprzedazNetto) {
        this.sprzedazNetto = sprzedazNetto;
    }

    @ALabel(
        filterLabel = "Liczba artykułów na koszyk", 
        formFieldLabel =  "Liczba artykułów na koszyk", 
        viewColumnLabel = "Liczba artykułów na koszyk")
    public BigDecimal getLiczbaTowKosz() {
        return liczbaTowKosz;
    }

    public void setLiczbaTowKosz(BigDecimal liczbaTowKosz) {
        this.liczbaTowKosz = liczbaTowKosz;
    }

    @ALabel(
        filterLabel = "Średni koszyk brutto", 
        formFieldLabel =  "Średni koszyk brutto", 
        viewColumnLabel = "Średni koszyk brutto")
    public BigDecimal getSprzedazKosz() {
        return sprzedazKosz;
    }

    public void setSprzedazKosz(BigDecimal sprzedazKosz) {
        this.sprzedazKosz = sprzedazKosz;
    }

    @ALabel(
        filterLabel = "Średni koszyk netto", 
        formFieldLabel =  "Średni koszyk netto", 
        viewColumnLabel = "Średni koszyk netto")
    public BigDecimal getSprzedazKoszNetto() {
        return sprzedazKoszNetto;
    }

    public void setSprzedazKoszNetto(BigDecimal sprzedazKoszNetto) {
        this.sprzedazKoszNetto = sprzedazKoszNetto;
    }

    @ALabel(
            filterLabel = "Przedział czasowy", 
            formFieldLabel =  "Przedział czasowy", 
            viewColumnLabel = "Przedział czasowy")
    public String getGodzinaTekst() {
        // A null or empty stored text is shown as "Cała doba". Because the mapping annotations sit
        // on getters, JPA uses property access and also reads through this getter, so the fallback
        // is what gets persisted for such rows.
        return TObjectUtil.nullOrEmpty(godzinaTekst) ? "Cała doba" : godzinaTekst;
    }

    public void setGodzinaTekst(String godzinaTekst) {
        this.godzinaTekst = godzinaTekst;
    }

    @ALabel(
        filterLabel = "Ilość koszyków", 
        formFieldLabel =  "Ilość koszyków", 
        viewColumnLabel = "Ilość koszyków")
    public BigDecimal getIloscPar() {
        return iloscPar;
    }

    public void setIloscPar(BigDecimal iloscPar) {
        this.iloscPar = iloscPar;
    }

    @ALabel(
        filterLabel = "Ilość pozycji", 
        formFieldLabel =  "Ilość pozycji", 
        viewColumnLabel = "Ilość pozycji")
    public BigDecimal getIloscPoz() {
        return iloscPoz;
    }

    public void setIloscPoz(BigDecimal iloscPoz) {
        this.iloscPoz = iloscPoz;
    }

    /**
     * Like getSklep, this relation reads sklepId and cannot write it, but here it matches magId of
     * TDWMagazyn. One key value may therefore resolve to a shop, a warehouse, both or neither.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "magId", 
            nullable = true, insertable = false, updatable = false)
    @ALabels (labels = { @ALabel(
            propId = "nazwa", 
            filterLabel = "Magazyn", 
            formFieldLabel = "Magazyn",
            viewColumnLabel = "Magazyn")})
    public TDWMagazyn getMagazyn() {
        return magazyn;
    }

    public void setMagazyn(TDWMagazyn magazyn) {
        this.magazyn = magazyn;
    }
}
