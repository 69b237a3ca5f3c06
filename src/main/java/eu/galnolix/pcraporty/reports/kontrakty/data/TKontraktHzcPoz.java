/*
 * Holds one persisted row of a contract report. Each row ties a product, a store and a supplier to
 * a report header and carries purchase and sales quantities and values for the periods before,
 * during and after the contract, stock figures at contract start and end, and percentage changes
 * between those periods. The class computes nothing: whatever builds the report sets each figure
 * through the setters. Because @Id sits on getPozId, the persistence provider reads and writes
 * every property through the getter and setter pairs. The P_ constants spell out string paths to
 * these properties, including nested paths through the related entities.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWKontrahent;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Single position of the contract report, persisted in the RapKontraktHzcPoz table.
 * Holds purchase, sales and stock values before, during and after the contract
 * together with their percentage changes.
 */
@Entity
@Table(name = "RapKontraktHzcPoz")
public class TKontraktHzcPoz extends TAbstractReportPosition {

    //-----------------------------------------------------------------------------------
    //--  Private fields
    //-----------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    /**
     * Primary key. It is null on a new instance until the database assigns it on insert, as the
     * IDENTITY strategy on getPozId directs.
     */
    private Long pozId;
    /**
     * Owning report header. Many positions can share one header through the raportId join column
     * mapped on getHeader.
     */
    private TKontraktHzc header;

    /**
     * Product the row's figures belong to, joined by the towId column.
     */
    private TTowar towar;

    /**
     * Store and supplier both reference the kontrId column of their own entity types, but through
     * separate local columns, sklepId and dostId. One row can therefore name a store and a
     * supplier independently.
     */
    private TSklep sklep;
    private TDWKontrahent dostawca;

    /**
     * Each trading figure comes as a group of five, named by suffix. Przed is the period before
     * the contract, no suffix is the contract period, and Po is the period after it. Zmiana is the
     * percentage change of the contract period against the period before, and ZmianaPo is the
     * period after against the contract period, as the column tooltips describe. Ilosc groups hold
     * quantities; Netto and Brutto groups hold values.
     */
    private BigDecimal zakupIloscPrzed;
    private BigDecimal zakupIlosc;
    private BigDecimal zakupIloscPo;
    private BigDecimal zakupIloscZmiana;
    private BigDecimal zakupIloscZmianaPo;

    private BigDecimal zakupNettoPrzed;
    private BigDecimal zakupNetto;
    private BigDecimal zakupNettoPo;
    private BigDecimal zakupNettoZmiana;
    private BigDecimal zakupNettoZmianaPo;

    private BigDecimal zakupBruttoPrzed;
    private BigDecimal zakupBrutto;
    private BigDecimal zakupBruttoPo;
    private BigDecimal zakupBruttoZmiana;
    private BigDecimal zakupBruttoZmianaPo;

    /**
     * Sales groups mirror the purchase groups field for field, with sprzed in place of zakup.
     */
    private BigDecimal sprzedIloscPrzed;
    private BigDecimal sprzedIlosc;
    private BigDecimal sprzedIloscPo;
    private BigDecimal sprzedIloscZmiana;
    private BigDecimal sprzedIloscZmianaPo;

    private BigDecimal sprzedNettoPrzed;
    private BigDecimal sprzedNetto;
    private BigDecimal sprzedNettoPo;
    private BigDecimal sprzedNettoZmiana;
    private BigDecimal sprzedNettoZmianaPo;

    private BigDecimal sprzedBruttoPrzed;
    private BigDecimal sprzedBrutto;
    private BigDecimal sprzedBruttoPo;
    private BigDecimal sprzedBruttoZmiana;
    private BigDecimal sprzedBruttoZmianaPo;

    // POLA DANYCH DOTYCZĄCE STANÓW MAGAZYNOWYCH NA POCZĄTEK I NA KONIEC KONTRAKTU
    private BigDecimal stanIloscPrzed;
    /**
     * Stock groups have only three members. The Przed field is the stock on the day the contract
     * starts, the unsuffixed field is the stock on the day it ends, and Zmiana is the percentage
     * change between them. Stock has no after-contract period.
     */
    private BigDecimal stanIlosc;
    private BigDecimal stanIloscZmiana;

