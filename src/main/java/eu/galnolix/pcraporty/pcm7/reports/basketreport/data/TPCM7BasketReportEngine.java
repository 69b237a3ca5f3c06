/*
 * PCM7 basket report engine. It tags report headers with the KoszykowyPCM7 type and loads its SQL
 * text from a resource file chosen by database dialect. It also works out which warehouse ids the
 * report covers from the shop-selection mode in raportParams. These methods override hooks of
 * TKoszykiEngine and use its inherited db, session and raportParams state.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszyki;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiEngine;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;

public class TPCM7BasketReportEngine extends TKoszykiEngine {
	
	public TPCM7BasketReportEngine(TJPADatabase db) {
		super(db);
	}

	@Override
	public TKoszyki createRaportHeader() {
		TKoszyki raportHeader = new TKoszyki();
		// The KoszykowyPCM7 type value is set on the header before the shared header properties
		// are filled in.
		raportHeader.setTyp(TTypRaportu.KoszykowyPCM7.getValue());
		setCommonHeaderProperties(raportHeader);
		return raportHeader;
	}
	
	
	
	@Override
	protected 
	String getQuery() {
		
		// Non-MariaDB databases read koszyki_pcm7.sql and MariaDB reads koszyki_pcm7_MYSQL.sql,
		// each resolved relative to this class.
		return TSimpleUtil.readSQLFromFile(getClass(), !db.isMariaDB() ? "koszyki_pcm7.sql" : "koszyki_pcm7_MYSQL.sql");
	}


	@Override
    protected
	Collection<Object> buildProperSklepyIdList() {
        IJPQLFilter selectionFilter = null;
        // The stored chooser value becomes a mode. ACTIVE limits the result to active warehouses,
        // ALL applies no filter, and OTHER uses the ids the user picked. Any other mode reaches
        // default and leaves the filter null, which behaves like ALL.
        TEntityIdsSelectionMode selectionMode = TEntityIdsSelectionMode.findByValue(raportParams.getSklepChooseMode());
        
        switch (selectionMode) {
			case ACTIVE:
				selectionFilter = TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue());
				break;
			case ALL:
				selectionFilter = null;
				break;
			case OTHER:
				// getSklepIds exists only on TKoszykiParam, so raportParams must be of that type
				// in OTHER mode or the cast throws.
				selectionFilter = TJPQLFilterFactory.in(TDWMagazyn.class, "magId", ((TKoszykiParam)raportParams).getSklepIds());
				break;
			default:
				break;
		}
        
        IJPQLFilter uprawnieniaFilter = null;
        
        if(selectionFilter == null && uprawnieniaFilter == null){
        	// With no filter, every TDWMagazyn id is returned, and the null sorter means no
        	// ordering is requested.
        	return session.getEntityIdList(TDWMagazyn.class, null, null);
        }else if(selectionFilter == null){
        	return session.getEntityIdList(TDWMagazyn.class, uprawnieniaFilter, null);
        }else if(uprawnieniaFilter == null){
        	// Only the selection filter applies, so the result is the warehouse ids matching the
        	// chosen mode.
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
