/*
 * Multi-select tree list of assortments, restricted to those the logged-in user has rights to.
 * Both constructors end in setProperties, which sets the mode, icon, primary filter and column
 * layout. The filter comes from getDefaultPrimaryFilter, so an override there takes effect at
 * construction time.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TAsortySelectionList extends TSelectionList
{
    private static final long serialVersionUID = 5317421082403421880L;
    
    /**
     * Stays 0 when the public constructor is used; only the protected constructor assigns it.
     */
    protected int level;
    
    public TAsortySelectionList(TJPADatabase db)
    {
        super(db, TAsort.class);
        setProperties();
    }

    protected TAsortySelectionList(TJPADatabase db, int level)
    {
        super(db, TAsort.class);
        // Assigned before setProperties so that anything setProperties reaches already sees the
        // level.
        this.level = level;
        setProperties();
    }

    protected void setProperties()
    {
        setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
        setTreeTable(true);
        setDefaultIconAktywny(new ThemeResource("img/AsNew16.png"));
        // Set from getDefaultPrimaryFilter while still in the constructor, so with no application
        // available the list starts with a null primary filter.
        setPrimaryFilter(getDefaultPrimaryFilter());
        setToolbarVisible(false);
        setMultipleChoice(true);
        loadAppropriateColumnSettings();
    }

    @Override
    public String getWindowCaption()
    {
        return "Lista asortymentow";
    }

    @Override
    public int getViewId()
    {
        return VIEW_ASORTY;
    }

    @Override
    public void loadDefaultColumnSettings()
    {
        // The name column is sorted and used as the item description; each option column gets a
        // width of 120 and is followed by its value column (marza, hurtRabat, nocNarzut).
        TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");
        p.setSorted(true);
        p.setItemDescription(true);
        p = setColumnParams("opcjaMarzyAsEnum");
        p.setWidth(120);
        setColumnParams("marza");
        p = setColumnParams("opcjaRabatuAsEnum");
        p.setWidth(120);
        setColumnParams("hurtRabat");
        p = setColumnParams("opcjaNarzutuAsEnum");
        p.setWidth(120);
        setColumnParams("nocNarzut");
    }

    @Override
    public IJPQLFilter getDefaultPrimaryFilter()
    {
        if(getApp() != null)
        {
            // Keeps an assortment only if a TCentralaUprAsort row links its asId to the current
            // user id, bound as ?1, with typ other than 0.
            return TJPQLFilterFactory.exists("select u.centralaUprAsortPK.asId from TCentralaUprAsort u where u.centralaUprAsortPK.asId = ???.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0", getApp().getUserInfo().getUserId());
        }
        else
        {
            return null;
        }
    }

    @Override
    public String getAllAfectedName()
    {
        return "Wszystkie";
    }
}