    /**
     * The same stock is also held as values: here at gross sale prices, and in the groups below at
     * net sale and at purchase prices.
     */
    private BigDecimal stanSprzedBruttoPrzed;
    private BigDecimal stanSprzedBrutto;
    private BigDecimal stanSprzedBruttoZmiana;

    private BigDecimal stanSprzedNettoPrzed;
    private BigDecimal stanSprzedNetto;
    private BigDecimal stanSprzedNettoZmiana;

    private BigDecimal stanZakupNettoPrzed;
    private BigDecimal stanZakupNetto;
    private BigDecimal stanZakupNettoZmiana;

    private BigDecimal stanZakupBruttoPrzed;
    private BigDecimal stanZakupBrutto;
    private BigDecimal stanZakupBruttoZmiana;

    //-----------------------------------------------------------------------------------
    //--  Property paths
    //-----------------------------------------------------------------------------------
    public static final String P_TOWAR_NAZWA = "towar.nazwa";
    /**
     * Nested paths step through a many-to-one relation into a property of the related entity. The
     * store and supplier id paths use kontrId, the same name their join columns reference.
     */
    public static final String P_TOWAR_ID = "towar.towId";
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_SKLEP_ID = "sklep.kontrId";
    public static final String P_DOSTAWCA_NAZWA = "dostawca.nazwa";
    public static final String P_DOSTAWCA_ID = "dostawca.kontrId";

    /**
     * Each plain path must equal the property name defined by a getter and setter pair. Nothing
     * checks this at compile time, so renaming a getter pair without changing the matching string
     * here leaves the string naming a property that no longer exists.
     */
    public static final String P_ZAKUP_NETTO_PRZED = "zakupNettoPrzed";
    public static final String P_ZAKUP_NETTO_PO = "zakupNettoPo";
    public static final String P_ZAKUP_NETTO = "zakupNetto";
    public static final String P_ZAKUP_NETTO_ZMIANA = "zakupNettoZmiana";
    public static final String P_ZAKUP_NETTO_ZMIANA_PO = "zakupNettoZmianaPo";

    public static final String P_ZAKUP_BRUTTO_PRZED = "zakupBruttoPrzed";
    public static final String P_ZAKUP_BRUTTO_PO = "zakupBruttoPo";
    public static final String P_ZAKUP_BRUTTO = "zakupBrutto";
    public static final String P_ZAKUP_BRUTTO_ZMIANA = "zakupBruttoZmiana";
    public static final String P_ZAKUP_BRUTTO_ZMIANA_PO = "zakupBruttoZmianaPo";

    public static final String P_ZAKUP_ILOSC_PRZED = "zakupIloscPrzed";
    public static final String P_ZAKUP_ILOSC_PO = "zakupIloscPo";
    public static final String P_ZAKUP_ILOSC = "zakupIlosc";
    public static final String P_ZAKUP_ILOSC_ZMIANA = "zakupIloscZmiana";
    public static final String P_ZAKUP_ILOSC_ZMIANA_PO = "zakupIloscZmianaPo";

    public static final String P_SPRZED_NETTO_PRZED = "sprzedNettoPrzed";
    public static final String P_SPRZED_NETTO_PO = "sprzedNettoPo";
    public static final String P_SPRZED_NETTO = "sprzedNetto";
    public static final String P_SPRZED_NETTO_ZMIANA = "sprzedNettoZmiana";
    public static final String P_SPRZED_NETTO_ZMIANA_PO = "sprzedNettoZmianaPo";

    public static final String P_SPRZED_BRUTTO_PRZED = "sprzedBruttoPrzed";
    public static final String P_SPRZED_BRUTTO_PO = "sprzedBruttoPo";
    public static final String P_SPRZED_BRUTTO = "sprzedBrutto";
    public static final String P_SPRZED_BRUTTO_ZMIANA = "sprzedBruttoZmiana";
    public static final String P_SPRZED_BRUTTO_ZMIANA_PO = "sprzedBruttoZmianaPo";

    public static final String P_SPRZED_ILOSC_PRZED = "sprzedIloscPrzed";
    public static final String P_SPRZED_ILOSC_PO = "sprzedIloscPo";
    public static final String P_SPRZED_ILOSC = "sprzedIlosc";
    public static final String P_SPRZED_ILOSC_ZMIANA = "sprzedIloscZmiana";
    public static final String P_SPRZED_ILOSC_ZMIANA_PO = "sprzedIloscZmianaPo";

