package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcutils.TStringBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {

    protected String mainTableName;

    protected IHDInputParams params = null;

    protected String grupowanieSklepow;

    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;

    @Override
    public void createTempTableForParams(Connection connection) throws SQLException {
        Collection<IHDInputParams.IHDMeasureParam> Measures = params.getMeasures();
        Collection<IHDInputParams.IHDDimensionParam> Dimensions = params.getDimensions();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        TStringBuilder query = new TStringBuilder();
        // "tempIds1" acts as the template name. It is swapped for "tempIds2" when the second table
        // is created.
        query.append("create table ", "tempIds1", " ( \r\n");
        query.append("  RowNumber int null,\r\n");
        for (IHDInputParams.IHDDimensionParam dim : Dimensions) {
            query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false), " ",
                    getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n");
        }
        for (IHDInputParams.IHDMeasureParam m : Measures) {
            // A measure with no entry in MAPA_MEASURE_PROP_2_FIELDS adds no column. It is skipped
            // without any error.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for (String field : fieldToAdd) {
                // Several measures can map to the same field. Without this check the column would
                // be declared twice, and the create table statement would fail.
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(field, " ", "decimal(15 , 4)", " null");
                    query.append(",");
                }
            }
        }
        String ready = null;
        // Each measure column is written with a trailing comma, which has to be cut before the
        // closing parenthesis. In the basket branch the last column is written without a comma, so
        // nothing needs trimming.
        if (!isIloscKoszykow()) {
            if (query.toString().charAt(query.toString().length() - 1) == ',') {
                ready = query.toString().substring(0, query.toString().length() - 1);
            }
            ready = ready + ");";
        } else {
            // The three basket columns go after every measure column, so their order matches the
            // rest of the column list.
            query = query.append(" iloscKoszykow ", "decimal(15 , 4)", " null , \n");
            query = query.append(" KoszykNetto ", "decimal(15 , 4)", " null , \n");
            query = query.append(" KoszykBrutto ", "decimal(15 , 4)", " null \n");
            ready = query.toString() + ");";
        }
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.executeUpdate(ready);
            // The same DDL is run a second time with every "tempIds1" replaced by "tempIds2", so
            // both tables always get identical columns. Any field name containing that text would
            // be renamed as well.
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
            if (!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) && !filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                continue;
            }
            Collection<Object> values = filter.getValues();
            // Only IN and NOT IN filters with more than 256 values get a temp table. Smaller lists
            // and all other operators get nothing here.
            if (values.size() > 256) {
                String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                // Dimensions without a temp table name give null or empty, and their large filters
                // are left as they are.
                if (tableName != null && !tableName.isEmpty()) {
                    // create temp table for values...
                    stmt = connection.createStatement();
                    try {

                        // Id is the primary key, so a value repeated in the filter makes an insert
                        // fail and the SQLException ends the whole method.
                        stmt.executeUpdate("create table " + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY (Id ASC));");
                        String insertString = "insert into " + tableName + " values (?)";
                        pstmt = connection.prepareStatement(insertString);
                        try {
                            for (Object val : values) {
                                // Values are bound as text and converted to numeric(9,0) by the
                                // database. Each value costs one executeUpdate round trip.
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

    /**
     * Maps a filter property id to the dimension id used to find its table. Grupa_* share
     * dimension 3 with Sklep_* and are told apart only by group option 2. Kategoria_* and JM_*
     * share dimension 4 with Towar_*. "lp" and any unknown id also give 4.
     */
    protected int getDimensionIdForDimensionFilterPropertyId(String propertyId) {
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

    /**
     * Gives the group option that goes with getDimensionIdForDimensionFilterPropertyId. The week
     * option is 5, not the next number after day, and each _2 date property shares its option with
     * the base one. Unknown ids give 0.
     */
    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId) {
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

    /**
     * Date dimension 1 is written only for period 1 and dimension 2 only for period 2. All other
     * dimensions are written in every period. Null entries are skipped without adding a separator.
     */
    protected void appendLDSelectValuesDimensions(TStringBuilder query, int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        boolean sep = false;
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
                // With withCoalesce set, dimension 8 is wrapped as coalesce((field), 0), so a
                // missing value reads as 0. It is aliased by the name built with the first flag
                // set to true.
                if ((dim.getDimensionId() == 8) && (withCoalesce)) {
                    query.append(" coalesce((");
                }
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

    /**
     * Every column starts with ", ", so the caller must already have written at least one select
     * column. Summed measures come first. Stock measures then add typed null placeholders, so the
     * column list matches the other select in the query.
     */
    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, Collection<IHDInputParams.IHDMeasureParam> stanMeasures) {
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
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
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for (String field : fieldToAdd) {
                // fieldUsed is shared with the sum loop, so a field that was already summed is
                // never repeated as a null placeholder.
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(", cast(null as decimal(15,4)) as ", field);
                }
            }
        }
        query.append("\n");
    }

    /**
     * Tables are listed comma-separated, and the join conditions come later from appendLDJoins.
     * tablesUsed is filled here and handed on, so each table appears once. In forZeros mode the
     * main table and the filter-only tables are left out.
     */
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        boolean firstTable = true;
        query.append(" FROM ");
        if (!forZeros) {
            query.append(params.getMainTableName(), " as ", "main");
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
                query.append(tableName, " as ", getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        if (!forZeros) {
            // Tables needed only by dimension filters are added too, so the filter conditions can
            // refer to them even when they are not selected.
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

    /**
     * Same table set as appendLDFrom, but each alias gets the suffix "2" so a subquery can be tied
     * to the outer query. tablesUsed still records the unsuffixed table names.
     */
    protected void appendSubLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();
        boolean firstTable = true;
        query.append(" FROM ");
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
        // Only active rows of the main table count. Because this condition always comes first,
        // every join condition after it is prefixed with AND.
        query.append(" ", "main", ".Aktywny <> 0 ");
        firstCondition = false;
        for (String tableName : tablesUsed) {
            // The main table itself needs no join condition.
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
                // The store is joined to a counterparty value row, limited to values of the
                // parameter in grupowanieSklepow. That string is pasted into the SQL, so it must
                // be a valid SQL expression.
                query.append("SklepId = ", getAliasForTable(tableName), ".KontrId");
                query.append(" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")");
            }
        }
        if (firstCondition) {
            query.append(" ", "main", ".TowId = ", "main", ".TowId ");
        }
        query.append("\n");

    }

    /**
     * Builds the same join conditions as appendLDJoins but without the active-row condition.
     * Assortment tables join through the Towar alias, so Towar must also be in tablesUsed for the
     * query to resolve.
     */
    protected void appendLDStanJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;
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
        // When no join condition was written, this always-true comparison keeps the WHERE clause
        // from being empty.
        if (firstCondition) {
            query.append(" ", "main", ".TowId = ", "main", ".TowId ");
        }
        query.append("\n");

    }

}
