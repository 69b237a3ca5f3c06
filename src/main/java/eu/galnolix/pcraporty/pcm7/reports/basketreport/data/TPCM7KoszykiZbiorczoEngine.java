/*
 * PCM7 summary basket engine. getQuery joins two dialect-specific SQL resources, the basket script
 * followed by the summary script, into one string. buildProperSklepyIdList resolves warehouse ids
 * from the shop-selection mode with the same code as TPCM7BasketReportEngine. Both methods
 * override hooks of TKoszykiZbiorczoEngine and read its inherited db, session and raportParams.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiZbiorczoEngine;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;

public class TPCM7KoszykiZbiorczoEngine extends TKoszykiZbiorczoEngine{

	public TPCM7KoszykiZbiorczoEngine(TJPADatabase amdDb) {
		super(amdDb);
	}
	
	
	
    @Override
	protected 
	String getQuery() {
    	// The same basket file that TPCM7BasketReportEngine reads, chosen by isMariaDB.
    	String koszyki = TSimpleUtil.readSQLFromFile(getClass(),  !db.isMariaDB() ? "koszyki_pcm7.sql" : "koszyki_pcm7_MYSQL.sql");
		// The summary script also has a separate MariaDB variant, chosen by the same flag.
		String koszykiZbiorczo = TSimpleUtil.readSQLFromFile(getClass(), !db.isMariaDB() ? "koszykizb_pcm7.sql" : "koszykizb_pcm7_MYSQL.sql");
    	
		// The CRLF separator ends the last line of the basket script before the summary script
		// starts, so the two files never run together on one line.
		return koszyki + "\r\n" + koszykiZbiorczo;
	}
    
    
    @Override
	protected 
	Collection<Object> buildProperSklepyIdList() {
        IJPQLFilter selectionFilter = null;
        // ACTIVE restricts the result to active warehouses, ALL applies no filter, and OTHER uses
        // the picked ids. An unlisted mode falls to default with no filter.
        TEntityIdsSelectionMode selectionMode = TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());
        
        switch (selectionMode) {
			case ACTIVE:
				selectionFilter = TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
				break;
			case ALL:
				selectionFilter = null;
				break;
			case OTHER:
				// Requires raportParams to be a TKoszykiParam, since getSklepIds is read through a
				// cast.
				selectionFilter = TJPQLFilterFactory.in(TDWMagazyn.class, "magId", ((TKoszykiParam)raportParams).getSklepIds());
				break;
			default:
				break;
		}
        
        IJPQLFilter uprawnieniaFilter = null;
        
        if(selectionFilter == null && uprawnieniaFilter == null){
        	// With no filter, every TDWMagazyn id is returned unsorted.
        	return session.getEntityIdList(TDWMagazyn.class, null, null);
        }else if(selectionFilter == null){
        	return session.getEntityIdList(TDWMagazyn.class, uprawnieniaFilter, null);
        }else if(uprawnieniaFilter == null){
        	// The selection filter alone decides which warehouse ids are returned.
        	return session.getEntityIdList(TDWMagazyn.class, selectionFilter, null);
        }else{
        	Collection<Object> sklepyIds = session.getEntityIdList(TDWMagazyn.class, null, null);
        	
        	if (TObjectUtil.nullOrEmpty(sklepyIds)) {
				sklepyIds.add(-1L);
			}
        	
        	return sklepyIds;
        }
    }
}