    public static final String P_STAN_ILOSC_PRZED = "stanIloscPrzed";
    public static final String P_STAN_ILOSC_PO = "stanIloscPo";
    public static final String P_STAN_ILOSC = "stanIlosc";
    public static final String P_STAN_ILOSC_ZMIANA = "stanIloscZmiana";
    public static final String P_STAN_ILOSC_ZMIANA_PO = "stanIloscZmianaPo";

    public static final String P_STAN_SPRZED_BRUTTO_PRZED = "stanSprzedBruttoPrzed";
    public static final String P_STAN_SPRZED_BRUTTO_PO = "stanSprzedBruttoPo";
    public static final String P_STAN_SPRZED_BRUTTO = "stanSprzedBrutto";
    public static final String P_STAN_SPRZED_BRUTTO_ZMIANA = "stanSprzedBruttoZmiana";
    public static final String P_STAN_SPRZED_BRUTTO_ZMIANA_PO = "stanSprzedBruttoZmianaPo";

    public static final String P_STAN_SPRZED_NETTO_PRZED = "stanSprzedNettoPrzed";
    public static final String P_STAN_SPRZED_NETTO_PO = "stanSprzedNettoPo";
    public static final String P_STAN_SPRZED_NETTO = "stanSprzedNetto";
    public static final String P_STAN_SPRZED_NETTO_ZMIANA = "stanSprzedNettoZmiana";
    public static final String P_STAN_SPRZED_NETTO_ZMIANA_PO = "stanSprzedNettoZmianaPo";

    public static final String P_STAN_ZAKUP_NETTO_PRZED = "stanZakupNettoPrzed";
    public static final String P_STAN_ZAKUP_NETTO_PO = "stanZakupNettoPo";
    public static final String P_STAN_ZAKUP_NETTO = "stanZakupNetto";
    public static final String P_STAN_ZAKUP_NETTO_ZMIANA = "stanZakupNettoZmiana";
    public static final String P_STAN_ZAKUP_NETTO_ZMIANA_PO = "stanZakupNettoZmianaPo";

    public static final String P_STAN_ZAKUP_BRUTTO_PRZED = "stanZakupBruttoPrzed";
    public static final String P_STAN_ZAKUP_BRUTTO_PO = "stanZakupBruttoPo";
    public static final String P_STAN_ZAKUP_BRUTTO = "stanZakupBrutto";
    public static final String P_STAN_ZAKUP_BRUTTO_ZMIANA = "stanZakupBruttoZmiana";
    public static final String P_STAN_ZAKUP_BRUTTO_ZMIANA_PO = "stanZakupBruttoZmianaPo";

    //-----------------------------------------------------------------------------------
    //--  Getters & Setters
    //-----------------------------------------------------------------------------------
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getPozId() {
        // Placing @Id on this getter rather than on the field gives the entity property access.
        // JPA reads and writes state through getter and setter pairs, so each persistent property
        // needs both, with matching names.
        return pozId;
    }

    public void setPozId(Long pozId) {
        this.pozId = pozId;
    }

    /**
     * No cascade is declared, so the header must already be persistent when this row is flushed.
     * With no fetch type given, the JPA default for a many-to-one relation loads the header
     * eagerly along with the row.
     */
    @ManyToOne
    @JoinColumn(name = "raportId", referencedColumnName = "raportId")
    public TKontraktHzc getHeader() {
        return header;
    }

    public void setHeader(TKontraktHzc header) {
        this.header = header;
    }

//  -----------------------------------------------------------------------------
//  --  Filterable table properties


    @ManyToOne
    @JoinColumn(name = "towId", referencedColumnName = "towId")
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Towar", formFieldLabel = "Towar", viewColumnLabel = "Towar")
    })
    public TTowar getTowar() {
        // The @ALabels entry targets the nested nazwa property, the same path P_TOWAR_NAZWA spells
        // out. It supplies one label for the filter, the form field and the view column.
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * Joined through the local sklepId column to the store's kontrId, and labelled through its
     * nazwa property the same way as the product.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId")
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep")
    })
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * The supplier also references a kontrId column but is reached through its own local column,
     * dostId, so it is a separate relation from the store.
     */
    @ManyToOne
    @JoinColumn(name = "dostId", referencedColumnName = "kontrId")
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Dostawca", formFieldLabel = "Dostawca", viewColumnLabel = "Dostawca")
    })
    public TDWKontrahent getDostawca() {
        return dostawca;
    }

    public void setDostawca(TDWKontrahent dostawca) {
        this.dostawca = dostawca;
    }

