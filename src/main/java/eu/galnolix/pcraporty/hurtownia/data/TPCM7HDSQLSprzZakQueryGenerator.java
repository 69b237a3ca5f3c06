/*
 * Builds SQL text (temp tables named with #, TOP, ISNULL, ROW_NUMBER) for a multi-dimensional
 * report over the fact table named by the input parameters, as a chain of queries that share
 * session temp tables. setNewParams stores the parameters and splits measures into a stan list and
 * a sales/purchase list; getLoadDataQuery then aggregates the fact table per dimension key into
 * #tempIds1 or #tempIds2, getLoadZerosDataQuery adds key combinations that had no facts, and
 * getAdditionalQuery fills the stan columns from DWStan. getRefreshTableSortQuery pairs the period
 * tables into #tempSort, whose identity ItemNumber follows the requested sort, and
 * getLoadItemsSQL, getItemCountSQL and getLoadSummarySQL page, count and total from it. Filters
 * with more than 256 IN values read temp tables that createTempTablesForFiltersIfNeeded must fill
 * on the same connection first, and getDropTempTables removes each temp table named in this class.
 */
package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDDimensionParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDMeasureParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Overrides the base generator's hooks so that each SQL fragment is built from
 * getTableNameForDimension and getAliasForTable; a table added to FROM under one alias is later
 * referenced in joins and filters by recomputing that alias from the table name, so the two
 * mappings must stay in step.
 */
public class TPCM7HDSQLSprzZakQueryGenerator extends THDSQLSprzZakQueryGenerator {

