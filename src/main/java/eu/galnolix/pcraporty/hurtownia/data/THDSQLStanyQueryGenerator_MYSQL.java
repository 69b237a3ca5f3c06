/*
 * Builds the MySQL scripts for a stock report that combines stock levels with purchase and sales
 * figures over chosen dimensions. setNewParams must run first: it stores the input, derives the
 * day counts and splits the requested measures into stock, purchase and sales lists used later.
 * createTempTablesForFiltersIfNeeded and createTempTableForParams then create the helper tables;
 * getLoadDataQuery fills tempIds1 from the stock fact table and tempIds2/tempIds3 from
 * DWSprzedazZakup, and merges the latter two into tempIds1. getRefreshTableSortQuery writes the
 * filtered, sorted row order into tempSort, from which getLoadItemsSQL pages rows and
 * getLoadSummarySQL sums them; getDropTempTables removes everything.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The instance keeps per-request state (params, measure lists, day counts, flags) that
 * setNewParams overwrites, so one instance serves one parameter set at a time, and its generated
 * scripts only match helper tables built for that same set.
 */
public class THDSQLStanyQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    /*
     * -------------------------------------------------
     * Stale
     * -------------------------------------------------
     */
    // dla poszczegolnych pol mierzalnych, mapuje ich powiazanie z polami tab tempIds1, tempIds2, tempIds3
    public static final Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        {
            //zakup
            put("cenaZakNetto", new HashSet<String>() {
                {
                    // Each measure maps to the raw summed columns of tempIds2/tempIds3 it is
                    // computed from, not to a column of its own; for example cenaZakNetto needs
                    // zakupNetto and zakupIlosc because getOrderBySQLFragmentForProperty and
                    // getHavingNonZerosSQLFragmentForProperty compute it as zakupNetto /
                    // zakupIlosc. These sets decide which columns are created, loaded, summed and
                    // returned, so a measure without an entry here gets no data.
                    add("zakupNetto");
                    add("zakupIlosc");
                }
            });
            put("cenaZakBrutto", new HashSet<String>() {
                {
                    add("zakupBrutto");
                    add("zakupIlosc");
                }
            });
            put("zakupIlosc", new HashSet<String>() {
                {
                    add("zakupIlosc");
                }
            });
            put("zakupNetto", new HashSet<String>() {
                {
                    add("zakupNetto");
                }
            });
            put("zakupPodatek", new HashSet<String>() {
                {
                    // The tax is derived as brutto minus netto, so both raw sums are needed; for
                    // example zakupBrutto 123 and zakupNetto 100 give zakupPodatek 23.
                    add("zakupNetto");
                    add("zakupBrutto");
                }
            });
            put("zakupBrutto", new HashSet<String>() {
                {
                    add("zakupBrutto");
                }
            });
            put("marzaZakNetto", new HashSet<String>() {
                {
                    // Purchase margin is zakupWCenSprzedNetto - zakupNetto; splitMeasures puts
                    // these measures in the sales list, so these purchase columns are created in
                    // tempIds3 and loaded under the SPRZEDAZ_SQL filters.
                    add("zakupNetto");
                    add("zakupWCenSprzedNetto");
                }
            });
            put("marzaZakBrutto", new HashSet<String>() {
                {
                    add("zakupBrutto");
                    add("zakupWCenSprzedBrutto");
                }
            });
            put("zakupWCenSprzedNetto", new HashSet<String>() {
                {
                    add("zakupWCenSprzedNetto");
                }
            });
            put("zakupWCenSprzedBrutto", new HashSet<String>() {
                {
                    add("zakupWCenSprzedBrutto");
                }
            });
            //sprzedaz
            put("cenaSprzedNetto", new HashSet<String>() {
                {
                    add("sprzedNetto");
                    add("sprzedIlosc");
                }
            });
            put("cenaSprzedBrutto", new HashSet<String>() {
                {
                    add("sprzedBrutto");
                    add("sprzedIlosc");
                }
            });
            put("sprzedWCenZakNetto", new HashSet<String>() {
                {
                    add("sprzedWCenZakNetto");
                }
            });
            put("sprzedWCenZakBrutto", new HashSet<String>() {
                {
                    add("sprzedWCenZakBrutto");
                }
            });
            put("sprzedazNetto", new HashSet<String>() {
                {
                    add("sprzedNetto");
                }
            });
            put("sprzedazPodatek", new HashSet<String>() {
                {
                    add("sprzedNetto");
                    add("sprzedBrutto");
                }
            });
            put("sprzedazBrutto", new HashSet<String>() {
                {
                    add("sprzedBrutto");
                }
            });
            put("sprzedazIlosc", new HashSet<String>() {
                {
                    add("sprzedIlosc");
                }
            });
            put("marzaSprzedNetto", new HashSet<String>() {
                {
                    add("sprzedNetto");
                    add("sprzedWCenZakNetto");
                }
            });
            put("marzaSprzedBrutto", new HashSet<String>() {
                {
                    add("sprzedBrutto");
                    add("sprzedWCenZakBrutto");
                }
            });
            put("rabatNetto", new HashSet<String>() {
                {
                    add("rabatNetto");
                }
            });
            put("rabatPodatek", new HashSet<String>() {
                {
                    add("rabatNetto");
                    add("rabatBrutto");
                }
            });
            put("rabatBrutto", new HashSet<String>() {
                {
                    add("rabatBrutto");
                }
            });
            put("marzaProcOdStuNetto", new HashSet<String>() {
                {
                    // The two percentage margins share raw columns but differ in divisor:
                    // marzaProcOdStuNetto divides sprzedNetto - sprzedWCenZakNetto by
                    // sprzedWCenZakNetto, while marzaProcWStuNetto divides it by sprzedNetto; 120
                    // sold against 100 at purchase price gives 0.2 and about 0.167.
                    add("sprzedNetto");
                    add("sprzedWCenZakNetto");
                }
            });
            put("marzaProcOdStuBrutto", new HashSet<String>() {
                {
                    add("sprzedBrutto");
                    add("sprzedWCenZakBrutto");
                }
            });
            put("marzaProcWStuNetto", new HashSet<String>() {
                {
                    add("sprzedNetto");
                    add("sprzedWCenZakNetto");
                }
            });
            put("marzaProcWStuBrutto", new HashSet<String>() {
                {
                    add("sprzedBrutto");
                    add("sprzedWCenZakBrutto");
                }
            });
            put("rotacja", new HashSet<String>() {
                {
                    // Only the sales half of rotation lives here; its stock half, stanZakupNetto,
                    // comes from MAPA_STAN_MEASURE_PROP_2_FIELDS, and rotacja is put in both the
                    // stock and the sales measure lists so both halves end up in tempIds1.
                    add("sprzedWCenZakNetto");
                }
            });
            put("rotacjaPar", new HashSet<String>() {
                {
                    // sprzedWCenZakNettoPar is not a column of tempIds2 or tempIds3:
                    // appendLDAlterTableForSpZakMeasures adds it to tempIds1 and the rotacjaPar
                    // update in getLoadDataQuery fills it from sales limited to the startDatePar
                    // window.
                    add("sprzedWCenZakNettoPar");
                }
            });
        }
    });
    // dla poszczegolnych pol mierzalnych, mapuje ich powiazanie z polami tab tempIds1
    public static final Map<String, Set<String>> MAPA_STAN_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
        {
            put("stanIlosc", new HashSet<String>() {
                {
                    // Stock measures map to columns of tempIds1 itself, loaded straight from the
                    // main fact table by the first INSERT of getLoadDataQuery; derived ones such
                    // as cenaZakSrNetto need stanIlosc and stanZakupNetto because their value is
                    // stanZakupNetto / stanIlosc.
                    add("stanIlosc");
                }
            });
            put("stanWartCZakNetto", new HashSet<String>() {
                {
                    add("stanZakupNetto");
                }
            });
            put("stanWartCZakBrutto", new HashSet<String>() {
                {
                    add("stanZakupBrutto");
                }
            });
            put("stanWartCSprzedNetto", new HashSet<String>() {
                {
                    add("stanSprzedNetto");
                }
            });
            put("stanWartCSprzedBrutto", new HashSet<String>() {
                {
                    add("stanSprzedBrutto");
                }
            });
            put("rotacja", new HashSet<String>() {
                {
                    // Both rotation variants use the stock value at purchase price as numerator:
                    // rotacja = stanZakupNetto / sprzedWCenZakNetto * ileDniRotacja, so stock 1000
                    // against sales 500 over a 31-day range gives 62 days.
                    add("stanZakupNetto");
                }
            });
            put("rotacjaPar", new HashSet<String>() {
                {
                    add("stanZakupNetto");
                }
            });
            put("cenaSprzedSrBrutto", new HashSet<String>() {
                {
                    add("stanIlosc");
                    add("stanSprzedBrutto");
                }
            });
            put("cenaSprzedSrNetto", new HashSet<String>() {
                {
                    add("stanIlosc");
                    add("stanSprzedNetto");
                }
            });
            put("cenaZakSrBrutto", new HashSet<String>() {
                {
                    add("stanIlosc");
                    add("stanZakupBrutto");
                }
            });
            put("cenaZakSrNetto", new HashSet<String>() {
                {
                    add("stanIlosc");
                    add("stanZakupNetto");
                }
            });
        }
    });

    /*
     * -------------------------------------------------
     * Pola
     * -------------------------------------------------
     */

    //Obiekt z wszystkimi danymi wejsciowymi
    protected IHDInputParams params = null;

    // Nazwa glownej tabeli faktu
    protected String mainTableName;

    // Grupowanie sklepów
    protected String grupowanieSklepow;

    // uzId 
    protected Long uzId;

    // Liczba dni rotacja
    protected int ileDniRotacja;

    // Liczba dni rotacji z parametru
    protected int ileDniRotacjaPar;

    // Czy rotacja z parametrem 
    protected boolean czyRotacajPar;

    // Typy typDokSprzedId, typDokZakupId
    IHDInputParams.IHDFilter typDokSpFilter = null;
    /**
     * Both document-type filters are stored when setNewParams meets a TypDokSprzed_Id or
     * TypDokZakup_Id filter; the generated SQL applies them in appendLDDimensionFilters by
     * property id, to the sales and the purchase part respectively.
     */
    IHDInputParams.IHDFilter typDokZakFilter = null;

    /**
     * Purchase measures, loaded into tempIds2; null until the first setNewParams, which then
     * clears and refills this list on every call.
     */
    Collection<IHDInputParams.IHDMeasureParam> zakMeasures;
    /**
     * Sales measures, loaded into tempIds3; also holds rotacja and the purchase-margin measures,
     * as assigned by splitMeasures.
     */
    Collection<IHDInputParams.IHDMeasureParam> spMeasures;
    /**
     * Stock measures, the measure columns of tempIds1; any measure id splitMeasures does not
     * recognise also lands here through its default branch.
     */
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;

    /**
     * Data poczatkowa (w formacie RRRRMMDD) dla rotacji opartej o parametr
     */
    Long startDatePar = null;

    /**
     * The measure lists start null, so createTempTableForParams and getLoadDataQuery dereference
     * null unless setNewParams has run on this instance.
     */
    public THDSQLStanyQueryGenerator_MYSQL() {
        zakMeasures = null;
        spMeasures = null;
        stanMeasures = null;
        czyRotacajPar = false;
        ileDniRotacjaPar = 0;
        ileDniRotacja = 0;
    }

    /*
     * -------------------------------------------------
     * Ogolne metody interfejsu i nadpisywane
     * -------------------------------------------------
     */
    @Override
    public void setNewParams(IHDInputParams param, Long uzId, String grupowanie, int dodatkowyParam) {
        // Everything stored here is read by the query builders later; mainTableName must be set
        // before any getTableNameForDimension call, since that method returns it for dimensions
        // whose columns sit on the fact row.
        this.params = param;
        this.mainTableName = param.getMainTableName();
        this.uzId = uzId;
        this.grupowanieSklepow = grupowanie;
        // Reset on each call and raised again below only when one of the requested measures is
        // rotacjaPar.
        czyRotacajPar = false;
        // The extra parameter is the length in days of the rotacjaPar window; it sets startDatePar
        // below and is the multiplier in the rotacjaPar sort expression.
        ileDniRotacjaPar = dodatkowyParam;
        Date endDate = null;
        Date startDate = null;
        Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
        Collection<IHDInputParams.IHDMeasureParam> measures = this.params.getMeasures();
        // Each matching filter overwrites the value from the previous one, so when several
        // Data_Dzien filters share a direction the last one wins.
        for (IHDInputParams.IHDFilter filter : dimFilters) {

            if ("Data_Dzien".equals(filter.getPropertyId())) {
                // EQUAL counts only as an upper bound: a single-day filter sets endDate, leaves
                // startDate null, and so the start falls back to the current date below.
                if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                    // Only the first filter value is used and it must be a java.util.Date,
                    // otherwise the cast throws. startDatePar steps back ileDniRotacjaPar - 1 days
                    // from this end so the window holds exactly that many days: end 2020-01-31
                    // with 30 gives 2020-01-02, stored as 20200102; with 0 the offset is -1 day,
                    // landing one day after the end.
                    endDate = (Date) filter.getValues().toArray()[0];
                    // Jest to ustaiwane aby w trakcie liczenia danych w tablicach pomocniczach od razu uzyskac poprawne dane filtrujace dla tabel pomocniczych
                    startDatePar = DateUtil.dateInYYYYMMDD(new Date(((Date) filter.getValues().toArray()[0]).getTime()
                            - TimeUnit.DAYS.toMillis(ileDniRotacjaPar - 1)));
                } else if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)) {
                    // Lower bound for the plain rotation day count; stock queries never use it,
                    // because appendLDDimensionFilters drops lower Data_Dzien bounds for
                    // STANY_SQL.
                    startDate = (Date) filter.getValues().toArray()[0];
                }
            }
            // set typdoks
            if ("TypDokSprzed_Id".equals(filter.getPropertyId())) {
                this.typDokSpFilter = filter;
            }
            if ("TypDokZakup_Id".equals(filter.getPropertyId())) {
                this.typDokZakFilter = filter;
            }
        }

        // Zastosowanie jesli startDate lub endDate są puste
        if (startDate == null) {
            // A missing bound becomes the current moment, so a filter with only a lower bound
            // counts days up to today, and with no bounds both ends are now.
            startDate = new Date();
        }
        if (endDate == null) {
            endDate = new Date();
        }
        // +1 bo obie daty graniczne wliczaja sie do przedzialu
        this.ileDniRotacja = DateUtil.daysDifference(startDate, endDate) + 1;

        // Lists are reused rather than replaced, so calling setNewParams twice on one instance
        // starts each call from empty lists.
        if (zakMeasures == null) {
            zakMeasures = new LinkedList<>();
        } else {
            zakMeasures.clear();
        }
        if (spMeasures == null) {
            spMeasures = new LinkedList<>();
        } else {
            spMeasures.clear();
        }
        if (stanMeasures == null) {
            stanMeasures = new LinkedList<>();
        } else {
            stanMeasures.clear();
        }
        for (IHDInputParams.IHDMeasureParam m : measures) {
            // splitMeasures skips a measure already present in its target list (by equals), so a
            // repeated measure yields one entry.
            splitMeasures(m, stanMeasures, zakMeasures, spMeasures);
            if ("rotacjaPar".equals(m.getPropertyId())) {
                czyRotacajPar = true;
            }
        }
    }

    /**
     * Routes one measure by property id: purchase ids go to the purchase list; sales ids,
     * including purchase-margin and purchase-at-sale-price ids, go to the sales list; rotacjaPar
     * goes only to the stock list, as its sales half is loaded by the separate SPRZEDAZ_PAR_SQL
     * update; rotacja goes to both; stock ids and every unknown id go to the stock list. A null
     * property id makes the switch throw.
     */
    private static void splitMeasures(IHDInputParams.IHDMeasureParam m, Collection<IHDInputParams.IHDMeasureParam> stanMeasures, Collection<IHDInputParams.IHDMeasureParam> zakMeasures, Collection<IHDInputParams.IHDMeasureParam> spMeasures) {
        switch (m.getPropertyId()) {
            // zakup
            case "cenaZakNetto":
            case "cenaZakBrutto":
            case "zakupIlosc":
            case "zakupNetto":
            case "zakupPodatek":
            case "zakupBrutto":
                if (!zakMeasures.contains(m)) {
                    zakMeasures.add(m);
                }
                break;

            // sprzedaz
            case "marzaZakNetto":
            case "marzaZakBrutto":
            case "zakupWCenSprzedNetto":
            case "zakupWCenSprzedBrutto":
            case "cenaSprzedNetto":
            case "cenaSprzedBrutto":
            case "sprzedWCenZakNetto":
            case "sprzedWCenZakBrutto":
            case "sprzedazNetto":
            case "sprzedazPodatek":
            case "sprzedazBrutto":
            case "sprzedazIlosc":
            case "marzaSprzedNetto":
            case "marzaSprzedBrutto":
            case "rabatNetto":
            case "rabatPodatek":
            case "rabatBrutto":
            case "marzaProcOdStuNetto":
            case "marzaProcOdStuBrutto":
            case "marzaProcWStuNetto":
            case "marzaProcWStuBrutto":
                if (!spMeasures.contains(m)) {
                    spMeasures.add(m);
                }
                break;

            // par || stan
            case "rotacjaPar":
                if (!stanMeasures.contains(m)) {
                    stanMeasures.add(m);
                }
                break;
            case "rotacja":
                if (!stanMeasures.contains(m)) {
                    stanMeasures.add(m);
                }
                if (!spMeasures.contains(m)) {
                    spMeasures.add(m);
                }
                break;

            // stan
            case "stanIlosc":
            case "stanWartCZakNetto":
            case "stanWartCZakBrutto":
            case "stanWartCSprzedNetto":
            case "stanWartCSprzedBrutto":
            case "cenaSprzedSrBrutto":
            case "cenaSprzedSrNetto":
            case "cenaZakSrBrutto":
            case "cenaZakSrNetto":
            // The default shares this branch, so an unrecognised measure becomes a stock measure;
            // it then gets no tempIds1 column, because MAPA_STAN_MEASURE_PROP_2_FIELDS has no
            // entry for it.
            default:
                if (!stanMeasures.contains(m)) {
                    stanMeasures.add(m);
                }
                break;
        }
    }

    /**
     * Liczba dni w przedziale filtra Data_Dzien.
     *
     * @param prms Obiekt IHDInputParams
     * @return Liczba dni przedzialu lub 0, gdy brak ktorejs z granic
     */
    public static int getIleDniRotacja(IHDInputParams prms) {
        // Static counterpart of the day count in setNewParams; it reads only the given params and
        // touches no instance state.
        Date endDate = null;
        Date startDate = null;

        Collection<IHDInputParams.IHDFilter> dimFilters = prms.getDimensionFilters();
        for (IHDInputParams.IHDFilter filter : dimFilters) {
            if ("Data_Dzien".equals(filter.getPropertyId())) {
                if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                    endDate = (Date) filter.getValues().toArray()[0];
                } else if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)) {
                    startDate = (Date) filter.getValues().toArray()[0];
                }
            }
        }
        // +1 bo obie daty graniczne wliczaja sie do przedzialu
        int retDni = 0;
        // Unlike setNewParams, a missing bound is not replaced by today: without both bounds the
        // result is 0, while a one-day range whose difference is 0 yields 1.
        if (startDate != null && endDate != null) {
            retDni = DateUtil.daysDifference(startDate, endDate) + 1;
        }

        return retDni;
    }

    /**
     * Skrypt usuwajacy tymczasowe tablice pomocnicze, m.in.
     * tempIds1 = Dla stanow, tempIds2 = Dla zakupów, tempIds3 = Dla sprzedaży
     */
    @Override
    public String getDropTempTables() {
        // Each DROP uses IF EXISTS so the script runs whether or not earlier steps created the
        // table; tempIds1-3 and tempSort come from the loading steps, the tempFiltr*, tempTowId
        // and tempProdId tables from large IN filters, and tempAsId/tempSklepId from user
        // permissions.
        TStringBuilder query = new TStringBuilder();
        query.append(new Object[]{" DROP table IF EXISTS ", "tempSort", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempIds1", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempIds2", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempIds3", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempTowId", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempAsId", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempProdId", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempFiltrAsId", ";\r\r"});
        query.append(new Object[]{" DROP table IF EXISTS ", "tempFiltrSklepId", ";\r\r"});
        // The final statement has no trailing semicolon since nothing follows it.
        query.append(new Object[]{" DROP table IF EXISTS ", "tempSklepId", "\r\r"});
        return query.toString();
    }

    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {
        // Must run after setNewParams and before the load script, because the filters and
        // permission conditions of getLoadDataQuery refer to the tables made here.
        Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
        boolean isAsortTmpTable = false;
        boolean isSklepTmpTable = false;
        Collection<Object> values;
        String tableName;
        String insertString;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        for (IHDInputParams.IHDFilter filter : dimFilters) {
            // Only list filters can be replaced by a lookup table; other operators always stay
            // inline in the WHERE clause.
            if (!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                continue;
            }
            values = filter.getValues();
            // The 256-value threshold must match the one in appendLDDimensionFilters, which writes
            // "select Id from <table>" in place of the literal list for the same filters; changing
            // one without the other makes the SQL read a table that was never filled or ignore one
            // that was.
            if (values.size() > 256) {
                // getTempTableForDimension names a table only for dimensions 3, 4, 5 and 8; for
                // the others it returns an empty string and the filter is skipped here.
                tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                if (tableName == null || tableName.equals("")) {
                    continue;
                }
                stmt = connection.createStatement();
                try {
                    // Id is the primary key, so a value listed twice in the filter makes the
                    // second insert throw an SQLException.
                    stmt.executeUpdate("create table " + tableName + " (Id numeric(9,0) NOT NULL, PRIMARY KEY (Id ASC))");
                    insertString = "insert into " + tableName + " values (?)";
                    pstmt = connection.prepareStatement(insertString);
                    try {
                        for (Object val : values) {
                            // Each value is sent as text through its toString(), leaving MySQL to
                            // convert it to the numeric column; every value is a separate
                            // executeUpdate.
                            pstmt.setString(1, val.toString());
                            pstmt.executeUpdate();
                        }
                        // An IN list on dimension 5 or 3 restricts rows to explicit ids, so the
                        // permission table for that dimension is not built below; NOT_IN does not
                        // count, as it does not narrow rows to listed ids.
                        if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN)) {
                            isAsortTmpTable = true;
                        }
                        if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN)) {
                            isSklepTmpTable = true;
                        }
                    } finally {
                        if (pstmt != null) {
                            pstmt.close();
                        }
                    }
                } finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
        }

        // Permission tables are built only for a known user and only for a dimension not already
        // covered by an explicit IN table; they hold the AsId or SklepId rows granted to the user
        // (Typ > 0), which appendLDDimensionFilters later checks with "in (select ... from
        // tempAsId/tempSklepId)".
        if (uzId != null && (isAsortTmpTable == false || isSklepTmpTable == false)) {
            stmt = connection.createStatement();
            try {
                if (isAsortTmpTable == false) {
                    stmt.executeUpdate("CREATE TABLE tempAsId (AsId numeric(9 , 0)) ");
                    // uzId is a Long, so concatenating it yields digits only.
                    stmt.executeUpdate("INSERT into tempAsId select AsId  from CennikUprAsort where Typ > 0 and Uzid = " + uzId);
                }
                if (isSklepTmpTable == false) {
                    stmt.executeUpdate("CREATE TABLE tempSklepId (SklepId numeric(9 , 0)) ");
                    stmt.executeUpdate("INSERT into tempSklepId select SklepId  from CennikUprSklep where Typ > 0 and Uzid = " + uzId);
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Skrypt ladujący dane z tabeli faktu oraz z DWSprzedazZakup do
     * odpowiednich tablic pomocniczych tempIds1, tempIds2, tempIds3
     */
    @Override
    public String getLoadDataQuery(int period) {
        // tablesUsed is filled by appendLDFrom and read by appendLDJoins and
        // appendLDDimensionFilters, so in every statement FROM must be built before the joins and
        // filters, and the set is cleared between statements.
        Set<String> tablesUsed = new LinkedHashSet<>();
        TStringBuilder query = new TStringBuilder();
        // No column list is given, so the select must produce RowNumber, the dimension columns and
        // the stock sums in exactly the order createTempTableForParams declared them; both iterate
        // the same lists and sets, which keeps that order aligned.
        query.append(new Object[]{" INSERT INTO ", "tempIds1", " \n"});
        // RowNumber starts at 0 (ROW_NUMBER minus 1) in the order of the first dimension's field;
        // it is the key tempSort.RowNumber1 points to, and the base later inserts continue from
        // via max(RowNumber).
        query.append(new Object[]{"SELECT ROW_NUMBER() OVER ( ORDER BY ", getFirstOrderByFromDimension(false), " asc) -1 RowNumber, \n"});
        appendLDSelectValuesDimensions(query, false, false, true);
        // Stock measures come from the main fact table aliased main; only the raw columns named in
        // MAPA_STAN_MEASURE_PROP_2_FIELDS are summed.
        appendLDSelectValuesMeasures(query, stanMeasures, DHSStanySQLPart.STANY_SQL);
        appendLDFrom(query, tablesUsed, mainTableName, DHSStanySQLPart.STANY_SQL, false);
        // appendLDJoins always writes at least one condition, so the " AND " fragments written by
        // the filter builders that follow always have a left side.
        query.append(" WHERE \n");
        appendLDJoins(query, tablesUsed, mainTableName, DHSStanySQLPart.STANY_SQL);
        appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.STANY_SQL);
        appendLDGroupBy(query, false);
        // When zero rows are hidden, HAVING keeps only groups where some requested measure is
        // non-zero; with zeros shown, getLoadZerosDataQuery can later add the empty combinations.
        if (!this.params.areZerosVisible()) {// Dla wartosci
            appendLDHavingNonZeros(query, stanMeasures, DHSStanySQLPart.STANY_SQL);
        }
        query.append(";\r\n\r\n");

        // The purchase INSERT is written only when purchase measures exist; the sales INSERT below
        // follows the same rule.
        if (zakMeasures.size() > 0) {
            tablesUsed.clear();
            // As with tempIds1, no column list is given: the dimension columns and then the
            // purchase sums must follow the column order createTempTableForParams gave tempIds2.
            query.append(new Object[]{" INSERT INTO ", "tempIds2", " \n"});
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
            // Purchases and sales both read DWSprzedazZakup; for these parts appendLDFrom leaves
            // out dimension tables that resolve to the stock table name, so their columns are read
            // from DWSprzedazZakup under the main alias.
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.ZAKUP_SQL, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.ZAKUP_SQL);
            appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.ZAKUP_SQL);
            // Grouping on the same aliased dimension fields as the select gives one row per
            // dimension combination, which is what appendLDUpdateTempTable1ForMeasures later
            // matches against tempIds1.
            appendLDGroupBy(query, false);
            if (!this.params.areZerosVisible()) {// Dla wartosci
                appendLDHavingNonZeros(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
            }
        }
        query.append(";\r\n\r\n");

        // Same pattern for sales into tempIds3; the SPRZEDAZ_SQL part lets the sales document type
        // filter through and drops the purchase one.
        if (spMeasures.size() > 0) {
            tablesUsed.clear();
            query.append(new Object[]{" INSERT INTO ", "tempIds3", " \n"});
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_SQL, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_SQL);
            appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.SPRZEDAZ_SQL);
            appendLDGroupBy(query, false);
            if (!this.params.areZerosVisible()) {// Dla wartosci
                appendLDHavingNonZeros(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
            }
        }
        query.append(";\r\n\r\n");

        // The extra tempIds1 columns must exist before the update and insert steps below write
        // them, so the ALTER comes first; it is emitted when any purchase or sales measure or
        // rotacjaPar is requested.
        if (zakMeasures.size() > 0 || spMeasures.size() > 0 || czyRotacajPar) {
            appendLDAlterTableForSpZakMeasures(query);
        }
        query.append(";\r\n\r\n");

        if (zakMeasures.size() > 0) {
            // Copies purchase sums into matching tempIds1 rows and appends rows for dimension
            // combinations that had purchases but no stock.
            appendLDUpdateTempTable1ForMeasures(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
        }
        query.append(";\r\n\r\n");

        if (spMeasures.size() > 0) {
            appendLDUpdateTempTable1ForMeasures(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
        }

        // The rotacjaPar step recomputes sales at purchase price over the parameter window: in
        // SPRZEDAZ_PAR_SQL the lower Data_Dzien bound is replaced by startDatePar. It is an
        // inner-join UPDATE, so only rows already in tempIds1 receive a value; unlike the purchase
        // and sales merge it adds no rows.
        if (czyRotacajPar) {
            query.append(";\r\n\r\n");
            tablesUsed.clear();
            query.append(new Object[]{"update ", "tempIds1"});
            query.append(" as st inner join (");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            // Only sprzedWCenZakNetto is summed here, under the name of the tempIds1 column it
            // will fill.
            query.append(new Object[]{", SUM(", "sprzedWCenZakNetto", ") as ", "sprzedWCenZakNettoPar", " \r\n"});
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_PAR_SQL, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_PAR_SQL);
            appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.SPRZEDAZ_PAR_SQL);
            appendLDGroupBy(query, false);
            query.append(")\r\n");
            query.append(new Object[]{" as ", "main", " on "});
            boolean first = true;
            for (IHDInputParams.IHDDimensionParam dim : this.params.getDimensions()) {
                if (dim == null) {
                    continue;
                }
                // Dimension 5 spans one column per level and each level is matched: group option 3
                // gives st.l1 = main.l1 and st.l2 = main.l2 and st.l3 = main.l3.
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append(new Object[]{"st.l", Integer.valueOf(i), " = ", "main", ".l", Integer.valueOf(i)});
                        first = false;
                    }
                    continue;
                }
                if (!first) {
                    query.append(" and ");
                }
                query.append("st.");
                // The same bare column name is used on both sides, since tempIds1 and the grouped
                // subquery expose dimension columns under identical names.
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(new Object[]{" = ", "main", "."});
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                first = false;
            }
            // Only sprzedWCenZakNettoPar is set; the stock, purchase and sales columns of the row
            // are left as they are.
            query.append(new Object[]{" set st.", "sprzedWCenZakNettoPar", " = ", "main", ".", "sprzedWCenZakNettoPar", "\r\n"});
        }
        return query.toString();
    }

    @Override
    public String getAdditionalQuery(int period) {
        // This generator needs no additional step and signals it with null rather than an empty
        // script.
        return null;
    }

    /**
     * Metoda ladujaca sklad danych najwyzszego wymiaru (czyli np. jesli bedzie
     * jednym z wymiarow data to zwroci wszystkie dni z przedzialu
     *
     * @param period
     * @return String z gotowym skryptem
     */
    @Override
    public String getLoadZerosDataQuery(int period) {
        // Adds to tempIds1 the dimension member combinations that have no row yet, so they appear
        // with empty measures; it reads tempIds1, so it must run after getLoadDataQuery.
        TStringBuilder query = new TStringBuilder();
        Set<String> tablesUsed = new LinkedHashSet<>();
        query.append(new Object[]{"INSERT INTO ", "tempIds1", " (RowNumber, \n"});
        appendLDSelectValuesDimensions(query, true, true, false);
        query.append(") \n");
        // New RowNumbers continue after the highest existing one: with rows 0..9 present, max is 9
        // and new rows get 10, 11 and so on; on an empty table coalesce gives -1 and numbering
        // starts at 0.
        query.append(new Object[]{" select (ROW_NUMBER() over (order by ", getFirstOrderByFromDimension(true), ") + coalesce((select max(RowNumber) from ", "tempIds1", "), -1)), "});
        appendLDSelectValuesDimensions(query, true, false, true);
        // With forZeros the FROM lists only dimension tables (DWData, Sklep, Towar and the like)
        // with no join conditions between them, so the candidates are every combination of their
        // members, narrowed by the filters below and grouped to one row each.
        appendLDFrom(query, tablesUsed, this.params.getMainTableName(), DHSStanySQLPart.STANY_SQL, true);
        query.append(new Object[]{"where not exists (select * from ", "tempIds1", " where "});
        // Inside NOT EXISTS the bare names are tempIds1 columns and the aliased ones belong to the
        // outer dimension tables, which makes the subquery correlated.
        appendLZJoins(query, period);
        query.append(")\n");
        // Filters on dimensions outside the report are dropped in this mode, and permission
        // conditions are added only for dimensions that are among the report dimensions.
        appendLDDimensionFilters(query, true, tablesUsed, DHSStanySQLPart.STANY_SQL);
        appendLDGroupBy(query, true);
        return query.toString();
    }

    /**
     * Skrypt sortujacy i przenoszacy posortowane dane do tablicy tempSort
     */
    @Override
    public String getRefreshTableSortQuery() {
        // The filtered order is stored as tempSort(ItemNumber, RowNumber1): ItemNumber is an
        // AUTO_INCREMENT position starting at 1 and RowNumber1 points to tempIds1.RowNumber;
        // paging relies on INSERT ... SELECT ... ORDER BY assigning these numbers in sort order.
        TStringBuilder query = new TStringBuilder();
        Collection<IHDInputParams.IHDFilter> additionalFilters = this.params.getAdditionalFilters();
        IHDInputParams.IHDSorter sorter = params.getSorter();
        query.append(new Object[]{" DROP table IF EXISTS ", "tempSort", " ;\n"});
        query.append(new Object[]{"create table ", "tempSort", " ( \r\n"});
        query.append("  ItemNumber int AUTO_INCREMENT,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("   PRIMARY KEY (\r\n");
        query.append("\t  ItemNumber ASC)); \r\n\r\n");

        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        // Additional filters and sort keys are applied to the already aggregated tempIds1 (alias
        // t1), through the expressions of getOrderBySQLFragmentForProperty.
        query.append(new Object[]{"insert into ", "tempSort", " (RowNumber1) select RowNumber from ", "tempIds1", " t1 \r\n"});

        String valueFragment;
        Collection<Object> values;
        Iterator<Object> valuesIterator;
        boolean firstCondition = true;
        boolean firstValue = true;
        ////////////////////////////////////////////////////////////
        // Warunki dodatkowe JPQLFilterów
        ////////////////////////////////////////////////////////////
        for (IHDInputParams.IHDFilter filter : additionalFilters) {
            valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId());
            // A filter whose property has no SQL expression is dropped entirely, before any WHERE
            // or AND is written for it.
            if (TObjectUtil.nullOrEmpty(valueFragment)) {
                continue;
            }
            if (firstCondition) {
                query.append(" WHERE ");
                firstCondition = false;
            } else {
                query.append(" AND ");
            }
            values = filter.getValues();

            switch (filter.getOperator()) {
                // Several values for EQUAL are ORed, each as (fragment) <operator> value, with the
                // operator written through its toString(); values 1 and 2 give two such
                // comparisons joined by OR.
                case EQUAL:
                    query.append(" (");
                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{filter.getOperator().toString(), " "});
                        query.append(new Object[]{toSqlValue(val), " "});
                    }
                    query.append(" )");
                    break;
                // Comparison operators take only the first value; any further values are ignored.
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{filter.getOperator().toString(), " "});
                    valuesIterator = values.iterator();
                    if (valuesIterator.hasNext()) {
                        Object val = valuesIterator.next();
                        query.append(new Object[]{toSqlValue(val), " "});
                    }
                    break;
                // Values go through toSqlValue, so numbers stay bare and text is quoted and
                // escaped: ids 3 and 7 give (3, 7), texts a and b give ('a', 'b').
                case IN:
                case NOT_IN:
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{filter.getOperator().toString(), " "});
                    query.append("(");
                    String separator = "";
                    for (Object val : values) {
                        query.append(separator);
                        query.append(toSqlValue(val));
                        separator = ", ";
                    }
                    query.append(")");
                    break;
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{filter.getOperator().toString(), " "});
                    break;
                // LIKE values are always quoted and escaped, even numeric ones, and several
                // patterns are ORed as with EQUAL.
                case LIKE:
                    query.append(" (");
                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{filter.getOperator().toString(), " "});
                        query.append(new Object[]{"'", escapeSqlLiteral(val.toString()), "' "});
                    }
                    query.append(" )");
                    break;
                default:
                    break;
            }
            query.append("\n");
        }

        String orderBy;
        boolean first;
        if (sort.size() > 0) {
            first = true;
            query.append(" order by ");
            // Sort keys follow the LinkedHashMap insertion order; a key without an SQL expression
            // is skipped without a comma, and a null direction leaves MySQL's default ascending
            // order.
            for (String propertyId : sort.keySet()) {
                orderBy = getOrderBySQLFragmentForProperty(propertyId);
                String ascDesc = sort.get(propertyId);
                if (!TObjectUtil.nullOrEmpty(orderBy)) {
                    if (!first) {
                        query.append(", ");
                    }
                    query.append(orderBy);
                    if (ascDesc != null) {
                        query.append(new Object[]{" ", ascDesc});
                    }
                    first = false;
                }
            }

        }
        return query.toString();
    }

    /**
     * Metoda import konkretnych danch wynikowych z tabeli tempSort.
     *
     * @param startItemIndex numer wiersza, po ktorym zaczyna sie pobieranie
     * @param rowsPerSelect ilosc zwracanych wierszy
     * @return String z gotowa metoda wybierajaca
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {
        // Returns one page of tempSort in ItemNumber order: rows with ItemNumber above
        // startItemIndex, at most rowsPerSelect of them when it is positive; start 0 with 50 rows
        // gives items 1..50, and the next page passes 50.
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDInputParams.IHDDimensionParam> dimParams = this.params.getDimensions();
        Collection<IHDInputParams.IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String alias = "";
        String mainAlias = "main";
        alias = "t1";
        query.append("select ");
        query.append(" " + mainAlias + ".ItemNumber");
        // Description columns and the joins they need are written into the three builders:
        // joinQuery goes after the FROM, and andQuery, whose parts each start with " and ", goes
        // after the ItemNumber condition.
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);
        // Only raw columns are selected, each once even when several measures need it; derived
        // values such as prices or margins are not computed in this SQL.
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(new Object[]{", ", alias, ".", field});
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(new Object[]{", ", alias, ".", field});
                    }
                }
            }
        }
        if (czyRotacajPar) {
            query.append(new Object[]{", ", alias, ".", "sprzedWCenZakNettoPar"});
        }

        query.append("\n");
        // LEFT OUTER JOIN keeps each tempSort row even if its RowNumber1 matches no tempIds1 row.
        query.append(new Object[]{"from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " ", alias, " on (",
                mainAlias, ".RowNumber1 = ", alias, ".RowNumber) "});
        query.append(joinQuery.toString());
        query.append("\n");
        // startItemIndex is appended through its string form, so its text must be a valid SQL
        // operand, such as a number.
        query.append(new Object[]{" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n"});
        query.append(new Object[]{" order by ", mainAlias, ".ItemNumber"});
        if (rowsPerSelect > 0) {
            query.append(new Object[]{" LIMIT ", Integer.valueOf(rowsPerSelect), " "});
        }
        return query.toString();
    }

    /**
     * Metoda zwracajaca dane zsumowane.
     */
    @Override
    public String getLoadSummarySQL() {
        // Sums every raw column needed by the requested measures over the rows listed in tempSort,
        // so the totals respect the additional filters applied when tempSort was built; derived
        // measures are not computed here.
        TStringBuilder query = new TStringBuilder();
        Collection<IHDInputParams.IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";
        query.append("select ");
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        // A comma is written before every field but the first, judged by how many
                        // fields were already emitted.
                        if (fieldUsed.size() > 0) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(new Object[]{" sum(t1.", field, ") as ", field});
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (fieldUsed.size() > 0) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(new Object[]{" sum(t1.", field, ") as ", field});
                    }
                }
            }
        }
        if (czyRotacajPar) {
            query.append(new Object[]{", sum(t1.", "sprzedWCenZakNettoPar", ") as ", "sprzedWCenZakNettoPar"});
        }

        query.append("\n");
        // Same join as getLoadItemsSQL but with no WHERE and no limit, so all of tempSort is
        // summed.
        query.append(new Object[]{"from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (",
                mainAlias, ".RowNumber1 = t1.RowNumber) "});
        query.append("\n");
        return query.toString();
    }

    /*
     * -------------------------------------------------
     * Metody Pomocnicze dla generacji queryi
     * -------------------------------------------------
     */
    protected void appendLDSelectValuesDimensions(TStringBuilder query, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {
        // forZeros picks the tables used for zero filling, withoutAliases emits bare column names
        // (for column lists and grouping of temp tables) instead of alias.column, and withCoalesce
        // wraps dimension 8 as coalesce((x), 0) as Producent so a missing producer becomes 0; null
        // dimension entries are skipped.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        boolean first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim == null) {
                continue;
            }
            if (!first) {
                query.append(", ");
            }
            // Example: dimension 8 with aliases gives " coalesce((tw.Producent), 0) as Producent",
            // matching the coalesce(..., 0) that appendLDDimensionFilters applies to producer
            // filters.
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(" coalesce((");
            }
            if (withoutAliases) {
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
            } else {
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
            }
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(new Object[]{"), 0) as ", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros)});
            }
            first = false;
        }
        query.append("\n");
    }

    /**
     * Each SUM starts with ", " because the dimension list is always written first; the map
     * depends on the part, stock columns for STANY_SQL and purchase/sales columns otherwise. A
     * column needed by two measures is summed once: cenaZakNetto with zakupNetto yields only
     * SUM(main.zakupNetto) and SUM(main.zakupIlosc).
     */
    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, int sqlPart) {
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        for (IHDInputParams.IHDMeasureParam m : measures) {

            if (sqlPart == DHSStanySQLPart.STANY_SQL) {
                fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
                if (fieldToAdd != null) {
                    for (String field : fieldToAdd) {
                        if (!fieldUsed.contains(field)) {
                            fieldUsed.add(field);
                            query.append(new Object[]{", SUM(", "main", ".", field, ") as ", field});
                        }
                    }
                }
            } else {
                fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
                if (fieldToAdd != null) {
                    for (String field : fieldToAdd) {
                        if (!fieldUsed.contains(field)) {
                            fieldUsed.add(field);
                            query.append(new Object[]{", SUM(", "main", ".", field, ") as ", field});
                        }
                    }
                }
            }
        }
        query.append("\n");
    }

    /**
     * Builds a comma-separated FROM list and records each table in tablesUsed for appendLDJoins.
     * Outside forZeros the main table comes first as main; with forZeros only dimension tables are
     * listed and tables needed only by filters are not added.
     */
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
        String tableName;
        boolean firstTable = true;
        query.append(" FROM ");
        if (!forZeros) {
            query.append(new Object[]{mainTable, " as ", "main"});
            firstTable = false;
            tablesUsed.add(mainTable);
        }
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            // && binds tighter than ||: a table is skipped when it is the stock table name in a
            // non-stock part, or when it is already listed. For STANY_SQL with dimensions 1 and 5
            // the result is FROM <main> as main, Towar as tw, DWAsortStructure as ast.
            if (sqlPart != DHSStanySQLPart.STANY_SQL && tableName.equals(mainTableName) || tablesUsed.contains(tableName)) {// Pomijanie tabeli faktu (poza stanami) i tabel juz dolaczonych
                continue;
            }
            // Dla stanow struktura asortymentu jest laczona przez Towar, wiec
            // tabela Towar jest dolaczana, jesli jeszcze jej nie ma
            if (sqlPart == DHSStanySQLPart.STANY_SQL && dim.getDimensionId() == 5 && !forZeros && !tablesUsed.contains("Towar")) {
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(new Object[]{"Towar", " as ", getAliasForTable("Towar")});
                tablesUsed.add("Towar");
            }
            if (!firstTable) {
                query.append(", ");
            }
            firstTable = false;
            query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
            tablesUsed.add(tableName);
        }
        if (!forZeros) {
            // Tables needed only by filters are added too, so the filter conditions can refer to
            // their aliases.
            for (IHDInputParams.IHDFilter dimF : dimFilters) {
                tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);
                if (sqlPart != DHSStanySQLPart.STANY_SQL && tableName.equals(mainTableName) || tablesUsed.contains(tableName)) {// Pomijanie tabeli faktu (poza stanami) i tabel juz dolaczonych
                    continue;
                }
                // Dla stanow struktura asortymentu jest laczona przez Towar, wiec
                // tabela Towar jest dolaczana, jesli jeszcze jej nie ma
                if (sqlPart == DHSStanySQLPart.STANY_SQL && !forZeros && getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()) == 5 && !tablesUsed.contains("Towar")) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append(new Object[]{"Towar", " as ", getAliasForTable("Towar")});
                    tablesUsed.add("Towar");
                }
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                tablesUsed.add(tableName);
            }
        }
        query.append("\n");
    }

    /**
     * Writes one equality per listed table, linking it to the main row, in tablesUsed insertion
     * order; the main table itself gets none.
     */
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart) {
        boolean firstCondition = true;
        for (String tableName : tablesUsed) {
            if (tableName.equals(mainTable)) {
                continue;
            }
            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }
            // In the stock part the assortment tables hang off Towar (tw.AsId) because stock rows
            // are linked through TowId; in purchase and sales parts main.AsId is used.
            if (sqlPart == DHSStanySQLPart.STANY_SQL && (tableName.equals("DWAsortStructure") || tableName.equals("Asort"))) {
                query.append(new Object[]{" ", getAliasForTable("Towar"), "."});
            } else {
                query.append(new Object[]{" ", "main", "."});
            }
            if (tableName.equals("DWAsortStructure")) {
                // Each equality uses the shared key: AsId for assortment tables, DataId for
                // DWData, TowId for Towar and SklepId for Sklep.
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("DWData")) {
                query.append(new Object[]{"DataId = ", getAliasForTable(tableName), ".DataId"});
            } else if (tableName.equals("Towar")) {
                query.append(new Object[]{"TowId = ", getAliasForTable(tableName), ".TowId"});
            } else if (tableName.equals("Sklep")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".SklepId"});
            } else if (tableName.equals("Asort")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("KthWartosc")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".KontrId"});
                // The store-group table is linked by the store's id and also limited to values of
                // the grouping parameter grupowanieSklepow, which is inserted as raw text.
                query.append(new Object[]{" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")"});
            }
        }
        if (firstCondition) {// Brak zlaczen - warunek zawsze prawdziwy
            query.append(new Object[]{" ", "main", ".TowId = ", "main", ".TowId "});
        }
        query.append("\n");
    }

    /**
     * Builds the correlated condition used in NOT EXISTS: bare names are tempIds1 columns and
     * aliased names the dimension tables of the outer query; dimension 5 contributes one equality
     * per level, e.g. group option 2 gives l1 = ast.l1 and l2 = ast.l2.
     */
    protected void appendLZJoins(TStringBuilder query, int period) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        boolean first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim == null) {
                continue;
            }
            if (dim.getDimensionId() == 5) {
                for (int i = 1; i <= dim.getGroupOption(); i++) {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append(new Object[]{"l", Integer.valueOf(i), " = ", getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)), ".l", Integer.valueOf(i)});
                    first = false;
                }
                continue;
            }
            if (!first) {
                query.append(" and ");
            }
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            query.append(" = ");
            query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
            first = false;
        }
        query.append("\n");
    }

    /**
     * Each condition is written as " AND <field> <operator> <value>" after the WHERE already built
     * by appendLDJoins; afterwards, for a known user, permission conditions on tempAsId and
     * tempSklepId are added unless an explicit id filter already limits that dimension.
     */
    protected void appendLDDimensionFilters(TStringBuilder query, boolean forZeros, Set<String> tablesUsed, int sqlPart) {
        Collection<IHDInputParams.IHDFilter> dFilters = this.params.getDimensionFilters();
        Collection<Object> values = null;
        boolean isFilterAsortWithIds = false;
        boolean isFilterSklepWithIds = false;

        for (IHDInputParams.IHDFilter filter : dFilters) {
            if ("TypDok_Id".equals(filter.getPropertyId())) {// Odrzucam na starcie warunek (bo tylko na potrzeby liczenia)
                continue;
            }
            if (sqlPart == DHSStanySQLPart.STANY_SQL && "Data_Dzien".equals(filter.getPropertyId())
                    && !(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                    || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                    || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {// Dla stanow pomijana jest dolna granica daty
                continue;
            }
            // Typ dokumentu sprzedazy tylko dla sprzedazy, typ dokumentu zakupu tylko dla zakupow
            if ("TypDokSprzed_Id".equals(filter.getPropertyId())
                    && sqlPart != DHSStanySQLPart.SPRZEDAZ_SQL && sqlPart != DHSStanySQLPart.SPRZEDAZ_PAR_SQL
                    || "TypDokZakup_Id".equals(filter.getPropertyId()) && sqlPart != DHSStanySQLPart.ZAKUP_SQL) {
                continue;
            }
            if (forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) {// W wypadku gdy warunki liczone dla zerowania a podany jest warunek na wymiarze, dla ktorego nie utworzono danych zerowych
                continue;
            }
            // The AND is written before the active-flag handler runs, because that handler writes
            // its own complete condition after it.
            query.append(" AND ");
            if (isActiveFilterAppendConditionToQuery(filter, query, forZeros)) {
                continue;
            }
            // Producer ids are compared through coalesce(..., 0) so that goods without a producer
            // match a filter value 0; a Producent_Id filter becomes coalesce(tw.Producent, 0)
            // followed by the operator and its values.
            if ("Producent_Id".equals(filter.getPropertyId()) || "Towar_IdProducenta".equals(filter.getPropertyId()) || "Kontr_Id".equals(filter.getPropertyId())) {
                query.append(new Object[]{" coalesce(", getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), ", 0) "});
            } else {
                query.append(new Object[]{getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " "});
            }
            // For stock, an upper date bound becomes an equality with the last day that has rows
            // in the stock table within the range; that subquery reads the stock table alone,
            // without the other filters. Range 20200101..20200131 gives main.dataId = (select
            // (DataId) from <main> where DataId <= 20200131 and DataId >= 20200101 order by DataId
            // desc LIMIT 1).
            if (sqlPart == DHSStanySQLPart.STANY_SQL && "Data_Dzien".equals(filter.getPropertyId())
                    && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                    || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL))) {// ostatni z warunkow przedzialu dat (taki zapis pozwoli znalezc zapasy z dnia ktorym nie sprzedano danego asortu/towaru
                query.append(new Object[]{IJPQLFilter.TJPQLFilterOperator.EQUAL, " "});
                Object valStop = null;
                values = filter.getValues();
                if (values.size() > 0) {
                    valStop = values.iterator().next();
                }
                Object valStart = null;
                for (IHDInputParams.IHDFilter filter2 : dFilters) {
                    if ("Data_Dzien".equals(filter2.getPropertyId())
                            && (filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER)
                            || filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))) {
                        Collection<Object> values2 = filter2.getValues();
                        if (values2.size() > 0) {
                            valStart = values2.iterator().next();
                        }
                        break;
                    }
                }
                // Without a lower bound, or when both bounds are the same value, no subquery is
                // written and the switch below appends the upper value after the equality operator
                // already written, giving an equality with e.g. 20200131.
                if (valStop != null && valStart != null && !valStart.equals(valStop)) {
                    // ostatni dzien z danymi w przedziale dat
                    query.append(new Object[]{" ( select (", getFieldNameForDimensionProperty("Data_Dzien", null, false), ") from ", mainTableName});
                    query.append(new Object[]{" where ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " ", IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL});
                    if (valStop instanceof Date) {
                        query.append(new Object[]{Long.valueOf(DateUtil.dateInYYYYMMDD((Date) valStop))});
                    } else {
                        query.append(new Object[]{toSqlValue(valStop)});
                    }
                    query.append(new Object[]{" and ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " ", IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL});
                    if (valStart instanceof Date) {
                        query.append(new Object[]{Long.valueOf(DateUtil.dateInYYYYMMDD((Date) valStart))});
                    } else {
                        query.append(new Object[]{toSqlValue(valStart)});
                    }
                    query.append(new Object[]{" order by ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " desc LIMIT 1) \n"});
                    continue;
                }
            } else {
                // All other filters use their own operator, written through its toString().
                query.append(new Object[]{filter.getOperator(), " "});
            }
            values = filter.getValues();
            switch (filter.getOperator()) {
                case EQUAL:
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    Iterator valuesIterator = values.iterator();
                    if (valuesIterator.hasNext()) {
                        Object val = valuesIterator.next();
                        switch (filter.getPropertyId()) {
                            // Date properties with a Date value are written as a long in RRRRMMDD
                            // form, 2020-01-31 as 20200131; in the SPRZEDAZ_PAR_SQL part a lower
                            // bound is replaced by startDatePar whatever its value, which narrows
                            // rotacjaPar sales to the parameter window.
                            case "Data_Dzien":
                            case "Data_Rok":
                            case "Data_Kwartal":
                            case "Data_Miesiac":
                            case "Data_Tydzien":
                                // Data_Dzien zawierzsa format long w formacie RRRRMMDD (np 20200131
                                if (sqlPart == DHSStanySQLPart.SPRZEDAZ_PAR_SQL && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))) {
                                    query.append(new Object[]{startDatePar});
                                } else if (val instanceof Date) {
                                    query.append(new Object[]{Long.valueOf(DateUtil.dateInYYYYMMDD((Date) val))});
                                } else {
                                    query.append(new Object[]{toSqlValue(val)});
                                }
                                break;
                            default:
                                query.append(new Object[]{toSqlValue(val), " "});
                                break;
                        }

                    }
                    break;
                case IN:
                case NOT_IN:
                    query.append("(");
                    // Above 256 values the list is read from the table filled by
                    // createTempTablesForFiltersIfNeeded, which uses the same threshold; otherwise
                    // the values go inline through toSqlValue.
                    if (values.size() > 256) {
                        query.append(new Object[]{"select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))});
                    } else {
                        boolean first = true;
                        for (Object val : values) {
                            if (!first) {
                                query.append(", ");
                            }
                            query.append(toSqlValue(val));
                            first = false;
                        }
                    }
                    query.append(")");
                    break;
                case LIKE:
                    // LIKE uses only the first value, always quoted and escaped.
                    valuesIterator = values.iterator();
                    if (valuesIterator.hasNext()) {
                        Object val = valuesIterator.next();
                        query.append(new Object[]{"'", escapeSqlLiteral(val.toString()), "' "});
                    }
                    break;
                default:
                    break;
            }
            query.append("\n");
            // Only IN or EQUAL with at least one value counts as an explicit id filter; for stores
            // only group option 1 (the Sklep_* properties) counts, not the store-group properties.
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;// Flaga okreslajaca czy filtr asortymentu zawiera Id czyli nie ma potrzeby dokladania dodatkowego tymczasowego filtra asortymentu
            } else if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;// Flaga okreslajaca czy filtr sklepu zawiera Id czyli nie ma potrzeby dokladania dodatkowego tymczasowego filtra sklepu
            }
        }

        // For a known user, assortment rows are limited to tempAsId unless an explicit assortment
        // filter exists, and in zero filling only when dimension 5 is in the report. The column
        // depends on the tables present: ast.AsId for zero filling, tw.AsId when Towar is in a
        // stock FROM, a TowId subquery through Towar for stock without Towar, and main.AsId for
        // purchase and sales rows.
        if ((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds && uzId != null) {
            query.append(" AND ");
            if (forZeros) {
                query.append(new Object[]{getAliasForTable("DWAsortStructure"), ".AsId in (select AsId from ", "tempAsId", ")\n"});
            } else if (sqlPart == DHSStanySQLPart.STANY_SQL && tablesUsed.contains("Towar")) {
                query.append(new Object[]{getAliasForTable("Towar"), ".AsId in (select AsId from ", "tempAsId", ")\n"});
            } else if (sqlPart != DHSStanySQLPart.SPRZEDAZ_PAR_SQL && sqlPart != DHSStanySQLPart.SPRZEDAZ_SQL && sqlPart != DHSStanySQLPart.ZAKUP_SQL) {
                // dla zapytań stany
                query.append(new Object[]{getAliasForTable("main"), ".TowId in (select TowId from Towar where AsId in (select AsId from ", "tempAsId", "))\n"});
            } else {
                query.append(new Object[]{getAliasForTable("main"), ".AsId in (select AsId from ", "tempAsId", ")\n"});
            }
        }
        // Stores are limited to tempSklepId the same way, through sk.SklepId for zero filling and
        // main.SklepId otherwise.
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            if (forZeros) {
                query.append(getAliasForTable("Sklep"));
            } else {
                query.append("main");
            }
            query.append(new Object[]{".SklepId in (select SklepId from ", "tempSklepId", ")\n"});
        }
    }

    // Zabezpieczenie wartosci wstawianej do literalu SQL w apostrofach
    private static String escapeSqlLiteral(String value) {
        // Backslashes are doubled first and single quotes doubled after, so a value stays inside
        // the quoted literal under MySQL's default escaping: a'b\c becomes a''b\\c.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // Liczby wstawiane bezposrednio, pozostale wartosci jako literal SQL w apostrofach
    private static String toSqlValue(Object value) {
        // Numbers and booleans are written bare; everything else, dates and null included (null
        // becomes the text null), is quoted: 5 gives 5 and ab'c gives 'ab''c'.
        // appendLDDimensionFilters converts Date values of date properties to RRRRMMDD longs
        // instead of passing them here.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + escapeSqlLiteral(String.valueOf(value)) + "'";
    }

    /**
     * True when any requested dimension has this id; zero filling uses it to drop filters and
     * permission conditions for dimensions not in the report.
     */
    protected boolean dimensionsContains(int dimensionId) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim.getDimensionId() == dimensionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Umieszczenie danych dla tab. temIds2, tempIds3 do glownej tab tempIds1
     *
     * @param query String builder z skryptem
     * @param measures
     * @param sqlPart
     */
    protected void appendLDUpdateTempTable1ForMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, int sqlPart) {
        // Emits two statements reading tempIds2 (ZAKUP_SQL) or tempIds3 (otherwise): an UPDATE
        // joining tempIds1 to the source grouped by dimension columns and copying the sums into
        // matching rows, then an INSERT of combinations found in the source but absent from
        // tempIds1. The target columns must already exist (appendLDAlterTableForSpZakMeasures),
        // and inserted rows leave their stock columns null.
        boolean first = true;
        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<>();
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        query.append(new Object[]{"update ", "tempIds1"});
        query.append(" as st inner join (select ");

        // Dimension columns come first in the inner select, so first is forced false and every SUM
        // after them is preceded by ", ".
        appendLDSelectValuesDimensions(query, true, true, true);
        first = false;

        fieldUsed.clear();
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(new Object[]{" SUM(", field, ") as ", field});
                        first = false;
                    }
                }
            }
        }
        query.append(" from \r\n ");
        if (sqlPart == DHSStanySQLPart.ZAKUP_SQL) {
            query.append("tempIds2");
        } else {
            query.append("tempIds3");
        }
        query.append("\r\n group by ");

        // Grouping uses bare names without coalesce, while the select list coalesces dimension 8;
        // both refer to the same column.
        appendLDSelectValuesDimensions(query, true, true, false);

        query.append(")\r\n");
        query.append(new Object[]{" as ", "main", " on ("});
        first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim == null) {
                continue;
            }
            if (dim.getDimensionId() == 5) {
                for (int i = 1; i <= dim.getGroupOption(); i++) {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append(new Object[]{"st.l", Integer.valueOf(i), " = ", "main", ".l", Integer.valueOf(i)});
                    first = false;
                }
                continue;
            }
            if (!first) {
                query.append(" and ");
            }
            query.append("st.");
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            query.append(new Object[]{" = ", "main", "."});
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            first = false;
        }
        query.append(") \n\n");

        fieldUsed.clear();
        first = true;
        // Each raw field is copied once, as st.zakupNetto = main.zakupNetto and so on.
        query.append(" set \r\n");
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(new Object[]{" st.", field, " = ", "main", ".", field});
                        first = false;
                    }
                }
            }
        }
        // This semicolon ends the UPDATE, so the INSERT that follows needs no separator from the
        // caller.
        query.append(";\r\n");

        // dodanie wierszy, ktorych brak w tempIds1
        query.append(new Object[]{"insert into ", "tempIds1", " (RowNumber, "});
        appendLDSelectValuesDimensions(query, true, true, false);
        first = false;
        fieldUsed.clear();
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(field);
                        first = false;
                    }
                }
            }
        }
        query.append(") \r\n");
        // New rows are numbered after the current maximum in the order of the first non-null
        // dimension's column: with max 41, the first inserted row gets 42.
        query.append("select (ROW_NUMBER() over ( order by ");
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim == null) {
                continue;
            }
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            break;
        }
        query.append(new Object[]{") + coalesce((select max(RowNumber) from ", "tempIds1", "), -1)), "});

        appendLDSelectValuesDimensions(query, true, true, true);

        first = false;
        fieldUsed.clear();
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(new Object[]{" SUM(", field, ") as ", field});
                        first = false;
                    }
                }
            }
        }
        query.append("\r\n");
        query.append("from ");
        if (sqlPart == DHSStanySQLPart.ZAKUP_SQL) {
            query.append("tempIds2");
        } else {
            query.append("tempIds3");
        }

        // The NOT EXISTS is correlated: bare names are tempIds1 columns and main.* the source row,
        // so a combination already in tempIds1, including rows the UPDATE just filled, is not
        // inserted again.
        query.append(new Object[]{" ", "main", " where not exists (select * from ", "tempIds1", " where "});
        first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim == null) {
                continue;
            }
            if (dim.getDimensionId() == 5) {
                for (int i = 1; i <= dim.getGroupOption(); i++) {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append(new Object[]{"l", Integer.valueOf(i), " = ", "main", ".l", Integer.valueOf(i)});
                    first = false;
                }
                continue;
            }
            if (!first) {
                query.append(" and ");
            }
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            query.append(new Object[]{" = ", "main", "."});
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
            first = false;
        }

        query.append(") \n\n");
        query.append("group by ");
        // The INSERT ends without a semicolon; getLoadDataQuery writes the separators between
        // steps.
        appendLDSelectValuesDimensions(query, true, true, false);

    }

    /**
     * Dodanie równych pól i miar do tab temp IDS1 m-in do Sprzedazy,
     * sprzedazWgCenZak (par i brak par), zakupy
     *
     * @param query String builder ze skryptem
     */
    protected void appendLDAlterTableForSpZakMeasures(TStringBuilder query) {
        // Builds one ALTER TABLE with comma-joined ADD clauses of type decimal(15, 4) for each raw
        // field of the purchase and sales measures, each field once across both lists, plus
        // sprzedWCenZakNettoPar for rotacjaPar; zakupNetto and sprzedNetto give "alter table
        // tempIds1 add zakupNetto decimal(15, 4), add sprzedNetto decimal(15, 4)".
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        query.append(" alter table tempIds1");
        for (IHDInputParams.IHDMeasureParam m : zakMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (!fieldUsed.isEmpty()) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(new Object[]{" add ", field, " decimal(15, 4)"});
                    }
                }
            }
        }
        for (IHDInputParams.IHDMeasureParam m : spMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (!fieldUsed.isEmpty()) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(new Object[]{" add ", field, " decimal(15, 4)"});
                    }
                }
            }
        }
        if (czyRotacajPar) {
            // The comma is needed only when some column was added before it.
            if (!fieldUsed.isEmpty()) {
                query.append(",");
            }
            query.append(new Object[]{" add ", "sprzedWCenZakNettoPar", " decimal(15, 4)"});
        }
    }

    /**
     * Metoda usuwajaca 0 wartosci w wybranych niezero wartosciach
     *
     * @param query
     * @param measures
     * @param sqlPart
     */
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, int sqlPart) {
        // Produces HAVING ((f1 <> 0) OR (f2 <> 0) ...), keeping a group when any requested measure
        // is non-zero. A ratio whose divisor is zero becomes NULL, and NULL <> 0 is not true, so
        // such a measure alone does not keep a group. Measures without a fragment are skipped; if
        // none remain nothing is written.
        boolean first = true;
        String frgSql;
        for (IHDInputParams.IHDMeasureParam measure : measures) {
            frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main", sqlPart);
            if (TObjectUtil.nullOrEmpty(frgSql)) {
                continue;
            }
            if (first) {
                query.append(" HAVING (");
            } else {
                query.append(" OR ");
            }
            query.append(new Object[]{"(", frgSql, " <> 0)"});
            first = false;
        }
        if (!first) {
            query.append(")");
        }
    }

    /**
     * Aggregate expressions over the given alias for the non-zero test; ids with the suffix _2 map
     * to the same expression as the plain id. NULLIF turns a zero divisor into NULL, so zakupNetto
     * 100 with zakupIlosc 0 gives a NULL price.
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias, int sqlPart) {
        switch (propertyId) {
            case "cenaZakNetto":
            case "cenaZakNetto_2":
                return "(sum(" + mainAlias + ".zakupNetto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "cenaZakBrutto":
            case "cenaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupBrutto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "zakupNetto":
            case "zakupNetto_2":
                return "sum(" + mainAlias + ".zakupNetto)";
            case "zakupPodatek":
            case "zakupPodatek_2":
                return "(sum(" + mainAlias + ".zakupBrutto) - sum(" + mainAlias + ".zakupNetto))";
            case "zakupBrutto":
            case "zakupBrutto_2":
                return "sum(" + mainAlias + ".zakupBrutto)";
            case "zakupIlosc":
            case "zakupIlosc_2":
                return "sum(" + mainAlias + ".zakupIlosc)";
            case "marzaZakNetto":
            case "marzaZakNetto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedNetto) - sum(" + mainAlias + ".zakupNetto))";
            case "marzaZakBrutto":
            case "marzaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedBrutto) - sum(" + mainAlias + ".zakupBrutto))";
            case "zakupWCenSprzedNetto":
            case "zakupWCenSprzedNetto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedNetto)";
            case "zakupWCenSprzedBrutto":
            case "zakupWCenSprzedBrutto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedBrutto)";

            case "cenaSprzedNetto":
            case "cenaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "cenaSprzedBrutto":
            case "cenaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "sprzedWCenZakNetto":
            case "sprzedWCenZakNetto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
            case "sprzedWCenZakBrutto":
            case "sprzedWCenZakBrutto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakBrutto)";
            case "sprzedazNetto":
            case "sprzedazNetto_2":
                return "sum(" + mainAlias + ".sprzedNetto)";
            case "sprzedazPodatek":
            case "sprzedazPodatek_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedNetto))";
            case "sprzedazBrutto":
            case "sprzedazBrutto_2":
                return "sum(" + mainAlias + ".sprzedBrutto)";
            case "sprzedazIlosc":
            case "sprzedazIlosc_2":
                return "sum(" + mainAlias + ".sprzedIlosc)";
            case "marzaSprzedNetto":
            case "marzaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) - sum(" + mainAlias + ".sprzedWCenZakNetto))";
            case "marzaSprzedBrutto":
            case "marzaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedWCenZakBrutto))";
            case "rabatNetto":
            case "rabatNetto_2":
                return "sum(" + mainAlias + ".rabatNetto)";
            case "rabatPodatek":
            case "rabatPodatek_2":
                return "(sum(" + mainAlias + ".rabatBrutto) - sum(" + mainAlias + ".rabatNetto))";
            case "rabatBrutto":
            case "rabatBrutto_2":
                return "sum(" + mainAlias + ".rabatBrutto)";
            case "marzaProcOdStuNetto":
            case "marzaProcOdStuNetto_2":
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakNetto),0))";
            case "marzaProcOdStuBrutto":
            case "marzaProcOdStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakBrutto),0))";
            case "marzaProcWStuNetto":
            case "marzaProcWStuNetto_2":
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto) )/ NULLIF(sum(" + mainAlias + ".sprzedNetto),0))";
            case "marzaProcWStuBrutto":
            case "marzaProcWStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto) )/ NULLIF(sum(" + mainAlias + ".sprzedBrutto),0))";
            // stany
            case "stanIlosc":
                return "sum(" + mainAlias + ".stanIlosc)";
            case "stanWartCZakNetto":
                return "sum(" + mainAlias + ".stanZakupNetto)";
            case "stanWartCZakBrutto":
                return "sum(" + mainAlias + ".stanZakupBrutto)";
            case "stanWartCSprzedNetto":
                return "sum(" + mainAlias + ".stanSprzedNetto)";
            case "stanWartCSprzedBrutto":
                return "sum(" + mainAlias + ".stanSprzedBrutto)";
            case "rotacja":
                // For rotation the non-zero test depends on the part: the stock statement checks
                // stock at purchase price, the sales statement sales at purchase price.
                if (sqlPart == DHSStanySQLPart.STANY_SQL) {
                    return "sum(" + mainAlias + ".stanZakupNetto)";
                }
                return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
            case "rotacjaPar":
                // The empty fragment is skipped by appendLDHavingNonZeros, so rotacjaPar never
                // adds a HAVING condition.
                return "";
            case "cenaSprzedSrBrutto":
                return "(sum(" + mainAlias + ".stanSprzedBrutto) / NULLIF(sum(" + mainAlias + ".stanIlosc), 0))";
            case "cenaSprzedSrNetto":
                return "(sum(" + mainAlias + ".stanSprzedNetto) / NULLIF(sum(" + mainAlias + ".stanIlosc), 0))";
            case "cenaZakSrBrutto":
                return "(sum(" + mainAlias + ".stanZakupBrutto) / NULLIF(sum(" + mainAlias + ".stanIlosc), 0))";
            case "cenaZakSrNetto":
                return "(sum(" + mainAlias + ".stanZakupNetto) / NULLIF(sum(" + mainAlias + ".stanIlosc), 0))";
            default:
                return "";
        }
    }

    /**
     * Column type of a dimension in tempIds1-3: smallint for dimensions 1 and 2 with group option
     * 4 and for dimension 6, numeric(9,0) for everything else.
     */
    private String getFieldTypeForDimension(int dimensionId, int groupOption) {
        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 4:
                        return "smallint";
                    default:
                        return "numeric(9,0)";
                }
            case 6:
                return "smallint";
            default:
                break;
        }
        return "numeric(9,0)";
    }

    @Override
    public void createTempTableForParams(Connection connection) throws SQLException {
        Collection<IHDInputParams.IHDDimensionParam> Dimensions = this.params.getDimensions();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String ready;
        String ready2;
        String ready3;
        TStringBuilder query = new TStringBuilder();
        query.append(new Object[]{"create table ", "tempIds1", " ( \r\n"});
        query.append("  RowNumber int null,\r\n");

        for (IHDInputParams.IHDDimensionParam dim : Dimensions) {
            // Column names are the bare dimension field names in dimension order, which the
            // INSERTs without column lists in getLoadDataQuery depend on; types come from
            // getFieldTypeForDimension.
            query.append(new Object[]{getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false), " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
        }

        // Only stock measures give tempIds1 measure columns here; purchase and sales columns are
        // added later by the ALTER TABLE in the load script.
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        // Measure columns are decimal(15 , 4), the same type
                        // appendLDAlterTableForSpZakMeasures later gives the purchase and sales
                        // columns added to tempIds1.
                        query.append(new Object[]{field, " ", "decimal(15 , 4)", " null"});
                        query.append(",");
                    }
                }
            }
        }
        // the last column may end with ",\r\n" (dimension columns only): the comma goes either way
        ready = query.toString().replaceAll(",\\s*$", "");
        ready = ready + ");";

        // temp2
        fieldUsed = new HashSet<>();
        fieldToAdd = null;
        query = new TStringBuilder();
        query.append(new Object[]{"create table ", "tempIds2", " ( \r\n"});
        for (IHDInputParams.IHDDimensionParam dim : Dimensions) {
            query.append(new Object[]{getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false), " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
        }
        for (IHDInputParams.IHDMeasureParam m : zakMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(new Object[]{field, " ", "decimal(15 , 4)", " null"});
                        query.append(",");
                    }
                }
            }
        }
        // the last column may end with ",\r\n" (dimension columns only): the comma goes either way
        ready2 = query.toString().replaceAll(",\\s*$", "");
        ready2 = ready2 + ");";

        // temp3
        fieldUsed = new HashSet<>();
        fieldToAdd = null;
        query = new TStringBuilder();
        query.append(new Object[]{"create table ", "tempIds3", " ( \r\n"});
        for (IHDInputParams.IHDDimensionParam dim : Dimensions) {
            query.append(new Object[]{getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false), " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
        }

        for (IHDInputParams.IHDMeasureParam m : spMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(new Object[]{field, " ", "decimal(15 , 4)", " null"});
                        query.append(",");
                    }
                }
            }
        }
        // the last column may end with ",\r\n" (dimension columns only): the comma goes either way
        ready3 = query.toString().replaceAll(",\\s*$", "");
        ready3 = ready3 + ");";

        // The three statements run in order on one Statement; if one fails, for example because
        // the table already exists, the later ones are not run and the Statement is still closed.
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.executeUpdate(ready);
            stmt.executeUpdate(ready2);
            stmt.executeUpdate(ready3);
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Metoda sprawdza czy filtr dotyczy aktywnosci (sklepu, towaru,
     * producenta) i na tej podstawie dokleja odpowiedni warunek
     *
     * @param filter
     * @param query
     * @param forZeros
     * @return czy warunek zostal doklejony
     */
    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {
        // Handles the active-flag filters, which need a subquery on Kontrahent or Towar rather
        // than a column comparison: the first value, cast to Short, selects active rows when it is
        // 1 (Aktywny <> 0) and inactive ones otherwise (Aktywny = 0). Returning true tells
        // appendLDDimensionFilters the condition is complete; false lets it write the generic
        // condition after the AND it already appended.
        String condition = "";
        Collection<Object> values = filter.getValues();
        if (values.size() < 0) {
            return false;
        }
        switch (filter.getPropertyId()) {
            case "Sklep_Aktywny":
                try {
                    // A non-Short value or an empty collection throws here; the exception is
                    // caught and the method returns false with nothing appended.
                    condition = (Short) values.toArray()[0] == 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Sklep")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }
                // Sklep_Aktywny = 1 outside zero filling gives " main.SklepId in (select S.SklepId
                // from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny <> 0)".
                query.append(new Object[]{".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n"});
                return true;
            case "Towar_Aktywny":
                try {
                    condition = (Short) values.toArray()[0] == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }
                query.append(new Object[]{".TowId in (select T.TowId from Towar T where T.Aktywny ", condition, " 0) \n"});
                return true;
            case "Producent_Aktywny":
                try {
                    condition = (Short) values.toArray()[0] == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }
                // Producer activity is checked through each good's Producent, so the condition
                // still filters by TowId.
                query.append(new Object[]{".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n"});
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Groups by the aliased dimension fields in dimension order; dimension 5 expands to every
     * level, so group option 2 gives GROUP BY ast.l1, ast.l2.
     */
    protected void appendLDGroupBy(TStringBuilder query, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        boolean first = true;
        query.append(" GROUP BY ");
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (!first) {
                query.append(", ");
            } else {
                first = false;
            }
            query.append(new Object[]{" ", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros)});
        }
        query.append("\n");
    }

    /**
     * Podaje opcje grupowania wymiaru dla propertyId filtra
     *
     * @param propertyId nazwa propertyId (rozlaczna a nazwa wymiaru)
     * @return opcja grupowania lub 0
     */
    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId) {
        // Gives the group option that getTableNameForDimension and
        // getFieldNameWithAliasForDimension need for a filter property: L3_Id gives 3, so the
        // filter reads column l3; Data_Miesiac gives 2; unknown ids give 0.
        switch (propertyId) {
            // data
            case "Data_Dzien":
                return 1;
            case "Data_Tydzien":
                return 5;
            case "Data_Miesiac":
                return 2;
            case "Data_Kwartal":
                return 3;
            case "Data_Rok":
                return 4;

            // sklep
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Numer":
            case "Sklep_Skrot":
            case "Sklep_SklepId":
            case "Sklep_Nip":
            case "Sklep_Aktywny":
            case "Sklep_OkrZamkniety":
                return 1;

            case "Grupa_ID":
            case "Grupa_Nazwa":
                return 2;

            // Towar
            case "Towar_Nazwa":
            case "Towar_Skrot":
            case "Towar_CKU":
            case "Towar_Kod":
            case "Towar_Indeks1":
            case "Towar_Id":
            case "Towar_Dostawca":
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
            case "Towar_IdProducenta":
            case "Towar_NazwaAsort":
            case "Towar_IdAsort":
            case "Towar_NazwaKat":
            case "Towar_IdKat":
            case "Towar_JM":
            case "Towar_Stawka":
            case "Towar_Aktywny":
                return 1;
            case "Kategoria_Nazwa":
            case "Kategoria_Id":
                return 2;
            case "Towar_Typ":
                return 4;
            case "JM_Nazwa":
            case "JM_Id":
                return 3;

            case "L1_Nazwa":
            case "L1_Id":
                return 1;

            case "L2_Nazwa":
            case "L2_Id":
                return 2;

            case "L3_Nazwa":
            case "L3_Id":
                return 3;

            case "L4_Nazwa":
            case "L4_Id":
                return 4;

            case "L5_Nazwa":
            case "L5_Id":
                return 5;

            case "L6_Nazwa":
            case "L6_Id":
                return 6;

            case "L7_Nazwa":
            case "L7_Id":
                return 7;

            case "L8_Nazwa":
            case "L8_Id":
                return 8;

            case "L9_Nazwa":
            case "L9_Id":
                return 9;

            case "L10_Nazwa":
            case "L10_Id":
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Podaje id wymiaru dla ktorego nakladane sa warunki
     *
     * @param propertyId nazwa propertyId (rozlaczna a nazwa wymiaru)
     * @return numer wymiaru
     */
    public int getDimensionIdForDimensionFilterPropertyId(String propertyId) {
        // Gives the dimension id of a filter property, which selects its table, alias and lookup
        // table; store-group properties share id 3 with group option 2, which sends them to
        // KthWartosc. Unknown ids, like lp, fall back to 4.
        switch (propertyId) {

            // data
            case "Data_Dzien":
            case "Data_Tydzien":
            case "Data_Miesiac":
            case "Data_Kwartal":
            case "Data_Rok":
                return 1;

            // sklep
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Numer":
            case "Sklep_Skrot":
            case "Sklep_Nip":
            case "Sklep_SklepId":
            case "Sklep_Aktywny":
            case "Sklep_OkrZamkniety":
                return 3;

            // grupa
            case "Grupa_ID":
            case "Grupa_Nazwa":
                return 3;

            // Towar
            case "Towar_Nazwa":
            case "Towar_Skrot":
            case "Towar_CKU":
            case "Towar_Kod":
            case "Towar_Indeks1":
            case "Towar_Id":
            case "Towar_Dostawca":
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
            case "Towar_IdProducenta":
            case "Towar_NazwaAsort":
            case "Towar_IdAsort":
            case "Towar_NazwaKat":
            case "Towar_IdKat":
            case "Towar_JM":
            case "Towar_Stawka":
            case "Towar_Typ":
            case "Towar_Aktywny":
                return 4;

            case "Kategoria_Nazwa":
            case "Kategoria_Id":
                return 4;
            case "JM_Nazwa":
            case "JM_Id":
                return 4;

            // "L%d_Nazwa" and "L%d_Id" match only those literal strings; the numbered level ids
            // are listed one by one.
            case "L%d_Nazwa":
            case "L%d_Id":
            case "L1_Nazwa":
            case "L1_Id":
            case "L2_Nazwa":
            case "L2_Id":
            case "L3_Nazwa":
            case "L3_Id":
            case "L4_Nazwa":
            case "L4_Id":
            case "L5_Nazwa":
            case "L5_Id":
            case "L6_Nazwa":
            case "L6_Id":
            case "L7_Nazwa":
            case "L7_Id":
            case "L8_Nazwa":
            case "L8_Id":
            case "L9_Nazwa":
            case "L9_Id":
            case "L10_Nazwa":
            case "L10_Id":
                return 5;

            case "TypDok_Nazwa":
            case "TypDok_Id":
            case "TypDokSprzed_Id":
            case "TypDokZakup_Id":
                return 6;
            case "Producent_NIP":
            case "Producent_Miasto":
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
            case "Producent_Aktywny":
                return 8;

            // domyślnie ustawione zawsze
            case "lp":
            default:
                return 4;
        }
    }

    /**
     * Zwraca tempTable jesli dla danego wymiaru z filtra dopuszczalne jest
     * uzycie tempTable
     *
     * @param dimensionId id wymiaru ktory bedzie filtrowany przez tempTable
     * @return nazwa tablicy tymczasowej dla danego wymiaru
     */
    protected String getTempTableForDimension(int dimensionId) {
        // Names the lookup table for large IN/NOT_IN filters; createTempTablesForFiltersIfNeeded
        // fills it and appendLDDimensionFilters reads from it, both through this mapping. Other
        // dimensions get an empty name.
        switch (dimensionId) {
            case 3:
                return "tempFiltrSklepId";
            case 4:
                return "tempTowId";
            case 5:
                return "tempFiltrAsId";
            case 8:
                return "tempProdId";
            default:
                return "";
        }
    }

    /**
     * Zwraca pole (z aliasem) pierwszego wymiaru, uzywane do numeracji
     * wierszy.
     */
    protected String getFirstOrderByFromDimension(boolean forZeros) {
        // Returns the single field of the first dimension (onlyOneField, so dimension 5 yields
        // only its deepest level, e.g. ast.l3); with no dimensions it falls back to dataId of
        // DWData or of the main row.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }
        if (forZeros) {
            return getAliasForTable("DWData") + "." + "dataId";
        }
        return "main" + "." + "dataId";
    }

    /**
     * Zwraca nazwę tabeli alias + nazwę pola czyli w formacie tableAlias.fieldName
     * ktory jest wymagany w niektorych miejscach skryptu
     *
     * @param dimensionId
     * @param groupOption
     * @param onlyOneField
     * @return
     */
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros) {
        // Prefixes the dimension's table alias; for dimension 5 with several levels the later
        // levels carry the alias too, giving ast.l1, ast.l2.
        TStringBuilder ret = new TStringBuilder();
        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }

    /**
     * Fixed aliases for the lookup tables; every other name, including the fact tables and "main",
     * maps to main, which is how columns of mainTableName and DWSprzedazZakup are addressed.
     */
    protected static String getAliasForTable(String tableName) {
        if (tableName.equals("DWAsortStructure")) {
            return "ast";
        }
        if (tableName.equals("DWData")) {
            return "dt";
        }
        if (tableName.equals("Towar")) {
            return "tw";
        }
        if (tableName.equals("DWKontrahent")) {
            return "kt";
        }
        if (tableName.equals("Sklep")) {
            return "sk";
        }
        if (tableName.equals("Jm")) {
            return "jm";
        }
        if (tableName.equals("Asort")) {
            return "as";
        }
        if (tableName.equals("KthWartosc")) {
            return "ktWrt";
        }
        if (tableName.equals("DWTypDok")) {
            return "td";
        }
        if (tableName.equals("Kategoria")) {
            return "kat";
        }
        return "main";
    }

    /**
     * Zwraca nazwę tabeli, gdzie są pola dla zadanego wymiaru
     *
     * @param dimensionId ID wymiaru
     * @param groupOption ID option'a wymiaru
     * @return nazwa tabeli
     */
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) {
        // With forZeros, returns the table that lists a dimension's members for zero filling
        // (empty for unknown ids); otherwise the table holding the dimension's column in the fact
        // query, mainTableName when the column sits on the fact row.
        if (forZeros) {
            switch (dimensionId) {
                case 1:
                    return "DWData";
                case 3:
                    switch (groupOption) {
                        case 2:
                            return "KthWartosc";
                        default:
                            return "Sklep";
                    }
                case 4:
                    switch (groupOption) {
                        case 2: // Kategoria
                            return "Kategoria";
                        case 3: // Jm
                            return "Jm";
                        default:
                            return "Towar";
                    }
                case 5:
                    return "DWAsortStructure";
                case 6:
                    return "DWTypDok";
                case 7:
                    return "DWKontrahent";
                case 8:
                    return "Towar";
                default:
                    return "";
            }
        }
        switch (dimensionId) {
            case 3:
                switch (groupOption) {
                    case 2:
                        return "KthWartosc";
                    default:
                        return mainTableName;
                }
            case 4:
                switch (groupOption) {
                    case 2:
                    case 3:
                    case 4:
                        return "Towar";
                    default:
                        return mainTableName;
                }
            case 5:
                return "DWAsortStructure";
            case 8:
                return "Towar";
            default:
                break;
        }
        return mainTableName;
    }

    /**
     * W zaleznosci od nazwy wymiaru podaje nazwe pola pod ktorym znajduje
     * wartosc, dla wymiaru
     *
     * @param propertyId nazwa wymiaru
     * @param alias alias tab
     * @param appendAsPropertyId
     * @return wartosc
     */
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId) {
        // Maps a description or filter property to its column, optionally as alias.column and with
        // "as propertyId": ("Towar_Kod", "tw", true) gives tw.Kod as Towar_Kod. Unknown properties
        // return null.
        String field = null;
        switch (propertyId) {
            case "Data_Dzien":
                field = "DataId";
                break;
            case "Sklep_SklepId":
                field = "SklepId";
                break;
            case "Sklep_Nazwa":
                field = "Nazwa";
                break;
            case "Sklep_Miasto":
                field = "Miasto";
                break;
            case "Sklep_Ulica":
                field = "Ulica";
                break;
            case "Sklep_Skrot":
                field = "Skrot";
                break;
            case "Sklep_Nip":
                field = "NIP";
                break;
            case "Sklep_OkrZamkniety":
                field = "OkrZamkniety";
                break;
            case "Sklep_Numer":
                field = "NrSklepu";
                break;

            case "Grupa_Nazwa":
                field = "Tekst";
                break;

            case "Towar_NIPProd":
            case "Producent_NIP":
                field = "NIP";
                break;

            case "Towar_MiastoProd":
            case "Producent_Miasto":
                field = "Miasto";
                break;

            case "Towar_UlicaProd":
            case "Producent_Ulica":
                field = "Ulica";
                break;

            case "Towar_NazwaProd":
            case "Producent_Nazwa":
                field = "Nazwa";
                break;
            case "Towar_IdProducenta":
                field = "Producent";
                break;
            case "Producent_Id":
                field = "KontrId";
                break;
            case "Towar_SkrotProd":
            case "Producent_Skrot":
                field = "Skrot";
                break;

            case "Towar_Nazwa":
                field = "Nazwa";
                break;
            case "Towar_Skrot":
                field = "Skrot";
                break;
            case "Towar_CKU":
                field = "CKU";
                break;
            case "Towar_Kod":
                field = "Kod";
                break;
            case "Towar_Indeks1":
                field = "Indeks1";
                break;
            case "Towar_Id":
                field = "TowId";
                break;
            case "Towar_Dostawca":
                field = "Nazwa";
                break;
            case "Towar_NazwaAsort":
                field = "Nazwa";
                break;
            case "Towar_IdAsort":
                field = "AsId";
                break;
            case "Towar_NazwaKat":
                field = "Nazwa";
                break;
            case "Towar_IdKat":
                field = "KatId";
                break;
            case "Towar_JM":
                field = "Nazwa";
                break;
            case "Towar_Stawka":
                field = "Stawka";
                break;
            case "Towar_Typ":
                field = "TypTowaru";
                break;

            case "Kategoria_Id":
                field = "KatId";
                break;
            case "Kategoria_Nazwa":
                field = "Nazwa";
                break;

            case "JM_Id":
                field = "JmId";
                break;
            case "JM_Nazwa":
                field = "Nazwa";
                break;

            case "TypDok_Id":
                field = "typDokId";
                break;
            case "TypDokSprzed_Id":
                field = "typDokId";
                break;
            case "TypDokZakup_Id":
                field = "typDokId";
                break;
            case "TypDok_Nazwa":
                field = "Nazwa";
                break;

            case "L1_Id":
                field = "L1";
                break;
            case "L2_Id":
                field = "L2";
                break;
            case "L3_Id":
                field = "L3";
                break;
            case "L4_Id":
                field = "L4";
                break;
            case "L5_Id":
                field = "L5";
                break;
            case "L6_Id":
                field = "L6";
                break;
            case "L7_Id":
                field = "L7";
                break;
            case "L8_Id":
                field = "L8";
                break;
            case "L9_Id":
                field = "L9";
                break;
            case "L10_Id":
                field = "L10";
                break;

            case "L1_Nazwa":
            case "L2_Nazwa":
            case "L3_Nazwa":
            case "L4_Nazwa":
            case "L5_Nazwa":
            case "L6_Nazwa":
            case "L7_Nazwa":
            case "L8_Nazwa":
            case "L9_Nazwa":
            case "L10_Nazwa":
                field = "Nazwa";
                break;
            default:
                break;
        }
        if (field == null) {
            return null;
        }

        if (!TObjectUtil.nullOrEmpty(alias)) {
            field = alias + "." + field;
        }
        if (appendAsPropertyId) {
            field += " as " + propertyId;
        }

        return field;
    }

    /**
     * Podaje nazwę pola dla grup
     *
     * @param dimensionId
     * @param groupOption
     * @param onlyOneField Czy pobrac tylko 1 pole (bo czesto zdarza sie ze
     * potrzebna tylko 1 pole 1 wymiaru (np. data która od razu rozwiazuje nam
     * date w dol i robi tylko jedno pole id )
     * @param moreFieldsWithAlias
     * @return
     */
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros) {
        // Gives the bare column names of a dimension in fact and temp tables; an unlisted group
        // option gives an empty string. For dimension 5, onlyOneField gives just l<groupOption>,
        // otherwise all levels such as l1, l2, l3, where moreFieldsWithAlias prefixes every level
        // after the first because the caller prefixes the first.
        TStringBuilder ret = new TStringBuilder();

        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 1:
                        ret.append("dataId");
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (groupOption) {
                    case 1:
                        ret.append("sklepId");
                        break;
                    case 2:
                        ret.append("KPWId");
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (groupOption) {
                    case 1:
                        ret.append("towId");
                        break;
                    case 2:
                        ret.append("katId");
                        break;
                    case 3:
                        ret.append("jmId");
                        break;
                    case 4:
                        ret.append("TypTowaru");
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                if (onlyOneField) {
                    ret.append(new Object[]{"l", Integer.valueOf(groupOption)});
                } else {
                    for (int i = 1; i <= groupOption; i++) {
                        if (i > 1) {
                            ret.append(", ");
                            if (moreFieldsWithAlias) {
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
                                ret.append(".");
                            }
                        }
                        ret.append(new Object[]{"l", Integer.valueOf(i)});
                    }
                }
                break;
            case 6: // Dok
                ret.append("typDokId");
                break;
            case 8: // Producent
                ret.append("Producent");
                break;
            default:
                break;
        }

        return ret.toString();
    }

    /**
     * Podaje odpowiednie fragmenty sql dla danego propertyId nadaje do całości
     * polecenia Order By.
     *
     * @param propertyId
     * @return Gotowy fragmet do podłączenia na wybrane miejsce
     */
    protected String getOrderBySQLFragmentForProperty(String propertyId) {
        // Expressions over tempIds1 (alias t1) used both for sorting and for additional filters in
        // getRefreshTableSortQuery; measures are wrapped in COALESCE(..., 0) so rows with missing
        // values, such as zero-filled rows, sort and compare as 0. Descriptive properties become
        // scalar subqueries with LIMIT 1 keyed by a t1 column; unknown ids return null and the
        // callers skip them.
        switch (propertyId) {
            case "cenaZakNetto":
                return "COALESCE(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto":
                return "COALESCE(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto":
                return "COALESCE(t1.zakupNetto, 0)";
            case "zakupPodatek":
                return "COALESCE(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto":
                return "COALESCE(t1.zakupBrutto, 0)";
            case "zakupIlosc":
                return "COALESCE(t1.zakupIlosc, 0)";
            case "marzaZakNetto":
                return "COALESCE(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
            case "marzaZakBrutto":
                return "COALESCE(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto":
                return "COALESCE(t1.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto":
                return "COALESCE(t1.zakupWCenSprzedBrutto, 0)";
            case "cenaSprzedNetto":
                return "COALESCE(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto":
                return "COALESCE(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto":
                return "COALESCE(t1.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto":
                return "COALESCE(t1.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto":
                return "COALESCE(t1.sprzedNetto, 0)";
            case "sprzedazPodatek":
                return "COALESCE(t1.sprzedBrutto - t1.sprzedNetto, 0)";
            case "sprzedazBrutto":
                return "COALESCE(t1.sprzedBrutto, 0)";
            case "sprzedazIlosc":
                return "COALESCE(t1.sprzedIlosc, 0)";
            case "marzaSprzedNetto":
                return "COALESCE(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto":
                return "COALESCE(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
            case "rabatNetto":
                return "COALESCE(t1.rabatNetto, 0)";
            case "rabatPodatek":
                return "COALESCE(t1.rabatBrutto - t1.rabatNetto, 0)";
            case "rabatBrutto":
                return "COALESCE(t1.rabatBrutto, 0)";
            case "marzaProcOdStuNetto":
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto":
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto":
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto":
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
            //stany
            case "stanIlosc":
                return "COALESCE(t1.stanIlosc, 0)";
            case "stanWartCZakNetto":
                return "COALESCE(t1.stanZakupNetto, 0)";
            case "stanWartCZakBrutto":
                return "COALESCE(t1.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto":
                return "COALESCE(t1.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto":
                return "COALESCE(t1.stanSprzedBrutto, 0)";
            case "rotacja":
                // Rotation in days: stock at purchase price divided by sales at purchase price,
                // times the report's day count, so 1000 / 500 * 31 = 62; no sales gives NULL
                // through NULLIF and then 0.
                return "COALESCE(t1.stanZakupNetto/NULLIF(t1.sprzedWCenZakNetto, 0) * " + ileDniRotacja + ", 0)";
            case "rotacjaPar":
                // The parameter variant divides by sales over the startDatePar window and
                // multiplies by that window's length.
                return "COALESCE(t1.stanZakupNetto/NULLIF(t1.sprzedWCenZakNettoPar, 0) * " + ileDniRotacjaPar + ", 0)";
            case "cenaSprzedSrBrutto":
                return "COALESCE(t1.stanSprzedBrutto / NULLIF(t1.stanIlosc, 0), 0)";
            case "cenaSprzedSrNetto":
                return "COALESCE(t1.stanSprzedNetto / NULLIF(t1.stanIlosc, 0), 0)";
            case "cenaZakSrBrutto":
                return "COALESCE(t1.stanZakupBrutto / NULLIF(t1.stanIlosc, 0), 0)";
            case "cenaZakSrNetto":
                return "COALESCE(t1.stanZakupNetto / NULLIF(t1.stanIlosc, 0), 0)";

            case "Data_Dzien":
            case "Data_Rok":
            case "Data_Kwartal":
            case "Data_Miesiac":
            case "Data_Tydzien":
            case "Sklep_SklepId":
            case "Kategoria_Id":
            case "JM_Id":
            case "TypDok_Id":
                return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false));
            case "Kategoria_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) + " from Kategoria where KatId = " + getJoinSQLFragmentForOrderBy("KatId") + " LIMIT 1)";
            case "JM_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("JM_Nazwa", null, false) + " from Jm where JmId = " + getJoinSQLFragmentForOrderBy("JmId") + " LIMIT 1)";

            case "TypDok_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) + " from DWTypDok where TypDokId = " + getJoinSQLFragmentForOrderBy("TypDokId") + " LIMIT 1)";

            case "L1_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L1_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L1") + " LIMIT 1)";
            case "L2_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L2_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L2") + " LIMIT 1)";
            case "L3_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L3_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L3") + " LIMIT 1)";
            case "L4_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L4_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L4") + " LIMIT 1)";
            case "L5_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L5_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L5") + " LIMIT 1)";
            case "L6_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L6_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L6") + " LIMIT 1)";
            case "L7_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L7_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L7") + " LIMIT 1)";
            case "L8_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L8_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L8") + " LIMIT 1)";
            case "L9_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L9_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L9") + " LIMIT 1)";
            case "L10_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L10_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L10") + " LIMIT 1)";
            case "Sklep_Numer":
                return " (select NrSklepu from Sklep where SklepId = " + getJoinSQLFragmentForOrderBy("SklepId") + " LIMIT 1)";
            case "Sklep_OkrZamkniety":
                return " (select OkrZamkniety from Sklep where SklepId = " + getJoinSQLFragmentForOrderBy("SklepId") + " LIMIT 1)";
            case "Grupa_Nazwa":
                // The store-group name is looked up with grupowanieSklepow inserted as text, as in
                // the join of appendLDJoins.
                return " (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = " + getJoinSQLFragmentForOrderBy("SklepId") + " and  W.KPWId = P.KPWId and P.KthParId = " + grupowanieSklepow + " LIMIT 1)";
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Skrot":
            case "Sklep_Nip":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("SklepId") + " LIMIT 1)";
            case "Kontr_NIP":
            case "Kontr_Miasto":
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("KontrId") + " LIMIT 1)";
            case "Producent_NIP":
            case "Producent_Miasto":
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("producent") + " LIMIT 1)";
            case "Towar_Nazwa":
            case "Towar_Skrot":
            case "Towar_CKU":
            case "Towar_Kod":
            case "Towar_Indeks1":
            case "Towar_Id":
            case "Towar_IdProducenta":
            case "Towar_IdAsort":
            case "Towar_IdKat":
            case "Towar_Stawka":
            case "Towar_Typ":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Towar where TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1)";
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
                return " (select " + getFieldNameForDimensionProperty(propertyId, "K", false) + " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1)";
            case "Towar_JM":
                return " (select " + getFieldNameForDimensionProperty("Towar_JM", "JM", false) + " from JM, Towar T where JM.JmId = T.JmId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1)";
            case "Towar_NazwaKat":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) + " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1)";
            case "Towar_NazwaAsort":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) + " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1) ";
            case "Towar_Dostawca":
                return " (select K.Nazwa from DWKontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + " LIMIT 1)";
            default:
                return null;
        }
    }

    /**
     * Every fragment refers to tempIds1 through this prefix, which must match the alias t1 given
     * in getRefreshTableSortQuery.
     */
    protected String getJoinSQLFragmentForOrderBy(String field) {
        return "t1." + field;
    }

    /**
     * Dokleja pola opisowe wymiarow do zapytania oraz ewentualne zlaczenia i
     * warunki zlaczen
     */
    private void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams,
            String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery) {
        // Collects every group and description property of all dimensions and appends each as a
        // select column: direct t1 columns first, then names through scalar subqueries. For the
        // store, contractor, producer and goods groups one property uses a subquery while two or
        // more use one join with aliased columns; a Towar join goes into joinQuery and andQuery,
        // and wasJoinTw lets later goods lookups reuse alias tw.
        Set<String> properties = new LinkedHashSet<>();
        Set<String> allDescProps = new HashSet<>();
        boolean wasJoinTw = false;
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
            // The group property and the descriptions go into one set, so a property shared by
            // several dimensions is emitted once.
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String str : props) {
                if (!allDescProps.contains(str)) {
                    allDescProps.add(str);
                }
            }
        }
        // Day, period, store, category, unit and document-type ids are read straight from t1
        // columns and named after their property id.
        if (allDescProps.contains("Data_Dzien")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true)});
        }
        if (allDescProps.contains("Data_Rok")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Data_Rok", mainAlias, true)});
        }
        if (allDescProps.contains("Data_Kwartal")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true)});
        }
        if (allDescProps.contains("Data_Miesiac")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true)});
        }
        if (allDescProps.contains("Data_Tydzien")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true)});
        }
        if (allDescProps.contains("Sklep_SklepId")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true)});
        }
        if (allDescProps.contains("Kategoria_Id")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true)});
        }
        if (allDescProps.contains("JM_Id")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("JM_Id", mainAlias, true)});
        }
        if (allDescProps.contains("TypDok_Id")) {
            query.append(new Object[]{", ", getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true)});
        }
        // Names are not stored in t1, so each is fetched by a subquery on the id column t1 does
        // hold.
        if (allDescProps.contains("Kategoria_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false),
                    " from Kategoria where KatId = ", mainAlias, ".KatId LIMIT 1)  as ", "Kategoria_Nazwa"});
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("JM_Nazwa", null, false),
                    " from Jm where JmId = ", mainAlias, ".JmId LIMIT 1) as ", "JM_Nazwa"});
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("TypDok_Nazwa", null, false),
                    " from DWTypDok where TypDokId = ", mainAlias, ".TypDokId LIMIT 1) as ", "TypDok_Nazwa"});
        }
        // najwyzszy wybrany poziom struktury asortymentu
        int maxLId = -1;
        // Only the deepest selected level matters: all levels up to it are output, so selecting
        // L3_Id yields L1_Id, L2_Id and L3_Id.
        if (allDescProps.contains("L10_Id")) {
            maxLId = 10;
        } else if (allDescProps.contains("L9_Id")) {
            maxLId = 9;
        } else if (allDescProps.contains("L8_Id")) {
            maxLId = 8;
        } else if (allDescProps.contains("L7_Id")) {
            maxLId = 7;
        } else if (allDescProps.contains("L6_Id")) {
            maxLId = 6;
        } else if (allDescProps.contains("L5_Id")) {
            maxLId = 5;
        } else if (allDescProps.contains("L4_Id")) {
            maxLId = 4;
        } else if (allDescProps.contains("L3_Id")) {
            maxLId = 3;
        } else if (allDescProps.contains("L2_Id")) {
            maxLId = 2;
        } else if (allDescProps.contains("L1_Id")) {
            maxLId = 1;
        }
        if (maxLId > 0) {
            for (int i = 1; i <= maxLId; i++) {
                query.append(new Object[]{", ", mainAlias, ".L", Integer.valueOf(i), " as L", Integer.valueOf(i), "_Id"});
            }
        }
        maxLId = -1;
        if (allDescProps.contains("L10_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L10_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L10  LIMIT 1) as ", "L10_Nazwa"});
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L9_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L9 LIMIT 1) as ", "L9_Nazwa"});
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L8_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L8 LIMIT 1) as ", "L8_Nazwa"});
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L7_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L7 LIMIT 1) as ", "L7_Nazwa"});
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L6_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L6 LIMIT 1) as ", "L6_Nazwa"});
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L5_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L5 LIMIT 1) as ", "L5_Nazwa"});
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L4_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L4 LIMIT 1) as ", "L4_Nazwa"});
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L3_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L3 LIMIT 1) as ", "L3_Nazwa"});
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L2_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L2 LIMIT 1) as ", "L2_Nazwa"});
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("L1_Nazwa", null, false),
                    " from Asort where AsId = ", mainAlias, ".L1 LIMIT 1) as ", "L1_Nazwa"});
        }
        if (allDescProps.contains("Sklep_Numer")) {
            query.append(new Object[]{", (select NrSklepu from Sklep where SklepId = ", mainAlias,
                    ".SklepId LIMIT 1) as ", "Sklep_Numer"});
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(new Object[]{", (select OkrZamkniety from Sklep where SklepId = ", mainAlias,
                    ".SklepId LIMIT 1) as ", "Sklep_OkrZamkniety"});
        }
        if (allDescProps.contains("Grupa_Nazwa")) {
            query.append(new Object[]{", (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ",
                    mainAlias, ".SklepId and  W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, " LIMIT 1) as ",
                    "Grupa_Nazwa"});
        }
        // pola sklepu: jedno pole przez podzapytanie, wiecej przez zlaczenie
        properties.clear();
        if (allDescProps.contains("Sklep_Nazwa")) {
            properties.add("Sklep_Nazwa");
        }
        if (allDescProps.contains("Sklep_Miasto")) {
            properties.add("Sklep_Miasto");
        }
        if (allDescProps.contains("Sklep_Ulica")) {
            properties.add("Sklep_Ulica");
        }
        if (allDescProps.contains("Sklep_Skrot")) {
            properties.add("Sklep_Skrot");
        }
        if (allDescProps.contains("Sklep_Nip")) {
            properties.add("Sklep_Nip");
        }
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty(propId, null, false),
                    " from Kontrahent where KontrId = ", mainAlias, ".SklepId LIMIT 1) as ", propId});
        } else if (properties.size() > 1) {
            // Sklep_Nazwa and Sklep_Miasto give ", sk_kt.Nazwa as Sklep_Nazwa, sk_kt.Miasto as
            // Sklep_Miasto" plus one left outer join of Kontrahent sk_kt on t1.SklepId.
            for (String propId : properties) {
                query.append(new Object[]{", ", getFieldNameForDimensionProperty(propId, "sk_kt", true)});
            }
            joinQuery.append(new Object[]{" left outer join Kontrahent sk_kt on sk_kt.KontrId = ", mainAlias, ".SklepId"});
        }
        // pola kontrahenta
        properties.clear();
        if (allDescProps.contains("Kontr_NIP")) {
            properties.add("Kontr_NIP");
        }
        if (allDescProps.contains("Kontr_Miasto")) {
            properties.add("Kontr_Miasto");
        }
        if (allDescProps.contains("Kontr_Ulica")) {
            properties.add("Kontr_Ulica");
        }
        if (allDescProps.contains("Kontr_Nazwa")) {
            properties.add("Kontr_Nazwa");
        }
        if (allDescProps.contains("Kontr_Id")) {
            properties.add("Kontr_Id");
        }
        if (allDescProps.contains("Kontr_Skrot")) {
            properties.add("Kontr_Skrot");
        }
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty(propId, null, false),
                    " from DWKontrahent where KontrId = ", mainAlias, ".KontrId LIMIT 1) as ", propId});
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(new Object[]{", ", getFieldNameForDimensionProperty(propId, "ktr", true)});
            }
            joinQuery.append(new Object[]{" left outer join DWKontrahent ktr on ktr.KontrId = ", mainAlias, ".KontrId"});
        }
        // pola producenta
        properties.clear();
        if (allDescProps.contains("Producent_NIP")) {
            properties.add("Producent_NIP");
        }
        if (allDescProps.contains("Producent_Miasto")) {
            properties.add("Producent_Miasto");
        }
        if (allDescProps.contains("Producent_Ulica")) {
            properties.add("Producent_Ulica");
        }
        if (allDescProps.contains("Producent_Nazwa")) {
            properties.add("Producent_Nazwa");
        }
        if (allDescProps.contains("Producent_Id")) {
            properties.add("Producent_Id");
        }
        if (allDescProps.contains("Producent_Skrot")) {
            properties.add("Producent_Skrot");
        }
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty(propId, null, false),
                    " from DWKontrahent where KontrId = ", mainAlias, ".Producent LIMIT 1) as ", propId});
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(new Object[]{", ", getFieldNameForDimensionProperty(propId, "prod", true)});
            }
            joinQuery.append(new Object[]{" left outer join DWKontrahent prod on prod.KontrId = ", mainAlias, ".Producent"});
        }
        // pola towaru
        properties.clear();
        if (allDescProps.contains("Towar_Nazwa")) {
            properties.add("Towar_Nazwa");
        }
        if (allDescProps.contains("Towar_Skrot")) {
            properties.add("Towar_Skrot");
        }
        if (allDescProps.contains("Towar_CKU")) {
            properties.add("Towar_CKU");
        }
        if (allDescProps.contains("Towar_Kod")) {
            properties.add("Towar_Kod");
        }
        if (allDescProps.contains("Towar_Indeks1")) {
            properties.add("Towar_Indeks1");
        }
        if (allDescProps.contains("Towar_Id")) {
            properties.add("Towar_Id");
        }
        if (allDescProps.contains("Towar_IdProducenta")) {
            properties.add("Towar_IdProducenta");
        }
        if (allDescProps.contains("Towar_IdAsort")) {
            properties.add("Towar_IdAsort");
        }
        if (allDescProps.contains("Towar_IdKat")) {
            properties.add("Towar_IdKat");
        }
        if (allDescProps.contains("Towar_Stawka")) {
            properties.add("Towar_Stawka");
        }
        if (allDescProps.contains("Towar_Typ")) {
            properties.add("Towar_Typ");
        }
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty(propId, null, false),
                    " from Towar where TowId = ", mainAlias, ".TowId LIMIT 1) as ", propId});
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(new Object[]{", ", getFieldNameForDimensionProperty(propId, "tw", true)});
            }
            // Towar is added as a comma join whose condition goes into andQuery, which
            // getLoadItemsSQL appends to its WHERE clause.
            joinQuery.append(", Towar tw");
            andQuery.append(new Object[]{" and tw.TowId = ", mainAlias, ".TowId"});
            wasJoinTw = true;
        }
        // pola producenta towaru
        properties.clear();
        if (allDescProps.contains("Towar_SkrotProd")) {
            properties.add("Towar_SkrotProd");
        }
        if (allDescProps.contains("Towar_NIPProd")) {
            properties.add("Towar_NIPProd");
        }
        if (allDescProps.contains("Towar_MiastoProd")) {
            properties.add("Towar_MiastoProd");
        }
        if (allDescProps.contains("Towar_UlicaProd")) {
            properties.add("Towar_UlicaProd");
        }
        if (allDescProps.contains("Towar_NazwaProd")) {
            properties.add("Towar_NazwaProd");
        }
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(new Object[]{", (select ", getFieldNameForDimensionProperty(propId, "K", false),
                    " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", mainAlias,
                    ".TowId LIMIT 1) as ", propId});
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(new Object[]{", ", getFieldNameForDimensionProperty(propId, "tw_prod", true)});
            }
            // Producer fields of goods need tw.Producent, so Towar is joined here if the goods
            // group did not already join it.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(new Object[]{" and tw.TowId = ", mainAlias, ".TowId"});
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }
        if (allDescProps.contains("Towar_JM")) {
            // When tw is joined, the unit name is read through tw.JmId instead of a second
            // subquery over Towar.
            if (wasJoinTw) {
                query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("Towar_JM", null, false),
                        " from JM where JmId = tw.JmId LIMIT 1) as ", "Towar_JM"});
            } else {
                query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("Towar_JM", "JM", false),
                        " from JM, Towar T where JM.JmId = T.JmId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ",
                        "Towar_JM"});
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            if (wasJoinTw) {
                query.append(new Object[]{", (select ", getFieldNameForDimensionProperty("Towar_NazwaKat", null, false),
                        " from Kategoria where KatId = tw.KatId LIMIT 1) as ", "Towar_NazwaKat"});
            } else {
                query.append(new Object[]{", (select ",
                        getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false),
                        " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ", mainAlias,
                        ".TowId LIMIT 1) as ", "Towar_NazwaKat"});
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw) {
                query.append(new Object[]{", (select ",
                        getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false),
                        " from Asort where AsId = tw.AsId LIMIT 1) as ", "Towar_NazwaAsort"});
            } else {
                query.append(new Object[]{", (select ",
                        getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false),
                        " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ", mainAlias,
                        ".TowId LIMIT 1) as ", "Towar_NazwaAsort"});
            }
        }
        // The supplier name always comes from a subquery with LIMIT 1, so goods with several
        // suppliers show only one of them.
        if (allDescProps.contains("Towar_Dostawca")) {
            query.append(new Object[]{", (select K.Nazwa from DWKontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ",
                    mainAlias, ".TowId LIMIT 1) as ", "Towar_Dostawca"});
        }
    }

    // Czesci skryptu ladujacego dane
    public interface DHSStanySQLPart {
        /**
         * Part codes that choose tables, filters and non-zero tests in the load script: STANY_SQL
         * for the stock fact table into tempIds1, SPRZEDAZ_SQL for sales into tempIds3, ZAKUP_SQL
         * for purchases into tempIds2, and SPRZEDAZ_PAR_SQL for the rotacjaPar sales window.
         */
        int STANY_SQL = 1;
        int SPRZEDAZ_SQL = 2;
        int ZAKUP_SQL = 3;
        int SPRZEDAZ_PAR_SQL = 4;
    }
}
