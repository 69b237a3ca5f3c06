/*
 * Holds one row of report figures (customer count, gross and net turnover, margin, margin percent
 * and basket averages), either for one shop or, when sklepId is null, for the whole network,
 * linked many-to-one to a TRapMarObrNaglowek header. The constructor and clearAll set the same
 * eight BigDecimal figures to zero. The transient getProg* getters divide those totals by a
 * factor, "uplywCzasu", that getUplywCzasu reads from the inherited property provider using this
 * row's id. getProgMarzaProc then combines the scaled margin and turnovers through
 * TPCMUtils.countMarzaProc, using the header's margin method.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "RapMarObr")
public class TRapMarObr extends TEntity implements IMarginReportData{

    
    private static final long serialVersionUID = 1L;
    private Long rapMarObrId;
    private Long sklepId;
    private Long grupaSklepowId;
    private String opis;
    private BigDecimal marza;
    private BigDecimal marzaProc;
    private BigDecimal obrot;
    private BigDecimal obrotNetto;
    private BigDecimal srWartMarWKosz;
    private BigDecimal srWartSprzWKosz;
    private BigDecimal iloscKlientow;
    private BigDecimal srWartMarProcWKosz;
    private BigDecimal sprzedNettoNaKosz;
    /**
     * Must be set before getProgMarzaProc is called with a factor other than exactly ONE, because
     * that branch reads getNaglowek().getSposMarzy().
     */
    private TRapMarObrNaglowek naglowek;

    /**
     * Property-name strings for building queries; the two naglowek.* constants are dotted paths
     * into the joined header.
     */
    public static final String P_SKLEP_ID = "sklepId";
    public static final String P_OPIS = "opis";
    public static final String P_MARZA = "marza";
    public static final String P_OBROT = "obrot";
    public static final String P_SR_WART_MAR_KOSZ = "srWartMarWKosz";
    public static final String P_SR_WART_SPRZ_KOSZ = "srWartSprzWKosz";
    public static final String P_PK_RAP_MAR_OBR_ID = "rapMarObrId";
    public static final String P_ILOSC_KLIENTOW = "iloscKlientow";
    public static final String P_PK_RAP_MAR_OBR_NAGLOWEK_ID = "naglowek.rapMarObrNaglowekId";
    public static final String P_RAP_MAR_OBR_NAGLOWEK_OPIS = "naglowek.opis";
    public static final String P_GRUPA_SKLEPOW_ID = "grupaSklepowId";
    /**
     * Both ?1 and ?2 take a user id. A row matches when its sklepId equals a permission's shop of
     * nonzero typ, or when its sklepId is null and that user has no typ 0 permission. Because AND
     * binds tighter than OR, the null-sklepId branch is not joined to the ?1 condition.
     */
    public static final String JPQL_EXISTS_IN_SKLEP_UPR
            = "SELECT uprSklep FROM TCentralaUprSklep uprSklep WHERE uprSklep.uzytkownik.uzId = ?1 "
            + " AND "
            + " (???.sklepId = uprSklep.sklep.kontrId AND uprSklep.typ <>0) "
            + " OR (???.sklepId IS NULL "
            + " AND NOT EXISTS "
            + " (SELECT childUprSklep FROM TCentralaUprSklep childUprSklep WHERE childUprSklep.typ =0 and childUprSklep.uzytkownik.uzId = ?2))";

    /**
     * Zeroes the figures so sums and comparisons start from a value; sprzedNettoNaKosz is not set
     * here and stays null.
     */
    public TRapMarObr() {
        setIloscKlientow(BigDecimal.ZERO);
        setObrot(BigDecimal.ZERO);
        setObrotNetto(BigDecimal.ZERO);
        setMarza(BigDecimal.ZERO);
        setMarzaProc(BigDecimal.ZERO);
        setSrWartMarProcWKosz(BigDecimal.ZERO);
        setSrWartMarWKosz(BigDecimal.ZERO);
        setSrWartSprzWKosz(BigDecimal.ZERO);
    }

    /**
     * The database identity column assigns the key, so it is null until the row is persisted;
     * getUplywCzasu uses it as the lookup key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getRapMarObrId() {
        return rapMarObrId;
    }

    public void setRapMarObrId(Long rapMarObrId) {
        this.rapMarObrId = rapMarObrId;
    }

    @Override
    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    @ADescription
    public String getOpis() {
        // A null or empty opis yields a generated label: with no shop it reads "Cała sieć", and
        // with sklepId 12 it reads "Sklep: 12".
        return TObjectUtil.nullOrEmpty(opis) ? getSklepId() == null ? "Cała sieć" : "Sklep: " + getSklepId() : opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public BigDecimal getMarza() {
        return marza;
    }

    public void setMarza(BigDecimal marza) {
        this.marza = marza;
    }

    public BigDecimal getMarzaProc() {
        return marzaProc;
    }

    public void setMarzaProc(BigDecimal marzaProc) {
        this.marzaProc = marzaProc;
    }

    public BigDecimal getObrot() {
        return obrot;
    }

    public void setObrot(BigDecimal obrot) {
        this.obrot = obrot;
    }

    public BigDecimal getSrWartMarWKosz() {
        return srWartMarWKosz;
    }

    public void setSrWartMarWKosz(BigDecimal srWartMarWKosz) {
        this.srWartMarWKosz = srWartMarWKosz;
    }

    public BigDecimal getSrWartSprzWKosz() {
        return srWartSprzWKosz;
    }

    public void setSrWartSprzWKosz(BigDecimal srWartSprzWKosz) {
        this.srWartSprzWKosz = srWartSprzWKosz;
    }

    public BigDecimal getSrWartMarProcWKosz() {
        return srWartMarProcWKosz;
    }

    public void setSrWartMarProcWKosz(BigDecimal srWartMarProcWKosz) {
        this.srWartMarProcWKosz = srWartMarProcWKosz;
    }

    public BigDecimal getIloscKlientow() {
        return iloscKlientow;
    }

    public void setIloscKlientow(BigDecimal iloscKlientow) {
        this.iloscKlientow = iloscKlientow;
    }

    public BigDecimal getObrotNetto() {
        return obrotNetto;
    }

    public void setObrotNetto(BigDecimal obrotNetto) {
        this.obrotNetto = obrotNetto;
    }

    @Override
    public Long getGrupaSklepowId() {
        return grupaSklepowId;
    }

    public void setGrupaSklepowId(Long grupaSklepowId) {
        this.grupaSklepowId = grupaSklepowId;
    }

    public BigDecimal getSprzedNettoNaKosz() {
        return sprzedNettoNaKosz;
    }

    public void setSprzedNettoNaKosz(BigDecimal sprzedNettoNaKosz) {
        this.sprzedNettoNaKosz = sprzedNettoNaKosz;
    }

    @ManyToOne
    @JoinColumn(name = "rapMarObrNaglowekId", referencedColumnName = "rapMarObrNaglowekId")
    public TRapMarObrNaglowek getNaglowek() {
        return naglowek;
    }

    public void setNaglowek(TRapMarObrNaglowek naglowek) {
        this.naglowek = naglowek;
    }

    @Transient
    public BigDecimal getProgIloscKlientow() {
        if (TObjectUtil.isNullOrZero(getIloscKlientow())) {
            return BigDecimal.ZERO;
        }
        if (TObjectUtil.isNullOrZero(getUplywCzasu())) {
            return BigDecimal.ZERO;
        }
        // BigDecimal.equals compares scale, so only a factor of scale 0 returns the count
        // unchanged; a factor of 1.00 goes to the division and comes back rounded to two places.
        if (getUplywCzasu().equals(BigDecimal.ONE)) {
            return getIloscKlientow();
        }
        // Rounds half-up to two places, so 150 customers with a factor of 0.50 give 300.00.
        return TObjectUtil.zeroIfNull(getIloscKlientow()).divide(getUplywCzasu(), 2, RoundingMode.HALF_UP);
    }

    @Transient
    public BigDecimal getProgMarza() {
        if (TObjectUtil.isNullOrZero(getMarza())) {
            return BigDecimal.ZERO;
        }
        if (TObjectUtil.isNullOrZero(getUplywCzasu())) {
            return BigDecimal.ZERO;
        }
        if (getUplywCzasu().equals(BigDecimal.ONE)) {
            return getMarza();
        }
        return getMarza().divide(getUplywCzasu(), 2, RoundingMode.HALF_UP);
    }

    @Transient
    public BigDecimal getProgMarzaProc() {
        if (getUplywCzasu() == null) {
            return BigDecimal.ZERO;
        }
        if (getUplywCzasu().equals(BigDecimal.ONE)) {
            // With a factor equal to ONE, the stored percent is returned without being recomputed.
            return getMarzaProc();
        } else {
            final BigDecimal progMarza = getProgMarza();
            final BigDecimal progObrot = getProgObrot();
            final BigDecimal progObrotNetto = getProgObrotNetto();

            return TPCMUtils.countMarzaProc(
                    progMarza,
                    progObrot,
                    progObrotNetto,
                    getNaglowek().getSposMarzy());
        }

    }

    @Transient
    public BigDecimal getProgObrot() {
        if (TObjectUtil.isNullOrZero(getObrot())) {
            return BigDecimal.ZERO;
        }
        if (TObjectUtil.isNullOrZero(getUplywCzasu())) {
            return BigDecimal.ZERO;
        }
        if (getUplywCzasu().equals(BigDecimal.ONE)) {
            return getObrot();
        }
        return TObjectUtil.zeroIfNull(getObrot()).divide(getUplywCzasu(), 2, RoundingMode.HALF_UP);
    }

    @Transient
    public BigDecimal getProgObrotNetto() {
        if (TObjectUtil.isNullOrZero(getObrotNetto())) {
            return BigDecimal.ZERO;
        }
        if (TObjectUtil.isNullOrZero(getUplywCzasu())) {
            return BigDecimal.ZERO;
        }
        if (getUplywCzasu().equals(BigDecimal.ONE)) {
            return getObrotNetto();
        }
        return getObrotNetto().divide(getUplywCzasu(), 2, RoundingMode.HALF_UP);
    }

    @Transient
    public BigDecimal getUplywCzasu() {
        if (getPropertyProvider() != null) {
            return (BigDecimal) getPropertyProvider().getPropertyValue(getRapMarObrId(), "uplywCzasu");
        } else {
            return null;
        }
    }

    /**
     * Resets only the eight figures that the constructor zeroes; the ids, opis, naglowek and
     * sprzedNettoNaKosz keep their values.
     */
    public void clearAll() {
        setIloscKlientow(BigDecimal.ZERO);
        setObrot(BigDecimal.ZERO);
        setObrotNetto(BigDecimal.ZERO);
        setMarza(BigDecimal.ZERO);
        setMarzaProc(BigDecimal.ZERO);
        setSrWartMarProcWKosz(BigDecimal.ZERO);
        setSrWartMarWKosz(BigDecimal.ZERO);
        setSrWartSprzWKosz(BigDecimal.ZERO);
    }
}
