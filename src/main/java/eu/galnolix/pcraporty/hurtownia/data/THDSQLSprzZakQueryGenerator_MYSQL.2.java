package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Klasa THDSQLSprzZakQueryGenerator_MYSQL implementuje interfejs IHDSQLQueryGenerator i 
 * jest odpowiedzialna za poprawne skonstruowanie stringu z SQL (MySQL) którego 
 * wykonanie zwróci pożądane dane.
 */
@SuppressWarnings("SqlNoDataSourceInspection")
class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    protected IHDInputParams params = null;
    protected Long uzId;
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;


    /**
     * Appends the date and shop conditions from the dimension filters, each starting with AND, for
     * one period (1 or 2). Filters are read in order and the loop ends at the first one whose
     * property id contains neither "Data" nor "Sklep". When forZeros is true, a filter is used
     * only if its dimension is among the selected ones.
     */
    protected void appendLDDimensionFiltersForBasketCount(TStringBuilder query, int period,boolean forZeros) {
        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Object val = null;
        boolean isFilterSklepWithIds = false;
        // append filters from dimensions (if defined and supported)
        for (IHDInputParams.IHDFilter filter : dFilters) {
            if (!filter.getPropertyId().contains("Data") && !filter.getPropertyId().contains("Sklep"))
                break;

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

            if (!forZeros || dimensionsContains(this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) {
                query.append(" AND ");
                // uproszczony filtr - np. zawsze >= zadana_data
                if (isActiveFilterAppendConditionToQuery(filter, query,forZeros))
                    continue;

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
                        // Only the first value is written, because the loop breaks after it. For
                        // date properties a Date becomes a number in YYYYMMDD form.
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
                        // Only the first value is used. It is quoted and escaped the same way as
                        // in toSqlLiteral.
                        for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                            val = iterator.next();
                            query.append("'", val.toString().replace("\\", "\\\\").replace("'", "''"), "' ");
                            break;
                        }
                        break;
                    case IN:
                    case NOT_IN:
                        query.append("(");
                        // duza liczba wartosci - podzapytanie do tabeli tymczasowej
                        if (values.size() > 256) {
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
                    isFilterSklepWithIds = true;
                }
            }
        }

        // bez filtra sklepu - ograniczenie do sklepow, do ktorych uzytkownik ma uprawnienia
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && this.uzId != null) {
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

        query.append("INSERT INTO ", "tempIds", period, " (RowNumber, \n");
        // pola
        appendLDSelectValuesDimensions(query, period, true, true, false);    // bez aliasow
        query.append(") \n");
        // New row numbers carry on after the highest RowNumber already in tempIds<period>. On an
        // empty table the coalesce gives -1, so the first row is 1 + -1 = 0. With a current
        // maximum of 41, the new rows get 42, 43 and so on.
        query.append(" select (ROW_NUMBER() over (order by ", getFirstOrderByFromDimension(true),
                ") + coalesce((select max(RowNumber) from ", "tempIds", period, "), -1)),");
        // wartosci z kolejnych parametrow
        appendLDSelectValuesDimensions(query, period, true, false, true);    // z aliasami
        // źródło danych
        appendLDFrom(query, tablesUsed, true);
        // klucze glówne - tak, by nie wygenerowac par, które juz istnieją w tempIds
        query.append("where not exists (select * from ", "tempIds", period, " where ");
        // The NOT EXISTS compares the dimension keys, so combinations already in the table are not
        // inserted again when this runs more than once.
        appendLZJoins(query, period);
        query.append(")\n");


        // warunki dla filtrów przekazanych przy wywołaniu
        appendLDDimensionFilters(query, period, true);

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
        // Returns null when there are no stock measures or when any of dimensions 1, 2, 6, 7 or 10
        // is selected. stanMeasures must be set before this call.
        if (stanMeasures.size() == 0)
            return null;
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
        boolean twoPeriods = isTwoPeriods(params);

        Collection<IHDInputParams.IHDFilter> additionalFilters = params.getAdditionalFilters();

        // zbudowanie tabeli pomocniczej
        query.append(" DROP table IF EXISTS ", "tempSort", "; \n");
        query.append("create table ", "tempSort", " ( \r\n");
        // ItemNumber gives the fixed row order that getLoadItemsSQL pages through.
        query.append("  ItemNumber int AUTO_INCREMENT,\r\n");
        query.append("  RowNumber1 int null,\r\n");
        query.append("  RowNumber2 int null,\r\n");
        // Dimension columns are created only for two periods, because there they are the key that
        // matches tempIds1 rows with tempIds2 rows. Dimension 5 expands into l1..lN columns with N
        // equal to its group option, so option 3 gives l1, l2, l3.
        if (twoPeriods)
            for (IHDInputParams.IHDDimensionParam dim : dimensions) {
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
            query.append("insert into ", "tempSort", " (RowNumber1, RowNumber2");
            for (String field : dimFields)
                query.append(", ", field);
            query.append(") \r\n");

            // zapytanie dla left outer join
            query.append("select t1.RowNumber, t2.RowNumber");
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
            // For a single period only RowNumber1 is filled, and the row order follows the insert.
            query.append("insert into ", "tempSort", " (RowNumber1) select RowNumber from ", "tempIds1", " t1 \r\n");

        }


        // dodanie warunków
        firstCondition = true;
        firstValue = true;
        for (IHDInputParams.IHDFilter filter : additionalFilters) {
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
                // These operators take no value.
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    break;
                // Each value becomes its own comparison, and they are joined with OR inside
                // parentheses. Values 1 and 2 give ((f) op 1 OR (f) op 2).
                case EQUAL:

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

                // Only the first value is used.
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    Iterator iterator = values.iterator();
                    if (iterator.hasNext()) {
                        val = iterator.next();
                        query.append(toSqlLiteral(val), " ");
                    }
                    break;
                // Every value is matched separately and the results are joined with OR, as for
                // EQUAL.
                case LIKE:
                    query.append(" (");
                    firstValue = true;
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

        return query.toString();
    }

    /**
     * Numbers and Booleans are written unquoted. Any other value is quoted, with backslashes
     * doubled first and then single quotes doubled, so O'B\x becomes 'O''B\\x'. A null value
     * throws NullPointerException.
     */
    private static String toSqlLiteral(Object val) {
        if (val instanceof Number || val instanceof Boolean)
            return val.toString();
        return "'" + val.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Counts the rows prepared in tempSort, which is the total available for paging.
     */
    public static String getItemCountSQL(){
        return "select count(ItemNumber) as RowsCount from tempSort";
    }

    /**
     * Keyset paging returns rows whose ItemNumber is greater than startItemIndex, in ItemNumber
     * order. Pass the last ItemNumber of the previous page, or a value below the first ItemNumber
     * to start. startItemIndex is written into the SQL as it is.
     */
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
        // For two periods, dimension descriptions are joined through main, because tempSort then
        // holds the coalesced keys. For a single period tempSort has no dimension columns, so they
        // come from t1.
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
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;

            // A field shared by several measures is selected only once. For two periods the
            // second-period copy gets the suffix 2, so field X is also returned as X2.
            for (String f : fieldToAdd) {
                if (!fieldUsed.contains(f)) {
                    fieldUsed.add(f);
                    query.append(", t1.", f);
                    if (twoPeriods)
                        query.append(", t2.", f, " as ", f, "2");
                }
            }
        }


        // The basket columns are read from the temp tables in the same way, with the suffix 2 for
        // the second period.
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
        // The left joins start from tempSort, so every sort row is returned. A period without a
        // matching row gives nulls for its columns.
        query.append("from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (",
                mainAlias, ".RowNumber1 = t1.RowNumber) ");
        if (twoPeriods)
            query.append(" left outer join ", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) ");

        query.append(joinQuery.toString());    // tabele wymiarow
        query.append("\n");

        // warunek where
        query.append(" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n");
        query.append(" order by ", mainAlias, ".ItemNumber");

        if (rowsPerSelect > 0)
            query.append(" LIMIT ", rowsPerSelect, " ");

        return query.toString();
    }
}
