/*
 * Runnable base for per-store loading work on a worker thread. Each instance owns a JDBCEngine on
 * the job's database and reads its DWLoaders status row when constructed. Subclasses do the work
 * in loadDataForOneThread and can update the status row afterwards. Status rows are keyed by
 * loaderId and the item's id.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcmdb.model.TTaskLogDetail;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public abstract class THDOneThreadLoader implements Runnable
{
	/**
	 * ?1 is the loaderId and ?2 is the item's id.
	 */
	private static final String SQL_Q_LOADER_STATUS		 = "select OstatniImport, isDirty from DWLoaders where LoaderId=?1 and sklepId = ?2";
        
        
        
        
	protected static final String SQL_U_LOADER_SATUS		 = "IF EXISTS (select * from DWLoaders where LoaderId=?1 and sklepId = ?2) update DWLoaders set OstatniImport = GETDATE() , isDirty = 0 where LoaderId=?1 and sklepId = ?2 ELSE INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) values(?1,?2,GETDATE(),0)";
	/**
	 * On an existing row, only isDirty is set to 1 and OstatniImport stays as it was.
	 */
	protected static final String SQL_U_LOADER_SET_IS_DIRTY_SATUS		 = "IF EXISTS (select * from DWLoaders where LoaderId=?1 and sklepId = ?2) update DWLoaders set isDirty = 1 where LoaderId=?1 and sklepId = ?2 ELSE INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) values(?1,?2,GETDATE(),1)";
	
	protected JDBCEngine engine;
	protected TTaskLogDetail currentLogEntry;
	protected TSystemJobThread job;
	protected IMagazyn ItemToLoadData;
	protected String errorMsg	= "";
	protected int loaderId;
	protected LoaderStatus status;

	public THDOneThreadLoader(TSystemJobThread job, IMagazyn ItemToLoadData, int loaderId)
	{
		this.job = job;
		engine = new JDBCEngine(job.getJpaDatabase());
		this.ItemToLoadData = ItemToLoadData;
		this.loaderId = loaderId;
		// Read once here, so status reflects the row at construction, not at run time.
		status = getLoaderStatus();
	}

	@Override
	public void run()
	{	
		// Exceptions are only printed and never leave the thread. The engine is closed whether or
		// not the load succeeds.
		try{
			loadDataForOneThread();
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			engine.close();
		}
	}


	protected abstract void loadDataForOneThread() throws Exception;
	
	/**
	 * Writes through the engine's database directly, unlike THDLoader, which wraps each log write
	 * in runInTransaction.
	 */
	protected void createProgressLogEntry(String txt) throws Exception
	{
		currentLogEntry = new TTaskLogDetail();
		currentLogEntry.setNazwa(job.getJobLog().getNazwa());
		currentLogEntry.setOpis(txt);
		currentLogEntry.setData(engine.getJPADatabase().getServerTime());
		currentLogEntry.setTaskLog(job.getJobLog());
		engine.getJPADatabase().insertEntity(currentLogEntry);
	}

	
	protected void logProgress(String txt) throws Exception
	{
		currentLogEntry.setOpis(txt);
		currentLogEntry.setData(engine.getJPADatabase().getServerTime());
		engine.getJPADatabase().updateEntity(currentLogEntry);
	}
	
	/**
	 * Returns the default status, with no import date and not dirty, when there is no row or fewer
	 * than two columns. Column 0 is read as a Timestamp and column 1 as an Integer, and dirty is
	 * true only for the value 1.
	 */
	protected LoaderStatus getLoaderStatus()
	{
		LoaderStatus status = new LoaderStatus();
		List<?> result = engine.getJPADatabase().getNativeQueryResultList(
				SQL_Q_LOADER_STATUS, 
				new Object[] { loaderId, ItemToLoadData.getId() });
		if (result == null)
			return status;
	
		if (result.size() == 0)
			return status;
		
		Object[] rec = (Object[])result.get(0);
		if (rec.length < 2)
			return status;
		
		if (rec[0] != null)
			status.setOstatniImport(new Date(((Timestamp)rec[0]).getTime()));
		
		if (rec[1] != null)
			status.setDirty(((Integer)rec[1]).intValue() == 1);

		return status;
	}

	
	protected void updateLoaderStatus()
	{
		engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SATUS, new Object[] { loaderId, ItemToLoadData.getId() });
	}
	
	protected void updateLoaderSetIsDirtyStatus()
	{
		engine.getJPADatabase().executeNativeQuery(SQL_U_LOADER_SET_IS_DIRTY_SATUS, new Object[] { loaderId, ItemToLoadData.getId() });
	}

	/**
	 * Holds the last import time and dirty flag read from DWLoaders, defaulting to null and false.
	 */
	protected class LoaderStatus
	{
		private Date ostatniImport = null;
		private boolean dirty = false;
		
		public Date getOstatniImport()
		{
			return ostatniImport;
		}
		public void setOstatniImport(Date ostatniImport)
		{
			this.ostatniImport = ostatniImport;
		}
		public boolean isDirty()
		{
			return dirty;
		}
		public void setDirty(boolean dirty)
		{
			this.dirty = dirty;
		}
	}	
}
