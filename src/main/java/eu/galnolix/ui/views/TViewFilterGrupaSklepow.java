/*
 * Shows the shop groups of the current classification as a multi-select option group and turns the
 * ticked groups into a JPQL filter on a shop entity. createUI must run before loadData,
 * setSelectedIds or getAllIds, because those use the option group without a null check. loadData
 * reads the groups through readGroups and keeps any earlier choice that still exists.
 * getComposedFilter then binds the selected group ids into an EXISTS subquery on the contractor
 * link.
 */
package eu.galnolix.ui.views;

import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lista grup sklepów (wartości parametru kontrahenta wskazanego w parametrze klasyfikacjaSklepow)
 * z polami wyboru. getFilter() zawęża encję sklepów (po właściwości propertyId z id kontrahenta
 * sklepu) do sklepów z wybranych grup.
 */
public class TViewFilterGrupaSklepow extends VerticalLayout implements IViewModule.IViewFilter {
    private static final long serialVersionUID = 1L;

    /**
     * Database used both to read the classification parameter and to list the groups.
     */
    private final TJPADatabase db;
    /**
     * Path on the filtered shop entity whose value is compared with the contractor id in the
     * EXISTS subquery.
     */
    private final String propertyId;
    protected OptionGroup grupy;

    public TViewFilterGrupaSklepow(TJPADatabase db, String propertyId) {
        this.db = db;
        this.propertyId = propertyId;
    }

    public void createUI() {
        // Repeated calls keep the first option group, so the component is never added to the
        // layout twice.
        if (grupy != null)
            return;
        grupy = new OptionGroup();
        grupy.setMultiSelect(true);
        // Immediate mode sends each tick to the server at once, not on the next submit.
        grupy.setImmediate(true);
        setMargin(true);
        addComponent(grupy);
    }

    /** Grupy sklepów bieżącej klasyfikacji w kolejności ich ustawienia. */
    public List<TKthParWartosc> readGroups() {
        // The classification value must be numeric text (surrounding spaces allowed), because it
        // is parsed with Long.valueOf below. Non-numeric text throws NumberFormatException.
        String klasyfikacja = TParamUtil.getMarketsClassification(db);
        // When isMarketsClassification reports true for the value, the list stays empty and no
        // query runs.
        if (TParamUtil.isMarketsClassification(klasyfikacja))
            return new ArrayList<TKthParWartosc>();
        TJPQLSorter sorter = new TJPQLSorter();
        sorter.addPropertySorter(TKthParWartosc.class, "kolejnosc", true);
        return db.getEntityList(TKthParWartosc.class,
                TJPQLFilterFactory.equal(TKthParWartosc.class, "param.kthParId", Long.valueOf(klasyfikacja.trim())), sorter);
    }

    public void loadData() {
        // The selection is read before removeAllItems clears it. setSelectedIds then restores only
        // the ids still present after the reload.
        Collection<?> selected = getSelectedIds();
        grupy.removeAllItems();
        for (TKthParWartosc g : readGroups()) {
            grupy.addItem(g.getKpwId());
            grupy.setItemCaption(g.getKpwId(), g.getCaption());
        }
        setSelectedIds(selected);
    }

    public OptionGroup getSelect() {
        return grupy;
    }

    public Collection<?> getSelectedIds() {
        Object v = grupy == null ? null : grupy.getValue();
        // The multi-select value is a collection. It is copied so that callers can change the
        // result without touching the component. When there is no component or no value, the
        // result is an empty list.
        return v == null ? new ArrayList<Object>() : new ArrayList<Object>((Collection<?>) v);
    }

    public void setSelectedIds(Collection<?> ids) {
        List<Object> value = new ArrayList<Object>();
        if (ids != null)
            for (Object id : ids)
                if (grupy.containsId(id))
                    value.add(id);
        grupy.setValue(value);
    }

    public Collection<?> getAllIds() {
        return new ArrayList<Object>(grupy.getItemIds());
    }

    public Collection<?> getSelectedOrAllIds() {
        Collection<?> selected = getSelectedIds();
        // An empty selection is read as "all groups". For example, with three groups and none
        // ticked, all three ids are returned.
        return selected.isEmpty() ? getAllIds() : selected;
    }

    public Collection<?> getSelectedOrVisibleIds() {
        // Every item in the option group is visible, so the visible ids are the same as all ids.
        return getSelectedOrAllIds();
    }

    @Override
    public String getComposedFilterDescription() {
        List<String> names = new ArrayList<String>();
        for (Object id : getSelectedIds())
            names.add(grupy.getItemCaption(id));
        // Empty when nothing is ticked. Otherwise the captions of the ticked groups are joined
        // with commas.
        return names.isEmpty() ? "" : "Grupy sklepów: " + String.join(", ", names);
    }

    @Override
    public void clearFilter() {
        clearSelection();
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        // This filter exposes no single entity property, so the list stays empty.
        return new ArrayList<TFilteredProperty>();
    }

    public void clearSelection() {
        if (grupy != null)
            grupy.setValue(new ArrayList<Object>());
    }

    /** Filtr sklepów należących do wybranych grup; null, gdy nic nie wybrano. */
    @Override
    public IJPQLFilter getComposedFilter() {
        Collection<?> selected = getSelectedIds();
        if (selected.isEmpty())
            return null;
        // The ticked group ids are bound as one list to ?1. The "???." prefix with propertyId
        // refers to the outer filtered entity, the same form TJPQLFilterTest uses for its
        // subqueries.
        return TJPQLFilterFactory.exists("select e.id.kontrId from TKthWartosc e where e.id.kontrId = ???." + propertyId
                + " and e.id.kpwId in ?1", new ArrayList<Object>(selected));
    }
}
