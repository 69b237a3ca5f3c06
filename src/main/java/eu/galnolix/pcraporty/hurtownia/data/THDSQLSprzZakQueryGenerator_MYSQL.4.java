package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {
    /**
     * Parameter id used by the Grupa_Nazwa column to pick which store grouping's value is shown.
     */
    protected String grupowanieSklepow;

    /**
     * Appends report columns for every property chosen in dimParams. It writes to three builders:
     * select items go to query, each prefixed with ", ", so the caller must already have a first
     * select item. Tables go to joinQuery as ", Table alias", so the FROM list is comma-joined.
     * Conditions go to andQuery as " and ...", so the WHERE clause must already hold one
     * condition. An empty dimParams appends nothing.
     */
    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery) {
        // Insertion order is kept, so within a group the column order follows the if sequence
        // below, not the order in dimParams.
        LinkedHashSet<String> properties = new LinkedHashSet<String>();
        HashSet<String> allDescProps = new HashSet<String>();
        boolean wasJoinTw = false;
        boolean wasSklepDimension = false;
        //zaczynamy od zebrania wszystkich nazw parametrów wymiarów (i właściwości) które zostały wybrane w polach wymiarów
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
            // Dimension id 3 sets wasSklepDimension, which switches the price and stock columns
            // from cross-store aggregates to the row's own SklepId.
            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }
            // The group property goes into the same set as the description properties. A property
            // used only for grouping therefore still gets its column.
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String descPropId : props) {
                if (!allDescProps.contains(descPropId)) {
                    allDescProps.add(descPropId);
                }
            }
        }

        //najpierw podobne pola do tych, które są używane w wymiarach:
        if (allDescProps.contains("Data_Dzien") || allDescProps.contains("Data_Dzien_2")) {
            // With true the returned text is added as a complete select item under the given
            // alias. With false it is used inside a sub-select, and the alias is written here
            // after "as".
            query.append(", ", getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        }
        if (allDescProps.contains("Data_Rok") || allDescProps.contains("Data_Rok_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        }
        if (allDescProps.contains("Data_Kwartal") || allDescProps.contains("Data_Kwartal_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        }
        if (allDescProps.contains("Data_Miesiac") || allDescProps.contains("Data_Miesiac_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        }
        if (allDescProps.contains("Data_Tydzien") || allDescProps.contains("Data_Tydzien_2")) {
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
            // Name columns are looked up by correlated sub-selects. LIMIT 1 keeps each one to a
            // single value per row.
            query.append(", (select ", getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false), " from Kategoria where KatId = ", mainAlias, ".KatId LIMIT 1)  as ", "Kategoria_Nazwa");
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("JM_Nazwa", null, false), " from Jm where JmId = ", mainAlias, ".JmId LIMIT 1) as ", "JM_Nazwa");
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("TypDok_Nazwa", null, false), " from DWTypDok where TypDokId = ", mainAlias, ".TypDokId LIMIT 1) as ", "TypDok_Nazwa");
        }

        // Only the highest requested level counts, so L10 is tested first. Lower levels are
        // emitted too, e.g. requesting only L3_Id yields L1_Id, L2_Id and L3_Id.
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
        //jeżeli przynajmniej jeden z Lx było to odwołaj się do wszystkich znanych fieldId
        if (maxLId > 0) {
            for (int i = 1; i <= maxLId; i++) {
                query.append(", ", mainAlias, ".L", i, " as L", i, "_Id");
            }
        }

        maxLId = -1;
        if (allDescProps.contains("L10_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L10_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L10 LIMIT 1) as ", "L10_Nazwa");
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L9_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L9 LIMIT 1) as ", "L9_Nazwa");
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L8_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L8 LIMIT 1) as ", "L8_Nazwa");
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L7_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L7 LIMIT 1) as ", "L7_Nazwa");
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L6_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L6 LIMIT 1) as ", "L6_Nazwa");
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L5_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L5 LIMIT 1) as ", "L5_Nazwa");
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L4_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L4 LIMIT 1) as ", "L4_Nazwa");
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L3_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L3 LIMIT 1) as ", "L3_Nazwa");
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L2_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L2 LIMIT 1) as ", "L2_Nazwa");
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(", (select ", getFieldNameForDimensionProperty("L1_Nazwa", null, false), " from Asort where AsId = ", mainAlias, ".L1 LIMIT 1) as ", "L1_Nazwa");
        }

        if (allDescProps.contains("Sklep_Numer")) {
            // Store number and closed-period values come from the Sklep table. Name and address
            // fields below come from Kontrahent through the same SklepId.
            query.append(", (select NrSklepu from Sklep where SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Sklep_Numer");
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(", (select OkrZamkniety from Sklep where SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Sklep_OkrZamkniety");
        }

        if (allDescProps.contains("Grupa_Nazwa")) {
            // The value of grupowanieSklepow is inserted into the SQL text as is, as the KthParId
            // to match.
            query.append(", (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ", mainAlias, ".SklepId and  W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, " LIMIT 1) as ", "Grupa_Nazwa");
        }

        //reszta pól, które powiązane są z polem identyfikującym wiersz w tabeli:
        properties.clear();
        if (allDescProps.contains("Sklep_Nazwa")) {
            properties.add("Sklep_Nazwa");
        }
        if (allDescProps.contains("Sklep_Miasto")) {
            properties.add("Sklep_Miasto");
        }
        if (allDescProps.contains("Sklep_Ulica")) {
            properties.add("Sklep_Ulica");
        }
        if (allDescProps.contains("Sklep_Skrot")) {
            properties.add("Sklep_Skrot");
        }
        if (allDescProps.contains("Sklep_Nip")) {
            properties.add("Sklep_Nip");
        }
        //jedna właściwość - wystarczy pod-select, kilka - potrzebny join
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from Kontrahent where KontrId = ", mainAlias, ".SklepId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "sk_kt", true));
            }
            // Each group joins under its own alias (sk_kt, ktr, dst_kt, prod, tw, tw_prod). ktr,
            // dst_kt and prod all name DWKontrahent, so a new group needs a new alias.
            joinQuery.append(", Kontrahent sk_kt");
            andQuery.append(" and sk_kt.KontrId = ", mainAlias, ".SklepId");
        }

        //ogólne pola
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
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".KontrId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(", DWKontrahent ktr");
            andQuery.append(" and ktr.KontrId = ", mainAlias, ".KontrId");
        }

        //ogólne pola dostawcy
        properties.clear();
        if (allDescProps.contains("Dost_NIP")) {
            properties.add("Dost_NIP");
        }
        if (allDescProps.contains("Dost_Miasto")) {
            properties.add("Dost_Miasto");
        }
        if (allDescProps.contains("Dost_Ulica")) {
            properties.add("Dost_Ulica");
        }
        if (allDescProps.contains("Dost_Nazwa")) {
            properties.add("Dost_Nazwa");
        }
        if (allDescProps.contains("Dost_Id")) {
            properties.add("Dost_Id");
        }
        if (allDescProps.contains("Dost_Skrot")) {
            properties.add("Dost_Skrot");
        }
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".DostId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "dst_kt", true));
            }
            joinQuery.append(", DWKontrahent dst_kt");
            andQuery.append(" and dst_kt.KontrId = ", mainAlias, ".DostId");
        }

        //ogólne pola producenta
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
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", mainAlias, ".Producent LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(", DWKontrahent prod");
            andQuery.append(" and prod.KontrId = ", mainAlias, ".Producent");
        }

        //bardziej szczegółowe pola - już powiązane z towIt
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
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            query.append(", (select ", getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ", mainAlias, ".TowId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw", true));
            }
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
            // Records that the tw alias is now in FROM, so the producer, JM, category and
            // assortment columns can reuse it.
            wasJoinTw = true;
        }

        //Producent towaru - pole Producent w Towarze jest identyfikatorem Kontrahenta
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
        if (properties.size() == 1)
        {
            String propId = properties.iterator().next();
            // The alias K is passed because this sub-select reads two tables, so the field must be
            // qualified.
            query.append(", (select ", getFieldNameForDimensionProperty(propId, "K", false), " from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // The Towar join may already exist from the block above. Adding "Towar tw" again would
            // repeat the alias in FROM, so the flag keeps it to one. This is why the plain Towar
            // block must stay before this one.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(", DWKontrahent tw_prod");
            andQuery.append(" and tw_prod.KontrId = tw.Producent");
        }

        //Jednostka miary towaru - pole JmId w Towarze jest identyfikatorem w tabeli Jm
        if (allDescProps.contains("Towar_JM")) {
            //jeżeli poprzednio zrobiony join na towar to tak można zrobić proste jedno pole, bez kolejnego Join
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_JM", null, false), " from JM where JmId = tw.JmId LIMIT 1) as ", "Towar_JM");
            } else
            {
                // Without the tw join, the sub-select reaches Jm through its own Towar row for the
                // current TowId.
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_JM", "JM", false), " from JM, Towar T where JM.JmId = T.JmId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_JM");
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            //jeżeli poprzednio zrobiony join na towar to tak można zrobić proste jedno pole, bez kolejnego Join
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaKat", null, false), " from Kategoria where KatId = tw.KatId LIMIT 1) as ", "Towar_NazwaKat");
            } else
            {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false), " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_NazwaKat");
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw) {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false), " from Asort where AsId = tw.AsId LIMIT 1) as ", "Towar_NazwaAsort");
            } else {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false), " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_NazwaAsort");
            }
        }

        // LIMIT 1 keeps a single name when several suppliers are linked to the product.
        if (allDescProps.contains("Towar_Dostawca")) {
            query.append(", (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ", mainAlias, ".TowId LIMIT 1) as ", "Towar_Dostawca");
        }
        if (allDescProps.contains("Towar_AktCenaDetBrutto")) {
            // With the store dimension present, each row has one SklepId, so the price is that
            // store's entry. Without it, the price is averaged over all matching stores.
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to cenę bierzemy z cennika tego sklepu (pod-selectem)
            {
                // Rounded to 2 decimals after conversion to DECIMAL(15,4), so the brutto value is
                // computed at 4 places before rounding.
                query.append(", (select ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C where C.TowId = ", mainAlias, ".TowId and C.SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktCenaDetBrutto");
            } else //w przeciwnym przypadku trzeba zrobić selecta do towaru z AVG żeby uśrednić (bo jest to osobna wartość dla sklepu)
            {
                query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) as cenaDetBruttoc from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                // The returned text is appended right after the TowId condition, so it must
                // continue that WHERE clause. Null or empty applies no store filter, so every
                // store's entry is averaged.
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktCenaDetBrutto");
            }
        }
        if (allDescProps.contains("Towar_AktCenaZakNetto")) {
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to cenę bierzemy z cennika tego sklepu (pod-selectem)
            {
                query.append(", (select ROUND(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false), ", 2) from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktCenaZakNetto");
            } else //w przeciwnym przypadku trzeba zrobić selecta do towaru z AVG żeby uśrednić (bo jest to osobna wartość dla sklepu)
            {
                query.append(", (select ROUND(AVG(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false), "), 2) from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktCenaZakNetto");
            }
        }
        if (allDescProps.contains("Towar_AktStan")) {
            if (wasSklepDimension) //jeżeli był wymiar sklepu, to stan bierzemy z cennika tego sklepu (pod-selectem)
            {
                query.append(", (select ", getFieldNameForDimensionProperty("Towar_AktStan", null, false), " from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId LIMIT 1) as ", "Towar_AktStan");
            } else //w przeciwnym przypadku sumujemy stany ze sklepów
            {
                query.append(", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), ") from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ", "Towar_AktStan");
            }
        }
    }
}
