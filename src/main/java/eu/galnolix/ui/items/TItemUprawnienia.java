/*
 * Shows a split panel with a user list on the left and tabs with the selected user's privileges to
 * stores (or store groups) and to assortments on the right. Selecting a user calls showUser, which
 * inserts the missing privilege rows in a transaction, passes the user id to both privilege views
 * and refreshes them. Whether single stores or store groups are used is decided once in initViews
 * from the markets classification parameter. Both privilege views work in write-through mode, and
 * the Zapisz button also updates every entity of both containers in one transaction. doCreateUI
 * calls initViews, createAllViews and createTabSheet in that order, because the tabs and the split
 * panel embed the built views.
 */
package eu.galnolix.ui.items;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.data.Item;
import com.vaadin.ui.TabSheet;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TCentralaUprAsort;
import eu.galnolix.pcmdb.model.TCentralaUprAsortPK;
import eu.galnolix.pcmdb.model.TCentralaUprGrupaSklepow;
import eu.galnolix.pcmdb.model.TCentralaUprGrupaSklepowPK;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;
import eu.galnolix.pcmdb.model.TCentralaUprSklepPK;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.views.TViewCentralaUprAsort;
import eu.galnolix.ui.views.TViewCentralaUprGrupaSklepow;
import eu.galnolix.ui.views.TViewCentralaUprSklep;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uprawnienia użytkowników centrali: po lewej lista użytkowników, po prawej zakładki
 * z uprawnieniami wybranego użytkownika do sklepów (albo grup sklepów, gdy parametr
 * klasyfikacjaSklepow wskazuje klasyfikację) i do asortymentów. Zmiany zapisują się od razu;
 * brakujące wiersze uprawnień użytkownika są dodawane z uprawnieniem BRAK.
 */
public class TItemUprawnienia extends TAbstractModule {
    private static final long serialVersionUID = 1L;

    /** Identyfikatory widoków i typ podglądu sklepów grupy. */
    public static class TItemUprawnieniaParams implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private int uzytkownicyViewId = 1015;
        private int centralaUprSklepViewId = TViewCentralaUprSklep.DEFAULT_VIEW_ID;
        private int centralaUprAsortViewId = TViewCentralaUprAsort.DEFAULT_VIEW_ID;
        private int centralaUprGrupaSklepowViewId = 1014;
        private Class<? extends TAbstractViewModule> sklepyPreviewType;

        public TItemUprawnieniaParams setUzytkownicyViewId(int id) {
            uzytkownicyViewId = id;
            return this;
        }

        public TItemUprawnieniaParams setCentralaUprAsortViewId(int id) {
            centralaUprAsortViewId = id;
            return this;
        }

        public TItemUprawnieniaParams setCentralaUprSklepViewId(int id) {
            centralaUprSklepViewId = id;
            return this;
        }

