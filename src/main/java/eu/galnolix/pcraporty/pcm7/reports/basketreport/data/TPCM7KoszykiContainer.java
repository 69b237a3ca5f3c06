/*
 * Tree container for PCM7 basket rows. Root items are TKoszykiPoz ids ordered by warehouse name,
 * then date. Each root's children are rows from the same warehouse and day that have an hour other
 * than -1. The root query ANDs the inherited filter with createRootFilter when filter is set, and
 * otherwise uses the root filter alone.
 */
package eu.galnolix.pcraporty.pcm7.reports.basketreport.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiContainer;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPoz;
import eu.galnolix.pcraporty.reports.koszyki.data.TKoszykiPozPK;

import java.util.Collection;

public class TPCM7KoszykiContainer extends TKoszykiContainer{
	private static final long serialVersionUID = 1L;

	public TPCM7KoszykiContainer(TJPADatabase db) {
		super(db);
	}
	
	
	
	@Override
	public Collection<?> rootItemIds() {
		IJPQLFilter rootFilter = createRootFilter();
		
		TJPQLSorter sorter = new TJPQLSorter();
		
		sorter.addPropertySorter(TKoszykiPoz.class, "magazyn.nazwa", true);
		// Date ascending breaks ties only within one warehouse name, because this key is added
		// second.
		sorter.addPropertySorter(TKoszykiPoz.class, "primaryKey.data", true);
		
		return jpaSession.getEntityIdList(TKoszykiPoz.class, filter != null ? TJPQLFilterFactory.and(filter, rootFilter) : rootFilter, sorter);

		
	}
	
	@Override
    protected 
	IJPQLFilter createChildrenFilter(TKoszykiPozPK primaryKey){
        // All three conditions must hold: the warehouse id and date match the parent key, and rows
        // whose godzina is -1 are excluded from the children.
        return TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TKoszykiPoz.class, "magazyn.magId", primaryKey.getSklepId()),
                TJPQLFilterFactory.equal(TKoszykiPoz.class, "primaryKey.data", primaryKey.getData()),
                TJPQLFilterFactory.notEqual(TKoszykiPoz.class, "primaryKey.godzina", -1)
        );
    }
}
