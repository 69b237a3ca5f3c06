/*
 * Builds a per-product stock history for one object and stores one DWStan snapshot for each day:
 * quantity, purchase net and gross, sale net and gross, and sale-after-discount net and gross.
 * loadDataForOneThread reads the price-mode flags first. initDates then picks the day range from
 * saved DWStan days, documents changed since the last import and the latest type-14 (BO) document.
 * loadStartState seeds the shared states map, and loadStates replays document positions day by day
 * through processPozDokForState. saveState mirrors the map into a per-object temp table and copies
 * that table into DWStan for the day. The replay runs forward from a saved state, or backward from
 * current stock, in which case every position's sign is flipped; isCentrala switches every query
 * between the SklepDok/SklepPozDok family and the Dok/PozDok family joined through DWMagazynView.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcmwin.TPCMUtils.TNettoIPodatek;
import eu.galnolix.pcmwin.TPCMUtils.TPoziomCen;
import eu.galnolix.pcmwin.TPCMUtils.TTypDokEnum;
import eu.galnolix.pcmwin.TPCMUtils.TTypPozEnum;
import eu.galnolix.pcmwin.TPCMUtils.TWKtorejCenie;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Loader stanów towarowych obiektów znajdujących się w hurtowni.
 * Stany dzienne są wyliczane z pozycji dokumentów (w przód od stanu zapisanego w hurtowni
 * albo wstecz od stanu bieżącego) i zapisywane w tabeli DWStan niezależnie dla każdego obiektu hurtowni.
 *
 */
public class THDOneThreadStanyNoweLoader extends THDOneThreadLoader
{
	/**
	 * Loader kind passed to the base constructor together with the job and the object being
	 * loaded.
	 */
	public final static int LOADER_ID_STANY = 4;
	// When true stany will be created from beginning, when false only from last data;
	private boolean fullImport;
	
	// kiedy ma być rozpoczęty import pozycji z dok. do DWSTAN
	private boolean generateFromCurrentDate;
	
    // Data od której należy rozpocząć import danych o biezących  stanach towarowych sklepow
	private java.util.Date cutoffDate;
	
	/**
	 * First day of the range; initDates never leaves it null, falling back to the current date. In
	 * forward mode positions are applied from this day, and in backward mode the walk ends with
	 * this day's snapshot.
	 */
	private java.util.Date startDate;
	
	// kolejny w dniu dla obiektu startowej daty
	private int startKolWDniu;

	/**
	 * Set by initDates to the moment the loader runs. It is the last day of a forward walk and the
	 * first, newest day of a backward walk.
	 */
	private java.util.Date endDate;
	
	/**
	 * Set only by initDates, when no start day could be derived and generateFromCurrentDate is on.
	 * It seeds states from current stock and makes processPozDokForState invert the sign of every
	 * position.
	 */
	private boolean startFromCurrentDate;
	
	/**
	 * Date of the newest active type-14 document for this object, or null when there is none; it
	 * acts as a base that forces a rebuild when the saved history starts before it.
	 */
	private java.util.Date BODate;
	
	// kolejny w dniu dla BO
	private int kolWDniuBO;
	
	/**
	 * Holds the document position row most recently passed to initFromResultSet, so every getter
	 * and obliczNettoIPodatek call in processPozDokForState reads that row; rows must be processed
	 * one at a time.
	 */
	protected TPCMUtils pcmUtils;
	
	/**
	 * Read at the start of each run; when true, cenyFifoExe is forced to false and purchase values
	 * are taken at the MAG price.
	 */
	private boolean pracaZPartiami;
	
	/**
	 * Selects the FIFO purchase-price branches in processPozDokForState and widens the position
	 * queries so KOREKTA_FIFO documents are included even when TypPoz is 0.
	 */
	private boolean cenyFifoExe;
	
	/**
	 * Chosen once in the constructor from the job database; each query getter uses it to return
	 * the SklepDok variant when true and the Dok/DWMagazynView variant when false.
	 */
	protected boolean isCentrala;
	
	/**
	 * Running state per TowId shared by all load and save steps. Only the two seed loaders clear
	 * it, so when loadStartState loads nothing the walk starts from what the map already holds,
	 * which is empty on a fresh instance.
	 */
	private Map<Integer, THDStateItem> states = new HashMap<Integer, THDStateItem>();
	
	/**
	 * Number of temp-table statements batched before executeBatch in saveState. It is parsed
	 * during class initialisation, so a non-numeric setting makes loading this class fail.
	 */
	protected final static int FACT_ROW_BUFFER_SIZE = Integer
			.parseInt(TServletGlobals.getFactRowBufferSize());
	
	/**
	 * Temp table holding the current state, keyed by towId, so each product appears once. Every
	 * getter replaces the #stanTable token with #stanTable plus the object id, so each object uses
	 * its own table name.
	 */
	protected final static String SQL_CREATE_INIT_STAN_TABLE =
				"CREATE TABLE [dbo].[#stanTable]("+
                    " [towId] [numeric](9, 0) NOT NULL,"+
                    " [stanIlosc] decimal(15,4) null,"+
                    " [stanZakupNetto] decimal(15,4) null,"+
                    "[stanZakupBrutto] decimal(15,4) null,"+
                    " [stanSprzedNetto] decimal(15,4) null,"+
                    " [stanSprzedBrutto] decimal(15,4) null,"+
                    " [stanSprzedPoRabNetto] decimal(15,4) null,"+
                    " [stanSprzedPoRabBrutto] decimal(15,4) null, "+
                     " CONSTRAINT PK_#stanTable PRIMARY KEY(towId) \r\n"+
                    " ) \r\n";
	
	/**
	 * Run before and after a load; errors, for example when the table does not exist, are
	 * swallowed by dropTempTables.
	 */
	protected final static String SQL_DROP_TEMP_TABLE = " DROP TABLE #stanTable ";
	
	/**
	 * Removes one day of saved states for one object; ?2 is the day id in YYYYMMDD form, and
	 * dropDWStanForShop runs it once per day of a range.
	 */
	protected final static String SQL_DWSTAN_DROP = " Delete DWStan where SklepId = ?1 and DataId = ?2";
	
	protected final static String SQL_DWSTAN_OD_DNIA_DROP = " Delete DWStan where SklepId = ?1 and DataId >= ?2 ";
	protected final static String SQL_DWSTAN_DO_DNIA_DROP = " Delete DWStan where SklepId = ?1 and DataId <= ?2 ";
	
	/**
	 * Newest saved day for the object; the single-result call returns null when nothing is stored
	 * yet.
	 */
	protected final static String SQL_LAST_FACT_DATE = " SELECT top 1 D.Data from [dbo].[DWStan] S, [dbo].[DWData] D WHERE D.DataId = S.DataId and sklepid = ?1 order by S.dataId desc";
	
	/**
	 * Oldest saved day for the object, or null when DWStan has no rows for it.
	 */
	protected final static String SQL_FIRST_FACT_DATE = " SELECT top 1 D.Data from [dbo].[DWStan] S, [dbo].[DWData] D WHERE D.DataId = S.DataId and sklepid = ?1 order by S.dataId asc";
	
	/**
	 * Orders the rows exactly like the next query, so the date and KolejnyWDniu read separately
	 * both come from the same BO document.
	 */
	protected final static String SQL_Q_LAST_BO_DATE =
			"select Top 1 Data from SklepDok where Typdok = 14"+
			" and SklepId = ?1 and Aktywny <> 0 order by Data desc, SklepMagId asc, KolejnyWDniu desc";
	
	/**
	 * Sequence number within the day of the BO document found by the previous query; positions on
	 * that day are replayed from this number onward.
	 */
	protected final static String SQL_Q_LAST_BO_KOLEJNY_W_DNIU = 
			"select Top 1 KolejnyWDniu from SklepDok where Typdok = 14"+
			" and SklepId = ?1 and Aktywny <> 0 order by Data desc, SklepMagId asc, KolejnyWDniu desc";
	
	/**
	 * Earliest document date changed since ?1, skipping the types in ?2. Parameters are
	 * substituted as text, so the caller supplies the quotes for ?1 and a comma-joined list for
	 * ?2.
	 */
	protected final static String SQL_Q_MIN_CHANGED_DOC_DATE =
			"SELECT MIN(d.Data) FROM SklepDok d WHERE d.Zmiana >= ?1 AND d.TypDok NOT IN(?2) and d.sklepId = ?3";
	
	/**
	 * Date of the first active document of a type that can change stock; used when there is
	 * neither saved history nor a BO document.
	 */
	protected final static String SQL_Q_FIRST_DOC_DATE =
			"SELECT TOP 1 d.Data FROM SklepDok d WHERE d.TypDok NOT IN (?1) and d.Aktywny <> 0 and d.sklepId = ?2 order by d.data asc";
	
	/**
	 * Same as the SklepDok BO query, but reads Dok and keeps only a MagId that DWMagazynView
	 * exposes.
	 */
	protected final static String SQL_Q_LAST_BO_DATE_PCM = "SELECT Top 1 Data FROM Dok WHERE TypDok = 14"+
			" AND Aktywny <> 0 \r\n AND MagId = (select top 1 MagId from DWMagazynView where MagId = ?1) ORDER BY Data DESC, KolejnyWDniu DESC";
	
