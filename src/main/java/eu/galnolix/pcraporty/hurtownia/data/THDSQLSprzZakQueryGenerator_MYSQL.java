package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import java.util.Date;
import java.util.Iterator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Klasa THDSQLSprzZakQueryGenerator_MYSQL implementuje interfejs IHDSQLQueryGenerator i 
 * jest odpowiedzialna za poprawne skonstruowanie stringu z SQL (MySQL) którego 
 * wykonanie zwróci pożądane dane.
 */
@SuppressWarnings("SqlNoDataSourceInspection")
class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    
    // mapowanie identyfikatorów miar na pola zapytania, z których są wyliczane
    
    public final static Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap( new HashMap<String, Set<String>>(){
    {
        // Each key is a measure id as it arrives in the parameters, and each value is the set of
        // raw columns that must be summed into tempIds for that measure. Derived measures list
        // every input they need, so the ratio or difference can be formed later from the sums. For
        // example, cenaZakNetto needs zakupNetto and zakupIlosc: a group with zakupNetto 200 and
        // zakupIlosc 8 gives an average price of 25 in the ORDER BY and HAVING expressions. Basket
        // measures such as iloscKoszykow have no entry here; their columns come from
        // isIloscKoszykow instead.
        put( "cenaZakNetto",          new HashSet<String>(){ { add("zakupNetto"); add("zakupIlosc"); } } );
        put( "cenaZakBrutto",         new HashSet<String>(){ { add("zakupBrutto"); add("zakupIlosc"); } } );
        put( "zakupIlosc",            new HashSet<String>(){ { add("zakupIlosc"); } } );
        put( "zakupNetto",            new HashSet<String>(){ { add("zakupNetto"); } } );
        // Tax is not stored as a column. It is formed as brutto minus netto in the HAVING and sort
        // expressions, so both columns must be loaded. sprzedazPodatek and rabatPodatek below
        // follow the same pattern.
        put( "zakupPodatek",          new HashSet<String>(){ { add("zakupNetto"); add("zakupBrutto"); } } );
        put( "zakupBrutto",           new HashSet<String>(){ { add("zakupBrutto"); } } );
        // Purchase margin is computed as zakupWCenSprzedNetto minus zakupNetto, so the purchase
        // value at selling prices must be loaded next to the plain purchase value.
        put( "marzaZakNetto",         new HashSet<String>(){ { add("zakupNetto"); add("zakupWCenSprzedNetto"); } } );
        put( "marzaZakBrutto",        new HashSet<String>(){ { add("zakupBrutto"); add("zakupWCenSprzedBrutto"); } } );
        put( "zakupWCenSprzedNetto",  new HashSet<String>(){ { add("zakupWCenSprzedNetto"); } } );
        put( "zakupWCenSprzedBrutto", new HashSet<String>(){ { add("zakupWCenSprzedBrutto"); } } );

        put( "cenaSprzedNetto",          new HashSet<String>(){ { add("sprzedNetto"); add("sprzedIlosc"); } } );
        put( "cenaSprzedBrutto",         new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedIlosc"); } } );
        put( "sprzedWCenZakNetto",    new HashSet<String>(){ { add("sprzedWCenZakNetto"); } } );
        put( "sprzedWCenZakBrutto",   new HashSet<String>(){ { add("sprzedWCenZakBrutto"); } } );
        put( "sprzedazNetto",            new HashSet<String>(){ { add("sprzedNetto"); } } );
        put( "sprzedazPodatek",          new HashSet<String>(){ { add("sprzedNetto"); add("sprzedBrutto"); } } );
        put( "sprzedazBrutto",           new HashSet<String>(){ { add("sprzedBrutto"); } } );
        put( "sprzedazIlosc",            new HashSet<String>(){ { add("sprzedIlosc"); } } );
        put( "marzaSprzedNetto",      new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaSprzedBrutto",     new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );
        put( "rabatNetto",            new HashSet<String>(){ { add("rabatNetto"); } } );
        put( "rabatPodatek",          new HashSet<String>(){ { add("rabatNetto"); add("rabatBrutto"); } } );
        put( "rabatBrutto",           new HashSet<String>(){ { add("rabatBrutto"); } } );
        // The four percentage margins share the same two columns and differ only in the divisor
        // used later. With sprzedNetto 120 and sprzedWCenZakNetto 100, marzaProcOdStuNetto gives
        // 20 / 100 = 0.2. marzaProcWStuNetto gives 20 / 120, about 0.167.
        put( "marzaProcOdStuNetto",   new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaProcOdStuBrutto",  new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );
        put( "marzaProcWStuNetto",    new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaProcWStuBrutto",   new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );

// zakup:        
        put( "cenaZakNetto_2", new HashSet<String>(){ { add("zakupNetto"); add("zakupIlosc"); } } );
        put( "cenaZakBrutto_2", new HashSet<String>(){ { add("zakupBrutto"); add("zakupIlosc"); } } );
        put( "zakupIlosc_2", new HashSet<String>(){ { add("zakupIlosc"); } } );
        put( "zakupNetto_2", new HashSet<String>(){ { add("zakupNetto"); } } );
        put( "zakupPodatek_2", new HashSet<String>(){ { add("zakupNetto"); add("zakupBrutto"); } } );
        put( "zakupBrutto_2", new HashSet<String>(){ { add("zakupBrutto"); } } );
        put( "marzaZakNetto_2", new HashSet<String>(){ { add("zakupNetto"); add("zakupWCenSprzedNetto"); } } );
        put( "marzaZakBrutto_2", new HashSet<String>(){ { add("zakupBrutto"); add("zakupWCenSprzedBrutto"); } } );
        put( "zakupWCenSprzedNetto_2", new HashSet<String>(){ { add("zakupWCenSprzedNetto"); } } );
        put( "zakupWCenSprzedBrutto_2", new HashSet<String>(){ { add("zakupWCenSprzedBrutto"); } } );
// sprzedaz: 
        put( "cenaSprzedNetto_2", new HashSet<String>(){ { add("sprzedNetto"); add("sprzedIlosc"); } } );
        put( "cenaSprzedBrutto_2", new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedIlosc"); } } );
        put( "sprzedWCenZakNetto_2", new HashSet<String>(){ { add("sprzedWCenZakNetto"); } } );
        put( "sprzedWCenZakBrutto_2", new HashSet<String>(){ { add("sprzedWCenZakBrutto"); } } );
        put( "sprzedazNetto_2", new HashSet<String>(){ { add("sprzedNetto"); } } );
        put( "sprzedazPodatek_2", new HashSet<String>(){ { add("sprzedNetto"); add("sprzedBrutto"); } } );
        put( "sprzedazBrutto_2", new HashSet<String>(){ { add("sprzedBrutto"); } } );
        put( "sprzedazIlosc_2", new HashSet<String>(){ { add("sprzedIlosc"); } } );
        put( "marzaSprzedNetto_2", new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaSprzedBrutto_2", new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );
        put( "rabatNetto_2", new HashSet<String>(){ { add("rabatNetto"); } } );
        put( "rabatPodatek_2", new HashSet<String>(){ { add("rabatNetto"); add("rabatBrutto"); } } );
        put( "rabatBrutto_2", new HashSet<String>(){ { add("rabatBrutto"); } } );
        put( "marzaProcOdStuNetto_2", new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaProcOdStuBrutto_2", new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );
        put( "marzaProcWStuNetto_2", new HashSet<String>(){ { add("sprzedNetto"); add("sprzedWCenZakNetto"); } } );
        put( "marzaProcWStuBrutto_2", new HashSet<String>(){ { add("sprzedBrutto"); add("sprzedWCenZakBrutto"); } } );

// stan magazynu
        put( "stanIlosc", new HashSet<String>(){ { add("stanIlosc"); } } );
        put( "stanWartCZakNetto", new HashSet<String>(){ { add("stanZakupNetto"); } } );
        put( "stanWartCZakBrutto", new HashSet<String>(){ { add("stanZakupBrutto"); } } );
        put( "stanWartCSprzedNetto", new HashSet<String>(){ { add("stanSprzedNetto"); } } );
        put( "stanWartCSprzedBrutto", new HashSet<String>(){ { add("stanSprzedBrutto"); } } );
        put( "stanIlosc_2", new HashSet<String>(){ { add("stanIlosc"); } } );
        put( "stanWartCZakNetto_2", new HashSet<String>(){ { add("stanZakupNetto"); } }  );
        put( "stanWartCZakBrutto_2", new HashSet<String>(){ { add("stanZakupBrutto"); } } );
        put( "stanWartCSprzedNetto_2", new HashSet<String>(){ { add("stanSprzedNetto"); } } );
        put( "stanWartCSprzedBrutto_2", new HashSet<String>(){ { add("stanSprzedBrutto"); } } );

    }
} );
    
    /**
     * Copied from the parameters in setNewParams. Both join builders skip this name while walking
     * the used tables. getTableNameForDimension returns it for dimensions whose key column sits on
     * the main row.
     */
    protected String mainTableName;
    /**
     * Null until setNewParams runs. Nearly every builder dereferences it, so no query method can
     * be used before that call.
     */
    protected IHDInputParams params = null;
    /**
     * Id of the store-grouping parameter. It is concatenated unquoted into the KthParId conditions
     * of the joins, the description columns and the group-name sort expression.
     */
    protected String grupowanieSklepow;
    /**
     * User id for the rights restrictions. When it is null, the CennikUprAsort and CennikUprSklep
     * subselects are left out entirely. Otherwise its intValue is written into them.
     */
    protected Long uzId;
    /**
     * Stock measures only, filled by splitMeasures. getAdditionalQuery returns null when this list
     * is empty, and the load query writes NULL placeholders for its columns.
     */
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;
    /**
     * Period-1 sales, purchase and basket measures. Ids containing _2, _ZmWart or _ZmProc never
     * land here. The load query sums these columns, the HAVING test uses them, and isIloscKoszykow
     * scans this list.
     */
    Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

    /**
     * Leaves every field null, so setNewParams has to be called before any statement is built.
     */
    public THDSQLSprzZakQueryGenerator_MYSQL() {
    }

    @Override
    public void setNewParams(IHDInputParams param, Long uzId, String grupowanie, int dodatkowyParam) {
        this.params = param;
        this.mainTableName = param.getMainTableName();
        this.uzId = uzId;
        this.grupowanieSklepow = grupowanie;

        // Both lists are created on first use and cleared on later calls. A second report built
        // with the same instance therefore does not inherit measures from earlier parameters.
        if (stanMeasures == null) {
            stanMeasures = new LinkedList<>();
        } else {
            stanMeasures.clear();
        }

        if (spZakMeasures == null) {
            spZakMeasures = new LinkedList<>();
        } else {
            spZakMeasures.clear();
        }

        // Measures are split in parameter order. The INSERT names its columns explicitly, so this
        // order need not match the column order of the CREATE TABLE.
        for (IHDInputParams.IHDMeasureParam m : param.getMeasures()) {
            splitMeasures(m, stanMeasures, spZakMeasures);
        }
    }

    private static void splitMeasures(IHDInputParams.IHDMeasureParam m, Collection<IHDInputParams.IHDMeasureParam> stanMeasures, Collection<IHDInputParams.IHDMeasureParam> spZakMeasures) {
        // Stock ids of both periods go to stanMeasures. Any other id goes to spZakMeasures unless
        // it contains _2, _ZmWart or _ZmProc; such ids are dropped from both lists. Period-2
        // columns share the period-1 names and are loaded by the same list. Change measures such
        // as sprzedazNetto_ZmWart are only computed in getOrderBySQLFragmentForProperty from the
        // two periods. Duplicates are rejected with contains, which relies on the measure type's
        // equals.
        switch (m.getPropertyId()) {
            case "stanIlosc":
            case "stanWartCZakNetto":
            case "stanWartCZakBrutto":
            case "stanWartCSprzedNetto":
            case "stanWartCSprzedBrutto":
            case "stanIlosc_2":
            case "stanWartCZakNetto_2":
            case "stanWartCZakBrutto_2":
            case "stanWartCSprzedNetto_2":
            case "stanWartCSprzedBrutto_2":
                if (!stanMeasures.contains(m)) {
                    stanMeasures.add(m);
                }
                break;

            default:
                if (!m.getPropertyId().contains("_2") && (!m.getPropertyId().contains("_ZmWart")) && (!m.getPropertyId().contains("_ZmProc"))) {
                    if (!spZakMeasures.contains(m)) {
                        spZakMeasures.add(m);
                    }
                }
        }
    }

    @Override
    public String getDropTempTables() {
        // Returns one string holding several DROP statements. IF EXISTS lets each drop run even
        // when its table was never created. That happens to the filter side tables, which
        // createTempTablesForFiltersIfNeeded makes only for lists longer than 256 values.
        TStringBuilder query = new TStringBuilder();
        query.append(" DROP table IF EXISTS ", "tempSort", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds1", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds2", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds3", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempTowId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempAsId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempProdId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempKontrId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempDostId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempSklepId", "\r\r");
        return query.toString();
    }

    @Override
    public String getLoadDataQuery(int posSort) {
        // tablesUsed is shared by the basket subqueries and the outer FROM. It is cleared after
        // each subquery so the outer appendLDFrom starts from an empty set.
        Set<String> tablesUsed = new LinkedHashSet<>();
        TStringBuilder query = new TStringBuilder();
        // The INSERT names its columns, and both halves must list them in the same order:
        // dimensions, then measure columns from appendLDMeasureColumns, then the three basket
        // columns. The SELECT side mirrors this with appendLDSelectValuesDimensions,
        // appendLDSelectValuesMeasures and the basket block below.
        query.append(" INSERT INTO ", "tempIds", posSort, " (RowNumber, ");
        // Bare column names, without aliases or coalesce, because these are the target columns of
        // the tempIds table.
        appendLDSelectValuesDimensions(query, posSort, false, true, false);
        appendLDMeasureColumns(query, spZakMeasures, stanMeasures);
        if (isIloscKoszykow()) {
            query.append(", iloscKoszykow, KoszykNetto, KoszykBrutto");
        }
        query.append(") \n");
        // The first selected dimension, taken as a single field, orders the row numbering. With no
        // dimensions the fallback is the main row's dataId.
        String order = getFirstOrderByFromDimension(false);
        // Subtracting 1 starts the numbering at 0, so three groups get RowNumber 0, 1 and 2.
        // getLoadZerosDataQuery continues from the highest RowNumber, and tempSort points at rows
        // by these numbers.
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ", order, " asc) -1 RowNumber, \n");
        // The same dimensions again, now with table aliases. Dimension 8 is wrapped in
        // coalesce(..., 0), so a missing value is stored as 0; appendLZJoins later compares it
        // through the same coalesce.
        appendLDSelectValuesDimensions(query, posSort, false, false, true);
        // Sums of the sales and purchase columns, followed by NULL placeholders for the stock
        // columns. The placeholders keep the SELECT column count equal to the INSERT list;
        // getAdditionalQuery writes the stock values later.
        appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);
        // ilość koszyków wyliczana tylko wtedy, gdy żaden z wymiarów jej nie wyklucza
                if (isIloscKoszykow()) {
                    // Selecting any dimension with id 4, 5, 6, 7, 8 or 10 turns the basket figures
                    // off. That leaves dimensions 1, 2 and 3, which are exactly the ones
                    // appendLDIloscKoszykow can correlate between the outer row and the subquery.
                    Boolean isAvaliable        = true;
                    LinkedList<IHDInputParams.IHDDimensionParam> dimensions =  params.getDimensions();
                    for (IHDInputParams.IHDDimensionParam dim : dimensions)
                    {
                        switch (dim.getDimensionId()) {
                            case 5:
                                isAvaliable =false;
                            break;
                            case 10:
                                isAvaliable =false;
                            break;
                            case 7:
                                isAvaliable = false;
                            break;
                            case 8:
                                isAvaliable = false;
                            break;
                            case 4:
                                isAvaliable = false;
                            break;
                            case 6:
                                isAvaliable = false;
                            break;
                        }
                    }
                    if (isAvaliable)
                    {
                        // Each basket column is a correlated scalar subquery. getBasketData writes
                        // its FROM, WHERE and correlation, then closes it with ') as name'.
                        query.append(", (SELECT sum(dwip.ilosc) ");
                        getBasketData(query,"iloscKoszykow",tablesUsed, posSort);
                        // getBasketData adds the subquery's tables to tablesUsed. Without this
                        // clear, appendLDFrom below would treat those dimension tables as already
                        // present and leave them out of the outer FROM.
                        tablesUsed.clear();
                        query.append(", (SELECT sum(main2.sprzedNetto) as KoszykNetto ");
                        getBasketData(query,"KoszykNetto",tablesUsed, posSort);
                        tablesUsed.clear();
                        query.append(", (SELECT sum(main2.sprzedBrutto) as KoszykBrutto ");
                        getBasketData(query,"KoszykBrutto",tablesUsed, posSort);
                        tablesUsed.clear();
                    }
                    else
                    {
                        // Zero constants keep the three basket columns in the SELECT, so it still
                        // matches the column list written at the top.
                        query.append(", (SELECT 0) as iloscKoszykow ");
                        query.append(", (SELECT 0) as KoszykNetto ");
                        query.append(", (SELECT 0) as KoszykBrutto ");
                    }
                }
        
        // Fills tablesUsed, which appendLDJoins reads next, so this call has to come first.
        appendLDFrom(query, tablesUsed, false);
        query.append(" WHERE \n");
        // appendLDJoins opens the WHERE with main.Aktywny <> 0. That gives the filter conditions
        // below, each starting with AND, a predicate to attach to.
        appendLDJoins(query, tablesUsed);
        appendLDDimensionFilters(query, posSort, false);
        appendLDGroupBy(query, false);
        // The HAVING clause tests only sales and purchase measures, because the stock columns are
        // still NULL at this stage.
        if (!params.areZerosVisible()) {
            appendLDHavingNonZeros(query, spZakMeasures);
        }
        return query.toString();
    }
    
        
    public void getBasketData(TStringBuilder query,String field,Set<String> tablesUsed, int posSort)
    {
        // Both variants write their join and filter text into a separate builder and then rename
        // aliases by plain text replacement. This lets the ordinary fragment builders serve the
        // subquery without clashing with the outer query's aliases.
        TStringBuilder queryTmp = new TStringBuilder();
        // ilość koszyków liczona z DWIloscParag, sumy koszyka z tabeli głównej
        // pod aliasami main2 i dt2, oba z filtrami wymiarów
        if (field.equals("iloscKoszykow"))
        {
            // Basket-count variant: counts come from DWIloscParag under the alias dwip, joined to
            // DWData as dt2. WHERE 1=1 lets every following condition start with AND.
            query.append("FROM DWIloscParag dwip JOIN DWData dt2 ON dwip.dataId = dt2.dataId WHERE 1=1 ");
            // Only date and store filters are written, under the main alias. Then every occurrence
            // of the text main is replaced by dwip.
            appendLDDimensionFiltersForBasketCount(queryTmp, posSort, false);
            query.append(queryTmp.toString().replaceAll("main", "dwip"));
            TStringBuilder queryTmp2 = new TStringBuilder();
            // Correlation text has the form X.col = X2.col. For example, main.dataId =
            // main2.dataId becomes main.dataId = dwip.dataId once main2 is replaced by dwip, and
            // dt.RokMies = dt2.RokMies stays as it is. Either way the count is tied to the outer
            // row.
            appendLDIloscKoszykow(queryTmp2, false);
            query.append(queryTmp2.toString().replaceAll("main2", "dwip"));
        }
        else
        {    
            
            // Basket-value variant: the main table is opened again as main2, and the dimension and
            // filter tables get a 2 suffix on their aliases. Their names go into tablesUsed for
            // the join builder.
            appendSubLDFrom(query, tablesUsed, false);
            query.append(" WHERE \n ");
            // Joins and filters are written with the normal aliases and then renamed: main becomes
            // main2 and dt becomes dt2. For example, main.DataId = dt.DataId becomes main2.DataId
            // = dt2.DataId inside the subquery.
            appendLDJoins(queryTmp, tablesUsed);
            appendLDDimensionFilters(queryTmp, posSort, false);
            query.append(queryTmp.toString().replaceAll("main", "main2").replaceAll("dt", "dt2"));
            // Correlates the outer aliases with the suffixed inner ones for dimensions 1, 2 and 3.
            // The other dimensions are excluded before this point by the availability check in
            // getLoadDataQuery.
            appendLDIloscKoszykow(query, false);
        }
        // Closes the parenthesis opened by the caller's '(SELECT sum(...' and names the result
        // column.
        query.append(" ) as ", field, "\n");
    }



    /**
     * Appends the date and shop conditions from the dimension filters, each starting with AND, for
     * one period (1 or 2). Filters are read in order and any one whose property id contains
     * neither "Data" nor "Sklep" is skipped. When forZeros is true, a filter is used
     * only if its dimension is among the selected ones.
     */
    protected void appendLDDimensionFiltersForBasketCount(TStringBuilder query, int period,boolean forZeros) {
        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Object val = null;
        boolean isFilterSklepWithIds = false;
        // append filters from dimensions (if defined and supported)
        for (IHDInputParams.IHDFilter filter : dFilters) {
            // Filters on other dimensions are ignored here, so basket counts react only to date
            // and store choices.
            if (!filter.getPropertyId().contains("Data") && !filter.getPropertyId().contains("Sklep"))
                continue;

            // filtr daty innego okresu - pomijany
            if (((filter.getPropertyId().equals("Data_Dzien") ||
                    filter.getPropertyId().equals("Data_Kwartal") ||
                    filter.getPropertyId().equals("Data_Miesiac") ||
                    filter.getPropertyId().equals("Data_Rok") ||
                    filter.getPropertyId().equals("Data_Tydzien")) && period == 2) ||
                    ((filter.getPropertyId().equals("Data_Dzien_2") ||
                            filter.getPropertyId().equals("Data_Kwartal_2") ||
                            filter.getPropertyId().equals("Data_Miesiac_2") ||
                            filter.getPropertyId().equals("Data_Rok_2") ||
                            filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1)) {
                continue;
            }

            // getBasketData passes forZeros false, so every remaining filter is written. With
            // true, only filters on selected dimensions would be written.
            if (!forZeros || dimensionsContains(this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) {
                query.append(" AND ");
                // uproszczony filtr - np. zawsze >= zadana_data
                if (isActiveFilterAppendConditionToQuery(filter, query,forZeros))
                    continue;

                // Column with alias for the filter's dimension and granularity, as one field.
                // Data_Miesiac, for example, resolves to dt.RokMies.
                query.append(
                        getFieldNameWithAliasForDimension(
                                this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),
                                this.getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros),
                        " ");
                query.append(filter.getOperator(), " ");
                values = filter.getValues();
                switch (filter.getOperator()) {

                    case EQUAL:
                    case NOT_EQUAL:
                    case GREATER:
                    case GREATER_OR_EQUAL:
                    case LESS:
                    case LESS_OR_EQUAL:
                        // Because of the break after the first pass, only the first value is
                        // written, even when the filter carries several.
                        for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                            val = iterator.next();
                            switch (filter.getPropertyId()) {
                                case "Data_Dzien":
                                case "Data_Rok":
                                case "Data_Kwartal":
                                case "Data_Miesiac":
                                case "Data_Tydzien":
                                case "Data_Dzien_2":
                                case "Data_Rok_2":
                                case "Data_Kwartal_2":
                                case "Data_Miesiac_2":
                                case "Data_Tydzien_2":
                                    if (val instanceof Date) {
                                        // A Date becomes the YYYYMMDD number used by the date key
                                        // columns; other values become literals.
                                        query.append(Long.valueOf(DateUtil.dateInYYYYMMDD((Date) val)));
                                        break;
                                    } else {
                                        query.append(toSqlLiteral(val));
                                    }
                                    break;
                                default:
                                    query.append(toSqlLiteral(val), " ");
                            }
                            break;
                        }
                        break;
                    case LIKE:
                        for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                            val = iterator.next();
                            // Backslashes and single quotes in the first value are doubled before
                            // it is wrapped in quotes.
                            query.append("'", val.toString().replace("\\", "\\\\").replace("'", "''"), "' ");
                            break;
                        }
                        break;
                    case IN:
                    case NOT_IN:
                        query.append("(");
                        // duza liczba wartosci - podzapytanie do tabeli tymczasowej
                        if (values.size() > 256) {
                            // With more than 256 values, the list is read from the side table
                            // filled by createTempTablesForFiltersIfNeeded instead of being
                            // written inline.
                            query.append("select Id from #",
                                    getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                        } else {
                            boolean first = true;
                            for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                                val = iterator.next();
                                if (!first)
                                    query.append(", ");
                                query.append(toSqlLiteral(val));
                                first = false;
                            }
                        }
                        query.append(")");
                        break;
                    default:
                        break;
                }
                query.append("\n");
                // sprawdzenie, czy aktywny jest filtr sklepu (dla sprzedazy)
                if (this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 &&
                        this.getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
                        values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) ||
                        filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                    // An IN or EQUAL filter with values on a store property of group option 1
                    // counts as an explicit store choice. It suppresses the rights restriction
                    // below.
                    isFilterSklepWithIds = true;
                }
            }
        }

        // bez filtra sklepu - ograniczenie do sklepow, do ktorych uzytkownik ma uprawnienia
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && this.uzId != null) {
            // With no such choice and a user id set, rows are limited to stores the user holds
            // rights to in CennikUprSklep.
            query.append(" AND ");
            if (forZeros)
                query.append(getAliasForTable("Sklep"));
            else
                query.append("main");
            query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", this.uzId.intValue(), ")\n");
        }
    }

    /**
     * Generuje polecenie SQL uzupelniajace tabele z ID dla danego okresu <b>period</b>
     * kombinacjami, które nie występują w źródle danych
     *
     * @param period
     * @return Tekst zapytania SQL do uzupelnienia tabeli z ID
     */
    @Override
    public String getLoadZerosDataQuery(int period) {
        TStringBuilder query = new TStringBuilder();
        Set<String> tablesUsed = new LinkedHashSet<String>();

        // Only RowNumber and dimension columns are inserted, so each added combination carries
        // NULL measures.
        query.append("INSERT INTO ", "tempIds", period, " (RowNumber, \n");
        // pola
        appendLDSelectValuesDimensions(query, period, true, true, false);    // bez aliasow
        query.append(") \n");
        // Numbering continues after the rows already loaded, and the coalesce with -1 makes an
        // empty table start at 0. If the highest RowNumber is 41, the new rows get 42, 43 and so
        // on.
        query.append(" select (ROW_NUMBER() over (order by ", getFirstOrderByFromDimension(true),
                ") + coalesce((select max(RowNumber) from ", "tempIds", period, "), -1)),");
        // wartosci z kolejnych parametrow
        appendLDSelectValuesDimensions(query, period, true, false, true);    // z aliasami
        // źródło danych
        appendLDFrom(query, tablesUsed, true);
        // klucze glówne - tak, by nie wygenerowac par, które juz istnieją w tempIds
        query.append("where not exists (select * from ", "tempIds", period, " where ");
        // The FROM above has no main table in zeros mode, only the dimension tables, so the source
        // is their cross product. This NOT EXISTS compares the tempIds columns with the dimension
        // aliases and skips every combination already loaded.
        appendLZJoins(query, period);
        query.append(")\n");


        // warunki dla filtrów przekazanych przy wywołaniu
        appendLDDimensionFilters(query, period, true);

        // The filters written just above are limited to selected dimensions, because other
        // dimensions' tables are absent from the FROM. Grouping collapses repeats from the cross
        // product: a month grouping over DWData, for example, would otherwise give one row per
        // day.
        appendLDGroupBy(query, true);
        return query.toString();
    }

    /**
     * Generuje polecenie SQL uzupelniajace tabele tempIds<b>period</b> o miary stanu.
     *
     * @param period - 1 lub 2 w zaleznosci od grupy wierszy
     * @return tekst zapytania SQL albo <b>null</b>, gdy nie ma miar stanu lub wybrane wymiary na to nie pozwalają
     * */
    @Override
    public String getAdditionalQuery(int period) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        // No stock measures means no update statement.
        if (stanMeasures.size() == 0)
            return null;
        // Any of the dimension ids 1, 2, 6, 7 or 10 blocks the stock update. The stock columns
        // then keep the NULL written by the load query.
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            switch (dim.getDimensionId()) {
                case 1:
                case 2:
                case 6:
                case 7:
                case 10:
                    return null;
            }
        }
        TStringBuilder query = new TStringBuilder();
        appendLDUpdateTempTableForStanMeasures(period, query);
        return query.toString();
    }

    /**
     * Generuje polecenie SQL tworzące i wypełniające tabelę tempSort
     */
    @Override
    public String getRefreshTableSortQuery() {

        TStringBuilder query = new TStringBuilder();
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        Set<String> dimFields = new LinkedHashSet<String>();
        boolean firstCondition, firstValue;
        Collection<Object> values = null;
        Object val = null;
        String valueFragment = "";
        // Two periods exist only when some dimension filter is on a _2 date property.
        boolean twoPeriods = isTwoPeriods(params);
        int unionPos = -1;

        Collection<IHDInputParams.IHDFilter> additionalFilters = params.getAdditionalFilters();

        // zbudowanie tabeli pomocniczej
        query.append(" DROP table IF EXISTS ", "tempSort", "; \n");
        query.append("create table ", "tempSort", " ( \r\n");
        // ItemNumber is assigned in insertion order and is the key that getLoadItemsSQL pages by.
        // RowNumber1 and RowNumber2 point at tempIds1 and tempIds2 rows, and either one can be
        // NULL.
        query.append("  ItemNumber int AUTO_INCREMENT,\r\n");
        query.append("  RowNumber1 int null,\r\n");
        query.append("  RowNumber2 int null,\r\n");
        // Dimension columns are needed only when two periods are merged. A row may then exist in
        // tempIds2 alone, and its dimension values must be kept here.
        if (twoPeriods)
            for (IHDInputParams.IHDDimensionParam dim : dimensions) {
                // Dimension 5 becomes one column per level; for example, group option 3 gives l1,
                // l2 and l3.
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) {
                        query.append("l", i, " ", getFieldTypeForDimension(dim.getDimensionId(),
                                dim.getGroupOption()), " null,\r\n");
                        dimFields.add("l" + i);
                    }
                    continue;
                }

                String field = getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false);
                dimFields.add(field);
                query.append(field, " ",
                        getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()),
                        " null,\r\n");
            }

        query.append("   PRIMARY KEY (\r\n");
        query.append("\t  ItemNumber ASC)); \r\n\r\n");

        // wypelnienie tabeli
        if (twoPeriods) {
            // The two periods are merged as a full outer join, written as LEFT JOIN UNION RIGHT
            // JOIN and matched on every dimension column. UNION drops the duplicate copies of rows
            // that match in both halves.
            query.append("insert into ", "tempSort", " (RowNumber1, RowNumber2");
            for (String field : dimFields)
                query.append(", ", field);
            query.append(") \r\n");

            // zapytanie dla left outer join
            query.append("select t1.RowNumber, t2.RowNumber");
            // COALESCE takes each dimension value from whichever period's row exists.
            for (String field : dimFields)
                query.append(", COALESCE(t1.", field, ", t2.", field, ")");

            query.append("\r\n");
            // tabele i warunki polaczenia
            query.append("from ", "tempIds1", " t1 left outer join ", "tempIds2", " t2 on (");
            boolean firstJoin = true;
            for (String field : dimFields) {
                if (!firstJoin)
                    query.append(" and ");
                query.append("t1.", field, " = t2.", field);
                firstJoin = false;
            }
            query.append(")\r\n");

            // Position just before UNION, remembered so the filter text can be placed after the
            // first select as well as at the end.
            unionPos = query.toString().length();
            query.append("UNION \r\n");

            // zapytanie dla right outer join
            query.append("select t1.RowNumber, t2.RowNumber");
            for (String field : dimFields)
                query.append(", COALESCE(t1.", field, ", t2.", field, ")");

            query.append("\r\n");
            // tabele i warunki polaczenia
            query.append("from ", "tempIds1", " t1 RIGHT outer join ", "tempIds2", " t2 on (");
            firstJoin = true;
            for (String field : dimFields) {
                if (!firstJoin)
                    query.append(" and ");
                query.append("t1.", field, " = t2.", field);
                firstJoin = false;
            }
            query.append(")\r\n");
        } else {
            // With one period, tempSort gets one row per tempIds1 row and needs no dimension
            // columns.
            query.append("insert into ", "tempSort", " (RowNumber1) select RowNumber from ", "tempIds1", " t1 \r\n");

        }


        // dodanie warunków
        int whereStart = query.toString().length();
        // Everything appended from here on is WHERE text, which may be copied into the first half
        // of the UNION.
        firstCondition = true;
        firstValue = true;
        for (IHDInputParams.IHDFilter filter : additionalFilters) {
            // Additional filters are expressed over t1 and t2 through the same fragments used for
            // sorting. A property with no fragment gets no condition at all.
            valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId(), twoPeriods);
            values = null;
            if (TObjectUtil.nullOrEmpty(valueFragment))
                continue;
            if (firstCondition) {
                query.append(" WHERE ");
                firstCondition = false;
            } else {
                query.append(" AND ");
            }

            values = filter.getValues();

            switch (filter.getOperator()) {
                // These operators take no value, so only the expression and the operator's text
                // are written.
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    break;
                case EQUAL:

                    // Each value gets its own comparison, and the comparisons are joined with OR;
                    // values 5 and 7 give ((expr) op 5 OR (expr) op 7).
                    query.append(" (");
                    firstValue = true;
                    for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                        val = iterator.next();
                        if (!firstValue)
                            query.append(" OR ");
                        firstValue = false;
                        query.append(" (", valueFragment, ") ");
                        query.append(filter.getOperator().toString(), " ");
                        query.append(toSqlLiteral(val), " ");
                    }
                    query.append(" )");

                    break;

                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    // Ordering and inequality operators use the first value only.
                    Iterator iterator = values.iterator();
                    if (iterator.hasNext()) {
                        val = iterator.next();
                        query.append(toSqlLiteral(val), " ");
                    }
                    break;
                case LIKE:
                    query.append(" (");
                    firstValue = true;
                    // LIKE also joins one test per value with OR, each value escaped and quoted.
                    for (Iterator likeIterator = values.iterator(); likeIterator.hasNext(); ) {
                        val = likeIterator.next();
                        if (!firstValue)
                            query.append(" OR ");
                        firstValue = false;
                        query.append(" (", valueFragment, ") ");
                        query.append(filter.getOperator().toString(), " ");
                        query.append("'", val.toString().replace("\\", "\\\\").replace("'", "''"), "' ");
                    }
                    query.append(" )");
                    break;
                case IN:
                case NOT_IN:
                    // IN and NOT_IN list every value inline; this builder has no side-table path.
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    query.append("(");
                    boolean first = true;
                    for (Iterator inIterator = values.iterator(); inIterator.hasNext(); ) {
                        val = inIterator.next();
                        if (!first)
                            query.append(", ");
                        query.append(toSqlLiteral(val));
                        first = false;
                    }
                    query.append(")");
                    break;
                default:
                    break;
            }
            query.append("\n");

        }

        // With two periods the WHERE text is copied before the UNION and kept at the end. The
        // result reads first select + where + UNION + second select + where, so both halves are
        // filtered alike.
        String result = query.toString();
        if (unionPos >= 0) {
            String where = result.substring(whereStart);
            result = result.substring(0, unionPos) + where + result.substring(unionPos, whereStart) + where;
        }
        return result;
    }

    private static String toSqlLiteral(Object val) {
        // Numbers and booleans are written raw; anything else is turned into a string, escaped and
        // single-quoted. So 5 stays 5, a'b becomes 'a''b', and a null value becomes the quoted
        // text 'null'.
        if (val instanceof Number || val instanceof Boolean) {
            return val.toString();
        }
        return "'" + escapeSqlString(String.valueOf(val)) + "'";
    }

    public static String getItemCountSQL(){
        // Row count of tempSort, which is the total number of items getLoadItemsSQL can page
        // through.
        return "select count(ItemNumber) as RowsCount from tempSort";
    }

    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {    // rowsPerSelect <= 0 -> wszystkie wiersze

        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDInputParams.IHDDimensionParam> dimParams = params.getDimensions();
        Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();

        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;

        String alias = "";
        String mainAlias = "main";

        // okreslenie, czy porownywane sa dwa okresy
        boolean twoPeriods = isTwoPeriods(params);
        // With two periods, dimension values are read from tempSort (alias main), because a row
        // may have no tempIds1 partner. With one period they come from t1.
        if (twoPeriods)
            alias = mainAlias;
        else
            alias = "t1";
        // podanie wymiarów z aliasami
        query.append("select ");

        // IDs pomocnicze
        query.append(" main.ItemNumber");

        // wyliczenie pól i połączeń
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);


        // dodawanie miar
        for (IHDInputParams.IHDMeasureParam m : measures) {
            // Each raw column is selected once, even when several measures need it. With two
            // periods the t2 copy is renamed with a 2 suffix, so sprzedNetto gives t1.sprzedNetto
            // and t2.sprzedNetto as sprzedNetto2. Measures with no map entry, such as change
            // measures, add nothing here.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;

            for (String f : fieldToAdd) {
                if (!fieldUsed.contains(f)) {
                    fieldUsed.add(f);
                    query.append(", t1.", f);
                    if (twoPeriods)
                        query.append(", t2.", f, " as ", f, "2");
                }
            }
        }


        // Basket columns exist in tempIds only when isIloscKoszykow is true, the same test
        // createTempTableForParams uses.
        if (this.isIloscKoszykow()) {
            query.append(", t1.IloscKoszykow as IloscKoszykow ");
            query.append(", t1.KoszykNetto as KoszykNetto ");
            query.append(", t1.KoszykBrutto as KoszykBrutto ");

            if (twoPeriods) {
                query.append(", t2.IloscKoszykow as IloscKoszykow2");
                query.append(", t2.KoszykNetto as KoszykNetto2 ");
                query.append(", t2.KoszykBrutto as KoszykBrutto2 ");
            }


        }

        query.append("\n");
        query.append("\n");
        // Left joins keep every tempSort row, even when one period has no partner row.
        query.append("from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (",
                mainAlias, ".RowNumber1 = t1.RowNumber) ");
        if (twoPeriods)
            query.append(" left outer join ", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) ");

        // Description joins collected by appendFieldsAndJoinsForDimensionDescription. Their key
        // conditions sit in andQuery, which follows the ItemNumber test, so each one starts with '
        // and '.
        query.append(joinQuery.toString());    // tabele wymiarow
        query.append("\n");

        // warunek where
        query.append(" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n");
        // Keyset paging: rows after startItemIndex, in ItemNumber order. With startItemIndex 0 and
        // rowsPerSelect 100, the first 100 items by ItemNumber are returned, and the next call
        // passes the last ItemNumber it received.
        query.append(" order by ", mainAlias, ".ItemNumber");

        // A rowsPerSelect of zero or less omits LIMIT, so every remaining row is returned.
        if (rowsPerSelect > 0)
            query.append(" LIMIT ", rowsPerSelect, " ");

        return query.toString();
    }

    @Override
    public String getLoadSummarySQL() {
        TStringBuilder query = new TStringBuilder();

        Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";
        boolean twoPeriods = isTwoPeriods(params);

        query.append("select ");
        // Sums each raw measure column once over all tempSort rows. The separating comma is
        // written only after a first field exists.
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());

            if (fieldToAdd == null) {
                continue;
            }

            for (String field : fieldToAdd) {
                if (fieldUsed.contains(field)) {
                    continue;
                }

                if (fieldUsed.size() > 0) {
                    query.append(", ");
                }

                fieldUsed.add(field);
                query.append(new Object[]{" sum(t1.", field, ") as ", field});

                if (twoPeriods) {
                    query.append(new Object[]{", sum(t2.", field, ") as ", field, "2"});
                }
            }
        }

        // dodajemy stan - nie mozemy tez zastosowac zwyklej metody ze wzgledu na to ze ten wymiar nie lezy w ET
        // musimy sprawdzac, dla kazdej kombinajcji Towar/Sklep sumowac ilosc
        boolean wasStanAktualny = false;
        boolean wasSklepDimension = false;
        // Current stock has no column in tempIds. It is computed separately when Towar_AktStan is
        // the grouping or a description property of any dimension.
        for (IHDInputParams.IHDDimensionParam dim : params.getDimensions()) {

            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }

            if (dim.getGroupPropertyId().equals("Towar_AktStan")) {
                wasStanAktualny = true;
            }

            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String str : props) {
                if (str.equals("Towar_AktStan")) {
                    wasStanAktualny = true;
                }
            }
        }

        if (wasStanAktualny) {
            // With a store dimension, stock is summed over price-list rows whose product and store
            // pair appears in tempIds1, or with two periods in either table.
            if (wasSklepDimension) {
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", null, false), ") from CennikPodstPozExt CP where"});

                if (twoPeriods) {

                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});

                    query.append(new Object[]{" or exists (select * from ", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId and tmp2.SklepId = CP.SklepId)"});

                } else {
                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                }

                query.append(new Object[]{") as ", "Towar_AktStan"});
            } else {
                // Without a store dimension, rows are matched by product only and narrowed by the
                // store-filter and rights text from getSklepCondition.
                String sqlCond = getSklepCondition("CP");

                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), ") from CennikPodstPozExt CP where "});

                if (twoPeriods) {
                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});

                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        query.append(sqlCond);
                    }

                    query.append(") ");
                    query.append(new Object[]{" or exists (select * from ", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId "});

                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        query.append(sqlCond);
                    }

                    query.append(")");

                } else {
                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});

                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        query.append(sqlCond);
                    }

                    query.append(") ");
                }

                // The store condition is also appended to the subquery's own WHERE, after the
                // EXISTS tests.
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }

                query.append(new Object[]{") as ", "Towar_AktStan"});
            }
        }

        // ilosc koszykow
        if (isIloscKoszykow()) {
            // Totals of the three basket columns, present only when the basket columns were
            // created.
            query.append(", sum(t1.iloscKoszykow) as iloscKoszykow ");
            query.append(", sum(t1.KoszykNetto) as KoszykNetto ");
            query.append(", sum(t1.KoszykBrutto) as KoszykBrutto ");

            if (twoPeriods) {
                query.append(", sum(t2.iloscKoszykow) as iloscKoszykow2 ");
                query.append(", sum(t2.KoszykNetto) as KoszykNetto2 ");
                query.append(", sum(t2.KoszykBrutto) as KoszykBrutto2 ");

            }
        }

        query.append("\n");
        // Same join shape as getLoadItemsSQL but without paging, so the totals cover every item in
        // tempSort.
        query.append(new Object[]{"from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});

        if (twoPeriods) {
            query.append(new Object[]{" left outer join ", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        query.append("\n");

        return query.toString();
    }

    private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query) {

        Set<String> tablesUsed = new LinkedHashSet<>();

        boolean first = true;
        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<>();

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        // dodajemy stan - nie mozemy tez zastosowac zwyklej metody ze wzgledu na to ze ten wymiar nie lezy w ET
        // musimy sprawdzac, dla kazdej kombinajcji Towar/Sklep sumowac ilosc
        // tak na prawde z powodu to ze kazda miara stanu moze wystepowac tylko raz - zawsze agregacja dat jest ta sama:
        // np maksymalna data [miesiac] moze zostac uzyta tylko dla stanu ilosciowego itd..
        // takze nie musimy sie martwic czy w wielu tabelach sa te miary
        // dlatego stworzymy tu sobie zapytanie do ET z agregacja ilosciowa pobierajaca tylko te miar z groupa
        // i z filtrem - daty pomijamy
        // potem tylko updatujemy tabele wynikowa

        query.append(new Object[]{"update ", "tempIds", Integer.valueOf(period), " set \r\n"});
        // SET list: one assignment per stock column, each column once even when several stock
        // measures share it.
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);

                        if (!first) {
                            query.append(", ");
                        }

                        query.append(new Object[]{field, " = stan.", field});
                        first = false;
                    }
                }
            }
        }

        query.append("\r\n");
        query.append(new Object[]{" from ", "tempIds", Integer.valueOf(period)});
        query.append(" as spzak inner join ");

        // select
        query.append("(select ");
        // The stock subquery selects the same dimension expressions as the load query, with
        // aliases and coalesce, so the join below can match them.
        appendLDSelectValuesDimensions(query, period, false, false, true);

        // first starts false here because the dimension list already precedes, so even the first
        // SUM needs a leading comma.
        first = false;
        fieldUsed.clear();
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);

                        if (!first) {
                            query.append(", ");
                        }

                        // This loop walks the same lists in the same order as the SET loop above,
                        // so every stan.x named there is produced here.
                        query.append(new Object[]{" SUM(", "main", ".", field, ") as ", field});
                        first = false;
                    }
                }
            }
        }
        query.append("\n");

        // Stock rows come from DWStan under the alias main, so the alias-based join and filter
        // builders can be reused.
        query.append(new Object[]{" from ", "DWStan", " as ", "main"});
        // Marks the main table as present, so the stock join builder skips it.
        tablesUsed.add(params.getMainTableName());

        // from
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            // The assortment dimension also needs Towar, because the stock joins reach assortment
            // tables through the product alias.
            if (dim.getDimensionId() == 5 && !tablesUsed.contains("Towar")) {
                query.append(", ");
                query.append(new Object[]{"Towar", " as ", getAliasForTable("Towar")});
                tablesUsed.add("Towar");
            }

            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false);
            if (!tablesUsed.contains(tableName)) {
                query.append(", ");
                query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                tablesUsed.add(tableName);
            }
        }

        // Tables needed by the dimension filters are added the same way, each only once.
        for (IHDInputParams.IHDFilter dimF : dimFilters) {
            int dimensionId = getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId());

            if (dimensionId == 5 && !tablesUsed.contains("Towar")) {
                query.append(", ");
                query.append(new Object[]{"Towar", " as ", getAliasForTable("Towar")});
                tablesUsed.add("Towar");
            }

            String tableName = getTableNameForDimension(dimensionId, getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), false);
            if (!tablesUsed.contains(tableName)) {
                query.append(", ");
                query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                tablesUsed.add(tableName);
            }
        }

        // where
        query.append("\n where \n");

        // When no table needs joining, the stock join builder writes a self-equality. The filter
        // conditions, each starting with AND, then still follow a predicate.
        appendLDStanJoins(query, tablesUsed);

        query.append("\n");
        appendLDStanDimensionFilters(query, period);

        // groupby
        query.append("\r\n group by ");

        // GROUP BY repeats the dimension expressions without coalesce.
        appendLDSelectValuesDimensions(query, period, false, false, false);
        query.append(")\r\n");

        query.append(" as stan on ");

        /// warunki laczenia
        first = true;
        // Joins the stock aggregate back to tempIds on every dimension column, level by level for
        // the assortment dimension; group option 2 gives spzak.l1 = stan.l1 and spzak.l2 =
        // stan.l2. Dates never appear here, because getAdditionalQuery returns null when dimension
        // 1 or 2 is selected.
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i++) { // priorytety
                        if (!first) {
                            query.append(" and ");
                        }

                        query.append(new Object[]{"spzak.l", Integer.valueOf(i), " = stan.l", Integer.valueOf(i), " "});
                        first = false;
                    }
                } else {
                    if (!first) {
                        query.append(" and ");
                    }

                    query.append("spzak.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = stan.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }
        }

        query.append("\n\n");

    }

    /**
     * SPRZEDAZ ZAKUP
     */
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId) {
        String field = null;

        // Maps a property id to its physical column. Date ids of both periods share a column, and
        // many ids share Nazwa, NIP or Skrot, so the alias passed in decides which table is meant.
        switch (propertyId) {
            // Data
            case "Data_Dzien":
            case "Data_Dzien_2":
                field = "DataId";
                break;
            case "Data_Rok":
            case "Data_Rok_2":
                field = "Rok";
                break;
            case "Data_Kwartal":
            case "Data_Kwartal_2":
                field = "RokKwar";
                break;
            case "Data_Miesiac":
            case "Data_Miesiac_2":
                field = "RokMies";
                break;
            case "Data_Tydzien":
            case "Data_Tydzien_2":
                field = "RokTydz";
                break;
            // Sklep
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
            case "Sklep_Numer":
                field = "NrSklepu";
                break;
            case "Sklep_OkrZamkniety":
                field = "OkrZamkniety";
                break;
            // Grupa
            case "Grupa_Nazwa":
                field = "Tekst";
                break;
            // Kontrahent
            case "Kontr_NIP":
                field = "NIP";
                break;
            case "Kontr_Miasto":
                field = "Miasto";
                break;
            case "Kontr_Ulica":
                field = "Ulica";
                break;
            case "Kontr_Nazwa":
                field = "Nazwa";
                break;
            case "Kontr_Id":
                field = "KontrId";
                break;
            case "Kontr_Skrot":
                field = "Skrot";
                break;
            // Dostawca
            case "Dost_NIP":
                field = "NIP";
                break;
            case "Dost_Miasto":
                field = "Miasto";
                break;
            case "Dost_Ulica":
                field = "Ulica";
                break;
            case "Dost_Nazwa":
                field = "Nazwa";
                break;
            case "Dost_Id":
                field = "KontrId";
                break;
            case "Dost_Skrot":
                field = "Skrot";
                break;
            // Towar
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
            case "Towar_AktCenaDetBrutto":
                field = "CenaDet";
                break;
            case "Towar_AktCenaZakNetto":
                field = "CenaZak";
                break;
            case "Towar_AktStan":
                field = "Stan";
                break;
            // Kategoria
            case "Kategoria_Id":
                field = "KatId";
                break;
            case "Kategoria_Nazwa":
                field = "Nazwa";
                break;
            // Jm
            case "JM_Id":
                field = "JmId";
                break;
            case "JM_Nazwa":
                field = "Nazwa";
                break;
            // TypDok
            case "TypDok_Id":
                field = "typDokId";
                break;
            case "TypDok_Nazwa":
                field = "Nazwa";
                break;
            // Priorytety towarow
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

        // An unknown id gives null before any alias or label is added.
        if (field == null) {
            return null;
        }

        // With an alias and appendAsPropertyId set, ('Sklep_Nazwa', 'sk_kt', true) gives
        // 'sk_kt.Nazwa as Sklep_Nazwa'.
        if (!TObjectUtil.nullOrEmpty(alias)) {
            field = alias + "." + field;
        }

        if (appendAsPropertyId) {
            field += " as " + propertyId;
        }

        return field;
    }

    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery) {
        LinkedHashSet<String> properties = new LinkedHashSet<String>();
        HashSet<String> allDescProps = new HashSet<String>();
        boolean wasJoinTw = false;
        boolean wasSklepDimension = false;
        //zaczynamy od zebrania wszystkich nazw parametrów wymiarów (i właściwości) które zostały wybrane w polach wymiarów
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String descPropId : props) {
                if (!allDescProps.contains(descPropId)) {
                    allDescProps.add(descPropId);
                }
            }
        }

        //najpierw podobne pola do tych, które są używane w wymiarach:
        if (allDescProps.contains("Data_Dzien") || allDescProps.contains("Data_Dzien_2")) {
            // Id-like columns come straight from the row alias. A _2 date id produces the same
            // column as its period-1 twin.
            query.append(", ", getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        }
        if (allDescProps.contains("Data_Rok") || allDescProps.contains("Data_Rok_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        }
        if (allDescProps.contains("Data_Kwartal") || allDescProps.contains("Data_Kwartal_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        }
        if (allDescProps.contains("Data_Miesiac") || allDescProps.contains("Data_Miesiac_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        }
        if (allDescProps.contains("Data_Tydzien") || allDescProps.contains("Data_Tydzien_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true));
        }

        if (allDescProps.contains("Sklep_SklepId")) {
            query.append(", ", getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true));
        }
        if (allDescProps.contains("Kategoria_Id")) {
            query.append(", ", getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true));
        }
        if (allDescProps.contains("JM_Id")) {
            query.append(", ", getFieldNameForDimensionProperty("JM_Id", mainAlias, true));
        }
        if (allDescProps.contains("TypDok_Id")) {
            query.append(", ", getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true));
        }

        // Names of categories, units and document types are looked up by scalar subqueries on the
        // row's id column.
        if (allDescProps.contains("Kategoria_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false), " from Kategoria where KatId = ", mainAlias, ".KatId LIMIT 1)  as ", "Kategoria_Nazwa");
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("JM_Nazwa", null, false), " from Jm where JmId = ", mainAlias, ".JmId LIMIT 1) as ", "JM_Nazwa");
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("TypDok_Nazwa", null, false), " from DWTypDok where TypDokId = ", mainAlias, ".TypDokId LIMIT 1) as ", "TypDok_Nazwa");
        }

        // The deepest level requested decides how many level ids are written. If L3_Id is present,
        // L1_Id, L2_Id and L3_Id are all selected.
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
        //jeżeli przynajmniej jeden z Lx było to odwołaj się do wszystkich znanych fieldId
        if (maxLId > 0) {
            for (int i = 1; i <= maxLId; i++) {
                query.append(", ", mainAlias, ".L", i, " as L", i, "_Id");
            }
        }

        maxLId = -1;
        if (allDescProps.contains("L10_Nazwa")) {
            // Each level name is looked up in Asort by that level's id column on the row.
            query.append(", (select ", getFieldNameForDimensionProperty("L10_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L10 LIMIT 1) as ", "L10_Nazwa");
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L9_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L9 LIMIT 1) as ", "L9_Nazwa");
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L8_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L8 LIMIT 1) as ", "L8_Nazwa");
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L7_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L7 LIMIT 1) as ", "L7_Nazwa");
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L6_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L6 LIMIT 1) as ", "L6_Nazwa");
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L5_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L5 LIMIT 1) as ", "L5_Nazwa");
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L4_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L4 LIMIT 1) as ", "L4_Nazwa");
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L3_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L3 LIMIT 1) as ", "L3_Nazwa");
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L2_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L2 LIMIT 1) as ", "L2_Nazwa");
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L1_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L1 LIMIT 1) as ", "L1_Nazwa");
        }

        if (allDescProps.contains("Sklep_Numer")) {
            query.append(", (select NrSklepu from Sklep where SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Sklep_Numer");
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(", (select OkrZamkniety from Sklep where SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Sklep_OkrZamkniety");
        }

        if (allDescProps.contains("Grupa_Nazwa")) {
            // Group name of the row's store, within the grouping id held in grupowanieSklepow.
            query.append(", (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ", mainAlias, ".SklepId and  W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, " LIMIT 1) as ", "Grupa_Nazwa");
        }

        //reszta pól, które powiązane są z polem identyfikującym wiersz w tabeli:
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
        //jedna właściwość - wystarczy pod-select, kilka - potrzebny join
        if (properties.size() == 1)
        {
            // One store property is read by a scalar subquery. Two or more share one left join of
            // Kontrahent as sk_kt on SklepId, so Sklep_Nazwa and Sklep_Miasto give sk_kt.Nazwa and
            // sk_kt.Miasto.
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from Kontrahent where KontrId = ", mainAlias, ".SklepId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "sk_kt", true));
            }
            joinQuery.append(" left outer join Kontrahent sk_kt on sk_kt.KontrId = ", mainAlias, ".SklepId");
        }

        //ogólne pola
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
        // Contractor properties follow the same one-subquery-or-one-join rule, against
        // DWKontrahent on the row's KontrId with the alias ktr.
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".KontrId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ", mainAlias, ".KontrId");
        }

        //ogólne pola dostawcy
        properties.clear();
        if (allDescProps.contains("Dost_NIP")) {
            properties.add("Dost_NIP");
        }
        if (allDescProps.contains("Dost_Miasto")) {
            properties.add("Dost_Miasto");
        }
        if (allDescProps.contains("Dost_Ulica")) {
            properties.add("Dost_Ulica");
        }
        if (allDescProps.contains("Dost_Nazwa")) {
            properties.add("Dost_Nazwa");
        }
        if (allDescProps.contains("Dost_Id")) {
            properties.add("Dost_Id");
        }
        if (allDescProps.contains("Dost_Skrot")) {
            properties.add("Dost_Skrot");
        }
        // Supplier properties use the same rule on the row's DostId, with the alias dst_kt.
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".DostId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "dst_kt", true));
            }
            joinQuery.append(" left outer join DWKontrahent dst_kt on dst_kt.KontrId = ", mainAlias, ".DostId");
        }

        //ogólne pola producenta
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
        // Producer properties use the same rule on the row's Producent column, with the alias
        // prod.
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".Producent LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ", mainAlias, ".Producent");
        }

        //bardziej szczegółowe pola - już powiązane z towIt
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
        // Several product properties use a comma join of Towar as tw, with the key equality placed
        // in andQuery. wasJoinTw records this so later lookups can read tw directly.
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ", mainAlias, ".TowId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw", true));
            }
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
            wasJoinTw = true;
        }

        //Producent towaru - pole Producent w Towarze jest identyfikatorem Kontrahenta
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
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, "K", false), " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // The left join of tw_prod is keyed on tw.Producent, so the Towar join is added here
            // when the block above did not add it. It must precede tw_prod in joinQuery.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }

        //Jednostka miary towaru - pole JmId w Towarze jest identyfikatorem w tabeli Jm
        if (allDescProps.contains("Towar_JM")) {
            //jeżeli poprzednio zrobiony join na towar to tak można zrobić proste jedno pole, bez kolejnego Join
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_JM", null, false), " from JM where JmId = tw.JmId LIMIT 1) as ", "Towar_JM");
            } else
            {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_JM", "JM", false), " from JM, Towar T where JM.JmId = T.JmId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_JM");
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            //jeżeli poprzednio zrobiony join na towar to tak można zrobić proste jedno pole, bez kolejnego Join
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaKat", null, false), " from Kategoria where KatId = tw.KatId LIMIT 1) as ", "Towar_NazwaKat");
            } else
            {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false), " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_NazwaKat");
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            // Same reuse of tw for the assortment name, with a two-table subquery as the fallback.
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false), " from Asort where AsId = tw.AsId LIMIT 1) as ", "Towar_NazwaAsort");
            } else {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false), " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_NazwaAsort");
            }
        }

        if (allDescProps.contains("Towar_Dostawca")) {
            query.append(", (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_Dostawca");
        }
        // Reads the price from the store's own price-list row when there is a store dimension, and
        // averages it over stores otherwise.
        if (allDescProps.contains("Towar_AktCenaDetBrutto")) {
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to cenę bierzemy z cennika tego sklepu (pod-selectem)
            {
                query.append(", (select ROUND(dbo.cBrutto(CONVERT(C.CenaDet, DECIMAL(15,4)), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C where C.TowId = ", mainAlias, ".TowId and C.SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktCenaDetBrutto");
            } else //w przeciwnym przypadku trzeba zrobić selecta do towaru z AVG żeby uśrednić (bo jest to osobna wartość dla sklepu)
            {
                // The average is limited by getSklepCondition, a string of ' and ...' conditions
                // appended to the subquery's WHERE.
                query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(CP.CenaDet, DECIMAL(15,4)), CP.Stawka)), 2) as cenaDetBruttoc from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktCenaDetBrutto");
            }
        }
        if (allDescProps.contains("Towar_AktCenaZakNetto")) {
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to cenę bierzemy z cennika tego sklepu (pod-selectem)
            {
                query.append(", (select ROUND(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false), ", 2) from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktCenaZakNetto");
            } else //w przeciwnym przypadku trzeba zrobić selecta do towaru z AVG żeby uśrednić (bo jest to osobna wartość dla sklepu)
            {
                query.append(", (select ROUND(AVG(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false), "), 2) from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktCenaZakNetto");
            }
        }
        if (allDescProps.contains("Towar_AktStan")) {
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to stan bierzemy z cennika tego sklepu (pod-selectem)
            {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_AktStan", null, false), " from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktStan");
            } else //w przeciwnym przypadku sumujemy stany ze sklepów
            {
                // The stock sum honours the same store filters and user rights as the prices
                // above.
                query.append(", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), ") from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktStan");
            }
        }
    }

    @Override
    public void createTempTableForParams(Connection connection) throws SQLException {
        Collection<IHDInputParams.IHDMeasureParam> Measures = params.getMeasures();
        Collection<IHDInputParams.IHDDimensionParam> Dimensions = params.getDimensions();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        TStringBuilder query = new TStringBuilder();
        query.append("create table ", "tempIds1", " ( \r\n");
        query.append("  RowNumber int null,\r\n");
        // Every selected dimension gets a column, both date dimensions included. The load query
        // for a period fills only its own date column, so the other one stays NULL.
        for (IHDInputParams.IHDDimensionParam dim : Dimensions) {
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false), " ",
                    getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n");
        }
        // Columns come from all measures, both periods and stock included, deduplicated by name,
        // each as decimal(15,4).
        for (IHDInputParams.IHDMeasureParam m : Measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(field, " ", "decimal(15 , 4)", " null");
                    query.append(",");
                }
            }
        }
        String ready = null;
        // Without basket columns, the trailing comma after the last field is removed before
        // closing; with them, the basket columns close the list.
        if (!isIloscKoszykow()) {
            ready = query.toString().trim();
            if (ready.charAt(ready.length() - 1) == ',') {
                ready = ready.substring(0, ready.length() - 1);
            }
            ready = ready + ");";
        } else {
            query = query.append(" iloscKoszykow ", "decimal(15 , 4)", " null , \n");
            query = query.append(" KoszykNetto ", "decimal(15 , 4)", " null , \n");
            query = query.append(" KoszykBrutto ", "decimal(15 , 4)", " null \n");
            ready = query.toString() + ");";
        }
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.executeUpdate(ready);
            // The same text with the name swapped creates tempIds2, so both periods share one
            // layout.
            stmt.executeUpdate(ready.replace("tempIds1", "tempIds2"));
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        for (IHDInputParams.IHDFilter filter : dimFilters) {
            // Only IN and NOT_IN filters with more than 256 values get a side table. 256 is the
            // same threshold the filter builders use to switch to 'select Id from ...'.
            if (!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                continue;
            }
            Collection<Object> values = filter.getValues();
            if (values.size() > 256) {
                String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                // Dimensions with no side-table name get an empty string and are skipped.
                if (tableName != null && !tableName.isEmpty()) {
                    // create temp table for values...
                    stmt = connection.createStatement();
                    try {

                        // One numeric Id column serves as primary key. Each value is bound as a
                        // string and inserted one row at a time, and the statements are closed in
                        // the finally blocks.
                        stmt.executeUpdate("create table " + tableName + " (Id numeric(9,0) NOT NULL, PRIMARY KEY (Id ASC));");
                        String insertString = "insert into " + tableName + " values (?)";
                        pstmt = connection.prepareStatement(insertString);
                        try {
                            for (Object val : values) {
                                pstmt.setString(1, val.toString());
                                pstmt.executeUpdate();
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
        }
    }

    protected int getDimensionIdForDimensionFilterPropertyId(String propertyId) {
        // Maps a filter property to a dimension id by its prefix. Period-1 dates give 1 and
        // period-2 dates give 2. Sklep_ and Grupa_ ids give 3; product, category and unit ids give
        // 4; assortment levels give 5; document types give 6. Contractor ids give 7, producer ids
        // 8 and supplier ids 10. Any id not listed, Towar_TylkoWPromocji included, falls through
        // to 4.
        switch (propertyId) {
            case "Data_Dzien":
            case "Data_Tydzien":
            case "Data_Miesiac":
            case "Data_Kwartal":
            case "Data_Rok":
                return 1;
            case "Data_Dzien_2":
            case "Data_Tydzien_2":
            case "Data_Miesiac_2":
            case "Data_Kwartal_2":
            case "Data_Rok_2":
                return 2;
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
            case "Grupa_ID":
            case "Grupa_Nazwa":
                return 3;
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
            case "Towar_AktCenaDetBrutto":
            case "Towar_AktCenaZakNetto":
            case "Towar_AktStan":
                return 4;
            case "Kategoria_Nazwa":
            case "Kategoria_Id":
                return 4;
            case "JM_Nazwa":
            case "JM_Id":
                return 4;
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
                return 6;
            case "Kontr_NIP":
            case "Kontr_Miasto":
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
            case "Kontr_Aktywny":
                return 7;
            case "Dost_NIP":
            case "Dost_Miasto":
            case "Dost_Ulica":
            case "Dost_Nazwa":
            case "Dost_Id":
            case "Dost_Skrot":
            case "Dost_Aktywny":
                return 10;
            case "Producent_NIP":
            case "Producent_Miasto":
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
            case "Producent_Aktywny":
                return 8;
            case "lp":
            default:
                return 4;
        }
    }

    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId) {
        // Gives the granularity that getFieldNameForDimension understands: days 1, months 2,
        // quarters 3, years 4, weeks 5. Grupa_ ids give 2, which selects KPWId on KthWartosc;
        // categories give 2 and units 3 inside dimension 4; L ids give their level number.
        // Everything else gets 0, which the branches for dimensions 6, 7, 8 and 10 ignore.
        // Data_Miesiac thus yields (1, 2), which resolves to dt.RokMies.
        switch (propertyId) {
            case "Data_Dzien_2":
            case "Data_Dzien":
                return 1;
            case "Data_Tydzien_2":
            case "Data_Tydzien":
                return 5;
            case "Data_Miesiac_2":
            case "Data_Miesiac":
                return 2;
            case "Data_Kwartal_2":
            case "Data_Kwartal":
                return 3;
            case "Data_Rok_2":
            case "Data_Rok":
                return 4;
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Numer":
            case "Sklep_Skrot":
            case "Sklep_Nip":
            case "Sklep_SklepId":
            case "Sklep_Aktywny":
            case "Sklep_OkrZamkniety":
                return 1;
            case "Grupa_ID":
            case "Grupa_Nazwa":
                return 2;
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
            case "Towar_AktCenaDetBrutto":
            case "Towar_AktCenaZakNetto":
            case "Towar_AktStan":
                return 1;
            case "Kategoria_Nazwa":
            case "Kategoria_Id":
                return 2;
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

    protected void appendLDSelectValuesDimensions(TStringBuilder query, int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        boolean sep = false;
        // Each period's table holds only its own date dimension: dimension 1 is skipped for period
        // 2, and dimension 2 for period 1.
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                switch (dim.getDimensionId()) {
                    case 1:
                        if (period != 1) {
                            continue;
                        }
                        break;
                    case 2:
                        if (period != 2) {
                            continue;
                        }
                        break;
                }

                if (sep) {
                    query.append(", ");
                }
                // With coalesce, dimension 8 becomes ' coalesce((tw.Producent), 0) as Producent',
                // so a missing producer is stored as 0.
                if ((dim.getDimensionId() == 8) && (withCoalesce)) {
                    query.append(" coalesce((");
                }
                // Bare names serve the INSERT column list, and aliased names serve the SELECT and
                // GROUP BY.
                if (withoutAliases) {
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
                } else {
                    query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
                }
                if ((dim.getDimensionId() == 8) && (withCoalesce)) {
                    query.append("), 0) as ", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros));
                }
                sep = true;
            }
        }
        query.append("\n");

    }

    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, Collection<IHDInputParams.IHDMeasureParam> stanMeasures) {
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        // Sums each raw column once; the column names carry no table alias.
        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(", SUM(", field, ") as ", field);
                }
            }
        }
        query.append("\n");
        // Stock columns not already summed get a typed NULL, so the INSERT column list, which
        // includes them, stays aligned.
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(", cast(null as decimal(15,4)) as ", field);
                }
            }
        }
        query.append("\n");
    }

    /**
     * Lists the measure column names in the order appendLDSelectValuesMeasures writes them, each
     * prefixed with ", ".
     */
    protected void appendLDMeasureColumns(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, Collection<IHDInputParams.IHDMeasureParam> stanMeasures) {
        // Deduplicates with insertion order across both lists, visiting the same map sets in the
        // same order as appendLDSelectValuesMeasures. This is what keeps names and values aligned.
        Set<String> fieldUsed = new LinkedHashSet<>();
        for (IHDInputParams.IHDMeasureParam m : measures) {
            Set<String> fields = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fields != null) {
                fieldUsed.addAll(fields);
            }
        }
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            Set<String> fields = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fields != null) {
                fieldUsed.addAll(fields);
            }
        }
        for (String field : fieldUsed) {
            query.append(", ", field);
        }
    }

    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        boolean firstTable = true;
        query.append(" FROM ");
        // Normal mode opens with the main table under the alias main. Zeros mode has no main
        // table.
        if (!forZeros) {
            query.append(params.getMainTableName(), " as ", "main");
            firstTable = false;
            tablesUsed.add(params.getMainTableName());
        }
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            // Dimensions keyed on the main row resolve to the main table's name, which is already
            // in tablesUsed, so they add nothing. A month date dimension plus a store-id dimension
            // gives FROM <main> as main, DWData as dt.
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            if (!tablesUsed.contains(tableName)) {
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(tableName, " as ", getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        // Filter tables are added only in normal mode. In zeros mode, filters on dimensions that
        // are not selected are dropped instead.
        if (!forZeros) {
            for (IHDInputParams.IHDFilter dimF : dimFilters) {
                String tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);
                if (!tablesUsed.contains(tableName)) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append(tableName, " as ", getAliasForTable(tableName));
                    tablesUsed.add(tableName);
                }
            }
        }
        query.append("\n");
    }

    protected void appendSubLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        boolean firstTable = true;
        query.append(" FROM ");
        // Picks the same tables as appendLDFrom but appends 2 to every alias (main2, dt2, tw2).
        // The basket subqueries can then use their own copies while comparing with the outer row.
        if (!forZeros) {
            query.append(params.getMainTableName(), " as ", "main", "2");
            firstTable = false;
            tablesUsed.add(params.getMainTableName());
        }
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            if (!tablesUsed.contains(tableName)) {
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(tableName, " as ", getAliasForTable(tableName), "2");
                tablesUsed.add(tableName);
            }

        }
        if (!forZeros) {
            for (IHDInputParams.IHDFilter dimF : dimFilters) {
                String tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);
                if (!tablesUsed.contains(tableName)) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append(tableName, " as ", getAliasForTable(tableName), "2");
                    tablesUsed.add(tableName);
                }
            }
        }

        query.append("\n");
    }

    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;
        // The active-row test comes first and firstCondition is set to false, so each table
        // condition is prefixed with AND.
        query.append(" ", "main", ".Aktywny <> 0 ");
        firstCondition = false;
        // Writes one equality per table in tablesUsed, skipping the main table. DWAsortStructure
        // gives main.AsId = ast.AsId, and DWData gives main.DataId = dt.DataId.
        for (String tableName : tablesUsed) {
            if (tableName.equals(mainTableName)) {
                continue;
            }
            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }
            query.append(" ", "main", ".");
            if (tableName.equals("DWAsortStructure")) {
                query.append("AsId = ", getAliasForTable(tableName), ".AsId");
            } else if (tableName.equals("DWData")) {
                query.append("DataId = ", getAliasForTable(tableName), ".DataId");
            } else if (tableName.equals("Towar")) {
                query.append("TowId = ", getAliasForTable(tableName), ".TowId");
            } else if (tableName.equals("DWKontrahent")) {
                query.append("KontrId = ", getAliasForTable(tableName), ".KontrId");
            } else if (tableName.equals("DWKontrahent")) {
                query.append("DostId = ", getAliasForTable(tableName), ".KontrId");
            } else if (tableName.equals("Sklep")) {
                query.append("SklepId = ", getAliasForTable(tableName), ".SklepId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ", getAliasForTable(tableName), ".AsId");
            } else if (tableName.equals("KthWartosc")) {
                // Store groups join on the store id and are limited to values of the grouping held
                // in grupowanieSklepow.
                query.append("SklepId = ", getAliasForTable(tableName), ".KontrId");
                query.append(" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")");
            }
        }
        if (firstCondition) {
            query.append(" ", "main", ".TowId = ", "main", ".TowId ");
        }
        query.append("\n");

    }

    protected void appendLDStanJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;
        // Same join rules as appendLDJoins but without the active-row test, and with assortment
        // tables reached through the product alias. With Towar and DWAsortStructure present, it
        // writes main.TowId = tw.TowId AND tw.AsId = ast.AsId.
        for (String tableName : tablesUsed) {
            if (tableName.equals(mainTableName)) {
                continue;
            }
            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }
            // assortment tables are joined through the product table, not the main table
            if (tableName.equals("DWAsortStructure") || tableName.equals("Asort")) {
                query.append(" ", getAliasForTable("Towar"), ".");
            } else {
                query.append(" ", "main", ".");
            }
            if (tableName.equals("DWAsortStructure")) {
                query.append("AsId = ", getAliasForTable(tableName), ".AsId");
            } else if (tableName.equals("DWData")) {
                query.append("DataId = ", getAliasForTable(tableName), ".DataId");
            } else if (tableName.equals("Towar")) {
                query.append("TowId = ", getAliasForTable(tableName), ".TowId");
            } else if (tableName.equals("DWKontrahent")) {
                query.append("KontrId = ", getAliasForTable(tableName), ".KontrId");
            } else if (tableName.equals("DWKontrahent")) {
                query.append("DostId = ", getAliasForTable(tableName), ".KontrId");
            } else if (tableName.equals("Sklep")) {
                query.append("SklepId = ", getAliasForTable(tableName), ".SklepId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ", getAliasForTable(tableName), ".AsId");
            } else if (tableName.equals("KthWartosc")) {
                query.append("SklepId = ", getAliasForTable(tableName), ".KontrId");
                query.append(" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")");
            }
        }
        // With no table to join, a self-equality is written, so the filters that follow, each
        // starting with AND, still attach to a predicate.
        if (firstCondition) {
            query.append(" ", "main", ".TowId = ", "main", ".TowId ");
        }
        query.append("\n");

    }

    /**
     * Builds SQL query fragments for the sales and purchase query generator:
     * join conditions, dimension filters, active-flag filters and product
     * promotion conditions.
     */

    protected void appendLZJoins(TStringBuilder cmd, int period) {

        // Correlates the NOT EXISTS subquery on tempIds with the cross-product row: bare tempIds
        // columns on the left, dimension aliases on the right.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {
                switch (dim.getDimensionId()) {
                    // Only the date dimension of the requested period takes part.
                    case 1: {
                        if (!(period == 1)) {
                            continue;
                        }
                    }
                    break;
                    case 2: {
                        if (!(period == 2)) {
                            continue;
                        }
                    }
                    break;
                    case 5: {
                        // Assortment is compared level by level, l1 = ast.l1 and so on up to the
                        // group option.
                        for (int i = 1; i <= dim.getGroupOption(); i++) {
                            if (!first) {
                                cmd.append(" and ");
                            }
                            cmd.append("l", i, " = ", getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)), ".","l", i);
                            first = false;
                        }
                        continue;
                    }
                }

                if (!first) {
                    cmd.append(" and ");
                }
                // for dimension 8 compare with coalesce so that null values match
                if (dim.getDimensionId() == 8) {
                    // The load query stored the producer as coalesce(..., 0), so wrapping both
                    // sides makes a NULL producer in the cross product equal the stored 0.
                    cmd.append(" coalesce(", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true), ", 0)");
                    cmd.append(" = ");
                    cmd.append(" coalesce(", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true), ", 0)");
                } else {
                    cmd.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    cmd.append(" = ");
                    cmd.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
                }

                first = false;
            }
        }
        cmd.append("\n");
    }

    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {
        // Handles the five Aktywny filters. The first value must be a Short: 1 selects Aktywny <>
        // 0 (active), and any other number selects Aktywny = 0. true tells the caller the
        // condition is already written after its AND. false means another property, or a value
        // that could not be read as a Short; the caller then writes its own comparison.
        String condition = "";
        Collection<Object> values = filter.getValues();
        if (values.size() < 0) {
            return false;
        }
        switch (filter.getPropertyId()) {
            ///filtr sklepy aktywne
            case "Sklep_Aktywny": {
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (forZeros) {
                    query.append(" ", getAliasForTable("Sklep"));
                } else {
                    query.append(" ", "main");
                }
                // Store activity is read from the contractor row that shares the store's id.
                query.append(".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n");
                return true;
            }
            ///filtr towary aktywne
            case "Towar_Aktywny": {
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(" ", getAliasForTable("Towar"));
                } else {
                    query.append(" ", "main");
                }
                query.append(".TowId in (select T.TowId from Towar T where T.Aktywny ", condition, " 0) \n");
                return true;
            }
            ///filtr kontrahent aktywny
            case "Kontr_Aktywny": {
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(" ", getAliasForTable("DWKontrahent"));
                } else {
                    query.append(" ", "main");
                }
                query.append(".KontrId in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n");
                return true;
            }
            ///filtr dostawca aktywny
            case "Dost_Aktywny": {
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                // Here zeros mode compares the supplier alias's DostId, while normal mode
                // compares main.DostId.
                if (forZeros) {
                    query.append(" ", getAliasForTable(DOSTAWCA_ZEROS_TABLE), ".DostId");
                } else {
                    query.append(" ", "main", ".DostId");
                }
                query.append(" in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n");
                return true;
            }

            ///Filtr Producent aktywny / nie aktywny
            case "Producent_Aktywny": {
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                if (forZeros) {
                    query.append(" ", getAliasForTable("Towar"));
                } else {
                    query.append(" ", "main");
                }
                // Producer activity is tested through the product's Producent column.
                query.append(".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n");
                return true;
            }
            default:
                return false;
        }
    }

    protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) {

        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Iterator iterator = null;

        boolean isFilterAsortWithIds = false; //w wymiarze towar
        boolean isFilterSklepWithIds = false; //w wymiarze sklep
        for (IHDInputParams.IHDFilter filter : dFilters) {

            // Skips date filters of the other period. In zeros mode it also skips filters on
            // dimensions that are not selected, since their tables are absent from the FROM.
            if ((filter.getPropertyId().equals("Data_Dzien")
                    || filter.getPropertyId().equals("Data_Kwartal")
                    || filter.getPropertyId().equals("Data_Miesiac")
                    || filter.getPropertyId().equals("Data_Rok")
                    || filter.getPropertyId().equals("Data_Tydzien"))
                    && (period == 2)
                    || (filter.getPropertyId().equals("Data_Dzien_2")
                    || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2")
                    || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2"))
                    && (period == 1)
                    || (forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())))) {
                continue;
            }
            // The promotion filter writes its own AND-prefixed EXISTS in normal mode, and nothing
            // in zeros mode.
            if ("Towar_TylkoWPromocji".equals(filter.getPropertyId())) {
            	if (forZeros) continue;
                addProductPromotionConditionToQuery(query, filter, forZeros);
                continue;
            }
            
            // Each remaining filter adds exactly one AND-prefixed condition, so every caller must
            // open its WHERE with a predicate of its own.
            query.append(" AND "); //and

            if (isActiveFilterAppendConditionToQuery(filter, query, forZeros)) {
                continue;
            }

            // Id filters on producer, contractor and supplier compare coalesce(column, 0), so a
            // filter for 0 also matches rows with no such id.
            if (filter.getPropertyId().equals("Producent_Id")
                    || filter.getPropertyId().equals("Towar_IdProducenta")
                    || filter.getPropertyId().equals("Kontr_Id")
                    || filter.getPropertyId().equals("Dost_Id")) {
                query.append(" coalesce(", getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), ", 0) ");
            } else {
                query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " "); //"Data_Dzien <= "

            }

            query.append(filter.getOperator(), " "); //"Data_Dzien <= "               

            values = filter.getValues();

            switch (filter.getOperator()) {
                case EQUAL:
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL: {

                    // Comparison operators use only the first value; dates become YYYYMMDD
                    // numbers.
                    iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        switch (filter.getPropertyId()) {
                            case "Data_Dzien":
                            case "Data_Rok":
                            case "Data_Kwartal":
                            case "Data_Miesiac":
                            case "Data_Tydzien":
                            case "Data_Dzien_2":
                            case "Data_Rok_2":
                            case "Data_Kwartal_2":
                            case "Data_Miesiac_2":
                            case "Data_Tydzien_2": {
                                //data w formacie YYYYMMDD
                                if (val instanceof Date) {
                                    query.append(DateUtil.dateInYYYYMMDD((Date) val));
                                } else {
                                    query.append(toSqlLiteral(val));
                                }
                            }
                            break;
                            default: {
                                query.append(toSqlLiteral(val), " ");
                            }
                            break;
                        }
                    }
                }
                break;
                case LIKE: {

                    iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        query.append("'", escapeSqlString(val.toString()), "' ");
                    }
                }
                break;
                case IN:
                case NOT_IN: {

                    query.append("(");

                    // Over 256 values, the list becomes a subselect from the side table created
                    // for that dimension.
                    if (values.size() > 256) {
                        query.append("select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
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
                }

                break;
                default:
                    break;
            }
            query.append("\n");

            // An IN or EQUAL filter with values on assortment levels, or on a store property of
            // group option 1, counts as an explicit choice. It turns off the matching rights
            // restriction below.
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;
                continue;
            }

            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;
            }

        }

        //Ograniczenie na wymiar towar
        if ((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds && uzId != null) {
            // In zeros mode the restriction uses the dimension's alias and applies only when that
            // dimension is selected; in normal mode it tests the main row.
            query.append(" AND ");

            if (forZeros) {
                query.append(getAliasForTable("DWAsortStructure"));
            } else {
                query.append("main");
            }
            query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
        }

        //Ograniczenie na wymiar sklep
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            if (forZeros) {
                query.append(getAliasForTable("Sklep"));
            } else {
                query.append("main");
            }
            query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
        }

        // In zeros mode with both assortment and product dimensions, the two tables are tied by
        // AsId. Otherwise their cross product would pair every product with every assortment row.
        if (forZeros && dimensionsContains(5) && dimensionsContains(4)) {
            query.append(" AND ");
            query.append(getAliasForTable("DWAsortStructure"), ".AsId = ", getAliasForTable("Towar"),".AsId \n");
        }
    }

    protected void addProductPromotionConditionToQuery(TStringBuilder query, IHDInputParams.IHDFilter filter, boolean forZeros) {
        Integer param = 0;
        Date start = null;
        Date stop = null;
    	Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
    	Collection<Object> values = filter.getValues();
        Iterator iterator = null;
        Object val = null;
        // The filter value, an Integer, picks which period's day filters bound the promotion
        // search: 1 uses Data_Dzien and 2 uses Data_Dzien_2. Any other value or type writes
        // nothing.
        try {
        	
        	iterator = values.iterator();
            if (iterator.hasNext()) {
            	val = iterator.next();
            	param = (Integer)val;
            }
        } catch (Exception e) { 
        	param = 0;
        }
        
        if (param != 1 && param != 2) return;
        
        // The start comes from a >= day filter and the end from a <= day filter, each from its
        // first Date value. Without both bounds, no condition is written.
        for (IHDInputParams.IHDFilter filt : dFilters) {
			if ((filt.getPropertyId().equals("Data_Dzien") && param == 1) ||
				(filt.getPropertyId().equals("Data_Dzien_2") && param == 2)) {
				values = filt.getValues();
				for (Object ob: values) {
					if (ob instanceof Date) {
						if (filt.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL)) {
							start = (Date)ob;
						} else if (filt.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)) {
							stop = (Date)ob;
						}
						break;
					}
				}
			}
		}
        if (start == null || stop == null) return;
        
        String alias;
        if (forZeros) {
            alias = getAliasForTable("Towar");
        } else {
            alias = "main";
        }
        
        // The end is moved one day forward and compared with <, so a price list that begins on the
        // last day of the range still counts.
        String sDataPocz = DateUtil.dateInJDBCFormat(start);
        String sDataKon  = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop, 1));
        
	    // EXISTS over price lists linked to both the row's product and its store, active on both
	    // links, with the fixed type, status and TypHzc values. Their sale-price or purchase-price
	    // period must overlap the range: it begins before the day after the end and ends on or
	    // after the start.
	    query.append(" AND exists (select * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
	    query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
	    query.append("   and CT.TowId = ", alias, ".TowId and CS.SklepId = ", alias, ".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
	    query.append("   and C.Typ = 2 ");
	    query.append("   and C.Status in (3, 4) ");
	    query.append("   and C.TypHzc in (1, 2, 3) and  \n");
	    query.append("   ( \n");
	    query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '", sDataKon, "' and C.DataKoncCenySp >= '", sDataPocz, "') \n");
	    query.append(" \t  or  \n");
	    query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '", sDataKon, "' and C.DataKoncCenaZak >= '", sDataPocz, "') \n");
	    query.append(" \t )  \n");
   	    query.append(" LIMIT 1)  \n");
    }

    protected void appendLDStanDimensionFilters(TStringBuilder query, int period) {

        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Iterator iterator = null;

        boolean isFilterAsortWithIds = false; //w wymiarze towar
        boolean isFilterSklepWithIds = false; //w wymiarze sklep

        for (IHDInputParams.IHDFilter filter : dFilters) {
             // A date filter is kept only when its operator is <= and it belongs to the period
             // being built; all other date filters and document-type filters are skipped. With
             // Data_Dzien >= A and Data_Dzien <= B for period 1, only the B bound remains.
             if ((filter.getPropertyId().equals("Data_Dzien")
                     || filter.getPropertyId().equals("Data_Kwartal")
                     || filter.getPropertyId().equals("Data_Miesiac")
                     || filter.getPropertyId().equals("Data_Rok")
                     || filter.getPropertyId().equals("Data_Tydzien"))
                     && !(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        && period != 2)
                     || (filter.getPropertyId().equals("Data_Dzien_2")
                     || filter.getPropertyId().equals("Data_Kwartal_2")
                     || filter.getPropertyId().equals("Data_Miesiac_2")
                     || filter.getPropertyId().equals("Data_Rok_2")
                     || filter.getPropertyId().equals("Data_Tydzien_2"))
                     && !(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL)
                        && period != 1)
                     || filter.getPropertyId().equals("TypDok_Id")) {
                continue;
            }   

            if (filter.getPropertyId().equals("Towar_TylkoWPromocji")) {
                addProductPromotionConditionToQuery(query, filter, false);
                continue;
            }
            query.append(" AND "); //and

            if (isActiveFilterAppendConditionToQuery(filter, query, false)) {
                continue;
            }

            query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false), " "); //"Data_Dzien <= "

            // A day filter is rewritten as equality, so stock is read for the single closing day:
            // the example above becomes day column = B. Coarser date filters keep their <=
            // operator.
            if (filter.getPropertyId().equals("Data_Dzien")
                    || filter.getPropertyId().equals("Data_Dzien_2")) {
                query.append(IJPQLFilter.TJPQLFilterOperator.EQUAL, " ");
            } else {
                query.append(filter.getOperator(), " "); //"Data_Dzien <= "
            }

            values = filter.getValues();

            // np. wartosc dat
            switch (filter.getOperator()) {
                case EQUAL:
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL: {

                    iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                        switch (filter.getPropertyId()) {
                            case "Data_Dzien":
                            case "Data_Rok":
                            case "Data_Kwartal":
                            case "Data_Miesiac":
                            case "Data_Tydzien":
                            case "Data_Dzien_2":
                            case "Data_Rok_2":
                            case "Data_Kwartal_2":
                            case "Data_Miesiac_2":
                            case "Data_Tydzien_2": {
                                //data w formacie YYYYMMDD
                                if (val instanceof Date) {
                                    query.append(DateUtil.dateInYYYYMMDD((Date) val));
                                } else {
                                    query.append(toSqlLiteral(val));
                                }
                            }
                            break;
                            default: {
                                query.append(toSqlLiteral(val), " ");
                            }
                            break;
                        }
                    }
                }
                break;
                case LIKE: {

                    iterator = values.iterator();
                    if (iterator.hasNext()) {
                        Object val = iterator.next();
                          query.append("'", escapeSqlString(val.toString()), "' ");
                    }
                }
                break;
                case IN:
                case NOT_IN: {
                    query.append("(");

                    if (values.size() > 256) {
                        query.append("select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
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
                }

                break;
                default:
                    break;
            }
            query.append("\n");

            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;
                continue;
            }

            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;
            }

        }

        //Ograniczenie na wymiar towar
        if (dimensionsContains(5) && !isFilterAsortWithIds && uzId != null) {
            // Unlike the normal filters, these rights restrictions apply only when the matching
            // dimension is selected. Assortment rights are tested on the product alias, because
            // DWStan reaches assortment through Towar.
            query.append(" AND ");

            query.append(getAliasForTable("Towar"));
            query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
        }

        //Ograniczenie na wymiar sklep
        if (dimensionsContains(3) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            query.append("main");

            query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
        }
    }

    private static String escapeSqlString(String s) {
        // Doubles backslashes and single quotes for use inside a quoted literal, so a\b'c becomes
        // a\\b''c. The caller adds the surrounding quotes.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    // Builds SQL query text for the sales/purchase warehouse data (MySQL dialect).

    protected boolean dimensionsContains(int dimensionId){
        // True when any selected dimension has the id. Zeros-mode filtering, rights restrictions
        // and the current-price lookups depend on it.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        for (IHDInputParams.IHDDimensionParam dim : dimensions){
            if (dim.getDimensionId() == dimensionId) return true;
        }
        return false;
    }

    protected void appendLDGroupBy(TStringBuilder query, boolean forZeros){
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;
        boolean dataIdUsed = false;   //Uwaga zeby nie dublowac dataId bo czas miesiac rok to zwiazane ze soba pola w tabeli klient
                                      //wywalajz bledem SQLSyntaxErrorException: Column 'dataId' in group statement is ambiguous
        query.append(" GROUP BY ");
        // Only the first date dimension of either period is grouped, and the rest follow in order.
        // Assortment expands to every level, so group option 3 writes ast.l1, ast.l2, ast.l3.
        for (IHDInputParams.IHDDimensionParam dim: dimensions){
            switch (dim.getDimensionId()){
                case 1:
                case 2:
                    if (dataIdUsed) continue;
                    dataIdUsed = true;
                    break;
            }
            if (!first){
                query.append(", ");
            }
            else{
                first = false;
            }

            query.append(new Object[]{" ", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros)});

        }
        query.append("\n");
    }



    protected void appendLDIloscKoszykow(TStringBuilder query, boolean forZeros){
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        // Only dimensions 1, 2 and 3 are correlated; each writes ' AND alias.col = alias2.col',
        // such as ' AND dt.RokMies = dt2.RokMies' for a month grouping. Other dimensions add only
        // the newline, and getLoadDataQuery turns baskets off when any of them is selected.
        for (IHDInputParams.IHDDimensionParam dim: dimensions){
            switch (dim.getDimensionId()){
                case 1:
                case 2:
                case 3:{
                    query.append("\n AND ");
                    query.append(new Object[]{getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros)), "."});
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true, forZeros));
                    query.append(" = ");
                    query.append(new Object[]{getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros)), "2."});
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true, forZeros));
                    break;
                }
                default:{
                    break;
                }
            }
            query.append("\n");          //Potrzebne, bo po wygenerowaniu jeszcze dokleja sie SQL oddzielony zaczynajacym sie stringiem ' AND '
        }
    }




    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures){
        // Keeps a group when at least one measure with a fragment is non-zero. sprzedazNetto and
        // zakupNetto give HAVING ((sum(main.sprzedNetto) <> 0) OR (sum(main.zakupNetto) <> 0)). A
        // NULL, such as a price whose quantity sum is 0, never counts as non-zero. With no usable
        // measure, nothing is written.
        boolean first = true;
        for (IHDInputParams.IHDMeasureParam measure : measures){
            String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main");
            if (!TObjectUtil.nullOrEmpty(frgSql)){
                if (first){
                    query.append(" HAVING (");
                }
                else{
                    query.append(" OR ");
                }
                query.append(new Object[]{"(", frgSql, " <> 0)"});
                first = false;
            }
        }
        if (!first){
            query.append(")");
        }
    }


    protected String getFirstOrderByFromDimension(boolean forZeros){
        final LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        final Iterator iterator = dimensions.iterator();
        // Uses the first dimension as one field, which for assortment is the deepest level
        // l<groupOption>. With no dimensions it falls back to the day key, from DWData in zeros
        // mode and from the main row otherwise.
        if(iterator.hasNext()){
            IHDInputParams.IHDDimensionParam dim = (IHDInputParams.IHDDimensionParam)iterator.next();
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }
        else if (forZeros) {
            return getAliasForTable("DWData") + "." + "dataId";
        }
        else{
            return "main" + "." + "dataId";
        }
    }



    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros){
        // Zeros mode has no main table, so each dimension names its own table. Dates use DWData;
        // stores use Sklep or KthWartosc; products use Towar, Kategoria or Jm; then
        // DWAsortStructure, DWTypDok and DWKontrahent. Producers use Towar and suppliers
        // DOSTAWCA_ZEROS_TABLE; any other id gives an empty string.
        if (forZeros){
            switch (dimensionId){
                case 1:
                case 2:{
                    return "DWData";
                }
                case 3:{
                    switch (groupOption){
                        case 2:{
                            return "KthWartosc";
                        }
                    }
                    return "Sklep";
                }
                case 4:{
                    switch (groupOption){
                        case 2:{
                            return "Kategoria";
                        }
                        case 3:{
                            return "Jm";
                        }
                    }
                    return "Towar";
                }
                case 5:{
                    return "DWAsortStructure";
                }
                case 6:{
                    return "DWTypDok";
                }
                case 7:{
                    return "DWKontrahent";
                }
                case 8:{
                    return "Towar";
                }
                case 10:{
                    return DOSTAWCA_ZEROS_TABLE;
                }
                default:{
                    return "";
                }
            }
        }

        else{
            // Normal mode reads keys from the main row wherever it can: day-level dates, store
            // ids, product ids and the remaining ids return mainTableName. Coarser dates need
            // DWData, store groups KthWartosc, category and unit Towar, assortment
            // DWAsortStructure and producer Towar.
            switch (dimensionId){
                case 1:
                case 2:{
                    switch (groupOption){
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                            return "DWData";
                        }
                        default:{
                            return mainTableName;
                        }
                    }
                }
                case 3:{
                    switch (groupOption){
                        case 2:{
                            return "KthWartosc";
                        }
                        default:{
                            return mainTableName;
                        }
                    }
                }
                case 4:{
                    switch (groupOption){
                        case 2:
                        case 3:{
                            return "Towar";
                        }
                    }
                    return mainTableName;
                }
                case 5:{
                    return "DWAsortStructure";
                }
                case 8:{
                    return "Towar";
                }
                default:{
                    return mainTableName;
                }
            }
        }

    }


    protected String getTempTableForDimension(int dimensionId){
        // Side-table names for long IN lists, one per dimension. Both
        // createTempTablesForFiltersIfNeeded and the filter builders look them up here, and
        // getDropTempTables drops the same names.
        switch (dimensionId){
            case 3:{
                return "tempSklepId";
            }
            case 4:{
                return "tempTowId";
            }
            case 8:{
                return "tempProdId";
            }
            case 7:{
                return "tempKontrId";
            }
            case 10:{
                return "tempDostId";
            }
            case 5:{
                return "tempAsId";
            }

            default:{
                return "";
            }
        }
    }

    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros){
        // Builds alias.field, putting the alias on every assortment level. (5, 2) gives ast.l1,
        // ast.l2, while onlyOneField gives ast.l2 alone.
        TStringBuilder ret = new TStringBuilder();
        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }

    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros){
        TStringBuilder ret = new TStringBuilder();
        // Column name by dimension and group option; an unknown group option yields an empty
        // string.
        switch (dimensionId){
            case 1:
            case 2:{
                switch (groupOption){
                    case 1:{
                        ret.append("dataId");
                        break;
                    }
                    case 5:{
                        ret.append("RokTydz");
                        break;
                    }
                    case 2:{
                        ret.append("RokMies");
                        break;
                    }
                    case 3:{
                        ret.append("RokKwar");
                        break;
                    }
                    case 4:{
                        ret.append("Rok");
                        break;
                    }
                }
                break;
            }
            case 3:{
                switch (groupOption){
                    case 1:{
                        ret.append("sklepId");
                        break;
                    }
                    case 2:{
                        ret.append("KPWId");
                        break;
                    }
                }
                break;
            }

            case 4:{
                switch (groupOption){
                    case 1:{
                        ret.append("towId");
                        break;
                    }
                    case 2:{
                        ret.append("katId");
                        break;
                    }
                    case 3:{
                        ret.append("jmId");
                        break;
                    }
                }
                break;
            }


            case 5:{
                // onlyOneField picks the deepest level, l<groupOption>.
                if (onlyOneField){
                    ret.append(new Object[]{"l", groupOption});
                    break;
                }
                else{
                    // assortment levels l1..lN, each further one prefixed with the table alias if requested
                    for (int i = 1; i <= groupOption; i++){
                        if (i > 1){
                            ret.append(", ");
                            if (moreFieldsWithAlias){
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
                                ret.append(".");
                            }
                        }
                        ret.append(new Object[]{"l", i});
                    }
                }
                break;
            }

            case 6:{
                ret.append("typDokId");
                break;
            }

                    case 7:{
                        ret.append("kontrId");
                        break;
                    }

                    case 8:{
                        ret.append("Producent");
                        break;
                    }

                    case 10:{
                        ret.append("dostId");
                        break;
                    }
        }
        return ret.toString();
    }


    private String getFieldTypeForDimension(int dimensionId, int groupOption){
        // Year and document-type keys are smallint. Every other key column, assortment levels
        // included, is numeric(9,0).
        switch (dimensionId){
            case 1:
            case 2:{
                switch (groupOption){
                    case 4:{
                        return "smallint";
                    }
                }
                return "numeric(9,0)";
            }
            case 6:{
                return "smallint";
            }
        }
        return "numeric(9,0)";
    }


    protected static String getAliasForTable(String tableName){
        // Fixed aliases shared by every builder; appendSubLDFrom appends 2 to them. null and any
        // unlisted name give main. That is how a dimension read from the main table gets the main
        // prefix, as long as the main table's name is not in this list.
        if (tableName == null){
            return "main";
        }
        else if (tableName.equals("DWAsortStructure")){
            return "ast";
        }
        else if (tableName.equals("DWData")){
            return "dt";
        }
        else if (tableName.equals("Towar")){
            return "tw";
        }
        else if (tableName.equals("DWKontrahent")){
            return "kt";
        }
        else if (tableName.equals(DOSTAWCA_ZEROS_TABLE)){
            return "dst";
        }
        else if (tableName.equals("Sklep")){
            return "sk";
        }
        else if (tableName.equals("Jm")){
            return "jm";
        }
        else if (tableName.equals("Asort")){
            return "as";
        }
        else if (tableName.equals("KthWartosc")){
            return "ktWrt";
        }
        else if (tableName.equals("DWTypDok")){
            return "td";
        }
        else if (tableName.equals("Kategoria")){
            return "kat";
        }
        else{
            return "main";
        }
    }

    static boolean isTwoPeriods(IHDInputParams param){
        // Two periods exist only when a _2 date filter is present; _2 measures alone do not make
        // two periods.
        Collection<IHDInputParams.IHDFilter> dimFilters = param.getDimensionFilters();
        for (IHDInputParams.IHDFilter filter: dimFilters){
            if (filter.getPropertyId().equals("Data_Dzien_2") || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2") || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2")){
                return true;
            }
        }
        return false;
    }


    static int getPeriodForMeasureProperty(String propertyId){
        // Returns 1 for period-1 measure ids, 2 for their _2 twins, and 0 for anything else,
        // basket and change measures included.
        switch (propertyId){
            case "cenaZakNetto":
            case "cenaZakBrutto":
            case "zakupNetto":
            case "zakupPodatek":
            case "zakupBrutto":
            case "zakupIlosc":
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
            case "marzaProcWStuNetto" :
            case "marzaProcWStuBrutto":
            case "stanIlosc":
            case "stanWartCZakNetto":
            case "stanWartCZakBrutto":
            case "stanWartCSprzedNetto":
            case "stanWartCSprzedBrutto" : return 1;
            case "cenaZakNetto_2":
            case "cenaZakBrutto_2":
            case "zakupNetto_2":
            case "zakupPodatek_2":
            case "zakupBrutto_2":
            case "zakupIlosc_2":
            case "marzaZakNetto_2":
            case "marzaZakBrutto_2":
            case "zakupWCenSprzedNetto_2":
            case "zakupWCenSprzedBrutto_2":
            case "cenaSprzedNetto_2":
            case "cenaSprzedBrutto_2":
            case "sprzedWCenZakNetto_2":
            case "sprzedWCenZakBrutto_2":
            case "sprzedazNetto_2":
            case "sprzedazPodatek_2":
            case "sprzedazBrutto_2":
            case "sprzedazIlosc_2":
            case "marzaSprzedNetto_2":
            case "marzaSprzedBrutto_2":
            case "rabatNetto_2":
            case "rabatPodatek_2":
            case "rabatBrutto_2":
            case "marzaProcOdStuNetto_2":
            case "marzaProcOdStuBrutto_2":
            case "marzaProcWStuNetto_2" :
            case "marzaProcWStuBrutto_2":
            case "stanIlosc_2":
            case "stanWartCZakNetto_2":
            case "stanWartCZakBrutto_2":
            case "stanWartCSprzedNetto_2":
            case "stanWartCSprzedBrutto_2" : return 2;
            default: return 0;
        }
    }


    public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods){
        // A tempSort row may hold only one period, so with two periods the key is taken from
        // whichever side exists: SklepId becomes COALESCE(t1.SklepId, t2.SklepId).
        if (twoPeriods){
            return "COALESCE(t1." + field + ", t2." + field + ")";
        }
        else{
            return "t1." + field;
        }
    }

    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias){
        // Aggregate expression per measure for the HAVING test. Both periods share one expression,
        // because the alias points at the table being loaded. Ratios divide by NULLIF(divisor, 0),
        // so a zero divisor gives NULL instead of an error. Unknown ids return an empty string,
        // which appendLDHavingNonZeros skips.
        switch (propertyId) {

            case  "cenaZakNetto"   :
            case  "cenaZakNetto_2" : return "(sum("+ mainAlias +".zakupNetto) / NULLIF(sum("+ mainAlias +".zakupIlosc), 0))";
            case  "cenaZakBrutto"  :
            case  "cenaZakBrutto_2": return "(sum("+ mainAlias +".zakupBrutto) / NULLIF(sum("+ mainAlias +".zakupIlosc), 0))";

            case  "zakupNetto"   :
            case  "zakupNetto_2" : return "sum("+ mainAlias +".zakupNetto)";
            case  "zakupPodatek" :
            case  "zakupPodatek_2" : return "(sum("+ mainAlias +".zakupBrutto) - sum("+ mainAlias +".zakupNetto))";
            case  "zakupBrutto" :
            case  "zakupBrutto_2" : return "sum("+ mainAlias +".zakupBrutto)";
            case  "zakupIlosc" :
            case  "zakupIlosc_2" : return "sum("+ mainAlias +".zakupIlosc)";

            case  "marzaZakNetto"        :
            case  "marzaZakNetto_2"      : return "(sum("+ mainAlias +".zakupWCenSprzedNetto) - sum("+ mainAlias +".zakupNetto))";
            case  "marzaZakBrutto"       :
            case  "marzaZakBrutto_2"     : return "(sum("+ mainAlias +".zakupWCenSprzedBrutto) - sum("+ mainAlias +".zakupBrutto))";
            case  "zakupWCenSprzedNetto" :
            case  "zakupWCenSprzedNetto_2" : return "sum("+ mainAlias +".zakupWCenSprzedNetto)";
            case  "zakupWCenSprzedBrutto" :
            case  "zakupWCenSprzedBrutto_2"  : return "sum("+ mainAlias +".zakupWCenSprzedBrutto)";


            case  "cenaSprzedNetto"   :
            case  "cenaSprzedNetto_2" : return "(sum("+ mainAlias +".sprzedNetto) / NULLIF(sum("+ mainAlias +".sprzedIlosc), 0))";
            case  "cenaSprzedBrutto"  :
            case  "cenaSprzedBrutto_2": return "(sum("+ mainAlias +".sprzedBrutto) / NULLIF(sum("+ mainAlias +".sprzedIlosc), 0))";

            case  "sprzedWCenZakNetto" :
            case  "sprzedWCenZakNetto_2" : return "sum("+ mainAlias +".sprzedWCenZakNetto)";
            case  "sprzedWCenZakBrutto" :
            case  "sprzedWCenZakBrutto_2"  : return "sum("+ mainAlias +".sprzedWCenZakBrutto)";

            case  "sprzedazNetto"   :
            case  "sprzedazNetto_2" : return "sum("+ mainAlias +".sprzedNetto)";
            case  "sprzedazPodatek" :
            case  "sprzedazPodatek_2" : return "(sum("+ mainAlias +".sprzedBrutto) - sum("+ mainAlias +".sprzedNetto))";
            case  "sprzedazBrutto" :
            case  "sprzedazBrutto_2" : return "sum("+ mainAlias +".sprzedBrutto)";
            case  "sprzedazIlosc" :
            case  "sprzedazIlosc_2" : return "sum("+ mainAlias +".sprzedIlosc)";

            case  "marzaSprzedNetto"        :
            case  "marzaSprzedNetto_2"      : return "(sum("+ mainAlias +".sprzedNetto) - sum("+ mainAlias +".sprzedWCenZakNetto))";
            case  "marzaSprzedBrutto"       :
            case  "marzaSprzedBrutto_2"     : return "(sum("+ mainAlias +".sprzedBrutto) - sum("+ mainAlias +".sprzedWCenZakBrutto))";

            case  "rabatNetto"   :
            case  "rabatNetto_2" : return "sum("+ mainAlias +".rabatNetto)";
            case  "rabatPodatek" :
            case  "rabatPodatek_2" : return "(sum("+ mainAlias +".rabatBrutto) - sum("+ mainAlias +".rabatNetto))";
            case  "rabatBrutto" :
            case  "rabatBrutto_2" : return "sum("+ mainAlias +".rabatBrutto)";

            case  "marzaProcOdStuNetto"         :
            case  "marzaProcOdStuNetto_2"       : return "((sum("+ mainAlias +".sprzedNetto) -  sum("+ mainAlias +".sprzedWCenZakNetto)) / NULLIF(sum("+ mainAlias +".sprzedWCenZakNetto),0))";
            case  "marzaProcOdStuBrutto"        :
            case  "marzaProcOdStuBrutto_2"      : return "((sum("+ mainAlias +".sprzedBrutto) -  sum("+ mainAlias +".sprzedWCenZakBrutto)) / NULLIF(sum("+ mainAlias +".sprzedWCenZakBrutto),0))";
            case  "marzaProcWStuNetto"          :
            case  "marzaProcWStuNetto_2"        : return "((sum("+ mainAlias +".sprzedNetto) -  sum("+ mainAlias +".sprzedWCenZakNetto) )/ NULLIF(sum("+ mainAlias +".sprzedNetto),0))";
            case  "marzaProcWStuBrutto"         :
            case  "marzaProcWStuBrutto_2"       : return "((sum("+ mainAlias +".sprzedBrutto) -  sum("+ mainAlias +".sprzedWCenZakBrutto) )/ NULLIF(sum("+ mainAlias +".sprzedBrutto),0))";

            case  "stanIlosc" :
            case  "stanIlosc_2" : return "sum("+ mainAlias +".stanIlosc)";
            case  "stanWartCZakNetto" :
            case  "stanWartCZakNetto_2" : return "sum("+ mainAlias +".stanZakupNetto)";
            case  "stanWartCZakBrutto" :
            case  "stanWartCZakBrutto_2" : return "sum("+ mainAlias +".stanZakupBrutto)";
            case  "stanWartCSprzedNetto" :
            case  "stanWartCSprzedNetto_2" : return "sum("+ mainAlias +".stanSprzedNetto)";
            case  "stanWartCSprzedBrutto" :
            case  "stanWartCSprzedBrutto_2" : return "sum("+ mainAlias +".stanSprzedBrutto)";


        }
        return "";
    }

    
    
    
    
     private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods){
         String propId1 = null;
         String propId2 = null;
         // _ZmWart is the difference between the periods: sprzedazNetto_ZmWart becomes (the
         // sprzedazNetto expression) - (the sprzedazNetto_2 expression), with NULL turned into 0.
         if (propertyId.contains("_ZmWart")){
             propId1 = propertyId.replace("_ZmWart", "");
             propId2 = propertyId.replace("_ZmWart", "_2");
             return "COALESCE( (" + this.getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - (" + this.getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + "), 0)";
         }
         // _ZmProc is the change as a percentage of period 2. With 120 in period 1 and 100 in
         // period 2 it gives 100 * 20 / 100 = 20. A period-2 value of 0 hits NULLIF, and the
         // result becomes 0.
         if (propertyId.contains("_ZmProc")){
             propId1 = propertyId.replace("_ZmProc", "");
             propId2 = propertyId.replace("_ZmProc", "_2");
             return "COALESCE (100 * ( (" + this.getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - (" + this.getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) +
                    ") ) / NULLIF(" + this.getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ", 0), 0)";
         }
         else{
            return getOrderBySQLFragmentForSimplePropertyId(propertyId, twoPeriods);
         }
     }


    //--------------------------------------------------------------------//
    // Zwraca wyrażenie SQL do sortowania (ORDER BY) dla podanego
    // identyfikatora własności; null dla nieznanego identyfikatora
    //--------------------------------------------------------------------//
    protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods) {
        String sql = null;
        String sqlCond = null;
        // Measure expressions read t1 or t2 and turn NULL into 0, so a row missing in one period
        // sorts as zero.
        switch ( propertyId ) {
            //--------------------------------------------------------------------//
            // Wymiar - zakup - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaZakNetto": // średnia cena zakupu netto
                return "COALESCE(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto": // średnia cena zakupu brutto
                return "COALESCE(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto": // wartość zakupu netto
                return "COALESCE(t1.zakupNetto, 0)";
            case "zakupPodatek": // podatek od wartości zakupu
                return "COALESCE(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto": // wartość zakupu brutto
                return "COALESCE(t1.zakupBrutto, 0)";
            case "zakupIlosc": // ilość zakupu
                return "COALESCE(t1.zakupIlosc, 0)";
            case "marzaZakNetto": // marża ze sprzedaży zakupu netto
                return "COALESCE(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
            case "marzaZakBrutto": // marża ze sprzedaży zakupu brutto
                return "COALESCE(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t1.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t1.zakupWCenSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - sprzedaz - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaSprzedNetto": // średnia cena sprzedazy netto
                return "COALESCE(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto": // średnia cena sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t1.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t1.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto": // wartość sprzedazy netto
                return "COALESCE(t1.sprzedNetto, 0)";
            case "sprzedazPodatek": // podatek od wartości sprzedaży
                return "COALESCE(t1.sprzedBrutto - t1.sprzedNetto, 0)";
            case "sprzedazBrutto": // wartość sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto, 0)";
            case "sprzedazIlosc": // ilość sprzedazy
                return "COALESCE(t1.sprzedIlosc, 0)";
            case "marzaSprzedNetto": // marża ze sprzedazy sprzedazy netto
                return "COALESCE(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto": // marża ze sprzedazy sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - rabat - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "rabatNetto": // wartość rabatu netto
                return "COALESCE(t1.rabatNetto, 0)";
            case "rabatPodatek": // podatek od wartości rabatu
                return "COALESCE(t1.rabatBrutto - t1.rabatNetto, 0)";
            case "rabatBrutto": // wartość rabatu brutto
                return "COALESCE(t1.rabatBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - marza - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "marzaProcOdStuNetto": // marża w procentach od wartości
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto": // marża w procentach od wartości
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto": // marża w procentach w wartości
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto": // marża w procentach w wartości
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
            //--------------------------------------------------------------------//
            // Wymiar - stan - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "stanIlosc": // stanIlosc
                return "COALESCE(t1.stanIlosc, 0)";
            case "stanWartCZakNetto": // stanWartCZakNetto
               return "COALESCE(t1.stanZakupNetto, 0)";
            case "stanWartCZakBrutto": // stanWartCZakBrutto
                return "COALESCE(t1.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto": // stanWartCSprzedNetto
                return "COALESCE(t1.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto": // stanWartCSprzedBrutto
                return "COALESCE(t1.stanSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - koszyk - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "sredniKoszykBrutto": // średni koszyk
                // Average basket is basket value divided by basket count, or 0 when there are no
                // baskets.
                return "COALESCE(t1.KoszykBrutto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto": // średni koszyk
                return "COALESCE(t1.KoszykNetto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "iloscKoszykow": // ilość koszyków
                return "COALESCE(t1.iloscKoszykow, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - zakup - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaZakNetto_2": // średnia cena zakupu netto
                return "COALESCE(t2.zakupNetto / NULLIF(t2.zakupIlosc, 0), 0)";
            case "cenaZakBrutto_2": // średnia cena zakupu brutto
                return "COALESCE(t2.zakupBrutto / NULLIF(t2.zakupIlosc, 0), 0)";
            case "zakupNetto_2": // wartość zakupu netto
                return "COALESCE(t2.zakupNetto, 0)";
            case "zakupPodatek_2": // podatek od wartości zakupu
                return "COALESCE(t2.zakupBrutto - t2.zakupNetto, 0)";
            case "zakupBrutto_2": // wartość zakupu brutto
                return "COALESCE(t2.zakupBrutto, 0)";
            case "zakupIlosc_2": // ilość zakupu
                return "COALESCE(t2.zakupIlosc, 0)";
            case "marzaZakNetto_2": // marża ze sprzedaży zakupu netto
                return "COALESCE(t2.zakupWCenSprzedNetto - t2.zakupNetto, 0)";
            case "marzaZakBrutto_2": // marża ze sprzedaży zakupu brutto
                return "COALESCE(t2.zakupWCenSprzedBrutto - t2.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto_2": // wartość zakupu w cenach sprzedaży
               return "COALESCE(t2.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto_2": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t2.zakupWCenSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - sprzedaz - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaSprzedNetto_2": // średnia cena sprzedazy netto
                return "COALESCE(t2.sprzedNetto / NULLIF(t2.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto_2": // średnia cena sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto / NULLIF(t2.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto_2": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t2.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto_2": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t2.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto_2": // wartość sprzedazy netto
                return "COALESCE(t2.sprzedNetto, 0)";
            case "sprzedazPodatek_2": // podatek od wartości sprzedaży
                return "COALESCE(t2.sprzedBrutto - t2.sprzedNetto, 0)";
            case "sprzedazBrutto_2": // wartość sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto, 0)";
            case "sprzedazIlosc_2": // ilość sprzedazy
                return "COALESCE(t2.sprzedIlosc, 0)";
            case "marzaSprzedNetto_2": // marża ze sprzedazy sprzedazy netto
                return "COALESCE(t2.sprzedNetto - t2.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto_2": // marża ze sprzedazy sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto - t2.sprzedWCenZakBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - rabat - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "rabatNetto_2": // wartość rabatu netto
                return "COALESCE(t2.rabatNetto, 0)";
            case "rabatPodatek_2": // podatek od wartości rabatu
                return "COALESCE(t2.rabatBrutto - t2.rabatNetto, 0)";
            case "rabatBrutto_2": // wartość rabatu brutto
                return "COALESCE(t2.rabatBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - marza - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "marzaProcOdStuNetto_2": // marża w procentach od wartości
                return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto) / NULLIF(t2.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto_2": // marża w procentach od wartości
                return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto) / NULLIF(t2.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto_2": // marża w procentach w wartości
                return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto )/ NULLIF(t2.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto_2": // marża w procentach w wartości
                return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto )/ NULLIF(t2.sprzedBrutto,0), 0)";
            //--------------------------------------------------------------------//
            // Wymiar - stan - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "stanIlosc_2": // stanIlosc
                return "COALESCE(t2.stanIlosc, 0)";
            case "stanWartCZakNetto_2": // stanWartCZakNetto
                return "COALESCE(t2.stanZakupNetto, 0)";
            case "stanWartCZakBrutto_2": // stanWartCZakBrutto
                return "COALESCE(t2.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto_2": // stanWartCSprzedNetto
               return "COALESCE(t2.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto_2": // stanWartCSprzedBrutto
                return "COALESCE(t2.stanSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - koszyk - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "sredniKoszykBrutto_2": // średni koszyk
                return "COALESCE(t2.KoszykBrutto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto_2": // średni koszyk
                return "COALESCE(t2.KoszykNetto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "iloscKoszykow_2": // ilość koszyków
                return "COALESCE(t2.iloscKoszykow, 0)";
            //--------------------------------------------------------------------//
            // Wymiary - data i identyfikatory - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Data_Dzien":
            case "Data_Dzien_2":
            case "Data_Rok":
            case "Data_Rok_2":
            case "Data_Kwartal":
            case "Data_Kwartal_2":
            case "Data_Miesiac":
            case "Data_Miesiac_2":
            case "Data_Tydzien":
            case "Data_Tydzien_2":
            case "Sklep_SklepId":
            case "Kategoria_Id":
            case "JM_Id":
            case "TypDok_Id":
                // Key properties read their column from whichever period's row is present.
                return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false), twoPeriods);
            //--------------------------------------------------------------------//
            // Wymiar - Kategoria - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Kategoria_Nazwa":
                // Name properties are looked up by scalar subquery on the id taken from t1 or t2.
                return " (select " + getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) + " from Kategoria where KatId = " +  
                getJoinSQLFragmentForOrderBy("KatId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - JM - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "JM_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("JM_Nazwa", null, false) + " from Jm where JmId = " 
                +  getJoinSQLFragmentForOrderBy("JmId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - TypDok - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "TypDok_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) + " from DWTypDok where TypDokId = " 
                +  getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - Asort - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "L1_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L1_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L1", twoPeriods) + " LIMIT 1)";
            case "L2_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L2_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L2", twoPeriods) + " LIMIT 1)";
            case "L3_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L3_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L3", twoPeriods) + " LIMIT 1)";
            case "L4_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L4_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L4", twoPeriods) + " LIMIT 1)";
            case "L5_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L5_Nazwa", null, false)+ " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L5", twoPeriods) + " LIMIT 1)";
            case "L6_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L6_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L6", twoPeriods) + " LIMIT 1)";
            case "L7_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L7_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L7", twoPeriods) + " LIMIT 1)";
            case "L8_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L8_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L8", twoPeriods) + " LIMIT 1)";
            case "L9_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L9_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L9", twoPeriods) + " LIMIT 1)";
            case "L10_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L10_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L10", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - sklep - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Sklep_Numer":
                return " (select NrSklepu from Sklep where SklepId = "
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            case "Grupa_Nazwa":
                // Here grupowanieSklepow is pasted into the SQL text exactly as stored, with no
                // quoting. If it is null, Java concatenation writes the word null, so P.KthParId =
                // null never matches and the group name sorts as NULL. The join fragment is used
                // the same way as in the other cases.
                return  " (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = "
                 + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " " + "and  " +
                "W.KPWId = P.KPWId and P.KthParId = " + grupowanieSklepow + " LIMIT 1)";
            case "Sklep_OkrZamkniety":
                return " (select OkrZamkniety from Sklep where SklepId = "
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Skrot":
            case "Sklep_Nip":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - kontrahent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Kontr_NIP":
            case "Kontr_Miasto":       
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("KontrId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - dostawca - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Dost_NIP":
            case "Dost_Miasto":
            case "Dost_Ulica":
            case "Dost_Nazwa":
            case "Dost_Id":
            case "Dost_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("DostId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - producent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Producent_NIP":
            case "Producent_Miasto":       
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
                // Producer properties are keyed on the producer column that tempIds stores for
                // dimension 8.
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("producent", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - towar - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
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
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Towar where TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - producent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":       
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
                return " (select " + getFieldNameForDimensionProperty(propertyId, "K", false) + " from Kontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - JM - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_JM":
                return " (select " + getFieldNameForDimensionProperty("Towar_JM", "JM", false) + " from JM, Towar T where JM.JmId = T.JmId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            case "Towar_NazwaKat":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) + " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            case "Towar_NazwaAsort":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) + " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1) ";
            //--------------------------------------------------------------------//
            // Wymiar - Dostawca - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_Dostawca":
                return " (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";     
            //--------------------------------------------------------------------//
            // Wymiar - Towar - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_AktCenaDetBrutto":
                // With a store dimension, the current price is read from that store's price-list
                // row. Otherwise it is averaged over the stores allowed by getSklepCondition. The
                // purchase price and stock below follow the same split.
                if ( dimensionsContains(3) ) {
                    return " (select ROUND(dbo.cBrutto(CONVERT(C.CenaDet, DECIMAL(15,4)), C.Stawka), 2) as cenaDetBruttoc " + 
                    "from CennikPodstPozExt C where C.TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) +
                    " and C.SklepId = " + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
                };
                sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(CP.CenaDet, DECIMAL(15,4)), CP.Stawka)), 2) from CennikPodstPozExt CP where CP.TowId = " +
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;
            case "Towar_AktCenaZakNetto":
                if ( dimensionsContains(3) ) return " (select ROUND(" + getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CennikPodstPozExt", false) + 
                ", 2) from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " + 
                getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
                sql = " (select ROUND(avg(" + getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false) +"), 2) from CennikPodstPozExt CP where TowId = " + 
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;
            case "Towar_AktStan":
                if ( dimensionsContains(3) ) return " (select sum(" + getFieldNameForDimensionProperty("Towar_AktStan", "CennikPodstPozExt", false) + 
                ") from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " + 
                getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
                sql = " (select sum(" + getFieldNameForDimensionProperty("Towar_AktStan", "CP", false) +") from CennikPodstPozExt CP where TowId = " + 
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;                   
        }
        // Unknown ids return null, so getRefreshTableSortQuery writes no condition for them.
        return null;
    }

  protected String getSklepCondition(String dimTableAlias) {
    // Returns ' and ...' conditions on alias.SklepId, built only from Sklep_Aktywny and
    // Sklep_SklepId filters. The user's store rights are added when there is no explicit store
    // choice. The text is meant to follow an existing predicate such as CP.TowId = t1.TowId.
    TStringBuilder query = new TStringBuilder();
    Collection<IHDInputParams.IHDFilter> dFilters = this.params.getDimensionFilters();
    Collection<Object> values = null;
    boolean isFilterSklepWithIds = false;
    for (IHDInputParams.IHDFilter filter : dFilters) {
      if (filter.getPropertyId().equals("Sklep_Aktywny")) {
        String condition = "";
        try {
          // 1 selects active stores (Aktywny <> 0) and other values inactive ones. A value that is
          // not a Short is skipped after its stack trace is printed.
          if (((Short) filter.getValues().toArray()[0]) == 1) {
            condition += "<>";
          } else {
            condition += "=";
          }
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        }
        query.append(" and ", dimTableAlias);
        query.append(".SklepId in (select S.SklepId from Sklep S, Kontrahent K where " +
            "S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n");
        continue;
      } else if ((!filter.getPropertyId().equals("Sklep_SklepId") &&
          !filter.getPropertyId().equals("Sklep_Aktywny")) ||
          isActiveFilterAppendConditionToQuery(filter, query, false)) {
        // Every filter except Sklep_SklepId ends up skipped here.
        continue;
      }
      query.append(" and ", dimTableAlias, ".SklepId ");
      query.append(filter.getOperator(), " ");
      values = filter.getValues();
      switch (filter.getOperator()) {
      case EQUAL:
      case NOT_EQUAL:
      case GREATER:
      case GREATER_OR_EQUAL:
      case LESS:
      case LESS_OR_EQUAL:
        // Only the first value is written for comparison operators.
        for (Iterator<Object> iterator = values.iterator(); iterator.hasNext();) {
          final Object val = iterator.next();
          switch (filter.getPropertyId()) {
          case "Data_Dzien":
          case "Data_Rok":
          case "Data_Kwartal":
          case "Data_Miesiac":
          case "Data_Tydzien":
          case "Data_Dzien_2":
          case "Data_Rok_2":
          case "Data_Kwartal_2":
          case "Data_Miesiac_2":
          case "Data_Tydzien_2":
            if (val instanceof Date) {
              query.append(DateUtil.dateInYYYYMMDD((Date) val));
              break;
            }
            query.append(sqlValue(val));
            break;
          default:
            query.append(sqlValue(val), " ");
          }

          break;
        }
        // End for loop
        break;
      case LIKE:
        for (Iterator<Object> iterator = values.iterator(); iterator.hasNext();) {
          final Object val = iterator.next();
          query.append(quoteSqlString(val.toString()), " ");
          break;
        }
        // End for loop
        break;
      case IN:
      case NOT_IN:
        query.append("(");
        // Over 256 values, the list is read from the side table for the store dimension.
        if (values.size() > 256) {
          query.append("select Id from "
              + this.getTempTableForDimension(this.getDimensionIdForDimensionFilterPropertyId(filter
                  .getPropertyId())));
        } else {
          boolean first = true;
          for (Object val : values) {
            if (!first) {
              query.append(", ");
            }
            query.append(sqlValue(val));
            first = false;
          }
        }
        query.append(")");
      }
      query.append("\n");
      // An IN or EQUAL store-id filter with values turns off the rights restriction below.
      if (this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3
          && this.getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1
          && values.size() > 0
          && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(
              IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
        isFilterSklepWithIds = true;
      }
    }

    // Without an explicit store filter, restrict to the stores the user has rights to
    if (isFilterSklepWithIds == false && this.uzId != null) {
      query.append(" AND ", dimTableAlias,
          ".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ",
          Integer.valueOf(this.uzId.intValue()), ")\n");
    }
    return query.toString();

  }

  private static String quoteSqlString(String s) {
    // Escapes backslashes and single quotes and wraps the result in single quotes.
    return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
  }

  private static String sqlValue(Object val) {
    // Unlike toSqlLiteral, only numbers are written raw; a Boolean is quoted as 'true' or 'false'.
    return val instanceof Number ? val.toString() : quoteSqlString(val.toString());
  }

  protected boolean isIloscKoszykow() {
    // Basket columns are produced when iloscKoszykow, sredniKoszykBrutto or sredniKoszykNetto is
    // in spZakMeasures. splitMeasures drops the _2 variants, so asking only for a period-2 basket
    // measure does not create the columns.
    for (IHDInputParams.IHDMeasureParam m : this.spZakMeasures) {
      if (m.getPropertyId().equals("iloscKoszykow") || m.getPropertyId().equals("sredniKoszykBrutto")
          || m.getPropertyId().equals("sredniKoszykNetto"))
        return true;
    }
    return false;

  }
}
