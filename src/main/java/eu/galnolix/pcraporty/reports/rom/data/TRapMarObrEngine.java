/*
 * Builds the ROM report rows in the database for one period. It finds or creates a report header,
 * deletes that header's old rows and positions, and runs native SQL scripts loaded from classpath
 * resources. The scripts fill rows for the network, for store groups (only when
 * marketClassification is false) and for stores, then add average-margin-per-basket data.
 * Positions are then inserted for every row and their share fractions computed. Parameters are
 * read once in the constructor and reused by every step. Both public calculation methods run all
 * steps in one transaction, store the outcome in result and success, and notify the callback
 * module if one was set.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportLookup;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * Engine do intensywnych obliczeń 
 */
public class TRapMarObrEngine {
	// Stałe
	private static final String SQL_DELETE_REPORT = "DELETE FROM RapMarObr "
			+ "WHERE rapMarObrNaglowekId IN (?1)";
	// Dane
	private TRapMarObrNaglowek header;
	/**
	 * Written by the calculation methods and read through isSuccess; volatile makes the latest
	 * write visible to a thread other than the one that ran the calculation.
	 */
	private volatile boolean success;
	private TJPADatabase db;
	private IModule callbackModule;
	/**
	 * Period type code read from configuration; it drives the date-range helpers and the header
	 * lookup filter.
	 */
	private short period;
	private TRomEngineResult result;
	/**
	 * Comma-joined document type ids, bound as a plain parameter in every calculation script.
	 */
	private String typDokIds;
	private String kg0Na1;
	private String sklepyKlas;
	private TMarginEnum marza;
	private Collection<?> typDokCollection;
	/**
	 * When true, the store-group step is skipped and sklepyKlas stays null.
	 */
	private boolean marketClassification;

	/**
	 * db must be assigned before the period and parameters are read from it; Short.parseShort
	 * throws NumberFormatException if the stored period value is not numeric.
	 */
	public TRapMarObrEngine(TJPADatabase db) {
		this.db = db;
		period = Short.parseShort(TRapMarUtils.getPeriod(db).getWartosc());
		initializeParameters();
	}
	
	/**
	 * Null or empty input is ignored, so the ids read from parameters in the constructor stay in
	 * place.
	 */
	public void setTypDokIds(String typDokIds) {
		if (!TObjectUtil.nullOrEmpty(typDokIds)) {
			this.typDokIds = typDokIds;
		}
	}
	
	/**
	 * The name has no leading slash, so the resource is looked up next to this class's package.
	 * Each line gets a "\n" appended. Any exception, including a missing resource, is only
	 * printed, and an empty or partial string is returned.
	 */
	private String readSQLFromFile(String fname) {
		StringBuilder sb = new StringBuilder();
		Scanner scanner = null;
		try {
			scanner = new Scanner(this.getClass().getResourceAsStream(fname), "UTF-8");
			while(scanner.hasNextLine()) {
				sb.append(scanner.nextLine()).append("\n");
			}
			scanner.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (scanner != null) scanner.close();
		}
		return sb.toString();
	}
	
	private void initializeParameters() {
		// Sales document types come first from a binary parameter; if that is null or empty, the
		// ids of all TDWTypDok rows with sprzedaz = 1 are used instead.
		typDokCollection = (Collection<?>) TParamUtil.readBinaryValue(db, TParamUtil.TParamEnum.romTypDokSprzedaz);
		if (TObjectUtil.nullOrEmpty(typDokCollection)) {
				typDokCollection = db.getEntityIdList(TDWTypDok.class, 
					TJPQLFilterFactory.equal(TDWTypDok.class, "sprzedaz", 1), null);
		}
		typDokIds = TObjectUtil.getElementsSeparatedByComa(typDokCollection);
		kg0Na1 = TParamUtil.readValue(db, TParamUtil.TParamEnum.romZmiana0Na1DlaPolaIleLNaKKg);
		// The numeric parameter is converted to the matching TMarginEnum constant; this value
		// chooses the turnover basis in countPercentageValues.
		marza = TEntity.getEnumValue(TMarginEnum.values(), Short.valueOf(TParamUtil.readValue(db, TParamUtil.TParamEnum.romMarza)));
		marketClassification = TParamUtil.isMarketsClassificationMode(db);
		if (!marketClassification) {
			// The classification string is needed only by the store-group queries, so it is read
			// only when those queries run.
			sklepyKlas = TParamUtil.getMarketsClassification(db);
		}
	}
		
