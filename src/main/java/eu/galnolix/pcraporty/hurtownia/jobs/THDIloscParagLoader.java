/*
 * Recomputes the receipt-count facts in DWIloscParag from a start date, then records the run time
 * in the DWLoaders row for LoaderId 3. The procedure and the status update share one transaction,
 * so a failed load leaves OstatniImport unchanged. Nothing runs while DWData is empty, so the date
 * dimension must be filled first.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

public class THDIloscParagLoader extends THDLoader
{
	/**
	 * dataId holds a YYYYMMDD number and comes back as BigDecimal, which fromYYYYMMDD turns into a
	 * Date.
	 */
	protected static final String SQL_Q_LAST_FACT_DATE			= "SELECT MAX(dataId) from DWIloscParag";
	protected static final String SQL_Q_OSTATNI_IMPORT_DATE		= "select MAX(OstatniImport) from DWLoaders where LoaderId=3";
	/**
	 * Updates the existing row if there is one, otherwise inserts it with sklepId 0. Either way
	 * isDirty is cleared and the server's current time is stored.
	 */
	protected static final String SQL_UPDATE_OSTATNI_IMPORT_DATE = "IF EXISTS (select * from DWLoaders where LoaderId=3) update DWLoaders set OstatniImport = GETDATE(), isDirty = 0 where LoaderId=3 ELSE INSERT INTO DWLoaders(loaderId, sklepId, OstatniImport, isDirty)  values(3,0,GETDATE(),0)";
	protected static final String SQL_LOAD_FACTS				= "exec dbo.dwIloscParLaduj '?1'";
	
	protected static final String LOG_PROGRESS_MSSG		= "Wyliczanie ilości paragonów...";
	protected static final String LOG_FINAL_MSSG			= "Wyliczanie ilości paragonów... OK.";


	public THDIloscParagLoader(TSystemJobThread job)
	{
		super(job);
	}

	@Override
	public void loadData() throws Exception
	{
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		try{
			Date minDate = (Date)jpaSession.getNativeQuerySingleResult("SELECT min(Data) FROM DWData");
			if (minDate == null)
				return;

			// Start date: five days before the last recorded import. Without one, five days before
			// the newest fact day. With no facts, the earliest DWData date.
			Date newImportDate = (Date)jpaSession.getNativeQuerySingleResult(SQL_Q_OSTATNI_IMPORT_DATE);

			Date startDate;
			if (newImportDate != null)
				startDate = DateUtil.dateBefore(newImportDate, 5);
			else {
				// Reached only when no import has been recorded yet.
				BigDecimal lastRowDate = (BigDecimal)jpaSession.getNativeQuerySingleResult(SQL_Q_LAST_FACT_DATE);
				
				if (lastRowDate == null)
					startDate = minDate;
				else{
					Date last = DateUtil.fromYYYYMMDD(lastRowDate.longValue());
					startDate = DateUtil.dateBefore(last, 5);
				}
			}

			createProgressLogEntry(LOG_PROGRESS_MSSG);
			jpaSession.startTransaction();

			try{
				jpaSession.executeNativeQuery(SQL_LOAD_FACTS, 
						new Object[] { DateUtil.dateInJDBCFormat(startDate) });

				jpaSession.executeNativeQuery(SQL_UPDATE_OSTATNI_IMPORT_DATE);
				jpaSession.commit();
			}catch(Exception e){
				jpaSession.rollback();
				throw e;
			}
			
			logProgress(LOG_FINAL_MSSG);

		} finally {
			jpaSession.close();
		}
	}

}
