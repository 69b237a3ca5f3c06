/*
 * Loads stock-level data into the DWStan table for each selected store or warehouse in parallel.
 * loadData picks the list of locations according to whether the database is the head office. It
 * then asks prepareFullImport whether this run is a full load, which also truncates DWStan and
 * drops its two indexes. Next it runs one per-location loader per entry on a fixed thread pool,
 * and recreates the indexes once the pool has terminated. SQL text is reached only through
 * protected getters, and per-location loaders only through createOneThreadStateLoader, so a
 * dialect subclass can swap both and keep the control flow.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.DataLoadEnum;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class THDStanyLoader extends THDLoader {

	/**
	 * Empties DWStan and drops both secondary indexes before a full load; each step is guarded by
	 * an existence check, so the script also runs when the table or an index is absent.
	 */
	private static final String SQL_TRUNCATE_MAIN_TABLE = "IF OBJECT_ID('dbo.DWStan') IS NOT NULL TRUNCATE table [dbo].[DWStan] " + " IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_STAN_SKLEP_ID_IDX' AND OBJECT_ID('dbo.DWStan') = ind.object_id) " + "DROP INDEX [DW_STAN_SKLEP_ID_IDX] ON [dbo].[DWStan] " + " " + "IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_STAN_TOW_ID_IDX' AND OBJECT_ID('dbo.DWStan') = ind.object_id) " + "DROP INDEX [DW_STAN_TOW_ID_IDX] ON [dbo].[DWStan] ";
	private static final String SQL_DELETE_OLDER_FROM_MAIN_TABLE = "delete [dbo].[DWStan] where dataId < ?1";
	/**
	 * Recreates the two indexes dropped by the truncate script, placing them in the PCRaporty
	 * filegroup when that filegroup exists and in the default one otherwise; the NOT EXISTS guards
	 * make it a no-op when the indexes are still present.
	 */
	private static final String SQL_CREATE_INDEXES = "IF (SELECT 1 FROM sysfilegroups WHERE groupname='PCRaporty') IS NULL \r\n" + "  BEGIN \r\n" + "    IF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWStan') AND ind.name='DW_STAN_SKLEP_ID_IDX') \r\n" + "    CREATE NONCLUSTERED INDEX DW_STAN_SKLEP_ID_IDX \r\n" + "    ON dbo.DWStan ( SklepId ) \r\n" + "    IF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWStan') AND ind.name='DW_STAN_TOW_ID_IDX') \r\n" + "    CREATE NONCLUSTERED INDEX DW_STAN_TOW_ID_IDX \r\n" + "    ON dbo.DWStan ( TowId ) \r\n" + "  END \r\n" + "ELSE \r\n" + "  BEGIN \r\n" + "    IF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWStan') AND ind.name='DW_STAN_SKLEP_ID_IDX') \r\n" + "    CREATE NONCLUSTERED INDEX DW_STAN_SKLEP_ID_IDX \r\n" + "    ON dbo.DWStan ( SklepId ) ON [PCRaporty] \r\n" + "    IF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWStan') AND ind.name='DW_STAN_TOW_ID_IDX') \r\n" + "    CREATE NONCLUSTERED INDEX DW_STAN_TOW_ID_IDX \r\n" + "    ON dbo.DWStan ( TowId ) ON [PCRaporty] \r\n" + "END";

	/**
	 * Only the existence of a row matters: any dirty loader entry among the given locations makes
	 * the caller treat the run as a full import.
	 */
	private static final String SQL_Q_IS_DIRTY_LOADERS_STATUS = "select top 1 sklepId from DWLoaders where LoaderId = ?1 and sklepId in ( ?2 ) and isDirty <> 0";

	public THDStanyLoader(TSystemJobThread job) {
		super(job);
	}

	/**
	 * Decides full versus incremental load and, for a full load, clears the table before any
	 * worker is created; returns true exactly when the truncate ran.
	 */
	protected boolean prepareFullImport(Collection<? extends IMagazyn> sklepy) throws Exception {

		String parametr = TParamUtil.readValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyTrybLadowaniaDanych);

		// wysokich flag ładowania: PELNE lub ZAWSZE PEŁNE (ZAWSZE PEŁNE - dla ustawie w trybie inkrementalnym ale czasami załadowanie z czyśćiniem tabeli)
		boolean fullImport = parametr.equals(DataLoadEnum.PELNE.getValue().toString()) || parametr.equals(DataLoadEnum.ZAWSZE_PELNE.getValue().toString());
		// jeśli ustawienie to nie pełne , to sprawdzamy czy któryś nie jest ustawiony na full
		if (!fullImport && sklepy.size() > 0) {
			// Wybiera id jednego satatusu który ma tryb załadowania inkrementalm ale mark is dirty
			String sklepIdsy = "";
			// Builds a comma-separated id list, e.g. ids 3, 7 and 12 give "3, 7, 12", which is
			// passed as the second query parameter.
			for (IMagazyn sklep : sklepy) {
				if (!sklepIdsy.isEmpty())
					sklepIdsy += ", ";

				sklepIdsy += sklep.getId();

			}
			// A single dirty location forces a full import, and the truncate below then clears
			// data for every location, not only the dirty one.
			if (job.getJpaDatabase().getNativeQuerySingleResult(getSqlIsDirtyAllLoadersStatus(), THDOneThreadStanyNoweLoader.LOADER_ID_STANY, sklepIdsy) != null)
				fullImport = true;
		}

		if (fullImport) {
			// Truncation runs in its own transaction; an unsuccessful result is turned into an
			// exception, so no worker is started after a failed truncate.
			TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {

				@Override
				public void runCode(TJPASession se) throws Exception {
					se.executeNativeQuery(getSqlTruncateMainTable());
				}
			}, "");
			if (!inf.isSuccess()) {
				throw new Exception(inf.getMessage());
			}
			// jeśli pełne to zerruj parametr
			if (parametr.equals(DataLoadEnum.PELNE.getValue().toString())) {
				// Only the PELNE value is overwritten with "0" after the truncate; ZAWSZE_PELNE
				// stays set, so the full load repeats on every run.
				Map<TParamUtil.TParamEnum, String> param = new HashMap<>();
				param.put(TParamUtil.TParamEnum.hdStanyTrybLadowaniaDanych, "0");
				TParamUtil.updateParamsValue(job.getJpaDatabase(), param);
			}
		}
		return fullImport;
	}

	@Override
	public void loadData() throws Exception {
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		try {
			int months = TParamUtil.readValueAsInt(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyWiekDanych);
			// Cutoff date handed to every per-location loader, aligned to the first day of a month
			// and derived from the data-age parameter counted in months.
			Date dataPocz = DateUtil.firstDayOfMonth(DateUtil.dateBeforeMonths(new Date(), months));

			Collection<? extends IMagazyn> sklepy;

			// centrala ładuje sklepy, pozostałe bazy - magazyny
			if (job.getJpaDatabase().isCentrala())
				sklepy = getListaSklepow();
			else
				sklepy = getListaMagazynow();

			// Only the exact parameter value "1" enables generating from the current date; any
			// other value, such as "01" or " 1", leaves it off.
			boolean generateFromCurrDate = TParamUtil.readValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyStanPoczatkowy).compareTo("1") == 0;
			// Must run before the workers are created, because they receive its result and a full
			// import truncates the table they write into.
			boolean fullImport = prepareFullImport(sklepy);

			int max_thread_pool = getTheradCount();

			// The pool size from getTheradCount caps how many locations load at once; the
			// remaining tasks wait in the executor's queue.
			ExecutorService executor = Executors.newFixedThreadPool(max_thread_pool);
			try {
				for (IMagazyn sklep : sklepy) {
					THDOneThreadStanyNoweLoader otl = createOneThreadStateLoader(job, sklep);
					otl.setFullImport(fullImport);
					otl.setGenerateFromCurrentDate(generateFromCurrDate);
					otl.setCutoffDate(dataPocz);
					// The Thread object serves only as a Runnable: the executor calls its run() on
					// a pool thread and the Thread itself is never started.
					Thread t = new Thread(otl);
					executor.execute(t);
				}
			} finally {
				// Calling shutdown in finally stops new submissions even if building a loader
				// throws, while tasks already submitted still finish.
				executor.shutdown();
			}
			// Index creation must wait here until every submitted loader has finished, because the
			// workers insert into the table the indexes cover.
			while (!executor.isTerminated()) {
			}

			createProgressLogEntry("Zakładanie indeksów ...");
			// Runs after incremental loads too; the guarded script then finds the indexes present
			// and changes nothing.
			job.getJpaDatabase().executeNativeQuery(getSqlCreateIndexes());
			logProgress("Zakładanie indeksów - Zakończone");

		}
		finally {
			jpaSession.close();
		}
	}

	/**
	 * Factory hook through which a subclass supplies a dialect-specific per-location loader.
	 */
	protected THDOneThreadStanyNoweLoader createOneThreadStateLoader(TSystemJobThread job, IMagazyn ItemToLoadData) {
		return new THDOneThreadStanyNoweLoader(job, ItemToLoadData);
	}

	// zwraca liste sklepów do obsługa
	@Override
	protected Collection<? extends IMagazyn> getListaSklepow() {
		// When a non-empty service list of ids is set, it alone selects the stores, and the
		// skip-list, role and active filters below are not applied; every branch sorts by
		// nrSklepu.
		Collection<Object> magIds = getSerwisowaListaSklepIds();

		Collection<Object> pominSklepIds = null;
		pominSklepIds = (Collection<Object>) TParamUtil.readBinaryValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyPominSklepy);

		List<Object> rola = new ArrayList<Object>();
		// Role 3 is excluded in both branches that do not use the service list.
		rola.add(3);

		IJPQLFilter filtrRola = TJPQLFilterFactory.notIn(TSklep.class, "rola", rola);
		IJPQLFilter filtrAktywny = TJPQLFilterFactory.equal(TSklep.class, "aktywny", (short) 1);

		// With a skip list and no service list, returns active stores outside role 3 whose kontrId
		// is not in the skip list.
		if (!TObjectUtil.nullOrEmpty(pominSklepIds)) {
			IJPQLFilter filtrKontrahent = TJPQLFilterFactory.notIn(TSklep.class, "kontrId", pominSklepIds);
			if (TObjectUtil.nullOrEmpty(magIds))
				return job.getJpaDatabase().getEntityList(TSklep.class, TJPQLFilterFactory.and(filtrKontrahent, filtrRola, filtrAktywny), new TJPQLSorter().addPropertySorter(TSklep.class, "nrSklepu", true));
		}
		if (TObjectUtil.nullOrEmpty(magIds))
			return job.getJpaDatabase().getEntityList(TSklep.class, TJPQLFilterFactory.and(filtrRola, filtrAktywny), new TJPQLSorter().addPropertySorter(TSklep.class, "nrSklepu", true));

		return job.getJpaDatabase().getEntityList(TSklep.class, TJPQLFilterFactory.in(TSklep.class, "kontrId", magIds), new TJPQLSorter().addPropertySorter(TSklep.class, "nrSklepu", true));
	}

	/**
	 * Warehouse counterpart used outside the head office: same branch rules on TDWMagazyn keyed by
	 * magId, with no role filter; the skip list comes from the same hdStanyPominSklepy parameter.
	 */
	protected Collection<? extends IMagazyn> getListaMagazynow() {
		Collection<Object> magIds = getSerwisowaListaSklepIds();

		Collection<Object> pominMagazynIds = null;
		pominMagazynIds = (Collection<Object>) TParamUtil.readBinaryValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyPominSklepy);

		IJPQLFilter filtrAktywny = TJPQLFilterFactory.equal(TSklep.class, "aktywny", (short) 1);

		if (!TObjectUtil.nullOrEmpty(pominMagazynIds)) {
			IJPQLFilter filtrKontrahent = TJPQLFilterFactory.notIn(TDWMagazyn.class, "magId", pominMagazynIds);
			if (TObjectUtil.nullOrEmpty(magIds))
				return job.getJpaDatabase().getEntityList(TDWMagazyn.class, TJPQLFilterFactory.and(filtrKontrahent, filtrAktywny), new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
		}
		if (TObjectUtil.nullOrEmpty(magIds))
			return job.getJpaDatabase().getEntityList(TDWMagazyn.class, filtrAktywny, new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));

		return job.getJpaDatabase().getEntityList(TDWMagazyn.class, TJPQLFilterFactory.in(TDWMagazyn.class, "magId", magIds), new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
	}

	protected String getSqlTruncateMainTable() {
		return SQL_TRUNCATE_MAIN_TABLE;
	}

	protected String getSqlDeleteOlderFromMainTable() {
		return SQL_DELETE_OLDER_FROM_MAIN_TABLE;
	}

	protected String getSqlCreateIndexes() {
		return SQL_CREATE_INDEXES;
	}

	protected String getSqlIsDirtyAllLoadersStatus() {
		return SQL_Q_IS_DIRTY_LOADERS_STATUS;
	}
	/**
	 * Returns the skip list stored under hdStanyPominSklepy, the same value the list builders read
	 * directly.
	 */
	protected Collection<Object> getListaSklepIdsDoPominiecia(){
		return (Collection<Object>) TParamUtil.readBinaryValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdStanyPominSklepy);		
	}

}
