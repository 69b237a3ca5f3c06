/*
 * Defines the inputs of an aggregating query and the int and String codes those inputs carry. A
 * caller fills an IHDInputParams through setters that return the params type, so the calls can be
 * chained. It sets a main table name, an ordered list of dimension parameters, measure parameters,
 * two filter collections, a sorter and a flag for zero rows. Each dimension parameter pairs a
 * DimensionId code with a group option and with property ids drawn from HDPropertyId, and each
 * measure yields an SQL clause for a table alias. Every constant is a compile-time constant, so
 * its value is copied into referencing classes when they compile, and a change needs those classes
 * rebuilt.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Implementations expose a getter and a chainable setter for each of six pieces of state, plus the
 * zero-visibility flag. The nested interfaces hold the codes and ids that those values refer to.
 */
public interface IHDInputParams {
    
    /**
     * Table names and key column names come in pairs: each HDT_X table constant has an HDT_X_PK
     * partner. The assortment table is the one exception, because its key comes from the pattern
     * HDT_ASORT_PK_PATT instead of a fixed name.
     */
    public interface HDDimensionTables {

        /**
         * Tabela towarów.
         */
        public static final String HDT_TOWAR = "dwtowarview";

        /**
         * Tabela daty.
         */
        public static final String HDT_DATA = "dwdata";

        /**
         * Tabela asortymentu.
         */
        public static final String HDT_ASORT = "dwasort";

        /**
         * Tabela sklepów.
         */
        public static final String HDT_SKLEP = "sklep";

        /**
         * Tabela kontrahentów.
         */
        public static final String HDT_KONTRAHENT = "dwkontrahent";

        /**
         * Tabela producentów.
         */
        public static final String HDT_PRODUCENT = "dwproducentview";

        /**
         * Tabela typów dokumentów.
         */
        public static final String HDT_TYPDOK = "dwtypdokview";

        /**
         * Tabela magazynów.
         */
        public static final String HDT_MAGAZYN = "dwmagazynview";
        
        
        /**
         * Holds the same string as HDT_KONTRAHENT, so both constants name one table. Its key
         * constant HDT_DOSTAWCA_PK is "dostId", while HDT_KONTRAHENT_PK is "kontrId".
         */
        public static final String HDT_DOSTAWCA = "dwkontrahent";
        
        
        
        public static final String HDT_TOWAR_PK = "towId";

        public static final String HDT_DATA_PK = "dataId";

        /**
         * A format pattern rather than a column name: String.format(HDT_ASORT_PK_PATT, 3) gives
         * "l3". The key column therefore depends on the argument passed in, and %s accepts an
         * argument of any type.
         */
        public static final String HDT_ASORT_PK_PATT = "l%s";

        public static final String HDT_SKLEP_PK = "sklepId";

        public static final String HDT_KONTRAHENT_PK = "kontrId";

        /**
         * Equal to HDT_KONTRAHENT_PK, so a map keyed by these strings treats them as one entry. A
         * switch also cannot list both as case labels, since duplicate labels do not compile.
         */
        public static final String HDT_PRODUCENT_PK = "kontrId";

        public static final String HDT_TYPDOK_PK = "typDokId";
        
        public static final String HDT_MAGAZYN_PK = "magId";

        public static final String HDT_DOSTAWCA_PK = "dostId";
       
        

    }

    
    /**
     * Two more table names, kept apart from the dimension tables in HDDimensionTables. Unlike
     * those names, they start with capital letters, and String comparison is case-sensitive.
     */
    public interface DHTables {
        public static final String HD_SPRZEDAZ_ZAKUP = "DWSprzedazZakup";
        public static final String HD_STAN = "DWStan";
    }
    
    /**
     * Zawiera kody poszczególnych rodzaji wymiarów w hurtowni. Wymiary są
     * traktowane w sposób ogólny (np. produkt może być wymiarem Towar, Grupa,
     * itp.), a dodatkowe właściwości wymiaru są zawarte w klasie
     * HDDimensionParam.
     */
    public interface DimensionId {

        /**
         * The codes run from 1 to 10 with no gaps or repeats, so a dimension kind can be
         * identified by its int alone. A new kind needs a value not yet used here.
         */
        public static final int OKRES1 = 1;

        public static final int OKRES2 = 2;
        
        public static final int SKLEP = 3;
        
        public static final int TOWAR = 4;
        
        public static final int ASORTYMENT = 5;
        
        public static final int TYP_DOK = 6;

        public static final int KONTRAHENT = 7;

        public static final int PRODUCENT = 8;
        
        public static final int OKRES_STANY = 9;
        
        public static final int DOSTAWCA = 10;
        
        
        
    }

    /**
     * Opcje grupowania dla wymiaru okres1 i okres2.
     */
    public interface OkresGroupOption {

        /**
         * These values are codes, not a ranking by length: TYDZIEN is 5 while ROK is 4. Comparing
         * them numerically does not order them from the shortest period to the longest.
         */
        public static final int DZIEN = 1;

        public static final int MIESIAC = 2;

        public static final int KWARTAL = 3;

        public static final int ROK = 4;
        
        public static final int TYDZIEN = 5;
    }

