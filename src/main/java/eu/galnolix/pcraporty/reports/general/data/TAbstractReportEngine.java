/*
 * Base for report generators that insert a report header and then fill report data with raw SQL,
 * all within one JPA session. runReport drives the flow: it stores the parameters, opens a
 * session, starts a transaction and unwraps its JDBC connection, inserts the header from
 * createRaportHeader, executes every statement from getSQLQueries and commits. Any failure rolls
 * back, and the session is always closed. Subclasses supply the header and the queries; the
 * helpers bind placeholder values into SQL text, read SQL from resources, and resolve shop,
 * assortment and document type ids from the parameters and the user's permissions.
 */
package eu.galnolix.pcraporty.reports.general.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TAbstractReportHeader;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.chart.ui.TStandardChartModule;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWTypDok;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;

public abstract class TAbstractReportEngine<H extends TAbstractReportHeader,P extends TAbstractRaportParam> implements IReportEngine<H,P>{

    protected static final BigDecimal HUNDRED = BigDecimal.valueOf(100.0);
    
    protected static final String hdFldSprzedazNetto = "sprzedNetto";
    protected static final String hdFldSprzedazBrutto = "sprzedBrutto";
    protected static final String hdFldSprzedazZakupNetto = "sprzedWCenZakNetto";
    protected static final String hdFldSprzedazZakupBrutto = "sprzedWCenZakBrutto";
    protected static final String hdFldZakupNetto = "zakupNetto";
    protected static final String hdFldSprzedazIlosc = "sprzedIlosc";
    
	protected TJPADatabase db;
    /**
     * Null until startTransaction sets it from the session's entity manager, so it is usable only
     * while that session is open.
     */
    protected Connection connection;
    protected TJPASession session;
    /**
     * Set at the start of runReport; setCommonHeaderProperties and the id list helpers read it, so
     * it must be set before they are called.
     */
    protected P raportParams;
    protected H raportHeader;
    
	public TAbstractReportEngine(TJPADatabase db) {
		this.db = db;
	}

	/**
	 * Replaces every occurrence of ?n with the text of params[n-1], going from the last index down
	 * so that ?1 cannot consume the start of ?10: with ten params, ?10 is replaced first, then ?1.
	 * Values are inserted by string concatenation, so null becomes the text null and strings get
	 * no quotes.
	 */
	protected String bindQueryParameters(String query,Object ...params){
		for(int i = params.length-1; i >= 0;i--){
			query = query.replace("?"+(i+1), params[i]+"");
		}
		return query;
	}
	
    protected ResultSet getQueryResultSet(String query, Object... params) throws SQLException {
        String boundQuery = bindQueryParameters(query, params);
        return connection.createStatement().executeQuery(boundQuery);
    }

    protected TApplication getApp(){
        return (TApplication) TApplication.getCurrent();
    }
    
    @Override
    public H getRaportHeader(){
        return raportHeader;
    }
    
    /**
     * Stamps the header with the current time and the description from raportParams, and clears
     * its parameter and user references.
     */
    protected void setCommonHeaderProperties(H header){
        header.setDataUtw(new Date());
        header.setOpis(raportParams.getRaportOpis());
        header.setRaportParam(null);
        header.setUzytkownik(null);
    }
    
