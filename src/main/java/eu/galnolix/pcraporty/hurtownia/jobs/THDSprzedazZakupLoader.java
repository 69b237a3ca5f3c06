/*
 * Rebuilds or incrementally refreshes the sales-and-purchase fact table DWSprzedazZakup by running
 * one loader per shop or warehouse on a thread pool. The no-argument loadData drives the run.
 * prepareFullImport reads the load-mode parameter; for a full load it drops the aggregate tables
 * and empties the fact and link-change tables. For an incremental load, handleOldData instead
 * deletes facts older than the cut-off one day at a time, and handleTowKontrLinkChange resets link
 * statuses. All per-item sales loaders finish before the purchase loaders start, and the
 * fact-table indexes are created last.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.IMagazyn;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcutils.DataLoadEnum;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uses job, the progress logging methods, getListaSklepow, getSerwisowaListaSklepIds and
 * getTheradCount from its base classes; subclasses can swap the per-item loaders and the index
 * script through the protected factory and getter methods.
 */
public class THDSprzedazZakupLoader extends THDLoader {
	
    /**
     * Empties the fact table and both link-change tables, then drops each of seven fact-table
     * indexes that exists. The existence checks let it run on a database where some indexes were
     * never created. It runs inside the full-import transaction, after SQL_TRUNCATE_TABLES.
     */
    protected static final String SQL_TRUNCATE_MAIN_TABLE =
            "TRUNCATE TABLE DWSprzedazZakup \r\n"
            +" TRUNCATE TABLE DWZmianaPowTowar \r\n"
            +" TRUNCATE TABLE DWZmianaPowKontr \r\n"
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DWSPZK_SKLEPID_ID_STATUS_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DWSPZK_SKLEPID_ID_STATUS_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_DATA_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DW_SPRZ_ZAK_DATA_ID_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_KONTR_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DW_SPRZ_ZAK_KONTR_ID_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_SKLEP_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DW_SPRZ_ZAK_SKLEP_ID_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_TOW_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DW_SPRZ_ZAK_TOW_ID_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_TYP_DOK_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
        	+" DROP INDEX [DW_SPRZ_ZAK_TYP_DOK_ID_IDX] ON [dbo].[DWSprzedazZakup] "
            +" IF  EXISTS(SELECT 1 FROM sys.indexes ind WHERE ind.name='DW_SPRZ_ZAK_AS_ID_IDX' AND OBJECT_ID('dbo.DWSprzedazZakup') = ind.object_id)"
            +" DROP INDEX [DW_SPRZ_ZAK_AS_ID_IDX] ON [dbo].[DWSprzedazZakup] ";
        	
            /**
             * Creates six nonclustered single-column indexes on the fact table, each only if
             * missing, so it is harmless after an incremental load. When a PCRaporty filegroup
             * exists the indexes are placed in it; otherwise they go to the default filegroup.
             */
            protected static final String SQL_CREATE_INDEXES ="IF (SELECT 1 FROM sysfilegroups WHERE groupname='PCRaporty') IS NULL " 
            		+"\r\n  BEGIN " 
            		+"\r\n  \tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_DATA_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_DATA_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( DataId ) " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_KONTR_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_KONTR_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( KontrId ) " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_SKLEP_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_SKLEP_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( SklepId )\t " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_TOW_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_TOW_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( TowId ) " 
            		
            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_TYP_DOK_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_TYP_DOK_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( TypDokId ) " 

                    +"\r\n   IF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_AS_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_AS_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( AsId ) " 

            		+"\r\n  END " 
            		+"\r\nELSE " 
            		+"\r\n  BEGIN " 
            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_DATA_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_DATA_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( DataId ) ON [PCRaporty] " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_KONTR_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_KONTR_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( KontrId ) ON [PCRaporty] " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_SKLEP_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_SKLEP_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( SklepId ) ON [PCRaporty] " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_TOW_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_TOW_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( TowId ) ON [PCRaporty] " 
            		
            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_TYP_DOK_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_TYP_DOK_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( TypDokId ) ON [PCRaporty] " 

            		+"\r\n\tIF NOT EXISTS (SELECT 1 FROM sys.indexes ind WHERE ind.object_id  = OBJECT_ID('dbo.DWSprzedazZakup') AND ind.name='DW_SPRZ_ZAK_AS_ID_IDX') " 
            		+"\r\n\tCREATE NONCLUSTERED INDEX DW_SPRZ_ZAK_AS_ID_IDX " 
            		+"\r\n\tON dbo.DWSprzedazZakup ( AsId ) ON [PCRaporty] " 

            		+"\r\nEND";
            		
