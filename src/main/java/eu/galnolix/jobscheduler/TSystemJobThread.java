/*
 * Runs one execution of a task on its own thread and records it as a task log row. run first
 * inserts a log row marked in progress, then calls the subclass's processJob, then stores the end
 * time and status and copies the start and status into the task's last-run fields. The log entry
 * and the task are shared between run and save, and save writes them in a separate database
 * transaction each time. Subclasses implement processJob and may call throwExceptionIfInterrupted
 * between steps, so an interrupt ends as a failure written to the log.
 */
package eu.galnolix.jobscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;

/**
 * Jedno wykonanie zadania systemowego (TTask) w osobnym watku; przebieg zapisywany w TaskLog.
 */
public abstract class TSystemJobThread extends Thread {

    /** Wynik zadania */
    public static enum JobStatus {
        SUCCESS, FAILURE
    }

    /** Najdluzszy opis zapisywany w logu zadania */
    private static final int MAX_OPIS = 1000;

    protected final TJPADatabase db;
    protected final TTask task;
    /**
     * Null until run has built it, so getJobLog returns null before the thread starts.
     */
    private TTaskLog jobLog;

    public TSystemJobThread(TJPADatabase db, TTask task) {
        super(db.getConnectionName() + ": " + task.getNazwa());
        this.db = db;
        this.task = task;
    }

    public TJPADatabase getJpaDatabase() {
        return db;
    }

    /** Wpis TaskLog biezacego wykonania (po starcie zadania) */
    public TTaskLog getJobLog() {
        return jobLog;
    }

    /**
     * The result is stored as OK or BLAD. Any exception, including InterruptedException from
     * throwExceptionIfInterrupted, is caught by run and recorded as a failure with its message.
     */
    protected abstract JobStatus processJob() throws Exception;

    /**
     * Zapisuje start w TaskLog, wykonuje processJob i zapisuje wynik (status, koniec, blad).
     */
    @Override
    public void run() {
        try {
            jobLog = new TTaskLog();
            jobLog.setNazwa(task.getNazwa());
            jobLog.setStart(db.getServerTime());
            jobLog.setStatus(TTaskLog.TStatus.W_TRAKCIE.getValue());
            // On insert, save attaches the log to the task and creates the row that the final save
            // later updates.
            save(true);
        } catch (Exception e) {
            e.printStackTrace();
            // If the starting log cannot be saved, processJob is not run and nothing else is
            // written.
            return;
        }
        JobStatus status;
        try {
            status = processJob();
        } catch (Throwable e) {
            e.printStackTrace();
            status = JobStatus.FAILURE;
            String opis = e.getMessage() != null ? e.getMessage() : e.toString();
            // The message falls back to toString when it is null, and is cut to MAX_OPIS
            // characters; for example, a 1500-character message keeps its first 1000.
            jobLog.setOpis(opis.length() > MAX_OPIS ? opis.substring(0, MAX_OPIS) : opis);
        }
        try {
            jobLog.setKoniec(db.getServerTime());
            jobLog.setStatus(status == JobStatus.SUCCESS ? TTaskLog.TStatus.OK.getValue() : TTaskLog.TStatus.BLAD.getValue());
            // The last run time recorded on the task is the start of this execution, not its end.
            task.setOstatnieUruchomienie(jobLog.getStart());
            task.setOstatniStatus(jobLog.getStatus());
            save(false);
        } catch (Exception e) {
            // A failure while storing the result is only printed; run never throws.
            e.printStackTrace();
        }
    }

    private void save(final boolean insert) throws Exception {
        TJPASession.TTransactionInfo info = db.runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                if (insert) {
                    // zadanie z tej sesji (zarzadzane), nie odlaczone
                    jobLog.setTask(se.getEntity(TTask.class, task.getTaskId()));
                    se.insertEntity(jobLog);
                } else {
                    se.updateEntity(jobLog);
                    // tylko pola przebiegu na aktualnym stanie zadania z tej sesji
                    TTask current = se.getEntity(TTask.class, task.getTaskId());
                    current.setOstatnieUruchomienie(task.getOstatnieUruchomienie());
                    current.setOstatniStatus(task.getOstatniStatus());
                    se.updateEntity(current);
                }
            }
        }, "");
        // A failed transaction becomes an exception, so run sees it like any other error.
        if (!info.isSuccess()) {
            throw new Exception(info.getMessage());
        }
    }

    /**
     * Przerywa zadanie (wyjatkiem), gdy watek zostal przerwany.
     */
    protected void throwExceptionIfInterrupted() throws InterruptedException {
        // Both this thread's flag and the calling thread's flag are checked, so the check also
        // stops code that runs on a thread other than this one.
        if (isInterrupted() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Zadanie " + task.getNazwa() + " zostało przerwane");
        }
    }
}
