package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

// Builds SQL query text for the sales/purchase warehouse data (MySQL dialect).
class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    /**
     * Table that outside the zeros query supplies columns for dimensions without their own table.
     */
    protected String mainTableName;
    /**
     * Must be set before any method that reads the dimensions or filters is called.
     */
    protected IHDInputParams params = null;

    protected boolean dimensionsContains(int dimensionId){
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        for (IHDInputParams.IHDDimensionParam dim : dimensions){
            if (dim.getDimensionId() == dimensionId) return true;
        }
        return false;
    }

    /**
     * Writes the GROUP BY list, one entry per dimension in input order. With no dimensions only "
     * GROUP BY " and a newline are written, so callers need at least one dimension.
     */
    protected void appendLDGroupBy(TStringBuilder query, boolean forZeros){
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;
        // Tracks whether a date column has already been written to the GROUP BY list.
        boolean dataIdUsed = false;   //Uwaga zeby nie dublowac dataId bo czas miesiac rok to zwiazane ze soba pola w tabeli klient
                                      //wywalajz bledem SQLSyntaxErrorException: Column 'dataId' in group statement is ambiguous
        query.append(" GROUP BY ");
        for (IHDInputParams.IHDDimensionParam dim: dimensions){
            switch (dim.getDimensionId()){
                case 1:
                case 2:
                    // Dimensions 1 and 2 both resolve to the date table, so only the first of them
                    // is grouped. Any later one is skipped together with its separator, even when
                    // its group option differs.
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

            // With onlyOneField false, dimension 5 expands to several columns. For example, group
            // option 3 gives "ast.l1, ast.l2, ast.l3".
            query.append(new Object[]{" ", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros)});

        }
        query.append("\n");
    }



    /**
     * For dimensions 1 to 3, adds an equality between a column and the same column on the
     * "2"-suffixed alias, e.g. " AND dt.RokMies = dt2.RokMies". Every condition starts with AND,
     * so the caller must already have opened a WHERE or ON clause.
     */
    protected void appendLDIloscKoszykow(TStringBuilder query, boolean forZeros){
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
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




    /**
     * Keeps a group if at least one listed measure is non-zero, e.g. " HAVING
     * ((sum(main.zakupNetto) <> 0) OR (sum(main.sprzedIlosc) <> 0))". Measures with no fragment
     * are skipped. If none has one, nothing is written.
     */
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures){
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
                // A ratio fragment is NULL when its divisor sums to 0. "NULL <> 0" is not true in
                // SQL, so such a term never keeps a group by itself.
                query.append(new Object[]{"(", frgSql, " <> 0)"});
                first = false;
            }
        }
        // Closes the bracket only if at least one term opened it.
        if (!first){
            query.append(")");
        }
    }


    /**
     * Returns the ORDER BY column from the first dimension only. onlyOneField is true, so
     * dimension 5 yields just its deepest level, e.g. "ast.l3".
     */
    protected String getFirstOrderByFromDimension(boolean forZeros){
        final LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        final Iterator iterator = dimensions.iterator();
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



    /**
     * Picks the table that holds a dimension's column, which decides the alias used in the SQL.
     * The zeros variant returns "" for unknown dimensions. The other variant falls back to
     * mainTableName, which may be null. getAliasForTable maps both of these to "main".
     */
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros){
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
                    return "DWKontrahent";
                }
                default:{
                    return "";
                }
            }
        }

        else{
            switch (dimensionId){
                case 1:
                case 2:{
                    // Grouping by week, month, quarter or year reads from DWData. Grouping by
                    // plain dataId reads from the main table.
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


    /**
     * Maps a dimension to its temporary id table name. Dates, dimension 6 and unknown ids give "".
     */
    protected String getTempTableForDimension(int dimensionId){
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

    /**
     * Builds "alias.column" for a dimension. For example, dimension 4 with group option 2 outside
     * the zeros query resolves to Towar, which gives "tw.katId".
     */
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros){
        TStringBuilder ret = new TStringBuilder();
        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }

    /**
     * Returns the column name(s) without a leading alias. A group option that is not listed for
     * dimensions 1 to 4 gives an empty string.
     */
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros){
        TStringBuilder ret = new TStringBuilder();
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
                // For a single field, only the level matching the group option is used, e.g.
                // option 3 gives "l3".
                if (onlyOneField){
                    ret.append(new Object[]{"l", groupOption});
                    break;
                }
                else{
                    // assortment levels l1..lN, each further one prefixed with the table alias if requested
                    for (int i = 1; i <= groupOption; i++){
                        // l1 gets no alias here, because getFieldNameWithAliasForDimension
                        // prefixes the whole result once. Only l2 onwards need their own alias. A
                        // group option below 1 writes nothing.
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


    /**
     * SQL column type per dimension: year grouping (group option 4) of the date dimensions and
     * dimension 6 are smallint, everything else numeric(9,0).
     */
    private String getFieldTypeForDimension(int dimensionId, int groupOption){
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


    /**
     * Table-to-alias mapping used throughout the generated SQL. A null or unlisted name becomes
     * "main", so aliases must stay unique per table for joins to resolve.
     */
    protected static String getAliasForTable(String tableName){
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
        else if (tableName.equals("DWKontrahent")){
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

    /**
     * True when any dimension filter targets a second-period date property, meaning the report
     * compares two periods.
     */
    static boolean isTwoPeriods(IHDInputParams param){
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


    /**
     * Returns 1 for first-period measures and 2 for their "_2" variants. Any other id, including
     * "_ZmWart" and "_ZmProc" ids, gives 0.
     */
    static int getPeriodForMeasureProperty(String propertyId){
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


    /**
     * With two periods, takes t1's value, or t2's when t1's is NULL, so rows present in only one
     * period still get a sort key.
     */
    public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods){
        if (twoPeriods){
            return "COALESCE(t1." + field + ", t2." + field + ")";
        }
        else{
            return "t1." + field;
        }
    }

    /**
     * Returns the aggregate expression for a measure over the given alias. A measure and its "_2"
     * variant share the same expression. An unknown id gives "", which appendLDHavingNonZeros
     * skips.
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias){
        switch (propertyId) {

            case  "cenaZakNetto"   :
            // NULLIF turns a zero quantity sum into NULL, so the average price is NULL instead of
            // a division by zero. For example, 500 net over 20 units gives 25.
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
            // Margin relative to purchase value, e.g. sales 150 and purchase value 100 give 0.5.
            case  "marzaProcOdStuNetto_2"       : return "((sum("+ mainAlias +".sprzedNetto) -  sum("+ mainAlias +".sprzedWCenZakNetto)) / NULLIF(sum("+ mainAlias +".sprzedWCenZakNetto),0))";
            case  "marzaProcOdStuBrutto"        :
            case  "marzaProcOdStuBrutto_2"      : return "((sum("+ mainAlias +".sprzedBrutto) -  sum("+ mainAlias +".sprzedWCenZakBrutto)) / NULLIF(sum("+ mainAlias +".sprzedWCenZakBrutto),0))";
            case  "marzaProcWStuNetto"          :
            case  "marzaProcWStuNetto_2"        : return "((sum("+ mainAlias +".sprzedBrutto) -  sum("+ mainAlias +".sprzedWCenZakBrutto) )/ NULLIF(sum("+ mainAlias +".sprzedNetto),0))";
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

    
    
    
    
     /**
      * Builds the ORDER BY expression. Ids containing "_ZmWart" or "_ZmProc" compare the first and
      * second period of the base measure.
      */
     private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods){
         String propId1 = null;
         String propId2 = null;
         // Absolute change: "sprzedazNetto_ZmWart" sorts by sprzedazNetto minus sprzedazNetto_2,
         // and a NULL result sorts as 0.
         if (propertyId.contains("_ZmWart")){
             propId1 = propertyId.replace("_ZmWart", "");
             propId2 = propertyId.replace("_ZmWart", "_2");
             return "COALESCE( (" + this.getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - (" + this.getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + "), 0)";
         }
         // Percentage change relative to the second period: 120 against 100 gives 20. When the
         // second period is 0 or NULL the result is 0.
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

}
