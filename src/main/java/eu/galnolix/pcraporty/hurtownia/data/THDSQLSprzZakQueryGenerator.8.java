package eu.galnolix.pcraporty.hurtownia.data;

/**
 * Builds SQL fragments for the combined sales and purchase report.
 */
class THDSQLSprzZakQueryGenerator implements IHDSQLQueryGenerator {

    /**
     * Parameter id whose value names the shop group in the Grupa_Nazwa lookup.
     */
    protected String grupowanieSklepow;
    
    /**
     * Maps a report property id to the SQL expression used to order by it. Measures read
     * aggregated columns of t1 or t2, and descriptive properties are resolved through correlated
     * subqueries.
     */
    protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods){
        
        String sql;
        String sqlCond;
        
        // The switch compares with String.equals, so ids must match exactly, including case and
        // the _2 suffix. A null propertyId throws NullPointerException here.
        switch (propertyId) {
            // Every ratio wraps its divisor in NULLIF and the result in isnull, so a zero divisor
            // sorts as 0 instead of raising a division error. For example, zakupNetto 120 with
            // zakupIlosc 4 gives 30; with zakupIlosc 0 the division becomes NULL and isnull
            // returns 0.
            case "cenaZakNetto":
                return "isnull(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto": 
                return "isnull(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto": 
                return "isnull(t1.zakupNetto, 0)";
            // Tax is derived as gross minus net, so 123 brutto and 100 netto give 23. A NULL on
            // either side gives 0.
            case "zakupPodatek": 
                return "isnull(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto": 
                return "isnull(t1.zakupBrutto, 0)";
            case "zakupIlosc": 
                return "isnull(t1.zakupIlosc, 0)";
            // Purchase margin is the purchase valued at sales price minus the purchase cost.
            case "marzaZakNetto":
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
            // OdStu divides the margin by the cost-based value and WStu divides it by the sales
            // value. Both yield a fraction, not a percentage. For example, sprzedNetto 150 and
            // sprzedWCenZakNetto 100 give 0.5 for OdStu and about 0.333 for WStu.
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
                
            // Average basket is the basket total divided by the number of baskets. For example,
            // 500 over 20 baskets gives 25, and 0 baskets gives 0.
            case "sredniKoszykBrutto": 
                return "isnull(t1.KoszykBrutto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto": 
                return "isnull(t1.KoszykNetto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "iloscKoszykow": 
                return "isnull(t1.iloscKoszykow, 0)";
                
            // Ids ending in _2 read the same measures from t2 instead of t1, so both periods can
            // be sorted independently.
            case "cenaZakNetto_2":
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
                return "isnull(t2.sredniKoszykBrutto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto_2": 
                return "isnull(t2.sredniKoszykNetto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "iloscKoszykow_2": 
                return "isnull((t2.iloscKoszykow), 0)";

            // Date parts and plain ids are sorted directly on the fragment from
            // getJoinSQLFragmentForOrderBy. twoPeriods is passed through unchanged, as in every
            // lookup below.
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
                return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false), twoPeriods);

            // Name columns are sorted through correlated scalar subqueries. top 1 keeps each to
            // one value even when the lookup table holds several matching rows. When no row
            // matches, the value is NULL and is not wrapped in isnull, unlike the measures above.
            case "Kategoria_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kategoria where KatId = "+getJoinSQLFragmentForOrderBy("KatId", twoPeriods)+")";
            case "JM_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Jm where JmId = "+getJoinSQLFragmentForOrderBy("JmId", twoPeriods)+")";
            case "TypDok_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from DWTypDok where TypDokId = "+getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods)+")";
    
            // Levels L1 to L10 all read names from Asort; only the level column used for the join
            // differs.
            case "L1_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L1", twoPeriods)+")");
            
            case "L2_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L2", twoPeriods)+")");
                
            case "L3_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L3", twoPeriods)+")");
                
            case "L4_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L4", twoPeriods)+")");
                
            case "L5_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L5", twoPeriods)+")");
                
            case "L6_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L6", twoPeriods)+")");
                
            case "L7_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L7", twoPeriods)+")");
                
            case "L8_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L8", twoPeriods)+")");
                
            case "L9_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L9", twoPeriods)+")");
                
            case "L10_Nazwa":
                return (" (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Asort where AsId = "+getJoinSQLFragmentForOrderBy("L10", twoPeriods)+")");
                
            case "Sklep_Numer":
                return " (select top 1 NrSklepu from Sklep where SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")";    
                
            case "Grupa_Nazwa":                                    
                // grupowanieSklepow is spliced into the SQL text verbatim as the KthParId value.
                // If it is null, Java string concatenation writes the word null, so P.KthParId =
                // null matches no row and the subquery yields NULL.
                return " (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+".SklepId and  W.KPWId = P.KPWId and P.KthParId = "+grupowanieSklepow+")";    
              
            case "Sklep_OkrZamkniety":
                return " (select top 1 OkrZamkniety from Sklep where SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")";
                
            case "Sklep_Nazwa":    
            case "Sklep_Miasto":    
            case "Sklep_Ulica":    
            case "Sklep_Skrot":    
            case "Sklep_Nip":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kontrahent where KontrId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")";
                
            case "Kontr_NIP":  
            case "Kontr_Miasto":
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kontrahent where KontrId = "+getJoinSQLFragmentForOrderBy("KontrId", twoPeriods)+")";                

            case "Dost_NIP":  
            case "Dost_Miasto":
            case "Dost_Ulica":
            case "Dost_Nazwa":
            case "Dost_Id":
            case "Dost_Skrot":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kontrahent where KontrId = "+getJoinSQLFragmentForOrderBy("DostId", twoPeriods)+")";                
             
            case "Producent_NIP":  
            case "Producent_Miasto":
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kontrahent where KontrId = "+getJoinSQLFragmentForOrderBy("producent", twoPeriods)+")";
                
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
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Towar where TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+")";
              
            // The alias passed to getFieldNameForDimensionProperty matches the alias used in the
            // FROM clause of the same subquery ("K" here, "JM", "Kategoria" and "Asort" below).
            // Changing one without the other breaks the column reference.
            case "Towar_SkrotProd":  
            case "Towar_NIPProd":  
            case "Towar_MiastoProd":
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, "K", false)+" from Kontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+")";                
              
            case "Towar_JM": 
                return " (select top 1 "+getFieldNameForDimensionProperty("Towar_JM", "JM", false)+" from JM, Towar T where JM.JmId = T.JmId and T.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+")";    
           
            case "Towar_NazwaKat": 
                return " (select top 1 "+getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false)+" from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+")";    
                
            case "Towar_NazwaAsort": 
                return " (select top 1 "+getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false)+" from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+") ";

            case "Towar_Dostawca":
                return " (select top 1 K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+")";
                
            case "Towar_AktCenaDetBrutto":
                // When dimensionsContains(3) holds, the price is pinned to both TowId and SklepId,
                // and top 1 ensures a single scalar even if several rows match.
                if (this.dimensionsContains(3)) {
                    return " (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C where C.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+" and C.SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")"; 
                } else {
                    // Without dimensionsContains(3) the subquery is keyed only by TowId, so it
                    // averages over every matching price row and rounds that average, not each
                    // price. For example, 10.004 and 10.010 average to 10.007 and round to 10.01.
                    sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) from CennikPodstPozExt CP where CP.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                    sqlCond = getSklepCondition("CP");
                    // The shop condition is appended straight after the TowId fragment with no
                    // separator, so it must carry its own leading space and connective. A null or
                    // empty result adds nothing and leaves the average over all shops.
                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        sql += sqlCond;
                    }
                    // The closing parenthesis is added last so the optional shop condition stays
                    // inside the subquery.
                    sql += ")";
                    return sql; 
                }
                
            case "Towar_AktCenaZakNetto":
                if (this.dimensionsContains(3)) {
                    return " (select top 1 ROUND("+getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CennikPodstPozExt", false)+", 2) from CennikPodstPozExt where TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+" and SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")"; 
                } else {
                    sql = " (select ROUND(avg("+getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false)+"), 2) from CennikPodstPozExt CP where TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                    sqlCond = getSklepCondition("CP");
                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        sql += sqlCond;
                    }
                    sql += ")";
                    return sql; 
                }
                
            // Stock uses sum instead of top 1, so several matching rows add up. If no row matches,
            // sum returns NULL, which is not replaced by 0 here.
            case "Towar_AktStan":
                if (this.dimensionsContains(3)) {
                    return " (select sum("+getFieldNameForDimensionProperty("Towar_AktStan", "CennikPodstPozExt", false)+") from CennikPodstPozExt where TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+" and SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")"; 
                } else {
                    sql = " (select sum("+getFieldNameForDimensionProperty("Towar_AktStan", "CP", false)+") from CennikPodstPozExt CP where TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                    sqlCond = getSklepCondition("CP");
                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        sql += sqlCond;
                    }
                    sql += ")";
                    return sql; 
                }

            // An unknown id returns null rather than throwing, so callers must check the result
            // before building ORDER BY.
            default:
                return null;
        }
    }

}
