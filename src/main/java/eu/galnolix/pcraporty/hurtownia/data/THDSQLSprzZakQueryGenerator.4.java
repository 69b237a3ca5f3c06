package eu.galnolix.pcraporty.hurtownia.data;

import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {
	
    // Id parametru grupowania
    protected String grupowanieSklepow;

	/**
     * Dla wymiaru dodaje pola i dołączenia
     * 
     */
    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, 
    		TStringBuilder joinQuery, TStringBuilder andQuery) {
        // Appends description columns for all requested dimensions to query, extra tables to
        // joinQuery as comma-prefixed entries, and their join conditions to andQuery, each
        // starting with " and ". The caller's WHERE must therefore already hold a condition.
        // Column order follows the blocks below, not the order of dimParams.
        Set<String> properties = new LinkedHashSet<>();
        // Union of group and description property ids across all dimensions. Being a set, a
        // property asked for by several dimensions yields one column only.
        Set<String> allDescProps = new HashSet<>();
        boolean wasJoinTw = false;
        boolean wasSklepDimension = false;
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
        	// 3 = wymiar sklepu
        	if(dim.getDimensionId()==3){
        		// Read by the price and stock blocks at the end to choose a per-shop value over an
        		// aggregate across shops.
        		wasSklepDimension = true;
        	}
            allDescProps.add(dim.getGroupPropertyId());
            Collection<String> props = dim.getDescriptionPropertyIds();
            for (String descProp : props) {
                if (!allDescProps.contains(descProp)) {
                    allDescProps.add(descProp);
                }
            }
        }
        // The plain and _2 variants share one column, so requesting both gives a single Data_Dzien
        // field.
        if (allDescProps.contains("Data_Dzien")
        		|| allDescProps.contains("Data_Dzien_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true));
        }
        if (allDescProps.contains("Data_Rok")
        		|| allDescProps.contains("Data_Rok_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Rok", mainAlias, true));
        }
        if (allDescProps.contains("Data_Kwartal")
        		|| allDescProps.contains("Data_Kwartal_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true));
        }
        if (allDescProps.contains("Data_Miesiac")
        		|| allDescProps.contains("Data_Miesiac_2")) {
            query.append(", ", getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true));
        }
        if (allDescProps.contains("Data_Tydzien")
        		|| allDescProps.contains("Data_Tydzien_2")) {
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
            // select top 1 keeps each correlated subquery scalar. Without it, a second matching
            // row would make the query fail at run time.
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false), 
            		" from Kategoria where KatId = ", mainAlias, ".KatId) ", " as ", "Kategoria_Nazwa");
        }
        if (allDescProps.contains("JM_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("JM_Nazwa", null, false), 
            		" from Jm where JmId = ", mainAlias, ".JmId) ", "as ", "JM_Nazwa");
        }
        if (allDescProps.contains("TypDok_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("TypDok_Nazwa", null, false), 
            		" from DWTypDok where TypDokId = ", mainAlias, ".TypDokId) ", "as ", "TypDok_Nazwa");
        }
        // Only the deepest requested level counts, and every level from 1 up to it is emitted.
        // Example: L3_Id alone gives L1_Id, L2_Id and L3_Id, and L1_Id plus L3_Id gives the same
        // three columns, once each.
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
            for (int i = 1; i <= maxLId; i++) {
                // These aliases are built here as L<i>_Id rather than taken from
                // getFieldNameForDimensionProperty.
                query.append(", ", mainAlias, ".L", i, " as L", i, "_Id");
            }
        }
        maxLId = -1;
        if (allDescProps.contains("L10_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L10_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L10) ", "as ", "L10_Nazwa");
        }
        if (allDescProps.contains("L9_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L9_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L9) ", "as ", "L9_Nazwa");
        }
        if (allDescProps.contains("L8_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L8_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L8) ", "as ", "L8_Nazwa");
        }
        if (allDescProps.contains("L7_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L7_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L7) ", "as ", "L7_Nazwa");
        }
        if (allDescProps.contains("L6_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L6_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L6) ", "as ", "L6_Nazwa");
        }
        if (allDescProps.contains("L5_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L5_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L5) ", "as ", "L5_Nazwa");
        }
        if (allDescProps.contains("L4_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L4_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L4) ", "as ", "L4_Nazwa");
        }
        if (allDescProps.contains("L3_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L3_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L3) ", "as ", "L3_Nazwa");
        }
        if (allDescProps.contains("L2_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L2_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L2) ", "as ", "L2_Nazwa");
        }
        if (allDescProps.contains("L1_Nazwa")) {
            query.append(", ", "(select top 1 ", getFieldNameForDimensionProperty("L1_Nazwa", null, false), 
            		" from Asort where AsId = ", mainAlias, ".L1) ", "as ", "L1_Nazwa");
        }
        if (allDescProps.contains("Sklep_Numer")) {
            query.append(", (select top 1 NrSklepu from Sklep where SklepId = ", mainAlias, ".SklepId) ", 
            		"as ", "Sklep_Numer");
        }
        if (allDescProps.contains("Sklep_OkrZamkniety")) {
            query.append(", (select top 1 OkrZamkniety from Sklep where SklepId = ", mainAlias, ".SklepId) ", 
            		"as ", "Sklep_OkrZamkniety");
        }
        if (allDescProps.contains("Grupa_Nazwa")) {
            // grupowanieSklepow is placed into the SQL text as it stands, so it must hold the
            // parameter id before this runs whenever Grupa_Nazwa is requested.
            query.append(", (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ",
            		mainAlias, ".SklepId and ",
            		" W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, ") ", 
            		"as ", "Grupa_Nazwa");
        }        
        // Each entity group below follows one rule. A single requested property becomes a
        // correlated top 1 subquery. Two or more share one extra table in joinQuery under a fixed
        // alias, with a matching condition in andQuery. The set is cleared before each group, and
        // its insertion order fixes the column order.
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
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from Kontrahent where KontrId = ", 
            		mainAlias, ".SklepId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "sk_kt", true));
            }
            // The aliases sk_kt, ktr, dst_kt, prod, tw and tw_prod must stay distinct from each
            // other and from mainAlias, since DWKontrahent can appear three times in the same FROM
            // list.
            joinQuery.append(", Kontrahent sk_kt");
            andQuery.append(" and sk_kt.KontrId = ", mainAlias, ".SklepId");
        }        
        // Contractor, supplier and producer all read DWKontrahent. They are told apart only by the
        // column of mainAlias they match: KontrId, DostId and Producent.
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
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".KontrId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(", DWKontrahent ktr");
            andQuery.append(" and ktr.KontrId = ", mainAlias, ".KontrId");
        }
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
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".DostId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "dst_kt", true));
            }
            joinQuery.append(", DWKontrahent dst_kt");
            andQuery.append(" and dst_kt.KontrId = ", mainAlias, ".DostId");
        }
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
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".Producent) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(", DWKontrahent prod");
            andQuery.append(" and prod.KontrId = ", mainAlias, ".Producent");
        }        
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
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ", 
            		mainAlias, ".TowId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw", true));
            }
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
            // Later blocks reuse the tw alias, so this flag records that Towar is already in the
            // FROM list and must not be added again.
            wasJoinTw = true;
        }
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
            // The alias K passed here matches the DWKontrahent alias inside this subquery.
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, "K", false), 
            		" from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", 
            		mainAlias, ".TowId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // Producer columns reach DWKontrahent through tw.Producent, so Towar is joined here if
            // the Towar group did not already do it.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(", DWKontrahent tw_prod");
            andQuery.append(" and tw_prod.KontrId = tw.Producent");
        }        
        // This block and the next two read wasJoinTw, so they must stay after both Towar groups
        // that can set it. With tw joined they correlate on its columns; otherwise each subquery
        // joins Towar itself.
        if (allDescProps.contains("Towar_JM")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_JM", null, false), 
                		" from JM where JmId = tw.JmId) ", "as ", "Towar_JM");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_JM", "JM", false), 
                		" from JM, Towar T where JM.JmId = T.JmId and T.TowId = ", 
                		mainAlias, ".TowId) ", "as ", "Towar_JM");
            }
        }
        if (allDescProps.contains("Towar_NazwaKat")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaKat", null, false), 
                		" from Kategoria where KatId = tw.KatId) ", "as ", "Towar_NazwaKat");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false), 
                		" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ", 
                		mainAlias, ".TowId) ", "as ", "Towar_NazwaKat");
            }
        }
        if (allDescProps.contains("Towar_NazwaAsort")) {
            if (wasJoinTw) {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false), 
                		" from Asort where AsId = tw.AsId) ", "as ", "Towar_NazwaAsort");
            } else {
                query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false), 
                		" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ", 
                		mainAlias, ".TowId) ", "as ", "Towar_NazwaAsort");
            }
        }
        if (allDescProps.contains("Towar_Dostawca")) {
			// There is no ORDER BY, so for a product with several suppliers the name returned is
			// any one of them.
			query.append(", (select top 1 K.Nazwa from Kontrahent K, Dostawca D where ",
					"K.KontrId = D.KontrId and D.TowId = ", mainAlias, ".TowId) ", 
					"as ", "Towar_Dostawca");
		}        
        // With the shop dimension each row carries one SklepId, so that shop's price is taken.
        // Without it, the gross retail price is averaged over all shops and rounded to 2 places.
        if (allDescProps.contains("Towar_AktCenaDetBrutto")) {
        	if(wasSklepDimension){
        		query.append(", (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C ",
        			"where C.TowId = ", mainAlias, ".TowId and C.SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktCenaDetBrutto");
        	}
        	else{
        		query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) as cenaDetBruttoc from CennikPodstPozExt CP ",
        			"where CP.TowId = ", mainAlias, ".TowId ");
        		// The condition is appended right after the TowId test inside the subquery, so it
        		// must read as a continuation of that WHERE. Null or empty means no shop filter.
        		String sqlCond = getSklepCondition("CP");
        		if(sqlCond!=null && !sqlCond.isEmpty()){
        			query.append(sqlCond);
        		}
        		query.append(") as ", "Towar_AktCenaDetBrutto");
        	}
        }
        if (allDescProps.contains("Towar_AktCenaZakNetto")) {
        	if(wasSklepDimension){
        		query.append(", (select top 1 ROUND(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false), 
        			", 2) from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktCenaZakNetto");
        	}
        	else{
        		// Averaged over shops and rounded to 2 places, matching the gross retail price
        		// above.
        		query.append(", (select ROUND(AVG(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false), 
        			"), 2) from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
        		String sqlCond = getSklepCondition("CP");
        		if(sqlCond!=null && !sqlCond.isEmpty()){
        			query.append(sqlCond);
        		}
        		query.append(") as ", "Towar_AktCenaZakNetto");
        	}
        }
        if (allDescProps.contains("Towar_AktStan")) {
        	if(wasSklepDimension){
        		query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_AktStan", null, false), 
        			" from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktStan");
        	}
        	else{
        		// Without the shop dimension, stock is summed over shops, unlike the prices, which
        		// are averaged.
        		query.append(", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), 
        			") from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
        		String sqlCond = getSklepCondition("CP");
        		if(sqlCond!=null && !sqlCond.isEmpty()){
        			query.append(sqlCond);
        		}
        		query.append(") as ", "Towar_AktStan");        		
        	}
        }
    }    
}