	/**
	 * Dok counterpart of the BO sequence query, with the same ordering so it matches the row
	 * chosen for the date.
	 */
	protected final static String SQL_Q_LAST_BO_KOLEJNY_W_DNIU_PCM = "SELECT Top 1 KolejnyWDniu FROM Dok WHERE TypDok = 14"+
			" AND Aktywny <> 0 \r\n AND MagId = (select top 1 MagId from DWMagazynView where MagId = ?1) ORDER BY Data DESC, KolejnyWDniu DESC";
	
	/**
	 * Dok counterpart of the changed-document query; ?3 is the object id compared with
	 * DWMagazynView.magId.
	 */
	protected final static String SQL_Q_MIN_CHANGED_DOC_DATE_PCM =
			"SELECT MIN(d.Data) FROM Dok d, DWMagazynView dw WHERE dw.MagId = d.MagId and d.Zmiana >= ?1 AND d.TypDok NOT IN(?2) and dw.magId IN (?3)";
	
	/**
	 * Dok counterpart of the first-document query, limited to the object's MagId in DWMagazynView.
	 */
	protected final static String SQL_Q_FIRST_DOC_DATE_PCM =
			"SELECT TOP 1 d.Data FROM Dok d, DWMagazynView dw WHERE d.TypDok NOT IN (?1) and d.Aktywny <> 0 and D.MagId = dw.MagId and dw.magId = ?2 order by d.data asc";
	
	/**
	 * Current stock per TowId from SklepIstw. Gross values apply Stawka/10000, so Stawka 2300
	 * gives the factor 1.23. Purchase values are rounded to 4 decimals and sale values to 2.
	 */
	protected final static String SQL_SKLEP_ISTW_STATE = 
		 "select T.TowId, sum(I.StanMag) as StanMag,   Round(sum(I.StanMag * I.CenaMag),4) as WartMagNet,   Round(sum(I.StanMag *(I.CenaMag * (1.0 + T.Stawka / 10000.0))),4) as WartMagBrt,   Round(sum(I.StanMag * T.CenaDet),2) as WartSpNet,   Round(sum(I.StanMag *(T.CenaDet * (1.0 + T.Stawka / 10000.0))),2) as WartSpBrt from SklepIstw I, SklepTowar ST, Towar T where I.SklepId = ?1   and ST.SklepId = I.SklepId and ST.SklepTowId = I.SklepTowId and T.TowId = ST.TowId group by I.SklepId, T.TowId ";
	
	/**
	 * Same totals as the previous query, but computed from Istw rows whose MagId matches the
	 * object in DWMagazynView.
	 */
	protected final static String SQL_SKLEP_ISTW_STATE_PCM =
		 "select I.TowId, sum(I.StanMag) as StanMag,   Round(sum(I.StanMag * I.CenaMag),4) as WartMagNet,   Round(sum(I.StanMag *(I.CenaMag * (1.0 + T.Stawka / 10000.0))),4) as WartMagBrt,   Round(sum(I.StanMag * T.CenaDet),2) as WartSpNet,   Round(sum(I.StanMag *(T.CenaDet * (1.0 + T.Stawka / 10000.0))),2) as WartSpBrt  from Istw I, DWMagazynView DW, Towar T where T.TowId = I.TowId and DW.MagId = I.MagId and DW.MagId = ?1  group by I.TowId ";
	
	/**
	 * Column aliases of the stock queries, read by processISTW.
	 */
	protected final static String ISTW_TOWID_COLUMN_NAME = "TowId";
	protected final static String ISTW_STANMAG_COLUMN_NAME = "StanMag";
	protected final static String ISTW_WARTMAGNET_COLUMN_NAME = "WartMagNet";
	protected final static String ISTW_WARTMAGBRT_COLUMN_NAME = "WartMagBrt";
	protected final static String ISTW_WARTSPNET_COLUMN_NAME = "WartSpNet";
	protected final static String ISTW_WARTSPBRT_COLUMN_NAME = "WartSpBrt";
	
	/**
	 * Saved state of one day for one object; loadStateAtDay substitutes ?1 with the day id in
	 * YYYYMMDD form.
	 */
	protected final static String SQL_SKLEP_DSSTATE_STATE_FOR_DAY =
			"select * from DWStan where dataId = ?1 and sklepId = ?2";
	
	/**
	 * Column names shared by DWStan, the temp table and the position rows; processPozDokForState
	 * also reads the product id from position rows through this name.
	 */
	protected final static String DWSTAN_TOWID_COLUMN_NAME = "towId";
	protected final static String DWSTAN_STANMAG_COLUMN_NAME = "stanIlosc";
	protected final static String DWSTAN_WARTMAGNET_COLUMN_NAME = "stanZakupNetto";
	protected final static String DWSTAN_WARTMAGBRT_COLUMN_NAME = "stanZakupBrutto";
	protected final static String DWSTAN_WARTSPNET_COLUMN_NAME = "stanSprzedNetto";
	protected final static String DWSTAN_WARTSPBRT_COLUMN_NAME = "stanSprzedBrutto";
	protected final static String DWSTAN_WARTSPPORABNET_COLUMN_NAME = "stanSprzedPoRabNetto";
	protected final static String DWSTAN_WARTSPPORABBRT_COLUMN_NAME = "stanSprzedPoRabBrutto";

	/**
	 * Positions of one day for a SklepDok object, starting at sequence number ?3. Inactive
	 * documents, WD_PAR, PLAN_PROD_BLOKADA, TypPoz 0 and products without a TowId are excluded. ?1
	 * sits inside quotes in the text, so the caller passes the bare date.
	 */
	protected final static String SQL_POZ_DOK_STATE_FOR_DAY =
			  "  SELECT D.Data, ST.TowId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n" +
			  "    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n" +
			  "  FROM \r\n" +
			  "	 SklepPozDok PD \r\n"+
			  "	 inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId = D.SklepId \r\n"+
			  "		 	AND D.Data = '?1' \r\n"+
			  "			AND D.KolejnyWDniu >= ?3"+
			  "		    AND D.SklepId = ?2 \r\n"+
			  "			AND D.TypDok not in (" +TPCMUtils.TTypDokEnum.WD_PAR.getValue()+", "+
			  			   TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue()+") \r\n"+
			  "		    AND D.Aktywny <> 0 )\r\n"+
			  "    inner join SklepTowar ST on ( \r\n "+
			  "		PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and ST.TowId is not null)\r\n" +
			  "  WHERE PD.TypPoz <> 0";
	
	/**
	 * Positions of every document dated strictly after day ?1; the backward walk uses it to remove
	 * documents later than its first day from current stock.
	 */
	protected final static String SQL_POZ_DOK_STATE_FOR_FUTURE =
			"  SELECT D.Data, ST.TowId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n" +
			"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n" +
			"  FROM \r\n" +
			"	 SklepPozDok PD \r\n"+
			"	 inner join SklepDok D on (PD.SklepDokId = D.SklepDokId AND PD.SklepId = D.SklepId \r\n"+
			"		 	AND D.Data > '?1' \r\n"+
			"		    AND D.SklepId = ?2 \r\n"+
			"			AND D.TypDok not in (" +TPCMUtils.TTypDokEnum.WD_PAR.getValue()+", "+
							   TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue()+") \r\n"+
			"		    AND D.Aktywny <> 0 )\r\n"+
			"    inner join SklepTowar ST on ( \r\n "+
			"		PD.SklepId = ST.SklepId and PD.SklepTowId = ST.SklepTowId and ST.TowId is not null)\r\n" +
			"  WHERE PD.TypPoz <> 0";

	/**
	 * Dok/PozDok version of the one-day position query, restricted through DWMagazynView to MagId
	 * ?2.
	 */
	protected final static String SQL_POZ_DOK_STATE_FOR_DAY_PCM =
			"  SELECT D.Data, DW.MagId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n" +
			"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n" +
			"  FROM \r\n" +
			"	 PozDok PD \r\n"+
			"	 inner join Dok D on (PD.DokId = D.DokId \r\n"+
			"		 	AND D.Data = '?1' \r\n"+
			"			AND D.KolejnyWDniu >= ?3"+
			"			AND D.TypDok not in (" +TPCMUtils.TTypDokEnum.WD_PAR.getValue()+", "+
					   TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue()+") \r\n"+
			"		    AND D.Aktywny <> 0 )\r\n"+
			"    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"+
			"  WHERE PD.TypPoz <> 0";
	
	/**
	 * Dok/PozDok version of the query for documents after a day, restricted to MagId ?2.
	 */
	protected final static String SQL_POZ_DOK_STATE_FOR_FUTURE_PCM =
			"  SELECT D.Data, DW.MagId, PD.*, D.KolejnyWDniu, D.PoziomCen, D.DataDod, D.TypDok,\r\n" +
			"    D.Opcja1, D.Opcja2, D.Opcja3, D.Opcja4, D.Param1, D.Param2, D.CenyZakBrutto, D.CenySpBrutto\r\n" +
			"  FROM \r\n" +
			"	 PozDok PD \r\n"+
			"	 inner join Dok D on (PD.DokId = D.DokId \r\n"+
			"		 	AND D.Data > '?1' \r\n"+
			"			AND D.TypDok not in (" +TPCMUtils.TTypDokEnum.WD_PAR.getValue()+", "+
					   TPCMUtils.TTypDokEnum.PLAN_PROD_BLOKADA.getValue()+") \r\n"+
			"		    AND D.Aktywny <> 0 )\r\n"+
			"    inner join DWMagazynView DW on (D.MagId = DW.MagId and DW.MagId = ?2 ) \r\n"+
			"  WHERE PD.TypPoz <> 0";
	
	
	/**
	 * Adds a product that becomes non-zero to the temp table.
	 */
	protected final static String SQL_INSERT_STAN_TMP_TABLE =
		"  INSERT INTO #stanTable (towId, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto) \r\n"+
		"    VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8) ";
	
