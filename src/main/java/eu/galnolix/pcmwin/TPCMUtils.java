package eu.galnolix.pcmwin;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKonfig;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rules of the ERP's documents: document and line types, price levels, and the values of a
 * document line in a chosen price.
 *
 * A line (initFromResultSet, from a row holding the columns of PozDok/SklepPozDok and the
 * document's TypDok, Opcja1, Opcja4, PoziomCen, CenySpBrutto, CenyZakBrutto) has IloscPlus and
 * IloscMinus counted in the document's own direction: IloscPlus - IloscMinus (the effective
 * quantity) is what the line moves, TypPoz tells whether into or out of stock. Prices are per
 * unit: CenaDet retail, CenaMag warehouse (net), CenaPoRab the document's own price after
 * discount; retail and document prices are gross when the document's CenySpBrutto (purchase
 * documents: CenyZakBrutto) is set. Stawka is the VAT rate in hundredths of a percent (2300 =
 * 23%), zero or negative for no tax. Money values are rounded to 2 places, HALF_UP.
 *
 * The settings of a database (constructor with TJPADatabase) come from Konfig: Inne/CenaFifoWCenieMag
 * and Inne/PracaZPartiami, "1" meaning on.
 */
public class TPCMUtils {

    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);

    public static final String KONFIG_GRUPA_INNE = "Inne";
    public static final String KONFIG_FIFO_W_CENIE_MAG = "CenaFifoWCenieMag";
    public static final String KONFIG_PRACA_Z_PARTIAMI = "PracaZPartiami";

    /** Document type (Dok.TypDok / SklepDok.TypDok). */
    public static enum TTypDokEnum implements TEntity.IEnumType {
        TYP_DOK_NIEOBSLUGIWANY((short) 0, "Typ dokumentu nieobsługiwany"),
        PZ((short) 1, "Przyjęcie zewnętrzne"),
        ZW_DOST((short) 2, "Zwrot do dostawcy"),
        MP((short) 3, "Przyjęcie magazynowe"),
        MW((short) 4, "Wydanie magazynowe"),
        PW((short) 5, "Przychód wewnętrzny"),
        RW((short) 6, "Rozchód wewnętrzny"),
        MMP((short) 7, "Przesunięcie międzymagazynowe - przyjęcie"),
        WZ((short) 8, "Wydanie zewnętrzne"),
        MMW((short) 9, "Przesunięcie międzymagazynowe - wydanie"),
        ZW_ODB((short) 10, "Zwrot od odbiorcy"),
        ZW_PAR((short) 11, "Zwrot do paragonu"),
        STRATA((short) 12, "Strata"),
        REMANENT((short) 13, "Remanent"),
        BO((short) 14, "Bilans otwarcia"),
        PRZECENA((short) 15, "Przecena"),
        ZMIANA_STAWKI_VAT((short) 16, "Zmiana stawki VAT"),
        RECEPTURA((short) 17, "Receptura"),
        PRZESUNIECIE((short) 18, "Przesunięcie"),
        PRZESUNIECIE_GRATISY((short) 19, "Przesunięcie - gratisy"),
        ZB_SP_DET((short) 20, "Zbiorcza sprzedaż detaliczna"),
        PARAGON((short) 21, "Paragon"),
        KOPIA_PARAGONU((short) 22, "Kopia paragonu"),
        ZBITE_PARAGONY((short) 23, "Zbite paragony"),
        WD_PAR((short) 24, "Wydanie do paragonu"),
        OBR_OPAK((short) 25, "Obrót opakowaniami"),
        ROZB_DOST((short) 26, "Rozbicie dostawy"),
        ROZB_WYD((short) 27, "Rozbicie wydania"),
        ROZB_ZAL((short) 28, "Rozliczenie zaliczki"),
        ROZB_WPLAT((short) 29, "Rozliczenie wpłat"),
        FAKT_DOST((short) 30, "Faktura od dostawcy"),
        FAKT_KOR_DOST((short) 31, "Faktura korygująca od dostawcy"),
        FAKT_WEWN_DOST((short) 32, "Faktura wewnętrzna od dostawcy"),
        FAKT_ODB((short) 33, "Faktura dla odbiorcy"),
        FAKT_KOR_ODB((short) 34, "Faktura korygująca dla odbiorcy"),
        KOPIA_FAKT_ODB((short) 35, "Kopia faktury dla odbiorcy"),
        FAKT_FORM((short) 36, "Faktura do paragonu"),
        FAKT_KOR_FORM((short) 37, "Faktura korygująca do paragonu"),
        KOPIA_FAKT_FORM((short) 38, "Kopia faktury do paragonu"),
        FAKT_PRO_FORMA((short) 39, "Faktura pro forma"),
        NOTA_KSIEGOWA((short) 40, "Nota księgowa"),
        WYMIANA_TOWARU((short) 41, "Wymiana towaru"),
        WYDANIE_PREZENTU((short) 42, "Wydanie prezentu"),
        DOSTAWA_PRASY((short) 43, "Dostawa prasy"),
        ROZLICZENIE_PRASY((short) 44, "Rozliczenie prasy"),
        DOSTAWA_PALIWA((short) 45, "Dostawa paliwa"),
        SPRZEDAZ_WINIET((short) 46, "Sprzedaż winiet"),
        ZWROT_WINIET((short) 47, "Zwrot winiet"),
        KOREKTA_FIFO((short) 48, "Korekta FIFO"),
        KOLEJKA_FIFO((short) 49, "Kolejka FIFO"),
        CENTR_POM_MW((short) 50, "Pomocnicze wydanie magazynowe centrali"),
        CENTR_MW((short) 51, "Wydanie magazynowe centrali"),
        UTARG((short) 52, "Utarg"),
        UTARG_DET((short) 53, "Utarg detaliczny"),
        KWOTY_WAL((short) 54, "Kwoty w walutach"),
        PLATNOSC((short) 55, "Płatność"),
        PLATNOSC_DET((short) 56, "Płatność detaliczna"),
        ZASILENIE_KASY((short) 57, "Zasilenie kasy"),
        ZAMOWIENIE((short) 58, "Zamówienie"),
        ZAM_PROPOZ((short) 59, "Propozycja zamówienia"),
        POTW_ZAM_ODB((short) 60, "Potwierdzenie zamówienia odbiorcy"),
        ODBIOR_CZESCIOWY((short) 61, "Odbiór częściowy"),
        REKLAMACJA((short) 62, "Reklamacja"),
        KALKULACJA((short) 63, "Kalkulacja"),
        KARTA_PRZEWOZU((short) 64, "Karta przewozu"),
        CZAS_PRACY((short) 65, "Czas pracy"),
        SPRZEDAZ_DET((short) 66, "Sprzedaż detaliczna"),
        SPRZEDAZ_DET_RACHUNKI((short) 67, "Sprzedaż detaliczna - rachunki"),
        STORNO_DF((short) 68, "Storno dokumentu fiskalnego"),
        ALUL_PAR_DF((short) 69, "Anulowanie paragonu fiskalnego"),
        STAN_ZMIANY_KASJERA((short) 70, "Stan zmiany kasjera"),
        ZAMROZENIE_REM((short) 71, "Zamrożenie remanentu"),
        ZAMROZONA_PRZECENA((short) 72, "Zamrożona przecena"),
        KOREKTA_PARTII_ZAMK_DNIA((short) 73, "Korekta partii przy zamknięciu dnia"),
        ZAMROZENIE_W_BAZIE((short) 74, "Zamrożenie w bazie"),
        WYNIKI_NAPRAWY_STANOW((short) 75, "Wyniki naprawy stanów"),
        STANY_LICZNIKA((short) 76, "Stany licznika"),
        STAN_STACJI((short) 77, "Stan stacji"),
        ZMIANA_PUNKTOW((short) 78, "Zmiana punktów"),
        BO_PUNKTOW((short) 79, "Bilans otwarcia punktów"),
        ZAMOWIENIE_KUCHENNE((short) 80, "Zamówienie kuchenne"),
        PLAN_PROD_BLOKADA((short) 81, "Blokada planu produkcji"),
        CENTR_ZAMOWIENIE((short) 82, "Zamówienie centrali"),
        CENTR_ROZDZIAL_MW((short) 83, "Rozdział wydań centrali"),
        CENTR_POM_ZAM((short) 84, "Pomocnicze zamówienie centrali"),
        CENTR_POM_PODZIAL_DOSTAWY((short) 85, "Pomocniczy podział dostawy centrali"),
        CENTR_POM_PLAN_PROD((short) 86, "Pomocniczy plan produkcji centrali"),
        CENTR_PODZIAL_DOSTAWY((short) 87, "Podział dostawy centrali"),
        CENTR_PLAN_PROD((short) 88, "Plan produkcji centrali"),
        WZORZEC((short) 89, "Wzorzec dokumentu"),
        CENTR_KONTRAKT_DOST((short) 90, "Kontrakt centrali z dostawcą"),
        KONTRAKT_DOST((short) 91, "Kontrakt z dostawcą"),
        KONTRAKT_WIELU_DOST((short) 92, "Kontrakt z wieloma dostawcami"),
        CENNIK_DOSTAWCY((short) 93, "Cennik dostawcy"),
        ZMIANA_KASJERA_POCZATEK((short) 94, "Zmiana kasjera - początek"),
        ZMIANA_KASJERA_KONIEC((short) 95, "Zmiana kasjera - koniec"),
        ZMIANA_KASJERA_OBROT((short) 96, "Zmiana kasjera - obrót"),
        ZMIANA_KASJERA_ODBIORY((short) 97, "Zmiana kasjera - odbiory"),
        ZMIANA_KASJERA_WPLATY((short) 98, "Zmiana kasjera - wpłaty"),
        ZMIANA_KASJERA_WPLATY_BONCARD((short) 99, "Zmiana kasjera - wpłaty Boncard"),
        ZMIANA_KASJERA_WPLATY_GIFTCARD((short) 100, "Zmiana kasjera - wpłaty kartami podarunkowymi"),
        ZMIANA_KASJERA_WPLATY_MOJE_RACH((short) 101, "Zmiana kasjera - wpłaty Moje Rachunki"),
        ZMIANA_KASJERA_WPLATY_PAYSAFE((short) 102, "Zmiana kasjera - wpłaty Paysafe"),
        ZMIANA_KASJERA_WPLATY_SVS((short) 103, "Zmiana kasjera - wpłaty SVS"),
        ZMIANA_KASJERA_WYPLATY((short) 104, "Zmiana kasjera - wypłaty"),
        ZMIANA_KASJERA_WYPLATY_BANK((short) 105, "Zmiana kasjera - wypłaty do banku"),
        ZMIANA_KASJERA_WYPLATY_CASHBACK((short) 106, "Zmiana kasjera - wypłaty cashback"),
        ZMIANA_KASJERA_WYPLATY_ZWROTY((short) 107, "Zmiana kasjera - wypłaty zwrotów"),
        ZMIANA_KASJERA_RESERVED108((short) 108, "Zmiana kasjera - zarezerwowane 108"),
        ZMIANA_KASJERA_RESERVED109((short) 109, "Zmiana kasjera - zarezerwowane 109"),
        ZMIANA_KASJERA_RESERVED110((short) 110, "Zmiana kasjera - zarezerwowane 110"),
        CENNIK_PRODUCENTA((short) 111, "Cennik producenta"),
        WSK_DOK_SKL((short) 112, "Wskazanie dokumentu sklepu");

        private final Short value;
        private final String name;

        private TTypDokEnum(short value, String name) {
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

        /** Purchase-side documents: their own prices are purchase prices (CenyZakBrutto). */
        public boolean isZakupowy() {
            switch (this) {
            case PZ: case ZW_DOST: case MP: case PW: case MMP: case ROZB_DOST: case DOSTAWA_PRASY:
            case ROZLICZENIE_PRASY: case DOSTAWA_PALIWA: case FAKT_DOST: case FAKT_KOR_DOST:
            case FAKT_WEWN_DOST: case WYMIANA_TOWARU: case BO:
                return true;
            default:
                return false;
            }
        }
    }

    /** Kind of a document line (PozDok.TypPoz). */
    public static enum TTypPozEnum implements TEntity.IEnumType {
        INFO((short) 0, "Informacyjna"),
        PRZYCHOD((short) 1, "Przychód"),
        ROZCHOD((short) 2, "Rozchód"),
        OBROT((short) 3, "Obrót"),
        REMANENT((short) 4, "Remanent"),
        PRZECENA((short) 5, "Przecena"),
        ROZLICZENIE((short) 6, "Rozliczenie");

        private final Short value;
        private final String name;

        private TTypPozEnum(short value, String name) {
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

    /** Price level a document is kept in (Dok.PoziomCen). */
    public static enum TPoziomCen implements TEntity.IEnumType {
        CENA_DET((short) 0, "Ceny detaliczne"),
        CENA_MAG((short) 1, "Ceny magazynowe"),
        CENA_EW((short) 2, "Ceny ewidencyjne"),
        CENA_FIFO((short) 3, "Ceny FIFO");

        private final Short value;
        private final String name;

        private TPoziomCen(short value, String name) {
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

    /** Prices of a warehouse release, MW and alike (Opcja1 of the document). */
    public static enum TRodzajMW implements TEntity.IEnumType {
        CENY_SPRZEDAZY((short) 0, "W cenach sprzedaży"),
        CENY_ZAKUPU((short) 1, "W cenach zakupu");

        private final Short value;
        private final String name;

        private TRodzajMW(short value, String name) {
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

    /** Advance invoice flag (Opcja4 of an invoice). */
    public static enum TFakturaZaliczkowa implements TEntity.IEnumType {
        NIE((short) 0, "Nie"),
        TAK((short) 1, "Tak");

        private final Short value;
        private final String name;

        private TFakturaZaliczkowa(short value, String name) {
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

    /** How a line enters a total: added, subtracted or left out. */
    public static enum TUwzglednianie {
        PLUS, MINUS, POMIJAC
    }

    /**
     * Price a line is valued in: the document's own price (PODST, CenaPoRab), retail (DET,
     * CenaDet) or warehouse (MAG, CenaMag); plain for the effective quantity, _PLUS / _MINUS for
     * IloscPlus / IloscMinus alone.
     */
    public static enum TWKtorejCenie {
        PODST, DET, MAG,
        PODST_PLUS, DET_PLUS, MAG_PLUS,
        PODST_MINUS, DET_MINUS, MAG_MINUS;

        TWKtorejCenie getCena() {
            switch (this) {
            case PODST_PLUS: case PODST_MINUS:
                return PODST;
            case DET_PLUS: case DET_MINUS:
                return DET;
            case MAG_PLUS: case MAG_MINUS:
                return MAG;
            default:
                return this;
            }
        }
    }

    /** Net value, tax and quantity; brutto is netto + podatek. */
    public static class TNettoIPodatek {
        private BigDecimal netto = BigDecimal.ZERO;
        private BigDecimal podatek = BigDecimal.ZERO;
        private BigDecimal ilosc = BigDecimal.ZERO;

        public TNettoIPodatek() {
        }

        public TNettoIPodatek(BigDecimal netto, BigDecimal podatek, BigDecimal ilosc) {
            this.netto = netto;
            this.podatek = podatek;
            this.ilosc = ilosc;
        }

        public BigDecimal getNetto() {
            return netto;
        }

        public void setNetto(BigDecimal netto) {
            this.netto = netto;
        }

        public BigDecimal getPodatek() {
            return podatek;
        }

        public void setPodatek(BigDecimal podatek) {
            this.podatek = podatek;
        }

        public BigDecimal getIlosc() {
            return ilosc;
        }

        public void setIlosc(BigDecimal ilosc) {
            this.ilosc = ilosc;
        }

        public BigDecimal getBrutto() {
            return zero(netto).add(zero(podatek));
        }
    }

    /** Discount of a line: retail value minus the value sold. */
    public static class TRabaty {
        private final BigDecimal rabatNetto;
        private final BigDecimal rabatBrutto;

        public TRabaty(BigDecimal rabatNetto, BigDecimal rabatBrutto) {
            this.rabatNetto = rabatNetto;
            this.rabatBrutto = rabatBrutto;
        }

        public BigDecimal getRabatNetto() {
            return rabatNetto;
        }

        public BigDecimal getRabatBrutto() {
            return rabatBrutto;
        }
    }

    /** Exact warehouse value of a line (see obliczNettoIPodatekWCenieMagazDokl). */
    public static class TWartMagDokl {
        private final BigDecimal wartSprzedWCenieZakNetto;
        private final BigDecimal wartSprzedWCenieZakBrutto;

        public TWartMagDokl(BigDecimal netto, BigDecimal brutto) {
            this.wartSprzedWCenieZakNetto = netto;
            this.wartSprzedWCenieZakBrutto = brutto;
        }

        public BigDecimal getWartSprzedWCenieZakNetto() {
            return wartSprzedWCenieZakNetto;
        }

        public BigDecimal getWartSprzedWCenieZakBrutto() {
            return wartSprzedWCenieZakBrutto;
        }
    }

    /** Components of the document summary report (RapZestPozDok.Skladnik). */
    public static enum TRapSkladnikZestDok implements TEntity.IEnumType, TSimpleUtil.IItem {
        PZ((short) 1, "PZ - przyjęcia zewnętrzne"),
        ZW_DOST((short) 2, "Zwroty do dostawców"),
        MP((short) 3, "MP - przyjęcia magazynowe"),
        MP_WYM_TOW((short) 4, "MP - wymiana towaru"),
        WYMIANA_TOW((short) 5, "Wymiana towaru"),
        MW_SP((short) 6, "MW w cenach sprzedaży"),
        MW_ZAK((short) 7, "MW w cenach zakupu"),
        MM((short) 8, "Przesunięcia międzymagazynowe"),
        PW((short) 9, "PW - przychody wewnętrzne"),
        RW((short) 10, "RW - rozchody wewnętrzne"),
        STRATA((short) 11, "Straty"),
        ROZB_DOST((short) 12, "Rozbicia dostaw"),
        ROZB_WYD_ZAK((short) 13, "Rozbicia wydań w cenach zakupu"),
        ROZB_WYD_SPRZ((short) 14, "Rozbicia wydań w cenach sprzedaży"),
        DOSTAWA_PRASY((short) 15, "Dostawy prasy"),
        ROZLICZENIE_PRASY((short) 16, "Rozliczenia prasy"),
        DOSTAWA_PALIWA((short) 17, "Dostawy paliwa"),
        RECEPTURA((short) 18, "Receptury"),
        ZMIANA_STAWKI_VAT((short) 19, "Zmiany stawek VAT"),
        PRZESUNIECIE((short) 20, "Przesunięcia"),
        PRZESUNIECIE_GRATISY((short) 21, "Przesunięcia - gratisy"),
        KOREKTA_PARTII((short) 22, "Korekty partii"),
        UTARG((short) 23, "Utargi"),
        SPRZ_DET_OPAK((short) 24, "Sprzedaż detaliczna opakowań"),
        PRZECENY((short) 25, "Przeceny"),
        REM((short) 26, "Remanenty"),
        REM_WYNIK((short) 27, "Wyniki remanentów"),
        FAKT_ODB((short) 28, "Faktury dla odbiorców"),
        SP_NA_POTRZ_WLASNE((short) 29, "Sprzedaż na potrzeby własne"),
        FAKT_KOR_ODB((short) 30, "Faktury korygujące dla odbiorców"),
        FAKT_ODB_DO_PARAG((short) 31, "Faktury do paragonów"),
        FAKT_KOR_ODB_DO_PARAG((short) 32, "Faktury korygujące do paragonów"),
        WZ((short) 33, "WZ - wydania zewnętrzne"),
        ZW_ODB((short) 34, "Zwroty od odbiorców"),
        ZW_PAR_PRZYCH((short) 35, "Zwroty do paragonów - przychód"),
        ZW_PAR_POTW((short) 36, "Zwroty do paragonów - potwierdzenie"),
        OBR_OPAKD((short) 37, "Obrót opakowaniami - dostawcy"),
        OBR_OPAKO((short) 38, "Obrót opakowaniami - odbiorcy"),
        WINIETY((short) 39, "Sprzedaż winiet"),
        ZW_WINIET((short) 40, "Zwroty winiet");

        private final Short value;
        private final String name;

        private TRapSkladnikZestDok(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public Object getId() {
            return value;
        }

        @Override
        public String getCaption() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        /** Component of a document type booked as a whole; null for the other types. */
        public static TRapSkladnikZestDok getByTypDok(TTypDokEnum typDok) {
            switch (typDok) {
            case PZ: return PZ;
            case DOSTAWA_PALIWA: return DOSTAWA_PALIWA;
            case DOSTAWA_PRASY: return DOSTAWA_PRASY;
            case ROZB_DOST: return ROZB_DOST;
            case ZW_DOST: return ZW_DOST;
            case ROZLICZENIE_PRASY: return ROZLICZENIE_PRASY;
            case STRATA: return STRATA;
            case PW: return PW;
            case RW: return RW;
            case RECEPTURA: return RECEPTURA;
            case ZMIANA_STAWKI_VAT: return ZMIANA_STAWKI_VAT;
            case PRZESUNIECIE: return PRZESUNIECIE;
            case PRZESUNIECIE_GRATISY: return PRZESUNIECIE_GRATISY;
            case KOREKTA_PARTII_ZAMK_DNIA: return KOREKTA_PARTII;
            case WYMIANA_TOWARU: return WYMIANA_TOW;
            default: return null;
            }
        }

        /** Codes of all components but fuel deliveries and batch corrections (the default choice). */
        public static Collection<Object> getAllWithoutDostPaliwaAndKorektaPartii() {
            List<Object> ids = new ArrayList<>();
            for (TRapSkladnikZestDok s : values())
                if (s != DOSTAWA_PALIWA && s != KOREKTA_PARTII)
                    ids.add(s.getValue());
            return ids;
        }

        /** Components whose codes are given, in declaration order. */
        public static List<TRapSkladnikZestDok> values(Collection<?> ids) {
            List<TRapSkladnikZestDok> l = new ArrayList<>();
            for (TRapSkladnikZestDok s : values())
                if (ids != null && ids.contains(s.getValue()))
                    l.add(s);
            return l;
        }
    }

    // ---------------------------------------------------------------- settings of the database

    private final boolean bazaCentralna;
    private final boolean fifoRozliczaneWCenachMagaz;
    private final boolean pracaZPartiami;

    // ---------------------------------------------------------------- current line

    private TTypDokEnum typDok;
    private Short opcja1;
    private Short opcja4;
    private TPoziomCen poziomCen;
    private boolean cenySpBrutto;
    private boolean cenyZakBrutto;
    private Short stawka;
    private TTypPozEnum typPoz;
    private BigDecimal iloscPlus;
    private BigDecimal iloscMinus;
    private BigDecimal cenaDet;
    private BigDecimal cenaMag;
    private BigDecimal cenaPoRab;
    private BigDecimal wartosc;
    private BigDecimal netto;
    private BigDecimal podatek;

    /** Rules without the settings of a database (all off). */
    public TPCMUtils() {
        this.bazaCentralna = false;
        this.fifoRozliczaneWCenachMagaz = false;
        this.pracaZPartiami = false;
    }

    /** Rules with the settings of the database. */
    public TPCMUtils(TJPADatabase db) {
        this.bazaCentralna = db.isCentrala();
        this.fifoRozliczaneWCenachMagaz = isKonfigOn(db, KONFIG_GRUPA_INNE, KONFIG_FIFO_W_CENIE_MAG);
        this.pracaZPartiami = isKonfigOn(db, KONFIG_GRUPA_INNE, KONFIG_PRACA_Z_PARTIAMI);
    }

    private static boolean isKonfigOn(TJPADatabase db, String grupa, String nazwa) {
        TKonfig k = (TKonfig) db.getNamedQuerySingleResult(TKonfig.NQ_BY_GROUP_AND_NAME, new Object[] { grupa, nazwa });
        return k != null && k.getParWartosc() != null && "1".equals(k.getParWartosc().trim());
    }

    public boolean isBazaCentralna() {
        return bazaCentralna;
    }

    /** FIFO settled in warehouse prices (Konfig Inne/CenaFifoWCenieMag). */
    public boolean isFifoRozliczaneWCenachMagaz() {
        return fifoRozliczaneWCenachMagaz;
    }

    /** Work with batches (Konfig Inne/PracaZPartiami). */
    public boolean isPracaZPartiami() {
        return pracaZPartiami;
    }

    /**
     * Exact warehouse prices apply to the current line: FIFO is settled in warehouse prices and the
     * document is kept in FIFO prices.
     */
    public boolean isCenyMagDoklDlaCenyFifoExe() {
        return fifoRozliczaneWCenachMagaz && poziomCen == TPoziomCen.CENA_FIFO;
    }

    // ---------------------------------------------------------------- reading a line

    /** Source of column values by label. */
    private interface IRow {
        boolean has(String label) throws SQLException;

        short getShort(String label) throws SQLException;

        BigDecimal getBigDecimal(String label) throws SQLException;
    }

    private ResultSet lastResultSet;
    private Set<String> lastLabels;

    private Set<String> labelsOf(ResultSet rs) throws SQLException {
        if (rs != lastResultSet) {
            ResultSetMetaData md = rs.getMetaData();
            Set<String> labels = new HashSet<>();
            for (int i = 1; i <= md.getColumnCount(); i++)
                labels.add(md.getColumnLabel(i).toLowerCase());
            lastResultSet = rs;
            lastLabels = labels;
        }
        return lastLabels;
    }

    /** Takes the current row of rs as the current line; columns the row lacks read as null. */
    public void initFromResultSet(final ResultSet rs) throws SQLException {
        init(new IRow() {
            @Override
            public boolean has(String label) throws SQLException {
                return labelsOf(rs).contains(label.toLowerCase());
            }

            @Override
            public short getShort(String label) throws SQLException {
                return rs.getShort(label);
            }

            @Override
            public BigDecimal getBigDecimal(String label) throws SQLException {
                return rs.getBigDecimal(label);
            }
        });
    }

    /** Takes the values of the provider as the current line. */
    public void initFromResultSet(final TAbstractPCMDataProvider p) throws SQLException {
        init(new IRow() {
            @Override
            public boolean has(String label) {
                return true;
            }

            @Override
            public short getShort(String label) throws SQLException {
                return label.equals("TypPoz") || label.equals("Stawka") ? (short) p.getInt(label) : p.getShort(label);
            }

            @Override
            public BigDecimal getBigDecimal(String label) throws SQLException {
                return p.getBigDecimal(label);
            }
        });
    }

    private void init(IRow r) throws SQLException {
        typDok = TEntity.getEnumValue(TTypDokEnum.values(), shortOf(r, "typDok"));
        if (typDok == null)
            typDok = TTypDokEnum.TYP_DOK_NIEOBSLUGIWANY;
        opcja1 = shortOf(r, "Opcja1");
        opcja4 = shortOf(r, "Opcja4");
        Short pc = r.has("PoziomCen") ? shortOf(r, "PoziomCen") : null;
        poziomCen = pc == null ? TPoziomCen.CENA_MAG : TEntity.getEnumValue(TPoziomCen.values(), pc);
        if (poziomCen == null)
            poziomCen = TPoziomCen.CENA_MAG;
        cenySpBrutto = shortOf(r, "CenySpBrutto") != 0;
        cenyZakBrutto = shortOf(r, "CenyZakBrutto") != 0;
        stawka = shortOf(r, "Stawka");
        iloscPlus = decimalOf(r, "IloscPlus");
        iloscMinus = decimalOf(r, "IloscMinus");
        cenaDet = decimalOf(r, "CenaDet");
        cenaMag = decimalOf(r, "CenaMag");
        cenaPoRab = decimalOf(r, "CenaPoRab");
        wartosc = decimalOf(r, "Wartosc");
        netto = r.has("Netto") ? zero(r.getBigDecimal("Netto")) : null;
        podatek = r.has("Podatek") ? zero(r.getBigDecimal("Podatek")) : null;
        typPoz = r.has("TypPoz") ? TEntity.getEnumValue(TTypPozEnum.values(), r.getShort("TypPoz")) : null;
        if (typPoz == null)
            typPoz = getIloscEfektywna().signum() < 0 ? TTypPozEnum.ROZCHOD : TTypPozEnum.PRZYCHOD;
    }

    private static Short shortOf(IRow r, String label) throws SQLException {
        return r.has(label) ? Short.valueOf(r.getShort(label)) : Short.valueOf((short) 0);
    }

    private static BigDecimal decimalOf(IRow r, String label) throws SQLException {
        return r.has(label) ? zero(r.getBigDecimal(label)) : BigDecimal.ZERO;
    }

    public TTypDokEnum getTypDok() {
        return typDok;
    }

    public Short getOpcja1() {
        return opcja1;
    }

    public Short getOpcja4() {
        return opcja4;
    }

    public TPoziomCen getPoziomCen() {
        return poziomCen;
    }

    public Short getStawka() {
        return stawka;
    }

    public TTypPozEnum getTypPoz() {
        return typPoz;
    }

    public BigDecimal getIloscPlus() {
        return iloscPlus;
    }

    public BigDecimal getIloscMinus() {
        return iloscMinus;
    }

    /** IloscPlus - IloscMinus. */
    public BigDecimal getIloscEfektywna() {
        return iloscPlus.subtract(iloscMinus);
    }

    public BigDecimal getCenaDet() {
        return cenaDet;
    }

    public BigDecimal getCenaPoRab() {
        return cenaPoRab;
    }

    /** The line's value as entered (Wartosc). */
    public BigDecimal getWartoscJakWpisano() {
        return wartosc;
    }

    // ---------------------------------------------------------------- values of a line

    /** Value of the current line in the given price. */
    public TNettoIPodatek obliczNettoIPodatek(TWKtorejCenie wKtorejCenie) {
        BigDecimal ilosc;
        switch (wKtorejCenie) {
        case PODST_PLUS: case DET_PLUS: case MAG_PLUS:
            ilosc = iloscPlus;
            break;
        case PODST_MINUS: case DET_MINUS: case MAG_MINUS:
            ilosc = iloscMinus;
            break;
        default:
            ilosc = getIloscEfektywna();
        }
        BigDecimal cena;
        boolean brutto;
        switch (wKtorejCenie.getCena()) {
        case DET:
            cena = cenaDet;
            brutto = cenySpBrutto;
            break;
        case MAG:
            cena = cenaMag;
            brutto = false;
            break;
        default:
            cena = cenaPoRab;
            brutto = typDok.isZakupowy() ? cenyZakBrutto : cenySpBrutto;
        }
        return wartosc(ilosc, cena, brutto, 2);
    }

    /** Takes row as the current line and values it in the given price. */
    public TNettoIPodatek obliczNettoIPodatek(TWKtorejCenie wKtorejCenie, ResultSet row) throws SQLException {
        initFromResultSet(row);
        return obliczNettoIPodatek(wKtorejCenie);
    }

    /** Takes the provider's values as the current line and values it in the given price. */
    public TNettoIPodatek obliczNettoIPodatek(TWKtorejCenie wKtorejCenie, TAbstractPCMDataProvider p) throws SQLException {
        initFromResultSet(p);
        return obliczNettoIPodatek(wKtorejCenie);
    }

    /**
     * Value as the ERP stored it: the line's Netto and Podatek when the row has them, otherwise its
     * Wartosc with the tax of its rate.
     */
    public TNettoIPodatek obliczNettoIPodatekJakWpisano() {
        if (netto != null && podatek != null)
            return new TNettoIPodatek(netto, podatek, getIloscEfektywna());
        return new TNettoIPodatek(wartosc, podatekZNetto(stawka, wartosc), getIloscEfektywna());
    }

    /** Exact warehouse value: the unrounded warehouse price times the quantity, to 4 places. */
    public TNettoIPodatek obliczNettoIPodatekWCenieMagazDokl() {
        return wartosc(getIloscEfektywna(), cenaMag, false, 4);
    }

    public TNettoIPodatek obliczNettoIPodatekWCenieMagazDoklPlus() {
        return wartosc(iloscPlus, cenaMag, false, 4);
    }

    public TNettoIPodatek obliczNettoIPodatekWCenieMagazDoklMinus() {
        return wartosc(iloscMinus, cenaMag, false, 4);
    }

    /** Takes row as the current line and gives its exact warehouse value. */
    public TWartMagDokl wyliczWartMagazDokl(ResultSet row) throws SQLException {
        initFromResultSet(row);
        TNettoIPodatek n = obliczNettoIPodatekWCenieMagazDokl();
        return new TWartMagDokl(n.getNetto(), n.getBrutto());
    }

    /**
     * Discount of row: its value in retail prices minus the value sold (netto, and netto + podatek
     * gross).
     */
    public TRabaty obliczRabaty(BigDecimal netto, BigDecimal podatek, ResultSet row) throws SQLException {
        TNettoIPodatek det = obliczNettoIPodatek(TWKtorejCenie.DET, row);
        BigDecimal n = zero(netto);
        BigDecimal b = n.add(zero(podatek));
        return new TRabaty(det.getNetto().subtract(n), det.getBrutto().subtract(b));
    }

    private TNettoIPodatek wartosc(BigDecimal ilosc, BigDecimal cena, boolean cenaBrutto, int scale) {
        BigDecimal v = zero(ilosc).multiply(zero(cena));
        BigDecimal n;
        BigDecimal p;
        if (cenaBrutto) {
            BigDecimal b = v.setScale(scale, RoundingMode.HALF_UP);
            p = podatekZBrutto(stawka, b, scale);
            n = b.subtract(p);
        } else {
            n = v.setScale(scale, RoundingMode.HALF_UP);
            p = stawka == null || stawka <= 0 ? BigDecimal.ZERO.setScale(scale)
                    : n.multiply(BigDecimal.valueOf(stawka)).divide(TEN_THOUSAND, scale, RoundingMode.HALF_UP);
        }
        return new TNettoIPodatek(n, p, zero(ilosc));
    }

    private static BigDecimal podatekZBrutto(Short stawka, BigDecimal brutto, int scale) {
        if (stawka == null || stawka <= 0)
            return BigDecimal.ZERO.setScale(scale);
        BigDecimal s = BigDecimal.valueOf(stawka);
        return brutto.multiply(s).divide(TEN_THOUSAND.add(s), scale, RoundingMode.HALF_UP);
    }

    // ---------------------------------------------------------------- static rules

    /**
     * Price of the purchase side of a document type not valued otherwise: with batches the
     * warehouse (batch) price; press settlements only their minus part; releases, stocktakes and
     * movements between goods the warehouse price unless the document is kept in warehouse prices
     * (then its own price holds it); with FIFO in warehouse prices the warehouse price for those
     * and for internal receipts; all else the document's own price.
     */
    public static TWKtorejCenie getWKtorejCenieDlaZak(TTypDokEnum typDok, TPoziomCen poziomCen, boolean pracaZPartiami,
            boolean fifoRozliczaneWCenachMagaz) {
        if (typDok == TTypDokEnum.ROZLICZENIE_PRASY)
            return pracaZPartiami || fifoRozliczaneWCenachMagaz ? TWKtorejCenie.MAG_MINUS : TWKtorejCenie.PODST_MINUS;
        if (pracaZPartiami)
            return TWKtorejCenie.MAG;
        switch (typDok) {
        case MP:
        case MMP:
        case ROZB_DOST:
        case ZW_DOST:
        case WYMIANA_TOWARU:
            return fifoRozliczaneWCenachMagaz ? TWKtorejCenie.MAG : TWKtorejCenie.PODST;
        case RECEPTURA:
        case PRZESUNIECIE:
        case PRZESUNIECIE_GRATISY:
        case ZMIANA_STAWKI_VAT:
        case REMANENT:
        case BO:
            return fifoRozliczaneWCenachMagaz || poziomCen != TPoziomCen.CENA_MAG ? TWKtorejCenie.MAG : TWKtorejCenie.PODST;
        default:
            return TWKtorejCenie.PODST;
        }
    }

    /** VAT rate in percent from the rate in hundredths of a percent (2300 gives 23.00); 0 for none. */
    public static BigDecimal LkVatNaL(int stawka) {
        return stawka <= 0 ? BigDecimal.ZERO : BigDecimal.valueOf(stawka).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /** Tax of a net value at the rate (hundredths of a percent), rounded to 2 places. */
    public static BigDecimal podatekZNetto(int stawka, BigDecimal netto) {
        if (netto == null || stawka <= 0)
            return BigDecimal.ZERO;
        return netto.multiply(BigDecimal.valueOf(stawka)).divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP);
    }

    /**
     * Margin in percent: "w stu" of the turnover (gross or net as the mode says), "od stu" of the
     * turnover less the margin (the purchase value). Zero when the base is zero.
     */
    public static BigDecimal countMarzaProc(BigDecimal marza, BigDecimal obrot, BigDecimal obrotNetto, TMarginEnum sposob) {
        if (marza == null)
            return BigDecimal.ZERO;
        boolean netto = sposob == TMarginEnum.OD_STU_NETTO || sposob == TMarginEnum.W_STU_NETTO;
        BigDecimal podstawa = zero(netto ? obrotNetto : obrot);
        if (sposob == TMarginEnum.OD_STU_BRUTTO || sposob == TMarginEnum.OD_STU_NETTO)
            podstawa = podstawa.subtract(marza);
        if (podstawa.signum() == 0)
            return BigDecimal.ZERO;
        return marza.multiply(HUNDRED).divide(podstawa, 2, RoundingMode.HALF_UP);
    }

    /** Margin value from its percent "od stu" (of the purchase value) and the turnover. */
    public static BigDecimal marzaZProcOdStuBrutto(BigDecimal marzaProc, BigDecimal obrot) {
        if (marzaProc == null || obrot == null)
            return BigDecimal.ZERO;
        BigDecimal mianownik = HUNDRED.add(marzaProc);
        if (mianownik.signum() == 0)
            return BigDecimal.ZERO;
        return obrot.multiply(marzaProc).divide(mianownik, 2, RoundingMode.HALF_UP);
    }

    /** Margin value from its percent "w stu" (of the turnover) and the turnover. */
    public static BigDecimal marzaZProcWStuBrutto(BigDecimal marzaProc, BigDecimal obrot) {
        if (marzaProc == null || obrot == null)
            return BigDecimal.ZERO;
        return obrot.multiply(marzaProc).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    private static BigDecimal zero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