    /**
     * Opcje grupowania dla wymiaru sklep.
     */
    public interface SklepGroupOption {

        /**
         * The values 1 and 2 also appear in the other group-option interfaces. A group option
         * therefore has to be read together with the dimension id it belongs to.
         */
        public static final int SKLEP = 1;

        public static final int GRUPA = 2;

    }

    /**
     * Opcje grupowania dla wymiaru towar.
     */
    public interface TowarGroupOption {
        
        /**
         * TowarGroupOption.TOWAR is 1, not the 4 of DimensionId.TOWAR, so one constant cannot
         * stand in for the other.
         */
        public static final int TOWAR = 1;

        public static final int KATEGORIA = 2;

        public static final int JM = 3;
        
        public static final int TYP_TOWARU = 4;
        
    }
    
    /**
     * Opcje grupowania dla wymiaru asortyment.
     */
    public interface AsortGroupOption {

        /**
         * Each POZIOMn equals n, so a level number can serve directly as the option. With
         * L_NAZWA_FORMAT, level 4 gives "L4_Nazwa", the same string as L4_NAZWA.
         */
        public static final int POZIOM1 = 1;

        public static final int POZIOM2 = 2;

        public static final int POZIOM3 = 3;

        public static final int POZIOM4 = 4;

        public static final int POZIOM5 = 5;

        public static final int POZIOM6 = 6;

        public static final int POZIOM7 = 7;

        public static final int POZIOM8 = 8;

        public static final int POZIOM9 = 9;

        public static final int POZIOM10 = 10;

        /**
         * Lowest valid level. The upper end of the range is POZIOM10, which has no alias of its
         * own here.
         */
        public static final int MIN_POZIOM = POZIOM1;
    }

    /**
     * Wspólne opcje grupowania.
     */
    public interface CommonGroupOption {

        /**
         * None of the other group-option interfaces here use zero; all their codes start at 1.
         * SIMPLE therefore cannot clash with a dimension-specific option.
         */
        public static final int SIMPLE = 0;

    }
    
    /**
     * Three codes from 0 to 2. OKRES_1 and OKRES_2 carry the same numbers as DimensionId.OKRES1
     * and OKRES2, while 0 matches no DimensionId code.
     */
    public interface TylkoTowarWPromocjiOption{
        
        public static final int NIE = 0;   
        public static final int OKRES_1 = 1;
        public static final int OKRES_2 = 2;
        
    }

    /**
     * A filter combines one property id, one operator and a collection of values. The values are
     * typed as Object, so nothing at compile time ties them to the property's type.
     */
    public interface IHDFilter {

        /**
         * The operator type comes from IJPQLFilter in the jpadb package, so these filters share
         * their set of operators with that JPQL filter API.
         */
        public IJPQLFilter.TJPQLFilterOperator getOperator();

        public Collection<Object> getValues();

        /**
         * Replaces the whole value collection rather than adding to it. Because the element type
         * is Object, the compiler accepts mixed value types.
         */
        public void setValues(Collection<Object> values);

        public String getPropertyId();

        /**
         * Declared with the same name on IHDDimensionParam and on the root IHDInputParams, and
         * returns a plain String.
         */
        public String buildDebugInfo();

    }

    /**
     * Measures and dimension params extend Serializable, but IHDFilter, IHDSorter and
     * IHDInputParams itself do not. Serialising a complete set of inputs therefore depends on how
     * an implementation handles those parts.
     */
    public interface IHDMeasureParam extends Serializable {

        public String getPropertyId();

        /**
         * The alias is a parameter, so one measure object can be used with whatever alias the
         * query gives its table. The result is SQL text, whereas filters carry a JPQL operator
         * type.
         */
        public String getSQLClause(String tableAlias);

    }

    /**
     * The dimension kind is read-only here: getDimensionId has no setter. The group option, the
     * group property id and the description ids can all be replaced.
     */
    public interface IHDDimensionParam extends Serializable {

        public int getGroupOption();

        /**
         * Only one property id selects the grouping column, while getDescriptionPropertyIds can
         * return several. A group can thus be shown with more than one descriptive column.
         */
        public String getGroupPropertyId();

        public Collection<String> getDescriptionPropertyIds();

        public int getDimensionId();

        /**
         * The setters return IHDDimensionParam, so they can be chained. For example:
         * setGroupOption(TowarGroupOption.KATEGORIA).setGroupPropertyId(HDPropertyId.KATEGORIA_ID).
         */
        public IHDDimensionParam setGroupOption(int groupOption);

        public IHDDimensionParam setDescriptionPropertyIds(Collection<String> descriptionPropertyIds);

        public IHDDimensionParam setGroupPropertyId(String groupPropertyId);

        public String buildDebugInfo();

    }

    /**
     * The two values are the upper-case SQL keywords for ascending and descending order. IHDSorter
     * takes the order as a plain String, so its type does not reject other text.
     */
    public interface HDSortingOrder {

        public static final String ASC = "ASC";

        public static final String DESC = "DESC";

    }

    /**
     * Measure ids are a base id plus three derived sets, each built by appending a suffix.
     * Dimension ids follow a Prefix_Field pattern. All are plain strings, so a lookup must match
     * exact spelling and case.
     */
    public interface HDPropertyId {

