/*
 * Runs the MySQL variant of the load of sales and purchase facts into DWSprzedazZakup. The public
 * loadData() first reads the load-mode parameter. On a full load it drops the aggregate tables,
 * truncates the fact and link-change tables and drops their indexes. Otherwise it deletes facts
 * older than the cutoff date day by day and resets the product and contractor link statuses. It
 * then runs one sales loader per shop or warehouse on a fixed thread pool, waits for all of them,
 * repeats this with purchase loaders, and finally recreates the fact table indexes.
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
 * Ładowanie danych zakupu i sprzedaży
 *
 */
public class THDSprzedazZakupLoader_MYSQL extends THDSprzedazZakupLoader {

    /**
     * The job is kept by the superclass, and its JPA database is what every query in this class
     * runs against.
     */
    public THDSprzedazZakupLoader_MYSQL(TSystemJobThread job) {
        super(job);
    }
    /**
     * Run after SQL_TRUNCATE_TABLES and split on ";", so no statement may contain ";". The indexes
     * are dropped so a full load inserts without index upkeep; loadData() recreates them
     * afterwards, all but DWSPZK_SKLEPID_ID_STATUS_IDX, which no script here creates.
     */
    protected static final String SQL_TRUNCATE_MAIN_TABLE = "TRUNCATE TABLE DWSprzedazZakup; \r\n"
            + " TRUNCATE TABLE DWZmianaPowTowar; \r\n"
            + " TRUNCATE TABLE DWZmianaPowKontr; \r\n"
            + " DROP INDEX IF EXISTS DWSPZK_SKLEPID_ID_STATUS_IDX ON DWSprzedazZakup;  \r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_DATA_ID_IDX ON DWSprzedazZakup;  \r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_KONTR_ID_IDX ON DWSprzedazZakup;    \r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_SKLEP_ID_IDX ON DWSprzedazZakup;  \r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_TOW_ID_IDX ON DWSprzedazZakup;  \r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_TYP_DOK_ID_IDX ON DWSprzedazZakup;\r\n"
            + " DROP INDEX IF EXISTS DW_SPRZ_ZAK_AS_ID_IDX ON DWSprzedazZakup ";
    
    /**
     * Runs before the main-table script and is split on ";" together with it, so each piece must
     * hold exactly one statement; IF EXISTS lets a full load proceed when some of these tables are
     * absent.
     */
    protected static final String SQL_TRUNCATE_TABLES = "DROP table IF EXISTS DWSprzedaz  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazAsort  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazKontr  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazSklep  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazTowar  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazSklepAsort  ;\r\n"
            + "DROP table IF EXISTS DWSprzedazSklepKontr ; \r\n"
            + "DROP table IF EXISTS DWSprzedazSklepTowar;  \r\n"
            + "DROP table IF EXISTS DWZakup  ;\r\n"
            + "DROP table IF EXISTS DWZakupAsort  ;\r\n"
            + "DROP table IF EXISTS DWZakupKontr  ;\r\n"
            + "DROP table IF EXISTS DWZakupSklep  ;\r\n"
            + "DROP table IF EXISTS DWZakupTowar  ;\r\n"
            + "DROP table IF EXISTS DWZakupSklepAsort  ;\r\n"
            + "DROP table IF EXISTS DWZakupSklepKontr ; \r\n"
            + "DROP table IF EXISTS DWZakupSklepTowar; ";
    
    /**
     * ?1 is bound to a day key built with DateUtil.dateInYYYYMMDD, so each execution removes the
     * facts of a single day.
     */
    protected static final String SQL_DELETE_DATA_BEFORE_CUTOFF_DATE = "Delete FROM DWSprzedazZakup where dataid = ?1 ";
    
    /**
     * Overridable hook that loadData(boolean, Date) calls once per shop or warehouse, so a
     * subclass can supply its own per-item sales loader.
     */
    @Override
    protected THDOneThreadSprzedazZakupLoader createOneThreadSprzedazLoader(IMagazyn m) {
        return new THDOneThreadSprzedazLoader_MYSQL(job, m);
    }

