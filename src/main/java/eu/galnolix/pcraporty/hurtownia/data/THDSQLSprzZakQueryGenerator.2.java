package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDDimensionParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDMeasureParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Builds SQL Server batch text over the session-local temp tables #tempIds1, #tempIds2 and
 * #tempSort, so all generated statements must run on one connection. params starts null and must
 * be set before any method is called. In two-period mode every measure column X of the second
 * period is exposed as X2.
 */
class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

    protected IHDInputParams params = null;
    Collection<IHDMeasureParam> stanMeasures;


    /**
     * Drops and recreates #tempSort, then fills it from #tempIds1 (and #tempIds2 in two-period
     * mode). Additional filters decide which rows enter, and the sorter decides their ItemNumber
     * order.
     */
    @Override
    public String getRefreshTableSortQuery() {
        TStringBuilder query = new TStringBuilder();

        LinkedList<IHDDimensionParam> dimensions = this.params.getDimensions();
        Set<String> dimFields = new LinkedHashSet<String>();
        final boolean twoPeriods = isTwoPeriods(this.params);
        Collection<IHDFilter> additionalFilters = this.params.getAdditionalFilters();
        IHDSorter sorter = this.params.getSorter();

        //utworzenie tabeli
        query.append(new Object[]{" IF OBJECT_ID('tempdb..#", "tempSort", "') IS NOT NULL DROP table #", "tempSort", " \n"});
        query.append(new Object[]{"create table #", "tempSort", " ( \r\n"});
        // ItemNumber is assigned by the identity column in insert order. The insert-select below
        // ends with the sort's ORDER BY, so ItemNumber 1, 2, 3… is the display order that paging
        // and the item queries rely on.
        query.append("  ItemNumber numeric(9,0) identity,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("  RowNumber2 numeric(9,0) null,\r\n");
        
        if(twoPeriods) {
            for(IHDDimensionParam dim : dimensions){
                // wymiar 5: osobna kolumna l1..lN dla kazdego poziomu grupowania
                if(dim.getDimensionId() == 5){
                    for(int i=1; i<=dim.getGroupOption(); i++){
                        query.append(new Object[]{"l", i, " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
                        // The LinkedHashSet keeps one order for the column list, the select list
                        // and the join condition. A dimension field repeated by two dimensions
                        // appears only once. Example: dimension 5 with group option 3 gives l1,
                        // l2, l3.
                        dimFields.add("l"+i);
                    }
                } else {
                    String field = getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false);
                    dimFields.add(field);
                    query.append(new Object[]{ field, " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
                }
            }
        }
        query.append("   PRIMARY KEY CLUSTERED (\r\n");
        query.append("\t  ItemNumber ASC)) \r\n\r\n");

        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        //insert danych do tabeli
        if(twoPeriods) {
            query.append(new Object[]{"insert into #", "tempSort", " (RowNumber1, RowNumber2"});
            for(String field : dimFields){
                query.append(new Object[]{", ", field});
            }
            query.append(") \r\n");
            query.append("select t1.RowNumber, t2.RowNumber");
            for(String field : dimFields) {
                // After the full outer join only one side may be present. isnull keeps the
                // dimension value from whichever period has the row.
                query.append(new Object[]{", isnull(t1.", field,", t2.", field, ")"});
            }
            query.append("\r\n");

            query.append(new Object[]{"from #", "tempIds1", " t1 full outer join #", "tempIds2", " t2 on ("});
            boolean firstJoin = true;
            for(String field : dimFields) {
                if(!firstJoin) {
                    query.append(" and ");
                }
                query.append(new Object[]{"t1.", field, " = t2.", field});
                firstJoin = false;
            }
            query.append(")\r\n");
        } else {
            query.append(new Object[]{"insert into #", "tempSort", " (RowNumber1) select RowNumber from #", "tempIds1", " t1 \r\n"});

        }

        boolean firstCondition = true;
        boolean firstValue = true;

        for (IHDFilter filter : additionalFilters){
            // Filters reuse the order-by fragment of their property. A filter with no fragment is
            // skipped and does not consume the WHERE/AND keyword.
            String valueFragment = this.getOrderBySQLFragmentForProperty(filter.getPropertyId(), twoPeriods);
            Collection<Object> values = null;

            if (TObjectUtil.nullOrEmpty(valueFragment)) {
                continue;
            }

            if(firstCondition){
                query.append(" WHERE ");
                firstCondition = false;

            } else {
                query.append(" AND ");
            }

            values = filter.getValues();
            switch (filter.getOperator()){
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:{
                    query.append(new Object[]{" (", valueFragment, ") "});
                    // The operator's toString text is written directly into the SQL, so it must be
                    // its SQL spelling.
                    query.append(new Object[]{ filter.getOperator().toString(), " "});
                    break;
                }
                case EQUAL:
                    query.append(" (");
                    firstValue = true;
                    // Several values are ORed, so the row matches if it equals any of them.
                    for (Object val: values){
                        if(!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{ filter.getOperator().toString(), " "});
                        query.append(new Object[]{toSqlLiteral(val), " "});
                    }
                    query.append(" )");
                    break;
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{ filter.getOperator().toString(), " "});
                    // Only the first value is written. The loop breaks after one literal.
                    for (Object val: values){
                        query.append(new Object[]{toSqlLiteral(val), " "});
                        break;
                    }
                    break;
                case LIKE:
                    query.append(" (");
                    firstValue = true;
                    // Values are always quoted, even numbers. No wildcards are added, so any
                    // pattern characters come from the value itself.
                    for (Object val: values){
                        if(!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{ filter.getOperator().toString(), " "});
                        // apostrofy podwojone, aby nie zamykaly literalu SQL
                        query.append(new Object[]{"'", val.toString().replace("'", "''"), "' "});
                    }
                    query.append(" )");
                    break;
                case IN:
                case NOT_IN:

                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{ filter.getOperator().toString(), " "});

                    query.append("(");
                    boolean first = true;
                    for (Object val : values) {
                        if(!first) {
                            query.append(", ");
                        }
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

        if (sort.size() > 0 ) {
            boolean first = true;
            query.append(" order by ");

            for (String propertyId : sort.keySet()) {

                String orderBy = getOrderBySQLFragmentForProperty(propertyId, twoPeriods);
                String ascDesc = sort.get(propertyId);

                if (!TObjectUtil.nullOrEmpty(orderBy)) {
                    if (!first) {
                        query.append(", ");
                    }

                    query.append(orderBy);
                    // A null direction leaves SQL's default ascending order.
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
     * Must run in the same session that created #tempSort. The count equals the highest
     * ItemNumber.
     */
    public static String getItemCountSQL() {
        return "select count(ItemNumber) as RowsCount from #tempSort";
    }

    /**
     * Numbers are written unquoted via toString. Everything else is quoted with apostrophes
     * doubled: a'b becomes 'a''b'. A null value throws NullPointerException.
     */
    private static String toSqlLiteral(Object val) {
        if (val instanceof Number) {
            return val.toString();
        }
        return "'" + val.toString().replace("'", "''") + "'";
    }

    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimParams = this.params.getDimensions();
        Collection<IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        String alias = "";

        String mainAlias = "main";
        final boolean twoPeriods = isTwoPeriods(this.params);
        
        if(twoPeriods) {
            // In two-period mode the dimension columns live in #tempSort (alias main). In
            // single-period mode #tempSort holds only RowNumber1, so descriptions must come from
            // t1.
            alias = mainAlias;
        } else {
            alias = "t1";
        }

        query.append("select ");

        // Zero or a negative value omits TOP, so every remaining row is returned.
        if (rowsPerSelect > 0) {
            query.append(new Object[]{"top ", rowsPerSelect, " "});
        }

        query.append(" main.ItemNumber");

        //wyswietlanie wybranych grup
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);

        //wyswietlanie miar
        for (IHDMeasureParam m : measures) {

            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                // Several measures may map to the same column. Each column is selected once per
                // period.
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(new Object[]{", t1.", field});
                    if(twoPeriods) {
                        query.append(new Object[]{", t2.", field, " as ", field, "2"});
                    }
                }
            }
            

        }

        if (isIloscKoszykow()) {
            query.append(", t1.IloscKoszykow as IloscKoszykow ");
            query.append(", t1.KoszykNetto as KoszykNetto ");
            query.append(", t1.KoszykBrutto as KoszykBrutto ");

            if(twoPeriods) {
                query.append(", t2.IloscKoszykow as IloscKoszykow2");
                query.append(", t2.KoszykNetto as KoszykNetto2 ");
                query.append(", t2.KoszykBrutto as KoszykBrutto2 ");
            }
        }

        query.append("\n");

        // Left outer joins, because in two-period mode either RowNumber1 or RowNumber2 can be null
        // for a row found in only one period.
        query.append(new Object[]{"from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});
        if(twoPeriods) {
            query.append(new Object[]{" left outer join #", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        query.append(joinQuery.toString());
        query.append("\n");

        // Keyset paging on ItemNumber. With startItemIndex 0 and rowsPerSelect 100 this returns
        // ItemNumber 1..100. The next call passes 100 and gets 101..200. startItemIndex is written
        // into the SQL as its toString text.
        query.append(new Object[]{" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n"});

        query.append(new Object[]{" order by ", mainAlias, ".ItemNumber"});

        return query.toString();
    }


    @Override
    public String getLoadSummarySQL() {
        TStringBuilder query = new TStringBuilder();

        Collection<IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        final String mainAlias = "main";
        final boolean twoPeriods = isTwoPeriods(this.params);

        query.append("select ");

        //wyswietlanie miar
        for (IHDMeasureParam m : measures) {

            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    // A comma goes before every measure column except the first.
                    if(fieldUsed.size() > 0) {
                        query.append(", ");
                    }
                    fieldUsed.add(field);
                    query.append(new Object[]{" sum(t1.", field, ") as ", field});
                    
                    if(twoPeriods) {
                        query.append(new Object[]{", sum(t2.", field, ") as ", field, "2"});
                    }
                    
                }
            }
        }
        
        boolean wasStanAktualny = false;
        boolean wasSklepDimension = false;
        for ( IHDDimensionParam dim : this.params.getDimensions()) {
            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }
            // Current stock is summed when Towar_AktStan is used either as a group property or as
            // a description property.
            if (dim.getGroupPropertyId().equals("Towar_AktStan") ) {
                wasStanAktualny = true;
            }
            Collection<String> props = dim.getDescriptionPropertyIds();
            for(String str : props) {
                if (str.equals("Towar_AktStan")) {
                    wasStanAktualny = true;
                }
            }
        }
        if (wasStanAktualny) {
            // With dimension 3 grouped, the temp rows carry SklepId, so price rows are matched on
            // both TowId and SklepId.
            if(wasSklepDimension) {
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", null, false), ") from CennikPodstPozExt CP where"});
                if(twoPeriods) {
                    // Two EXISTS tests joined by OR count each price row once, even when the item
                    // appears in both periods, so stock is never doubled across periods.
                    query.append(new Object[]{ " exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                    query.append(new Object[]{" or exists (select * from #", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId and tmp2.SklepId = CP.SklepId)"});
                } else {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                }
                query.append(new Object[]{ ") as ", "Towar_AktStan" } );
            } else {
                
                String sqlCond = getSklepCondition("CP");
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), ") from CennikPodstPozExt CP where "});
                if(twoPeriods) {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(") ");
                    query.append(new Object[]{" or exists (select * from #", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(")");
                } else {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(") ");
                }
                
                if(sqlCond!= null && !sqlCond.isEmpty()){
                    query.append(sqlCond);
                }
                query.append(new Object[]{ ") as ", "Towar_AktStan" } );
            }
        }
        
        if (isIloscKoszykow()) {
            if(fieldUsed.size() > 0){
                query.append(",");
            }
            query.append(" sum(t1.iloscKoszykow) as iloscKoszykow ");
            query.append(", sum(t1.KoszykNetto) as KoszykNetto ");
            query.append(", sum(t1.KoszykBrutto) as KoszykBrutto ");
            
            if(twoPeriods){
                query.append(", sum(t2.iloscKoszykow) as iloscKoszykow2 ");
                query.append(", sum(t2.KoszykNetto) as KoszykNetto2 ");
                query.append(", sum(t2.KoszykBrutto) as KoszykBrutto2 ");
            }
        }

        query.append("\n");

        query.append(new Object[]{"from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});
        if(twoPeriods) {
            query.append(new Object[]{" left outer join #", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        query.append("\n");

        return query.toString();
    }
    
    /**
     * Overwrites the stock measure columns of #tempIds1 or #tempIds2 (chosen by period) with
     * DWStan sums grouped by the same dimensions. stanMeasures must be set beforehand. Temp rows
     * with no matching stock group are untouched, because the join is inner.
     */
    private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query) {
        
        Set<String> tablesUsed = new LinkedHashSet<String>();
        boolean first = true;
        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<String>();
        LinkedList<IHDDimensionParam> dimensions = this.params.getDimensions();
        Collection<IHDFilter> dimFilters = this.params.getDimensionFilters();

        query.append(new Object[]{"update #", "tempIds", period, " set \r\n"});

        // Builds the SET list, one assignment per distinct column.
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if(!first) {
                        query.append(", ");
                    }
                    query.append(new Object[]{field, " = stan.", field});
                    first = false;
                }
            }
        }

        query.append("\r\n");
        query.append(new Object[]{" from #", "tempIds", period});

        query.append(" as spzak inner join ");
        query.append("(select ");
        appendLDSelectValuesDimensions(query, period, false, false, true);

        // po kolumnach wymiarow kazda suma poprzedzona przecinkiem
        first = false;
        fieldUsed.clear();
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if(!first) {
                        query.append(", ");
                    }
                    query.append(new Object[]{" SUM(", "main", ".", field, ") as ", field});
                    first = false;
                }
            }
        }
        query.append("\n");

        query.append(new Object[]{" from ", "DWStan", " as ", "main"});
        // Marked as present, so no dimension or filter lists it in FROM again. The set is also
        // handed to appendLDStanJoins.
        tablesUsed.add(params.getMainTableName());

        for(IHDDimensionParam dim : dimensions) {
            // Dimension 5 needs Towar in FROM. The set ensures it is added once across dimensions
            // and filters.
            if(dim.getDimensionId() == 5 && !tablesUsed.contains("Towar")) {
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

        // Tables referenced only by dimension filters must be in FROM as well, for
        // appendLDStanDimensionFilters.
        for(IHDFilter dimF : dimFilters) {
            int dimensionId = getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId());
            if(dimensionId == 5 && !tablesUsed.contains("Towar")) {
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

        query.append("\n where \n");

        this.appendLDStanJoins(query, tablesUsed);

        query.append("\n");

        this.appendLDStanDimensionFilters(query, period);

        // Groups by the same dimension columns the sub-select returns, giving one stock row per
        // group.
        query.append("\r\n group by ");
        this.appendLDSelectValuesDimensions(query, period, false, false, false);

        query.append(")\r\n");
        query.append(" as stan on ");

        // Join keys mirror the temp table's dimension columns: l1..lN for dimension 5 and one
        // field for every other dimension.
        first = true;
        for (IHDDimensionParam dim : dimensions) {
            if(dim != null){
                if (dim.getDimensionId() == 5) {
                    for(int i=1; i<=dim.getGroupOption(); i++){
                        if(!first) {
                            query.append(" and ");
                        }
                        query.append(new Object[]{"spzak.l", i, " = stan.l", i, " "});
                        first = false;
                    }
                } else {
                    if(!first) {
                        query.append(" and ");
                    }
                    query.append("spzak.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ");
                    query.append("stan.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }
        }

        query.append("\n\n");

    }

}