	/**
	 * Rewrites all seven values of a product already in the temp table.
	 */
	protected final static String SQL_UPDATE_STAN_TMP_TABLE =
			"  UPDATE #stanTable SET stanIlosc = ?2, stanZakupNetto = ?3, stanZakupBrutto = ?4, \r\n"+
			"    stanSprzedNetto = ?5, stanSprzedBrutto = ?6, stanSprzedPoRabNetto = ?7, stanSprzedPoRabBrutto = ?8 \r\n"+
			"  WHERE towId = ?1 ";
	
	/**
	 * Removes a product whose values have all returned to zero.
	 */
	protected final static String SQL_DELETE_STAN_TMP_TABLE =
			"  DELETE #stanTable WHERE towId = ?1";

	/**
	 * Copies the whole temp table into DWStan for day ?1 and object ?2 with the server time as
	 * zmiana, so each saved day is a full snapshot of every non-zero product.
	 */
	protected final static String SQL_LOAD_TMP_INTO_FACT_TABLE =   // ?1 - date id
	  "  INSERT INTO DWStan (towId, dataId, sklepId, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto, zmiana) \r\n"+
	  "    select towId, ?1, ?2, stanIlosc, stanZakupNetto, stanZakupBrutto, stanSprzedNetto, stanSprzedBrutto, stanSprzedPoRabNetto, stanSprzedPoRabBrutto, getDate() from #stanTable \r\n"; 
	
	/**
	 * Konstruktor loadera, który używa czytnika startującego ten loader (zapisuje informacje o stanie i przebiegu ładowania) 
	 * @param job czytnik
	 * @param ItemToLoadData - obiekt dla którego import danych jest uruchamiany
	 */
	public THDOneThreadStanyNoweLoader(TSystemJobThread job, IMagazyn ItemToLoadData)
	{
		// The base class receives the job, the object and this loader's id.
		super(job, ItemToLoadData, LOADER_ID_STANY);
		// Price and document helper bound to the job's database and reused for every position row.
		pcmUtils = new TPCMUtils(job.getJpaDatabase());
		isCentrala = job.getJpaDatabase().isCentrala();
	}
	
	/**
	 * Metoda ta wykorzystywana jest do wykonania zadania dla loadera instniejącego tylko w jednym wątku.
	 */
	@Override
	protected void loadDataForOneThread() throws Exception
	{
		// The run order matters: flags first, then dates, then the seed state, the day walk, the
		// status update and the cleanup of days before the cutoff.
		try{
			// przygotowanie do importu danych
			pracaZPartiami = pcmUtils.isPracaZPartiami();
			// FIFO purchase pricing is looked up only when batches are not in use; with batches it
			// stays off.
			if (pracaZPartiami)
				cenyFifoExe = false;
			else 
			 cenyFifoExe = pcmUtils.isFifoRozliczaneWCenachMagaz(); 
			// Drops a table left over in the session first, so the CREATE inside loadStates does
			// not fail.
			dropTempTables();
			// Decides startDate, startKolWDniu, startFromCurrentDate and endDate, and may delete
			// DWStan rows that will be rebuilt.
			initDates(ItemToLoadData);
			createProgressLogEntry(getFactProgressMssg());
			
			// Must run before loadStates, because the walk only applies changes on top of the map
			// this call fills.
			loadStartState();
			loadStates(); // ładuje odpowiednie stany
			
			updateLoaderStatus(); // aktualizuje liczniki śledzące status loadera
			// loadStates already dropped the table; repeating the drop is harmless because its
			// errors are ignored.
			dropTempTables();
			
			// Runs after the walk, removing saved days before cutoffDate, including any the walk
			// itself wrote.
			handleOldData(ItemToLoadData);

		}catch(Exception ex){
			// The error is printed and written into the log entry, then rethrown so the job also
			// sees the failure.
			ex.printStackTrace();
			logProgress(getFactErrorMssg(ex.getMessage()));
			throw ex;
		}
	}
	
	/**
	 * Seeds states: from current stock in backward mode, or from the saved day before startDate in
	 * forward mode.
	 */
	private void loadStartState()
	{
			// Backward mode starts from what is in stock now and subtracts documents while walking
			// to earlier days.
			if (startFromCurrentDate)
			loadStateCurrentDate(); 
		else if (startDate != null)
		{
			// When the newest BO document falls on or after startDate, nothing is seeded;
			// initDates then sets startDate to the BO day, and the replay begins at the BO
			// document itself.
			if(BODate == null || BODate.before(startDate) )
				loadStateAtDay(DateUtil.dateBefore(startDate, 1));
		}
	}
	
	
	/**
	 * Processes the inclusive day range; for example, start on the 1st and end on the 3rd gives
	 * daysToProcess = 3.
	 */
	private void loadStates() throws Exception
	{
		int daysToProcess = DateUtil.daysDifference(startDate, endDate) + 1;
		
		createAndInitStanTable();
		if (startFromCurrentDate)
		{
			// endDate is saved before the loop, so the loop needs one step fewer.
			daysToProcess--;
			java.util.Date dateToProcess = endDate;
			// Subtracts positions dated after endDate, turning current stock into the state at the
			// end of endDate.
			loadStatesFromPozDokFromFuture(dateToProcess);
			updateLoaderSetIsDirtyStatus();
			// Snapshot for endDate; each loop step then undoes one day and saves the day before
			// it. With end 3rd and start 1st: save 3rd, undo 3rd and save 2nd, undo 2nd and save
			// 1st.
			saveState(dateToProcess, ItemToLoadData); 
			for(int i = 0; i < daysToProcess; i++)
			{
				logProgress(getFactProgressMssgDate(dateToProcess));
				int kolWDniu;
				// A non-zero startKolWDniu limits the start day to documents from that sequence
				// number, such as the BO document and later ones; other days start at 0, which
				// takes every document.
				if (dateToProcess.equals(startDate) && startKolWDniu > 0 )
				{
					kolWDniu = startKolWDniu;
				}
				else
					kolWDniu = 0;
				
				// Undoes dateToProcess; the sign inversion itself happens in processPozDokForState
				// through startFromCurrentDate, not through this flag.
				loadStatesFromPozDokForDay(dateToProcess, kolWDniu, false); // operacje na state
				dateToProcess = DateUtil.dateBefore(dateToProcess, 1);
				saveState(dateToProcess, ItemToLoadData);
			}
		}
		else
		{
			// Forward walk: apply each day's positions to the seeded map and save that day, from
			// startDate through endDate.
			java.util.Date dateToProcess = startDate;
			
			for(int i = 0; i < daysToProcess; i++)
			{
				logProgress(getFactProgressMssgDate(dateToProcess));
				int kolWDniu;
				if (dateToProcess.equals(startDate) && startKolWDniu > 0 )
				{
					kolWDniu = startKolWDniu;
				}
				else
					kolWDniu = 0;
				loadStatesFromPozDokForDay(dateToProcess, kolWDniu, true); // operacje na state
				saveState(dateToProcess, ItemToLoadData);
				dateToProcess = DateUtil.dateAfter(dateToProcess, 1);
			}
		}
		// The temp table is dropped once the last day has been copied into DWStan.
		dropTempTables();
		// errorMsg comes from the base class; text longer than one character is logged as an error
		// instead of the final message.
		if (errorMsg.length() > 1)
		{
			logProgress(getFactErrorMssg(errorMsg));
			System.out.println(errorMsg);
		}
		else
			logProgress(getFactFinalMssg());
	}
	
	/**
	 * Errors are ignored so a missing table does not stop a load.
	 */
	private void dropTempTables()
	{
		try{
			engine.executeUpdateQuery(getDropTempTablesSQL(), new Object[]{});
		}catch(Exception e){} // błędy usuwania tabeli tymczasowej są pomijane
	}
	
	private void createAndInitStanTable()
	{
		// Creates the object's temp table empty; saveState fills it only through inserts, updates
		// and deletes of changed products.
		engine.executeUpdateQuery(getCreateTempTablesSQL(), new Object[]{});
	}
	
	private java.util.Date getLastBODate(IMagazyn item)
	{
		// Null when the object has no active type-14 document.
		return (java.util.Date)engine.getJPADatabase().getNativeQuerySingleResult(getLastBODateSQL(), new Object[]{item.getId()});
	}
	
	private Integer getLastKolWDniuBO(IMagazyn item)
	{
		// Only called when getLastBODate found a date, and the result is unboxed into an int
		// field.
		return (Integer)engine.getJPADatabase().getNativeQuerySingleResult(getLastKolWDniuBOSQL(), new Object[]{item.getId()});
	}
	
