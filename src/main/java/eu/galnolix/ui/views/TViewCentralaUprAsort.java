/*
 * Editable multi-select list of one user's rights to assortments (TCentralaUprAsort), filtered on
 * a single user id. When a rights value changes in one row, the same value goes to the loaded rows
 * of every assortment below that row's assortment in the TAsort parent tree. The column editor
 * does the same when its checkbox is on. getItemChildrenIds walks that tree level by level, with
 * one IN query per level, and returns only keys present in the data container.
 */
package eu.galnolix.ui.views;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TCentralaUprAsort;
import eu.galnolix.pcmdb.model.TCentralaUprAsortPK;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Uprawnienia użytkownika do asortymentów (TCentralaUprAsort). Zmiana uprawnienia asortymentu
 * przechodzi na jego podasortymenty (getItemChildrenIds: wszystkie asortymenty poniżej).
 */
public class TViewCentralaUprAsort extends TAbstractViewModule {
    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_VIEW_ID = 1017;

    /**
     * Holds the default id unless the int constructor replaces it; the parent constructor keeps
     * the default.
     */
    private int viewId = DEFAULT_VIEW_ID;

    public TViewCentralaUprAsort(IItemModule parent) {
        super(TCentralaUprAsort.class);
        setParentModule(parent);
        init();
    }

    public TViewCentralaUprAsort(int viewId) {
        super(TCentralaUprAsort.class);
        this.viewId = viewId;
        init();
    }

    private void init() {
        setToolbarVisible(false);
        setOperationMode(OperationMode.VIEW_MULTI);
        // The initial filter is user id -1; setUzId replaces the whole primary filter with the
        // chosen user.
        setUzId(-1L);
        loadAppropriateColumnSettings();
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    public void setUzId(Object uzId) {
        setPrimaryFilter(TJPQLFilterFactory.equal(TCentralaUprAsort.class, "centralaUprAsortPK.uzId", uzId));
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setColumnParams("asort.nazwa", "Asortyment");
        p.setSorted(true).setItemDescription(true);
        // The rights column is editable but not filterable; a header click on it opens TTypEditor
        // through editColumn.
        p = setColumnParams("typAsEnum", false, true);
        p.setEditable(true).setFilterable(false).setWidth(150);
    }

    /** Wiersze tego samego użytkownika dla wszystkich asortymentów poniżej asortymentu wiersza. */
    @Override
    public Collection<Object> getItemChildrenIds(Object itemId) {
        List<Object> result = new ArrayList<Object>();
        // Keys of any other type, including null, have no children.
        if (!(itemId instanceof TCentralaUprAsortPK))
            return result;
        TCentralaUprAsortPK pk = (TCentralaUprAsortPK) itemId;
        List<Object> level = new ArrayList<Object>();
        level.add(pk.getAsId());
        // Walks the tree breadth-first. Level [10] finds 11 and 12; the next pass queries parents
        // [11, 12]; the loop ends when a level has no children.
        while (!level.isEmpty()) {
            List<Object> children = getDb().getEntityIdList(TAsort.class,
                    TJPQLFilterFactory.in(TAsort.class, TAsort.P_PARENT_AS_ID, level), null);
            level = new ArrayList<Object>();
            for (Object asId : children) {
                TCentralaUprAsortPK childPk = new TCentralaUprAsortPK();
                childPk.setAsId((Long) asId);
                childPk.setUzId(pk.getUzId());
                // Only rows present in the container are returned, but every assortment found
                // still feeds the next level, so rows below an unloaded assortment are still
                // reached.
                if (((com.vaadin.data.Container) getDataContainer()).containsId(childPk))
                    result.add(childPk);
                level.add(asId);
            }
        }
        return result;
    }

    /** Obsługa zmiany pola z pominięciem reguł podklas (zapis w trybie zapisu bezpośredniego). */
    protected void superhandleFieldValueChange(TFieldData fldData) {
        super.handleFieldValueChange(fldData);
    }

    @Override
    protected void handleFieldValueChange(TFieldData fldData) {
        // Child rows get the new value first, then the base handler processes the edited row
        // itself.
        for (Object id : getItemChildrenIds(fldData.getItemId()))
            setItemPropertyValue(id, fldData.getPropertyId(), fldData.getValue());
        super.handleFieldValueChange(fldData);
    }

    /** Edytor kolumny uprawnień z opcją przeniesienia wartości na podasortymenty. */
    public static class TTypEditor extends TAbstractViewModule.TEnumColumnEditor {
        private static final long serialVersionUID = 1L;

        protected CheckBox children;

        public TTypEditor(TAbstractViewModule view, Table.HeaderClickEvent event) {
            super(event, view);
        }

        @Override
        protected Component createValueComponent() {
            Component value = super.createValueComponent();
            children = new CheckBox("również dla podasortymentów", true);
            VerticalLayout vl = new VerticalLayout(value, children);
            vl.setSpacing(true);
            return vl;
        }

        @Override
        protected void commit() {
            // A scope value of 2 takes all visible rows; any other choice takes the selected rows.
            Collection<Object> ids = scope.getValue().equals(Integer.valueOf(2)) ? module.getVisibleIds() : module.getSelectedIds();
            for (Object id : ids) {
                module.setItemPropertyValue(id, propertyId, getValue(id));
                // The checkbox starts checked, so rights spread to sub-assortments unless it is
                // cleared. Children receive the parent row's getValue(id), the same value as the
                // parent.
                if (children.getValue())
                    for (Object cId : module.getItemChildrenIds(id))
                        module.setItemPropertyValue(cId, propertyId, getValue(id));
            }
            // One row-cache refresh after the loop shows all changed rows at once.
            module.getTable().refreshRowCache();
        }
    }

    @Override
    protected void editColumn(Table.HeaderClickEvent event) {
        if ("typAsEnum".equals(event.getPropertyId())) {
            TTypEditor editor = new TTypEditor(this, event);
            editor.edit();
        } else
            super.editColumn(event);
    }
}
