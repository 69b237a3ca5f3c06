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

class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

    protected String mainTableName;
    protected IHDInputParams params = null;
    protected String grupowanieSklepow;
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;

    /* Tworzenie tymczasowych tablic do filtrów z dużą liczbą wartości - dla więcej niż 256 wystąpień na liście IN/NOT_IN.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {

        // Only lists longer than this go to a temporary table: 257 values do, 256 stay in the
        // inline IN list.
        int MIN_VAL_NUM_TO_TEMP_TABLE = 256;

        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        String insertString;
        Statement stmt = null;
        PreparedStatement pstmt = null;

        for (IHDInputParams.IHDFilter filter : dimFilters) {

            if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                Collection<Object> values = filter.getValues();

                if (values.size() > MIN_VAL_NUM_TO_TEMP_TABLE) {

                    String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));

                    // A dimension with no temporary-table name keeps its filter inline.
                    if (tableName == null || tableName.isEmpty()) {
                        continue;
                    }

                    stmt = connection.createStatement();

                    try {

                        // The '#' prefix makes a SQL Server local temporary table, visible only to
                        // this connection, so the main query must run on the same Connection.
                        // Creating it twice on one connection fails because the table already
                        // exists. The clustered primary key also rejects duplicate ids, so a
                        // filter with a repeated value throws here.
                        stmt.executeUpdate("create table #" + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY CLUSTERED (Id ASC))");

                        insertString = "insert into #" + tableName + " values (?)";

                        pstmt = connection.prepareStatement(insertString);

                        try {

                            String val;
                            for (Object valO : values) {
                                // Each value is bound as text, relying on the database to convert
                                // it to numeric(9,0). A value that does not convert makes the
                                // insert fail.
                                val = valO.toString();
                                pstmt.setString(1, val);

                                // One round trip per value; the prepared statement is reused for
                                // every row.
                                pstmt.executeUpdate();
                            }
                        } finally {

                            // The inner finally closes the insert statement even if an insert
                            // fails. The outer finally closes the create statement even if the
                            // create fails.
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
     * Maps a filter property id to the dimension id used for table and field lookup. Store and
     * group both give 3; product, category, unit and any unknown id give 4. Kontr gives 7,
     * Producent 8 and Dost 10.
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
     * Gives the group option within the dimension from getDimensionIdForDimensionFilterPropertyId.
     * Dates use day 1, month 2, quarter 3, year 4 and week 5. List levels give their level number.
     * Unlisted ids, including Kontr, Dost and Producent, give 0.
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

    /* Funkcja dodająca elementy do SELECTa zwracającego wymiary (i ich nazwy) dla okresu 1 lub 2.
     * Dodatkowo określa się, czy doklejone mają być aliasy czy zwracane same wartości.
     */
    protected void appendLDSelectValuesDimensions(TStringBuilder query, int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {

        // Null entries are skipped, and a date dimension is written only for its own period. All
        // other dimensions are written for both periods.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean sep = false;

        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {

                switch (dim.getDimensionId()) {

                    case 1:             // Wymiar 'Data'
                        if (period != 1) {
                            continue;
                        }

                        break;

                    case 2:             // Wymiar 'Data_2'
                        if (period != 2) {
                            continue;
                        }

                        break;
                }
            } else {
                continue;
            }

            // A comma goes only between items, so the list has no leading comma. If nothing
            // qualifies, only the newline is written.
            if (sep) {
                query.append(", ");
            }

            // With withCoalesce, dimension 8 becomes coalesce((field), 0) as name, so a null value
            // comes out as 0. The name is looked up with the first flag set to true.
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(" coalesce((");
            }

            if (withoutAliases) {
                query.append(this.getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
            } else {
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
            }

            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(new Object[]{"), 0) as ", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros)});
            }
            sep = true;
        }
        query.append("\n");
    }

    /* Funkcja dodająca elementy wartości miar do SELECTu zwracającego wymiary.
     */
    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, Collection<IHDInputParams.IHDMeasureParam> stanMeasures) {

        // fieldUsed is shared by both loops, so a field needed by an ordinary measure and a stock
        // measure appears only once, as its SUM. Measures without an entry in
        // MAPA_MEASURE_PROP_2_FIELDS add nothing. Every fragment starts with ", ", so the caller
        // must already have written at least one column.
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
                    query.append(new Object[]{", SUM(", field, ") as ", field});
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
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    // Stock fields not already summed become typed NULL columns of decimal(15,4),
                    // so each field name still appears as a column.
                    query.append(new Object[]{", cast(null as decimal(15,4)) as ", field});
                }
            }
        }
        query.append("\n");
    }

    /*  Funkcja dodająca elementy FROM wybranego selecta - zestawienie wszystkich używanych aliasów
     */
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {

        // Tables are listed comma-separated, and their join conditions are added by appendLDJoins
        // or appendLDStanJoins. Those read the same tablesUsed set, so this method must run first.
        // The main table (alias "main") and filter-only dimension tables are added only outside
        // the zeros variant. Each table is listed once, and a table already in the set passed in
        // is not listed again.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        boolean firstTable = true;

        query.append(" FROM ");

        if (!forZeros) {
            query.append(new Object[]{params.getMainTableName(), " as ", "main"});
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
                query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                tablesUsed.add(tableName);
            }
        }

        if (!forZeros) {
            for (IHDInputParams.IHDFilter dimF : dimFilters) {

                String tableName = getTableNameForDimension(this.getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);

                if (!tablesUsed.contains(tableName)) {

                    if (!firstTable) {
                        query.append(", ");
                    }

                    firstTable = false;
                    query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                    tablesUsed.add(tableName);
                }
            }
        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki JOIN tablic wymiarów z tablicą główną
     */
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;

        // The active-row condition always comes first, so every join condition after it is
        // prefixed with AND.
        query.append(new Object[]{" ", "main", ".Aktywny <> 0 "});
        firstCondition = false;

        for (String tableName : tablesUsed) {

            if (tableName.equals(mainTableName)) {
                continue;
            }

            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }

            query.append(new Object[]{" ", "main", "."});

            if (tableName.equals("DWAsortStructure")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("DWData")) {
                query.append(new Object[]{"DataId = ", getAliasForTable(tableName), ".DataId"});
            } else if (tableName.equals("Towar")) {
                query.append(new Object[]{"TowId = ", getAliasForTable(tableName), ".TowId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"KontrId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"DostId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("Sklep")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".SklepId"});
            } else if (tableName.equals("Asort")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("KthWartosc")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".KontrId"});
                // Store rows are joined by store id to counterparty id and limited to parameter
                // values of the store-grouping parameter. grupowanieSklepow is pasted into the SQL
                // text as it stands.
                query.append(new Object[]{" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")"});
            }
        }

        if (firstCondition) {
            query.append(new Object[]{" ", "main", ".TowId = ", "main", ".TowId "});
        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki JOIN do zapytań pobierających stan magazynowy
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

            // Assortment tables are reached through the product table's alias rather than "main",
            // so "Towar" must also be among tablesUsed for that alias to be in the FROM list.
            if (tableName.equals("DWAsortStructure") || tableName.equals("Asort")) {
                query.append(new Object[]{" ", getAliasForTable("Towar"), "."});
            } else {
                query.append(new Object[]{" ", "main", "."});
            }

            if (tableName.equals("DWAsortStructure")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("DWData")) {
                query.append(new Object[]{"DataId = ", getAliasForTable(tableName), ".DataId"});
            } else if (tableName.equals("Towar")) {
                query.append(new Object[]{"TowId = ", getAliasForTable(tableName), ".TowId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"KontrId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"DostId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("Sklep")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".SklepId"});
            } else if (tableName.equals("Asort")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("KthWartosc")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".KontrId"});
                query.append(new Object[]{" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")"});
            }
        }

        // If tablesUsed holds nothing but the main table, a condition that is always true is
        // written so the clause is not left empty.
        if (firstCondition) {
            query.append(new Object[]{" ", "main", ".TowId = ", "main", ".TowId "});
        }
        query.append("\n");
    }

    /* Funkcja z warunkami JOIN po wymiarach pomiędzy polami wyniku a tablicami wymiarów (wariant dla zer) dla zadanego okresu
     */
    protected void appendLZJoins(TStringBuilder query, int period) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;

        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {

                switch (dim.getDimensionId()) {

                    case 1:             // Wymiar 'Data'
                        if (period != 1) {
                            continue;
                        }

                        break;

                    case 2:             // Wymiar 'Data_2'
                        if (period != 2) {
                            continue;
                        }

                        break;

                    // A level dimension adds one equality per level up to the chosen one. For
                    // example, groupOption 3 gives l1, l2 and l3, each equal to the same-named
                    // column of the level table. With groupOption 0 it adds nothing. The continue
                    // skips the generic single equality below.
                    case 5:             // Poziomy listy - warunek dla każdego poziomu do wybranego
                        for (int i = 1; i <= dim.getGroupOption(); i++) {
                            if (!first) {
                                query.append(" and ");
                            }
                            query.append(new Object[]{"l", Integer.valueOf(i), " = ", getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)), ".l", Integer.valueOf(i)});
                            first = false;
                        }
                        continue;
                }

            } else {
                continue;
            }

            if (!first) {
                query.append(" and ");
            }

            // NULL = NULL is not true in SQL, so both sides are wrapped in coalesce(..., 0).
            // Without it, rows whose dimension 8 value is null would never match the dimension
            // row.
            if (dim.getDimensionId() == 8) {
                query.append(new Object[]{" coalesce(", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true), ", 0)"});
                query.append(" = ");
                query.append(new Object[]{" coalesce(", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true), ", 0)"});
            } else {
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(" = ");
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
            }

            first = false;

        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki AKTYWNY do filtrów
     */
    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {

        // Returns true only when a condition was appended. On false nothing is written, so the
        // caller must handle the filter some other way.
        String condition = "";

        Collection<Object> values = filter.getValues();
        if (values.size() < 0) {
            return false;
        }

        switch (filter.getPropertyId()) {

            case "Sklep_Aktywny":
                try {
                    // Only the first value counts. A value of 1 selects Aktywny <> 0, and any
                    // other short selects Aktywny = 0. An empty list or a value that is not a
                    // Short throws and is caught, returning false without appending.
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // In the zeros variant the condition targets the dimension table's alias, because
                // there is no "main" table in that FROM list.
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Sklep")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n"});
                return true;

            case "Towar_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".TowId in (select T.TowId from Towar T where T.Aktywny ", condition, " 0) \n"});
                return true;

            case "Kontr_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("DWKontrahent")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".KontrId in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n"});
                return true;

            case "Dost_Aktywny":

                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                // For suppliers the zeros variant tests the counterparty table's KontrId, while
                // the normal variant tests main.DostId.
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("DWKontrahent"), ".KontrId"});
                } else {
                    query.append(new Object[]{" ", "main", ".DostId"});
                }

                query.append(new Object[]{" in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n"});
                return true;

            case "Producent_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                // Producer activity is checked through the product's Producent column, so the
                // condition is on TowId.
                query.append(new Object[]{".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n"});
                return true;
        }
        return false;
    }

}