    /**
     * The resource is resolved relative to this class's package unless fname starts with a slash,
     * and a newline is appended after each line. Any exception, such as a missing resource, is
     * printed, and the text read so far is returned, which may be empty.
     */
    protected String readSQLFromFile(String fname) {
        StringBuilder sb = new StringBuilder();
        Scanner scanner = null;
        try {
            scanner = new Scanner(getClass().getResourceAsStream(fname), "UTF-8");
            while (scanner.hasNextLine()) {
                sb.append(scanner.nextLine()).append("\n");
            }
            scanner.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return sb.toString();
    }
    
    /**
     * Returns the ids of document types whose given flag property equals 1.
     */
    protected Collection<Object> getDocTypes(Object propertyToFilter){
        return session.getEntityIdList(TDWTypDok.class, 
                TJPQLFilterFactory.equal(TDWTypDok.class, propertyToFilter, 1),null);
    }
    
    /**
     * Uses the ids chosen in the parameters when any are given, otherwise all document types
     * flagged as sale; either way the result is formatted by
     * TObjectUtil.getElementsSeparatedByComa. getZakTypDokIds applies the same rule to purchase
     * types.
     */
    protected Object getSprzedTypDokIds(){
        
        return !TObjectUtil.nullOrEmpty(raportParams.getSprzedTypDokIds()) ? 
                TObjectUtil.getElementsSeparatedByComa(raportParams.getSprzedTypDokIds()) : 
                    TObjectUtil.getElementsSeparatedByComa(getDocTypes("sprzedaz"));
    }
    
    protected Object getZakTypDokIds(){
        return !TObjectUtil.nullOrEmpty(raportParams.getZakupTypDokIds()) ? 
                TObjectUtil.getElementsSeparatedByComa(raportParams.getZakupTypDokIds()) : 
                    TObjectUtil.getElementsSeparatedByComa(getDocTypes("zakupy"));
    }
    
    /**
     * ALL adds no selection filter, ACTIVE keeps active shops, and OTHER keeps shops whose kontrId
     * is in getSklepIds. When an application is running, an exists subquery also keeps only shops
     * for which the current user has a TCentralaUprSklep row with typ other than 0. If both
     * filters are present, they are joined with AND.
     */
    protected Collection<Object> buildProperSklepyIdList(){
        IJPQLFilter selectionFilter = null;
        TEntityIdsSelectionMode selectionMode = 
                TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());
        
        
		switch (selectionMode) {
		case ALL:
			selectionFilter = null;
			break;
		case ACTIVE:
			selectionFilter = TJPQLFilterFactory.equal(TSklep.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
			break;
		case OTHER:
			selectionFilter = TJPQLFilterFactory.in(TSklep.class, "kontrId", raportParams.getSklepIds());
			break;
		default:
			break;
		}
        
		IJPQLFilter uprawnieniaFilter = null;
		if(TApplication.getApp()!=null){
			uprawnieniaFilter =
					TJPQLFilterFactory.exists(
					"select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u " +
					"where u.centralaUprSklepPK.sklepId = ???.kontrId and " +
					"u.centralaUprSklepPK.uzId = ?1 and " +
					"u.typ <> 0", new Object[]{TApplication.getApp().getUserInfo().getUserId()});
		}

        Collection<Object> sklepyIds ;
		if(selectionFilter==null && uprawnieniaFilter==null){
			sklepyIds = session.getEntityIdList(TSklep.class, null,null);
		}//if
		else if(selectionFilter==null){
			sklepyIds = session.getEntityIdList(TSklep.class, uprawnieniaFilter,null);
		}//else if
		else if(uprawnieniaFilter==null){
			sklepyIds = session.getEntityIdList(TSklep.class, selectionFilter,null);
		}//else if
		else{
			sklepyIds = session.getEntityIdList(TSklep.class, 
					TJPQLFilterFactory.and(new IJPQLFilter[]{selectionFilter,uprawnieniaFilter}),null);
			// Only this combined branch turns an empty result into the single id -1L; the other
			// branches can still return an empty list.
			if(TObjectUtil.nullOrEmpty(sklepyIds)){
				sklepyIds.add(-1L);//nie powinno to mieć miejsca
			}//if
		}//else
        
        return sklepyIds;
    }
    
    /**
     * Same scheme as buildProperSklepyIdList, except that ACTIVE adds no filter, so it acts like
     * ALL, and the permissions come from TCentralaUprAsort.
     */
    protected Collection<Object> buildProperAsortIdList(){
        IJPQLFilter selectionFilter = null;
        TEntityIdsSelectionMode selectionMode = 
                TEntityIdsSelectionMode.findByValue(raportParams.getAsortChooseMode());
        
        switch (selectionMode) {
		case ALL:
		case ACTIVE:
			selectionFilter = null;
			break;
		case OTHER:
			selectionFilter = TJPQLFilterFactory.in(TAsort.class, "asId", raportParams.getAsIds());
			break;
		default:
			break;
		}
        
		IJPQLFilter uprawnieniaFilter = null;
    	if(TApplication.getApp()!=null)
    		uprawnieniaFilter =
    			TJPQLFilterFactory.exists( 
    					"select u.centralaUprAsortPK.asId from TCentralaUprAsort u " +
    					"where u.centralaUprAsortPK.asId = ???.asId and " +
    					"u.centralaUprAsortPK.uzId = ?1 and " +
    					"u.typ <> 0",new Object[]{TApplication.getApp().getUserInfo().getUserId()});
    	
        Collection<Object> asIds;
        
        if(selectionFilter==null && uprawnieniaFilter==null){
			asIds = session.getEntityIdList(TAsort.class, null,null);
		}
		else if(selectionFilter==null){
			asIds = session.getEntityIdList(TAsort.class, uprawnieniaFilter,null);
		}
		else if(uprawnieniaFilter==null){
			asIds = session.getEntityIdList(TAsort.class, selectionFilter,null);
		}
		else{
			asIds = session.getEntityIdList(TAsort.class, 
					TJPQLFilterFactory.and(new IJPQLFilter[]{selectionFilter,uprawnieniaFilter}),null);
			if(TObjectUtil.nullOrEmpty(asIds))
				asIds.add(-1L);//powinno otrzymac pusty raport
		}
        
        return asIds;
    }
    
    protected abstract H createRaportHeader();
    
    protected abstract Map<String, Object[]> getSQLQueries();
    
    /**
     * A null runner cannot be cancelled; otherwise a user cancel surfaces as InterruptedException,
     * which runReport turns into a rollback.
     */
    protected void checkIfInterrupted(IUIActionRunner runner) throws InterruptedException{
        if(runner == null) return;
        
        if(runner.isInterrupted()){
            throw new InterruptedException("Tworzenie raportu zostało przerwane przez użytkownika!");
        }
        
    }
    
    protected void openSession() throws SQLException{
        session = db.createJPASession();
    }
    
    protected void closeSession() throws SQLException{
        if(session != null)
            session.close();
    }
    
    /**
     * Must follow openSession; the connection is unwrapped only after the transaction starts, and
     * the statements of calculateAndSaveData run on it before commitTransaction.
     */
    protected void startTransaction() throws SQLException{
    	session.startTransaction();
    	connection = session.getEntityManager().unwrap(Connection.class);
    }

    
    protected void commitTransaction() throws SQLException{
    	session.commit();
    }
    
    protected void rollbackTransaction() throws SQLException{
    	session.rollback();
    }
    
    /**
     * Runs one update per map entry, where the key is the SQL text and the value holds its
     * placeholder arguments. Statements execute in the map's iteration order, so dependent
     * statements need an ordered map. Interruption is checked before each statement, so a cancel
     * takes effect between statements, not during one.
     */
    protected void calculateAndSaveData(IUIActionRunner runner, Statement stmt) throws Exception{
        
        Map<String,Object[]> queries = getSQLQueries();
        for(String query:queries.keySet()){
            checkIfInterrupted(runner);
            stmt.executeUpdate(bindQueryParameters(query, queries.get(query)));//zapis do bazy danych
        }
    }
    
    
    @Override
    public void runReport(IUIActionRunner runner, P raportParams) throws Exception{
        this.raportParams = raportParams;
        openSession();
        try{
            startTransaction();
            try{

                // The header is kept in raportHeader before insertion, so getRaportHeader still
                // returns it after a failed run.
                raportHeader = createRaportHeader();
                session.insertEntity(raportHeader);

                Statement stmt = connection.createStatement();
                try{
                    calculateAndSaveData(runner,stmt);
                }
                finally{
                    stmt.close();
                }

                commitTransaction();
            }//try
            catch(Exception e){
                rollbackTransaction();
                throw e;
            }
        }//try
        finally{
    
            closeSession();
        }//finally
    }

	/**
	 * This base provides no chart data and returns null.
	 */
	@Override
	public ResultSet readDataForChartAnalisis(Collection<TStandardChartModule.TChartScope> chartScopes) {
		return null;
	}
    
}
