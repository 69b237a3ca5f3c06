/*
 * Sets up the reports module's privilege editor on top of the generic one: fixed view ids, a shop
 * selection preview and report-specific modules for shop, assortment and shop-group privileges. It
 * also adds an extra "other privileges" view. The view lifecycle overrides call the superclass
 * first and then apply the same step to otherPrivileges, so that view is created, refreshed and
 * saved after the inherited ones. After the base UI is built, doCreateUI turns on the checkbox
 * selection columns for the users, shops and assortment modules.
 */
package eu.galnolix.pcraporty.admin.ui;

import com.vaadin.ui.TabSheet;

import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.admin.data.TRapInneUpr;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.items.TItemUprawnienia;

public class TItemReportUprawnienia extends TItemUprawnienia implements IAdminSubview {
    
    private static final long serialVersionUID = 1L;
    
    public TItemReportUprawnienia() {
        super(new TItemUprawnieniaParams().setUzytkownicyViewId(1018).setCentralaUprAsortViewId(1016).setCentralaUprSklepViewId(1017).setSklepyPreviewType(TSklepySelectionList.class));
    }
    
    @Override
    protected void doCreateUI() {
        super.doCreateUI();
        // Po utworzeniu widoków widoczne dla nich mają być listy z checkboxami zaznaczającymi listę uprawnionych do danej pozycji.
        setSelectionVisibleAndRecreate(users,sklepy,asorty);
        // Trzeba teraz odświeżyć panel do wybierania użytkowników, żeby tam pojawiły się CheckBoxy.
        users.refreshUI();
    }
    protected TViewRapInneUpr otherPrivileges;
    
    @Override
    protected void initViews(TItemUprawnieniaParams params) {
        super.initViews(params);
        // Created after the superclass views; the tab, create, refresh, save and filter methods
        // below all dereference this field, so they depend on initViews having run.
        otherPrivileges=new TViewRapInneUpr();
    }
    
    protected TAbstractViewModule createUprSklepModule(int viewId) {
        return  new TViewRapCentralaUprSklep(viewId);
    }
    
    protected TAbstractViewModule createUprAsortModule(int viewId) {
        return new TViewRapCentralaUprAsort(viewId);
    }
    
    protected TAbstractViewModule createUprGrupaSklepowModule(int viewId, Class<? extends TAbstractViewModule> sklepyPreviewType) {
        return  new TViewRapCentralaUprGrupaSklepow(viewId,sklepyKlasValue,sklepyPreviewType);
    }
    
    private void setSelectionVisibleAndRecreate(TAbstractViewModule... modules) {
        // The selection flag alone does not change a module that is already built, so each module
        // is rebuilt straight after the flag is set.
        for(TAbstractViewModule module : modules) {
            module.setSelectionColumnVisible(true);
            module.recreateUI();
        }
    }
    
    @Override
    protected TabSheet createTabSheet() {
        TabSheet tabSheet = super.createTabSheet();
        // Added after the tabs the superclass creates, so it appears last, labelled from the
        // "other.privileges" message key.
        tabSheet.addTab(otherPrivileges, TApplicationContextHelper.getMessage("other.privileges"));
        return tabSheet;
    }
    
    protected void addSklepyTab(TabSheet tabSheet) {
        // The shops tab is only added in the central UI; its title depends on isSklepyKlasZero.
        if(TPCRaportyUI.getMainUI().isCentrala())
            tabSheet.addTab(sklepy, isSklepyKlasZero() ? "Uprawnienia do sklepów" : "Uprawnienia do grup sklepów");
    }
    
    @Override
    protected void createAllViews() {
        super.createAllViews();
        otherPrivileges.createUI();
    }
    
    @Override
    protected void refreshViews() {
        super.refreshViews();
        otherPrivileges.refreshUI();
    }
    
    @Override
    protected void saveDataFromContainerForViews(TJPASession se) {
        super.saveDataFromContainerForViews(se);
        // Written with the same session as the inherited views and after them, so its rows share
        // that session's unit of work.
        saveDataFromContainer(se, (TJPAContainer) otherPrivileges.getDataContainer());
    }
    
    protected void setPrimaryFilterAndRefreshForOther(Object userId) {
        // Narrows the view to rows whose primaryKey.uzId equals the given user id, then refreshes
        // so the list reloads with the new filter.
        otherPrivileges.setPrimaryFilter(TJPQLFilterFactory.equal(TRapInneUpr.class, "primaryKey.uzId", userId));
        otherPrivileges.refreshUI();
    }
    
    @Override
    public void save() {
    }
    
    @Override
    public String getAdminSubviewDescr() {
        return "";
    }
    
    @Override
    public String getExitConditionalQuestion() {
        return null;
    }
}
