/*
 * Runs a saved free-SQL report for the scheduler, without user input. runReportFromScheduler
 * restores the serialized report data from the schedule's configuration. prepareResultQuery then
 * puts the saved value of each parameter into the stored SQL. The finished query feeds a record
 * generator, whose rows fill a summing container that is shown in a new table.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TSQLContainer;
import eu.galnolix.jpadb.model.SummaryFunction;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLRecordGenerator;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.Date;

public class TViewFreeSqlForReportJob extends TViewFreeSQL {
    private static final long serialVersionUID = 1L;
    
    public TViewFreeSqlForReportJob(TJPADatabase db) {
        this.database = db;
    }
    
    @Override
    protected void doCreateUI() {
        // Only the result table is built here, because parameter values come from the saved data
        // rather than from editors.
        createFreeSQLTable();
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
        if(schedule.getRapKonfig() != null) {
            // The config id and report data are replaced only when the schedule carries a
            // configuration; otherwise any report data the view already holds is used.
            configId = schedule.getRapKonfig().getRapKonfigId();
            reportData = (TFreeSQLReportData) TObjectUtil.deserialize(schedule.getRapKonfig().getRaportParam());
        }
        // With no report data from either source, the run ends without querying.
        if(reportData == null)
            return;
        resultQuery = prepareResultQuery();
        freeSQLTable = new Table();
        TFreeSQLRecordGenerator generator = new TFreeSQLRecordGenerator(getDb(), resultQuery);
        // Generated records go into a container that totals columns with SUM before loadTableData
        // shows them.
        container = new TSQLContainer(generator.generate(),SummaryFunction.SUM);
        loadTableData();
    }
    
    

    public String prepareResultQuery() {
        String query = reportData.getSQLQuery().replace("","");
        if(!TObjectUtil.nullOrEmpty(reportData.getQueryParams()))
            for(TFreeSQLReportData.TFreeSQLQueryParam queryParam : reportData.getQueryParams()) {
                // Each parameter id is replaced as literal text wherever it occurs in the query.
                Object value = queryParam.getValue();
                TParamType type = TParamType.findByText(queryParam.getType());
                TInputType inputType = TInputType.findBySource(queryParam.getSource());
                if(inputType.equals(TInputType.PREDEFINDED_PERIOD)) {
                    TFreeSqlPeriodSelection auxPs = new TFreeSqlPeriodSelection();
                    auxPs.getRaportZaCombo().setValue(value);
                    // A temporary period selection turns the saved period code into start and end
                    // dates, written as 'start' and 'end' in JDBC format, which suits a
                    // placeholder placed after BETWEEN.
                    String periodRange = "'" + DateUtil.dateInJDBCFormat(auxPs.getStartDate()) + "' and '" + DateUtil.dateInJDBCFormat(auxPs.getEndDate()) +"'";
                    query = query.replace(queryParam.getId(), periodRange);
                } else {
                    // A date becomes a JDBC-format string, so it takes the String branch and is
                    // quoted like text.
                    if(value instanceof Date) {
                        value = DateUtil.dateInJDBCFormat((Date) value);
                    }
                    if(value instanceof String) {
                        String stringValue = TViewParamLookup.convertToSQLTextIfNecessary(value, type);
                        query = query.replace(queryParam.getId(), stringValue);
                    } if(value instanceof Collection) {
                        query = query.replace(queryParam.getId(), TViewParamLookup.convertToSQLTextIfNecessary((Collection<?>) value, type));
                    }
                }
            }
        return query;
    }
    
    @Override
    protected Panel createControlPanel(AbstractOrderedLayout layout) {
        layout.setMargin(true);
        layout.addStyleName("pcm-dw-control-panel");
        Panel panel = TSimpleUtil.createFullSizePanel(layout);
        return panel;
    }
}
