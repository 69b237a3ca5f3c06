/*
 * Builds the MySQL text for a warehouse sales and purchase report over one or two date periods,
 * driven by the IHDInputParams handed to setNewParams. setNewParams stores the parameters, user id
 * and shop grouping and splits the measures into stock and sales/purchase lists, which every later
 * builder reads. Data flows through temporary tables: tempIds1 and tempIds2 hold grouped rows per
 * period, id tables hold long IN lists, and tempSort holds the filtered, sorted row order. The
 * load, zero-row and stock update queries fill tempIds, getRefreshTableSortQuery builds tempSort,
 * and getLoadItemsSQL and getLoadSummarySQL read pages and totals back through it.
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
 * Klasa bazy danych sypucuje kwerendy SQL, które
 * sąpotrzebne, żeby przy pomocy hurtownii przygotować (i zwrócić) dane dla raportu Sprzedazy/Zakupy
 * na podstawie obiektu IHDInputParams.
 */
public class TPCM7HDSQLSprzZakQueryGenerator_MYSQL extends THDSQLSprzZakQueryGenerator_MYSQL {

	/**Uzupełnia kwerendę SQL, która wybiera z DWDane tabeli potrzebne pola do opisu
	 * pozycji w podsumowaniach raporty. Uzupełnia także potrzebnymi informacjami na temat joinów
	 * fragment klauzuli "from" i fragment osatnicej klauzuli "where" (linię "and ...").
	 */
	@Override
	protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, 
			String mainAlias, TStringBuilder query, TStringBuilder joinQuery, TStringBuilder andQuery)
	{
		
		// Scratch set reused for each entity group below (contractor, supplier, producer,
		// product); insertion order is kept, so the selected columns follow the order of the
		// checks.
		Set<String> properties = new LinkedHashSet<String>();
		// Union of every grouping property and description property across all dimensions; being a
		// set, a property asked for by several dimensions still yields one column.
		Set<String> allDescProps = new HashSet<String>();
		// Records whether "Towar tw" has already been joined, so later product columns can reuse
		// the tw alias instead of a correlated subquery and the producer block does not join Towar
		// a second time.
		boolean wasJoinTw = false;
		// With dimension 3 in the report each row carries its own SklepId, so the current price
		// and stock columns can look up that one shop; without it they aggregate over all shops
		// passing getSklepCondition.
		boolean wasSklepDimension = false;
		
		//wpisz wszystkie potrzebne properties from raport partii
		for(IHDInputParams.IHDDimensionParam dim : dimParams)
		{
			// Dimension 3 is the one whose group options map to DWMagazynView or KthWartosc in
			// getTableNameForDimension, so it is the dimension that puts a shop id on every row.
			if(dim.getDimensionId() == 3)
				wasSklepDimension = true;
			// The grouping property is added as well as the description properties, so a dimension
			// grouped by, say, Kategoria_Id gets that id column even with no descriptions listed.
			allDescProps.add(dim.getGroupPropertyId());
			Collection<String> props = dim.getDescriptionPropertyIds();
			
			for(String descProp : props)
			{
				if(!allDescProps.contains(descProp))
					allDescProps.add(descProp);
			}
		}

		// A first-period date property and its _2 twin both select the same column built from the
		// plain id, so a two-period report asking for Data_Dzien and Data_Dzien_2 gets one column,
		// not two.
		if(allDescProps.contains("Data_Dzien") || allDescProps.contains("Data_Dzien_2")) 
			query.append(", ",getFieldNameForDimensionProperty("Data_Dzien", mainAlias, true) );
		if(allDescProps.contains("Data_Rok") || allDescProps.contains("Data_Rok_2")) 
			query.append(", ",getFieldNameForDimensionProperty("Data_Rok", mainAlias, true) );
		if(allDescProps.contains("Data_Kwartal") || allDescProps.contains("Data_Kwartal_2")) 
			query.append(", ",getFieldNameForDimensionProperty("Data_Kwartal", mainAlias, true) );
		if(allDescProps.contains("Data_Miesiac") || allDescProps.contains("Data_Miesiac_2")) 
			query.append(", ",getFieldNameForDimensionProperty("Data_Miesiac", mainAlias, true) );
		if(allDescProps.contains("Data_Tydzien") || allDescProps.contains("Data_Tydzien_2")) 
			query.append(", ",getFieldNameForDimensionProperty("Data_Tydzien", mainAlias, true) );
		
		// Plain id columns are read straight from the row behind mainAlias, with no lookup table.
		if(allDescProps.contains("Sklep_SklepId")) 
			query.append(", ",getFieldNameForDimensionProperty("Sklep_SklepId", mainAlias, true) );
			
		if(allDescProps.contains("Kategoria_Id")) 
			query.append(", ",getFieldNameForDimensionProperty("Kategoria_Id", mainAlias, true) );

		if(allDescProps.contains("JM_Id")) 
			query.append(", ",getFieldNameForDimensionProperty("JM_Id", mainAlias, true) );

		if(allDescProps.contains("TypDok_Id")) 
			query.append(", ",getFieldNameForDimensionProperty("TypDok_Id", mainAlias, true) );

		// Nazwa Kategorii
		if(allDescProps.contains("Kategoria_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false),
			" from Kategoria where KatId = ", mainAlias ,".KatId LIMIT 1)  as ", "Kategoria_Nazwa");
		
		// Nazwa jedn. miary
		if(allDescProps.contains("JM_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("JM_Nazwa", null, false),
					" from Jm where JmId = ", mainAlias ,".JmId LIMIT 1) as ", "JM_Nazwa");
	
		// naZwa typu dok
		if(allDescProps.contains("TypDok_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("TypDok_Nazwa", null, false),
					" from DWTypDok where TypDokId = ", mainAlias ,".TypDokId LIMIT 1) as ", "TypDok_Nazwa");
		 
		// Id asortymentu
		int maxLId = -1;
		// Only the deepest requested assortment level counts: every level from 1 up to it is
		// selected. For example, asking for L3_Id alone still yields L1_Id, L2_Id and L3_Id.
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
		
		// maxLId stays -1 when no level id was asked for, and the loop is skipped.
		if(maxLId > 0)
		{
			for(int i = 1; i <= maxLId; i++)
			{
				// With mainAlias "t1" and i = 2 this appends ", t1.L2 as L2_Id".
				query.append(", ",mainAlias,".L", i, " as L", i, "_Id");
			}
		}

		// nazwa asort
		maxLId = -1;
		// Each assortment level name is a separate correlated subquery on Asort keyed by that
		// level's column; LIMIT 1 keeps the subquery scalar if AsId were repeated.
		if(allDescProps.contains("L10_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L10_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L10 LIMIT 1) as ", "L10_Nazwa" );
		if(allDescProps.contains("L9_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L9_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L9 LIMIT 1) as ", "L9_Nazwa" );
		if(allDescProps.contains("L8_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L8_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L8 LIMIT 1) as ", "L8_Nazwa" );
		if(allDescProps.contains("L7_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L7_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L7 LIMIT 1) as ", "L7_Nazwa" );
		if(allDescProps.contains("L6_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L6_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L6 LIMIT 1) as ", "L6_Nazwa" );
		if(allDescProps.contains("L5_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L5_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L5 LIMIT 1) as ", "L5_Nazwa" );
		if(allDescProps.contains("L4_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L4_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L4 LIMIT 1) as ", "L4_Nazwa" );
		if(allDescProps.contains("L3_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L3_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L3 LIMIT 1) as ", "L3_Nazwa" );
		if(allDescProps.contains("L2_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L2_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L2 LIMIT 1) as ", "L2_Nazwa" );
		if(allDescProps.contains("L1_Nazwa")) 
			query.append(", (select ",getFieldNameForDimensionProperty("L1_Nazwa", null, false),
					" from Asort where AsId = ", mainAlias ,".L1 LIMIT 1) as ", "L1_Nazwa" );
		
		
		// Shop descriptions each run their own subquery on DWMagazynView keyed by the row's
		// SklepId, so every requested shop column costs one lookup per output row.
		if(allDescProps.contains("Sklep_Numer")) 
			query.append(", (select Numer from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Numer");

		if(allDescProps.contains("Sklep_OkrZamkniety")) 
			query.append(", (select OkrZamkniety from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_OkrZamkniety");

		// The group name is the KthWartosc text of the shop's contractor row for parameter
		// grupowanieSklepow; that value is pasted into the SQL as it stands.
		if(allDescProps.contains("Grupa_Nazwa")) 
			query.append(", (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ", mainAlias ,
					".SklepId and  W.KPWId = P.KPWId and P.KthParId = ", this.grupowanieSklepow, " LIMIT 1) as ", "Grupa_Nazwa");

		if(allDescProps.contains("Sklep_Nazwa")) 
			query.append(", (select Nazwa from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Nazwa");

		if(allDescProps.contains("Sklep_Miasto")) 
			query.append(", (select Miasto from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Miasto");

		if(allDescProps.contains("Sklep_Ulica")) 
			query.append(", (select Ulica from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Ulica");
			
		if(allDescProps.contains("Sklep_Skrot")) 
			query.append(", (select Skrot from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Skrot");

		if(allDescProps.contains("Sklep_Nip")) 
			query.append(", (select NIP from DWMagazynView where MagId = ", mainAlias ,".SklepId LIMIT 1) as ", "Sklep_Nip");

		// The blocks below share one rule: a single property becomes a correlated subquery, two or
		// more become one left outer join under a fixed alias, so one lookup serves all columns
		// and rows with no matching contractor still appear with nulls.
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

		// For example, asking only for Kontr_Nazwa gives ", (select <field> from DWKontrahent
		// where KontrId = main.KontrId LIMIT 1) as Kontr_Nazwa" when mainAlias is "main".
		if(properties.size() == 1)
		{
			String propId = properties.iterator().next();
			query.append(", (select ",getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ",
					mainAlias ,".KontrId LIMIT 1) as ", propId);
		}
		else if(properties.size() > 1)
		{
			for(String propId : properties)
			{
				query.append(", ",getFieldNameForDimensionProperty(propId, "ktr", true));
			}
			// The join text goes into joinQuery, which getLoadItemsSQL places after its FROM
			// clause, so the ktr alias is in scope for the columns above.
			joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ", mainAlias, ".KontrId");
		}

		properties.clear();
		if(allDescProps.contains("Dost_NIP")) 
			properties.add("Dost_NIP");
		if(allDescProps.contains("Dost_Miasto")) 
			properties.add("Dost_Miasto");
		if(allDescProps.contains("Dost_Ulica")) 
			properties.add("Dost_Ulica");
		if(allDescProps.contains("Dost_Nazwa")) 
			properties.add("Dost_Nazwa");
		if(allDescProps.contains("Dost_Id")) 
			properties.add("Dost_Id");
		if(allDescProps.contains("Dost_Skrot")) 
			properties.add("Dost_Skrot");

		// Same pattern for the supplier, keyed by the row's DostId and joined under alias dst_kt,
		// so it never clashes with the ktr join when both groups are requested.
		if(properties.size() == 1)
		{
			String propId = properties.iterator().next();
			query.append(", (select ",getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ",
					mainAlias ,".DostId LIMIT 1) as ", propId);
		}
		else if(properties.size() > 1)
		{
			for(String propId : properties)
			{
				query.append(", ",getFieldNameForDimensionProperty(propId, "dst_kt", true));
			}
			joinQuery.append(" left outer join DWKontrahent dst_kt on dst_kt.KontrId = ", mainAlias, ".DostId");
		}
		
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

		// Same pattern for the producer, keyed by the row's Producent column and joined under
		// alias prod.
		if(properties.size() == 1)
		{
			String propId = properties.iterator().next();
			query.append(", (select ",getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ",
					mainAlias ,".Producent LIMIT 1) as ", propId);
		}
		else if(properties.size() > 1)
		{
			for(String propId : properties)
			{
				query.append(", ",getFieldNameForDimensionProperty(propId, "prod", true));
			}
			joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ", mainAlias, ".Producent");
		}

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

		// Product columns come from Towar. Unlike the contractor groups, several columns add
		// "Towar tw" as a comma join, so its condition has to go into andQuery, which
		// getLoadItemsSQL writes into its WHERE clause.
		if(properties.size() == 1)
		{
			String propId = properties.iterator().next();
			query.append(", (select ",getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ",
					mainAlias ,".TowId LIMIT 1) as ", propId);
		}
		else if(properties.size() > 1)
		{
			for(String propId : properties)
			{
				query.append(", ",getFieldNameForDimensionProperty(propId, "tw", true));
			}
			joinQuery.append(", Towar tw");
			// Because this is a comma join filtered in WHERE, a row whose TowId has no Towar row
			// is left out of the page, not returned with nulls.
			andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
			wasJoinTw = true;
		}
		
		properties.clear();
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
		
		// Producer data of the product: one column uses a subquery through Towar T; several join
		// DWKontrahent tw_prod on tw.Producent, which needs the tw alias.
		if(properties.size() == 1)
		{
			String propId = properties.iterator().next();
			query.append(", (select ",getFieldNameForDimensionProperty(propId, "K", false), " ",
					"from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", 
					mainAlias ,".TowId LIMIT 1) as ", propId);
		}
		else if(properties.size() > 1)
		{
			for(String propId : properties)
			{
				query.append(", ",getFieldNameForDimensionProperty(propId, "tw_prod", true));
			}
			// tw must be in the FROM list before the left join below refers to tw.Producent, so it
			// is added here if the product block did not already add it.
			if(!wasJoinTw)
			{
				joinQuery.append(", Towar tw");
				andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
				wasJoinTw = true;
			}
			joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
		}


		// The unit-of-measure name reuses tw when it is joined; otherwise it reaches Towar through
		// its own subquery by the row's TowId.
		if(allDescProps.contains("Towar_JM")) 
		{
			if(wasJoinTw)
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_JM", null, false),
					" from JM where JmId = tw.JmId LIMIT 1) as ", "Towar_JM");
			else
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_JM", "JM", false),
					" from JM, Towar T where JM.JmId = T.JmId and T.TowId = ",  mainAlias ,".TowId LIMIT 1) as ", "Towar_JM");
		}

		if(allDescProps.contains("Towar_NazwaKat")) 
		{
			if(wasJoinTw)
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_NazwaKat", null, false),
					" from Kategoria where KatId = tw.KatId LIMIT 1) as ", "Towar_NazwaKat");
			else
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false),
					" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = ",
					mainAlias ,".TowId LIMIT 1) as ", "Towar_NazwaKat");
		}
		
		if(allDescProps.contains("Towar_NazwaAsort"))
		{
			if(wasJoinTw)
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_NazwaAsort", null, false),
					" from Asort where AsId = tw.AsId LIMIT 1) as ", "Towar_NazwaAsort");
			else
				query.append(", (select ",getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false),
					" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = ",
					mainAlias ,".TowId LIMIT 1) as ", "Towar_NazwaAsort");
		}
		
		// Names the product's supplier through Dostawca; when a product has several suppliers,
		// LIMIT 1 returns just one of them.
		if(allDescProps.contains("Towar_Dostawca")) 
		{
			query.append(", (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = ",
					mainAlias ,".TowId LIMIT 1) as ", "Towar_Dostawca");
		}
		
		// Current gross retail price: with a shop dimension it is the price list entry for this
		// product and this shop; otherwise it is the average over the shops that match the shop
		// filters, rounded to 2 places.
		if(allDescProps.contains("Towar_AktCenaDetBrutto")) 
		{
			if(wasSklepDimension)
				query.append(", (select ROUND(dbo.cBrutto(CONVERT(C.CenaDet, DECIMAL(15,4)), C.Stawka), 2) as cenaDetBruttoc " +
					"from CennikPodstPozExt C where C.TowId = ", mainAlias ,".TowId and C.SklepId = ", 
					mainAlias ,".SklepId LIMIT 1) as ", "Towar_AktCenaDetBrutto");
			else
			{
				String sqlCond;
				query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(CP.CenaDet, DECIMAL(15,4)), CP.Stawka)), 2) as cenaDetBruttoc " +
						"from CennikPodstPozExt CP where CP.TowId = ", mainAlias ,".TowId ");
				// getSklepCondition returns fragments beginning with " and CP.SklepId ...", so
				// they extend this subquery's WHERE directly; an empty string adds nothing and the
				// average covers every shop.
				sqlCond = getSklepCondition("CP");
				if(sqlCond != null && !sqlCond.isEmpty())
					query.append(sqlCond);
				// Closes the subquery opened with "(select" above and names the column.
				query.append(") as ", "Towar_AktCenaDetBrutto");
			}
		}
		
		// Current net purchase price follows the same shop rule: the exact shop's value, or the
		// rounded average across matching shops.
		if(allDescProps.contains("Towar_AktCenaZakNetto")) 
		{
			if(wasSklepDimension)
				query.append(", (select ROUND(", 
						getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false), 
					", 2) from CennikPodstPozExt where TowId = ", mainAlias ,".TowId and SklepId = ", 
					mainAlias ,".SklepId LIMIT 1) as ", "Towar_AktCenaZakNetto");
			else
			{
				query.append(", (select ROUND(AVG(", 
						getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false), 
						"), 2) from CennikPodstPozExt CP " +
								"where CP.TowId = ", mainAlias ,".TowId ");
				String sqlCond = getSklepCondition("CP");
				if(sqlCond != null && !sqlCond.isEmpty())
					query.append(sqlCond);
				query.append(") as ", "Towar_AktCenaZakNetto");
			}
		}
		
		// Current stock is the shop's own value with a shop dimension; without one it is summed,
		// not averaged, over the matching shops, so the figure is a total quantity.
		if(allDescProps.contains("Towar_AktStan")) 
		{
			if(wasSklepDimension)
				query.append(", (select ", 
						getFieldNameForDimensionProperty("Towar_AktStan", null, false),  
					" from CennikPodstPozExt where TowId = ", mainAlias ,".TowId and SklepId = ", 
					mainAlias ,".SklepId LIMIT 1) as ", "Towar_AktStan");
			else
			{
				query.append(", (select sum(", 
						getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), 
						") from CennikPodstPozExt CP " +
							"where CP.TowId = ", mainAlias ,".TowId ");
				String sqlCond = getSklepCondition("CP");
				if(sqlCond != null && !sqlCond.isEmpty())
					query.append(sqlCond);
				query.append(") as ", "Towar_AktStan");
			}
		}
	}

	/**
	 * Writes the WHERE conditions that tie the main table to every other table the load query's
	 * FROM lists, in the order of tablesUsed (a LinkedHashSet filled by appendLDFrom). For
	 * KthWartosc it also limits the contractor values to parameter grupowanieSklepow.
	 */
	@Override
	protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed) 
	{
		boolean firstCondition = true;
		
		// Only rows with a non-zero Aktywny flag are loaded; because this condition always comes
		// first, each table condition after it is prefixed with AND.
		query.append(" ","main",".Aktywny <> 0 ");
		firstCondition = false; 
		
		for(String tableName : tablesUsed) 
		{
			// The main table is in tablesUsed too, but needs no condition against itself.
			if(tableName.equals(this.mainTableName))
				continue;
			
			if(!firstCondition) 
				query.append(" AND");
			else
				firstCondition = false;
			query.append(" ","main",".");

			// Each branch compares the main row's key with the joined table's key; for example
			// DWMagazynView becomes " AND main.SklepId = sk.MagId".
			if(tableName.equals("DWAsortStructure"))
				query.append("AsId = ", getAliasForTable(tableName) ,".AsId");
			else if(tableName.equals("DWData"))
				query.append("DataId = ", getAliasForTable(tableName) ,".DataId");
			else if(tableName.equals("Towar"))
				query.append("TowId = ", getAliasForTable(tableName) ,".TowId");
			else if(tableName.equals("DWKontrahent"))
				query.append("KontrId = ", getAliasForTable(tableName) ,".KontrId");
			else if(tableName.equals("DWKontrahent"))
				query.append("DostId = ", getAliasForTable(tableName) ,".KontrId");
			else if(tableName.equals("DWMagazynView"))
				query.append("SklepId = ", getAliasForTable(tableName) ,".MagId");
			else if(tableName.equals("Asort"))
				query.append("AsId = ", getAliasForTable(tableName) ,".AsId");
			else if(tableName.equals("KthWartosc"))
			{
				query.append("SklepId = ", getAliasForTable(tableName),".KontrId");
				query.append(" AND ", getAliasForTable(tableName),".KPWId in ",
						"(select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ",
						this.grupowanieSklepow, ")");
			}
				
		}
		if(firstCondition)
			query.append(" ","main",".TowId = ", "main",".TowId ");
		query.append("\n");
	}
	
	/**
	 * Creates tempIds1 and tempIds2 with the same layout: a RowNumber, one column per dimension,
	 * one decimal column per distinct stored measure field, and the three basket columns when
	 * baskets are requested. The load queries insert into these tables, so this runs before them.
	 */
	@Override
	public void createTempTableForParams(Connection connection)	throws SQLException {
		
		Collection<IHDInputParams.IHDMeasureParam> Measures = params.getMeasures();
		Collection<IHDInputParams.IHDDimensionParam> Dimensions = params.getDimensions(); 
		Set<String> fieldUsed = new HashSet<String>();
		Set<String> fieldToAdd = null;
		TStringBuilder query = new TStringBuilder();
		// The table name is written literally so the finished text can be copied for the second
		// period by plain string replacement.
		query.append("create table ", "tempIds1", " ( \r\n");
		query.append("  RowNumber int null,\r\n");
		for(IHDInputParams.IHDDimensionParam dim : Dimensions)
		{
			query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false),
				" ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n");
		}
		for(IHDInputParams.IHDMeasureParam m : Measures)
		{
			// Measures missing from MAPA_MEASURE_PROP_2_FIELDS add no column; shared inputs are
			// added once. For example cenaZakNetto together with zakupNetto yields only zakupNetto
			// and zakupIlosc.
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					query.append(field, " ", "decimal(15 , 4)", " null");
					query.append(",");
				}
			}
		}
		// Every column line ends with a comma. Without basket columns the trailing comma is cut:
		// after trim the text ends in "null," whether the last column was a dimension or a
		// measure, and becomes "null);".
		String ready = null;
		if (!isIloscKoszykow())
		{
			ready = query.toString().trim();
			if (ready.charAt(ready.length()-1) == ',')
			{ 
				ready = ready.substring(0,ready.length()-1);	
			}
			ready += ");";
		}
		else
		{
			// In the basket branch the comma left by the previous column introduces these columns,
			// and the last one carries no comma, so nothing needs trimming.
			query = query.append(" iloscKoszykow ", "decimal(15 , 4)"," null , \n");
			query = query.append(" KoszykNetto ", "decimal(15 , 4)"," null , \n"); 
			query = query.append(" KoszykBrutto ", "decimal(15 , 4)"," null \n");
			ready = query.toString() +");";
		}
		Statement stmt = null;
		try
		{
			stmt = connection.createStatement();
			stmt.executeUpdate(ready);
			// Replacing the name produces an identical table for period 2; every row later joined
			// into tempSort is keyed by RowNumber in either table.
			stmt.executeUpdate(ready.replace("tempIds1", "tempIds2"));
		}
		finally
		{
			// The statement is closed even if either CREATE fails, and the SQLException still
			// reaches the caller.
			if(stmt != null)
				stmt.close();
		}
	}
	

	/**
	 * Join conditions for the stock update subquery over DWStan aliased "main". Unlike
	 * appendLDJoins it adds no Aktywny condition, and assortment tables are matched through the
	 * product table alias.
	 */
	@Override
	protected void appendLDStanJoins(TStringBuilder query,
			Set<String> tablesUsed) 
	{
		boolean firstCondition = true;
		
		for(String tableName : tablesUsed) 
		{
			if(tableName.equals(this.mainTableName))
				continue;
			
			if(!firstCondition) 
				query.append(" AND");
			else 
				firstCondition = false;
			// kolumny asortymentu są w tabeli Towar, nie w tabeli głównej
			if(tableName.equals("DWAsortStructure")||tableName.equals("Asort"))
				query.append(" ",getAliasForTable("Towar"),".");
			else
				query.append(" ","main",".");
			
			if(tableName.equals("DWAsortStructure"))
				query.append("AsId = ", getAliasForTable(tableName) ,".AsId");
			else if(tableName.equals("DWData"))
				query.append("DataId = ", getAliasForTable(tableName) ,".DataId");
			else if(tableName.equals("Towar"))
				query.append("TowId = ", getAliasForTable(tableName) ,".TowId");
			else if(tableName.equals("DWKontrahent"))
				query.append("KontrId = ", getAliasForTable(tableName) ,".KontrId");
			else if(tableName.equals("DWKontrahent"))
				query.append("DostId = ", getAliasForTable(tableName) ,".KontrId");
			else if(tableName.equals("DWMagazynView"))
				query.append("SklepId = ", getAliasForTable(tableName) ,".MagId");
			else if(tableName.equals("Asort"))
				query.append("AsId = ", getAliasForTable(tableName) ,".AsId");
			else if(tableName.equals("KthWartosc"))
			{
				query.append("SklepId = ", getAliasForTable(tableName),".KontrId");
				query.append(" AND ", getAliasForTable(tableName),".KPWId in ",
						"(select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ",
						this.grupowanieSklepow, ")");
			}
				
		}
		// When no other table was joined, this always-true condition keeps the WHERE clause
		// non-empty, because the stock filters that follow each start with " AND ".
		if(firstCondition)
			query.append(" ","main",".TowId = ", "main",".TowId ");
		query.append("\n");
	}
	
	/**
	 * Handles the *_Aktywny filters: a first value of (short) 1 selects "<>" and any other short
	 * selects "=" against zero, turning the filter into an IN subquery on that entity's Aktywny
	 * flag. It returns true when it wrote a condition; false tells the caller to write the generic
	 * condition.
	 */
	@Override 
	protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros)
	{
		String condition = "";
		Collection<Object> values = filter.getValues();

		if(values.size() < 0)
			return false;
		
		switch(filter.getPropertyId())
		{
		case "Sklep_Aktywny": 
			try{
				// The first value must be a Short; any other type throws ClassCastException here,
				// the method returns false, and the caller treats the filter as an ordinary one.
				// Example: (short) 1 gives "DW.Aktywny <> 0".
				condition = (((Short)values.toArray()[0]).shortValue() ==  1 ? "<>" : "=");
			}catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			// The zero-row query has no "main" row, so the condition is written against the shop
			// dimension's alias instead.
			if(forZeros)
				query.append(" ",getAliasForTable("Sklep"));
			else	
				query.append(" ","main");
			query.append(".SklepId in (select DW.MagId from DWMagazynView DW where DW.Aktywny ", 
									condition, " 0) \n");
			return true;
		case "Towar_Aktywny":
			try{
				condition = (((Short)values.toArray()[0]).shortValue() ==  1 ? "<>" : "=");
			}catch(Exception e)
			{
				return false;
			}
			
			if(forZeros)
				query.append(" ",getAliasForTable("Towar"));
			else	
				query.append(" ","main");
			
			query.append(".TowId in (select T.TowId from Towar T where T.Aktywny ", condition, " 0) \n");
			return true;
		case "Kontr_Aktywny":
			try{
				condition = (((Short)values.toArray()[0]).shortValue() ==  1 ? "<>" : "=");
			}catch(Exception e)
			{
				return false;
			}
			if(forZeros)
				query.append(" ",getAliasForTable("DWKontrahent"));
			else	
				query.append(" ","main");
			
			query.append(".KontrId in (select K.KontrId from Kontrahent K where K.Aktywny ", condition,
						" 0) \n");
			return true;
		case "Dost_Aktywny":
			try{
				condition = (((Short)values.toArray()[0]).shortValue() ==  1 ? "<>" : "=");
			}catch(Exception e)
			{
				return false;
			}
			// For suppliers the column name is appended here, not in the shared text below,
			// because DOSTAWCA_ZEROS_TABLE is the supplier source in the zero-row query.
			if(forZeros)
				query.append(" ",getAliasForTable(DOSTAWCA_ZEROS_TABLE),".DostId");
			else	
				query.append(" ","main",".DostId");
			query.append(" in (select K.KontrId from Kontrahent K where K.Aktywny ", condition,
						" 0) \n");
			return true;
		case "Producent_Aktywny":
			try{
				condition = (((Short)values.toArray()[0]).shortValue() ==  1 ? "<>" : "=");
			}catch(Exception e)
			{
				return false;
			}
			if(forZeros)
				query.append(" ",getAliasForTable("Towar"));
			else	
				query.append(" ","main");
			
			// Producer activity is tested through the product: the row's TowId must belong to a
			// product whose producer contractor has the wanted Aktywny state.
			query.append(".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition,
	 					" 0) \n");
			
			return true;
		}
		return false;
	}
	
	/**
	 * Appends one " AND <column> <operator> <value>" line per dimension filter to the load or
	 * zero-row query. It also adds the user's assortment and shop restrictions when a user id is
	 * set and the filters do not already give explicit ids.
	 */
	@Override 
	protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) 
	{
		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;
		for(IHDInputParams.IHDFilter filter : dFilters) 
		{
			// A period's query ignores the other period's date filters. For example, with period
			// 1, a Data_Miesiac_2 filter is skipped while Data_Miesiac is applied.
			if(((filter.getPropertyId().equals("Data_Dzien") || 
					filter.getPropertyId().equals("Data_Kwartal") || 
					filter.getPropertyId().equals("Data_Miesiac") || 
					filter.getPropertyId().equals("Data_Rok") || 
					filter.getPropertyId().equals("Data_Tydzien")) && period == 2) || 
				((filter.getPropertyId().equals("Data_Dzien_2") || 
					filter.getPropertyId().equals("Data_Kwartal_2") || 
					filter.getPropertyId().equals("Data_Miesiac_2") || 
					filter.getPropertyId().equals("Data_Rok_2") || 
					filter.getPropertyId().equals("Data_Tydzien_2")) && period ==1))
				continue;
			
			// The zero-row query's FROM holds only the report's dimension tables, so filters on
			// any other dimension would name an alias that is not there.
			if(forZeros && !dimensionsContains(this.getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())))
				continue;
			if(filter.getPropertyId().equals("Towar_TylkoWPromocji"))
			{	
				// The promotion condition refers to TowId and SklepId of one row, so it is applied
				// only to the load query.
				if(forZeros)	continue;
				addProductPromotionConditionToQuery(query,filter,forZeros);
				continue;
			}
			
			// " AND " is written before the active-flag check because that method, when it handles
			// the filter, writes only the condition itself.
			query.append(" AND ");

			if(this.isActiveFilterAppendConditionToQuery(filter, query, forZeros))
				continue;
			
			// Contractor, supplier and producer ids are wrapped in coalesce(…, 0), so rows with no
			// such id compare as 0; a filter "= 0" therefore selects those rows.
			if(filter.getPropertyId().equals("Producent_Id")||
					filter.getPropertyId().equals("Towar_IdProducenta")||
					filter.getPropertyId().equals("Kontr_Id")||
					filter.getPropertyId().equals("Dost_Id"))
				query.append(" coalesce(",
						this.getFieldNameWithAliasForDimension(
								getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), 
								getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), 
								true, forZeros), ", 0) ");
			else
				query.append(this.getFieldNameWithAliasForDimension(
						getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), 
						getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " "  );
			query.append(filter.getOperator(), " ");
			
			values= filter.getValues();
			
			switch(filter.getOperator())
			{
				case EQUAL:
				case NOT_EQUAL:
				case GREATER:
				case GREATER_OR_EQUAL:
				case LESS:
				case LESS_OR_EQUAL:
					// Comparison operators use only the first value: the break after the inner
					// switch ends the loop. Date values are formatted by DateUtil.dateInYYYYMMDD
					// and other values go through toSqlLiteral.
					for(Object val : values)
					{
						switch(filter.getPropertyId())
						{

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
							if(val instanceof Date)
								query.append( DateUtil.dateInYYYYMMDD((Date)val) );
							else
								query.append( toSqlLiteral(val) );
							break;
						default:
							query.append( toSqlLiteral(val), " " );
							break;
						}
							
						break;
					}
					break;

				// LIKE also takes only the first value, always quoted and escaped, even when it
				// looks numeric.
				case LIKE:
					for(Object val : values)
					{
						query.append("'", escapeSqlString(val.toString()), "' " );
						break;
					}
					break;
					
				case IN:
				case NOT_IN:
					query.append("(");
					
					// More than 256 values are not inlined: the list is read from the dimension's
					// id table, which createTempTablesForFiltersIfNeeded fills using the same
					// threshold. Up to 256 values become a literal list such as "(1, 2, 3)".
					if(values.size() > 256)
						query.append("select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
					else
					{
						boolean first = true;
						for(Object val : values)
						{
							if(!first)
								query.append(", ");
							query.append(toSqlLiteral(val));
							first = false;
						}
					}
					query.append(")");
					break;
			}
			
			query.append("\n");
		
			
			// An EQUAL or IN filter with values on dimension 5 already names the assortment ids,
			// so the user's assortment restriction below is not added.
			if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && 
					(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)))
			{
				isFilterAsortWithIds = true;
			}
			
			// Likewise, an explicit id list for the shop itself (dimension 3, group option 1)
			// suppresses the user's shop restriction.
			if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && 
					getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
					values.size() > 0 && 
					(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)))
			{
				isFilterSklepWithIds = true;
			}
			
		}	  
		
		
		// With a user id, assortment is limited to CennikUprAsort rows for that user with Typ > 0.
		// In the zero-row query this happens only when the assortment table is part of FROM.
		if((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds && this.uzId != null)
		{
			query.append(" AND ");
			if(forZeros)
				query.append(getAliasForTable("DWAsortStructure"));
			else
				query.append("main");
					
			query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", this.uzId.intValue(), ")\n");
			
		}
		// With a user id and no explicit shop list, shops are limited to those present in
		// DWMagazynView, through the shop alias in the zero-row query or "main" otherwise.
		if((!forZeros || dimensionsContains(3))  && !isFilterSklepWithIds && this.uzId != null)
		{	
			query.append(" AND ");
			if(forZeros)
				query.append(getAliasForTable("DWMagazynView"));
			else
				query.append("main");
			
			query.append(".SklepId in (select MagId from DWMagazynView) ");
		}
	}
	
	/**
	 * Stock variant of the dimension filters for the update subquery over DWStan: it keeps only
	 * each period's upper date bound and applies the same user restrictions, always against the
	 * main row or the product alias.
	 */
	@Override
	protected void appendLDStanDimensionFilters(TStringBuilder query, int period) 
	{
		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;
		for(IHDInputParams.IHDFilter filter : dFilters) 
		{
			
			// Of the date filters, only LESS_OR_EQUAL on the current period's properties survives,
			// and TypDok_Id filters are dropped altogether. For example, with period 1 and
			// Data_Dzien >= A and <= B, only the B filter remains.
			if((((filter.getPropertyId().equals("Data_Dzien") || 
					filter.getPropertyId().equals("Data_Kwartal") || 
					filter.getPropertyId().equals("Data_Miesiac") || 
					filter.getPropertyId().equals("Data_Rok") || 
					filter.getPropertyId().equals("Data_Tydzien")) && !(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL) && period != 2)) || 
				((filter.getPropertyId().equals("Data_Dzien_2") || 
					filter.getPropertyId().equals("Data_Kwartal_2") || 
					filter.getPropertyId().equals("Data_Miesiac_2") || 
					filter.getPropertyId().equals("Data_Rok_2") || 
					filter.getPropertyId().equals("Data_Tydzien_2")) && !(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL) && period != 1))) || filter.getPropertyId().equals("TypDok_Id"))
				continue;
			
			if(filter.getPropertyId().equals("Towar_TylkoWPromocji"))
			{		
				// The promotion condition is always written with forZeros false, so it refers to
				// main.TowId and main.SklepId of DWStan.
				addProductPromotionConditionToQuery(query,filter,false);
				continue;
			}
			
			query.append(" AND ");

			if(this.isActiveFilterAppendConditionToQuery(filter, query, false))
				continue;
	
			query.append(this.getFieldNameWithAliasForDimension(
					getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()), 
					getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false), " "  );
			
			// stan liczony jest na jeden dzień, a nie za okres
			if(filter.getPropertyId().equals("Data_Dzien") ||
					filter.getPropertyId().equals("Data_Dzien_2"))
				query.append(IJPQLFilter.TJPQLFilterOperator.EQUAL, " ");
			else 
				query.append(filter.getOperator(), " ");
			
			values= filter.getValues();
			
			switch(filter.getOperator())
			{
				case EQUAL:
				case NOT_EQUAL:
				case GREATER:
				case GREATER_OR_EQUAL:
				case LESS:
				case LESS_OR_EQUAL:
					for(Object val : values)
					{
						switch(filter.getPropertyId())
						{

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
							if(val instanceof Date)
								query.append( DateUtil.dateInYYYYMMDD((Date)val) );
							else
								query.append( toSqlLiteral(val) );
							break;
						default:
							query.append( toSqlLiteral(val), " " );
							break;
						}
							
						break;
					}
					break;

				case LIKE:
					for(Object val : values)
					{
						query.append("'", escapeSqlString(val.toString()), "' " );
						break;
					}
					break;
					
				case IN:
				case NOT_IN:
					query.append("(");
					
					if(values.size() > 256)
						query.append("select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
					else
					{
						boolean first = true;
						for(Object val : values)
						{
							if(!first)
								query.append(", ");
							query.append(toSqlLiteral(val));
							first = false;
						}
					}
					query.append(")");
					break;
			}
			
			query.append("\n");
			
			if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size() > 0 && 
					(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)))
			{
				isFilterAsortWithIds = true;
			}
			
			if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && 
					getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
					values.size() > 0 && 
					(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)))
			{
				isFilterSklepWithIds = true;
			}
			
		}	  
		
		
		// In the stock query the assortment ids live on the product row, so the user's assortment
		// rights are checked on the tw alias, and only when the assortment dimension is present.
		if(dimensionsContains(5) && !isFilterAsortWithIds && this.uzId != null)
		{
			query.append(" AND ");
			
			query.append(getAliasForTable("Towar"));
				
			query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", this.uzId.intValue(), ")\n");
			
		}
		if(dimensionsContains(3) && !isFilterSklepWithIds && this.uzId != null)
		{	
			query.append(" AND ");
			
			query.append("main");
			
			query.append(".SklepId in (select MagId from DWMAGAZYNVIEW )\n");
			
		}
	}
	
	/**
	 * Maps a dimension id and group option to the table that holds its column. For the zero-row
	 * query this is the dimension's own source table; for the load query it is the main table
	 * unless the column lives elsewhere, as with date groupings above a single day.
	 */
	@Override
	protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) 
	{
		if(forZeros) 
		{
			switch(dimensionId) 
			{
			// Zero-row sources: dates from DWData, shops from DWMagazynView or KthWartosc,
			// products, categories and units from their tables, assortment from DWAsortStructure;
			// unknown ids give "", which getAliasForTable turns into "main".
			case 1:
			case 2:
				return "DWData";
				
			case 3:
				switch(groupOption)
				{
						case 2:
							return "KthWartosc";
						default:
							return "DWMagazynView";
				}
			case 4:
				switch(groupOption)
				{
				case 2:
					return "Kategoria";
				case 3:
					return "Jm";
				default:
					return "Towar";
				}
				
			case 5:
				return "DWAsortStructure";
			case 8:
				return "Towar";
			case 7:
				return "DWKontrahent";
			case 10:
				return DOSTAWCA_ZEROS_TABLE;
			case 6:
				return "DWTypDok";
			default:
				return "";
			}
		}
		else
		{
			
			switch(dimensionId) 
			{
			case 3:
				switch(groupOption)
				{
						case 2:
							return "KthWartosc";
						default:
							return this.mainTableName;
				}
			case 5:
				return "DWAsortStructure";
			
			case 1:	
			case 2:
				// Group option 1 (the day id) sits on the main row; options 2 to 5 (month,
				// quarter, year, week columns per getFieldNameForDimension) need DWData.
				switch(groupOption){
					case 5:
					case 2:
					case 3:
					case 4: return "DWData";
					default: return this.mainTableName;
				}

			case 4:
				switch(groupOption)
				{
				case 2: return "Towar";
				case 3: return "Towar";
				default: return this.mainTableName;
				}
			case 8:
				return "Towar";
			default:
				return this.mainTableName;
			}
		}
	}
	/**
	 * Returns the bare column name for a dimension and group option, or "" for unknown pairs. For
	 * assortment it returns either the single level column "l<g>" or the list l1..lg. With
	 * moreFieldsWithAlias, every item after the first gets the alias, because the caller writes
	 * the first alias itself.
	 */
	@Override
	protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros)
	{
		TStringBuilder ret = new TStringBuilder();
		switch(dimensionId) {
			case 1:
			case 2:
				switch(groupOption){
					case 1: ret.append("dataId"); break;
					case 2: ret.append("RokMies"); break;
					case 3: ret.append("RokKwar"); break;
					case 4: ret.append("Rok"); break;
					case 5: ret.append("RokTydz"); break;
				}
				break;
			case 3: 
				switch(groupOption) {
					case 1: ret.append("sklepId"); break;
					case 2: ret.append("KPWId"); break;
					}
				break;
			case 4: 					
				switch(groupOption) {
					case 1: ret.append("towId"); break;
					case 2: ret.append("katId"); break;
					case 3: ret.append("jmId"); break;
				}
				break;
			case 5: {
				
				// onlyOneField is used where a single expression is needed, such as ORDER BY in
				// ROW_NUMBER; for group option 3 it gives "l3".
				if(onlyOneField) {
					ret.append("l", groupOption);
				} else {
					
					// Example with group option 3 and aliases on: "l1, ast.l2, ast.l3";
					// getFieldNameWithAliasForDimension prefixes "ast." to get "ast.l1, ast.l2,
					// ast.l3".
					for(int i = 1; i <= groupOption; i++) {
						if(i > 1) {
							ret.append(", ");

							if(moreFieldsWithAlias)
								ret.append(getAliasForTable(this.getTableNameForDimension(dimensionId, groupOption, forZeros)), ".");
						}
						ret.append("l", i);
					}
				}

				break;
			}
			case 6:
				ret.append("typDokId");
				break;
			case 7:
				ret.append("kontrId");
				break;
			case 8:
				ret.append("Producent");
				break;
			case 10:
				ret.append("dostId");
				break;
				
		}
		return ret.toString();
	}
	
	/**
	 * Gives each table a fixed alias used consistently by FROM, join and filter builders; null and
	 * unlisted names, including the main table, map to "main". DWMagazynView and Sklep share "sk",
	 * so the shop activity filter in the zero-row query hits the same alias as the shop table.
	 */
	protected static String getAliasForTable(String tableName)
	{
		if(tableName == null)
			return "main";
		if(tableName.equals("DWAsortStructure"))
			return "ast";
		else if(tableName.equals("DWData"))
			return "dt";
		else if(tableName.equals("Towar"))
			return "tw";
		else if(tableName.equals("DWKontrahent"))
			return "kt";
		else if(tableName.equals(DOSTAWCA_ZEROS_TABLE))
			return "dst";
		else if(tableName.equals("DWMagazynView"))
			return "sk";
		else if(tableName.equals("Sklep"))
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
	 * Builds "INSERT INTO tempIds<period> (…) SELECT …" that groups one period of the main table
	 * by the report dimensions. appendLDFrom fills tablesUsed before appendLDJoins reads it, so
	 * those two calls must stay in this order.
	 */
	@Override
	public String getLoadDataQuery(int period) 
	{
		Set<String> tablesUsed = new LinkedHashSet<String>();
		TStringBuilder query = new TStringBuilder();
		// The column list is written without aliases and without coalesce, so the names match the
		// columns created by createTempTableForParams.
		query.append(" INSERT INTO ", "tempIds", period ," (RowNumber, ");
		this.appendLDSelectValuesDimensions(query, period, false, true, false);
		this.appendLDMeasureColumns(query, spZakMeasures, stanMeasures);
		if(isIloscKoszykow())
			query.append(", iloscKoszykow, KoszykNetto, KoszykBrutto");
		query.append(") \n");
		// Subtracting 1 makes the numbers start at 0; the zero-row query continues from the
		// highest number stored.
		query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ", this.getFirstOrderByFromDimension(false), " asc) -1 RowNumber, \n");
		this.appendLDSelectValuesDimensions(query, period, false, false, true);
		this.appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);
		if(isIloscKoszykow())
		{
			// Basket figures are computed only when every dimension is outside 4, 5, 6, 7, 8 and
			// 10; otherwise the three columns are filled with 0 so the INSERT column list still
			// matches.
			Boolean isAvaliable = true;
			LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
			for(IHDInputParams.IHDDimensionParam dim : dimensions)
			{
				if(dim.getDimensionId() == 5
						||dim.getDimensionId() == 10
						||dim.getDimensionId() == 7
						||dim.getDimensionId() == 8
						||dim.getDimensionId() == 4
						||dim.getDimensionId() == 6)
					isAvaliable = false;
			}
			if(isAvaliable)
			{
				query.append(", (SELECT sum(dwip.ilosc) ");
				this.getBasketData(query, "iloscKoszykow", tablesUsed, period);
				// getBasketData is handed tablesUsed; clearing it after each call leaves the set
				// empty for the next basket subquery and for appendLDFrom below.
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedNetto) as KoszykNetto ");
				this.getBasketData(query, "KoszykNetto", tablesUsed, period);
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedBrutto) as KoszykBrutto ");
				this.getBasketData(query, "KoszykBrutto", tablesUsed, period);
				tablesUsed.clear();
			}
			else
			{
				query.append(", (SELECT 0) as iloscKoszykow ");
				query.append(", (SELECT 0) as KoszykNetto ");
				query.append(", (SELECT 0) as KoszykBrutto ");
			}
		}
		this.appendLDFrom(query, tablesUsed, false);
		query.append(" WHERE \n");
		this.appendLDJoins(query, tablesUsed);
		this.appendLDDimensionFilters(query, period, false);
		this.appendLDGroupBy(query, false);
		// Unless zero rows are wanted, HAVING keeps only groups where at least one sales or
		// purchase measure is non-zero.
		if(!params.areZerosVisible())
			this.appendLDHavingNonZeros(query, this.spZakMeasures);
		return query.toString();
	}

	/**
	 * Adds rows for dimension value combinations found in the dimension tables but missing from
	 * tempIds<period>, so reports can show zero lines. It reads that table, so it runs after the
	 * load query for the same period.
	 */
	@Override
	public String getLoadZerosDataQuery(int period) 
	{
		TStringBuilder query = new TStringBuilder();
		Set<String> tablesUsed = new LinkedHashSet<String>();
		query.append("INSERT INTO ", "tempIds", period ," (RowNumber, \n");
		this.appendLDSelectValuesDimensions(query, period, true, true, false);
		query.append(") \n");
		// Numbering continues after the loaded rows: with max(RowNumber) = 41 the new rows get 42,
		// 43, …; on an empty table coalesce gives -1, so they start at 0.
		query.append(" select (ROW_NUMBER() over (order by ", this.getFirstOrderByFromDimension(true), ") +",
												" coalesce((select max(RowNumber) from ", "tempIds", period, "), -1)),");
		this.appendLDSelectValuesDimensions(query, period, true, false, true);
		// In zero-row mode the FROM lists only dimension tables with no conditions between them,
		// so every combination of their values is a candidate.
		this.appendLDFrom(query, tablesUsed, true);
		// The NOT EXISTS subquery compares tempIds columns with the dimension table columns
		// through appendLZJoins, dropping combinations that were already loaded.
		query.append("where not exists (select * from ", "tempIds", period, " where ");
		this.appendLZJoins(query, period);
		query.append(")\n");
		this.appendLDDimensionFilters(query, period, true);
		this.appendLDGroupBy(query, true);
		return query.toString();
	}

	/**
	 * Gives the SQL expression for one property over the tempIds rows t1 and t2 joined into the
	 * tempSort insert, used for sorting and extra filtering. Measures default to 0 through
	 * COALESCE, "_2" measures read t2, and unknown ids return null, which the callers skip.
	 */
	@Override
	protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods) 
	{
		String sql = null;
		String sqlCond= null;
		switch (propertyId) 
		{
			// Ratios divide by NULLIF(…, 0): with zakupNetto 100 and zakupIlosc 0 the division
			// yields null and COALESCE turns it into 0.
			case "cenaZakNetto": return "COALESCE(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
			case "cenaZakBrutto": return "COALESCE(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
			case "zakupNetto": return "COALESCE(t1.zakupNetto, 0)";
			case "zakupPodatek":	return "COALESCE(t1.zakupBrutto - t1.zakupNetto, 0)";
			case "zakupBrutto": return "COALESCE(t1.zakupBrutto, 0)";
			case "zakupIlosc": return "COALESCE(t1.zakupIlosc, 0)";
			case "marzaZakNetto": return "COALESCE(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
			case "marzaZakBrutto": return "COALESCE(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
			case "zakupWCenSprzedNetto": return "COALESCE(t1.zakupWCenSprzedNetto, 0)";
			case "zakupWCenSprzedBrutto": return "COALESCE(t1.zakupWCenSprzedBrutto, 0)";
			case "cenaSprzedNetto": return "COALESCE(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
			case "cenaSprzedBrutto": return  "COALESCE(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
			case "sprzedWCenZakNetto": return "COALESCE(t1.sprzedWCenZakNetto, 0)";
			case "sprzedWCenZakBrutto": return "COALESCE(t1.sprzedWCenZakBrutto, 0)";
			case "sprzedazNetto": return "COALESCE(t1.sprzedNetto, 0)";
			case "sprzedazPodatek": return "COALESCE(t1.sprzedBrutto - t1.sprzedNetto, 0)";
			case "sprzedazBrutto": return "COALESCE(t1.sprzedBrutto, 0)";
			case "sprzedazIlosc": return "COALESCE(t1.sprzedIlosc, 0)";
			case "marzaSprzedNetto": return "COALESCE(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
			case "marzaSprzedBrutto": return "COALESCE(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
			case "rabatNetto": return "COALESCE(t1.rabatNetto, 0)";
			case "rabatPodatek": return "COALESCE(t1.rabatBrutto - t1.rabatNetto, 0)";
			case "rabatBrutto": return "COALESCE(t1.rabatBrutto, 0)";
			// Margin over cost as a fraction, not a percentage: sales 120 and cost 100 give (120 -
			// 100) / 100 = 0.2.
			case "marzaProcOdStuNetto": return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
			case "marzaProcOdStuBrutto": return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
			// Margin as a share of sales: sales 120 and cost 100 give 20 / 120, about 0.167.
			case "marzaProcWStuNetto": return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
			case "marzaProcWStuBrutto": return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
			case "stanIlosc": return "COALESCE(t1.stanIlosc, 0)";
			case "stanWartCZakNetto": return "COALESCE(t1.stanZakupNetto, 0)";
			case "stanWartCZakBrutto": return "COALESCE(t1.stanZakupBrutto, 0)";
			case "stanWartCSprzedNetto": return "COALESCE(t1.stanSprzedNetto, 0)";
			case "stanWartCSprzedBrutto": return "COALESCE(t1.stanSprzedBrutto, 0)";
			case "sredniKoszykBrutto": return "COALESCE(t1.KoszykBrutto/NULLIF(t1.iloscKoszykow,0), 0)";
			case "sredniKoszykNetto": return "COALESCE(t1.KoszykNetto/NULLIF(t1.iloscKoszykow,0), 0)";
			case "iloscKoszykow": return "COALESCE(t1.iloscKoszykow, 0)";
			case "cenaZakNetto_2": return "COALESCE(t2.zakupNetto / NULLIF(t2.zakupIlosc, 0), 0)";
			case "cenaZakBrutto_2": return "COALESCE(t2.zakupBrutto / NULLIF(t2.zakupIlosc, 0), 0)";
			case "zakupNetto_2": return "COALESCE(t2.zakupNetto, 0)";
			case "zakupPodatek_2":	return "COALESCE(t2.zakupBrutto - t2.zakupNetto, 0)";
			case "zakupBrutto_2": return "COALESCE(t2.zakupBrutto, 0)";
			case "zakupIlosc_2": return "COALESCE(t2.zakupIlosc, 0)";
			case "marzaZakNetto_2": return "COALESCE(t2.zakupWCenSprzedNetto - t2.zakupNetto, 0)";
			case "marzaZakBrutto_2": return "COALESCE(t2.zakupWCenSprzedBrutto - t2.zakupBrutto, 0)";
			case "zakupWCenSprzedNetto_2": return "COALESCE(t2.zakupWCenSprzedNetto, 0)";
			case "zakupWCenSprzedBrutto_2": return "COALESCE(t2.zakupWCenSprzedBrutto, 0)";
			case "cenaSprzedNetto_2": return "COALESCE(t2.sprzedNetto / NULLIF(t2.sprzedIlosc, 0), 0)";
			case "cenaSprzedBrutto_2": return  "COALESCE(t2.sprzedBrutto / NULLIF(t2.sprzedIlosc, 0), 0)";
			case "sprzedWCenZakNetto_2": return "COALESCE(t2.sprzedWCenZakNetto, 0)";
			case "sprzedWCenZakBrutto_2": return "COALESCE(t2.sprzedWCenZakBrutto, 0)";
			case "sprzedazNetto_2": return "COALESCE(t2.sprzedNetto, 0)";
			case "sprzedazPodatek_2": return "COALESCE(t2.sprzedBrutto - t2.sprzedNetto, 0)";
			case "sprzedazBrutto_2": return "COALESCE(t2.sprzedBrutto, 0)";
			case "sprzedazIlosc_2": return "COALESCE(t2.sprzedIlosc, 0)";
			case "marzaSprzedNetto_2": return "COALESCE(t2.sprzedNetto - t2.sprzedWCenZakNetto, 0)";
			case "marzaSprzedBrutto_2": return "COALESCE(t2.sprzedBrutto - t2.sprzedWCenZakBrutto, 0)";
			case "rabatNetto_2": return "COALESCE(t2.rabatNetto, 0)";
			case "rabatPodatek_2": return "COALESCE(t2.rabatBrutto - t2.rabatNetto, 0)";
			case "rabatBrutto_2": return "COALESCE(t2.rabatBrutto, 0)";
			case "marzaProcOdStuNetto_2": return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto) / NULLIF(t2.sprzedWCenZakNetto,0), 0)";
			case "marzaProcOdStuBrutto_2": return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto) / NULLIF(t2.sprzedWCenZakBrutto,0), 0)";
			case "marzaProcWStuNetto_2": return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto )/ NULLIF(t2.sprzedNetto,0), 0)";
			case "marzaProcWStuBrutto_2": return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto )/ NULLIF(t2.sprzedBrutto,0), 0)";
			case "stanIlosc_2": return "COALESCE(t2.stanIlosc, 0)";
			case "stanWartCZakNetto_2": return "COALESCE(t2.stanZakupNetto, 0)";
			case "stanWartCZakBrutto_2": return "COALESCE(t2.stanZakupBrutto, 0)";
			case "stanWartCSprzedNetto_2": return "COALESCE(t2.stanSprzedNetto, 0)";
			case "stanWartCSprzedBrutto_2": return "COALESCE(t2.stanSprzedBrutto, 0)";
			case "sredniKoszykBrutto_2": return "COALESCE(t2.KoszykBrutto/NULLIF(t2.iloscKoszykow,0), 0)";
			case "sredniKoszykNetto_2": return "COALESCE(t2.KoszykNetto/NULLIF(t2.iloscKoszykow,0), 0)";
			case "iloscKoszykow_2": return "COALESCE(t2.iloscKoszykow, 0)";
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
				// Id-valued dimension properties sort by the stored id column, taken from either
				// period when there are two.
				return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false), twoPeriods);
		
			// Description properties sort by a looked-up name, using the same subqueries as the
			// item query but keyed through getJoinSQLFragmentForOrderBy.
			case "Kategoria_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) + 
						" from Kategoria where KatId = " + getJoinSQLFragmentForOrderBy("KatId",twoPeriods)  + " LIMIT 1)";
			case "JM_Nazwa": 
				return " (select " + getFieldNameForDimensionProperty("JM_Nazwa", null, false) + 
						" from Jm where JmId = " + getJoinSQLFragmentForOrderBy("JmId",twoPeriods)  + " LIMIT 1)";
			case "TypDok_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) + 
						" from DWTypDok where TypDokId = " + getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods) + " LIMIT 1)";
			case "L1_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L1_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L1",twoPeriods)  + " LIMIT 1)";
			case "L2_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L2_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L2",twoPeriods)  + " LIMIT 1)";
			case "L3_Nazwa":	
				return " (select " + getFieldNameForDimensionProperty("L3_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L3",twoPeriods)  + " LIMIT 1)";
			case "L4_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L4_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L4",twoPeriods)  + " LIMIT 1)";
			case "L5_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L5_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L5",twoPeriods)  + " LIMIT 1)";
			case "L6_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L6_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L6",twoPeriods)  + " LIMIT 1)";
			case "L7_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L7_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L7",twoPeriods)  + " LIMIT 1)";
			case "L8_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L8_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L8",twoPeriods)  + " LIMIT 1)";
			case "L9_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L9_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L9",twoPeriods)  + " LIMIT 1)";
			case "L10_Nazwa":
				return " (select " + getFieldNameForDimensionProperty("L10_Nazwa", null, false) + 
						" from Asort where AsId = " + getJoinSQLFragmentForOrderBy("L10",twoPeriods)  + " LIMIT 1)";
			
			case "Sklep_Numer":
				return " (select Numer from DWMAGAZYNView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Grupa_Nazwa":
				return " (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + 
						" and  W.KPWId = P.KPWId and P.KthParId = "+ this.grupowanieSklepow + " LIMIT 1)";
			case "Sklep_OkrZamkniety":
				return " (select OkrZamkniety from DWMAGAZYNView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Sklep_Nazwa":
				return " (select Nazwa from DWMagazynView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Sklep_Miasto":
				return  "  (select Miasto from DWMagazynView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Sklep_Ulica":
				return " (select Ulica from DWMagazynView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Sklep_Skrot":
				return " (select Skrot from DWMagazynView where MagId = " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
			case "Sklep_Nip":
				return " (select NIP from DWMagazynView where MagId =  " + getJoinSQLFragmentForOrderBy("SklepId",twoPeriods)  + " LIMIT 1)";
				
			case "Kontr_NIP":
			case "Kontr_Miasto":
			case "Kontr_Ulica":
			case "Kontr_Nazwa":
			case "Kontr_Id":
			case "Kontr_Skrot":
				return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + 
						" from Kontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("KontrId",twoPeriods)  + " LIMIT 1)";
			case "Dost_NIP":
			case "Dost_Miasto":
			case "Dost_Ulica":
			case "Dost_Nazwa":
			case "Dost_Id":
			case "Dost_Skrot":
				return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + 
						" from Kontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("DostId",twoPeriods)  + " LIMIT 1)";
			case "Producent_NIP":
			case "Producent_Miasto":
			case "Producent_Ulica":
			case "Producent_Nazwa":
			case "Producent_Id":
			case "Producent_Skrot":
				return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + 
						" from Kontrahent where KontrId = " + getJoinSQLFragmentForOrderBy("producent",twoPeriods)  + " LIMIT 1)";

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
				return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + 
						" from Towar where TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods)  + " LIMIT 1)";
				
			case "Towar_SkrotProd":
			case "Towar_NIPProd":
			case "Towar_MiastoProd":
			case "Towar_UlicaProd":
			case "Towar_NazwaProd":
				return " (select " + getFieldNameForDimensionProperty(propertyId, "K", false) + 
						" from Kontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods) + " LIMIT 1)";
			
			case "Towar_JM":
				return " (select " + getFieldNameForDimensionProperty("Towar_JM", "JM", false) + 
						" from JM, Towar T where JM.JmId = T.JmId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods)  + " LIMIT 1)";

			case "Towar_NazwaKat":
				return " (select " + getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) + 
					" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods)  + " LIMIT 1)";

			case "Towar_NazwaAsort":
				return " (select " + getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) + 
					" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods)  + " LIMIT 1) ";

			case "Towar_Dostawca":
				return " (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods)  + " LIMIT 1)";

			// As in the item query, with a shop dimension the price comes from that shop's
			// price-list row; otherwise it is the shop-filtered average.
			case "Towar_AktCenaDetBrutto":
				if(dimensionsContains(3))
					return " (select  ROUND(dbo.cBrutto(CONVERT(C.CenaDet, DECIMAL(15,4)), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C where C.TowId = "
							+ getJoinSQLFragmentForOrderBy("TowId",twoPeriods) +" and C.SklepId = "+ getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+" LIMIT 1)";
				sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(CP.CenaDet, DECIMAL(15,4)), CP.Stawka)), 2) from CennikPodstPozExt CP where CP.TowId = "+ getJoinSQLFragmentForOrderBy("TowId",twoPeriods);
				sqlCond = getSklepCondition("CP");
				if (sqlCond != null && !sqlCond.isEmpty()) sql+=sqlCond;
				sql +=")";
				return sql;
				 
			case "Towar_AktCenaZakNetto":
				if(dimensionsContains(3))
					return " (select  ROUND("+ getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CennikPodstPozExt", false) +
					", 2) from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods) +" and SklepId = "+ getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+" LIMIT 1)";
				sql = " (select ROUND(avg("+ getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false) +
					"), 2) from CennikPodstPozExt CP where TowId = "+ getJoinSQLFragmentForOrderBy("TowId",twoPeriods);
				sqlCond = getSklepCondition("CP");
				if (sqlCond != null && !sqlCond.isEmpty()) sql+=sqlCond;
				sql +=")";
				return sql;
					
			case "Towar_AktStan":
				if(dimensionsContains(3))
					return " (select sum("+ getFieldNameForDimensionProperty("Towar_AktStan", "CennikPodstPozExt", false) + ")"+
					" from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId",twoPeriods) +
					" and SklepId = "+ getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")";
				sql = " (select sum("+ getFieldNameForDimensionProperty("Towar_AktStan", "CP", false) +
					") from CennikPodstPozExt CP where TowId = "+ getJoinSQLFragmentForOrderBy("TowId",twoPeriods);
				sqlCond = getSklepCondition("CP");
				if (sqlCond != null && !sqlCond.isEmpty()) sql+=sqlCond;
				sql +=")";
				return sql;			
		}
		return null;
	}
	
	/**
	 * Builds the shop restriction used inside subqueries over a price list aliased by the
	 * argument: one " and <alias>.SklepId …" fragment per Sklep_Aktywny or Sklep_SklepId filter,
	 * plus a DWMagazynView restriction when a user id is set and no explicit shop ids were given.
	 * Returns "" when nothing applies.
	 */
	@Override
	protected String getSklepCondition(String alias)
	{
		TStringBuilder query = new TStringBuilder();
		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterSklepWithIds = false;
		for(IHDInputParams.IHDFilter filter : dFilters) 
		{
			if(filter.getPropertyId().equals("Sklep_Aktywny"))
			{
				String condition ="";
				try{
					// The first value must be a Short; on any other type the stack trace is
					// printed and this filter contributes nothing.
					condition = (((Short)filter.getValues().toArray()[0]).shortValue() ==  1 ? "<>" : "=");
				}catch(Exception e)
				{
					e.printStackTrace();
					continue;
				}
				query.append(" and ",alias);
				query.append(".SklepId in (select DW.MagId from DWMagazynView DW where DW.Aktywny ", 
						condition, " 0) \n");
				continue;
			}
			// Only Sklep_SklepId filters reach the generic code below; the active-flag method
			// returns false for them and writes nothing.
			if((!filter.getPropertyId().equals("Sklep_SklepId") &&
					!filter.getPropertyId().equals("Sklep_Aktywny")) || this.isActiveFilterAppendConditionToQuery(filter, query, false))
				continue;			
			query.append(" and ",alias);
			query.append(".SklepId "  );
			query.append(filter.getOperator(), " ");
			
			values= filter.getValues();
			
			switch(filter.getOperator())
			{
				case EQUAL:
				case NOT_EQUAL:
				case GREATER:
				case GREATER_OR_EQUAL:
				case LESS:
				case LESS_OR_EQUAL:
					for(Object val : values)
					{
						switch(filter.getPropertyId())
						{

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
							if(val instanceof Date)
								query.append( DateUtil.dateInYYYYMMDD((Date)val) );
							else
								query.append( toSqlLiteral(val) );
							break;
						default:
							query.append( toSqlLiteral(val), " " );
							break;
						}
						break;
					}
					break;
				case LIKE:
					for(Object val : values)
					{
						query.append("'", escapeSqlString(val.toString()), "' " );
						break;
					}
					break;
					
				case IN:
				case NOT_IN:
					query.append("(");
					
					// A list over 256 ids is read from tempSklepId, filled by
					// createTempTablesForFiltersIfNeeded.
					if(values.size() > 256)
						query.append("select Id from ", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
					else
					{
						boolean first = true;
						for(Object val : values)
						{
							if(!first)
								query.append(", ");
							query.append(toSqlLiteral(val));
							first = false;
						}
					}
					query.append(")");
					break;
			}
			query.append("\n");
			
			if(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && 
					getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
					values.size() > 0 && 
					(filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL)))
			{
				isFilterSklepWithIds = true;
			}
		}
		if(!isFilterSklepWithIds && this.uzId != null)
		{
			query.append(" AND ",alias,".SklepId in (select SklepId from DWMagazynView ) ");
		}
		
		return query.toString();
	}
	
	/**
	 * Maps each measure property to the stored tempIds columns it needs; derived measures list
	 * their inputs, such as cenaSprzedNetto to sprzedNetto and sprzedIlosc. "_2" measures map to
	 * the same columns because period 2 lives in tempIds2 under the same names. The outer map is
	 * unmodifiable.
	 */
	public static final Map<String, Set<String> > MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap(	new HashMap<String, Set<String> >() {{

	put("cenaZakNetto", new HashSet<String>() {{ add("zakupNetto"); add("zakupIlosc"); }} );
	put("cenaZakBrutto", new HashSet<String>() {{ add("zakupBrutto"); add("zakupIlosc"); }} );
	put("zakupIlosc", new HashSet<String>() {{ add("zakupIlosc"); }} );
	put("zakupNetto", new HashSet<String>() {{ add("zakupNetto"); }} );
	put("zakupPodatek", new HashSet<String>() {{ add("zakupNetto"); add("zakupBrutto"); }} );
	put("zakupBrutto", new HashSet<String>() {{ add("zakupBrutto"); }} );
	put("marzaZakNetto", new HashSet<String>() {{ add("zakupNetto"); add("zakupWCenSprzedNetto"); }} );
	put("marzaZakBrutto", new HashSet<String>() {{ add("zakupBrutto"); add("zakupWCenSprzedBrutto"); }} );
	put("zakupWCenSprzedNetto", new HashSet<String>() {{ add("zakupWCenSprzedNetto"); }} );
	put("zakupWCenSprzedBrutto", new HashSet<String>() {{ add("zakupWCenSprzedBrutto"); }} );
	put("cenaSprzedNetto", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedIlosc"); }} );
	put("cenaSprzedBrutto", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedIlosc"); }} );
	put("sprzedWCenZakNetto", new HashSet<String>() {{ add("sprzedWCenZakNetto"); }} );
	put("sprzedWCenZakBrutto", new HashSet<String>() {{ add("sprzedWCenZakBrutto"); }} );
	put("sprzedazNetto", new HashSet<String>() {{ add("sprzedNetto"); }} );
	put("sprzedazPodatek", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedBrutto"); }} );
	put("sprzedazBrutto", new HashSet<String>() {{ add("sprzedBrutto"); }} );
	put("sprzedazIlosc", new HashSet<String>() {{ add("sprzedIlosc"); }} );
	put("marzaSprzedNetto", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaSprzedBrutto", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	put("rabatNetto", new HashSet<String>() {{ add("rabatNetto"); }} );
	put("rabatPodatek", new HashSet<String>() {{ add("rabatNetto"); add("rabatBrutto"); }} );
	put("rabatBrutto", new HashSet<String>() {{ add("rabatBrutto"); }} );
	put("marzaProcOdStuNetto", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaProcOdStuBrutto", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	put("marzaProcWStuNetto", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaProcWStuBrutto", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	
	put("cenaZakNetto_2", new HashSet<String>() {{ add("zakupNetto"); add("zakupIlosc"); }} );
	put("cenaZakBrutto_2", new HashSet<String>() {{ add("zakupBrutto"); add("zakupIlosc"); }} );
	put("zakupIlosc_2", new HashSet<String>() {{ add("zakupIlosc"); }} );
	put("zakupNetto_2", new HashSet<String>() {{ add("zakupNetto"); }} );
	put("zakupPodatek_2", new HashSet<String>() {{ add("zakupNetto"); add("zakupBrutto"); }} );
	put("zakupBrutto_2", new HashSet<String>() {{ add("zakupBrutto"); }} );
	put("marzaZakNetto_2", new HashSet<String>() {{ add("zakupNetto"); add("zakupWCenSprzedNetto"); }} );
	put("marzaZakBrutto_2", new HashSet<String>() {{ add("zakupBrutto"); add("zakupWCenSprzedBrutto"); }} );
	put("zakupWCenSprzedNetto_2", new HashSet<String>() {{ add("zakupWCenSprzedNetto"); }} );
	put("zakupWCenSprzedBrutto_2", new HashSet<String>() {{ add("zakupWCenSprzedBrutto"); }} );
	put("cenaSprzedNetto_2", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedIlosc"); }} );
	put("cenaSprzedBrutto_2", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedIlosc"); }} );
	put("sprzedWCenZakNetto_2", new HashSet<String>() {{ add("sprzedWCenZakNetto"); }} );
	put("sprzedWCenZakBrutto_2", new HashSet<String>() {{ add("sprzedWCenZakBrutto"); }} );
	put("sprzedazNetto_2", new HashSet<String>() {{ add("sprzedNetto"); }} );
	put("sprzedazPodatek_2", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedBrutto"); }} );
	put("sprzedazBrutto_2", new HashSet<String>() {{ add("sprzedBrutto"); }} );
	put("sprzedazIlosc_2", new HashSet<String>() {{ add("sprzedIlosc"); }} );
	put("marzaSprzedNetto_2", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaSprzedBrutto_2", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	put("rabatNetto_2", new HashSet<String>() {{ add("rabatNetto"); }} );
	put("rabatPodatek_2", new HashSet<String>() {{ add("rabatNetto"); add("rabatBrutto"); }} );
	put("rabatBrutto_2", new HashSet<String>() {{ add("rabatBrutto"); }} );
	put("marzaProcOdStuNetto_2", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaProcOdStuBrutto_2", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	put("marzaProcWStuNetto_2", new HashSet<String>() {{ add("sprzedNetto"); add("sprzedWCenZakNetto"); }} );
	put("marzaProcWStuBrutto_2", new HashSet<String>() {{ add("sprzedBrutto"); add("sprzedWCenZakBrutto"); }} );
	
	put("stanIlosc", new HashSet<String>() {{ add("stanIlosc"); }} );
	put("stanWartCZakNetto", new HashSet<String>() {{ add("stanZakupNetto"); }} );
	put("stanWartCZakBrutto", new HashSet<String>() {{ add("stanZakupBrutto"); }} );
	put("stanWartCSprzedNetto", new HashSet<String>() {{ add("stanSprzedNetto"); }} );
	put("stanWartCSprzedBrutto", new HashSet<String>() {{ add("stanSprzedBrutto"); }} );
	
	put("stanIlosc_2", new HashSet<String>() {{ add("stanIlosc"); }} );
	put("stanWartCZakNetto_2", new HashSet<String>() {{ add("stanZakupNetto"); }} );
	put("stanWartCZakBrutto_2", new HashSet<String>() {{ add("stanZakupBrutto"); }} );
	put("stanWartCSprzedNetto_2", new HashSet<String>() {{ add("stanSprzedNetto"); }} );
	put("stanWartCSprzedBrutto_2", new HashSet<String>() {{ add("stanSprzedBrutto"); }} );
	}});

	/**
	 * Must run before any builder in this class: it stores the report parameters, main table, user
	 * id and shop grouping, and rebuilds both measure lists. The lists are cleared, not replaced,
	 * when they already exist.
	 */
	@Override
	public void setNewParams(IHDInputParams param, Long uzId, String grupowanie, int dodatkowyParam) {
		this.params = param;
		this.mainTableName = param.getMainTableName();
		this.uzId = uzId;
		this.grupowanieSklepow = grupowanie;
		
		if(this.stanMeasures == null) 
			this.stanMeasures = new LinkedList<IHDInputParams.IHDMeasureParam>();
		else
			this.stanMeasures.clear();  
		
		if(this.spZakMeasures == null) 
			this.spZakMeasures = new LinkedList<IHDInputParams.IHDMeasureParam>();
		else
			this.spZakMeasures.clear();  
		
		for(IHDInputParams.IHDMeasureParam m : param.getMeasures()) 
			splitMeasures( m, this.stanMeasures, this.spZakMeasures );

	}
	
	/**
	 * Sorts a measure into the stock list (both periods) or the sales/purchase list. Names
	 * containing "_2", "_ZmWart" or "_ZmProc" go to neither list, and a measure already present is
	 * not added again.
	 */
	private static void splitMeasures( IHDInputParams.IHDMeasureParam m, 
			Collection<IHDInputParams.IHDMeasureParam> stanMeasures, 
			Collection<IHDInputParams.IHDMeasureParam> spZakMeasures ) 
	{
		switch( m.getPropertyId() ) 
		{
		case "stanIlosc":
		case "stanWartCZakNetto":
		case "stanWartCZakBrutto":
		case "stanWartCSprzedNetto":
		case "stanWartCSprzedBrutto":
		case "stanIlosc_2":
		case "stanWartCZakNetto_2":
		case "stanWartCZakBrutto_2":
		case "stanWartCSprzedNetto_2":
		case "stanWartCSprzedBrutto_2":

			if(!stanMeasures.contains(m))
				stanMeasures.add(m);
			break;
		default:
			if(!m.getPropertyId().contains("_2")&&!m.getPropertyId().contains("_ZmWart")&&!m.getPropertyId().contains("_ZmProc"))
				if(!spZakMeasures.contains(m))
					spZakMeasures.add(m);
		}
	}

	/**
	 * Returns one script that drops every temporary table these queries may create; IF EXISTS
	 * makes a missing table no error, so the script can run before or after a report.
	 */
	@Override
	public String getDropTempTables() 
	{
		TStringBuilder query = new TStringBuilder();
		query.append(" DROP table IF EXISTS ", "tempSort", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempIds1", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempIds2", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempIds3", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempTowId", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempAsId", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempProdId", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempKontrId", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempDostId", ";\r\r");
		query.append(" DROP table IF EXISTS ", "tempSklepId", "\r\r");
		return query.toString();
	}

	/**
	 * Returns the UPDATE that fills stock columns in tempIds<period>, or null when there are no
	 * stock measures or any dimension is 1, 2, 6, 7 or 10, so callers must handle null.
	 */
	@Override
	public String getAdditionalQuery(int period) 
	{
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		if(this.stanMeasures.size() == 0)
			return null;
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) 
		{
			switch(dim.getDimensionId())
			{
			case 1:
			case 2:
			case 6:
			case 7:
			case 10:
				return null;
			}
		}
		
		TStringBuilder query = new TStringBuilder();
		appendLDUpdateTempTableForStanMeasures(period, query);
		return query.toString();
	}

	/**
	 * Recreates tempSort and fills it with one row per report line in the requested order;
	 * ItemNumber is AUTO_INCREMENT, so it numbers rows in insert order and becomes the paging key.
	 * Extra filters and sort keys use the expressions from getOrderBySQLFragmentForProperty.
	 */
	@Override
	public String getRefreshTableSortQuery()
	{
		TStringBuilder query = new TStringBuilder();
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		Set<String> dimFields = new LinkedHashSet<String>();
		boolean twoPeriods = isTwoPeriods(this.params);
		Collection<IHDInputParams.IHDFilter> additionalFilters = this.params.getAdditionalFilters();
		IHDInputParams.IHDSorter sorter = this.params.getSorter();
		query.append(" DROP table IF EXISTS ", "tempSort", "; \n");
		query.append("create table ", "tempSort", " ( \r\n");
		query.append("  ItemNumber int AUTO_INCREMENT,\r\n");
		query.append("  RowNumber1 int null,\r\n");
		query.append("  RowNumber2 int null,\r\n");
		// With two periods tempSort also stores the dimension values, since a line may exist in
		// only one period and its key must come from either table.
		if(twoPeriods)
		{
			for(IHDInputParams.IHDDimensionParam dim : dimensions) 
			{
				if(dim.getDimensionId() == 5)
				{
					// Assortment is stored level by level, so group option 3 adds columns l1, l2
					// and l3.
					for (int i = 1; i <= dim.getGroupOption() ; i++)
					{
						query.append("l",i," ",
								getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n");
						dimFields.add("l" + i);
					}
				}
				else
				{
					String field = getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false);
					dimFields.add(field);
					query.append(field, " ",
						getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n");
				}
			}
		}
		query.append("   PRIMARY KEY (\r\n");
		query.append("\t  ItemNumber ASC)); \r\n\r\n");

		LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

		if(twoPeriods)
		{
			query.append("insert into ", "tempSort", " (RowNumber1, RowNumber2");
			for(String field : dimFields)
			{
				query.append(", ", field);
			}
			query.append(") \r\n");
			query.append("select t1.RowNumber, t2.RowNumber");
			for(String field : dimFields)
			{
				// Each stored key takes period 1's value and falls back to period 2's when the
				// line exists only there.
				query.append(", COALESCE(t1.", field, ", t2.", field, ")");
			}

			query.append("\r\n");
			// MariaDB has no full outer join: the keys of both periods, each joined to its period's
			// rows, in one select so that the WHERE and ORDER BY below may name t1 and t2
			String keys = String.join(", ", dimFields), on = "";
			// <=> is MySQL's null-safe equality, so keys holding nulls still match. With fields
			// sklepId and towId the template reads "k.sklepId <=> tN.sklepId and k.towId <=>
			// tN.towId", and tN is replaced by t1 or t2 below.
			for(String field : dimFields)
				on += (on.isEmpty() ? "" : " and ") + "k." + field + " <=> tN." + field;
			// UNION removes duplicate keys, so each dimension combination appears once and picks
			// up its row from each period, or null where a period has none.
			query.append("from (select ", keys, " from tempIds1 UNION select ", keys, " from tempIds2) k left outer join tempIds1 t1 on (",
					on.replace("tN.", "t1."), ") left outer join tempIds2 t2 on (", on.replace("tN.", "t2."), ")\r\n");
		}
		else
		{
			query.append("insert into ", "tempSort", " (RowNumber1) select RowNumber from ", "tempIds1", " t1 \r\n");
		}

		boolean firstCondition = true;
		boolean firstValue = true;

		// Extra filters apply to computed expressions such as margins; a property with no
		// expression is skipped, and the first applied filter opens the WHERE.
		for(IHDInputParams.IHDFilter filter : additionalFilters)
		{
			String valueFragment = getOrderBySQLFragmentForProperty(filter.getPropertyId(), twoPeriods);
			Collection<Object> values = null;

			if(TObjectUtil.nullOrEmpty(valueFragment))
				continue;

			if(firstCondition)
			{
				query.append(" WHERE ");
				firstCondition = false;
			}
			else query.append(" AND ");

			values= filter.getValues();
			switch(filter.getOperator())
			{
			case IS_NOT_NULL:
			case IS_EMPTY:
			case IS_NOT_EMPTY:
				query.append(" (",valueFragment, ") "); 
				query.append(filter.getOperator().toString(), " ");
				break;
			// Several EQUAL values become an OR list, e.g. "( (expr) = 1 OR (expr) = 2 )".
			case EQUAL:

				query.append(" (");
				firstValue = true;

				for(Object val : values)
				{
					if(!firstValue)
						query.append(" OR ");
					firstValue = false;

					query.append(" (",valueFragment, ") "); 
					query.append(filter.getOperator().toString(), " ");
					query.append( toSqlLiteral(val), " " );
				}

				query.append(" )");
				break;
			case NOT_EQUAL:
			case GREATER:
			case GREATER_OR_EQUAL:
			case LESS:
			case LESS_OR_EQUAL:
				query.append(" (",valueFragment, ") "); 
				query.append( filter.getOperator().toString(), " " );

				// For the other comparison operators only the first value is used.
				for(Object val : values)
				{
					query.append( toSqlLiteral(val), " " );
					break;
				}
				break;
			case LIKE:
				query.append(" (");
				firstValue = true;

				for(Object val : values)
				{
					if(!firstValue)
						query.append(" OR ");
					firstValue = false;

					query.append(" (",valueFragment, ") "); 
					query.append( filter.getOperator().toString(), " " );
					query.append("'", escapeSqlString(val.toString()), "' " );
				}

				query.append(" )");
				break;

			case IN:
			case NOT_IN:
				query.append(" (",valueFragment, ") "); 

				query.append(filter.getOperator().toString(), " ");
				query.append("(");
				boolean first = true;
				for(Object val : values)
				{
					if(!first)
						query.append(", ");
					query.append(toSqlLiteral(val));
					first = false;
				}
				query.append(")");
				break;
			}

			query.append("\n");
		}

		// Properties with no expression are left out of the ORDER BY; a null direction leaves the
		// database default.
		if(sort.size() > 0)
		{
			boolean first = true;

			query.append(" order by ");

			for(String propertyId : sort.keySet())
			{
				String orderBy = getOrderBySQLFragmentForProperty(propertyId, twoPeriods);
				String ascDesc = sort.get(propertyId);

				if(!TObjectUtil.nullOrEmpty(orderBy))
				{
					if(!first)
						query.append(", ");

					query.append(orderBy);
					if(ascDesc != null)
						query.append(" ", ascDesc);

					first = false;
				}
			}
		}

		return query.toString();
	}
	
	/**
	 * Doubles backslashes and single quotes so the text can sit inside '…': a'b becomes a''b and
	 * a\b becomes a\\b.
	 */
	private static String escapeSqlString(String s)
	{
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Numbers and booleans are written as they are, digit strings like "12" or "-3.5" stay
	 * unquoted, and anything else is quoted and escaped, so "12a" becomes '12a'.
	 */
	private static String toSqlLiteral(Object val)
	{
		if(val instanceof Number || val instanceof Boolean)
			return val.toString();
		String s = val.toString();
		if(s.matches("-?\\d+(\\.\\d+)?"))
			return s;
		return "'" + escapeSqlString(s) + "'";
	}

	/**
	 * Column type for dimension values in the temp tables: smallint for the year grouping (group
	 * option 4 of dimensions 1 and 2) and for dimension 6, numeric(9,0) otherwise.
	 */
	private String getFieldTypeForDimension(int dimensionId, int groupOption)
	{
		switch(dimensionId)
		{
		case 1:
		case 2:
			switch(groupOption)
			{
			case 4:
				return "smallint";
			default:
				return "numeric(9,0)";
			}
		case 6:
			return "smallint";
		}
		return "numeric(9,0)";
	}
	
	/**
	 * Two periods are in play only when some dimension filter names a "_2" date property; every
	 * builder that joins t2 or tempIds2 decides through this.
	 */
	static boolean isTwoPeriods(IHDInputParams param)
	{
		Collection<IHDInputParams.IHDFilter> dimFilters = param.getDimensionFilters();
		
		for(IHDInputParams.IHDFilter filter : dimFilters)
		{	
			if(filter.getPropertyId().equals("Data_Dzien_2")|| 
					filter.getPropertyId().equals("Data_Kwartal_2")|| 
					filter.getPropertyId().equals("Data_Miesiac_2")|| 
					filter.getPropertyId().equals("Data_Rok_2")|| 
					filter.getPropertyId().equals("Data_Tydzien_2"))	
				return true;
		}
		
		return false; 
	}

	/**
	 * Tells which period a measure belongs to: 1 for plain ids, 2 for "_2" ids, 0 for anything
	 * else, including change measures.
	 */
	static int getPeriodForMeasureProperty(String propertyId) 
	{
		switch (propertyId) 
		{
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
		default:
			return 0;
		}
	}

	/**
	 * Example: for field TowId this gives "COALESCE(t1.TowId, t2.TowId)" with two periods and
	 * "t1.TowId" with one.
	 */
	@Override
	public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods)
	{
		if(twoPeriods)
			return "COALESCE(t1." + field + ", t2." + field + ")";
		else
			return "t1."+ field;
	}

	public static String getItemCountSQL() 
	{
		return "select count(ItemNumber) as RowsCount from " + "tempSort";
	}

	/**
	 * Returns one page of report lines with ItemNumber greater than startItemIndex, in ItemNumber
	 * order, capped by rowsPerSelect when it is positive. Passing the last ItemNumber received
	 * fetches the next page: start 0 with 100 rows gives items 1 to 100, and the next call starts
	 * at 100.
	 */
	@Override
	public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) 
	{
		TStringBuilder query = new TStringBuilder();
		TStringBuilder joinQuery = new TStringBuilder();
		TStringBuilder andQuery = new TStringBuilder();
		LinkedList<IHDInputParams.IHDDimensionParam> dimParams = params.getDimensions();
		Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();
		Set<String> fieldUsed = new HashSet<String>();
		Set<String> fieldToAdd = null;
		String alias = "";
		String mainAlias = "main";
		boolean twoPeriods = isTwoPeriods( this.params );
		
		// With two periods the description keys are read from tempSort itself, where the merged
		// dimension values are stored; with one period they come from t1.
		if(twoPeriods)
			alias = mainAlias;
		else
			alias = "t1";
		
		query.append("select ");
		query.append(" main.ItemNumber");
		// This call also fills joinQuery and andQuery, which are appended to the FROM and WHERE
		// clauses below, so it must run first.
		appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);
		
		for(IHDInputParams.IHDMeasureParam m : measures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					query.append(", t1.", field);
					// Period 2 columns are given a "2" suffix, so sprzedNetto from t2 arrives as
					// sprzedNetto2.
					if(twoPeriods)
						query.append(", t2.", field, " as ", field, "2");
				}
			}
		}
		if(this.isIloscKoszykow())
		{

			query.append(", t1.IloscKoszykow as IloscKoszykow ");
			query.append(", t1.KoszykNetto as KoszykNetto ");
			query.append(", t1.KoszykBrutto as KoszykBrutto ");
			if(twoPeriods)
			{
				query.append(", t2.IloscKoszykow as IloscKoszykow2");
				query.append(", t2.KoszykNetto as KoszykNetto2 ");
				query.append(", t2.KoszykBrutto as KoszykBrutto2 ");
			}
		}
		
		
		query.append("\n");
		query.append("from ", "tempSort"," ", mainAlias, " left outer join ", "tempIds1", " t1 on (",
				mainAlias,".RowNumber1 = t1.RowNumber) ");
		
		if(twoPeriods)
		{
			query.append(" left outer join ", "tempIds2", " t2 on (",
				mainAlias,".RowNumber2 = t2.RowNumber) ");
		}
		
		query.append(joinQuery.toString());
		query.append("\n");
		// startItemIndex is appended as text, so it must be a value that prints as a number.
		query.append(" where ", mainAlias,".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n");
		query.append(" order by ", mainAlias,".ItemNumber");
		
		if(rowsPerSelect > 0)
			query.append(" LIMIT ", rowsPerSelect," ");
		
		return query.toString();
	}

	/**
	 * Sums the measure columns over all lines in tempSort, so only lines that passed the extra
	 * filters count. Current stock, when any dimension describes it, is summed from
	 * CennikPodstPozExt for products (and shops) present in the period tables.
	 */
	@Override
	public String getLoadSummarySQL() 
	{
		TStringBuilder query = new TStringBuilder();
		Collection<IHDInputParams.IHDMeasureParam> measures = params.getMeasures();
		Set<String> fieldUsed = new HashSet<String>();
		Set<String> fieldToAdd = null;
		String mainAlias = "main";
		boolean twoPeriods = isTwoPeriods( this.params );
		
		query.append("select ");
		
		for(IHDInputParams.IHDMeasureParam m : measures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					if(fieldUsed.size() > 0)
						query.append(", ");
					fieldUsed.add(field);
					query.append(" sum(t1.", field, ") as ", field);
					if(twoPeriods)
						query.append(", sum(t2.", field, ") as ", field, "2");
				}
			}
		}
		
		boolean wasStanAktualny =false;
		boolean wasSklepDimension = false;
		
		for(IHDInputParams.IHDDimensionParam dim : this.params.getDimensions())
		{
			if(dim.getDimensionId() == 3)
				wasSklepDimension = true;
			if(dim.getGroupPropertyId().equals("Towar_AktStan"))
				wasStanAktualny = true;
			Collection<String> props = dim.getDescriptionPropertyIds();
			
			for(String descProp : props)
			{
				if(descProp.equals("Towar_AktStan"))
					wasStanAktualny = true;
			}
		}
		
		if(wasStanAktualny)
		{
			// With a shop dimension each stock entry counts only for product and shop pairs
			// present in either period table.
			if(wasSklepDimension)
			{
				query.append(", (select sum(", 
						getFieldNameForDimensionProperty("Towar_AktStan", null, false), 
					") from CennikPodstPozExt CP where");
				if(twoPeriods)
				{
					query.append(" exists (select * from ","tempIds1"," tmp1 where tmp1.TowId = CP.TowId and " +
										"tmp1.SklepId = CP.SklepId) ");
					query.append(" or exists (select * from ", "tempIds2" ," tmp2 where tmp2.TowId = CP.TowId and " +
										"tmp2.SklepId = CP.SklepId)");
				} else
					query.append(" exists (select * from ","tempIds1"," tmp1 where tmp1.TowId = CP.TowId and " +
										"tmp1.SklepId = CP.SklepId) ");
				query.append(") as ", "Towar_AktStan");
			}
			else
			{
				// Without a shop dimension stock counts per product, restricted to the shops
				// allowed by the shop filters; those fragments refer to CP.
				String sqlCond = getSklepCondition("CP"); 
				query.append(", (select sum(",
							getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), 
							") from CennikPodstPozExt CP where ");
				if(twoPeriods)
				{
					query.append(" exists (select * from ","tempIds1"," tmp1 where tmp1.TowId = CP.TowId ");
					if (sqlCond != null && !sqlCond.isEmpty()) query.append(sqlCond);
					query.append(") "); 
					query.append(" or exists (select * from ", "tempIds2" ," tmp2 where tmp2.TowId = CP.TowId ");
					if (sqlCond != null && !sqlCond.isEmpty()) query.append(sqlCond);
					query.append(")");
				} 
				else
				{
					query.append(" exists (select * from ","tempIds1"," tmp1 where tmp1.TowId = CP.TowId ");
					if (sqlCond != null && !sqlCond.isEmpty()) query.append(sqlCond);
					query.append(") ");
				}
				if (sqlCond != null && !sqlCond.isEmpty()) query.append(sqlCond);
				query.append(") as ", "Towar_AktStan");
			}
		}
		
		if(this.isIloscKoszykow())
		{
			query.append(", sum(t1.iloscKoszykow) as iloscKoszykow ");
			query.append(", sum(t1.KoszykNetto) as KoszykNetto ");
			query.append(", sum(t1.KoszykBrutto) as KoszykBrutto ");
			if(twoPeriods)
			{
				query.append(", sum(t2.iloscKoszykow) as iloscKoszykow2 ");
				query.append(", sum(t2.KoszykNetto) as KoszykNetto2 ");
				query.append(", sum(t2.KoszykBrutto) as KoszykBrutto2 ");
			}
		}
		query.append("\n");
		query.append("from ", "tempSort", " ", mainAlias, " left outer join ", "tempIds1", " t1 on (",
				mainAlias,".RowNumber1 = t1.RowNumber) "); 
		
		if(twoPeriods)
		{
			query.append(" left outer join ", "tempIds2", " t2 on (",
				mainAlias,".RowNumber2 = t2.RowNumber) ");
		}
		query.append("\n");
		return query.toString();
	}

	/**
	 * Builds an UPDATE of tempIds<period> that copies stock sums from a grouped subquery over
	 * DWStan into the placeholder columns written by appendLDSelectValuesMeasures, matching rows
	 * on every dimension column.
	 */
	private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query)
	{
		Set<String> tablesUsed = new LinkedHashSet<String>();
		boolean first = true;
		Set<String> fieldToAdd = null;
		Set<String> fieldUsed = new HashSet<String>();
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
		
		query.append("update ", "tempIds", period, " set \r\n");
		for(IHDInputParams.IHDMeasureParam m : this.stanMeasures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					if(!first)
						query.append(", ");
					query.append(field, " = stan.", field);
					first = false;
				}
			}
		}
		query.append("\r\n");
		query.append(" from ", "tempIds", period);
		query.append(" as spzak inner join ");
		query.append("(select ");
		this.appendLDSelectValuesDimensions(query, period, false, false, true);
		// The dimension list has just been written, so the first stock column already needs a
		// leading comma.
		first = false;
		fieldUsed.clear();
		for(IHDInputParams.IHDMeasureParam m : this.stanMeasures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					if(!first)
						query.append(", ");
					query.append(" SUM(", "main", ".", field, ") as ", field);
					first = false;
				}
			}
		}
		query.append("\n");
		query.append(" from ", "DWStan", " as ", "main");
		// DWStan stands in as "main", so the report's main table name is registered here to keep
		// the table loops and appendLDStanJoins from adding it again.
		tablesUsed.add(this.params.getMainTableName());
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions)
		{
			// asortyment łączony jest przez tabelę Towar
			if(dim.getDimensionId() == 5 && !tablesUsed.contains("Towar"))
			{
				query.append(", ");
				query.append("Towar", " as ", getAliasForTable("Towar"));
				tablesUsed.add("Towar");
			}
			// Tables are added once each, first for dimensions and then for filtered dimensions,
			// mirroring appendLDFrom.
			String tableName = this.getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false);
			if(!tablesUsed.contains(tableName))
			{
				query.append(", ");
				query.append(tableName, " as ", getAliasForTable(tableName));
				tablesUsed.add(tableName);
			}
		}
		for(IHDInputParams.IHDFilter dimF : dimFilters)
		{
			int dimensionId = getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId());
			if(dimensionId == 5 && !tablesUsed.contains("Towar"))
			{
				query.append(", ");
				query.append("Towar", " as ", getAliasForTable("Towar"));
				tablesUsed.add("Towar");
			}
			String tableName = this.getTableNameForDimension(dimensionId, 
					getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), false);
			if(!tablesUsed.contains(tableName))
			{
				query.append(", ");
				query.append(tableName, " as ", getAliasForTable(tableName));
				tablesUsed.add(tableName);
			}
		}
		query.append("\n where \n");
		this.appendLDStanJoins(query, tablesUsed);
		query.append("\n");
		this.appendLDStanDimensionFilters(query, period);
		query.append("\r\n group by ");
		this.appendLDSelectValuesDimensions(query, period, false, false, false);
		query.append(")\r\n");
		query.append(" as stan on ");
		first = true;
		// The ON clause compares each assortment level l1..lg on its own and every other dimension
		// by its column name; the date dimension of the other period is compared too if present.
		for(IHDInputParams.IHDDimensionParam dim : dimensions)
		{
			if(dim == null)
				continue;
			
			if(dim.getDimensionId() == 5)
			{
				for(int i = 1; i <= dim.getGroupOption(); i++)
				{
					if(!first)
						query.append(" and ");
					query.append("spzak.l", i, " = stan.l", i, " ");
					first = false;
				}
				continue;
			}
			if(!first)
				query.append(" and ");
			query.append("spzak.");
			query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
			query.append(" = stan.");
			query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
			first = false;
		}
		query.append("\n\n");
	}

	/**
	 * For every IN or NOT IN filter with more than 256 values, creates the dimension's id table
	 * and inserts each value in its own statement. The Id column is the primary key, so repeated
	 * values make the insert fail with SQLException.
	 */
	@Override
	public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException
	{
		Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
		Statement stmt = null;
		PreparedStatement pstmt = null;
		
		for(IHDInputParams.IHDFilter filter : dimFilters)
		{
			if(!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) &&
					!filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN))
				continue;
			
			Collection<Object> values = filter.getValues();
			if(values.size() > 256)
			{
				String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));
				// Dimensions with no id table ("" from getTempTableForDimension) are skipped, and
				// their long list is never stored.
				if(tableName != null && !tableName.isEmpty())
				{
					stmt = connection.createStatement();
					try
					{
						stmt.executeUpdate("create table " + tableName + " (Id numeric(9,0) NOT NULL, PRIMARY KEY (Id ASC))");
						String insertString = "insert into " + tableName + " values (?)";
						pstmt = connection.prepareStatement(insertString);
						try
						{
							for(Object val : values)
							{
								pstmt.setString(1, val.toString());
								pstmt.executeUpdate();
							}
						}
						finally
						{
							if(pstmt != null)
								pstmt.close();
						}
					}
					finally
					{
						if(stmt != null)
							stmt.close();
					}
				}
			}
		}
	}

	/**
	 * Maps a filter or description property to its dimension id; unknown properties, including
	 * "lp", fall back to 4, the product dimension.
	 */
	@Override
	protected int getDimensionIdForDimensionFilterPropertyId(String propertyId)
	{
		switch(propertyId)
		{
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
	 * Maps a property to the group option of its dimension, such as 5 for week or 10 for the tenth
	 * assortment level; unknown properties give 0.
	 */
	@Override
	protected int getGroupOptionForDimensionFilterPropertyId(String propertyId)
	{
		switch(propertyId)
		{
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
	 * Writes the dimension columns of a select or column list. Dimension 1 appears only for period
	 * 1 and dimension 2 only for period 2, so each period table stores its own date column.
	 */
	@Override
	protected void appendLDSelectValuesDimensions(TStringBuilder query,
			int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		boolean sep = false;
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
			if (dim == null)
				continue;
			
			switch(dim.getDimensionId()) {
				case 1:
					if(period != 1)
						continue;
					break;

				case 2:
					if(period != 2)
						continue;
					break;
			}
			
			if(sep)
				query.append(", ");

			// With withCoalesce the producer becomes "coalesce((<field>), 0) as Producent", so a
			// missing producer is stored as 0 and matches the coalesce comparisons used later.
			if(dim.getDimensionId() == 8 && withCoalesce)
				query.append(" coalesce((");
			if(withoutAliases)
				query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
			else
				query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
			
			if(dim.getDimensionId() == 8 && withCoalesce)
				query.append("), 0) as ", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros));

			sep = true;
		}
		query.append("\n");
	
	}

	/**
	 * Sales and purchase fields are summed, while stock fields are selected as typed nulls that
	 * only reserve their place in the INSERT; getAdditionalQuery fills them later.
	 */
	@Override
	protected void appendLDSelectValuesMeasures(TStringBuilder query,
			Collection<IHDInputParams.IHDMeasureParam> measures, 
			Collection<IHDInputParams.IHDMeasureParam> stanMeasures) 
	{
		Set<String> fieldUsed = new HashSet<String>();
		Set<String> fieldToAdd = null;
		
		for(IHDInputParams.IHDMeasureParam m : measures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					query.append(", SUM(", field, ") as ", field);
				}
			}
		}
		query.append("\n");
		for(IHDInputParams.IHDMeasureParam m : stanMeasures)
		{
			fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
			if(fieldToAdd == null)
				continue;
			for(String field : fieldToAdd)
			{
				if(!fieldUsed.contains(field))
				{
					fieldUsed.add(field);
					query.append(", cast(null as decimal(15,4)) as ", field);
				}
			}
		}
		query.append("\n");
	}

	/**
	 * Writes FROM with "main" first (load query only) and every other table needed by the
	 * dimensions and, outside zero-row mode, by the filters, recording each in tablesUsed so later
	 * builders know which aliases exist.
	 */
	@Override
	protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {
		
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		Collection<IHDInputParams.IHDFilter> dimFilters = this.params.getDimensionFilters();
		boolean firstTable = true;
		
		query.append(" FROM ");
		
		if(!forZeros)
		{
			query.append(this.params.getMainTableName(), " as ", "main");
			firstTable = false;
			tablesUsed.add(this.params.getMainTableName());
		}
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
			String tableName = this.getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);
			
			if(tablesUsed.contains(tableName))
				continue;
			if(!firstTable)
				query.append(", ");
			firstTable = false;
			query.append(tableName, " as ", getAliasForTable(tableName));
			tablesUsed.add(tableName);
		}
		if(!forZeros)
			for(IHDInputParams.IHDFilter dimF : dimFilters) {
				String tableName = this.getTableNameForDimension(getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);
				if(tablesUsed.contains(tableName))
					continue;
				if(!firstTable)
					query.append(", ");
				firstTable = false;
				query.append(tableName, " as ", getAliasForTable(tableName));
				tablesUsed.add(tableName);
			}
		query.append("\n");
	}

	/**
	 * Writes the match conditions inside the zero-row NOT EXISTS: unqualified names refer to the
	 * tempIds table and aliased names to the dimension tables, so a candidate is dropped when an
	 * equal loaded row exists.
	 */
	@Override
	protected void appendLZJoins(TStringBuilder query, int period) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		boolean first = true;
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
			if (dim == null)
				continue;
			
			switch(dim.getDimensionId()) {
				case 1:
					if(period != 1)
						continue;
					break;

				case 2:
					if(period != 2)
						continue;
					break;
				case 5:
					for(int i = 1; i <= dim.getGroupOption(); i++) {
						if(!first) query.append(" and ");
						query.append("l", i, " = ", getAliasForTable(
								getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)),
								".l", i);
						first = false;
					}
					continue;
			}
			
			if(!first) query.append(" and ");
			
			if(dim.getDimensionId() == 8)
			{
				// Both sides of the producer comparison use coalesce(…, 0), because loaded rows
				// store a missing producer as 0.
				query.append(" coalesce(", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true), 
						", 0)");
				query.append(" = ");
				query.append(" coalesce(", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true),
						", 0)");
			}
			else
			{
				query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
				query.append(" = ");
				query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
			}
			
			first = false;
		}
		query.append("\n");
		
	}

	/**
	 * Adds the promotion condition: filter value 1 or 2 picks the period, and the first date of
	 * that period's Data_Dzien filters gives the start (>=) and end (<=). Only when both are found
	 * is an EXISTS over the price-list tables added for the row's product and shop.
	 */
	@Override
	protected void addProductPromotionConditionToQuery(TStringBuilder query,
			IHDInputParams.IHDFilter filter, boolean forZeros)
	{
		Integer param = 0;
		Date start = null;
		Date stop = null;
		
		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = filter.getValues();
		
		try{
			Iterator<Object> iterator = values.iterator();
			if(iterator.hasNext()){
				Object val = iterator.next();
				// A value that is not an Integer leaves param at 0 through the catch, and no
				// condition is added.
				param = (Integer)val;		
			}
		}catch(Exception e)
		{	
			param = 0;
		}
		
		if(param == 1 ||param == 2)
		{
			for(IHDInputParams.IHDFilter filt : dFilters)
			{
				if((filt.getPropertyId().equals("Data_Dzien") && param ==1||
						filt.getPropertyId().equals("Data_Dzien_2") && param ==2))
				{
					values= filt.getValues();
					
					for(Object val : values)
					{
						if(val instanceof Date)
						{
							if(filt.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL))
								{start = (Date)val; break;}
							else if(filt.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL))
								{stop = (Date)val;}
							break;
						}
					}
				}
			}
			
			if(start != null && stop != null)
			{

				String alias = "";
				if(forZeros)
					alias = getAliasForTable("Towar");
				else	
					alias = "main";
				

				String sDataPocz = DateUtil.dateInJDBCFormat(start);
				// The end bound is the day after the last day and is compared with "<", so the
				// whole last day counts: price lists starting on day D still overlap a range
				// ending on D.
				String sDataKon = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop,1));

				query.append(" AND exists (select * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
				query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
				query.append("   and CT.TowId = ",alias,".TowId and CS.SklepId = ",alias,".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
				query.append("   and C.Typ = 2 ");
				query.append("   and C.Status in (3, 4) ");
				query.append("   and C.TypHzc in (1, 2, 3) and  \n");
				query.append("   ( \n");
				query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '", sDataKon, "' and C.DataKoncCenySp >= '",sDataPocz,"') \n");
				query.append(" \t  or  \n");
				query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '", sDataKon, "' and C.DataKoncCenaZak >= '",sDataPocz,"') \n");
				query.append(" \t )  \n");
				query.append(" LIMIT 1)  \n");
			
			}
		}
	}

	/**
	 * True when any report dimension has the given id; the filter and ORDER BY builders use it to
	 * decide which tables and aliases exist.
	 */
	@Override
	protected boolean dimensionsContains(int dimensionId) {
		
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();

		for(IHDInputParams.IHDDimensionParam dim : dimensions) 
		{
			if(dim.getDimensionId() == dimensionId)
				return true;
		}
		return false;
	}

	/**
	 * Groups by each dimension's aliased column; only the first date dimension found, 1 or 2, is
	 * written, and a second one is skipped.
	 */
	@Override
	protected void appendLDGroupBy(TStringBuilder query, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		boolean first = true;
		boolean dataIdUsed = false;
		
		query.append(" GROUP BY ");
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
			switch(dim.getDimensionId()) {
				case 1:
				case 2:
					if(dataIdUsed)
						continue;
					dataIdUsed = true;
					break;
			}
						
			if(!first)
				query.append(", ");
			else
				first = false;
			query.append(" ", this.getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
		}
		query.append("\n");
	}

	/**
	 * Adds HAVING ((m1 <> 0) OR (m2 <> 0) …): a group is dropped only when every measure
	 * expression is zero. With no known measures nothing is added.
	 */
	@Override
	protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures) {
		boolean first = true;
		
		for (IHDInputParams.IHDMeasureParam measure : measures) 
		{			
			String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main");
			if(TObjectUtil.nullOrEmpty(frgSql))
				continue;
			
			if(first)
				query.append(" HAVING (");
			else
				query.append(" OR ");
			
			query.append( "(", frgSql, " <> 0)");
			first = false;
		}
		if(!first)
			query.append(")");
	}

	/**
	 * Returns the first dimension's column as a single expression for ROW_NUMBER ordering; the
	 * dataId fallback applies only when the report has no dimensions.
	 */
	@Override
	protected String getFirstOrderByFromDimension(boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = this.params.getDimensions();
		
		for(IHDInputParams.IHDDimensionParam dim : dimensions) {
			return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
		}
		
		if(forZeros) {
			return new TStringBuilder().append(getAliasForTable("DWData"), ".", "dataId").toString();		
		}else{
			return new TStringBuilder().append("main", ".", "dataId").toString();
		}

	}

	/**
	 * Names the id table used for long IN lists per dimension; "" means the dimension has none.
	 */
	@Override
	protected String getTempTableForDimension(int dimensionId) 
	{
		switch (dimensionId)
		{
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
	 * Example: assortment group option 2 in the load query gives "ast.l1, ast.l2", or "ast.l2"
	 * when onlyOneField is set.
	 */
	@Override
	protected String getFieldNameWithAliasForDimension(int dimensionId,	int groupOption, boolean onlyOneField, boolean forZeros) {
		TStringBuilder ret = new TStringBuilder();
		
		ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
		ret.append(".");
		ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));
		return ret.toString();
	}

	/**
	 * Aggregate expression for one measure in the HAVING clause; a "_2" measure uses the same
	 * expression because its period is loaded into its own table. Unknown ids give "", which the
	 * caller skips.
	 */
	private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias)
	{
		switch(propertyId)
		{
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
			return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias
					+ ".sprzedWCenZakNetto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakNetto),0))";
		case "marzaProcOdStuBrutto":
		case "marzaProcOdStuBrutto_2":
			return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias
					+ ".sprzedWCenZakBrutto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakBrutto),0))";
		case "marzaProcWStuNetto":
		case "marzaProcWStuNetto_2":
			return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias
					+ ".sprzedWCenZakNetto) )/ NULLIF(sum(" + mainAlias + ".sprzedNetto),0))";
		case "marzaProcWStuBrutto":
		case "marzaProcWStuBrutto_2":
			return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias
					+ ".sprzedWCenZakBrutto) )/ NULLIF(sum(" + mainAlias + ".sprzedBrutto),0))";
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
		default:
			return "";
		}
	}

	/**
	 * Resolves change measures before the simple ones: "_ZmWart" is period 1 minus period 2, and
	 * "_ZmProc" is that difference as a percentage of period 2. For example 150 and 100 give 50
	 * and 100 * 50 / 100 = 50; a period 2 value of 0 gives 0.
	 */
	private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods)
	{
		String propId1 = null;
		String propId2 = null;
		
		// zmiana wartości: okres 1 minus okres 2
		if(propertyId.contains("_ZmWart"))
		{
			propId1 = propertyId.replace("_ZmWart", "");
			propId2 = propertyId.replace("_ZmWart", "_2");
			return "COALESCE( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
					+ getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + "), 0)";
		}
		// zmiana procentowa względem okresu 2
		if(propertyId.contains("_ZmProc"))
		{
			propId1 = propertyId.replace("_ZmProc", "");
			propId2 = propertyId.replace("_ZmProc", "_2");
			return "COALESCE (100 * ( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
					+ getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ") ) / NULLIF("
					+ getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ", 0), 0)";
		}
		return getOrderBySQLFragmentForSimplePropertyId(propertyId, twoPeriods);
	}
}
