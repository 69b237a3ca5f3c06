/*
 * Typed access to application parameters stored as TParam entities. Each TParamEnum constant
 * builds its key from its group and its own name, and the read helpers fetch the entity by that
 * key from a TJPADatabase and take its text or binary value. Writes go through a session: the
 * session variant updates or inserts each entry inside the caller's transaction, while the
 * database variant wraps that call in its own transaction and turns an unsuccessful result into an
 * exception. The store-classification helpers read klasyfikacjaSklepow and decide whether stores
 * are classified individually.
 */
package eu.galnolix.params.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;

import java.util.Map;

/**
 * Odczyt i zapis parametrów aplikacji (TParam) po ich nazwie (TParamEnum).
 */
public class TParamUtil {

    /** Grupy parametrów (węzły drzewa w edytorze parametrów). */
    public static final String GRUPA_OGOLNE = "_Ogolne";
    public static final String GRUPA_POCZTA = "_Poczta";
    public static final String GRUPA_RSO = "_Rso";
    public static final String GRUPA_ROM = "_Rom";
    public static final String GRUPA_HD = "_HD";
    public static final String GRUPA_HD_SPRZED_ZAK = "_HDSprzedZak";
    public static final String GRUPA_HD_STAN = "_HDStan";

    /**
     * Parametry znane aplikacji; nazwa stałej jest nazwą parametru w bazie, kolejność stałych
     * jest kolejnością w edytorze parametrów.
     */
    public enum TParamEnum {
        klasyfikacjaSklepow(GRUPA_OGOLNE),
        nowySklepUpr(GRUPA_OGOLNE),

        pocztaHost(GRUPA_POCZTA),
        pocztaPort(GRUPA_POCZTA),
        pocztaLogin(GRUPA_POCZTA),
        pocztaHaslo(GRUPA_POCZTA),

        rsoIdGlownegoDostawcy(GRUPA_RSO),
        rsoNaglowekGlownegoDostawcy(GRUPA_RSO),
        rsoKolumnaHDZakupNetto(GRUPA_RSO),
        rsoKolumnaHDSprzedazIlosc(GRUPA_RSO),
        rsoKolumnaHDSprzedazNetto(GRUPA_RSO),
        rsoKolumnaHDSprzedazBrutto(GRUPA_RSO),
        rsoKolumnaHDSprzedazWZakNetto(GRUPA_RSO),
        rsoKolumnaHDSprzedazWZakBrutto(GRUPA_RSO),
        rsoZakWgAsort_OkresRozliczeniowy(GRUPA_RSO),
        rsoZakWgAsort_GodzinaWykonania(GRUPA_RSO),
        rsoZakWgAsort_Adresaci(GRUPA_RSO),
        rsoZakWgAsort_PowTemat(GRUPA_RSO),
        rsoZakWgAsort_PowTekst(GRUPA_RSO),
        rsoZakWgAsort_TypDokZakupy(GRUPA_RSO),
        rsoZakWgAsort_TypDokSprzedaz(GRUPA_RSO),
        rsoSprzedWgSklepow_OkresRozliczeniowy(GRUPA_RSO),
        rsoSprzedWgSklepow_GodzinaWykonania(GRUPA_RSO),
        rsoSprzedWgSklepow_Adresaci(GRUPA_RSO),
        rsoSprzedWgSklepow_PowTemat(GRUPA_RSO),
        rsoSprzedWgSklepow_PowTekst(GRUPA_RSO),
        rsoSprzedWgSklepow_TypDokSprzedaz(GRUPA_RSO),
        rsoPromocjeZak_GodzinaWykonania(GRUPA_RSO),
        rsoPromocjeZak_CzasZycia(GRUPA_RSO),
        rsoPromocjeZak_Adresaci(GRUPA_RSO),
        rsoPromocjeZak_PowTemat(GRUPA_RSO),
        rsoPromocjeZak_PowTekst(GRUPA_RSO),
        rsoPromocjeZak_TypDokZakupy(GRUPA_RSO),
        rsoPromocjeZak_TypDokSprzedaz(GRUPA_RSO),
        rsoPromocjeZak_Marza(GRUPA_RSO),
        rsoKoszyki_OkresRozliczeniowy(GRUPA_RSO),
        rsoKoszyki_GodzinaWykonania(GRUPA_RSO),
        rsoKoszyki_Adresaci(GRUPA_RSO),
        rsoKoszyki_PowTemat(GRUPA_RSO),
        rsoKoszyki_PowTekst(GRUPA_RSO),