		/**
		 * Wylicza i zapisuje raport dla okresu wskazanego w parametrze
		 */
		public void calculateAndSaveToDbForChoosen(final TRomEngineInputParam param) {
			// The period type comes from the engine's own period field, not from
			// param.getPeriodType; param supplies only the year and the period value.
			TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
				
				public void runCode(TJPASession se) throws Exception {
					Date dataPocz = TRapMarUtils.getDataPoczDlaOkresuIWartosci(period, param.getYear(), param.getPeriodValue());
					Date dataKonc = TRapMarUtils.getDataKoncDlaOkresuIWartosci(period, param.getYear(), param.getPeriodValue());
					
					createOrUpdateHeader(se, createPeriodFilter(period, dataPocz, dataKonc));
					// createOrUpdateHeader fills the header with the current period's dates, so
					// they are overwritten here with the chosen dates. The scripts read the
					// header's dates, so this must happen before they run.
					header.setDataPocz(dataPocz);
					header.setDataKonc(dataKonc);
					se.updateEntity(header);
					
					// Needs the header id, so it runs after the header is saved, and before the
					// scripts insert new rows.
					deleteOldPositions(se);
					//nagłówek raportu
					calculateGeneralRomForSiec(se);
					if (!marketClassification) {
						calculateGeneralRomForGrupySklepow(se);
					} 
					calculateGeneralRomForSklepy(se);
					calculateSredniaMarzaNaKoszyk(se);
					//wstawienie rekordów dla wszystkich 'siecId/grupaSklepowId/sklepId'
					insertGroupPositions(se, null, marketClassification ? TRapMarObrPoz.NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_MARKETS : TRapMarObrPoz.NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_GROUP_STORES);
				}
				
			}, "");
			
			// The result is built and the callback fired whether or not the transaction succeeded;
			// info carries the outcome.
			success = info.isSuccess();
			result = new TRomEngineResult()
				.setInfo(info)
				.setParam(param)
				.setHeader(header);
			processCallbackIfNecessary(result);
		}
		
		public TRomEngineResult getResult() {
			return result;
		}
		
		public TRapMarObrEngine setCallbackModule(IModule callbackModule) {
			this.callbackModule = callbackModule;
			return this;
		}
		
		/**
		 * Wylicza i zapisuje raport dla bieżącego okresu
		 */
		public void calculateAndSaveToDb() {
			// Same pipeline as calculateAndSaveToDbForChoosen, but the header keeps the current
			// period's dates set by setHeaderProperties.
			TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
				
				public void runCode(TJPASession se) throws Exception {
					createOrUpdateHeader(se, createPeriodFilter(period, 
							TRapMarUtils.getDataPoczDlaOkresu(period), 
							TRapMarUtils.getDataKoncDlaOkresu(period)));
					deleteOldPositions(se);
					//nagłówek raportu
					calculateGeneralRomForSiec(se);
					if (!marketClassification) {
						calculateGeneralRomForGrupySklepow(se);
					}
					calculateGeneralRomForSklepy(se);
					calculateSredniaMarzaNaKoszyk(se);
					//wstawienie rekordów dla wszystkich 'siecId/grupaSklepowId/sklepId'
					insertGroupPositions(se, null, marketClassification ? TRapMarObrPoz.NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_MARKETS : TRapMarObrPoz.NSQL_INSERT_BY_HEADER_DATES_RANGE_RAP_MAR_OBR_ID_FOR_GROUP_STORES);

				}
				
			}, "");
			
			success = info.isSuccess();
			// The reported param has only SIEC scope and the period type; year and period value
			// are left at zero.
			result = new TRomEngineResult()
				.setInfo(info)
				.setHeader(header)
				.setParam(new TRomEngineInputParam()
					.setUiScope(TViewMarginReportLookup.RomScope.SIEC)
					.setPeriodType(period));
			processCallbackIfNecessary(result);		
		}
		
		private void processCallbackIfNecessary(final TRomEngineResult result) {
			if (callbackModule != null) {
				// The result object itself is handed over as the result id.
				callbackModule.backgroundProcessCallback(new IModule.BackgroundProcessData() {
					@Override
					public Object getResultId() {
						return result;
					}
				});
			}
		}
		
		public boolean isSuccess() {
			return success;
		}
		
		/**
		 * Only the first matching header is reused; its period, dates and dataOstAkt are reset. If
		 * none matches, a new header is inserted. Either way, the header field becomes shared
		 * state for every later step.
		 */
		private void createOrUpdateHeader(TJPASession se, IJPQLFilter filter) {
			List<TRapMarObrNaglowek> headers = se.getEntityList(TRapMarObrNaglowek.class, filter, null);
			if (!TObjectUtil.nullOrEmpty(headers)) {
				header = headers.get(0);
				setHeaderProperties(header, period);
				se.updateEntity(header);
			} else {
				header = createHeader(period);
				se.insertEntity(header);
			}
		}
		
		private IJPQLFilter createPeriodFilter(Short period, Date startDate, Date endDate) {
			return TRapMarUtils.getFilterForPeriod(period, startDate, endDate);
		}
		
		private void calculateSredniaMarzaNaKoszyk(TJPASession se) {
			String sql = readSQLFromFile("rom_sr_marza_na_koszyk.sql");			
			se.executeNativeQuery(sql, new Object[]{header.getRapMarObrNaglowekId(), marza.getValue()});				
		}

		private void calculateGeneralRomForSiec(TJPASession se) {
			String sql = readSQLFromFile("rom_general_siec.sql");			
			// Values bind positionally as ?1 to ?5 in the script: header id, margin value, start
			// and end date as YYYYMMDD, then the document type ids.
			se.executeNativeQuery(sql, 
					new Object[]{header.getRapMarObrNaglowekId(), marza.getValue(), header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), typDokIds});
		}
		
		private void calculateGeneralRomForSklepy(TJPASession se) {			
			String sql = readSQLFromFile("rom_general_sklepy.sql");
			se.executeNativeQuery(sql, 
				new Object[]{header.getRapMarObrNaglowekId(), marza.getValue(), header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), typDokIds});
		}
		
		private void calculateGeneralRomForGrupySklepow(TJPASession se) {
			String sql = readSQLFromFile("rom_general_grupysklepow.sql");			
			// Same order as the other general scripts, plus sklepyKlas as the sixth parameter.
			se.executeNativeQuery(sql, 
				new Object[]{header.getRapMarObrNaglowekId(), marza.getValue(), header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), typDokIds, sklepyKlas});
		}
		
		private void deleteOldPositions(TJPASession se) {
			// Row ids are collected before the rows themselves are deleted, because the position
			// delete needs them. The whole id list is bound as one comma-joined string.
			String ids = TObjectUtil.getElementsSeparatedByComa(getRapMarObrIdsForHeader(se));
			if (!TObjectUtil.nullOrEmpty(ids)) {
				se.executeNativeQuery(SQL_DELETE_REPORT, new Object[]{header.getRapMarObrNaglowekId()});
				se.executeNativeQuery("DELETE FROM RapMarObrPoz WHERE rapMarObrId IN (?1)", new Object[]{ids});
			}
		}
		
		private void insertGroupPositions(TJPASession se, TRomEngineInputParam param, String query) {
			// Each row gets its positions inserted with seven positional values and then gets its
			// share fractions computed, before the next row is processed.
			for (Object primaryKey : getRapMarObrIdsForHeader(se)) {
				se.executeNativeQuery(query, 
				new Object[]{header.getRapMarObrNaglowekId(), 
						header.getDataPoczAsYYYYMMDD(), 
						header.getDataKoncAsYYYYMMDD(), 
						primaryKey,
						marza.getValue(), typDokIds, kg0Na1});
				countPercentageValues(se, primaryKey);
			}		
		}
		
		@SuppressWarnings("unchecked")
		private void countPercentageValues(TJPASession se, Object primaryKey) {
			List<TRapMarObrPoz> positions = se.getEntityList(TRapMarObrPoz.class, TJPQLFilterFactory.equal(
					TRapMarObrPoz.class, "primaryKey.rapMarObrId", primaryKey), null);
			if (!TObjectUtil.nullOrEmpty(positions)) {
				TRapMarObr parent = (TRapMarObr) se.getEntity(TRapMarObr.class, primaryKey);
				parent.setPropertyProvider(new TRomPropertyProvider(db, parent));
				BigDecimal sumQuantity = BigDecimal.ONE;
				if (parent.getSklepId() == null && parent.getGrupaSklepowId() == null) {
					sumQuantity = (BigDecimal)se.getNativeQuerySingleResult(readSQLFromFile("rom_ilosc_siec.sql"),
							new Object[]{header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), kg0Na1, typDokIds});
				} else if (parent.getSklepId() == null && parent.getGrupaSklepowId() != null) {
					sumQuantity = (BigDecimal)se.getNativeQuerySingleResult(readSQLFromFile("rom_ilosc_grupasklepow.sql"),
							new Object[]{header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), kg0Na1, typDokIds, sklepyKlas, parent.getGrupaSklepowId()});
				} else if (parent.getSklepId() != null) {
					sumQuantity = (BigDecimal)se.getNativeQuerySingleResult(readSQLFromFile("rom_ilosc_sklep.sql"),
							new Object[]{header.getDataPoczAsYYYYMMDD(), header.getDataKoncAsYYYYMMDD(), kg0Na1, typDokIds, parent.getSklepId()});
				}
					
				for (TRapMarObrPoz position : positions) {
					position.setPropertyProvider(new TRomPozPropertyProvider(se));
					// Zero or null totals are replaced by one. Example: ilosc 25 and total 200
					// give 0.1250, with four decimals and HALF_UP rounding.
					position.setUdzialProc(position.getIlosc().divide(TObjectUtil.oneIfNullOrZero(sumQuantity), 4, RoundingMode.HALF_UP));
					// Gross margin modes divide by gross turnover and net modes by net turnover;
					// for any other constant, udzialWart is left untouched.
					switch (marza) {
						case OD_STU_BRUTTO:
						case W_STU_BRUTTO:
							position.setUdzialWart(position.getWartSprz().divide(TObjectUtil.oneIfNullOrZero(parent.getObrot()), 4, RoundingMode.HALF_UP));
							break;
						case W_STU_NETTO:
						case OD_STU_NETTO:
							position.setUdzialWart(position.getWartSprzNetto().divide(TObjectUtil.oneIfNullOrZero(parent.getObrotNetto()), 4, RoundingMode.HALF_UP));
							break;	
					}
					
					position.setUdzialMarza(position.getMarza().divide(TObjectUtil.oneIfNullOrZero(parent.getMarza()), 4, RoundingMode.HALF_UP));
					se.updateEntity(position);
				}
			}			
		}
		
		/**
		 * Returns the ids of the RapMarObr rows linked to the current header; it is used both to
		 * delete and to insert positions.
		 */
		private Collection<Object> getRapMarObrIdsForHeader(TJPASession se) {
			return se.getEntityIdList(TRapMarObr.class, TJPQLFilterFactory.equal(TRapMarObr.class, 
					"naglowek.rapMarObrNaglowekId", header.getRapMarObrNaglowekId()), null);
		}
		
		private TRapMarObrNaglowek createHeader(Short period) {
			TRapMarObrNaglowek header = new TRapMarObrNaglowek();
			setHeaderProperties(header, period);
			return header;
		}
		
		private void setHeaderProperties(TRapMarObrNaglowek header, Short period) {
			header.setOkres(period);
			header.setDataPocz(TRapMarUtils.getDataPoczDlaOkresu(period));
			header.setDataKonc(TRapMarUtils.getDataKoncDlaOkresu(period));
			// dataOstAkt records the time of this calculation run.
			header.setDataOstAkt(new Date());
		}
		
		/**
		 * Carries the outcome of one run. Its setters return this, so they can be chained.
		 */
		public static class TRomEngineResult {
			private TRomEngineInputParam param;
			private TRapMarObrNaglowek header;
			private TJPASession.TTransactionInfo info;
			
			public TRomEngineInputParam getParam() {
				return param;
			}
			
			public TRomEngineResult setParam(TRomEngineInputParam param) {
				this.param = param;
				return this;
			}
			
			public TRapMarObrNaglowek getHeader() {
				return header;
			}
			
			public TRomEngineResult setHeader(TRapMarObrNaglowek header) {
				this.header = header;
				return this;
			}
			
			public TJPASession.TTransactionInfo getInfo() {
				return info;
			}
			
			public TRomEngineResult setInfo(TJPASession.TTransactionInfo info) {
				this.info = info;
				return this;
			}
			
		}

		/**
		 * Selects the period and scope to calculate. Its setters return this; setGrupySklepowIds
		 * stores a single group id.
		 */
		public static class TRomEngineInputParam {
			private short year;
			private short periodType;
			private short periodValue;
			private TViewMarginReportLookup.RomScope uiScope;
			private Long sklepId;
			private Long grupaSklepowId;
			
			public Long getSklepId() {
				return sklepId;
			}
			
			public TRomEngineInputParam setSklepId(Long sklepId) {
				this.sklepId = sklepId;
				return this;
			}
			
			public short getYear() {
				return year;
			}
			
			public TRomEngineInputParam setYear(short year) {
				this.year = year;
				return this;
			}
			
			public short getPeriodType() {
				return periodType;
			}
			
			public TRomEngineInputParam setPeriodType(short periodType) {
				this.periodType = periodType;
				return this;
			}
			
			public short getPeriodValue() {
				return periodValue;
			}
			
			public TRomEngineInputParam setPeriodValue(short periodValue) {
				this.periodValue = periodValue;
				return this;
			}

			public Long getGrupaSklepowId() {
				return grupaSklepowId;
			}

			public TRomEngineInputParam setGrupySklepowIds(Long grupaSklepowId) {
				this.grupaSklepowId = grupaSklepowId;
				return this;
			}

			public TViewMarginReportLookup.RomScope getUiScope() {
				return uiScope;
			}

			public TRomEngineInputParam setUiScope(TViewMarginReportLookup.RomScope scope) {
				this.uiScope = scope;
				return this;
			}
			
		}
	
}