    /**
     * Drops, rather than truncates, each of the sixteen aggregate tables that exists (eight
     * DWSprzedaz* and eight DWZakup*), so a full import starts without them.
     */
    protected static final String SQL_TRUNCATE_TABLES =
    		"IF OBJECT_ID('dbo.DWSprzedaz') IS NOT NULL DROP table DWSprzedaz \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazAsort') IS NOT NULL DROP table DWSprzedazAsort \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazKontr') IS NOT NULL DROP table  DWSprzedazKontr \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazSklep') IS NOT NULL DROP table  DWSprzedazSklep \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazTowar') IS NOT NULL DROP table  DWSprzedazTowar \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazSklepAsort') IS NOT NULL DROP table DWSprzedazSklepAsort \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazSklepKontr') IS NOT NULL DROP table DWSprzedazSklepKontr \r"
    		+"\r IF OBJECT_ID('dbo.DWSprzedazSklepTowar') IS NOT NULL DROP table DWSprzedazSklepTowar \r"
    		+"\r IF OBJECT_ID('dbo.DWZakup') IS NOT NULL DROP  table DWZakup \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupAsort') IS NOT NULL  DROP table DWZakupAsort \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupKontr') IS NOT NULL DROP table DWZakupKontr \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupSklep') IS NOT NULL DROP table DWZakupSklep \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupTowar') IS NOT NULL DROP table DWZakupTowar \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupSklepAsort') IS NOT NULL DROP table DWZakupSklepAsort \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupSklepKontr') IS NOT NULL DROP table DWZakupSklepKontr \r"
    		+"\r IF OBJECT_ID('dbo.DWZakupSklepTowar') IS NOT NULL DROP table DWZakupSklepTowar \r"
    		+"\r";
    /**
     * Deletes one day's facts; handleOldData binds ?1 to that day as yyyyMMdd text.
     */
    protected static final String SQL_DELETE_DATA_BEFORE_CUTOFF_DATE ="Delete DWSprzedazZakup where dataid = ?1 ";
    /**
     * Finds the date of the oldest fact by taking the lowest DataId and looking it up in DWData;
     * handleOldData starts deleting from this day.
     */
    protected static final String SQL_FIRST_FACT_DATE=" SELECT top 1 D.Data from [dbo].[DWSprzedazZakup] S, [dbo].[DWData] D WHERE D.DataId = S.DataId order by S.dataId asc";

    /**
     * Sets Status and StatusDW to START_PRCESSING on every product link-change row not already at
     * that value in both columns. The enum value is concatenated into the SQL once, when the class
     * is initialised.
     */
    protected static final String SQL_RESET_TOW_LINK_STATUS=
    		" Update DWZmianaPowTowar set Status = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + ", StatusDW = " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + "\r\n where Status <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + " or StatusDW <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
    		+ "\r\n";
    
    /**
     * Same reset as SQL_RESET_TOW_LINK_STATUS, applied to the contractor link-change table.
     */
    protected static final String SQL_RESET_KONTR_LINK_STATUS=
    		" Update DWZmianaPowKontr set Status = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + ", StatusDW = " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + "\r\n where Status <> "+ THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            +" or StatusDW <> "+THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
    		+ "\r\n";

    /**
     * Day being deleted, as a yyyyMMdd number. It is kept in a field because the anonymous
     * transaction code in handleOldData reads it, and a loop variable that changes cannot be
     * captured.
     */
    protected Long dtToDel;
    
    /**
     * job supplies the JPA database and is passed on to every per-item loader.
     */
    public THDSprzedazZakupLoader(TSystemJobThread job) {
        super(job);
    }

    /**
     * Factory hook for the sales phase of loadData; subclasses override it to supply a different
     * per-item loader.
     */
    protected THDOneThreadSprzedazZakupLoader createOneThreadSprzedazLoader(IMagazyn m) {
        return new THDOneThreadSprzedazLoader(this.job,m);
    }

    /**
     * Purchase-phase counterpart of createOneThreadSprzedazLoader.
     */
    protected THDOneThreadSprzedazZakupLoader createOneThreadZakupLoader(IMagazyn m) {
        return new THDOneThreadZakupLoader(this.job,m);
    }

