/*
 * Shows an assortment tree as a multi-select filter panel for a parent view module and turns
 * clicks in it into a JPQL filter with a text description. The constructor builds the container
 * from the parent's database, doCreateUI binds the tree to that container, and loadData fills it
 * and selects the super-root item, so the UI must exist before loading. Clicks go to
 * handleItemClick, which updates selectedIds, parentModuleFilter and parentModuleFilterDescr and
 * then asks the parent to refresh. The parent can read the result back through getComposedFilter
 * and getComposedFilterDescription, and a null filter stands for no restriction.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TContainerAsort;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TFilteredProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TTowaryAsortFilter extends TAbstractModule implements IViewModule.IViewFilter {

    private static final long serialVersionUID = 6737608071689384300L;
    //globalne zmienne
    protected Tree asortList = null;
    protected TContainerAsort container = null;
    protected IJPQLFilter parentModuleFilter = null;
    protected String parentModuleFilterDescr = "";
    protected Object parentModuleFilterPropertyId;
    /**
     * Ids of the tree items in the current selection; handleItemClick rebuilds or edits this list,
     * and it becomes both the tree value and the values of the "in" filter.
     */
    private Collection<Object> selectedIds;
    /**
     * Set by loadData so the container is loaded at most once per instance.
     */
    protected boolean dataLoaded = false;

    public TTowaryAsortFilter(IViewModule parentModule, Object parentModuleFilterPropertyId) {
        this.parentModuleFilterPropertyId = parentModuleFilterPropertyId;
        setParentModule(parentModule);
        // The container reads from the parent's database, so parentModule must be non-null here.
        container = new TContainerAsort(parentModule.getDb());
        selectedIds = new ArrayList<Object>();
    }

    public Collection<Object> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(Collection<Object> selectedIds) {
        this.selectedIds = selectedIds;
    }
    /**
     * @return the container
     */
    public TContainerAsort getContainer() {
        return container;
    }

    /**
     * @param container the container to set
     */
    public void setContainer(TContainerAsort container) {
        this.container = container;
    }

    /**
     * Does nothing; filters passed here are ignored.
     */
    public void addContainerFilter(IJPQLFilter filter) {
    }

    public Tree getAsortList() {
        return asortList;
    }

    public void setAsortList(Tree asortList) {
        this.asortList = asortList;
    }

    protected void doCreateUI() {

        Panel panel = new Panel();
        panel.setContent(new VerticalLayout());

        panel.setStyleName("light");
        panel.addStyleName("pcm-filter-panel");
        panel.setSizeFull();
        ((VerticalLayout) panel.getContent()).setMargin(false);

        setSizeFull();

        asortList = new Tree();

        asortList.setContainerDataSource(container);
        asortList.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        // Captions and icons come from the container's "nazwa" and "ikona" item properties.
        asortList.setItemCaptionPropertyId("nazwa");
        asortList.setItemIconPropertyId("ikona");

        asortList.setImmediate(true);
        asortList.setBuffered(false);
        asortList.setSelectable(true);
        asortList.setSizeFull();
        asortList.setMultiSelect(true);

        ((AbstractOrderedLayout) panel.getContent()).addComponent(asortList);
        addComponent(panel);

        asortList.addItemClickListener(new ItemClickEvent.ItemClickListener() {
            private static final long serialVersionUID = -5681266157043367027L;

            public void itemClick(ItemClickEvent event) {
                handleItemClick(event);
            }
        });

        // keeps the last non-empty selection when the value would become null
        asortList.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            Object previous = null;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Object current = asortList.getValue();
                if (current == null) {
                    asortList.setValue(previous);
                } else {
                    previous = current;
                }
            }
        });
    }

    public void handleItemClick(ItemClickEvent event) {
        Object id = event.getItemId();
        // SUPER_ROOT_ITEM_ID is handled as the super-root item. equals matches only a Long, so an
        // Integer with the same value falls through to the cast below.
        if (id.equals(TContainerAsort.SUPER_ROOT_ITEM_ID)) {
            handleSuperRootItemClick();
        } else if (((Long) id) < 0) {
            parentModuleFilter = TJPQLFilterFactory.equal(((IViewModule) getParentModule()).getEntityType(),
                    parentModuleFilterPropertyId, -1L * ((Long) id)
            );
            parentModuleFilterDescr = "Asortyment: " + asortList.getItemCaption(asortList.getParent((event.getItemId()))) + " bez podasortymentów";
        } else {
            // Without Ctrl the click replaces the whole selection with the item plus every
            // descendant returned by container.getAllDescendants.
            if (!event.isCtrlKey()) {
                /*pierwszenstwo wybierania najwazniejszego asortymentu rodzica*/
                selectedIds.clear();
                selectedIds.add(id);
                /*zaznaczenie wszystkiego co poniżej*/
                selectedIds.addAll(container.getAllDescendants(id));
            } else if (selectedIds.contains(id)) {
                // With Ctrl on a selected item, every copy of that id is removed but its
                // descendants stay; for example, selection [3, 8, 9] with 8 and 9 under 3 becomes
                // [8, 9] after a Ctrl-click on 3.
                selectedIds.removeAll(Collections.singleton(id));
            } else {
                // Ctrl on an unselected item adds it and its descendants to the existing
                // selection; ids already present can be added a second time, since the list allows
                // duplicates.
                selectedIds.add(id);
                selectedIds.addAll(container.getAllDescendants(id));
            }
            // Keeps the tree's displayed multi-selection in step with selectedIds.
            asortList.setValue(selectedIds);
            parentModuleFilter = TJPQLFilterFactory.in(((IViewModule) getParentModule()).getEntityType(),
                    parentModuleFilterPropertyId, selectedIds
            );
            // The description names only the clicked item, even when the filter covers several
            // ids.
            parentModuleFilterDescr = "Asortyment: " + event.getItem().getItemProperty("nazwa").getValue().toString();
        }
        ((IViewModule) parentModule).refreshUI();
    }

    /**
     * A null composed filter means no assortment restriction. selectedIds is reset to the super-root.
     */
    public void handleSuperRootItemClick() {
        // Neither touches the tree nor refreshes the parent; in handleItemClick the refresh
        // follows this call, while clearFilter leaves it to its caller.
        selectedIds.clear();
        selectedIds.add(TContainerAsort.SUPER_ROOT_ITEM_ID);
        parentModuleFilter = null;
        parentModuleFilterDescr = "";
    }

    public void setIconProvider(IEntityIconProvider iconProvider) {
        container.setIconProvider(iconProvider);
    }

    public void setContainerFilter(Container.Filter filter) {
        container.setFilter(filter);
    }

    public void loadData() {
        // After the first load this returns at once; asortList must already exist, so doCreateUI
        // has to run before this.
        if (dataLoaded) {
            return;
        }
        container.loadData();
        // The super-root is selected and expanded so its first level of children is visible.
        asortList.select(TContainerAsort.SUPER_ROOT_ITEM_ID);
        asortList.expandItem(TContainerAsort.SUPER_ROOT_ITEM_ID);
        asortList.markAsDirty();
        // The long id boxes to a Long, so later contains and remove calls can match it.
        selectedIds.add(TContainerAsort.SUPER_ROOT_ITEM_ID);
        dataLoaded = true;
    }

    @Override
    public void refreshUI() {
        // Only repaints the tree; the container data is not reloaded.
        asortList.markAsDirty();
    }

    public IJPQLFilter getComposedFilter() {
        return parentModuleFilter;
    }

    public String getComposedFilterDescription() {
        return parentModuleFilterDescr;
    }

    protected void doRunToolbarAction(IModule.IActionDescriptor action) {
    }

    @Override
    public List<TFilteredProperty> getFilteredPropertyList() {
        // Returns null rather than a list, so callers must handle null.
        return null;
    }

    /**
     * The tree is emptied and the super-root reselected. selectedIds is reset to the super-root.
     */
    public void clearFilter() {
        asortList.clear();
        asortList.select(TContainerAsort.SUPER_ROOT_ITEM_ID);
        // Runs after the tree reselects the super-root, so selectedIds matches what the tree
        // shows; the parent module is not asked to refresh here.
        handleSuperRootItemClick();

    }

}
