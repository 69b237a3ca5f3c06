/*
 * Supplier list: the contractor selection list limited to contractors flagged as suppliers, with
 * its own caption and view id.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKontrahent;

public class TDostawcySelectionList extends TKontrahenciSelectionList
{
    private static final long serialVersionUID = -5268765086717529702L;

    public TDostawcySelectionList(TJPADatabase db)
    {
        super(db);
    }

    @Override
    public String getWindowCaption()
    {
        return "Lista dostawców";
    }

    @Override
    public int getViewId()
    {
        return VIEW_DOSTAWCY;
    }

    @Override
    public IJPQLFilter getDefaultPrimaryFilter()
    {
        // Matches contractors whose dostawcaAsBoolean equals the TAK value of TEntity.TBoolean.
        return TJPQLFilterFactory.equal(TKontrahent.class, "dostawcaAsBoolean", TEntity.TBoolean.TAK.getValue());
    }
}
