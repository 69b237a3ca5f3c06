package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {


    protected IHDInputParams params = null;
    Collection<IHDInputParams.IHDMeasureParam> stanMeasures;

    @Override
    public String getLoadSummarySQL() {
        TStringBuilder query = new TStringBuilder();

        Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";
        boolean twoPeriods = isTwoPeriods(params);

        query.append("select ");
        for (IHDInputParams.IHDMeasureParam m : measures) {
            // Measures without an entry in the map add no column.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());

            if (fieldToAdd == null) {
                continue;
            }

            for (String field : fieldToAdd) {
                // A field shared by several measures is summed only once, so each output column
                // name appears once.
                if (fieldUsed.contains(field)) {
                    continue;
                }

                // fieldUsed grows only after this check, so the comma goes before every column but
                // the first.
                if (fieldUsed.size() > 0) {
                    query.append(", ");
                }

                fieldUsed.add(field);
                // In two-period mode every field also gets a t2 column with a "2" suffix, e.g.
                // field X gives X from t1 and X2 from t2.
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
        for (IHDInputParams.IHDDimensionParam dim : params.getDimensions()) {

            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }

            // Stock is added when Towar_AktStan is used either as the group property or as a
            // description property.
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
            if (wasSklepDimension) {
                // Here the stock rows are matched on both TowId and SklepId. The null alias gives
                // the bare column name.
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", null, false), ") from CennikPodstPozExt CP where"});

                // exists counts each CennikPodstPozExt row once, even when many temp rows match
                // it. With two periods a row counts when it shows up in either period.
                if (twoPeriods) {

                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});

                    query.append(new Object[]{" or exists (select * from ", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId and tmp2.SklepId = CP.SklepId)"});

                } else {
                    query.append(new Object[]{" exists (select * from ", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                }

                query.append(new Object[]{") as ", "Towar_AktStan"});
            } else {
                // Without dimension 3 the match is on TowId only, and sqlCond narrows the rows
                // when it is neither null nor empty.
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

                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }

                query.append(new Object[]{") as ", "Towar_AktStan"});
            }
        }

        // ilosc koszykow
        if (isIloscKoszykow()) {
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
        // tempSort drives the rows; left outer joins keep a row even when one period has no match,
        // and its sums for that period come out null.
        query.append(new Object[]{"from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});

        if (twoPeriods) {
            query.append(new Object[]{" left outer join ", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        query.append("\n");

        return query.toString();
    }

    /**
     * Builds an update of tempIds<period> that copies the stock measures from a DWStan aggregate,
     * grouped by the requested dimensions and joined back on the same dimension columns.
     */
    private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query) {

        // Insertion order is kept because appendLDStanJoins receives this set and walks the tables
        // in the order they were added to the from list.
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
        // Each set item pairs a tempIds column with the stan column of the same name, so the
        // subquery below must alias its sums with exactly these names.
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
        // The group by below repeats this call with the last flag false, so the select and group
        // by list the same dimension columns in the same order.
        appendLDSelectValuesDimensions(query, period, false, false, true);

        // Starts as false because the dimension columns written just above always come first, so
        // even the first measure needs a leading comma.
        first = false;
        // Cleared so the same fields are listed again for the subquery's SUM columns.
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

                        query.append(new Object[]{" SUM(", "main", ".", field, ") as ", field});
                        first = false;
                    }
                }
            }
        }
        query.append("\n");

        query.append(new Object[]{" from ", "DWStan", " as ", "main"});
        // The main table is registered first, so a dimension that resolves to it is not added to
        // the from list a second time.
        tablesUsed.add(params.getMainTableName());

        // from
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            // Dimension id 5 also needs Towar in the from list besides its own table. tablesUsed
            // makes sure it is added only once.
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

        // Filtered dimensions need their tables even when they are not grouped, or their
        // conditions would have no table to refer to.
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

        appendLDStanJoins(query, tablesUsed);

        query.append("\n");
        appendLDStanDimensionFilters(query, period);

        // groupby
        query.append("\r\n group by ");

        appendLDSelectValuesDimensions(query, period, false, false, false);
        query.append(")\r\n");

        query.append(" as stan on ");

        /// warunki laczenia
        first = true;
        // Join keys must match the grouping above. Dimension 5 joins on l1..lN with N = its group
        // option, e.g. 3 gives spzak.l1 = stan.l1 and spzak.l2 = stan.l2 and spzak.l3 = stan.l3. A
        // group option of 0 adds no condition.
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {
            // Null entries in the dimension list add no join condition.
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
                    // The same column name is used on both sides because the subquery selected it
                    // under that name.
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

        switch (propertyId) {
            // Data
            case "Data_Dzien":
            // The "_2" ids use the same column as the first-period ones, so both periods read the
            // same field.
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
                // Several properties share a column name such as Nazwa or NIP, and only the alias
                // tells which table it comes from.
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
                // Towar_IdProducenta reads the Producent column, while Producent_Id reads KontrId.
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

        if (field == null) {
            return null;
        }

        // A null or empty alias gives the bare column name.
        if (!TObjectUtil.nullOrEmpty(alias)) {
            field = alias + "." + field;
        }

        if (appendAsPropertyId) {
            field += " as " + propertyId;
        }

        return field;
    }

}
