/*
 * Base for the data warehouse loaders that a job runs. It holds the owning job, builds the list of
 * stores to process and keeps one progress log entry per loader. It also limits the worker-thread
 * count. Each log write commits in its own transaction, apart from the loader's data transaction.
 * createProgressLogEntry must precede logProgress, which updates the entry the former stored.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTaskLogDetail;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class THDLoader
{
	/**
	 * Parsed once when the class loads. A non-numeric setting makes class initialisation fail.
	 */
	public static final int MAX_THREAD_POOL = Integer.parseInt(TServletGlobals.getMaxThreadPool());
	
	
	
	/**
	 * Null until createProgressLogEntry runs, so logProgress before it throws
	 * NullPointerException.
	 */
	protected TTaskLogDetail currentLogEntry;
	
	protected TSystemJobThread job;
	
	public THDLoader(TSystemJobThread job)
	{
		this.job = job;
	}
	
	public abstract void loadData() throws Exception;
	
	/**
	 * Reads only the first line of WEB-INF/service_dwloder_ids under the root folder as
	 * comma-separated ids, e.g. "12, 7" gives [12, 7] as Longs. A missing file, a read error or an
	 * empty file gives null. A non-numeric id throws NumberFormatException.
	 */
	protected Collection<Object> getSerwisowaListaSklepIds()
	{
		String CONFIG_FILE_NAME = "WEB-INF/service_dwloder_ids";
		List<Object> magIds = new ArrayList<Object>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(TServletGlobals.getRootFolder() + CONFIG_FILE_NAME));
			String line = br.readLine();
			br.close();
			if (line == null)
				return null;
			String strMagIds[] = line.split(",");
			for (String id : strMagIds)
				magIds.add(Long.parseLong(id.trim()));
			
			return magIds;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A null or empty id list selects the active stores (aktywny = 1). Otherwise it selects the
	 * stores whose kontrId is in the list. Both results are sorted by nrSklepu.
	 */
	protected Collection<? extends IMagazyn> getListaSklepow()
	{
		Collection<Object> magIds = getSerwisowaListaSklepIds();
		
		if (TObjectUtil.nullOrEmpty(magIds))
			return job.getJpaDatabase().getEntityList(TSklep.class, 
					TJPQLFilterFactory.equal(TSklep.class, "aktywny", (short)1),
 				new TJPQLSorter()
 					.addPropertySorter(TSklep.class, "nrSklepu", true));
		else 
			return job.getJpaDatabase().getEntityList(TSklep.class, 
					TJPQLFilterFactory.in(TSklep.class, "kontrId", magIds),
				new TJPQLSorter()
					.addPropertySorter(TSklep.class, "nrSklepu", true));
	}
	
	protected void createProgressLogEntry(String txt) throws Exception
	{
		currentLogEntry = new TTaskLogDetail();
		currentLogEntry.setNazwa(job.getJobLog().getNazwa());
		currentLogEntry.setOpis(txt);
		currentLogEntry.setData(job.getJpaDatabase().getServerTime());
		currentLogEntry.setTaskLog(job.getJobLog());
		TJPASession.TTransactionInfo tinf = 
			job.getJpaDatabase().runInTransaction(
					new TJPASession.ITransactionCode() {
						@Override
						public void runCode(TJPASession se) throws Exception
						{
							se.insertEntity(currentLogEntry);
						}
			}, "");
		// Turns a failed log transaction into an exception, which stops the loader.
		if (!tinf.isSuccess())
			throw new Exception(tinf.getMessage());
	}

	protected void logProgress(String txt) throws Exception
	{
		currentLogEntry.setOpis(txt);
		currentLogEntry.setData(job.getJpaDatabase().getServerTime());

		TJPASession.TTransactionInfo tinf = 
			job.getJpaDatabase().runInTransaction(
					new TJPASession.ITransactionCode() {
						@Override
						public void runCode(TJPASession se) throws Exception
						{
							se.updateEntity(currentLogEntry);
						}
			}, "");
		if (!tinf.isSuccess())
			throw new Exception(tinf.getMessage());
	}
	
	/**
	 * Caps the hdWatki parameter at MAX_THREAD_POOL. With a pool of 8, a missing value or 10 gives
	 * 8, while 3 gives 3. Zero or negative values pass through unchanged.
	 */
	protected int getTheradCount()
	{
		Integer watki = TParamUtil.readValueAsInt(job.getJpaDatabase(), TParamUtil.TParamEnum.hdWatki);
		if (watki == null || watki >= MAX_THREAD_POOL)
			return MAX_THREAD_POOL;
		else
			return watki.intValue();
	}
	
	
	/**
	 * Returns every TDWMagazyn row, unfiltered, sorted by nazwa.
	 */
	protected Collection<? extends IMagazyn> getMainItemsForPCM()
	{
		return job.getJpaDatabase().getEntityList(TDWMagazyn.class, null,
 				new TJPQLSorter()
 					.addPropertySorter(TDWMagazyn.class, "nazwa", true));
	}
	
	
}
