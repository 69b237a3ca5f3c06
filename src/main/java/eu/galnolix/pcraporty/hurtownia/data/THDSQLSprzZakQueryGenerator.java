package eu.galnolix.pcraporty.hurtownia.data;
import eu.galnolix.pcutils.TStringBuilder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class THDSQLSprzZakQueryGenerator implements
		IHDSQLQueryGenerator {

	/**
	 * Maps each measure property id to the fact-table fields it reads; a derived measure lists
	 * every field it needs, so cenaZakNetto needs both zakupNetto and zakupIlosc. Each "_2" key
	 * carries the same fields as its base key. The outer map is unmodifiable, so entries can only
	 * be added inside this initializer.
	 */
	public static final Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
		{
			put("cenaZakNetto", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupIlosc");
				}
			});
			put("cenaZakBrutto", new HashSet<String>() {
				{
					add("zakupBrutto");
					add("zakupIlosc");
				}
			});
			put("zakupIlosc", new HashSet<String>() {
				{
					add("zakupIlosc");
				}
			});
			put("zakupNetto", new HashSet<String>() {
				{
					add("zakupNetto");
				}
			});
			put("zakupPodatek", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupBrutto");
				}
			});
			put("zakupBrutto", new HashSet<String>() {
				{
					add("zakupBrutto");
				}
			});
			put("marzaZakNetto", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupWCenSprzedNetto");
				}
			});
			put("marzaZakBrutto", new HashSet<String>() {
				{
					add("zakupBrutto");
					add("zakupWCenSprzedBrutto");
				}
			});
			put("zakupWCenSprzedNetto", new HashSet<String>() {
				{
					add("zakupWCenSprzedNetto");
				}
			});
			put("zakupWCenSprzedBrutto", new HashSet<String>() {
				{
					add("zakupWCenSprzedBrutto");
				}
			});
			put("cenaSprzedNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedIlosc");
				}
			});
			put("cenaSprzedBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedIlosc");
				}
			});
			put("sprzedWCenZakNetto", new HashSet<String>() {
				{
					add("sprzedWCenZakNetto");
				}
			});
			put("sprzedWCenZakBrutto", new HashSet<String>() {
				{
					add("sprzedWCenZakBrutto");
				}
			});
			put("sprzedazNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
				}
			});
			put("sprzedazPodatek", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedBrutto");
				}
			});
			put("sprzedazBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
				}
			});
			put("sprzedazIlosc", new HashSet<String>() {
				{
					add("sprzedIlosc");
				}
			});
			put("marzaSprzedNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaSprzedBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			put("rabatNetto", new HashSet<String>() {
				{
					add("rabatNetto");
				}
			});
			put("rabatPodatek", new HashSet<String>() {
				{
					add("rabatNetto");
					add("rabatBrutto");
				}
			});
			put("rabatBrutto", new HashSet<String>() {
				{
					add("rabatBrutto");
				}
			});
			put("marzaProcOdStuNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaProcOdStuBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			put("marzaProcWStuNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaProcWStuBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			put("cenaZakNetto_2", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupIlosc");
				}
			});
			put("cenaZakBrutto_2", new HashSet<String>() {
				{
					add("zakupBrutto");
					add("zakupIlosc");
				}
			});
			put("zakupIlosc_2", new HashSet<String>() {
				{
					add("zakupIlosc");
				}
			});
			put("zakupNetto_2", new HashSet<String>() {
				{
					add("zakupNetto");
				}
			});
			put("zakupPodatek_2", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupBrutto");
				}
			});
			put("zakupBrutto_2", new HashSet<String>() {
				{
					add("zakupBrutto");
				}
			});
			put("marzaZakNetto_2", new HashSet<String>() {
				{
					add("zakupNetto");
					add("zakupWCenSprzedNetto");
				}
			});
			put("marzaZakBrutto_2", new HashSet<String>() {
				{
					add("zakupBrutto");
					add("zakupWCenSprzedBrutto");
				}
			});
			put("zakupWCenSprzedNetto_2", new HashSet<String>() {
				{
					add("zakupWCenSprzedNetto");
				}
			});
			put("zakupWCenSprzedBrutto_2", new HashSet<String>() {
				{
					add("zakupWCenSprzedBrutto");
				}
			});
			put("cenaSprzedNetto_2", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedIlosc");
				}
			});
			put("cenaSprzedBrutto_2", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedIlosc");
				}
			});
			put("sprzedWCenZakNetto_2", new HashSet<String>() {
				{
					add("sprzedWCenZakNetto");
				}
			});
			put("sprzedWCenZakBrutto_2", new HashSet<String>() {
				{
					add("sprzedWCenZakBrutto");
				}
			});
			put("sprzedazNetto_2", new HashSet<String>() {
				{
					add("sprzedNetto");
				}
			});
			put("sprzedazPodatek_2", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedBrutto");
				}
			});
			put("sprzedazBrutto_2", new HashSet<String>() {
				{
					add("sprzedBrutto");
				}
			});
			put("sprzedazIlosc_2", new HashSet<String>() {
				{
					add("sprzedIlosc");
				}
			});
			put("marzaSprzedNetto_2", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaSprzedBrutto_2", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			put("rabatNetto_2", new HashSet<String>() {
				{
					add("rabatNetto");
				}
			});
			put("rabatPodatek_2", new HashSet<String>() {
				{
					add("rabatNetto");
					add("rabatBrutto");
				}
			});
			put("rabatBrutto_2", new HashSet<String>() {
				{
					add("rabatBrutto");
				}
			});
			put("marzaProcOdStuNetto_2", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaProcOdStuBrutto_2", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			put("marzaProcWStuNetto_2", new HashSet<String>() {
				{
					add("sprzedNetto");
					add("sprzedWCenZakNetto");
				}
			});
			put("marzaProcWStuBrutto_2", new HashSet<String>() {
				{
					add("sprzedBrutto");
					add("sprzedWCenZakBrutto");
				}
			});
			// fakty dot. stanów mają inne miary
			put("stanIlosc", new HashSet<String>() {
				{
					add("stanIlosc");
				}
			});
			put("stanWartCZakNetto", new HashSet<String>() {
				{
					add("stanZakupNetto");
				}
			}); 
			put("stanWartCZakBrutto", new HashSet<String>() {
				{
					add("stanZakupBrutto");
				}
			});
			put("stanWartCSprzedNetto", new HashSet<String>() {
				{
					add("stanSprzedNetto");
				}
			});
			put("stanWartCSprzedBrutto", new HashSet<String>() {
				{
					add("stanSprzedBrutto");
				}
			});
			put("stanIlosc_2", new HashSet<String>() {
				{
					add("stanIlosc");
				}
			});
			put("stanWartCZakNetto_2", new HashSet<String>() {
				{
					add("stanZakupNetto");
				}
			});
			put("stanWartCZakBrutto_2", new HashSet<String>() {
				{
					add("stanZakupBrutto");
				}
			});
			put("stanWartCSprzedNetto_2", new HashSet<String>() {
				{
					add("stanSprzedNetto");
				}
			});
			put("stanWartCSprzedBrutto_2", new HashSet<String>() {
				{
					add("stanSprzedBrutto");
				}
			});
			put("sredniKoszykBrutto", new HashSet<String>() {
				{
					add("sprzedBrutto");
				}
			});
			put("sredniKoszykNetto", new HashSet<String>() {
				{
					add("sprzedNetto");
				}
			});
		}
	});

	protected String mainTableName ;
	protected IHDInputParams params = null;
	protected String grupowanieSklepow;
	protected Long uzId;
	/**
	 * Filled by setNewParams from the current measures; stock measures and sales/purchase measures
	 * are kept apart because they are loaded by different queries.
	 */
	Collection<IHDInputParams.IHDMeasureParam> stanMeasures;
	Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

	public THDSQLSprzZakQueryGenerator() {
	}

	@Override
	public void setNewParams(IHDInputParams param,
			Long uzId, String grupowanie,
			int dodatkowyParam) {
		// The two lists are reused and cleared on each call, so measures from the previous
		// parameter set never carry over.
		this.params = param;
		this.mainTableName = param.getMainTableName();
		this.uzId = uzId;
		this.grupowanieSklepow = grupowanie;
		if (stanMeasures == null) {
			stanMeasures = new LinkedList<>();
		} else {
			stanMeasures.clear();
		}
		if (spZakMeasures == null) {
			spZakMeasures = new LinkedList<>();
		} else {
			spZakMeasures.clear();
		}
		for (IHDInputParams.IHDMeasureParam m : param.getMeasures()) {
			splitMeasures(m, stanMeasures, spZakMeasures);
		}
	}

	/**
	 * Stock ids, including their "_2" variants, go to stanMeasures. Any other id containing "_2",
	 * "_ZmWart" or "_ZmProc" goes to neither list. The check is a substring match, so "_2"
	 * anywhere in the id is enough. Duplicates are skipped in both lists.
	 */
	private static void splitMeasures(IHDInputParams.IHDMeasureParam m,
			Collection<IHDInputParams.IHDMeasureParam> stanMeasures,
			Collection<IHDInputParams.IHDMeasureParam> spZakMeasures) {
		// rodziela miary sprzedaze od miar stanu
		switch (m.getPropertyId()) {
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
			if (!stanMeasures.contains(m)) {
				stanMeasures.add(m);
			}
			break;

		default:
			if (!((m.getPropertyId().contains("_2")
					|| m.getPropertyId().contains("_ZmWart") || m.getPropertyId().contains("_ZmProc")) || spZakMeasures
						.contains(m))) {
				spZakMeasures.add(m);
			}
			break;
		}
	}

	@Override
	public String getDropTempTables() {
		TStringBuilder query = new TStringBuilder();

		// Each drop is guarded by OBJECT_ID, so the script can run whether or not the tables
		// exist. tempIds1 and tempIds2 are the "tempIds" + period tables, so only periods 1 and 2
		// are covered.
		query.append(" IF OBJECT_ID('tempdb..#", "tempSort",
				"') IS NOT NULL DROP table #", "tempSort", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempIds1",
				"') IS NOT NULL DROP table #", "tempIds1", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempIds2",
				"') IS NOT NULL DROP table #", "tempIds2", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempTowId",
				"') IS NOT NULL DROP table #", "tempTowId", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempAsId",
				"') IS NOT NULL DROP table #", "tempAsId", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempProdId",
				"') IS NOT NULL DROP table #", "tempProdId", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempKontrId",
				"') IS NOT NULL DROP table #", "tempKontrId", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempDostId",
				"') IS NOT NULL DROP table #", "tempDostId", "\r\r");

		query.append(" IF OBJECT_ID('tempdb..#", "tempSklepId",
				"') IS NOT NULL DROP table #", "tempSklepId", "\r\r");

		return query.toString();
	}

	/**
	 * The caller has already opened "(SELECT ..."; this appends the subquery body and closes it
	 * with the given field as the column alias.
	 */
	public void getBasketData(TStringBuilder query, String field,
			Set<String> tablesUsed, int period) {
		TStringBuilder queryTmp = new TStringBuilder();
		if (field.equals("iloscKoszykow")) {
			query.append(
			"FROM DWIloscParag dwip JOIN DWData dt2 ON dwip.dataId = dt2.dataId "
					+ "WHERE 1=1 ");
			appendLDDimensionFiltersForBasketCount(queryTmp, period, false);
			// The filter text is built for alias "main" and rewritten to "dwip".
			// appendLDIloscKoszykow emits references with the suffix "2", such as "main2.", and
			// these are rewritten to "dwip" as well.
			query.append(queryTmp.toString().replaceAll("main", "dwip"));
			TStringBuilder queryTmp2 = new TStringBuilder();
			appendLDIloscKoszykow(queryTmp2, false);
			query.append(queryTmp2.toString().replaceAll("main2", "dwip"));
		} else {
			appendSubLDFrom(query, tablesUsed, false);
			query.append(" WHERE \n ");
			appendLDJoins(queryTmp, tablesUsed);
			appendLDDimensionFilters(queryTmp, period, false);
			// aliasy podzapytania dostają przyrostek 2
			query.append(queryTmp.toString().replaceAll("main", "main2")
					.replaceAll("dt", "dt2").replaceAll("ast", "ast2"));
			// Appended without rewriting, so its left side keeps the outer aliases and its right
			// side uses the suffixed subquery aliases. This correlates the subquery with the
			// current outer group row.
			appendLDIloscKoszykow(query, false);
		}

		query.append(" ) as ", field, "\n");
	}

	/**
	 * Only dimensions 1, 2 and 3 get an equality between the outer alias and the alias suffixed
	 * with "2". A newline is still written for every dimension.
	 */
	protected void appendLDIloscKoszykow(TStringBuilder query, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		for (IHDInputParams.IHDDimensionParam dim : dimensions) {
			switch (dim.getDimensionId()) {
			case 1:
			case 2:
			case 3:
				query.append("\n AND ",
						getAliasForTable(getTableNameForDimension(
								dim.getDimensionId(), dim.getGroupOption(),
								forZeros)), ".");
				query.append(getFieldNameForDimension(dim.getDimensionId(),
						dim.getGroupOption(), false, true, forZeros));
				query.append(" = ");
				query.append(getAliasForTable(getTableNameForDimension(
						dim.getDimensionId(), dim.getGroupOption(), forZeros)),
						"2.");
				query.append(getFieldNameForDimension(dim.getDimensionId(),
						dim.getGroupOption(), false, true, forZeros));
				break;
			default:
				break;
			}
			query.append("\n");
		}
	}

	/**
	 * Every table is aliased with the suffix "2" so it does not clash with the outer query.
	 * tablesUsed is mutated and prevents a table needed by both a dimension and a filter from
	 * being listed twice. firstTable decides when a comma is needed.
	 */
	protected void appendSubLDFrom(TStringBuilder query,
			Set<String> tablesUsed, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		Collection<IHDInputParams.IHDFilter> dimFilters = params
				.getDimensionFilters();
		boolean firstTable = true; // znacznik czy tabe w zapytaniu wystźpiła

		query.append(" FROM ");

		// For the zeros query the main table and the filter tables are left out; only the
		// dimension tables are listed.
		if (!forZeros) {
			query.append(params.getMainTableName(), " as ", "main", "2");
			firstTable = false;
			tablesUsed.add(params.getMainTableName());
		}
		for (IHDInputParams.IHDDimensionParam dim : dimensions) {
			String tableName = getTableNameForDimension(dim.getDimensionId(),
					dim.getGroupOption(), forZeros);
			if (!tablesUsed.contains(tableName)) {
				if (!firstTable) {
					query.append(", ");
				}
				firstTable = false;
				query.append(tableName, " as ", getAliasForTable(tableName), "2");
				tablesUsed.add(tableName);
			}
		}
		if (!forZeros) {
			for (IHDInputParams.IHDFilter dimF : dimFilters) {
				String tableName = getTableNameForDimension(
						getDimensionIdForDimensionFilterPropertyId(dimF
								.getPropertyId()),
						getGroupOptionForDimensionFilterPropertyId(dimF
								.getPropertyId()), forZeros);
				if (!tablesUsed.contains(tableName)) {
					if (!firstTable) {
						query.append(", ");
					}
					firstTable = false;
					query.append(tableName, " as ", getAliasForTable(tableName),
							"2");
					tablesUsed.add(tableName);
				}
			}
		}
		query.append("\n");
	}

	@Override
	public String getLoadDataQuery(int period) {
		Set<String> tablesUsed = new LinkedHashSet<String>();
		TStringBuilder query = new TStringBuilder();

		// The "-1" makes row numbers start at 0.
		query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ",
				getFirstOrderByFromDimension(false), " asc) -1 RowNumber, \n");

		appendLDSelectValuesDimensions(query, period, false, false, true);
		appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);

		// JEŚLI WIDOCZNE SĄ ILOŚCI KOSZYKÓW PRZEKAZANE W SCHEMACIE TO WTEDY
		if (isIloscKoszykow()) {
			Boolean isAvaliable = true;
			LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
					.getDimensions();
			for (IHDInputParams.IHDDimensionParam dim : dimensions) {
				// Basket columns are computed only when no dimension among 4, 5, 6, 7, 8 or 10 is
				// present.
				if (dim.getDimensionId() == 5
						|| dim.getDimensionId() == 10
						|| dim.getDimensionId() == 7
						|| dim.getDimensionId() == 8
						|| dim.getDimensionId() == 4
						|| dim.getDimensionId() == 6) {
					isAvaliable = false;
				}
			}
			if (isAvaliable == true) {
				query.append(", (SELECT sum(dwip.ilosc) ");
				getBasketData(query, "iloscKoszykow", tablesUsed, period);
				// tablesUsed is cleared after each subquery because the same set is later passed
				// to appendLDFrom. Any table left in it would be missing from the outer FROM.
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedNetto) as KoszykNetto ");
				getBasketData(query, "KoszykNetto", tablesUsed, period);
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedBrutto) as KoszykBrutto ");
				getBasketData(query, "KoszykBrutto", tablesUsed, period);
				tablesUsed.clear();

			} else {
				// Constant zeros keep the same three columns in the temp table, so later steps see
				// one schema either way.
				query.append(", (SELECT 0) as iloscKoszykow ");
				query.append(", (SELECT 0) as KoszykNetto ");
				query.append(", (SELECT 0) as KoszykBrutto ");
			}
		}
		// SELECT ... INTO creates #tempIds<period>, so this clause has to sit before FROM.
		// getLoadZerosDataQuery and getDropTempTables depend on this table name.
		query.append(" into #", "tempIds", period, " \n");
		appendLDFrom(query, tablesUsed, false);
		query.append(" WHERE \n");
		appendLDJoins(query, tablesUsed);
		appendLDDimensionFilters(query, period, false);
		appendLDGroupBy(query, false);

		// When zeros are hidden, a HAVING clause on the sales/purchase measures removes rows that
		// are zero.
		if (!params.areZerosVisible()) {
			appendLDHavingNonZeros(query, spZakMeasures);
		}

		return query.toString();
	}

	/**
	 * Reads #tempIds<period>, so it must run after the getLoadDataQuery script for the same
	 * period. It inserts only dimension combinations not already present.
	 */
	@Override
	public String getLoadZerosDataQuery(int period) {
		TStringBuilder query = new TStringBuilder();
		Set<String> tablesUsed = new LinkedHashSet<String>();

		query.append("INSERT INTO #", "tempIds", period,
				" (RowNumber, \n");
		appendLDSelectValuesDimensions(query, period, true, true, false);
		query.append(") \n");

		// Row numbers continue after the existing ones. If the max is 41, new rows get 42, 43 and
		// so on. On an empty table coalesce gives -1, so numbering starts at 0, as in
		// getLoadDataQuery.
		query.append(" select (ROW_NUMBER() over (order by ",
				getFirstOrderByFromDimension(true), ") + coalesce((select max(RowNumber) from #",
				"tempIds", period, "), -1)),");

		appendLDSelectValuesDimensions(query, period, true, false, true);
		appendLDFrom(query, tablesUsed, true);
		query.append("where not exists (select * from #", "tempIds",
				period, " where ");
		appendLZJoins(query, period);
		query.append(")\n");
		appendLDDimensionFilters(query, period, true);
		appendLDGroupBy(query, true);

		return query.toString();
	}

	/**
	 * Returns null, meaning no extra query, when there are no stock measures or when any dimension
	 * is 1, 2, 6, 7 or 10. Callers must handle null.
	 */
	@Override
	public String getAdditionalQuery(int period) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		if (stanMeasures.size() == 0) {
			return null;
		}
		for (IHDInputParams.IHDDimensionParam dim : dimensions) {
			switch (dim.getDimensionId()) {
			case 1:
				return null;
			case 2:
				return null;
			case 6:
				return null;
			case 7:
				return null;
			case 10:
				return null;
			}
		}
		TStringBuilder query = new TStringBuilder();
		appendLDUpdateTempTableForStanMeasures(period, query);

		return query.toString();
	}

}
