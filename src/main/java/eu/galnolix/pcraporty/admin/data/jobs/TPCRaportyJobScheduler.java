/*
 * Registers Quartz jobs for the PCRaporty agent. For each connection it loads the active report
 * schedules and creates one cron-triggered TReportingJob per schedule, carrying the connection
 * name and schedule id as job data. Each job is keyed by the schedule id within a group named
 * after the connection. Rescheduling and deletion put the shared scheduler in standby, remove the
 * job by that key and restart the scheduler in finally. It also lists the system tasks to run for
 * a connection and supplies the application id, name and system job class to the base scheduler.
 */
package eu.galnolix.pcraporty.admin.data.jobs;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.rapscheduler.TReportingJob;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.servlet.ApplicationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

public class TPCRaportyJobScheduler extends JobScheduler {

  public TPCRaportyJobScheduler(IDbConnectionsManager dbmanager) {
    super(dbmanager);
  }
  
  /**
   * The job name comes from the schedule id, so id 7 gives reportingJob_7. Together with the
   * connection name as group, it forms the JobKey used to find the job again on reschedule or
   * delete.
   */
  protected String buildReportingJobName(TRapSchedule schedule) {
    return "reportingJob_" + schedule.getRapScheduleId().toString();
  }

  /**
   * Reuses the job name, so each schedule gets one trigger, for example "Trigger for
   * reportingJob_7".
   */
  protected String buildReportingJobTriggerName(TRapSchedule schedule) {
    return "Trigger for " + buildReportingJobName(schedule);
  }
  
