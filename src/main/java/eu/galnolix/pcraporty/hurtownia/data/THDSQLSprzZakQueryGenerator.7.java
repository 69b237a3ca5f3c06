package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

    protected String mainTableName;

    /**
     * params z opisem zapytania
     */
    protected IHDInputParams params = null;

    /*==================================================================================================================================================================*
     *                                                                                      HAVING
     *==================================================================================================================================================================*/
    
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures) {

        // Stays true until the first fragment is written. It picks HAVING versus OR and decides
        // whether the closing parenthesis is added.
        boolean first = true;
        for (IHDInputParams.IHDMeasureParam measure : measures) {
            
            String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main");
            
            if (!TObjectUtil.nullOrEmpty(frgSql)) {
                if (first)
                    query.append(" HAVING (");
                else
                   query.append(" OR ");
                
                // Each fragment gets its own parentheses, so subtractions and divisions inside it
                // are not split by the surrounding OR.
                query.append(new Object[] {"(", frgSql, " <> 0)"});
                first = false;
            }
        }

        // The closing parenthesis is added only if " HAVING (" was written.
        if (!first)
            query.append(")");
    }

    /**
     * Only the first dimension is used, because the loop returns on its first element. With no
     * dimensions, the order falls back to dataId on alias "dt" for the zero-sales query, or on
     * "main" otherwise.
     */
    protected String getFirstOrderByFromDimension(boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        for (Iterator i = dimensions.iterator(); i.hasNext();) {
            IHDInputParams.IHDDimensionParam dim = (IHDInputParams.IHDDimensionParam) i.next();
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }

        if (forZeros) {
            return new TStringBuilder().append(new Object[]{getAliasForTable("DWData"), ".", "dataId"}).toString();
        } else {
            return new TStringBuilder().append(new Object[]{"main", ".", "dataId"}).toString();
        }
    }
    
    /**
     * forZeros selects the tables for the zero-sales query. In that mode an unlisted dimension
     * returns "", and getAliasForTable maps that to "main". In the basic mode, unlisted dimensions
     * and group options fall back to mainTableName.
     */
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) {
        if (forZeros) {//dla zapytania o brake sprzedazy
            switch (dimensionId) {
                case 1:
                case 2:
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
                        case 2:
                            return "Kategoria";

                        case 3:
                            return "Jm";
                        default:
                            return "Towar";
                    }

                case 5:
                    return "DWAsortStructure";

                case 6:
                    return "DWTypDok";

                case 7:
                case 10:
                    return "DWKontrahent";

                case 8:
                    return "Towar";

                default:
                    return "";
            }
        } else {//dla zapytania o dane podstawowe
            switch (dimensionId) {
                case 1:
                case 2:
                    switch (groupOption) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            return "DWData";

                        default:
                            return mainTableName;
                    }

                case 4:
                    switch (groupOption) {
                        case 2:
                        case 3:
                            return "Towar";

                        default:
                            return mainTableName;
                    }

                case 5:
                    return "DWAsortStructure";

                case 8:
                    return "Towar";

                case 3:
                    switch (groupOption) {
                        case 2:
                            return "KthWartosc";
                        default:
                            return mainTableName;
                    }
                default:
                    return mainTableName;
            }
        }
    }

    /**
     * Dimensions without a temp table, such as 1, 2 and 6, return "".
     */
    protected String getTempTableForDimension(int dimensionId) {

        switch (dimensionId) {
            case 3:
                return "tempSklepId";

            case 4:
                return "tempTowId";

            case 5:
                return "tempAsId";

            case 7:
                return "tempKontrId";

            case 8:
                return "tempProdId";

            case 10:
                return "tempDostId";

            default:
                return "";
        }
    }

    /**
     * Gives alias.field, e.g. "tw.towId" for dimension 4, option 1 in the zero-sales query. For
     * dimension 5 with several fields, the later fields carry the alias too, e.g. "ast.l1, ast.l2,
     * ast.l3".
     */
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros) {
        TStringBuilder ret = new TStringBuilder();

        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));

        return ret.toString();
    }
    
    /**
     * Zwraca tekst zawierajacy nazwa (nazwy pol) grupy
     *
     * @param dimensionId id grupy
     * @param groupOption optcja grupy
     * @param onlyOneField czy OC zwrocic tylko jedno pole. Przewaznie dotyczy to
     * hierarchii.
     */
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros) {

        // An unmatched groupOption gives "" for every dimension except 5. The first field is never
        // prefixed, and moreFieldsWithAlias affects only the second and later fields.
        TStringBuilder ret = new TStringBuilder();

        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 1:
                        ret.append("dataId");
                        break;

                    case 5:
                        ret.append("RokTydz");
                        break;

                    case 2:
                        ret.append("RokMies");
                        break;

                    case 3:
                        ret.append("RokKwar");
                        break;

                    case 4:
                        ret.append("Rok");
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
                }
                break;

            case 5:
                if (onlyOneField) {
                    // Returns only the deepest level, e.g. groupOption 3 gives "l3".
                    ret.append(new Object[]{"l", groupOption});
                } else {
                    // Lists levels l1 through groupOption, so a groupOption below 1 gives "". With
                    // groupOption 3 and moreFieldsWithAlias set, the result is "l1, ast.l2,
                    // ast.l3".
                    for (int i = 1; i <= groupOption; i++) {
                        if (i > 1)  {
                            ret.append(", ");
                            if (moreFieldsWithAlias) {
                                // The alias comes from the same table lookup that
                                // getFieldNameWithAliasForDimension uses, so every level carries
                                // the same prefix.
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
                                ret.append(".");
                            }
                        }
                        ret.append(new Object[]{"l", i});
                    }
                }
                break;

            case 6:
                ret.append("typDokId");
                break;

            case 7:
                ret.append("kontrId");
                break;

            case 10:
                ret.append("dostId");
                break;

            case 8:
                ret.append("Producent");
                break;
        }

        return ret.toString();
    }

    /**
     * Returns the SQL column type for the dimension's field. Only option 4 of dimensions 1 and 2,
     * and dimension 6, are smallint. Any other id, including unknown ones, is numeric(9,0).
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

            case 5:
            case 4:
            case 3:
            case 7:
            case 10:
            case 8:
                return "numeric(9,0)";

            case 6:
                return "smallint";

            default:
                return "numeric(9,0)";
        }
    }

    /**
     * Comparisons are exact and case-sensitive. Null, "" and any unlisted name become "main", so
     * callers always get a usable alias.
     */
    protected static String getAliasForTable(String tableName) {
        if (tableName == null) {
            return "main";
        } else if (tableName.equals("DWAsortStructure")) {
            return "ast";
        } else if (tableName.equals("DWData")) {
            return "dt";
        } else if (tableName.equals("Towar")) {
            return "tw";
        } else if (tableName.equals("DWKontrahent")) {
            return "kt";
        } else if (tableName.equals("DWKontrahent")) {
            return "dst";
        } else if (tableName.equals("Sklep")) {
            return "sk";
        } else if (tableName.equals("Jm")) {
            return "jm";
        } else if (tableName.equals("Asort")) {
            return "as";
        } else if (tableName.equals("KthWartosc")) {
            return "ktWrt";
        } else if (tableName.equals("DWTypDok")) {
            return "td";
        } else if (tableName.equals("Kategoria")) {
            return "kat";
        } else {
            return "main";
        }

    }
    
    /*==================================================================================================================================================================*
     *                                                                                      JOIN
     *==================================================================================================================================================================*/

    static boolean isTwoPeriods(IHDInputParams param) {

        // Two periods are detected only from dimension filters on the five "_2" date properties.
        // Measure ids ending in "_2" do not count. An empty filter collection gives false.
        Collection<IHDInputParams.IHDFilter> dimFilters = param.getDimensionFilters();

        for (IHDInputParams.IHDFilter filter : dimFilters) {
            if (filter.getPropertyId().equals("Data_Dzien_2")
                    || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2")
                    || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2")) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns 1 for a base measure id and 2 for its "_2" twin. Any other id returns 0, including
     * "_ZmWart", "_ZmProc" and unknown ids. A String switch on null throws NullPointerException.
     */
    static int getPeriodForMeasureProperty(String propertyId) {

        switch (propertyId) {
            case "cenaZakNetto": case "cenaZakBrutto": case "zakupNetto": case "zakupPodatek":
            case "zakupBrutto": case "zakupIlosc": case "marzaZakNetto": case "marzaZakBrutto":
            case "zakupWCenSprzedNetto": case "zakupWCenSprzedBrutto": case "cenaSprzedNetto":
            case "cenaSprzedBrutto": case "sprzedWCenZakNetto": case "sprzedWCenZakBrutto":
            case "sprzedazNetto": case "sprzedazPodatek": case "sprzedazBrutto": case "sprzedazIlosc":
            case "marzaSprzedNetto": case "marzaSprzedBrutto": case "rabatNetto": case "rabatPodatek":
            case "rabatBrutto": case "marzaProcOdStuNetto": case "marzaProcOdStuBrutto":
            case "marzaProcWStuNetto": case "marzaProcWStuBrutto": case "stanIlosc": 
            case "stanWartCZakNetto": case "stanWartCZakBrutto": case "stanWartCSprzedNetto":
            case "stanWartCSprzedBrutto":
                return 1;

            case "cenaZakNetto_2": case "cenaZakBrutto_2": case "zakupNetto_2": case "zakupPodatek_2":
            case "zakupBrutto_2": case "zakupIlosc_2": case "marzaZakNetto_2": case "marzaZakBrutto_2":
            case "zakupWCenSprzedNetto_2": case "zakupWCenSprzedBrutto_2": case "cenaSprzedNetto_2":
            case "cenaSprzedBrutto_2": case "sprzedWCenZakNetto_2": case "sprzedWCenZakBrutto_2":
            case "sprzedazNetto_2": case "sprzedazPodatek_2": case "sprzedazBrutto_2": case "sprzedazIlosc_2":
            case "marzaSprzedNetto_2": case "marzaSprzedBrutto_2": case "rabatNetto_2": case "rabatPodatek_2":
            case "rabatBrutto_2": case "marzaProcOdStuNetto_2": case "marzaProcOdStuBrutto_2":
            case "marzaProcWStuNetto_2": case "marzaProcWStuBrutto_2": case "stanIlosc_2": 
            case "stanWartCZakNetto_2": case "stanWartCZakBrutto_2": case "stanWartCSprzedNetto_2":
            case "stanWartCSprzedBrutto_2":
                return 2;

            default:
                return 0;
        }
    }
    
    public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods) {
        
        // isnull takes t2's value where t1's is NULL, so a row found only in the second period
        // still gets a sort key. For example, "towId" gives "isnull(t1.towId, t2.towId)".
        if(twoPeriods)
            return "isnull(t1." + field + ", t2." + field + ")";
        
        return "t1." + field;
    }
    
    /**
     * The period 1 id and its "_2" twin return the same expression, so only mainAlias decides
     * which rows are summed. Each ratio wraps its denominator in NULLIF, so a zero sum gives NULL.
     * For example, zakupNetto 500 over zakupIlosc 50 gives cenaZakNetto 10. Unknown ids, including
     * "_ZmWart" and "_ZmProc" ones, return "".
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias) {

        switch (propertyId) {
            case "cenaZakNetto": case "cenaZakNetto_2":
                return "(sum(" + mainAlias+ ".zakupNetto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "cenaZakBrutto": case "cenaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupBrutto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "zakupNetto": case "zakupNetto_2":
                return "sum(" + mainAlias + ".zakupNetto)";
            case "zakupPodatek": case "zakupPodatek_2":
                return "(sum(" + mainAlias + ".zakupBrutto) - sum(" + mainAlias + ".zakupNetto))";
            case "zakupBrutto": case "zakupBrutto_2":
                return "sum(" + mainAlias + ".zakupBrutto)";
            case "zakupIlosc": case "zakupIlosc_2":
                return "sum(" + mainAlias + ".zakupIlosc)";
            case "marzaZakNetto": case "marzaZakNetto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedNetto) - sum(" + mainAlias + ".zakupNetto))";
            case "marzaZakBrutto": case "marzaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedBrutto) - sum(" + mainAlias + ".zakupBrutto))";
            case "zakupWCenSprzedNetto": case "zakupWCenSprzedNetto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedNetto)";
            case "zakupWCenSprzedBrutto": case "zakupWCenSprzedBrutto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedBrutto)";
            case "cenaSprzedNetto": case "cenaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "cenaSprzedBrutto": case "cenaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "sprzedWCenZakNetto": case "sprzedWCenZakNetto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
            case "sprzedWCenZakBrutto": case "sprzedWCenZakBrutto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakBrutto)";
            case "sprzedazNetto": case "sprzedazNetto_2":
                return "sum(" + mainAlias + ".sprzedNetto)";
            case "sprzedazPodatek": case "sprzedazPodatek_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedNetto))";
            case "sprzedazBrutto": case "sprzedazBrutto_2":
                return "sum(" + mainAlias + ".sprzedBrutto)";
            case "sprzedazIlosc": case "sprzedazIlosc_2":
                return "sum(" + mainAlias + ".sprzedIlosc)";
            case "marzaSprzedNetto": case "marzaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) - sum(" + mainAlias + ".sprzedWCenZakNetto))";
            case "marzaSprzedBrutto": case "marzaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedWCenZakBrutto))";
            case "rabatNetto": case "rabatNetto_2":
                return "sum(" + mainAlias + ".rabatNetto)";
            case "rabatPodatek": case "rabatPodatek_2":
                return "(sum(" + mainAlias + ".rabatBrutto) - sum(" + mainAlias + ".rabatNetto))";
            case "rabatBrutto": case "rabatBrutto_2":
                return "sum(" + mainAlias + ".rabatBrutto)";
            case "marzaProcOdStuNetto": case "marzaProcOdStuNetto_2":
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakNetto),0))";
            case "marzaProcOdStuBrutto": case "marzaProcOdStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakBrutto),0))";
            case "marzaProcWStuNetto": case "marzaProcWStuNetto_2":
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto) )/ NULLIF(sum(" + mainAlias + ".sprzedNetto),0))";
            case "marzaProcWStuBrutto": case "marzaProcWStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto) )/ NULLIF(sum(" + mainAlias + ".sprzedBrutto),0))";
            case "stanIlosc": case "stanIlosc_2":
                return "sum(" + mainAlias + ".stanIlosc)";
            case "stanWartCZakNetto": case "stanWartCZakNetto_2":
                return "sum(" + mainAlias + ".stanZakupNetto)";
            case "stanWartCZakBrutto": case "stanWartCZakBrutto_2":
                return "sum(" + mainAlias + ".stanZakupBrutto)";
            case "stanWartCSprzedNetto": case "stanWartCSprzedNetto_2":
                return "sum(" + mainAlias + ".stanSprzedNetto)";
            case "stanWartCSprzedBrutto": case "stanWartCSprzedBrutto_2":
                return "sum(" + mainAlias + ".stanSprzedBrutto)";
        }
        return "";
    }

    private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods) {

        String propId1 = null;
        String propId2 = null;
        
        // For a "_ZmWart" id the period 1 id drops the suffix and the period 2 id swaps it for
        // "_2". For example "sprzedazNetto_ZmWart" becomes "sprzedazNetto" minus
        // "sprzedazNetto_2". If either side is NULL the difference is NULL, and isnull turns it
        // into 0 for sorting.
        if(propertyId.contains("_ZmWart")) {
            propId1 = propertyId.replace("_ZmWart", "");
            propId2 = propertyId.replace("_ZmWart", "_2");
            
            return "isnull( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + "), 0)";
        }
        // This branch is reached only when the id lacks "_ZmWart", which is checked first. It
        // yields 100 * (p1 - p2) / p2, so p1 = 120 and p2 = 100 gives 20. NULLIF makes p2 = 0
        // yield NULL instead of a division error, and isnull then turns that into 0.
        if(propertyId.contains("_ZmProc")) {
            propId1 = propertyId.replace("_ZmProc", "");
            propId2 = propertyId.replace("_ZmProc", "_2");
            
            return "isnull (100 * ( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ") ) / NULLIF("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ", 0), 0)";
        }
        
        return getOrderBySQLFragmentForSimplePropertyId(propertyId, twoPeriods);
    }

    
}
