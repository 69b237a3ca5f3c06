/*
 * Editable multi-select list of one user's rights to shops, for TCentralaUprSklep or another given
 * entity type. Every constructor ends in init, which hides the toolbar, sets the shop icon,
 * filters on user id -1 and loads column settings. setUzId then replaces that filter with the
 * chosen user.
 */
package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.TAbstractViewModule;

/**
 * Uprawnienia użytkownika do sklepów (TCentralaUprSklep). Pokazuje wiersze użytkownika
 * ustawionego w setUzId(); bez użytkownika lista jest pusta.
 */
public class TViewCentralaUprSklep extends TAbstractViewModule {
    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_VIEW_ID = 1016;

    /**
     * Constructors taking a parent keep the default id; those taking an int replace it.
     */
    private int viewId = DEFAULT_VIEW_ID;

    public TViewCentralaUprSklep(IItemModule parent) {
        this(parent, TCentralaUprSklep.class);
    }

    public TViewCentralaUprSklep(int viewId) {
        this(viewId, TCentralaUprSklep.class);
    }

    /**
     * The given type must have the centralaUprSklepPK.uzId and sklep.* property paths, because the
     * filter and the columns name them directly.
     */
    public TViewCentralaUprSklep(IItemModule parent, Class<? extends TEntity> type) {
        super(type);
        setParentModule(parent);
        init();
    }

    public TViewCentralaUprSklep(int viewId, Class<? extends TEntity> type) {
        super(type);
        this.viewId = viewId;
        init();
    }

    private void init() {
        setToolbarVisible(false);
        setOperationMode(OperationMode.VIEW_MULTI);
        setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
        setUzId(-1L);
        loadAppropriateColumnSettings();
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    /** Pokazuje uprawnienia podanego użytkownika (po odświeżeniu). */
    public void setUzId(Object uzId) {
        // Replaces the whole primary filter with the path centralaUprSklepPK.uzId, whatever entity
        // type was given.
        setPrimaryFilter(TJPQLFilterFactory.equal(getEntityType(), "centralaUprSklepPK.uzId", uzId));
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setColumnParams("sklep.nazwa", "Sklep");
        p.setSorted(true).setItemDescription(true);
        setColumnParams("sklep.skrot", "Skrót");
        setColumnParams("sklep.miasto", "Miasto");
        p = setColumnParams(TCentralaUprSklep.P_TYP_AS_ENUM, false, true);
        // The rights column is editable but not filterable, and has a fixed width of 150.
        p.setEditable(true).setFilterable(false).setWidth(150);
    }
}
