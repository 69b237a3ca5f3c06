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

class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    
    // mapowanie identyfikatorów miar na pola zapytania, z których są wyliczane
    
    public final static Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap( new HashMap<String, Set<String>>(){
    {
        put( "cenaZakNetto",          new HashSet<String>(){ { add("zakupNetto"); add("zakupIlosc"); } } );
        put( "cenaZakBrutto",         new HashSet<String>(){ { add("zakupBrutto"); add("zakupIlosc"); } } );
        put( "zakupIlosc",            new HashSet<String>(){ { add("zakupIlosc"); } } );
        put( "zakupNetto",            new HashSet<String>(){ { add("zakupNetto"); } } );
        put( "zakupPodatek",          new HashSet<String>(){ { add("zakupNetto"); add("zakupBrutto"); } } );
        put( "zakupBrutto",           new HashSet<String>(){ { add("zakupBrutto"); } } );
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
    
    protected String mainTableName;
    protected IHDInputParams params = null;
    protected String grupowanieSklepow;
    protected Long uzId;
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;
    Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

    public THDSQLSprzZakQueryGenerator_MYSQL() {
    }

    @Override
    public void setNewParams(IHDInputParams param, Long uzId, String grupowanie, int dodatkowyParam) {
        this.params = param;
        this.mainTableName = param.getMainTableName();
        this.uzId = uzId;
        this.grupowanieSklepow = grupowanie;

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

        // Splitting every measure here means later query building reads only the two lists, not
        // param.getMeasures().
        for (IHDInputParams.IHDMeasureParam m : param.getMeasures()) {
            splitMeasures(m, stanMeasures, spZakMeasures);
        }
    }

    /**
     * Stock measures, including their "_2" forms, go to stanMeasures. Any other id containing
     * "_2", "_ZmWart" or "_ZmProc" anywhere in it goes to neither list. The contains checks drop a
     * measure already added, as judged by its equals().
     */
    private static void splitMeasures(IHDInputParams.IHDMeasureParam m, Collection<IHDInputParams.IHDMeasureParam> stanMeasures, Collection<IHDInputParams.IHDMeasureParam> spZakMeasures) {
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
                // The stock case is matched before the substring filter in default, so
                // "stanIlosc_2" and the like are kept.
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
        TStringBuilder query = new TStringBuilder();
        // Each statement is separated by "\r\r". The table names here include the tempIds<posSort>
        // names built in getLoadDataQuery for posSort 1 to 3.
        query.append(" DROP table IF EXISTS ", "tempSort", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds1", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds2", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempIds3", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempTowId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempAsId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempProdId", ";\r\r");
        query.append(" DROP table IF EXISTS ", "tempSklepId", "\r\r");
        return query.toString();
    }

    @Override
    public String getLoadDataQuery(int posSort) {
        Set<String> tablesUsed = new LinkedHashSet<>();
        TStringBuilder query = new TStringBuilder();
        query.append(" INSERT INTO ", "tempIds", posSort, " \n");
        String order = getFirstOrderByFromDimension(false);
        // Subtracting 1 makes the row numbers start at zero: the first row in order gets 0 and the
        // third gets 2.
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ", order, " asc) -1 RowNumber, \n");
        appendLDSelectValuesDimensions(query, posSort, false, false, true);
        appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);
        // ilość koszyków wyliczana tylko wtedy, gdy żaden z wymiarów jej nie wyklucza
                if (isIloscKoszykow()) {
                    Boolean isAvaliable        = true;
                    LinkedList<IHDInputParams.IHDDimensionParam> dimensions =  params.getDimensions();
                    // A single dimension with id 4, 5, 6, 7, 8 or 10 is enough to switch basket
                    // figures off for the whole query.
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
                        query.append(", (SELECT sum(dwip.ilosc) ");
                        getBasketData(query,"iloscKoszykow",tablesUsed, posSort);
                        // tablesUsed is shared across the subqueries. Clearing it after each one
                        // lets the next subquery and the outer FROM start from an empty set.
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
                        // The zero columns keep the same three aliases as the computed branch, so
                        // the column list has the same shape either way.
                        query.append(", (SELECT 0) as iloscKoszykow ");
                        query.append(", (SELECT 0) as KoszykNetto ");
                        query.append(", (SELECT 0) as KoszykBrutto ");
                    }
                }
        
        appendLDFrom(query, tablesUsed, false);
        query.append(" WHERE \n");
        appendLDJoins(query, tablesUsed);
        appendLDDimensionFilters(query, posSort, false);
        appendLDGroupBy(query, false);
        if (!params.areZerosVisible()) {
            // Only the sales and purchase measures are tested here. Stock measures do not decide
            // whether a row is hidden.
            appendLDHavingNonZeros(query, spZakMeasures);
        }
        return query.toString();
    }
    
        
    /**
     * Appends the FROM/WHERE tail of a scalar subquery whose "(SELECT ..." part the caller has
     * already written, then closes it as "field". Any other field name than "iloscKoszykow" takes
     * the main-table branch.
     */
    public void getBasketData(TStringBuilder query,String field,Set<String> tablesUsed, int posSort)
    {
        TStringBuilder queryTmp = new TStringBuilder();
        // ilość koszyków liczona z DWIloscParag, sumy koszyka z tabeli głównej
        // pod aliasami main2 i dt2, oba z filtrami wymiarów
        if (field.equals("iloscKoszykow"))
        {
            // "WHERE 1=1" lets the rewritten filter text be appended right after it.
            query.append("FROM DWIloscParag dwip JOIN DWData dt2 ON dwip.dataId = dt2.dataId WHERE 1=1 ");
            appendLDDimensionFiltersForBasketCount(queryTmp, posSort, false);
            // replaceAll swaps every occurrence of the substring "main", not only the alias. Any
            // other identifier containing "main" in the filter text is changed too.
            query.append(queryTmp.toString().replaceAll("main", "dwip"));
            TStringBuilder queryTmp2 = new TStringBuilder();
            // This fragment is built in its own builder so that only "main2" is rewritten to
            // "dwip". Passing it through the "main" replacement would turn "main2" into "dwip2".
            appendLDIloscKoszykow(queryTmp2, false);
            query.append(queryTmp2.toString().replaceAll("main2", "dwip"));
        }
        else
        {    
            
            appendSubLDFrom(query, tablesUsed, false);
            query.append(" WHERE \n ");
            appendLDJoins(queryTmp, tablesUsed);
            appendLDDimensionFilters(queryTmp, posSort, false);
            // "main" is replaced before "dt", and every occurrence of either substring is changed,
            // including inside longer names. Running the same rewrite twice would produce
            // "main22".
            query.append(queryTmp.toString().replaceAll("main", "main2").replaceAll("dt", "dt2"));
            // This is appended after the rewrite, so its text is not put through the main/dt
            // replacements.
            appendLDIloscKoszykow(query, false);
        }
        // This closes the parenthesis opened by the caller's "(SELECT ..." and names the column
        // with the given field.
        query.append(" ) as ", field, "\n");
    }
}
