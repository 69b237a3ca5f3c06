/*
 * Schedules free-SQL reports for sending. The full report runs through the dedicated free-SQL job
 * viewer. For a per-store report, the stored query parameters are deserialized and the one bound
 * to the "Sklepy" list is set to the single store id. The changed parameters are serialized back
 * into the schedule before the shared generateReport runs. The list of stores to split by is read
 * from that same parameter.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.export.IExportableView;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcraporty.reports.freesql.ui.TViewFreeSqlForReportJob;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class TFreeSqlReportGenerator extends TReportGenerator {

    public TFreeSqlReportGenerator(TJPADatabase db, TRapSchedule schedule)
    {
        super(db, schedule);
    }

    @Override
    protected IExportableView generateFullReport() throws Exception
    {
        // Goes straight to TViewFreeSqlForReportJob instead of the viewer factory that
        // generateReport uses.
        IReportViewer viewer = new TViewFreeSqlForReportJob(db);
        viewer.runReportFromScheduler(schedule);
        return viewer;
    }

    @Override
    protected IExportableView generatePartialReport(Object sklepId) throws Exception
    {
        TFreeSQLReportData konfig = (TFreeSQLReportData) TObjectUtil.deserialize(schedule.getRapKonfig().getRaportParam());
        if (!TObjectUtil.nullOrEmpty(konfig.getQueryParams()))
        {
            for (TFreeSQLReportData.TFreeSQLQueryParam p : konfig.getQueryParams())
            {
                // Matches on the predefined list view id, so only parameters that select from the
                // "Sklepy" list are changed.
                if (p.getPredefinedListViewId().equals("Sklepy"))
                {
                    // Replaces the whole selection with a one-element list, so the report covers
                    // only this store.
                    p.setValue(Arrays.asList(sklepId));
                }
            }
        }
        // The schedule keeps this change after the call. Each later per-store call overwrites the
        // value again with its own store.
        schedule.getRapKonfig().setRaportParam(TObjectUtil.serialize(konfig));
        return generateReport();
    }

    @Override
    protected Collection<Object> getSelectedSklepIds()
    {
        // pobieramy liste sklepid z parametrow raportu. Tak samo dla filtrow jak i dla free sql
        TFreeSQLReportData konfig = (TFreeSQLReportData) TObjectUtil.deserialize(schedule.getRapKonfig().getRaportParam());
        if (!TObjectUtil.nullOrEmpty(konfig.getQueryParams()))
        {
            for (TFreeSQLReportData.TFreeSQLQueryParam p : konfig.getQueryParams())
            {
                if (p.getPredefinedListViewId().equals("Sklepy"))
                {
                    // The first matching parameter's value is returned as it stands.
                    return (Collection<Object>) p.getValue();
                }
            }
        }
        // An empty list means run() produces no per-store reports.
        return new ArrayList();
    }

}