        romOkresRozliczeniowy(GRUPA_ROM),
        romCzestotliwosc(GRUPA_ROM),
        romGodzWykonania(GRUPA_ROM),
        romPrzerwaPoBledzie(GRUPA_ROM),
        romTypDokSprzedaz(GRUPA_ROM),
        romMarza(GRUPA_ROM),
        romIdJmDlaGrupRaportowych(GRUPA_ROM),
        romZmiana0Na1DlaPolaIleLNaKKg(GRUPA_ROM),
        romPlanDlaSieciAutoAtualizacja(GRUPA_ROM),
        romBazowyUrlPCRaportow(GRUPA_ROM),
        romPowTemat(GRUPA_ROM),
        romPowTekst(GRUPA_ROM),
        romKolumnaHDSprzedazIlosc(GRUPA_ROM),
        romKolumnaHDSprzedazNetto(GRUPA_ROM),
        romKolumnaHDSprzedazBrutto(GRUPA_ROM),
        romKolumnaHDSprzedazWZakNetto(GRUPA_ROM),

        hdWatki(GRUPA_HD),

        hdSprzedZakTrybLadowaniaDanych(GRUPA_HD_SPRZED_ZAK),
        hdSprzedZakWiekDanych(GRUPA_HD_SPRZED_ZAK),
        hdSprzedZakPrzyrostowoDni(GRUPA_HD_SPRZED_ZAK),
        hdSprzedZakDataOdciecia(GRUPA_HD_SPRZED_ZAK),
        hdSprzedZakUsunStarszaDane(GRUPA_HD_SPRZED_ZAK),

        hdStanyTrybLadowaniaDanych(GRUPA_HD_STAN),
        hdStanyWiekDanych(GRUPA_HD_STAN),
        hdStanyStanPoczatkowy(GRUPA_HD_STAN),
        hdStanyPominSklepy(GRUPA_HD_STAN),
        hdStanyRotacjaOkres(GRUPA_HD_STAN),
        hdStanyTypDokSprzedaz(GRUPA_HD_STAN),
        hdStanyTypDokZakupy(GRUPA_HD_STAN),
        hdStanyDataOdciecia(GRUPA_HD_STAN),
        hdStanyUsunStarszaDane(GRUPA_HD_STAN);

        /**
         * The group each constant belongs to; together with name() it forms the stored key.
         */
        private final String grupa;

        TParamEnum(String grupa) {
            this.grupa = grupa;
        }

        public String getGrupa() {
            return grupa;
        }

        /**
         * A new key is built on every call and matches stored keys through TParamPK equality; for
         * example, pocztaPort gives "_Poczta/pocztaPort".
         */
        public TParamPK getParamPK() {
            return new TParamPK(grupa, name());
        }

        /** Stała o podanym kluczu albo null, gdy parametr nie jest znany. */
        public static TParamEnum fromParamPK(TParamPK pk) {
            if (pk == null)
                return null;
            // Linear scan over all constants in which both group and name must match exactly. A
            // known name under another group, or a key with a null group, yields null.
            for (TParamEnum p : values())
                if (p.grupa.equals(pk.getGrupa()) && p.name().equals(pk.getNazwa()))
                    return p;
            return null;
        }
    }

    public static TParam readParam(TJPADatabase db, TParamEnum param) {
        // Looks the entity up by the constant's key; the helpers below treat a null result as a
        // missing parameter.
        return (TParam) db.getEntity(TParam.class, param.getParamPK());
    }

