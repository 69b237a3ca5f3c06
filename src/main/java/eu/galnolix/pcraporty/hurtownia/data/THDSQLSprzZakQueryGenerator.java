/*
 * Builds SQL Server statement text for a multi-dimensional sales, purchase and stock report over a
 * fact table: rows are grouped by the chosen dimensions and the chosen measures are summed.
 * setNewParams must run first, because it stores the request and splits its measures into stock
 * measures and sales/purchase measures, and every later builder reads those. The per-period load
 * query sums fact rows into #tempIds1 or #tempIds2, the zeros query adds dimension combinations
 * that have no facts, and the additional query fills stock columns from DWStan.
 * getRefreshTableSortQuery merges the period tables into #tempSort, filters it on measure
 * conditions and orders it, and the item, count and summary queries then page and total rows
 * through its ItemNumber. Large IN filters are first loaded into per-dimension temp tables over a
 * JDBC connection, and getDropTempTables removes every temp table by name.
 */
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
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDDimensionParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDFilter;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDMeasureParam;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams.IHDSorter;
import eu.galnolix.pcutils.TObjectUtil;
import java.util.LinkedHashMap;
import eu.galnolix.jpadb.IJPQLFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import eu.galnolix.jpadb.IJPQLFilter.TJPQLFilterOperator;
import eu.galnolix.pcutils.DateUtil;
import java.util.Date;
import java.util.Iterator;