        /**
         * LP has no _2, _ZM or _ZMPROC variant, unlike the measure ids that follow.
         */
        public static final String LP = "lp";

        public static final String CENA_ZAK_NETTO_1 = "cenaZakNetto";

        public static final String CENA_ZAK_BRUTTO_1 = "cenaZakBrutto";

        public static final String ZAKUP_NETTO_1 = "zakupNetto";

        public static final String ZAKUP_PODATEK_1 = "zakupPodatek";

        public static final String ZAKUP_BRUTTO_1 = "zakupBrutto";

        public static final String ZAKUP_ILOSC_1 = "zakupIlosc";

        public static final String MARZA_ZAK_NETTO_1 = "marzaZakNetto";

        public static final String MARZA_ZAK_BRUTTO_1 = "marzaZakBrutto";

        public static final String ZAKUP_W_CEN_SPRZED_NETTO_1 = "zakupWCenSprzedNetto";

        public static final String ZAKUP_W_CEN_SPRZED_BRUTTO_1 = "zakupWCenSprzedBrutto";

        public static final String CENA_SPRZED_NETTO_1 = "cenaSprzedNetto";

        public static final String CENA_SPRZED_BRUTTO_1 = "cenaSprzedBrutto";

        public static final String SPRZEDAZ_W_CEN_ZAK_NETTO_1 = "sprzedWCenZakNetto";

        public static final String SPRZEDAZ_W_CEN_ZAK_BRUTTO_1 = "sprzedWCenZakBrutto";

        public static final String SPRZEDAZ_NETTO_1 = "sprzedazNetto";

        public static final String SPRZEDAZ_PODATEK_1 = "sprzedazPodatek";

        public static final String SPRZEDAZ_BRUTTO_1 = "sprzedazBrutto";

        public static final String SPRZEDAZ_ILOSC_1 = "sprzedazIlosc";

        public static final String MARZA_SPRZED_NETTO_1 = "marzaSprzedNetto";

        public static final String MARZA_SPRZED_BRUTTO_1 = "marzaSprzedBrutto";

        public static final String RABAT_NETTO_1 = "rabatNetto";

        public static final String RABAT_PODATEK_1 = "rabatPodatek";

        public static final String RABAT_BRUTTO_1 = "rabatBrutto";

        public static final String MARZA_PROC_OD_STU_NETTO_1 = "marzaProcOdStuNetto";

        public static final String MARZA_PROC_OD_STU_BRUTTO_1 = "marzaProcOdStuBrutto";

        public static final String MARZA_PROC_W_STU_NETTO_1 = "marzaProcWStuNetto";
        
        public static final String MARZA_PROC_W_STU_BRUTTO_1 = "marzaProcWStuBrutto";
        
        public static final String SREDNI_KOSZYK_BRUTTO_1 = "sredniKoszykBrutto";
        
        public static final String SREDNI_KOSZYK_NETTO_1 = "sredniKoszykNetto";
        
        /**
         * Last of the 30 base ids that start at CENA_ZAK_NETTO_1. Each of the 30 has a _2, a _ZM
         * and a _ZMPROC variant below, listed in the same order.
         */
        public static final String ILOSC_KOSZYKOW_1 = "iloscKoszykow";
        
        
        //Okres2
        public static final String OKRES2_SFX = "_2";
        
        /**
         * Built by concatenation: "cenaZakNetto" + "_2" gives "cenaZakNetto_2". Both parts are
         * constants, so the result is itself a compile-time constant that can serve as a switch
         * case label.
         */
        public static final String CENA_ZAK_NETTO_2 = CENA_ZAK_NETTO_1 + OKRES2_SFX;

        public static final String CENA_ZAK_BRUTTO_2 = CENA_ZAK_BRUTTO_1 + OKRES2_SFX;

        public static final String ZAKUP_NETTO_2 = ZAKUP_NETTO_1 + OKRES2_SFX;

        public static final String ZAKUP_PODATEK_2 = ZAKUP_PODATEK_1 + OKRES2_SFX;

        public static final String ZAKUP_BRUTTO_2 = ZAKUP_BRUTTO_1 + OKRES2_SFX;

        public static final String ZAKUP_ILOSC_2 = ZAKUP_ILOSC_1 + OKRES2_SFX;

        public static final String MARZA_ZAK_NETTO_2 = MARZA_ZAK_NETTO_1 + OKRES2_SFX;

        public static final String MARZA_ZAK_BRUTTO_2 = MARZA_ZAK_BRUTTO_1 + OKRES2_SFX;

        public static final String ZAKUP_W_CEN_SPRZED_NETTO_2 = ZAKUP_W_CEN_SPRZED_NETTO_1 + OKRES2_SFX;

        public static final String ZAKUP_W_CEN_SPRZED_BRUTTO_2 = ZAKUP_W_CEN_SPRZED_BRUTTO_1 + OKRES2_SFX;

        public static final String CENA_SPRZED_NETTO_2 = CENA_SPRZED_NETTO_1 + OKRES2_SFX;

