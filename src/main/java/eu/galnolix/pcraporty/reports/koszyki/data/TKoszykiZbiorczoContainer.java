/*
 * Lists the top-level rows of the consolidated basket report: rows whose godzina is -1 and sklepId
 * is 0, narrowed by any filter set on the container and ordered by data.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;

import java.util.Collection;

public class TKoszykiZbiorczoContainer extends TKoszykiContainer {

    private static final long serialVersionUID = 1L;

    public TKoszykiZbiorczoContainer(TJPADatabase db) {
        super(db);
    }

    /**
     * Both conditions must hold, so a row with any other godzina or sklepId stays off the root
     * level.
     */
    @Override
    protected IJPQLFilter createRootFilter() {
        return TJPQLFilterFactory.and(
            TJPQLFilterFactory.equal(TKoszykiPoz.class, TKoszykiPoz.P_GODZINA, -1),
            TJPQLFilterFactory.equal(TKoszykiPoz.class, TKoszykiPoz.P_SKLEP_ID, 0)
        );
    }
    
    @Override
    public Collection<?> rootItemIds() {
        IJPQLFilter rootFilter = createRootFilter();
        TJPQLSorter sorter = new TJPQLSorter();
        sorter.addPropertySorter(TKoszykiPoz.class, TKoszykiPoz.P_DATA, true);
        
        // A filter that is present is ANDed with the root filter, so it can only narrow the root
        // rows. Only ids are fetched, sorted by data with the sorter flag true.
        return jpaSession.getEntityIdList(TKoszykiPoz.class, filter != null ? 
                TJPQLFilterFactory.and(filter, rootFilter) : rootFilter, sorter);
    }
}
