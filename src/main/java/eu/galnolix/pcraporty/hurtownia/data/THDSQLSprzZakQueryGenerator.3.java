package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.pcutils.TObjectUtil;

/**
 * Builds SQL field expressions for report dimensions. The only member shown translates a dimension
 * property id into a column reference that can be used in a select list.
 */
class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

    /*
     * Maps a dimension property id to its database field name, optionally
     * prefixing it with a table alias and appending an "as" clause.
     * Returns null for unknown property ids.
     */
    protected String getFieldNameForDimensionProperty(String dimensionPropertyId, String tableAlias, boolean appendPropertyId) {
        String fieldName = null;
        // Java's switch on a String throws NullPointerException for a null id, so callers must
        // pass a non-null value. Matching is exact and case-sensitive; "data_rok" falls through as
        // unknown.
        switch (dimensionPropertyId) {
            case "Data_Rok":
                fieldName = "Rok";
                break;
            case "Data_Kwartal":
                fieldName = "RokKwar";
                break;
            case "Data_Miesiac":
                fieldName = "RokMies";
                break;
            case "Data_Tydzien":
                fieldName = "RokTydz";
                break;
            case "Data_Dzien":
                fieldName = "DataId";
                break;
            // The "_2" ids resolve to the same columns as their base ids. With appendPropertyId
            // set, only the "as" alias tells the two apart, for example "Rok as Data_Rok" versus
            // "Rok as Data_Rok_2".
            case "Data_Rok_2":
                fieldName = "Rok";
                break;
            case "Data_Kwartal_2":
                fieldName = "RokKwar";
                break;
            case "Data_Miesiac_2":
                fieldName = "RokMies";
                break;
            case "Data_Tydzien_2":
                fieldName = "RokTydz";
                break;
            case "Data_Dzien_2":
                fieldName = "DataId";
                break;
            case "Sklep_Numer":
                fieldName = "NrSklepu";
                break;
            case "Sklep_Nazwa":
                fieldName = "Nazwa";
                break;
            case "Sklep_Skrot":
                fieldName = "Skrot";
                break;
            case "Sklep_Nip":
                fieldName = "NIP";
                break;
            case "Sklep_Miasto":
                fieldName = "Miasto";
                break;
            case "Sklep_Ulica":
                fieldName = "Ulica";
                break;
            case "Sklep_OkrZamkniety":
                fieldName = "OkrZamkniety";
                break;
            case "Sklep_SklepId":
                fieldName = "SklepId";
                break;
            case "Towar_Nazwa":
                fieldName = "Nazwa";
                break;
            case "Towar_Skrot":
                fieldName = "Skrot";
                break;
            case "Towar_Kod":
                fieldName = "Kod";
                break;
            case "Towar_Id":
                fieldName = "TowId";
                break;
            case "Towar_CKU":
                fieldName = "CKU";
                break;
            case "Towar_Indeks1":
                fieldName = "Indeks1";
                break;
            // Many ids map to the bare column "Nazwa", as do "Skrot", "NIP" and similar names. The
            // field name alone does not say which table it comes from, so the caller's tableAlias
            // has to pick the right joined table.
            case "Towar_Dostawca":
                fieldName = "Nazwa";
                break;
            case "Towar_IdAsort":
                fieldName = "AsId";
                break;
            case "Towar_NazwaAsort":
                fieldName = "Nazwa";
                break;
            case "Towar_IdKat":
                fieldName = "KatId";
                break;
            case "Towar_NazwaKat":
                fieldName = "Nazwa";
                break;
            // This maps to the column "Producent", while "Producent_Id" maps to "KontrId". The two
            // ids are not interchangeable.
            case "Towar_IdProducenta":
                fieldName = "Producent";
                break;
            case "Towar_NazwaProd":
                fieldName = "Nazwa";
                break;
            case "Towar_SkrotProd":
                fieldName = "Skrot";
                break;
            case "Towar_NIPProd":
                fieldName = "NIP";
                break;
            case "Towar_MiastoProd":
                fieldName = "Miasto";
                break;
            case "Towar_UlicaProd":
                fieldName = "Ulica";
                break;
            case "Towar_JM":
                fieldName = "Nazwa";
                break;
            case "Towar_Stawka":
                fieldName = "Stawka";
                break;
            case "Towar_AktCenaDetBrutto":
                fieldName = "CenaDet";
                break;
            case "Towar_AktCenaZakNetto":
                fieldName = "CenaZak";
                break;
            case "Towar_AktStan":
                fieldName = "Stan";
                break;
            case "Kontr_Id":
                fieldName = "KontrId";
                break;
            case "Kontr_Skrot":
                fieldName = "Skrot";
                break;
            case "Kontr_Nazwa":
                fieldName = "Nazwa";
                break;
            case "Kontr_NIP":
                fieldName = "NIP";
                break;
            case "Kontr_Miasto":
                fieldName = "Miasto";
                break;
            case "Kontr_Ulica":
                fieldName = "Ulica";
                break;
            case "Grupa_Nazwa":
                fieldName = "Tekst";
                break;
            case "Dost_Id":
                fieldName = "KontrId";
                break;
            case "Dost_Skrot":
                fieldName = "Skrot";
                break;
            case "Dost_Nazwa":
                fieldName = "Nazwa";
                break;
            case "Dost_NIP":
                fieldName = "NIP";
                break;
            case "Dost_Miasto":
                fieldName = "Miasto";
                break;
            case "Dost_Ulica":
                fieldName = "Ulica";
                break;
            case "Producent_Id":
                fieldName = "KontrId";
                break;
            case "Producent_Skrot":
                fieldName = "Skrot";
                break;
            case "Producent_Nazwa":
                fieldName = "Nazwa";
                break;
            case "Producent_NIP":
                fieldName = "NIP";
                break;
            case "Producent_Miasto":
                fieldName = "Miasto";
                break;
            case "Producent_Ulica":
                fieldName = "Ulica";
                break;
            case "Kategoria_Id":
                fieldName = "KatId";
                break;
            case "Kategoria_Nazwa":
                fieldName = "Nazwa";
                break;
            case "JM_Id":
                fieldName = "JmId";
                break;
            case "JM_Nazwa":
                fieldName = "Nazwa";
                break;
            case "TypDok_Id":
                fieldName = "typDokId";
                break;
            case "TypDok_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L1_Id":
                fieldName = "L1";
                break;
            case "L1_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L2_Id":
                fieldName = "L2";
                break;
            case "L2_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L3_Id":
                fieldName = "L3";
                break;
            case "L3_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L4_Id":
                fieldName = "L4";
                break;
            case "L4_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L5_Id":
                fieldName = "L5";
                break;
            case "L5_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L6_Id":
                fieldName = "L6";
                break;
            case "L6_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L7_Id":
                fieldName = "L7";
                break;
            case "L7_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L8_Id":
                fieldName = "L8";
                break;
            case "L8_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L9_Id":
                fieldName = "L9";
                break;
            case "L9_Nazwa":
                fieldName = "Nazwa";
                break;
            case "L10_Id":
                fieldName = "L10";
                break;
            case "L10_Nazwa":
                fieldName = "Nazwa";
                break;
        }
        // An unknown id leaves fieldName null, so neither the prefix nor the alias is added and
        // null is returned. Callers must check for it before concatenating, or the literal text
        // "null" ends up in the SQL.
        if (fieldName != null) {
            // The prefix is skipped whenever TObjectUtil.nullOrEmpty accepts the alias. The bare
            // column is then emitted, which is ambiguous if several joined tables share that name.
            if (!TObjectUtil.nullOrEmpty(tableAlias)) {
                fieldName = tableAlias + "." + fieldName;
            }
            // The alias is always the property id itself, so a result column can be looked up by
            // id. Example: ("Sklep_Nazwa", "s", true) yields "s.Nazwa as Sklep_Nazwa". With false
            // it yields "s.Nazwa", which suits WHERE or GROUP BY clauses.
            if (appendPropertyId) {
                fieldName += " as " + dimensionPropertyId;
            }
        }
        return fieldName;
    }
}
