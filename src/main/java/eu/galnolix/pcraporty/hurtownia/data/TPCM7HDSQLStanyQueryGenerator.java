/*
 * Generates the T-SQL batches for a report that groups measures by the requested dimensions, using
 * SQL Server session temp tables as its working storage. createTempTablesForFiltersIfNeeded runs
 * first on the connection and creates #tables for large IN/NOT_IN filters and, when uzId is set,
 * for the permission lists. getLoadDataQuery aggregates rows into #tempIds1 and merges in extra
 * measure sets from DWSprzedazZakup. getLoadZerosDataQuery adds empty combinations, and
 * getRefreshTableSortQuery builds the ordered and filtered #tempSort. getLoadItemsSQL and
 * getLoadSummarySQL read pages and totals from #tempSort joined to #tempIds1, and
 * getDropTempTables removes everything. All of them read the inherited params, measure lists, uzId
 * and grupowanieSklepow, and the FROM, join and filter helpers share one tablesUsed set for each
 * SELECT.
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
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The sqlPart argument passed through the helpers selects the SELECT being built. 1 is the pass
 * over mainTableName that fills #tempIds1, 3 is the zakMeasures pass and 2 is the spMeasures pass
 * (both over DWSprzedazZakup), and 4 is the czyRotacajPar pass that sums sprzedWCenZakNetto.
 */
public class TPCM7HDSQLStanyQueryGenerator extends THDSQLStanyQueryGenerator {