    /**
     * Same hook as above for the purchase phase, which is called only after every sales loader has
     * finished.
     */
    @Override
    protected THDOneThreadSprzedazZakupLoader createOneThreadZakupLoader(IMagazyn m) {
        return new THDOneThreadZakupLoader_MYSQL(job, m);
    }

    @Override
    protected Collection<? extends IMagazyn> getListaMagazynow() {
        // When the service shop-id list is null or empty, every TDWMagazyn is returned; otherwise
        // only those whose magId is in the list. Both branches sort on magId, so items are
        // processed in a stable order.
        Collection<Object> magIds = getSerwisowaListaSklepIds();
        if (TObjectUtil.nullOrEmpty(magIds)) {
            return job.getJpaDatabase().getEntityList(TDWMagazyn.class,
                    null,
                    new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
        } else {
            return job.getJpaDatabase().getEntityList(TDWMagazyn.class,
                    TJPQLFilterFactory.in(TDWMagazyn.class, "magId", magIds),
                    new TJPQLSorter().addPropertySorter(TDWMagazyn.class, "magId", true));
        }
    }

    @Override
    protected void loadData(boolean fullImport, Date cutOffDate) throws Exception {

        Collection<? extends IMagazyn> items;
        // A central database iterates shops and any other database iterates warehouses; the same
        // collection is walked twice, once for sales and once for purchases.
        if (job.getJpaDatabase().isCentrala()) {
            items = getListaSklepow();
        } else {
            items = getListaMagazynow();
        }
        //Load Sprzedaz
        int maxthr = getTheradCount();
        ExecutorService SprzedazExecutor = Executors.newFixedThreadPool(maxthr);
        try {
            for (IMagazyn item : items) {
                // Submissions are spaced one second apart, so queuing N items takes at least N
                // seconds.
                Thread.sleep(1000);
                THDOneThreadSprzedazZakupLoader otl = createOneThreadSprzedazLoader(item);
                otl.setFullImport(fullImport);
                otl.setCutOffDate(cutOffDate);
                // The pool uses the Thread only as a Runnable and calls its run() on a pool
                // thread, which in turn runs the loader.
                Thread t = new Thread(otl);
                SprzedazExecutor.execute(t);
            }
        } finally {
            // shutdown in finally stops further submissions even if the sleep is interrupted,
            // while already queued loaders still run to completion.
            SprzedazExecutor.shutdown();
        }
        // Spins until every sales loader has finished, so purchase loading never overlaps sales
        // loading.
        while (!SprzedazExecutor.isTerminated()) {
        }

        // Load Zakup
        ExecutorService ZakupExecutor = Executors.newFixedThreadPool(maxthr);
        try {
            for (IMagazyn item : items) {
                Thread.sleep(1000);
                THDOneThreadSprzedazZakupLoader otl = createOneThreadZakupLoader(item);
                otl.setFullImport(fullImport);
                otl.setCutOffDate(cutOffDate);
                Thread t = new Thread(otl);
                ZakupExecutor.execute(t);
            }
        } finally {
            ZakupExecutor.shutdown();
        }
        // Returns only after every purchase loader has finished, so index creation in loadData()
        // starts on a fully loaded table.
        while (!ZakupExecutor.isTerminated()) {
        }
    }

    @Override
    protected Date getCutOffDate() {
        try {
            // hdSprzedZakWiekDanych gives the data age in months; with 12, the cutoff is the first
            // day of the month twelve months before today.
            int months = TParamUtil.readValueAsInt(job.getJpaDatabase(),
                    TParamUtil.TParamEnum.hdSprzedZakWiekDanych);

            return DateUtil.firstDayOfMonth(DateUtil.dateBeforeMonths(new Date(), months));
        } catch (Exception e) {
            // Any failure reading the parameter yields null, which makes handleOldData skip
            // deletion; the null is still passed on to the loaders.
            return null;
        }
    }

    @Override
    protected boolean prepareFullImport() throws Exception {
        String parametr = TParamUtil.readValue(job.getJpaDatabase(),
                TParamUtil.TParamEnum.hdSprzedZakTrybLadowaniaDanych);
        // Both PELNE and ZAWSZE_PELNE select a full import, and any other value selects an
        // incremental one.
        boolean fullImport = parametr.equals(DataLoadEnum.PELNE.getValue().toString())
                || parametr.equals(DataLoadEnum.ZAWSZE_PELNE.getValue().toString());
        if (fullImport) {
            TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
                @Override
                public void runCode(TJPASession se) throws Exception {
                    String[] sqls = null;
                    // Aggregate tables are dropped first and the main tables are truncated
                    // afterwards, all inside one runInTransaction call; a failure is rethrown with
                    // the transaction's message.
                    sqls = (SQL_TRUNCATE_TABLES + SQL_TRUNCATE_MAIN_TABLE).split(";");
                    for (String sql : sqls) {
                        se.executeNativeQuery(sql);
                    }
                }
            }, "");
            if (!inf.isSuccess()) {
                throw new Exception(inf.getMessage());
            }
            // Czyszczenie parametru sposobu ładowania danych
            if (parametr.equals(DataLoadEnum.PELNE.getValue().toString())) {
                inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
                    @Override
                    public void runCode(TJPASession se) throws Exception {
                        Map<TParamUtil.TParamEnum, String> param = new HashMap<TParamUtil.TParamEnum, String>();
                        param.put(TParamUtil.TParamEnum.hdSprzedZakTrybLadowaniaDanych, "0");
                        TParamUtil.updateParamsValue(se, param);
                    }
                }, "");
                if (!inf.isSuccess()) {
                    throw new Exception(inf.getMessage());
                }
            }
        }
        return fullImport;
    }
    protected static final String SQL_FIRST_FACT_DATE = " SELECT D.Data from DWSprzedazZakup S, DWData D WHERE D.DataId = S.DataId order by S.dataId asc LIMIT 1";

    @Override
    protected Date getLastFactRekord() {
        // Returns the date of the first fact when rows are ordered by ascending DataId (LIMIT 1),
        // which handleOldData uses as the day where deletion starts.
        return (Date) job.getJpaDatabase().getNativeQuerySingleResult(SQL_FIRST_FACT_DATE);

    }
    @Override
    protected void handleOldData(final Date cutOffDate) throws Exception {
        // Without a cutoff or without any fact there is nothing to delete.
        if (cutOffDate == null) {
            return;
        }
        Date lastFactDate = getLastFactRekord();
        if (lastFactDate == null) {
            return;
        }
        // Deletion runs only when the first fact predates the cutoff.
        if (lastFactDate.before(cutOffDate)) {
            createProgressLogEntry("Usuwanie danych o zakupie i sprzedaży sprzed " + DateUtil.dateInDefaultFormat(cutOffDate));
            // Usunięcie rekordów faktów przed datą cufOffDate, dzień po dniu
            // Liczę ile dni do usunięcia
            int daysToProcess = DateUtil.daysDifference(lastFactDate, cutOffDate);
            Date dateToProc = lastFactDate;
            // Starting at the first fact date and advancing one day per pass, the loop runs
            // daysDifference times: with a difference of 3, three days are deleted and the cutoff
            // day itself is kept.
            for (int i = 0; i < daysToProcess; i++) {
                // dtToDel is read by the anonymous transaction code, so it must be set before each
                // runInTransaction call.
                dtToDel = DateUtil.dateInYYYYMMDD(dateToProc);
                logProgress("Usuwanie danych o zakupie i sprzedaży sprzed " + DateUtil.dateInDefaultFormat(cutOffDate)
                        + " - usuwam dane z dnia: " + DateUtil.dateInDefaultFormat(dateToProc));
                TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
                    @Override
                    public void runCode(TJPASession se) throws Exception {
                        
                        se.executeNativeQuery(SQL_DELETE_DATA_BEFORE_CUTOFF_DATE,
                                "" + dtToDel);
                    }
                }, "");
                // A failed day stops the loop; days deleted earlier stay deleted because each day
                // runs in its own transaction.
                if (!inf.isSuccess()) {
                    throw new Exception(inf.getMessage());
                }
                // The date advances only after a successful delete, so the loop never skips a
                // failed day.
                dateToProc = DateUtil.dateAfter(dateToProc, 1);

            }
            logProgress("Usuwanie danych o zakupie i sprzedaży sprzed " + DateUtil.dateInDefaultFormat(cutOffDate) + " ok.");
        }

    }
    /**
     * Sets Status and StatusDW to the START_PRCESSING value on every product link-change row,
     * touching only rows where either column differs.
     */
    protected static final String SQL_RESET_TOW_LINK_STATUS = " Update DWZmianaPowTowar set Status = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + ", StatusDW = " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + "\r\n"
            + " where Status <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + " or StatusDW <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + "\r\n";

    /**
     * Same reset as above for the contractor link-change table.
     */
    protected static final String SQL_RESET_KONTR_LINK_STATUS = " Update DWZmianaPowKontr set Status = "
            + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + ", StatusDW = " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + "\r\n"
            + " where Status <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue()
            + " or StatusDW <> " + THDOneThreadSprzedazZakupLoader.TStatusTowKontrLink.START_PRCESSING.getValue() + "\r\n";

    @Override
    protected void handleTowKontrLinkChange() throws Exception {
        // Both resets run inside one runInTransaction call, and a failure is rethrown with its
        // message.
        TJPASession.TTransactionInfo inf = job.getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                se.executeNativeQuery(SQL_RESET_TOW_LINK_STATUS);
                se.executeNativeQuery(SQL_RESET_KONTR_LINK_STATUS);
            }
        }, "");
        if (!inf.isSuccess()) {
            throw new Exception(inf.getMessage());
        }
    }

    @Override
    public void loadData() throws Exception {

        // Ustalam tryb ładowania i usuwam rekordy przed sczytaniem danych
        boolean fullImport = prepareFullImport();
        // Jezeli nie pelne przeladowanie danych obslugac dane sprzed daty odciecia
        Date cutOffDate = getCutOffDate();
        // Old-data removal and the link-status reset apply only to incremental loads; a full load
        // has already emptied these tables in prepareFullImport.
        if (!fullImport) {
            handleOldData(cutOffDate);
            handleTowKontrLinkChange();
        }

        loadData(fullImport, cutOffDate);

        createProgressLogEntry("Zakładanie indeksów ...");
        String[] sqls = null;

        // Indexes are created one statement at a time, directly and after both load phases; IF NOT
        // EXISTS keeps this harmless on incremental runs, where the indexes were never dropped.
        sqls = getSqlCreateIndexes().split(";");
        for (String sql : sqls) {
            job.getJpaDatabase().executeNativeQuery(sql);
        }
        logProgress("Zakładanie indeksów - Zakończone");
    }
    
    
    /**
     * Split on ";" like the drop scripts, so no statement may contain ";" and the last statement
     * needs no trailing one.
     */
    protected static final String SQL_CREATE_INDEXES = "\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_DATA_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( DataId ) ;\r\n"
            + "		\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_KONTR_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( KontrId ) 	;\r\n"
            + "	\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_SKLEP_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( SklepId )	 ;\r\n"
            + "	\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_TOW_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( TowId ) 	;\r\n"
            + "	\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_TYP_DOK_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( TypDokId ) ;	\r\n"
            + "	\r\n"
            + "		CREATE  INDEX IF NOT EXISTS DW_SPRZ_ZAK_AS_ID_IDX \r\n"
            + "		ON DWSprzedazZakup ( AsId ) \r\n"
            + "	";
   /**
    * Overridable, so a subclass can supply its own index script; loadData() reads the script only
    * through this method.
    */
   @Override
    protected String getSqlCreateIndexes() {
        return SQL_CREATE_INDEXES;
    }

}