  /**
   * Zleca Joby raportowe dla aktywnych harmonogramów.
   */
  protected void scheduleOtherJobsForConnection(String connectionName) {
    TJPADatabase db = dbmanager.getDatabase(connectionName);
    // uszereguj raporty ze zdefiniowanym harmonogramem
    try {
      // Only schedules whose aktywny flag equals the TAK value are loaded. An exception from the
      // query or from building one schedule's job is printed, and the remaining schedules are then
      // not scheduled.
      Collection<TRapSchedule> jobList = db.getEntityList(
          TRapSchedule.class,
          TJPQLFilterFactory.equal(TRapSchedule.class, "aktywny", TEntity.TBoolean.TAK.getValue()),
          null);
      for (TRapSchedule rs : jobList) {
        scheduleReportingJob(rs, connectionName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void rescheduleReportingJob(TRapSchedule schedule, String connectionName) {
    JobKey jobKey = new JobKey(buildReportingJobName(schedule), connectionName);
    try {
      // Standby stops triggers from firing while the old job is removed and added again. The
      // finally block restarts the scheduler even when this fails.
      getScheduler().standby();
      // usuń zaplanowane zadania dla tego harmonogramu
      if (getScheduler().deleteJob(jobKey)) {
        System.out.println(String.format("%s: %s deleted",  jobKey.getGroup(), jobKey.getName()));
      } else {
        // deleteJob returns false when no job has this key, for example for a schedule that was
        // inactive when jobs were loaded. The new job is scheduled either way.
        System.out.println(String.format("%s: %s not deleted (error)",  jobKey.getGroup(), jobKey.getName()));
      };
      // uszereguj je ponownie
      scheduleReportingJob(schedule, connectionName);
    
    } catch (SchedulerException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        getScheduler().start();
      } catch (SchedulerException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Zleca (wykonuje) pojedynczy Job dla harmonogramu przekazamony parametrem.
   */
  public void scheduleReportingJob(TRapSchedule schedule, String connectionName) {
    // Define job
    JobDetail job = JobBuilder.newJob(TReportingJob.class)
        .withIdentity(buildReportingJobName(schedule), connectionName)
        .usingJobData("ConnectionName", connectionName)
        .usingJobData("rapScheduleId", schedule.getRapScheduleId())
        .build();

      // Trigger the job to run at definied interval
      CronTrigger trigger = (CronTrigger) TriggerBuilder.newTrigger()
              .withIdentity(buildReportingJobTriggerName(schedule), connectionName)
              .withSchedule(CronScheduleBuilder.cronSchedule(schedule.getCronExpr()))
              .build();

      // Tell quartz to schedule the job using our trigger
    try {
      // Quartz rejects a job whose key already exists, which is why rescheduling deletes first. A
      // malformed cron expression fails earlier, when the trigger is built, and reaches the
      // caller. Failures here are only printed.
      getScheduler().scheduleJob(job, trigger);
      System.out.println(String.format("%s: %s scheduled",  connectionName, buildReportingJobName(schedule)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void deleteReportingJob(TRapSchedule schedule, String connectionName) {
    // Same standby, delete and restart sequence as rescheduling, but the job is not added back.
    JobKey jobKey = new JobKey(buildReportingJobName(schedule), connectionName);
    try {
      getScheduler().standby();
      // usuń zaplanowane zadania dla tego harmonogramu
      if (getScheduler().deleteJob(jobKey)) {
        System.out.println(String.format("%s: %s deleted",  jobKey.getGroup(), jobKey.getName()));
      } else {
        System.out.println(String.format("%s: %s not deleted (error)",  jobKey.getGroup(), jobKey.getName()));
      };
    } catch (SchedulerException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        getScheduler().start();
      } catch (SchedulerException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Five tasks are always listed. Exactly one change-handling task is then added, chosen by
   * whether the database is central, and RomGenerator is added only for a central database where
   * that report is available. A central database with the report gives 7 tasks, and a non-central
   * one gives 6. DbUpgrade is never added here.
   */
  protected Collection<TEntity.IEnumType> systemScheduledTasks(String connectionName){
    TJPADatabase db = dbmanager.getDatabase(connectionName);
    List<TEntity.IEnumType> typyZadan = new ArrayList<>();
    
    typyZadan.add(TPCRaportyTask.CzyszczenieTabelRaportowych);
    typyZadan.add(TPCRaportyTask.HDSprzedZakupLoader);
    typyZadan.add(TPCRaportyTask.HDStanyLoader);
    typyZadan.add(TPCRaportyTask.AktualizacjaDanychOTowarachWSklepach);
    typyZadan.add(TPCRaportyTask.AktualizacjaDanychRaportowychCenyStany);
    
    if (db.isCentrala()) {
      typyZadan.add(TPCRaportyTask.KKObslugaZmianDb);
    } else {
      typyZadan.add(TPCRaportyTask.PCMObslugaZMianDb);
    }
    
    // Generowanie raportu realizacji marży i obrotu
    if (TTypRaportu.RealizacjaMarzyObrotu.isAvailable(db) && db.isCentrala()) {
      typyZadan.add(TPCRaportyTask.RomGenerator);
    }
        
    return typyZadan;
  }
  
  /**
   * Each task type pairs a display label, returned by toString, with a numeric code returned by
   * getValue. The codes do not follow declaration order; for example, HDStanyLoader is 22.
   */
  public static enum TPCRaportyTask implements TEntity.IEnumType {

    AktualizacjaDanychOTowarachWSklepach("Aktualizacja danych o dostawach i rozchodzie", 10),
    AktualizacjaDanychRaportowychCenyStany("Aktualizacja danych o cenach i stanach", 24),
    DbUpgrade("Aktualizacja struktury bazy danych", 12),
    CzyszczenieTabelRaportowych("Czyszczenie tabel raportowych", 13),
    HDSprzedZakupLoader("Ładowanie danych o sprzedaży i zakupach do hurtowni", 14),
    RomGenerator("Aktualizacja raportu o realizacji marży i obrotu", 15),
    KKObslugaZmianDb("Obsługa zmian w bazie danych Konsoli Kupca", 20),
    PCMObslugaZMianDb("Obsługa zmian w bazie danych PC Market", 21),
    HDStanyLoader("Ładowanie danych o stanach magazynowych do hurtowni", 22);

    private final String name;
    private final Short value;
    /**
     * Tablica zadań, które są wykonywane okresowo.
     */
    public static TPCRaportyTask[] scheduledTasks = new TPCRaportyTask[] { 
      AktualizacjaDanychOTowarachWSklepach,
      AktualizacjaDanychRaportowychCenyStany,
      CzyszczenieTabelRaportowych,
      HDSprzedZakupLoader,
      RomGenerator,
      KKObslugaZmianDb,
      PCMObslugaZMianDb,
      HDStanyLoader
    };

    private TPCRaportyTask(String label, int number) {
      this.name = label;
      // The int code is narrowed to short, and every listed code fits in that range.
      this.value = new Short((short) number);
    }

    @Override
    public String toString() {
      return name;
    }

    @Override
    public Short getValue() {
      return value;
    }
  }

  /**
   * Application id under which this agent identifies itself to the base scheduler.
   */
  protected Short getAppType() {
    return ApplicationId.PCRaporty.getValue();
  }

  protected String getAppName() {
    return "PCRaporty Agent";
  }

  /**
   * Job class handed to the base scheduler for the system tasks.
   */
  protected Class<? extends Job> getSystemJobClass() {
    return TPCRaportySystemJob.class;
  }
}