        public static final String CENA_SPRZED_BRUTTO_2 = CENA_SPRZED_BRUTTO_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_W_CEN_ZAK_NETTO_2 = SPRZEDAZ_W_CEN_ZAK_NETTO_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_W_CEN_ZAK_BRUTTO_2 = SPRZEDAZ_W_CEN_ZAK_BRUTTO_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_NETTO_2 = SPRZEDAZ_NETTO_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_PODATEK_2 = SPRZEDAZ_PODATEK_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_BRUTTO_2 = SPRZEDAZ_BRUTTO_1 + OKRES2_SFX;

        public static final String SPRZEDAZ_ILOSC_2 = SPRZEDAZ_ILOSC_1 + OKRES2_SFX;

        public static final String MARZA_SPRZED_NETTO_2 = MARZA_SPRZED_NETTO_1 + OKRES2_SFX;

        public static final String MARZA_SPRZED_BRUTTO_2 = MARZA_SPRZED_BRUTTO_1 + OKRES2_SFX;

        public static final String RABAT_NETTO_2 = RABAT_NETTO_1 + OKRES2_SFX;

        public static final String RABAT_PODATEK_2 = RABAT_PODATEK_1 + OKRES2_SFX;

        public static final String RABAT_BRUTTO_2 = RABAT_BRUTTO_1 + OKRES2_SFX;

        public static final String MARZA_PROC_OD_STU_NETTO_2 = MARZA_PROC_OD_STU_NETTO_1 + OKRES2_SFX;

        public static final String MARZA_PROC_OD_STU_BRUTTO_2 = MARZA_PROC_OD_STU_BRUTTO_1 + OKRES2_SFX;

        public static final String MARZA_PROC_W_STU_NETTO_2 = MARZA_PROC_W_STU_NETTO_1 + OKRES2_SFX;
        
        public static final String MARZA_PROC_W_STU_BRUTTO_2 = MARZA_PROC_W_STU_BRUTTO_1 + OKRES2_SFX;
        
        public static final String SREDNI_KOSZYK_BRUTTO_2 = SREDNI_KOSZYK_BRUTTO_1 + OKRES2_SFX;
        
        public static final String SREDNI_KOSZYK_NETTO_2 = SREDNI_KOSZYK_NETTO_1 + OKRES2_SFX;
        
        public static final String ILOSC_KOSZYKOW_2 = ILOSC_KOSZYKOW_1 + OKRES2_SFX;
        
         //różnica okres1-okres2
        public static final String OKRES2_SFX_ZM = "_ZmWart";
        
        /**
         * The same scheme with "_ZmWart": CENA_ZAK_NETTO_ZM is "cenaZakNetto_ZmWart". Removing the
         * suffix gives back the base id.
         */
        public static final String CENA_ZAK_NETTO_ZM = CENA_ZAK_NETTO_1 + OKRES2_SFX_ZM;

        public static final String CENA_ZAK_BRUTTO_ZM = CENA_ZAK_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_NETTO_ZM = ZAKUP_NETTO_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_PODATEK_ZM = ZAKUP_PODATEK_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_BRUTTO_ZM = ZAKUP_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_ILOSC_ZM = ZAKUP_ILOSC_1 + OKRES2_SFX_ZM;

        public static final String MARZA_ZAK_NETTO_ZM = MARZA_ZAK_NETTO_1 + OKRES2_SFX_ZM;

        public static final String MARZA_ZAK_BRUTTO_ZM = MARZA_ZAK_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_W_CEN_SPRZED_NETTO_ZM = ZAKUP_W_CEN_SPRZED_NETTO_1 + OKRES2_SFX_ZM;

        public static final String ZAKUP_W_CEN_SPRZED_BRUTTO_ZM = ZAKUP_W_CEN_SPRZED_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String CENA_SPRZED_NETTO_ZM = CENA_SPRZED_NETTO_1 + OKRES2_SFX_ZM;

        public static final String CENA_SPRZED_BRUTTO_ZM = CENA_SPRZED_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_W_CEN_ZAK_NETTO_ZM = SPRZEDAZ_W_CEN_ZAK_NETTO_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_W_CEN_ZAK_BRUTTO_ZM = SPRZEDAZ_W_CEN_ZAK_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_NETTO_ZM = SPRZEDAZ_NETTO_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_PODATEK_ZM = SPRZEDAZ_PODATEK_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_BRUTTO_ZM = SPRZEDAZ_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String SPRZEDAZ_ILOSC_ZM = SPRZEDAZ_ILOSC_1 + OKRES2_SFX_ZM;

        public static final String MARZA_SPRZED_NETTO_ZM = MARZA_SPRZED_NETTO_1 + OKRES2_SFX_ZM;

        public static final String MARZA_SPRZED_BRUTTO_ZM = MARZA_SPRZED_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String RABAT_NETTO_ZM = RABAT_NETTO_1 + OKRES2_SFX_ZM;

        public static final String RABAT_PODATEK_ZM = RABAT_PODATEK_1 + OKRES2_SFX_ZM;

        public static final String RABAT_BRUTTO_ZM = RABAT_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String MARZA_PROC_OD_STU_NETTO_ZM = MARZA_PROC_OD_STU_NETTO_1 + OKRES2_SFX_ZM;

        public static final String MARZA_PROC_OD_STU_BRUTTO_ZM = MARZA_PROC_OD_STU_BRUTTO_1 + OKRES2_SFX_ZM;

