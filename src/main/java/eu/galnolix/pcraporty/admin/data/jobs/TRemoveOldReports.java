/*
 * Deletes stored reports older than the cutoff for every header class in the map, removing a
 * report's position rows before its header row. All deletions for all classes run inside a single
 * runInTransaction call. A failed transaction is rethrown as an exception carrying its message,
 * while a null or empty map ends with SUCCESS and touches nothing.
 */
package eu.galnolix.pcraporty.admin.data.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TAbstractReportPosition;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TRemoveOldReports extends TSystemJobThread {

	
	/**
	 * HashMap gdzie kluczem jest Raport nadrzędny, a wartością należąc jego Raport.  
	 */
	private Map<Class<? extends TAbstractReportHeader>, TAbstractReportPosition> reportsMap;
	
	
	/**
	 * The two-argument constructor below leaves reportsMap null, so a job built that way finishes
	 * with SUCCESS without deleting anything.
	 */
	public TRemoveOldReports(TJPADatabase db, TTask task, Map<Class<? extends TAbstractReportHeader>, TAbstractReportPosition> reportsMap) {
		this(db, task);
		this.reportsMap = reportsMap;
	}
	
	public TRemoveOldReports(TJPADatabase db, TTask task) {
		super(db, task);
	}



	@Override
	public JobStatus processJob() throws Exception {
		if( !TObjectUtil.nullOrEmpty(reportsMap) ) {// Sprawdzam, czy lista z raportami nie jest pusta. 
			TJPASession.TTransactionInfo tInfo = getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {

				@Override
				public void runCode(TJPASession session) throws Exception {
					for(Class<? extends TAbstractReportHeader> reportHeaderClass: reportsMap.keySet()) {
						// Headers are loaded with null for the last two arguments, and the age
						// check is done in Java on each loaded header rather than in the query.
						List<TAbstractReportHeader> reportHeaders = session.getEntityList(reportHeaderClass, null, null);
						if(!TObjectUtil.nullOrEmpty(reportHeaders)) {
							for(TAbstractReportHeader reportHeader: reportHeaders) {
								// The cutoff is recomputed for each header. With a cutoff one day
								// back, a header created 30 hours ago is deleted and one created
								// 20 hours ago is kept.
								if(reportHeader.getDataUtw().compareTo(DateUtil.dateBefore(new Date(), 1)) < 0) {
									// Jeśli dzień utworzenia < niż data sprzed jednego dnia to czyszczę pozycje i głowę raportów
									TAbstractReportPosition reportPosition = reportsMap.get(reportHeaderClass);
									// Positions go first so no position row is left pointing at a
									// deleted header; table and column names are concatenated from
									// the entities, and only the header id is bound as ?1.
									session.executeNativeQuery("DELETE FROM " + reportPosition.getDbTableName() + " WHERE  " + reportPosition.getHeaderIdName() + " = ?1", reportHeader.getId());
									session.executeNativeQuery("DELETE FROM " + reportHeader.getDbTableName() + " WHERE " + reportHeader.getDbColIdName() + " =?1", reportHeader.getId());
								}
							}
						}
					}
				}
				
			}, "");
			
			// Returning normally only on success lets the scheduler see a failed cleanup as a
			// thrown exception.
			if(tInfo.isSuccess())
				return JobStatus.SUCCESS;
			else
				throw new Exception(tInfo.getMessage());
		}
		return JobStatus.SUCCESS;
	}

}