	// Zwraca ostatni wykonany rekord danych dla sklepu jaki udało się odnaleźć w hurtowni
	private java.util.Date getLastFactRekord(IMagazyn item)
	{
	       // Null when DWStan has no rows for the object.
	       return (java.util.Date)engine.getJPADatabase().getNativeQuerySingleResult(getLastFactDateForSklepSQL(), new Object[]{item.getId()});
	}
	
	// Zwraca pierwszy wykonany rekord danych dla sklepu jaki udało się odnaleźć w hurtowni
	private java.util.Date getFirstFactRekord(IMagazyn item)
	{
	       // Null when DWStan has no rows for the object.
	       return (java.util.Date)engine.getJPADatabase().getNativeQuerySingleResult(getFirstFactDateForSklepSQL(), new Object[]{item.getId()});
	}
	
	// Zwraca najwcześniejszą datę dokumentu zmienionego od podanej daty, z pominięciem typów dokumentów z listy tdList.
	protected java.util.Date getOldestDocDateChangedAfter(java.util.Date date, List<Short> tdList)
	{		
		// The SQL has ?1 without quotes, so they are added here around the JDBC-formatted date.
		String startDateArg = "'" + DateUtil.dateInJDBCFormat(date)+ "'";
		return (java.util.Date)engine.getJPADatabase().getNativeQuerySingleResult(getOldestDocDateSQL(),
				new Object[]{startDateArg,
				   TObjectUtil.getElementsSeparatedByComa(tdList),ItemToLoadData .getId()});
	}
	
	protected java.util.Date getFirstDocDate(List<Short> tdList)
	{
		// The type list is joined with commas and placed inside the NOT IN of the query.
		return (java.util.Date)engine.getJPADatabase().getNativeQuerySingleResult(getFirstDocDateSQL(), new Object[]{TObjectUtil.getElementsSeparatedByComa(tdList),
                 ItemToLoadData.getId()});
	}
	
	
	/**
	 * Decides where the walk starts. In a normal run it continues after the last saved day,
	 * rewinds to the oldest changed document, or rebases on the newest BO document.
	 */
	private void initDates(IMagazyn item)
	{
		// Reset on every run, so values from an earlier call on the same instance are not reused.
		startDate = null;
		startKolWDniu = 0;
		startFromCurrentDate = false;
		
		// Przy statusie "dirty" usuwane są wszystkie dotychczas zapisane stany
		if (status.isDirty() && !fullImport) {
			java.util.Date start = getFirstFactRekord(item);
			java.util.Date stop = getLastFactRekord(item);
			dropDWStanForShop(item, start, stop);
		}
		
		// Kiedy data zapisu stanu ma być równa kolejnej dacie od ostatniej wykonanej
		if (!status.isDirty() && !fullImport) {
			startDate = getLastFactRekord(item);
			if (startDate != null)
				startDate = DateUtil.dateAfter(startDate, 1);
		}
		

		
		// Cofa start do najstarszej daty dokumentu zmienionego od ostatniego importu
		if (startDate != null) {
			
			// Time of the previous import, used as the lower bound when searching for changed
			// documents.
			java.util.Date ostImport = status.getOstatniImport();
			// Without a previous import time there is no way to tell which days changed, so all
			// saved days are deleted and the start is chosen again.
			if (ostImport == null) {
				java.util.Date start = getFirstFactRekord(item);
				java.util.Date stop = getLastFactRekord(item);
				dropDWStanForShop(item, start, stop);
				startDate = null;
			} else {
				// Example: start is the 11th, and a document dated the 5th changed after the last
				// import. Days 5 to 10 are deleted and the walk restarts on the 5th.
				java.util.Date odTegoDniaDoPoprawy = getOldestDocDateChangedAfter(ostImport, getTypDokCantChangeState());
				
				if (odTegoDniaDoPoprawy != null && startDate.after(odTegoDniaDoPoprawy)) {
					java.util.Date stop = getLastFactRekord(item);
					dropDWStanForShop(item, odTegoDniaDoPoprawy, stop);
					startDate = odTegoDniaDoPoprawy;
					
					// In current-stock mode the start becomes the day after the newest day still
					// stored once the deletion is done.
					if (generateFromCurrentDate) {
						startDate = getLastFactRekord(item);
						if (startDate != null)
							startDate = DateUtil.dateAfter(startDate, 1);
					}
					
					
				}
			}
		}
		
		
		// jeżeli nie ma jeszcze rekordów w DWStan to data startu jest równa dacie ostatniego BO,
		// a gdy BO nie ma - pierwszej dacie dokumentu.
		
		BODate = getLastBODate(item);
		// Sequence number of the BO document, or 0 when there is none.
		if (BODate != null) kolWDniuBO = getLastKolWDniuBO(item); else kolWDniuBO = 0;
		// No continuation point exists, so a fresh start is chosen.
		if(startDate == null) {
			// Backward mode starts at cutoffDate, or at the BO day with its sequence number when
			// BO is later than the cutoff.
			if (generateFromCurrentDate)
			{
				startFromCurrentDate = true;
				startDate = cutoffDate;
					if (BODate != null && startDate != null && BODate.after(startDate))
					{
						startDate = BODate;
						startKolWDniu = kolWDniuBO;
					}
			}
			else
			{
					// Forward mode without BO starts at the first stock-changing document from
					// sequence 0; with BO it starts at the BO document.
					if(BODate == null) { 
						startDate = getFirstDocDate(getTypDokCantChangeState());
						startKolWDniu = 0;
					} else {
						startDate = BODate;
						startKolWDniu = kolWDniuBO;
					}
			}
		} else if (BODate != null && startDate.before(BODate)) {
			// Ustawiamy nową bazę tj stan oraz czyścimy stan baz danych od początku
			java.util.Date start = getFirstFactRekord(item);
			dropDWStanForShop(item, start, BODate);
			startDate = BODate;
			startKolWDniu = kolWDniuBO;
		}
		else if (BODate != null && startDate.equals(BODate))
			startKolWDniu = kolWDniuBO;
		
		
		// With no saved days, no BO and no documents the start falls back to today, giving a
		// one-day range.
		if (startDate == null)
			startDate = new java.util.Date();
		// Taken after all date queries, so it marks when this run started.
		endDate = new java.util.Date(); // data startu loadera
		
	}
	
	/**
	 * Deletes saved states day by day over the inclusive range start..stop; nothing happens if
	 * either bound is null.
	 */
	private void dropDWStanForShop(IMagazyn item, java.util.Date start, java.util.Date stop) {
		if (start == null || stop == null)
			return;
		// Inclusive count; the 5th to the 10th gives 6 deletes.
		int daysToProcess = DateUtil.daysDifference(start,stop) + 1;
		
		java.util.Date dateToProc = start;
		for (int i = 0; i < daysToProcess; i++) {
			// DWStan writes are synchronized on the job object, the same lock saveState takes
			// before copying into DWStan.
			synchronized (job) {
				engine.executeUpdateQuery(getSqlDropDWStanForSklep(),
						new Object[] { item.getId(), DateUtil.dateInYYYYMMDD(dateToProc) });
			}
			dateToProc = DateUtil.dateAfter(dateToProc,1);
		}
	}
	
	// Dane trzymane do cutoff daty. Tutaj dane sprzed cuttof daty są usuwane
	private void handleOldData(IMagazyn item) {
		// Oldest saved day; every day from it through the day before cutoffDate is deleted.
		java.util.Date first = getFirstFactRekord(item);
				if (first != null && first.before(cutoffDate)){
							dropDWStanForShop(item, first, DateUtil.dateBefore(cutoffDate, 1));
					}
			}
			
	
	/**
	 * Replaces the map with current stock for the object, one row per TowId.
	 */
	private void loadStateCurrentDate()
	{
		states.clear();
		// The object id is written into the SQL text, so the query runs with no bound parameters.
		String sql = JDBCEngine.getQueryParametrized(getStateFromISTWSQL(), new Object[]{ItemToLoadData.getId()});
		
		engine.processResultSet(engine.getQueryResultSet(sql, new Object[]{}),	new JDBCEngine.IJDBCRowProcessor()
		{
			public void processRow(ResultSet resultSetRow) throws Exception
			{
				processISTW(resultSetRow);
			}
		});
	}
	
	/**
	 * Adds one stock row to the map entry for its TowId, creating the entry if needed.
	 */
	private void processISTW(ResultSet istw) throws SQLException
	{
		boolean wasNull = false;
		THDStateItem item = null;
		
		// getInt returns 0 for a NULL id, so such rows would be stored under product 0.
		Integer towId = istw.getInt(ISTW_TOWID_COLUMN_NAME);
		
		if ((item = states.get(towId)) == null){
			wasNull = true;
			item = new THDStateItem();
		}
		
		item.addIlosc(istw.getBigDecimal(ISTW_STANMAG_COLUMN_NAME));
		item.addSprzedazNetto(istw.getBigDecimal(ISTW_WARTSPNET_COLUMN_NAME));
		item.addSprzedazBrutto(istw.getBigDecimal(ISTW_WARTSPBRT_COLUMN_NAME));
		// The after-discount sums are seeded with the same WartSpNet and WartSpBrt values as the
		// plain sale sums.
		item.addSprzedazPoRabNetto(istw.getBigDecimal(ISTW_WARTSPNET_COLUMN_NAME));
		item.addSprzedazPoRabBrutto(istw.getBigDecimal(ISTW_WARTSPBRT_COLUMN_NAME));
		item.addZakupNetto(istw.getBigDecimal(ISTW_WARTMAGNET_COLUMN_NAME));
		item.addZakupBrutto(istw.getBigDecimal(ISTW_WARTMAGBRT_COLUMN_NAME));
		
		// New products with all values zero are dropped here; seeded rows never come from
		// positions, so zero stock has nothing to record.
		if (wasNull && !item.isAllValueZeros() ) // Jak wartości zerowe to nie ma ich co dodawać do listy
		{
			states.put(towId, item);
		}
		
	}
	
