/*
 * MySQL/MariaDB variant of the receipt-count loader. It keeps the parent's start-date rules but
 * calls the procedure with call syntax, passes the date as YYYYMMDD and upserts the status row
 * with ON DUPLICATE KEY. Static fields are not polymorphic, so the redeclared constants take
 * effect only because loadData is repeated here.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

public class THDIloscParagLoader_MYSQL extends THDIloscParagLoader
{
	
	/**
	 * Inserts the LoaderId 3 row or, on a key clash, updates its OstatniImport and clears isDirty.
	 */
	protected static final String SQL_UPDATE_OSTATNI_IMPORT_DATE = " INSERT INTO DWLoaders(LoaderId, SklepId, OstatniImport, isDirty) values(3,0,GETDATE(),0) on duplicate key update OstatniImport = GETDATE() , isDirty = 0;";
	protected static final String SQL_LOAD_FACTS				= "call dwIloscParLaduj('?1')";
	



	public THDIloscParagLoader_MYSQL(TSystemJobThread job)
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

			Date newImportDate = (Date)jpaSession.getNativeQuerySingleResult(SQL_Q_OSTATNI_IMPORT_DATE);

			Date startDate;
			if (newImportDate != null)
				startDate = DateUtil.dateBefore(newImportDate, 5);
			else {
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
				// The procedure here takes a YYYYMMDD string instead of the JDBC date format used
				// in the parent.
				jpaSession.executeNativeQuery(SQL_LOAD_FACTS, 
						new Object[] { DateUtil.dateInYYYYMMDD(startDate) });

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
