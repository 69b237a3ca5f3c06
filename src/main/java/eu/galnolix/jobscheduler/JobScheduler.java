package eu.galnolix.jobscheduler;

import eu.galnolix.pcmdb.upgrade.IUpgradeService;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.servlet.TPcminstParameters;
import eu.galnolix.servlet.TServletGlobals;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Harmonogram zadan (Quartz): zadania z pcminst.xml oraz zadania systemowe (TTask) i inne
 * zadania aplikacji kazdej bazy danych. Grupa zadan bazy to nazwa polaczenia.
 */
public abstract class JobScheduler {

    /** Klucz kontekstu harmonogramu z listą polaczen (czytany przez SystemJob) */
    public static final String DB_MANAGER = "dbmanager";
    /** Grupa zadan z pcminst.xml */
    public static final String PCMINST_GROUP = "pcminst";
    private static final String THREAD_COUNT = "10";

    protected IDbConnectionsManager dbmanager;
    private Scheduler scheduler;

    public JobScheduler(IDbConnectionsManager dbmanager) {
        this.dbmanager = dbmanager;
    }

    /** Inne zadania aplikacji dla bazy (np. harmonogramy raportow) */
    protected abstract void scheduleOtherJobsForConnection(String connectionName);

    /** Typy zadan systemowych (TTask.typ) wykonywanych dla bazy */
    protected abstract Collection<TEntity.IEnumType> systemScheduledTasks(String connectionName);

    /** Typ obiektu (TTask.typObiektu) zadan aplikacji */
    protected abstract Short getAppType();

    /** Nazwa instancji harmonogramu */
    protected abstract String getAppName();

    /** Job Quartz wykonujacy zadania systemowe */
    protected abstract Class<? extends Job> getSystemJobClass();