    /** Wartość tekstowa parametru; null gdy parametru nie ma w bazie. */
    public static String readValue(TJPADatabase db, TParamEnum param) {
        TParam p = readParam(db, param);
        return p == null ? null : p.getWartosc();
    }

    /** Wartość parametru jako liczba; null gdy parametru nie ma albo jest pusty. */
    public static Integer readValueAsInt(TJPADatabase db, TParamEnum param) {
        String value = readValue(db, param);
        // Surrounding whitespace is trimmed before parsing, so " 15 " gives 15. A non-numeric text
        // such as "abc" makes Integer.valueOf throw NumberFormatException, which is not caught
        // here.
        return value == null || value.trim().isEmpty() ? null : Integer.valueOf(value.trim());
    }

    /** Obiekt zapisany w parametrze (np. kolekcja identyfikatorów); null gdy brak. */
    public static Object readBinaryValue(TJPADatabase db, TParamEnum param) {
        TParam p = readParam(db, param);
        return p == null ? null : p.getBinaryValue();
    }

    /** Czy wszystkie parametry są w bazie i mają wartość. */
    public static boolean paramsExists(TJPADatabase db, TParamEnum[] params) {
        // Stops at the first parameter whose value is null. A stored empty string counts as
        // present, and an empty array returns true.
        for (TParamEnum param : params)
            if (readValue(db, param) == null)
                return false;
        return true;
    }

    /** Zapisuje wartości parametrów w sesji (w jej transakcji); brakujący parametr jest dodawany. */
    public static void updateParamsValue(TJPASession se, Map<TParamEnum, String> values) throws Exception {
        for (Map.Entry<TParamEnum, String> entry : values.entrySet()) {
            // Each entry is looked up through the given session, so the read and the following
            // insert or update use that same session.
            TParam p = (TParam) se.getEntity(TParam.class, entry.getKey().getParamPK());
            if (p == null) {
                // A missing row is inserted as a new TParam built from the key, the constant's
                // name and the new value; an existing row only gets its value replaced.
                se.insertEntity(new TParam(entry.getKey().getParamPK(), entry.getKey().name(), entry.getValue()));
            } else {
                p.setWartosc(entry.getValue());
                se.updateEntity(p);
            }
        }
    }

    /** Zapisuje wartości parametrów w osobnej transakcji. */
    public static void updateParamsValue(TJPADatabase db, final Map<TParamEnum, String> values) throws Exception {
        // Runs the session variant inside runInTransaction and checks the returned info; when it
        // reports failure, its message becomes the text of the thrown Exception.
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                updateParamsValue(se, values);
            }
        }, "");
        if (!info.isSuccess())
            throw new Exception(info.getMessage());
    }

    /**
     * Wartość parametru klasyfikacjaSklepow: id parametru kontrahenta (KthParam), którego wartości
     * są grupami sklepów; "0" lub brak oznacza klasyfikację wg sklepów (bez grup).
     */
    @SuppressWarnings("unchecked")
    public static String getMarketsClassification(TJPADatabase db) {
        // Returns the raw text, so callers get null, "0" or an id string; isMarketsClassification
        // interprets it.
        return readValue(db, TParamEnum.klasyfikacjaSklepow);
    }

    /** Czy sklepy są klasyfikowane pojedynczo (brak grup sklepów). */
    public static boolean isMarketsClassificationMode(TJPADatabase db) {
        return isMarketsClassification(readValue(db, TParamEnum.klasyfikacjaSklepow));
    }

    public static boolean isMarketsClassification(String klasyfikacjaSklepow) {
        // The value is trimmed before checking, so null, "", "  " and " 0 " all give true, while
        // any other text such as "12" gives false.
        return klasyfikacjaSklepow == null || klasyfikacjaSklepow.trim().isEmpty() || "0".equals(klasyfikacjaSklepow.trim());
    }
}
