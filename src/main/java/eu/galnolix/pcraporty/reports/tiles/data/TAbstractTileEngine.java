/*
 * Builds the figures shown on warehouse and cashier tiles by running each tile's SQL query and
 * folding its rows into totals. The count methods reset shared instance fields: iloscPar, gotowka,
 * utarg and, for cashiers, the three parameter maps. countBasicParams accumulates over the rows,
 * then setCountedValues or setKasjerCountedValues copies the result onto the tile, so each count
 * must be followed by its own copy step before the next tile is counted. getMagazynyTemplate and
 * getKasjerzy load entities through JPA and build one counted tile per entity, while getSuma and
 * countSumaDlaKasjerow build an aggregate tile marked with SUM_TILE_ID. Subclasses supply the
 * cashier parent id and the placeholder cashier used by the sum tile.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.IKasjer;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This class contains common methods implementations for calculating and getting data for tiles.
 * 
 * It has additional methods for counted basic parameters like:
 * {@link TAbstractTileEngine#countTileParams(TAbstractTileData)},
 * {@link TAbstractTileEngine#countKasjerTileParams(TAbstractKasjerTile)} 
 *
 */
public abstract class TAbstractTileEngine extends JDBCEngine implements ITileEngine {

	/**
	 * Running totals for the tile being counted; every count call overwrites them, so they only
	 * describe the most recent tile.
	 */
	protected int iloscPar = 0;
	protected BigDecimal gotowka = BigDecimal.ZERO;
	protected BigDecimal utarg = BigDecimal.ZERO;

	/**
	 * Per-row column values for cashier tiles, keyed by result-set column name; initParams
	 * replaces them with fresh maps on each cashier count, and setKasjerCountedValues and
	 * mergeParams read them afterwards.
	 */
	protected Map<String, TTileParam<Integer>> integerParams;
	protected Map<String, TTileParam<Date>> dateParams;
	protected Map<String, TTileParam<BigDecimal>> bigDecimalParams;

	public TAbstractTileEngine(TJPADatabase db) {
		super(db);
	}

	protected void countKasjerTileParams(TAbstractKasjerTile kasjerTile) {
		// The query variant depends on whether the database is MariaDB; the true flag makes
		// countBasicParams also fill the parameter maps, which setKasjerCountedValues needs.
		ResultSet kasjerTileResult = getQueryResultSet(kasjerTile.getQuery(getJPADatabase().isMariaDB()), kasjerTile.getQueryParams());

		countBasicParams(kasjerTileResult, COUNTED);

		setKasjerCountedValues(kasjerTile);
	}

	protected void countTileParams(TAbstractTileData tile) {
		// Passing false fills only iloscPar, gotowka and utarg and leaves the parameter maps as
		// they were.
		ResultSet tileResult = getQueryResultSet(tile.getQuery(), tile.getQueryParams());

		countBasicParams(tileResult, !COUNTED);

		setCountedValues(tile);
	}

	protected void setTilesParentId(Object parentId, List<? extends ITileData> tiles) {
		// A null or empty list does nothing.
		if (!TObjectUtil.nullOrEmpty(tiles)) {
			for (ITileData tile : tiles) {
				setTileParentId(parentId, tile);
			}
		}
	}

	protected void setTileParentId(Object parentId, ITileData tile) {
		tile.setParentId(parentId);
	}

	/**
	 * Id given to every aggregate tile built by getSuma and countSumaDlaKasjerow.
	 */
	public static final short SUM_TILE_ID = -1;
	private static final boolean COUNTED = true;

