/*
 * Rebuilds table DWAsortStructure inside one JPA transaction. It empties the table, seeds one
 * zeroed row per Asort asId, asks findMaxLevel how deep the structure goes, and runs the update
 * script once per level. It then copies Towar.asid into DWSprzedazZakup rows where the two differ.
 * Both scripts are read from resource files, and their markers ?1 and ?2 are replaced as plain
 * text.
 */
package eu.galnolix.pcraporty.hurtownia.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.ui.TSimpleUtil;

/**
 * Uzupelnia asortymenty dla sprzedazy i zakupów
 * 
 * 
 */
public class THDAsortStrUpdater extends THDLoader {

	/**
	 * Most levels findMaxLevel probes; it is returned when every table T1 to T10 has rows.
	 */
	private static int MAX_LEVEL = 10;

	public THDAsortStrUpdater(TSystemJobThread job) {
		super(job);

	}

	private String readUpdateSql() {
		return TSimpleUtil.readSQLFromFile(THDAsortStrUpdater.class,
				"asortstr_update.sql");
	}

	private String readWithTableSql() {
		return TSimpleUtil.readSQLFromFile(THDAsortStrUpdater.class,
				"asortstr_withtable.sql");
	}

	@Override
	public void loadData() throws Exception {
		// The session is closed on both paths, and a failure rolls back and rethrows, so the
		// completion message is logged only after a commit.
		TJPASession jpaSession = job.getJpaDatabase().createJPASession();
		createProgressLogEntry("Wyliczanie struktury asortymentów");
		jpaSession.startTransaction();
		try {

			// Truncate and reseed make each run start from scratch, with the ten columns after
			// asId set to 0.
			jpaSession.executeNativeQuery("TRUNCATE TABLE DWAsortStructure");
			jpaSession
					.executeNativeQuery("INSERT INTO DWAsortStructure SELECT asId,0,0,0,0,0,0,0,0,0,0 FROM Asort");
			String withTableSQL = readWithTableSql();
			String updateSQL = readUpdateSql();
			int maxLevel = findMaxLevel();
			// With maxLevel 3 the script runs three times, with ?1=3 every time and ?2 taking the
			// values 1, 2 and 3.
			for (int i = 1; i <= maxLevel; i++) {
				StringBuilder sb = new StringBuilder(withTableSQL);
				sb.append("\n");
				sb.append(updateSQL.replace("?1", "" + maxLevel).replace("?2",
						"" + i));
				jpaSession.executeNativeQuery(sb.toString());
			}
			// SQL Server UPDATE ... FROM syntax; only rows whose asid differs from the product's
			// asid are rewritten.
			String assql = "update DWSprzedazZakup set asid = towar.asid from DWSprzedazZakup, Towar "
					+ "where "
					+ "DWSprzedazZakup.towid = Towar.towid "
					+ "and DWSprzedazZakup.asid <> Towar.asid";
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

	/**
	 * Probes the tables T1, T2 and so on defined by the WITH script, and returns the level just
	 * before the first empty one. For example, if T1 and T2 have rows and T3 is empty, the result
	 * is 2; if T1 is empty, the result is 0 and loadData runs no level updates. The result is
	 * compared as text with "0".
	 */
	protected int findMaxLevel() {
		String withTableClause = readWithTableSql();
		for (int i = 1; i <= MAX_LEVEL; i++) {
			StringBuilder query = new StringBuilder(withTableClause);
			query.append(" SELECT CASE WHEN EXISTS(SELECT 1 FROM T" + i
					+ ") THEN 1 ELSE 0 END");
			if ("0".equals(job.getJpaDatabase().getNativeQuerySingleResult(
					query.toString(), new Object[] { null })
					+ ""))
				return i - 1;

		}
		return MAX_LEVEL;
	}
}