        public TItemUprawnieniaParams setSklepyPreviewType(Class<? extends TAbstractViewModule> type) {
            sklepyPreviewType = type;
            return this;
        }
    }

    /** Lista użytkowników. */
    public static class TViewUzytkownicy extends TAbstractViewModule {
        private static final long serialVersionUID = 1L;
        private final int viewId;

        public TViewUzytkownicy(int viewId) {
            super(TUzytkownik.class);
            this.viewId = viewId;
            setToolbarVisible(false);
            setDefaultIconAktywny(new ThemeResource("img/user16.png"));
            loadAppropriateColumnSettings();
        }

        @Override
        public int getViewId() {
            return viewId;
        }

        @Override
        public void loadDefaultColumnSettings() {
            // Users are sorted by surname, and that column also supplies the row description.
            setColumnParams("nazwisko", "Użytkownik").setSorted(true).setItemDescription(true);
            setColumnParams("identyfikator", "Identyfikator");
        }
    }

    protected final TItemUprawnieniaParams params;
    protected TAbstractViewModule users;
    protected TAbstractViewModule sklepy;
    protected TAbstractViewModule asorty;
    /** Id parametru kontrahenta klasyfikującego sklepy; 0 - uprawnienia do pojedynczych sklepów. */
    protected Long sklepyKlasValue;
    /**
     * Id of the user whose privileges are shown; the selection listener uses it to skip reloading
     * when the same user is selected again.
     */
    protected Object currentUserId;

    public TItemUprawnienia(TItemUprawnieniaParams params) {
        this.params = params;
        setToolbarVisible(false);
    }

    public boolean isSklepyKlasZero() {
        // Null and 0 both mean privileges to single stores.
        return sklepyKlasValue == null || sklepyKlasValue.longValue() == 0L;
    }

    protected void initViews(TItemUprawnieniaParams params) {
        String klas = TParamUtil.getMarketsClassification(getDb());
        // When TParamUtil.isMarketsClassification accepts the text, the value becomes 0 and single
        // stores are used; otherwise the trimmed text is parsed as the parameter id, so "  12 "
        // gives 12, and non-numeric text throws NumberFormatException.
        sklepyKlasValue = TParamUtil.isMarketsClassification(klas) ? 0L : Long.valueOf(klas.trim());
        users = new TViewUzytkownicy(params.uzytkownicyViewId);
        sklepy = isSklepyKlasZero() ? createUprSklepModule(params.centralaUprSklepViewId)
                : createUprGrupaSklepowModule(params.centralaUprGrupaSklepowViewId, params.sklepyPreviewType);
        asorty = createUprAsortModule(params.centralaUprAsortViewId);
        // Edits in the privilege views go straight to the database, which is why isModified always
        // reports false.
        sklepy.setWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);
        asorty.setWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);
        users.addSelectionChangeListener(new IViewModule.IViewModuleSelectionChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void selectionChange(IViewModule module) {
                Object id = users.getSelectedId();
                // A null selection (cleared list) and a repeated selection of the same user leave
                // the shown privileges unchanged.
                if (id != null && !id.equals(currentUserId))
                    showUser(id);
            }
        });
    }

    protected TAbstractViewModule createUprSklepModule(int viewId) {
        return new TViewCentralaUprSklep(viewId);
    }

    protected TAbstractViewModule createUprAsortModule(int viewId) {
        return new TViewCentralaUprAsort(viewId);
    }

    protected TAbstractViewModule createUprGrupaSklepowModule(int viewId, Class<? extends TAbstractViewModule> sklepyPreviewType) {
        TViewCentralaUprGrupaSklepow m = new TViewCentralaUprGrupaSklepow(viewId, TCentralaUprGrupaSklepow.class, sklepyPreviewType);
        // Restricts the group view to groups of the chosen classification parameter before its
        // column settings are loaded.
        m.setPrimaryFilter(m, sklepyKlasValue);
        m.loadAppropriateColumnSettings();
        return m;
    }

    @Override
    protected void doCreateUI() {
        setSizeFull();
        initViews(params);
        createAllViews();
        TabSheet tabSheet = createTabSheet();
        HorizontalSplitPanel split = new HorizontalSplitPanel(users, tabSheet);
        // The user list keeps a fixed width of 300 pixels, and the tabs get the rest.
        split.setSplitPosition(300, Unit.PIXELS);
        split.setSizeFull();
        Button save = new Button("Zapisz", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                saveAll();
            }
        });
        addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, true, save));
        addComponent(split);
        // The split panel takes all the height left below the button bar.
        setExpandRatio(split, 1f);
    }

    protected TabSheet createTabSheet() {
        TabSheet tabSheet = new TabSheet();
        tabSheet.setSizeFull();
        addSklepyTab(tabSheet);
        tabSheet.addTab(asorty, "Uprawnienia do asortymentów");
        return tabSheet;
    }

    protected void addSklepyTab(TabSheet tabSheet) {
        tabSheet.addTab(sklepy, isSklepyKlasZero() ? "Uprawnienia do sklepów" : "Uprawnienia do grup sklepów");
    }

    protected void createAllViews() {
        users.createUI();
        sklepy.createUI();
        asorty.createUI();
    }

    protected void refreshViews() {
        users.refreshUI();
        sklepy.refreshUI();
        asorty.refreshUI();
    }

    @Override
    public void refreshUI() {
        refreshViews();
    }

    /** Zmiany zapisują się na bieżąco, więc moduł nie ma niezapisanych zmian. */
    public boolean isModified() {
        return false;
    }

    /** Pokazuje uprawnienia użytkownika (dodając brakujące wiersze uprawnień). */
    protected void showUser(Object userId) {
        // Set before the transaction, because the transaction code reads the id from this field
        // and casts it to Long.
        currentUserId = userId;
        TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                insertMissingPrivileges(se, (Long) currentUserId);
            }
        }, "");
        // Even when the insertion fails and the error is shown, the views still switch to this
        // user and refresh.
        if (!info.isSuccess())
            getApp().showError(info.getMessage());
        setUzId(sklepy, userId);
        setUzId(asorty, userId);
        sklepy.refreshUI();
        asorty.refreshUI();
        setPrimaryFilterAndRefreshForOther(userId);
    }

    /**
     * Each privilege view type has its own setUzId, so the id is passed by the concrete type;
     * views of any other type are left unchanged.
     */
    private static void setUzId(TAbstractViewModule view, Object userId) {
        if (view instanceof TViewCentralaUprSklep)
            ((TViewCentralaUprSklep) view).setUzId(userId);
        else if (view instanceof TViewCentralaUprGrupaSklepow)
            ((TViewCentralaUprGrupaSklepow) view).setUzId(userId);
        else if (view instanceof TViewCentralaUprAsort)
            ((TViewCentralaUprAsort) view).setUzId(userId);
    }

    /** Dla podklas: pokazanie uprawnień użytkownika w dodatkowych widokach. */
    protected void setPrimaryFilterAndRefreshForOther(Object userId) {
    }

    /** Dodaje wiersze BRAK dla sklepów (grup sklepów) i asortymentów bez wiersza uprawnień użytkownika. */
    protected void insertMissingPrivileges(TJPASession se, Long uzId) {
        // 0 is the BRAK privilege type written for every missing row.
        Short brak = Short.valueOf((short) 0);
        if (isSklepyKlasZero()) {
            // Existing primary keys go into a HashSet, so each store is tested by the key's equals
            // and hashCode.
            Set<Object> existing = new HashSet<Object>(se.<Object>getEntityIdList(TCentralaUprSklep.class,
                    TJPQLFilterFactory.equal(TCentralaUprSklep.class, "centralaUprSklepPK.uzId", uzId), null));
            // Example: with stores 1, 2 and 3 and an existing row only for store 2, rows with type
            // 0 are inserted for stores 1 and 3.
            for (Object sklepId : se.<Object>getEntityIdList(TSklep.class, null, null)) {
                TCentralaUprSklepPK pk = new TCentralaUprSklepPK();
                pk.setSklepId((Long) sklepId);
                pk.setUzId(uzId);
                if (existing.contains(pk))
                    continue;
                TCentralaUprSklep e = new TCentralaUprSklep();
                e.setCentralaUprSklepPK(pk);
                e.setTyp(brak);
                se.insertEntity(e);
            }
        } else {
            Set<Object> existing = new HashSet<Object>(se.<Object>getEntityIdList(TCentralaUprGrupaSklepow.class,
                    TJPQLFilterFactory.equal(TCentralaUprGrupaSklepow.class, "primaryKey.uzId", uzId), null));
            // Groups are the TKthParWartosc values whose parameter id equals sklepyKlasValue.
            List<Object> groups = se.getEntityIdList(TKthParWartosc.class,
                    TJPQLFilterFactory.equal(TKthParWartosc.class, "param.kthParId", sklepyKlasValue), null);
            for (Object grupaId : groups) {
                TCentralaUprGrupaSklepowPK pk = new TCentralaUprGrupaSklepowPK();
                pk.setGrupaId((Long) grupaId);
                pk.setUzId(uzId);
                if (existing.contains(pk))
                    continue;
                TCentralaUprGrupaSklepow e = new TCentralaUprGrupaSklepow();
                e.setPrimaryKey(pk);
                e.setTyp(brak);
                se.insertEntity(e);
            }
        }
        // Assortment rows are completed in both modes, after the store or store-group rows.
        Set<Object> existing = new HashSet<Object>(se.<Object>getEntityIdList(TCentralaUprAsort.class,
                TJPQLFilterFactory.equal(TCentralaUprAsort.class, "centralaUprAsortPK.uzId", uzId), null));
        for (Object asId : se.<Object>getEntityIdList(TAsort.class, null, null)) {
            TCentralaUprAsortPK pk = new TCentralaUprAsortPK();
            pk.setAsId((Long) asId);
            pk.setUzId(uzId);
            if (existing.contains(pk))
                continue;
            TCentralaUprAsort e = new TCentralaUprAsort();
            e.setCentralaUprAsortPK(pk);
            e.setTyp(brak);
            se.insertEntity(e);
        }
    }

    /** Zapisuje wszystkie widoki uprawnień w jednej transakcji. */
    protected void saveAll() {
        // The text passed here is the message shown on success.
        TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                saveDataFromContainerForViews(se);
            }
        }, "Zapisano uprawnienia");
        if (info.isSuccess())
            getApp().showInfo(info.getMessage());
        else
            getApp().showError(info.getMessage());
    }

    protected void saveDataFromContainerForViews(TJPASession se) {
        // Only the two privilege containers are saved; both must be TJPAContainer instances, or
        // the cast fails.
        saveDataFromContainer(se, (TJPAContainer) sklepy.getDataContainer());
        saveDataFromContainer(se, (TJPAContainer) asorty.getDataContainer());
    }

    /** Zapisuje encje wierszy kontenera. */
    protected void saveDataFromContainer(TJPASession se, TJPAContainer container) {
        for (Object id : container.getItemIds()) {
            Item item = container.getItem(id);
            // Rows that are not TJPAItem instances are skipped; each entity update runs in the
            // caller's transaction.
            if (item instanceof TJPAItem)
                se.updateEntity(((TJPAItem) item).getEntity());
        }
    }
}
