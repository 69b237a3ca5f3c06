/*
 * MySQL-dialect variant of the stock loader. It keeps the parent's flow: choose locations, decide
 * on a full import, run per-location loaders on a thread pool, then index. It swaps in MySQL-style
 * SQL, a MySQL per-location loader and two separate index statements. Because the truncate script
 * holds several statements, prepareFullImport runs it piece by piece instead of as one batch.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcutils.DataLoadEnum;
import eu.galnolix.pcutils.DateUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class THDStanyLoader_MYSQL extends THDStanyLoader {

	private static final String SQL_CREATE_INDEX1_MYSQL = "CREATE INDEX IF NOT EXISTS DW_STAN_SKLEP_ID_IDX  \r\n"
			+ "\t\t\t    ON DWStan ( SklepId )";

	private static final String SQL_CREATE_INDEX2_MYSQL = "CREATE INDEX  IF NOT EXISTS DW_STAN_TOW_ID_IDX  \r\n"
			+ "\t\t\t    ON DWStan ( TowId ) ";

	/**
	 * LIMIT 1 plays the role of TOP 1: only whether a row exists is used.
	 */
	private static final String SQL_Q_IS_DIRTY_LOADERS_STATUS_MYSQL = "select sklepId from DWLoaders where LoaderId = ?1 and sklepId in ( ?2 ) and isDirty <> 0 LIMIT 1";

	/**
	 * Uses the delete-from form instead of the parent's delete without FROM.
	 */
	private static final String SQL_DELETE_OLDER_FROM_MAIN_TABLE = "delete from DWStan where dataId < ?1";

	/**
	 * Three statements separated by ';', split and run one by one in prepareFullImport; the drops
	 * use IF EXISTS, so a missing index does not stop the truncate.
	 */
	private static final String SQL_TRUNCATE_MAIN_TABLE = "TRUNCATE table DWStan; \t\t\r\n"
			+ "DROP INDEX IF EXISTS DW_STAN_SKLEP_ID_IDX ON DWStan;  \r\n"
			+ "DROP INDEX IF EXISTS DW_STAN_TOW_ID_IDX ON DWStan;";
		
	public THDStanyLoader_MYSQL(TSystemJobThread job) {
		super(job);

	}

	/**
	 * Same sequence as the parent, repeated here so that index creation can run as two separate
	 * statements.
	 */
	@Override
	public void loadData() throws Exception {
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		try {
			int months = TParamUtil.readValueAsInt(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyWiekDanych);
			Date dataPocz = DateUtil.firstDayOfMonth(DateUtil.dateBeforeMonths(new Date(), months));
			Collection<? extends IMagazyn> sklepy;

			if (job.getJpaDatabase().isCentrala())
				sklepy = getListaSklepow();
			else
				sklepy = getListaMagazynow();

			boolean generateFromCurrDate = TParamUtil
					.readValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyStanPoczatkowy).compareTo("1") == 0;
			boolean fullImport = prepareFullImport(sklepy);
			int max_thread_pool = getTheradCount();
			ExecutorService executor = Executors.newFixedThreadPool(max_thread_pool);
			try {
				for (IMagazyn sklep : sklepy) {
					THDOneThreadStanyNoweLoader otl = createOneThreadStateLoader(job, sklep);
					otl.setFullImport(fullImport);
					otl.setGenerateFromCurrentDate(generateFromCurrDate);
					otl.setCutoffDate(dataPocz);
					Thread t = new Thread(otl);
					executor.execute(t);
				}
			} finally {
				executor.shutdown();
			}
			// Waits for every worker before indexing, as in the parent.
			while (!executor.isTerminated()) {
			}

			createProgressLogEntry("Zakładanie indeksów ...");
			// Indexes are created one per statement; IF NOT EXISTS makes both calls harmless when
			// the indexes are already there, as after an incremental run.
			job.getJpaDatabase().executeNativeQuery(getSqlCreateIndex1());
			job.getJpaDatabase().executeNativeQuery(getSqlCreateIndex2());
			logProgress("Zakładanie indeksów - Zakończone");
		}
		finally {
			jpaSession.close();
		}
	}

	@Override
	protected THDOneThreadStanyNoweLoader createOneThreadStateLoader(TSystemJobThread job, IMagazyn ItemToLoadData) {
		// Each location gets the MySQL per-location loader.
		return new THDOneThreadStanyNoweLoader_MySQL(job, ItemToLoadData);
	}

	@Override
	protected boolean prepareFullImport(Collection<? extends IMagazyn> sklepy) throws Exception {
		String parametr = TParamUtil.readValue(job.getJpaDatabase(),
				TParamUtil.TParamEnum.hdStanyTrybLadowaniaDanych);
		// wysokich flag ładowania: PELNE lub ZAWSZE PEŁNE (ZAWSZE PEŁNE - dla ustawie
		// w trybie inkrementalnym ale czasami załadowanie z czyśćiniem tabeli)
		boolean fullImport = parametr.equals(DataLoadEnum.PELNE.getValue().toString())
				|| parametr.equals(DataLoadEnum.ZAWSZE_PELNE.getValue().toString());
		// jeśli ustawienie to nie pełne , to sprawdzamy czy któryś nie jest ustawiony
		// na full
		if (!fullImport && sklepy.size() > 0) {
			// Wybiera id jednego satatusu który ma tryb załadowania inkrementalm ale mark
			// is dirty

			String sklepIdsy = "";

			for (IMagazyn sklep : sklepy) {
				if (!sklepIdsy.isEmpty())
					sklepIdsy += ", ";

				sklepIdsy += sklep.getId();
			}
			if (job.getJpaDatabase().getNativeQuerySingleResult(getSqlIsDirtyAllLoadersStatus(), THDOneThreadStanyNoweLoader.LOADER_ID_STANY, sklepIdsy) != null)
				fullImport = true;
		}
		if (fullImport) {
			TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {

				@Override
				public void runCode(TJPASession se) throws Exception {
					// polecenia wykonywane pojedynczo, rozdzielone średnikiem
					String[] sqlStatements = null;
					
					// split(";") drops the trailing empty piece, so the script yields exactly
					// three statements: the TRUNCATE and the two DROP INDEX lines, each keeping
					// its leading whitespace. An exception from one of them ends the callback
					// before the rest run.
					sqlStatements = getSqlTruncateMainTable().split(";");
					
					for (String sql : sqlStatements) {
						se.executeNativeQuery(sql);
					}
				}
			}, "");
			if (!inf.isSuccess()) {
				throw new Exception(inf.getMessage());
			}
			// jeśli pełne to zerruj parametr
			if (parametr.equals(DataLoadEnum.PELNE.getValue().toString())) {
				// As in the parent, only PELNE is reset to "0"; ZAWSZE_PELNE keeps forcing full
				// loads.
				Map<TParamUtil.TParamEnum, String> param = new HashMap<>();
				param.put(TParamUtil.TParamEnum.hdStanyTrybLadowaniaDanych, "0");
				TParamUtil.updateParamsValue(job.getJpaDatabase(), param);
			}
		}
		return fullImport;
	}

	@Override
	protected String getSqlDeleteOlderFromMainTable() {
		return SQL_DELETE_OLDER_FROM_MAIN_TABLE;
	}

	@Override
	protected String getSqlIsDirtyAllLoadersStatus() {
		return SQL_Q_IS_DIRTY_LOADERS_STATUS_MYSQL;
	}

	protected String getSqlCreateIndex1() {
		return SQL_CREATE_INDEX1_MYSQL;
	}

	protected String getSqlCreateIndex2() {
		return SQL_CREATE_INDEX2_MYSQL;
	}

	@Override
	protected String getSqlTruncateMainTable() {
		return SQL_TRUNCATE_MAIN_TABLE;
	}

}