    /**
     * Harmonogram Quartz; instancje o tej samej nazwie (getAppName) sa wspoldzielone.
     */
    public synchronized Scheduler getScheduler() throws SchedulerException {
        if (scheduler == null) {
            Properties p = new Properties();
            p.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, getAppName());
            p.setProperty(StdSchedulerFactory.PROP_THREAD_POOL_CLASS, "org.quartz.simpl.SimpleThreadPool");
            p.setProperty("org.quartz.threadPool.threadCount", THREAD_COUNT);
            p.setProperty(StdSchedulerFactory.PROP_JOB_STORE_CLASS, "org.quartz.simpl.RAMJobStore");
            scheduler = new StdSchedulerFactory(p).getScheduler();
            scheduler.getContext().put(DB_MANAGER, dbmanager);
        }
        return scheduler;
    }

    /**
     * Zleca zadania z pcminst.xml i zadania kazdej bazy, po czym uruchamia harmonogram.
     */
    public void start() throws SchedulerException {
        schedulePcminstJobs();
        getScheduler().start();
        if (dbmanager != null) {
            for (TJPADatabase db : dbmanager.getDatabases()) {
                final String connectionName = db.getConnectionName();
                // the tasks of a database are read once its upgrade (started before) has made its tables
                new Thread(() -> {
                    try {
                        IUpgradeService upgrade = TServletGlobals.getDbUpgradeService();
                        if (upgrade != null)
                            upgrade.waitForUpgrade(connectionName);
                        scheduleJobsForConnection(connectionName);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }, "Schedule-" + connectionName).start();
            }
        }
    }

    /**
     * Zatrzymuje harmonogram bez czekania na wykonywane zadania (np. ladowanie hurtowni).
     */
    public void shutdown() {
        try {
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdown(false);
            }
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zleca (ponownie) zadania systemowe i inne zadania bazy danych.
     */
    protected void scheduleJobsForConnection(String connectionName) {
        try {
            scheduleSystemTasks(connectionName);
        } catch (Exception e) {
            log(connectionName + ": zadania systemowe nie zostały zlecone", e);
        }
        scheduleOtherJobsForConnection(connectionName);
    }

    /**
     * Dla kazdego typu zadania systemowego: brakujacy wpis TTask jest dodawany (nieaktywny, do
     * ustawienia przez administratora), a aktywne zadania z wyrazeniem cron sa zlecane.
     */
    @SuppressWarnings("unchecked")
    protected void scheduleSystemTasks(String connectionName) throws Exception {
        TJPADatabase db = dbmanager.getDatabase(connectionName);
        for (TEntity.IEnumType typ : systemScheduledTasks(connectionName)) {
            List<TTask> tasks = (List<TTask>) db.getEntityList(TTask.class,
                    TJPQLFilterFactory.and(TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP, typ.getValue()),
                            TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP_OBIEKTU, getAppType())), null);
            if (tasks == null || tasks.isEmpty()) {
                insertTask(db, typ);
                continue;
            }
            for (TTask task : tasks) {
                scheduleTask(task, connectionName);
            }
        }
    }

    private void insertTask(TJPADatabase db, TEntity.IEnumType typ) throws Exception {
        final TTask task = new TTask();
        task.setTyp(typ.getValue());
        task.setTypObiektu(getAppType());
        task.setNazwa(typ.toString());
        task.setAktywny(TEntity.TBoolean.NIE.getValue());
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                se.insertEntity(task);
            }
        }, "");
        if (!info.isSuccess()) {
            throw new Exception(info.getMessage());
        }
    }

    /**
     * Zleca zadanie systemowe (zastepujac wczesniejsze zlecenie); nieaktywne lub bez cron jest
     * tylko usuwane z harmonogramu.
     */
    public void scheduleTask(TTask task, String connectionName) throws SchedulerException {
        JobKey key = new JobKey("task_" + task.getTaskId(), connectionName);
        if (getScheduler().checkExists(key)) {
            getScheduler().deleteJob(key);
        }
        if (!TEntity.TBoolean.TAK.getValue().equals(task.getAktywny()) || task.getCronExpr() == null
                || task.getCronExpr().trim().isEmpty()) {
            return;
        }
        JobDetail job = JobBuilder.newJob(getSystemJobClass()).withIdentity(key)
                .usingJobData(SystemJob.CONNECTION_NAME, connectionName)
                .usingJobData(SystemJob.TASK_ID, task.getTaskId())
                .build();
        try {
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity("Trigger for " + key.getName(), connectionName)
                    .withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpr().trim())).build();
            getScheduler().scheduleJob(job, trigger);
            System.out.println(String.format("%s: %s (%s) scheduled", connectionName, key.getName(), task.getNazwa()));
        } catch (RuntimeException e) {
            // bledne wyrazenie cron
            log(connectionName + ": " + task.getNazwa() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Zadania z pcminst.xml (klasa Job, cron, parametry jako dane zadania).
     */
    @SuppressWarnings("unchecked")
    protected void schedulePcminstJobs() {
        TPcminstParameters.TParameterList list = TServletGlobals.getParameterList();
        if (list == null) {
            return;
        }
        for (TPcminstParameters.TJobDefinition def : list.getJobs()) {
            try {
                Class<?> c = Class.forName(def.getClassName());
                JobDetail job = JobBuilder.newJob((Class<? extends Job>) c.asSubclass(Job.class))
                        .withIdentity(def.getName(), PCMINST_GROUP)
                        .usingJobData(new JobDataMap(def.getParams()))
                        .build();
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity("Trigger for " + def.getName(), PCMINST_GROUP)
                        .withSchedule(CronScheduleBuilder.cronSchedule(def.getCron())).build();
                if (getScheduler().checkExists(job.getKey())) {
                    getScheduler().deleteJob(job.getKey());
                }
                getScheduler().scheduleJob(job, trigger);
            } catch (Exception e) {
                log("pcminst.xml: zadanie " + def.getName() + " (" + def.getClassName() + ") nie zostało zlecone: " + e, e);
            }
        }
    }

    private static void log(String message, Exception e) {
        System.err.println(message);
        TServletGlobals.putOnLogIfLoggingMode(e);
    }
}
