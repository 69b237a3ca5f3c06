/*
 * MySQL variant of the structure rebuild. It follows the same truncate, reseed and level-loop
 * sequence, but takes its per-level statements from one resource file split on ';' and uses
 * MySQL's UPDATE ... JOIN form. The inherited findMaxLevel still reads the parent's
 * asortstr_withtable.sql file.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.ui.TSimpleUtil;

public class THDAsortStrUpdater_MYSQL extends THDAsortStrUpdater {

	public THDAsortStrUpdater_MYSQL(TSystemJobThread job) {
		super(job);
	}

	private String readWithTableSql_MYSQL() {
		return TSimpleUtil
				.readSQLFromFile(THDAsortStrUpdater_MYSQL.class,
						"asortstr_withtable_and_update_MYSQL.sql");
	}

	@Override
	public void loadData() throws Exception {
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		createProgressLogEntry("Wyliczanie struktury asortymentów");
		jpaSession.startTransaction();
		try {

			jpaSession.executeNativeQuery("TRUNCATE TABLE DWAsortStructure");
			jpaSession
					.executeNativeQuery("INSERT INTO DWAsortStructure SELECT asId,0,0,0,0,0,0,0,0,0,0 FROM Asort");
			String insert_updateMYSQL = readWithTableSql_MYSQL();
			int maxLevel = findMaxLevel();
			for (int i = 1; i <= maxLevel; i++) {
				String sqlStatements[] = null;
				// Each piece between semicolons runs as its own native query, with ?1 replaced by
				// the max level and ?2 by the current level, so a ';' inside the script text would
				// also split it.
				sqlStatements = insert_updateMYSQL.split(";");
				for (String sql : sqlStatements) {
					jpaSession.executeNativeQuery(sql.replace("?1",
							"" + maxLevel).replace("?2", "" + i));
				}
			}
			// MySQL multi-table UPDATE; the <> condition in the ON clause limits writes to rows
			// whose asid differs.
			String assql = "update DWSprzedazZakup JOIN Towar "
					+ "ON(DWSprzedazZakup.towid = Towar.towid and DWSprzedazZakup.asid <> Towar.asid) \r\n"
					+ "set DWSprzedazZakup.asid = Towar.asid ";
			jpaSession.executeNativeQuery(assql);
			jpaSession.commit();
			jpaSession.close();
		} catch (Exception e) {
			jpaSession.rollback();
			jpaSession.close();
			throw e;
		}
		logProgress("Wyliczanie struktury asortymentów - zakończone");
	}

}