    /**
     * Used outside the central database to pick the warehouses to load, ordered by magId.
     */
    protected Collection<? extends IMagazyn> getListaMagazynow(){
        Collection<Object> magIds = getSerwisowaListaSklepIds();
        // With no service list configured, every warehouse flagged aktywny = 1 is loaded;
        // otherwise exactly the listed magIds are loaded, active or not.
        if(TObjectUtil.nullOrEmpty(magIds)){
            return job.getJpaDatabase().getEntityList(TDWMagazyn.class,TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywny", (short) 1),
                    new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
        }else{
            return job.getJpaDatabase().getEntityList(TDWMagazyn.class,TJPQLFilterFactory.in(TDWMagazyn.class, "magId", magIds),
                    new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
        }
    }

    /**
     * Runs two phases over the same items: first a sales loader per item, then, once every sales
     * loader has finished, a purchase loader per item. At most getTheradCount loaders run at once
     * in each phase. An empty item list leaves both pools with nothing to do.
     */
    protected void loadData(boolean fullImport, java.util.Date cutOffDate) throws Exception{

        Collection<? extends IMagazyn> items;

        // A central database loads per shop; any other database loads per warehouse.
        if (job.getJpaDatabase().isCentrala()){
            items=getListaSklepow();
        }else{
            items=getListaMagazynow();
        }

        int maxthr=getTheradCount();

        //tworzymy puli watkow
        ExecutorService SprzedazExecutor = Executors.newFixedThreadPool(maxthr);
        try {
            for(IMagazyn item: items){

                // Submissions are spaced one second apart, so submitting N items takes at least N
                // seconds even when pool threads are free.
                Thread.sleep(1000);

                THDOneThreadSprzedazZakupLoader otl = createOneThreadSprzedazLoader(item);
                otl.setFullImport(fullImport);
                otl.setCutOffDate(cutOffDate);
                
                // The Thread only wraps the loader as a Runnable and is never started itself; a
                // pool thread calls its run method, which runs otl.
                Thread t = new Thread(otl);
                SprzedazExecutor.execute(t);
            }
        } finally {
            // Shutting down in finally lets already submitted loaders finish even if the loop
            // throws. In that case the exception leaves the method without the polling wait that
            // follows.
            SprzedazExecutor.shutdown();
        }
        while (!SprzedazExecutor.isTerminated()); //zeby oczekiwac az zakoncza sie wszytskie watki

        //tworzymy puli watkow
        ExecutorService ZakupExecutor = Executors.newFixedThreadPool(maxthr);
        // The purchase phase starts only after the sales pool has terminated, so sales and
        // purchase loaders never run at the same time.
        try {
            for(IMagazyn item: items){

                Thread.sleep(1000);

                THDOneThreadSprzedazZakupLoader otl = createOneThreadZakupLoader(item);
                otl.setFullImport(fullImport);
                otl.setCutOffDate(cutOffDate);
                
                Thread t = new Thread(otl);
                ZakupExecutor.execute(t);
            }
        } finally {
            // Same shutdown-then-poll pattern as the sales phase: this method returns only after
            // all purchase loaders are done.
            ZakupExecutor.shutdown();
        }
        while (!ZakupExecutor.isTerminated()); //zeby oczekiwac az zakoncza sie wszytskie watki
    }

    /**
     * The cut-off is the first day of the month lying hdSprzedZakWiekDanych months before today;
     * with 12 it is the first of the month a year back. Any failure reading or computing it yields
     * null. handleOldData then skips pruning, and the null is passed on to the loaders as is.
     */
    protected Date getCutOffDate(){
     try{
         	int months=TParamUtil.readValueAsInt(job.getJpaDatabase(), TParamUtil.TParamEnum.hdSprzedZakWiekDanych);
            return DateUtil.firstDayOfMonth(DateUtil.dateBeforeMonths(new Date(), months));
    	 }catch(Exception e){
    		 return null;
    	 }
    }
    
    /**
     *
     * @throws Exception
     * @return 
     * true if the data is to be removed and loaded in full,
     * else false
     */
    protected boolean prepareFullImport() throws Exception {

        // A full import is chosen when the mode parameter equals the value of PELNE or of
        // ZAWSZE_PELNE.
        String parametr = TParamUtil.readValue(job.getJpaDatabase(), TParamUtil.TParamEnum.hdSprzedZakTrybLadowaniaDanych);                                 

        boolean fullImport=(parametr.equals(DataLoadEnum.PELNE.getValue().toString())||parametr.equals(DataLoadEnum.ZAWSZE_PELNE.getValue().toString()));
                
        if (fullImport){
        	// Dropping the aggregate tables and emptying the fact table run in one transaction. A
        	// failure throws, which aborts the whole job before any loader starts.
        	TJPASession.TTransactionInfo inf= job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode(){

        		@Override
        		public void runCode(TJPASession se) throws Exception {
        			se.executeNativeQuery(SQL_TRUNCATE_TABLES, new Object[]{});
        			se.executeNativeQuery(SQL_TRUNCATE_MAIN_TABLE, new Object[]{});        			
        		}
        	}, "");
        	if (!inf.isSuccess()){
        		throw new Exception(inf.getMessage());
        	} else
            if (parametr.equals(DataLoadEnum.PELNE.getValue().toString())){
                // Only PELNE is consumed: the parameter is overwritten with "0" after the wipe has
                // succeeded, so a failed wipe leaves PELNE in place for the next run. ZAWSZE_PELNE
                // is never overwritten, which keeps every run full.
                inf= job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode(){

                    @Override
                    public void runCode(TJPASession se) throws Exception {
                        Map<TParamUtil.TParamEnum, String> param=new HashMap<TParamUtil.TParamEnum, String> ();
                        param.put(TParamUtil.TParamEnum.hdSprzedZakTrybLadowaniaDanych, "0");
                        TParamUtil.updateParamsValue(se, param);                    
                    }
                }, "");
                if (!inf.isSuccess()){
                    throw new Exception(inf.getMessage());
                }                

            }        	
        }
        return fullImport;
    }

