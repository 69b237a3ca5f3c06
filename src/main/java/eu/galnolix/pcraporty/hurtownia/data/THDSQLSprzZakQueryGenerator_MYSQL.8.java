package eu.galnolix.pcraporty.hurtownia.data;

/**
 * Builds MySQL ORDER BY expressions for report properties. Each case returns a complete expression
 * that must be usable as it is after ORDER BY.
 */
class THDSQLSprzZakQueryGenerator_MYSQL implements IHDSQLQueryGenerator {
    /**
     * This is the parameter id for shop grouping. Only the Grupa_Nazwa case reads it, and it must
     * be set before that id is requested.
     */
    protected String grupowanieSklepow;

    //--------------------------------------------------------------------//
    // Zwraca wyrażenie SQL do sortowania (ORDER BY) dla podanego
    // identyfikatora własności; null dla nieznanego identyfikatora
    //--------------------------------------------------------------------//
    protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods) {
        // These locals are used only by the three Towar_Akt cases, which build their SQL in
        // several steps. Every other case returns directly.
        String sql = null;
        String sqlCond = null;
        // Switching on a String calls hashCode on it, so a null propertyId throws
        // NullPointerException instead of reaching the null return below. Callers must pass a
        // non-null id.
        switch ( propertyId ) {
            //--------------------------------------------------------------------//
            // Wymiar - zakup - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaZakNetto": // średnia cena zakupu netto
                // NULLIF turns a zero quantity into NULL, so the division yields NULL rather than
                // relying on the server's division-by-zero mode. COALESCE then sorts such rows as
                // 0. For example, zakupNetto 100 and zakupIlosc 4 give 25, while zakupIlosc 0
                // gives 0.
                return "COALESCE(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto": // średnia cena zakupu brutto
                return "COALESCE(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto": // wartość zakupu netto
                return "COALESCE(t1.zakupNetto, 0)";
            case "zakupPodatek": // podatek od wartości zakupu
                // If either operand is NULL, the whole difference is NULL and becomes 0. With
                // zakupBrutto NULL and zakupNetto 100, the row sorts as 0 tax, not as -100.
                return "COALESCE(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto": // wartość zakupu brutto
                return "COALESCE(t1.zakupBrutto, 0)";
            case "zakupIlosc": // ilość zakupu
                return "COALESCE(t1.zakupIlosc, 0)";
            case "marzaZakNetto": // marża ze sprzedaży zakupu netto
                // Purchase margin is the purchase at sales prices minus its purchase value. For
                // example, 130 - 100 gives 30.
                return "COALESCE(t1.zakupWCenSprzedNetto - t1.zakupNetto, 0)";
            case "marzaZakBrutto": // marża ze sprzedaży zakupu brutto
                return "COALESCE(t1.zakupWCenSprzedBrutto - t1.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t1.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t1.zakupWCenSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - sprzedaz - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaSprzedNetto": // średnia cena sprzedazy netto
                return "COALESCE(t1.sprzedNetto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto": // średnia cena sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto / NULLIF(t1.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t1.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t1.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto": // wartość sprzedazy netto
                // The property uses the full word sprzedaz, but the column is sprzedNetto. The
                // same shortening holds for brutto, quantity and the _2 variants.
                return "COALESCE(t1.sprzedNetto, 0)";
            case "sprzedazPodatek": // podatek od wartości sprzedaży
                return "COALESCE(t1.sprzedBrutto - t1.sprzedNetto, 0)";
            case "sprzedazBrutto": // wartość sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto, 0)";
            case "sprzedazIlosc": // ilość sprzedazy
                return "COALESCE(t1.sprzedIlosc, 0)";
            case "marzaSprzedNetto": // marża ze sprzedazy sprzedazy netto
                // Sales margin is sales value minus the same sales at purchase prices. For
                // example, 150 - 110 gives 40. A NULL on either side gives 0.
                return "COALESCE(t1.sprzedNetto - t1.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto": // marża ze sprzedazy sprzedazy brutto
                return "COALESCE(t1.sprzedBrutto - t1.sprzedWCenZakBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - rabat - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "rabatNetto": // wartość rabatu netto
                return "COALESCE(t1.rabatNetto, 0)";
            case "rabatPodatek": // podatek od wartości rabatu
                return "COALESCE(t1.rabatBrutto - t1.rabatNetto, 0)";
            case "rabatBrutto": // wartość rabatu brutto
                return "COALESCE(t1.rabatBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - marza - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "marzaProcOdStuNetto": // marża w procentach od wartości
                // This is margin on cost, given as a fraction and not multiplied by 100.
                // sprzedNetto 120 over sprzedWCenZakNetto 100 gives (120 - 100) / 100 = 0.2. A
                // zero cost gives 0.
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto) / NULLIF(t1.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto": // marża w procentach od wartości
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto) / NULLIF(t1.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto": // marża w procentach w wartości
                // This is margin on sales value, again a fraction. sprzedNetto 120 and
                // sprzedWCenZakNetto 100 give (120 - 100) / 120 ≈ 0.1667. A zero sales value gives
                // 0.
                return "COALESCE((t1.sprzedNetto -  t1.sprzedWCenZakNetto )/ NULLIF(t1.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto": // marża w procentach w wartości
                return "COALESCE((t1.sprzedBrutto -  t1.sprzedWCenZakBrutto )/ NULLIF(t1.sprzedBrutto,0), 0)";
            //--------------------------------------------------------------------//
            // Wymiar - stan - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "stanIlosc": // stanIlosc
                return "COALESCE(t1.stanIlosc, 0)";
            case "stanWartCZakNetto": // stanWartCZakNetto
               // The property id and column name differ here: stanWartCZakNetto reads
               // stanZakupNetto. The other stan values follow the same pattern.
               return "COALESCE(t1.stanZakupNetto, 0)";
            case "stanWartCZakBrutto": // stanWartCZakBrutto
                return "COALESCE(t1.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto": // stanWartCSprzedNetto
                return "COALESCE(t1.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto": // stanWartCSprzedBrutto
                return "COALESCE(t1.stanSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - koszyk - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "sredniKoszykBrutto": // średni koszyk
                return "COALESCE(t1.sredniKoszykBrutto, 0)";
            case "sredniKoszykNetto": // średni koszyk
                return "COALESCE(t1.sredniKoszykNetto, 0)";
            case "iloscKoszykow": // ilość koszyków
                return "COALESCE(t1.iloscKoszykow, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - zakup - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaZakNetto_2": // średnia cena zakupu netto
                // Ids ending in _2 read alias t2, and ids without the suffix read t1. The numeric
                // cases never use twoPeriods, so both aliases must exist in the outer query
                // whenever an _2 id is requested.
                return "COALESCE(t2.zakupNetto / NULLIF(t2.zakupIlosc, 0), 0)";
            case "cenaZakBrutto_2": // średnia cena zakupu brutto
                return "COALESCE(t2.zakupBrutto / NULLIF(t2.zakupIlosc, 0), 0)";
            case "zakupNetto_2": // wartość zakupu netto
                return "COALESCE(t2.zakupNetto, 0)";
            case "zakupPodatek_2": // podatek od wartości zakupu
                return "COALESCE(t2.zakupBrutto - t2.zakupNetto, 0)";
            case "zakupBrutto_2": // wartość zakupu brutto
                return "COALESCE(t2.zakupBrutto, 0)";
            case "zakupIlosc_2": // ilość zakupu
                return "COALESCE(t2.zakupIlosc, 0)";
            case "marzaZakNetto_2": // marża ze sprzedaży zakupu netto
                return "COALESCE(t2.zakupWCenSprzedNetto - t2.zakupNetto, 0)";
            case "marzaZakBrutto_2": // marża ze sprzedaży zakupu brutto
                return "COALESCE(t2.zakupWCenSprzedBrutto - t2.zakupBrutto, 0)";
            case "zakupWCenSprzedNetto_2": // wartość zakupu w cenach sprzedaży
               return "COALESCE(t2.zakupWCenSprzedNetto, 0)";
            case "zakupWCenSprzedBrutto_2": // wartość zakupu w cenach sprzedaży
                return "COALESCE(t2.zakupWCenSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - sprzedaz - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "cenaSprzedNetto_2": // średnia cena sprzedazy netto
                return "COALESCE(t2.sprzedNetto / NULLIF(t2.sprzedIlosc, 0), 0)";
            case "cenaSprzedBrutto_2": // średnia cena sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto / NULLIF(t2.sprzedIlosc, 0), 0)";
            case "sprzedWCenZakNetto_2": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t2.sprzedWCenZakNetto, 0)";
            case "sprzedWCenZakBrutto_2": // wartość sprzedaży w cenach zakupu
                return "COALESCE(t2.sprzedWCenZakBrutto, 0)";
            case "sprzedazNetto_2": // wartość sprzedazy netto
                return "COALESCE(t2.sprzedNetto, 0)";
            case "sprzedazPodatek_2": // podatek od wartości sprzedaży
                return "COALESCE(t2.sprzedBrutto - t2.sprzedNetto, 0)";
            case "sprzedazBrutto_2": // wartość sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto, 0)";
            case "sprzedazIlosc_2": // ilość sprzedazy
                return "COALESCE(t2.sprzedIlosc, 0)";
            case "marzaSprzedNetto_2": // marża ze sprzedazy sprzedazy netto
                return "COALESCE(t2.sprzedNetto - t2.sprzedWCenZakNetto, 0)";
            case "marzaSprzedBrutto_2": // marża ze sprzedazy sprzedazy brutto
                return "COALESCE(t2.sprzedBrutto - t2.sprzedWCenZakBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - rabat - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "rabatNetto_2": // wartość rabatu netto
                return "COALESCE(t2.rabatNetto, 0)";
            case "rabatPodatek_2": // podatek od wartości rabatu
                return "COALESCE(t2.rabatBrutto - t2.rabatNetto, 0)";
            case "rabatBrutto_2": // wartość rabatu brutto
                return "COALESCE(t2.rabatBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - marza - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "marzaProcOdStuNetto_2": // marża w procentach od wartości
                return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto) / NULLIF(t2.sprzedWCenZakNetto,0), 0)";
            case "marzaProcOdStuBrutto_2": // marża w procentach od wartości
                return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto) / NULLIF(t2.sprzedWCenZakBrutto,0), 0)";
            case "marzaProcWStuNetto_2": // marża w procentach w wartości
                return "COALESCE((t2.sprzedNetto -  t2.sprzedWCenZakNetto )/ NULLIF(t2.sprzedNetto,0), 0)";
            case "marzaProcWStuBrutto_2": // marża w procentach w wartości
                return "COALESCE((t2.sprzedBrutto -  t2.sprzedWCenZakBrutto )/ NULLIF(t2.sprzedBrutto,0), 0)";
            //--------------------------------------------------------------------//
            // Wymiar - stan - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "stanIlosc_2": // stanIlosc
                return "COALESCE(t2.stanIlosc, 0)";
            case "stanWartCZakNetto_2": // stanWartCZakNetto
                return "COALESCE(t2.stanZakupNetto, 0)";
            case "stanWartCZakBrutto_2": // stanWartCZakBrutto
                return "COALESCE(t2.stanZakupBrutto, 0)";
            case "stanWartCSprzedNetto_2": // stanWartCSprzedNetto
               return "COALESCE(t2.stanSprzedNetto, 0)";
            case "stanWartCSprzedBrutto_2": // stanWartCSprzedBrutto
                return "COALESCE(t2.stanSprzedBrutto, 0)";
            //--------------------------------------------------------------------//
            // Wymiar - koszyk - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "sredniKoszykBrutto_2": // średni koszyk
                return "COALESCE(t2.sredniKoszykBrutto, 0)";
            case "sredniKoszykNetto_2": // średni koszyk
                return "COALESCE(t2.sredniKoszykNetto, 0)";
            case "iloscKoszykow_2": // ilość koszyków
                return "COALESCE(t2.iloscKoszykow, 0)";
            //--------------------------------------------------------------------//
            // Wymiary - data i identyfikatory - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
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
                // The id is passed to getFieldNameForDimensionProperty unchanged, with any _2
                // suffix kept, and the resulting column name goes to the join fragment. For these
                // cases, no lookup table is queried.
                return getJoinSQLFragmentForOrderBy(getFieldNameForDimensionProperty(propertyId, null, false), twoPeriods);
            //--------------------------------------------------------------------//
            // Wymiar - Kategoria - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Kategoria_Nazwa":
                // Every lookup below is a correlated scalar subquery inside ORDER BY. LIMIT 1
                // keeps it at one row, since MySQL rejects a scalar subquery that returns more. If
                // several rows match, which one is used is not defined, because there is no ORDER
                // BY inside.
                return " (select " + getFieldNameForDimensionProperty("Kategoria_Nazwa", null, false) + " from Kategoria where KatId = " +  
                getJoinSQLFragmentForOrderBy("KatId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - JM - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "JM_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("JM_Nazwa", null, false) + " from Jm where JmId = " 
                +  getJoinSQLFragmentForOrderBy("JmId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - TypDok - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "TypDok_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("TypDok_Nazwa", null, false) + " from DWTypDok where TypDokId = " 
                +  getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - Asort - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "L1_Nazwa":
                // Each assortment level looks up Asort by the id stored in its own column, L1 to
                // L10. Level N's name therefore depends only on column LN.
                return " (select " + getFieldNameForDimensionProperty("L1_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L1", twoPeriods) + " LIMIT 1)";
            case "L2_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L2_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L2", twoPeriods) + " LIMIT 1)";
            case "L3_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L3_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L3", twoPeriods) + " LIMIT 1)";
            case "L4_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L4_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L4", twoPeriods) + " LIMIT 1)";
            case "L5_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L5_Nazwa", null, false)+ " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L5", twoPeriods) + " LIMIT 1)";
            case "L6_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L6_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L6", twoPeriods) + " LIMIT 1)";
            case "L7_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L7_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L7", twoPeriods) + " LIMIT 1)";
            case "L8_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L8_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L8", twoPeriods) + " LIMIT 1)";
            case "L9_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L9_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L9", twoPeriods) + " LIMIT 1)";
            case "L10_Nazwa":
                return " (select " + getFieldNameForDimensionProperty("L10_Nazwa", null, false) + " from Asort where AsId = " + 
                getJoinSQLFragmentForOrderBy("L10", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - sklep - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Sklep_Numer":
                return " (select NrSklepu from Sklep where SklepId = "
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            // The shop number and the closed-period flag come from Sklep, while name, town,
            // street, short name and tax number come from Kontrahent. The latter are matched by
            // KontrId against the same shop id.
            case "Grupa_Nazwa":
                // Here grupowanieSklepow is pasted into the SQL text exactly as stored, with no
                // quoting. If it is null, Java concatenation writes the word null, so P.KthParId =
                // null never matches and the group name sorts as NULL. The join fragment is also
                // followed by ".SklepId", which no other case does, so this case puts different
                // demands on getJoinSQLFragmentForOrderBy than the rest.
                return  " (select W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = "
                 + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ".SklepId " + "and  " +
                "W.KPWId = P.KPWId and P.KthParId = " + grupowanieSklepow + " LIMIT 1)";
            case "Sklep_OkrZamkniety":
                return " (select OkrZamkniety from Sklep where SklepId = "
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            case "Sklep_Nazwa":
            case "Sklep_Miasto":
            case "Sklep_Ulica":
            case "Sklep_Skrot":
            case "Sklep_Nip":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - kontrahent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Kontr_NIP":
            case "Kontr_Miasto":       
            case "Kontr_Ulica":
            case "Kontr_Nazwa":
            case "Kontr_Id":
            case "Kontr_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("KontrId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - dostawca - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Dost_NIP":
            case "Dost_Miasto":
            case "Dost_Ulica":
            case "Dost_Nazwa":
            case "Dost_Id":
            case "Dost_Skrot":
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("DostId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - producent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Producent_NIP":
            case "Producent_Miasto":       
            case "Producent_Ulica":
            case "Producent_Nazwa":
            case "Producent_Id":
            case "Producent_Skrot":
                // The join key passed here is the lowercase "producent", unlike the capitalised
                // keys in the other cases. It is used as written.
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Kontrahent where KontrId = " 
                + getJoinSQLFragmentForOrderBy("producent", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - towar - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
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
                return " (select " + getFieldNameForDimensionProperty(propertyId, null, false) + " from Towar where TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - producent - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_SkrotProd":
            case "Towar_NIPProd":
            case "Towar_MiastoProd":       
            case "Towar_UlicaProd":
            case "Towar_NazwaProd":
                // Producer fields are reached through the product's Producent column. The "K"
                // alias is passed so the returned column name is qualified for Kontrahent and not
                // for Towar.
                return " (select " + getFieldNameForDimensionProperty(propertyId, "K", false) + " from Kontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            //--------------------------------------------------------------------//
            // Wymiar - JM - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_JM":
                return " (select " + getFieldNameForDimensionProperty("Towar_JM", "JM", false) + " from JM, Towar T where JM.JmId = T.JmId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            case "Towar_NazwaKat":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaKat", "Kategoria", false) + " from Kategoria, Towar T where Kategoria.KatId = T.KatId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1)";
            case "Towar_NazwaAsort":
                return " (select " + getFieldNameForDimensionProperty("Towar_NazwaAsort", "Asort", false) + " from Asort, Towar T where Asort.AsId = T.AsId and T.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " LIMIT 1) ";
            //--------------------------------------------------------------------//
            // Wymiar - Dostawca - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_Dostawca":
                return " (select K.Nazwa from Kontrahent K, Dostawca D where K.KontrId = D.KontrId and D.TowId = " 
                + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + ")";     
            //--------------------------------------------------------------------//
            // Wymiar - Towar - końcowe wyrażenia SQL
            //--------------------------------------------------------------------//
            case "Towar_AktCenaDetBrutto":
                // When dimensionsContains(3) is true, the price comes from the one
                // CennikPodstPozExt row matching both the product and the shop from the row being
                // sorted. Otherwise it is averaged over the product's rows, limited only by
                // getSklepCondition.
                if ( dimensionsContains(3) ) {
                    return " (select ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc " + 
                    "from CennikPodstPozExt C where C.TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) +
                    " and C.SklepId = " + getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
                };
                sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) from CennikPodstPozExt CP where CP.TowId = " +
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                // The shop condition is appended straight after the TowId fragment with no
                // separator, so any non-empty value must carry its own leading space and
                // connective. A null or empty condition leaves no shop filter, and the average
                // then covers every price row of the product.
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;
            // This has the same single-shop versus averaged split as Towar_AktCenaDetBrutto,
            // rounded to two decimals. The column name is qualified with the alias used in each
            // branch.
            case "Towar_AktCenaZakNetto":
                if ( dimensionsContains(3) ) return " (select ROUND(" + getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CennikPodstPozExt", false) + 
                ", 2) from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " + 
                getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + " LIMIT 1)";
                sql = " (select ROUND(avg(" + getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false) +"), 2) from CennikPodstPozExt CP where TowId = " + 
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;
            case "Towar_AktStan":
                // Stock is summed instead of limited to one row, because an aggregate always
                // yields exactly one row and is safe as a scalar subquery. For example, rows
                // holding 5 and 7 give 12. With no matching rows, SUM gives NULL, which MySQL
                // sorts before all numbers in ascending order.
                if ( dimensionsContains(3) ) return " (select sum(" + getFieldNameForDimensionProperty("Towar_AktStan", "CennikPodstPozExt", false) + 
                ") from CennikPodstPozExt where TowId = " + getJoinSQLFragmentForOrderBy("TowId", twoPeriods) + " and SklepId = " + 
                getJoinSQLFragmentForOrderBy("SklepId", twoPeriods) + ")";
                sql = " (select sum(" + getFieldNameForDimensionProperty("Towar_AktStan", "CP", false) +") from CennikPodstPozExt CP where TowId = " + 
                getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                sqlCond = getSklepCondition("CP");
                if ( sqlCond != null && !sqlCond.isEmpty() ) sql += sqlCond;
                sql += ")";
                return sql;                   
        }
        // Reached only for ids not listed above, since every case returns.
        return null;
    }

}