        public static final String MARZA_PROC_W_STU_NETTO_ZM = MARZA_PROC_W_STU_NETTO_1 + OKRES2_SFX_ZM;
        
        public static final String MARZA_PROC_W_STU_BRUTTO_ZM = MARZA_PROC_W_STU_BRUTTO_1 + OKRES2_SFX_ZM;
        
        public static final String SREDNI_KOSZYK_BRUTTO_ZM = SREDNI_KOSZYK_BRUTTO_1 + OKRES2_SFX_ZM;
        
        public static final String SREDNI_KOSZYK_NETTO_ZM = SREDNI_KOSZYK_NETTO_1 + OKRES2_SFX_ZM;       
        
        public static final String ILOSC_KOSZYKOW_ZM = ILOSC_KOSZYKOW_1 + OKRES2_SFX_ZM;
        
          //różnica procentowa okres1-okres2
        public static final String OKRES2_SFX_ZMPROC = "_ZmProc";

        /**
         * The same scheme with "_ZmProc": CENA_ZAK_NETTO_ZMPROC is "cenaZakNetto_ZmProc". No one
         * of the three suffixes ends another, so an endsWith test on an id matches at most one of
         * them.
         */
        public static final String CENA_ZAK_NETTO_ZMPROC = CENA_ZAK_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String CENA_ZAK_BRUTTO_ZMPROC = CENA_ZAK_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_NETTO_ZMPROC = ZAKUP_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_PODATEK_ZMPROC = ZAKUP_PODATEK_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_BRUTTO_ZMPROC = ZAKUP_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_ILOSC_ZMPROC = ZAKUP_ILOSC_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_ZAK_NETTO_ZMPROC = MARZA_ZAK_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_ZAK_BRUTTO_ZMPROC = MARZA_ZAK_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_W_CEN_SPRZED_NETTO_ZMPROC = ZAKUP_W_CEN_SPRZED_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String ZAKUP_W_CEN_SPRZED_BRUTTO_ZMPROC = ZAKUP_W_CEN_SPRZED_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String CENA_SPRZED_NETTO_ZMPROC = CENA_SPRZED_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String CENA_SPRZED_BRUTTO_ZMPROC = CENA_SPRZED_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_W_CEN_ZAK_NETTO_ZMPROC = SPRZEDAZ_W_CEN_ZAK_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_W_CEN_ZAK_BRUTTO_ZMPROC = SPRZEDAZ_W_CEN_ZAK_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_NETTO_ZMPROC = SPRZEDAZ_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_PODATEK_ZMPROC = SPRZEDAZ_PODATEK_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_BRUTTO_ZMPROC = SPRZEDAZ_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String SPRZEDAZ_ILOSC_ZMPROC = SPRZEDAZ_ILOSC_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_SPRZED_NETTO_ZMPROC = MARZA_SPRZED_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_SPRZED_BRUTTO_ZMPROC = MARZA_SPRZED_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String RABAT_NETTO_ZMPROC = RABAT_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String RABAT_PODATEK_ZMPROC = RABAT_PODATEK_1 + OKRES2_SFX_ZMPROC;

        public static final String RABAT_BRUTTO_ZMPROC = RABAT_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_PROC_OD_STU_NETTO_ZMPROC = MARZA_PROC_OD_STU_NETTO_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_PROC_OD_STU_BRUTTO_ZMPROC = MARZA_PROC_OD_STU_BRUTTO_1 + OKRES2_SFX_ZMPROC;

        public static final String MARZA_PROC_W_STU_NETTO_ZMPROC = MARZA_PROC_W_STU_NETTO_1 + OKRES2_SFX_ZMPROC;
        
        public static final String MARZA_PROC_W_STU_BRUTTO_ZMPROC = MARZA_PROC_W_STU_BRUTTO_1 + OKRES2_SFX_ZMPROC;
        
        public static final String SREDNI_KOSZYK_BRUTTO_ZMPROC = SREDNI_KOSZYK_BRUTTO_1 + OKRES2_SFX_ZMPROC;
        
        public static final String SREDNI_KOSZYK_NETTO_ZMPROC = SREDNI_KOSZYK_NETTO_1 + OKRES2_SFX_ZMPROC;       
        
        public static final String ILOSC_KOSZYKOW_ZMPROC = ILOSC_KOSZYKOW_1 + OKRES2_SFX_ZMPROC;
        
        
        
         /**
          * Besides the 30 ids above, these five are the only ones given _2, _ZM and _ZMPROC
          * variants. ROTACJA, ROTACJA_PAR and the four CENA_*_SR ids below have no variants.
          */
         public static final String STAN_ILOSC = "stanIlosc";
         public static final String STAN_WART_C_ZAK_NETTO = "stanWartCZakNetto";
         public static final String STAN_WART_C_ZAK_BRUTTO = "stanWartCZakBrutto";
         public static final String STAN_WART_C_SPRZED_NETTO = "stanWartCSprzedNetto";
         public static final String STAN_WART_C_SPRZED_BRUTTO = "stanWartCSprzedBrutto";
        
