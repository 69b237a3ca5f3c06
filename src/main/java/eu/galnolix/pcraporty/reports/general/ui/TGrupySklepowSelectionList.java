/*
 * Selection list for shop groups that works in one of two modes fixed at construction. Parent mode
 * lists TKthParam rows by name, and child mode lists TKthParWartosc rows by text. The mode decides
 * the entity class, the view id, the column and the field used by showOnlyInList. Static helpers
 * build the child-by-parent filter and a per-user rights filter for other callers.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TKthParam;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.List;

public class TGrupySklepowSelectionList extends TSelectionList
{
    private static final long serialVersionUID = 1L;
    
    public enum GrupaSklepowMode
    {
        PARENT_MODE,
        CHILD_MODE
    }
    
    /**
     * Never reassigned after the constructor, so the entity class chosen in super stays consistent
     * with every later isParentMode check.
     */
    private GrupaSklepowMode grupySklepowMode;
    
    public TGrupySklepowSelectionList(TJPADatabase db, GrupaSklepowMode grupySklepowMode)
    {
        // Mode picks the entity: PARENT_MODE lists TKthParam, and any other value, including null,
        // lists TKthParWartosc.
        super(db, grupySklepowMode == GrupaSklepowMode.PARENT_MODE ? TKthParam.class : TKthParWartosc.class);
        this.grupySklepowMode = grupySklepowMode;
        setDefaultIconAktywny(new ThemeResource("img/AsNew16.png"));
        setToolbarVisible(false);
        loadAppropriateColumnSettings();
    }
    
    public void setPrimaryFilterForChildrenMode(Object parentId)
    {
        // Replaces whatever primary filter was set before with one that keeps only the values
        // under parentId.
        setPrimaryFilter(createFilterForChildrenMode(parentId));
    }
    
    public static IJPQLFilter createFilterForChildrenMode(Object parentId)
    {
        return TJPQLFilterFactory.equal(TKthParWartosc.class, "param.kthParId", parentId);
    }
    
    public void showOnlyInList(List<Object> ids)
    {
        // A null or empty list leaves the current primary filter untouched instead of filtering
        // everything out.
        if(!TObjectUtil.nullOrEmpty(ids))
        {
            // Parent mode filters on the row's own kthParId, while child mode filters values by
            // their parent's kthParId, so the same id list selects groups or the values under
            // those groups.
            IJPQLFilter fitler = (isParentMode()) ? TJPQLFilterFactory.in(TKthParam.class, "kthParId", ids) : TJPQLFilterFactory.in(TKthParWartosc.class, "param.kthParId", ids);
            setPrimaryFilter(fitler);
        }
    }


    @Override
    public int getViewId() 
    {
        return isParentMode() ? VIEW_GRUPY_SKLEPOW_PARENT : VIEW_GRUPY_SKLEPOW_CHILD;
    }
    
    @Override
    public void loadDefaultColumnSettings()
    {
        if(isParentMode())
        {
            setColumnParams("nazwa");
        }
        else 
        {
            setColumnParams("tekst");
        }
    }

    @Override
    public String getWindowCaption()
    {
        return "Lista grup sklepów";
    }
    
    private boolean isParentMode() 
    {
        return grupySklepowMode == GrupaSklepowMode.PARENT_MODE; 
    }

    @Override
    public String getAllAfectedName()
    {
        return "wszystkie";
    }
    
    public static IJPQLFilter createRightsFilter(Long userId)
    {
         // zwraca jedynie grupy sklepów do których uzytkownik ma dostęp
        return TJPQLFilterFactory.exists("SELECT u FROM TCentralaUprGrupaSklepow u WHERE u.grupa.kpwId = ???.kpwId AND u.typ <> 0 AND u.uzytkownik.uzId = ?1", userId);
    }
}
