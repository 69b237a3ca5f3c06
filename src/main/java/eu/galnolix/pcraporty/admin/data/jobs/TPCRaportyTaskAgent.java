package eu.galnolix.pcraporty.admin.data.jobs;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.servlet.ApplicationId;
import eu.galnolix.servlet.TServletGlobals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * "PCRaporty Async Service" z pliku pcminst.xml (co minute): uzgadnia harmonogram z tabela zadan
 * systemowych (TTask) kazdej bazy. Okno zadania zapisuje tylko wiersz zadania, wiec zadanie
 * wlaczone, wylaczone lub z nowym wyrazeniem cron jest tu zlecane ponownie, bez restartu
 * aplikacji. Przy pierwszym wykonaniu zlecane jest kazde zadanie, takze zapisane po starcie.
 */
@DisallowConcurrentExecution
public class TPCRaportyTaskAgent implements Job {

    /** Ostatnio widziany stan (aktywny i cron) zadania; klucz: nazwa polaczenia i id zadania */
    private static final Map<String, String> taskStates = new ConcurrentHashMap<>();

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobScheduler scheduler = TServletGlobals.getScheduler();
        IDbConnectionsManager manager = TServletGlobals.getConnectionsManager();
        if (!(scheduler instanceof TPCRaportyJobScheduler) || manager == null) {
            return;
        }
        for (TJPADatabase db : manager.getDatabases()) {
            try {
                synchronizeTasks((TPCRaportyJobScheduler) scheduler, db);
            } catch (Exception e) {
                System.err.println(db.getConnectionName() + ": " + e.getMessage());
                TServletGlobals.putOnLogIfLoggingMode(e);
            }
        }
    }

    private void synchronizeTasks(TPCRaportyJobScheduler scheduler, TJPADatabase db) throws Exception {
        String connectionName = db.getConnectionName();
        List<Object> typy = new ArrayList<>();
        for (TEntity.IEnumType typ : scheduler.systemScheduledTasks(connectionName)) {
            typy.add(typ.getValue());
        }
        List<TTask> tasks = db.getEntityList(TTask.class, TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TTask.class, TTask.P_TYP_OBIEKTU, ApplicationId.PCRaporty.getValue()),
                TJPQLFilterFactory.in(TTask.class, TTask.P_TYP, typy)), null);
        for (TTask task : tasks) {
            String key = connectionName + "/" + task.getTaskId();
            String state = task.getAktywny() + "|" + (task.getCronExpr() == null ? "" : task.getCronExpr().trim());
            String previous = taskStates.get(key);
            if (!Objects.equals(previous, state)) {
                scheduler.scheduleTask(task, connectionName);
                taskStates.put(key, state);
            }
        }
    }
}