         public static final String ROTACJA = "rotacja";
         public static final String ROTACJA_PAR = "rotacjaPar";
         public static final String CENA_SPRZED_SR_BRUTTO = "cenaSprzedSrBrutto";
         public static final String CENA_SPRZED_SR_NETTO = "cenaSprzedSrNetto";
         public static final String CENA_ZAK_SR_BRUTTO = "cenaZakSrBrutto";
         public static final String CENA_ZAK_SR_NETTO = "cenaZakSrNetto";
         
         
         
        //Okres2 - Okres_stany
        public static final String STAN_ILOSC_2 = STAN_ILOSC + OKRES2_SFX;
        /**
         * The "_2" scheme applied to stock ids: STAN_WART_C_ZAK_NETTO_2 is "stanWartCZakNetto_2".
         */
        public static final String STAN_WART_C_ZAK_NETTO_2 = STAN_WART_C_ZAK_NETTO + OKRES2_SFX;
        public static final String STAN_WART_C_ZAK_BRUTTO_2 = STAN_WART_C_ZAK_BRUTTO + OKRES2_SFX;
        public static final String STAN_WART_C_SPRZED_NETTO_2 = STAN_WART_C_SPRZED_NETTO + OKRES2_SFX;
        public static final String STAN_WART_C_SPRZED_BRUTTO_2 = STAN_WART_C_SPRZED_BRUTTO + OKRES2_SFX;
        
           //różnica okres1-okres2 - Okres_Stany 
        
        public static final String STAN_ILOSC_ZM = STAN_ILOSC + OKRES2_SFX_ZM;
        /**
         * The "_ZmWart" scheme applied to stock ids: STAN_WART_C_ZAK_NETTO_ZM is
         * "stanWartCZakNetto_ZmWart".
         */
        public static final String STAN_WART_C_ZAK_NETTO_ZM = STAN_WART_C_ZAK_NETTO + OKRES2_SFX_ZM;
        public static final String STAN_WART_C_ZAK_BRUTTO_ZM = STAN_WART_C_ZAK_BRUTTO + OKRES2_SFX_ZM;
        public static final String STAN_WART_C_SPRZED_NETTO_ZM  = STAN_WART_C_SPRZED_NETTO + OKRES2_SFX_ZM;
        public static final String STAN_WART_C_SPRZED_BRUTTO_ZM  = STAN_WART_C_SPRZED_BRUTTO + OKRES2_SFX_ZM;
           
        
         //różnica procentowa okres1-okres2 - Okres_Stany 
        public static final String STAN_ILOSC_ZMPROC = STAN_ILOSC + OKRES2_SFX_ZMPROC;
        /**
         * The "_ZmProc" scheme applied to stock ids: STAN_WART_C_ZAK_NETTO_ZMPROC is
         * "stanWartCZakNetto_ZmProc".
         */
        public static final String STAN_WART_C_ZAK_NETTO_ZMPROC = STAN_WART_C_ZAK_NETTO + OKRES2_SFX_ZMPROC;
        public static final String STAN_WART_C_ZAK_BRUTTO_ZMPROC = STAN_WART_C_ZAK_BRUTTO + OKRES2_SFX_ZMPROC;
        public static final String STAN_WART_C_SPRZED_NETTO_ZMPROC  = STAN_WART_C_SPRZED_NETTO + OKRES2_SFX_ZMPROC;
        public static final String STAN_WART_C_SPRZED_BRUTTO_ZMPROC  = STAN_WART_C_SPRZED_BRUTTO + OKRES2_SFX_ZMPROC;
      
        
        //Wymiary
        public static final String DATA_DZIEN = "Data_Dzien";

        /**
         * The date ids are literals listed as day, week, month, quarter, year. That order is not
         * the numeric order of the OkresGroupOption codes, where TYDZIEN is 5.
         */
        public static final String DATA_TYDZIEN = "Data_Tydzien";
        
        public static final String DATA_MIESIAC = "Data_Miesiac";

        public static final String DATA_KWARTAL = "Data_Kwartal";

        public static final String DATA_ROK = "Data_Rok";

        /**
         * The second-period date ids are written as literals but equal the first-period id plus
         * OKRES2_SFX. For example, "Data_Dzien" + "_2" is "Data_Dzien_2", so either form produces
         * the same string.
         */
        public static final String DATA_DZIEN_2 = "Data_Dzien_2";

        public static final String DATA_TYDZIEN_2 = "Data_Tydzien_2";
        
        public static final String DATA_MIESIAC_2 = "Data_Miesiac_2";

        public static final String DATA_KWARTAL_2 = "Data_Kwartal_2";

        public static final String DATA_ROK_2 = "Data_Rok_2";
        
        /**
         * Store ids share the "Sklep_" prefix. The store key is "Sklep_SklepId", so the field part
         * repeats the prefix.
         */
        public static final String SKLEP_NAZWA = "Sklep_Nazwa";

        public static final String SKLEP_MIASTO = "Sklep_Miasto";

        public static final String SKLEP_ULICA = "Sklep_Ulica";

        public static final String SKLEP_NUMER = "Sklep_Numer";

        public static final String SKLEP_NIP = "Sklep_Nip";

        public static final String SKLEP_SKROT = "Sklep_Skrot";

