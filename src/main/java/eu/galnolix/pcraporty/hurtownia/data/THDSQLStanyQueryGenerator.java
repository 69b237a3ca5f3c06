/*
 * Builds SQL Server scripts for a warehouse report that combines stock levels with purchase and
 * sales totals, grouped by the chosen dimensions. setNewParams must run first: it stores the input
 * parameters and splits the requested measures into stock, purchase and sales lists, which the
 * query builders later read. getLoadDataQuery aggregates stock into #tempIds1 and, when such
 * measures are requested, purchases into #tempIds2 and sales into #tempIds3. It then adds the
 * purchase and sales columns to #tempIds1 and merges the other two tables into it by update and
 * insert on the dimension key. getRefreshTableSortQuery fills #tempSort with filtered, ordered row
 * numbers, which getLoadItemsSQL pages through and getLoadSummarySQL totals.
 * createTempTablesForFiltersIfNeeded and getDropTempTables create and remove the helper temp
 * tables in the connection's session.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDDimensionParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDMeasureParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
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

public class THDSQLStanyQueryGenerator implements IHDSQLQueryGenerator
{

    /**
     * Name of the stock fact table, taken from the params. It is the FROM target of the stock
     * part, and getTableNameForDimension returns it for dimensions whose key sits on the fact row
     * itself. getAliasForTable maps it to main, which is how such key columns resolve in every
     * part.
     */
    protected String mainTableName;
    protected IHDInputParams params = null;
    /**
     * Pasted raw into SQL as the KthParId that chooses which KthParWartosc values group shops when
     * the shop dimension uses group option 2. It is also used in the Grupa_Nazwa lookups for
     * sorting and descriptions.
     */
    protected String grupowanieSklepow;
    /**
     * When non-null, the generated queries limit assortments and shops to the ids in #tempAsId and
     * #tempSklepId. createTempTablesForFiltersIfNeeded copies those ids from the CennikUprAsort
     * and CennikUprSklep rows with Typ > 0 for this id.
     */
    protected Long uzId;
    /**
     * Day count of the Data_Dzien filter range, computed by setNewParams as daysDifference(start,
     * end) + 1, so the end day is counted too. It is pasted into the rotacja sort and filter
     * expression as a multiplier.
     */
    protected int ileDniRotacja;
    /**
     * Length in days of the parallel rotation window, taken from dodatkowyParam. It sets how far
     * before the end date startDatePar lies and multiplies the rotacjaPar expression.
     */
    protected int ileDniRotacjaPar;
    /**
     * Set when a rotacjaPar measure is requested. It makes getLoadDataQuery add the
     * sprzedWCenZakNettoPar column to #tempIds1 and fill it from a separate sales aggregate over
     * the parallel window.
     */
    protected boolean czyRotacajPar;
    /**
     * Holds the last TypDokSprzed_Id filter seen by setNewParams. Reset only when a new instance
     * is made, not on each setNewParams call.
     */
    IHDFilter typDokSpFilter = null;
    /**
     * Holds the last TypDokZakup_Id filter seen by setNewParams, kept the same way as the sales
     * one above.
     */
    IHDFilter typDokZakFilter = null;
    /**
     * Measures whose columns come from the purchase aggregate in #tempIds2. Rebuilt by
     * setNewParams through splitMeasures.
     */
    Collection<IHDInputParams.IHDMeasureParam> zakMeasures;
    /**
     * Measures whose columns come from the sales aggregate in #tempIds3. This includes the
     * purchase-margin measures, so they are summed under the sales document-type filter.
     */
    Collection<IHDInputParams.IHDMeasureParam> spMeasures;
    /**
     * Measures summed from the stock table straight into #tempIds1, including every measure id
     * that splitMeasures does not recognise.
     */
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;
    /**
     * Set only when a Data_Dzien upper-bound or EQUAL filter exists. appendLDDimensionFilters
     * writes it in place of the date lower bound for the parallel sales part.
     */
    Long startDatePar = null; //Data poczatku okresu paralelnego (yyyyMMdd)
    
    /**
     * Leaves params and the three measure lists null. setNewParams creates the lists on its first
     * call and clears them on later calls, so one instance can be reused for successive reports.
     */
    public THDSQLStanyQueryGenerator()
    {
        zakMeasures = null;
        spMeasures = null;
        stanMeasures = null;
        czyRotacajPar = false;
        ileDniRotacjaPar = 0;
        ileDniRotacja = 0;
    }
    
    /**
     * Codes passed as sqlPart to the append helpers to say which of the four sub-queries is being
     * built. Several helpers compare against the raw numbers 1 to 4 instead of these names, so the
     * values must not change.
     */
    public interface DHSStanySQLPart
    {

        int STANY_SQL = 1;
        int SPRZEDAZ_SQL = 2;
        int ZAKUP_SQL = 3;
        /**
         * Sales over the parallel window that feed sprzedWCenZakNettoPar. getLoadDataQuery passes
         * the literal 4 for this part.
         */
        int SPRZEDAZ_PAR_SQL = 4;
    }

    //***** public *****
    public final static Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.<String, Set<String>>unmodifiableMap(new HashMap<String, Set<String>>()
            {
                {
                    // Maps each purchase or sales measure id to the raw columns it needs in
                    // #tempIds1. A derived measure lists all of its inputs: cenaZakNetto needs
                    // zakupNetto and zakupIlosc so the price can later be taken as their quotient.
                    // The SELECT, ALTER, UPDATE, INSERT, item and summary builders all read this
                    // map, so a new entry here adds its columns in every statement at once.
                    this.put("cenaZakNetto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupNetto");
                                    this.add("zakupIlosc");
                                }
                            });
                    this.put("cenaZakBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupBrutto");
                                    this.add("zakupIlosc");
                                }
                            });
                    this.put("zakupIlosc", new HashSet<String>()
                            {
                                {
                                    this.add("zakupIlosc");
                                }
                            });
                    this.put("zakupNetto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupNetto");
                                }
                            });
                    // Tax is derived as brutto minus netto, so both totals are stored and no tax
                    // column exists.
                    this.put("zakupPodatek", new HashSet<String>()
                            {
                                {
                                    this.add("zakupNetto");
                                    this.add("zakupBrutto");
                                }
                            });
                    this.put("zakupBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupBrutto");
                                }
                            });
                    this.put("marzaZakNetto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupNetto");
                                    this.add("zakupWCenSprzedNetto");
                                }
                            });
                    this.put("marzaZakBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupBrutto");
                                    this.add("zakupWCenSprzedBrutto");
                                }
                            });
                    this.put("zakupWCenSprzedNetto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupWCenSprzedNetto");
                                }
                            });
                    this.put("zakupWCenSprzedBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("zakupWCenSprzedBrutto");
                                }
                            });
                    this.put("cenaSprzedNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                    this.add("sprzedIlosc");
                                }
                            });
                    this.put("cenaSprzedBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedBrutto");
                                    this.add("sprzedIlosc");
                                }
                            });
                    this.put("sprzedWCenZakNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedWCenZakNetto");
                                }
                            });
                    this.put("sprzedWCenZakBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedWCenZakBrutto");
                                }
                            });
                    this.put("sprzedazNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                }
                            });
                    this.put("sprzedazPodatek", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                    this.add("sprzedBrutto");
                                }
                            });
                    this.put("sprzedazBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedBrutto");
                                }
                            });
                    this.put("sprzedazIlosc", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedIlosc");
                                }
                            });
                    this.put("marzaSprzedNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                    this.add("sprzedWCenZakNetto");
                                }
                            });
                    this.put("marzaSprzedBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedBrutto");
                                    this.add("sprzedWCenZakBrutto");
                                }
                            });
                    this.put("rabatNetto", new HashSet<String>()
                            {
                                {
                                    this.add("rabatNetto");
                                }
                            });
                    this.put("rabatPodatek", new HashSet<String>()
                            {
                                {
                                    this.add("rabatNetto");
                                    this.add("rabatBrutto");
                                }
                            });
                    this.put("rabatBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("rabatBrutto");
                                }
                            });
                    this.put("marzaProcOdStuNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                    this.add("sprzedWCenZakNetto");
                                }
                            });
                    this.put("marzaProcOdStuBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedBrutto");
                                    this.add("sprzedWCenZakBrutto");
                                }
                            });
                    this.put("marzaProcWStuNetto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedNetto");
                                    this.add("sprzedWCenZakNetto");
                                }
                            });
                    this.put("marzaProcWStuBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedBrutto");
                                    this.add("sprzedWCenZakBrutto");
                                }
                            });
                    // Rotation needs sales at purchase prices from the sales part. Its stock half
                    // is listed in MAPA_STAN_MEASURE_PROP_2_FIELDS, which is why splitMeasures
                    // puts rotacja in both lists.
                    this.put("rotacja", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedWCenZakNetto");
                                }
                            });
                    // sprzedWCenZakNettoPar is not produced by the regular sales part.
                    // getLoadDataQuery fills it with a separate update when czyRotacajPar is set.
                    this.put("rotacjaPar", new HashSet<String>()
                            {
                                {
                                    this.add("sprzedWCenZakNettoPar");
                                }
                            });
                }
            });
    
    /**
     * Maps stock measure ids to the columns summed from the stock table. The average-price
     * measures keep both the value total and stanIlosc, so the division is done over totals rather
     * than over per-row prices.
     */
    public final static Map<String, Set<String>> MAPA_STAN_MEASURE_PROP_2_FIELDS = Collections.<String, Set<String>>unmodifiableMap(new HashMap<String, Set<String>>()
            {
                {
                    this.put("stanIlosc", new HashSet<String>()
                            {
                                {
                                    this.add("stanIlosc");
                                }
                            });
                    this.put("stanWartCZakNetto", new HashSet<String>()
                            {
                                {
                                    this.add("stanZakupNetto");
                                }
                            });
                    this.put("stanWartCZakBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("stanZakupBrutto");
                                }
                            });
                    this.put("stanWartCSprzedNetto", new HashSet<String>()
                            {
                                {
                                    this.add("stanSprzedNetto");
                                }
                            });
                    this.put("stanWartCSprzedBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("stanSprzedBrutto");
                                }
                            });
                    // Rotation's stock half: stock at purchase value, which the rotacja sort
                    // expression later divides by sprzedWCenZakNetto.
                    this.put("rotacja", new HashSet<String>()
                            {
                                {
                                    this.add("stanZakupNetto");
                                }
                            });
                    this.put("rotacjaPar", new HashSet<String>()
                            {
                                {
                                    this.add("stanZakupNetto");
                                }
                            });
                    this.put("cenaSprzedSrBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("stanIlosc");
                                    this.add("stanSprzedBrutto");
                                }
                            });
                    this.put("cenaSprzedSrNetto", new HashSet<String>()
                            {
                                {
                                    this.add("stanIlosc");
                                    this.add("stanSprzedNetto");
                                }
                            });
                    this.put("cenaZakSrBrutto", new HashSet<String>()
                            {
                                {
                                    this.add("stanIlosc");
                                    this.add("stanZakupBrutto");
                                }
                            });
                    this.put("cenaZakSrNetto", new HashSet<String>()
                            {
                                {
                                    this.add("stanIlosc");
                                    this.add("stanZakupNetto");
                                }
                            });
                }
            });
    
    /**
     * Resets the generator for a new report. It reads the Data_Dzien filters to find the range: an
     * upper-bound or EQUAL filter gives endDate and startDatePar, and a lower-bound filter gives
     * startDate. A missing bound falls back to the current time, so with no date filters
     * ileDniRotacja becomes daysDifference(now, now) + 1. dodatkowyParam is the parallel window
     * length in days.
     */
    @Override
    public void setNewParams(IHDInputParams param, Long uzId, String grupowanie, int dodatkowyParam)
    {
        this.params = param;
        this.mainTableName = param.getMainTableName();
        this.uzId = uzId;
        this.grupowanieSklepow = grupowanie;
        // Cleared here and set again only if the new measure list contains rotacjaPar, so a flag
        // from the previous report does not carry over.
        this.czyRotacajPar = false;
        this.ileDniRotacjaPar = dodatkowyParam;
        
        Date endDate = null;
        Date startDate = null;
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        for (IHDFilter filter : dimFilters) {
            if ("Data_Dzien".equals(filter.getPropertyId())) {
                if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                    // Only the first value of the filter is used as the bound.
                    endDate = (Date) filter.getValues().toArray()[0];
                    // The parallel window ends on the end date and covers ileDniRotacjaPar days
                    // including it, hence the minus one. With 30 days and an end on day 31, the
                    // start is day 2. ileDniRotacjaPar must be assigned before this loop, as it is
                    // above. With 0 days the start lands one day after the end.
                    this.startDatePar = DateUtil.dateInYYYYMMDD(new Date(((Date) filter.getValues().toArray()[0]).getTime() - TimeUnit.DAYS.toMillis((long) (ileDniRotacjaPar-1))));
                } else if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)) {
                    startDate = (Date) filter.getValues().toArray()[0];
                }
            }
            // Sales and purchase document-type filters are remembered separately.
            // appendLDDimensionFilters applies each one only to its own sub-query.
            if ("TypDokSprzed_Id".equals(filter.getPropertyId()))
                typDokSpFilter = filter;
            if ("TypDokZakup_Id".equals(filter.getPropertyId()))
                typDokZakFilter = filter;
        }
        // zapobiegamy być może niepoprawnym filtrom
        if (startDate == null)
            startDate = new Date();
        if (endDate == null)
            endDate = new Date();
        // Inclusive day count used by the rotacja expression. An end before the start gives
        // whatever daysDifference returns, plus one.
        ileDniRotacja = DateUtil.daysDifference(startDate, endDate)+1;
        // The lists are reused across calls. Clearing them instead of replacing them drops the
        // previous report's measures while keeping the same objects.
        if (zakMeasures == null)
            zakMeasures = new LinkedList<IHDInputParams.IHDMeasureParam>();
        else
            zakMeasures.clear();
        if (spMeasures == null)
            spMeasures = new LinkedList<IHDInputParams.IHDMeasureParam>();
        else
            spMeasures.clear();
        if (stanMeasures == null)
            stanMeasures = new LinkedList<IHDInputParams.IHDMeasureParam>();
        else
            stanMeasures.clear();
        // Each requested measure is routed by splitMeasures to one or two of the three lists.
        for (IHDMeasureParam m : measures) {
            splitMeasures(m, stanMeasures, zakMeasures, spMeasures);
            if("rotacjaPar".equals(m.getPropertyId()))
                this.czyRotacajPar=true;
        }
    }
    
    /**
     * Routes one measure by its id. Pure purchase measures go to zakMeasures. The measures from
     * marzaZakNetto on go to spMeasures, including the purchase-margin ones. rotacja goes to both
     * stock and sales, because it divides stock value by sales value. rotacjaPar and any unlisted
     * id go to the stock list. The contains checks stop a measure that appears twice in the params
     * from being added twice.
     */
    private static void splitMeasures(IHDInputParams.IHDMeasureParam m, Collection<IHDInputParams.IHDMeasureParam> stanMeasures, Collection<IHDInputParams.IHDMeasureParam> zakMeasures, Collection<IHDInputParams.IHDMeasureParam> spMeasures)
    {
        switch (m.getPropertyId()) {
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
                if (!spMeasures.contains(m))
                    spMeasures.add(m);
                break;
            case "rotacjaPar":
                if (!stanMeasures.contains(m))
                    stanMeasures.add(m);
                break;
            case "rotacja":
                if (!stanMeasures.contains(m))
                    stanMeasures.add(m);
                if (!spMeasures.contains(m))
                    spMeasures.add(m);
                break;
            // Any id not listed above falls through to the stock list, including all stock
            // measures. A new purchase or sales measure must be added to a case above, or it will
            // be summed from the stock table.
            default:
                if (!stanMeasures.contains(m))
                    stanMeasures.add(m);
                break;
        }
    }
    
    /**
     * Static form of the range computation in setNewParams, for callers without an instance. It
     * returns daysDifference + 1 only when both a lower and an upper Data_Dzien bound are present,
     * and 0 otherwise. setNewParams, by contrast, substitutes the current date for a missing
     * bound.
     */
    public static int getIleDniRotacja(IHDInputParams prms)
    {
        Date endDate = null;
        Date startDate = null;
        Collection<IHDFilter> dimFilters = prms.getDimensionFilters();
        for (IHDFilter filter : dimFilters) {
            if ("Data_Dzien".equals(filter.getPropertyId())) {
                if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                    endDate = (Date) filter.getValues().toArray()[0];
                } else if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)) {
                    startDate = (Date) filter.getValues().toArray()[0];
                }
            }
        }
        if (startDate != null && endDate != null) {
            return DateUtil.daysDifference(startDate, endDate) + 1;
        }
        return 0;
    }
    
    @Override
    public void createTempTableForParams(Connection conn) throws SQLException
    {
        //Nie tworzy sie zadnych tabel z tym co w params
    }
    
    /**
     * Returns a script that drops every temp table this generator creates, each guarded by
     * OBJECT_ID so tables that do not exist are skipped. Running it before a reload lets the
     * SELECT ... INTO statements recreate their tables, since SELECT INTO cannot target an
     * existing table.
     */
    @Override
    public String getDropTempTables()
    {
        TStringBuilder query = new TStringBuilder();
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSort").append("') IS NOT NULL DROP table #").append("tempSort").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempIds1").append("') IS NOT NULL DROP table #").append("tempIds1").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempIds2").append("') IS NOT NULL DROP table #").append("tempIds2").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempIds3").append("') IS NOT NULL DROP table #").append("tempIds3").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempTowId").append("') IS NOT NULL DROP table #").append("tempTowId").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempAsId").append("') IS NOT NULL DROP table #").append("tempAsId").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempProdId").append("') IS NOT NULL DROP table #").append("tempProdId").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSklepId").append("') IS NOT NULL DROP table #").append("tempSklepId").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempFiltrAsId").append("') IS NOT NULL DROP table #").append("tempFiltrAsId").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempFiltrSklepId").append("') IS NOT NULL DROP table #").append("tempFiltrSklepId").append("\r\r");
        
        return query.toString();
    }
    
    /**
     * Must run on the same connection before the load script, because temp tables belong to the
     * session. For each IN or NOT IN dimension filter with more than 256 values, it creates a
     * one-column table and inserts the values one statement per row. appendLDDimensionFilters can
     * then write IN (select Id from #...) instead of a long literal list. Afterwards, for a known
     * user, it copies that user's assortment and shop ids into #tempAsId and #tempSklepId.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(java.sql.Connection connection) throws java.sql.SQLException
    {
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        boolean isAsortTmpTable = false;
        boolean isSklepTmpTable = false;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        //create temp table for filters with more than 256 ids
        for (IHDFilter filter : dimFilters) {
            if (!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                continue;
            }
            Collection<Object> values = filter.getValues();
            // The threshold must match the 256 in appendLDDimensionFilters, which picks between an
            // inline list and the temp table by the same count.
            if (values.size() <= 256) {
                continue;
            }
            String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
            // Dimensions for which getTempTableForDimension has no table name get no table here.
            if (tableName == null || tableName.equals("")) {
                continue;
            }
            // A new Statement is opened for each filter and closed in the finally below, even when
            // the create or an insert throws.
            stmt = connection.createStatement();
            try {
                // Ids are stored as numeric(9,0) under a clustered primary key, so a duplicate
                // value in the filter makes its insert fail with a key violation.
                stmt.executeUpdate("create table #" + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY CLUSTERED (Id ASC))");
                String insertString = "insert into #" + tableName + " values (?)";
                pstmt = connection.prepareStatement(insertString);
                try {
                    for (Object val : values) {
                        // Values are bound as strings, and the server converts them to the numeric
                        // column type on insert.
                        pstmt.setString(1, val.toString());
                        pstmt.executeUpdate();
                    }
                    // Only IN filters mark the user table as not needed. A large NOT IN on the
                    // same dimension still leaves the user restriction to #tempAsId or
                    // #tempSklepId.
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
        // Skipped without a user id, in line with appendLDDimensionFilters, which adds the
        // #tempAsId and #tempSklepId conditions only when uzId is set.
        if (uzId != null && (!isAsortTmpTable || !isSklepTmpTable)) {
            stmt = connection.createStatement();
            try {
                if (!isAsortTmpTable) {
                    // uzId is a Long, so concatenating it writes only digits and a sign into the
                    // statement.
                    stmt.executeUpdate("select AsId into #tempAsId from CennikUprAsort where Typ > 0 and Uzid = " + uzId);
                }
                if (!isSklepTmpTable) {
                    stmt.executeUpdate("select SklepId into #tempSklepId from CennikUprSklep where Typ > 0 and Uzid = " + uzId);
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }
    
    /**
     * Builds one multi-statement script. Stock rows are aggregated into #tempIds1 under a
     * ROW_NUMBER key, and the purchase and sales parts run only when their measure lists are
     * non-empty. The ALTER must come before the updates, because SELECT ... INTO creates #tempIds1
     * with stock columns only. The merges must come after both aggregates they read.
     */
    @Override
    public String getLoadDataQuery(int period)
    {
        Set<String> tablesUsed = new LinkedHashSet<String>();
        TStringBuilder query = new TStringBuilder();

        //stany
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ").append(getFirstOrderByFromDimension(false)).append(" asc) -1 RowNumber, \n");
        // RowNumber starts at 0 (ROW_NUMBER minus one) and follows the first dimension's key.
        // Later inserts continue from max(RowNumber), and #tempSort refers to rows by this number.
        appendLDSelectValuesDimensions(query, false, false, true);
        appendLDSelectValuesMeasures(query, stanMeasures, DHSStanySQLPart.STANY_SQL);
        // SELECT ... INTO creates #tempIds1 here, so any earlier copy must already have been
        // dropped by getDropTempTables.
        query.append(" into #").append("tempIds1").append(" \n");
        appendLDFrom(query, tablesUsed, mainTableName, DHSStanySQLPart.STANY_SQL, false);
        // appendLDJoins writes its first condition without a leading AND, and each filter
        // condition begins with AND, so the WHERE clause starts with a plain condition.
        query.append(" WHERE \n");
        appendLDJoins(query, tablesUsed, mainTableName, DHSStanySQLPart.STANY_SQL);
        appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.STANY_SQL);
        appendLDGroupBy(query, false);
        // With zeros hidden, groups whose stock measures all sum to zero are dropped here.
        // getLoadZerosDataQuery is the separate path that adds empty rows.
        if (!params.areZerosVisible()) {
            appendLDHavingNonZeros(query, stanMeasures, DHSStanySQLPart.STANY_SQL);
        }
        query.append("\r\n\r\n");
        //zakupy
        if (zakMeasures.size() > 0) {
            // tablesUsed is cleared for each part, because appendLDFrom and appendLDJoins share it
            // to know which tables this particular FROM contains.
            tablesUsed.clear();
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
            query.append(" into #").append("tempIds2").append(" \n");
            // Purchases and sales both come from DWSprzedazZakup. They differ in the document-type
            // filter applied and in the columns summed.
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.ZAKUP_SQL, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.ZAKUP_SQL);
            appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.ZAKUP_SQL);
            appendLDGroupBy(query, false);
            if (!params.areZerosVisible()) {
                appendLDHavingNonZeros(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
            }
        }
        query.append("\r\n\r\n");
        //sprzedaz
        if (spMeasures.size() > 0) {
            tablesUsed.clear();
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
            query.append(" into #").append("tempIds3").append(" \n");
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_SQL, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", DHSStanySQLPart.SPRZEDAZ_SQL);
            appendLDDimensionFilters(query, false, tablesUsed, DHSStanySQLPart.SPRZEDAZ_SQL);
            appendLDGroupBy(query, false);
            if (!params.areZerosVisible()) {
                appendLDHavingNonZeros(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
            }
        }
        query.append("\r\n\r\n");
        // The parallel rotation column also needs adding when neither movement list has measures.
        if (zakMeasures.size() > 0 || spMeasures.size() > 0 || this.czyRotacajPar) {
            appendLDAlterTableForSpZakMeasures(query);
        }
        query.append("\r\n\r\n");
        //update/insert zak measures
        if (zakMeasures.size() > 0) {
            appendLDUpdateTempTable1ForMeasures(query, zakMeasures, DHSStanySQLPart.ZAKUP_SQL);
        }
        query.append("\r\n\r\n");
        //update/insert sp measures
        if (spMeasures.size() > 0) {
            appendLDUpdateTempTable1ForMeasures(query, spMeasures, DHSStanySQLPart.SPRZEDAZ_SQL);
        }
        query.append("\r\n\r\n");
        // Fills sprzedWCenZakNettoPar by joining #tempIds1 to a sales aggregate grouped by the
        // same dimensions. Part 4 makes appendLDDimensionFilters use startDatePar as the lower
        // date bound. Unlike the purchase and sales merges, this only updates existing stock rows,
        // so a group with parallel sales but no stock row gets no value.
        if (this.czyRotacajPar) {
            tablesUsed.clear();
            query.append("update #").append("tempIds1").append(" set ").append("sprzedWCenZakNettoPar").append(" = ").append("main").append(".").append("sprzedWCenZakNettoPar").append("\r\n");
            query.append("from #").append("tempIds1").append(" as st inner join (");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            query.append(", SUM(").append("sprzedWCenZakNetto").append(") as ").append("sprzedWCenZakNettoPar").append(" \r\n");
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 4, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 4);
            appendLDDimensionFilters(query, false, tablesUsed, 4);
            appendLDGroupBy(query, false);
            query.append(")\r\n");
            query.append(" as ").append("main").append(" on ");
            boolean first = true;
            // The join condition covers every dimension key column. An assortment dimension
            // compares each of its level columns.
            for (IHDInputParams.IHDDimensionParam dim : params.getDimensions()) {
                if (dim != null) {
                    // Assortment keys are the level columns l1 to l<groupOption>, so group option
                    // 3 compares l1, l2 and l3.
                    if (dim.getDimensionId() == 5) {
                        for (int i = 1; i <= dim.getGroupOption(); i++) {
                            if (!first) {
                                query.append(" and ");
                            }
                            query.append("st").append(".").append("l").append(i).append(" = ").append("main").append(".").append("l").append(i);
                            first = false;
                        }

                    } else {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append("st").append(".").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                        query.append(" = ").append("main").append(".").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                        first = false;
                    }
                }
            }
        }
        return query.toString();
    }
    
    /**
     * This generator needs no extra query and returns null.
     */
    @Override
    public String getAdditionalQuery(int period)
    {
        return null;
    }
    
    /**
     * Appends to #tempIds1 each dimension combination that exists in the dimension tables but not
     * yet in #tempIds1, so the report can show rows without stock or movement. The FROM lists only
     * dimension tables, cross-joined, with no fact table. Measure columns of these rows stay null.
     * period is passed on to appendLZJoins.
     */
    @Override
    public String getLoadZerosDataQuery(int period)
    {
        TStringBuilder query = new TStringBuilder();
        Set<String> tablesUsed = new LinkedHashSet<String>();

        query.append("INSERT INTO ").append("#").append("tempIds1").append(" (RowNumber, \n");
        appendLDSelectValuesDimensions(query, true, true, false);
        query.append(") \n");
        // Numbering continues after the current maximum: with max RowNumber 41 the first new row
        // gets 1 + 41 = 42, and with an empty table it gets 1 + (-1) = 0.
        query.append(" select (ROW_NUMBER() over (order by ").append(getFirstOrderByFromDimension(true)).append(") + coalesce((select max(RowNumber) from ").append("#").append("tempIds1").append("), -1)), ");
        appendLDSelectValuesDimensions(query, true, false, true);
        // forZeros true leaves out the fact table, so only dimension tables are listed, each under
        // its own alias.
        appendLDFrom(query, tablesUsed, params.getMainTableName(), DHSStanySQLPart.STANY_SQL, true);

        // appendLZJoins writes the key comparisons inside this NOT EXISTS. The filter conditions
        // that follow each start with AND, so they attach to this WHERE.
        query.append("where not exists (select * from ").append("#").append("tempIds1").append(" where ");
        appendLZJoins(query, period);
        query.append(")\n");

        appendLDDimensionFilters(query, true, tablesUsed, DHSStanySQLPart.STANY_SQL);

        appendLDGroupBy(query, true);
        return query.toString();
    }
    
    /**
     * Recreates #tempSort and fills it with the RowNumbers from #tempIds1 that pass the additional
     * (measure-level) filters, in the order the sorter gives. The identity ItemNumber records that
     * order, and getLoadItemsSQL uses it for paging. Filters and sort keys whose property has no
     * SQL fragment are skipped.
     */
    @Override
    public String getRefreshTableSortQuery()
    {
        TStringBuilder query = new TStringBuilder();
        Collection<IHDFilter> additionalFilters = params.getAdditionalFilters();
        IHDSorter sorter = params.getSorter();

        // The previous #tempSort is dropped first, so the sort can be refreshed several times in
        // one session.
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSort").append("') IS NOT NULL DROP table #").append("tempSort").append(" \n");

        query.append("create table #").append("tempSort").append(" ( \r\n");
        // ItemNumber is an identity, so rows are numbered in the order given by the ORDER BY of
        // the INSERT ... SELECT below.
        query.append("  ItemNumber numeric(9,0) identity,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("   PRIMARY KEY CLUSTERED (\r\n");
        query.append("\t  ItemNumber ASC)) \r\n\r\n");
        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        // The alias t1 lets the fragments from getOrderBySQLFragmentForProperty, which all refer
        // to t1, be used in both WHERE and ORDER BY.
        query.append("insert into #").append("tempSort").append(" (RowNumber1) select RowNumber from #").append("tempIds1").append(" t1 \r\n");
        boolean firstCondition = true;
        boolean firstValue = true;
        for (IHDFilter filter : additionalFilters) {
            // A filter compares the same expression used for ordering, so measures are filtered on
            // their derived value. cenaZakNetto, for example, is compared as zakupNetto /
            // zakupIlosc, with a zero quantity treated as 0.
            String valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId());
            Collection<Object> values = null;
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
                // These operators take no value. The operator's toString is written as the SQL
                // operator, here and in the other branches.
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    break;
                // EQUAL with several values becomes an OR of comparisons: values 1 and 2 give ((x)
                // op 1 OR (x) op 2).
                case EQUAL:
                    query.append(" (");
                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(" (").append(valueFragment).append(") ");
                        query.append(filter.getOperator().toString()).append(" ");
                        query.append(toSqlLiteral(val)).append(" ");
                    }
                    query.append(" )");
                    break;
                // These comparisons use only the first value of the filter.
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    Iterator iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        query.append(toSqlLiteral(val)).append(" ");
                    }
                    break;
                // Each LIKE pattern is quoted with its single quotes doubled, and several patterns
                // are ORed.
                case LIKE:
                    query.append(" (");
                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(" (").append(valueFragment).append(") ");
                        query.append(filter.getOperator().toString()).append(" ");
                        query.append("'").append(val.toString().replace("'", "''")).append("' ");
                    }
                    query.append(" )");
                    break;
                // IN and NOT IN here are written as an inline literal list, with no temp-table
                // threshold.
                case IN:
                case NOT_IN:
                    query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    query.append("(");
                    boolean first = true;
                    for (Object val : values) {
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(toSqlLiteral(val));
                        first = false;
                    }
                    query.append(")");
            }
            query.append("\n");
        }
        // Sort keys are applied in the map's insertion order. ascDesc is appended as given, and
        // when it is null the server's default ascending order applies.
        if (sort.size() > 0) {
            boolean first = true;
            query.append(" order by ");
            for (String propertyId : sort.keySet()) {
                String orderBy = getOrderBySQLFragmentForProperty(propertyId);
                String ascDesc = sort.get(propertyId);
                if (!TObjectUtil.nullOrEmpty(orderBy)) {
                    if (!first) {
                        query.append(", ");
                    }
                    query.append(orderBy);
                    if (ascDesc != null) {
                        query.append(" ").append(ascDesc);
                    }
                    first = false;
                }
            }
        }
        return query.toString();
    }

    /**
     * Reads one page: the #tempSort rows with ItemNumber above startItemIndex, in ItemNumber
     * order. Each row is left-joined to its #tempIds1 data. Only the raw input columns of the
     * measures are selected, each once. Derived values such as prices and margins are not computed
     * here. Descriptive columns come from appendFieldsAndJoinsForDimensionDescription.
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect)
    {
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimParams = params.getDimensions();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        String alias = "";
        String mainAlias = "main";

        // Description columns and joins are built against t1, the #tempIds1 alias in the FROM
        // below.
        alias = "t1";

        query.append("select ");
        // A rowsPerSelect of 0 or less returns all remaining rows.
        if (rowsPerSelect > 0)
            query.append("top ").append(rowsPerSelect).append(" ");
        query.append(" ").append(mainAlias).append(".").append("ItemNumber");
        // joinQuery collects extra joins and andQuery extra WHERE conditions; both are placed
        // after the FROM below.
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);
        for (IHDMeasureParam m : measures) {
            // A measure can appear in both maps, as rotacja does, and fieldUsed stops a column
            // from being selected twice.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(", ").append("t1").append(".").append(field);
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(", ").append("t1").append(".").append(field);
                    }
                }
            }
        }
        if (czyRotacajPar)
            query.append(", ").append("t1").append(".").append("sprzedWCenZakNettoPar");
        query.append("\n");
        // The left outer join keeps a #tempSort row even when no #tempIds1 row matches, giving
        // nulls for its columns.
        query.append("from #").append("tempSort").append(" ").append(mainAlias).append(" left outer join #").append("tempIds1").append(" ").append("t1").append(" on (").append(mainAlias).append(".RowNumber1 = ").append("t1").append(".RowNumber) ");
        query.append(joinQuery.toString());
        query.append("\n");
        // startItemIndex is written with its toString. With 100 rows per page, index 0 reads
        // ItemNumbers 1 to 100 and index 100 reads 101 to 200. andQuery starts with " and", so it
        // attaches to this WHERE.
        query.append(" where ").append(mainAlias).append(".ItemNumber > ").append(startItemIndex).append(" ").append(andQuery.toString()).append("\n");
        query.append(" order by ").append(mainAlias).append(".ItemNumber");
        return query.toString();
    }
    
    /**
     * Sums every raw measure column over the rows listed in #tempSort, so the totals respect the
     * additional filters but ignore paging. Only input sums are returned, so a total price must be
     * formed from its sums, e.g. sum(zakupNetto) over sum(zakupIlosc).
     */
    @Override
    public String getLoadSummarySQL()
    {
        TStringBuilder query = new TStringBuilder();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";

        query.append("select ");
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        // fieldUsed.size() doubles as the first-item flag that decides whether a
                        // comma is needed.
                        if (fieldUsed.size() > 0) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(" sum(").append("t1").append(".").append(field).append(") as ").append(field);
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
                        query.append(" sum(").append("t1").append(".").append(field).append(") as ").append(field);
                    }
                }
            }
        }
        if (czyRotacajPar)
            query.append(", sum(").append("t1").append(".").append("sprzedWCenZakNettoPar").append(") as ").append("sprzedWCenZakNettoPar");
        query.append("\n");
        query.append("from #").append("tempSort").append(" ").append(mainAlias).append(" left outer join #").append("tempIds1").append(" ").append("t1").append(" on (").append(mainAlias).append(".RowNumber1 = ").append("t1").append(".RowNumber) ");
        query.append("\n");
        return query.toString();
    }
    
    //**********************************

    /**
     * dodaje pola pierwszej warstewki danych
     */
    protected void appendLDSelectValuesDimensions(TStringBuilder query, boolean forZeros, boolean withoutAliases, boolean withCoalesce)
    {
        // Writes the comma-separated dimension key columns for SELECT, INSERT or GROUP BY lists.
        // forZeros picks dimension-table aliases, and withoutAliases writes bare column names, as
        // needed when reading back from #tempIds2 and #tempIds3. withCoalesce wraps the producer
        // key (dimension 8) as coalesce(..., 0) under its plain name, so a null producer key
        // groups as 0.
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;
        for (IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (!first) {
                    query.append(", ");
                }
                // For a producer dimension with aliases this writes coalesce((tw.Producent), 0) as
                // Producent.
                if (dim.getDimensionId() == 8 && withCoalesce) {
                    query.append(" coalesce((");
                }
                if (withoutAliases) {
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
                } else {
                    query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
                }
                if (dim.getDimensionId() == 8 && withCoalesce) {
                    query.append("), 0) as ").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros));
                }
                first = false;
            }
        }
        query.append("\n");
    }

    /**
     * dodaje pola agregowane dla miar
     */
    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, int sqlPart)
    {
        // Adds ", SUM(main.col) as col" for each column the measures need. Part 1 uses the stock
        // map and every other part the purchase/sales map. Each item begins with a comma because
        // the dimension list always comes before it. A column shared by two measures, such as
        // zakupIlosc for cenaZakNetto and cenaZakBrutto, is summed once.
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;

        for (IHDMeasureParam m : measures) {
            if (sqlPart == 1) {
                fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
                if (fieldToAdd != null) {
                    for (String field : fieldToAdd) {
                        if (!fieldUsed.contains(field)) {
                            fieldUsed.add(field);
                            query.append(", SUM(").append("main").append(".").append(field).append(") as ").append(field);
                        }
                    }
                }
            } else {
                fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
                if (fieldToAdd != null) {
                    for (String field : fieldToAdd) {
                        if (!fieldUsed.contains(field)) {
                            fieldUsed.add(field);
                            query.append(", SUM(").append("main").append(".").append(field).append(") as ").append(field);
                        }
                    }
                }
            }
        }
        query.append("\n");
    }

    /**
     * dodaje from
     */
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart, boolean forZeros)
    {
        // Writes the FROM list as comma-separated tables, which appendLDJoins links in the WHERE
        // clause. The fact table comes first as main unless forZeros is set. Then one table is
        // added per dimension and per dimension filter, each once, as recorded in tablesUsed. In
        // the stock part an assortment dimension or filter also brings in Towar, because
        // appendLDJoins links the assortment tables to the stock rows through Towar.AsId.
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();

        String tableName;
        boolean firstTable = true;

        query.append(" FROM ");
        if (!forZeros) {
            query.append(mainTable).append(" as ").append("main");
            firstTable = false;
            tablesUsed.add(mainTable);
        }
        for (IHDDimensionParam dim : dimensions) {
            tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            // Outside the stock part, a dimension resolving to the stock table is skipped, because
            // its columns resolve to alias main, which there is the purchase/sales table.
            if ((sqlPart != 1 && tableName.equals(mainTableName)) || tablesUsed.contains(tableName)) {
                continue;
            }
            // Towar is added just before the assortment structure table, so it is in tablesUsed
            // and gets its own join condition.
            if (sqlPart == DHSStanySQLPart.STANY_SQL && dim.getDimensionId() == 5) {
                if (!forZeros && !tablesUsed.contains("Towar")) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                    tablesUsed.add("Towar");
                }
            }
            if (!firstTable) {
                query.append(", ");
            }
            firstTable = false;
            query.append(tableName).append(" as ").append(getAliasForTable(tableName));
            tablesUsed.add(tableName);
        }
        // Filters can name dimensions that are not grouped, so their tables are added too. In
        // zeros mode this is skipped, and appendLDDimensionFilters drops filters on dimensions
        // that are not grouped.
        if (!forZeros) {
            for (IHDFilter dimF : dimFilters) {
                tableName = getTableNameForDimension(
                        getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()),
                        getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()),
                        forZeros
                );
                if ((sqlPart != 1 && tableName.equals(mainTableName)) || tablesUsed.contains(tableName)) {                    
                    continue;
                }
                // Same Towar insertion for an assortment filter whose table was not already
                // brought in by a dimension.
                if (sqlPart == DHSStanySQLPart.STANY_SQL &&  !forZeros && getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()) == 5
                        && !tablesUsed.contains("Towar")) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                    tablesUsed.add("Towar");                    
                }
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        query.append("\n");
    }

    /**
     * dodaje warunki join do zapytania
     */
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart)
    {
        // Writes one equality for each table in tablesUsed except mainTable, linking it to the
        // fact row alias main. In the stock part the assortment tables link to Towar instead. When
        // no other table was used, it writes the always-true main.TowId = main.TowId, so the WHERE
        // still has a first condition for the ANDs that follow.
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
            // In the stock part the assortment tables hang off Towar, giving tw.AsId = ast.AsId.
            // Elsewhere the fact row carries AsId, giving main.AsId = ast.AsId.
            if (sqlPart == 1 && (tableName.equals("DWAsortStructure") || tableName.equals("Asort"))) {
                query.append(" ").append(getAliasForTable("Towar")).append(".");
            } else {
                query.append(" ").append("main").append(".");
            }
            if (tableName.equals("DWAsortStructure")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            } else if (tableName.equals("DWData")) {
                query.append("DataId = ").append(getAliasForTable(tableName)).append(".DataId");
            } else if (tableName.equals("Towar")) {
                query.append("TowId = ").append(getAliasForTable(tableName)).append(".TowId");
            } else if (tableName.equals("Sklep")) {
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".SklepId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            } else if (tableName.equals("KthWartosc")) {
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".KontrId");
                query.append(" AND ").append(getAliasForTable(tableName)).append(".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ")
                        .append(grupowanieSklepow).append(")");
            }
        }
        if (firstCondition) {
            query.append(" ").append("main").append(".TowId = ").append("main").append(".TowId ");
        }
        query.append("\n");
    }

    /**
     * dodaje warunki join do zapytania
     */
    protected void appendLZJoins(TStringBuilder query, int period)
    {
        // Writes the NOT EXISTS condition for getLoadZerosDataQuery. Each unqualified column
        // refers to #tempIds1 inside the subquery and is compared to the same column on the
        // dimension table alias. Examples: sklepId = sk.sklepId for shops, or l1 = ast.l1 and l2 =
        // ast.l2 for assortment group option 2.
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;
        for (IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append("l").append(i).append(" = ")
                                .append(getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)))
                                .append(".").append("l").append(i);
                        first = false;
                    }
                } else {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ")
                            .append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
                    first = false;
                }
            }
        }
        query.append("\n");
    }

    /**
     * Appends one " AND ..." condition for each dimension filter that applies to the given part,
     * then the user's assortment and shop restrictions. Document-type filters are routed:
     * TypDok_Id is never applied, TypDokSprzed_Id only to parts 2 and 4, and TypDokZakup_Id only
     * to part 3. For stock, a Data_Dzien upper bound becomes an equality on one date, so stock is
     * taken from a single day instead of being summed over the range.
     */
    protected void appendLDDimensionFilters(TStringBuilder query, boolean forZeros, Set<String> tablesUsed, int sqlPart)
    {
        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();

        Collection<Object> values = null;
        boolean isFilterAsortWithIds = false; //jesli tak to pomijamy filtr tempAsId bo juz w filtrze jest konkretne asId
        boolean isFilterSklepWithIds = false; //To samo co u gory dla sklepId
        for (IHDFilter filter : dFilters) {
            switch (filter.getPropertyId()) {
                case "TypDok_Id":
                    continue;
                // For stock, only LESS, LESS_OR_EQUAL and EQUAL on Data_Dzien are kept. Lower
                // bounds are dropped, because the upper bound below pins the stock date.
                case "Data_Dzien":
                    if (sqlPart == 1 && "Data_Dzien".equals(filter.getPropertyId()) && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                            && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                            && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                        continue;
                    }
                    break;
                case "TypDokSprzed_Id":
                    if (sqlPart == 2 || sqlPart == 4) //4 - to parralel do rotacji
                    {
                        break;
                    } else {
                        continue;
                    }
                case "TypDokZakup_Id":
                    if (sqlPart == 3) {
                        break;
                    } else {
                        continue;
                    }
            }

            // In zeros mode only filters on grouped dimensions are written, since only their
            // tables are in the FROM list.
            if (forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) {
                continue;
            }
            query.append(" AND ");

            // Activity filters write their own complete condition and skip the generic column,
            // operator and value code.
            if (isActiveFilterAppendConditionToQuery(filter, query, forZeros)) {
                continue;
            }
            // These nullable keys are wrapped in coalesce(..., 0), so a filter value of 0 matches
            // rows whose key is null.
            if ("Producent_Id".equals(filter.getPropertyId()) || "Towar_IdProducenta".equals(filter.getPropertyId()) || "Kontr_Id".equals(filter.getPropertyId())) {
                query.append(" coalesce(").append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros))
                        .append(", 0) ");
            } else {
                query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros))
                        .append(" ");
            }

            // For stock, LESS and LESS_OR_EQUAL are written as EQUAL. The right side is either the
            // last stock date in the range or the bound value itself.
            if (sqlPart == 1 && "Data_Dzien".equals(filter.getPropertyId()) && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL))) {
                query.append(IJPQLFilter.TJPQLFilterOperator.EQUAL).append(" ");
            } else {
                query.append(filter.getOperator()).append(" ");
            }

            Object valStop = null;
            Object valStart = null;
            if (sqlPart == 1 && "Data_Dzien".equals(filter.getPropertyId()) && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL))) {
                values = filter.getValues();
                if (values.size() > 0) {
                    valStop = values.iterator().next();
                }
                // The lower bound is taken from the first Data_Dzien GREATER or GREATER_OR_EQUAL
                // filter in the list.
                for (IHDFilter filter2 : dFilters) {
                    if (("Data_Dzien".equals(filter2.getPropertyId()) && (filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)))) {
                        values = filter2.getValues();
                        if (values.size() > 0) {
                            valStart = values.iterator().next();
                        }
                        break;
                    }
                }
                // With differing start and stop, the condition becomes DataId = (select top 1
                // DataId from the stock table where DataId <= stop and DataId >= start order by
                // DataId desc), which is the latest stocked day in the range. If no day qualifies,
                // the subquery gives null and no row matches. With no lower bound, or equal
                // bounds, the plain stop value is used instead.
                if (valStop != null && valStart != null && !valStart.equals(valStop)) {
                    //ostatnia dostepna data stanow w zakresie filtra
                    query.append(" ( select top 1 (").append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(") from ").append(mainTableName);
                    query.append(" where ");
                    query.append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(" ");
                    query.append(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL);
                    if (valStop instanceof Date) {
                        query.append(DateUtil.dateInYYYYMMDD((Date) valStop));
                    } else {
                        query.append(toSqlLiteral(valStop));
                    }
                    query.append(" and ").append(getFieldNameForDimensionProperty("Data_Dzien", null, false));
                    query.append(" ").append(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL);
                    if (valStart instanceof Date) {
                        query.append(DateUtil.dateInYYYYMMDD((Date) valStart));
                    } else {
                        query.append(toSqlLiteral(valStart));
                    }
                    query.append(" order by ").append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(" desc) \n");        
                    continue;
                }
            }

            values = filter.getValues();
            switch (filter.getOperator()) {
                case EQUAL:
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    Iterator iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        // Date values are written as yyyyMMdd numbers, the same form used for
                        // startDatePar. Other values go through toSqlLiteral.
                        switch (filter.getPropertyId()) {
                            case "Data_Dzien":
                            case "Data_Rok":
                            case "Data_Kwartal":
                            case "Data_Miesiac":
                            case "Data_Tydzien":
                                // In the parallel sales part, startDatePar replaces the lower date
                                // bound, so the window is ileDniRotacjaPar days ending at the
                                // report's end date instead of the report range.
                                if (sqlPart == 4 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))) {
                                    query.append(this.startDatePar);      //startDate dla rotacji paralelnej ustalany w setNewParams
                                    break;
                                }
                                if (val instanceof Date) {
                                    query.append(DateUtil.dateInYYYYMMDD((Date) val));
                                } else {
                                    query.append(toSqlLiteral(val));
                                }
                                break;
                            default:
                                query.append(toSqlLiteral(val)).append(" ");
                                break;
                        }
                    }
                    break;
                case LIKE:
                    iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        query.append("'").append(val.toString().replace("'", "''")).append("' ");
                    }
                    break;
                case IN:
                case NOT_IN:
                    query.append("(");
                    // Above 256 values the list was already loaded into a temp table by
                    // createTempTablesForFiltersIfNeeded. Both places take the table name from
                    // getTempTableForDimension.
                    if (values.size() > 256) {
                        query.append("select Id from #").append(getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                    } else {
                        boolean first = true;
                        for (Object val : values) {
                            if (!first) {
                                query.append(", ");
                            }
                            query.append(toSqlLiteral(val));
                            first = false;
                        }
                    }
                    query.append(")");
                    break;
            }
            query.append("\n");
            // Only positive filters with at least one value count here: NOT_IN or LIKE on
            // assortment, and any filter on shop groups (option 2), still leave the per-user
            // restriction in place.
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5
                    && values.size() > 0
                    && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;
            } else if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3
                    && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1
                    && values.size() > 0
                    && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;
            }
        }
        //add filter from uz                  
        if ((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds && uzId != null) {
            query.append(" AND ");
            if (forZeros) {
                query.append(getAliasForTable("DWAsortStructure")).append(".AsId")
                        .append(" in (").append("select AsId from #").append("tempAsId").append(")\n");
            } else if (sqlPart == 1 && tablesUsed.contains("Towar")) {
                query.append(getAliasForTable("Towar")).append(".AsId")
                        .append(" in (").append("select AsId from #").append("tempAsId").append(")\n");
            } else if (sqlPart == 4 || sqlPart == 2 || sqlPart == 3) {
                query.append(getAliasForTable("main")).append(".AsId")
                        .append(" in (").append("select AsId from #").append("tempAsId").append(")\n");
            } else {
                query.append(getAliasForTable("main")).append(".TowId")
                        .append(" in (").append("select TowId from ").append("Towar").append(" where AsId in (select AsId from #").append("tempAsId").append("))\n");
            }
        }
        // User shop restriction, written against the Sklep table in zeros mode and against the
        // fact row otherwise.
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            if (forZeros) {
                query.append(getAliasForTable("Sklep"));
            } else {
                query.append("main");
            }
            query.append(".SklepId").append(" in (").append("select SklepId from #").append("tempSklepId").append(")\n");
        }
    }

    /**
     * Returns true when any grouped dimension has this id. Used to skip zeros-mode conditions
     * whose tables are not in the FROM list.
     */
    protected boolean dimensionsContains(int dimensionId)
    {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        for (IHDDimensionParam dim : dimensions) {
            if (dim.getDimensionId() == dimensionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * update i insert do #tempIds1 miar z #tempIds2 (zakupy) lub #tempIds3 (sprzedaz)
     */
    protected void appendLDUpdateTempTable1ForMeasures(TStringBuilder query, Collection<IHDMeasureParam> measures, int sqlPart)
    {
        // Merges one movement aggregate into #tempIds1 in two statements. The UPDATE copies summed
        // columns onto rows with equal dimension keys. The INSERT adds key combinations found only
        // in the movement table, numbered after the current max RowNumber. For example, a shop
        // with purchases but no stock becomes a new row whose stock columns stay null.
        boolean first = true;
        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<String>();
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        // The SET list assigns each needed column from the derived table aliased main.
        query.append("update #").append("tempIds1").append(" set ").append("\r\n");
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(field).append(" = ").append("main").append(".").append(field);
                        first = false;
                    }
                }
            }
        }
        query.append("\r\n");
        query.append(" from ").append("#").append("tempIds1");
        query.append(" as st inner join (select ");
        // The derived table's key columns are bare names, so the join below can match st.col =
        // main.col. The coalesce only keeps the producer column under its plain name.
        appendLDSelectValuesDimensions(query, true, true, true);

        // first is false here because the dimension list always comes before the sums, so each sum
        // needs a leading comma.
        first = false;
        fieldUsed.clear();
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(" SUM(");
                        query.append(field).append(") as ").append(field);
                        first = false;
                    }
                }
            }
        }
        query.append(" from \r\n");
        query.append(" #");
        // Part 3 reads purchases from #tempIds2, and any other part reads sales from #tempIds3.
        if (sqlPart == 3) {
            query.append("tempIds2");
        } else {
            query.append("tempIds3");
        }
        query.append("\r\n group by ");
        appendLDSelectValuesDimensions(query, true, true, false);

        query.append(")\r\n");
        query.append(" as ").append("main").append(" on (");
        first = true;
        // Join keys match those in getLoadDataQuery, with assortment levels compared one by one.
        for (IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append("st").append(".").append("l").append(i).append(" = ").append("main").append(".").append("l").append(i);
                        first = false;
                    }
                } else {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append("st").append(".").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ").append("main").append(".").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }
        }
        query.append(") \n\n");

        // Second statement: insert the keys that the update above could not match.
        query.append("insert into #").append("tempIds1").append(" (RowNumber, ");
        appendLDSelectValuesDimensions(query, true, true, false);

        first = false;
        fieldUsed.clear();
        for (IHDMeasureParam m : measures) {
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

        // New rows are ordered by the first non-null dimension's key and numbered after the
        // current maximum. With max 99 they get 100, 101 and so on.
        query.append("select (ROW_NUMBER() over ( order by ");
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                break;
            }
        }
        query.append(") + coalesce((select max(RowNumber) from ").append("#").append("tempIds1").append("), -1)), ");

        appendLDSelectValuesDimensions(query, true, true, true);

        first = false;
        fieldUsed.clear();
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(" SUM(");
                        query.append(field).append(") as ").append(field);
                        first = false;
                    }
                }
            }
        }
        query.append("\r\n");
        query.append("from #");
        if (sqlPart == 3) {
            query.append("tempIds2");
        } else {
            query.append("tempIds3");
        }
        // Inside the NOT EXISTS, unqualified names refer to #tempIds1, and main. refers to the
        // movement table.
        query.append(" ").append("main").append(" where not exists (select * from ")
                .append("#").append("tempIds1").append(" where ");
        first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append("l").append(i).append(" = ").append("main").append(".").append("l").append(i);
                        first = false;
                    }
                } else {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ").append("main").append(".").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }
        }
        query.append(") \n\n");
        query.append("group by ");
        appendLDSelectValuesDimensions(query, true, true, false);
    }
    
    /**
     * Adds a decimal(15, 4) column to #tempIds1 for each purchase and sales input column, plus
     * sprzedWCenZakNettoPar for parallel rotation, so the later updates have somewhere to write.
     * fieldUsed is shared by both loops, so a column needed by several measures is added only
     * once.
     */
    protected void appendLDAlterTableForSpZakMeasures(TStringBuilder query)
    {
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        query.append(" alter table ").append("#").append("tempIds1").append(" add ");
        for (IHDMeasureParam m : zakMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (!fieldUsed.isEmpty()) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(field).append(" decimal(15, 4)");
                    }
                }
            }
        }
        for (IHDMeasureParam m : spMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (!fieldUsed.isEmpty()) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(field).append(" decimal(15, 4)");
                    }
                }
            }
        }
        // A comma is written only when another column comes before this one.
        if (this.czyRotacajPar)
            query.append(fieldUsed.isEmpty() ? "" : ", ").append("sprzedWCenZakNettoPar").append(" decimal(15, 4)");
    }

    /**
     * dodaje warunki having
     */
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, int sqlPart)
    {
        // Keeps a group when any measure's aggregate is non-zero, by ORing the fragments, e.g.
        // HAVING ((sum(main.zakupNetto) <> 0) OR (sum(main.zakupIlosc) <> 0)). Measures without a
        // fragment, such as rotacjaPar, add nothing, and when none has one no HAVING is written. A
        // ratio with a zero denominator becomes null through NULLIF, and null <> 0 is not true, so
        // such a group passes only through another measure.
        boolean first = true;

        for (IHDInputParams.IHDMeasureParam measure : measures) {
            String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main", sqlPart);
            if (!TObjectUtil.nullOrEmpty(frgSql)) {
                if (first) {
                    query.append(" HAVING (");
                } else {
                    query.append(" OR ");
                }
                query.append("(").append(frgSql).append(" <> 0)");
                first = false;
            }
        }
        if (!first) {
            query.append(")");
        }
    }

    /**
     * zwraca czesc zapytania zwiazana z warunkiem having dla wyliczenia danej
     * miary
     *
     * @param propertyId identyfikator miary
     * @param mainAlias nazwa tabli z danymi
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias, int sqlPart)
    {
        // Returns the aggregate expression for a measure over alias mainAlias, or an empty string
        // when it has none. Each _2 id gives the same expression as its base id. Ratios divide by
        // NULLIF(..., 0), so a zero quantity yields null instead of a division error.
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
            // OdStu divides the margin by sales at purchase prices, and WStu divides it by the
            // sales value. Sales of 120 and purchase value of 100 give 20/100 = 0.2 and 20/120 ≈
            // 0.167.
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
            // rotacja is checked twice: against stock value in the stock part and against sales at
            // purchase prices in the sales part.
            case "rotacja":
                if (sqlPart == DHSStanySQLPart.STANY_SQL) {
                    return "sum(" + mainAlias + ".stanZakupNetto)";
                } else {
                    return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
                }
            case "rotacjaPar":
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
     * dodaje do query warunek dla filtrow aktywnosci (sklep, towar, producent);
     * zwraca true, jesli warunek zostal dodany
     *
     * @param filter filtr
     * @param query query string builder
     */
    protected boolean isActiveFilterAppendConditionToQuery(IHDFilter filter, TStringBuilder query, boolean forZeros)
    {
        // For Sklep_Aktywny, Towar_Aktywny and Producent_Aktywny it writes an IN subquery on the
        // Aktywny flag and returns true; for any other property it writes nothing and returns
        // false. A first value of 1 selects rows with Aktywny <> 0, and any other Short selects
        // Aktywny = 0. A missing or non-Short value makes the index or cast throw, so false is
        // returned and the caller writes a generic condition.
        String condition = "";
        Collection<Object> values = filter.getValues();

        if (values.size() < 0) {
            return false;
        }
        switch (filter.getPropertyId()) {
            case "Sklep_Aktywny":
                try {
                    condition = (Short) values.toArray()[0] == (short) 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // In zeros mode the shop table alias is used, because the fact table is not in the
                // FROM list.
                if (forZeros) {
                    query.append(" ").append(getAliasForTable("Sklep"));
                } else {
                    query.append(" ").append("main");
                }

                query.append(".SklepId")
                        .append(" in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ").append(condition)
                        .append(" 0) \n");
                return true;
            case "Towar_Aktywny":
                try {
                    condition = (Short) values.toArray()[0] == (short) 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(" ").append(getAliasForTable("Towar"));
                } else {
                    query.append(" ").append("main");
                }
                query.append(".TowId")
                        .append(" in (select T.TowId from Towar T where T.Aktywny ").append(condition)
                        .append(" 0) \n");
                return true;
            case "Producent_Aktywny":
                try {
                    condition = (Short) values.toArray()[0] == (short) 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(" ").append(getAliasForTable("Towar"));
                } else {
                    query.append(" ").append("main");
                }
                query.append(".TowId")
                        .append(" in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ").append(condition)
                        .append(" 0) \n");
                return true;
        }
        return false;
    }

    /**
     * Groups by each dimension's aliased key columns in dimension order, with an assortment
     * dimension contributing all its levels l1 to lN. The producer key is grouped without the
     * coalesce that the select list puts around it.
     */
    protected void appendLDGroupBy(TStringBuilder query, boolean forZeros)
    {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;

        query.append(" GROUP BY ");
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (!first) {
                query.append(", ");
            } else {
                first = false;
            }
            query.append(" ").append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
        }
        query.append("\n");
    }

    /**
     * Maps a filter property to the group option used to resolve its table and column. Assortment
     * levels L1 to L10 give 1 to 10, category and unit give 2 and 3 (the Towar options), shop
     * groups give 2, and date parts give their date option. Unknown properties give 0.
     */
    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId)
    {
        switch (propertyId) {
            case "Data_Dzien":
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Numer":
            case "Sklep_Skrot":
            case "Sklep_SklepId":
            case "Sklep_Nip":
            case "Sklep_Aktywny":
            case "Sklep_OkrZamkniety":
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
            case "L1_Nazwa":
            case "L1_Id":
                return 1;
            case "Grupa_ID":
            case "Grupa_Nazwa":
            case "L2_Nazwa":
            case "L2_Id":
            case "Kategoria_Nazwa":
            case "Kategoria_Id":
                return 2;
            case "JM_Nazwa":
            case "JM_Id":
            case "L3_Nazwa":
            case "L3_Id":
                return 3;
            case "Towar_Typ":
                return 4;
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
            case "Data_Tydzien":
                return 5;
            case "Data_Miesiac":
                return 2;
            case "Data_Kwartal":
                return 3;
            case "Data_Rok":
                return 4;
        }
        return 0;
    }

    /**
     * Maps a filter property to its dimension id: 1 for dates, 3 for shops and shop groups, 5 for
     * assortment levels, 4 for goods, category and unit, 6 for document types, and 8 for
     * producers. Any other property gives 4.
     */
    public int getDimensionIdForDimensionFilterPropertyId(String propertyId)
    {
        switch (propertyId) {
            case "Data_Dzien":
            case "Data_Tydzien":
            case "Data_Miesiac":
            case "Data_Kwartal":
            case "Data_Rok":
                return 1;
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Numer":
            case "Sklep_Skrot":
            case "Sklep_Nip":
            case "Sklep_SklepId":
            case "Sklep_Aktywny":
            case "Sklep_OkrZamkniety":
            case "Grupa_ID":
            case "Grupa_Nazwa":
                return 3;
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
            case "Kategoria_Nazwa":
            case "Kategoria_Id":
            case "JM_Nazwa":
            case "JM_Id":
                return 4;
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
            case "Towar_Nazwa":
            case "Towar_Skrot":
            case "Towar_CKU":
            case "Towar_Kod":
            case "Towar_Indeks1":
            case "Towar_Id":
            case "Towar_Dostawca":
            case "Towar_IdProducenta":
            case "Towar_IdAsort":
            case "Towar_IdKat":
            case "Towar_Stawka":
            case "Towar_Typ":
            case "Towar_JM":
            case "Towar_NazwaAsort":
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
            case "Towar_NazwaKat":
            case "Towar_Aktywny":
                return 4;
            case "lp":
                return 4;
        }
        return 4;
    }

    /**
     * Names the temp table used for large IN lists on each dimension. Other dimensions get an
     * empty name, which createTempTablesForFiltersIfNeeded treats as having no table.
     */
    protected String getTempTableForDimension(int dimensionId)
    {
        switch (dimensionId) {
            case 3:
                return "tempFiltrSklepId";
            case 4:
                return "tempTowId";
            case 5:
                return "tempFiltrAsId";
            case 8:
                return "tempProdId";
        }
        return "";
    }

    /**
     * Returns the aliased key of the first dimension as a single field, so an assortment dimension
     * orders by its deepest level only, e.g. ast.l3 for group option 3. The loop returns on its
     * first pass; with no dimensions the date id is used.
     */
    protected String getFirstOrderByFromDimension(boolean forZeros)
    {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        for (IHDDimensionParam dim : dimensions) {
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }
        if (forZeros) {
            return getAliasForTable("DWData") + "." + "dataId";
        } else {
            return "main" + "." + "dataId";
        }
    }

    /**
     * Prefixes the dimension's key column or columns with its table alias. For several assortment
     * levels, getFieldNameForDimension repeats the alias itself, so the result is ast.l1, ast.l2.
     */
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros)
    {
        TStringBuilder ret = new TStringBuilder();

        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));

        return ret.toString();
    }

    /**
     * Gives a fixed alias for each known table. Any other name, including the fact tables, gets
     * main, which is how columns of a dimension stored on the fact row resolve to it.
     */
    protected static String getAliasForTable(String tableName)
    {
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
     * Picks the table a dimension's key is read from. In zeros mode each dimension comes from its
     * own lookup table, so combinations can be built without facts. Otherwise keys held on the
     * fact row (date, shop id, goods id, document type) resolve to mainTableName. Only assortment,
     * shop groups, goods attributes and producer use a separate table. Unknown ids give an empty
     * name in zeros mode.
     */
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros)
    {
        String tableName;

        if (forZeros) {
            switch (dimensionId) {
                case 3:
                    switch (groupOption) {
                        case 2:
                            tableName = "KthWartosc";
                            break;
                        default:
                            tableName = "Sklep";
                            break;
                    }
                    break;
                case 5:
                    tableName = "DWAsortStructure";
                    break;
                case 1:
                    tableName = "DWData";
                    break;
                case 7:
                    tableName = "DWKontrahent";
                    break;
                case 6:
                    tableName = "DWTypDok";
                    break;
                case 4:
                    switch (groupOption) {
                        case 2:
                            tableName = "Kategoria";
                            break;
                        case 3:
                            tableName = "Jm";
                            break;
                        default:
                            tableName = "Towar";
                            break;
                    }
                    break;
                case 8:
                    tableName = "Towar";
                    break;
                default:
                    tableName = "";
            }
        } else {
            switch (dimensionId) {
                case 5:
                    tableName = "DWAsortStructure";
                    break;

                case 3:
                    switch (groupOption) {
                        case 2:
                            tableName = "KthWartosc";
                            break;
                        default:
                            tableName = mainTableName;
                            break;
                    }
                    break;

                case 4:
                    switch (groupOption) {
                        case 2:
                        case 3:
                        case 4:
                            tableName = "Towar";
                            break;
                        default:
                            tableName = mainTableName;
                            break;
                    }
                    break;
                case 8:
                    tableName = "Towar";
                    break;
                default:
                    tableName = mainTableName;
            }
        }
        return tableName;
    }

    /**
     * Maps a property id to its column, prefixed with alias when one is given and followed by " as
     * <propertyId>" when requested. Unmapped properties return null.
     */
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId)
    {
        String field = null;

        //uwaga na jednakowe properties np. Towar_IdProducenta i Producent_Id z kontrahenta moga miec rozne zbiory wartosci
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
     * Returns the bare key column or columns of a dimension. Dates have a column only for group
     * option 1, shops for options 1 and 2, and goods for options 1 to 4; other combinations give
     * an empty string. For assortment, onlyOneField gives the deepest level l<groupOption>,
     * otherwise the list l1 to l<groupOption>.
     */
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros)
    {
        TStringBuilder ret = new TStringBuilder();

        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 1:
                        ret.append("dataId");
                        break;
                }
                break;

            case 5:
                if (onlyOneField) {
                    ret.append("l").append(groupOption);
                } else {
                    for (int i = 1; i <= groupOption; i++) {
                        if (i > 1) {
                            ret.append(", ");
                            // With moreFieldsWithAlias, group option 3 gives "l1, ast.l2, ast.l3",
                            // ready for a caller that adds "ast." before the first level.
                            if (moreFieldsWithAlias) {
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros))).append(".");
                            }
                        }
                        ret.append("l").append(i);
                    }
                }
                break;

            case 3:
                switch (groupOption) {
                    case 2:
                        ret.append("KPWId");
                        break;
                    case 1:
                        ret.append("sklepId");
                        break;
                }
                break;

            case 4:
                switch (groupOption) {
                    case 2:
                        ret.append("katId");
                        break;
                    case 3:
                        ret.append("jmId");
                        break;
                    case 4:
                        ret.append("TypTowaru");
                        break;
                    case 1:
                        ret.append("towId");
                        break;
                }
                break;
            case 6:
                ret.append("typDokId");
                break;
            case 8:
                ret.append("Producent");
                break;
        }
        return ret.toString();
    }
    
    /**
     * Returns an expression over the #tempIds1 alias t1, or a scalar lookup keyed by a t1 column,
     * used both to filter and to order #tempSort. Measure expressions turn null into 0 and divide
     * through NULLIF, so a row without purchases sorts as 0. Properties with no entry return null
     * and the caller skips them.
     */
    protected String getOrderBySQLFragmentForProperty(String propertyId)
    {
        switch (propertyId) {
            case "cenaZakNetto":
                return "isnull(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto":
                return "isnull(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto":
                return "isnull(t1.zakupNetto, 0)";
            case "zakupPodatek":
                return "isnull(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto":
                return "isnull(t1.zakupBrutto, 0)";
            case "zakupIlosc":
                return "isnull(t1.zakupIlosc, 0)";
            case "marzaZakNetto":
                return "isnull(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
            case "marzaZakBrutto":
                return "isnull(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto":
                return "isnull(t1.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto":
                return "isnull(t1.zakupWCenSprzedBrutto, 0)";
            case "cenaSprzedNetto":
                return "isnull(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto":
                return "isnull(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto":
                return "isnull(t1.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto":
                return "isnull(t1.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto":
                return "isnull(t1.sprzedNetto, 0)";
            case "sprzedazPodatek":
                return "isnull(t1.sprzedBrutto - t1.sprzedNetto, 0)";
            case "sprzedazBrutto":
                return "isnull(t1.sprzedBrutto, 0)";
            case "sprzedazIlosc":
                return "isnull(t1.sprzedIlosc, 0)";
            case "marzaSprzedNetto":
                return "isnull(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto":
                return "isnull(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
            case "rabatNetto":
                return "isnull(t1.rabatNetto, 0)";
            case "rabatPodatek":
                return "isnull(t1.rabatBrutto - t1.rabatNetto, 0)";
            case "rabatBrutto":
                return "isnull(t1.rabatBrutto, 0)";
            case "marzaProcOdStuNetto":
                return "isnull((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto":
                return "isnull((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto":
                return "isnull((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto":
                return "isnull((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
            case "stanIlosc":
                return "isnull(t1.stanIlosc, 0)";
            case "stanWartCZakNetto":
                return "isnull(t1.stanZakupNetto, 0)";
            case "stanWartCZakBrutto":
                return "isnull(t1.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto":
                return "isnull(t1.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto":
                return "isnull(t1.stanSprzedBrutto, 0)";
            case "rotacja":
                // Days of stock: stock at purchase value divided by sales at purchase prices,
                // times the range length. Stock of 500 and sales of 1500 over 30 days give
                // 500/1500*30 = 10, and no sales gives 0.
                return "isnull(t1.stanZakupNetto/NULLIF(t1.sprzedWCenZakNetto, 0) * " + ileDniRotacja + ", 0)";
            case "rotacjaPar":
                // Same formula using parallel-window sales and the parallel window length.
                return "isnull(t1.stanZakupNetto/NULLIF(t1.sprzedWCenZakNettoPar, 0) * " + ileDniRotacjaPar + ", 0)";
            case "cenaSprzedSrBrutto":
                return ("isnull(t1.stanSprzedBrutto / NULLIF(t1.stanIlosc, 0), 0)");
            case "cenaSprzedSrNetto":
                return ("isnull(t1.stanSprzedNetto / NULLIF(t1.stanIlosc, 0), 0)");
            case "cenaZakSrBrutto":
                return ("isnull(t1.stanZakupBrutto / NULLIF(t1.stanIlosc, 0), 0)");
            case "cenaZakSrNetto":
                return ("isnull(t1.stanZakupNetto / NULLIF(t1.stanIlosc, 0), 0)");
            case "Data_Dzien":
            case "Data_Rok":
            case "Data_Kwartal":
            case "Data_Miesiac":
            case "Data_Tydzien":
            case "Sklep_SklepId":
            case "Kategoria_Id":
            case "JM_Id":
            case "TypDok_Id":
                // These keys are kept in #tempIds1, so the t1 column itself is used.
                return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false));
            case "Kategoria_Nazwa":
                // Names are looked up with a correlated top-1 subquery keyed by the t1 column,
                // because #tempIds1 holds ids only.
                return " (select top 1 " + getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) + " from Kategoria where KatId = " + getJoinSQLFragmentForOrderBy("KatId") + ")";
            case "JM_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("JM_Nazwa", null, false) + " from Jm where JmId = " + getJoinSQLFragmentForOrderBy("JmId") + ")";
            case "TypDok_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) + " from DWTypDok where TypDokId = " + getJoinSQLFragmentForOrderBy("TypDokId") + ")";
            case "L1_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L1_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L1") + ")";
            case "L2_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L2_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L2") + ")";
            case "L3_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L3_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L3") + ")";
            case "L4_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L4_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L4") + ")";
            case "L5_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L5_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L5") + ")";
            case "L6_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L6_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L6") + ")";
            case "L7_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L7_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L7") + ")";
            case "L8_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L8_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L8") + ")";
            case "L9_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L9_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L9") + ")";
            case "L10_Nazwa":
                return " (select top 1 " + getFieldNameForDimensionProperty("L10_Nazwa", null, false) + " from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L10") + ")";
            case "Sklep_Numer":
                return " (select top 1 NrSklepu from Sklep where SklepId = " + getJoinSQLFragmentForOrderBy("SklepId") + ")";
            case "Sklep_OkrZamkniety":
                return " (select top 1 OkrZamkniety from Sklep where SklepId = " + getJoinSQLFragmentForOrderBy("SklepId") + ")";
            case "Grupa_Nazwa":
                // The group name comes from the value set chosen by grupowanieSklepow.
                return " (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = " + getJoinSQLFragmentForOrderBy("SklepId") + " and  W.KPWId = P.KPWId and P.KthParId = " + grupowanieSklepow + ")";
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Skrot":
            case "Sklep_Nip":
                return " (select top 1 " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("SklepId") + ")";
            case "Kontr_NIP":
            case "Kontr_Miasto":
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
                return " (select top 1 " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("KontrId") + ")";
            case "Producent_NIP":
            case "Producent_Miasto":
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
                return " (select top 1 " + getFieldNameForDimensionProperty(propertyId, null, false) + " from DWKontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("producent") + ")";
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
                return " (select top 1 " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Towar where TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ")";
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
                // Producer attributes of the goods are reached through Towar.Producent.
                return " (select top 1 " + getFieldNameForDimensionProperty(propertyId, "K", false) + " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ")";
            case "Towar_JM":
                return " (select top 1 " + getFieldNameForDimensionProperty("Towar_JM", "JM", false) + " from JM, Towar T where JM.JmId = T.JmId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ")";
            case "Towar_NazwaKat":
                return " (select top 1 " + getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) + " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ")";
            case "Towar_NazwaAsort":
                return " (select top 1 " + getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) + " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ") ";
            case "Towar_Dostawca":
                return " (select top 1 K.Nazwa from DWKontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = " + getJoinSQLFragmentForOrderBy("TowId") + ")";
        }

        return null;
    }

    /**
     * Qualifies a column with the #tempIds1 alias t1. The method is protected, so a subclass can
     * point these lookups at another alias.
     */
    protected String getJoinSQLFragmentForOrderBy(String field)
    {
        return "t1." + field;
    }

    /**
     * Numbers are written unquoted with toString. Anything else is quoted with single quotes
     * doubled, so it's becomes 'it''s'. A null becomes the quoted text 'null', not SQL NULL.
     */
    private static String toSqlLiteral(Object val)
    {
        if (val instanceof Number) {
            return val.toString();
        }
        return "'" + String.valueOf(val).replace("'", "''") + "'";
    }

    /**
     * Adds the descriptive columns for getLoadItemsSQL from each dimension's group and description
     * properties. Ids stored in the row are selected directly. Names come from correlated top-1
     * subqueries, except when two or more properties from the same table are requested; then one
     * join is added to joinQuery and the columns are read from it. Towar is joined by a comma plus
     * a condition in andQuery, and later lookups reuse its alias tw.
     */
    private void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery)
    {
        Set<String> properties = new LinkedHashSet<String>();
        Set<String> allDescProps = new HashSet<String>();
        boolean wasJoinTw = false;
        for (IHDDimensionParam dim : dimParams) {
            // Group and description properties are merged into one set, so each column is written
            // once.
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String str : props) {
                if (!allDescProps.contains(str)) {
                    allDescProps.add(str);
                }
            }
        }

        if (allDescProps.contains("Data_Dzien")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        }
        if (allDescProps.contains("Data_Rok")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        }
        if (allDescProps.contains("Data_Kwartal")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        }
        if (allDescProps.contains("Data_Miesiac")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        }
        if (allDescProps.contains("Data_Tydzien")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true));
        }
        if (allDescProps.contains("Sklep_SklepId")) {
            query.append(", ").append(this.getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true));
        }
        if (allDescProps.contains("Kategoria_Id")) {
            query.append(", ").append(getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true));
        }
        if (allDescProps.contains("JM_Id")) {
            query.append(", ").append(getFieldNameForDimensionProperty("JM_Id", mainAlias, true));
        }
        if (allDescProps.contains("TypDok_Id")) {
            query.append(", ").append(getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true));
        }

        if (allDescProps.contains("Kategoria_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false))
                    .append(" from Kategoria where KatId = ").append(mainAlias).append(".KatId) ")
                    .append(" as ").append("Kategoria_Nazwa");
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("JM_Nazwa", null, false))
                    .append(" from Jm where JmId = ").append(mainAlias).append(".JmId)")
                    .append(" as ").append("JM_Nazwa");
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("TypDok_Nazwa", null, false))
                    .append(" from DWTypDok where TypDokId = ").append(mainAlias).append(".TypDokId)")
                    .append(" as ").append("TypDok_Nazwa");
        }

        // Asking for a deeper level id also selects every level above it, so L3_Id gives L1_Id,
        // L2_Id and L3_Id.
        int maxLId = -1;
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
                query.append(", ").append(mainAlias).append(".L").append(i).append(" as ").append("L").append(i).append("_Id");
            }
        }
        maxLId = -1;
        if (allDescProps.contains("L10_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L10_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L10)")
                    .append(" as ").append("L10_Nazwa");
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L9_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L9)")
                    .append(" as ").append("L9_Nazwa");
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L8_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L8)")
                    .append(" as ").append("L8_Nazwa");
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L7_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L7)")
                    .append(" as ").append("L7_Nazwa");
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L6_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L6)")
                    .append(" as ").append("L6_Nazwa");
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L5_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L5)")
                    .append(" as ").append("L5_Nazwa");
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L4_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L4)")
                    .append(" as ").append("L4_Nazwa");
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L3_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L3)")
                    .append(" as ").append("L3_Nazwa");
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L2_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L2)")
                    .append(" as ").append("L2_Nazwa");
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty("L1_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L1)")
                    .append(" as ").append("L1_Nazwa");
        }

        if (allDescProps.contains("Sklep_Numer")) {
            query.append(", ")
                    .append("(select top 1 NrSklepu from Sklep where SklepId = ").append(mainAlias).append(".SklepId)")
                    .append(" as ").append("Sklep_Numer");
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(", ")
                    .append("(select top 1 OkrZamkniety from Sklep where SklepId = ").append(mainAlias).append(".SklepId)")
                    .append(" as ").append("Sklep_OkrZamkniety");
        }
        if (allDescProps.contains("Grupa_Nazwa")) {
            query.append(", ")
                    .append("(select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ").append(mainAlias).append(".SklepId")
                    .append(" and  W.KPWId = P.KPWId and P.KthParId = ").append(grupowanieSklepow).append(")")
                    .append(" as ").append("Grupa_Nazwa");
        }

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
        // A single shop property is fetched by subquery, while two or more share one left join to
        // Kontrahent aliased sk_kt.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false))
                    .append(" from Kontrahent where KontrId = ").append(mainAlias).append(".SklepId)")
                    .append(" as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "sk_kt", true));
            }
            joinQuery.append(" left outer join Kontrahent sk_kt on sk_kt.KontrId = ").append(mainAlias).append(".SklepId");
        }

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
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false))
                    .append(" from DWKontrahent where KontrId = ").append(mainAlias).append(".KontrId)")
                    .append(" as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ").append(mainAlias).append(".KontrId");
        }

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
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false))
                    .append(" from DWKontrahent where KontrId = ").append(mainAlias).append(".Producent)")
                    .append(" as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ").append(mainAlias).append(".Producent");
        }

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
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false))
                    .append(" from Towar where TowId = ").append(mainAlias).append(".TowId)")
                    .append(" as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw", true));
            }
            // Towar is added as a comma join constrained through andQuery. A row whose TowId has
            // no Towar match, or that has no #tempIds1 data, is left out of the page.
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");
            wasJoinTw = true;
        }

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
            query.append(", ")
                    .append("(select top 1 ").append(getFieldNameForDimensionProperty(propId, "K", false))
                    .append(" from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ").append(mainAlias).append(".TowId)")
                    .append(" as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // Producer details of the goods need tw, so it is joined here if the goods columns did
            // not already join it.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }

        // With tw joined, the unit lookup keys off tw.JmId; otherwise the subquery goes through
        // Towar itself.
        if (allDescProps.contains("Towar_JM")) {
            if (wasJoinTw) {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_JM", null, false))
                        .append(" from JM where JmId = tw.JmId)")
                        .append(" as ").append("Towar_JM");
            } else {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_JM", "JM", false))
                        .append(" from JM, Towar T where JM.JmId = T.JmId and T.TowId = ").append(mainAlias).append(".TowId)")
                        .append(" as ").append("Towar_JM");
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            if (wasJoinTw) {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_NazwaKat", null, false))
                        .append(" from Kategoria where KatId = tw.KatId)")
                        .append(" as ").append("Towar_NazwaKat");
            } else {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false))
                        .append(" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ").append(mainAlias).append(".TowId)")
                        .append(" as ").append("Towar_NazwaKat");
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw) {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false))
                        .append(" from Asort where AsId = tw.AsId)")
                        .append(" as ").append("Towar_NazwaAsort");
            } else {
                query.append(", ")
                        .append("(select top 1 ").append(getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false))
                        .append(" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ").append(mainAlias).append(".TowId)")
                        .append(" as ").append("Towar_NazwaAsort");
            }
        }

        // The supplier name comes through Dostawca. top 1 without ORDER BY picks one supplier when
        // several exist, and which one is not defined.
        if (allDescProps.contains("Towar_Dostawca")) {
            query.append(", ")
                    .append("(select top 1 K.Nazwa from DWKontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ").append(mainAlias).append(".TowId)")
                    .append(" as ").append("Towar_Dostawca");
        }
    }
}
