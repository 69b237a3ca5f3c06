/*
 * Report engine for basket reports. It creates a header typed Koszykowy with the common header
 * properties, then supplies the SQL that fills the report along with its positional arguments. The
 * SQL is read from a resource beside the class, and a separate script is used when the database is
 * MariaDB. Every statement gets the same arguments: report id, comma-separated store ids, start
 * and end dates from the YYYYMMDD getters, and start and end hours.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class TKoszykiEngine extends TAbstractReportEngine<TKoszyki, TKoszykiParam> {

	public TKoszykiEngine(final TJPADatabase db) {
		super(db);
	}

	@Override
	public TKoszyki createRaportHeader() {

		TKoszyki h = new TKoszyki();
		h.setTyp(TTypRaportu.Koszykowy.getValue());

		setCommonHeaderProperties(h);

		return h;
	}
	
	@Override
	protected Map<String, Object[]> getSQLQueries() {
		// Store ids are passed as one comma-separated string argument, not bound as a list.
		Collection<Object> sklepyIds = buildProperSklepyIdList();

		if (db.isMariaDB()) {
			// For MariaDB the script is split on ";" and each statement becomes its own map key.
			// LinkedHashMap keeps the statements in file order, and identical statements share one
			// entry.
			Map<String, Object[]> tmp = new LinkedHashMap<String, Object[]>();
			String[] queries = getQuery().split(";");
			for (String querie : queries) {
				tmp.put(
						querie,
						new Object[] { raportHeader.getRaportId(),
								TObjectUtil.getElementsSeparatedByComa(sklepyIds),
								raportParams.getDataPoczInYYYYMMDD(),
								raportParams.getDataKoncInYYYYMMDD(),
								raportParams.getStartHour(),
								raportParams.getEndHour() });

			}
			return tmp;
		} else {
			// Other databases get the whole script as a single key.
			return new TMapBuilder<String, Object[]>().setParam(
					getQuery(),
					new Object[] {
							raportHeader.getRaportId(),
							TObjectUtil
									.getElementsSeparatedByComa(sklepyIds),
							raportParams.getDataPoczInYYYYMMDD(),
							raportParams.getDataKoncInYYYYMMDD(),
							raportParams.getStartHour(),
							raportParams.getEndHour() }).build();
		}
	}

	protected String getQuery() {
		return TSimpleUtil.readSQLFromFile(getClass(), !db.isMariaDB() ? "koszyki.sql" : "koszyki_MYSQL.sql");
	}
}
