/*
 * Shows margin and turnover plans in a categorised tree table and lets the user create, copy,
 * edit, group-modify, delete and regenerate them. launch must run first: it picks the plan
 * updater, loads the plan container and its categories, and only then builds the UI. Toolbar
 * actions are sent by numeric id either to local handlers or to the superclass. Editing and
 * creating open TViewMarginReportPlanLookup sub-windows that share the same updater, and deletions
 * and refreshes also run that updater inside their database transaction. A right-click menu copies
 * trading-day weights from one shop plan to other shop plans with the same year and update unit.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.reports.general.ui.IReportViewer;
import eu.galnolix.pcraporty.reports.rom.data.TAbstractMarginReportUpdater;
import eu.galnolix.pcraporty.reports.rom.data.TGroupStoresMarginReportUpdater;
import eu.galnolix.pcraporty.reports.rom.data.TMarketsMarginReportUpdater;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan;
import eu.galnolix.pcraporty.reports.rom.data.TRomPlanContainer;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcraporty.ui.TUriParams;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lista konfigurowalnych planów do sprawdzania marzy i obrotów na sklepach
 *
 */
public class TViewMarginReportPlan
        extends TAbstractViewModule
        implements IReportViewer {

    /**
     * Action ids 100 to 106 are handled in doRunToolbarAction; the create and delete entries use
     * ids 3 and 5, which that switch leaves to the superclass.
     */
    private static final long serialVersionUID = 1L;
    /**
     * UTWÓRZ NOWY JAKO KOPIA WYBRANEGO
     */
    private static final int TA_COPY_FOR_NEXT = 100;
    /**
     * MODYFIKACJA GRUPOWA ZAZNACZONYCH
     */
    private static final int TA_GROUP_MODIFY = 101;
    /**
     * DODAJ PLAN
     */
    private static final int TA_ADD_PLAN_PARENT = 102;
    /**
     * OPERACJE GRUPOWE
     */
    private static final int TA_GROUP_OPERATIONS = 103;
    /**
     * ZAZNACZ WSZYSTKIE
     */
    private static final int TA_SELECT_ALL = 104;
    /**
     * ODZNACZ WSZYSTKO
     */
    private static final int TA_DESELECT_ALL = 105;
    /**
     * ODŚWIEŻ PLANY DLA SIECI I GRUP SKLEPÓW
     */
    private static final int TA_REFRESH_PLANS_FOR_ALL = 106;
    // Obiekt odpowiedzialny za generowanie planów
    private TAbstractMarginReportUpdater updater;
    // ID z planu, z którego są kopiowane wagi dni handlowych (null w przypadku braku takiego planu)
    private Object planIdToCopyFrom;

    /**
     * Column settings are loaded before the table mode is set, and the tree and category flags
     * must be on before createTable runs in doCreateUI, because editItem, refreshUI and the
     * selection handler cast the table to TTreeTable.
     */
    public TViewMarginReportPlan() {
        super(TRapMarObrPlan.class);

        setWithRefreshButton(false);

        setDefaultIconAktywny(new ThemeResource("img/kpireport.png"));

        loadAppropriateColumnSettings();

        setTreeTable(true);
        setCategorized(true);
    }

    /*
     * Tworzy pasek narzędzi z przyciskiem zamykania okna przeglądarki
     */
    @Override
    protected void createToolbar() {
        // The superclass builds the toolbar first, so the close button can be inserted at index 0
        // to appear leftmost.
        super.createToolbar();

        /* Przycisk do zamykania okna przeglądarki (nie strony raportu). */
        toolbar.getToolbar().addComponent(TSimpleUtil.createCloseBrowserWindowButton("img/romreport_close.png"), 0);

        toolbar.addStyleName("pcm-dw-toolbar");
    }

    public int getViewId() {
        return 1022;
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> actionDesc = new ArrayList<>();

        // The two group parents (add plan and group operations) only hold children, which point
        // back to them through setParentActionId. The create and delete children reuse superclass
        // ids 3 and 5.
        TAbstractModule.TActionDescriptor planAdd = new TAbstractModule.TActionDescriptor(this, TA_ADD_PLAN_PARENT, TApplicationContextHelper.getMessage("add.plan"), TApplicationContextHelper.getMessage("add.plan"), "img/add.png");
        planAdd.setGroupParent(true);
        TAbstractModule.TActionDescriptor createNew = new TAbstractModule.TActionDescriptor(this, 3, TApplicationContextHelper.getMessage("create.new"), TApplicationContextHelper.getMessage("create.new"), "img/planrom_new.png");
        createNew.setParentActionId(TA_ADD_PLAN_PARENT);
        TAbstractModule.TActionDescriptor newAsCopy = new TAbstractModule.TActionDescriptor(this, TA_COPY_FOR_NEXT, "Utwórz nowy jako kopia wybranego", "Utwórz nowy jako kopia wybranego", "img/planrom_copy.png");
        newAsCopy.setParentActionId(TA_ADD_PLAN_PARENT);

        TAbstractModule.TActionDescriptor groupOperations = new TAbstractModule.TActionDescriptor(this, TA_GROUP_OPERATIONS, TApplicationContextHelper.getMessage("group.operations"), TApplicationContextHelper.getMessage("group.operations"), "img/romreport.png");
        groupOperations.setGroupParent(true);
        TAbstractModule.TActionDescriptor modify = new TAbstractModule.TActionDescriptor(this, TA_GROUP_MODIFY, "Modyfikuj zaznaczone", "Modyfikuj zaznaczone", "img/edit.png");
        modify.setParentActionId(TA_GROUP_OPERATIONS);
        TAbstractModule.TActionDescriptor delete = new TAbstractModule.TActionDescriptor(this, 5, "Usuń zaznaczone", "Usuń zaznaczone", "img/delete.png");
        delete.setParentActionId(TA_GROUP_OPERATIONS);
        TAbstractModule.TActionDescriptor refreshPlansForAll = new TAbstractModule.TActionDescriptor(this, TA_REFRESH_PLANS_FOR_ALL, "Odśwież plany dla sieci i grup sklepów", "Odśwież plany dla sieci i grup sklepów", "img/refresh.png");
        refreshPlansForAll.setParentActionId(TA_GROUP_OPERATIONS);
        TAbstractModule.TActionDescriptor selectAll = new TAbstractModule.TActionDescriptor(this, TA_SELECT_ALL, TApplicationContextHelper.getMessage("select.all"), TApplicationContextHelper.getMessage("select.all"), "img/select.png");
        selectAll.setParentActionId(TA_GROUP_OPERATIONS);
        TAbstractModule.TActionDescriptor deselectAll = new TAbstractModule.TActionDescriptor(this, TA_DESELECT_ALL, TApplicationContextHelper.getMessage("deselect.all"), TApplicationContextHelper.getMessage("deselect.all"), "img/deselect.png");
        deselectAll.setParentActionId(TA_GROUP_OPERATIONS);

        actionDesc.addAll(Arrays.asList(new IModule.IActionDescriptor[]{planAdd, createNew, newAsCopy, groupOperations, refreshPlansForAll, modify, delete, selectAll, deselectAll}));

        return actionDesc;
    }

    @Override
    protected void doRunToolbarAction(IModule.IActionDescriptor descriptor) {
        // Ids not matched here, including 3 (create) and 5 (delete), fall through to the
        // superclass dispatcher.
        switch ((int) descriptor.getActionId()) {
            case TA_COPY_FOR_NEXT:
                copyForNextPeriod();
                break;
            case TA_GROUP_MODIFY:
                groupModify();
                break;
            case TA_SELECT_ALL:
                selectAllItems();
                break;
            case TA_DESELECT_ALL:
                deselectAllItems();
                break;
            case TA_REFRESH_PLANS_FOR_ALL:
                refreshPlansForAll();
                break;
            default:
                super.doRunToolbarAction(descriptor);
        }
    }

    /**
     * UTWÓRZ GO JAKO KOPIĘ
     */
    private void copyForNextPeriod() {
        // A copy needs exactly one source plan. With none or several selected, only an info
        // message is shown.
        Collection<?> selectedIds = getSelectedIds();
        if (TObjectUtil.oneElement(selectedIds)) {
            showLookup(TViewMarginReportPlanLookup.RomPlanWorkMode.COPY, selectedIds.iterator().next());
        } else {
            getApp().showInfo("Proszę wybrać jeden plan dla sklepu, którego dane zostaną skopiowane do nowego planu");
        }
    }

    private void groupModify() {
        // Does nothing when the selection is empty. The group-modify lookup gets this view and the
        // updater rather than the ids, so it must read the selection itself.
        if (!TObjectUtil.nullOrEmpty(getSelectedIds())) {
            getApp().showInSubWindow(new TViewMarginReportPlanGroupModifyLookup(this,updater), false, true);
        }
    }

    /**
     * UTWÓRZ NOWY
     */
    protected void addItem() {
        // With a selection, the first selected id seeds the new plan in NEW mode; with none, an
        // empty NEW lookup opens. The two calls pass different flags to showInSubWindow.
        Collection<Object> selectedIds = getSelectedIds();
        if (!TObjectUtil.nullOrEmpty(selectedIds)) {
            showLookup(TViewMarginReportPlanLookup.RomPlanWorkMode.NEW, selectedIds.iterator().next());
        } else {
            getApp().showInSubWindow(new TViewMarginReportPlanLookup(this, TViewMarginReportPlanLookup.RomPlanWorkMode.NEW, updater), true, true);
        }
    }

    /**
     * AKTUALIZUJ ALBO PRZEGLĄDAJ ZALEŻNIE OD TEGO CZY PLAN STWORZONO DLA SKLEPU,
     * ALBO ROZWIŃ/ZWIŃ KATEGORIĘ
     *
     * @param id ID planu do edycji lub kategorii do rozwinięcia/zwinięcia
     */
    @Override
    public void editItem(Object id) {
        // Category rows only toggle their collapsed state. Any other id is loaded from the
        // database; a missing plan is ignored, a plan bound to a shop opens in UPDATE mode, and a
        // plan without a shop opens in VIEW mode.
        if (getCategories().containsKey(id)) {
            TTreeTable tb = (TTreeTable) getTable();
            tb.setCollapsed(id, !tb.isCollapsed(id));
        } else {
            TRapMarObrPlan plan = (TRapMarObrPlan) getDb().getEntity(TRapMarObrPlan.class, id);
            if (plan != null) {
                if (plan.getSklepId() != null) {
                    showLookup(TViewMarginReportPlanLookup.RomPlanWorkMode.UPDATE, id);
                } else {
                    showLookup(TViewMarginReportPlanLookup.RomPlanWorkMode.VIEW, id);
                }
            }
        }
    }

    private void showLookup(TViewMarginReportPlanLookup.RomPlanWorkMode workMode, Object id) {
        TViewMarginReportPlanLookup<TViewMarginReportPlan> lookup = new TViewMarginReportPlanLookup<>(this, workMode, updater);
        // Going through String.valueOf accepts an id of any type whose text is a number, e.g.
        // Integer 42 or "42" both give 42L. A category key or other non-numeric id would throw
        // NumberFormatException.
        lookup.setPlanId(Long.parseLong(String.valueOf(id)));
        getApp().showInSubWindow(lookup, true, true);
    }

    /**
     * USUŃ ZAZNACZONE
     */
    protected void deleteItem() {
        // The selection is captured as a final local before the dialog opens, so the rows deleted
        // are the ones selected when Delete was pressed, even if the selection changes later.
        final Collection<Object> selectedIds = getSelectedIds();
        if (!TObjectUtil.nullOrEmpty(selectedIds)) {
            getApp().showConfirmationDialog("Wskazane plany zostaną usunięte. Jesteś pewien?",
                    new MessageBoxListener() {
                        @Override
                        public void buttonClicked(ButtonId buttonId) {
                            if (ButtonId.YES == buttonId) {
                                TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
                                    @Override
                                    public void runCode(TJPASession se) throws Exception {
                                        String idsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(selectedIds);
                                        // Group rows are deleted before their plans and weights
                                        // after them. The updater runs in the same transaction, so
                                        // a failure at any step rolls back the deletion too.
                                        se.executeNativeQuery("DELETE FROM RapMarObrPlanGrupa WHERE rapMarObrPlanId IN("
                                                + "?1) ", new Object[]{idsSeparatedByComa});
                                        se.executeNativeQuery("DELETE FROM RapMarObrPlan WHERE rapMarObrPlanId IN (?1)", new Object[]{idsSeparatedByComa});
                                        se.executeNativeQuery("DELETE FROM RapMarObrWaga WHERE planId IN ("
                                                + "?1) ", new Object[]{idsSeparatedByComa});
                                        updater.updateByRefresh(se);

                                    }
                                }, "");

                                // The table is refreshed only on success; on failure the
                                // transaction message is shown and the view keeps its current
                                // rows.
                                if (!info.isSuccess()) {
                                    getApp().showError(info.getMessage());
                                } else {
                                    refreshUI();
                                }
                            }
                        }

                    });
        }
    }

    private void refreshPlansForAll() {
        // Only regenerates plans through the updater, in its own transaction, and does not depend
        // on the selection.
        TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                updater.updateByRefresh(se);
            }
        }, "");

        if (!info.isSuccess()) {
            getApp().showError(info.getMessage());
        } else {
            refreshUI();
        }
    }

    @Override
    public void doCreateUI() {
        // The filter panel is created after the table but before the layout, because the
        // VerticalLayout constructor needs both. The expand ratios give the table all remaining
        // height below the filters and the toolbar.
        createToolbar();
        createTable();
        createHorizontalFilterPanel();
        VerticalLayout vl = new VerticalLayout(hFilterPanel, getTable());
        vl.setSizeFull();
        vl.setExpandRatio(getTable(), 1f);

        addComponents(toolbar, vl);
        setExpandRatio(vl, 1);

        setMargin(true);
        setSpacing(true);
        setStyleName("blue");
        addStyleName("pcm-top-layout");
        setSizeFull();

        // Rows are first loaded here, after the layout exists. handleItemSelectionChange ignores
        // events until hFilterPanel is set.
        refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {
        // Nazwa planu
        TColumnParams columnParams = setColumnParams("opis");
        // Only the plan name column is a link and shows the item description. The other columns
        // turn off sorting and filtering.
        columnParams.setLink(true);
        columnParams.setItemDescription(true);

        // Rok
        setColumnParams("rok").setSortable(false).setFilterable(false).setAlignment(Table.Align.CENTER);
        // Okres
        setColumnParams("okres").setSortable(false).setFilterable(false);

        // Marża
        columnParams = setColumnParams("marzaOgolem").setSortable(false).setFilterable(false);
        // The romMarza parameter is read as a Short and mapped to TMarginEnum, and this one value
        // sets both headers. For example, OD_STU_NETTO gives a margin header ending "netto od stu"
        // and a turnover header ending "netto", so the gross or net label always matches between
        // the two columns.
        TMarginEnum margin = (TMarginEnum) TEntity.getEnumValue(TMarginEnum.values(),
                Short.valueOf(TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.romMarza)));
        switch (margin) {
            case OD_STU_BRUTTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("margin") + " brutto od stu");
                break;
            case OD_STU_NETTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("margin") + " netto od stu");
                break;
            case W_STU_BRUTTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("margin") + " brutto w stu");
                break;
            case W_STU_NETTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("margin") + " netto w stu");
                break;
        }
        columnParams.setWidth(200);

        // Obrót
        columnParams = setColumnParams("obrotOgolem").setSortable(false).setFilterable(false);
        columnParams.setWidth(200);
        switch (margin) {
            case OD_STU_BRUTTO:
            case W_STU_BRUTTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("turnover") + " brutto");
                break;
            case OD_STU_NETTO:
            case W_STU_NETTO:
                columnParams.setHeader(TApplicationContextHelper.getMessage("turnover") + " netto");
                break;
        }
    }

    /**
     * Dla elementów o ujemnym ID nie będzie generowany link i opis elementu.
     * Będzie jedynie wyświetlony opis planu
     *
     * @param itemId ID elementu
     * @param columnId ID kolumny
     * @return wartość dla komórki danego elementu bez linka
     */
    @Override
    protected Component createGeneralCellComponent(Object itemId, Object columnId) {
        // The primitive cast requires item ids to be Long. Rows with a negative id get a plain
        // Label showing the plan description, without the link or item description the superclass
        // cell would add.
        if ((long) itemId < 0) {
            TRapMarObrPlan plan = (TRapMarObrPlan) ((TJPAItem) getDataContainer().getItem(itemId)).getEntity();
            return new Label(plan.getOpis());
        }

        return super.createGeneralCellComponent(itemId, columnId);
    }

    protected void handleItemRightClick(ItemClickEvent event) {
        // The menu is cleared on every right-click, so it stays empty when nothing is selected or
        // when neither copying nor pasting applies.
        tableContextMenu.removeAllItems();
        Collection<Object> selectedIds = getSelectedIds();

        if (TObjectUtil.nullOrEmpty(selectedIds)) {
            return;
        }

        // The copy and paste flags are passed as the last argument of createContextMenuItem, so
        // both entries are built whenever either action applies.
        boolean copyPossible = isCopyingWagiDniHandlowePossible(selectedIds);
        boolean pastePossible = isPastingWagiDniHandlowePossible(selectedIds);
        if (!copyPossible && !pastePossible) { // nie ma co kopiować i wklejać
            return;
        }

        // SKOPIUJ WAGI DNI HANDLOWYCH
        TSimpleUtil.createContextMenuItem(tableContextMenu,
                TApplicationContextHelper.getMessage("balance.of.trade.copy"),
                null,
                new TContextMenuActionLauncher(this, 11),
                false,
                copyPossible);

        // WKLEJ WAGI DNI HANDLOWYCH
        TRapMarObrPlan p = (planIdToCopyFrom != null) ? getPlanForId(planIdToCopyFrom) : null;
        // When a source plan is stored, the paste label names its shop, period and year, so the
        // user can see which weights will be pasted.
        TSimpleUtil.createContextMenuItem(tableContextMenu,
                "Wklej wagi dni handlowych"
                + ((p != null)
                        ? " z " + getPlanForId(planIdToCopyFrom).getSklepNazwa() + " (" + p.getOkres() + " " + p.getRok() + ")"
                        : ""),
                null,
                new TContextMenuActionLauncher(this, 12),
                false,
                pastePossible);

    }

    // Czy możliwe jest kopiowanie wag dni handlowych
    private boolean isCopyingWagiDniHandlowePossible(Collection<Object> selectedIds) {
        // Copying needs exactly one selected row, and that row must be a shop plan (non-null
        // sklepId). Group and network plans cannot be a source.
        return TObjectUtil.oneElement(selectedIds) && getPlanForId(getSelectedId()).getSklepId() != null;
    }

    // Czy możliwe jest wklejanie wag dni handlowych
    // można, gdy każdy zaznaczony plan jest planem dla sklepu, a jego rok i jednostka
    // aktualizacji pokrywają się z planem, z którego kopiowane są wagi
    private boolean isPastingWagiDniHandlowePossible(Collection<Object> selectedIds) {
        if (planIdToCopyFrom == null) { // nie ma czego wklejać
            return false;
        }

        // The source plan is looked up in the current container, so the stored id must still be
        // one of its items.
        TRapMarObrPlan pCopied = getPlanForId(planIdToCopyFrom);
        
        // The loop stops at the first mismatch. A single selected plan from another year, or with
        // a different update unit, disables pasting for the whole selection. The source plan
        // itself passes these checks.
        for (Object id : selectedIds) {
            TRapMarObrPlan pSelected = getPlanForId(id);
            if (pSelected.getSklepId() == null || !pSelected.getRok().equals(pCopied.getRok()) || !pSelected.getJednostkaAktualizacji().equals(pCopied.getJednostkaAktualizacji())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the entity behind a container item, not a new database query, so it reflects the last
     * container refresh.
     */
    private TRapMarObrPlan getPlanForId(Object id) {
        return (TRapMarObrPlan) ((TJPAItem) getDataContainer().getItem(id)).getEntity();
    }

    /**
     * Ustawia ID planu, z którego nastąpi kopiowanie wag dni handlowych na inne
     * plany
     */
    protected void copyParameters() {
        // The stored id stays set across selection changes and refreshes until the next copy
        // replaces it. Both the paste check and pasteParameters read it.
        planIdToCopyFrom = getSelectedId();
    }

    /**
     * Kopiuje wagi dni handlowych z planu wskazanego w zmiennej planIdToCopyFrom
     * do wszystkich wskazanych w zaznaczeniu dla sklepu planów (jeśli dla danego
     * planu ustawiony jest sklep)
     */
    protected void pasteParameters() {
        // The target plans' existing weights are deleted first, so the insert does not duplicate
        // dates. Each selected shop plan other than the source then gets one row per weight of the source plan. Plans
        // without a shop are skipped by the sklepId filter. The notification appears only when the
        // transaction reports success.
        if (getDb().runInTransaction(new TJPASession.ITransactionCode() {

            @Override
            public void runCode(TJPASession se) throws Exception {
                String ids = TObjectUtil.getElementsSeparatedByComa(getSelectedIds());
                // The planId <> ?2 condition keeps the source plan's own weights when the source
                // is part of the selection.
                se.executeNativeQuery("DELETE FROM RapMarObrWaga WHERE planId IN (?1) AND planId <> ?2 ", new Object[]{ids, planIdToCopyFrom});
                se.executeNativeQuery("INSERT INTO RapMarObrWaga(planId,wartosc,data) "
                        + "   SELECT p.rapMarObrPlanId,w.wartosc,w.data FROM RapMarObrPlan p, RapMarObrWaga w "
                        + " WHERE w.planId = ?1 AND p.rapMarObrPlanId IN (?2) AND p.rapMarObrPlanId <> ?1 AND p.sklepId IS NOT NULL ",
                        new Object[]{planIdToCopyFrom, ids});
            }
        })) {
            // This overload of runInTransaction returns a boolean, so a failed paste shows no
            // message here.
            getApp().showInfoNotification("Wagi dni handlowych zostały skopiowane");
        }
    }

    protected void handleItemSelectionChange(Property.ValueChangeEvent event) {
        // Selection events fired while the UI is still being built, before the filter panel
        // exists, are ignored.
        if (hFilterPanel == null) {
            return;
        }

        if (getTable() instanceof TTreeTable) { // zaznaczenie elementu spowoduje zaznaczenie jego dzieci
            if (event.getProperty().getValue() instanceof Collection) {
                // The user's own selection is kept in previousSelected, while the table value is
                // widened with the children that getChildren returns for each selected row. For
                // example, selecting one category row also selects its plans.
                Collection<Object> selectors = (Collection<Object>) event.getProperty().getValue();
                Set<Object> newValue = new HashSet<>(selectors);
                for (Object selector : selectors) {
                    Collection<?> children = ((TTreeTable) getTable()).getChildren(selector);
                    for (Object child : children) {
                        newValue.add(child);
                    }
                }
                getTable().setValue(newValue);
                previousSelected = new ArrayList<>(selectors);
            }
            updateCheckBoxes();
        }

        // This check skips tree tables, which were handled above, and updates checkboxes only for
        // multi-select view or lookup modes while value changes are not being ignored.
        if (!ignoreValueChange && (isSelectionColumnVisible() && !isTreeTable()) && (getOperationMode() == IViewModule.OperationMode.VIEW_MULTI || getOperationMode() == IViewModule.OperationMode.LOOKUP_MULTI)) {
            updateCheckBoxes();
        }

        updateSelectionDescriptionByJS();

        // Listeners are notified last, after the selection has been widened and the checkboxes and
        // description updated, so they see the final selection.
        for (IViewModule.IViewModuleSelectionChangeListener listener : selectionChangeListeners) {
            listener.selectionChange(this);
        }
    }

    @Override
    public void refreshUI() {
        // After each superclass refresh, collapseAll(false) is called on the tree table. The cast
        // assumes the table is a TTreeTable, as set up in the constructor.
        super.refreshUI();
        ((TTreeTable) getTable()).collapseAll(false);
    }

    @Override
    public void launch(TUriParams uriParams) {
        // The updater depends on the markets-classification parameter. It stays null until this
        // runs, and every action that regenerates plans or opens a lookup uses it.
        updater = TParamUtil.isMarketsClassificationMode(getDb())
                ? new TMarketsMarginReportUpdater()
                : new TGroupStoresMarginReportUpdater();

        TRomPlanContainer container = new TRomPlanContainer(getDb());
        // Categories are copied from the container before it is attached. editItem uses them to
        // tell category rows from plan rows.
        getCategories().putAll(container.getCategories());

        setDataContainer(container);
        // The container is disabled before createUI, and refreshUI at the end of doCreateUI then
        // loads the rows.
        getDataContainer().setEnabled(false);

        createUI();
    }

    /**
     * The shortcut hooks return an empty description and null for the icon and both handlers, so
     * this view supplies no shortcut of its own.
     */
    @Override
    public String getShortcutDescription() {
        return "";
    }

    public Long getRaportKonfigId() {
        return null;
    }

    @Override
    public String getShortcutIconName() {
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
        return "Konfiguracja marży i obrotu";
    }

    /**
     * Scheduled runs do nothing for this view, because the method body is empty.
     */
    @Override
    public void runReportFromScheduler(TRapSchedule schedule) throws Exception {
    }

    public TExportParams getExportParams() {
        return null;
    }

    /**
     * Export is reported as possible while getExportParams returns null, so any export settings
     * must come from elsewhere.
     */
    public boolean isExportPossible() {
        return true;
    }
}
