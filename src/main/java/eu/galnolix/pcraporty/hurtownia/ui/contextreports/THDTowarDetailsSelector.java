/*
 * Grid over TCennikPodstPozExt rows. It serves as the header of the goods-details window and can
 * also be launched as a standalone report viewer. Column setup is split: loadDefaultColumnSettings
 * calls loadDescriptionColumnSettings first, so subclasses replace only the leading descriptive
 * columns and keep the value columns that follow.
 */
package eu.galnolix.pcraporty.hurtownia.ui.contextreports;

import com.vaadin.ui.Button;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

class THDTowarDetailsSelector extends TAbstractViewModule
        implements IReportViewer {

    private static final long serialVersionUID = 1l;

    /**
     * Delegates to the no-argument constructor, so column setup and the view mode are applied
     * before the filter.
     */
    public THDTowarDetailsSelector(IJPQLFilter filter) {
        this();
        setPrimaryFilter(filter);
    }

    public THDTowarDetailsSelector() {
        super(TCennikPodstPozExt.class);
        loadAppropriateColumnSettings();
        setToolbarVisible(false);
        // VIEW_SINGLE allows only one selected row, and THDTowarDetailsViewer filters its detail
        // by that row's key.
        setOperationMode(IViewModule.OperationMode.VIEW_SINGLE);
    }

    //================ IModule ===========================================================
    @Override
    public int getViewId() {
        return 1030;
    }

    @Override
    public String getWindowCaption() {
        return TApplicationContextHelper.getMessage("detailed.data");
    }

    //============== TAbstractViewModule ==================================================
    @Override
    public void loadDefaultColumnSettings() {

        loadDescriptionColumnSettings();
        setColumnParams("cenaDetBrutto");
        // These three alternative gross price columns are present but start collapsed.
        TAbstractViewModule.TColumnParams p = setColumnParams("cenaDodBrutto");
        p.setCollapsed(true);
        p = setColumnParams("cenaHurtBrutto");
        p.setCollapsed(true);
        p = setColumnParams("cenaNocBrutto");
        p.setCollapsed(true);
        setColumnParams("cenaZak");
        setColumnParams("marza");
        setColumnParams("cenaOstPZ");
        setColumnParams("dostawcaOstPZ");
        setColumnParams("iloscOstPZ");
        setColumnParams("rotacja");
        setColumnParams("rozchod");
        setColumnParams("stan");
    }

    /**
     * Default description columns show both shop and goods. Subclasses override this to keep only
     * the columns that tell rows apart.
     */
    protected void loadDescriptionColumnSettings() {
        setColumnParams("sklepNazwa");
        setColumnParams("towar.nazwa");
        setColumnParams("towar.kod").setCollapsed(true);
        setColumnParams("towar.asort.nazwa").setCollapsed(true);
        setColumnParams("towar.jm.nazwa").setCollapsed(true);
    }

    //------------ IReportViewer ---------------------------------------------------------
    @Override
    public String getShortcutIconName() {
        // No shortcut icon and no new or edit handlers are offered for this viewer.
        return null;
    }

    @Override
    public Button.ClickListener getNewShortcutHandler() {
        return null;
    }

    @Override
    public Button.ClickListener getEditShortcutHandler() {
        return null;
    }

    @Override
    public String getReportTitle() {
        return TApplicationContextHelper.getMessage("detailed.data");
    }

    /**
     * When launched as a standalone report, the filter is read from the session attribute
     * towarDetailsPrimaryFilter, and only after that is the UI built and loaded.
     */
    @Override
    public void launch(TUriParams uriParams) {
        IJPQLFilter filter = (IJPQLFilter) getSession().getAttribute("towarDetailsPrimaryFilter");
        setPrimaryFilter(filter);
        createUI();
        refreshUI();
    }

    @Override
    public TExportParams getExportParams() {
        return null;
    }

    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
        //Nie używane
    }

    @Override
    public String getShortcutDescription() {
        return "";
    }

    @Override
    public boolean isExportPossible() {
        return true;
    }
}
