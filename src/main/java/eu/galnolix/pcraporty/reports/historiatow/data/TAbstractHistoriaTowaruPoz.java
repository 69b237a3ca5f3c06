/*
 * Holds one row of a stock-history report and turns its stored quantities and prices into derived
 * report columns. The label-keyed getShort, getInt, getLong, getString and getBigDecimal overrides
 * let the row itself be passed to the shared pcm helper through initFromResultSet. getWKtorejCenie
 * must run before pcm.obliczNettoIPodatek, because it initialises pcm from this row and chooses
 * the price basis. Income and outgo quantities come from the position type, and the closing stock
 * adds them to an opening stock. The opening stock is fetched from a property provider under a key
 * that each subclass builds.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TAbstractPCMDataProvider;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TRodzajMW;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TTypPozEnum;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.collections.keyvalue.MultiKey;

public abstract class TAbstractHistoriaTowaruPoz extends TAbstractPCMDataProvider {

    private static final long serialVersionUID = 1L;
    /**
     * Column labels that the label-keyed getters switch on; P_SKLEP_ID and C_SKLEP_ID, and P_DATA
     * and C_DATA, share one value, so each pair names the same column.
     */
    public final static String P_SKLEP_ID = "sklepId";
    public final static String P_SKLEPKONTR_ID = "sklepKontrId";
    public final static String P_TOW_ID = "towId";
    public final static String P_TYP_DOK = "typDok";
    public final static String C_DATA = "data";
    public final static String P_OPCJA_4 = "Opcja4";
    public final static String P_PARAM2 = "Param2";
    public final static String P_OPCJA1 = "Opcja1";
    public final static String P_CENY_SP_BRUTTO = "CenySpBrutto";
    public final static String P_CENY_ZAK_BRUTTO = "CenyZakBrutto";
    public final static String P_POZIOM_CEN = "PoziomCen";
    public final static String P_STAWKA = "Stawka";
    public final static String P_ILOSC_PLUS = "IloscPlus";
    public final static String P_ILOSC_MINUS = "IloscMinus";
    public final static String C_CENA_PO_RAB = "CenaPoRab";
    public final static String P_CENA_DET = "CenaDet";
    public final static String P_CENA_MAG = "CenaMag";
    public final static String P_METODA = "Metoda";
    public final static String P_WARTOSC = "Wartosc";
    public final static String P_ILE_W_ZGRZEWCE = "IleWZgrzewce";
    public final static String P_TYP_POZ = "TypPoz";
    public final static String C_CZY_ROZLICZONY = "CzyRozliczony";
    public final static String C_SKLEP_ID = "sklepId";
    public final static String C_SKLEPTOW_ID = "sklepTowId";
    public final static String P_SKLEP_DOK_ID = "primaryKey.sklepDokId";
    public final static String P_HEADER_ID = "raportId";
    public final static String P_DATA = "data";
    public final static String P_DATA_AS_STRING = "dataAsString";
    public final static String P_DATA_ID = "dataId";
    public final static String P_KOLEJNY_W_DNIU = "kolejnyWDniu";
    public final static String P_NR_POZYCJI = "nrPozycji";
    public final static String P_NR_DOK = "nrDok";
    /**
     * Property paths for views and filters, several of which match the bean getters below, such as
     * cenaZakNetto for getCenaZakNetto and stanKoncIlosc for getStanKoncIlosc.
     */
    public final static Object P_KONTRAHENT_NAZWA = "kontrahent.nazwa";
    public final static Object P_KONTRAHENT_NIP = "kontrahent.nip";
    public final static Object P_KONTRAHENT_ID = "kontrahent.kontrId";
    public final static Object P_KONTRAHENT_SKROT = "kontrahent.skrot";
    public final static Object P_TOWAR_NAZWA = "towar.nazwa";
    public final static Object P_TOWAR_KOD = "towar.kod";
    public final static Object P_ILOSC_EFEKTYWNA = "iloscEfektywna";
    public final static Object P_CENA_PO_RAB = "cenaPoRab";
    public final static Object P_CENA_ZAK = "cenaZakupu";
    public final static Object P_CENA_ZAK_NETTO = "cenaZakNetto";
    public final static Object P_WARTOSC_NETTO = "wartoscNetto";
    public final static Object P_WARTOSC_BRUTTO = "wartoscBrutto";
    public final static Object P_SKLEPID = "sklep.kontrId";
    public final static Object P_TOWID = "sklepTowar.towar.towId";
    public final static Object P_TYDOK = "typDok";
    public final static Object P_SKLEP_NAZWA = "sklep.nazwa";
    public final static Object P_PRZYCHOD_ILOSC = "przychodIlosc";
    public final static Object P_ROZCHOD_ILOSC = "rozchodIlosc";
    public final static Object P_STAN_KONCOWY = "stanKoncIlosc";
    public final static Object P_CENA_SPRZEDAZY_BRUTTO = "cenaSprzedazyBrutto";
    protected Short typPoz;
    protected Short poziomCen;
    protected Short metoda;
    protected Short opcja1;
    protected Short opcja4;
    protected Short typDok;
    protected Short cenySpBrutto;
    protected Short cenyZakBrutto;
    protected Short stawka;
    protected BigDecimal cenaPoRab;
    protected BigDecimal cenaDet;
    protected BigDecimal cenaMag;
    protected BigDecimal wartosc;
    protected BigDecimal iloscPlus;
    protected BigDecimal iloscMinus;
    protected BigDecimal ileWZgrzewce;
    /**
     * Quantity and price fields that subclasses fill; each price getter except the two quantity
     * getters returns its field as stored, so it may be null.
     */
    protected BigDecimal stanPoczDoDzisIlosc;
    protected BigDecimal przychod;
    protected BigDecimal rozchod;
    protected BigDecimal cenaZakupu;
    protected BigDecimal cenaSprzedazy;
    protected BigDecimal podatek;
    protected Date data;
    protected Long dataId;
    protected Long kolejnyWDniu;
    protected Long nrPozycji;
    protected Long historiaTowaruPozId;
    protected Long raportId;
    protected String nrDok;
    /**
     * Per-row helper whose state is reset by every getWKtorejCenie call and then read by countCena
     * in the same pass.
     */
    protected TPCMUtils pcm = new TPCMUtils();

    @Transient
    @Override
    public String getString(String pColumnLabel) throws SQLException {
        String value = null;
        // No label is handled here, so every column label yields null.
        switch (pColumnLabel.toLowerCase()) {
        }
        return value;
    }

    @Transient
    @Override
    public short getShort(String pColumnLabel) throws SQLException {
        // An unknown label, or a known label whose field is null, both come back as 0.
        Short value = getShortValue(pColumnLabel);
        return value != null ? value.shortValue() : (short) 0;
    }

    @Transient
    private Short getShortValue(String pColumnLabel) {
        // Labels are matched exactly as given, with no case folding, unlike getString.
        switch (pColumnLabel) {
            case P_OPCJA1:
                return getOpcja1();
            case P_OPCJA_4:
                return getOpcja4();
            case P_TYP_DOK:
                return getTypDok();
            case P_POZIOM_CEN:
                return getPoziomCen();
            case P_METODA:
                return getMetoda();
            case P_CENY_ZAK_BRUTTO:
                return getCenyZakBrutto();
            case P_CENY_SP_BRUTTO:
                return getCenySpBrutto();
        }
        return null;
    }

    @Transient
    @Override
    public int getInt(String pColumnLabel) throws SQLException {
        // Stawka and TypPoz are returned through shortValue; a null field or any other label gives
        // 0.
        switch (pColumnLabel) {
            case P_STAWKA:
                return getStawka() != null ? getStawka().shortValue() : 0;
            case P_TYP_POZ:
                return getTypPoz() != null ? getTypPoz().shortValue() : 0;
        }
        return 0;
    }

    @Transient
    @Override
    public long getLong(String pColumnLabel) throws SQLException {
        // Returns zero for every label.
        return 0l;
    }

    @Transient
    @Override
    public BigDecimal getBigDecimal(String pColumnLabel) throws SQLException {
        // Unknown labels give BigDecimal.ZERO, but CenaPoRab, CenaDet, CenaMag, IleWZgrzewce and
        // Wartosc can still return null when their fields are unset.
        switch (pColumnLabel) {
            case P_ILOSC_PLUS:
                return getIloscPlus();
            case P_ILOSC_MINUS:
                return getIloscMinus();
            case C_CENA_PO_RAB:
                return getCenaPoRab();
            case P_CENA_DET:
                return getCenaDet();
            case P_CENA_MAG:
                return getCenaMag();
            case P_ILE_W_ZGRZEWCE:
                return getIleWZgrzewce();
            case P_WARTOSC:
                return getWartosc();
        }
        return BigDecimal.ZERO;
    }

    @Transient
    public TWKtorejCenie getWKtorejCenie(boolean cenaZakupu) {
        try {
            // Must come first, because pcm's document type, price level and options below are all
            // read from this row.
            pcm.initFromResultSet(this);
            TTypDokEnum typDokEnum = pcm.getTypDok();
            switch (typDokEnum) {
                case FAKT_ODB:
                case KOPIA_FAKT_ODB:
                case FAKT_KOR_ODB:
                case ZW_ODB:
                case PARAGON:
                case SPRZEDAZ_DET:
                case ZB_SP_DET:
                case CENTR_POM_MW:
                case WZ:
                case OBR_OPAK:
                case SPRZEDAZ_WINIET:
                case ZWROT_WINIET:
                case ROZB_WYD: {
                    // Sale-type documents value the sale side at the base price (PODST).
                    return cenaZakupu ? TWKtorejCenie.MAG : TWKtorejCenie.PODST;
                }
                case ZW_PAR: {
                    return cenaZakupu ? TWKtorejCenie.MAG : TWKtorejCenie.PODST;
                }
                case STRATA:
                case RW:
                case MMW: {
                    // Losses, internal issues and MMW value the sale side at the retail price
                    // (DET).
                    return cenaZakupu ? TWKtorejCenie.MAG : TWKtorejCenie.DET;
                }
                case WYDANIE_PREZENTU: {
                    return cenaZakupu ? TWKtorejCenie.MAG : TWKtorejCenie.MAG;
                }
                case MW: {
                    // For MW the sale side is PODST only when opcja1 equals
                    // TRodzajMW.CENY_SPRZEDAZY; any other option gives DET.
                    return cenaZakupu ? TWKtorejCenie.MAG : pcm.getOpcja1() != TRodzajMW.CENY_SPRZEDAZY.getValue() ? TWKtorejCenie.DET : TWKtorejCenie.PODST;
                }
                case RECEPTURA:
                case ZMIANA_STAWKI_VAT:
                case PRZESUNIECIE:
                case PRZESUNIECIE_GRATISY:
                case KOREKTA_PARTII_ZAMK_DNIA: {
                    return cenaZakupu ? TWKtorejCenie.MAG : TWKtorejCenie.DET;
                }
                case KOREKTA_FIFO: {
                    // Returns null for both sides, so countCena reports zero for these rows.
                    return null;
                }
                default: {
                    // The purchase side depends on the document type, the price level and whether
                    // batches and FIFO in warehouse prices are used.
                    return cenaZakupu ? TPCMUtils.getWKtorejCenieDlaZak(typDokEnum, pcm.getPoziomCen(), pcm.isPracaZPartiami(), pcm.isFifoRozliczaneWCenachMagaz()) : TWKtorejCenie.DET;
                }
            }
        } catch (Exception e) {
            // A failure is printed and the method falls through to return null, which countCena
            // treats as zero.
            e.printStackTrace();
        }
        return null;
    }

    public Long getKolejnyWDniu() {
        return kolejnyWDniu;
    }

    public void setKolejnyWDniu(Long kolejnyWDniu) {
        this.kolejnyWDniu = kolejnyWDniu;
    }

    public Short getCenySpBrutto() {
        return cenySpBrutto;
    }

    public void setCenySpBrutto(Short cenySpBrutto) {
        this.cenySpBrutto = cenySpBrutto;
    }

    public Short getCenyZakBrutto() {
        return cenyZakBrutto;
    }

    public void setCenyZakBrutto(Short cenyZakBrutto) {
        this.cenyZakBrutto = cenyZakBrutto;
    }

    public BigDecimal getPrzychod() {
        return przychod;
    }

    public void setPrzychod(BigDecimal przychod) {
        this.przychod = przychod;
    }

    public BigDecimal getRozchod() {
        return rozchod;
    }

    public void setRozchod(BigDecimal rozchod) {
        this.rozchod = rozchod;
    }

    public BigDecimal getCenaSprzedazy() {
        return cenaSprzedazy;
    }

    public void setCenaSprzedazy(BigDecimal cenaSprzedazy) {
        this.cenaSprzedazy = cenaSprzedazy;
    }

    public String getNrDok() {
        return nrDok;
    }

    public void setNrDok(String nrDok) {
        this.nrDok = nrDok;
    }

    public void setCenaZakupu(BigDecimal cenaZakupu) {
        this.cenaZakupu = cenaZakupu;
    }

    public BigDecimal getCenaZakupu() {
        return cenaZakupu;
    }

    public Short getTypPoz() {
        return typPoz;
    }

    public void setTypPoz(Short typPoz) {
        this.typPoz = typPoz;
    }

    public BigDecimal getIloscPlus() {
        return iloscPlus != null ? iloscPlus : BigDecimal.ZERO;
    }

    public void setIloscPlus(BigDecimal iloscPlus) {
        this.iloscPlus = iloscPlus;
    }

    public BigDecimal getIloscMinus() {
        return iloscMinus != null ? iloscMinus : BigDecimal.ZERO;
    }

    public void setIloscMinus(BigDecimal iloscMinus) {
        this.iloscMinus = iloscMinus;
    }

    public Short getPoziomCen() {
        return poziomCen;
    }

    public void setPoziomCen(Short poziomCen) {
        this.poziomCen = poziomCen;
    }

    public Short getMetoda() {
        return metoda;
    }

    public void setMetoda(Short metoda) {
        this.metoda = metoda;
    }

    public BigDecimal getCenaPoRab() {
        return cenaPoRab;
    }

    public void setCenaPoRab(BigDecimal cenaPoRab) {
        this.cenaPoRab = cenaPoRab;
    }

    public BigDecimal getWartosc() {
        return wartosc;
    }

    public void setWartosc(BigDecimal wartosc) {
        this.wartosc = wartosc;
    }

    public BigDecimal getCenaDet() {
        return cenaDet;
    }

    public void setCenaDet(BigDecimal cenaDet) {
        this.cenaDet = cenaDet;
    }

    public BigDecimal getCenaMag() {
        return cenaMag;
    }

    public void setCenaMag(BigDecimal cenaMag) {
        this.cenaMag = cenaMag;
    }

    public Short getStawka() {
        return stawka;
    }

    public void setStawka(Short stawka) {
        this.stawka = stawka;
    }

    public BigDecimal getPodatek() {
        return podatek;
    }

    public void setPodatek(BigDecimal podatek) {
        this.podatek = podatek;
    }

    public Long getRaportId() {
        return raportId;
    }

    public void setRaportId(Long raportId) {
        this.raportId = raportId;
    }

    public Long getHistoriaTowaruPozId() {
        return historiaTowaruPozId;
    }

    public void setHistoriaTowaruPozId(Long historiaTowaruPozId) {
        this.historiaTowaruPozId = historiaTowaruPozId;
    }

    @Transient
    public BigDecimal getIloscEfektywna() {
        // Signed net quantity, plus minus minus: IloscPlus 5 and IloscMinus 2 give 3. Neither
        // getter returns null.
        return getIloscPlus().add(getIloscMinus().negate());
    }

    @Transient
    public BigDecimal getWartoscNetto() {
        // Returns the stored value as is, with no tax taken off.
        return wartosc;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public BigDecimal getIleWZgrzewce() {
        return ileWZgrzewce;
    }

    public void setIleWZgrzewce(BigDecimal ileWZgrzewce) {
        this.ileWZgrzewce = ileWZgrzewce;
    }

    public Short getOpcja1() {
        return opcja1;
    }

    public void setOpcja1(Short opcja1) {
        this.opcja1 = opcja1;
    }

    public Short getOpcja4() {
        return opcja4;
    }

    public void setOpcja4(Short opcja4) {
        this.opcja4 = opcja4;
    }

    public Short getTypDok() {
        return typDok;
    }

    public void setTypDok(Short typDok) {
        this.typDok = typDok;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Long getNrPozycji() {
        return nrPozycji;
    }

    public void setNrPozycji(Long nrPozycji) {
        this.nrPozycji = nrPozycji;
    }

    @ALabel(filterLabel = "Cena Sprzedaży Brutto", formFieldLabel = "Cena Sprzedaży Brutto", viewColumnLabel = "Cena Sprzedaży Brutto")
    @Transient
    @AJpql(propertyFilterExpression = "???.cenaSprzedazy")
    public BigDecimal getCenaSprzedazyBrutto() {
        // For the document type ZBITE_PARAGONY the stored sale price is used; any other type
        // computes a gross unit price.
        return isZbPar() ? getCenaSprzedazy() : countCena(false);
    }

    @ALabel(filterLabel = "Cena Zakupu Netto", formFieldLabel = "Cena Zakupu Netto", viewColumnLabel = "Cena Zakupu Netto")
    @Transient
    @AJpql(propertyFilterExpression = "???.cenaZakupu")
    public BigDecimal getCenaZakNetto() {
        // For the document type ZBITE_PARAGONY the stored purchase price is used; any other type
        // computes a net unit price.
        return isZbPar() ? getCenaZakupu() : countCena(true);
    }

    @Transient
    private BigDecimal countCena(boolean zakup) {
        BigDecimal result = BigDecimal.ZERO;
        try {
            // This call also re-initialises pcm, which the obliczNettoIPodatek call below relies
            // on.
            TWKtorejCenie wKtorejCenie = getWKtorejCenie(zakup);
            if (wKtorejCenie == null) {
                return BigDecimal.ZERO;
            }
            TNettoIPodatek nettoIPodatek = pcm.obliczNettoIPodatek(wKtorejCenie, this);
            // Unit price equals the net amount for a purchase, or gross for a sale, divided by the
            // quantity to 4 places, HALF_UP. A gross of 24.60 for 3 units gives 8.2000. A null or
            // zero quantity divides by one.
            BigDecimal cena = TObjectUtil.zeroIfNull(zakup ? nettoIPodatek.getNetto() : nettoIPodatek.getBrutto())
                    .divide(TObjectUtil.oneIfNullOrZero(nettoIPodatek.getIlosc()), 4, RoundingMode.HALF_UP);
            // When the computed price is zero, a purchase falls back to cenaMag, which may be
            // null. A sale uses podatek plus cenaDet, counting nulls as zero: 0.46 plus 2.00 gives
            // 2.46.
            if (BigDecimal.ZERO.compareTo(cena) == 0) {
                result = zakup ? getCenaMag() : TObjectUtil.zeroIfNull(
                        getPodatek()).add(TObjectUtil.zeroIfNull(getCenaDet())
                );
            } else {
                result = cena;
            }
        } catch (Exception e) {
            // Any failure, including one from the pricing helper, is rethrown unchecked so that
            // the column cannot silently show a wrong price.
            throw new IllegalStateException(e);
        }
        return result;
    }

    @Transient
    public String getDataAsString() {
        return DateUtil.dateInDefaultFormat(getData());
    }

    private boolean isZbPar() {
        // Requires typDok to be set; a null typDok throws NullPointerException here, and so does
        // every getter that calls it.
        return getTypDok().equals(TTypDokEnum.ZBITE_PARAGONY.getValue());
    }

    @ALabel(filterLabel = "Stan Końcowy W Sklepie", formFieldLabel = "Stan Końcowy W Sklepie", viewColumnLabel = "Stan Końcowy W Sklepie")
    @Transient
    @AJpql(propertyFilterExpression = "(???.przychod-???.rozchod)")
    public BigDecimal getStanKoncIlosc() {
        // The opening stock comes from the provider under this row's key; the value is used
        // without a null check, so the provider must supply it.
        IAdditionalPropertyProvider provider = getPropertyProvider();
        BigDecimal stanPocz = (BigDecimal) provider.getPropertyValue(createMultiKeyForProvider(), TStanPoczPropertyProvider.P_STAN_POCZ);
        if (isZbPar()) {
            return stanPocz;
        }
        // Closing stock equals opening stock plus income minus outgo. An opening stock of 10, an
        // income of 5 and an outgo of 3 give 12. For ZBITE_PARAGONY the opening stock alone is
        // returned.
        return stanPocz.add(getPrzychodIlosc()).add(getRozchodIlosc().negate());
    }

    @ALabel(formFieldLabel = "Przychód ilość", viewColumnLabel = "Przychód ilość", filterLabel = "Przychód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "???.przychod")
    public BigDecimal getPrzychodIlosc() {
        TTypPozEnum typPoz = getTypPozAsEnum();
        // A typPoz that does not map to an enum constant is not guarded before the switch.
        switch (typPoz) {
            case PRZYCHOD:
                return getIloscEfektywna();
            case REMANENT:
                // A stock-take counts only a positive net change as income: plus 7 and minus 4
                // give 3, while plus 2 and minus 5 give 0.
                return BigDecimal.ZERO.compareTo(getIloscEfektywna()) < 0 ? getIloscEfektywna() : BigDecimal.ZERO;
            case OBROT:
                return getIloscPlus();
            default:
                return BigDecimal.ZERO;
        }
    }

    @ALabel(formFieldLabel = "Rozchód ilość", viewColumnLabel = "Rozchód ilość", filterLabel = "Rozchód ilość")
    @Transient
    @AJpql(propertyFilterExpression = "???.rozchod")
    public BigDecimal getRozchodIlosc() {
        // Paragon-type rows take their outgo from the stored rozchod value rather than from the
        // quantities.
        if (TTypDokEnum.ZBITE_PARAGONY.getValue().equals(getTypDok())) {
            return getRozchod();
        }
        TTypPozEnum typPoz = getTypPozAsEnum();
        switch (typPoz) {
            case ROZCHOD:
                TTypDokEnum typDok = TEntity.getEnumValue(
                        TTypDokEnum.values(), getTypDok()
                );
                // Recipes, transfers and batch corrections at day close report the absolute net
                // quantity; other outgo documents keep the sign of plus minus minus.
                return typDok != TTypDokEnum.RECEPTURA && typDok != TTypDokEnum.PRZESUNIECIE
                        && typDok != TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA
                        ? getIloscEfektywna() : getIloscEfektywna().abs();
            case ROZLICZENIE:
            case OBROT:
                return getIloscMinus();
            case REMANENT:
                // The mirror of the income rule for stock-takes: plus 2 and minus 5 give an outgo
                // of 3, and a positive change gives 0.
                return BigDecimal.ZERO.compareTo(getIloscEfektywna()) > 0 ? getIloscEfektywna().abs() : BigDecimal.ZERO;
            default:
                return BigDecimal.ZERO;
        }
    }

    @Transient
    public TTypPozEnum getTypPozAsEnum() {
        return TEntity.getEnumValue(TTypPozEnum.values(), getTypPoz());
    }

    /**
     * Builds the key under which the property provider finds this row's opening stock.
     */
    abstract protected MultiKey createMultiKeyForProvider();
}