        public static final String SKLEP_ID = "Sklep_SklepId";

        public static final String SKLEP_AKTYWNY = "Sklep_Aktywny";

        /**
         * Group ids use the prefix "Grupa_" and write the field as "ID" in capitals, unlike the
         * "Id" of the other id constants. A case-sensitive match must use this exact text.
         */
        public static final String GRUPA_SKEPOW_ID = "Grupa_ID";

        public static final String GRUPA_SKEPOW_NAZWA = "Grupa_Nazwa";

        public static final String SKLEP_OKR_ZAMKNIETY = "Sklep_OkrZamkniety";
        
        
       
        /**
         * Every id in this block starts with "Towar_", including Towar_IdProducenta, Towar_IdAsort
         * and Towar_IdKat. This keeps them distinct from the Producent_, L-level and Kategoria_
         * ids further down.
         */
        public static final String TOWAR_NAZWA = "Towar_Nazwa";

        public static final String TOWAR_SKROT = "Towar_Skrot";

        public static final String TOWAR_CKU = "Towar_CKU";

        /**
         * The value of TOWAR_SWW is "Towar_Indeks1". Any string comparison sees that value, not
         * the constant's name.
         */
        public static final String TOWAR_SWW = "Towar_Indeks1";

        public static final String TOWAR_KOD = "Towar_Kod";

        public static final String TOWAR_ID = "Towar_Id";

        public static final String TOWAR_DOSTAWCA = "Towar_Dostawca";

        public static final String TOWAR_SKROT_PROD = "Towar_SkrotProd";

        public static final String TOWAR_NIP_PROD = "Towar_NIPProd";

        public static final String TOWAR_MIASTO_PROD = "Towar_MiastoProd";

        public static final String TOWAR_ULICA_PROD = "Towar_UlicaProd";

        public static final String TOWAR_NAZWA_PROD = "Towar_NazwaProd";

        public static final String TOWAR_ID_PRODUCENTA = "Towar_IdProducenta";

        public static final String TOWAR_NAZWA_ASORTYMENTU = "Towar_NazwaAsort";

        public static final String TOWAR_ID_ASORTYMENTU = "Towar_IdAsort";

        public static final String TOWAR_NAZWA_KATEGORII = "Towar_NazwaKat";

        public static final String TOWAR_ID_KATEGORII = "Towar_IdKat";

        public static final String TOWAR_JM = "Towar_JM";

        public static final String TOWAR_STAWKA = "Towar_Stawka";

        public static final String TOWAR_AKTYWNY = "Towar_Aktywny";

        public static final String TOWAR_TYP = "Towar_Typ";
        
        public static final String TOWAR_TYLKO_W_PROMOCJI = "Towar_TylkoWPromocji";
        
        public static final String TOWAR_AKT_CENA_DET_BRUTTO = "Towar_AktCenaDetBrutto";
        
        public static final String TOWAR_AKT_CENA_ZAK_NETTO = "Towar_AktCenaZakNetto";
        
        public static final String TOWAR_AKT_STAN = "Towar_AktStan";
        
   
        
        

        
        
        
        
        public static final String KATEGORIA_NAZWA = "Kategoria_Nazwa";

        public static final String KATEGORIA_ID = "Kategoria_Id";

        public static final String JM_NAZWA = "JM_Nazwa";

        public static final String JM_ID = "JM_Id";

        /**
         * Works for any level: String.format(L_NAZWA_FORMAT, 7) gives "L7_Nazwa", equal to
         * L7_NAZWA. The %d needs an integer argument; passing a String throws
         * IllegalFormatConversionException.
         */
        public static final String L_NAZWA_FORMAT = "L%d_Nazwa";

        public static final String L_ID_FORMAT = "L%d_Id";

        /**
         * The fixed constants from L1 to L10 spell out what both patterns produce for levels 1 to
         * 10, the same range as AsortGroupOption.POZIOM1 to POZIOM10.
         */
        public static final String L1_NAZWA = "L1_Nazwa";

        public static final String L1_ID = "L1_Id";

        public static final String L2_NAZWA = "L2_Nazwa";

        public static final String L2_ID = "L2_Id";

        public static final String L3_NAZWA = "L3_Nazwa";

        public static final String L3_ID = "L3_Id";

        public static final String L4_NAZWA = "L4_Nazwa";

        public static final String L4_ID = "L4_Id";

        public static final String L5_NAZWA = "L5_Nazwa";

        public static final String L5_ID = "L5_Id";

        public static final String L6_NAZWA = "L6_Nazwa";

        public static final String L6_ID = "L6_Id";

        public static final String L7_NAZWA = "L7_Nazwa";

        public static final String L7_ID = "L7_Id";

        public static final String L8_NAZWA = "L8_Nazwa";

        public static final String L8_ID = "L8_Id";

        public static final String L9_NAZWA = "L9_Nazwa";

        public static final String L9_ID = "L9_Id";

        public static final String L10_NAZWA = "L10_Nazwa";

        public static final String L10_ID = "L10_Id";

        public static final String TYP_DOKUMENTU_NAZWA = "TypDok_Nazwa";

        public static final String TYP_DOKUMENTU_ID = "TypDok_Id";
        
