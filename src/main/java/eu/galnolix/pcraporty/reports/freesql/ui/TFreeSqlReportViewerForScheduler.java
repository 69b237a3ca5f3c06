/*
 * Runs a saved free-SQL report for a scheduled execution, with no user input.
 * runReportFromScheduler deserializes the report definition from the schedule's configuration.
 * prepareResultQuery then substitutes each parameter's stored value into the definition's SQL. The
 * resulting query feeds a record generator, whose output becomes the container loaded into a
 * freshly created table. Creating the UI only builds that table, and the fields repDef, configId,
 * resultQuery, freeSQLTable and container are shared with the inherited viewer.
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
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlDataType;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlParamSource;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

/**
 * Widok raportu z dowolnym SQL-em.
 * 
 */
public class TFreeSqlReportViewerForScheduler extends TFreeSqlReportViewer {
	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor.
	 * 
	 * @param db
	 *            Interfejs, pozwalający na dostęp do bazy.
	 */
	public TFreeSqlReportViewerForScheduler(final TJPADatabase db) {
		this.database = db;
	}

	/**
	 * Tworzę interfejs użytkownika.
	 */
	@Override
	protected void doCreateUI() {
		createFreeSQLTable();
	}

	@Override
	public void runReportFromScheduler(final TRapSchedule schedule) throws Exception {
		// Without a configuration, repDef keeps whatever value it already had, so the run goes on
		// only if a definition was set earlier.
		if (schedule.getRapKonfig() != null) {
			configId = schedule.getRapKonfig().getRapKonfigId();
			repDef = (TFreeSqlRepDef) TObjectUtil.deserialize(schedule.getRapKonfig().getRaportParam());
		}
		if (repDef == null) {
			return;
		}
		// The query has to be built before the generator, because the generator receives it at
		// construction.
		resultQuery = prepareResultQuery();
		freeSQLTable = new Table();
		final TFreeSQLRecordGenerator generator = new TFreeSQLRecordGenerator(getDb(), resultQuery);
		container = new TSQLContainer(generator.generate(), SummaryFunction.SUM);
		loadTableData();
	}

	/**
	 * Do zapytania wynikowego wstawiam wartości parametrów z ich definicji.
	 */
	protected String prepareResultQuery() {
		String query = repDef.getSQLQuery().replace("", "");
		if (!TObjectUtil.nullOrEmpty(repDef.getParamDefs())) {
			for (final TFreeSqlRepDef.TFreeSqlParamDef queryParam : repDef.getParamDefs()) {
				final Object value = queryParam.getCurrentValue();
				final TFreeSqlDataType type = TFreeSqlDataType.findByXmlText(queryParam.getType());
				final TFreeSqlParamSource source = TFreeSqlParamSource.findByXmlText(queryParam.getSource());
				// Each parameter id is replaced literally wherever it occurs, in list order. The
				// replacement is a literal whose format depends on the declared type, the value
				// source and whether the database is MariaDB.
				final String stringValue = TFreeSqlParamUtil.convertToSQLValue(value, source, type, database
						.isMariaDB());
				query = query.replace(queryParam.getId(), stringValue);
			}
		}
		return query;
	}

	/**
	 * Tworzy panel kontrolny na podstawie podanego układu.
	 * 
	 * @param l
	 */
	@Override
	protected Panel createControlPanel(final AbstractOrderedLayout l) {
		l.setMargin(true);
		l.addStyleName("pcm-dw-control-panel");

		final Panel p = TSimpleUtil.createFullSizePanel(l);
		return p;
	}
}
