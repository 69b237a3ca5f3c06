package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Builds SQL query fragments for the sales and purchase query generator:
 * join conditions, dimension filters, active-flag filters and product
 * promotion conditions.
 */
class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    /**
     * params must be set before any append method is called, since every method reads it directly.
     */
    protected IHDInputParams params = null; 
    /**
     * When uzId is null, no user-rights restriction is added.
     */
    protected Long uzId;

    /**
     * Appends the join conditions between the selected dimensions, joined with " and ". Null
     * dimensions are skipped, and a trailing newline is always written, even when no condition was
     * produced.
     */
    protected void appendLZJoins(TStringBuilder cmd, int period) {

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {
                switch (dim.getDimensionId()) {
                    case 1: {
                        // Dimension 1 is joined only for period 1, and dimension 2 only for period
                        // 2.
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
                        // Dimension 5 gets one condition per level up to its group option. For
                        // example, group option 3 gives l1, l2 and l3 equalities, all against the
                        // same table alias.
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

    /**
     * Appends an active/inactive condition for the known "_Aktywny" properties and returns true.
     * It returns false, appending nothing, for other properties or when the value cannot be read.
     */
    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {
        String condition = "";
        Collection<Object> values = filter.getValues();
        if (values.size() < 0) {
            return false;
        }
        switch (filter.getPropertyId()) {
            ///filtr sklepy aktywne
            case "Sklep_Aktywny": {
                try {
                    // Only a Short value is accepted. 1 selects active rows (Aktywny <> 0) and any
                    // other number selects inactive ones. An empty or non-Short value throws and
                    // leads to false.
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // In zeros mode the dimension table's alias is used; otherwise the "main" alias is
                // used.
                if (forZeros) {
                    query.append(" ", getAliasForTable("Sklep"));
                } else {
                    query.append(" ", "main");
                }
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
                // Here zeros mode compares the contractor alias's KontrId, while normal mode
                // compares main.DostId.
                if (forZeros) {
                    query.append(" ", getAliasForTable("DWKontrahent"), ".KontrId");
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
                query.append(".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n");
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Appends the dimension-filter conditions for one period, each starting with AND. forZeros
     * switches column references from "main" to the dimension table aliases.
     */
    protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) {

        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Iterator iterator = null;

        boolean isFilterAsortWithIds = false; //w wymiarze towar
        boolean isFilterSklepWithIds = false; //w wymiarze sklep
        for (IHDInputParams.IHDFilter filter : dFilters) {

            // Date filters of the other period are skipped, first-period names for period 2 and
            // "_2" names for period 1. In zeros mode a filter is also skipped when its dimension
            // is not among the selected dimensions.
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
            // The promotion helper writes its own leading AND, so the loop continues before the
            // AND below. In zeros mode no promotion condition is added.
            if ("Towar_TylkoWPromocji".equals(filter.getPropertyId())) {
            	if (forZeros) continue;
                addProductPromotionConditionToQuery(query, filter, forZeros);
                continue;
            }
            
            // The AND is written here because the active-flag helper appends only the condition.
            // If the helper returns false, the filter is rendered generically after this same AND.
            query.append(" AND "); //and

            if (isActiveFilterAppendConditionToQuery(filter, query, forZeros)) {
                continue;
            }

            if (filter.getPropertyId().equals("Producent_Id")
                    || filter.getPropertyId().equals("Towar_IdProducenta")
                    || filter.getPropertyId().equals("Kontr_Id")
                    || filter.getPropertyId().equals("Dost_Id")) {
                // These id columns are wrapped in coalesce so that a null id compares as 0.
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

                    // Above 256 values the literal list is replaced by a subquery on the
                    // dimension's temporary table.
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

            // An IN or EQUAL filter with values on dimension 5 (or on dimension 3 with group
            // option 1) already pins explicit ids. It then turns off the user-rights restriction
            // for that dimension below.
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

        // In zeros mode with both dimensions 5 and 4 selected, the assortment-structure rows are
        // tied to the product rows by AsId.
        if (forZeros && dimensionsContains(5) && dimensionsContains(4)) {
            query.append(" AND ");
            query.append(getAliasForTable("DWAsortStructure"), ".AsId = ", getAliasForTable("Towar"),".AsId \n");
        }
    }

    /**
     * Appends an EXISTS condition on a matching active price list for the row's product and shop.
     * The promotion period is taken from the date filters.
     */
    protected void addProductPromotionConditionToQuery(TStringBuilder query, IHDInputParams.IHDFilter filter, boolean forZeros) {
        Integer param = 0;
        Date start = null;
        Date stop = null;
    	Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
    	Collection<Object> values = filter.getValues();
        Iterator iterator = null;
        Object val = null;
        try {
        	
        	iterator = values.iterator();
            if (iterator.hasNext()) {
            	val = iterator.next();
            	// A non-Integer value throws ClassCastException here and is treated as 0.
            	param = (Integer)val;
            }
        } catch (Exception e) { 
        	param = 0;
        }
        
        // Value 1 ties the promotion check to the Data_Dzien range, and 2 ties it to Data_Dzien_2.
        // An empty or non-Integer value becomes 0 and nothing is appended.
        if (param != 1 && param != 2) return;
        
        for (IHDInputParams.IHDFilter filt : dFilters) {
			// Only the first Date value of each matching filter is read. GREATER_OR_EQUAL gives
			// the start and LESS_OR_EQUAL gives the stop; filters with other operators are
			// ignored.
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
        // Both bounds are required, so a range open on one side adds no promotion condition at
        // all.
        if (start == null || stop == null) return;
        
        String alias;
        if (forZeros) {
            alias = getAliasForTable("Towar");
        } else {
            alias = "main";
        }
        
        String sDataPocz = DateUtil.dateInJDBCFormat(start);
        // The stop date is moved one day later and compared with "<", so the whole stop day
        // counts. For example, stop day D gives DataPocz < D+1, which includes price periods
        // starting late on D.
        String sDataKon  = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop, 1));
        
	    query.append(" AND exists (select * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
	    query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
	    query.append("   and CT.TowId = ", alias, ".TowId and CS.SklepId = ", alias, ".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
	    query.append("   and C.Typ = 2 ");
	    query.append("   and C.Status in (3, 4) ");
	    query.append("   and C.TypHzc in (1, 2, 3) and  \n");
	    query.append("   ( \n");
	    // A price period matches when it overlaps the range: it starts before the day after stop
	    // and ends on or after start. Either the selling-price period or the purchase-price period
	    // is enough.
	    query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '", sDataKon, "' and C.DataKoncCenySp >= '", sDataPocz, "') \n");
	    query.append(" \t  or  \n");
	    query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '", sDataKon, "' and C.DataKoncCenaZak >= '", sDataPocz, "') \n");
	    query.append(" \t )  \n");
   	    // LIMIT 1 inside EXISTS stops the subquery at the first matching price list.
   	    query.append(" LIMIT 1)  \n");
    }

    /**
     * Stock variant of the dimension filters. Column references always use normal (non-zeros)
     * aliases.
     */
    protected void appendLDStanDimensionFilters(TStringBuilder query, int period) {

        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        Iterator iterator = null;

        boolean isFilterAsortWithIds = false; //w wymiarze towar
        boolean isFilterSklepWithIds = false; //w wymiarze sklep

        for (IHDInputParams.IHDFilter filter : dFilters) {
             // In the stock variant a date filter is kept only when its operator is LESS_OR_EQUAL
             // and it belongs to the current period. Lower bounds are dropped, and TypDok_Id is
             // always dropped.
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

            // The promotion check here always uses the "main" alias.
            if (filter.getPropertyId().equals("Towar_TylkoWPromocji")) {
                addProductPromotionConditionToQuery(query, filter, false);
                continue;
            }
            query.append(" AND "); //and

            if (isActiveFilterAppendConditionToQuery(filter, query, false)) {
                continue;
            }

            query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false), " "); //"Data_Dzien <= "

            // The day bound is written as equality, so stock is read on the last day of the range.
            // The value that follows is still the "<=" bound, because the switch below goes by the
            // filter's own operator.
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

    /**
     * Numbers and booleans are written unquoted, and everything else becomes an escaped quoted
     * string. A null value is written as the quoted text 'null'.
     */
    private static String toSqlLiteral(Object val) {
        if (val instanceof Number || val instanceof Boolean) {
            return val.toString();
        }
        return "'" + escapeSqlString(String.valueOf(val)) + "'";
    }

    /**
     * MySQL treats a backslash inside a string literal as an escape, so backslashes are doubled
     * and single quotes are doubled. For example, a'b\c becomes a''b\\c.
     */
    private static String escapeSqlString(String s) {
        return s.replace("\\", "\\\\").replace("'", "''");
    }
 }