class THDSQLSprzZakQueryGenerator implements
		IHDSQLQueryGenerator {

	/**
	 * Maps each measure property id to the raw fact columns that must be summed to compute it.
	 * Derived measures list every input column, and the builders add each column once per
	 * statement through a fieldUsed set. The inner sets are HashSets, so the columns of one entry
	 * are emitted in HashSet iteration order, not in the order of the add calls. Ids without an
	 * entry are skipped by the builders.
	 */
	public static final Map<String, Set<String>> MAPA_MEASURE_PROP_2_FIELDS = Collections.unmodifiableMap(new HashMap<String, Set<String>>() {
		{
			// A purchase price is a ratio, so it needs both sums.
			// getHavingNonZerosSQLFragmentForProperty computes it as sum(zakupNetto) /
			// NULLIF(sum(zakupIlosc), 0). For example, 300 over 4 units gives 75.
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
			// Tax is computed as gross minus net. For example, zakupBrutto 123 and zakupNetto 100
			// give a tax of 23, so both columns are needed.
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
			// The purchase margin is zakupWCenSprzedNetto - zakupNetto, which is the purchase
			// valued at sale price minus the purchase cost.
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
			// The two percentage-margin families (OdStu and WStu) read the same two columns. They
			// differ only in the denominator chosen in the fragment methods at the end of the
			// class.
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
			// WStu divides the margin by sales instead of by cost. The column set is the same as
			// for the OdStu entries above.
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
			// The _2 keys repeat the period-one column sets. The second period is told apart by
			// reading the same columns from #tempIds2 (alias t2), not by different column names.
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
			// Stock measure ids do not match their column names, for example stanWartCZakNetto
			// reads stanZakupNetto. These columns come from DWStan through the UPDATE built by
			// appendLDUpdateTempTableForStanMeasures, not from the sales fact table.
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
			// The average basket maps only to the sales sum. The basket count comes from the
			// separate iloscKoszykow and Koszyk columns that getLoadDataQuery adds when
			// isIloscKoszykow() is true.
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

	/**
	 * Set from the params in setNewParams. getTableNameForDimension returns it for fields stored
	 * on the fact row itself, and the join builders skip it so that the fact table is never joined
	 * to itself.
	 */
	protected String mainTableName ;
	/**
	 * params z opisem zapytania
	 */
	protected IHDInputParams params = null;
	// Id parametru grupowania
	protected String grupowanieSklepow;
	/**
	 * When non-null, the filter builders add permission subqueries on CennikUprAsort and
	 * CennikUprSklep for this user id, unless an explicit id filter already limits that dimension.
	 */
	protected Long uzId;
	/**
	 * Stock measures taken from the current params. The list stays null until the first
	 * setNewParams and is then reused and cleared on each later call.
	 */
	Collection<IHDInputParams.IHDMeasureParam> stanMeasures;
	/**
	 * Sales and purchase measures of period one, the basket measures included. getLoadDataQuery
	 * sums their columns, and isIloscKoszykow scans this list.
	 */
	Collection<IHDInputParams.IHDMeasureParam> spZakMeasures;

	/**
	 * The generator cannot be used until setNewParams has run, because every builder dereferences
	 * params and the measure lists.
	 */
	public THDSQLSprzZakQueryGenerator() {
	}

	/**
	 * Replaces the request state. The later query methods read params, uzId, grupowanieSklepow and
	 * the two measure lists, so this call must come before them.
	 */
	@Override
	public void setNewParams(IHDInputParams param,
			Long uzId, String grupowanie,
			int dodatkowyParam) {
		this.params = param;
		this.mainTableName = param.getMainTableName();
		this.uzId = uzId;
		this.grupowanieSklepow = grupowanie;
		// The existing lists are cleared instead of replaced, so a measure from an earlier request
		// never leaks into the new split.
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
		// Each measure of the request goes into at most one of the two lists.
		for (IHDInputParams.IHDMeasureParam m : param.getMeasures()) {
			splitMeasures(m, stanMeasures, spZakMeasures);
		}
	}

	/**
	 * Sorts one measure. The ten stock ids (with and without _2) go to stanMeasures. Every other
	 * id goes to spZakMeasures unless it contains _2, _ZmWart or _ZmProc. For example, stanIlosc_2
	 * lands in stanMeasures, zakupNetto_2 is left out of both lists, and iloscKoszykow goes to
	 * spZakMeasures.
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
			// The contains check keeps a measure that is listed twice from being added twice, as
			// judged by the param's equals.
			if (!stanMeasures.contains(m)) {
				stanMeasures.add(m);
			}
			break;

		default:
			// The comparison and second-period ids are not loaded as separate columns here. The
			// sort and item queries build them from t1 and t2.
			if (!((m.getPropertyId().contains("_2")
					|| m.getPropertyId().contains("_ZmWart") || m.getPropertyId().contains("_ZmProc")) || spZakMeasures
						.contains(m))) {
				spZakMeasures.add(m);
			}
			break;
		}
	}

	/**
	 * Returns guarded DROP statements for #tempSort, both period tables and the six filter tables
	 * named by getTempTableForDimension. Because of the OBJECT_ID check, running it when a table
	 * is missing does no harm.
	 */
	@Override
	public String getDropTempTables() {
		TStringBuilder query = new TStringBuilder();

		// Each guard drops the table only if tempdb holds it, so the statement sequence can run
		// before or after any report step.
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
	 * Appends the body of one correlated scalar subquery that the caller opened with "(SELECT
	 * sum(...)", and then closes it with the column alias. The basket count reads DWIloscParag.
	 * The net and gross basket sums re-read the fact table under aliases ending in 2, correlated
	 * to the outer row on the date and shop dimensions.
	 */
	public void getBasketData(TStringBuilder query, String field,
			Set<String> tablesUsed, int period) {
		TStringBuilder queryTmp = new TStringBuilder();
		// For the basket count, the date and shop filters are built against alias main and then
		// renamed to dwip. The correlation that appendLDIloscKoszykow writes as main2 is also
		// renamed to dwip. For example, a shop dimension gives main.sklepId = dwip.sklepId.
		if (field.equals("iloscKoszykow")) {
			query.append(
			"FROM DWIloscParag dwip JOIN DWData dt2 ON dwip.dataId = dt2.dataId "
					+ "WHERE 1=1 ");
			appendLDDimensionFiltersForBasketCount(queryTmp, period, false);
			// String.replaceAll treats "main" as a regular expression, but here it matches only
			// the literal text, so every main qualifier becomes dwip.
			query.append(queryTmp.toString().replaceAll("main", "dwip"));
			TStringBuilder queryTmp2 = new TStringBuilder();
			appendLDIloscKoszykow(queryTmp2, false);
			query.append(queryTmp2.toString().replaceAll("main2", "dwip"));
		} else {
			// appendSubLDFrom lists the tables with the 2 suffix and records them in tablesUsed.
			// appendLDJoins then reads that set to write the join conditions.
			appendSubLDFrom(query, tablesUsed, false);
			query.append(" WHERE \n ");
			// The joins and filters are written with the outer aliases and then renamed (main to
			// main2, dt to dt2, ast to ast2) so that they address the subquery's own tables.
			appendLDJoins(queryTmp, tablesUsed);
			appendLDDimensionFilters(queryTmp, period, false);
			// aliasy podzapytania dostają przyrostek 2
			query.append(queryTmp.toString().replaceAll("main", "main2")
					.replaceAll("dt", "dt2").replaceAll("ast", "ast2"));
			// The correlation is appended after the rename so that its left side keeps the outer
			// alias. For example, this gives main.sklepId = main2.sklepId.
			appendLDIloscKoszykow(query, false);
		}

		// Closes the scalar subquery and names its column. The result is the same shape for all
		// three basket fields.
		query.append(" ) as ", field, "\n");
	}

	/**
	 * Writes AND outer.field = outer2.field for each date or shop dimension (ids 1 to 3), tying
	 * the subquery to the grouped row. Other dimensions add only a newline. getLoadDataQuery emits
	 * the basket subqueries only when the dimensions are restricted to these ids.
	 */
	protected void appendLDIloscKoszykow(TStringBuilder query, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		// Dimensions are walked in request order. This keeps the correlation columns in line with
		// the GROUP BY columns of the outer query.
		for (IHDInputParams.IHDDimensionParam dim : dimensions) {
			switch (dim.getDimensionId()) {
			case 1:
			case 2:
			case 3:
				// The alias comes from the table that holds the field. For example, a day grouping
				// resolves to the fact table, whose alias is main.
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
	 * Mirror of appendLDFrom for the basket subquery: every alias gets the suffix 2. Tables that
	 * are already in tablesUsed are skipped, so each table appears once in this FROM list.
	 */
	protected void appendSubLDFrom(TStringBuilder query,
			Set<String> tablesUsed, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		Collection<IHDInputParams.IHDFilter> dimFilters = params
				.getDimensionFilters();
		boolean firstTable = true; // znacznik czy tabe w zapytaniu wystźpiła

		query.append(" FROM ");

		// In the zeros variant the fact table is not listed. In the normal variant it comes first,
		// aliased main2.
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
				// The dimension table gets its usual alias plus 2. For example, DWData becomes dt2
				// and DWAsortStructure becomes ast2.
				query.append(tableName, " as ", getAliasForTable(tableName), "2");
				tablesUsed.add(tableName);
			}
		}
		// Filters may need tables that no grouped dimension uses. For example, a category-name
		// filter needs Kategoria even when grouping is by shop only.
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

	/**
	 * Builds the SELECT ... INTO for one period. It writes the row number, the dimension columns
	 * and the summed measure columns, typed null placeholders for the stock columns, and the
	 * optional basket subqueries. It then adds FROM, joins, filters, GROUP BY and, when zeros are
	 * hidden, a HAVING that drops rows whose measures are all zero.
	 */
	@Override
	public String getLoadDataQuery(int period) {
		Set<String> tablesUsed = new LinkedHashSet<String>();
		TStringBuilder query = new TStringBuilder();

		// ROW_NUMBER minus 1 makes the first row 0. getLoadZerosDataQuery continues numbering from
		// the maximum, and getRefreshTableSortQuery links rows through this RowNumber.
		query.append("SELECT ROW_NUMBER() OVER ( ORDER BY ",
				getFirstOrderByFromDimension(false), " asc) -1 RowNumber, \n");

		// The dimension columns carry table aliases. withCoalesce turns a null producer into 0, so
		// that such rows still group and match in the later joins.
		appendLDSelectValuesDimensions(query, period, false, false, true);
		// Sales columns become SUM(field). Stock columns become cast(null as decimal(15,4)) so
		// that the temp table already has a slot for the later UPDATE.
		appendLDSelectValuesMeasures(query, spZakMeasures, stanMeasures);

		// JEŚLI WIDOCZNE SĄ ILOŚCI KOSZYKÓW PRZEKAZANE W SCHEMACIE TO WTEDY
		if (isIloscKoszykow()) {
			// The basket columns are computed only when no dimension 4, 5, 6, 7, 8 or 10 is
			// present. That leaves only the date and shop dimensions, which are the ones
			// appendLDIloscKoszykow correlates.
			Boolean isAvaliable = true;
			LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
					.getDimensions();
			for (IHDInputParams.IHDDimensionParam dim : dimensions) {
				// One forbidden dimension anywhere in the list is enough to switch to the constant
				// zero columns.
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
				// getBasketData filled tablesUsed with the subquery's tables. The set is cleared
				// so that the next subquery, and the outer FROM at the end, start empty. Otherwise
				// the outer FROM would treat those tables as already listed and leave them out.
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedNetto) as KoszykNetto ");
				getBasketData(query, "KoszykNetto", tablesUsed, period);
				tablesUsed.clear();
				query.append(", (SELECT sum(main2.sprzedBrutto) as KoszykBrutto ");
				getBasketData(query, "KoszykBrutto", tablesUsed, period);
				tablesUsed.clear();

			} else {
				// Constant zero columns keep the temp table's column set the same either way.
				// getLoadItemsSQL and getLoadSummarySQL can then read the basket columns without
				// checking the dimensions.
				query.append(", (SELECT 0) as iloscKoszykow ");
				query.append(", (SELECT 0) as KoszykNetto ");
				query.append(", (SELECT 0) as KoszykBrutto ");
			}
		}
		// SELECT ... INTO creates #tempIds1 or #tempIds2, so that table must not exist yet on the
		// session. The guards from getDropTempTables remove it.
		query.append(" into #", "tempIds", period, " \n");
		// FROM must be built before the joins, because appendLDJoins writes one condition for each
		// table this call adds to tablesUsed.
		appendLDFrom(query, tablesUsed, false);
		query.append(" WHERE \n");
		// The WHERE clause begins with the active-row test on main. Each AND condition after it
		// comes from the joins and filters.
		appendLDJoins(query, tablesUsed);
		appendLDDimensionFilters(query, period, false);
		appendLDGroupBy(query, false);

		// appendLDHavingNonZeros receives only spZakMeasures. Stock columns are still null at this
		// point, so they cannot take part in the non-zero test.
		if (!params.areZerosVisible()) {
			appendLDHavingNonZeros(query, spZakMeasures);
		}

		return query.toString();
	}

	/**
	 * Appends rows for dimension combinations that have no facts in this period, so that they can
	 * be shown with empty measures. The SELECT draws from the cross product of the dimension
	 * tables and keeps only combinations that are not yet in #tempIds{period}. That table must
	 * already exist.
	 */
	@Override
	public String getLoadZerosDataQuery(int period) {
		TStringBuilder query = new TStringBuilder();
		Set<String> tablesUsed = new LinkedHashSet<String>();

		// The column list uses bare names without coalesce, so the names match the columns that
		// SELECT ... INTO created, for example sklepId, l1, l2 or Producent.
		query.append("INSERT INTO #", "tempIds", period,
				" (RowNumber, \n");
		appendLDSelectValuesDimensions(query, period, true, true, false);
		query.append(") \n");

		// The new rows are numbered after the existing ones. If the highest RowNumber is 41, they
		// get 42, 43 and so on. On an empty table, coalesce turns the null maximum into -1, so
		// numbering starts at 0.
		query.append(" select (ROW_NUMBER() over (order by ",
				getFirstOrderByFromDimension(true), ") + coalesce((select max(RowNumber) from #",
				"tempIds", period, "), -1)),");

		// The values come from the dimension aliases such as dt, sk or tw. The producer is again
		// wrapped as coalesce(..., 0) so that it is stored in the same way as in the load query.
		appendLDSelectValuesDimensions(query, period, true, false, true);
		appendLDFrom(query, tablesUsed, true);
		// Inside the NOT EXISTS, the unqualified column names from appendLZJoins resolve to the
		// temp table. This filters out combinations that already have a row.
		query.append("where not exists (select * from #", "tempIds",
				period, " where ");
		appendLZJoins(query, period);
		query.append(")\n");
		appendLDDimensionFilters(query, period, true);
		appendLDGroupBy(query, true);

		return query.toString();
	}

	/**
	 * Returns an UPDATE that copies stock sums from DWStan into #tempIds{period}, or null instead
	 * of SQL. It returns null when no stock measure was requested, or when any dimension is 1, 2,
	 * 6, 7 or 10.
	 */
	@Override
	public String getAdditionalQuery(int period) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params
				.getDimensions();
		// With no stock measures, the placeholders in the load query are never added, so there is
		// nothing to fill.
		if (stanMeasures.size() == 0) {
			return null;
		}
		// A single dimension with one of these ids anywhere in the list makes the method return
		// null. Dimensions 3, 4, 5 and 8 let it continue.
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
		// The UPDATE refers to #tempIds{period}, so it must run after that period's load query.
		TStringBuilder query = new TStringBuilder();
		appendLDUpdateTempTableForStanMeasures(period, query);

		return query.toString();
	}



    /**
     * Rebuilds #tempSort, which fixes the display order. Its identity column ItemNumber numbers
     * the rows in the ORDER BY order of the insert. RowNumber1 and RowNumber2 point into the two
     * period tables. Measure filters from getAdditionalFilters are applied here, and the sorter's
     * properties become the ORDER BY.
     */
    @Override
    public String getRefreshTableSortQuery() {
        TStringBuilder query = new TStringBuilder();

        // dimFields collects the column names shared by both period tables. They are used for the
        // column definitions, the insert list and the join condition, in the same order each time.
        LinkedList<IHDDimensionParam> dimensions = this.params.getDimensions();
        Set<String> dimFields = new LinkedHashSet<String>();
        // The report is treated as two-period when any filter targets a date property ending in
        // _2.
        final boolean twoPeriods = isTwoPeriods(this.params);
        Collection<IHDFilter> additionalFilters = this.params.getAdditionalFilters();
        IHDSorter sorter = this.params.getSorter();

        //utworzenie tabeli
        query.append(new Object[]{" IF OBJECT_ID('tempdb..#", "tempSort", "') IS NOT NULL DROP table #", "tempSort", " \n"});
        // Any earlier #tempSort was dropped just above, so rebuilding on the same session starts
        // from an empty table.
        query.append(new Object[]{"create table #", "tempSort", " ( \r\n"});
        // ItemNumber is an identity column, so SQL Server assigns 1, 2, 3 and so on as the insert
        // below proceeds. The paging queries read ItemNumber.
        query.append("  ItemNumber numeric(9,0) identity,\r\n");
        query.append("  RowNumber1 numeric(9,0) null,\r\n");
        query.append("  RowNumber2 numeric(9,0) null,\r\n");
        
        // Dimension columns are stored only for two periods. There a row may exist in only one
        // period table, so the merged dimension values must be kept somewhere.
        if(twoPeriods) {
            for(IHDDimensionParam dim : dimensions){
                // wymiar 5: osobna kolumna l1..lN dla kazdego poziomu grupowania
                if(dim.getDimensionId() == 5){
                    // The assortment dimension has one column per level. For example, group option
                    // 3 yields columns l1, l2 and l3, all of type numeric(9,0).
                    for(int i=1; i<=dim.getGroupOption(); i++){
                        query.append(new Object[]{"l", i, " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
                        dimFields.add("l"+i);
                    }
                } else {
                    String field = getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, false);
                    dimFields.add(field);
                    query.append(new Object[]{ field, " ", getFieldTypeForDimension(dim.getDimensionId(), dim.getGroupOption()), " null,\r\n"});
                }
            }
        }
        query.append("   PRIMARY KEY CLUSTERED (\r\n");
        query.append("\t  ItemNumber ASC)) \r\n\r\n");

        // The sorter's map is a LinkedHashMap, so the ORDER BY keys keep the order the sorter
        // gave.
        LinkedHashMap<String, String> sort = sorter.getPropertyIdsToSort();

        //insert danych do tabeli
        if(twoPeriods) {
            // The insert's column list follows dimFields in the same order as the column
            // definitions above.
            query.append(new Object[]{"insert into #", "tempSort", " (RowNumber1, RowNumber2"});
            for(String field : dimFields){
                query.append(new Object[]{", ", field});
            }
            query.append(") \r\n");
            // isnull takes the period-one value and falls back to period two, so a row found only
            // in #tempIds2 still gets its dimension values.
            query.append("select t1.RowNumber, t2.RowNumber");
            for(String field : dimFields) {
                query.append(new Object[]{", isnull(t1.", field,", t2.", field, ")"});
            }
            query.append("\r\n");

            // A full outer join keeps rows from both periods. A combination that appears in only
            // one period gets a null RowNumber on the other side.
            query.append(new Object[]{"from #", "tempIds1", " t1 full outer join #", "tempIds2", " t2 on ("});
            boolean firstJoin = true;
            for(String field : dimFields) {
                if(!firstJoin) {
                    query.append(" and ");
                }
                query.append(new Object[]{"t1.", field, " = t2.", field});
                firstJoin = false;
            }
            query.append(")\r\n");
        } else {
            // With one period, every period-one row is copied and only RowNumber1 is filled.
            query.append(new Object[]{"insert into #", "tempSort", " (RowNumber1) select RowNumber from #", "tempIds1", " t1 \r\n"});

        }

        boolean firstCondition = true;
        boolean firstValue = true;

        // Each additional filter targets a computed measure or description fragment. For example,
        // sprzedazNetto GREATER 100 becomes WHERE (isnull(t1.sprzedNetto, 0)) > 100, with the
        // operator text taken from the operator's toString.
        for (IHDFilter filter : additionalFilters){
            String valueFragment = this.getOrderBySQLFragmentForProperty(filter.getPropertyId(), twoPeriods);
            Collection<Object> values = null;

            // A property with no fragment adds nothing, and it consumes neither WHERE nor AND, so
            // the next filter still opens the clause correctly.
            if (TObjectUtil.nullOrEmpty(valueFragment)) {
                continue;
            }

            // The first accepted filter opens WHERE and the others are joined with AND.
            if(firstCondition){
                query.append(" WHERE ");
                firstCondition = false;

            } else {
                query.append(" AND ");
            }

            values = filter.getValues();
            switch (filter.getOperator()){
                // These operators take no operand, so any values are ignored.
                case IS_NOT_NULL:
                case IS_EMPTY:
                case IS_NOT_EMPTY:{
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{ filter.getOperator().toString(), " "});
                    break;
                }
                // Several EQUAL values are joined with OR. For example, values 1 and 2 give ((x) =
                // 1 OR (x) = 2).
                case EQUAL:
                    query.append(" (");
                    firstValue = true;
                    for (Object val: values){
                        if(!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{ filter.getOperator().toString(), " "});
                        query.append(new Object[]{toSqlLiteral(val), " "});
                    }
                    query.append(" )");
                    break;
                // Comparison operators use only the first value. The inner break leaves the loop
                // after one literal.
                case NOT_EQUAL:
                case GREATER:
                case GREATER_OR_EQUAL:
                case LESS:
                case LESS_OR_EQUAL:
                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{ filter.getOperator().toString(), " "});
                    // toSqlLiteral writes numbers bare and quotes everything else.
                    for (Object val: values){
                        query.append(new Object[]{toSqlLiteral(val), " "});
                        break;
                    }
                    break;
                // LIKE values are always quoted, with embedded apostrophes doubled, and several
                // values are joined with OR.
                case LIKE:
                    query.append(" (");
                    firstValue = true;
                    for (Object val: values){
                        if(!firstValue) {
                            query.append(" OR ");
                        }
                        firstValue = false;
                        query.append(new Object[]{" (", valueFragment, ") "});
                        query.append(new Object[]{ filter.getOperator().toString(), " "});
                        // apostrofy podwojone, aby nie zamykaly literalu SQL
                        query.append(new Object[]{"'", val.toString().replace("'", "''"), "' "});
                    }
                    query.append(" )");
                    break;
                // IN and NOT_IN write a comma-separated literal list in parentheses.
                case IN:
                case NOT_IN:

                    query.append(new Object[]{" (", valueFragment, ") "});
                    query.append(new Object[]{ filter.getOperator().toString(), " "});

                    query.append("(");
                    boolean first = true;
                    for (Object val : values) {
                        if(!first) {
                            query.append(", ");
                        }
                        query.append(toSqlLiteral(val));
                        first = false;
                    }
                    query.append(")");
                    break;
                default:
                    break;
                }

            query.append("\n");
        }

        // Sort keys without a fragment are skipped, and the comma is written only between keys
        // that were kept.
        if (sort.size() > 0 ) {
            boolean first = true;
            query.append(" order by ");

            for (String propertyId : sort.keySet()) {

                String orderBy = getOrderBySQLFragmentForProperty(propertyId, twoPeriods);
                String ascDesc = sort.get(propertyId);

                if (!TObjectUtil.nullOrEmpty(orderBy)) {
                    if (!first) {
                        query.append(", ");
                    }

                    query.append(orderBy);
                    // The direction text from the sorter, for example asc or desc, is written as
                    // given. A null direction leaves the database default.
                    if (ascDesc != null) {
                        query.append(new Object[]{" ", ascDesc});
                    }
                    first = false;
                }
            }
        }
        return query.toString();
    }
    
    /**
     * Counts every row of #tempSort. This is the number of report rows after the measure filters.
     */
    public static String getItemCountSQL() {
        return "select count(ItemNumber) as RowsCount from #tempSort";
    }

    /**
     * Renders a filter value for the sort query. Numbers are written as they are. Anything else,
     * Booleans included, is quoted with apostrophes doubled: O'Brien becomes 'O''Brien'. A null
     * value throws NullPointerException from toString.
     */
    private static String toSqlLiteral(Object val) {
        if (val instanceof Number) {
            return val.toString();
        }
        return "'" + val.toString().replace("'", "''") + "'";
    }

    /**
     * Selects one page of rows. It reads them from #tempSort in ItemNumber order and left-joins
     * the period tables for the measure columns. The dimension description columns come from
     * appendFieldsAndJoinsForDimensionDescription.
     */
    @Override
    public String getLoadItemsSQL(Object startItemIndex, int rowsPerSelect) {
        TStringBuilder query = new TStringBuilder();
        TStringBuilder joinQuery = new TStringBuilder();
        TStringBuilder andQuery = new TStringBuilder();
        LinkedList<IHDDimensionParam> dimParams = this.params.getDimensions();
        Collection<IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        String alias = "";

        String mainAlias = "main";
        final boolean twoPeriods = isTwoPeriods(this.params);
        
        // With two periods, #tempSort holds the merged dimension values, so the descriptions read
        // from alias main. With one period it holds only row numbers, so they read from t1.
        if(twoPeriods) {
            alias = mainAlias;
        } else {
            alias = "t1";
        }

        query.append("select ");

        // A non-positive rowsPerSelect omits TOP, which returns every remaining row.
        if (rowsPerSelect > 0) {
            query.append(new Object[]{"top ", rowsPerSelect, " "});
        }

        // ItemNumber is returned so that the caller can pass the last one back as startItemIndex
        // for the next page.
        query.append(" main.ItemNumber");

        //wyswietlanie wybranych grup
        appendFieldsAndJoinsForDimensionDescription(dimParams, alias, query, joinQuery, andQuery);

        //wyswietlanie miar
        for (IHDMeasureParam m : measures) {

            // Measures without a map entry, such as the _ZmWart and _ZmProc ids or iloscKoszykow,
            // add no columns here.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(new Object[]{", t1.", field});
                    // Period-two values get the suffix 2. For example, t2.sprzedNetto is returned
                    // as sprzedNetto2 next to t1.sprzedNetto.
                    if(twoPeriods) {
                        query.append(new Object[]{", t2.", field, " as ", field, "2"});
                    }
                }
            }
            

        }

        // These columns exist in every period table whenever isIloscKoszykow() is true, because
        // the load query writes zeros when the dimensions rule the subqueries out.
        if (isIloscKoszykow()) {
            query.append(", t1.IloscKoszykow as IloscKoszykow ");
            query.append(", t1.KoszykNetto as KoszykNetto ");
            query.append(", t1.KoszykBrutto as KoszykBrutto ");

            if(twoPeriods) {
                query.append(", t2.IloscKoszykow as IloscKoszykow2");
                query.append(", t2.KoszykNetto as KoszykNetto2 ");
                query.append(", t2.KoszykBrutto as KoszykBrutto2 ");
            }
        }

        query.append("\n");

        // Left outer joins keep a sort row whose RowNumber1 or RowNumber2 is null. Such a row
        // exists in only one period.
        query.append(new Object[]{"from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});
        if(twoPeriods) {
            query.append(new Object[]{" left outer join #", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        // Multi-property lookups become joins here. The Towar join is a comma join, whose
        // condition arrives through andQuery in the WHERE.
        query.append(joinQuery.toString());
        query.append("\n");

        // Paging is keyset-based. Since ItemNumber starts at 1, startItemIndex 0 with 50 rows
        // returns items 1 to 50, and passing 50 returns items 51 to 100.
        query.append(new Object[]{" where ", mainAlias, ".ItemNumber > ", startItemIndex, " ", andQuery.toString(), "\n"});

        query.append(new Object[]{" order by ", mainAlias, ".ItemNumber"});

        return query.toString();
    }


    /**
     * Totals over all rows of #tempSort, so they reflect the measure filters but not the paging.
     * It sums each needed raw column for t1 and, for two periods, t2. It can add a current-stock
     * total and the basket totals.
     */
    @Override
    public String getLoadSummarySQL() {
        TStringBuilder query = new TStringBuilder();

        Collection<IHDMeasureParam> measures = this.params.getMeasures();
        Set<String> fieldUsed = new HashSet<String>();
        Set<String> fieldToAdd = null;
        final String mainAlias = "main";
        final boolean twoPeriods = isTwoPeriods(this.params);

        query.append("select ");

        //wyswietlanie miar
        for (IHDMeasureParam m : measures) {

            // The same map as in the load query decides which raw columns are summed, each one
            // once.
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    // A comma is written only after the first emitted column.
                    if(fieldUsed.size() > 0) {
                        query.append(", ");
                    }
                    fieldUsed.add(field);
                    query.append(new Object[]{" sum(t1.", field, ") as ", field});
                    
                    if(twoPeriods) {
                        query.append(new Object[]{", sum(t2.", field, ") as ", field, "2"});
                    }
                    
                }
            }
        }
        
        // Current stock is totalled when Towar_AktStan is the group property or a description
        // property of any dimension.
        boolean wasStanAktualny = false;
        boolean wasSklepDimension = false;
        for ( IHDDimensionParam dim : this.params.getDimensions()) {
            if (dim.getDimensionId() == 3) {
                wasSklepDimension = true;
            }
            if (dim.getGroupPropertyId().equals("Towar_AktStan") ) {
                wasStanAktualny = true;
            }
            Collection<String> props = dim.getDescriptionPropertyIds();
            for(String str : props) {
                if (str.equals("Towar_AktStan")) {
                    wasStanAktualny = true;
                }
            }
        }
        if (wasStanAktualny) {
            // With a shop dimension, stock is summed over the CennikPodstPozExt rows whose goods
            // and shop pair appears in the period tables. With two periods, exists OR exists
            // counts a pair only once even if both periods contain it.
            if(wasSklepDimension) {
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", null, false), ") from CennikPodstPozExt CP where"});
                // The second exists covers pairs found only in period two.
                if(twoPeriods) {
                    query.append(new Object[]{ " exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                    query.append(new Object[]{" or exists (select * from #", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId and tmp2.SklepId = CP.SklepId)"});
                } else {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId and tmp1.SklepId = CP.SklepId) "});
                }
                query.append(new Object[]{ ") as ", "Towar_AktStan" } );
            } else {
                
                // Without a shop dimension only TowId can be matched. getSklepCondition then
                // limits the price rows to the filtered or permitted shops.
                String sqlCond = getSklepCondition("CP");
                query.append(new Object[]{", (select sum(", getFieldNameForDimensionProperty("Towar_AktStan", "CP", false), ") from CennikPodstPozExt CP where "});
                if(twoPeriods) {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(") ");
                    query.append(new Object[]{" or exists (select * from #", "tempIds2", " tmp2 where tmp2.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(")");
                } else {
                    query.append(new Object[]{" exists (select * from #", "tempIds1", " tmp1 where tmp1.TowId = CP.TowId "});
                        if(sqlCond!= null && !sqlCond.isEmpty()){
                            query.append(sqlCond);
                        }
                        query.append(") ");
                }
                
                if(sqlCond!= null && !sqlCond.isEmpty()){
                    query.append(sqlCond);
                }
                query.append(new Object[]{ ") as ", "Towar_AktStan" } );
            }
        }
        
        // The basket totals are summed from the columns that the load query always creates when
        // basket measures are requested.
        if (isIloscKoszykow()) {
            if(fieldUsed.size() > 0){
                query.append(",");
            }
            query.append(" sum(t1.iloscKoszykow) as iloscKoszykow ");
            query.append(", sum(t1.KoszykNetto) as KoszykNetto ");
            query.append(", sum(t1.KoszykBrutto) as KoszykBrutto ");
            
            if(twoPeriods){
                query.append(", sum(t2.iloscKoszykow) as iloscKoszykow2 ");
                query.append(", sum(t2.KoszykNetto) as KoszykNetto2 ");
                query.append(", sum(t2.KoszykBrutto) as KoszykBrutto2 ");
            }
        }

        query.append("\n");

        // The same joins as in getLoadItemsSQL, without a WHERE, so every sorted row contributes
        // to the totals.
        query.append(new Object[]{"from #", "tempSort", " ", mainAlias, " left outer join #", "tempIds1", " t1 on (", mainAlias, ".RowNumber1 = t1.RowNumber) "});
        if(twoPeriods) {
            query.append(new Object[]{" left outer join #", "tempIds2", " t2 on (", mainAlias, ".RowNumber2 = t2.RowNumber) "});
        }
        query.append("\n");

        return query.toString();
    }
    
    /**
     * Writes UPDATE #tempIds{period} SET stockField = stan.stockField. The source is a derived
     * table stan that groups DWStan by the same dimensions, and it is matched to the temp rows on
     * every dimension column.
     */
    private void appendLDUpdateTempTableForStanMeasures(int period, TStringBuilder query) {
        
        Set<String> tablesUsed = new LinkedHashSet<String>();
        boolean first = true;
        Set<String> fieldToAdd = null;
        Set<String> fieldUsed = new HashSet<String>();
        LinkedList<IHDDimensionParam> dimensions = this.params.getDimensions();
        Collection<IHDFilter> dimFilters = this.params.getDimensionFilters();

        // The target is the period table created by getLoadDataQuery. Its stock columns are the
        // null placeholders added there.
        query.append(new Object[]{"update #", "tempIds", period, " set \r\n"});

        // Each raw stock column is set once, even if two requested measures share it. For example,
        // stanIlosc and stanIlosc_2 both map to stanIlosc.
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if(!first) {
                        query.append(", ");
                    }
                    query.append(new Object[]{field, " = stan.", field});
                    first = false;
                }
            }
        }

        query.append("\r\n");
        // The temp table is aliased spzak. The ON clause at the end compares its columns with the
        // derived table.
        query.append(new Object[]{" from #", "tempIds", period});

        query.append(" as spzak inner join ");
        query.append("(select ");
        // The derived table starts with the dimension columns, producer coalesced to 0, so it
        // exposes the same column names as the temp table.
        appendLDSelectValuesDimensions(query, period, false, false, true);

        // po kolumnach wymiarow kazda suma poprzedzona przecinkiem
        first = false;
        // fieldUsed is reset so that the SUM list repeats exactly the columns of the SET list.
        fieldUsed.clear();
        for (IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }
            for(String field : fieldToAdd){
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    if(!first) {
                        query.append(", ");
                    }
                    query.append(new Object[]{" SUM(", "main", ".", field, ") as ", field});
                    first = false;
                }
            }
        }
        query.append("\n");

        // DWStan takes the alias main. This lets the dimension and filter helpers, which qualify
        // fact fields with main, work against the stock table unchanged.
        query.append(new Object[]{" from ", "DWStan", " as ", "main"});
        // The fact table's name, not DWStan, is marked as used. Dimensions that resolve to it are
        // then read from DWStan through main, and appendLDStanJoins skips it.
        tablesUsed.add(params.getMainTableName());

        for(IHDDimensionParam dim : dimensions) {
            // Assortment levels are reached through Towar in stock queries, because
            // appendLDStanJoins joins DWAsortStructure on tw.AsId. Towar must therefore be in the
            // FROM list first.
            if(dim.getDimensionId() == 5 && !tablesUsed.contains("Towar")) {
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

        // Tables needed only by filters are added under the same rules, including the Towar
        // prerequisite for assortment filters.
        for(IHDFilter dimF : dimFilters) {
            int dimensionId = getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId());
            if(dimensionId == 5 && !tablesUsed.contains("Towar")) {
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

        query.append("\n where \n");

        // The joins are built after FROM, because they walk tablesUsed.
        this.appendLDStanJoins(query, tablesUsed);

        query.append("\n");

        // The stock filters keep only the end of each date range and add the permission clauses
        // for assortment and shop.
        this.appendLDStanDimensionFilters(query, period);

        // The GROUP BY reuses the aliased dimension list without coalesce, so the producer is
        // grouped on the raw column.
        query.append("\r\n group by ");
        this.appendLDSelectValuesDimensions(query, period, false, false, false);

        query.append(")\r\n");
        // The derived table is aliased stan, which the SET list and the ON clause refer to.
        query.append(" as stan on ");

        first = true;
        // For dimensions shop (group 1) and assortment (group 2) this gives spzak.sklepId =
        // stan.sklepId and spzak.l1 = stan.l1 and spzak.l2 = stan.l2.
        for (IHDDimensionParam dim : dimensions) {
            if(dim != null){
                // The assortment dimension is matched level by level, because each level is its
                // own column.
                if (dim.getDimensionId() == 5) {
                    for(int i=1; i<=dim.getGroupOption(); i++){
                        if(!first) {
                            query.append(" and ");
                        }
                        query.append(new Object[]{"spzak.l", i, " = stan.l", i, " "});
                        first = false;
                    }
                } else {
                    if(!first) {
                        query.append(" and ");
                    }
                    query.append("spzak.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    query.append(" = ");
                    query.append("stan.");
                    query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                    first = false;
                }
            }
        }

        query.append("\n\n");

    }



    /*
     * Maps a dimension property id to its database field name, optionally
     * prefixing it with a table alias and appending an "as" clause.
     * Returns null for unknown property ids.
     */
    protected String getFieldNameForDimensionProperty(String dimensionPropertyId, String tableAlias, boolean appendPropertyId) {
        String fieldName = null;
        // Several ids map to the same column name, for example Nazwa for shop, goods, category and
        // level names. The caller must pick the table or alias the column belongs to. For example,
        // ("Towar_Kod", "tw", true) yields tw.Kod as Towar_Kod.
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
        // A null or empty alias leaves the column unqualified. Unknown ids keep null, and neither
        // the alias nor "as" is added to it.
        if (fieldName != null) {
            if (!TObjectUtil.nullOrEmpty(tableAlias)) {
                fieldName = tableAlias + "." + fieldName;
            }
            if (appendPropertyId) {
                fieldName += " as " + dimensionPropertyId;
            }
        }
        return fieldName;
    }

	/**
     * Dla wymiaru dodaje pola i dołączenia
     * 
     */
    protected void appendFieldsAndJoinsForDimensionDescription(LinkedList<IHDInputParams.IHDDimensionParam> dimParams, String mainAlias, TStringBuilder query, 
    		TStringBuilder joinQuery, TStringBuilder andQuery) {
        // Collects every group and description property of all dimensions, then appends one select
        // column per requested property. Query gets the columns, each prefixed with a comma.
        // joinQuery gets the outer joins. andQuery gets WHERE conditions for the comma-joined
        // Towar. A family with one requested property uses a scalar subquery, and a family with
        // several uses one join shared by all its columns.
        Set<String> properties = new LinkedHashSet<>();
        Set<String> allDescProps = new HashSet<>();
        boolean wasJoinTw = false;
        boolean wasSklepDimension = false;
        // The shop flag decides whether prices and stock are read for the row's own shop or
        // aggregated over shops.
        for (IHDInputParams.IHDDimensionParam dim : dimParams) {
        	// 3 = wymiar sklepu
        	if(dim.getDimensionId()==3){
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
        // Period-two date properties share the period-one column, so either id produces one column
        // under the base name.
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
        // Ids stored on the row are read directly from the alias, for example main.SklepId as
        // Sklep_SklepId.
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
        // Names are looked up by key with a TOP 1 subquery, so a missing key yields null instead
        // of dropping the row.
        if (allDescProps.contains("Kategoria_Nazwa")) {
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
        // The highest requested level decides how many level ids are returned. For example, asking
        // for L3_Id adds L1_Id, L2_Id and L3_Id.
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
        // Columns are named Ln_Id, which matches the property ids used for sorting and filtering.
        if (maxLId > 0) {
            for (int i = 1; i <= maxLId; i++) {
                query.append(", ", mainAlias, ".L", i, " as L", i, "_Id");
            }
        }
        // Level names, unlike level ids, are emitted only for the levels requested, each through
        // its own Asort subquery.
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
        // The shop group text is read for the grouping parameter stored by setNewParams, which is
        // written into the SQL as given.
        if (allDescProps.contains("Grupa_Nazwa")) {
            query.append(", (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = ",
            		mainAlias, ".SklepId and ",
            		" W.KPWId = P.KPWId and P.KthParId = ", grupowanieSklepow, ") ", 
            		"as ", "Grupa_Nazwa");
        }        
        // properties is a LinkedHashSet, so columns follow the order of these checks.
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
        // One shop property uses a subquery on Kontrahent keyed by SklepId. Two or more share one
        // left outer join aliased sk_kt.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from Kontrahent where KontrId = ", 
            		mainAlias, ".SklepId) ", "as ", propId);
        } else if (properties.size() > 1) {
            // With the join in place each property is a plain qualified column, for example
            // sk_kt.Miasto as Sklep_Miasto.
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "sk_kt", true));
            }
            joinQuery.append(" left outer join Kontrahent sk_kt on sk_kt.KontrId = ", mainAlias, ".SklepId");
        }        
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
        // Customer descriptions come from DWKontrahent keyed by the row's KontrId, through a
        // single lookup or the shared ktr join.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".KontrId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "ktr", true));
            }
            joinQuery.append(" left outer join DWKontrahent ktr on ktr.KontrId = ", mainAlias, ".KontrId");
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
        // The same pattern for suppliers, keyed by DostId and joined as dst_kt.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".DostId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "dst_kt", true));
            }
            joinQuery.append(" left outer join DWKontrahent dst_kt on dst_kt.KontrId = ", mainAlias, ".DostId");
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
        // The same pattern for producers, keyed by the row's Producent and joined as prod.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from DWKontrahent where KontrId = ", 
            		mainAlias, ".Producent) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "prod", true));
            }
            joinQuery.append(" left outer join DWKontrahent prod on prod.KontrId = ", mainAlias, ".Producent");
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
        // Several goods properties use a comma join on Towar with the key condition in andQuery.
        // Like an inner join, this keeps only rows whose TowId has a Towar row.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, null, false), " from Towar where TowId = ", 
            		mainAlias, ".TowId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw", true));
            }
            // wasJoinTw lets the later producer, unit, category and assortment lookups reuse tw
            // instead of joining Towar again.
            joinQuery.append(", Towar tw");
            andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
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
        // A producer property of the goods is reached through Towar.Producent. A single property
        // gets a two-table subquery, and several share the tw_prod join.
        if (properties.size() == 1) {
            String propId = properties.iterator().next();
            query.append(", (select top 1 ", getFieldNameForDimensionProperty(propId, "K", false), 
            		" from DWKontrahent K, Towar T where K.KontrId = T.Producent and T.TowId = ", 
            		mainAlias, ".TowId) ", "as ", propId);
        } else if (properties.size() > 1) {
            for (String propId : properties) {
                query.append(", ", getFieldNameForDimensionProperty(propId, "tw_prod", true));
            }
            // The tw_prod join refers to tw.Producent, so Towar is joined first if the goods block
            // above did not do so.
            if (!wasJoinTw) {
                joinQuery.append(", Towar tw");
                andQuery.append(" and tw.TowId = ", mainAlias, ".TowId");
                wasJoinTw = true;
            }
            joinQuery.append(" left outer join DWKontrahent tw_prod on tw_prod.KontrId = tw.Producent");
        }        
        // With tw joined, the unit lookup keys on tw.JmId. Otherwise it joins JM and Towar inside
        // the subquery.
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
        // TOP 1 picks a single supplier name even when the goods have several Dostawca rows.
        if (allDescProps.contains("Towar_Dostawca")) {
			query.append(", (select top 1 K.Nazwa from Kontrahent K, Dostawca D where ",
					"K.KontrId = D.KontrId and D.TowId = ", mainAlias, ".TowId) ", 
					"as ", "Towar_Dostawca");
		}        
        // With a shop dimension, the price row of the row's own shop is used. Otherwise the gross
        // retail price is averaged over the shops that getSklepCondition allows, and rounded to 2
        // places.
        if (allDescProps.contains("Towar_AktCenaDetBrutto")) {
        	// dbo.cBrutto is called on the retail price and the tax rate as stored in the price
        	// table.
        	if(wasSklepDimension){
        		query.append(", (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C ",
        			"where C.TowId = ", mainAlias, ".TowId and C.SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktCenaDetBrutto");
        	}
        	else{
        		// The shop condition string starts with " and", so it can be appended right after
        		// the TowId test.
        		query.append(", (select ROUND(AVG(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) as cenaDetBruttoc from CennikPodstPozExt CP ",
        			"where CP.TowId = ", mainAlias, ".TowId ");
        		String sqlCond = getSklepCondition("CP");
        		if(sqlCond!=null && !sqlCond.isEmpty()){
        			query.append(sqlCond);
        		}
        		query.append(") as ", "Towar_AktCenaDetBrutto");
        	}
        }
        if (allDescProps.contains("Towar_AktCenaZakNetto")) {
        	// The purchase price follows the same rule: the row's own shop with a shop dimension,
        	// otherwise an average over the allowed shops.
        	if(wasSklepDimension){
        		query.append(", (select top 1 ROUND(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", null, false), 
        			", 2) from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktCenaZakNetto");
        	}
        	else{
        		query.append(", (select ROUND(AVG(", getFieldNameForDimensionProperty("Towar_AktCenaZakNetto", "CP", false), 
        			"), 2) from CennikPodstPozExt CP where CP.TowId = ", mainAlias, ".TowId ");
        		String sqlCond = getSklepCondition("CP");
        		if(sqlCond!=null && !sqlCond.isEmpty()){
        			query.append(sqlCond);
        		}
        		query.append(") as ", "Towar_AktCenaZakNetto");
        	}
        }
        // Stock is read for the row's shop when there is a shop dimension, and otherwise summed
        // over the allowed shops.
        if (allDescProps.contains("Towar_AktStan")) {
        	if(wasSklepDimension){
        		query.append(", (select top 1 ", getFieldNameForDimensionProperty("Towar_AktStan", null, false), 
        			" from CennikPodstPozExt where TowId = ", mainAlias, ".TowId and SklepId = ", mainAlias, ".SklepId) ", "as ", "Towar_AktStan");
        	}
        	else{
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

    /* Tworzenie tymczasowych tablic do filtrów z dużą liczbą wartości - dla więcej niż 256 wystąpień na liście IN/NOT_IN.
     */
    @Override
    public void createTempTablesForFiltersIfNeeded(Connection connection) throws SQLException {

        // The same 256 limit appears in the filter builders, which switch to select Id from #table
        // above it. The two must stay equal, or a filter would read a table that was never filled,
        // or would inline a huge list.
        int MIN_VAL_NUM_TO_TEMP_TABLE = 256;

        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        String insertString;
        Statement stmt = null;
        PreparedStatement pstmt = null;

        for (IHDInputParams.IHDFilter filter : dimFilters) {

            // Only IN and NOT_IN filters use a value table.
            if (filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN) || filter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.NOT_IN)) {
                Collection<Object> values = filter.getValues();

                // For example, a Towar_Id IN filter with 300 values fills #tempTowId with 300
                // rows.
                if (values.size() > MIN_VAL_NUM_TO_TEMP_TABLE) {

                    // The table is chosen per dimension. Dimensions without a name in
                    // getTempTableForDimension, such as dates, are skipped.
                    String tableName = getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()));

                    if (tableName == null || tableName.isEmpty()) {
                        continue;
                    }

                    // Temp tables belong to the session, so the report queries must run on this
                    // same connection.
                    stmt = connection.createStatement();

                    try {

                        // The clustered primary key makes the later IN (select Id ...) lookups
                        // index seeks. A duplicate value makes its insert fail with SQLException.
                        stmt.executeUpdate("create table #" + tableName + " (Id numeric(9,0) NOT NULL PRIMARY KEY CLUSTERED (Id ASC))");

                        insertString = "insert into #" + tableName + " values (?)";

                        pstmt = connection.prepareStatement(insertString);

                        try {

                            String val;
                            for (Object valO : values) {
                                val = valO.toString();
                                // Each value is bound as a string and inserted with its own
                                // executeUpdate call. The server converts it to numeric(9,0).
                                pstmt.setString(1, val);

                                pstmt.executeUpdate();
                            }
                        } finally {

                            // The finally blocks close both statements even if an insert throws.
                            // The exception still propagates to the caller.
                            if (pstmt != null) {
                                pstmt.close();
                            }
                        }
                    } finally {

                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a filter property id to its dimension id: dates 1, second-period dates 2, shop and shop
     * group 3, goods, category and unit 4, assortment levels 5, document type 6, customer 7,
     * producer 8, supplier 10. Unknown ids, lp included, default to 4.
     */
    protected int getDimensionIdForDimensionFilterPropertyId(String propertyId) {

        switch (propertyId) {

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

            // Shop-group filters belong to the shop dimension. The group option mapping below
            // sends them to KthWartosc.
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
     * Gives the group option that selects the table and field for a filter. Dates: day 1, month 2,
     * quarter 3, year 4, week 5, matching getFieldNameForDimension. Ln ids give level n. Unknown
     * ids, Producent_Id included, give 0.
     */
    protected int getGroupOptionForDimensionFilterPropertyId(String propertyId) {

        switch (propertyId) {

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

    /* Funkcja dodająca elementy do SELECTa zwracającego wymiary (i ich nazwy) dla okresu 1 lub 2.
     * Dodatkowo określa się, czy doklejone mają być aliasy czy zwracane same wartości.
     */
    protected void appendLDSelectValuesDimensions(TStringBuilder query, int period, boolean forZeros, boolean withoutAliases, boolean withCoalesce) {

        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean sep = false;

        // A date dimension is emitted only in its own period's query, so period 1 skips dimension
        // 2 and period 2 skips dimension 1. Null entries are skipped and add no comma.
        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {

                switch (dim.getDimensionId()) {

                    case 1:             // Wymiar 'Data'
                        if (period != 1) {
                            continue;
                        }

                        break;

                    case 2:             // Wymiar 'Data_2'
                        if (period != 2) {
                            continue;
                        }

                        break;
                }
            } else {
                continue;
            }

            if (sep) {
                query.append(", ");
            }

            // With withCoalesce the producer becomes coalesce((tw.Producent), 0) as Producent.
            // Null producers then group and match as 0.
            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(" coalesce((");
            }

            // The bare form is for INSERT column lists. The aliased form gives qualified names
            // such as ast.l1, ast.l2 for the assortment levels.
            if (withoutAliases) {
                query.append(this.getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, forZeros));
            } else {
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
            }

            if (dim.getDimensionId() == 8 && withCoalesce) {
                query.append(new Object[]{"), 0) as ", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true, false, forZeros)});
            }
            sep = true;
        }
        query.append("\n");
    }

    /* Funkcja dodająca elementy wartości miar do SELECTu zwracającego wymiary.
     */
    protected void appendLDSelectValuesMeasures(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures, Collection<IHDInputParams.IHDMeasureParam> stanMeasures) {

        // fieldUsed is shared by both loops, so a column is emitted once even if a sales measure
        // and a stock measure both named it.
        Set<String> fieldUsed = new HashSet<>();
        Set<String> fieldToAdd = null;

        for (IHDInputParams.IHDMeasureParam m : measures) {

            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }

            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    query.append(new Object[]{", SUM(", field, ") as ", field});
                }
            }
        }
        query.append("\n");

        // Stock columns get typed null placeholders, so that SELECT ... INTO creates them as
        // decimal(15,4) for the later UPDATE.
        for (IHDInputParams.IHDMeasureParam m : stanMeasures) {
            fieldToAdd = MAPA_MEASURE_PROP_2_FIELDS.get(m.getPropertyId());
            if (fieldToAdd == null) {
                continue;
            }

            for (String field : fieldToAdd) {
                if (!fieldUsed.contains(field)) {
                    fieldUsed.add(field);
                    // Each entry starts with a comma because the dimension columns come first.
                    query.append(new Object[]{", cast(null as decimal(15,4)) as ", field});
                }
            }
        }
        query.append("\n");
    }

    /*  Funkcja dodająca elementy FROM wybranego selecta - zestawienie wszystkich używanych aliasów
     */
    protected void appendLDFrom(TStringBuilder query, Set<String> tablesUsed, boolean forZeros) {

        // Lists the fact table as main, then each dimension table, then each filter table,
        // skipping anything already in tablesUsed. In the zeros variant only dimension tables
        // appear, so the FROM is their cross product. For example, dimensions month and goods give
        // FROM fact as main, DWData as dt.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
        Collection<IHDInputParams.IHDFilter> dimFilters = params.getDimensionFilters();

        boolean firstTable = true;

        query.append(" FROM ");

        // Dimensions whose fields live on the fact row resolve to the fact table. It is already in
        // tablesUsed, so they add nothing.
        if (!forZeros) {
            query.append(new Object[]{params.getMainTableName(), " as ", "main"});
            firstTable = false;
            tablesUsed.add(params.getMainTableName());
        }

        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            String tableName = getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), forZeros);

            if (!tablesUsed.contains(tableName)) {

                if (!firstTable) {
                    query.append(", ");
                }

                firstTable = false;
                query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                tablesUsed.add(tableName);
            }
        }

        // In the zeros variant, filter-only tables are not added, because those filters apply only
        // when their dimension is present.
        if (!forZeros) {
            for (IHDInputParams.IHDFilter dimF : dimFilters) {

                String tableName = getTableNameForDimension(this.getDimensionIdForDimensionFilterPropertyId(dimF.getPropertyId()), getGroupOptionForDimensionFilterPropertyId(dimF.getPropertyId()), forZeros);

                if (!tablesUsed.contains(tableName)) {

                    if (!firstTable) {
                        query.append(", ");
                    }

                    firstTable = false;
                    query.append(new Object[]{tableName, " as ", getAliasForTable(tableName)});
                    tablesUsed.add(tableName);
                }
            }
        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki JOIN tablic wymiarów z tablicą główną
     */
    protected void appendLDJoins(TStringBuilder query, Set<String> tablesUsed) {
        // Ties each table in tablesUsed to main by its key, after the mandatory main.Aktywny <> 0.
        // For DWData and Towar this gives main.Aktywny <> 0 AND main.DataId = dt.DataId AND
        // main.TowId = tw.TowId.
        boolean firstCondition = true;

        // Rows of the fact table whose Aktywny is 0 are excluded from every load query that uses
        // these joins.
        query.append(new Object[]{" ", "main", ".Aktywny <> 0 "});
        firstCondition = false;

        // tablesUsed is insertion-ordered, so the conditions follow the order of the FROM list.
        for (String tableName : tablesUsed) {

            if (tableName.equals(mainTableName)) {
                continue;
            }

            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }

            query.append(new Object[]{" ", "main", "."});

            if (tableName.equals("DWAsortStructure")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("DWData")) {
                query.append(new Object[]{"DataId = ", getAliasForTable(tableName), ".DataId"});
            } else if (tableName.equals("Towar")) {
                query.append(new Object[]{"TowId = ", getAliasForTable(tableName), ".TowId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"KontrId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"DostId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("Sklep")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".SklepId"});
            } else if (tableName.equals("Asort")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("KthWartosc")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".KontrId"});
                query.append(new Object[]{" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")"});
            }
        }

        if (firstCondition) {
            query.append(new Object[]{" ", "main", ".TowId = ", "main", ".TowId "});
        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki JOIN do zapytań pobierających stan magazynowy
     */
    protected void appendLDStanJoins(TStringBuilder query, Set<String> tablesUsed) {

        // Join conditions for the DWStan query. There is no activity test here, and the assortment
        // tables are joined through tw instead of main, for example tw.AsId = ast.AsId.
        boolean firstCondition = true;

        for (String tableName : tablesUsed) {

            if (tableName.equals(mainTableName)) {
                continue;
            }

            if (!firstCondition) {
                query.append(" AND");
            } else {
                firstCondition = false;
            }

            // Stock rows are keyed by goods, not by assortment, so the assortment link goes
            // through Towar.
            if (tableName.equals("DWAsortStructure") || tableName.equals("Asort")) {
                query.append(new Object[]{" ", getAliasForTable("Towar"), "."});
            } else {
                query.append(new Object[]{" ", "main", "."});
            }

            if (tableName.equals("DWAsortStructure")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("DWData")) {
                query.append(new Object[]{"DataId = ", getAliasForTable(tableName), ".DataId"});
            } else if (tableName.equals("Towar")) {
                query.append(new Object[]{"TowId = ", getAliasForTable(tableName), ".TowId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"KontrId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("DWKontrahent")) {
                query.append(new Object[]{"DostId = ", getAliasForTable(tableName), ".KontrId"});
            } else if (tableName.equals("Sklep")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".SklepId"});
            } else if (tableName.equals("Asort")) {
                query.append(new Object[]{"AsId = ", getAliasForTable(tableName), ".AsId"});
            } else if (tableName.equals("KthWartosc")) {
                query.append(new Object[]{"SklepId = ", getAliasForTable(tableName), ".KontrId"});
                query.append(new Object[]{" AND ", getAliasForTable(tableName), ".KPWId in (select KPW.KPWId from KthParWartosc KPW where KPW.KthParId = ", grupowanieSklepow, ")"});
            }
        }

        if (firstCondition) {
            query.append(new Object[]{" ", "main", ".TowId = ", "main", ".TowId "});
        }
        query.append("\n");
    }

    /* Funkcja z warunkami JOIN po wymiarach pomiędzy polami wyniku a tablicami wymiarów (wariant dla zer) dla zadanego okresu
     */
    protected void appendLZJoins(TStringBuilder query, int period) {
        // Builds the NOT EXISTS condition for the zeros query. Each bare temp-table column is
        // compared with the dimension alias's column. For day and shop in period 1 this gives
        // dataId = dt.dataId and sklepId = sk.sklepId.
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        boolean first = true;

        for (IHDInputParams.IHDDimensionParam dim : dimensions) {

            if (dim != null) {

                switch (dim.getDimensionId()) {

                    case 1:             // Wymiar 'Data'
                        if (period != 1) {
                            continue;
                        }

                        break;

                    case 2:             // Wymiar 'Data_2'
                        if (period != 2) {
                            continue;
                        }

                        break;

                    // Assortment levels are compared one by one up to the group option, and the
                    // shared comparison below is skipped.
                    case 5:             // Poziomy listy - warunek dla każdego poziomu do wybranego
                        for (int i = 1; i <= dim.getGroupOption(); i++) {
                            if (!first) {
                                query.append(" and ");
                            }
                            query.append(new Object[]{"l", Integer.valueOf(i), " = ", getAliasForTable(getTableNameForDimension(dim.getDimensionId(), dim.getGroupOption(), true)), ".l", Integer.valueOf(i)});
                            first = false;
                        }
                        continue;
                }

            } else {
                continue;
            }

            if (!first) {
                query.append(" and ");
            }

            // coalesce on both sides makes a producer stored as 0 match a null Producent in Towar.
            if (dim.getDimensionId() == 8) {
                query.append(new Object[]{" coalesce(", getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true), ", 0)"});
                query.append(" = ");
                query.append(new Object[]{" coalesce(", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true), ", 0)"});
            } else {
                query.append(getFieldNameForDimension(dim.getDimensionId(), dim.getGroupOption(), false, false, true));
                query.append(" = ");
                query.append(getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, true));
            }

            first = false;

        }
        query.append("\n");
    }

    /* Funkcja dodająca warunki AKTYWNY do filtrów
     */
    protected boolean isActiveFilterAppendConditionToQuery(IHDInputParams.IHDFilter filter, TStringBuilder query, boolean forZeros) {

        // Handles the Aktywny filters of shop, goods, customer, supplier and producer. It returns
        // true after writing a subquery condition, and false for other ids or when the first value
        // is not a Short, so that the caller writes an ordinary comparison. A value of 1 selects
        // Aktywny <> 0 and any other value selects = 0.
        String condition = "";

        Collection<Object> values = filter.getValues();
        if (values.size() < 0) {
            return false;
        }

        switch (filter.getPropertyId()) {

            // The caller has already written " AND ". This branch writes the rest, for example
            // main.SklepId in (... K.Aktywny <> 0).
            case "Sklep_Aktywny":
                try {
                    // Casting the first value to Short throws for other types or an empty list.
                    // The catch turns that into false.
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // In the zeros variant the dimension table's alias is tested instead of main,
                // because the fact table is absent there.
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Sklep")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n"});
                return true;

            // For example, value 1 on the normal path gives main.TowId in (select T.TowId from
            // Towar T where T.Aktywny <> 0).
            case "Towar_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".TowId in (select T.TowId from Towar T where T.Aktywny ", condition, " 0) \n"});
                return true;

            // Customer activity is read from Kontrahent by the row's KontrId.
            case "Kontr_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("DWKontrahent")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".KontrId in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n"});
                return true;

            case "Dost_Aktywny":

                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                // For suppliers the zeros variant tests the supplier alias's DostId, while the
                // normal variant tests main.DostId.
                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable(DOSTAWCA_ZEROS_TABLE), ".DostId"});
                } else {
                    query.append(new Object[]{" ", "main", ".DostId"});
                }

                query.append(new Object[]{" in (select K.KontrId from Kontrahent K where K.Aktywny ", condition, " 0) \n"});
                return true;

            // Producer activity is tested through the goods: a TowId passes when its producer's
            // Kontrahent row has the requested activity.
            case "Producent_Aktywny":
                try {
                    condition = (((Short) values.toArray()[0]).shortValue() == 1) ? "<>" : "=";
                } catch (Exception e) {
                    return false;
                }

                if (forZeros) {
                    query.append(new Object[]{" ", getAliasForTable("Towar")});
                } else {
                    query.append(new Object[]{" ", "main"});
                }

                query.append(new Object[]{".TowId in (select T.TowId from Towar T, Kontrahent K where K.KontrId = T.Producent and K.Aktywny ", condition, " 0) \n"});
                return true;
        }
        return false;
    }

	/**
	 * Appends " AND condition" lines for the dimension filters. Date filters of the other period
	 * are skipped. In the zeros variant only filters on present dimensions are applied, and the
	 * promotion filter is skipped. Unless an explicit assortment or shop id filter exists,
	 * permission clauses for uzId are added afterwards.
	 */
	protected void appendLDDimensionFilters(TStringBuilder query, int period, boolean forZeros) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;

		// For example, in period 2 a Data_Dzien filter is ignored, and in period 1 a Data_Dzien_2
		// filter is ignored.
		for(IHDFilter filter: dFilters){
			if((filter.getPropertyId().equals("Data_Dzien") ||
					filter.getPropertyId().equals("Data_Kwartal") ||
					filter.getPropertyId().equals("Data_Miesiac") ||
					filter.getPropertyId().equals("Data_Rok") ||
					filter.getPropertyId().equals("Data_Tydzien")) && period == 2){} else
						if((filter.getPropertyId().equals("Data_Dzien_2") ||
								filter.getPropertyId().equals("Data_Kwartal_2") ||
								filter.getPropertyId().equals("Data_Miesiac_2") ||
								filter.getPropertyId().equals("Data_Rok_2") ||
								filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1){} else
									if(!forZeros || dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) // for zeros, do we have this dimension ?								
									{
										// The promotion filter writes its own AND EXISTS block and
										// takes no " AND " prefix.
										if (filter.getPropertyId().equals("Towar_TylkoWPromocji"))
										{
											if (forZeros){}
											else addProductPromotionConditionToQuery(query, filter, forZeros);
										}		
										else
										{
											query.append(" AND ");
											// The active filters write a complete condition.
											// Otherwise the field, operator and value are written
											// here.
											if (!isActiveFilterAppendConditionToQuery( filter, query, forZeros))	
											{
												// The id filters of producer, customer and supplier
												// compare coalesce(field, 0). For example,
												// Producent_Id EQUAL 0 matches goods without a
												// producer.
												if (filter.getPropertyId().equals("Producent_Id")||filter.getPropertyId().equals("Towar_IdProducenta")||filter.getPropertyId().equals("Kontr_Id")||filter.getPropertyId().equals("Dost_Id"))
													query.append(" coalesce(", getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), ", 0) ");
												else
													query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " ");
												// The operator is written through its text form,
												// followed by the operand chosen below.
												query.append(filter.getOperator(), " ");
												values = filter.getValues();

												switch (filter.getOperator()) {
												case EQUAL:
												case NOT_EQUAL:
												case GREATER:
												case GREATER_OR_EQUAL:
												case LESS:
												case LESS_OR_EQUAL:
													// Only the first value is used for comparisons, and
													// an empty list leaves the operand out.
													Iterator<Object> iterator = values.iterator();
													if (iterator.hasNext()) {
														Object val = iterator.next();

														switch (filter.getPropertyId())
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
															// A Date value on a date field is written unquoted
															// through DateUtil.dateInYYYYMMDD. Other values go
															// through sqlLiteral.
															if (val instanceof Date)
																query.append(DateUtil.dateInYYYYMMDD((Date)val));
															else 
																query.append(sqlLiteral(val));
															break;
														default:
															query.append(sqlLiteral(val), " ");
															break;
														}											
													} 
													break;
												// LIKE quotes the first value with apostrophes
												// doubled. Only that value is used.
												case LIKE:
													iterator = values.iterator();
													if (iterator.hasNext()) {
														Object val = iterator.next();
														query.append("'", val.toString().replace("'", "''"), "' ");
													}										
													break;
												case IN:
												case NOT_IN:
													query.append("(");
													// Above 256 values the list is replaced by the value
													// table that createTempTablesForFiltersIfNeeded
													// filled. That method must run earlier on the same
													// connection.
													if (values.size() > 256) 
														query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
													else {
														boolean first = true;
														for (Object val : values) {
															if (!first)
																query.append(", ");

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

												// An assortment IN or EQUAL filter with values
												// counts as an explicit id filter, and so does a
												// shop filter with group option 1. Either one
												// suppresses the matching permission clause below.
												if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size()>0 &&
														(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
													isFilterAsortWithIds = true;
												} else 
													if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
															values.size()>0 &&
															(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
														isFilterSklepWithIds = true;
													}
											}

										}
									}			
		}

		// Permissions on assortment apply when no explicit assortment filter exists. In the zeros
		// variant they apply only when the assortment dimension is present.
		if((!forZeros || dimensionsContains(5)) && !isFilterAsortWithIds){

			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("DWAsortStructure"));
				else query.append("main");
				// uzId is written as an int literal inside the subquery.
				query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}	
		}

		// Permissions on shops follow the same rule.
		if((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("Sklep"));
				else query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}

		// In the zeros cross product, assortment rows are paired only with goods of that
		// assortment, so impossible goods-assortment combinations are left out.
		if(forZeros && dimensionsContains(5) && dimensionsContains(4)){
			query.append(" AND ");
			query.append(getAliasForTable("DWAsortStructure"));
			query.append(".AsId = ");
			query.append(getAliasForTable("Towar"));
			query.append(".AsId \n");
		}		
	}



	/**
	 * Filters for the DWIloscParag basket subquery. It follows appendLDDimensionFilters, but id
	 * filters get no coalesce, the promotion filter has no case of its own, and there is no
	 * assortment permission clause.
	 */
	protected void appendLDDimensionFiltersForBasketCount(TStringBuilder query, int period, boolean forZeros) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterSklepWithIds = false;

		for(IHDFilter filter: dFilters){
			// only date and shop filters are handled; any other filter is skipped
			if (!filter.getPropertyId().contains("Data") && !filter.getPropertyId().contains("Sklep"))
				continue;

			if((filter.getPropertyId().equals("Data_Dzien") ||
					filter.getPropertyId().equals("Data_Kwartal") ||
					filter.getPropertyId().equals("Data_Miesiac") ||
					filter.getPropertyId().equals("Data_Rok") ||
					filter.getPropertyId().equals("Data_Tydzien")) && period == 2){} else
						if((filter.getPropertyId().equals("Data_Dzien_2") ||
								filter.getPropertyId().equals("Data_Kwartal_2") ||
								filter.getPropertyId().equals("Data_Miesiac_2") ||
								filter.getPropertyId().equals("Data_Rok_2") ||
								filter.getPropertyId().equals("Data_Tydzien_2")) && period == 1){} else
									if(!forZeros || dimensionsContains(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()))) // for zeros, do we have this dimension ?								
									{
										// " AND " is written before the check, because
										// isActiveFilterAppendConditionToQuery only appends the
										// condition itself.
										query.append(" AND ");
										if (!isActiveFilterAppendConditionToQuery( filter, query, forZeros))	
										{
											query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, forZeros), " ");
											query.append(filter.getOperator(), " ");
											values = filter.getValues();

											switch (filter.getOperator()) {
											case EQUAL:
											case NOT_EQUAL:
											case GREATER:
											case GREATER_OR_EQUAL:
											case LESS:
											case LESS_OR_EQUAL:
												Iterator<Object> iterator = values.iterator();
												if (iterator.hasNext()) {
													Object val = iterator.next();

													switch (filter.getPropertyId())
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
														if (val instanceof Date)
															query.append(DateUtil.dateInYYYYMMDD((Date)val));
														else 
															query.append(sqlLiteral(val));
														break;
													default:
														query.append(sqlLiteral(val), " ");
														break;
													}											
												} 
												break;
											case LIKE:
												iterator = values.iterator();
												if (iterator.hasNext()) {
													Object val = iterator.next();
													query.append("'", val.toString().replace("'", "''"), "' ");
												}										
												break;
											case IN:
											case NOT_IN:
												query.append("(");
												if (values.size() > 256)
													query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
												else {
													boolean first = true;
													for (Object val : values) {
														if (!first)
															query.append(", ");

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

											if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
													values.size()>0 &&
													(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
												isFilterSklepWithIds = true;
											}
										}
									}

		}



		// The shop permission clause is added unless a shop id filter was found, matching the main
		// filter builder.
		if((!forZeros || dimensionsContains(3)) && !isFilterSklepWithIds){

			if(uzId!=null)
			{
				query.append(" AND ");
				if (forZeros) query.append(getAliasForTable("Sklep"));
				else query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}
	}

	/**
	 * Adds the promotion condition. The filter's first value, an Integer, picks the period (1 or
	 * 2) whose day filters give the date range. Any other value writes nothing. The condition is
	 * an EXISTS over price lists active for the row's goods and shop whose sale or purchase price
	 * dates overlap that range.
	 */
	protected void addProductPromotionConditionToQuery (TStringBuilder query, IHDFilter filter, boolean forZeros) {
		Integer param = 0;
		Date start = null;
		Date stop = null;

		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = filter.getValues();

		// A missing or non-Integer value becomes 0 through the catch, which skips the whole
		// condition.
		try{
			Iterator<Object> iterator = values.iterator();
			if (iterator.hasNext()) {
				Object val = iterator.next();
				param = (Integer) val;
			} 
		} catch (Exception ex){
			param = 0;
		}


		// param selects the period whose day filters give the date range
		if (param == 1 || param == 2)
		{
			for(IHDFilter filt: dFilters)
			{
				// Only day filters of the chosen period bound the range: GREATER_OR_EQUAL gives
				// the start and LESS_OR_EQUAL the end.
				if((filt.getPropertyId().equals("Data_Dzien")&&param == 1 ) || (filt.getPropertyId().equals("Data_Dzien_2")&&param == 2))
				{
					values = filt.getValues();

					for (Object val : values)
					{
						if (val instanceof Date)
						{
							// Only the first Date value of each day filter is read, because the
							// break leaves the loop after it.
							if (filt.getOperator().equals(TJPQLFilterOperator.GREATER_OR_EQUAL)) start = (Date)val;
							else if (filt.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL)) stop = (Date)val;

							break;
						}
					}
				}	
			}	

			// Without both a start and an end, no promotion condition is written.
			if (start != null && stop != null)
			{

				String alias = null;
				if (forZeros) alias = getAliasForTable("Towar");
				else alias = "main";

				String sDataPocz = DateUtil.dateInJDBCFormat(start);
				// The end is moved one day forward so that the test can use <. A range of days D
				// to E becomes begins before E+1 and ends on or after D, which is an overlap test
				// including both end days.
				String sDataKon = DateUtil.dateInJDBCFormat(DateUtil.dateAfter(stop, 1));	

				// TOP 1 inside EXISTS stops at the first matching price list row.
				query.append(" AND exists (select top 1 * from Cennik C, CennikTowar CT, CennikSklep CS  \n");
				query.append("  where C.CennikId = CT.CennikId and C.CennikId = CS.CennikId  \n");
				query.append("   and CT.TowId = ", alias, ".TowId and CS.SklepId = ", alias, ".SklepId and CS.Aktywny = 1 and CT.Aktywny = 1  \n");
				query.append("   and C.Typ = 2 ");
				query.append("   and C.Status in (3, 4) ");
				query.append("   and C.TypHzc in (1, 2, 3) and  \n");
				query.append("   ( \n");
				// Either the sale-price window or the purchase-price window may overlap, and a
				// window with a null start is ignored.
				query.append(" \t   (C.DataPoczCenySp is not null and C.DataPoczCenySp < '", sDataKon, "' and C.DataKoncCenySp >= '", sDataPocz, "') \n");			
				query.append(" \t  or  \n");
				query.append(" \t   (C.DataPoczCenaZak is not null and C.DataPoczCenaZak < '", sDataKon, "' and C.DataKoncCenaZak >= '", sDataPocz, "') \n");
				query.append(" \t )  \n");
				query.append(" )  \n");
			}

		}

	}



	/**
	 * Filters for the DWStan query. A date filter is kept only when it is a LESS_OR_EQUAL on the
	 * current period's properties. TypDok_Id filters are dropped, and the promotion filter always
	 * applies. For example, a day range D to E in period 1 yields main.dataId = E, the stock on
	 * the last day.
	 */
	protected void appendLDStanDimensionFilters(TStringBuilder query, int period) {
		Collection<IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterAsortWithIds = false;
		boolean isFilterSklepWithIds = false;


		for(IHDFilter filter: dFilters){

			// of the date filters only the upper bound of the other period is used
			if ((filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Kwartal") 
					|| filter.getPropertyId().equals("Data_Miesiac") || filter.getPropertyId().equals("Data_Rok") 
					|| filter.getPropertyId().equals("Data_Tydzien")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 2)){}
					else if ((filter.getPropertyId().equals("Data_Dzien_2") || filter.getPropertyId().equals("Data_Kwartal_2") 
							|| filter.getPropertyId().equals("Data_Miesiac_2") || filter.getPropertyId().equals("Data_Rok_2") 
							|| filter.getPropertyId().equals("Data_Tydzien_2")) && (!filter.getOperator().equals(TJPQLFilterOperator.LESS_OR_EQUAL) || period == 1)){}
					else if (filter.getPropertyId().equals("TypDok_Id"))
					{}
					else if (filter.getPropertyId().equals("Towar_TylkoWPromocji"))
					{
						// The promotion condition is written with the normal aliases, since DWStan
						// is aliased main too.
						addProductPromotionConditionToQuery(query, filter, false);
					}
					else
					{

						// The remaining filters follow the main builder's value rules.
						query.append(" AND ");
						if (!isActiveFilterAppendConditionToQuery( filter, query, false))	
						{
							query.append(getFieldNameWithAliasForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()),getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()), true, false), " ");
							// day filters are compared by equality
							if (filter.getPropertyId().equals("Data_Dzien") || filter.getPropertyId().equals("Data_Dzien_2"))
								query.append(TJPQLFilterOperator.EQUAL, " ");
							else
								query.append(filter.getOperator(), " ");
							values = filter.getValues();

							switch (filter.getOperator()) {
							case EQUAL:
							case NOT_EQUAL:
							case GREATER:
							case GREATER_OR_EQUAL:
							case LESS:
							case LESS_OR_EQUAL:
								Iterator<Object> iterator = values.iterator();
								if (iterator.hasNext()) {
									Object val = iterator.next();

									switch (filter.getPropertyId())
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
										if (val instanceof Date)
											query.append(DateUtil.dateInYYYYMMDD((Date)val));
										else 
											query.append(sqlLiteral(val));
										break;
									default:
										query.append(sqlLiteral(val), " ");
										break;
									}										
								} 
								break;
							case LIKE:
								iterator = values.iterator();
								if (iterator.hasNext()) {
									Object val = iterator.next();
									query.append("'", val.toString().replace("'", "''"), "' ");
								}										
								break;
							case IN:
							case NOT_IN:
								query.append("(");
								if (values.size() > 256)
									query.append("select Id from #", getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId())));
								else {
									boolean first = true;
									for (Object val : values) {
										if (!first)
											query.append(", ");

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

							if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 5 && values.size()>0 &&
									(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL))) {
								isFilterAsortWithIds = true;
							} else 
								if (getDimensionIdForDimensionFilterPropertyId(filter.getPropertyId()) == 3 && getGroupOptionForDimensionFilterPropertyId(filter.getPropertyId()) == 1 &&
										values.size()>0 &&
										(filter.getOperator().equals(TJPQLFilterOperator.IN) || filter.getOperator().equals(TJPQLFilterOperator.EQUAL)) ) {
									isFilterSklepWithIds = true;
								}
						}

					}

		}

		// In the stock query the assortment permission uses tw, because assortment is reached
		// through Towar there.
		if(dimensionsContains(5) && !isFilterAsortWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				// Towar is in the FROM list, because appendLDUpdateTempTableForStanMeasures adds
				// it whenever dimension 5 is present.
				query.append(getAliasForTable("Towar"));
				query.append(".AsId in (select AsId from CennikUprAsort where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}

		// Unlike the main builder, the stock shop permission is applied only when a shop dimension
		// is present.
		if(dimensionsContains(3) && !isFilterSklepWithIds){
			if(uzId!=null)
			{
				query.append(" AND ");
				query.append("main");
				query.append(".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");
			}
		}
	}


	/**
	 * Renders a filter value for the dimension filters. Numbers and Booleans are written bare, for
	 * example 5 or true. Anything else is quoted with apostrophes doubled.
	 */
	private static String sqlLiteral(Object val) {
		if (val instanceof Number || val instanceof Boolean)
			return val.toString();
		return "'" + val.toString().replace("'", "''") + "'";
	}

	/**
	 * True when any requested dimension has this id.
	 */
	protected boolean dimensionsContains(int dimensionId){
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

		for (IHDInputParams.IHDDimensionParam dim : dimensions) 
			if (dim.getDimensionId() == dimensionId)
				return true;

		return false;
	}

	/**
	 * Groups by the same aliased dimension fields that the select list uses. The date dimensions 1
	 * and 2 share one entry, so only the first of them in list order is added.
	 */
	protected void appendLDGroupBy(TStringBuilder query, boolean forZeros) {
		LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();
		boolean first = true;
		boolean dataIdUsed = false;

		query.append(" GROUP BY ");

		for (IHDInputParams.IHDDimensionParam dim : dimensions) {

			// both date dimensions share one group-by entry
			switch (dim.getDimensionId()) {
			case 1:
			case 2:
				// A second date dimension is skipped before any comma is written, so the list
				// stays well formed.
				if (dataIdUsed)
					continue;

				dataIdUsed = true;
				break;
			default:
				break;
			}

			if (!first)
				query.append(", ");
			else
				first = false;

			// In the normal variant, an assortment grouping of option 2 gives ast.l1, ast.l2.
			query.append(" ", getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), false, forZeros));
		}		

		query.append("\n");
	}

    /*==================================================================================================================================================================*
     *                                                                                      HAVING
     *==================================================================================================================================================================*/
    
    protected void appendLDHavingNonZeros(TStringBuilder query, Collection<IHDInputParams.IHDMeasureParam> measures) {

        // Builds HAVING ((a <> 0) OR (b <> 0) ...), so a group is kept when any requested measure
        // is non-zero. Measures without a fragment add nothing. If none add anything, there is no
        // HAVING.
        boolean first = true;
        for (IHDInputParams.IHDMeasureParam measure : measures) {
            
            // The fragments sum the raw columns of alias main, the fact table of the load query.
            String frgSql = getHavingNonZerosSQLFragmentForProperty(measure.getPropertyId(), "main");
            
            if (!TObjectUtil.nullOrEmpty(frgSql)) {
                if (first)
                    query.append(" HAVING (");
                else
                   query.append(" OR ");
                
                // A ratio whose divisor sums to zero becomes null through NULLIF. null <> 0 is not
                // true, so that measure alone does not keep the row.
                query.append(new Object[] {"(", frgSql, " <> 0)"});
                first = false;
            }
        }

        if (!first)
            query.append(")");
    }

    /**
     * Returns the first dimension's aliased field with onlyOneField set, so an assortment grouping
     * yields only its deepest level, such as ast.l3. This field orders ROW_NUMBER.
     */
    protected String getFirstOrderByFromDimension(boolean forZeros) {
        LinkedList<IHDInputParams.IHDDimensionParam> dimensions = params.getDimensions();

        // The loop returns on its first pass. The code after it runs only when there are no
        // dimensions.
        for (Iterator i = dimensions.iterator(); i.hasNext();) {
            IHDInputParams.IHDDimensionParam dim = (IHDInputParams.IHDDimensionParam) i.next();
            return getFieldNameWithAliasForDimension(dim.getDimensionId(), dim.getGroupOption(), true, forZeros);
        }

        // With no dimensions the order falls back to dataId of DWData or of the fact table.
        if (forZeros) {
            return new TStringBuilder().append(new Object[]{getAliasForTable("DWData"), ".", "dataId"}).toString();
        } else {
            return new TStringBuilder().append(new Object[]{"main", ".", "dataId"}).toString();
        }
    }
    
    /**
     * Picks the table whose alias qualifies a dimension's field. In the zeros variant every
     * dimension has its own table, so the FROM forms a cross product. In the normal variant fields
     * stored on the fact row return mainTableName and add no join. For example, a day grouping
     * reads main.dataId and a month grouping reads dt.RokMies.
     */
    protected String getTableNameForDimension(int dimensionId, int groupOption, boolean forZeros) {
        // DOSTAWCA_ZEROS_TABLE is the supplier table of the zeros variant, and getAliasForTable
        // names it dst.
        if (forZeros) {//dla zapytania o brake sprzedazy
            switch (dimensionId) {
                case 1:
                case 2:
                    return "DWData";

                case 3:
                    switch (groupOption) {
                        case 2:
                            return "KthWartosc";
                        default:
                            return "Sklep";
                    }

                case 4:
                    switch (groupOption) {
                        case 2:
                            return "Kategoria";

                        case 3:
                            return "Jm";
                        default:
                            return "Towar";
                    }

                case 5:
                    return "DWAsortStructure";

                case 6:
                    return "DWTypDok";

                case 7:
                    return "DWKontrahent";

                case 10:
                    return DOSTAWCA_ZEROS_TABLE;

                case 8:
                    return "Towar";

                default:
                    return "";
            }
        } else {//dla zapytania o dane podstawowe
            // Only the groupings that need another table leave the fact row: months, quarters,
            // years and weeks go to DWData, and category and unit go to Towar.
            switch (dimensionId) {
                case 1:
                case 2:
                    // Group option 1 (day) stays on the fact row, since it has the DataId column.
                    switch (groupOption) {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            return "DWData";

                        default:
                            return mainTableName;
                    }

                // The goods id stays on the fact row, while category and unit ids are read from
                // Towar.
                case 4:
                    switch (groupOption) {
                        case 2:
                        case 3:
                            return "Towar";

                        default:
                            return mainTableName;
                    }

                case 5:
                    return "DWAsortStructure";

                case 8:
                    return "Towar";

                // Shop grouping by group (option 2) needs KthWartosc, which appendLDJoins links to
                // the shop id.
                case 3:
                    switch (groupOption) {
                        case 2:
                            return "KthWartosc";
                        default:
                            return mainTableName;
                    }
                default:
                    return mainTableName;
            }
        }
    }

    /**
     * Names the value table for large IN filters. The names match the drop list in
     * getDropTempTables. An empty name makes createTempTablesForFiltersIfNeeded skip the filter.
     */
    protected String getTempTableForDimension(int dimensionId) {

        switch (dimensionId) {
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
     * Combines the table alias with the field name. For example, dimension 5 with option 3 in the
     * normal variant gives ast.l1, ast.l2, ast.l3, and with onlyOneField it gives ast.l3.
     */
    protected String getFieldNameWithAliasForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean forZeros) {
        TStringBuilder ret = new TStringBuilder();

        ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
        ret.append(".");
        ret.append(getFieldNameForDimension(dimensionId, groupOption, onlyOneField, true, forZeros));

        return ret.toString();
    }
    
    /**
     * Zwraca tekst zawierajacy nazwa (nazwy pol) grupy
     *
     * @param dimensionId id grupy
     * @param groupOption optcja grupy
     * @param onlyOneField czy OC zwrocic tylko jedno pole. Przewaznie dotyczy to
     * hierarchii.
     */
    protected String getFieldNameForDimension(int dimensionId, int groupOption, boolean onlyOneField, boolean moreFieldsWithAlias, boolean forZeros) {

        // Returns the field name for a dimension and group option, or an empty string for a
        // combination that is not listed. forZeros changes only the alias used for the extra level
        // columns.
        TStringBuilder ret = new TStringBuilder();

        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 1:
                        ret.append("dataId");
                        break;

                    case 5:
                        ret.append("RokTydz");
                        break;

                    case 2:
                        ret.append("RokMies");
                        break;

                    case 3:
                        ret.append("RokKwar");
                        break;

                    case 4:
                        ret.append("Rok");
                        break;
                }
                break;

            case 3:
                switch (groupOption) {
                    case 1:
                        ret.append("sklepId");
                        break;

                    case 2:
                        ret.append("KPWId");
                        break;
                }
                break;

            case 4:
                switch (groupOption) {
                    case 1:
                        ret.append("towId");
                        break;

                    case 2:
                        ret.append("katId");
                        break;

                    case 3:
                        ret.append("jmId");
                        break;
                }
                break;

            case 5:
                // onlyOneField returns just the level equal to the group option, which is the
                // deepest level selected.
                if (onlyOneField) {
                    ret.append(new Object[]{"l", groupOption});
                } else {
                    // The first level is not qualified here, because the caller prefixes the whole
                    // string with one alias. moreFieldsWithAlias adds the alias to each following
                    // level.
                    for (int i = 1; i <= groupOption; i++) {
                        if (i > 1)  {
                            ret.append(", ");
                            if (moreFieldsWithAlias) {
                                ret.append(getAliasForTable(getTableNameForDimension(dimensionId, groupOption, forZeros)));
                                ret.append(".");
                            }
                        }
                        ret.append(new Object[]{"l", i});
                    }
                }
                break;

            case 6:
                ret.append("typDokId");
                break;

            case 7:
                ret.append("kontrId");
                break;

            case 10:
                ret.append("dostId");
                break;

            case 8:
                ret.append("Producent");
                break;
        }

        return ret.toString();
    }

    /**
     * Column types for the dimension columns of #tempSort: the year and the document type are
     * smallint, and every other field is numeric(9,0).
     */
    private String getFieldTypeForDimension(int dimensionId, int groupOption) {
        switch (dimensionId) {
            case 1:
            case 2:
                switch (groupOption) {
                    case 4:
                        return "smallint";

                    default:
                        return "numeric(9,0)";
                }

            case 5:
            case 4:
            case 3:
            case 7:
            case 10:
            case 8:
                return "numeric(9,0)";

            case 6:
                return "smallint";

            default:
                return "numeric(9,0)";
        }
    }

    /**
     * Maps table names to the aliases used throughout the SQL. A null or unlisted name, the fact
     * table included, maps to main. The basket subqueries add 2 to these aliases.
     */
    protected static String getAliasForTable(String tableName) {
        if (tableName == null) {
            // Returning main for null lets a fact-row field be qualified without a table name.
            return "main";
        } else if (tableName.equals("DWAsortStructure")) {
            return "ast";
        } else if (tableName.equals("DWData")) {
            return "dt";
        } else if (tableName.equals("Towar")) {
            return "tw";
        } else if (tableName.equals("DWKontrahent")) {
            return "kt";
        } else if (tableName.equals(DOSTAWCA_ZEROS_TABLE)) {
            return "dst";
        } else if (tableName.equals("Sklep")) {
            return "sk";
        } else if (tableName.equals("Jm")) {
            return "jm";
        } else if (tableName.equals("Asort")) {
            return "as";
        } else if (tableName.equals("KthWartosc")) {
            return "ktWrt";
        } else if (tableName.equals("DWTypDok")) {
            return "td";
        } else if (tableName.equals("Kategoria")) {
            return "kat";
        } else {
            return "main";
        }

    }
    
    /*==================================================================================================================================================================*
     *                                                                                      JOIN
     *==================================================================================================================================================================*/

    static boolean isTwoPeriods(IHDInputParams param) {

        // Period two is active exactly when some dimension filter targets a date property ending
        // in _2. Period-two measures alone do not switch it on.
        Collection<IHDInputParams.IHDFilter> dimFilters = param.getDimensionFilters();

        for (IHDInputParams.IHDFilter filter : dimFilters) {
            if (filter.getPropertyId().equals("Data_Dzien_2")
                    || filter.getPropertyId().equals("Data_Kwartal_2")
                    || filter.getPropertyId().equals("Data_Miesiac_2")
                    || filter.getPropertyId().equals("Data_Rok_2")
                    || filter.getPropertyId().equals("Data_Tydzien_2")) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns 1 for period-one measure ids, 2 for their _2 forms, and 0 for anything else, such as
     * the basket or _ZmWart ids.
     */
    static int getPeriodForMeasureProperty(String propertyId) {

        switch (propertyId) {
            case "cenaZakNetto": case "cenaZakBrutto": case "zakupNetto": case "zakupPodatek":
            case "zakupBrutto": case "zakupIlosc": case "marzaZakNetto": case "marzaZakBrutto":
            case "zakupWCenSprzedNetto": case "zakupWCenSprzedBrutto": case "cenaSprzedNetto":
            case "cenaSprzedBrutto": case "sprzedWCenZakNetto": case "sprzedWCenZakBrutto":
            case "sprzedazNetto": case "sprzedazPodatek": case "sprzedazBrutto": case "sprzedazIlosc":
            case "marzaSprzedNetto": case "marzaSprzedBrutto": case "rabatNetto": case "rabatPodatek":
            case "rabatBrutto": case "marzaProcOdStuNetto": case "marzaProcOdStuBrutto":
            case "marzaProcWStuNetto": case "marzaProcWStuBrutto": case "stanIlosc": 
            case "stanWartCZakNetto": case "stanWartCZakBrutto": case "stanWartCSprzedNetto":
            case "stanWartCSprzedBrutto":
                return 1;

            case "cenaZakNetto_2": case "cenaZakBrutto_2": case "zakupNetto_2": case "zakupPodatek_2":
            case "zakupBrutto_2": case "zakupIlosc_2": case "marzaZakNetto_2": case "marzaZakBrutto_2":
            case "zakupWCenSprzedNetto_2": case "zakupWCenSprzedBrutto_2": case "cenaSprzedNetto_2":
            case "cenaSprzedBrutto_2": case "sprzedWCenZakNetto_2": case "sprzedWCenZakBrutto_2":
            case "sprzedazNetto_2": case "sprzedazPodatek_2": case "sprzedazBrutto_2": case "sprzedazIlosc_2":
            case "marzaSprzedNetto_2": case "marzaSprzedBrutto_2": case "rabatNetto_2": case "rabatPodatek_2":
            case "rabatBrutto_2": case "marzaProcOdStuNetto_2": case "marzaProcOdStuBrutto_2":
            case "marzaProcWStuNetto_2": case "marzaProcWStuBrutto_2": case "stanIlosc_2": 
            case "stanWartCZakNetto_2": case "stanWartCZakBrutto_2": case "stanWartCSprzedNetto_2":
            case "stanWartCSprzedBrutto_2":
                return 2;

            default:
                return 0;
        }
    }
    
    /**
     * With two periods a field may be null on one side, so isnull(t1.f, t2.f) takes whichever row
     * exists. With one period it is just t1.f.
     */
    public String getJoinSQLFragmentForOrderBy(String field, boolean twoPeriods) {
        
        if(twoPeriods)
            return "isnull(t1." + field + ", t2." + field + ")";
        
        return "t1." + field;
    }
    
    /**
     * Aggregate expressions for the HAVING test, written over the raw columns of the given alias.
     * A _2 id gives the same expression as its base id, because each period runs against its own
     * load query. Unknown ids return an empty string, which is skipped.
     */
    private String getHavingNonZerosSQLFragmentForProperty(String propertyId, String mainAlias) {

        switch (propertyId) {
            case "cenaZakNetto": case "cenaZakNetto_2":
                // For example, cenaZakNetto with alias main becomes (sum(main.zakupNetto) /
                // NULLIF(sum(main.zakupIlosc), 0)).
                return "(sum(" + mainAlias+ ".zakupNetto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "cenaZakBrutto": case "cenaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupBrutto) / NULLIF(sum(" + mainAlias + ".zakupIlosc), 0))";
            case "zakupNetto": case "zakupNetto_2":
                return "sum(" + mainAlias + ".zakupNetto)";
            case "zakupPodatek": case "zakupPodatek_2":
                return "(sum(" + mainAlias + ".zakupBrutto) - sum(" + mainAlias + ".zakupNetto))";
            case "zakupBrutto": case "zakupBrutto_2":
                return "sum(" + mainAlias + ".zakupBrutto)";
            case "zakupIlosc": case "zakupIlosc_2":
                return "sum(" + mainAlias + ".zakupIlosc)";
            case "marzaZakNetto": case "marzaZakNetto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedNetto) - sum(" + mainAlias + ".zakupNetto))";
            case "marzaZakBrutto": case "marzaZakBrutto_2":
                return "(sum(" + mainAlias + ".zakupWCenSprzedBrutto) - sum(" + mainAlias + ".zakupBrutto))";
            case "zakupWCenSprzedNetto": case "zakupWCenSprzedNetto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedNetto)";
            case "zakupWCenSprzedBrutto": case "zakupWCenSprzedBrutto_2":
                return "sum(" + mainAlias + ".zakupWCenSprzedBrutto)";
            case "cenaSprzedNetto": case "cenaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "cenaSprzedBrutto": case "cenaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) / NULLIF(sum(" + mainAlias + ".sprzedIlosc), 0))";
            case "sprzedWCenZakNetto": case "sprzedWCenZakNetto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakNetto)";
            case "sprzedWCenZakBrutto": case "sprzedWCenZakBrutto_2":
                return "sum(" + mainAlias + ".sprzedWCenZakBrutto)";
            case "sprzedazNetto": case "sprzedazNetto_2":
                return "sum(" + mainAlias + ".sprzedNetto)";
            case "sprzedazPodatek": case "sprzedazPodatek_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedNetto))";
            case "sprzedazBrutto": case "sprzedazBrutto_2":
                return "sum(" + mainAlias + ".sprzedBrutto)";
            case "sprzedazIlosc": case "sprzedazIlosc_2":
                return "sum(" + mainAlias + ".sprzedIlosc)";
            case "marzaSprzedNetto": case "marzaSprzedNetto_2":
                return "(sum(" + mainAlias + ".sprzedNetto) - sum(" + mainAlias + ".sprzedWCenZakNetto))";
            case "marzaSprzedBrutto": case "marzaSprzedBrutto_2":
                return "(sum(" + mainAlias + ".sprzedBrutto) - sum(" + mainAlias + ".sprzedWCenZakBrutto))";
            case "rabatNetto": case "rabatNetto_2":
                return "sum(" + mainAlias + ".rabatNetto)";
            case "rabatPodatek": case "rabatPodatek_2":
                return "(sum(" + mainAlias + ".rabatBrutto) - sum(" + mainAlias + ".rabatNetto))";
            case "rabatBrutto": case "rabatBrutto_2":
                return "sum(" + mainAlias + ".rabatBrutto)";
            case "marzaProcOdStuNetto": case "marzaProcOdStuNetto_2":
                // OdStu divides the margin by cost and WStu divides it by sales. With net sales
                // 150 and cost 100, OdStu gives 0.5 and WStu about 0.333. These are fractions, not
                // percents.
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakNetto),0))";
            case "marzaProcOdStuBrutto": case "marzaProcOdStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto)) / NULLIF(sum(" + mainAlias + ".sprzedWCenZakBrutto),0))";
            case "marzaProcWStuNetto": case "marzaProcWStuNetto_2":
                return "((sum(" + mainAlias + ".sprzedNetto) -  sum(" + mainAlias + ".sprzedWCenZakNetto) )/ NULLIF(sum(" + mainAlias + ".sprzedNetto),0))";
            case "marzaProcWStuBrutto": case "marzaProcWStuBrutto_2":
                return "((sum(" + mainAlias + ".sprzedBrutto) -  sum(" + mainAlias + ".sprzedWCenZakBrutto) )/ NULLIF(sum(" + mainAlias + ".sprzedBrutto),0))";
            case "stanIlosc": case "stanIlosc_2":
                return "sum(" + mainAlias + ".stanIlosc)";
            case "stanWartCZakNetto": case "stanWartCZakNetto_2":
                return "sum(" + mainAlias + ".stanZakupNetto)";
            case "stanWartCZakBrutto": case "stanWartCZakBrutto_2":
                return "sum(" + mainAlias + ".stanZakupBrutto)";
            case "stanWartCSprzedNetto": case "stanWartCSprzedNetto_2":
                return "sum(" + mainAlias + ".stanSprzedNetto)";
            case "stanWartCSprzedBrutto": case "stanWartCSprzedBrutto_2":
                return "sum(" + mainAlias + ".stanSprzedBrutto)";
        }
        return "";
    }

    /**
     * Expands comparison ids into expressions over both periods: _ZmWart is the difference and
     * _ZmProc the percentage change against period two. Any other id goes to
     * getOrderBySQLFragmentForSimplePropertyId. This is used for both sorting and the measure
     * filters of #tempSort.
     */
    private String getOrderBySQLFragmentForProperty(String propertyId, boolean twoPeriods) {

        String propId1 = null;
        String propId2 = null;
        
        // sprzedazNetto_ZmWart becomes isnull((isnull(t1.sprzedNetto,0)) -
        // (isnull(t2.sprzedNetto,0)), 0). For example, 120 against 100 gives 20.
        if(propertyId.contains("_ZmWart")) {
            propId1 = propertyId.replace("_ZmWart", "");
            propId2 = propertyId.replace("_ZmWart", "_2");
            
            return "isnull( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + "), 0)";
        }
        // The change is relative to period two. For example, 120 against 100 gives 100 * 20 / 100
        // = 20, and a period-two value of 0 gives 0 through NULLIF and isnull.
        if(propertyId.contains("_ZmProc")) {
            propId1 = propertyId.replace("_ZmProc", "");
            propId2 = propertyId.replace("_ZmProc", "_2");
            
            return "isnull (100 * ( (" + getOrderBySQLFragmentForSimplePropertyId(propId1, twoPeriods) + ") - ("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ") ) / NULLIF("
                    + getOrderBySQLFragmentForSimplePropertyId(propId2, twoPeriods) + ", 0), 0)";
        }
        
        return getOrderBySQLFragmentForSimplePropertyId(propertyId, twoPeriods);
    }

    
    /**
     * Returns a sortable SQL expression for one property, or null for an unknown id, which the
     * callers skip. Measures read t1 or t2 with isnull(..., 0). Stored dimension ids read the
     * column, merged across periods. Names and other descriptions are TOP 1 subqueries keyed by
     * the stored ids.
     */
    protected String getOrderBySQLFragmentForSimplePropertyId(String propertyId, boolean twoPeriods){
        
        String sql;
        String sqlCond;
        
        switch (propertyId) {
            case "cenaZakNetto":
                return "isnull(t1.zakupNetto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "cenaZakBrutto": 
                return "isnull(t1.zakupBrutto / NULLIF(t1.zakupIlosc, 0), 0)";
            case "zakupNetto": 
                return "isnull(t1.zakupNetto, 0)";
            case "zakupPodatek": 
                return "isnull(t1.zakupBrutto - t1.zakupNetto, 0)";
            case "zakupBrutto": 
                return "isnull(t1.zakupBrutto, 0)";
            case "zakupIlosc": 
                return "isnull(t1.zakupIlosc, 0)";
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
                
            // The average basket divides the basket sum by the basket count, giving 0 when the
            // count is 0.
            case "sredniKoszykBrutto": 
                return "isnull(t1.KoszykBrutto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto": 
                return "isnull(t1.KoszykNetto/NULLIF(t1.iloscKoszykow,0), 0)";
            case "iloscKoszykow": 
                return "isnull(t1.iloscKoszykow, 0)";
                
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
                return "isnull(t2.KoszykBrutto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "sredniKoszykNetto_2": 
                return "isnull(t2.KoszykNetto/NULLIF(t2.iloscKoszykow,0), 0)";
            case "iloscKoszykow_2": 
                return "isnull((t2.iloscKoszykow), 0)";

            // Ids that are stored on the period rows are read from the temp tables. For example,
            // Data_Miesiac becomes isnull(t1.RokMies, t2.RokMies) with two periods.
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

            // Names are looked up by the stored id, for example Kategoria.Nazwa for the row's
            // KatId.
            case "Kategoria_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Kategoria where KatId = "+getJoinSQLFragmentForOrderBy("KatId", twoPeriods)+")";
            case "JM_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from Jm where JmId = "+getJoinSQLFragmentForOrderBy("JmId", twoPeriods)+")";
            case "TypDok_Nazwa":
                return " (select top 1 "+getFieldNameForDimensionProperty(propertyId, null, false)+" from DWTypDok where TypDokId = "+getJoinSQLFragmentForOrderBy("TypDokId", twoPeriods)+")";
    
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
                return " (select top 1 W.Tekst from KthWartosc W, KthParWartosc P where W.KontrId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+" and  W.KPWId = P.KPWId and P.KthParId = "+grupowanieSklepow+")";    
              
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
                
            // The prices and stock repeat the rules of the description builder: the row's own shop
            // when a shop dimension exists, otherwise an average or sum over the shops allowed by
            // getSklepCondition.
            case "Towar_AktCenaDetBrutto":
                if (this.dimensionsContains(3)) {
                    return " (select top 1 ROUND(dbo.cBrutto(CONVERT(DECIMAL(15,4), C.CenaDet), C.Stawka), 2) as cenaDetBruttoc from CennikPodstPozExt C where C.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods)+" and C.SklepId = "+getJoinSQLFragmentForOrderBy("SklepId", twoPeriods)+")"; 
                } else {
                    sql = " (select ROUND(avg(dbo.cBrutto(CONVERT(DECIMAL(15,4), CP.CenaDet), CP.Stawka)), 2) from CennikPodstPozExt CP where CP.TowId = "+getJoinSQLFragmentForOrderBy("TowId", twoPeriods);
                    sqlCond = getSklepCondition("CP");
                    if (sqlCond != null && !sqlCond.isEmpty()) {
                        sql += sqlCond;
                    }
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

            default:
                return null;
        }
    }

	/**
	 * Builds extra " and alias.SklepId ..." clauses for queries on price rows. Sklep_Aktywny adds
	 * an activity subquery and Sklep_SklepId adds a comparison or list, while other filters add
	 * nothing. The user's shop permission clause follows unless a shop id filter was given. For
	 * example, with uzId 7 and no id filter: " AND CP.SklepId in (select SklepId from
	 * CennikUprSklep where Typ > 0 and UzId = 7)".
	 */
	protected String getSklepCondition(String alias){
		TStringBuilder query = new TStringBuilder();

		Collection<IHDInputParams.IHDFilter> dFilters = params.getDimensionFilters();
		Collection<Object> values = null;
		boolean isFilterSklepWithIds=false;
		// The returned text starts with " and", so callers append it inside an existing WHERE. An
		// empty string adds no condition.
		for (IHDInputParams.IHDFilter dFilter: dFilters){
			switch(dFilter.getPropertyId()){
				// A non-Short first value or an empty list is caught, and that filter contributes
				// nothing.
				case "Sklep_Aktywny":
					
					String condition="";
					  try{
					      values = dFilter.getValues();
					      // The Short is unboxed and compared with 1, so value 1 selects active
					      // shops (<> 0) and any other value selects inactive ones.
					      condition = (Short) values.toArray()[0]==1 ? "<>" : "=";
                      } catch(Exception e){
                         e.printStackTrace();
                         break;
					  }
                    
					query.append(" and ", alias, ".SklepId in (select S.SklepId from Sklep S, Kontrahent K where S.SklepId = K.KontrId and K.Aktywny ", condition, " 0) \n");
				    break;
				default:
					// Only shop id filters go on from here, and every other property is ignored.
					if (!dFilter.getPropertyId().equals("Sklep_SklepId") &&
					    !dFilter.getPropertyId().equals("Sklep_Aktywny")) break;
					// isActiveFilterAppendConditionToQuery returns false for Sklep_SklepId without
					// appending anything, so execution continues to the comparison.
					if(isActiveFilterAppendConditionToQuery(dFilter, query, false)) break;
					query.append(" and ", alias, ".SklepId ");
					query.append(dFilter.getOperator(), " ");
					values = dFilter.getValues();
					switch (dFilter.getOperator()) {
						case EQUAL:
						case NOT_EQUAL:
						case GREATER:
						case GREATER_OR_EQUAL:
						case LESS:
						case LESS_OR_EQUAL:
							// only the first value is used
							for (Object val : values) {
								// The break after the inner switch ends the loop, so only the
								// first value is written.
								switch (dFilter.getPropertyId()) {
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
											query.append(DateUtil.dateInYYYYMMDD((Date) val));
										} else {
											query.append(toSqlLiteral(val));
										}
										break;
									default:
										query.append(toSqlLiteral(val), " ");
										break;
								}
								// Leaves the value loop after the first value.
								break;
							}
							break;
						case LIKE:
							for (Object val : values) {
								query.append("'", val.toString().replace("'", "''"), "' ");
								break;
							}
							break;
						case IN:
						case NOT_IN:
							query.append("(");
							// Above 256 values the shop list is read from #tempSklepId, in line
							// with createTempTablesForFiltersIfNeeded.
							if (values.size() > 256) {
								query.append("select Id from #",
										getTempTableForDimension(getDimensionIdForDimensionFilterPropertyId(dFilter.getPropertyId())));
							} else {
								boolean first = true;
								for (Object val : values) {
									if (!first) {
										query.append(", ");
									}
									query.append(toSqlLiteral(val));
									first = false;
								}
							}
							query.append(")");
							break;
					}
					query.append("\n");

					// An IN or EQUAL filter on shop ids with values counts as an explicit shop
					// selection and suppresses the permission clause.
					if(getDimensionIdForDimensionFilterPropertyId(dFilter.getPropertyId()) == 3
							&& getGroupOptionForDimensionFilterPropertyId(dFilter.getPropertyId()) == 1
					        && values.size()>0
							&& (dFilter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.IN)
					         || dFilter.getOperator().equals(IJPQLFilter.TJPQLFilterOperator.EQUAL))) isFilterSklepWithIds=true;
			}
			
		}

		// Applied once after all filters. Without uzId no permission clause is added.
		if(!isFilterSklepWithIds && uzId!=null) query.append(" AND ", alias, ".SklepId in (select SklepId from CennikUprSklep where Typ > 0 and UzId = ", uzId.intValue(), ")\n");

		return query.toString();
	} 
	
	/**
	 * Sprawdza, czy wybrano miare oparta na ilosci koszykow
	 */
	protected boolean isIloscKoszykow(){
		// Scans spZakMeasures, so the answer reflects the last setNewParams. Basket ids ending in
		// _2 never reach that list, so they do not count.
		for(IHDInputParams.IHDMeasureParam m : spZakMeasures){
			if(m.getPropertyId().equals("iloscKoszykow") || m.getPropertyId().equals("sredniKoszykBrutto") || m.getPropertyId().equals("sredniKoszykNetto")) return true;
		}
		return false;
	}

    /**
     * No work is done here. The filter value tables are created by
     * createTempTablesForFiltersIfNeeded.
     */
    @Override
    public void createTempTableForParams(Connection con) throws SQLException
    {
    }
}
