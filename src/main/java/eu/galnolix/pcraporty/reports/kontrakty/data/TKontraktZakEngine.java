/*
 * Produces the contract report inside one transaction. runReport opens a session, inserts a new
 * header when needed, and then calls calculateAndSaveData. That method runs a single SQL script
 * once per store, binding the store id, the report id and the contract id, and updates a progress
 * indicator. Any exception rolls the transaction back and is rethrown, and the session is closed
 * on every path.
 */
package eu.galnolix.pcraporty.reports.kontrakty.data;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.general.data.TAbstractReportEngine;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.ui.IUIActionRunner;

import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TKontraktZakEngine extends TAbstractReportEngine<TKontraktZak, TKontraktZakParam>
{
	public TKontraktZakEngine(TJPADatabase db)
	{
		super(db);
	}

	@Override
	protected void calculateAndSaveData(IUIActionRunner runner, Statement stmt) throws Exception
	{
		// The script is read again on each run.
		String query = readSQLFromFile("kontraktzak.sql");
        int sklepCounter = 0;
		Collection<Object> sklepyIds = buildProperSklepyIdList();
        for(Object sklepId : sklepyIds)
        {
            // The report id comes from the header inserted earlier in the same transaction, so the
            // header must exist before this loop runs.
            stmt.executeUpdate(bindQueryParameters(query, sklepId, raportHeader.getRaportId(), raportParams.getKontraktId()));
            checkIfInterrupted(runner);
            if(runner != null)
            {
                ++sklepCounter;
                // The float casts avoid integer division. With 4 stores, the value after the third
                // store is 3/4 = 0.75. With no stores the loop body never runs, so there is no
                // division by zero.
                runner.setIndicatorValue((float)sklepCounter / (float)sklepyIds.size());
            }
        }
	}

	@Override
	protected Map<String, Object[]> getSQLQueries()
	{
		// This engine runs no extra queries, so it returns an empty map.
		return new HashMap<String, Object[]>(0);
	}

	@Override
	public TKontraktZak createRaportHeader()
	{
		TKontraktZak header = new TKontraktZak();
		setCommonHeaderProperties(header);
		header.setTyp(TTypRaportu.KontraktZak.getValue());
        // The cast requires the parameter object to hold a Long contract id; any other type throws
        // ClassCastException.
        header.setKontraktId((Long)raportParams.getKontraktId());
		return header;
	}
	
	@Override
	public void runReport(IUIActionRunner runner, TKontraktZakParam raportParams) throws Exception
    {
		// a new header is needed when there is none yet or the contract has changed
		boolean newReport = this.raportParams == null || !this.raportParams.getKontraktId().equals(raportParams.getKontraktId());
        this.raportParams = raportParams;
        
        openSession();
        try
        {
        	startTransaction();
        	try
        	{
        		if(newReport)
        		{
        			this.raportHeader = createRaportHeader();
        			// The insert happens inside the transaction, so a rollback also removes the
        			// header.
        			session.insertEntity(this.raportHeader);
        		}
        		Statement stmt = this.connection.createStatement();
        		try
        		{
        			calculateAndSaveData(runner, stmt);
        		}
        		finally
        		{
        			// The statement is closed before the commit or rollback, whether or not the
        			// calculation succeeded.
        			stmt.close();
        		}
				commitTransaction();
        	}
        	catch (Exception e)
        	{
        		if(newReport)
        		{
        			// the header insert is rolled back too, so the next run must create it again
        			this.raportParams = null;
        		}
        		rollbackTransaction();
        		throw e;
        	}
        }
        finally
        {
            closeSession();
        }
    }
}