    /**
     * Collects the group and description property ids of all dimensions into one set, then appends
     * one select item per recognised property to query; plain keys are read from the result alias,
     * names come from correlated 'select top 1' subselects, and groups of two or more contact or
     * Towar columns switch to one shared join. getLoadItemsSQL splices the three builders into the
     * select list, after the FROM clause and after the WHERE condition, so joinQuery must hold
     * FROM items and andQuery must start with ' and'.
     */
    @Override
    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery) {
        // Scratch set reused for each contact and Towar group below; it is cleared before each
        // group and keeps insertion order, so columns are emitted in the order of the checks.
        Set<String> properties = new LinkedHashSet<>();
        // Becomes true once Towar has been joined as tw, so later Towar-derived columns can read
        // tw directly and the join is written only once.
        boolean wasJoinTw = false;
        // With dimension 3 in the request each result row carries a single SklepId, so the current
        // price and stock lookups below read that one shop instead of averaging or summing over
        // shops.
        boolean wasSklepDimension = false;
        // Order in this set does not matter, because the emitted column order is fixed by the
        // sequence of checks that follows.
        Set<String> allDescProps = new HashSet<>();
        for (IHDDimensionParam dim : dimParams) {
            // Only the presence of dimension 3 is recorded; its group option is not consulted
            // here.
            if (dim.getDimensionId() == 3)
                wasSklepDimension = true;
            // dodaj grupowane
            allDescProps.add(dim.getGroupPropertyId());
            // dodaj wszystkie opisowe
            Collection<String> props = dim.getDescriptionPropertyIds();
            // The same property requested by two dimensions ends up once in the set, so its column
            // and alias are never emitted twice in the select list.
            for (String descProp : props) {
                if (!allDescProps.contains(descProp))
                    allDescProps.add(descProp);
            }
        }
        // teraz jest w allDescProps zbiór wszystkich potrzebnych kolumn
        // dodajemy je
        if (allDescProps.contains("Data_Dzien") || allDescProps.contains("Data_Dzien_2"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        if (allDescProps.contains("Data_Rok") || allDescProps.contains("Data_Rok_2"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        if (allDescProps.contains("Data_Kwartal") || allDescProps.contains("Data_Kwartal_2"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        if (allDescProps.contains("Data_Miesiac") || allDescProps.contains("Data_Miesiac_2"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        if (allDescProps.contains("Data_Tydzien") || allDescProps.contains("Data_Tydzien_2"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true));
        // Key columns are read straight from the result alias and aliased with the property id,
        // e.g. ', t1.SklepId as Sklep_SklepId'.
        if (allDescProps.contains("Sklep_SklepId"))
            query.append(", ").append(getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true));
        if (allDescProps.contains("Kategoria_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true));
        if (allDescProps.contains("JM_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("JM_Id", mainAlias, true));
        if (allDescProps.contains("TypDok_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true));
        // << dane strukturyzowane >>
        if (allDescProps.contains("Kategoria_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false))
                    .append(" from Kategoria where KatId = ").append(mainAlias).append(".KatId) ")
                    .append(" as ").append("Kategoria_Nazwa");
        // Names are correlated scalar subselects on the row's key, so a row whose key has no match
        // gets NULL instead of being dropped, and 'top 1' keeps each subselect to a single value
        // even if the lookup table has duplicates.
        if (allDescProps.contains("JM_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("JM_Nazwa", null, false))
                    .append(" from Jm where JmId = ").append(mainAlias).append(".JmId) ")
                    .append("as ").append("JM_Nazwa");
        if (allDescProps.contains("TypDok_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("TypDok_Nazwa", null, false))
                    .append(" from DWTypDok where TypDokId = ").append(mainAlias).append(".TypDokId) ")
                    .append("as ").append("TypDok_Nazwa");
        // ASORTY - idą wszystkie poziomy do najwyższego użytego
        int maxLId = -1;
        // Finds the deepest L level id requested, testing from L10 downwards, because every level
        // from L1 to that depth is emitted; requesting only L3_Id yields L1_Id, L2_Id and L3_Id.
        if (allDescProps.contains("L10_Id"))
            maxLId = 10;
        else if (allDescProps.contains("L9_Id"))
            maxLId = 9;
        else if (allDescProps.contains("L8_Id"))
            maxLId = 8;
        else if (allDescProps.contains("L7_Id"))
            maxLId = 7;
        else if (allDescProps.contains("L6_Id"))
            maxLId = 6;
        else if (allDescProps.contains("L5_Id"))
            maxLId = 5;
        else if (allDescProps.contains("L4_Id"))
            maxLId = 4;
        else if (allDescProps.contains("L3_Id"))
            maxLId = 3;
        else if (allDescProps.contains("L2_Id"))
            maxLId = 2;
        else if (allDescProps.contains("L1_Id"))
            maxLId = 1;
        if (maxLId > 0) {
            // For maxLId 2 and alias t1 this appends ', t1.L1 as L1_Id, t1.L2 as L2_Id'; when no
            // level id is requested maxLId stays -1 and nothing is written.
            for (int i = 1; i <= maxLId; i++) {
                query.append(", ").append(mainAlias).append(".L").append(i).append(" as L").append(i).append("_Id");
            }
        }
        maxLId = -1;
        // Level names are fetched one by one, each from Asort by its own level column, so only the
        // names actually requested cost a subselect; unlike the ids there is no fill-down to lower
        // levels.
        if (allDescProps.contains("L10_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L10_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L10) ")
                    .append("as ").append("L10_Nazwa");
        if (allDescProps.contains("L9_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L9_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L9) ")
                    .append("as ").append("L9_Nazwa");
        if (allDescProps.contains("L8_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L8_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L8) ")
                    .append("as ").append("L8_Nazwa");
        if (allDescProps.contains("L7_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L7_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L7) ")
                    .append("as ").append("L7_Nazwa");
        if (allDescProps.contains("L6_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L6_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L6) ")
                    .append("as ").append("L6_Nazwa");
        if (allDescProps.contains("L5_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L5_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L5) ")
                    .append("as ").append("L5_Nazwa");
        if (allDescProps.contains("L4_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L4_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L4) ")
                    .append("as ").append("L4_Nazwa");
        if (allDescProps.contains("L3_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L3_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L3) ")
                    .append("as ").append("L3_Nazwa");
        if (allDescProps.contains("L2_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L2_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L2) ")
                    .append("as ").append("L2_Nazwa");
        if (allDescProps.contains("L1_Nazwa"))
            query.append(", (select top 1 ")
                    .append(getFieldNameForDimensionProperty("L1_Nazwa", null, false))
                    .append(" from Asort where AsId = ").append(mainAlias).append(".L1) ")
                    .append("as ").append("L1_Nazwa");
        // sklepy
        if (allDescProps.contains("Sklep_Numer"))
            query.append(", (select top 1 Numer from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Numer");
        // All Sklep lookups go to DWMagazynView, matching its MagId to the result row's SklepId.
        if (allDescProps.contains("Sklep_OkrZamkniety"))
            query.append(", (select top 1 OkrZamkniety from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_OkrZamkniety");
        // The group text is taken from the KthWartosc row of this shop whose value belongs to
        // parameter grupowanieSklepow; that field, set by setNewParams, is written into the SQL
        // text as given.
        if (allDescProps.contains("Grupa_Nazwa"))
            query.append(", (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ")
                    .append(mainAlias).append(".SklepId and ")
                    .append(" W.KPWId = P.KPWId and P.KthParId = ").append(grupowanieSklepow).append(")")
                    .append(" as ").append("Grupa_Nazwa");
        if (allDescProps.contains("Sklep_Nazwa"))
            query.append(", (select top 1 Nazwa from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Nazwa");
        if (allDescProps.contains("Sklep_Miasto"))
            query.append(", (select top 1 Miasto from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Miasto");
        if (allDescProps.contains("Sklep_Ulica"))
            query.append(", (select top 1 Ulica from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Ulica");
        if (allDescProps.contains("Sklep_Skrot"))
            query.append(", (select top 1 Skrot from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Skrot");
        if (allDescProps.contains("Sklep_Nip"))
            query.append(", (select top 1 NIP from DWMagazynView where MagId = ").append(mainAlias).append(".SklepId) ")
                    .append("as ").append("Sklep_Nip");
        // kontrahenci
        properties.clear();
        // Kontr properties are gathered first so the count decides between one subselect and one
        // join.
        if (allDescProps.contains("Kontr_NIP"))
            properties.add("Kontr_NIP");
        if (allDescProps.contains("Kontr_Miasto"))
            properties.add("Kontr_Miasto");
        if (allDescProps.contains("Kontr_Ulica"))
            properties.add("Kontr_Ulica");
        if (allDescProps.contains("Kontr_Nazwa"))
            properties.add("Kontr_Nazwa");
        if (allDescProps.contains("Kontr_Id"))
            properties.add("Kontr_Id");
        if (allDescProps.contains("Kontr_Skrot"))
            properties.add("Kontr_Skrot");
        // With exactly one Kontr column a scalar subselect suffices; with two or more a single
        // left outer join to DWKontrahent as ktr serves them all and still keeps rows whose
        // KontrId has no match.
        if (properties.size() == 1) {
            // The set holds exactly one element here, so the first iterator value is that
            // property.
            String propId = properties.iterator().next();
            query.append(", (select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false)).append(" from DWKontrahent where KontrId = ").append(mainAlias).append(".KontrId) ")
                    .append("as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            // The aliases ktr, dst_kt and prod differ, so the three DWKontrahent joins for Kontr,
            // Dost and Producent can appear together in one FROM clause.
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ").append(mainAlias).append(".KontrId");
        }
        // dostawcy
        properties.clear();
        if (allDescProps.contains("Dost_NIP"))
            properties.add("Dost_NIP");
        if (allDescProps.contains("Dost_Miasto"))
            properties.add("Dost_Miasto");
        if (allDescProps.contains("Dost_Ulica"))
            properties.add("Dost_Ulica");
        if (allDescProps.contains("Dost_Nazwa"))
            properties.add("Dost_Nazwa");
        if (allDescProps.contains("Dost_Id"))
            properties.add("Dost_Id");
        if (allDescProps.contains("Dost_Skrot"))
            properties.add("Dost_Skrot");
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            // Dost properties use the same contact table as Kontr but match it on the row's
            // DostId.
            query.append(", (select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false)).append(" from DWKontrahent where KontrId = ").append(mainAlias).append(".DostId) ")
                    .append("as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "dst_kt", true));
            }
            joinQuery.append(" left outer join DWKontrahent dst_kt on dst_kt.KontrId = ").append(mainAlias).append(".DostId");
        }
        // producenci
        properties.clear();
        if (allDescProps.contains("Producent_NIP"))
            properties.add("Producent_NIP");
        if (allDescProps.contains("Producent_Miasto"))
            properties.add("Producent_Miasto");
        if (allDescProps.contains("Producent_Ulica"))
            properties.add("Producent_Ulica");
        if (allDescProps.contains("Producent_Nazwa"))
            properties.add("Producent_Nazwa");
        if (allDescProps.contains("Producent_Id"))
            properties.add("Producent_Id");
        if (allDescProps.contains("Producent_Skrot"))
            properties.add("Producent_Skrot");
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            // Producent properties match DWKontrahent on the row's Producent column.
            query.append(", (select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false)).append(" from DWKontrahent where KontrId = ").append(mainAlias).append(".Producent) ")
                    .append("as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ").append(mainAlias).append(".Producent");
        }
        // towary
        properties.clear();
        if (allDescProps.contains("Towar_Nazwa"))
            properties.add("Towar_Nazwa");
        if (allDescProps.contains("Towar_Skrot"))
            properties.add("Towar_Skrot");
        if (allDescProps.contains("Towar_CKU"))
            properties.add("Towar_CKU");
        if (allDescProps.contains("Towar_Kod"))
            properties.add("Towar_Kod");
        if (allDescProps.contains("Towar_Indeks1"))
            properties.add("Towar_Indeks1");
        if (allDescProps.contains("Towar_Id"))
            properties.add("Towar_Id");
        if (allDescProps.contains("Towar_IdProducenta"))
            properties.add("Towar_IdProducenta");
        if (allDescProps.contains("Towar_IdAsort"))
            properties.add("Towar_IdAsort");
        if (allDescProps.contains("Towar_IdKat"))
            properties.add("Towar_IdKat");
        if (allDescProps.contains("Towar_Stawka"))
            properties.add("Towar_Stawka");
        // Towar columns follow the same one-or-many rule, looked up by the row's TowId.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ").append(getFieldNameForDimensionProperty(propId, null, false)).append(" from Towar where TowId = ").append(mainAlias).append(".TowId) ")
                    .append("as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw", true));
            }
            // Towar is added as a comma join with its equality placed in andQuery, which
            // getLoadItemsSQL appends after the WHERE; unlike the left joins this inner condition
            // drops result rows whose TowId finds no Towar row, including rows with NULL TowId.
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");
            // Recorded so the producer group and the JM, Kategoria and Asort lookups below reuse
            // tw instead of joining Towar again.
            wasJoinTw = true;
        }
        // producenci towarów
        properties.clear();
        // Producer-of-product properties reach the contact table through Towar.Producent rather
        // than through a column of the result row.
        if (allDescProps.contains("Towar_SkrotProd"))
            properties.add("Towar_SkrotProd");
        if (allDescProps.contains("Towar_NIPProd"))
            properties.add("Towar_NIPProd");
        if (allDescProps.contains("Towar_MiastoProd"))
            properties.add("Towar_MiastoProd");
        if (allDescProps.contains("Towar_UlicaProd"))
            properties.add("Towar_UlicaProd");
        if (allDescProps.contains("Towar_NazwaProd"))
            properties.add("Towar_NazwaProd");
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            // The single-column form joins DWKontrahent K and Towar T inside the subselect;
            // getFieldNameForDimensionProperty with alias K yields e.g. 'K.Skrot'.
            query.append(", (select top 1 ").append(getFieldNameForDimensionProperty(propId, "K", false))
                    .append(" from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ")
                    .append(mainAlias).append(".TowId) as ").append(propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // tw_prod is joined on tw.Producent, so the Towar join must exist first; if the Towar
            // group did not add it, it is added here with its andQuery condition.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }
        // opcje zachowujące się jak dane strukturyzowane
        // JM
        if (allDescProps.contains("Towar_JM")) {
            // When tw is already joined the unit name is looked up by tw.JmId; otherwise the
            // subselect reaches JM through its own Towar T by the row's TowId.
            if (wasJoinTw)
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_JM", null, false)).append(" from JM where JmId = tw.JmId) ")
                        .append("as ").append("Towar_JM");
            else
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_JM", "JM", false)).append(" from JM, Towar T where JM.JmId = T.JmId and T.TowId = ")
                        .append(mainAlias).append(".TowId) ")
                        .append("as ").append("Towar_JM");
        }
        // Kategoria
        if (allDescProps.contains("Towar_NazwaKat")) {
            if (wasJoinTw)
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_NazwaKat", null, false))
                        .append(" from Kategoria where KatId = tw.KatId) ")
                        .append("as ").append("Towar_NazwaKat");
            else
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false))
                        .append(" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ")
                        .append(mainAlias).append(".TowId) ")
                        .append("as ").append("Towar_NazwaKat");
        }
        // Asort
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw)
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false))
                        .append(" from Asort where AsId = tw.AsId) ")
                        .append("as ").append("Towar_NazwaAsort");
            else
                query.append(", (select top 1 ")
                        .append(getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false))
                        .append(" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ")
                        .append(mainAlias).append(".TowId) ")
                        .append("as ").append("Towar_NazwaAsort");
        }
        // The supplier name takes the first Kontrahent linked through Dostawca to the row's TowId;
        // 'top 1' hides any further suppliers.
        if (allDescProps.contains("Towar_Dostawca"))
            query.append(", (select top 1 K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId")
                    .append(" and D.TowId = ").append(mainAlias).append(".TowId) ")
                    .append("as ").append("Towar_Dostawca");
        // Current gross retail price: with a shop dimension one price list row is read per TowId
        // and SklepId; without it the price is averaged over shops, limited by getSklepCondition.
        // Both forms round to two decimals.
        if (allDescProps.contains("Towar_AktCenaDetBrutto")) {
            if (wasSklepDimension) {
                query.append(", (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc " +
                        "from CennikPodstPozExt C where C.TowId = ")
                        .append(mainAlias).append(".TowId and C.SklepId = ")
                        .append(mainAlias).append(".SklepId) as ")
                        .append("Towar_AktCenaDetBrutto");
            } else {
                // The subselect is left open after the TowId condition so the shop condition can
                // be appended before the closing parenthesis.
                query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) as cenaDetBruttoc " +
                        "from CennikPodstPozExt CP where CP.TowId = ")
                        .append(mainAlias).append(".TowId ");
                // getSklepCondition returns fragments that begin with 'and', so they chain
                // straight after the TowId condition; an empty result adds nothing and all shops
                // are averaged.
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ")
                        .append("Towar_AktCenaDetBrutto");
            }
        }
        // Purchase price follows the same pattern: one shop's value with a shop dimension,
        // otherwise the rounded average over the shops allowed by getSklepCondition.
        if (allDescProps.contains("Towar_AktCenaZakNetto")) {
            if (wasSklepDimension) {
                query.append(", (select top 1 ROUND(").append(getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false))
                        .append(", 2) from CennikPodstPozExt where TowId = ")
                        .append(mainAlias).append(".TowId and SklepId = ")
                        .append(mainAlias).append(".SklepId) as ")
                        .append("Towar_AktCenaZakNetto");
            } else {
                query.append(", (select ROUND(AVG(")
                        .append(getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false))
                        .append("), 2) from CennikPodstPozExt CP where CP.TowId = ")
                        .append(mainAlias).append(".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ")
                        .append("Towar_AktCenaZakNetto");
            }
        }
        // Current stock reads one shop's value with a shop dimension and otherwise sums over the
        // shops allowed by getSklepCondition, so it is a total rather than an average.
        if (allDescProps.contains("Towar_AktStan")) {
            if (wasSklepDimension) {
                query.append(", (select top 1 ").append(getFieldNameForDimensionProperty("Towar_AktStan", null, false))
                        .append(" from CennikPodstPozExt where TowId = ")
                        .append(mainAlias).append(".TowId and SklepId = ")
                        .append(mainAlias).append(".SklepId) as ")
                        .append("Towar_AktStan");
            } else {
                query.append(", (select sum(")
                        .append(getFieldNameForDimensionProperty("Towar_AktStan", "CP", false))
                        .append(") from CennikPodstPozExt CP where CP.TowId = ")
                        .append(mainAlias).append(".TowId ");
                String sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty()) {
                    query.append(sqlCond);
                }
                query.append(") as ")
                        .append("Towar_AktStan");
            }
        }
    }

    /**
     * Writes the WHERE body that links alias main to each other table appendLDFrom put in FROM;
     * tablesUsed must be the set appendLDFrom just filled, so every alias used here exists.
     * main.Aktywny <> 0 always opens the clause, so each later link is prefixed with AND, and
     * appendLDDimensionFilters can append its own AND conditions after it.
     */
    @Override
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;

        // getAliasForTable(null) is 'main', the alias appendLDFrom gives the fact table.
        String mainAlias = getAliasForTable(null);
        query.append(" ").append(mainAlias).append(".Aktywny <> 0 ");
        firstCondition = false;

        for (String tableName: tablesUsed) {
            // The fact table itself needs no link, since every condition is written relative to
            // it.
            if (tableName.equals(mainTableName)) // z tej nie łączymy
                continue;
            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }
            // Each branch below completes 'main.<key> = <alias>.<key>' for one table, e.g. DWData
            // gives 'main.DataId = dt.DataId'.
            query.append(" ").append(mainAlias).append(".");

            if (tableName.equals("DWAsortStructure")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");

            } else if (tableName.equals("DWData")) {
                query.append("DataId = ").append(getAliasForTable(tableName)).append(".DataId");

            } else if (tableName.equals("Towar")) {
                query.append("TowId = ").append(getAliasForTable(tableName)).append(".TowId");

            } else if (tableName.equals("DWKontrahent")) {
                query.append("KontrId = ").append(getAliasForTable(tableName)).append(".KontrId");

            } else if (tableName.equals("DWKontrahent")) {
                query.append("DostId = ").append(getAliasForTable(tableName)).append(".KontrId");

            } else if (tableName.equals("DWMagazynView")) {
                // The shop view is keyed by MagId, which the fact table stores as SklepId.
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".MagId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            } else if (tableName.equals("KthWartosc")) {
                // Besides linking shop to KthWartosc.KontrId, the values are restricted to
                // parameter grupowanieSklepow, so each shop contributes only its value of that one
                // grouping and facts are not multiplied by its other parameter values.
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".KontrId");
                // grupa
               query.append(" AND ").append(getAliasForTable(tableName)).append(".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ")
                        .append(grupowanieSklepow).append(")");
            }
        }
        if (firstCondition) { // nigdzie nie użyte, czyli łączymy sam ze sobą
            query.append(" ").append(mainAlias).append(".TowId = ").append(mainAlias).append(".TowId ");
        }
        query.append("\n");
    }

    /**
     * Same links as appendLDJoins but for the DWStan subquery built in
     * appendLDUpdateTempTableForStanMeasures: no Aktywny condition is written, and
     * DWAsortStructure and Asort are matched on tw.AsId rather than on main, which is why that
     * method adds Towar to FROM whenever dimension 5 is used.
     */
    @Override
    protected void appendLDStanJoins(TStringBuilder query, Set<String> tablesUsed) {
        boolean firstCondition = true;

        for (String tableName: tablesUsed) {
            if (tableName.equals(mainTableName)) // z tej nie łączymy
                continue;
            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }

            // asortyment łączymy przez towar
            if (tableName.equals("DWAsortStructure") || tableName.equals("Asort")) {
                // Asortment tables take the Towar alias on the left side; every other table is
                // linked from the DWStan alias main.
                query.append(" ").append(getAliasForTable("Towar")).append(".");
            } else {
                query.append(" ").append(getAliasForTable(null)).append(".");
            }
            if (tableName.equals("DWAsortStructure")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");

            } else if (tableName.equals("DWData")) {
                query.append("DataId = ").append(getAliasForTable(tableName)).append(".DataId");

            } else if (tableName.equals("Towar")) {
                query.append("TowId = ").append(getAliasForTable(tableName)).append(".TowId");

            } else if (tableName.equals("DWKontrahent")) {
                query.append("KontrId = ").append(getAliasForTable(tableName)).append(".KontrId");

            } else if (tableName.equals("DWKontrahent")) {
                query.append("DostId = ").append(getAliasForTable(tableName)).append(".KontrId");

            } else if (tableName.equals("DWMagazynView")) {
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".MagId");
            } else if (tableName.equals("Asort")) {
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            } else if (tableName.equals("KthWartosc")) {
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".KontrId");
                // grupa
               query.append(" AND ").append(getAliasForTable(tableName)).append(".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ")
                        .append(grupowanieSklepow).append(")");
            }
        }
        // Reached only when tablesUsed holds nothing but the main table; the always-true
        // main.TowId = main.TowId keeps WHERE non-empty so the ' AND ...' filters appended
        // afterwards still form valid SQL.
        if (firstCondition) { // nigdzie nie użyte, czyli łączymy sam ze sobą
            query.append(" ").append(getAliasForTable(null)).append(".TowId = ").append(getAliasForTable(null)).append(".TowId ");
        }
        query.append("\n");
    }

    /**
     * Handles the five *_Aktywny filter properties by appending an IN-subquery on the matching key
     * and returning true, so the caller skips its generic comparison; other properties, or a first
     * value that is missing or not a Short, return false with nothing appended. The caller has
     * already written ' AND ' before calling.
     */
    @Override
    protected boolean isActiveFilterAppendConditionToQuery(IHDFilter filter, TStringBuilder query, boolean forZeros) {
        String condition = "";
        Collection<Object> values = filter.getValues();
        if (values.size() < 0)
            return false;
        // Each case reads only the first filter value; any further values are ignored.
        switch (filter.getPropertyId()) {

        case "Sklep_Aktywny":
            try {
                // A value of 1 selects active rows with '<> 0', any other number inactive rows
                // with '= 0'; for Sklep_Aktywny = 1 and no zeros this appends ' main.SklepId in
                // (select DW.MagId from DWMagazynView DW where DW.Aktywny <> 0)'. An empty list, a
                // non-Short value or null throws here and ends in the false return.
                condition = ((Short)values.toArray()[0]) == 1 ? "<>" : "=";
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The zeros query has no fact table in FROM, so the condition is written against the
            // dimension table's alias (sk for shops) instead of main.
            if(forZeros) {
                query.append(" ").append(getAliasForTable("Sklep"));
            } else {
                query.append(" ").append(getAliasForTable(null));
            }
            query.append(".SklepId in (select DW.MagId from DWMagazynView DW where DW.Aktywny "
                    ).append(condition).append(" 0) ")
                    .append(("\n"));
            return true;

        case "Towar_Aktywny":
            try {
                condition = ((Short)values.toArray()[0]) == 1 ? "<>" : "=";
            } catch (Exception e) {
                return false;
            }
            if(forZeros) {
                query.append(" ").append(getAliasForTable("Towar"));
            } else {
                query.append(" ").append(getAliasForTable(null));
            }
            query.append(".TowId in (select T.TowId from Towar T where T.Aktywny "
                    ).append(condition).append(" 0) ")
                    .append(("\n"));
            return true;

        case "Kontr_Aktywny":
            try {
                condition = ((Short)values.toArray()[0]) == 1 ? "<>" : "=";
            } catch (Exception e) {
                return false;
            }
            if(forZeros) {
                query.append(" ").append(getAliasForTable("DWKontrahent"));
            } else {
                query.append(" ").append(getAliasForTable(null));
            }
            query.append(".KontrId in (select K.KontrId from Kontrahent K where K.Aktywny "
                    ).append(condition).append(" 0) ")
                    .append(("\n"));
            return true;

        case "Dost_Aktywny":
            try {
                condition = ((Short)values.toArray()[0]) == 1 ? "<>" : "=";
            } catch (Exception e) {
                return false;
            }
            // Supplier activity is checked on the DostId column, taken from the alias of
            // DOSTAWCA_ZEROS_TABLE in the zeros query and from main otherwise.
            if(forZeros) {
                query.append(" ").append(getAliasForTable(DOSTAWCA_ZEROS_TABLE)).append(".DostId");
            } else {
                query.append(" ").append(getAliasForTable(null)).append(".DostId");
            }
            query.append(" in (select K.KontrId from Kontrahent K where K.Aktywny "
                    ).append(condition).append(" 0) ")
                    .append(("\n"));
            return true;

        case "Producent_Aktywny":
            try {
                condition = ((Short)values.toArray()[0]) == 1 ? "<>" : "=";
            } catch (Exception e) {
                return false;
            }
            // Producer activity filters products: a row passes when its TowId belongs to a Towar
            // whose Producent is an active or inactive Kontrahent as requested.
            if(forZeros) {
                query.append(" ").append(getAliasForTable("Towar"));
            } else {
                query.append(" ").append(getAliasForTable(null));
            }
            query.append(".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny "
                    ).append(condition).append(" 0) ")
                    .append(("\n"));
            return true;

        // Any other property returns false so the caller writes the ordinary column comparison.
        default:
            return false;
        }
    }

    /**
     * Appends one ' AND ...' condition per dimension filter to the WHERE opened by appendLDJoins
     * (load) or after the not-exists clause (zeros), then adds restrictions on asortments and
     * shops when uzId is set. Filters of the other period are skipped, Towar_TylkoWPromocji
     * becomes a price-list exists, *_Aktywny goes through isActiveFilterAppendConditionToQuery,
     * and the rest compare the key column chosen by the property's dimension and group option with
     * the filter values.
     */
    @Override
    protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) {
        Collection<IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        boolean isFilterAsortWithIds = false;
        boolean isFilterSklepWithIds = false;
        for (IHDFilter filter: dFilters) {
            // Period 1 ignores the _2 date filters and period 2 the plain ones, so each #tempIdsN
            // holds only its own date range; a Data_Dzien_2 filter is skipped while building
            // period 1.
            if (((filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Kwartal")
                    || filter.getPropertyId().equals("Data_Miesiac") || filter.getPropertyId().equals("Data_Rok")
                    || filter.getPropertyId().equals("Data_Tydzien")) && period == 2)
                || ((filter.getPropertyId().equals("Data_Dzien_2") || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2") || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1))
                continue; // to pochodzi z innego okresu, na tym pomijamy
            // dla zer filtrujemy tylko po wymiarach, które są w zapytaniu
            if (forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())))
                continue;
            // addProductPromotionConditionToQuery writes its own leading ' AND', so this check
            // must come before the AND below; the zeros query skips the promotion filter
            // altogether.
            if (filter.getPropertyId().equals("Towar_TylkoWPromocji")) {
                if(forZeros) {
                    continue;
                } else {
                    addProductPromotionConditionToQuery(query, filter, forZeros);
                    continue;
                }
            }
            // Written before the active-filter helper is tried, because that helper appends only
            // the condition body.
            query.append(" AND ");

            if (isActiveFilterAppendConditionToQuery(filter, query, forZeros))
                continue;
            // These id columns can hold NULL, so they are compared as coalesce(column, 0); a
            // filter value 0 then matches rows with no id.
            if (filter.getPropertyId().equals("Producent_Id") || filter.getPropertyId().equals("Towar_IdProducenta") || 
                    filter.getPropertyId().equals("Kontr_Id") || filter.getPropertyId().equals("Dost_Id")) { // w tej tabeli wartości mogą być nullem
                query.append(" coalesce(").append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),
                        getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros) ).append(", 0) ");
            } else 
                query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),
                        getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros) ).append( " ");
            // The operator's string form is written as the SQL operator, so it must render as
            // valid SQL text.
            query.append(filter.getOperator()).append(" ");

            values = filter.getValues();

            // The value part depends on the operator: comparisons take one value, LIKE one quoted
            // pattern, IN and NOT IN a parenthesised list or a temp-table subselect; other
            // operators add nothing after the operator.
            switch (filter.getOperator()) {
              case NOT_EQUAL:
              case EQUAL:
              case GREATER:
              case GREATER_OR_EQUAL:
              case LESS:
              case LESS_OR_EQUAL:
                  // Comparison operators use only the first value; the break at the end of the
                  // loop body stops after it.
                  for (Iterator iterator = values.iterator(); iterator.hasNext();) {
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
                      case "Data_Tydzien_2":
                          // Date values are written with DateUtil.dateInYYYYMMDD and no quotes,
                          // while other values of date properties go through sqlLiteral.
                          if (val instanceof Date) {
                              query.append(DateUtil.dateInYYYYMMDD((Date)val));
                          } else
                              query.append(sqlLiteral(val));
                          break;
                      default:
                          query.append(sqlLiteral(val)).append(" ");
                          break;
                      }
                      break;
                  }

                  break;
              case LIKE:
                  // LIKE takes the first value as the pattern with single quotes doubled, so a'b
                  // is written as 'a''b'.
                  for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                      Object val = iterator.next();
                      query.append("'").append(val.toString().replace("'", "''")).append("' ");
                      break;
                  }
                  break;
              case IN:
              case NOT_IN:
                  query.append("(");
                  // More than 256 values are not listed inline but read from the dimension's temp
                  // table, e.g. 300 Towar ids give '(select Id from #tempTowId)';
                  // createTempTablesForFiltersIfNeeded uses the same limit, so that table must
                  // already exist on the connection.
                  if (values.size() > 256) {
                      query.append("select Id from #").append(getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                  } else {
                      boolean first = true;
                      // Up to 256 values are listed through sqlLiteral, e.g. values 1 and 'A' give
                      // '(1, 'A')'; an empty collection gives '()'.
                      for (Object val: values) {
                          if (!first) {
                              query.append(", ");
                          }
                          query.append(sqlLiteral(val));
                          first = false;
                      }
                  }
                  query.append(")");
                  break;
              default:
                  break;
            }
            query.append("\n");
            // An IN or EQUAL filter with values on dimension 5 already pins asortments by id, so
            // the per-user asortment restriction below is not added.
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && 
                    (filter.getOperator().equals(TJPQLFilterOperator.IN) ||
                     filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;
                continue;
            }
            // Likewise an IN or EQUAL filter on shop ids (dimension 3, group option 1) suppresses
            // the shop restriction below.
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 
                    && values.size() > 0 && (filter.getOperator().equals(TJPQLFilterOperator.IN) ||
                     filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;
                continue;
            }
        }

        // In the zeros query the restriction is added only when dimension 5 is in the query, since
        // otherwise DWAsortStructure is not in its FROM; the load query always has main, which
        // carries AsId.
        if ((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds && uzId != null) { // tylko asortymenty dostępne dla użytkownika
            query.append(" AND ");
            // The zeros query writes the condition on ast, the DWAsortStructure alias; the load
            // query on main.
            if(forZeros)
                query.append(getAliasForTable("DWAsortStructure"));
            else 
                query.append(getAliasForTable(null));
            query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ").append(uzId).append(")\n");
        }
        // Shop restriction follows the same rules as the asortment one: skipped for an explicit
        // shop-id filter and, for zeros, when dimension 3 is absent.
        if ((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            if(forZeros)
                query.append(getAliasForTable("DWMagazynView"));
            else 
                query.append(getAliasForTable(null));
            // The zeros query writes this on sk, the shop view alias, and the load query on main.
            query.append(".SklepId in (select MagId from DWMagazynView) ");

        }
    }

    /**
     * Builds the filter conditions for the DWStan subquery of
     * appendLDUpdateTempTableForStanMeasures. Date filters survive only with operator
     * LESS_OR_EQUAL and for the period being built, so the stan is taken at the period's end;
     * TypDok_Id filters are dropped, and the per-user restrictions are written through tw and
     * main.
     */
    @Override
    protected void appendLDStanDimensionFilters(TStringBuilder query, int period) {
        Collection<IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        boolean isFilterAsortWithIds = false;
        boolean isFilterSklepWithIds = false;
        for (IHDFilter filter: dFilters) {
            // For period 1 with Data_Dzien >= A and Data_Dzien <= B, only the second filter
            // passes, and below it is written as an equality with B, so stock is read for the last
            // day only.
            if (((filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Kwartal")
                    || filter.getPropertyId().equals("Data_Miesiac") || filter.getPropertyId().equals("Data_Rok")
                    || filter.getPropertyId().equals("Data_Tydzien")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 2))
                || ((filter.getPropertyId().equals("Data_Dzien_2") || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2") || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 1)))
                continue; // to pochodzi z innego okresu, na tym pomijamy
            // TypDok_Id is skipped here; the in-code note ties it to receipts, which have no
            // counterpart in the stan data.
            if (filter.getPropertyId().equals("TypDok_Id"))
                continue; // to filtr do paragonów
            // The promotion filter always uses the load-query alias main here, because this
            // subquery selects from DWStan as main.
            if (filter.getPropertyId().equals("Towar_TylkoWPromocji")) {
                addProductPromotionConditionToQuery(query, filter, false);
                continue;
            }
            query.append(" AND ");

            if (isActiveFilterAppendConditionToQuery(filter, query, false))
                continue;

            // Columns come from the non-zeros table mapping, matching the FROM list that
            // appendLDUpdateTempTableForStanMeasures builds with the same mapping.
            query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),
                    getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false) ).append( " ");
            // Data_Dzien and Data_Dzien_2 are forced to EQUAL so a day-level stan snapshot is read
            // on the given day; other date grains keep their operator.
            if (!filter.getPropertyId().equals("Data_Dzien") && !filter.getPropertyId().equals("Data_Dzien_2")) { // w przypadku daty dnia to powinna być równość
                query.append(filter.getOperator()).append(" ");
            } else {
                query.append(TJPQLFilterOperator.EQUAL).append(" ");
            }

            values = filter.getValues();

            switch (filter.getOperator()) {
              case NOT_EQUAL:
              case EQUAL:
              case GREATER:
              case GREATER_OR_EQUAL:
              case LESS:
              case LESS_OR_EQUAL:
                  for (Iterator iterator = values.iterator(); iterator.hasNext();) {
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
                      case "Data_Tydzien_2":
                          if (val instanceof Date) {
                              query.append(DateUtil.dateInYYYYMMDD((Date)val));
                          } else
                              query.append(sqlLiteral(val));
                          break;
                      default:
                          query.append(sqlLiteral(val)).append(" ");
                          break;
                      }
                      break;
                  }

                  break;
              case LIKE:
                  for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                      Object val = iterator.next();
                      query.append("'").append(val.toString().replace("'", "''")).append("' ");
                      break;
                  }
                  break;
              case IN:
              case NOT_IN:
                  query.append("(");
                  if (values.size() > 256) {
                      query.append("select Id from #").append(getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                  } else {
                      boolean first = true;
                      for (Object val: values) {
                          if (!first) {
                              query.append(", ");
                          }
                          query.append(sqlLiteral(val));
                          first = false;
                      }
                  }
                  query.append(")");
                  break;
              default:
                  break;
            }
            query.append("\n");
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && (filter.getOperator().equals(TJPQLFilterOperator.IN) ||
                    filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
                isFilterAsortWithIds = true;
                continue;
            }
            if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 
                    && values.size() > 0 && (filter.getOperator().equals(TJPQLFilterOperator.IN) ||
                            filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
                isFilterSklepWithIds = true;
            }
        }

        // The asortment restriction goes through tw.AsId, because asortments are linked through
        // Towar here; Towar is in FROM whenever dimension 5 is used.
        if (dimensionsContains(5) && !isFilterAsortWithIds && uzId != null) { // tylko asortymenty dostępne dla użytkownika
            query.append(" AND ");
            query.append(getAliasForTable("Towar"));
            query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ").append(uzId).append(")\n");

        }
        // Added only when dimension 3 is in the query and no shop-id filter was given.
        if (dimensionsContains(3) && !isFilterSklepWithIds && uzId != null) {
            query.append(" AND ");
            query.append(getAliasForTable(null));
            query.append(".SklepId in (select MagId from DWMAGAZYNVIEW )\n");

        }
    }
    /**
     * Maps a dimension and group option to the table holding its key. For zeros it names the
     * dimension's own table, since that query enumerates members without the fact table; otherwise
     * keys stored in the fact table resolve to mainTableName and only derived keys go to DWData,
     * KthWartosc, Towar or DWAsortStructure. Dimension 4 with group option 2 gives Kategoria for
     * zeros but Towar otherwise; unknown ids give "" for zeros and mainTableName otherwise.
     */
    @Override
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) {
        // The zeros branch must list a table for every dimension that can appear, since its FROM
        // holds only these tables.
        if (forZeros) {
            switch (dimensionId) {
            // 1 i 2 szukamy danych ze zwykłej tabeli DWData
            case 1:
            case 2:
                // Dimensions 1 and 2 share DWData, so they occupy one FROM item with alias dt.
                return "DWData";
            case 3:
                switch (groupOption) {
                case 2:
                    return "KthWartosc";
                case 1:
                default:
                    return "DWMagazynView";
                }
            case 4:
                switch (groupOption) {
                case 2:
                    return "Kategoria";
                case 3:
                    return "Jm";
                case 1:
                default:
                    return "Towar";
                }
            case 5:
                // mamy LD więc ciągi końcowe przechowujemy w DWAsortStructure
                return "DWAsortStructure";
            // Dimensions 6, 7 and 10 have their own tables only for zeros; the fact table already
            // carries their keys in the load query.
            case 6:
                return "DWTypDok";
            case 7:
                return "DWKontrahent";
            // DOSTAWCA_ZEROS_TABLE also selects alias dst in getAliasForTable, which
            // isActiveFilterAppendConditionToQuery uses for Dost_Aktywny.
            case 10:
                return DOSTAWCA_ZEROS_TABLE;
            case 8:
                // producent towaru
                return "Towar";
            default:
                return "";
            }
        } else {
            // Without zeros, fact-table columns are preferred and other tables are joined only
            // when the key is derived there.
            switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                // Month, quarter, year and week keys live in DWData, while the day key is in the
                // fact table itself.
                case 2: // MSC, QW, YEAR -> w DWData
                case 3:
                case 4:
                case 5:
                    return "DWData";
                case 1: // DAY
                default:
                    return mainTableName;
                }
            case 3:
                switch (groupOption) {
                case 2: // grupy sklepów
                    return "KthWartosc";
                case 1: // sklepy
                default:
                    return mainTableName;
                }
            case 4:
                switch (groupOption) {
                case 2:
                case 3: // JmId albo KatId
                    return "Towar";
                case 1: // towId
                default:
                    return mainTableName;
                }
            case 5:
                // mamy LD więc ciągi końcowe przechowujemy w DWAsortStructure
                return "DWAsortStructure";
            case 8: // producent towaru
                return "Towar";
            default:
                // dla każdego innego wymiaru dane są w tabeli faktów, dla której robimy raport
                return mainTableName;
            }
        }
    }

    /**
     * Returns the bare key column name or names for a dimension and group option; the caller adds
     * the table alias in front. Dimension 5 returns one level column 'l<groupOption>' when
     * onlyOneField is set, otherwise all levels up to groupOption. Group options not listed for
     * dimensions 1 to 4 yield an empty string.
     */
    @Override
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros) {
        // moreFieldsWithAlias - czy przy większej ilości pól mamy je podawać z aliasem tabeli
        TStringBuilder ret = new TStringBuilder();
        switch (dimensionId) {
        // 1 i 2 daty
        case 1:
        case 2:
            switch (groupOption) {
            case 4: // Y
                ret.append("Rok");
                break;
            case 2: // m
                ret.append("RokMies");
                break;
            case 3: // q
                ret.append("RokKwar");
                break;
            case 5:
                ret.append("RokTydz");
                break;
            case 1: // d
                ret.append("dataId");
                break;
            }
            break;
        case 3:
            switch (groupOption) {
            case 2: // grupy sklepów
                ret.append("KPWId");
                break;
            case 1: // sklepy
                ret.append("sklepId");
                break;
            }
            break;
        case 4:
            switch (groupOption) {
            case 2: // kategoria
                ret.append("katId");
                break;
            case 3:
                ret.append("jmId");
                break;
            case 1: // towary
                ret.append("towId");
                break;
            }
            break;

        // With group option 3, onlyOneField false, moreFieldsWithAlias true and no zeros this
        // returns 'l1, ast.l2, ast.l3', which getFieldNameWithAliasForDimension turns into
        // 'ast.l1, ast.l2, ast.l3'.
        case 5:
            // asort - ciagi
            if (onlyOneField) {
                // tylko 1 pole
                ret.append("l").append(groupOption);
            } else {
                // wszystkie
                for (int i=1; i<=groupOption; i++) {
                    // The alias is added only before the second and later levels because the
                    // caller already prefixes the whole string once.
                    if (i > 1) {
                        ret.append(", ");
                        if (moreFieldsWithAlias) {
                            ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros))).append(".");
                        }
                    }
                    ret.append("l").append(i);
                }
            }
            break;
        case 6:
            ret.append("typDokId");
            break;
        case 7:
            ret.append("kontrId");
            break;
        // Dimension 8 uses the Towar.Producent column, which can be NULL; callers therefore wrap
        // it in coalesce(..., 0) in the load and zeros queries.
        case 8:
            ret.append("Producent");
            break;
        case 10:
            ret.append("dostId");
            break;

        }
        // An unknown dimension id returns an empty string.
        return ret.toString();
    }

    /**
     * Gives the fixed alias for each table name; null and unknown names yield 'main', so
     * mainTableName maps to main unless it is one of the named tables. DWMagazynView and Sklep
     * both map to sk and must not appear as separate FROM items in one query.
     */
    protected static String getAliasForTable(String tableName) {
        if (tableName == null)
            return "main";
        if (tableName.equals("DWAsortStructure"))
            return "ast";
        if (tableName.equals("DWData"))
            return "dt";
        if (tableName.equals("Towar"))
            return "tw";
        if (tableName.equals("DWKontrahent"))
            return "kt";
        if (tableName.equals(DOSTAWCA_ZEROS_TABLE))
            return "dst";
        if (tableName.equals("DWMagazynView"))
            return "sk";
        if (tableName.equals("Sklep"))
            return "sk";
        if (tableName.equals("Jm"))
            return "jm";
        if (tableName.equals("Asort"))
            return "as";
        if (tableName.equals("KthWartosc"))
            return "ktWrt";
        if (tableName.equals("DWTypDok"))
            return "td";
        if (tableName.equals("Kategoria"))
            return "kat";
        return "main";
    }
    /**
     * Creates the period's result table with SELECT ... INTO #tempIdsN: a zero-based RowNumber,
     * the dimension keys, summed measures, NULL placeholders for stan measures and optionally
     * three basket columns. appendLDFrom fills tablesUsed before appendLDJoins reads it, so FROM
     * has to be written before WHERE.
     */
    @Override
    public String getLoadDataQuery(int period) {
        Set<String> tablesUsed = new LinkedHashSet<String>();
        TStringBuilder query = new TStringBuilder();

        // ROW_NUMBER starts at 1, so subtracting 1 numbers rows from 0; the zeros query continues
        // from the largest RowNumber found here.
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ").append(getFirstOrderByFromDimension(false)).append(" asc) -1 RowNumber, \n");

        // withCoalesce wraps the producer key as coalesce(..., 0) as Producent, so a NULL producer
        // group is stored as 0, matching how appendLZJoins compares it.
        appendLDSelectValuesDimensions(query, period, false, false, true);
        // Only sales and purchase measures are summed; stan measures get NULL columns filled later
        // by getAdditionalQuery.
        appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);
        // Basket columns are added only when isIloscKoszykow is set; any of dimensions 4, 5, 6, 7,
        // 8 or 10 makes them constant 0 instead.
        if(isIloscKoszykow()) {
            Boolean isAvaliable = true; 
            LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
            for (IHDDimensionParam dim : dimensions) {
                if(dim.getDimensionId() == 5 || dim.getDimensionId() == 10 || dim.getDimensionId() == 7 
                || dim.getDimensionId() == 8 || dim.getDimensionId() == 4 || dim.getDimensionId() == 6) { // te wymiary nie pasują do koszyków
                    isAvaliable = false;
                }
            }
            if(isAvaliable) {
                // Each subselect is opened here and completed by getBasketData under the alias
                // given as its second argument.
                query.append(", (SELECT sum(dwip.ilosc) ");
                getBasketData(query, "iloscKoszykow", tablesUsed, period);
                // The set is cleared after each basket subselect so appendLDFrom below starts
                // empty; any table left in it would be skipped by that method's duplicate check
                // and missing from the main FROM.
                tablesUsed.clear();
                query.append(", (SELECT sum(main2.sprzedNetto) as KoszykNetto ");
                getBasketData(query, "KoszykNetto", tablesUsed, period);
                tablesUsed.clear();
                query.append(", (SELECT sum(main2.sprzedBrutto) as KoszykBrutto ");
                getBasketData(query, "KoszykBrutto", tablesUsed, period);
                tablesUsed.clear();
            } else {
                // The constant zeros keep #tempIdsN with the same columns, so later queries
                // reading iloscKoszykow, KoszykNetto and KoszykBrutto find them either way.
                query.append(", (SELECT 0) as iloscKoszykow ");
                query.append(", (SELECT 0) as KoszykNetto ");
                query.append(", (SELECT 0) as KoszykBrutto ");
            }
        }
        // SELECT INTO creates the table, so it must not already exist in the session;
        // getDropTempTables removes leftovers.
        query.append(" into #").append("tempIds").append(period).append(" \n");
        // Adds the fact table as main and each needed dimension or filter table, recording them in
        // tablesUsed.
        appendLDFrom(query, tablesUsed, false);

        query.append(" WHERE \n");
        // Links all recorded tables; the WHERE body always starts with main.Aktywny <> 0, so the
        // filters that follow can each begin with AND.
        appendLDJoins(query, tablesUsed);
        appendLDDimensionFilters(query, period, false);
        appendLDGroupBy(query, false);
        // When zeros are hidden, groups whose requested measure expressions are all zero are
        // dropped by a HAVING clause.
        if (!params.areZerosVisible()) {
            appendLDHavingNonZeros(query, spZakMeasures);
        }
        return query.toString();
    }

    @Override
    public String getLoadZerosDataQuery(int period) {
        TStringBuilder query = new TStringBuilder();
        Set<String> tablesUsed = new LinkedHashSet<String>();
        // Must run after getLoadDataQuery for the same period, because it inserts into the
        // #tempIdsN that query created; measure columns are omitted and stay NULL for the added
        // rows.
        query.append("INSERT INTO #").append("tempIds").append(period).append(" (RowNumber, \n");
        // Column list without aliases and without coalesce, so it names the temp table's columns
        // directly.
        appendLDSelectValuesDimensions(query, period, true, true, false);
        query.append(") \n");
        // New RowNumbers continue after the existing maximum: with max 41 they are 42, 43 and so
        // on; with an empty table coalesce gives -1 and numbering starts at 0.
        query.append(" select (ROW_NUMBER() over (order by ").append(getFirstOrderByFromDimension(true)).append(") + coalesce((select max(RowNumber) from #").append("tempIds").append(period).append("), -1)),");
        // The values come from dimension tables under their aliases, with the producer key
        // coalesced to 0 as in the load query.
        appendLDSelectValuesDimensions(query, period, true, false, true);
        // With forZeros the fact table is left out, so every combination of dimension members in
        // those tables becomes a candidate row.
        appendLDFrom(query, tablesUsed, true);

        // A candidate is inserted only if no row of #tempIdsN has the same keys; appendLZJoins
        // writes that key match.
        query.append("where not exists (select * from #").append("tempIds").append(period).append(" where ");
        appendLZJoins(query, period);
        query.append(")\n");
        // Filters are appended with leading AND after the not-exists clause, and only for
        // dimensions present in the query.
        appendLDDimensionFilters(query, period, true);
        // Grouping by the dimension keys collapses duplicates coming from the dimension tables.
        appendLDGroupBy(query, true);
        return query.toString();
    }


    /**
     * Returns an SQL expression over the period aliases t1 and t2 for a measure or description
     * property, used both to sort and to filter #tempSort in getRefreshTableSortQuery. Measures
     * read t1, _2 measures read t2, and description properties go through
     * getJoinSQLFragmentForOrderBy so rows missing in one period take the other period's key.
     * Unknown properties return null, which callers skip.
     */
    @Override
    protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods) {
        String sql = null;
        String sqlCond = null;
        switch (propertyId) {
        // measures
        case "cenaZakNetto":
            // NULLIF turns a zero quantity into NULL, the division into NULL and isnull into 0:
            // zakupNetto 120 with zakupIlosc 0 gives 0, with zakupIlosc 4 gives 30.
            return "isnull(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
        case "cenaZakBrutto":
            return "isnull(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
        case "zakupNetto":
            return "isnull(t1.zakupNetto, 0)";
        case "zakupPodatek":
            // Tax is derived as gross minus net, so both columns must be in #tempIdsN;
            // MAPA_MEASURE_PROP_2_FIELDS lists both for this measure.
            return "isnull(t1.zakupBrutto - t1.zakupNetto, 0)";
        case "zakupBrutto":
            return "isnull(t1.zakupBrutto, 0)";
        case "zakupIlosc":
            return "isnull(t1.zakupIlosc, 0)";
        case "marzaZakNetto":
            // This margin is the purchase valued at sales prices minus the purchase amount.
            return "isnull(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
        case "marzaZakBrutto":
            return "isnull(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
        case "zakupWCenSprzedNetto":
            return "isnull(t1.zakupWCenSprzedNetto, 0)";
        case "zakupWCenSprzedBrutto":
            return "isnull(t1.zakupWCenSprzedBrutto, 0)";
        case "cenaSprzedNetto":
            return "isnull(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
        case "cenaSprzedBrutto":
            return "isnull(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
        case "sprzedWCenZakNetto":
            return "isnull(t1.sprzedWCenZakNetto, 0)";
        case "sprzedWCenZakBrutto":
            return "isnull(t1.sprzedWCenZakBrutto, 0)";
        case "sprzedazNetto":
            return "isnull(t1.sprzedNetto, 0)";
        case "sprzedazPodatek":
            return "isnull(t1.sprzedBrutto - t1.sprzedNetto, 0)";
        case "sprzedazBrutto":
            return "isnull(t1.sprzedBrutto, 0)";
        case "sprzedazIlosc":
            return "isnull(t1.sprzedIlosc, 0)";
        case "marzaSprzedNetto":
            return "isnull(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
        case "marzaSprzedBrutto":
            return "isnull(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
        case "rabatNetto":
            return "isnull(t1.rabatNetto, 0)";
        case "rabatPodatek":
            return "isnull(t1.rabatBrutto - t1.rabatNetto, 0)";
        case "rabatBrutto":
            return "isnull(t1.rabatBrutto, 0)";
        // OdStu divides the margin by sprzedWCenZakNetto, WStu by sprzedNetto: with 150 and 100
        // OdStu gives 0.5 and WStu about 0.333; a zero divisor yields 0.
        case "marzaProcOdStuNetto":
            return "isnull((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
        case "marzaProcOdStuBrutto":
            return "isnull((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
        case "marzaProcWStuNetto":
            return "isnull((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
        case "marzaProcWStuBrutto":
            return "isnull((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
        case "stanIlosc":
            return "isnull(t1.stanIlosc, 0)";
        case "stanWartCZakNetto":
            return "isnull(t1.stanZakupNetto, 0)";
        case "stanWartCZakBrutto":
            return "isnull(t1.stanZakupBrutto, 0)";
        case "stanWartCSprzedNetto":
            return "isnull(t1.stanSprzedNetto, 0)";
        case "stanWartCSprzedBrutto":
            return "isnull(t1.stanSprzedBrutto, 0)";
        // The average basket is basket value divided by basket count, 0 when no baskets are
        // counted.
        case "sredniKoszykBrutto":
            return "isnull(t1.KoszykBrutto/NULLIF(t1.iloscKoszykow,0), 0)";            
        case "sredniKoszykNetto":
            return "isnull(t1.KoszykNetto/NULLIF(t1.iloscKoszykow,0), 0)";            
        case "iloscKoszykow":
            return "isnull(t1.iloscKoszykow, 0)";
            
        // measures drugi okres
        case "cenaZakNetto_2":
            // The second-period measures repeat the first-period formulas on t2, because both
            // period tables carry the same column names.
            return "isnull(t2.zakupNetto / NULLIF(t2.zakupIlosc, 0), 0)";
        case "cenaZakBrutto_2":
            return "isnull(t2.zakupBrutto / NULLIF(t2.zakupIlosc, 0), 0)";
        case "zakupNetto_2":
            return "isnull(t2.zakupNetto, 0)";
        case "zakupPodatek_2":
            return "isnull(t2.zakupBrutto - t2.zakupNetto, 0)";
        case "zakupBrutto_2":
            return "isnull(t2.zakupBrutto, 0)";
        case "zakupIlosc_2":
            return "isnull(t2.zakupIlosc, 0)";
        case "marzaZakNetto_2":
            return "isnull(t2.zakupWCenSprzedNetto - t2.zakupNetto, 0)";
        case "marzaZakBrutto_2":
            return "isnull(t2.zakupWCenSprzedBrutto - t2.zakupBrutto, 0)";
        case "zakupWCenSprzedNetto_2":
            return "isnull(t2.zakupWCenSprzedNetto, 0)";
        case "zakupWCenSprzedBrutto_2":
            return "isnull(t2.zakupWCenSprzedBrutto, 0)";
        case "cenaSprzedNetto_2":
            return "isnull(t2.sprzedNetto / NULLIF(t2.sprzedIlosc, 0), 0)";
        case "cenaSprzedBrutto_2":
            return "isnull(t2.sprzedBrutto / NULLIF(t2.sprzedIlosc, 0), 0)";
        case "sprzedWCenZakNetto_2":
            return "isnull(t2.sprzedWCenZakNetto, 0)";
        case "sprzedWCenZakBrutto_2":
            return "isnull(t2.sprzedWCenZakBrutto, 0)";
        case "sprzedazNetto_2":
            return "isnull(t2.sprzedNetto, 0)";
        case "sprzedazPodatek_2":
            return "isnull(t2.sprzedBrutto - t2.sprzedNetto, 0)";
        case "sprzedazBrutto_2":
            return "isnull(t2.sprzedBrutto, 0)";
        case "sprzedazIlosc_2":
            return "isnull(t2.sprzedIlosc, 0)";
        case "marzaSprzedNetto_2":
            return "isnull(t2.sprzedNetto - t2.sprzedWCenZakNetto, 0)";
        case "marzaSprzedBrutto_2":
            return "isnull(t2.sprzedBrutto - t2.sprzedWCenZakBrutto, 0)";
        case "rabatNetto_2":
            return "isnull(t2.rabatNetto, 0)";
        case "rabatPodatek_2":
            return "isnull(t2.rabatBrutto - t2.rabatNetto, 0)";
        case "rabatBrutto_2":
            return "isnull(t2.rabatBrutto, 0)";
        case "marzaProcOdStuNetto_2":
            return "isnull((t2.sprzedNetto -  t2.sprzedWCenZakNetto) / NULLIF(t2.sprzedWCenZakNetto,0), 0)";
        case "marzaProcOdStuBrutto_2":
            return "isnull((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto) / NULLIF(t2.sprzedWCenZakBrutto,0), 0)";
        case "marzaProcWStuNetto_2":
            return "isnull((t2.sprzedNetto -  t2.sprzedWCenZakNetto )/ NULLIF(t2.sprzedNetto,0), 0)";
        case "marzaProcWStuBrutto_2":
            return "isnull((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto )/ NULLIF(t2.sprzedBrutto,0), 0)";
        case "stanIlosc_2":
            return "isnull(t2.stanIlosc, 0)";
        case "stanWartCZakNetto_2":
            return "isnull(t2.stanZakupNetto, 0)";
        case "stanWartCZakBrutto_2":
            return "isnull(t2.stanZakupBrutto, 0)";
        case "stanWartCSprzedNetto_2":
            return "isnull(t2.stanSprzedNetto, 0)";
        case "stanWartCSprzedBrutto_2":
            return "isnull(t2.stanSprzedBrutto, 0)"; 
        case "sredniKoszykBrutto_2":
            return "isnull(t2.KoszykBrutto/NULLIF(t2.iloscKoszykow,0), 0)";            
        case "sredniKoszykNetto_2":
            return "isnull(t2.KoszykNetto/NULLIF(t2.iloscKoszykow,0), 0)";            
        case "iloscKoszykow_2":
            return "isnull(t2.iloscKoszykow, 0)";
            
        // Key properties sort by their own column: Data_Miesiac maps to RokMies, giving
        // 't1.RokMies' or, with two periods, 'isnull(t1.RokMies, t2.RokMies)'.
        case "Data_Dzien":
        case "Data_Dzien_2":
        case "Data_Rok":
        case "Data_Rok_2":
        case "Data_Kwartal":
        case "Data_Kwartal_2":
        case "Data_Miesiac":
        case "Data_Miesiac_2":
        case "Data_Tydzien":
        case "Data_Tydzien_2":
        case "Sklep_SklepId":
        case "Kategoria_Id":
        case "JM_Id":
        case "TypDok_Id":
            // The null alias keeps the column bare, so getJoinSQLFragmentForOrderBy can add the
            // period aliases itself.
            return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false), twoPeriods);

        // << dane strukturyzowane >>
        case "Kategoria_Nazwa":
            // Names are sorted through correlated lookups on the row key, the same lookups the
            // item query uses for display.
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) +
                    " from Kategoria where KatId = " +
                    getJoinSQLFragmentForOrderBy("KatId", twoPeriods) + ")";
        case "JM_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("JM_Nazwa", null, false) +
                    " from Jm where JmId = " +
                    getJoinSQLFragmentForOrderBy("JmId", twoPeriods) + ")";
        case "TypDok_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) +
                    " from DWTypDok where TypDokId = " +
                    getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods) + ")";
        // ASORTY
        case "L1_Nazwa":
            // Level names look up Asort by the matching level column of the result rows.
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L1_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L1", twoPeriods) + ")";
        case "L2_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L2_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L2", twoPeriods) + ")";
        case "L3_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L3_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L3", twoPeriods) + ")";
        case "L4_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L4_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L4", twoPeriods) + ")";
        case "L5_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L5_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L5", twoPeriods) + ")";
        case "L6_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L6_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L6", twoPeriods) + ")";
        case "L7_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L7_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L7", twoPeriods) + ")";
        case "L8_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L8_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L8", twoPeriods) + ")";
        case "L9_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L9_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L9", twoPeriods) + ")";
        case "L10_Nazwa":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("L10_Nazwa", null, false) +
                    " from Asort where AsId = " +
                    getJoinSQLFragmentForOrderBy("L10", twoPeriods) + ")";
        case "Sklep_Numer":
            return " (select top 1 Numer from DWMAGAZYNView where MagId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        // The group name uses the same KthWartosc and grupowanieSklepow lookup as the item query,
        // so sorting follows the displayed text.
        case "Grupa_Nazwa":
            return " (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " and " +
                    " W.KPWId = P.KPWId and P.KthParId = " +
                    this.grupowanieSklepow +
                    ")";
        case "Sklep_OkrZamkniety":
            return " (select top 1 OkrZamkniety from DWMAGAZYNView where MagId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        case "Sklep_Nazwa":
            return " (select top 1 Nazwa from DWMagazynView where MagId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        case "Sklep_Miasto":
            return "  (select top 1 Miasto from DWMagazynView where MagId = " +
            		getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        case "Sklep_Ulica":
            return " (select top 1 Ulica from DWMagazynView where MagId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        case "Sklep_Skrot":
            return " (select top 1 Skrot from DWMagazynView where MagId = " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        case "Sklep_Nip":
            return " (select top 1 NIP from DWMagazynView where MagId =  " +
                    getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
        // Contact properties look up Kontrahent by the row's KontrId; the Dost and Producent cases
        // below use DostId and producent.
        case "Kontr_NIP":
        case "Kontr_Miasto":
        case "Kontr_Ulica":
        case "Kontr_Nazwa":
        case "Kontr_Id":
        case "Kontr_Skrot":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty(propertyId, null, false) +
                    " from Kontrahent where KontrId = " +
                    getJoinSQLFragmentForOrderBy("KontrId", twoPeriods) + ")";
        case "Dost_NIP":
        case "Dost_Miasto":
        case "Dost_Ulica":
        case "Dost_Nazwa":
        case "Dost_Id":
        case "Dost_Skrot":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty(propertyId, null, false) +
                    " from Kontrahent where KontrId = " +
                    getJoinSQLFragmentForOrderBy("DostId", twoPeriods) + ")";
        case "Producent_NIP":
        case "Producent_Miasto":
        case "Producent_Ulica":
        case "Producent_Nazwa":
        case "Producent_Id":
        case "Producent_Skrot":
            // Each case returns a complete parenthesised subselect, so callers can compare or sort
            // it like a column.
            return " (select top 1 " +
                    getFieldNameForDimensionProperty(propertyId, null, false) +
                    " from Kontrahent where KontrId = " +
                    getJoinSQLFragmentForOrderBy("producent", twoPeriods) + ")";
        case "Towar_Nazwa":
        case "Towar_Skrot":
        case "Towar_CKU":
        case "Towar_Kod":
        case "Towar_Indeks1":
        case "Towar_Id":
        case "Towar_IdProducenta":
        case "Towar_IdAsort":
        case "Towar_IdKat":
        case "Towar_Stawka":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty(propertyId, null, false) +
                    " from Towar where TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";
        case "Towar_SkrotProd":
        case "Towar_NIPProd":
        case "Towar_MiastoProd":
        case "Towar_UlicaProd":
        case "Towar_NazwaProd":
            // Producer-of-product properties reach Kontrahent through Towar T, matching the item
            // query's join on Towar.Producent.
            return " (select top 1 " +
                    getFieldNameForDimensionProperty(propertyId, "K", false) +
                    " from Kontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";
        case "Towar_JM":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("Towar_JM", "JM", false) +
                    " from JM, Towar T where JM.JmId = T.JmId and T.TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";
        case "Towar_NazwaKat":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) +
                    " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";
        case "Towar_NazwaAsort":
            return " (select top 1 " +
                    getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) +
                    " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ") ";
        case "Towar_Dostawca":
            return " (select top 1 K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId" +
                    " and D.TowId = " +
                    getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";
        // The same per-shop or averaged choice as in the item query, decided by
        // dimensionsContains(3), so sorting uses the values shown.
        case "Towar_AktCenaDetBrutto":
            if (dimensionsContains(3)) {
                return " (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc " +
                        "from CennikPodstPozExt C where C.TowId = " +
                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and C.SklepId = " +
                        getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)  + ")";
            }
            else {
                // The string is left open after the TowId condition so the shop condition from
                // getSklepCondition can be appended before the closing parenthesis.
                sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) " +
                        "from CennikPodstPozExt CP where CP.TowId = " +
                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty())
                    sql += sqlCond;
                sql += ")";
                return sql;
            }
        case "Towar_AktCenaZakNetto":
            if (dimensionsContains(3)) {
                return " (select top 1 ROUND(" +
                        getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CennikPodstPozExt", false) +
                        ", 2) from CennikPodstPozExt where TowId = " +
                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " +
                        getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
            } else {
                sql = " (select ROUND(avg(" +
                                        getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false) +
                                        "), 2) from CennikPodstPozExt CP where TowId = " +
                                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty())
                    sql += sqlCond;
                sql += ")";
                return sql;
            }
        case "Towar_AktStan":
            if (dimensionsContains(3)) {
                return " (select sum(" +
                        getFieldNameForDimensionProperty("Towar_AktStan", "CennikPodstPozExt", false) +
                        ") from CennikPodstPozExt where TowId = " +
                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " +
                        getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
            }
            else {
                sql = " (select sum(" +
                        getFieldNameForDimensionProperty("Towar_AktStan", "CP", false) +
                        ") from CennikPodstPozExt CP where TowId = " +
                        getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if (sqlCond != null && !sqlCond.isEmpty())
                    sql += sqlCond;
                sql += ")";
                return sql;
            }
        }
        // Any property not listed returns null, which getRefreshTableSortQuery treats as no
        // expression and skips.
        return null;
    }

    /**
     * Builds conditions on alias.SklepId from the Sklep_Aktywny and Sklep_SklepId dimension
     * filters, for price and stock subselects that aggregate over shops. Each fragment starts with
     * 'and' so callers append it after an existing condition; the result is an empty string when
     * no filter applies and uzId is null.
     */
    @Override
    protected String getSklepCondition(String alias) {
        TStringBuilder query = new TStringBuilder();
        Collection<IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null;
        String condition; //do filtrowania aktywny było 1 NIE 0;
        boolean isFilterSklepWithIds = false;
        for (IHDFilter filter: dFilters) {
            // An active filter becomes an IN-subquery on DWMagazynView; a first value 1 gives '<>
            // 0', any other number '= 0', and an unreadable value skips the filter.
            if (filter.getPropertyId().equals("Sklep_Aktywny") ) {
                try {
                    condition = ((Short)filter.getValues().toArray()[0]) == 1 ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // The fragment is written on the caller's alias, e.g. ' and CP.SklepId in (...)'.
                query.append(" and ").append(alias);
                query.append(".SklepId in (select DW.MagId from DWMagazynView DW where DW.Aktywny "
                        ).append(condition).append(" 0) ")
                        .append(("\n"));
                continue;
            }
            // For Sklep_SklepId isActiveFilterAppendConditionToQuery appends nothing and returns
            // false, so the generic comparison below is written.
            if ((filter.getPropertyId().equals("Sklep_SklepId") || filter.getPropertyId().equals("Sklep_Aktywny") )
                    && !isActiveFilterAppendConditionToQuery(filter, query, false)) {
                query.append(" and ").append(alias).append(".SklepId ");
                query.append(filter.getOperator()).append(" ");

                values = filter.getValues();

                switch (filter.getOperator()) {
                  case NOT_EQUAL:
                  case EQUAL:
                  case GREATER:
                  case GREATER_OR_EQUAL:
                  case LESS:
                  case LESS_OR_EQUAL:
                      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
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
                          case "Data_Tydzien_2":
                              if (val instanceof Date) {
                                  query.append(DateUtil.dateInYYYYMMDD((Date)val));
                              } else
                                  query.append(sqlLiteral(val));
                              break;
                          default:
                              query.append(sqlLiteral(val)).append(" ");
                              break;
                          }
                          break;
                      }
                      break;
                  case LIKE:
                      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                          Object val = iterator.next();
                          query.append("'").append(val.toString().replace("'", "''")).append("' ");
                          break;
                      }
                      break;
                  case IN:
                  case NOT_IN:
                      query.append("(");
                      // More than 256 shop ids read from #tempSklepId, which
                      // createTempTablesForFiltersIfNeeded creates for dimension 3.
                      if (values.size() > 256) {
                          query.append("select Id from #").append(getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                      } else {
                          boolean first = true;
                          for (Object val: values) {
                              if (!first) {
                                  query.append(", ");
                              }
                              query.append(sqlLiteral(val));
                              first = false;
                          }
                      }
                      query.append(")");
                      break;
                  default:
                      break;
                }
                query.append("\n");
                // An IN or EQUAL filter with shop ids replaces the default shop restriction below.
                if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 &&
                        getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 && values.size() > 0 &&
                        (filter.getOperator().equals(TJPQLFilterOperator.IN) ||
                                filter.getOperator().equals(TJPQLFilterOperator.EQUAL)))
                    isFilterSklepWithIds = true;
            }
        }
        // Without an explicit shop-id filter and with uzId set, shops are restricted to those
        // present in DWMagazynView.
        if (!isFilterSklepWithIds && uzId != null) {
            query.append(" AND ").append(alias).append(".SklepId in (select SklepId from DWMagazynView)");
        }
        return query.toString();
    }
    
    /**
     * Maps each measure property to the #tempIdsN columns it needs; the load, update, item and
     * summary queries use it to select each column once. _2 measures map to the same column names
     * because each period's table has the same columns and the second period is read through t2.
     * Measures without an entry, such as the basket and _ZmWart ones, add no columns.
     */
    public static final Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = 
         Collections.unmodifiableMap( new HashMap<String, Set<String>>() {{
          // A price needs both its amount and its quantity, since the ratio is computed later from
          // the stored sums.
          put("cenaZakNetto", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupIlosc");
          }});
          put("cenaZakBrutto", new HashSet<String>() {{
              add("zakupBrutto");
              add("zakupIlosc");
          }});
          put("zakupIlosc", new HashSet<String>() {{
              add("zakupIlosc");
          }});
          put("zakupNetto", new HashSet<String>() {{
              add("zakupNetto");
          }});
          // Tax needs net and gross, as it is derived from their difference.
          put("zakupPodatek", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupBrutto");
          }});
          put("zakupBrutto", new HashSet<String>() {{
              add("zakupBrutto");
          }});
          // Selecting cenaSprzedNetto and marzaSprzedNetto together still yields sprzedNetto once,
          // because callers skip columns already used.
          put("marzaZakNetto", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupWCenSprzedNetto");
          }});
          put("marzaZakBrutto", new HashSet<String>() {{
              add("zakupBrutto");
              add("zakupWCenSprzedBrutto");
          }});
          put("zakupWCenSprzedNetto", new HashSet<String>() {{
              add("zakupWCenSprzedNetto");
          }});
          put("zakupWCenSprzedBrutto", new HashSet<String>() {{
              add("zakupWCenSprzedBrutto");
          }});
          put("cenaSprzedNetto", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedIlosc");
          }});
          put("cenaSprzedBrutto", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedIlosc");
          }});
          put("sprzedWCenZakNetto", new HashSet<String>() {{
              add("sprzedWCenZakNetto");
          }});
          put("sprzedWCenZakBrutto", new HashSet<String>() {{
              add("sprzedWCenZakBrutto");
          }});
          put("sprzedazNetto", new HashSet<String>() {{
              add("sprzedNetto");
          }});
          put("sprzedazPodatek", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedBrutto");
          }});
          put("sprzedazBrutto", new HashSet<String>() {{
              add("sprzedBrutto");
          }});
          put("sprzedazIlosc", new HashSet<String>() {{
              add("sprzedIlosc");
          }});
          put("marzaSprzedNetto", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaSprzedBrutto", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
          put("rabatNetto", new HashSet<String>() {{
              add("rabatNetto");
          }});
          put("rabatPodatek", new HashSet<String>() {{
              add("rabatNetto");
              add("rabatBrutto");
          }});
          put("rabatBrutto", new HashSet<String>() {{
              add("rabatBrutto");
          }});
          // Both percentage margins need the same two columns; only the divisor chosen in the
          // expressions differs.
          put("marzaProcOdStuNetto", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaProcOdStuBrutto", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
          put("marzaProcWStuNetto", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaProcWStuBrutto", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
           
          // Entries for the second period repeat the first-period columns.
          put("cenaZakNetto_2", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupIlosc");
          }});
          put("cenaZakBrutto_2", new HashSet<String>() {{
              add("zakupBrutto");
              add("zakupIlosc");
          }});
          put("zakupIlosc_2", new HashSet<String>() {{
              add("zakupIlosc");
          }});
          put("zakupNetto_2", new HashSet<String>() {{
              add("zakupNetto");
          }});
          put("zakupPodatek_2", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupBrutto");
          }});
          put("zakupBrutto_2", new HashSet<String>() {{
              add("zakupBrutto");
          }});
          put("marzaZakNetto_2", new HashSet<String>() {{
              add("zakupNetto");
              add("zakupWCenSprzedNetto");
          }});
          put("marzaZakBrutto_2", new HashSet<String>() {{
              add("zakupBrutto");
              add("zakupWCenSprzedBrutto");
          }});
          put("zakupWCenSprzedNetto_2", new HashSet<String>() {{
              add("zakupWCenSprzedNetto");
          }});
          put("zakupWCenSprzedBrutto_2", new HashSet<String>() {{
              add("zakupWCenSprzedBrutto");
          }});
          put("cenaSprzedNetto_2", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedIlosc");
          }});
          put("cenaSprzedBrutto_2", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedIlosc");
          }});
          put("sprzedWCenZakNetto_2", new HashSet<String>() {{
              add("sprzedWCenZakNetto");
          }});
          put("sprzedWCenZakBrutto_2", new HashSet<String>() {{
              add("sprzedWCenZakBrutto");
          }});
          put("sprzedazNetto_2", new HashSet<String>() {{
              add("sprzedNetto");
          }});
          put("sprzedazPodatek_2", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedBrutto");
          }});
          put("sprzedazBrutto_2", new HashSet<String>() {{
              add("sprzedBrutto");
          }});
          put("sprzedazIlosc_2", new HashSet<String>() {{
              add("sprzedIlosc");
          }});
          put("marzaSprzedNetto_2", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaSprzedBrutto_2", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
          put("rabatNetto_2", new HashSet<String>() {{
              add("rabatNetto");
          }});
          put("rabatPodatek_2", new HashSet<String>() {{
              add("rabatNetto");
              add("rabatBrutto");
          }});
          put("rabatBrutto_2", new HashSet<String>() {{
              add("rabatBrutto");
          }});
          put("marzaProcOdStuNetto_2", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaProcOdStuBrutto_2", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
          put("marzaProcWStuNetto_2", new HashSet<String>() {{
              add("sprzedNetto");
              add("sprzedWCenZakNetto");
          }});
          put("marzaProcWStuBrutto_2", new HashSet<String>() {{
              add("sprzedBrutto");
              add("sprzedWCenZakBrutto");
          }});
          
          // Stan measures map to the stan columns that appendLDSelectValuesMeasures creates as
          // NULL and appendLDUpdateTempTableForStanMeasures fills.
          put("stanIlosc", new HashSet<String>() {{
              add("stanIlosc");
          }});
          put("stanWartCZakNetto", new HashSet<String>() {{
              add("stanZakupNetto");
          }});
          put("stanWartCZakBrutto", new HashSet<String>() {{
              add("stanZakupBrutto");
          }});
          put("stanWartCSprzedNetto", new HashSet<String>() {{
              add("stanSprzedNetto");
          }});
          put("stanWartCSprzedBrutto", new HashSet<String>() {{
              add("stanSprzedBrutto");
          }});
          
          put("stanIlosc_2", new HashSet<String>() {{
              add("stanIlosc");
          }});
          put("stanWartCZakNetto_2", new HashSet<String>() {{
              add("stanZakupNetto");
          }});
          put("stanWartCZakBrutto_2", new HashSet<String>() {{
              add("stanZakupBrutto");
          }});
          put("stanWartCSprzedNetto_2", new HashSet<String>() {{
              add("stanSprzedNetto");
          }});
          put("stanWartCSprzedBrutto_2", new HashSet<String>() {{
              add("stanSprzedBrutto");
          }});
    }});

    
    /**
     * Must run before any query builder, since all of them read params, mainTableName, uzId,
     * grupowanieSklepow and the two measure lists set here.
     */
    @Override
    public void setNewParams(IHDInputParams param, Long uzId, String grupowanie,
            int dodatkowyParam) {
        params = param;
        mainTableName = param.getMainTableName();
        this.uzId = uzId;
        grupowanieSklepow = grupowanie;
        // Existing lists are emptied rather than kept, so measures from an earlier call do not
        // carry over.
        if (stanMeasures == null)
            stanMeasures = new LinkedList<>();
        else
            stanMeasures.clear();
        if (spZakMeasures == null)
            spZakMeasures = new LinkedList<>();
        else 
            spZakMeasures.clear();
        
        // Each requested measure is routed to one list or dropped by splitMeasures.
        for (IHDMeasureParam m : param.getMeasures()) {
            splitMeasures(m, stanMeasures, spZakMeasures);
        }        
    }

    /**
     * Puts stan measures of both periods into stanMeasures; other measures go to spZakMeasures
     * only if their id contains none of '_2', '_ZmWart' and '_ZmProc'. Both load queries select
     * the spZakMeasures columns, so #tempIds2 gets the same columns as #tempIds1 and _2 or change
     * measures are computed later from t1 and t2. A measure already in a list, by equals, is not
     * added again.
     */
    private static void splitMeasures(IHDMeasureParam m,
            Collection<IHDMeasureParam> stanMeasures,
            Collection<IHDMeasureParam> spZakMeasures) {
        switch (m.getPropertyId()) {
        /* zarezerwowane pod dane ze stanu */
        case "stanIlosc"             :
        case "stanWartCZakNetto"     :
        case "stanWartCZakBrutto"    :
        case "stanWartCSprzedNetto"  :
        case "stanWartCSprzedBrutto" :
            
        case "stanIlosc_2"             :
        case "stanWartCZakNetto_2"     :
        case "stanWartCZakBrutto_2"    :
        case "stanWartCSprzedNetto_2"  :
        case "stanWartCSprzedBrutto_2" :
            // stanIlosc_2 lands here next to stanIlosc; both map to the same stanIlosc column.
            if (!stanMeasures.contains(m))
                stanMeasures.add(m);
            break;
        // The id test uses contains, so '_2' anywhere in the id excludes the measure, e.g.
        // zakupNetto_2 is dropped while zakupNetto is kept.
        default:
            // nie-stanowe i nie-różnicowe
            if (!m.getPropertyId().contains("_2") && !m.getPropertyId().contains("_ZmWart") && !m.getPropertyId().contains("_ZmProc")) {
                if (!spZakMeasures.contains(m))
                    spZakMeasures.add(m);
            }
            break;
        }        
    }

    /**
     * Returns a batch that drops the sort table, both period tables and the six filter tables
     * named by getTempTableForDimension.
     */
    @Override
    public String getDropTempTables() {
        TStringBuilder query = new TStringBuilder();

        // Each drop is guarded by OBJECT_ID, so running the batch when a table does not exist
        // raises no error.
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSort").append("') IS NOT NULL DROP table #").append("tempSort").append("\r\r");
        
        query.append(" IF OBJECT_ID('tempdb..#").append("tempIds1").append("') IS NOT NULL DROP table #").append("tempIds1").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempIds2").append("') IS NOT NULL DROP table #").append("tempIds2").append("\r\r");

        query.append(" IF OBJECT_ID('tempdb..#").append("tempTowId").append("') IS NOT NULL DROP table #").append("tempTowId").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempAsId").append("') IS NOT NULL DROP table #").append("tempAsId").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempProdId").append("') IS NOT NULL DROP table #").append("tempProdId").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempKontrId").append("') IS NOT NULL DROP table #").append("tempKontrId").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempDostId").append("') IS NOT NULL DROP table #").append("tempDostId").append("\r\r");
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSklepId").append("') IS NOT NULL DROP table #").append("tempSklepId").append("\r\r");
        return query.toString();    
    }
    
    /**
     * Returns the UPDATE that fills stan columns in #tempIdsN, or null when no stan measure is
     * requested or any of dimensions 1, 2, 6, 7 or 10 is used; in those cases the stan columns
     * keep the NULLs written by the load query.
     */
    @Override
    public String getAdditionalQuery(int period) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        // czy w ogóle mamy miary stanowe?
        if (stanMeasures.size() == 0)
            return null;
        // przy tych wymiarach nie aktualizujemy miar stanowych
        for (IHDDimensionParam dim : dimensions) {
            // One such dimension anywhere in the list is enough to skip the update.
            switch (dim.getDimensionId()) {
            case 1: // daty nie dotyczą stanów
            case 2:
            case 6: // paragony nie dotyczą stanów
            case 7: // kontrahent nie dotyczy stanów
            case 10: // dostawca nie dotyczy stanów
                return null;
            default:
                break;
            }
        }
        TStringBuilder query = new TStringBuilder();
        // Must run after getLoadDataQuery and getLoadZerosDataQuery for the same period, since it
        // updates rows of that #tempIdsN.
        appendLDUpdateTempTableForStanMeasures(period, query);
        return query.toString();
    }
    /**
     * Tworzy tabelę #tempSort z numerami wierszy wyników (jednego lub dwóch okresów),
     * przefiltrowanymi dodatkowymi filtrami i posortowanymi.
     */
    @Override
    public String getRefreshTableSortQuery() {
        // Must run after both period tables are loaded; later the item, count and summary queries
        // read #tempSort only.
        TStringBuilder query = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        Set<String> dimFields = new LinkedHashSet<String>();
        // Two periods are assumed when any _2 date filter exists.
        boolean twoPeriods = isTwoPeriods(params);
        // dimFilters - powinny być juz użyte
        Collection<IHDFilter> additionalFilters = params.getAdditionalFilters();
        IHDSorter sorter = params.getSorter();

        // The table is dropped first, so this batch can be rerun after a sort or filter change.
        query.append(" IF OBJECT_ID('tempdb..#").append("tempSort").append("') IS NOT NULL DROP table #").append("tempSort").append(" \n");
        query.append("create table ").append("#tempSort").append(" ( \r\n");
        // The identity is assigned in the ORDER BY order of the INSERT ... SELECT below, so
        // ItemNumber becomes the display position used for paging.
        query.append("  ItemNumber numeric(9,0) identity,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("  RowNumber2 numeric(9,0) null,\r\n");
        // dodaj części używane jako klucze
        if (twoPeriods) {
            // Key columns are stored only for two periods, where the paired rows of t1 and t2 need
            // one merged key for description lookups.
            for (IHDDimensionParam dim : dimensions) {
                // Dimension 5 stores one column per level up to its group option, e.g. group
                // option 3 adds l1, l2 and l3.
                if (dim.getDimensionId() == 5) {
                    for (int i=1; i <= dim.getGroupOption(); i++) {
                        query.append("l").append(i).append(" ").append(
                                getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption())).append(" null");
                        query.append(",\r\n");
                        dimFields.add("l" + i);
                    }
                } else {
                    // Other dimensions store one bare column, e.g. RokMies for a monthly date.
                    String field = getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false);
                    dimFields.add(field);
                    query.append(field).append(" ").append(
                            getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption())).append(" null");
                    query.append(",\r\n");
                }
            }
        }
        query.append("   PRIMARY KEY CLUSTERED (\r\n");
        query.append("\t  ItemNumber ASC)) \r\n\r\n");
        
        // The sorter's map order is the sort priority, since a LinkedHashMap keeps insertion
        // order.
        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        // With two periods each #tempSort row pairs a row of #tempIds1 with a row of #tempIds2
        // that has the same keys.
        if (twoPeriods) {
            query.append("insert into #").append("tempSort").append(" (RowNumber1, RowNumber2");
            for (String field : dimFields) {
                query.append(", ").append(field);
            }
            query.append(") \r\n");

            query.append("select t1.RowNumber, t2.RowNumber");
            for (String field : dimFields) {
                // isnull takes the key from t1 or, for rows present only in period 2, from t2.
                query.append(", isnull(t1.").append(field).append(", t2.").append(field).append(")");
            }
            query.append("\r\n");

            // The full outer join keeps rows found in only one period, leaving the other RowNumber
            // NULL; a key 7 only in t1 and a key 9 only in t2 give two rows.
            query.append("from #").append("tempIds1").append(" t1 full outer join #").append("tempIds2").append(" t2 on (");
            boolean firstJoin = true;
            for (String field : dimFields) {
                if (!firstJoin) {
                    query.append(" and ");
                }
                query.append("t1.").append(field).append(" = t2.").append(field);
                firstJoin = false;
            }
            query.append(")\r\n");
            
        } else {
            // With one period #tempSort just references each row of #tempIds1 by its RowNumber.
            query.append("insert into #").append("tempSort").append(" (RowNumber1) select RowNumber from #").append("tempIds1").append(" t1 \r\n");
        }
        
        // obsługa dodatkowych filtrów
        boolean firstCondition = true;
        boolean firstValue = true;
        // Additional filters use the same expressions as sorting, so measures and change values
        // can be filtered on the report's computed values; properties with no expression are
        // ignored.
        for (IHDFilter filter: additionalFilters) {
            // The first applied filter opens WHERE and later ones add AND.
            String valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId(), twoPeriods);
            Collection<Object> values = null;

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
            // Comparison operators use only the first value.
            case NOT_EQUAL:
            case GREATER:
            case GREATER_OR_EQUAL:
            case LESS:
            case LESS_OR_EQUAL:  
                query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                        Object val = iterator.next();
                        query.append(sqlLiteral(val)).append(" ");
                        break;
                    }
                break;
            // EQUAL with several values becomes ORed equalities: values 5 and 7 give ' ( (expr) =
            // 5 OR (expr) = 7 )'.
            case EQUAL:
                firstValue = true;
                query.append(" (");
                for (Object val: values) {
                    if (!firstValue) {
                        query.append(" OR ");
                    }
                    firstValue = false;
                    query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    query.append(sqlLiteral(val)).append(" ");
                }       
                query.append(" )");
                break;
            // Each LIKE pattern is quoted with single quotes doubled, and several patterns are
            // ORed.
            case LIKE:
                query.append(" (");
                firstValue = true;
                for (Object val: values) {
                    if (!firstValue) {
                        query.append(" OR ");
                    }
                    firstValue = false;
                    query.append(" (").append(valueFragment).append(") ");
                    query.append(filter.getOperator().toString()).append(" ");
                    query.append("'").append(val.toString().replace("'", "''")).append("' ");
                }
                query.append(" )");
                break;
            // IN lists are written inline regardless of size here; the temp-table form is used
            // only for dimension filters.
            case IN:
            case NOT_IN:
                query.append(" (").append(valueFragment).append(") ");
                query.append(filter.getOperator().toString()).append(" ");
                query.append("(");
                boolean first = true;
                for (Object val: values) {
                    if (!first) {
                        query.append(", ");
                    }
                    query.append(sqlLiteral(val));
                    first = false;
                }
                query.append(")");
                break;
            // These operators take no value, only the operator text after the expression.
            case IS_EMPTY:
            case IS_NOT_EMPTY:
            case IS_NOT_NULL:  
                query.append(" (").append(valueFragment).append(") ");
                query.append(filter.getOperator().toString()).append(" ");
                break;
            default:
                break;
            }
            query.append("\n");
        }
        
        // obsługa sortowania
        if (sort.size() > 0) {
            boolean first = true;

            // Properties without an expression are left out of the list, so their ascending or
            // descending flag has no effect.
            query.append(" order by ");
            for (String propertyId: sort.keySet()) {
                String orderBy = getOrderBySQLFragmentForProperty(propertyId,  twoPeriods);
                String ascDesc = sort.get(propertyId);

                // Each kept property adds its expression and, when given, its direction text,
                // separated by commas.
                if (!TObjectUtil.nullOrEmpty(orderBy)) {
                    if (!first) {
                        query.append(", ");
                    }
                    query.append(orderBy);
                    if (ascDesc != null) {
                        query.append(" ").append(ascDesc);
                    }
                    first = false;
                }
            }
        }
        return query.toString();
    }

    /**
     * Counts the report rows after additional filters, one per #tempSort row.
     */
    public static String getItemCountSQL() {
        return "select count(ItemNumber) as RowsCount from #tempSort";
    }

    /**
     * Returns one page of report rows, those with ItemNumber greater than startItemIndex in
     * ItemNumber order, limited to rowsPerSelect when positive; with start 100 and 50 rows,
     * ItemNumbers 101 to 150 are returned. Description columns and their joins come from
     * appendFieldsAndJoinsForDimensionDescription.
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimParams = params.getDimensions();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String alias = ""; // alias tabeli wynikowej
        String mainAlias = "main";

        // With two periods the description lookups read the merged keys of #tempSort (main); with
        // one period #tempSort stores no keys, so they read t1.
        boolean twoPeriods = isTwoPeriods(params);
        if (twoPeriods)
            alias = mainAlias;
        else
            alias = "t1";

        query.append("select ");
        // A value of 0 or less leaves out TOP and returns every remaining row.
        if (rowsPerSelect > 0)
            query.append("top ").append(rowsPerSelect).append(" ");
        // ItemNumber is returned so the caller can pass the last one back as the next
        // startItemIndex.
        query.append(" ").append(mainAlias).append(".ItemNumber");

        // pola opisowe wymiarów
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);

        // Each needed column is selected once; with two periods the t2 copy gets a '2' suffix,
        // e.g. 'zakupNetto2'.
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(", t1.").append(field);
                    // Measure ids absent from MAPA_MEASURE_PROP_2_FIELDS add nothing here.
                    if (twoPeriods )
                        query.append(", t2.").append(field).append(" as ").append(field).append("2");
                }
            }
        }
        // Basket columns of #tempIdsN exist whenever isIloscKoszykow is set, because the load
        // query then writes them either as sums or as zeros.
        if (isIloscKoszykow()) {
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
        
        // informacja o źródle danych
        // informacja o połączeniach
        query.append("from #").append("tempSort").append(" ").append(mainAlias);
        // Left outer joins keep #tempSort rows that exist in only one period.
        query.append(" left outer join #").append("tempIds1").append(" t1 on (");
        query.append(mainAlias).append(".RowNumber1 = t1.RowNumber) ");
        if (twoPeriods) {
            query.append(" left outer join #").append("tempIds2").append(" t2 on (");
            query.append(mainAlias).append(".RowNumber2 = t2.RowNumber) ");
        }
        // dodatkowe tabele dla pól opisowych

        query.append(joinQuery.toString());
        query.append("\n");

        // andQuery starts with ' and' when the Towar join was added, so it attaches to this
        // condition.
        query.append(" where ").append(mainAlias).append(".ItemNumber > ").append(sqlLiteral(startItemIndex)).append(" ");
        // sqlLiteral writes a numeric start index unquoted.
        query.append(andQuery.toString()).append("\n");

        // informacja o sortowaniu jako zapisana w tabeli
        query.append(" order by ").append(mainAlias).append(".ItemNumber");        

        return query.toString();
    }

    /**
     * Returns one row of totals over all #tempSort rows, not only the current page, using the same
     * column mapping as the item query; when Towar_AktStan is requested it adds the current stock
     * for the products in the result.
     */
    @Override
    public String getLoadSummarySQL() {
        TStringBuilder query = new TStringBuilder();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";
        boolean twoPeriods = isTwoPeriods(params);

        query.append("select ");

        // Column sums are written comma-separated; the first column has no leading comma.
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) { 
                    // fieldUsed is empty only before the first column, so it doubles as the
                    // separator flag.
                    if (fieldUsed.size() > 0)
                        query.append(", ");
                    fieldUsed.add(field);
                    query.append(" sum(t1.").append(field).append(") as ").append(field);
                    if (twoPeriods )
                        query.append(", sum(t2.").append(field).append(") as ").append(field).append("2");
                }
            }
        }

        // Current stock is added only when a dimension groups by or describes Towar_AktStan.
        boolean wasStanAktualny = false;
        boolean wasSklepDimension = false;
        // A shop dimension means the result rows carry SklepId, so stock can be matched per
        // product and shop.
        for (IHDDimensionParam dim : params.getDimensions()) {
            if (dim.getDimensionId() == 3)
                wasSklepDimension = true;
            //sprawdź czy grupowane
            if (dim.getGroupPropertyId().equals("Towar_AktStan"))
                wasStanAktualny = true;
            // sprawdź wszystkie opisowe
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String descProp : props) {
                if (descProp.equals("Towar_AktStan"))
                    wasStanAktualny = true;
            }
        }

        // dodatkowo dla stanu aktualnego
        if (wasStanAktualny) {
            // Stock is summed over price list rows whose product and shop occur in either period
            // table, so each pair counts once even if it appears in both.
            if (wasSklepDimension) {
                query.append(", (select sum(").append(getFieldNameForDimensionProperty("Towar_AktStan", null, false)).append(") ")
                .append("from CennikPodstPozExt CP where");
                // With two periods a row counts if it matches #tempIds1 or #tempIds2.
                if (twoPeriods) {
                    // jest drugi okres
                    query.append(" exists (select * from #").append("tempIds1").append(" tmp1 where tmp1.TowId = CP.TowId")
                    .append(" and tmp1.SklepId = CP.SklepId) ");
                    query.append(" or exists (select * from #").append("tempIds2").append(" tmp2 where tmp2.TowId = CP.TowId")
                    .append(" and tmp2.SklepId = CP.SklepId)");
                } else
                    query.append(" exists (select * from #").append("tempIds1").append(" tmp1 where tmp1.TowId = CP.TowId")
                    .append(" and tmp1.SklepId = CP.SklepId) ");
                query.append(") as ").append("Towar_AktStan");
            } else {
                // bez wymiaru sklepu uwzględniamy warunek na sklepy
                String sqlCond = getSklepCondition("CP");
                // Without a shop dimension rows are matched by TowId alone, and the shop condition
                // from getSklepCondition limits which shops' stock is summed.
                query.append(", (select sum(")
                .append(getFieldNameForDimensionProperty("Towar_AktStan", "CP", false))
                .append(") from CennikPodstPozExt CP where ");

                // The shop condition is appended inside each exists, after the TowId match.
                if (twoPeriods) {
                    query.append(" exists (select * from #").append("tempIds1").append(" tmp1 where tmp1.TowId = CP.TowId ");
                    if (sqlCond != null && !sqlCond.isEmpty())
                        query.append(sqlCond);
                    query.append(") ");
                    query.append(" or exists (select * from #").append("tempIds2").append(" tmp2 where tmp2.TowId = CP.TowId ");
                    if (sqlCond != null && !sqlCond.isEmpty())
                        query.append(sqlCond);
                    query.append(")");
                } else {
                    query.append(" exists (select * from #").append("tempIds1").append(" tmp1 where tmp1.TowId = CP.TowId ");
                    if (sqlCond != null && !sqlCond.isEmpty())
                        query.append(sqlCond);
                    query.append(") ");
                }
                if (sqlCond != null && !sqlCond.isEmpty())
                    query.append(sqlCond);
                query.append(") as ").append("Towar_AktStan");
            }
        } 
        
        // Basket totals are plain sums of the per-row basket columns.
        if(isIloscKoszykow()) {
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
        // informacja o źródle danych
        query.append("from #").append("tempSort").append(" ").append(mainAlias);

        // Same joins as the item query, so totals cover exactly the rows that can be paged.
        query.append(" left outer join #").append("tempIds1").append(" t1 on (");
        query.append(mainAlias).append(".RowNumber1 = t1.RowNumber) ");
        if (twoPeriods) {
            query.append(" left outer join #").append("tempIds2").append(" t2 on (");
            query.append(mainAlias).append(".RowNumber2 = t2.RowNumber) ");
        }
        query.append("\n");
        return query.toString();
    }

    // aktualizuje kolumny miar stanowych w #tempIdsN wartościami zagregowanymi z DWStan
    private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query) {
        // Records tables already in the subquery's FROM so none is listed twice.
        Set<String> tablesUsed = new LinkedHashSet<String>();
        boolean first = true;

        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<>();
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        
        // Updates #tempIdsN under alias spzak from an aggregated DWStan subquery aliased stan;
        // rows with no matching stan group keep their NULL stan values.
        query.append("update #").append("tempIds").append(period).append(" set \r\n");
        
        // Each stan column is set once even when two measures share it, e.g. stanIlosc and
        // stanIlosc_2.
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if (!first) {
                        query.append(", ");
                    }
                    // Writes 'stanIlosc = stan.stanIlosc'.
                    query.append(field).append(" = stan.").append(field);
                    first = false;
                }
            }
        }
        query.append("\r\n");
        // The updated table itself appears in FROM under alias spzak so it can be joined with the
        // subquery.
        query.append(" from #").append("tempIds").append(period); // wyniki - UPDATE
        query.append(" as spzak ").append("inner join ");
        query.append("(select ");
        // The key expressions match the load query, including the producer coalesce, so the stan
        // groups carry the same key values as #tempIdsN.
        appendLDSelectValuesDimensions(query, period, false, false, true);
        
        // The key columns precede the sums, so every SUM needs a leading comma.
        first = false;
        fieldUsed.clear();
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if (!first) {
                        query.append(", ");
                    }
                    query.append(" SUM(").append("main").append(".").append(field).
                            append(") as ").append(field);
                    first = false;
                }
            }
        }
        query.append("\n");

        // DWStan takes alias main so the shared join and filter fragments can refer to it like the
        // fact table.
        query.append(" from ").append("DWStan");
        query.append(" as ").append("main");
        
        // The fact table's name is entered so dimensions whose key lives in the fact table are
        // served by DWStan as main instead of being added to FROM.
        tablesUsed.add(params.getMainTableName());
        for(IHDDimensionParam dim : dimensions) {
            // Dimension 5 needs Towar because appendLDStanJoins links asortments through tw.AsId.
            if (dim.getDimensionId() == 5 && !tablesUsed.contains("Towar")) {
                query.append(", ");
                query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                tablesUsed.add("Towar");
            }
            // Dimension tables are chosen with the non-zeros mapping, matching appendLDStanJoins
            // and appendLDStanDimensionFilters.
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false);
            if (!tablesUsed.contains(tableName)) {
                query.append(", ");
                query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        // Tables for filtered dimensions are added too, since appendLDStanDimensionFilters writes
        // conditions on their aliases.
        for(IHDFilter dimF : dimFilters) {
            int dimensionId = getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId());
            
            if (dimensionId == 5 && !tablesUsed.contains("Towar")) {
                query.append(", ");
                query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                tablesUsed.add("Towar");
            }
            String tableName = getTableNameForDimension(dimensionId, getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), false);
            if (!tablesUsed.contains(tableName)) {
                query.append(", ");
                query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        query.append("\n where \n");

        // Writes the links for every table in tablesUsed, skipping the fact table name.
        appendLDStanJoins(query, tablesUsed);
        query.append("\n");
        // Filters follow the links; each one begins with AND.
        appendLDStanDimensionFilters(query, period);
        // Grouping uses the same key expressions without the coalesce wrapper.
        query.append("\r\n").append(" group by ");
        appendLDSelectValuesDimensions(query, period, false, false, false);
        query.append(")\r\n");
        // Rows are matched on every dimension key; dimensions 1 and 2 never reach this point,
        // because getAdditionalQuery returns null for them.
        query.append(" as stan on "); 
        first = true;
        for(IHDDimensionParam dim : dimensions) {
            if (dim == null)
                continue;
            // Dimension 5 is matched level by level, e.g. group option 2 gives 'spzak.l1 = stan.l1
            // and spzak.l2 = stan.l2'.
            if (dim.getDimensionId() == 5) {
                for (int i=1; i <= dim.getGroupOption(); i++) {
                    if (!first) {
                        query.append(" and ");
                    }
                    query.append("spzak.l").append(i).append(" = stan.l").append(i).append(" ");
                    first = false;
                }
            } else {
                if (!first) {
                    query.append(" and ");
                }
                query.append("spzak.");
                // Other keys are matched by their bare column names, which both the temp table and
                // the subquery output use.
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(" = stan.");
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                first = false;
            }
            
        }
        query.append("\n\n");
    }

    /**
     * Maps a description property to its column, adds 'alias.' when alias is non-empty and ' as
     * propertyId' when requested; ('Sklep_Nazwa', 't1', true) gives 't1.Nazwa as Sklep_Nazwa'.
     * Unknown properties return null.
     */
    @Override
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId) {
        String field = null;

        switch (propertyId) {
        // _2 date properties share the first-period columns, because each period table uses the
        // same names.
        case "Data_Dzien_2":
        case "Data_Dzien":
            field = "DataId";
            break;
        case "Data_Rok_2":
        case "Data_Rok":
            field = "Rok";
            break;
        case "Data_Kwartal_2":
        case "Data_Kwartal":
            field = "RokKwar";
            break;
        case "Data_Miesiac_2":
        case "Data_Miesiac":
            field = "RokMies";
            break;
        case "Data_Tydzien_2":
        case "Data_Tydzien":
            field = "RokTydz";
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
        case "Sklep_Numer":
            field = "NrSklepu";
            break;
        case "Sklep_OkrZamkniety":
            field = "OkrZamkniety";
            break;
        case "Grupa_Nazwa":
            field = "Tekst";
            break;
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
        // Producer columns are the same contact fields whether reached through the row's Producent
        // or through Towar.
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
        case "Towar_AktCenaDetBrutto":
            field = "CenaDet";
            break;
        case "Towar_AktCenaZakNetto":
            field = "CenaZak";
            break;
        case "Towar_AktStan":
            field = "Stan";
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
        // A null field is returned before any alias or 'as' is added, so callers get null rather
        // than text for unknown properties.
        if (field == null)
            return  null;
        // A null or empty alias leaves the column bare, as the correlated lookups require.
        if (!TObjectUtil.nullOrEmpty(alias))
            field = alias + "." + field;
        // The alias after 'as' is the property id, so result columns are named after the requested
        // properties.
        if (appendAsPropertyId)
            field += " as " + propertyId;
        return field;
    }
    /**
     * Creates and fills a temp table for each IN or NOT IN dimension filter with more than 256
     * values, the same limit at which the filter builders switch to '(select Id from #table)'. It
     * must run on the connection that later executes those queries, because # tables belong to the
     * session, and getDropTempTables removes them afterwards.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) 
                                                        throws SQLException {
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        PreparedStatement pstmt;
        Statement stmt = null;
        pstmt = null;
        for (IHDFilter filter: dimFilters) {
            // Only list operators can need a temp table; other filters are skipped.
            if (filter.getOperator().equals(TJPQLFilterOperator.IN) || 
                filter.getOperator().equals(TJPQLFilterOperator.NOT_IN)) {
                Collection<Object> values = filter.getValues();
                // 256 or fewer values are written inline by the filter builders, so no table is
                // made.
                if (values.size() <= 256) {
                    continue; // nie tworzymy bo nie trzeba
                }
                // Dimensions without a temp table name, such as dates or TypDok, are skipped.
                String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                if (tableName == null || tableName.isEmpty()) {
                    continue;
                }
                
                // Each qualifying filter uses its own Statement, closed in the finally block
                // below.
                stmt = connection.createStatement();
                try {
                    // Id is a numeric(9,0) primary key, so a repeated value raises an
                    // SQLException, which propagates; a second filter with a table for the same
                    // dimension would also fail because the table already exists.
                    stmt.executeUpdate("create table #" + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY CLUSTERED (Id ASC))");

                    String insertString = "insert into #" + tableName + " values (?)";
                    pstmt = connection.prepareStatement(insertString);
                    try {
                        for (Object val: values) {
                            // Values are bound as strings and converted by the database to the
                            // numeric Id column.
                            pstmt.setString(1, val.toString());
                            pstmt.executeUpdate();
                        }
                        
                    } finally {
                        // The insert statement is closed even when an insert fails.
                        if (pstmt != null)
                            pstmt.close();
                    }

                    
                } finally {
                    if (stmt != null)
                        stmt.close();
                }
            }
        } 
    }

    /**
     * Maps a filter property to its dimension id, following the numbering in the in-code comments;
     * 'lp' and any unknown property map to 4.
     */
    @Override
    protected int getDimensionIdForDimensionFilterPropertyId(String propertyId) {
        switch (propertyId) {
        // 1 Daty
        case "Data_Dzien":
        // Week, month, quarter and year filters belong to the same dimension as day filters; the
        // group option tells them apart.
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
       
        // 3 sklepy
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
        // 4 towary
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
        case "Kategoria_Id": // należy do towarów
            return 4;
        case "JM_Nazwa":
        case "JM_Id":
            return 4;
        // 5 asortymenty
        case "L%d_Nazwa":
        // The 'L%d' ids are matched as literal strings here, without formatting.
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
        // 6 paragony
        case "TypDok_Nazwa":
        case "TypDok_Id":
            return 6;
        
        // 7 kontrahenci
        case "Kontr_NIP":
        case "Kontr_Miasto":
        case "Kontr_Ulica":
        case "Kontr_Nazwa":
        case "Kontr_Id":
        case "Kontr_Skrot":
        case "Kontr_Aktywny":
            return 7;
        // 10 dostawcy
        case "Dost_NIP":
        case "Dost_Miasto":
        case "Dost_Ulica":
        case "Dost_Nazwa":
        case "Dost_Id":
        case "Dost_Skrot":
        case "Dost_Aktywny":
            return 10;
        
        // 8 producenci
        case "Producent_NIP":
        case "Producent_Miasto":
        case "Producent_Ulica":
        case "Producent_Nazwa":
        case "Producent_Id":
        case "Producent_Skrot":
        case "Producent_Aktywny":
            return 8;
        // Unknown properties fall back to dimension 4, so a table for that dimension may be added
        // to FROM for them.
        case "lp":
        default:
            return 4;
        }
    }

    /**
     * Maps a filter property to the group option that selects its key column in
     * getFieldNameForDimension: Data_Miesiac gives 2 and so RokMies, L3_Nazwa gives 3 and so l3.
     * Unknown properties give 0, for which dimensions 1 to 4 return no column name.
     */
    @Override
    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId) {
        switch (propertyId) {
        // 1 Daty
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
        // 3 sklepy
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
         // 3 grupy sklepów
        case "Grupa_ID":
        case "Grupa_Nazwa":
            return 2;
        // 4 towary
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
        case "Kategoria_Id": // należy do towarów
            return 2;
        case "JM_Nazwa":
        case "JM_Id":
            return 3;
         // 5 asortymenty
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
        // Group option 0 also sends dimensions 1 to 4 to their default table in
        // getTableNameForDimension.
        default:
            return 0;
        }
    }

    /**
     * Writes the dimension key expressions comma-separated, skipping the date dimension of the
     * other period; withoutAliases writes bare names for an INSERT column list, and withCoalesce
     * wraps the producer key. For dimensions [1 with group 2, 5 with group 2] in period 1 this
     * gives 'dt.RokMies, ast.l1, ast.l2'.
     */
    @Override
    protected void appendLDSelectValuesDimensions(TStringBuilder query, int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        boolean sep = false;

        for (IHDDimensionParam dim : dimensions) {
            if (dim == null)
                continue;
            // Dimension 1 is used only in period 1 and dimension 2 only in period 2, so each
            // period table holds only its own date key.
            switch (dim.getDimensionId()) {
                // daty - tylko z bieżącego okresu
            case 1:
                if (period == 1)
                    break;
                continue;
            case 2:
                if (period == 2)
                    break;
                continue;
            default:
                break;
            }
            if (sep) {
                query.append(", ");
            }
            // The producer key becomes 'coalesce((tw.Producent), 0) as Producent', so NULL
            // producers form a group stored as 0 under the plain column name.
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(" coalesce((");
            }
            
            // Bare names match the #tempIdsN columns; aliased names read from the tables in FROM.
            if (withoutAliases)
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
            else
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
            // The alias uses the single-field name so the output column is named Producent.
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append("), 0) as ").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros));
            }
            sep = true;
        }
        query.append("\n");    
    }

    /**
     * Appends the measure columns after the dimension keys, so each starts with a comma; sales and
     * purchase columns are summed once each, and stan columns become typed NULL placeholders.
     * fieldUsed is shared by both loops, so a column is never emitted twice.
     */
    @Override
    protected void appendLDSelectValuesMeasures(TStringBuilder query,
            Collection<IHDMeasureParam> measures,
            Collection<IHDMeasureParam> stanMeasures) {
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;
        // For zakupNetto and cenaZakNetto this writes ', SUM(zakupNetto) as zakupNetto,
        // SUM(zakupIlosc) as zakupIlosc' in some order, since each entry's set is a HashSet.
        for (IHDMeasureParam m : measures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) { 
                        fieldUsed.add(field);
                        // SUM without a table alias relies on the column name being unambiguous
                        // among the tables in FROM.
                        query.append(", SUM(").append(field).append(") as ").append(field);
                }
            }
        }
        query.append("\n");
        // miary stanowe na razie jako null (wypełnia je aktualizacja stanów)
        for (IHDMeasureParam m : stanMeasures) {
            // The placeholders give SELECT INTO a decimal(15,4) column for each stan field that
            // appendLDUpdateTempTableForStanMeasures fills later.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null)
                continue;
            for (String field : fieldToAdd) {
            if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    // Casting NULL fixes the column type; a bare NULL would give the new column no
                    // usable numeric type.
                    query.append(", cast(null as decimal(15,4)) as ").append(field);
                }
            }
        }
        query.append("\n");
    }
    /**
     * Writes the FROM list and records each table in tablesUsed; the load query starts with the
     * fact table as main, the zeros query with the first dimension table. For dimensions [1 with
     * group 2, 4 with group 2] the load form is 'FROM <main table> as main, DWData as dt, Towar as
     * tw'.
     */
    @Override
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        // wymiary użyte
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        boolean firstTable = true;
        
        query.append(" FROM ");  
        // The fact table is also recorded, so dimensions whose key lives in it add no extra item.
        if (!forZeros) {
            query.append(params.getMainTableName());
            query.append(" as ").append("main");
            firstTable = false;
            tablesUsed.add(params.getMainTableName());
        }
        // A table already listed is skipped, so dimensions sharing a table share one alias.
        for(IHDDimensionParam dim : dimensions) {            
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            // nie dodawaj tabel juz dodanych
            if (tablesUsed.contains(tableName))
                continue;
            if (!firstTable) {
                query.append(", ");
            }
            firstTable = false;
            query.append(tableName).append(" as ").append(getAliasForTable(tableName));
            tablesUsed.add(tableName);
        }
        // Filter tables are added only for the load query; the zeros query filters only on
        // dimensions already in its FROM.
        if (!forZeros) {
            for(IHDFilter dimF : dimFilters) {
                String tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), 
                        getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);
                if (tablesUsed.contains(tableName))
                    continue;
                if (!firstTable) {
                    query.append(", ");
                }
                firstTable = false;
                query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        query.append("\n");
    }

    /**
     * Writes the key match inside the zeros query's 'not exists (select * from #tempIdsN where
     * ...)': unqualified names are the temp table's columns, aliased names the dimension tables of
     * the outer FROM. Dates of the other period are skipped, as in appendLDSelectValuesDimensions.
     */
    @Override
    protected void appendLZJoins(TStringBuilder query, int period) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;
        for(IHDDimensionParam dim : dimensions) {
            if (dim == null)
                continue;
            switch (dim.getDimensionId()) {
            case 1: // daty - tylko z bieżącego okresu
                if (period == 1)
                    break;
                continue;
            case 2:
                if (period == 2)
                    break;
                continue;
            // Dimension 5 compares each level, e.g. group option 2 gives 'l1 = ast.l1 and l2 =
            // ast.l2'.
            case 5:
                for (int i=1; i <= dim.getGroupOption(); i++) {
                    if (!first) {
                        query.append(" and ");
                    }
                    // The alias comes from the zeros table mapping, which for dimension 5 is
                    // DWAsortStructure.
                    query.append("l").append(i).append(" = ").append(getAliasForTable(
                            getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true))).append(".l").append(i);
                    first = false;
                }
                continue;
            default:
                break;
            }
            if (!first) {
                query.append(" and ");
            }
            // Both sides are coalesced to 0, since the load query stored NULL producers as 0 and a
            // NULL compared with = never matches.
            if (dim.getDimensionId() == 8) {
                query.append(" coalesce(").append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true)).append(", 0)");
                query.append(" = ");
                query.append(" coalesce(").append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true)).append(", 0)");
            } else {
                // Other keys compare the temp column with the dimension table column of the same
                // name.
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(" = ");
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
            }
            first = false;
        }
        query.append("\n");  
    }

    /**
     * Appends ' AND exists (...)' for products with a price list valid in the chosen period, or
     * nothing when the data is incomplete. The filter's first value picks period 1 or 2; that
     * period's Data_Dzien or Data_Dzien_2 filters must provide both a GREATER_OR_EQUAL start and a
     * LESS_OR_EQUAL stop date.
     */
    @Override
    protected void addProductPromotionConditionToQuery(TStringBuilder query, IHDFilter filter, boolean forZeros) {
        Integer param = 0; // brak danych
        Date start = null; // brak danych
        Date stop = null; // brak danych
        Collection<IHDFilter> dFilters = params.getDimensionFilters();
        // pobierz wartość
        Collection<Object> values = filter.getValues();
        // Only the first value is read; a value that is not an Integer throws here and leaves
        // param at 0.
        try {
            for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                Object val = iterator.next();

                param = (Integer) val; // bierzemy pierwszą wartość
                break;
            }
        } catch (Exception e) {
            param = 0; // brak danych
        }
        // Any value other than 1 or 2, including the 0 set on failure, writes no condition.
        if (param != 1 && param != 2)
            return; // okres jeden albo dwa
        // szukamy zakresu dat dla danego okresu
        for (IHDFilter filt: dFilters) {
            // Only day-level filters of the chosen period give the range; week, month and other
            // grains are not used.
            if ((filt.getPropertyId().equals("Data_Dzien") && param == 1) ||
                    (filt.getPropertyId().equals("Data_Dzien_2") && param == 2)) {
                values = filt.getValues();
                for (Object val : values) {
                    if (val instanceof Date) {
                        // Each filter gives at most one date, its first Date value, as start or
                        // stop depending on its operator.
                        if (filt.getOperator().equals(TJPQLFilterOperator.GREATER_OR_EQUAL)) {
                            start = (Date)val;
                            break; // wystarcza nam jedna
                        }
                        if (filt.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL)) {
                            stop = (Date)val;
                        }
                        break; // wystarcza nam jedna
                     }
                }
            }
        }
        // Without both ends of the range the promotion filter is dropped entirely rather than left
        // open-ended.
        if (start == null || stop == null)
            return; // nie mamy danych na warunki
        String alias;
        // The zeros query has no fact table, so the product alias tw is used instead of main.
        if (forZeros)
            alias = getAliasForTable("Towar");
        else
            alias =  "main";
        // The JDBC date format is written inside single quotes in the conditions below.
        String sDataPocz = DateUtil.dateInJDBCFormat(start);
        // The stop date is moved on with DateUtil.dateAfter(stop, 1) so that, with the strict '<'
        // below, a price list starting on the stop day still counts.
        String sDataKon = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop, 1)); // ostatni dzień włącznie
        
        // cennik obowiązujący w okresie: DataPocz < koniec + 1 and DataKonc >= początek
        query.append(" AND exists (select top 1 * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
        // Both the product and the shop link must be active for the price list to count.
        query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
        query.append("   and CT.TowId = ").append(alias).append(".TowId and CS.SklepId = ").append(alias).append(".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
        query.append("   and C.Typ = 2 ");
        query.append("   and C.Status in (3, 4) ");
        query.append("   and C.TypHzc in (1, 2, 3) and  \n");
        query.append("   ( \n");
        // A price list counts if either its sale-price period or its purchase-price period
        // overlaps the range; each check requires a non-null start date.
        query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '").append(sDataKon).append("' and C.DataKoncCenySp >= '").append(sDataPocz).append("') \n");
        query.append(" \t  or  \n");
        query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '").append(sDataKon).append("' and C.DataKoncCenaZak >= '").append(sDataPocz).append("') \n");
        query.append(" \t )  \n");
        query.append(" )  \n");                 
    }

    /**
     * Linear scan of the requested dimensions; true if any has the given id.
     */
    @Override
    protected boolean dimensionsContains(int dimensionId) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        for(IHDDimensionParam dim : dimensions) {
            if (dim.getDimensionId() == dimensionId)
                return true;
        }
        return false;
    }
    /**
     * Writes GROUP BY over the dimension keys using the same aliased expressions as the select
     * list but without the producer coalesce; dimensions 1 and 2 together yield one item, the
     * first of them listed.
     */
    @Override
    protected void appendLDGroupBy(TStringBuilder query, boolean forZeros) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;
        boolean dataIdUsed = false;

        query.append(" GROUP BY ");        
        for(IHDDimensionParam dim : dimensions) {
            // Only the first date dimension is grouped, since appendLDSelectValuesDimensions emits
            // just one date key per period.
            switch (dim.getDimensionId()) {
            // Dla Daty dopuszczony jest tylko jeden wymiar
            case 1:
            case 2:
                // Further date dimensions are skipped without writing a separator.
                if (dataIdUsed)
                    continue;
                dataIdUsed = true;
                break;
            default:
                break;
            }            

            if (!first) {
                query.append(", ");
            } else {
                first = false;
            }
            query.append(" ").append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
        }
        query.append("\n");
    }

    /**
     * Writes HAVING over the requested measures so a group is kept if any expression differs from
     * zero; the expressions use alias main and sum the fact table columns. A ratio with a zero
     * divisor gives NULL, which never satisfies '<> 0' alone, and when no measure has an
     * expression nothing is written.
     */
    @Override
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDMeasureParam> measures) {
        boolean first = true;
        for (IHDMeasureParam measure: measures) {
            // Measures without an expression, such as change or basket measures, contribute
            // nothing.
            String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main");
            if (!TObjectUtil.nullOrEmpty(frgSql)) {
                if (first) {
                    query.append(" HAVING (");
                } else {
                    query.append(" OR ");
                }
                // With zakupNetto and sprzedazNetto this writes ' HAVING ((sum(main.zakupNetto) <>
                // 0) OR (sum(main.sprzedNetto) <> 0))'.
                query.append("(").append(frgSql).append(" <> 0)");
                first = false;
            }
        }
        // The parenthesis opened with HAVING is closed only if at least one condition was written.
        if (!first)
            query.append(")");
    }

    /**
     * Gives the ROW_NUMBER ordering column: the first dimension's single key column, so for
     * dimension 5 only the deepest level 'l<groupOption>'. Without dimensions it falls back to
     * dataId on DWData for zeros and on main otherwise.
     */
    @Override
    protected String getFirstOrderByFromDimension(boolean forZeros) {
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        Iterator<IHDDimensionParam> iterator = dimensions.iterator();
        // onlyOneField is true so an asortment dimension contributes one column, as an ORDER BY
        // item needs.
        if (iterator.hasNext()) {
            IHDDimensionParam dim = iterator.next();
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }
        // brak wymiarów - sortujemy po dacie
        if (forZeros)
            return new TStringBuilder().append(getAliasForTable("DWData")).append(".").append("dataId").toString();
        // The load query orders by the fact table's dataId when no dimension is requested.
        return new TStringBuilder().append("main").append(".").append("dataId").toString();
    }

    /**
     * Names the temp table for long IN lists of a dimension; other dimensions return an empty
     * string, which createTempTablesForFiltersIfNeeded skips.
     */
    @Override
    protected String getTempTableForDimension(int dimensionId) {
        switch (dimensionId) {
        case 3: // tablica id sklepów
            return "tempSklepId";
        case 4:
            return "tempTowId";
        case 5:
            return "tempAsId";
        case 8:
            return "tempProdId";        
        case 7:
            return "tempKontrId";
        case 10:
            return "tempDostId";
        default:
            return "";
        }
    }
    /**
     * Prefixes the key column with the alias of the table chosen by getTableNameForDimension; for
     * dimension 5 the inner call adds the alias to the later levels, giving e.g. 'ast.l1, ast.l2'.
     */
    @Override
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros) {
        TStringBuilder ret = new TStringBuilder();

        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }

    /**
     * Gives the SQL type of a #tempSort key column: smallint for the year key and for dimension 6,
     * numeric(9,0) otherwise, including unknown group options.
     */
    private String getFieldTypeForDimension(int dimensionId,
            int groupOption) {
        switch (dimensionId) {
        case 1:
        case 2:
            switch (groupOption) {
            case 4: // Rok
                return "smallint";
            case 2: // m
            case 3: // q
            // Month, quarter and week keys combine year and period into one number, so they need
            // the wider type.
            case 5: // tydzień (kolumna RokTydz)
                return "numeric(9,0)";
            case 1: // d
                return "numeric(9,0)";
            }
            break;
        case 6:
            return "smallint";
        default:
            return "numeric(9,0)";
        }
        return "numeric(9,0)";
    }

    /**
     * Expands change properties before looking up their parts: _ZmWart gives the first-period
     * value minus the _2 value, _ZmProc the percentage change relative to the _2 value; other
     * properties pass through unchanged. With sprzedazNetto 150 in period 1 and 100 in period 2,
     * _ZmWart gives 50 and _ZmProc gives 100 * 50 / 100 = 50.
     */
    private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods) {
        String propId1 = null;
        String propId2 = null;
        // Replacing the suffix derives both ids: sprzedazNetto_ZmWart becomes sprzedazNetto and
        // sprzedazNetto_2.
        if (propertyId.contains("_ZmWart")) {
            propId1 = propertyId.replace("_ZmWart", "");
            propId2 = propertyId.replace("_ZmWart", "_2");
            
            return "isnull( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) +
                    ") - (" + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) +
                    "), 0)";       
        }
        // A zero second-period value makes NULLIF return NULL, so the change is reported as 0.
        if (propertyId.contains("_ZmProc")) {
            propId1 = propertyId.replace("_ZmProc", "");
            propId2 = propertyId.replace("_ZmProc", "_2");
            
            return "isnull (100 * " +
                    "( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) +
                    ") - (" + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) +
                    ") ) " + 
                    "/ NULLIF(" + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ", 0), 0)";
        }
        return getOrderBySQLFragmentForSimplePropertyId(propertyId, twoPeriods);
    }

    /**
     * Numbers are written as they print; anything else is quoted with single quotes doubled, and a
     * null value becomes the quoted text 'null'.
     */
    private static String sqlLiteral(Object val) {
        if (val instanceof Number)
            return val.toString();
        // Doubling quotes keeps the value a single string literal: a'b becomes 'a''b'.
        return "'" + String.valueOf(val).replace("'", "''") + "'";
    }

    /**
     * Two periods exist when any dimension filter has a _2 date property; the item, sort and
     * summary queries all decide their joins by this test.
     */
    static boolean isTwoPeriods(IHDInputParams param) {
        Collection<IHDFilter> dimFilters = param.getDimensionFilters();
        for (IHDFilter filter : dimFilters) {
            if (filter.getPropertyId().equals("Data_Dzien_2") ||
                filter.getPropertyId().equals("Data_Kwartal_2") ||
                filter.getPropertyId().equals("Data_Miesiac_2") ||
                filter.getPropertyId().equals("Data_Rok_2") ||
                filter.getPropertyId().equals("Data_Tydzien_2")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns 1 for first-period measures, 2 for the _2 ones and 0 for any other id, such as
     * change or basket measures.
     */
    static int getPeriodForMeasureProperty(String propertyId) {
        switch (propertyId) {
        // measures
        case "cenaZakNetto":
        case "cenaZakBrutto":
        case "zakupNetto":
        case "zakupPodatek":
        case "zakupBrutto":
        case "zakupIlosc":
        case "marzaZakNetto":
        case "marzaZakBrutto":
        case "zakupWCenSprzedNetto":
        case "zakupWCenSprzedBrutto":
        case "cenaSprzedNetto":
        case "cenaSprzedBrutto":
        case "sprzedWCenZakNetto":
        case "sprzedWCenZakBrutto":
        case "sprzedazNetto":
        case "sprzedazPodatek":
        case "sprzedazBrutto":
        case "sprzedazIlosc":
        case "marzaSprzedNetto":
        case "marzaSprzedBrutto":
        case "rabatNetto":
        case "rabatPodatek":
        case "rabatBrutto":
        case "marzaProcOdStuNetto":
        case "marzaProcOdStuBrutto":
        case "marzaProcWStuNetto":
        case "marzaProcWStuBrutto":
        case "stanIlosc":
        case "stanWartCZakNetto":
        case "stanWartCZakBrutto":
        case "stanWartCSprzedNetto":
        case "stanWartCSprzedBrutto":
            return 1;
        // measures drugi okres
        case "cenaZakNetto_2":
        case "cenaZakBrutto_2":
        case "zakupNetto_2":
        case "zakupPodatek_2":
        case "zakupBrutto_2":
        case "zakupIlosc_2":
        case "marzaZakNetto_2":
        case "marzaZakBrutto_2":
        case "zakupWCenSprzedNetto_2":
        case "zakupWCenSprzedBrutto_2":
        case "cenaSprzedNetto_2":
        case "cenaSprzedBrutto_2":
        case "sprzedWCenZakNetto_2":
        case "sprzedWCenZakBrutto_2":
        case "sprzedazNetto_2":
        case "sprzedazPodatek_2":
        case "sprzedazBrutto_2":
        case "sprzedazIlosc_2":
        case "marzaSprzedNetto_2":
        case "marzaSprzedBrutto_2":
        case "rabatNetto_2":
        case "rabatPodatek_2":
        case "rabatBrutto_2":
        case "marzaProcOdStuNetto_2":
        case "marzaProcOdStuBrutto_2":
        case "marzaProcWStuNetto_2":
        case "marzaProcWStuBrutto_2":
        case "stanIlosc_2":
        case "stanWartCZakNetto_2":
        case "stanWartCZakBrutto_2":
        case "stanWartCSprzedNetto_2":
        case "stanWartCSprzedBrutto_2":
            return 2;
        }
        // Unlisted ids, including _ZmWart and _ZmProc ones, return 0.
        return 0;
    }

    /**
     * Gives 'isnull(t1.TowId, t2.TowId)' with two periods, so rows present only in period 2 still
     * sort and filter by their key, and 't1.TowId' with one period.
     */
    @Override
    public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods) {
        if (twoPeriods)
            return "isnull(t1." + field + ", t2." + field + ")";
        else return "t1." + field;
    }

    /**
     * Returns a SQL aggregate over mainAlias for a measure, used by appendLDHavingNonZeros; plain
     * and _2 ids share an expression because both period tables are loaded from the same columns.
     * Unknown ids return an empty string, which the caller skips.
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias) {
        switch (propertyId) {
        // measures
        case "cenaZakNetto":
        case "cenaZakNetto_2":
            return "(sum(" + mainAlias + ".zakupNetto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
        case "cenaZakBrutto":
        case "cenaZakBrutto_2":
            return "(sum(" + mainAlias + ".zakupBrutto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
        case "zakupNetto":
        case "zakupNetto_2":
            return "sum(" + mainAlias + ".zakupNetto)";
        case "zakupPodatek":
        case "zakupPodatek_2":
            return "(sum(" + mainAlias + ".zakupBrutto) - sum(" + mainAlias + ".zakupNetto))";
        case "zakupBrutto":
        case "zakupBrutto_2":
            return "sum(" + mainAlias + ".zakupBrutto)";
        case "zakupIlosc":
        case "zakupIlosc_2":
            return "sum(" + mainAlias + ".zakupIlosc)";
        case "marzaZakNetto":
        case "marzaZakNetto_2":
            return "(sum(" + mainAlias + ".zakupWCenSprzedNetto) - sum(" + mainAlias + ".zakupNetto))";
        case "marzaZakBrutto":
        case "marzaZakBrutto_2":
            return "(sum(" + mainAlias + ".zakupWCenSprzedBrutto) - sum(" + mainAlias + ".zakupBrutto))";
        case "zakupWCenSprzedNetto":
        case "zakupWCenSprzedNetto_2":
            return "sum(" + mainAlias + ".zakupWCenSprzedNetto)";
        case "zakupWCenSprzedBrutto":
        case "zakupWCenSprzedBrutto_2":
            return "sum(" + mainAlias + ".zakupWCenSprzedBrutto)";
        case "cenaSprzedNetto":
        case "cenaSprzedNetto_2":
            return "(sum(" + mainAlias + ".sprzedNetto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
        case "cenaSprzedBrutto":
        case "cenaSprzedBrutto_2":
            return "(sum(" + mainAlias + ".sprzedBrutto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
        case "sprzedWCenZakNetto":
        case "sprzedWCenZakNetto_2":
            return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
        case "sprzedWCenZakBrutto":
        case "sprzedWCenZakBrutto_2":
            return "sum(" + mainAlias + ".sprzedWCenZakBrutto)";
        case "sprzedazNetto":
        case "sprzedazNetto_2":
            return "sum(" + mainAlias + ".sprzedNetto)";
        case "sprzedazPodatek":
        case "sprzedazPodatek_2":
            return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedNetto))";
        case "sprzedazBrutto":
        case "sprzedazBrutto_2":
            return "sum(" + mainAlias + ".sprzedBrutto)";
        case "sprzedazIlosc":
        case "sprzedazIlosc_2":
            return "sum(" + mainAlias + ".sprzedIlosc)";
        case "marzaSprzedNetto":
        case "marzaSprzedNetto_2":
            return "(sum(" + mainAlias + ".sprzedNetto) - sum(" + mainAlias + ".sprzedWCenZakNetto))";
        case "marzaSprzedBrutto":
        case "marzaSprzedBrutto_2":
            return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedWCenZakBrutto))";
        case "rabatNetto":
        case "rabatNetto_2":
            return "sum(" + mainAlias + ".rabatNetto)";
        case "rabatPodatek":
        case "rabatPodatek_2":
            return "(sum(" + mainAlias + ".rabatBrutto) - sum(" + mainAlias + ".rabatNetto))";
        case "rabatBrutto":
        case "rabatBrutto_2":
            return "sum(" + mainAlias + ".rabatBrutto)";
        case "marzaProcOdStuNetto":
        case "marzaProcOdStuNetto_2":
            return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakNetto),0))";
        case "marzaProcOdStuBrutto":
        case "marzaProcOdStuBrutto_2":
            return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakBrutto),0))";
        case "marzaProcWStuNetto":
        case "marzaProcWStuNetto_2":
            return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto) )/ NULLIF(sum(" + mainAlias + ".sprzedNetto),0))";
        case "marzaProcWStuBrutto":
        case "marzaProcWStuBrutto_2":
            return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto) )/ NULLIF(sum(" + mainAlias + ".sprzedBrutto),0))";
        case "stanIlosc":
        case "stanIlosc_2":
            return "sum(" + mainAlias + ".stanIlosc)";
        case "stanWartCZakNetto":
        case "stanWartCZakNetto_2":
            return "sum(" + mainAlias + ".stanZakupNetto)";
        case "stanWartCZakBrutto":
        case "stanWartCZakBrutto_2":
            return "sum(" + mainAlias + ".stanZakupBrutto)";
        case "stanWartCSprzedNetto":
        case "stanWartCSprzedNetto_2":
            return "sum(" + mainAlias + ".stanSprzedNetto)";
        case "stanWartCSprzedBrutto":
        case "stanWartCSprzedBrutto_2":
            return "sum(" + mainAlias + ".stanSprzedBrutto)";
        }
        // Stan measures are never passed here from getLoadDataQuery, which hands over
        // spZakMeasures only.
        return "";
    }
}