	/**
	 * Replaces the map with the DWStan snapshot of one day, which is the day before startDate in
	 * forward mode.
	 */
	private void loadStateAtDay(java.util.Date data)
	{
		states.clear();
		String sql = JDBCEngine.getQueryParametrized(getStateFromDWStateForDaySQL(),
				new Object[]{DateUtil.dateInYYYYMMDD(data), ItemToLoadData.getId()});

		engine.processResultSet(engine.getQueryResultSet(sql, new Object[]{}),
				new JDBCEngine.IJDBCRowProcessor()
				{
					public void processRow(ResultSet resultSetRow) throws Exception
					{
						processDWState(resultSetRow);
					}
				});
	}
	
	/**
	 * Same as processISTW, but maps DWStan columns, including the two after-discount columns it
	 * stores.
	 */
	private void processDWState(ResultSet istw) throws SQLException
	{
		boolean wasNull = false;
		THDStateItem item = null;
		
		Integer towId = istw.getInt(DWSTAN_TOWID_COLUMN_NAME);
		
		if ((item = states.get(towId)) == null){
			wasNull = true;
			item = new THDStateItem();
		}
		
		item.addIlosc(istw.getBigDecimal(DWSTAN_STANMAG_COLUMN_NAME));
		item.addSprzedazNetto(istw.getBigDecimal(DWSTAN_WARTSPNET_COLUMN_NAME));
		item.addSprzedazBrutto(istw.getBigDecimal(DWSTAN_WARTSPBRT_COLUMN_NAME));
		item.addSprzedazPoRabNetto(istw.getBigDecimal(DWSTAN_WARTSPPORABNET_COLUMN_NAME));
		item.addSprzedazPoRabBrutto(istw.getBigDecimal(DWSTAN_WARTSPPORABBRT_COLUMN_NAME));
		item.addZakupNetto(istw.getBigDecimal(DWSTAN_WARTMAGNET_COLUMN_NAME));
		item.addZakupBrutto(istw.getBigDecimal(DWSTAN_WARTMAGBRT_COLUMN_NAME));
		
		// A zero row is not kept; saveState would skip an all-zero new item anyway.
		if (wasNull && !item.isAllValueZeros()) // Jak wartości zerowe to nie ma ich co dodawać do listy
		{
			states.put(towId, item);
		}
		
	}
	
	/**
	 * Applies every qualifying position of one day, from sequence number kolWDniu, to the map.
	 */
	private void loadStatesFromPozDokForDay(java.util.Date dateToProcess, int kolWDniu,
			boolean forward)
	{		
		// Left unquoted because the quotes are already in the SQL text around ?1.
		String dateArg = DateUtil.dateInJDBCFormat(dateToProcess);
		
		// The date, the object id and the sequence number are written straight into the SQL text.
		String sql = JDBCEngine.getQueryParametrized(getDocForDaySQL(), new Object[]{
			dateArg, ItemToLoadData.getId(), kolWDniu});
		
		engine.processResultSet(engine.getQueryResultSet(sql, new Object[]{}), 
				new JDBCEngine.IJDBCRowProcessor()
			{
				public void processRow(ResultSet resultSetRow) throws Exception
				{
					processPozDokForState(resultSetRow);
				}
			});	
	}
	
	/**
	 * Applies every position dated after currDate; in backward mode the startFromCurrentDate flag
	 * makes these subtractions.
	 */
	private void loadStatesFromPozDokFromFuture(java.util.Date currDate)
	{		
		String dateArg = DateUtil.dateInJDBCFormat(currDate);
		
		String sql = JDBCEngine.getQueryParametrized(getDocForFutureSQL(), new Object[]{
			dateArg, ItemToLoadData.getId()});
		
		engine.processResultSet(engine.getQueryResultSet(sql, new Object[]{}), 
				new JDBCEngine.IJDBCRowProcessor()
			{
				public void processRow(ResultSet resultSetRow) throws Exception
				{
					processPozDokForState(resultSetRow);
				}
			});	
	}
	
	/**
	 * Syncs the temp table with changed map entries, then appends the temp table to DWStan as the
	 * snapshot for forDay.
	 */
	private void saveState(java.util.Date forDay, IMagazyn item) throws SQLException{
		
		// Days before cutoffDate are not written, but the map has already been updated, so later
		// days still build on them; cutoffDate must therefore be set before the run.
		if (forDay.before(this.cutoffDate))
			return;
		
		Statement statement = null;
		int countInBatch = 0;
		// The statement is created only when the first change needs it and is recreated after each
		// flushed batch.
		Connection conn = engine.getJDBCConnection();
		
		// saving state in progress 
		try {
		for(Integer towId : states.keySet()) {
			
			THDStateItem stItem = states.get(towId);
			
			if (stItem != null ) {
					// Only entries whose change flag is set produce SQL; the flag is cleared
					// below, so each change is written once.
					if (stItem.getZmiana()){
						// A new entry with values is inserted and marked as no longer new; a new
						// entry that is still all zero produces no SQL and only has its change
						// flag cleared.
						if (stItem.getNowy()) {
							if (!stItem.isAllValueZeros()) {
								if (statement == null)
									statement = conn.createStatement();
								statement.addBatch(JDBCEngine.getQueryParametrized(getInsertStanTmp(),
								new Object[]{towId, stItem.getIlosc(), stItem.getZakupNetto(),
								stItem.getZakupBrutto(), stItem.getSprzedazNetto(),
								stItem.getSprzedazBrutto(), stItem.getSprzedazPoRabNetto(),
								stItem.getSprzedazPoRabBrutto()}));
								countInBatch++;
								stItem.setNowy(false);
							}
					  }
						else {
							// An existing row that dropped to zero is deleted and marked new
							// again, so the next non-zero value inserts it instead of updating a
							// row that is gone.
							if (stItem.isAllValueZeros()) { // Kasowanie rekordów bo nie ma ilosc i wartosci
								if (statement == null)
									statement = conn.createStatement();
								statement.addBatch(JDBCEngine.getQueryParametrized(getDeleteStanTmp(),
												new Object[] { towId }));
								countInBatch++;
								stItem.setNowy(true);
							} else {
								if (statement == null)
									statement = conn.createStatement();
								// An existing non-zero row is updated with all seven values.
								statement.addBatch(JDBCEngine.getQueryParametrized(getUpdateStanTmp(),
										new Object[] { towId, stItem.getIlosc(),
												stItem.getZakupNetto(),
												stItem.getZakupBrutto(),
												stItem.getSprzedazNetto(),
												stItem.getSprzedazBrutto(),
												stItem.getSprzedazPoRabNetto(),
												stItem.getSprzedazPoRabBrutto() }));
								countInBatch++;
							}
						}
					
						stItem.setZmiana(false);
						
						// Flushes once FACT_ROW_BUFFER_SIZE statements are queued, so with a size
						// of 500 a batch runs at every 500th statement.
						if(countInBatch>=FACT_ROW_BUFFER_SIZE){
							countInBatch = 0;
							statement.executeBatch();
							statement.close();
							statement = null;
						} 
				}
			}
		}
		
		// save all records
		if(countInBatch > 0){
			if (statement != null){
				statement.executeBatch();
				statement.close();
				statement = null;
			}
		}
		
		} catch (SQLException e) {
			// Closes the open statement and rethrows, so the day is not copied into DWStan.
			if (statement != null && !statement.isClosed())
				try {statement.close(); } catch(Exception ex) {}
			throw e;
		}
		
		// Runs under the job lock like the deletes; day and object id are substituted, and every
		// temp-table row becomes a DWStan row.
		synchronized (job) {
				    engine.executeUpdateQuery(getLoadTmpStanIntoFact(),
					new Object[] { DateUtil.dateInYYYYMMDD(forDay),
						item.getId()});
		}	
		
	}
	
// ------------------------------- Obsłużenie pozycji dokumentów
	private void processPozDokForState(ResultSet rsPozDok) throws Exception
	{
		
		// Sale, retail and purchase results for this row; processing that reaches the update
		// requires all three to be set.
		TPCMUtils.TNettoIPodatek sp = null;
		TPCMUtils.TNettoIPodatek det = null;
		TPCMUtils.TNettoIPodatek zak = null;
		
		// Must come first, because every pcmUtils call below reads this row.
		pcmUtils.initFromResultSet(rsPozDok);
		
		// Opcja1 is passed as a short, and it matters only for ZW_ODB, MW and ROZB_WYD.
		boolean isSaleDoc = isThisSaleDoc(pcmUtils.getTypDok(), pcmUtils.getOpcja1()
				.shortValue());

		TTypPozEnum typPoz = pcmUtils.getTypPoz();
		// For these types the direction comes from the sign of the effective quantity: negative
		// counts as ROZCHOD, zero or positive as PRZYCHOD.
		if (pcmUtils.getTypDok() == TTypDokEnum.RECEPTURA
				|| pcmUtils.getTypDok() == TTypDokEnum.PRZESUNIECIE
				|| pcmUtils.getTypDok() == TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA)
			if (pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) < 0)
				typPoz = TTypPozEnum.ROZCHOD;
			else
				typPoz = TTypPozEnum.PRZYCHOD;