    /**
     * Picks the table that supplies a dimension's key column. With forZeros it returns a lookup
     * table that lists every member of the dimension, so getLoadZerosDataQuery can form
     * combinations that have no data. Otherwise most cases use mainTableName, because the key
     * already sits on the fact row. For example, (4, 2, true) gives "Kategoria" but (4, 2, false)
     * gives "Towar", because katId is then read through the product row joined on TowId.
     */
    @Override
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) {
        // In the zeros branch, every dimension that has a case returns its own lookup table, and
        // the aliases come from getAliasForTable.
        if (forZeros) {
            switch (dimensionId) {
                case 1: // 1 - Data
                    return "DWData";
                case 2: // 2 - Etap - nie realizujemy
                    break;
                case 3: // 3 - Magazyn
                    switch (groupOption) {
                        case 1: // 1 - Sklep
                            return "DWMagazynView";
                        case 2: // 2 - Grupa Sklepow
                            return "KthWartosc";
                        //todo: dojsc czym jest ID KPWId
                        default:
                            // Store grouping options other than 2 fall back to the store view, the
                            // same as option 1.
                            return "DWMagazynView";
                    }
                case 4: // 4 - Towar
                    switch (groupOption) {
                        case 1: // 1 - TOWARY
                            return "Towar";
                        case 2: // 2 - Kategoria Towarow
                            return "Kategoria";
                        case 3: // 3 - Jednostka Miary
                            return "Jm";
                        case 4: // 4 - Typ Towaru - nie realizujemy
                        default:
                            return "Towar";
                    }
                case 5: // 5 - Asortyment
                    return "DWAsortStructure";
                case 6: // 6 - Typ dokumentu
                    return "DWTypDok";
                case 7: // 7 - Kontrahent
                    return "DWKontrahent";
                case 8: // 8 - Producent
                    return "Towar";
                case 9: // 9 - Dostawca - nie realizujemy
                    break;
            }
            // Ids 2 and 9, and any id outside the cases above, end here with an empty table name
            // in zeros mode.
            return "";
        }
        // In the non-zeros branch, ids 1, 6, 7, 2 and 9 break out of the switch and reach the
        // final return, so their key is read from the main table.
        switch (dimensionId) {
            case 1: // 1 - Data
                break;
            case 2: // 2 - Etap - nie realizujemy
                break;
            case 3: // 3 - Magazyn
                switch (groupOption) {
                    case 1: // 1 - Sklep
                        return mainTableName;
                    case 2: // 2 - Grupa Sklepow
                        return "KthWartosc";
                    //todo: dojsc czym jest ID KPWId
                    default:
                        return mainTableName;
                }
            case 4: // 4 - Towar
                switch (groupOption) {
                    case 1: // 1 - TOWARY
                        return mainTableName;
                    // Category and unit grouping read katId and jmId through the Towar row, which
                    // appendLDJoins links by main.TowId = tw.TowId.
                    case 2: // 2 - Grupa towarow
                        return "Towar";
                    case 3: // 3 - Jednostka Miary
                        return "Towar";    
                    case 4: // 4 - Typ Towaru - nie realizujemy
                        return "Towar";
                    default:
                        return mainTableName;
                }
            // Asortment always comes from DWAsortStructure. In pass 1, appendLDFrom also adds
            // Towar ahead of it, because the join goes through the product.
            case 5: // 5 - Asortyment
                return "DWAsortStructure";
            case 6: // 6 - Typ dokumentu
                break;
            case 7: // 7 - Kontrahent
                break;
            case 8: // 8 - Producent
                return "Towar";
            case 9: // 9 - Dostawca - nie realizujemy
                break;
        }
        return mainTableName;
    }

    /**
     * Writes the WHERE predicates that tie each non-main table in tablesUsed to the main row,
     * separated by AND, right after the caller's " WHERE ". tablesUsed is the set that
     * appendLDFrom filled for the same SELECT, so both must see the same tables in the same pass.
     */
    @Override
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart) {

        // firstCondition decides whether an AND separator is needed, and it also tells whether any
        // predicate was written at all.
        boolean firstCondition = true;

        for (String tableName : tablesUsed) {
            // The main table needs no join to itself. Its alias "main" is the one appendLDFrom
            // assigns to mainTable.
            if (tableName.equals(mainTable)) {
                continue;
            }

            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }

            // In pass 1 the asortment tables are matched on tw.AsId rather than main.AsId. This
            // pairs with appendLDFrom, which puts Towar as tw into the FROM list before an
            // asortment table in that pass only.
            if (sqlPart == 1 && (tableName.equals("DWAsortStructure") || tableName.equals("Asort"))) {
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
            } else if (tableName.equals("DWMagazynView")) {
                // The store view's MagId is the match for SklepId on the fact row.
                query.append("SklepId = ", getAliasForTable(tableName), ".MagId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ", getAliasForTable(tableName), ".AsId");
            } else if (tableName.equals("KthWartosc")) {
                // Besides the store match, the store-group values are limited to those whose KPWId
                // belongs to the parameter grupowanieSklepow. That value is concatenated into the
                // SQL text.
                query.append("SklepId = ", getAliasForTable(tableName), ".KontrId and ", getAliasForTable(tableName), ".KPWId in (select KPWId from KthParWartosc where KthParId = ", grupowanieSklepow, ")");
            }
        }
        // When no extra table was joined, the tautology main.TowId = main.TowId gives the WHERE a
        // first predicate. Without it, the " AND ..." filters that follow would produce invalid
        // SQL.
        if (firstCondition) {
            query.append(" ", "main", ".TowId = ", "main", ".TowId ");
        }
        // The newline keeps the predicate block separate from the filter text that
        // appendLDDimensionFilters appends next.
        query.append("\n");
    }
    //
    //  AKTYWNY Sklep, Towar, Producent 
    //

    @Override
    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {
//todo: jak to powiazac z UI

        String condition = "";
        // Handles the three "_Aktywny" filters. It returns true after appending an IN-subquery, or
        // false so that appendLDDimensionFilters writes the ordinary comparison instead. The first
        // value must be a Short: 1 keeps rows whose Aktywny <> 0, and any other number keeps
        // Aktywny = 0. For example, Towar_Aktywny with (short) 1 and forZeros false gives
        // "main.TowId in (select T.TowId from Towar T where T.Aktywny <> 0)". An empty collection
        // or a non-Short value throws inside the try, and the method returns false.
        Collection<Object> values = filter.getValues();

        if (values.size() < 0) {
            return false;
        }

        switch (filter.getPropertyId()) {
            case "Sklep_Aktywny":
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // In zeros mode the store lookup alias "sk" from the zeros FROM list is filtered.
                // Otherwise the fact row's SklepId is filtered, since no store table may be
                // present.
                if (forZeros) {
                    query.append(" ", getAliasForTable("DWMagazynView"));
                    query.append(".MagId in (select ", "M", ".magId from DWMagazynView M where M.Aktywny ", condition, " 0) \n");
                } else {
                    query.append(" ", "main");
                    query.append(".SklepId in (select ", "M", ".magId from DWMagazynView M where M.Aktywny ", condition, " 0) \n");
                }
                return true;
            case "Towar_Aktywny":
                try {
                    condition = ((Short) values.toArray()[0]).shortValue() == 1 ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }
                // For products, zeros mode targets the "tw" alias of the Towar lookup table, and
                // normal passes target main.TowId.
                if (forZeros) {
                    query.append(" ", getAliasForTable("Towar"));
                } else {
                    query.append(" ", "main");
                }
                query.append(".TowId in (select ", "T", ".TowId from Towar T where T.Aktywny ", condition, " 0) \n");
                return true;
            case "Producent_Aktywny":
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
                // A producer's activity is checked on its Kontrahent row, reached through the
                // product's Producent column, so the filter still restricts products by TowId.
                query.append(".TowId in (select ", "T", ".TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n");
                return true;
            // Any other property is not an activity filter, so the caller falls back to the
            // generic field-and-operator form.
            default:
                return false;
        }
    }

    /**
     * Returns the fixed SQL alias for a table name. These aliases must match across the FROM
     * lists, join predicates, filters and field helpers. Both "Sklep" and "DWMagazynView" map to
     * "sk". Any unlisted name, including the literal "main" and a mainTableName not in the list,
     * gets "main", which is why appendLDDimensionFilters can call getAliasForTable("main").
     */
    static protected String getAliasForTable(String tableName) {
        //todo: zastanowi sie czy nie oddzielic przekodwania nazw tabel S7
        if (tableName.equals("DWAsortStructure")) {
            return "ast";
        } else if (tableName.equals("DWData")) {
            return "dt";
        } else if (tableName.equals("Towar")) {
            return "tw";
        } else if (tableName.equals("DWKontrahent")) {
            return "kt";
        } else if (tableName.equals("Sklep")) {
            return "sk";
        } else if (tableName.equals("DWMagazynView")) {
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

    /**
     * Renders a value as an SQL literal. Numbers are written through toString, and everything else
     * is quoted, with embedded single quotes doubled. For example, 15 becomes 15 and O'Hara
     * becomes 'O''Hara'. A null becomes the quoted text 'null', because String.valueOf turns it
     * into "null".
     */
    private static String sqlLiteral(Object val) {
        if (val instanceof Number) {
            return val.toString();
        }
        return "'" + String.valueOf(val).replace("'", "''") + "'";
    }

    /**
     * Appends the select-list columns for every group and description property of the requested
     * dimensions. They are read from the #tempIds1 row alias passed as mainAlias (getLoadItemsSQL
     * passes "t1"). Keys stored on the row are selected directly, and names from lookup tables
     * come from correlated "select top 1" subqueries. For the contractor, producer, product and
     * product-producer groups, a single property uses a subquery. Two or more properties share one
     * join: a left outer join written to joinQuery, or for Towar a comma join whose condition goes
     * to andQuery.
     */
    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery) {

        // properties is reused as a scratch set for each lookup group below. As a LinkedHashSet it
        // keeps insertion order, so the columns come out in the order of the if-statements, not
        // the requested order.
        Set<String> properties = new LinkedHashSet<String>();
        Set<String> allDescProps = new HashSet<String>();

        // wasJoinTw records that the Towar table was joined as tw, so later blocks can reuse that
        // alias instead of adding another Towar join or subquery.
        boolean wasJoinTw = false;

        // zbieramy wlasciwosci grupujace i opisowe wszystkich wymiarow
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
            // A dimension's group property counts as a description property too, so its key column
            // is always selected for display.
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String str : props) {
                if (!allDescProps.contains(str)) {
                    allDescProps.add(str);
                }
            }
        }

        // This fixed order of checks sets the column order of the result. These properties are
        // plain columns of the row, written as "t1.DataId as Data_Dzien" and so on.
        if (allDescProps.contains("Data_Dzien")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        }
        if (allDescProps.contains("Data_Rok")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        }
        if (allDescProps.contains("Data_Kwartal")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        }
        if (allDescProps.contains("Data_Miesiac")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        }
        if (allDescProps.contains("Data_Tydzien")) {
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
        if (allDescProps.contains("Kategoria_Nazwa")) {
            // Names are looked up by the row's id through a correlated subquery. top 1 keeps the
            // expression scalar even if the lookup key is not unique.
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false), " from Kategoria where KatId = ", mainAlias, ".KatId) ");
            query.append(" as ", "Kategoria_Nazwa");
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("JM_Nazwa", null, false), " from Jm where JmId = ", mainAlias, ".JmId)");
            query.append(" as ", "JM_Nazwa");
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("TypDok_Nazwa", null, false), " from DWTypDok where TypDokId = ", mainAlias, ".TypDokId)");
            query.append(" as ", "TypDok_Nazwa");
        }


        // najwyzszy uzyty poziom asortymentu L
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
            for (int i = 1; i <= maxLId; i += 1) {
                query.append(", ", mainAlias, ".L", i, " as L", i, "_Id");
            }
        }

        // nazwy poziomow L
        maxLId = -1;
        // Each level name comes from Asort, matched on that level's id column of the row, so
        // L10_Nazwa reads the row's L10.
        if (allDescProps.contains("L10_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L10_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L10)");
            query.append(" as ", "L10_Nazwa");
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L9_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L9)");
            query.append(" as ", "L9_Nazwa");
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L8_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L8)");
            query.append(" as ", "L8_Nazwa");
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L7_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L7)");
            query.append(" as ", "L7_Nazwa");
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L6_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L6)");
            query.append(" as ", "L6_Nazwa");
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L5_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L5)");
            query.append(" as ", "L5_Nazwa");
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L4_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L4)");
            query.append(" as ", "L4_Nazwa");
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L3_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L3)");
            query.append(" as ", "L3_Nazwa");
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L2_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L2)");
            query.append(" as ", "L2_Nazwa");
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(", (select top 1 ", getFieldNameForDimensionProperty("L1_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L1)");
            query.append(" as ", "L1_Nazwa");
        }

        // Store details come from DWMagazynView, matched on the row's SklepId. Each requested
        // column is a separate subquery.
        if (allDescProps.contains("Sklep_Numer")) {
            query.append(", (select top 1 Numer from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Numer");
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(", (select top 1 OkrZamkniety from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_OkrZamkniety");
        }
        if (allDescProps.contains("Grupa_Nazwa")) {
            // Returns the group text of the store under the grouping parameter grupowanieSklepow,
            // through the link between KthWartosc and KthParWartosc. If a store has several
            // values, top 1 picks one.
            query.append(", (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ", mainAlias, ".SklepId and  W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, ")");
            query.append(" as ", "Grupa_Nazwa");
        }
        if (allDescProps.contains("Sklep_Nazwa")) {
            query.append(", (select top 1 Nazwa from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Nazwa");
        }
        if (allDescProps.contains("Sklep_Miasto")) {
            query.append(", (select top 1 Miasto from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Miasto");
        }
        if (allDescProps.contains("Sklep_Ulica")) {
            query.append(", (select top 1 Ulica from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Ulica");
        }
        if (allDescProps.contains("Sklep_Skrot")) {
            query.append(", (select top 1 Skrot from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Skrot");
        }
        if (allDescProps.contains("Sklep_Nip")) {
            query.append(", (select top 1 NIP from DWMagazynView where MagId = ", mainAlias, ".SklepId)");
            query.append(" as ", "Sklep_Nip");
        }

        // The contractor properties are gathered here so the code can decide between one subquery
        // and a shared join.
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

        // For example, Kontr_Nazwa alone gives "(select top 1 Nazwa from DWKontrahent where
        // KontrId = t1.KontrId) as Kontr_Nazwa". Kontr_Nazwa together with Kontr_Miasto gives
        // "ktr.Miasto as Kontr_Miasto, ktr.Nazwa as Kontr_Nazwa" plus one left outer join. The
        // left outer join keeps rows that have no contractor.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".KontrId)");
            query.append(" as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ", mainAlias, ".KontrId");
        }

        // Producer details use the same one-subquery-or-join rule, matched on the row's Producent
        // column under the alias prod.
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
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".Producent)");
            query.append(" as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ", mainAlias, ".Producent");
        }

        // Product columns come from Towar, matched on the row's TowId.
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
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ", mainAlias, ".TowId)");
            query.append(" as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw", true));
            }
            // Towar is added as a comma join, so its condition must go to andQuery.
            // getLoadItemsSQL appends andQuery after its ItemNumber test, and the leading " and "
            // chains it there. A row whose TowId has no Towar match is therefore dropped from the
            // page.
            joinQuery.append(", Towar tw");
            andQuery.append(" and ", "tw.TowId = ", mainAlias, ".TowId");
            wasJoinTw = true;
        }

        // These product-producer properties read DWKontrahent through the product's Producent
        // column, so they depend on the product row.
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
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, "K", false), " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", mainAlias, ".TowId)");
            query.append(" as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // tw_prod is joined on tw.Producent, so the tw join must exist first. It is added here
            // only when the product block above did not already add it.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and ", "tw.TowId = ", mainAlias, ".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }

        // With tw joined, the unit, category and asortment names use tw's own foreign key.
        // Otherwise each subquery joins Towar itself, matched on the row's TowId.
        if (allDescProps.contains("Towar_JM")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_JM", null, false), " from JM where JmId = tw.JmId)");
                query.append(" as ", "Towar_JM");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_JM", "JM", false), " from JM, Towar T where JM.JmId = T.JmId and T.TowId = ", mainAlias, ".TowId)");
                query.append(" as ", "Towar_JM");
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaKat", null, false), " from Kategoria where KatId = tw.KatId)");
                query.append(" as ", "Towar_NazwaKat");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false), " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ", mainAlias, ".TowId)");
                query.append(" as ", "Towar_NazwaKat");
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false), " from Asort where AsId = tw.AsId)");
                query.append(" as ", "Towar_NazwaAsort");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false), " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ", mainAlias, ".TowId)");
                query.append(" as ", "Towar_NazwaAsort");
            }
        }
        // The supplier name always uses a subquery through Dostawca. Without an ORDER BY, which
        // supplier top 1 returns is unspecified when a product has several.
        if (allDescProps.contains("Towar_Dostawca")) {
            query.append(", (select top 1 K.Nazwa from DWKontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ", mainAlias, ".TowId)");
            query.append(" as ", "Towar_Dostawca");
        }
    }

    /**
     * Builds a batch that drops each working temp table. The OBJECT_ID check on tempdb makes every
     * drop conditional, so the batch succeeds whichever tables the session actually created.
     */
    @Override
    public String getDropTempTables() {

        TStringBuilder query = new TStringBuilder();

        query.append(" IF OBJECT_ID('tempdb..#", "tempSort", "') IS NOT NULL DROP table #", "tempSort", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempIds1", "') IS NOT NULL DROP table #", "tempIds1", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempIds2", "') IS NOT NULL DROP table #", "tempIds2", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempIds3", "') IS NOT NULL DROP table #", "tempIds3", "\r\r");        
        query.append(" IF OBJECT_ID('tempdb..#", "tempTowId", "') IS NOT NULL DROP table #", "tempTowId", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempAsId", "') IS NOT NULL DROP table #", "tempAsId", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempProdId", "') IS NOT NULL DROP table #", "tempProdId", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempSklepId", "') IS NOT NULL DROP table #", "tempSklepId", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempFiltrAsId", "') IS NOT NULL DROP table #", "tempFiltrAsId", "\r\r");
        query.append(" IF OBJECT_ID('tempdb..#", "tempFiltrSklepId", "') IS NOT NULL DROP table #", "tempFiltrSklepId", "\r\r");
        return query.toString();
    }

    /**
     * Must run on the same connection before the load queries, because # tables are visible only
     * in the SQL Server session that created them. For every IN or NOT_IN filter with more than
     * 256 values, it creates #<table> from getTempTableForDimension with a numeric(9,0) primary
     * key and inserts the values one by one. appendLDDimensionFilters applies the same "more than
     * 256" test to write "in (select Id from #...)", so the two thresholds must stay equal.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        boolean isAsortTmpTable = false;
        boolean isSklepTmpTable = false;
        Statement stmt = null;
        PreparedStatement pstmt = null;

        for (IHDInputParams.IHDFilter filter : dimFilters) {
            if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                Collection<Object> values = filter.getValues();
                if (values.size() > 256) {
                    String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                    // A filter whose dimension has no temp table name gets no table. Its values
                    // are still compared against the 256 limit in appendLDDimensionFilters.
                    if (tableName != null && !tableName.equals("")) {
                        stmt = connection.createStatement();
                        try {
                            // The create fails if the session already has a table of that name, so
                            // getDropTempTables must run first when a session is reused.
                            stmt.executeUpdate("create table #" + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY CLUSTERED (Id ASC))");
                            String insertString = "insert into #" + tableName + " values (?)";
                            pstmt = connection.prepareStatement(insertString);
                            try {
                                for (Object val : values) {
                                    // Each value is bound as a string and converted by the server
                                    // to numeric(9,0). A non-numeric value, or a duplicate that
                                    // breaks the primary key, makes executeUpdate throw
                                    // SQLException.
                                    pstmt.setString(1, val.toString());
                                    pstmt.executeUpdate();
                                }
                                // Only IN filters set these flags. A large NOT_IN filter still
                                // leaves the permission table to be filled for its dimension.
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
            }
        }

        // With uzId set, #tempAsId and #tempSklepId are filled, except for a dimension (5 or 3)
        // that already got a large IN filter table above, since its permission condition is left out.
        if (uzId != null && (!isAsortTmpTable || !isSklepTmpTable)) {
            stmt = connection.createStatement();
            try {
                if (!isAsortTmpTable) {
                    // SELECT INTO both creates and fills #tempAsId. uzId is concatenated into the
                    // SQL text, and only rows with Typ > 0 for that user are kept.
                    stmt.executeUpdate("select AsId into #tempAsId from CennikUprAsort where Typ > 0 and Uzid = " + uzId);
                }
                if (!isSklepTmpTable) {
                    // #tempSklepId gets every MagId of DWMagazynView, renamed SklepId to match the
                    // "select SklepId" that appendLDDimensionFilters writes.
                    stmt.executeUpdate("select MagId as SklepId into #tempSklepId from DWMagazynView");
                }
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }

    }

    /**
     * Builds the load batch. First it aggregates stanMeasures from mainTableName into #tempIds1
     * (pass 1). Then, when present, zakMeasures go into #tempIds2 (pass 3) and spMeasures into
     * #tempIds3 (pass 2), both from DWSprzedazZakup. The base-class helpers then add columns to
     * #tempIds1 and copy those measures in. Finally, when czyRotacajPar is set, pass 4 sums
     * sprzedWCenZakNetto per dimension key into #tempIds1.sprzedWCenZakNettoPar. Every SELECT is
     * assembled as SELECT, INTO, FROM, WHERE, joins, filters, GROUP BY and optional HAVING.
     */
    @Override
    public String getLoadDataQuery(int period) {

        Set<String> tablesUsed = new LinkedHashSet<String>();
        TStringBuilder query = new TStringBuilder();

        // RowNumber starts at 0, because ROW_NUMBER starts at 1 and one is subtracted.
        // getLoadZerosDataQuery continues numbering from the maximum, and #tempSort refers to rows
        // by this number.
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ", getFirstOrderByFromDimension(false), " asc) -1 RowNumber, \n");
        appendLDSelectValuesDimensions(query, false, false, true);
        appendLDSelectValuesMeasures(query, stanMeasures, 1);
        query.append(" into #", "tempIds1", " \n");
        appendLDFrom(query, tablesUsed, mainTableName, 1, false);
        query.append(" WHERE \n");
        appendLDJoins(query, tablesUsed, mainTableName, 1);
        appendLDDimensionFilters(query, false, tablesUsed, 1);
        appendLDGroupBy(query, false);

        // When zeros are hidden, HAVING drops groups whose measures are all zero. When zeros are
        // visible, those groups stay, and getLoadZerosDataQuery can add combinations that have no
        // rows at all.
        if (!params.areZerosVisible()) {
            appendLDHavingNonZeros(query, stanMeasures, 1);
        }

        query.append("\r\n\r\n");

        if (zakMeasures.size() > 0) {
            // tablesUsed is cleared so the FROM list and join predicates of this SELECT are built
            // only from its own tables.
            tablesUsed.clear();

            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, zakMeasures, 3);
            query.append(" into #", "tempIds2", " \n");            
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 3, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 3);
            appendLDDimensionFilters(query, false, tablesUsed, 3);
            appendLDGroupBy(query, false);
            if (!params.areZerosVisible()) {
                appendLDHavingNonZeros(query, zakMeasures, 3);
            }
        }

        query.append("\r\n\r\n");

        if (spMeasures.size() > 0) {
            tablesUsed.clear();

            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, spMeasures, 2);
            query.append(" into #", "tempIds3", " \n");            
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 2, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 2);
            appendLDDimensionFilters(query, false, tablesUsed, 2);
            appendLDGroupBy(query, false);
            
            if (!params.areZerosVisible()) {
                appendLDHavingNonZeros(query, spMeasures, 2);
            }
        }

        query.append("\r\n\r\n");

        // The columns for the extra measures must be added to #tempIds1 before the UPDATE
        // statements below write into them, so this step keeps its place in the batch.
        if (zakMeasures.size() > 0 || spMeasures.size() > 0 || czyRotacajPar) {
            appendLDAlterTableForSpZakMeasures(query);
        }

        query.append("\r\n\r\n");

        if (zakMeasures.size() > 0) {
            appendLDUpdateTempTable1ForMeasures(query, zakMeasures, 3);
        }

        query.append("\r\n\r\n");

        if (spMeasures.size() > 0) {
            appendLDUpdateTempTable1ForMeasures(query, spMeasures, 2);
        }

        query.append("\r\n\r\n");

        if (czyRotacajPar) {
            tablesUsed.clear();

            // Updates #tempIds1, aliased st, from a derived aggregate aliased main, matched on the
            // dimension keys built below.
            query.append("update #", "tempIds1", " set ");
            query.append("sprzedWCenZakNettoPar", " = ", "main", ".", "sprzedWCenZakNettoPar", "\r\n");
            query.append("from #", "tempIds1", " as st inner join (");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            query.append(", SUM(", "sprzedWCenZakNetto", ") as ", "sprzedWCenZakNettoPar", " \r\n");
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 4, false);
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 4);
            appendLDDimensionFilters(query, false, tablesUsed, 4);
            appendLDGroupBy(query, false);
            query.append(")\r\n");
            query.append(" as ", "main", " on ");

            boolean first = true;
            for (IHDInputParams.IHDDimensionParam dim : params.getDimensions()) {
                if (dim != null) {
                    // Asortment rows match on every level from l1 to the group option, because the
                    // key is the whole level path. For example, group option 3 gives "st.l1 =
                    // main.l1 and st.l2 = main.l2 and st.l3 = main.l3".
                    if (dim.getDimensionId() == 5) {
                        // specjalna obsluga asortymentu
                        for (int i = 1; i <= dim.getGroupOption(); i += 1) {
                            if (!first) {
                                query.append(" and ");
                            }
                            query.append("st.l", i, " = ", "main", ".l", i);
                            first = false;
                        }
                        continue;
                    }

                    if (!first) {
                        query.append(" and ");
                    }
                    query.append("st.");
                    // Other dimensions match on their single key column, unqualified on both
                    // sides, because the derived table selected that same column name.
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ", "main", ".");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }

        }
        return query.toString();
    }

    /**
     * Returns null because this generator adds no extra statement.
     */
    @Override
    public String getAdditionalQuery(int period) {
        return null;
    }

    /**
     * Inserts into #tempIds1 the dimension combinations from the lookup tables that have no row
     * yet, so empty groups can be shown. Measure columns are not listed, so they take their column
     * defaults. New RowNumbers continue after the current maximum. coalesce(max, -1) starts them
     * at 0 when #tempIds1 is empty, and with a maximum of 41 the new rows are numbered 42, 43 and
     * so on.
     */
    @Override
    public String getLoadZerosDataQuery(int period) {
        TStringBuilder query = new TStringBuilder();
        Set<String> tablesUsed = new LinkedHashSet<String>();

        query.append("INSERT INTO #", "tempIds1", " (RowNumber, \n");
        appendLDSelectValuesDimensions(query, true, true, false);
        query.append(") \n");
        query.append(" select (ROW_NUMBER() over (order by ", getFirstOrderByFromDimension(true), ") + coalesce((select max(RowNumber) from #", "tempIds1", "), -1)), ");

        appendLDSelectValuesDimensions(query, true, false, true);
        // In zeros mode the FROM list holds only the lookup tables of the dimensions, with no join
        // predicates. The candidates are therefore their cross product, narrowed by NOT EXISTS and
        // by the filters.
        appendLDFrom(query, tablesUsed, params.getMainTableName(), 1, true);
        query.append("where not exists (select * from #", "tempIds1", " where ");
        // The correlation compares #tempIds1's unqualified key columns with the lookup aliases, so
        // an existing combination is never inserted twice.
        appendLZJoins(query, period);
        query.append(")\n");

        // The filters here start with " AND ", chaining after the NOT EXISTS condition. Filters
        // for dimensions that are not shown are skipped in zeros mode.
        appendLDDimensionFilters(query, true, tablesUsed, 1);
        appendLDGroupBy(query, true);

        return query.toString();
    }

    /**
     * Rebuilds #tempSort. It inserts the RowNumber of each #tempIds1 row that passes the
     * additional filters, in sorter order, so the identity ItemNumber becomes the display position
     * that getLoadItemsSQL pages by. The table is dropped first, so repeated calls in one session
     * just replace the order.
     */
    @Override
    public String getRefreshTableSortQuery() {
        TStringBuilder query = new TStringBuilder();

        Collection<IHDInputParams.IHDFilter> additionalFilters = params.getAdditionalFilters();

        IHDInputParams.IHDSorter sorter = params.getSorter();

        query.append(" IF OBJECT_ID('tempdb..#", "tempSort", "') IS NOT NULL DROP table #", "tempSort", " \n");

        query.append("create table #", "tempSort", " ( \r\n");
        query.append("  ItemNumber numeric(9,0) identity,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("   PRIMARY KEY CLUSTERED (\r\n");
        query.append("\t  ItemNumber ASC)) \r\n\r\n");

        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        query.append("insert into #", "tempSort", " (RowNumber1) select RowNumber from #", "tempIds1", " t1 \r\n");

        String valueFragment;
        boolean firstCondition = true;
        boolean firstValue = true;
        // A filter whose property has no order-by fragment is skipped entirely. The first filter
        // written opens WHERE, and the rest are joined with AND.
        for (IHDInputParams.IHDFilter filter : additionalFilters) {
            valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId());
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
                // These operators take no value, so only the operator's text follows the fragment.
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    break;

                // Each value of an EQUAL filter is tested separately, and the tests are OR-ed
                // together. For example, values 3 and 7 give "( (f) = 3  OR  (f) = 7  )" when the
                // operator's text is "=".
                case EQUAL:
                    query.append(" (");
                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }

                        firstValue = false;

                        query.append(" (", valueFragment, ") ");
                        query.append(filter.getOperator().toString(), " ");

                        query.append(sqlLiteral(val), " ");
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

                    // Comparison operators use the first value only, because the loop breaks after
                    // one append.
                    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                        Object val = iterator.next();
                        query.append(sqlLiteral(val), " ");
                        break;
                    }
                    break;

                // LIKE values are always quoted as strings with quotes doubled. No wildcards are
                // added, so the values must carry their own.
                case LIKE:
                    query.append(" (");

                    firstValue = true;
                    for (Object val : values) {
                        if (!firstValue) {
                            query.append(" OR ");
                        }

                        firstValue = false;

                        query.append(" (", valueFragment, ") ");
                        query.append(filter.getOperator().toString(), " ");

                        query.append("'", val.toString().replace("'", "''"), "' ");
                    }

                    query.append(" )");


                    break;
                // In this statement IN lists are always written inline, whatever their size. The
                // #temp tables are used only by appendLDDimensionFilters.
                case IN:
                case NOT_IN:
                    query.append(" (", valueFragment, ") ");
                    query.append(filter.getOperator().toString(), " ");
                    query.append("(");
                    boolean first = true;
                    for (Object val : values) {
                        if (!first) {
                            query.append(", ");
                        }
                        query.append(sqlLiteral(val));
                        first = false;
                    }
                    query.append(")");
                    break;
            }
            query.append("\n");

        }

        // The sort columns use the same fragment method, and a property without a fragment is
        // skipped. The direction text from the sorter is appended as given, so the sorter supplies
        // it.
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
                        query.append(" ", ascDesc);
                    }
                    first = false;
                }
            }
        }

        return query.toString();
    }

    /**
     * Returns one page. It selects the top rowsPerSelect #tempSort rows with ItemNumber above
     * startItemIndex, ordered by ItemNumber, joined to their #tempIds1 data as t1. For example,
     * start 100 with 50 rows gives the next 50 positions after 100. A rowsPerSelect of zero or
     * less drops TOP and returns every remaining row. startItemIndex is appended as text, so it
     * must be a number.
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {

        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();

        LinkedList<IHDInputParams.IHDDimensionParam> dimParams = params.getDimensions();
        Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();

        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;

        String alias = "";
        String mainAlias = "main";

        // Description columns are read from t1, the #tempIds1 row. mainAlias names #tempSort,
        // which holds only ItemNumber and RowNumber1.
        alias = "t1";

        query.append("select ");

        if (rowsPerSelect > 0) {
            query.append("top ", rowsPerSelect, " ");
        }

        query.append(" main.ItemNumber");

        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);

        for (IHDInputParams.IHDMeasureParam m : measures) {
            // Both measure maps are consulted for each measure, and fieldUsed makes a column
            // shared by several measures appear only once.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(", t1.", field);
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        fieldUsed.add(field);
                        query.append(", t1.", field);
                    }
                }
            }
        }

        if (czyRotacajPar) {
            query.append(", t1.", "sprzedWCenZakNettoPar");
        }

        query.append("\n");
        // The left outer join keeps every sorted position even if its #tempIds1 row is missing.
        // The joins and conditions built by the description step are appended after it.
        query.append("from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "); //-- warunki join
        query.append(joinQuery.toString()); //-- warunki join
        query.append("\n");
        // andQuery is empty or starts with " and ", so it chains onto the ItemNumber test.
        query.append(" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n"); //-- warunki join
        query.append(" order by ", mainAlias, ".ItemNumber");

        return query.toString();
    }

    /**
     * Builds a single row of sums for every measure column over all of #tempSort. That covers the
     * rows that passed the additional filters, not just one page. fieldUsed decides both duplicate
     * removal and whether a comma separator is needed.
     */
    @Override
    public String getLoadSummarySQL() {

        TStringBuilder query = new TStringBuilder();

        Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();

        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;

        String mainAlias = "main";

        query.append("select ");

        for (IHDInputParams.IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd != null) {
                for (String field : fieldToAdd) {
                    if (!fieldUsed.contains(field)) {
                        if (fieldUsed.size() > 0) {
                            query.append(", ");
                        }
                        fieldUsed.add(field);
                        query.append(" sum(t1.", field, ") as ", field);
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
                        query.append(" sum(t1.", field, ") as ", field);
                    }
                }
            }
        }

        //todo: trzeba dodac propId do maping na Filed MAPA_MEASURE_PROP_2_FIELDS
        if (czyRotacajPar) {
            query.append(", sum(t1.", "sprzedWCenZakNettoPar", ") as ", "sprzedWCenZakNettoPar");
        }
        query.append("\n");
        query.append("from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "); //-- warunki join
        query.append("\n");
       
        return query.toString();
    }

    /**
     * Appends " AND <condition>" for each dimension filter to the WHERE that appendLDJoins opened,
     * then the permission conditions on #tempAsId and #tempSklepId. TypDok_Id is never written,
     * TypDokSprzed_Id only in passes 2 and 4, and TypDokZakup_Id only in pass 3. In pass 1, a
     * Data_Dzien filter is kept only for LESS, LESS_OR_EQUAL or EQUAL, so pass 1 reads data for
     * one day rather than a range.
     */
    @Override
    protected void appendLDDimensionFilters(TStringBuilder query, boolean forZeros, Set<String> tablesUsed, int sqlPart) {
        Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();

        Collection<Object> values = null;
        boolean isFilterAsortWithIds = false;
        boolean isFilterSklepWithIds = false;
        for (IHDInputParams.IHDFilter filter : dFilters) {
            switch (filter.getPropertyId()) {
                case "TypDok_Id":
                    continue;
                case "Data_Dzien":
                    if (sqlPart != 1 || !"Data_Dzien".equals(filter.getPropertyId()) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)) {
                        break;
                    } else {
                        continue;
                    }
                case "TypDokSprzed_Id":
                    if (sqlPart != 2 && sqlPart != 4) {
                        continue;
                    }
                    break;
                case "TypDokZakup_Id":
                    if (sqlPart != 3) {
                        continue;
                    }
                    break;
            }
            // In zeros mode a filter on a dimension that is not shown is skipped, because its
            // lookup table is not in that FROM list.
            if (forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) {
                continue;
            }
            query.append(" AND ");
            if (!isActiveFilterAppendConditionToQuery(filter, query, forZeros)) {
                // Producer and contractor ids are wrapped in coalesce(..., 0), so a filter on 0
                // matches rows where the id is null.
                if ("Producent_Id".equals(filter.getPropertyId()) || "Towar_IdProducenta".equals(filter.getPropertyId()) || "Kontr_Id".equals(filter.getPropertyId())) {
                    query.append(" coalesce(", getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), ", 0) ");
                } else {
                    query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " ");
                }
                // In pass 1 an upper date bound is rewritten as an equality with the last day that
                // has data between the start and stop bounds. For example, "<= E" together with
                // ">= S" gives "DataId = ( select top 1 (DataId) from <main> where DataId <= E and
                // DataId >= S order by DataId desc)". With no start bound, or with start equal to
                // stop, it falls through and compares with the stop value itself.
                if (sqlPart == 1
                        && "Data_Dzien".equals(filter.getPropertyId())
                        && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS)
                        || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL))) {

                    query.append(IJPQLFilter.TJPQLFilterOperator.EQUAL, " ");

                    // stan na ostatni dzien z danymi w zakresie dat filtra
                    Object valStop = null;
                    Object valStart = null;

                    values = filter.getValues();

                    if (values.size() > 0) {
                        valStop = values.iterator().next();
                    }
                    // Only the first Data_Dzien filter with GREATER or GREATER_OR_EQUAL supplies
                    // the start date.
                    for (IHDInputParams.IHDFilter filter2 : dFilters) {
                        if ("Data_Dzien".equals(filter2.getPropertyId()) && (filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter2.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))) {
                            Collection<Object> values2 = filter2.getValues();
                            if (values2.size() > 0) {
                                valStart = values2.iterator().next();
                            }
                            break;
                        }
                    }

                    if (valStop != null && valStart != null && !valStart.equals(valStop)) {
                        query.append(" ( select top 1 (", getFieldNameForDimensionProperty("Data_Dzien", null, false), ") from ", mainTableName);
                        query.append(" where ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " ", IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL);
                        // Date values are rendered by DateUtil.dateInYYYYMMDD, and anything else
                        // goes through sqlLiteral.
                        if (valStop instanceof Date) {
                            query.append(DateUtil.dateInYYYYMMDD((Date) valStop));
                        } else {
                            query.append(sqlLiteral(valStop));
                        }
                        query.append(" and ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " ", IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL);
                        if (valStart instanceof Date) {
                            query.append(DateUtil.dateInYYYYMMDD((Date) valStart));
                        } else {
                            query.append(sqlLiteral(valStart));
                        }
                        query.append(" order by ", getFieldNameForDimensionProperty("Data_Dzien", null, false), " desc) \n");
                        // continue skips the generic value switch and the id-filter flags, because
                        // the subquery has already supplied the value.
                        continue;
                    }
                } else {
                    query.append(filter.getOperator(), " ");
                }
                values = filter.getValues();
                switch (filter.getOperator()) {
                    case EQUAL:
                    case NOT_EQUAL:
                    case GREATER:
                    case GREATER_OR_EQUAL:
                    case LESS:
                    case LESS_OR_EQUAL:
                        // Single-value operators use only the first value, because the loop ends
                        // with a break after one append.
                        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                            Object val = iterator.next();
                            switch (filter.getPropertyId()) {
                                case "Data_Dzien":
                                case "Data_Rok":
                                case "Data_Kwartal":
                                case "Data_Miesiac":
                                case "Data_Tydzien":
                                    // In pass 4 a lower bound on a date property is replaced by
                                    // startDatePar, so that pass starts at its own date instead of
                                    // the filter's.
                                    if (sqlPart == 4 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))) {
                                        query.append(startDatePar);
                                    } else if (val instanceof Date) {
                                        query.append(DateUtil.dateInYYYYMMDD((Date) val));
                                    } else {
                                        query.append(sqlLiteral(val));
                                    }
                                    break;
                                default:
                                    query.append(sqlLiteral(val), " ");
                                    break;
                            }
                            break;
                        }
                        break;

                    case LIKE:
                        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                            Object val = iterator.next();
                            query.append("'", val.toString().replace("'", "''"), "' ");
                            break;
                        }
                        break;
                    case IN:
                    case NOT_IN:
                        query.append("(");
                        // With more than 256 values, the list reads from the #table that
                        // createTempTablesForFiltersIfNeeded filled. Otherwise the values are
                        // written inline through sqlLiteral.
                        if (values.size() > 256) {
                            query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                        } else {
                            boolean first = true;
                            for (Object val : values) {
                                if (!first) {
                                    query.append(", ");
                                }
                                query.append(sqlLiteral(val));
                                first = false;
                            }
                        }
                        query.append(")");
                        break;
                }
                query.append("\n");
                // An IN or EQUAL filter with values on asortment, or on stores at group option 1,
                // marks that dimension as already limited by ids. The permission condition below
                // is then left out for it, whatever the list size.
                if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                    isFilterAsortWithIds = true;
                } else if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 && values.size() > 0 && (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) {
                    isFilterSklepWithIds = true;
                }
            }
        }

        // The asortment permission check applies in normal passes, and in zeros mode only when
        // asortment is shown. The target depends on the FROM list: ast.AsId in zeros mode, tw.AsId
        // in pass 1 when Towar was added, main.AsId in passes 2 to 4, and otherwise main.TowId
        // through a Towar subquery. #tempAsId must already exist, which
        // createTempTablesForFiltersIfNeeded ensures when uzId is set.
        if (!forZeros || dimensionsContains(5)) {
            // sprawdzamy czy pokazywac asortyment dla uprawnien
            if (!isFilterAsortWithIds && uzId != null) {
                query.append(" AND ");
                if (forZeros) {
                    query.append(getAliasForTable("DWAsortStructure"), ".AsId in (select AsId from #", "tempAsId", ")\n");
                } else if (sqlPart == 1 && tablesUsed.contains("Towar")) {
                    query.append(getAliasForTable("Towar"), ".AsId in (select AsId from #", "tempAsId", ")\n");
                } else if (sqlPart == 4 || sqlPart == 2 || sqlPart == 3) {
                    query.append(getAliasForTable("main"), ".AsId in (select AsId from #", "tempAsId", ")\n");
                } else {
                    query.append(getAliasForTable("main"), ".TowId in (select TowId from Towar where AsId in (select AsId from #", "tempAsId", "))\n");
                }
            }
        }

        // The store permission check follows the same rule. It uses the "sk" lookup alias in zeros
        // mode and main.SklepId otherwise, against #tempSklepId.
        if (!forZeros || dimensionsContains(3)) {
            // sprawdzamy czy pokazywac sklepy dla uprawnien
            if (!isFilterSklepWithIds && uzId != null) {
                query.append(" AND ");
                if (forZeros) {
                    query.append(getAliasForTable("DWMagazynView"));
                    query.append(".MagId in (select SklepId from #", "tempSklepId", ")\n");
                } else {
                    query.append("main");
                    query.append(".SklepId in (select SklepId from #", "tempSklepId", ")\n");
                }
            }
        }
    }

    /**
     * Returns true as soon as any requested dimension has the given id, scanning the list in
     * order.
     */
    @Override
    protected boolean dimensionsContains(int dimensionId) {

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim.getDimensionId() == dimensionId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the key column name or names of a dimension, or an empty string for combinations
     * without a case (such as dimensions 7 and 9). Asortment returns only l<groupOption> when
     * onlyOneField is set. Otherwise it lists l1 to lN, and when moreFieldsWithAlias is set it
     * prefixes the alias on the second and later names, leaving the first for the caller. For
     * example, (5, 3, false, true, true) gives "l1, ast.l2, ast.l3".
     */
    @Override
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros) {
        TStringBuilder ret = new TStringBuilder();
        switch (dimensionId) {
            case 1: // 1 - Data
                switch (groupOption) {
                    case 1: // 1 - DATA DZIEN
                        ret.append("dataId");
                        break;
                }
                break;
            case 2: // 2 - Etap - nie realizujemy
                switch (groupOption) {
                    case 1: // 1 - DATA Etap
                        ret.append("dataId");
                        break;
                }
                break;
            case 3: // 3 - Magazyn/Sklep
                switch (groupOption) {
                    case 1: // 1 - (Grupa)Sklep 
                        ret.append("sklepId");
                        break;
                    case 2: // 2 - Grupa sklepow
                       ret.append("KPWId");
                       break;
                }
                break;
            case 4: // 4 - Towar
                switch (groupOption) {
                    case 1: // 1 - TOWAR
                        ret.append("towId");
                        break;
                    case 2: // 2 - Grupa towarow Kategoria
                        ret.append("katId");
                        break;
                    case 3: // 3 - Grupa towarow JednostkaMiary
                        ret.append("jmId");
                        break;
                    case 4: // 4 - Grupa towarow Typ towaru - nie realizujemy
                        ret.append("TypTowaru");
                        break;
                }
                break;
            case 5: // 5- Asortyment
                if (onlyOneField) {
                    ret.append("l", groupOption);
                } else {
                    for (int i = 1; i <= groupOption; i++) {
                        if (i > 1) {
                            ret.append(", ");
                            if (moreFieldsWithAlias) {
                                // The alias comes from the asortment table, DWAsortStructure
                                // ("ast") in both modes, matching the prefix
                                // getFieldNameWithAliasForDimension puts before the first name.
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
                                ret.append(".");
                            }
                        }
                        ret.append("l", i);
                    }
                }
                break;
            case 6: // 6 - Typ dokumentu
                ret.append("typDokId");
                break;
            case 7: // 7 - Kontrahent - nie realizujemy
                break;
            case 8: // 8 - Producent
                ret.append("Producent");
                break;
            case 9: // 9 - Dostawca - nie realizujemy
                break;
        }
        return ret.toString();
    }

    /**
     * Maps a property id to its column name, prefixed by alias when the alias is non-empty and
     * suffixed with " as <propertyId>" when requested. Several ids share a column name such as
     * Nazwa because each is read from a different table. For example, ("Producent_Nazwa", "prod",
     * true) gives "prod.Nazwa as Producent_Nazwa", and ("L4_Nazwa", null, false) gives "Nazwa".
     */
    @Override
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId) {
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

        }
        // Unknown property ids return null before the alias or suffix is applied.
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
     * Writes the FROM list and records each table in tablesUsed, which appendLDJoins and
     * appendLDDimensionFilters later read for the same SELECT. Normal mode starts with mainTable
     * as "main", then adds one entry for each distinct dimension table and, outside zeros mode,
     * for each filter's table. A table already listed is skipped, and outside pass 1 mainTableName
     * is skipped as well.
     */
    @Override
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart, boolean forZeros) {

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        boolean firstTable = true;

        query.append(" FROM ");
        if (!forZeros) {
            query.append(mainTable, " as ", "main");
            firstTable = false;
            tablesUsed.add(mainTable);
        }

        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);

            if (sqlPart != 1 && tableName.equals(mainTableName) || tablesUsed.contains(tableName)) {
                continue;
            }

            // In pass 1, asortment needs Towar as tw ahead of it, because appendLDJoins matches
            // DWAsortStructure on tw.AsId in that pass. tablesUsed ensures Towar is added only
            // once.
            if (sqlPart == 1 && dim.getDimensionId() == 5 && !forZeros && !tablesUsed.contains("Towar")) {
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append("Towar", " as ", getAliasForTable("Towar"));
                tablesUsed.add("Towar");
            }

            if (!firstTable) {
                query.append(", ");
            }
            firstTable = false;

            query.append(tableName, " as ", getAliasForTable(tableName));
            tablesUsed.add(tableName);
        }

        // Filter tables are added only in normal mode. In zeros mode the FROM list holds the
        // lookup tables of the shown dimensions and nothing else.
        if (!forZeros) {
            for (IHDInputParams.IHDFilter dimF : dimFilters) {
                String tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);

                if (sqlPart != 1 && tableName.equals(mainTableName) || tablesUsed.contains(tableName)) {
                    continue;
                }

                if (sqlPart == 1 && !forZeros && getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()) == 5 && !tablesUsed.contains("Towar")) {
                    if (!firstTable) {
                        query.append(", ");
                    }
                    firstTable = false;
                    query.append("Towar", " as ", getAliasForTable("Towar"));
                    tablesUsed.add("Towar");
                }

                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;

                query.append(tableName, " as ", getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        query.append("\n");
    }

    /**
     * Builds the NOT EXISTS correlation for the zeros insert. Each unqualified #tempIds1 key
     * column is compared with the column of the matching lookup alias, and asortment is compared
     * level by level. For example, dimensions (4, 1) and (5, 2) give "towId = tw.towId and l1 =
     * ast.l1 and l2 = ast.l2".
     */
    @Override
    protected void appendLZJoins(TStringBuilder query, int period) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            if (dim != null) {
                if (dim.getDimensionId() == 5) {
                    for (int i = 1; i <= dim.getGroupOption(); i += 1) {
                        if (!first) {
                            query.append(" and ");
                        }
                        query.append("l", i, " = ", getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)), ".l", i);
                        first = false;
                    }
                    continue;
                }

                if (!first) {
                    query.append(" and ");
                }
                // The left-hand names are unqualified, so they resolve to #tempIds1, the only
                // table in the NOT EXISTS subquery.
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(" = ");
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
                first = false;
            }
        }

        query.append("\n");
    }

    /**
     * Qualifies a dimension's key with the alias of its table. For example, (4, 2, true, false)
     * gives "tw.katId", and (5, 2, false, true) gives "ast.l1, ast.l2", because
     * getFieldNameForDimension adds the alias from the second name on. A dimension read from the
     * main table gets "main.", the alias getAliasForTable gives to unlisted table names.
     */
    @Override
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros) {
        TStringBuilder ret = new TStringBuilder();
        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }
}