        /**
         * Two more type ids with their own prefixes, TypDokSprzed_ and TypDokZakup_, kept distinct
         * from the shared TypDok_Id.
         */
        public static final String TYP_DOKUMENTU_SPRZED_ID = "TypDokSprzed_Id";
        
        public static final String TYP_DOKUMENTU_ZAK_ID = "TypDokZakup_Id";

        /**
         * Contractor ids use "Kontr_" and supplier ids below use "Dost_". HDDimensionTables
         * nonetheless gives both dimensions the same table name.
         */
        public static final String KONTRAHENT_NIP = "Kontr_NIP";

        public static final String KONTRAHENT_MIASTO = "Kontr_Miasto";

        public static final String KONTRAHENT_ULICA = "Kontr_Ulica";

        public static final String KONTRAHENT_NAZWA = "Kontr_Nazwa";

        public static final String KONTRAHENT_ID = "Kontr_Id";

        public static final String KONTRAHENT_SKROT = "Kontr_Skrot";
        
        public static final String KONTRAHENT_AKTYWNY = "Kontr_Aktywny";

        /**
         * Producer ids have the same seven fields as the contractor ids: NIP, Miasto, Ulica,
         * Nazwa, Id, Skrot and Aktywny. Only the prefix differs.
         */
        public static final String PRODUCENT_NIP = "Producent_NIP";

        public static final String PRODUCENT_MIASTO = "Producent_Miasto";

        public static final String PRODUCENT_ULICA = "Producent_Ulica";

        public static final String PRODUCENT_NAZWA = "Producent_Nazwa";

        public static final String PRODUCENT_ID = "Producent_Id";
        
        public static final String PRODUCENT_SKROT = "Producent_Skrot";
        
        public static final String PRODUCENT_AKTYWNY = "Producent_Aktywny";
       
        
        
        /**
         * Supplier ids repeat the same seven fields under the prefix "Dost_".
         */
        public static final String DOSTAWCA_NIP = "Dost_NIP";
        
        public static final String DOSTAWCA_MIASTO = "Dost_Miasto";
        
        public static final String DOSTAWCA_ULICA = "Dost_Ulica";
        
        public static final String DOSTAWCA_NAZWA = "Dost_Nazwa";
        
        public static final String DOSTAWCA_ID = "Dost_Id";
        
        public static final String DOSTAWCA_SKROT = "Dost_Skrot";
        
        public static final String DOSTAWCA_AKTYWNY = "Dost_Aktywny";
        

    }

    public String getMainTableName();

    /**
     * A LinkedList keeps insertion order, so each dimension keeps its position. The list type also
     * allows the same dimension id to appear twice.
     */
    public LinkedList<IHDDimensionParam> getDimensions();

    /**
     * Typed as a plain Collection, so unlike getDimensions the type promises no order. Any fixed
     * order of measures comes from the collection that the implementation holds.
     */
    public Collection<IHDMeasureParam> getMeasures();

    /**
     * Dimension filters and additional filters are both IHDFilter. Which collection a filter
     * belongs to is set by the setter the caller uses, not by the filter object.
     */
    public Collection<IHDFilter> getDimensionFilters();

    public Collection<IHDFilter> getAdditionalFilters();

    public IHDSorter getSorter();

    /**
     * Paired with setZerosVisible, which takes the same flag.
     */
    public boolean areZerosVisible();

    /**
     * Every setter returns IHDInputParams, which allows chaining such as
     * setMainTableName(DHTables.HD_STAN).setZerosVisible(false).
     */
    public IHDInputParams setMainTableName(String mainTableName);

    /**
     * The parameter type is LinkedList itself, so a caller holding another List type must copy it
     * into a LinkedList first.
     */
    public IHDInputParams setDimensions(LinkedList<IHDDimensionParam> dimensions);

    public IHDInputParams setMeasures(Collection<IHDMeasureParam> measures);

    public IHDInputParams setDimensionFilters(Collection<IHDFilter> dimensionFilters);

    public IHDInputParams setAdditionalFilters(Collection<IHDFilter> additionalFilters);

    public IHDInputParams setSorter(IHDSorter sorter);

    public IHDInputParams setZerosVisible(boolean zerosVisible);

    /**
     * Returns a String; the same method is declared on filters and on dimension params.
     */
    public String buildDebugInfo();

    /**
     * Sort keys are held in a LinkedHashMap, so entries are iterated in the order they were first
     * inserted. A map key holds only one order per property id.
     */
    public interface IHDSorter {

        /**
         * Declared as LinkedHashMap rather than Map, so callers can rely on insertion-ordered
         * iteration.
         */
        public LinkedHashMap<String, String> getPropertyIdsToSort();

        /**
         * Replaces the whole map and returns the sorter, so the call can start a chain.
         */
        public IHDSorter setPropertyIdsToSort(LinkedHashMap<String, String> propertyIdsToSort);

        /**
         * Takes the order as free text; HDSortingOrder declares "ASC" and "DESC" for it. Example:
         * addPropertyIdToSort(HDPropertyId.SPRZEDAZ_NETTO_1, HDSortingOrder.DESC).
         */
        public IHDSorter addPropertyIdToSort(String propertyId, String sortingOrderStr);

    }

}