	/**
	 * Creates a sum tile through the no-argument constructor, zeroes it and adds the gotowka,
	 * iloscPar and utarg of every non-sum position, so a collection that already holds a sum tile
	 * is not counted twice. For example, positions with utarg 10 and 15 plus an existing sum tile
	 * give utarg 25. Any exception, including failed instantiation, is logged and null is
	 * returned.
	 */
	public <T extends TAbstractTileData> T getSuma(Collection<T> positions, Class<T> clazz) {
		try {
			T suma = clazz.newInstance();
			zeroParams(suma);
			suma.setTileName("Sumarycznie ");
			suma.setSortAsc(true);
			suma.setSumTile(true);
			suma.setTileSortProperty(TileSortPropertyEnum.NAZWA);

			for (T position : positions) {
				if (!position.isSumTile()) {
					suma.setGotowka(suma.getGotowka().add(position.getGotowka()));
					suma.setIloscPar(suma.getIloscPar() + position.getIloscPar());
					suma.setUtarg(suma.getUtarg().add(position.getUtarg()));
				}
			}

			suma.setId(SUM_TILE_ID);
			return suma;
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
		return null;
	}

	public <T extends TAbstractMagazynTile, X extends TEntity & IMagazyn> List<T> getMagazynyTemplate(IJPQLFilter filter, Class<X> entityType,
			Class<T> tileType, String sortProperty) {
		// Builds one tile per entity in the order given by the sorter on sortProperty; each tile
		// runs its own query inside createMagazynTile.
		List<X> magazyny = jpaDb.getEntityList(entityType, filter, new TJPQLSorter().addPropertySorter(entityType, sortProperty, true));
		List<T> tiles = new LinkedList<T>();

		for (IMagazyn magazyn : magazyny) {
			tiles.add(createMagazynTile(magazyn, tileType));
		}

		return tiles;
	}

	protected <T extends TAbstractMagazynTile> T createMagazynTile(IMagazyn magazyn, Class<T> type) {
		T magazynTile = null;

		try {
			magazynTile = type.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
		}

		// The warehouse must be set before countTileParams, which takes the query and its
		// parameters from the tile.
		magazynTile.setMagazyn(magazyn);
		magazynTile.setSortAsc(true);
		magazynTile.setTileSortProperty(TileSortPropertyEnum.NAZWA);
		countTileParams(magazynTile);
		return magazynTile;
	}

	public <T extends TEntity & IKasjer, X extends TAbstractKasjerTile> List<X> getKasjerzy(IJPQLFilter filter, Class<T> entityType, Class<X> tileType,
			Object parentId) throws InstantiationException, IllegalAccessException {
		// Entities are loaded unsorted; the final order comes from Collections.sort below.
		List<T> kasjerzy = jpaDb.getEntityList(entityType, filter, null);
		List<X> kasjerTiles = new LinkedList<X>();

		for (T kasjer : kasjerzy) {
			X kasjerTile = tileType.newInstance();
			kasjerTile.setKasjer((IKasjer) kasjer);
			kasjerTile.setSortAsc(true);
			kasjerTile.setTileSortProperty(TileSortPropertyEnum.NAZWA);

			// The parent id is set through the subclass hook before the tile is counted.
			setAppriopriateKasjerParentId(kasjerTile, parentId, (IKasjer) kasjer);

			countKasjerTileParams(kasjerTile);

			kasjerTiles.add(kasjerTile);
		}

		// The sum tile is added only when there is at least one cashier, because
		// countSumaDlaKasjerow reads the first element; it is then sorted together with the
		// cashier tiles.
		if (!TObjectUtil.nullOrEmpty(kasjerTiles)) {
			X suma = tileType.newInstance();
			suma.setKasjer(createFakeKasjer());
			countSumaDlaKasjerow(kasjerTiles, suma);
			kasjerTiles.add(suma);
			Collections.sort(kasjerTiles);
		}

		return kasjerTiles;

	}

	/**
	 * Sets appropriate kasjerTile parentId. Depends on the implementation.
	 * 
	 * @param kasjerTile to be set
	 * @param parentId of the kasjerTile
	 * @param kasjer for whom the kasjerTile is created
	 */
	protected abstract void setAppriopriateKasjerParentId(TAbstractKasjerTile kasjerTile, Object parentId, IKasjer kasjer);

	public abstract List<? extends TAbstractKasjerTile> getKasjerzyDlaMagazynu(TAbstractMagazynTile magazyn);

	/**
	 * Returns the fake kasjer needed to calculate aggregated values for kasjerTiles.
	 * 
	 * @see {@link TAbstractTileEngine#countSumaDlaKasjerow(List, TAbstractKasjerTile)}
	 * @return IKasjer fake
	 */
	protected abstract IKasjer createFakeKasjer();

	/**
	 * Gives a tile zero totals so that getSuma can add to them directly.
	 */
	public <T extends TAbstractTileData> void zeroParams(T position) {
		position.setGotowka(BigDecimal.ZERO);
		position.setIloscPar(0);
		position.setUtarg(BigDecimal.ZERO);
	}

	/**
	 * Sets counted data parameters like: gotowka, iloscPar and utarg into the abstractTileData.
	 * 
	 * @see {@link #setKasjerCountedValues(TAbstractKasjerTile)}
	 * @param abstractTileData
	 */
	protected void setCountedValues(TAbstractTileData abstractTileData) {
		abstractTileData.setGotowka(gotowka);
		abstractTileData.setIloscPar(iloscPar);
		abstractTileData.setUtarg(utarg);
	}

	/**
	 * Requires a non-empty list. The first tile seeds the sum: its gotowka, and the values of its
	 * params copied into new TTileParam objects from createBigDecimalParams and
	 * createIntegerParams, so later additions leave the first tile's own params unchanged. Each
	 * later tile whose getPracowal is true then adds its gotowka and, for keys in
	 * getParamNamesToSum, its Integer or BigDecimal value. The first tile is taken in full
	 * whatever its getPracowal value. Example: first tile Kwota1 100, second working tile 40,
	 * third non-working tile 70 gives 140.
	 */
	public TAbstractKasjerTile countSumaDlaKasjerow(List<? extends TAbstractKasjerTile> kasjerTiles, TAbstractKasjerTile suma) {
		suma.setSortAsc(true);
		suma.setTileSortProperty(TileSortPropertyEnum.NAZWA);
		suma.setGotowka(kasjerTiles.get(0).getGotowka());
		suma.setStanZmianyAsEnum(TKasjerTile.StanZmiany.OTWARTA);
		Map<String, TTileParam<? extends Object>> freshParams = new LinkedHashMap<String, TTileParam<? extends Object>>();
		freshParams.putAll(createBigDecimalParams());
		freshParams.putAll(createIntegerParams());
		Map<String, TTileParam<? extends Object>> sumaParams = new LinkedHashMap<String, TTileParam<? extends Object>>();
		for (Map.Entry<String, TTileParam<? extends Object>> entry : kasjerTiles.get(0).getParams().entrySet()) {
			// The fresh maps hold every BigDecimal and Integer key, which covers all keys that
			// mergeParams puts into a cashier tile.
			TTileParam freshParam = freshParams.get(entry.getKey());
			freshParam.setParamValue(entry.getValue().getParamValue());
			sumaParams.put(entry.getKey(), freshParam);
		}
		suma.setParams(sumaParams);
		for (int i = 1; i < kasjerTiles.size(); ++i) {
			TAbstractKasjerTile kasjerTile = kasjerTiles.get(i);
			if (kasjerTile.getPracowal()) {
				suma.setGotowka(suma.getGotowka().add(kasjerTile.getGotowka()));
				Map<String, TTileParam<? extends Object>> params = suma.getParams();
				for (String key : params.keySet()) {
					if (getParamNamesToSum().contains(key)) {
						@SuppressWarnings("unchecked")
						TTileParam<?> tileParam = suma.getParams().get(key);
						Object sumValue = tileParam.getParamValue();
						// A value that is neither Integer nor BigDecimal keeps the first tile's
						// value.
						if (sumValue instanceof Integer) {
							int sumIntValue = ((Integer) sumValue).intValue();
							sumIntValue += ((Integer) ((TTileParam<Integer>) kasjerTile.getParams().get(key)).getParamValue()).intValue();
							sumValue = sumIntValue;
						} else if (sumValue instanceof BigDecimal) {
							BigDecimal sumBigIntValue = ((BigDecimal) sumValue);
							sumBigIntValue = sumBigIntValue.add((BigDecimal) ((TTileParam<BigDecimal>) kasjerTile.getParams().get(key)).getParamValue());
							sumValue = sumBigIntValue;
						}
						((TTileParam) suma.getParams().get(key)).setParamValue(sumValue);
					}
				}
			}
		}
		suma.setSumTile(true);
		suma.setId(SUM_TILE_ID);
		return suma;
	}

	protected void setKasjerCountedValues(TAbstractKasjerTile kasjerTile) {
		// Reads the shared fields and maps left by countBasicParams with the cashier flag. With
		// several rows the maps hold the last row's values, while gotowka is a total over all
		// rows.
		kasjerTile.setGotowka(gotowka);
		kasjerTile.setParams(mergeParams());
		kasjerTile.setStanZmiany(integerParams.get("Opcja1").getParamValue());
		kasjerTile.setKasa(integerParams.get("SklepKasaId").getParamValue());
		// The cashier counts as working when the shift status exists and is not ZAMKNIETA, and
		// either it is not ROZLICZONA or its DataPom closing date is at most zero days from today
		// by DateUtil.daysDifference.
		kasjerTile.setPracowal(
				kasjerTile.getStanZmiany() != null
						&& kasjerTile.getStanZmianyAsEnum() != TKasjerTile.StanZmiany.ZAMKNIETA
						&& (kasjerTile.getStanZmianyAsEnum() != TKasjerTile.StanZmiany.ROZLICZONA
								||
								DateUtil.daysDifference(LocalDate.fromDateFields(dateParams.get("DataPom").getParamValue()), LocalDate.now()) <= 0));
		// Opening and closing times combine the date column with the integer time in Param4 or
		// Param3; a null date leaves the time null.
		kasjerTile.setCzasOtwarciaZmiany(dateParams.get("DataDod").getParamValue() == null ? null : DateUtil.dateWithTime(dateParams.get("DataDod")
				.getParamValue(), integerParams.get("Param4").getParamValue()));
		kasjerTile.setCzasZamknieciaZmiany(dateParams.get("DataPom").getParamValue() == null ? null : DateUtil.dateWithTime(dateParams.get("DataPom")
				.getParamValue(), integerParams.get("Param3").getParamValue()));
	}

	/**
	 * Copies references to every BigDecimal param plus five integer counters. Opcja1, Param3,
	 * Param4, SklepKasaId and the date params only set cashier fields and are not put into the
	 * tile map.
	 */
	protected Map<String, TTileParam<? extends Object>> mergeParams() {
		Map<String, TTileParam<? extends Object>> map = new LinkedHashMap<String, TTileParam<? extends Object>>();
		for (String key : bigDecimalParams.keySet()) {
			map.put(key, bigDecimalParams.get(key));
		}
		map.put("Opcja4", integerParams.get("Opcja4"));
		map.put("Opcja3", integerParams.get("Opcja3"));
		map.put("Param1", integerParams.get("Param1"));
		map.put("Param2", integerParams.get("Param2"));
		map.put("Param5", integerParams.get("Param5"));
		return map;
	}

	protected void countBasicParams(ResultSet resultSet, final boolean dlaKasjera) {
		// Totals are always reset, but the parameter maps are recreated only for cashiers, so a
		// warehouse count never touches them.
		initBasicParams();
		if (dlaKasjera) {
			initParams();
		}
		processResultSet(resultSet, new IJDBCRowProcessor() {

			@Override
			public void processRow(ResultSet resultSetRow) throws Exception {
				// Per row, iloscPar adds Param5 and gotowka adds Kwota1. utarg adds Razem minus
				// Netto plus Podatek, plus DokKwota when it is not null. Example: Razem 100, Netto
				// 20, Podatek 5 and DokKwota 10 add 95.
				iloscPar += resultSetRow.getInt("Param5");
				gotowka = gotowka.add(resultSetRow.getBigDecimal("Kwota1"));
				utarg = utarg.add(resultSetRow.getBigDecimal("Razem").subtract(resultSetRow.getBigDecimal("Netto")).add(resultSetRow.getBigDecimal("Podatek")));
				BigDecimal dokKwota = resultSetRow.getBigDecimal("DokKwota");

				if (dokKwota != null) {
					utarg = utarg.add(dokKwota);
				}
				if (dlaKasjera) {
					// Map values are set rather than added, so each row replaces the previous
					// row's values.
					countIntegerParams(resultSetRow);
					countDataParams(resultSetRow);
					countBigDecimalParams(resultSetRow);
				}
			}

		});
	}

	protected void initBasicParams() {
		iloscPar = 0;
		gotowka = BigDecimal.ZERO;
		utarg = BigDecimal.ZERO;
	}

	protected void initParams() {
		dateParams = createDateParams();
		integerParams = createIntegerParams();
		bigDecimalParams = createBigDecimalParams();
	}

	protected void countIntegerParams(ResultSet resultSetRow) throws Exception {
		for (String key : integerParams.keySet()) {
			TTileParam<Integer> tileParam = integerParams.get(key);
			// ResultSet.getInt returns 0 for SQL NULL, so once a row is read Opcja1 holds 0 rather
			// than null.
			tileParam.setParamValue(resultSetRow.getInt(key));
		}
	}

	protected void countDataParams(ResultSet resultSetRow) throws Exception {
		for (String key : dateParams.keySet()) {
			TTileParam<Date> tileParam = dateParams.get(key);
			tileParam.setParamValue(resultSetRow.getDate(key));
		}

	}

	protected void countBigDecimalParams(ResultSet resultSetRow) throws Exception {
		for (String key : bigDecimalParams.keySet()) {
			TTileParam<BigDecimal> tileParam = bigDecimalParams.get(key);
			// Derived entries are skipped here and rebuilt by countAndPutToMap after the columns
			// are read.
			if (!tileParam.isCountedValue()) {
				tileParam.setParamValue(resultSetRow.getBigDecimal(key));
			}

		}
		countAndPutToMap(bigDecimalParams);
	}

	/**
	 * Keys that are summed across cashier tiles; any key not listed keeps the first tile's value
	 * in the sum.
	 */
	protected List<String> getParamNamesToSum() {
		return (Arrays.asList(new String[] { "Kwota1", "Kwota2", "Kwota3", "Kwota4", "Kwota5", "Kwota6", "Kwota7", "Netto", "Podatek", "NettoDet",
				"NettoMagUslugi", "NettoMag", "PodatekMag", "NettoUslugi", "PodatekUslugi", "NettoDetUslugi", "PodatekDetUslugi", "Utarg", "NettoDet-NettoMagUslugi",
				"Przychod", "Rozchod", "Opcja4", "Opcja3", "Param1", "Param2", "Param3", "Param5" }));
	}

	/**
	 * LinkedHashMap keeps insertion order, which is the order in which mergeParams copies entries
	 * into the tile.
	 */
	protected Map<String, TTileParam<BigDecimal>> createBigDecimalParams() {
		Map<String, TTileParam<BigDecimal>> tileParams = new LinkedHashMap<String, TTileParam<BigDecimal>>();

		tileParams.put("Kwota1", new TTileParam<BigDecimal>("Stan gotówki", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota2", new TTileParam<BigDecimal>("Bony", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota3", new TTileParam<BigDecimal>("Czeki", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota4", new TTileParam<BigDecimal>("Karty", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota5", new TTileParam<BigDecimal>("Przelewy", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota6", new TTileParam<BigDecimal>("Dodatkowe formy płatności", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Kwota7", new TTileParam<BigDecimal>("Inne formy płatności", BigDecimal.ZERO, BigDecimal.class));

		tileParams.put("Netto", new TTileParam<BigDecimal>("Wpłaty", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("Podatek", new TTileParam<BigDecimal>("Wypłaty", BigDecimal.ZERO, BigDecimal.class));

		tileParams.put("NettoDet", new TTileParam<BigDecimal>("NettoDet", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("NettoMagUslugi", new TTileParam<BigDecimal>("Wartość rabatów kwotowych", BigDecimal.ZERO, BigDecimal.class));

		tileParams.put("NettoMag", new TTileParam<BigDecimal>("Wartość sprzedanych opakowań", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("PodatekMag", new TTileParam<BigDecimal>("Wartość zwróconych opakowań", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("NettoUslugi", new TTileParam<BigDecimal>("Wartość anulowanych paragonów", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("PodatekUslugi", new TTileParam<BigDecimal>("Wartość stornowanych pozycji", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("NettoDetUslugi", new TTileParam<BigDecimal>("Wartość \"Moje rachunki\"", BigDecimal.ZERO, BigDecimal.class));
		tileParams.put("PodatekDetUslugi", new TTileParam<BigDecimal>("Wartość PrePaidów", BigDecimal.ZERO, BigDecimal.class));

		// countAndPutToMap replaces this entry with the current utarg total.
		tileParams.put("Utarg", new TTileParam<BigDecimal>("Utarg", BigDecimal.ZERO, BigDecimal.class, true));
		countAndPutToMap(tileParams);

		return tileParams;
	}

	/**
	 * Rebuilds four derived entries from the map and the utarg field. They are NettoDet minus
	 * NettoMagUslugi, Przychod as Netto plus utarg plus PodatekMag, Rozchod as Podatek plus
	 * PodatekMag, and Utarg as utarg. Example: Netto 50, utarg 95 and PodatekMag 3 give Przychod
	 * 148. It runs after every row, so after the last row the entries use the full utarg total.
	 */
	protected void countAndPutToMap(Map<String, TTileParam<BigDecimal>> bigDecimalParams) {

		bigDecimalParams.put(
				"NettoDet-NettoMagUslugi",
				new TTileParam<BigDecimal>("Wartość rabatów procentowych", bigDecimalParams.get("NettoDet").getParamValue()
						.subtract(bigDecimalParams.get("NettoMagUslugi").getParamValue()), BigDecimal.class, true));

		bigDecimalParams.put("Przychod", new TTileParam<BigDecimal>("Przychód", bigDecimalParams.get("Netto").getParamValue().add(utarg)
				.add(bigDecimalParams.get("PodatekMag").getParamValue()), BigDecimal.class, true));

		bigDecimalParams
				.put("Rozchod", new TTileParam<BigDecimal>("Rozchód", bigDecimalParams.get("Podatek").getParamValue()
						.add(bigDecimalParams.get("PodatekMag").getParamValue()), BigDecimal.class, true));

		bigDecimalParams.put("Utarg", new TTileParam<BigDecimal>("Utarg", utarg, BigDecimal.class, true));
	}

	protected Map<String, TTileParam<Integer>> createIntegerParams() {
		Map<String, TTileParam<Integer>> tileParams = new LinkedHashMap<String, TTileParam<Integer>>();

		// Opcja1 starts null, so a cashier query with no rows leaves the shift status null and
		// setKasjerCountedValues marks the cashier as not working.
		tileParams.put("Opcja1", new TTileParam<Integer>("Status zmiany kasjera", null, Integer.class));
		tileParams.put("Opcja4", new TTileParam<Integer>("Ilość PrePaidów", 0, Integer.class));
		tileParams.put("Opcja3", new TTileParam<Integer>("Ilość \"Moich rachunków\"", 0, Integer.class));
		tileParams.put("Param2", new TTileParam<Integer>("Ilość stornowanych pozycji", 0, Integer.class));

		tileParams.put("Param5", new TTileParam<Integer>("Ilość paragonów", 0, Integer.class));
		tileParams.put("Param1", new TTileParam<Integer>("Ilość anulowanych paragonów", 0, Integer.class));

		tileParams.put("Param4", new TTileParam<Integer>("Czas otwarcia zmiany", 0, Integer.class));
		tileParams.put("Param3", new TTileParam<Integer>("Czas zamkniecia zmiany", 0, Integer.class));

		tileParams.put("SklepKasaId", new TTileParam<Integer>("Kasa", 0, Integer.class));

		return tileParams;
	}

	protected Map<String, TTileParam<Date>> createDateParams() {
		Map<String, TTileParam<Date>> tileParams = new LinkedHashMap<String, TTileParam<Date>>();

		// Both dates start null, so the shift times stay null until a row supplies them.
		tileParams.put("DataDod", new TTileParam<Date>("Data otwarcia zmiany", null, Date.class));
		tileParams.put("DataPom", new TTileParam<Date>("Data zamkniecia zmiany", null, Date.class));

		return tileParams;
	}

}
