/*
 * Refreshes the date dimension table DWData by running a stored procedure over the range from a
 * computed start date to the current time. loadData first reads the earliest document date, then
 * chooses the start date from the bounds already in DWData. It opens a progress log entry, runs
 * the procedure in its own transaction and marks the entry finished. The session is closed on
 * every path. MariaDB gets the call syntax and a different date format; other databases get exec.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.DateUtil;

import java.util.Date;

public class THDDimensionLoader extends THDLoader
{
	private final String SQL_Q_MIN_DOK_DATE		= "SELECT min(Data) FROM SklepDok where TypDok <> 89";
	private final String SQL_Q_MIN_DOK_DATE_PCM	= "SELECT min(Data) FROM Dok where TypDok <> 89";
	private final String SQL_Q_MAX_DIM_DATE			= "SELECT max(Data) FROM DWData";
	private final String SQL_Q_MIN_DIM_DATE			= "SELECT min(Data) FROM DWData";
        
	
	private final String SQL_LOAD_DIM_DATA = "exec dbo.dwDataAktualizuj '?1', '?2'";
        
        private final String SQL_LOAD_DIM_DATA_MYSQL = "call dwDataAktualizuj('?1', '?2')";
	
	private final String LOG_DIM_PROGRESS_MSSG = "Aktualizacja wymiarów...";
	private final String LOG_DIM_FINAL_MSSG	= "Aktualizacja wymiarów... OK.";

	public THDDimensionLoader(TSystemJobThread job)
	{
		super(job);
	}

	@Override
	public void loadData() throws Exception
	{
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		try{
			// No documents means there is nothing to cover, so the method returns before any log
			// entry is written.
			Date minDokDate = (Date)jpaSession.getNativeQuerySingleResult(getMinDokDateSQL(jpaSession.getDatabase().isCentrala()));
			if (minDokDate == null)
				return;

			Date minDimDate = (Date)jpaSession.getNativeQuerySingleResult(SQL_Q_MIN_DIM_DATE);
			Date startDate;

			// Empty DWData starts at the first day of the first document's year. Otherwise, DWData
			// starting after the first document backfills from that same day, and in other cases
			// the last two dimension days are rebuilt. A missing maximum falls back to the start
			// of the current year.
			if (minDimDate == null)
				startDate = DateUtil.firstDayOfYear(DateUtil.yearNumber(minDokDate));
			else {// przeladowujemy 2 ostatnie dni
				Date maxDimDate = (Date)jpaSession.getNativeQuerySingleResult(SQL_Q_MAX_DIM_DATE);
				if (maxDimDate == null)
					startDate = DateUtil.firstDayOfCurrentYear();
				else
					if (minDimDate.after(minDokDate))
						startDate = DateUtil.firstDayOfYear(DateUtil.yearNumber(minDokDate));
					else
						startDate = DateUtil.dateBefore(maxDimDate, 2);
			}

			createProgressLogEntry(LOG_DIM_PROGRESS_MSSG);

			// A failure rolls back and rethrows, so the log entry keeps the progress text instead
			// of the final one.
			jpaSession.startTransaction();

			try{
                            if(!job.getJpaDatabase().isMariaDB()){
				jpaSession.executeNativeQuery(SQL_LOAD_DIM_DATA, new Object[] {
						DateUtil.dateInJDBCFormat(startDate),
						DateUtil.dateInJDBCFormat(new Date())
					});
                            }
                            else {
				jpaSession.executeNativeQuery(SQL_LOAD_DIM_DATA_MYSQL, new Object[] {
						DateUtil.dateInDefaultFormat(startDate),
						DateUtil.dateInDefaultFormat(new Date())
					});
                            }


				jpaSession.commit();

				}catch(Exception e){
					jpaSession.rollback();
					throw e;
			}
			// Updates the entry created by createProgressLogEntry above, so that call must come
			// first.
			logProgress(LOG_DIM_FINAL_MSSG);

		} finally{
			jpaSession.close();
		}
	}
	
	/**
	 * A central database reads SklepDok, any other reads Dok. Both queries exclude TypDok 89.
	 */
	protected String getMinDokDateSQL(boolean isCentrala)
	{
		if (isCentrala)
			return SQL_Q_MIN_DOK_DATE;
		else
			return SQL_Q_MIN_DOK_DATE_PCM;
	}
}
