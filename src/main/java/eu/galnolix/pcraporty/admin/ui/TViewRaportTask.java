/*
 * Lists scheduled background tasks in the admin panel, filtered to the task types relevant to this
 * installation. getFilterForTask chooses the types from whether the database is the central office
 * and whether the margin and turnover report is available. editItem opens external-scheduler tasks
 * in one item module and all other tasks in the TItemTask module set up by init, each in a
 * sub-window. The view's own save does nothing.
 */
package eu.galnolix.pcraporty.admin.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler.TPCRaportyTask;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.items.TItemExternalScheduledTask;
import eu.galnolix.ui.items.TItemTask;
import eu.galnolix.ui.views.TAbstractViewTask;

import java.util.ArrayList;
import java.util.List;

public class TViewRaportTask extends TAbstractViewTask implements IAdminSubview {

    private static final long serialVersionUID = -7011828884173414737L;

    public TViewRaportTask() {
        // init must run before the selection column is shown, because it sets the item module
        // class that editItem later uses.
        init();
        setSelectionColumnVisible(true);
    }

    protected void init() {
        newModulesAsEmbedded = false;
        setItemModuleClazz(TItemTask.class);
        setToolbarVisible(true);
    }

    public int getViewId() { return 2000; }

    public String getHelpId() { return null; }

    /**
     * The list is built on each call. Six types are always included, plus the KK or PCM
     * change-handling type depending on isCentrala. RomGenerator is added only at the central
     * office with the report available. For example, a store gets 7 types and a central office
     * with the report gets 8.
     */
    public IJPQLFilter getFilterForTask() {
        List<Object> typyZadan = new ArrayList<>();
        typyZadan.add(TPCRaportyTask.DbUpgrade.getValue());
        typyZadan.add(TPCRaportyTask.CzyszczenieTabelRaportowych.getValue());
        typyZadan.add(TPCRaportyTask.HDSprzedZakupLoader.getValue());
        typyZadan.add(TPCRaportyTask.HDStanyLoader.getValue());
        typyZadan.add(TPCRaportyTask.AktualizacjaDanychOTowarachWSklepach.getValue());
        typyZadan.add(TPCRaportyTask.AktualizacjaDanychRaportowychCenyStany.getValue());
        if (getDb().isCentrala())
            typyZadan.add(TPCRaportyTask.KKObslugaZmianDb.getValue());
        else
            typyZadan.add(TPCRaportyTask.PCMObslugaZMianDb.getValue());
        if (TTypRaportu.RealizacjaMarzyObrotu.isAvailable(getDb()) && getDb().isCentrala())
            typyZadan.add(TPCRaportyTask.RomGenerator.getValue());
        return TJPQLFilterFactory.in(TTask.class, "typ", typyZadan);
    }

    public void editItem(Object id) {
        IItemModule m = null;
        TTask t = (TTask) getDb().getEntity(getEntityType(), id);
        // Generator and change-handling tasks open in TItemExternalScheduledTask. All other tasks
        // use the child module of the class set in init.
        if (t.getTyp().equals(TPCRaportyTask.RomGenerator.getValue()) || t.getTyp().equals(TPCRaportyTask.KKObslugaZmianDb.getValue())
                || t.getTyp().equals(TPCRaportyTask.PCMObslugaZMianDb.getValue()))
            m = new TItemExternalScheduledTask();
        else
            m = (IItemModule) getChildModuleObject(getItemModuleClazz());
        // The item and parent are set before the module is shown in the sub-window.
        m.setEntityItem(id);
        m.setParentModule(this);
        getApp().showInSubWindow((IModule) m);
    }

    @Override
    public void save() { }

    @Override
    public String getAdminSubviewDescr() {
        return "";
    }

    @Override
    public String getExitConditionalQuestion() {
        // Returning null means leaving the view asks no confirmation.
        return null;
    }
}
