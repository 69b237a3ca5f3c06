package eu.galnolix.jobscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.servlet.TServletGlobals;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Zadanie Quartz wykonujace zadanie systemowe aplikacji (TTask) na bazie danych: tworzy dla
 * niego TSystemJobThread (createTaskJob) i czeka na jego zakonczenie.
 */
public abstract class SystemJob implements InterruptableJob {

    public static final String CONNECTION_NAME = "ConnectionName";
    public static final String TASK_ID = "taskId";

    private volatile TSystemJobThread thread;

    /** Typ obiektu (aplikacja) zadan wykonywanych przez ten job */
    protected abstract Short getAppType();

    /** Watek zadania danego typu; null, gdy typ nie jest obslugiwany */
    protected abstract TSystemJobThread createTaskJob(TJPADatabase db, TTask task);

    /** Watek czyszczenia starych raportow */
    protected abstract TSystemJobThread createRemoveOldReportsTask(TJPADatabase db, TTask task);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap data = context.getMergedJobDataMap();
        try {
            IDbConnectionsManager manager = (IDbConnectionsManager) context.getScheduler().getContext().get(JobScheduler.DB_MANAGER);
            if (manager == null) {
                manager = TServletGlobals.getConnectionsManager();
            }
            TJPADatabase db = manager.getDatabase(data.getString(CONNECTION_NAME));
            if (db == null) {
                return;
            }
            // zadanie czytane przy kazdym wykonaniu: zmiany (np. wylaczenie) dzialaja od razu
            TTask task = (TTask) db.getEntity(TTask.class, Long.valueOf(data.getLong(TASK_ID)));
            if (task == null || !TEntity.TBoolean.TAK.getValue().equals(task.getAktywny())
                    || !getAppType().equals(task.getTypObiektu())) {
                return;
            }
            thread = createTaskJob(db, task);
            if (thread != null) {
                thread.start();
                thread.join();
            }
        } catch (InterruptedException e) {
            interrupt();
        } catch (Exception e) {
            throw new JobExecutionException(e);
        } finally {
            thread = null;
        }
    }

    @Override
    public void interrupt() {
        TSystemJobThread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }
}