    /**
     * Despite the name, this returns the oldest fact date; handleOldData treats null as an empty
     * fact table.
     */
    protected Date getLastFactRekord() {
        return (Date) job.getJpaDatabase().getNativeQuerySingleResult(SQL_FIRST_FACT_DATE, new Object[]{});
    }

    /**
     * Deletes facts day by day, starting from the oldest day, with one transaction per day so each
     * delete stays small. If a day fails, the exception stops the job, but days already deleted
     * stay deleted. The next run resumes from the new oldest date because it is queried afresh.
     */
    protected void handleOldData(Date cutOffDate) throws Exception {
	if (cutOffDate==null) return;
        final Date lastFactDate = getLastFactRekord();
	if (lastFactDate==null) return;
    	if (lastFactDate.before(cutOffDate)){

    		createProgressLogEntry("Usuwanie danych o zakupie i sprzedaży sprzed "+DateUtil.dateInDefaultFormat(cutOffDate));

			// Example: if daysDifference returns 3 for an oldest day three days before the
			// cut-off, the loop deletes that day and the two after it and never touches the
			// cut-off day itself.
			int daysToProcess = DateUtil.daysDifference(lastFactDate, cutOffDate);            
                        Date dateToProc=lastFactDate;
                        for (int i=0;i<daysToProcess;i++){
                            // Set before the transaction runs, since the transaction code reads
                            // this field rather than a captured value.
                            dtToDel = DateUtil.dateInYYYYMMDD(dateToProc);
                            logProgress("Usuwanie danych o zakupie i sprzedaży sprzed "+DateUtil.dateInDefaultFormat(cutOffDate)+" - usuwam dane z dnia: "
                                    +DateUtil.dateInDefaultFormat(dateToProc));
                            TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {

                                @Override
                                public void runCode(TJPASession se) throws Exception {
                                    // Matches rows whose DataId equals the day's yyyyMMdd number,
                                    // passed as text.
                                    se.executeNativeQuery(SQL_DELETE_DATA_BEFORE_CUTOFF_DATE, new Object[]{""+dtToDel});

                                }
                            }, "");
                            if (!inf.isSuccess()) {
                                throw new Exception(inf.getMessage());
                            }
                            // Advances one calendar day per iteration, so days without facts still
                            // cost one empty delete transaction.
                            dateToProc=DateUtil.dateAfter(dateToProc, 1);
                        }
    		logProgress("Usuwanie danych o zakupie i sprzedaży sprzed "+DateUtil.dateInDefaultFormat(cutOffDate)+" ok.");
    	}
    }    
    
    /**
     * Both reset statements run in one transaction, so the product and contractor tables are reset
     * together or not at all.
     */
    protected void handleTowKontrLinkChange() throws Exception {
    	TJPASession.TTransactionInfo inf =job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
                @Override
                public void runCode(TJPASession se) throws Exception {
                    se.executeNativeQuery(SQL_RESET_TOW_LINK_STATUS, new Object[]{});
                    se.executeNativeQuery(SQL_RESET_KONTR_LINK_STATUS, new Object[]{});                    
    		}
        }, "");
        if (!inf.isSuccess()){
            throw new Exception(inf.getMessage());
        } 
    }
    
    /**
     * Order matters: prepareFullImport may wipe the tables first. Pruning and the link-status
     * reset are needed only on an incremental run, because a full import has already emptied the
     * fact and link-change tables. Indexes are created after loading, so after a full import the
     * rows are inserted without them.
     */
    @Override
    public void loadData() throws Exception {
        boolean fullImport=prepareFullImport();
        Date cutOffDate = getCutOffDate();
        if (!fullImport) {
        	handleOldData(cutOffDate);
        	handleTowKontrLinkChange();
        }
        loadData(fullImport, cutOffDate);
    	createProgressLogEntry("Zakładanie indeksów ...");
        // Runs outside runInTransaction, so a failure here is thrown directly. The IF NOT EXISTS
        // guards make it a no-op when the indexes survived an incremental run.
        job.getJpaDatabase().executeNativeQuery(getSqlCreateIndexes(), new Object[]{});	
        logProgress("Zakładanie indeksów - Zakończone");
    }

    /**
     * Hook letting subclasses supply their own index script in place of SQL_CREATE_INDEXES.
     */
    protected String getSqlCreateIndexes(){
    	return SQL_CREATE_INDEXES;
    }
}