//  -----------------------------------------------------------------------------
//  --  Not filterable table/form properties

    @ALabel(formFieldLabel = "Zakup netto", viewColumnTooltip = "Zakup netto w czasie trwania kontraktu")
    public BigDecimal getZakupNetto() {
        // From here on, each @ALabel annotates the value itself, so it carries no propId and no
        // filterLabel, only a form label and a column tooltip. These values are nullable and stay
        // null until their setter is called; nothing here substitutes zero.
        return zakupNetto;
    }

    public void setZakupNetto(BigDecimal zakupNettoKontrakt) {
        this.zakupNetto = zakupNettoKontrakt;
    }

    @ALabel(formFieldLabel = "Zakup brutto", viewColumnTooltip = "Zakup brutto w czasie trwania kontraktu")
    public BigDecimal getZakupBrutto() {
        return zakupBrutto;
    }

    public void setZakupBrutto(BigDecimal zakupBruttoKontrakt) {
        this.zakupBrutto = zakupBruttoKontrakt;
    }

    /**
     * The Polish letters in these labels are written as Unicode escapes, which the Java compiler
     * turns into the actual characters.
     */
    @ALabel(formFieldLabel = "Zakup ilo\u015b\u0107", viewColumnTooltip = "Ilo\u015b\u0107 zakupiona w czasie trwania kontraktu")
    public BigDecimal getZakupIlosc() {
        return zakupIlosc;
    }

    public void setZakupIlosc(BigDecimal zakupiloscKontrakt) {
        this.zakupIlosc = zakupiloscKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c netto", viewColumnTooltip = "Sprzeda\u017c netto w czasie trwania kontraktu")
    public BigDecimal getSprzedNetto() {
        return sprzedNetto;
    }

    public void setSprzedNetto(BigDecimal sprzedNettoKontrakt) {
        this.sprzedNetto = sprzedNettoKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c brutto", viewColumnTooltip = "Sprzeda\u017c brutto w czasie trwania kontraktu")
    public BigDecimal getSprzedBrutto() {
        return sprzedBrutto;
    }

    public void setSprzedBrutto(BigDecimal sprzedBruttoKontrakt) {
        this.sprzedBrutto = sprzedBruttoKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c ilo\u015b\u0107", viewColumnTooltip = "Ilo\u015b\u0107 sprzedana w czasie trwania kontraktu")
    public BigDecimal getSprzedIlosc() {
        return sprzedIlosc;
    }

    public void setSprzedIlosc(BigDecimal sprzedIloscKontrakt) {
        this.sprzedIlosc = sprzedIloscKontrakt;
    }

    @ALabel(formFieldLabel = "Zakup net. przed", viewColumnTooltip = "Zakup netto przed kontraktem")
    public BigDecimal getZakupNettoPrzed() {
        // Base period for zakupNettoZmiana, per that field's tooltip.
        return zakupNettoPrzed;
    }

    public void setZakupNettoPrzed(BigDecimal zakupNettoPrzedKontrakt) {
        this.zakupNettoPrzed = zakupNettoPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Zakup net. po", viewColumnTooltip = "Zakup netto po kontrakcie")
    public BigDecimal getZakupNettoPo() {
        // Compared against the contract-period value zakupNetto in zakupNettoZmianaPo.
        return zakupNettoPo;
    }

    public void setZakupNettoPo(BigDecimal zakupNettoPo) {
        this.zakupNettoPo = zakupNettoPo;
    }

    @ALabel(formFieldLabel = "Zakup br. przed", viewColumnTooltip = "Zakup brutto przed kontraktem")
    public BigDecimal getZakupBruttoPrzed() {
        return zakupBruttoPrzed;
    }

    public void setZakupBruttoPrzed(BigDecimal zakupBruttoPrzedKontrakt) {
        this.zakupBruttoPrzed = zakupBruttoPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Zakup br. po", viewColumnTooltip = "Zakup brutto po kontrakcie")
    public BigDecimal getZakupBruttoPo() {
        return zakupBruttoPo;
    }

    public void setZakupBruttoPo(BigDecimal zakupBruttoPo) {
        this.zakupBruttoPo = zakupBruttoPo;
    }

    @ALabel(formFieldLabel = "Zakup il. przed", viewColumnTooltip = "Ilo\u015b\u0107 zakupiona przed kontraktem")
    public BigDecimal getZakupIloscPrzed() {
        // Base period for zakupIloscZmiana.
        return zakupIloscPrzed;
    }

    public void setZakupIloscPrzed(BigDecimal zakupiloscPrzedKontrakt) {
        this.zakupIloscPrzed = zakupiloscPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Zakup il. po", viewColumnTooltip = "Ilo\u015b\u0107 zakupiona po kontrakcie")
    public BigDecimal getZakupIloscPo() {
        // Compared against zakupIlosc in zakupIloscZmianaPo.
        return zakupIloscPo;
    }

    public void setZakupIloscPo(BigDecimal zakupIloscPo) {
        this.zakupIloscPo = zakupIloscPo;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c net. przed", viewColumnTooltip = "Sprzeda\u017c netto przed kontraktem")
    public BigDecimal getSprzedNettoPrzed() {
        // Base period for sprzedNettoZmiana; the after-period counterpart sprzedNettoPo feeds
        // sprzedNettoZmianaPo.
        return sprzedNettoPrzed;
    }

    public void setSprzedNettoPrzed(BigDecimal sprzedNettoPrzedKontrakt) {
        this.sprzedNettoPrzed = sprzedNettoPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c net. po", viewColumnTooltip = "Sprzeda\u017c netto po kontrakcie")
    public BigDecimal getSprzedNettoPo() {
        return sprzedNettoPo;
    }

    public void setSprzedNettoPo(BigDecimal sprzedNettoPo) {
        this.sprzedNettoPo = sprzedNettoPo;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c br. przed", viewColumnTooltip = "Sprzeda\u017c brutto przed kontraktem")
    public BigDecimal getSprzedBruttoPrzed() {
        return sprzedBruttoPrzed;
    }

    public void setSprzedBruttoPrzed(BigDecimal sprzedBruttoPrzedKontrakt) {
        this.sprzedBruttoPrzed = sprzedBruttoPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c br. po", viewColumnTooltip = "Sprzeda\u017c brutto po kontrakcie")
    public BigDecimal getSprzedBruttoPo() {
        return sprzedBruttoPo;
    }

    public void setSprzedBruttoPo(BigDecimal sprzedBruttoPo) {
        this.sprzedBruttoPo = sprzedBruttoPo;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c il. przed", viewColumnTooltip = "Ilo\u015b\u0107 sprzedana przed kontraktem")
    public BigDecimal getSprzedIloscPrzed() {
        // Base period for sprzedIloscZmiana.
        return sprzedIloscPrzed;
    }

    public void setSprzedIloscPrzed(BigDecimal sprzedIloscPrzedKontrakt) {
        this.sprzedIloscPrzed = sprzedIloscPrzedKontrakt;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c il. po", viewColumnTooltip = "Ilo\u015b\u0107 sprzedana po kontrakcie")
    public BigDecimal getSprzedIloscPo() {
        return sprzedIloscPo;
    }

    public void setSprzedIloscPo(BigDecimal sprzedIloscPo) {
        this.sprzedIloscPo = sprzedIloscPo;
    }

    @ALabel(formFieldLabel = "Stan pocz.", viewColumnTooltip = "Stan w dniu rozpocz\u0119cia kontraktu")
    public BigDecimal getStanIloscPrzed() {
        // Stock quantity on the contract's first day. Together with stanIlosc it is what
        // stanIloscZmiana compares.
        return stanIloscPrzed;
    }

    public void setStanIloscPrzed(BigDecimal stanP) {
        this.stanIloscPrzed = stanP;
    }

    @ALabel(formFieldLabel = "Stan pocz [sp. br.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach sprzeda\u017cy brutto w dniu rozpoczencia kontraktu")
    public BigDecimal getStanSprzedBruttoPrzed() {
        return stanSprzedBruttoPrzed;
    }

    public void setStanSprzedBruttoPrzed(BigDecimal stanBruttoSprzedP) {
        this.stanSprzedBruttoPrzed = stanBruttoSprzedP;
    }

    @ALabel(formFieldLabel = "Stan pocz. [sp. net.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach sprzeda\u017cy netto w dniu rozpoczencia kontraktu")
    public BigDecimal getStanSprzedNettoPrzed() {
        return stanSprzedNettoPrzed;
    }

    public void setStanSprzedNettoPrzed(BigDecimal stanSprzedNettoP) {
        this.stanSprzedNettoPrzed = stanSprzedNettoP;
    }

    @ALabel(formFieldLabel = "Stan pocz. [z. net.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach zakupu netto w dniu rozpoczencia kontraktu")
    public BigDecimal getStanZakupNettoPrzed() {
        return stanZakupNettoPrzed;
    }

    public void setStanZakupNettoPrzed(BigDecimal stanZakupNettoP) {
        this.stanZakupNettoPrzed = stanZakupNettoP;
    }

    @ALabel(formFieldLabel = "Stan pocz. [z. br.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach zakupu netto w dniu rozpoczencia kontraktu")
    public BigDecimal getStanZakupBruttoPrzed() {
        return stanZakupBruttoPrzed;
    }

    public void setStanZakupBruttoPrzed(BigDecimal stanZakupBruttoP) {
        this.stanZakupBruttoPrzed = stanZakupBruttoP;
    }

    @ALabel(formFieldLabel = "Stan ko\u0144c.", viewColumnTooltip = "Stanu magazynowy w dniu zako\u0144czenia kontraktu")
    public BigDecimal getStanIlosc() {
        // Stock quantity on the contract's last day. Unlike the trading groups, this unsuffixed
        // stock field is an end-of-contract snapshot, not a total over the contract period.
        return stanIlosc;
    }

    public void setStanIlosc(BigDecimal stanK) {
        this.stanIlosc = stanK;
    }

    @ALabel(formFieldLabel = "Stan ko\u0144c. [sp. br.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach sprzeda\u017cy brutto w dniu zako\u0144czenia kontraktu")
    public BigDecimal getStanSprzedBrutto() {
        return stanSprzedBrutto;
    }

    public void setStanSprzedBrutto(BigDecimal stanBruttoSprzedK) {
        this.stanSprzedBrutto = stanBruttoSprzedK;
    }

    @ALabel(formFieldLabel = "Stan ko\u0144c. [sp. net.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach sprzeda\u017cy netto w dniu zako\u0144czenia kontraktu")
    public BigDecimal getStanSprzedNetto() {
        return stanSprzedNetto;
    }

    public void setStanSprzedNetto(BigDecimal stanNettoSprzedK) {
        this.stanSprzedNetto = stanNettoSprzedK;
    }

    @ALabel(formFieldLabel = "Stan ko\u0144c. [z. net.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach zakupu netto w dniu zako\u0144czenia kontraktu")
    public BigDecimal getStanZakupNetto() {
        return stanZakupNetto;
    }

    public void setStanZakupNetto(BigDecimal stanNettoZakupK) {
        this.stanZakupNetto = stanNettoZakupK;
    }

    @ALabel(formFieldLabel = "Stan ko\u0144c. [z. br.]", viewColumnTooltip = "Warto\u015b\u0107 stanu magazynowego w cenach zakupu brutto w dniu zako\u0144czenia kontraktu")
    public BigDecimal getStanZakupBrutto() {
        return stanZakupBrutto;
    }

    public void setStanZakupBrutto(BigDecimal stanBruttoZakupK) {
        this.stanZakupBrutto = stanBruttoZakupK;
    }

    @ALabel(formFieldLabel = "Stan [%]", viewColumnTooltip = "Zmiana procentowa stanu magazynowego")
    public BigDecimal getStanIloscZmiana() {
        // Holds the percentage exactly as supplied. Nothing here derives it from stanIloscPrzed
        // and stanIlosc, so code that changes either quantity must also set this value again to
        // keep them consistent.
        return stanIloscZmiana;
    }

    public void setStanIloscZmiana(BigDecimal stanIloscZmiana) {
        this.stanIloscZmiana = stanIloscZmiana;
    }

    @ALabel(formFieldLabel = "Stan sp. br.[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci stanu magazynowego w cenach sprzedazy brutto")
    public BigDecimal getStanSprzedBruttoZmiana() {
        // Compares the start and end stock values at gross sale prices, stanSprzedBruttoPrzed and
        // stanSprzedBrutto.
        return stanSprzedBruttoZmiana;
    }

    public void setStanSprzedBruttoZmiana(BigDecimal stanSprzedBruttoZmiana) {
        this.stanSprzedBruttoZmiana = stanSprzedBruttoZmiana;
    }

    @ALabel(formFieldLabel = "Stan sp. net. [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci stanu magazynowego w cenach sprzedazy netto")
    public BigDecimal getStanSprzedNettoZmiana() {
        return stanSprzedNettoZmiana;
    }

    public void setStanSprzedNettoZmiana(BigDecimal stanSprzedNettoZmiana) {
        this.stanSprzedNettoZmiana = stanSprzedNettoZmiana;
    }

    @ALabel(formFieldLabel = "Stan z. net.[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci stanu magazynowego w cenach zakupu netto")
    public BigDecimal getStanZakupNettoZmiana() {
        // Compares stanZakupNettoPrzed with stanZakupNetto.
        return stanZakupNettoZmiana;
    }

    public void setStanZakupNettoZmiana(BigDecimal stanZakupNettoZmiana) {
        this.stanZakupNettoZmiana = stanZakupNettoZmiana;
    }

    @ALabel(formFieldLabel = "Stan z. br.[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci stanu magazynowego w cenach zakupu brutto")
    public BigDecimal getStanZakupBruttoZmiana() {
        return stanZakupBruttoZmiana;
    }

    public void setStanZakupBruttoZmiana(BigDecimal stanZakupBruttoZmiana) {
        this.stanZakupBruttoZmiana = stanZakupBruttoZmiana;
    }

    /*******************************
     * DANE PERCENTOWE O ZMIANIE ZAKUPÓW W CZASIE KONTRAKTU
     */
    @ALabel(formFieldLabel = "Zakup netto [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci zakup\u00f3w netto w czasie kontraktu w stosunku do warto\u015bci zakup\u00f3w w okresie przed kontraktem")
    public BigDecimal getZakupNettoZmiana() {
        // Percentage of the contract period against the period before. Like every change field, it
        // is stored as passed in, with whatever scale and rounding the caller chose.
        return zakupNettoZmiana;
    }

    public void setZakupNettoZmiana(BigDecimal zakupNettoZmiana) {
        this.zakupNettoZmiana = zakupNettoZmiana;
    }

    @ALabel(formFieldLabel = "Zakup netto po [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci zakup\u00f3w netto w okresie po kontrakcie w stosunku do wartosci zakup\u00f3w w czasie kontraktu")
    public BigDecimal getZakupNettoZmianaPo() {
        // Uses the contract-period value as its base, unlike zakupNettoZmiana, which uses the
        // before value. The two percentages of one group therefore rest on different denominators.
        return zakupNettoZmianaPo;
    }

    public void setZakupNettoZmianaPo(BigDecimal zakupNettoZmianaPo) {
        this.zakupNettoZmianaPo = zakupNettoZmianaPo;
    }

    @ALabel(formFieldLabel = "Zakup brutto [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci zakup\u00f3w brutto w okresie kontraktu w stosunku do warto\u015bci zakup\u00f3w w okresie przed kontraktem")
    public BigDecimal getZakupBruttoZmiana() {
        // Gross counterpart of zakupNettoZmiana, with the same before-period base.
        return zakupBruttoZmiana;
    }

    public void setZakupBruttoZmiana(BigDecimal zakupBruttoZmiana) {
        this.zakupBruttoZmiana = zakupBruttoZmiana;
    }

    @ALabel(formFieldLabel = "Zakup brutto po[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci zakup\u00f3w brutto w okresie po kontrakcie w stosunku do warto\u015bci zakup\u00f3w w czasie kontraktu")
    public BigDecimal getZakupBruttoZmianaPo() {
        return zakupBruttoZmianaPo;
    }

    public void setZakupBruttoZmianaPo(BigDecimal zakupBruttoZmianaPo) {
        this.zakupBruttoZmianaPo = zakupBruttoZmianaPo;
    }

    @ALabel(formFieldLabel = "Zakup ilo\u015b\u0107 [%]", viewColumnTooltip = "Zmiana procentowa ilo\u015bci zakup\u00f3w w czasie kontraktu do ilo\u015bci zakup\u00f3w w okresie przed kontraktem")
    public BigDecimal getZakupIloscZmiana() {
        // Quantity change for the contract period; its base is zakupIloscPrzed.
        return zakupIloscZmiana;
    }

    public void setZakupIloscZmiana(BigDecimal zakupIloscZmiana) {
        this.zakupIloscZmiana = zakupIloscZmiana;
    }

    @ALabel(formFieldLabel = "Zakup ilo\u015b\u0107 po[%]", viewColumnTooltip = "Zmiana procentowa ilo\u015bci zakup\u00f3w w okresie po kontrakcie w stosunku do ilo\u015bci zakup\u00f3w w okresie kontraktu")
    public BigDecimal getZakupIloscZmianaPo() {
        // Quantity change for the after period; its base is zakupIlosc.
        return zakupIloscZmianaPo;
    }

    public void setZakupIloscZmianaPo(BigDecimal zakupIloscZmianaPo) {
        this.zakupIloscZmianaPo = zakupIloscZmianaPo;
    }
    /*******************************
     * DANE PERCENTOWE O ZMIANIE SPRZEDAŻY W CZASIE KONTRAKTU
     */

    @ALabel(formFieldLabel = "Sprzeda\u017c netto [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci sprzeda\u017cy netto w okresie kontraktu w stosunku do warto\u015bci sprzeda\u017cy w okresie przed kontraktem")
    public BigDecimal getSprzedNettoZmiana() {
        // Sales value change for the contract period, based on sprzedNettoPrzed.
        return sprzedNettoZmiana;
    }

    public void setSprzedNettoZmiana(BigDecimal sprzedNettoZmiana) {
        this.sprzedNettoZmiana = sprzedNettoZmiana;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c netto po[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci sprzeda\u017cy netto w okresie po kontrakcie w stosunku do warto\u015bci sprzeda\u017cy w czasie kontraktu")
    public BigDecimal getSprzedNettoZmianaPo() {
        // Sales value change for the after period, based on sprzedNetto.
        return sprzedNettoZmianaPo;
    }

    public void setSprzedNettoZmianaPo(BigDecimal sprzedNettoZmianaPo) {
        this.sprzedNettoZmianaPo = sprzedNettoZmianaPo;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c brutto [%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci sprzeda\u017cy brutto w okresie kontraktu w stosunku do warto\u015bci sprzedazy w okresie przed kontraktem")
    public BigDecimal getSprzedBruttoZmiana() {
        // Gross counterpart of sprzedNettoZmiana.
        return sprzedBruttoZmiana;
    }

    public void setSprzedBruttoZmiana(BigDecimal sprzedBruttoZmiana) {
        this.sprzedBruttoZmiana = sprzedBruttoZmiana;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c brutto po[%]", viewColumnTooltip = "Zmiana procentowa warto\u015bci sprzeda\u017cy brutto w okresie po kontrakcie w stosunku do wartosci sprzedazy w czasie kontraktu")
    public BigDecimal getSprzedBruttoZmianaPo() {
        // Gross counterpart of sprzedNettoZmianaPo.
        return sprzedBruttoZmianaPo;
    }

    public void setSprzedBruttoZmianaPo(BigDecimal sprzedBruttoZmianaPo) {
        this.sprzedBruttoZmianaPo = sprzedBruttoZmianaPo;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c ilo\u015b\u0107 [%]", viewColumnTooltip = "Zmiana procentowa ilo\u015bci sprzeda\u017cy w czasie kontraktu w stosunku do ilo\u015bci sprzeda\u017cy w okresie przed kontraktem")
    public BigDecimal getSprzedIloscZmiana() {
        // Sales quantity change for the contract period, based on sprzedIloscPrzed.
        return sprzedIloscZmiana;
    }

    public void setSprzedIloscZmiana(BigDecimal sprzedIloscZmiana) {
        this.sprzedIloscZmiana = sprzedIloscZmiana;
    }

    @ALabel(formFieldLabel = "Sprzeda\u017c ilo\u015b\u0107 po[%]", viewColumnTooltip = "Zmiana procentowa ilo\u015bci sprzeda\u017cy w okresie po kontrakcie w stosunku do ilo\u015bci sprzeda\u017cy w czasie kontraktu")
    public BigDecimal getSprzedIloscZmianaPo() {
        // Last of the change pairs, based on sprzedIlosc. Like the others, it is not recomputed
        // when sprzedIlosc or sprzedIloscPo changes.
        return sprzedIloscZmianaPo;
    }

    public void setSprzedIloscZmianaPo(BigDecimal sprzedIloscZmianaPo) {
        this.sprzedIloscZmianaPo = sprzedIloscZmianaPo;
    }
}