		// true adds the values to the state and false subtracts them; startFromCurrentDate inverts
		// it later.
		boolean plus = true;

		// Tutaj się liczy, a później zapisuje
		switch (typPoz) {
		// Incoming stock. Sale documents use the document's own price (PODST) for the sale value
		// and other documents the retail price (DET); the retail value always uses DET.
		case PRZYCHOD:
			if (isSaleDoc)
				sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
			else
				sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);

			det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);

			// With batches the purchase value is always at the MAG price.
			if (pracaZPartiami)
				zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
			else if (cenyFifoExe) {
				// With FIFO, the document's own price is used only for non-sale incoming documents
				// with non-negative quantity outside the listed types; the rest use the exact MAG
				// price when enabled, otherwise MAG.
				if (!isSaleDoc
						&& pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) >= 0
						&& pcmUtils.getTypDok() != TTypDokEnum.ZMIANA_STAWKI_VAT
						&& pcmUtils.getTypDok() != TTypDokEnum.PRZESUNIECIE
						&& pcmUtils.getTypDok() != TTypDokEnum.MP
						&& pcmUtils.getTypDok() != TTypDokEnum.ROZB_DOST
						&& pcmUtils.getTypDok() != TTypDokEnum.RECEPTURA
						&& pcmUtils.getTypDok() != TTypDokEnum.ZW_ODB
						&& pcmUtils.getTypDok() != TTypDokEnum.MMP)
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
				else if (pcmUtils.isCenyMagDoklDlaCenyFifoExe())
					zak = pcmUtils.obliczNettoIPodatekWCenieMagazDokl();
				else
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
			} else {
				// Without FIFO, returns use MAG, and transfer-like types use MAG unless the
				// document itself is priced at CENA_MAG; every other type uses the document price.
				switch (pcmUtils.getTypDok()) {
				case ZW_ODB:
				case ZW_PAR:
				case ZWROT_WINIET:
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
					break;
				case RECEPTURA:
				case PRZESUNIECIE:
				case ZMIANA_STAWKI_VAT:
					if (pcmUtils.getPoziomCen() != TPCMUtils.TPoziomCen.CENA_MAG)
						zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
					else
						zak = pcmUtils
								.obliczNettoIPodatek(TWKtorejCenie.PODST);
					break;
				default:
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
				}
			}

			plus = true;
			break;

		// Outgoing stock; prices are chosen as for incoming stock, and the values are subtracted.
		case ROZCHOD:
			if (isSaleDoc)
				sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
			else
				sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);

			det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);

			if (pracaZPartiami)
				zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
			else if (cenyFifoExe) {
				if (pcmUtils.isCenyMagDoklDlaCenyFifoExe())
					zak = pcmUtils.obliczNettoIPodatekWCenieMagazDokl();
				else
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
			} else {
				// Without FIFO, VAT changes and losses use the document price only when the
				// document is priced at CENA_MAG; MW and ROZB_WYD use MAG when Opcja1 is 0 or the
				// level is not CENA_MAG.
				switch (pcmUtils.getTypDok()) {
				case ZMIANA_STAWKI_VAT:
				case STRATA:
					if (pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG)
						zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
					else
						zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
					break;
				case RW:
				case MMW:
				case WYMIANA_TOWARU:
				case ZW_DOST:
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
					break;
				case MW:
				case ROZB_WYD:
					if (pcmUtils.getOpcja1().shortValue() == 0
							|| pcmUtils.getPoziomCen() != TPoziomCen.CENA_MAG)
						zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
					else
						zak = pcmUtils
								.obliczNettoIPodatek(TWKtorejCenie.PODST);
					break;
				default:
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
				}
			}
			plus = false;
			// These types reach ROZCHOD only through the sign check above, and they keep plus =
			// true.
			if (pcmUtils.getTypDok() == TTypDokEnum.RECEPTURA
					|| pcmUtils.getTypDok() == TTypDokEnum.PRZESUNIECIE
					|| pcmUtils.getTypDok() == TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA)
				plus = true;
			break;

		// Settlement rows use only the MINUS variants of each price and are subtracted.
		case ROZLICZENIE:
			sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_MINUS);
			det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_MINUS);

			if (pracaZPartiami)
				zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
			else if (cenyFifoExe) {
				if (pcmUtils.isCenyMagDoklDlaCenyFifoExe())
					zak = pcmUtils.obliczNettoIPodatekWCenieMagazDoklMinus();
				else
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
			} else
				zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_MINUS);

			plus = false;
			break;

		// Turnover rows carry an in and an out side; each value is the plus side minus the minus
		// side, so 10 in and 4 out adds a net 6.
		case OBROT:
			TNettoIPodatek spPlus;
			TNettoIPodatek spMinus;

			// Packaging turnover and gift transfers value the sale at retail, and other types at
			// the document price.
			switch (pcmUtils.getTypDok()) {
			case OBR_OPAK:
			case PRZESUNIECIE_GRATISY:
				spPlus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_PLUS);
				spMinus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_MINUS);
				break;
			default:
				spPlus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_PLUS);
				spMinus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_MINUS);
			}

			TPCMUtils.TNettoIPodatek detPlus = pcmUtils
					.obliczNettoIPodatek(TWKtorejCenie.DET_PLUS);
			TPCMUtils.TNettoIPodatek detMinus = pcmUtils
					.obliczNettoIPodatek(TWKtorejCenie.DET_MINUS);
			TPCMUtils.TNettoIPodatek zakPlus;
			TPCMUtils.TNettoIPodatek zakMinus;

			// With FIFO, packaging turnover with Opcja1 = 0 uses the document price, and the rest
			// use exact MAG or MAG prices.
			if (cenyFifoExe) {
				if (pcmUtils.getTypDok() == TTypDokEnum.OBR_OPAK
						&& pcmUtils.getOpcja1().shortValue() == 0) {
					zakPlus = pcmUtils
							.obliczNettoIPodatek(TWKtorejCenie.PODST_PLUS);
					zakMinus = pcmUtils
							.obliczNettoIPodatek(TWKtorejCenie.PODST_MINUS);

				} else if (pcmUtils.isCenyMagDoklDlaCenyFifoExe()) {
					zakPlus = pcmUtils.obliczNettoIPodatekWCenieMagazDoklPlus();
					zakMinus = pcmUtils.obliczNettoIPodatekWCenieMagazDoklMinus();
				} else {
					zakPlus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_PLUS);
					zakMinus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
				}
			} else if ((!pracaZPartiami
					&& pcmUtils.getTypDok() == TTypDokEnum.PRZESUNIECIE_GRATISY && pcmUtils
					.getPoziomCen() == TPoziomCen.CENA_MAG)
					|| pcmUtils.getTypDok() == TTypDokEnum.OBR_OPAK) {
				zakPlus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_PLUS);
				zakMinus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_MINUS);
			} else {
				zakPlus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_PLUS);
				zakMinus = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_MINUS);
			}

			// The plus-minus differences replace the single values, so the common code below
			// treats turnover like any other row.
			det = new TPCMUtils.TNettoIPodatek(
					detPlus.getNetto().subtract(detMinus.getNetto()),
					detPlus.getPodatek().subtract(detMinus.getPodatek()), detPlus
							.getIlosc().subtract(detMinus.getIlosc()));
			sp = new TPCMUtils.TNettoIPodatek(
					spPlus.getNetto().subtract(spMinus.getNetto()), spPlus.getPodatek()
							.subtract(spMinus.getPodatek()), spPlus.getIlosc()
							.subtract(spMinus.getIlosc()));
			zak = new TPCMUtils.TNettoIPodatek(zakPlus.getNetto().subtract(
					zakMinus.getNetto()), zakPlus.getPodatek().subtract(
					zakMinus.getPodatek()), zakPlus.getIlosc().subtract(
					zakMinus.getIlosc()));

			plus = true;
			break;

		// Stocktaking rows are always added.
		case REMANENT:

			// BO values use PLUS variants; purchase is at the document price only without FIFO and
			// batches when the document is priced at CENA_MAG.
			if (pcmUtils.getTypDok() == TTypDokEnum.BO) {
				sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_PLUS);
				det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET_PLUS);

				if (cenyFifoExe || pracaZPartiami
						|| pcmUtils.getPoziomCen() != TPoziomCen.CENA_MAG)
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG_PLUS);
				else
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST_PLUS);

			} else {
				// A document priced at retail gives its own price for the sale values; otherwise
				// the retail price is used.
				if (pcmUtils.getPoziomCen() == TPoziomCen.CENA_DET) {
					sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
					det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
				} else {
					sp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);
					det = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);
				}

				// With FIFO, the document price is used for FIFO- or EW-priced rows with positive
				// quantity; the exact MAG price is used only when enabled and the type is not
				// REMANENT.
				if (cenyFifoExe) {
					if (!((pcmUtils.getPoziomCen() == TPoziomCen.CENA_FIFO || pcmUtils.getPoziomCen() == TPoziomCen.CENA_EW) 
							&& pcmUtils.getIloscEfektywna().compareTo(BigDecimal.ZERO) > 0)) {
						if (pcmUtils.isCenyMagDoklDlaCenyFifoExe() && pcmUtils.getTypDok() != TTypDokEnum.REMANENT)
							zak = pcmUtils.obliczNettoIPodatekWCenieMagazDokl();
						else
							zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
					} else
						zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);

				} else if (!pracaZPartiami
						&& pcmUtils.getPoziomCen() == TPoziomCen.CENA_MAG)
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
				else
					zak = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.MAG);
			}

			plus = true;
			break;

		// Price change only: quantity 0, value = PODST minus DET. If PODST gives net 120 and DET
		// 100, sale and retail rise by 20 and purchase stays unchanged.
		case PRZECENA:
			TPCMUtils.TNettoIPodatek spTmp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.PODST);
			TPCMUtils.TNettoIPodatek detTmp = pcmUtils.obliczNettoIPodatek(TWKtorejCenie.DET);
			sp = new TPCMUtils.TNettoIPodatek(spTmp.getNetto().subtract(
					detTmp.getNetto()), spTmp.getPodatek().subtract(detTmp.getPodatek()),
					BigDecimal.ZERO);
			det = new TPCMUtils.TNettoIPodatek(sp.getNetto(), sp.getPodatek(),
					BigDecimal.ZERO);
			zak = new TPCMUtils.TNettoIPodatek();
			plus = true;
			break;

		// Of the INFO rows only KOREKTA_FIFO counts; it lowers the purchase value by the entered
		// amount, with tax computed from the row's Stawka.
		case INFO:
			if (pcmUtils.getTypDok() != TTypDokEnum.KOREKTA_FIFO)
				return;

			sp = new TPCMUtils.TNettoIPodatek();
			det = new TPCMUtils.TNettoIPodatek();

			zak = new TPCMUtils.TNettoIPodatek(pcmUtils.getWartoscJakWpisano(),
					TPCMUtils.podatekZNetto(pcmUtils.getStawka().intValue(), pcmUtils.getWartoscJakWpisano()),
					BigDecimal.ZERO);
			plus = false;
			break;

		// Other position types leave the state unchanged.
		default:
			return;
		}
			

		// Backward mode undoes history, so a sale subtracted in the forward walk is added back,
		// and a delivery is removed.
		if (startFromCurrentDate)
		  plus = !plus; // plus na minus, minus na plus
		// Negates quantity, net and tax of all three results, keeping brutto consistent with net
		// plus tax.
		if (!plus)
		{
			sp.setIlosc(sp.getIlosc().negate());
			sp.setNetto(sp.getNetto().negate());
			sp.setPodatek(sp.getPodatek().negate());
			det.setIlosc(det.getIlosc().negate());
			det.setNetto(det.getNetto().negate());
			det.setPodatek(det.getPodatek().negate());
			zak.setIlosc(zak.getIlosc().negate());
			zak.setNetto(zak.getNetto().negate());
			zak.setPodatek(zak.getPodatek().negate());
		}

		boolean wasNull = false;
		THDStateItem item = null;

		// Product id of the row; it becomes the map key, so all positions of one product
		// accumulate into one entry.
		Integer towId = rsPozDok.getInt(DWSTAN_TOWID_COLUMN_NAME);

		if ((item = states.get(towId)) == null) {
			wasNull = true;
			item = new THDStateItem();
		}

		// Quantity and plain sale values come from the retail result, the after-discount values
		// from the sale result and purchase values from the purchase result.
		item.addIlosc(det.getIlosc());
		item.addSprzedazNetto(det.getNetto());
		item.addSprzedazBrutto(det.getBrutto());
		item.addSprzedazPoRabNetto(sp.getNetto());
		item.addSprzedazPoRabBrutto(sp.getBrutto());

		item.addZakupNetto(zak.getNetto());
		item.addZakupBrutto(zak.getBrutto());

		// Unlike the seed loaders, a new entry is kept even if its values are zero; saveState
		// skips it while it stays all zero.
		if (wasNull) {
			states.put(towId, item);
		}
	}
	
	/**
	 * Sale documents are valued at their own price in processPozDokForState; ZW_ODB, MW and
	 * ROZB_WYD count as sales only when Opcja1 is 0.
	 */
	boolean isThisSaleDoc(TTypDokEnum typDok, int opcja1)
	{
		boolean ret = false;
		
		switch (typDok) {
		case ZW_ODB:
		case MW:
		case ROZB_WYD:
			ret = (opcja1 == 0);
			break;
		case ZW_PAR:
		case ZWROT_WINIET:
		case WZ:
		case PARAGON:
		case SPRZEDAZ_DET:
		case FAKT_ODB:
		case FAKT_KOR_ODB:
		case KOPIA_FAKT_ODB:
		case FAKT_FORM:
		case FAKT_KOR_FORM:
		case KOPIA_FAKT_FORM:
		case SPRZEDAZ_WINIET:
			ret = true;
			break;
		case ZB_SP_DET:
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
			
		return ret;
	}

	/**
	 * Types that do not change stock; they are excluded when finding the first document and the
	 * oldest changed document. A fresh list is built on each call.
	 */
	private List<Short> getTypDokCantChangeState()
	{
		List<Short> typDoki = new LinkedList<Short>();
		
		typDoki.add(TTypDokEnum.ZAMROZENIE_REM.getValue());
		typDoki.add(TTypDokEnum.ZAMROZONA_PRZECENA.getValue());
		typDoki.add(TTypDokEnum.KOPIA_PARAGONU.getValue());
		typDoki.add(TTypDokEnum.REKLAMACJA.getValue());
		typDoki.add(TTypDokEnum.KWOTY_WAL.getValue());
		typDoki.add(TTypDokEnum.FAKT_DOST.getValue());
		typDoki.add(TTypDokEnum.FAKT_KOR_DOST.getValue());
		typDoki.add(TTypDokEnum.FAKT_ODB.getValue());
		typDoki.add(TTypDokEnum.FAKT_KOR_ODB.getValue());
		typDoki.add(TTypDokEnum.KOPIA_FAKT_ODB.getValue());
		typDoki.add(TTypDokEnum.FAKT_FORM.getValue());
		typDoki.add(TTypDokEnum.FAKT_KOR_FORM.getValue());
		typDoki.add(TTypDokEnum.FAKT_PRO_FORMA.getValue());
		typDoki.add(TTypDokEnum.ROZB_ZAL.getValue());
		typDoki.add(TTypDokEnum.ROZB_WPLAT.getValue());
		typDoki.add(TTypDokEnum.KOPIA_FAKT_FORM.getValue());
		typDoki.add(TTypDokEnum.FAKT_WEWN_DOST.getValue());
		typDoki.add(TTypDokEnum.NOTA_KSIEGOWA.getValue());
		typDoki.add(TTypDokEnum.KARTA_PRZEWOZU.getValue());
		typDoki.add(TTypDokEnum.ODBIOR_CZESCIOWY.getValue());
		typDoki.add(TTypDokEnum.ZASILENIE_KASY.getValue());

		typDoki.add(TTypDokEnum.ZAM_PROPOZ.getValue());
		typDoki.add(TTypDokEnum.POTW_ZAM_ODB.getValue());
		typDoki.add(TTypDokEnum.ZAMOWIENIE.getValue());
		typDoki.add(TTypDokEnum.PLATNOSC.getValue());
		typDoki.add(TTypDokEnum.UTARG.getValue());
		typDoki.add(TTypDokEnum.UTARG_DET.getValue());
		typDoki.add(TTypDokEnum.PLATNOSC_DET.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_POCZATEK.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_KONIEC.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_OBROT.getValue());
		typDoki.add(TTypDokEnum.ALUL_PAR_DF.getValue());
		typDoki.add(TTypDokEnum.STORNO_DF.getValue());
		typDoki.add(TTypDokEnum.CENTR_ZAMOWIENIE.getValue());
		typDoki.add(TTypDokEnum.CENTR_POM_ZAM.getValue());
		typDoki.add(TTypDokEnum.CENTR_MW.getValue());
		typDoki.add(TTypDokEnum.WSK_DOK_SKL.getValue());
		typDoki.add(TTypDokEnum.KOLEJKA_FIFO.getValue());
		typDoki.add(TTypDokEnum.STAN_ZMIANY_KASJERA.getValue());
		typDoki.add(TTypDokEnum.WYNIKI_NAPRAWY_STANOW.getValue());
		typDoki.add(TTypDokEnum.STANY_LICZNIKA.getValue());
		typDoki.add(TTypDokEnum.CENNIK_DOSTAWCY.getValue());
		typDoki.add(TTypDokEnum.CENTR_KONTRAKT_DOST.getValue());
		typDoki.add(TTypDokEnum.KONTRAKT_DOST.getValue());
		typDoki.add(TTypDokEnum.STAN_STACJI.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_ODBIORY.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WYPLATY.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WYPLATY_ZWROTY.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WYPLATY_BANK.getValue());
		typDoki.add(TTypDokEnum.SPRZEDAZ_DET_RACHUNKI.getValue());
		typDoki.add(TTypDokEnum.WZORZEC.getValue());
		typDoki.add(TTypDokEnum.TYP_DOK_NIEOBSLUGIWANY.getValue());
		typDoki.add(TTypDokEnum.KWOTY_WAL.getValue());
		typDoki.add(TTypDokEnum.BO_PUNKTOW.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_PUNKTOW.getValue());
		typDoki.add(TTypDokEnum.CENTR_PODZIAL_DOSTAWY.getValue());
		typDoki.add(TTypDokEnum.CENTR_POM_PODZIAL_DOSTAWY.getValue());
		typDoki.add(TTypDokEnum.CENTR_PLAN_PROD.getValue());
		typDoki.add(TTypDokEnum.CENTR_POM_PLAN_PROD.getValue());
		typDoki.add(TTypDokEnum.ZAMOWIENIE_KUCHENNE.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY_MOJE_RACH.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WYPLATY_CASHBACK.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY_BONCARD.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY_SVS.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY_PAYSAFE.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_WPLATY_GIFTCARD.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_RESERVED108.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_RESERVED109.getValue());
		typDoki.add(TTypDokEnum.ZMIANA_KASJERA_RESERVED110.getValue());
		typDoki.add(TTypDokEnum.CZAS_PRACY.getValue());
		typDoki.add(TTypDokEnum.CENNIK_PRODUCENTA.getValue());
		typDoki.add(TTypDokEnum.CENTR_ROZDZIAL_MW.getValue());
		typDoki.add(TTypDokEnum.KONTRAKT_WIELU_DOST.getValue());
		typDoki.add(TTypDokEnum.KALKULACJA.getValue());
		typDoki.add(TTypDokEnum.ZAMROZENIE_W_BAZIE.getValue());

		return typDoki;
	}
	
	/**
	 * Each temp-table getter replaces #stanTable with a name carrying the object id, keeping
	 * create, drop, edits and copy on the same table.
	 */
	protected String getDropTempTablesSQL() {
		return SQL_DROP_TEMP_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
	
	protected String getCreateTempTablesSQL() {
		return SQL_CREATE_INIT_STAN_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
	
	/**
	 * The single-day delete is used for every DWStan range delete.
	 */
	protected String getSqlDropDWStanForSklep() {
		return SQL_DWSTAN_DROP;
	}
	
	protected String getLastFactDateForSklepSQL() {
		return SQL_LAST_FACT_DATE;
	}
	
	protected String getFirstFactDateForSklepSQL() {
		return SQL_FIRST_FACT_DATE;
	}
	
	/**
	 * Each getter from here to getStateFromISTWSQL returns the SklepDok variant for isCentrala and
	 * the Dok/DWMagazynView variant otherwise.
	 */
	protected String getLastBODateSQL() {
		if (isCentrala)
			return SQL_Q_LAST_BO_DATE;
		else
			return SQL_Q_LAST_BO_DATE_PCM;
	}
	
	protected String getLastKolWDniuBOSQL() {
		if (isCentrala)
			return SQL_Q_LAST_BO_KOLEJNY_W_DNIU;
		else
			return SQL_Q_LAST_BO_KOLEJNY_W_DNIU_PCM;
	}
	
	protected String getOldestDocDateSQL() {
		if (isCentrala)
			return SQL_Q_MIN_CHANGED_DOC_DATE;
		else
			return SQL_Q_MIN_CHANGED_DOC_DATE_PCM;
	}
	
	protected String getFirstDocDateSQL() {
		if (isCentrala)
			return SQL_Q_FIRST_DOC_DATE;
		else
			return SQL_Q_FIRST_DOC_DATE_PCM;
	}

	protected String getStateFromISTWSQL() {
		if (isCentrala)
			return SQL_SKLEP_ISTW_STATE;
		else
			return SQL_SKLEP_ISTW_STATE_PCM;
	}
	
	protected String getStateFromDWStateForDaySQL() {
		return SQL_SKLEP_DSSTATE_STATE_FOR_DAY;
	}
	
	/**
	 * With FIFO the WHERE text PD.TypPoz <> 0 is rewritten to also admit KOREKTA_FIFO documents;
	 * this depends on that exact text being in the constant.
	 */
	protected String getDocForDaySQL() {
		
		String sql = "";
		
		if (isCentrala) {
			if (cenyFifoExe)
				sql = SQL_POZ_DOK_STATE_FOR_DAY.replace("PD.TypPoz <> 0", "(PD.TypPoz <> 0 or D.TypDok = "+
						TPCMUtils.TTypDokEnum.KOREKTA_FIFO.getValue()+")");
			else
				sql = SQL_POZ_DOK_STATE_FOR_DAY;
		}
		else
			if (cenyFifoExe)
				sql = SQL_POZ_DOK_STATE_FOR_DAY_PCM.replace("PD.TypPoz <> 0", "(PD.TypPoz <> 0 or D.TypDok = "+
						TPCMUtils.TTypDokEnum.KOREKTA_FIFO.getValue()+")");
			else
				sql = SQL_POZ_DOK_STATE_FOR_DAY_PCM;
		return sql;
	}
	
	/**
	 * Same rewrite as getDocForDaySQL, applied to the query for documents after a day.
	 */
	protected String getDocForFutureSQL() {
		
		String sql = "";
		
		if (isCentrala) {
			if (cenyFifoExe)
				sql = SQL_POZ_DOK_STATE_FOR_FUTURE.replace("PD.TypPoz <> 0", "(PD.TypPoz <> 0 or D.TypDok = "+
						TPCMUtils.TTypDokEnum.KOREKTA_FIFO.getValue()+")");
			else
				sql = SQL_POZ_DOK_STATE_FOR_FUTURE;
		}
		else
			if (cenyFifoExe)
				sql = SQL_POZ_DOK_STATE_FOR_FUTURE_PCM.replace("PD.TypPoz <> 0", "(PD.TypPoz <> 0 or D.TypDok = "+
						TPCMUtils.TTypDokEnum.KOREKTA_FIFO.getValue()+")");
			else
				sql = SQL_POZ_DOK_STATE_FOR_FUTURE_PCM;
		return sql;
	}
	
	protected String getInsertStanTmp() {
		return SQL_INSERT_STAN_TMP_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
	
	protected String getUpdateStanTmp() {
		return SQL_UPDATE_STAN_TMP_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
	
	protected String getDeleteStanTmp() {
		return SQL_DELETE_STAN_TMP_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
			
	protected String getLoadTmpStanIntoFact() {
		return SQL_LOAD_TMP_INTO_FACT_TABLE.replace("#stanTable", "#stanTable"+ItemToLoadData.getId());
	}
	
	/**
	 * General progress text logged once, before the seed and the walk.
	 */
	protected String getFactProgressMssg()
	{
		return String.format("Aktualizacja danych o stanach towarowych dla  %s  w trakcie...", ItemToLoadData.getNazwa());
	}
	
	/**
	 * Per-day progress text showing the object name and the day being processed.
	 */
	protected String getFactProgressMssgDate(java.util.Date date)
	{
		return String.format("Aktualizacja danych o stanach towarowych dla  %s - %s w trakcie...", 
				ItemToLoadData.getNazwa(), DateUtil.dateInDefaultFormat(date));
	}
	
	protected String getFactFinalMssg()
	{
		return String.format("Aktualizacja danych o stanach towarowych dla  %s zakończona", ItemToLoadData.getNazwa());
	}
	
	@Override
	protected void logProgress(String txt) throws Exception {
		// Overwrites the text and time of the current log entry and saves it, so progress replaces
		// the previous message in that one entry.
		currentLogEntry.setOpis(txt);
		currentLogEntry.setData(engine.getJPADatabase().getServerTime());
		engine.getJPADatabase().updateEntity(currentLogEntry);				
	}
	
	protected String getFactErrorMssg(String errMssg)
	{
		// Prefixes the raw error text with the object name.
		return String.format("Błąd podczas aktualizacji danych o stanach dla %s: ", ItemToLoadData
				.getNazwa())
				+ errMssg;
	}

	/*
	 * When true stany will be created from beginning, when false only from last data
	 */
	public boolean getFullImport() {
		return fullImport;
	}

	public void setFullImport(boolean fullImport) {
		this.fullImport = fullImport;
	}

	/**
	 * When true and no continuation day exists, the walk goes backward from current stock; during
	 * a rewind it restarts after the newest day still stored.
	 */
	public boolean getGenerateFromCurrentDate() {
		return generateFromCurrentDate;
	}

	public void setGenerateFromCurrentDate(boolean generateFromCurrentDate) {
		this.generateFromCurrentDate = generateFromCurrentDate;
	}
	
	
	
	public Date getCutoffDate() {
		return cutoffDate;
	}
	
	/**
	 * Days before this date are not written to DWStan, and handleOldData deletes them after the
	 * walk.
	 */
	public void setCutoffDate(Date cutoffDate) {
		this.cutoffDate = cutoffDate;
	}
	
}
