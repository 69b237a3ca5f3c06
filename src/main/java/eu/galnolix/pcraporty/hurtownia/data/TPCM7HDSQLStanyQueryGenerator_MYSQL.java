/*
 * Builds the MySQL script text for one report run over temporary tables. getLoadDataQuery groups
 * rows from mainTableName into tempIds1, with optional purchase and sale parts via tempIds2 and
 * tempIds3, and getLoadZerosDataQuery adds dimension combinations that tempIds1 lacks.
 * getRefreshTableSortQuery rebuilds tempSort as a filtered and ordered list of tempIds1 row
 * numbers, and getLoadItemsSQL and getLoadSummarySQL read pages and totals through it. The filter
 * SQL reads tables that createTempTablesForFiltersIfNeeded creates, so that method has to run on
 * the connection first; getDropTempTables removes them. Shared helpers map dimension ids to
 * tables, aliases and columns, so FROM lists, joins and filters agree that the fact table is
 * aliased "main".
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
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Overrides hooks of the MySQL base generator; most methods read the inherited params,
 * mainTableName, uzId and measure lists, so one instance produces SQL for one parameter set.
 */
public class TPCM7HDSQLStanyQueryGenerator_MYSQL extends THDSQLStanyQueryGenerator_MYSQL{
    /**
     * Picks the table whose alias prefixes a dimension's column. In zeros mode there is no fact
     * table, so lookup tables are returned; otherwise the fact table is used unless the grouping
     * needs another table. Example: dimension 4 with group option 3 gives "Jm" for zeros and
     * "Towar" otherwise, while dimension 1 gives "DWData" for zeros and mainTableName otherwise.
     */
    @Override
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros){
        // Every dimension id in this branch has its own table, so appendLDFrom lists only lookup
        // tables when building the zeros insert.
        if(forZeros){
            switch(dimensionId){
                case 1 : return "DWData";
                case 3 : {
                    switch(groupOption){
                        case 2 : return "KthWartosc";
                        default : return "DWMagazynView";
                    }
                }
                case 4 : {
                    switch(groupOption){
                        case 2 : return "Kategoria";
                        case 3 : return "Jm";
                        default : return "Towar";
                    }
                }
                case 5 : return "DWAsortStructure";
                case 6 : return "DWTypDok";
                case 7 : return "DWKontrahent";
                case 8 : return "Towar";
                // Unlisted ids yield an empty string, which getAliasForTable turns into "main".
                default : return "";
            }
        }else{
            // Ids that no case here matches, such as 1, 6 and 7, fall through to the fact table at
            // the end.
            switch(dimensionId){
                case 3 : {
                    switch(groupOption){
                        case 2 : return "KthWartosc"; 
                        // A store grouped by option 1 reads SklepId straight from the fact table.
                        default : return mainTableName;
                    }
                }
                case 4 : {
                    switch(groupOption){
                        case 2 :
                        case 3 :
                        // Options 2 to 4 return Towar, and getFieldNameForDimension maps them to
                        // katId, jmId and TypTowaru on that table.
                        case 4 : return "Towar";
                        default : return mainTableName;
                    }
                }
                case 5 : return "DWAsortStructure";
                case 8 : return "Towar";
            }
        }
        // Reached only by the non-zeros branch.
        return mainTableName;
    }    
    
    /**
     * Writes the join conditions that link every table in tablesUsed except mainTable to the row
     * aliased "main", joined by AND and in the insertion order of tablesUsed. Example for sqlPart
     * 1 with tablesUsed {mainTable, Towar, DWAsortStructure}: " main.TowId = tw.TowId AND tw.AsId
     * = ast.AsId".
     */
    @Override
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart){
        boolean firstCondition = true;
        for(String tableName : tablesUsed){
            if(tableName.equals(mainTable))
                continue;
            if(!firstCondition)
                query.append(" AND");
            else{
               firstCondition = false;
            }
            
            // In part 1 the assortment tables join through tw.AsId rather than main; appendLDFrom
            // puts Towar into the FROM list ahead of DWAsortStructure for dimension 5 in part 1,
            // so the tw alias exists there.
            if(sqlPart == 1 &&
                    (tableName.equals("DWAsortStructure") || tableName.equals("Asort"))){
                query.append(" ").append(getAliasForTable("Towar")).append(".");
            }else{
                query.append(" ").append("main").append(".");
            }

            if(tableName.equals("DWAsortStructure"))
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            else if(tableName.equals("DWData"))
                query.append("DataId = ").append(getAliasForTable(tableName)).append(".DataId");
            else if(tableName.equals("Towar"))
                query.append("TowId = ").append(getAliasForTable(tableName)).append(".TowId");
            else if(tableName.equals("DWMagazynView"))
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".MagId");
            else if(tableName.equals("Asort"))
                query.append("AsId = ").append(getAliasForTable(tableName)).append(".AsId");
            else if(tableName.equals("KthWartosc"))
                query.append("SklepId = ").append(getAliasForTable(tableName)).append(".KontrId and ").append(getAliasForTable(tableName)).append(".KPWId in (select KPWId from KthParWartosc where KthParId = ").append(grupowanieSklepow).append(")");
            
        }
        // With no table besides mainTable this writes a condition that always holds, so the WHERE
        // clause is never empty and the " AND ..." filters that follow have a left operand.
        if(firstCondition){
            query.append(" ").append("main").append(".TowId = ").append("main").append(".TowId ");
        }
        query.append("\n");
    }
    
    /**
     * Handles the three "_Aktywny" filters as IN subqueries and returns true once a condition is
     * written, so appendLDDimensionFilters skips its generic operator and value handling. The
     * first value must be a Short: 1 gives "Aktywny <> 0" and any other number gives "Aktywny =
     * 0". An empty value list or another value type throws inside the try and makes the method
     * return false.
     */
    @Override
    protected boolean isActiveFilterAppendConditionToQuery(IHDFilter filter, TStringBuilder query, boolean forZeros){
        String condition = "";
        Collection<Object> values = filter.getValues();
        if(values.size()<0)
            return false;
        switch(filter.getPropertyId()){
            // Stores are filtered through DWMagazynView by matching MagId.
            case "Sklep_Aktywny" : {
                try{
                    condition = ((short)values.toArray()[0])==1 ? "<>" : "=";                
                }catch(Exception ex){
                    ex.printStackTrace();
                    return false;
                }
                // In zeros mode the store id comes from the sk alias of DWMagazynView, because no
                // fact row exists there; otherwise it comes from main.SklepId.
                if(forZeros){
                    query.append(" ").append(getAliasForTable("DWMagazynView"));
                    query.append(".MagId in (select M.magId from ");
                    query.append("DWMagazynView").append(" M ");
                    query.append("where M.Aktywny ").append(condition).append(" 0) \n");
                }else{
                    query.append(" ").append("main");
                    query.append(".SklepId in (select M.magId from ");
                    query.append("DWMagazynView").append(" M ");
                    query.append("where M.Aktywny ").append(condition).append(" 0) \n");
                }
                return true;
            }
            case "Towar_Aktywny" : {
                try{
                    condition = ((short)values.toArray()[0])==1 ? "<>" : "=";                
                }catch(Exception ex){
                    return false;
                }
                // The product id comes from the tw alias in zeros mode and from main otherwise,
                // the same split as for stores.
                if(forZeros){
                    query.append(" ").append(getAliasForTable("Towar"));
                }else{
                    query.append(" ").append("main");
                }
                query.append(".TowId in (select T.TowId from ").append("Towar").append(" T ");
                query.append("where T.Aktywny ").append(condition).append(" 0) \n");
                
                return true;
            }
            // Tests the Aktywny flag of the Kontrahent row named by the product's Producent
            // column, so the filter keeps products by the state of their producer.
            case "Producent_Aktywny" : {
                try{
                    condition = ((short)values.toArray()[0])==1 ? "<>" : "=";                
                }catch(Exception ex){
                    return false;
                }
                if(forZeros){
                    query.append(" ").append(getAliasForTable("Towar"));
                }else{
                    query.append(" ").append("main");
                }
                query.append(".TowId in (select T.TowId from ").append("Towar").append(" T, ");
                query.append("Kontrahent").append(" K ");
                query.append("where K.KontrId = T.Producent and K.Aktywny ").append(condition).append(" 0) \n");
                
                return true;
            }
        }
        // Any other property id returns false, so the caller writes the generic condition.
        return false;
    }
    
    /**
     * Fixed aliases used by appendLDFrom, appendLDJoins and the filters; Sklep and DWMagazynView
     * share "sk". Every other name, including mainTableName, "main" and the empty string, maps to
     * "main", which is the alias appendLDFrom gives the fact table.
     */
    protected static String getAliasForTable(String tableName){
        if(tableName.equals("DWAsortStructure"))
            return "ast";
        else if(tableName.equals("DWData"))
            return "dt";
        else if(tableName.equals("Towar"))
            return "tw";
        else if(tableName.equals("DWKontrahent"))
            return "kt";
        else if(tableName.equals("Sklep"))
            return "sk";  
        else if(tableName.equals("DWMagazynView"))
            return "sk";  
        else if(tableName.equals("Jm"))
            return "jm";  
        else if(tableName.equals("Asort"))
            return "as";  
        else if(tableName.equals("KthWartosc"))
            return "ktWrt";  
        else if(tableName.equals("DWTypDok"))
            return "td";  
        else if(tableName.equals("Kategoria"))
            return "kat";  
        else
            return "main";         
    }
    
    /**
     * Numbers and booleans are written through toString without quotes; anything else is quoted,
     * with backslashes and single quotes doubled. Example: O'Neil becomes 'O''Neil' and 12 stays
     * 12. A null value throws a NullPointerException from toString.
     */
    private static String toSqlLiteral(Object val){
        if(val instanceof Number || val instanceof Boolean)
            return val.toString();
        return "'" + val.toString().replace("\\", "\\\\").replace("'", "''") + "'";
    }
    
    /**
     * Fills three builders for getLoadItemsSQL. query receives select columns, each starting with
     * ", "; joinQuery receives clauses placed after the FROM join; andQuery receives WHERE
     * conditions, each starting with " and ". mainAlias is the alias of the tempIds1 row ("t1"
     * there).
     */
    protected void appendFieldsAndJoinsForDimensionDescription(
            LinkedList<IHDDimensionParam> dimParams, 
            String mainAlias, 
            TStringBuilder query,
            TStringBuilder joinQuery,
            TStringBuilder andQuery){
        // A LinkedHashSet, so columns within each group follow the order in which the property
        // checks below add them.
        Set<String> properties = new LinkedHashSet<String>();
        Set<String> allDescProps = new HashSet<String>();
        
        // Set once Towar has been added as tw, so later product lookups reuse it instead of their
        // own subqueries.
        boolean wasJoinTw = false;
        
        // Gathers every dimension's group property together with its description properties into
        // one set; a property asked for by several dimensions is emitted once.
        for(IHDDimensionParam dim : dimParams){
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for(String descProp : props){
                if(!allDescProps.contains(descProp))
                    allDescProps.add(descProp);
            }
        }
               
        // Values kept in the temp row are read directly. Example: "Data_Dzien" with alias t1 gives
        // ", t1.DataId as Data_Dzien".
        if(allDescProps.contains("Data_Dzien"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true)); 

        if(allDescProps.contains("Data_Rok"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Rok", mainAlias, true)); 

        if(allDescProps.contains("Data_Kwartal"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true)); 

        if(allDescProps.contains("Data_Miesiac"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true)); 

        if(allDescProps.contains("Data_Tydzien"))
            query.append(", ").append(getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true)); 
        
        if(allDescProps.contains("Sklep_SklepId"))
            query.append(", ").append(getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true)); 
        
        if(allDescProps.contains("Kategoria_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true));        
        
        if(allDescProps.contains("JM_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("JM_Id", mainAlias, true));   
        
        if(allDescProps.contains("TypDok_Id"))
            query.append(", ").append(getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true));  
        
        // Names come from a correlated subquery with LIMIT 1, so each returns at most one value
        // per row. The null alias and false flag give a bare column such as "Nazwa".
        if(allDescProps.contains("Kategoria_Nazwa")){
            query.append(", (select ").append(getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false)) ;
            query.append(" from ").append("Kategoria").append(" where KatId = ").append(mainAlias);
            query.append(".KatId LIMIT 1)  as ").append("Kategoria_Nazwa");   
        }
            
        if(allDescProps.contains("JM_Nazwa")){
            query.append(", (select ").append(getFieldNameForDimensionProperty("JM_Nazwa", null, false)) ;
            query.append(" from ").append("Jm").append(" where JmId = ").append(mainAlias);
            query.append(".JmId LIMIT 1) as ").append("JM_Nazwa");   
        }
        
        if(allDescProps.contains("TypDok_Nazwa")){
            query.append(", (select ").append(getFieldNameForDimensionProperty("TypDok_Nazwa", null, false)) ;
            query.append(" from ").append("DWTypDok").append(" where TypDokId = ").append(mainAlias);
            query.append(".TypDokId LIMIT 1) as ").append("TypDok_Nazwa");   
        }
        
        // Only the deepest requested assortment level is looked up, because all levels from 1 down
        // to it are emitted. Example: L3_Id alone gives L1_Id, L2_Id and L3_Id columns.
        int maxLId = -1;
        if(allDescProps.contains("L10_Id"))
            maxLId = 10;
        else if(allDescProps.contains("L9_Id"))
            maxLId = 9;
        else if(allDescProps.contains("L8_Id"))
            maxLId = 8;
        else if(allDescProps.contains("L7_Id"))
            maxLId = 7;
        else if(allDescProps.contains("L6_Id"))
            maxLId = 6;
        else if(allDescProps.contains("L5_Id"))
            maxLId = 5;
        else if(allDescProps.contains("L4_Id"))
            maxLId = 4;
        else if(allDescProps.contains("L3_Id"))
            maxLId = 3;
        else if(allDescProps.contains("L2_Id"))
            maxLId = 2;
        else if(allDescProps.contains("L1_Id"))
            maxLId = 1;
        
        if(maxLId>0){
            for(int i=1; i<=maxLId; i++)
                query.append(", ").append(mainAlias).append(".L").append(i).append(" as L").append(i).append("_Id");
        }
        
        maxLId = -1;
        // Each level name is looked up separately in Asort by the id held in that level's column,
        // for example t1.L4 for L4_Nazwa.
        if(allDescProps.contains("L10_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L10_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L10").append(" LIMIT 1) as ").append("L10_Nazwa");
        if(allDescProps.contains("L9_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L9_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L9").append(" LIMIT 1) as ").append("L9_Nazwa");
        if(allDescProps.contains("L8_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L8_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L8").append(" LIMIT 1) as ").append("L8_Nazwa");
        if(allDescProps.contains("L7_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L7_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L7").append(" LIMIT 1) as ").append("L7_Nazwa");
        if(allDescProps.contains("L6_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L6_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L6").append(" LIMIT 1) as ").append("L6_Nazwa");
        if(allDescProps.contains("L5_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L5_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L5").append(" LIMIT 1) as ").append("L5_Nazwa");
        if(allDescProps.contains("L4_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L4_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L4").append(" LIMIT 1) as ").append("L4_Nazwa");
        if(allDescProps.contains("L3_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L3_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L3").append(" LIMIT 1) as ").append("L3_Nazwa");
        if(allDescProps.contains("L2_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L2_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L2").append(" LIMIT 1) as ").append("L2_Nazwa");
        if(allDescProps.contains("L1_Nazwa"))
            query.append(", (select ").append(getFieldNameForDimensionProperty("L1_Nazwa", null, false)).append(" from ").append("Asort").append(" where AsId = ").append(mainAlias).append(".L1").append(" LIMIT 1) as ").append("L1_Nazwa");
        
        // Store attributes are read from DWMagazynView by the row's SklepId, one subquery per
        // attribute.
        if(allDescProps.contains("Sklep_Numer"))
            query.append(", (select Numer from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Numer");
        if(allDescProps.contains("Sklep_OkrZamkniety"))
            query.append(", (select OkrZamkniety from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_OkrZamkniety");
        
        // Takes the text of the store's group value for the grouping in grupowanieSklepow,
        // matching KontrId to SklepId and filtering the value ids through KthParWartosc.
        if(allDescProps.contains("Grupa_Nazwa")){
            query.append(", (select W.Tekst from ").append("KthWartosc");
            query.append(" W, ").append("KthParWartosc");
            query.append(" P where W.KontrId = ").append(mainAlias).append(".SklepId and ");
            query.append(" W.KPWId = P.KPWId and P.KthParId = ");
            query.append(grupowanieSklepow).append(" LIMIT 1) as ").append("Grupa_Nazwa");
        }
        
        if(allDescProps.contains("Sklep_Nazwa"))
            query.append(", (select Nazwa from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Nazwa");        
        if(allDescProps.contains("Sklep_Miasto"))
            query.append(", (select Miasto from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Miasto");        
        if(allDescProps.contains("Sklep_Ulica"))
            query.append(", (select Ulica from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Ulica");        
        if(allDescProps.contains("Sklep_Skrot"))
            query.append(", (select Skrot from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Skrot");        
        if(allDescProps.contains("Sklep_Nip"))
            query.append(", (select NIP from ").append("DWMagazynView").append(" where MagId = ").append(mainAlias).append(".SklepId LIMIT 1) as ").append("Sklep_Nip");
        
        //Opis kontrahenta    
        properties.clear();
        if(allDescProps.contains("Kontr_NIP"))
            properties.add("Kontr_NIP");
        if(allDescProps.contains("Kontr_Miasto"))
            properties.add("Kontr_Miasto");        
        if(allDescProps.contains("Kontr_Ulica"))
            properties.add("Kontr_Ulica");        
        if(allDescProps.contains("Kontr_Nazwa"))
            properties.add("Kontr_Nazwa");        
        if(allDescProps.contains("Kontr_Id"))
            properties.add("Kontr_Id");        
        if(allDescProps.contains("Kontr_Skrot"))
            properties.add("Kontr_Skrot");          

        // One contractor attribute uses a correlated subquery. Two or more use a single left outer
        // join aliased ktr, so DWKontrahent is joined once per row and rows without a contractor
        // stay in the result with null columns.
        if(properties.size() == 1){
            String propId = properties.iterator().next();
            query.append(", (select ").append(getFieldNameForDimensionProperty(propId, null, false));
                query.append(" from ").append("DWKontrahent").append(" where KontrId = ");
                    query.append(mainAlias).append(".KontrId LIMIT 1) as ").append(propId);
            
        }else if(properties.size()>1){
            for(String propId: properties){
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ").append(mainAlias).append(".KontrId");
        }
        
        //Opis producenta
        properties.clear();
        if(allDescProps.contains("Producent_NIP"))
            properties.add("Producent_NIP");
        if(allDescProps.contains("Producent_Miasto"))
            properties.add("Producent_Miasto");
        if(allDescProps.contains("Producent_Ulica"))
            properties.add("Producent_Ulica");        
        if(allDescProps.contains("Producent_Nazwa"))
            properties.add("Producent_Nazwa");        
        if(allDescProps.contains("Producent_Id"))
            properties.add("Producent_Id");        
        if(allDescProps.contains("Producent_Skrot"))
            properties.add("Producent_Skrot");        
        
        // Same choice for the producer, keyed by the row's Producent column. Example:
        // Producent_NIP and Producent_Nazwa give ", prod.NIP as Producent_NIP, prod.Nazwa as
        // Producent_Nazwa" plus " left outer join DWKontrahent prod on prod.KontrId =
        // t1.Producent".
        if(properties.size() == 1){
            String propId = properties.iterator().next();
            query.append(", (select ").append(getFieldNameForDimensionProperty(propId, null, false));
                query.append(" from ").append("DWKontrahent").append(" where KontrId = ");
                    query.append(mainAlias).append(".Producent LIMIT 1) as ").append(propId);
            
        }else if(properties.size()>1){
            for(String propId: properties){
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ").append(mainAlias).append(".Producent");
        }
        
        //Opis towaru
        properties.clear();
        if(allDescProps.contains("Towar_Nazwa"))
            properties.add("Towar_Nazwa");
        if(allDescProps.contains("Towar_Skrot"))
            properties.add("Towar_Skrot");  
        if(allDescProps.contains("Towar_CKU"))
            properties.add("Towar_CKU");  
        if(allDescProps.contains("Towar_Kod"))
            properties.add("Towar_Kod");  
        if(allDescProps.contains("Towar_Indeks1"))
            properties.add("Towar_Indeks1");  
        if(allDescProps.contains("Towar_Id"))
            properties.add("Towar_Id");  
        if(allDescProps.contains("Towar_IdProducenta"))
            properties.add("Towar_IdProducenta");  
        if(allDescProps.contains("Towar_IdAsort"))
            properties.add("Towar_IdAsort");  
        if(allDescProps.contains("Towar_IdKat"))
            properties.add("Towar_IdKat");  
        if(allDescProps.contains("Towar_Stawka"))
            properties.add("Towar_Stawka"); 
        if(allDescProps.contains("Towar_Typ"))
            properties.add("Towar_Typ");
        
        // With several product attributes, Towar is added as a comma join aliased tw, and its link
        // condition goes into andQuery rather than an ON clause. Rows whose TowId has no Towar row
        // are therefore dropped from the page.
        if(properties.size() == 1){
            String propId = properties.iterator().next();
            query.append(", (select ").append(getFieldNameForDimensionProperty(propId, null, false));
                query.append(" from ").append("Towar").append(" where TowId = ");
                    query.append(mainAlias).append(".TowId LIMIT 1) as ").append(propId);
            
        }else if(properties.size()>1){
            for(String propId: properties){
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw", true));
            }
            joinQuery.append(", ").append("Towar").append(" tw");
            andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");
            wasJoinTw = true;
        }
        
        //Opis odobnie producenta
        properties.clear();
        // These attributes reach the producer through the product's Producent column instead of
        // the row's own Producent column.
        if(allDescProps.contains("Towar_SkrotProd"))
            properties.add("Towar_SkrotProd");
        if(allDescProps.contains("Towar_NIPProd"))
            properties.add("Towar_NIPProd");
        if(allDescProps.contains("Towar_MiastoProd"))
            properties.add("Towar_MiastoProd");
        if(allDescProps.contains("Towar_UlicaProd"))
            properties.add("Towar_UlicaProd");        
        if(allDescProps.contains("Towar_NazwaProd"))
            properties.add("Towar_NazwaProd");        
        
        // The single-attribute form joins DWKontrahent K with Towar T inside the subquery, so the
        // alias "K" prefixes the column.
        if(properties.size() == 1){
            String propId = properties.iterator().next();
            query.append(", (select ").append(getFieldNameForDimensionProperty(propId, "K", false));
                query.append(" from ").append("DWKontrahent").append(" K, ").append("Towar");
                query.append(" T where K.KontrId = T.Producent and T.TowId = ");
                query.append(mainAlias).append(".TowId LIMIT 1) as ").append(propId);
            
        }else if(properties.size()>1){
            for(String propId: properties){
                query.append(", ").append(getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // Reuses tw when the product block already joined it, since a second "Towar tw" would
            // repeat the alias and fail.
            if(!wasJoinTw){
                joinQuery.append(", ").append("Towar").append(" tw");
                andQuery.append(" and tw.TowId = ").append(mainAlias).append(".TowId");      
                wasJoinTw = true;
            }
            // The producer join refers to tw.Producent, so it has to come after tw appears in
            // joinQuery.
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");      
        }
        
        // Uses tw.JmId when tw is joined; otherwise the subquery joins Towar T on its own, and the
        // column is prefixed with the table name JM.
        if(allDescProps.contains("Towar_JM")){
            if(wasJoinTw)
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_JM", null, false)).append(" from ").append("JM").append(" where JmId = tw.JmId LIMIT 1) as ").append("Towar_JM");
            else
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_JM","JM", false)).append(" from ").append("JM").append(", ").append("Towar").append(" T where JM.JmId = T.JmId and T.TowId = ").append(mainAlias).append(".TowId LIMIT 1) as ").append("Towar_JM");
        }
        // Same pattern for the category name, through tw.KatId or a Towar subquery.
        if(allDescProps.contains("Towar_NazwaKat")){
            if(wasJoinTw)
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_NazwaKat", null, false)).append(" from ").append("Kategoria").append(" where KatId = tw.KatId LIMIT 1) as ").append("Towar_NazwaKat");
            else
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_NazwaKat","Kategoria", false)).append(" from ").append("Kategoria").append(", ").append("Towar").append(" T where Kategoria.KatId = T.KatId and T.TowId = ").append(mainAlias).append(".TowId LIMIT 1) as ").append("Towar_NazwaKat");
        }
        // Same pattern for the assortment name, through tw.AsId or a Towar subquery.
        if(allDescProps.contains("Towar_NazwaAsort")){
            if(wasJoinTw)
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false)).append(" from ").append("Asort").append(" where AsId = tw.AsId LIMIT 1) as ").append("Towar_NazwaAsort");
            else
                query.append(", (select ").append(getFieldNameForDimensionProperty("Towar_NazwaAsort","Asort", false)).append(" from ").append("Asort").append(", ").append("Towar").append(" T where Asort.AsId = T.AsId and T.TowId = ").append(mainAlias).append(".TowId LIMIT 1) as ").append("Towar_NazwaAsort");
        }
        // Takes one supplier name for the product; with several Dostawca rows and no ORDER BY,
        // which one MySQL returns is not fixed.
        if(allDescProps.contains("Towar_Dostawca"))
            query.append(", (select K.Nazwa from ").append("DWKontrahent").append(" K, ").append("Dostawca").append(" D where K.KontrId = D.KontrId and D.TowId = ").append(mainAlias).append(".TowId LIMIT 1) as ").append("Towar_Dostawca");
    }
    
    /**
     * For IN and NOT_IN dimension filters with more than 256 values, creates that dimension's temp
     * table with an Id primary key and inserts each value. appendLDDimensionFilters then writes
     * "select Id from <table>" under the same threshold, so the two limits must stay equal: 257
     * values use a table and 256 are listed inline. A repeated value breaks the primary key, and
     * the SQLException propagates. With uzId set, it also fills tempAsId and tempSklepId for the
     * access restriction.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        boolean isAsortTmpTable = false;
        boolean isSklepTmpTable = false;
        
        Statement stmt = null;
        PreparedStatement pstmt = null;
        // Other operators never use a temp table.
        for(IHDFilter filter : dimFilters){
            if(!(filter.getOperator().equals(TJPQLFilterOperator.IN) || 
                   filter.getOperator().equals(TJPQLFilterOperator.NOT_IN)))
                continue;
            
            Collection<Object> values = filter.getValues();
            if(values.size()>256){
                // The table name comes from the filter's dimension; an empty or null name creates
                // nothing.
                String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
                if(tableName != null && !tableName.equals("")){
                    stmt = connection.createStatement();
                    try{
                        stmt.executeUpdate("create table "+tableName+" (Id numeric(9,0) NOT NULL, PRIMARY KEY (Id ASC))");
                        String insertString = "insert into "+tableName+" values (?)";
                        // Values are inserted one row at a time through a prepared statement, so
                        // each value is sent as a parameter rather than as SQL text.
                        pstmt = connection.prepareStatement(insertString);
                        try{
                            for(Object val : values){
                                // Values are bound as strings via toString and converted by MySQL
                                // into the numeric Id column.
                                pstmt.setString(1, val.toString());
                                pstmt.executeUpdate();
                            }
                            // Only IN filters on dimensions 5 and 3 set these flags; those are the
                            // cases where appendLDDimensionFilters drops the access restriction
                            // and so never reads tempAsId or tempSklepId.
                            if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && filter.getOperator().equals(TJPQLFilterOperator.IN))
                                isAsortTmpTable = true;
                            if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && filter.getOperator().equals(TJPQLFilterOperator.IN))
                                isSklepTmpTable = true;
                        }finally{
                            if(pstmt != null)
                                pstmt.close();
                        }
                    }finally{
                        if(stmt != null)
                            stmt.close();
                    }
                }
            }
        }
        // Tworzenie tabel na Asort i tabel na sklepy
        if(uzId != null && !(isAsortTmpTable && isSklepTmpTable)){
            // Runs when uzId is set and at least one of the restriction tables is still needed.
            stmt = connection.createStatement();
            try{
                if(!isAsortTmpTable){
                    stmt.executeUpdate("CREATE TABLE "+"tempAsId"+" (AsId numeric(9 , 0)); ");
                    // tempAsId holds the AsId values from CennikUprAsort with Typ above 0 for user
                    // uzId, whose value is concatenated into the statement text.
                    stmt.executeUpdate("INSERT into "+"tempAsId"+" select AsId from CennikUprAsort where Typ > 0 and Uzid = " + uzId);
                }
                if(!isSklepTmpTable){
                    stmt.executeUpdate("CREATE TABLE "+"tempSklepId"+" (SklepId numeric(9 , 0)); ");
                    // tempSklepId receives every MagId in DWMagazynView, renamed to SklepId, which
                    // is the column the filters select from.
                    stmt.executeUpdate("INSERT INTO "+"tempSklepId"+" select MagId as SklepId from "+"DWMagazynView");
                }
            }finally{
                if(stmt != null)
                    stmt.close();
            }
        }
    }

    
    /**
     * No extra query exists for any period in this generator.
     */
    @Override
    public String getAdditionalQuery(int period){
        return null;
    }
    
    /**
     * Writes the FROM list as comma-separated "table as alias" items and records each table in
     * tablesUsed, which appendLDJoins and appendLDDimensionFilters read afterwards. Outside zeros
     * mode the fact table comes first as "main". Each table appears at most once, added first for
     * dimensions and then for filter properties.
     */
    @Override
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, String mainTable, int sqlPart, boolean forZeros){
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDFilter> dimFilters = params.getDimensionFilters();
        
        boolean firstTable = true;
        query.append(" FROM ");
        // Zeros mode has no fact table: the FROM list holds only lookup tables, and the first of
        // them opens the list without a comma.
        if(!forZeros){
            query.append(mainTable).append(" as ").append("main");
            firstTable = false;
            tablesUsed.add(mainTable);
        }
        
        for(IHDDimensionParam dim : dimensions){
            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
            // In parts 2 to 4 the fact table is DWSprzedazZakup, so a dimension mapped to
            // mainTableName is skipped and its columns are read from main; in part 1 the check on
            // tablesUsed does the skipping instead.
            if((sqlPart == 1 || !tableName.equals(mainTableName)) &&
                   !tablesUsed.contains(tableName)){
                // In part 1 dimension 5 also needs Towar ahead of DWAsortStructure, because
                // appendLDJoins links ast through tw.
                if((sqlPart == 1) && (dim.getDimensionId() == 5) && !forZeros && !tablesUsed.contains("Towar")){
                    if(!firstTable)
                        query.append(", ");
                    firstTable = false;
                    query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                    tablesUsed.add("Towar");
                }
                if(!firstTable)
                    query.append(", ");
                firstTable = false;
                query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                tablesUsed.add(tableName);
            }
        }
        // Filter tables are added only outside zeros mode; there appendLDDimensionFilters keeps
        // only filters on dimensions that are grouped, and their tables already came from the loop
        // above.
        if(!forZeros){
            for(IHDFilter dimF : dimFilters){
                String tableName = getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), 
                    getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()),
                    forZeros);
                if((sqlPart == 1 || !tableName.equals(mainTableName)) &&
                        !tablesUsed.contains(tableName)){
                    if(sqlPart == 1 && (!forZeros) && (getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()) == 5) && !tablesUsed.contains("Towar")){
                        if(!firstTable)
                            query.append(", ");
                        firstTable = false;
                        query.append("Towar").append(" as ").append(getAliasForTable("Towar"));
                        tablesUsed.add("Towar");
                    }
                    if(!firstTable)
                        query.append(", ");
                    firstTable = false;
                    query.append(tableName).append(" as ").append(getAliasForTable(tableName));
                    tablesUsed.add(tableName);    
                }
            }
        }
        query.append("\n");
    }
    
    /**
     * Inserts into tempIds1 every dimension combination from the lookup tables that tempIds1 does
     * not hold yet, so grouped rows without data can be shown. Numbering continues after the
     * current maximum RowNumber: with a maximum of 41 the new rows get 42, 43 and so on, and an
     * empty table gives -1, so numbering starts at 0.
     */
    @Override
    public String getLoadZerosDataQuery(int period){
        TStringBuilder query = new TStringBuilder();
        final Set<String> tablesUsed = new LinkedHashSet<String>();
        query.append("INSERT INTO ").append("tempIds1").append(" (RowNumber, \n");
        // The dimension helper is called twice with different flags: once for the INSERT column
        // list inside the parentheses and once for the SELECT expressions.
        appendLDSelectValuesDimensions(query, true, true, false);
        query.append(") \n");
        query.append(" select (ROW_NUMBER() over (order by ").append(getFirstOrderByFromDimension(true)).append(") + " +
                "coalesce((select max(RowNumber) from " + "tempIds1" + "), -1)), ");
        appendLDSelectValuesDimensions(query, true, false, true);
        
        appendLDFrom(query, tablesUsed, params.getMainTableName(), 1, true);
        // NOT EXISTS compares tempIds1's columns to the lookup aliases through appendLZJoins, so
        // existing combinations are not inserted again.
        query.append("where not exists (select * from ").append("tempIds1").append(" where ");
        appendLZJoins(query, period);
        query.append(")\n");
               
        // Filters in zeros mode follow the NOT EXISTS condition, each starting with " AND ".
        appendLDDimensionFilters(query, true, tablesUsed, 1);
        appendLDGroupBy(query, true);
        return query.toString();
    }
    
    /**
     * Appends " AND <condition>" for each dimension filter that applies to this sqlPart, then the
     * access restriction based on uzId. TypDok_Id is never written, TypDokSprzed_Id only in parts
     * 2 and 4, TypDokZakup_Id only in part 3, and in zeros mode only filters on grouped dimensions
     * are written.
     */
    @Override
    protected void appendLDDimensionFilters(TStringBuilder query, boolean forZeros, Set<String> tablesUsed, int sqlPart){
        Collection<IHDFilter> dFilters = params.getDimensionFilters();
        Collection<Object> values = null; 
        boolean isFilterAsortWithIds = false;
        boolean isFilterSklepWithIds = false;
        
        for(IHDFilter filter : dFilters){
            switch(filter.getPropertyId()){
                case "TypDok_Id" :
                    continue;
                // In part 1 only the LESS, LESS_OR_EQUAL and EQUAL date filters are kept; the
                // lower bound is used later inside the subquery that picks a single snapshot date.
                case "Data_Dzien" :
                    //Rozbity warunek Data < date2 and Data > date1 na osobne podzapytania
                    if(sqlPart == 1 && "Data_Dzien".equals(filter.getPropertyId()) &&
                            !(filter.getOperator().equals(TJPQLFilterOperator.LESS) ||
                             filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) ||
                             filter.getOperator().equals(TJPQLFilterOperator.EQUAL)))
                        continue;
                    break;
                case "TypDokSprzed_Id" :
                    //Typ dokumentu sprzedazy
                    if(sqlPart != 2 && sqlPart != 4)
                        continue;
                    break;
                case "TypDokZakup_Id" :
                    //Typ dokumentu zakupu
                    if(sqlPart != 3)
                        continue;
                    break;
            }
            
            // In zeros mode a filter on a dimension that is not grouped has no table in the FROM
            // list, so it is skipped.
            if(forZeros && !dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))){
                continue;
            }
            query.append(" AND ");
            // When the helper has written an "_Aktywny" condition, the generic part below is
            // skipped.
            if(isActiveFilterAppendConditionToQuery(filter, query, forZeros))
                continue;
            
            // coalesce turns a null producer or contractor id into 0, so a filter value of 0
            // matches rows without one.
            if(("Producent_Id".equals(filter.getPropertyId())) || 
               ("Towar_IdProducenta".equals(filter.getPropertyId())) ||
               ("Kontr_Id".equals(filter.getPropertyId())))
                query.append(" coalesce(").append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros)).append(", 0) ");
            else
                query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros)).append(" ");
            
            // In part 1 an upper date bound becomes an equality with one date. Example: bounds >=
            // A and <= B give "= (select (DataId) from <mainTableName> where DataId <= B and
            // DataId >= A order by DataId desc LIMIT 1)", the latest stored date in range. Without
            // a lower bound, or when A equals B, the value is written plainly after "=".
            if(sqlPart == 1 && "Data_Dzien".equals(filter.getPropertyId()) && (filter.getOperator().equals(TJPQLFilterOperator.LESS) || 
                    filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL))){
                query.append(TJPQLFilterOperator.EQUAL).append(" ");
                Object valStop = null;

                values = filter.getValues();   
                if(values.size() > 0){
                    valStop = values.iterator().next();
                }

                Object valStart = null;
                // The first GREATER or GREATER_OR_EQUAL date filter supplies the lower bound;
                // later ones are ignored.
                for(IHDFilter startFilter : dFilters){
                    if("Data_Dzien".equals(startFilter.getPropertyId()) && (startFilter.getOperator().equals(TJPQLFilterOperator.GREATER) || 
                            startFilter.getOperator().equals(TJPQLFilterOperator.GREATER_OR_EQUAL))){
                        Collection<Object> startValues = startFilter.getValues();
                        if(startValues.size() > 0)
                            valStart = startValues.iterator().next();
                        break;
                    }
                }

                if(valStop != null && valStart != null && !valStart.equals(valStop)){
                    query.append(" ( ");
                    query.append("select ").append("(");
                    query.append(getFieldNameForDimensionProperty("Data_Dzien", null, false));

                    query.append(") from ").append(mainTableName);
                    query.append(" where ").append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(" ");
                    query.append(TJPQLFilterOperator.LESS_OR_EQUAL);

                    // Date values go through DateUtil.dateInYYYYMMDD and anything else through
                    // toSqlLiteral, for both bounds.
                    if(valStop instanceof Date)
                        query.append(DateUtil.dateInYYYYMMDD((Date)valStop));
                    else
                        query.append(toSqlLiteral(valStop));
                    query.append(" and ").append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(" ");
                    query.append(TJPQLFilterOperator.GREATER_OR_EQUAL);
                    if(valStart instanceof Date)
                        query.append(DateUtil.dateInYYYYMMDD((Date)valStart));
                    else
                        query.append(toSqlLiteral(valStart));

                    query.append(" order by ").append(getFieldNameForDimensionProperty("Data_Dzien", null, false)).append(" desc");
                    query.append(" LIMIT 1) \n");
                    continue;
                }	
            }else
                query.append(filter.getOperator()).append(" ");

            values = filter.getValues();

            // The comparison operators write only the first value, because each loop breaks after
            // one pass.
            switch(filter.getOperator()){
                case EQUAL :
                case NOT_EQUAL :
                case GREATER  :
                case GREATER_OR_EQUAL  :
                case LESS :
                case LESS_OR_EQUAL : {
                    //only the first value is used
                    for(Iterator iterator = values.iterator(); iterator.hasNext();){ 
                        Object val = iterator.next();
                        switch(filter.getPropertyId()){
                        case "Data_Dzien":
                        case "Data_Rok":
                        case "Data_Kwartal":
                        case "Data_Miesiac":
                        case "Data_Tydzien":	
                            // Part 4 replaces a lower date bound with startDatePar instead of the
                            // filter's value.
                            if(sqlPart==4 && (filter.getOperator().equals(TJPQLFilterOperator.GREATER) || 
                               filter.getOperator().equals(TJPQLFilterOperator.GREATER_OR_EQUAL)))
                                query.append(startDatePar);
                            else if(val instanceof Date)
                                query.append(DateUtil.dateInYYYYMMDD((Date)val));
                            else
                                query.append(toSqlLiteral(val));
                        break;    
                        default :
                            query.append(toSqlLiteral(val)).append(" ");
                            break;
                        }
                        break;
                    }
                    break;
                }
                // LIKE quotes its first value with the same escaping as toSqlLiteral, even when
                // the value is a number.
                case LIKE:{
                    //only the first value is used
                    for(Iterator iterator = values.iterator(); iterator.hasNext();){ 
                        Object val = iterator.next();
                        query.append("'").append(val.toString().replace("\\", "\\\\").replace("'", "''")).append("' ");
                        break;
                    }
                    break;
                }
                // More than 256 values read from the temp table made by
                // createTempTablesForFiltersIfNeeded; fewer are listed inline. Example: values 3
                // and "a" give "(3, 'a')".
                case IN :
                case NOT_IN:{
                    query.append("(");
                    if(values.size()>256){
                        query.append("select Id from ").append(getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
                    }else{
                        boolean first = true;
                        for(Object val : values){
                            if(!first){
                                query.append(", ");
                            }
                            query.append(toSqlLiteral(val));
                            first = false;
                        }
                    }
                    query.append(")");
                    break;
                }
            }
            query.append("\n");
            // An EQUAL or IN filter with values on dimension 5, or on dimension 3 with group
            // option 1, already narrows the ids, so the matching access restriction below is left
            // out.
            if((getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5) && 
                   values.size()>0 && (
                   filter.getOperator().equals(TJPQLFilterOperator.IN) || 
                   filter.getOperator().equals(TJPQLFilterOperator.EQUAL)))
                isFilterAsortWithIds = true;
            else if((getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3) && 
                    (getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1) && 
                        values.size()>0 && (
                        filter.getOperator().equals(TJPQLFilterOperator.IN) || 
                        filter.getOperator().equals(TJPQLFilterOperator.EQUAL)))
                isFilterSklepWithIds = true;
        }
        // Dodawanie warunków uzalezniajacych filtr danych tabeli od ograniczenia sklepu mozliwosci uzytkownika
        if((!forZeros || dimensionsContains(5)) && (!isFilterAsortWithIds) && uzId!=null){
            // Limits assortment ids to tempAsId through the alias that exists in this query: ast
            // in zeros mode, tw in part 1 when Towar is listed, main.AsId of DWSprzedazZakup in
            // parts 2 to 4, and otherwise a TowId subquery into Towar.
            query.append(" AND ");
            if(forZeros)
                query.append(getAliasForTable("DWAsortStructure")).append(".AsId in (select AsId from ").append("tempAsId").append(")\n");
            else{
                if((sqlPart==1) && tablesUsed.contains("Towar")){
                    query.append(getAliasForTable("Towar")).append(".AsId in (select AsId from ").append("tempAsId").append(")\n");
                }else if(sqlPart==4 || sqlPart==2 || sqlPart==3){
                    query.append(getAliasForTable("main")).append(".AsId in (select AsId from ").append("tempAsId").append(")\n");
                }else{
                    query.append(getAliasForTable("main")).append(".TowId in (select TowId from ");
                    query.append("Towar").append(" where AsId in (select AsId from ").append("tempAsId").append("))\n");
                }
            }
        }
        if((!forZeros || dimensionsContains(3)) && (!isFilterSklepWithIds) && uzId!=null){
            // Limits store ids to tempSklepId, through the sk alias in zeros mode and main.SklepId
            // otherwise.
            query.append(" AND ");
            if(forZeros)
                query.append(getAliasForTable("DWMagazynView")).append(".MagId in (select SklepId from ").append("tempSklepId").append(")\n");
            else
                query.append("main").append(".SklepId in (select SklepId from ").append("tempSklepId").append(")\n");
        }
    }
    
    /**
     * Linear search of the requested dimensions for the id.
     */
    @Override
    protected boolean dimensionsContains(int dimensionId){
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        for(IHDDimensionParam dim : dimensions){
            if(dim.getDimensionId() == dimensionId){
                return true;
            }                        
        }
        return false;
    }
    
    /**
     * Prefixes the dimension's column list with the alias of its table. moreFieldsWithAlias is
     * passed as true, so every assortment level gets the prefix. Example: dimension 5 with group
     * 3, all fields, zeros mode gives "ast.l1, ast.l2, ast.l3"; dimension 4 with group 2 outside
     * zeros mode gives "tw.katId".
     */
    @Override
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros){
        TStringBuilder ret = new TStringBuilder();
        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
        return ret.toString();
    }
    
    /**
     * Maps a dimension and group option to its column name. Dimension 5 gives "l<groupOption>"
     * when onlyOneField is true and l1 up to that level otherwise, with later levels prefixed by
     * the alias when moreFieldsWithAlias is true. Combinations not listed produce an empty string.
     */
    @Override
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros){
        TStringBuilder ret = new TStringBuilder();
        switch(dimensionId){
            case 1 : 
            case 2 : {
                switch(groupOption){
                    case 1 : ret.append("dataId"); break;
                }
                break;
            }
            case 3 : {
                switch(groupOption){
                    case 1 : ret.append("sklepId"); break;
                    case 2 : ret.append("KPWId"); break;
                }
                break;
            }
            case 4 : {
                switch(groupOption){
                    case 1 : ret.append("towId"); break;
                    case 2 : ret.append("katId"); break;
                    case 3 : ret.append("jmId"); break;
                    case 4 : ret.append("TypTowaru"); break;
                }
                break;
            }
            case 5 : {
                if(onlyOneField){
                    ret.append("l").append(groupOption);
                }else{
                    for(int i=1; i<=groupOption; i++){
                        if(i>1){
                           ret.append(", ");
                           if(moreFieldsWithAlias)
                               ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros))).append(".");
                        }
                        ret.append("l").append(i);
                    }
                }
                break;
            }
            case 6 : ret.append("typDokId"); break;
            case 8 : ret.append("Producent"); break;
        }            
        return ret.toString();
    }
    
    /**
     * Maps a report property id to its column, prefixes the alias unless
     * TObjectUtil.nullOrEmpty(alias) holds, and adds " as <propertyId>" when asked. Unknown ids
     * return null. Several ids share a column such as Nazwa because each is read from a different
     * table. Example: ("Towar_Kod", "tw", true) gives "tw.Kod as Towar_Kod".
     */
    @Override
    protected String getFieldNameForDimensionProperty(String propertyId, String alias, boolean appendAsPropertyId){
        String field = null;
        switch(propertyId){
            case "Data_Dzien" : field = "DataId";break;
            case "Sklep_SklepId" : field = "SklepId"; break;
            case "Sklep_Nazwa" : field = "Nazwa"; break;
            case "Sklep_Miasto" : field = "Miasto"; break;
            case "Sklep_Ulica" : field = "Ulica"; break;
            case "Sklep_Skrot" : field = "Skrot"; break;
            case "Sklep_Nip" : field = "NIP"; break;
            case "Sklep_OkrZamkniety" : field = "OkrZamkniety"; break;
            case "Sklep_Numer" : field = "NrSklepu"; break;
            case "Grupa_Nazwa" : field = "Tekst"; break;
            case "Producent_NIP" :
            case "Towar_NIPProd" : field = "NIP"; break;
            case "Producent_Miasto" : 
            case "Towar_MiastoProd" : field = "Miasto"; break;
            case "Producent_Ulica" : 
            case "Towar_UlicaProd" : field = "Ulica"; break;
            case "Producent_Nazwa" : 
            case "Towar_NazwaProd" : field = "Nazwa"; break;
            case "Towar_IdProducenta" : field = "Producent"; break;
            case "Producent_Id" : field = "KontrId"; break;
            case "Producent_Skrot" : 
            case "Towar_SkrotProd" : field = "Skrot"; break;
            case "Towar_Nazwa" : field = "Nazwa"; break;
            case "Towar_Skrot" : field = "Skrot"; break;
            case "Towar_CKU" : field = "CKU"; break;
            case "Towar_Kod" : field = "Kod"; break;
            case "Towar_Indeks1" : field = "Indeks1"; break;
            case "Towar_Id" : field = "TowId"; break;
            case "Towar_Dostawca" : field = "Nazwa"; break;
            case "Towar_NazwaAsort" : field = "Nazwa"; break;
            case "Towar_IdAsort" : field = "AsId"; break;
            case "Towar_NazwaKat" : field = "Nazwa"; break;
            case "Towar_IdKat" : field = "KatId"; break;
            case "Towar_JM" : field = "Nazwa"; break;
            case "Towar_Stawka" : field = "Stawka"; break;
            case "Towar_Typ" : field = "TypTowaru"; break;
            case "Kategoria_Id" : field = "KatId"; break;
            case "Kategoria_Nazwa" : field = "Nazwa"; break;
            case "JM_Id" : field = "JmId"; break;
            case "JM_Nazwa" : field = "Nazwa"; break;
            case "TypDok_Id" : field = "typDokId"; break;
            case "TypDokSprzed_Id" : field = "typDokId";break;
            case "TypDokZakup_Id" : field = "typDokId";break;
            case "TypDok_Nazwa" : field = "Nazwa"; break;
            case "L1_Id" : field = "L1"; break;
            case "L2_Id" : field = "L2"; break;
            case "L3_Id" : field = "L3"; break;
            case "L4_Id" : field = "L4"; break;
            case "L5_Id" : field = "L5"; break;
            case "L6_Id" : field = "L6"; break;
            case "L7_Id" : field = "L7"; break;
            case "L8_Id" : field = "L8"; break;
            case "L9_Id" : field = "L9"; break;
            case "L10_Id" : field = "L10"; break;
            case "L1_Nazwa" :
            case "L2_Nazwa" :
            case "L3_Nazwa" :
            case "L4_Nazwa" :
            case "L5_Nazwa" :
            case "L6_Nazwa" :
            case "L7_Nazwa" :
            case "L8_Nazwa" :
            case "L9_Nazwa" :
            case "L10_Nazwa" : field = "Nazwa"; break;
        }
        if(field == null)
            return null;
        
        if(!TObjectUtil.nullOrEmpty(alias))
            field = alias + "." + field;
        if(appendAsPropertyId)
            field = field + " as " + propertyId;
        return field;
    }
    
    /**
     * Builds the NOT EXISTS correlation for getLoadZerosDataQuery. Unqualified names resolve to
     * tempIds1 inside the subquery and the right side names the lookup alias. Example: dimensions
     * 4 with group 1 and 5 with group 2 give "towId = tw.towId and l1 = ast.l1 and l2 = ast.l2".
     * Null entries in the dimension list are skipped.
     */
    @Override
    protected void appendLZJoins(TStringBuilder query, int period){
        LinkedList<IHDDimensionParam> dimensions = params.getDimensions();
        boolean first = true;
        for(IHDDimensionParam dim : dimensions){
            if(dim != null){
                if(dim.getDimensionId() == 5){
                    for(int i=1; i<=dim.getGroupOption(); i++){
                        if(!first) 
                            query.append(" and ");
                        query.append("l").append(i).append(" = ").append(getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true))).append(".l").append(i);
                        first = false;
                    }
                }else{
                    if(!first) 
                        query.append(" and ");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ").append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
                    first = false;
                }
            }
        }
        query.append("\n");
    }
    
    /**
     * One script of DROP statements separated by ";\r"; IF EXISTS lets it run whether or not a
     * table was created in this run. It lists only these fixed names.
     */
    @Override
    public String getDropTempTables(){
        TStringBuilder query = new TStringBuilder();
        query.append(" DROP table IF EXISTS ").append("tempSort").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempIds1").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempIds2").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempIds3").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempTowId").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempAsId").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempProdId").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempFiltrAsId").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempFiltrSklepId").append(";\r");
        query.append("\r DROP table IF EXISTS ").append("tempSklepId").append("\r\r");
        return query.toString();
    }
    
    /**
     * Returns one script whose statements are separated by ";\r\n\r\n". Part 1 groups measures
     * from mainTableName into tempIds1, part 3 groups purchase measures from DWSprzedazZakup into
     * tempIds2, and part 2 groups sale measures into tempIds3. An ALTER step is then emitted,
     * followed by updates that copy those measures into tempIds1 and, when czyRotacajPar is set, a
     * part-4 update of sprzedWCenZakNettoPar.
     */
    @Override
    public String getLoadDataQuery(int period){
        final Set<String> tablesUsed = new LinkedHashSet<String>();
        TStringBuilder query = new TStringBuilder();
        query.append(" INSERT INTO ").append("tempIds1").append(" \n");
        
        //First insert into TEMP_TABLE - inserting dimensions fields and measures fields. ALSO NON-ZERO HAVING etc.
        query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ").append(getFirstOrderByFromDimension(false)).append(" asc) -1 RowNumber, \n");
        appendLDSelectValuesDimensions(query, false, false, true);
        appendLDSelectValuesMeasures(query, stanMeasures, 1);
        
        appendLDFrom(query, tablesUsed, mainTableName, 1, false);
        
        //Where
        query.append(" WHERE \n");
        appendLDJoins(query, tablesUsed, mainTableName, 1);
        appendLDDimensionFilters(query, false, tablesUsed, 1);
        appendLDGroupBy(query, false);
        // Rows whose measures are all zero are dropped only when zeros are not shown; otherwise
        // getLoadZerosDataQuery may add more.
        if(!params.areZerosVisible()){
            appendLDHavingNonZeros(query, stanMeasures, 1);
        }    
        query.append(";\r\n\r\n");
        if(zakMeasures.size()>0){
            // Each part builds its own FROM list, so the tables of the previous part are cleared.
            tablesUsed.clear();
            query.append(" INSERT INTO ").append("tempIds2").append(" \n");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, zakMeasures, 3);
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 3, false);
            //Where
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 3);
            appendLDDimensionFilters(query, false, tablesUsed, 3);
            appendLDGroupBy(query, false);
            if(!params.areZerosVisible()){
                appendLDHavingNonZeros(query, zakMeasures, 3);
            }
        }
        query.append(";\r\n\r\n");
        if(spMeasures.size()>0){
            tablesUsed.clear();
            query.append(" INSERT INTO ").append("tempIds3").append(" \n");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            appendLDSelectValuesMeasures(query, spMeasures, 2);
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 2, false);
            //Where
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 2);
            appendLDDimensionFilters(query, false, tablesUsed, 2);
            appendLDGroupBy(query, false);
            if(!params.areZerosVisible()){
                appendLDHavingNonZeros(query, spMeasures, 2);
            }
        }
        query.append(";\r\n\r\n");
        // The ALTER step is written when any later update will need it, before those updates in
        // the script.
        if(zakMeasures.size()>0 || spMeasures.size()>0 || czyRotacajPar){
            appendLDAlterTableForSpZakMeasures(query);
        }
        query.append(";\r\n\r\n");
        if(zakMeasures.size()>0){
            appendLDUpdateTempTable1ForMeasures(query, zakMeasures, 3);
        }        
        query.append(";\r\n\r\n");
        if(spMeasures.size()>0){
            appendLDUpdateTempTable1ForMeasures(query, spMeasures, 2);
        }        
        if(czyRotacajPar){
            query.append(";\r\n\r\n");
            // Sums sprzedWCenZakNetto per dimension combination in a derived table aliased main,
            // using part 4 filters in which a lower date bound is replaced by startDatePar, and
            // writes the sums into tempIds1 aliased st.
            tablesUsed.clear();
            //Update sql. W nim zapytanie wybiera liste rotacji na podstawie sprzedazy
            query.append("update ").append("tempIds1");
            query.append(" as st inner join (");
            query.append("SELECT \n");
            appendLDSelectValuesDimensions(query, false, false, true);
            query.append(", SUM(").append("sprzedWCenZakNetto").append(") as ").append("sprzedWCenZakNettoPar").append(" \r\n");
            appendLDFrom(query, tablesUsed, "DWSprzedazZakup", 4, false);
            //Where
            query.append(" WHERE \n");
            appendLDJoins(query, tablesUsed, "DWSprzedazZakup", 4);
            appendLDDimensionFilters(query, false, tablesUsed, 4);
            appendLDGroupBy(query, false);
            query.append(")\r\n");
            query.append(" as ").append("main").append(" on ");
            
            // Matches st and main on every grouped column, both sides qualified. Example:
            // dimensions 4 with group 1 and 5 with group 2 give "st.towId = main.towId and st.l1 =
            // main.l1 and st.l2 = main.l2".
            boolean first = true;
            for(IHDDimensionParam dim : params.getDimensions()){
                if(dim != null){
                    if(dim.getDimensionId() == 5){
                        for(int i=1; i<=dim.getGroupOption(); i++){
                            if(!first) 
                                query.append(" and ");
                            query.append("st.l").append(i).append(" = ").append("main").append(".l").append(i);
                            first = false;
                        }
                    }else{
                        if(!first) 
                            query.append(" and ");
                        query.append("st.");
                        query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                        query.append(" = ").append("main").append(".");
                        query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                        first = false;
                    }
                }
            }
            query.append(" set st.").append("sprzedWCenZakNettoPar");
            query.append(" = ").append("main").append(".").append("sprzedWCenZakNettoPar").append("\r\n");
        }
        return query.toString();
    }
    
    /**
     * Recreates tempSort and fills it with tempIds1 row numbers that pass the additional filters,
     * in the sorter's order. MySQL assigns AUTO_INCREMENT values to INSERT ... SELECT rows in the
     * ORDER BY order, so ItemNumber becomes the display position that getLoadItemsSQL pages by.
     */
    @Override
    public String getRefreshTableSortQuery(){
        TStringBuilder query = new TStringBuilder();
        Collection<IHDFilter> additionalFilters = params.getAdditionalFilters();
        IHDSorter sorter = params.getSorter();       
            
        query.append(" DROP table IF EXISTS ").append("tempSort").append(" ;\n");
        
        query.append("create table ").append("tempSort").append(" ( \r\n");
        query.append("  ItemNumber int AUTO_INCREMENT,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("   PRIMARY KEY (\r\n");
        query.append("\t  ItemNumber ASC)); \r\n\r\n");
        
        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();
        String valueFragment;
        query.append("insert into ").append("tempSort").append(" (RowNumber1)").append(" select RowNumber from ").append("tempIds1");
        query.append(" t1 ").append("\r\n");
        boolean firstCondition = true;
        boolean firstValue = true;
        // A filter whose property has no ORDER BY fragment adds no condition; the first condition
        // written opens WHERE and later ones are joined with AND.
        for(IHDFilter filter : additionalFilters){
            valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId());
            Collection<Object> values = null;
            if(TObjectUtil.nullOrEmpty(valueFragment))
                continue;
            if(firstCondition){
                query.append(" WHERE ");
                firstCondition = false;
            }else
                query.append(" AND ");
           values = filter.getValues();
           switch (filter.getOperator()) {
                    // These operators take no value, so only the fragment and the operator text
                    // are written.
                    case IS_NOT_NULL :
                    case IS_EMPTY :
                    case IS_NOT_EMPTY  :{
                        query.append(" (").append(valueFragment).append(") ");
                        query.append(filter.getOperator().toString()).append(" ");
                        break;
                    }
                    // EQUAL with several values becomes an OR group. Example: values 1 and 2 give
                    // " ( (frag) <op> 1 OR (frag) <op> 2 )".
                    case EQUAL  :
                        query.append(" (");
                        firstValue = true;
                        for(Object val : values){
                            if(firstValue == false)  query.append(" OR ");
                            firstValue = false;
                        
                            query.append(" (").append(valueFragment).append(") ");
                            query.append(filter.getOperator().toString()).append(" ");
                            query.append(toSqlLiteral(val)).append(" ");
                        }
                        query.append(" )");
                        break;    
                    case NOT_EQUAL :
                    case GREATER  :
                    case GREATER_OR_EQUAL  :
                    case LESS :
                    // These comparisons use only the first value.
                    case LESS_OR_EQUAL : {
                        query.append(" (").append(valueFragment).append(") ");
                        query.append(filter.getOperator().toString()).append(" ");
                        
                        //only the first value is used
                        for(Iterator iterator = values.iterator(); iterator.hasNext();){ 
                            Object val = iterator.next();
                            query.append(toSqlLiteral(val)).append(" ");
                        break;
                        }
                    break;
                    }
                    // Each LIKE value is quoted with the same escaping as toSqlLiteral and joined
                    // with OR.
                    case LIKE:
                        query.append(" (");
                        firstValue = true;
                        for(Object val : values){
                            if(firstValue == false)  query.append(" OR ");
                            firstValue = false;
                        
                            query.append(" (").append(valueFragment).append(") ");
                            query.append(filter.getOperator().toString()).append(" ");
                            query.append("'").append(val.toString().replace("\\", "\\\\").replace("'", "''")).append("' ");
                        }
                        query.append(" )"); 
                        break;
                    // Always an inline list, whatever the number of values; this query has no
                    // temp-table path.
                    case IN :
                    case NOT_IN:
                        query.append(" (").append(valueFragment).append(") ");
                        query.append(filter.getOperator().toString()).append(" ");
                        query.append("(");
                        boolean first = true;
                        for(Object val : values){
                            if(!first){
                                query.append(", ");
                            }
                            query.append(toSqlLiteral(val));
                            first = false;
                        }
                        query.append(")");
                        break;
                    }
                    query.append("\n");
        }
        // Follows the LinkedHashMap order as sort priority, skips properties without a fragment
        // and appends the direction text as given when it is not null.
        if(sort.size() > 0){
            boolean first = true;
            query.append(" order by ");
            for(String propertyId : sort.keySet()){
                String orderBy = getOrderBySQLFragmentForProperty(propertyId);
                String ascDesc = sort.get(propertyId);
                if(!TObjectUtil.nullOrEmpty(orderBy)){
                    if(!first)
                        query.append(", ");
                    query.append(orderBy);
                    if(ascDesc != null)
                        query.append(" ").append(ascDesc);
                    first = false;
                }
            }
        } 
        return query.toString();
    }
    
    /**
     * Reads one page of rows: tempSort left joined to tempIds1 on RowNumber1 = RowNumber, plus the
     * description joins, for ItemNumber greater than startItemIndex in ItemNumber order, limited
     * to rowsPerSelect when that is positive. Example: start 100 and 50 rows give the 50 rows
     * after item 100. startItemIndex is written using its string form.
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect){
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimParams = params.getDimensions();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        // Within this method "main" names the tempSort row and alias names the tempIds1 row; the
        // description helper receives the latter as its mainAlias.
        String alias = "";
        String mainAlias = "main";
        
        alias = "t1";
        
        query.append("select ");
        query.append(" ").append(mainAlias).append(".ItemNumber");        
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);
        // Measure columns come from the two property-to-field maps; fieldUsed adds a field shared
        // by several measures only once, across both maps.
        for(IHDMeasureParam m : measures){
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if(fieldToAdd != null){
                for(String field : fieldToAdd){
                    if(!fieldUsed.contains(field)){
                        fieldUsed.add(field);
                        query.append(", ").append(alias).append(".").append(field);
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if(fieldToAdd != null){
                for(String field : fieldToAdd){
                    if(!fieldUsed.contains(field)){
                        fieldUsed.add(field);
                        query.append(", ").append(alias).append(".").append(field);
                    }
                }
            }
        }
        if(czyRotacajPar)
            query.append(", ").append(alias).append(".").append("sprzedWCenZakNettoPar");
        
        query.append("\n");
        // joinQuery follows the ON clause, so its comma join and outer joins extend this join, and
        // andQuery continues the WHERE below.
        query.append("from ").append("tempSort").append(" ").append(mainAlias).append(" left outer join ").append("tempIds1").append(" t1 on ").append("(").append(mainAlias).append(".RowNumber1 = ").append(alias).append(".RowNumber").append(") ");
        query.append(joinQuery.toString());
        query.append("\n");
        query.append(" where ").append(mainAlias).append(".ItemNumber > ").append(startItemIndex).append(" ").append(andQuery.toString()).append("\n");
        query.append(" order by ").append(mainAlias).append(".ItemNumber");
        // A rowsPerSelect of zero or less gives no LIMIT, so every remaining row is returned.
        if(rowsPerSelect > 0)
            query.append(" LIMIT ").append(rowsPerSelect).append(" ");
        return query.toString();
    }
    
    /**
     * Sums every measure field over all tempSort rows, which are the rows passing the additional
     * filters, with no paging. A comma is placed only before fields after the first. Example:
     * fields a and b give "select  sum(t1.a) as a,  sum(t1.b) as b".
     */
    @Override
    public String getLoadSummarySQL(){
        TStringBuilder query = new TStringBuilder();
        Collection<IHDMeasureParam> measures = params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        String mainAlias = "main";
        
        query.append("select ");
        for(IHDMeasureParam m : measures){
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if(fieldToAdd != null){
                for(String field : fieldToAdd){
                    if(!fieldUsed.contains(field)){
                        if(fieldUsed.size() > 0)
                            query.append(", ");    
                        
                        fieldUsed.add(field);
                        query.append(" sum(").append("t1").append(".").append(field).append(")").append(" as ").append(field);
                    }
                }
            }
            fieldToAdd = MAPA_STAN_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if(fieldToAdd != null){
                for(String field : fieldToAdd){
                    if(!fieldUsed.contains(field)){
                        if(fieldUsed.size() > 0)
                            query.append(", ");   
                        
                        fieldUsed.add(field);
                        query.append(" sum(").append("t1").append(".").append(field).append(")").append(" as ").append(field);
                    }
                }
            }
        }
        
        if(czyRotacajPar)
            query.append(", sum(").append("t1").append(".").append("sprzedWCenZakNettoPar").append(")").append(" as ").append("sprzedWCenZakNettoPar");
        
        query.append("\n");
        // Same join as getLoadItemsSQL, without the description joins, since only totals are read.
        query.append("from ").append("tempSort").append(" ").append(mainAlias).append(" left outer join ").append("tempIds1").append(" t1 on ").append("(").append(mainAlias).append(".RowNumber1 = ").append("t1").append(".RowNumber) ");
        query.append("\n");
        
        return query.toString();
    }
}
