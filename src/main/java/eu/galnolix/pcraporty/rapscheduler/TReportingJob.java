/*
 * Quartz job that starts one scheduled report. It reads a connection name and a schedule id from
 * the job data. It loads the TRapSchedule from that connection. It picks a generator class from
 * the report type of the schedule's configuration, then calls run() on it. The three analyzer
 * types use the warehouse-analysis generator, and DowolnySql uses the free-SQL one. Every other
 * type listed in the switch uses the standard generator. A type that is not listed leaves no
 * generator, and the job does nothing.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.servlet.TServletGlobals;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class TReportingJob implements Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException
    {
        JobDataMap dataMap = context.getJobDetail().getJobDataMap();
        // "ConnectionName" selects which database, from the servlet-wide connections manager, the
        // schedule and the report come from.
        TJPADatabase db = TServletGlobals.getConnectionsManager().getDatabase(dataMap.getString("ConnectionName"));

        // The id is read as a long under "rapScheduleId". That key must be present in the job data
        // when the job is scheduled.
        TRapSchedule schedule = (TRapSchedule) db.getEntity(TRapSchedule.class, dataMap.getLong("rapScheduleId"));

        TReportGenerator generator = null;

        // Each case builds a new generator bound to this database and schedule.
        switch (schedule.getRapKonfig().getTypRaportuAsEnum())
        {
            case AnalizatorSprzedazyZakupu:
            case AnalizatorStanow:
            case AnalizatorDwochOkresow:
                generator = new THDReportGenerator(db, schedule);
                break;
            case HistoriaTowaru:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case KoszykowyPCM7:
            case Koszykowy:
            case KoszykowyZbiorczy:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case SprzedazWgAsortymentow:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case SprzedazPromocyjna:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case ZakupyWgAsortymentow:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case ZakupyPromocyjne:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case ZbiorczeZestawienieSprzedazy:
            case SprzedazWgSklepow:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case ZestawienieDokumentow:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case KontraktHzc:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case KontraktZak:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case SprzedazOgolnaMies:
                generator = new TStandardReportGenerator(db, schedule);
                break;
            case DowolnySql:
                generator = new TFreeSqlReportGenerator(db, schedule);
                break;
        }

        if (generator != null)
        {
            // run() catches its own exceptions and records them on the schedule's status.
            generator.run();
        }
    }

}
