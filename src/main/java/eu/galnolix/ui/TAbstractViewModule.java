/*
 * Shows entities of one type in a Vaadin table backed by an IDataContainer, and manages its
 * columns, filters, selection, inline editing and footer aggregates. doCreateUI builds the
 * container, initial filter, toolbar, table and filter panels while the container is disabled. The
 * first refreshUI enables the container and loads rows. Every later filter or sort change also
 * goes through refreshUI, which recombines the primary filter, the vertical panel's filter and the
 * column filters, then restores the selection. Column settings live in columnParams;
 * applyColumnSettings applies them to the table, and they are saved to the user's view cache on
 * resize, reorder or collapse. Nested classes supply the column parameter record, the column
 * filter windows, bulk column editors and the filter panels.
 */
package eu.galnolix.ui;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A module showing entities of one type in a table: columns from TColumnParams, a primary filter,
 * column filters, selection (single/multi) and use as a lookup in a window.
 */
public abstract class TAbstractViewModule extends TAbstractModule implements IViewModule, IFilterableTableModule,
        IViewModuleConsts {

    private static final long serialVersionUID = 1L;

    /** Action ids of the standard toolbar actions. */
    public static final Integer TA_ADD = Integer.valueOf(3);
    /**
     * getOwnToolbarActionDescr creates no descriptor for this id, but doRunToolbarAction still
     * routes it to editItem with the selected id.
     */
    public static final Integer TA_EDIT = Integer.valueOf(4);
    public static final Integer TA_DELETE = Integer.valueOf(5);

    /**
     * Generated column id for the selection checkboxes in multi modes; it exists only as a table
     * column generator, not as a container property.
     */
    protected static final String SELECTION_COLUMN = "__selection";

    protected Class<? extends TEntity> entityType;
    /**
     * Created lazily by getDataContainer from entityType while null.
     */
    protected IDataContainer dataContainer;
    protected Table table;
    /**
     * Read only by createTable, so it must be set before the UI is built to take effect.
     */
    protected boolean treeTable = false;
    protected OperationMode operationMode = OperationMode.VIEW_SINGLE;
    /**
     * Only WRITE_THROUGH_DB_EDIT changes behaviour here: cell edits are then persisted to the
     * database at once.
     */
    protected IDataContainer.WorkMode workMode;
    protected IJPQLFilter primaryFilter;
    protected eu.galnolix.jpadb.TJPQLSorter primarySorter;
    /**
     * Keyed by property id or by a pseudo key such as __selected. Insertion order is the order of
     * the horizontal panel's entries. Passed to the container on every refreshUI.
     */
    protected final Map<Object, IViewFilter> columnFilters = new LinkedHashMap<Object, IViewFilter>();
    /**
     * Colour-marking filters: they hide no rows and only style matching cells through
     * TNonRestrictiveFilterApplier.
     */
    protected final Map<Object, IColorViewFilter> nonRestrictiveFilters = new LinkedHashMap<Object, IColorViewFilter>();
    /**
     * Insertion order is the column order that applyColumnSettings gives the table.
     */
    protected final Map<Object, TColumnParams> columnParams = new LinkedHashMap<Object, TColumnParams>();
    protected IViewLookupResultHandler lookupHandler;
    protected ISelectableModule.ISelectionResultHandler selectionResultHandler;
    protected IEntityIconProvider iconProvider;
    protected boolean selectionColumnVisible = false;
    protected boolean categorized = false;
    /**
     * Set by refreshUI while it restores the selection, so the table's value listener does not
     * notify selection listeners about those programmatic changes.
     */
    protected boolean ignoreValueChange = false;
    /**
     * Last table value seen by the value listener; programmatic resets during refreshUI do not
     * update it.
     */
    protected Object previousSelected;
    protected final List<IViewModuleSelectionChangeListener> selectionChangeListeners = new ArrayList<IViewModuleSelectionChangeListener>();
    protected THorizontalFilterPanel hFilterPanel;
    protected TVerticalFilterPanel verticalFilterPanel;
    protected boolean verticalFilterPanelVisible = false;
    protected org.vaadin.peter.contextmenu.ContextMenu tableContextMenu;
    protected Resource defaultIconAktywny;
    protected Resource defaultIconNieaktywny;
    protected boolean multipleChoice = false;
    /**
     * getCategories returns this live map, so callers change it in place.
     */
    protected final Map<Object, String> categories = new LinkedHashMap<Object, String>();
    /**
     * Optional database from the constructor; while null, getDb falls back to the module's own
     * database.
     */
    private TJPADatabase viewDb;

    public TAbstractViewModule(Class<? extends TEntity> entityType) {
        this.entityType = entityType;
    }

    public TAbstractViewModule(TJPADatabase db, Class<? extends TEntity> entityType) {
        this.entityType = entityType;
        this.viewDb = db;
    }

    @Override
    public TJPADatabase getDb() {
        return viewDb != null ? viewDb : super.getDb();
    }

    /** Ids of the category (group) rows of a categorized view, with their captions. */
    public Map<Object, String> getCategories() {
        return categories;
    }

    // ------------------------------------------------------------ abstract / overridable

    public abstract int getViewId();

    public abstract void loadDefaultColumnSettings();

    /** Column settings: the defaults, then the user's cached ones if any. */
    public void loadAppropriateColumnSettings() {
        // Defaults are loaded first, so a missing or null cache entry still leaves a full column
        // layout. The cache is consulted only with a signed-in user and an entry for this view id.
        loadDefaultColumnSettings();
        TApplication app = getApp();
        if (app != null && app.getUserInfo() != null
                && TModuleCache.isModuleInCache(getViewId(), app.getUserInfo().getUserId()))
            loadColumnSettingsFromCache();
    }

    /** Takes the column settings of this view stored for the user in the cache. */
    public void loadColumnSettingsFromCache() {
        Map<Object, TColumnParams> cached = TModuleCache.getColumnSettings(getViewId(), getApp().getUserInfo().getUserId());
        // A null entry keeps the current params. Otherwise the cached map replaces them entirely,
        // including its column order. The cached TColumnParams keep the module reference they were
        // created with.
        if (cached != null) {
            columnParams.clear();
            columnParams.putAll(cached);
        }
    }

    /**
     * Null by default: the view starts unfiltered unless a subclass returns a filter.
     * setInitialFilter uses this only when no primary filter was set.
     */
    public IJPQLFilter getDefaultPrimaryFilter() {
        return null;
    }

    @Override
    public Class<? extends TEntity> getEntityType() {
        return entityType;
    }

    /**
     * Empty by default; reached by a double click, by link cells and by the TA_EDIT action.
     */
    public void editItem(Object id) {
    }

    /** Standard actions: add (3) and delete (5), for views that implement them. */
    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        // The buttons depend on which hooks the concrete class declares, checked by reflection: a
        // view that does not declare addItem gets no add button.
        List<IModule.IActionDescriptor> l = new ArrayList<IModule.IActionDescriptor>();
        if (overrides("addItem"))
            l.add(new TActionDescriptor(this, TA_ADD, "Dodaj", "Dodaj nową pozycję", "img/add.png"));
        if (overrides("deleteItem"))
            l.add(new TActionDescriptor(this, TA_DELETE, "Usuń", "Usuń wskazane pozycje", "img/delete.png"));
        return l;
    }

    /** True when a subclass declares the method (without parameters). */
    private boolean overrides(String method) {
        // Walks from the runtime class up to, but not including, this class. Only a parameterless
        // declaration of that name counts, whatever its visibility, so an overload with parameters
        // is not detected.
        for (Class<?> c = getClass(); c != null && c != TAbstractViewModule.class; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod(method);
                return true;
            } catch (NoSuchMethodException e) {
                // look higher
            }
        }
        return false;
    }

    /**
     * Empty hooks. Declaring them in a subclass is what makes the matching toolbar button appear.
     */
    protected void addItem() {
    }

    protected void deleteItem() {
    }

    @Override
    protected void doRunToolbarAction(IModule.IActionDescriptor action) {
        // Ids are compared with equals, so any Integer 3, 4 or 5 matches; all other ids go to the
        // superclass.
        Object id = action.getActionId();
        if (TA_ADD.equals(id))
            addItem();
        else if (TA_EDIT.equals(id))
            editItem(getSelectedId());
        else if (TA_DELETE.equals(id))
            deleteItem();
        else
            super.doRunToolbarAction(action);
    }

    // ------------------------------------------------------------ container

    /** Creates the JPA container of the type over the module's database. */
    protected void initContainer(Class<? extends TEntity> type) {
        // Built over getDb, so a database passed to the constructor takes precedence over the
        // module's own.
        TJPAContainer c = new TJPAContainer(type, getDb());
        setDataContainer(c);
    }

    /**
     * When the table already exists, the new container is attached and the column settings are
     * applied again, because nested properties added by applyColumnSettings belong to the
     * container.
     */
    public void setDataContainer(IDataContainer container) {
        this.dataContainer = container;
        if (table != null) {
            table.setContainerDataSource((Container) container);
            applyColumnSettings();
        }
    }

    public IDataContainer getDataContainer() {
        if (dataContainer == null)
            initContainer(entityType);
        return dataContainer;
    }

    public void setWorkMode(IDataContainer.WorkMode workMode) {
        this.workMode = workMode;
    }

    public boolean isWriteThroughDb() {
        // A null work mode counts as not write-through.
        return workMode == IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT;
    }

    public void setPrimaryFilter(IJPQLFilter filter) {
        this.primaryFilter = filter;
    }

    public IJPQLFilter getPrimaryFilter() {
        return primaryFilter;
    }

    /** Order of the rows read (until the user sorts by a column). */
    public void setPrimarySorter(eu.galnolix.jpadb.TJPQLSorter sorter) {
        this.primarySorter = sorter;
    }

    /**
     * Gives the container the primary sorter. TJPAContainer has no public setter for it (only
     * sort by property ids), so its sorter field is set directly.
     */
    private void applyPrimarySorter(IDataContainer c) {
        if (primarySorter == null || !(c instanceof TJPAContainer))
            return;
        try {
            java.lang.reflect.Field f = TJPAContainer.class.getDeclaredField("sorter");
            f.setAccessible(true);
            // Set only while the container's sorter field is still null; once any sorter is there,
            // this primary sorter is not applied again.
            if (f.get(c) == null)
                f.set(c, primarySorter);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is only logged; rows are then read in the
            // container's own order.
            TApplication.putOnLogIfLoggingMode(e);
        }
    }

    public void addPrimaryFilter(IJPQLFilter filter) {
        // Filters accumulate: an existing primary filter is ANDed with the new one. Only
        // setPrimaryFilter can replace the whole condition again.
        setPrimaryFilter(primaryFilter == null ? filter : TJPQLFilterFactory.and(primaryFilter, filter));
    }

    /** The primary filter AND the vertical filter panel's filter (column filters go separately). */
    protected IJPQLFilter composeFilter() {
        List<IJPQLFilter> fs = new ArrayList<IJPQLFilter>();
        if (primaryFilter != null)
            fs.add(primaryFilter);
        if (verticalFilterPanel != null) {
            IJPQLFilter jf = verticalFilterPanel.getComposedFilter();
            if (jf != null)
                fs.add(jf);
        }
        if (fs.isEmpty())
            return null;
        // A single filter is returned as it is, without a one-element AND. Example: a primary
        // filter plus a panel filter gives and(primary, panel); neither gives null.
        return fs.size() == 1 ? fs.get(0) : TJPQLFilterFactory.and(fs.toArray(new IJPQLFilter[0]));
    }

    /**
     * Reads the rows again with the current filters, keeping the selection where possible. The
     * container is read for the first time here (it is disabled while the table is built).
     */
    @Override
    public void refreshUI() {
        // Building the UI first makes sure the table exists and the container was disabled by
        // createTable before any rows are read.
        if (!uiCreated)
            createUI();
        // Remembered before filtering, because the new row set may not contain all the old ids.
        Object selected = table == null ? null : table.getValue();
        IDataContainer c = getDataContainer();
        // Aggregates, sort order and both kinds of filter are given to the container before it is
        // enabled, so the first read already uses all of them.
        applyAggregates(c);
        applyPrimarySorter(c);
        c.setFilter(composeFilter());
        c.filter(columnFilters);
        // Turns on the container that createTable disabled.
        if (!c.isEnabled())
            c.setEnabled(true);
        if (table != null) {
            // A container replaced through setDataContainer or initContainer is attached here
            // together with its column settings.
            if (table.getContainerDataSource() != c) {
                table.setContainerDataSource((Container) c);
                applyColumnSettings();
            } else
                // an item-set change, not only a row cache refresh: a tree table keeps its visible rows till then
                table.containerItemSetChange(() -> table);
            ignoreValueChange = true;
            try {
                // Cleared first so that ids of rows filtered out do not stay selected.
                table.setValue(null);
                // A multi-select value keeps only ids still in the table: selection {1, 2, 3}
                // after a filter that leaves rows 1 and 3 becomes [1, 3]. A single id is restored
                // only if still present; otherwise the selection stays empty.
                if (selected instanceof Collection) {
                    List<Object> keep = new ArrayList<Object>();
                    for (Object id : (Collection<?>) selected)
                        if (table.containsId(id))
                            keep.add(id);
                    table.setValue(keep);
                } else if (selected != null && table.containsId(selected))
                    table.setValue(selected);
            } finally {
                // Reset in finally so that a failing setValue cannot leave the selection listeners
                // silenced for good.
                ignoreValueChange = false;
            }
        }
        if (iconProvider != null)
            iconProvider.refresh();
        // Footer last, after the container has applied the new filters and aggregates.
        refreshFooter();
    }

    /** Gives the container the aggregated columns (footer values). */
    protected void applyAggregates(IDataContainer c) {
        // Only a TJPAContainer takes aggregates; any other container is left as it is.
        if (!(c instanceof TJPAContainer))
            return;
        // Also sent with empty arrays when no column is aggregated.
        List<Object> ids = new ArrayList<Object>();
        List<TJPASession.AggregateFunction> fns = new ArrayList<TJPASession.AggregateFunction>();
        Map<Object, String> custom = new LinkedHashMap<Object, String>();
        // ids and fns are parallel lists: the function at index i belongs to the column at index
        // i. A custom expression takes precedence over the aggregate function, and an aggregated
        // column without a function uses SUM. Example: amount (aggregated, no function) and cnt
        // (custom) give ids [amount, cnt] and fns [SUM, CUSTOM_EXPRESSION].
        for (TColumnParams p : columnParams.values())
            if (p.isAggregated() || p.getCustomAggregateExpression() != null) {
                ids.add(p.getPropertyId());
                if (p.getCustomAggregateExpression() != null) {
                    fns.add(TJPASession.AggregateFunction.CUSTOM_EXPRESSION);
                    custom.put(p.getPropertyId(), p.getCustomAggregateExpression());
                } else
                    fns.add(p.getAggregateFunction() != null ? p.getAggregateFunction() : TJPASession.AggregateFunction.SUM);
            }
        ((TJPAContainer) c).setAggregates(ids.toArray(), fns.toArray(new TJPASession.AggregateFunction[0]), custom);
    }

    /** Footer with the aggregates of the aggregated columns. */
    protected void refreshFooter() {
        // Without aggregation in the container, nothing is done and the footer is not made
        // visible.
        if (table == null || dataContainer == null || !dataContainer.isAggregation())
            return;
        table.setFooterVisible(true);
        for (TColumnParams p : columnParams.values())
            if (p.isAggregated() || p.getCustomAggregateExpression() != null)
                table.setColumnFooter(p.getPropertyId(), formatAggregate(p, dataContainer.getAggregate(p.getPropertyId())));
    }

    /**
     * A column format wins. Otherwise numbers other than Long and Integer (BigDecimal, Double,
     * Short and so on) are shown as money through their toString: a Double 1234.5 becomes new
     * BigDecimal("1234.5"). Long, Integer and non-numbers stay as plain text; null gives an empty
     * footer.
     */
    private String formatAggregate(TColumnParams p, Object v) {
        if (v == null)
            return "";
        if (p.getPresentationFormat() != null)
            return eu.galnolix.ui.converters.TPropertyFormater.convertValueToString(v, p.getPresentationFormat());
        if (v instanceof Number && !(v instanceof Long) && !(v instanceof Integer))
            return eu.galnolix.ui.converters.TMoneyFormatUtil.format(new BigDecimal(v.toString()));
        return v.toString();
    }

    /** Reads again the aggregates of the given columns (after their expressions changed). */
    public void refreshAggregateColumn(Object... propertyIds) {
        // Without a container nothing happens. The aggregates are sent again for every aggregated
        // column, but only the named columns' footers are rewritten.
        if (dataContainer == null)
            return;
        applyAggregates(dataContainer);
        if (table != null)
            for (Object id : propertyIds) {
                TColumnParams p = columnParams.get(id);
                if (p != null)
                    table.setColumnFooter(id, formatAggregate(p, dataContainer.getAggregate(id)));
            }
    }

    /** A table of this view on its own (columns as configured, no data read yet), e.g. for exports. */
    public Table createTableOnly() {
        // Builds a new Table and stores it in the table field, replacing the module's current
        // table. Like createTable, it also disables the container, so rows are read only after a
        // refreshUI.
        createTable();
        return table;
    }

    protected int readAllEntitiesCount() {
        // Counts through the database using only the primary filter, without column or panel
        // filters, by loading the whole id list.
        return getDb().getEntityIdList(entityType, primaryFilter, null).size();
    }

    // ------------------------------------------------------------ UI

    @Override
    protected void doCreateUI() {
        // getDataContainer runs first so the container exists before setInitialFilter and
        // createTable use it.
        setSizeFull();
        setSpacing(false);
        getDataContainer();
        setInitialFilter();
        createToolbar();
        createTable();
        createHorizontalFilterPanel();
        // Component order: toolbar, horizontal filter panel, then the table area, which alone
        // takes the spare height.
        if (toolbarVisible && toolbar != null)
            addComponent(toolbar);
        if (hFilterPanel != null)
            addComponent(hFilterPanel);
        Component tableArea = table;
        // The vertical panel is created only if it was requested before the UI was built. If
        // doCreateVerticalFilterPanel returns null, the table stands alone.
        if (verticalFilterPanelVisible) {
            verticalFilterPanel = doCreateVerticalFilterPanel();
            if (verticalFilterPanel != null) {
                verticalFilterPanel.init();
                // A sizeable panel goes into a split panel starting at 250 px. Otherwise it is a
                // fixed 250 px column beside the table, which gets all the remaining width.
                if (verticalFilterPanel.isSizeable()) {
                    com.vaadin.ui.HorizontalSplitPanel sp = new com.vaadin.ui.HorizontalSplitPanel(verticalFilterPanel, table);
                    sp.setSplitPosition(250, Unit.PIXELS);
                    sp.setSizeFull();
                    tableArea = sp;
                } else {
                    verticalFilterPanel.setWidth("250px");
                    verticalFilterPanel.setHeight("100%");
                    HorizontalLayout hl = new HorizontalLayout(verticalFilterPanel, table);
                    hl.setSizeFull();
                    hl.setExpandRatio(table, 1);
                    tableArea = hl;
                }
            }
        }
        addComponent(tableArea);
        setExpandRatio(tableArea, 1);
    }

    /** Filter the view starts with: the default primary filter when none was set. */
    public void setInitialFilter() {
        // Keeps a filter set before the UI was built; only a missing one is replaced by the
        // default, which may itself be null.
        if (primaryFilter == null)
            setPrimaryFilter(getDefaultPrimaryFilter());
    }

    protected TVerticalFilterPanel doCreateVerticalFilterPanel() {
        return null;
    }

    public TVerticalFilterPanel getVerticalFilterPanel() {
        return verticalFilterPanel;
    }

    public void setVerticalFilterPanelVisible(boolean visible) {
        verticalFilterPanelVisible = visible;
    }

    protected void createHorizontalFilterPanel() {
        // Created on every UI build. Through refresh it hides itself while no column filter is
        // active.
        hFilterPanel = new THorizontalFilterPanel(this);
        hFilterPanel.init();
    }

    public THorizontalFilterPanel getHFilterPanel() {
        return hFilterPanel;
    }

    protected void createTable() {
        // Both variants pass cell text through formatTablePropertyValue and row icons through
        // getRowIcon; only the TTreeTable shows a hierarchy.
        if (treeTable)
            table = new TTreeTable() {
                private static final long serialVersionUID = 1L;

                @Override
                protected String formatPropertyValue(Object rowId, Object colId, Property<?> property) {
                    return formatTablePropertyValue(rowId, colId, property, super.formatPropertyValue(rowId, colId, property));
                }

                @Override
                public Resource getItemIcon(Object itemId) {
                    return getRowIcon(itemId);
                }
            };
        else
            table = new Table() {
                private static final long serialVersionUID = 1L;

                @Override
                protected String formatPropertyValue(Object rowId, Object colId, Property<?> property) {
                    return formatTablePropertyValue(rowId, colId, property, super.formatPropertyValue(rowId, colId, property));
                }

                @Override
                public Resource getItemIcon(Object itemId) {
                    return getRowIcon(itemId);
                }
            };
        table.setSizeFull();
        // Immediate, so every selection change reaches the server at once and fires the value
        // listener.
        table.setImmediate(true);
        table.setColumnCollapsingAllowed(true);
        table.setColumnReorderingAllowed(true);
        // nothing is read before the first refreshUI
        getDataContainer().setEnabled(false);
        table.setContainerDataSource((Container) getDataContainer());
        table.addStyleName(ValoTheme.TABLE_SMALL);
        // The context menu is shared by all header clicks; the header handler clears and refills
        // it each time.
        tableContextMenu = TSimpleUtil.createContextMenuForTable(table);
        applyOperationMode();
        table.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Skips notifications while refreshUI restores the selection.
                if (ignoreValueChange)
                    return;
                previousSelected = table.getValue();
                // The checkboxes are redrawn on every selection change so the selection column
                // matches the table's value.
                updateCheckBoxes();
                for (IViewModuleSelectionChangeListener l : selectionChangeListeners)
                    l.selectionChange(TAbstractViewModule.this);
            }
        });
        table.addColumnCollapseListener(new Table.ColumnCollapseListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void columnCollapseStateChange(Table.ColumnCollapseEvent event) {
                // Any column layout change made by the user is written to the view cache at once.
                storeColumnSettings();
            }
        });
        table.addColumnResizeListener(new Table.ColumnResizeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void columnResize(Table.ColumnResizeEvent event) {
                storeColumnSettings();
            }
        });
        table.addColumnReorderListener(new Table.ColumnReorderListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void columnReorder(Table.ColumnReorderEvent event) {
                storeColumnSettings();
            }
        });
        table.addItemClickListener(new com.vaadin.event.ItemClickEvent.ItemClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void itemClick(com.vaadin.event.ItemClickEvent event) {
                // Only a double click opens the editor; a single click just selects.
                if (event.isDoubleClick())
                    editItem(event.getItemId());
            }
        });
        table.addHeaderClickListener(new Table.HeaderClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void headerClick(Table.HeaderClickEvent event) {
                TColumnParams p = columnParams.get(event.getPropertyId());
                // Editable columns take precedence: their header opens the bulk editor, so a
                // column that is both editable and filterable gets no filter menu. Columns without
                // params do nothing on a header click.
                if (p != null && p.isEditable())
                    editColumn(event);
                else if (p != null && p.isFilterable()) {
                    // the header's menu: filter, colour, sort (as in the analysers' tables)
                    tableContextMenu.removeAllItems();
                    eu.galnolix.pcraporty.reports.general.ui.TContextMenuUtil.createStandardContextMenu(tableContextMenu,
                            TAbstractViewModule.this, event);
                    tableContextMenu.open(event.getClientX(), event.getClientY());
                }
            }
        });
        applyColumnSettings();
    }

    public Table getTable() {
        return table;
    }

    protected void applyOperationMode() {
        if (table == null)
            return;
        // VIEW_SINGLE and LOOKUP_SINGLE give single selection. Every other mode except
        // VIEW_NO_SELECTION, including VIEW_MULTI and LOOKUP_MULTI, gives multi-select.
        switch (operationMode) {
        case VIEW_NO_SELECTION:
            table.setSelectable(false);
            break;
        case VIEW_SINGLE:
        case LOOKUP_SINGLE:
            table.setSelectable(true);
            table.setMultiSelect(false);
            break;
        default:
            table.setSelectable(true);
            table.setMultiSelect(true);
        }
    }

    public void setOperationMode(OperationMode mode) {
        this.operationMode = mode;
        // Before the table exists, the mode is only stored; createTable applies it later.
        applyOperationMode();
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    public void setMultipleChoice(boolean multiple) {
        // multipleChoice is stored, but the selection follows the operation mode, which becomes
        // VIEW_MULTI or VIEW_SINGLE; a lookup mode set earlier is overwritten.
        multipleChoice = multiple;
        setOperationMode(multiple ? OperationMode.VIEW_MULTI : OperationMode.VIEW_SINGLE);
    }

    public boolean isTreeTable() {
        return treeTable;
    }

    public void setTreeTable(boolean treeTable) {
        this.treeTable = treeTable;
    }

    public void setCategorized(boolean categorized) {
        this.categorized = categorized;
    }

    public boolean isSelectionColumnVisible() {
        return selectionColumnVisible;
    }

    public void setSelectionColumnVisible(boolean visible) {
        selectionColumnVisible = visible;
    }

    public void setIconProvider(IEntityIconProvider provider) {
        iconProvider = provider;
    }

    public void setDefaultIconAktywny(Resource icon) {
        defaultIconAktywny = icon;
    }

    public void setDefaultIconNieaktywny(Resource icon) {
        defaultIconNieaktywny = icon;
    }

    /** Visible columns, headers, widths and generated (link, icon, selection) columns. */
    protected void applyColumnSettings() {
        // Example: with an iconProvider and no icon-only column, icons go in the row header. With
        // one isIconOnly column, the row header is hidden and that column shows the icon instead.
        // Without any icon source, the row header is hidden as well.
        if (table != null) // the row icons in the row header, as Table shows item icons, unless an icon column shows them
            table.setRowHeaderMode((iconProvider != null || defaultIconAktywny != null || defaultIconNieaktywny != null)
                    && columnParams.values().stream().noneMatch(TColumnParams::isIconOnly) ? Table.RowHeaderMode.ICON_ONLY : Table.RowHeaderMode.HIDDEN);
        // Without params the table keeps the container's own columns.
        if (table == null || columnParams.isEmpty())
            return;
        List<Object> visible = new ArrayList<Object>();
        // The checkbox column comes first, and only in multi modes. Its generator is added once
        // and kept, so switching back to a single mode merely leaves it out of the visible
        // columns.
        if (selectionColumnVisible && isMultiMode()) {
            if (table.getColumnGenerator(SELECTION_COLUMN) == null)
                table.addGeneratedColumn(SELECTION_COLUMN, new Table.ColumnGenerator() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object generateCell(Table source, final Object itemId, Object columnId) {
                        return createSelectionCheckBox(itemId);
                    }
                });
            visible.add(SELECTION_COLUMN);
            table.setColumnHeader(SELECTION_COLUMN, "");
            table.setColumnWidth(SELECTION_COLUMN, 30);
        }
        Container container = (Container) getDataContainer();
        for (final TColumnParams p : columnParams.values()) {
            Object id = p.getPropertyId();
            boolean generated = p.isLink() || p.isIconOnly() || p.isEditable();
            // A column that is not generated and whose id is no container property, such as a
            // nested path customer.name, is added to the container with its type from
            // propertyType. If the container refuses new properties, the column is skipped and is
            // not shown.
            if (!generated && !container.getContainerPropertyIds().contains(id)) {
                // nested or computed property: the items read it by its path
                try {
                    container.addContainerProperty(id, propertyType(String.valueOf(id)), null);
                } catch (UnsupportedOperationException e) {
                    continue;
                }
            }
            // Link, icon-only and editable columns are drawn by a generator, which is added once
            // per id.
            if (generated && table.getColumnGenerator(id) == null)
                table.addGeneratedColumn(id, new Table.ColumnGenerator() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Object generateCell(Table source, Object itemId, Object columnId) {
                        TColumnParams cp = columnParams.get(columnId);
                        // Decided per row: an editable column shows an editor only where
                        // isPropertyEditable allows it; other rows get the link or label cell.
                        if (cp != null && cp.isEditable() && isPropertyEditable(itemId, columnId))
                            return createEditCell(itemId, columnId);
                        return createGeneralCellComponent(itemId, columnId);
                    }
                });
            visible.add(id);
        }
        // This also sets the order: the selection column, then the columns in columnParams
        // insertion order.
        table.setVisibleColumns(visible.toArray());
        for (TColumnParams p : columnParams.values()) {
            Object id = p.getPropertyId();
            if (!visible.contains(id))
                continue;
            table.setColumnHeader(id, getHeaderFor(id));
            // Width: the column's own if positive, else the subclass default; with neither (-1)
            // the table decides.
            int w = p.getWidth() > 0 ? p.getWidth() : getDefaultColumnWidthInPxl(id);
            if (w > 0)
                table.setColumnWidth(id, w);
            if (p.getAlignment() != null)
                table.setColumnAlignment(id, p.getAlignment());
            // Applied on every call, so cached settings bring back the columns the user hid.
            table.setColumnCollapsed(id, p.isCollapsed());
        }
        // Only the first sorted column that is visible and sortable by the container is used; the
        // loop stops after it.
        for (TColumnParams p : columnParams.values())
            if (p.isSorted() && visible.contains(p.getPropertyId()) && table.getSortableContainerPropertyIds().contains(p.getPropertyId())) {
                table.setSortContainerPropertyId(p.getPropertyId());
                table.setSortAscending(p.isSortAscending());
                break;
            }
    }

    /** Type of a (possibly nested, "a.b") property of the entity; Object when unknown. */
    protected Class<?> propertyType(String propertyId) {
        // Follows the dotted path through getters. For customer.address.city it takes the return
        // type of getCustomer on entityType, then getAddress, then getCity. Any missing getter
        // gives Object. Primitive types are boxed for the container, while char and byte fall back
        // to Object.
        Class<?> t = entityType;
        for (String part : propertyId.split("\\.")) {
            java.lang.reflect.Method g = t == null ? null : TSimpleUtil.findGetter(t, part);
            if (g == null)
                return Object.class;
            t = g.getReturnType();
        }
        if (t.isPrimitive())
            return t == int.class ? Integer.class : t == long.class ? Long.class : t == short.class ? Short.class
                    : t == boolean.class ? Boolean.class : t == double.class ? Double.class : t == float.class ? Float.class : Object.class;
        return t;
    }

    /** The user's column layout (order, widths, collapsed) kept in the session's view cache. */
    protected void storeColumnSettings() {
        TApplication app = getApp();
        TModuleCache cache = TApplication.getViewCache();
        // Does nothing without a signed-in user, a view cache or a table.
        if (app == null || app.getUserInfo() == null || cache == null || table == null)
            return;
        Map<Object, TColumnParams> settings = new LinkedHashMap<Object, TColumnParams>();
        // Visible columns come first, in the table's current order, with collapsed state and width
        // copied from the table into the shared TColumnParams objects. Columns not visible are
        // appended after them. The stored map holds the same objects as columnParams, not copies,
        // while columnParams keeps its own order.
        for (Object id : table.getVisibleColumns()) {
            TColumnParams p = columnParams.get(id);
            if (p == null)
                continue;
            p.setCollapsed(table.isColumnCollapsed(id));
            // A table width of 0 or less (undefined) keeps the stored width.
            if (table.getColumnWidth(id) > 0)
                p.setWidth(table.getColumnWidth(id));
            settings.put(id, p);
        }
        for (Map.Entry<Object, TColumnParams> e : columnParams.entrySet())
            if (!settings.containsKey(e.getKey()))
                settings.put(e.getKey(), e.getValue());
        cache.put(getViewId(), app.getUserInfo().getUserId(), settings);
    }

    /**
     * -1 means no width is set and the table decides.
     */
    protected int getDefaultColumnWidthInPxl(Object propName) {
        return -1;
    }

    protected boolean isMultiMode() {
        return operationMode == OperationMode.VIEW_MULTI || operationMode == OperationMode.LOOKUP_MULTI;
    }

    private CheckBox createSelectionCheckBox(final Object itemId) {
        final CheckBox cb = new CheckBox();
        // The first tick mirrors the current selection. The checkbox then drives the table through
        // select and unselect, which fires the table's value listener and so redraws the
        // checkboxes.
        cb.setValue(getSelectedIds().contains(itemId));
        cb.setImmediate(true);
        cb.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (Boolean.TRUE.equals(cb.getValue()))
                    table.select(itemId);
                else
                    table.unselect(itemId);
            }
        });
        return cb;
    }

    /** Redraws the selection checkboxes after a change of the selection. */
    public void updateCheckBoxes() {
        // Regenerates the cells of the current rows, so the generated checkboxes are recreated
        // from the selection.
        if (table != null && selectionColumnVisible)
            table.refreshRowCache();
    }

    public void updateSelectionDescriptionByJS() {
        updateCheckBoxes();
    }

    /** Cell of a link or icon column: a link button (handlePropertyLinkClick) or the icon. */
    protected Component createGeneralCellComponent(final Object itemId, final Object columnId) {
        // Icon-only columns show the row icon, or nothing without one. Other generated columns
        // show the formatted value: as a link button for link columns, otherwise as a label.
        TColumnParams p = columnParams.get(columnId);
        if (p != null && p.isIconOnly()) {
            Resource icon = getRowIcon(itemId);
            if (icon == null)
                return null;
            com.vaadin.ui.Image img = new com.vaadin.ui.Image(null, icon);
            return img;
        }
        Item item = ((Container) getDataContainer()).getItem(itemId);
        Property<?> prop = item == null ? null : item.getItemProperty(columnId);
        // The default text passed on is the raw toString; formatTablePropertyValue returns it
        // unless a date, a BigDecimal or a presentation format applies.
        String text = prop == null ? "" : formatTablePropertyValue(itemId, columnId, prop,
                prop.getValue() == null ? "" : prop.getValue().toString());
        if (p == null || !p.isLink())
            return new Label(text);
        Button b = new Button(text);
        b.addStyleName(ValoTheme.BUTTON_LINK);
        b.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handlePropertyLinkClick(itemId, columnId);
            }
        });
        return b;
    }

    /** The row's icon: the icon provider's, else the default one by the row's activity (getAktywnyProperty() NIE: nieaktywny). */
    protected Resource getRowIcon(Object itemId) {
        // An icon provider completely replaces the default icons.
        if (iconProvider != null)
            return iconProvider.getEntityIcon(itemId);
        Item item = ((Container) getDataContainer()).getItem(itemId);
        Property<?> aktywny = item == null ? null : item.getItemProperty(getAktywnyProperty());
        // Example: a row whose aktywny property is TBoolean.NIE gets defaultIconNieaktywny if one
        // is set. For any other value, a missing property or no inactive icon, it gets
        // defaultIconAktywny, which may be null.
        return aktywny != null && TEntity.TBoolean.NIE.equals(aktywny.getValue()) && defaultIconNieaktywny != null ? defaultIconNieaktywny : defaultIconAktywny;
    }

    /** Default action of a link cell: edit the row. */
    protected void handlePropertyLinkClick(Object itemId, Object propertyId) {
        editItem(itemId);
    }

    protected String formatTablePropertyValue(Object rowId, Object colId, Property<?> property, String defaultValue) {
        // A null value shows as empty. Order: the column's format for dates and numbers, then
        // BigDecimal as money, then dates with or without time, then the table's default text.
        if (property == null || property.getValue() == null)
            return "";
        Object v = property.getValue();
        TColumnParams cp = columnParams.get(colId);
        // The presentation format serves as a SimpleDateFormat pattern for dates and goes to
        // TPropertyFormater for numbers; other types ignore it.
        if (cp != null && cp.getPresentationFormat() != null) {
            if (v instanceof Date)
                return new java.text.SimpleDateFormat(cp.getPresentationFormat()).format((Date) v);
            if (v instanceof Number)
                return eu.galnolix.ui.converters.TPropertyFormater.convertValueToString(v, cp.getPresentationFormat());
        }
        if (v instanceof BigDecimal)
            return eu.galnolix.ui.converters.TMoneyFormatUtil.format((BigDecimal) v);
        // A value at midnight shows as a plain date; any non-zero hour or minute adds HH:mm.
        // Seconds alone do not count.
        if (v instanceof Date)
            return new java.text.SimpleDateFormat(hasTime((Date) v) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").format((Date) v);
        return defaultValue;
    }

    private static boolean hasTime(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Checked in the default time zone; seconds and milliseconds are ignored.
        return c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0;
    }

    // ------------------------------------------------------------ column params

    public TColumnParams setColumnParams(Object propertyId) {
        // Get-or-create: one params object per property id, reused afterwards, so repeated calls
        // chain settings onto the same column. A new one also appends the column to the end of the
        // column order.
        TColumnParams p = columnParams.get(propertyId);
        if (p == null) {
            p = new TColumnParams(this, propertyId);
            columnParams.put(propertyId, p);
        }
        return p;
    }

    public TColumnParams setColumnParams(Object propertyId, String header) {
        // Like the other overloads, this goes through the get-or-create form and sets only the
        // given attributes.
        return setColumnParams(propertyId).setHeader(header);
    }

    public TColumnParams setColumnParams(Object propertyId, boolean collapsed) {
        return setColumnParams(propertyId).setCollapsed(collapsed);
    }

    public TColumnParams setColumnParams(Object propertyId, boolean collapsed, boolean editable) {
        return setColumnParams(propertyId).setCollapsed(collapsed).setEditable(editable);
    }

    public TColumnParams setColumnParams(Object propertyId, boolean collapsed, boolean editable, Table.Align align) {
        return setColumnParams(propertyId, collapsed, editable).setAlignment(align);
    }

    public void setManyColumnParams(Object... propertyIds) {
        // Registers the columns in argument order with default params; existing columns keep their
        // settings and position.
        for (Object id : propertyIds)
            setColumnParams(id);
    }

    public TColumnParams getColumnParams(Object propertyId) {
        return columnParams.get(propertyId);
    }

    public Map<Object, TColumnParams> getColumnsConfig() {
        return columnParams;
    }

    /** Header: the column's own, else the entity's ALabel, else the property id. */
    @Override
    public String getHeaderFor(Object propertyId) {
        // Example: with no header set and an ALabel whose viewColumnLabel is empty, its
        // formFieldLabel is used; with no label at all, the property id's text becomes the header.
        TColumnParams p = columnParams.get(propertyId);
        if (p != null && p.getHeader() != null)
            return p.getHeader();
        ALabel l = TSimpleUtil.findLabel(entityType, String.valueOf(propertyId));
        if (l != null) {
            if (!l.viewColumnLabel().isEmpty())
                return l.viewColumnLabel();
            if (!l.formFieldLabel().isEmpty())
                return l.formFieldLabel();
        }
        return String.valueOf(propertyId);
    }

    /** Description of a row: the values of the columns marked as item description. */
    public String getItemDescription(Object itemId) {
        // Values of the item-description columns are joined with single spaces in column order,
        // and nulls are skipped. If none gives text and the item is a TJPAItem, the entity's own
        // description is returned; otherwise an empty string. An unknown id gives null.
        Item item = ((Container) getDataContainer()).getItem(itemId);
        if (item == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (TColumnParams p : columnParams.values())
            if (p.isItemDescription()) {
                Property<?> prop = item.getItemProperty(p.getPropertyId());
                if (prop != null && prop.getValue() != null) {
                    if (sb.length() > 0)
                        sb.append(" ");
                    sb.append(prop.getValue());
                }
            }
        if (sb.length() == 0 && item instanceof TJPAItem)
            return ((TJPAItem) item).getEntity().getDescription();
        return sb.toString();
    }

    // ------------------------------------------------------------ editing

    protected boolean isPropertyEditable(Object itemId, Object propertyId) {
        // Default rule for each cell; overriding it can lock single rows while the column stays
        // editable.
        TColumnParams p = columnParams.get(propertyId);
        return p != null && p.isEditable();
    }

    /**
     * Editor of an editable cell (not bound to the item): shows the item's value; a change goes to
     * handleFieldValueChange, which applies it.
     */
    @SuppressWarnings("unchecked")
    protected Component createEditCell(final Object itemId, final Object propertyId) {
        // The editor type follows the container's property type. When createFieldBy returns null,
        // the value is shown as plain text.
        final Class<?> type = ((Container) getDataContainer()).getType(propertyId);
        final AbstractField<?> f = createFieldBy(type, propertyId, itemId);
        Item item = ((Container) getDataContainer()).getItem(itemId);
        Property<?> prop = item == null ? null : item.getItemProperty(propertyId);
        if (f == null)
            return new Label(prop == null || prop.getValue() == null ? "" : prop.getValue().toString());
        Object v = prop == null ? null : prop.getValue();
        // The checkbox works with Boolean, so a TBoolean value is converted for display and
        // converted back in the listener.
        if (f instanceof CheckBox && v instanceof TEntity.TBoolean)
            v = TEntity.TBoolean.toBoolean((TEntity.TBoolean) v);
        // For a non-String type in a text field, a converter for that type is set and the value
        // goes in through setConvertedValue. An Integer 5 then shows as the text 5, and edits come
        // back as Integer.
        if (f instanceof TextField && type != null && type != String.class) {
            f.setConverter(type);
            f.setConvertedValue(v);
        } else
            ((AbstractField<Object>) f).setValue(v);
        f.setImmediate(true);
        // Unbuffered and immediate: every change is sent and handled at once, without a commit.
        f.setBuffered(false);
        f.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // The value handed on is in the model type; for a TBoolean column, a Boolean from
                // the checkbox becomes a TBoolean again.
                Object value = f.getConvertedValue();
                if (type == TEntity.TBoolean.class && value instanceof Boolean)
                    value = TEntity.TBoolean.fromBoolean((Boolean) value);
                handleFieldValueChange(new TFieldData(itemId, propertyId, value));
            }
        });
        return f;
    }

    /** Editor of a cell: checkbox for Boolean/TBoolean, combo for enums, date field or text field. */
    protected AbstractField<?> createFieldBy(Class<?> clazz, Object propertyId, Object itemId) {
        // Order of checks: booleans, enums, dates, then a text field for everything else,
        // including numbers and a null class.
        if (clazz == Boolean.class || clazz == boolean.class || clazz == TEntity.TBoolean.class)
            return new CheckBox();
        if (clazz != null && clazz.isEnum())
            return (AbstractField<?>) TFieldFactory.createComboBoxField("", clazz.getEnumConstants());
        if (clazz != null && Date.class.isAssignableFrom(clazz))
            return new DateField();
        TextField tf = new TextField();
        tf.setNullRepresentation("");
        return tf;
    }

    /** A changed cell: the value goes to the item, and to the database in write-through mode. */
    protected void handleFieldValueChange(TFieldData fldData) {
        // The default only writes the value through setItemPropertyValue; overriding this hook can
        // validate or react first.
        setItemPropertyValue(fldData.getItemId(), fldData.getPropertyId(), fldData.getValue());
    }

    protected void persistItem(TJPAItem item) {
        getDb().updateEntity(item.getEntity());
    }

    @SuppressWarnings("unchecked")
    public void setItemPropertyValue(Object itemId, Object propertyId, Object value) {
        // Unknown item ids are ignored. The property is set in every work mode, but only
        // WRITE_THROUGH_DB_EDIT with a TJPAItem also updates the entity in the database at once.
        Item item = ((Container) getDataContainer()).getItem(itemId);
        if (item == null)
            return;
        ((Property<Object>) item.getItemProperty(propertyId)).setValue(value);
        if (isWriteThroughDb() && item instanceof TJPAItem)
            persistItem((TJPAItem) item);
    }

    /** Children of a row of a tree container (none for a flat one). */
    public Collection<Object> getItemChildrenIds(Object itemId) {
        List<Object> result = new ArrayList<Object>();
        // getDataContainer is called for its lazy creation; the children are read from the same
        // container through the field.
        if (getDataContainer() instanceof Container.Hierarchical) {
            Collection<?> ch = ((Container.Hierarchical) dataContainer).getChildren(itemId);
            if (ch != null)
                result.addAll(ch);
        }
        return result;
    }

    /** Header click on an editable column: editor for the selected or all visible rows. */
    protected void editColumn(Table.HeaderClickEvent event) {
        // Only enums implementing IEnumType get an editor; for any other type, a click on an
        // editable header does nothing.
        Class<?> type = ((Container) getDataContainer()).getType(event.getPropertyId());
        if (type != null && TEntity.IEnumType.class.isAssignableFrom(type) && type.isEnum()) {
            TEnumColumnEditor editor = new TEnumColumnEditor(event, this);
            editor.enumValues = (TEntity.IEnumType[]) type.getEnumConstants();
            editor.edit();
        }
    }

    // ------------------------------------------------------------ selection

    public Object getSelectedId() {
        // In multi-select the first id in the collection's iteration order is returned; no
        // selection or no table gives null.
        if (table == null)
            return null;
        Object v = table.getValue();
        if (v instanceof Collection) {
            Collection<?> c = (Collection<?>) v;
            return c.isEmpty() ? null : c.iterator().next();
        }
        return v;
    }

    @Override
    public Collection<Object> getSelectedIds() {
        // A new list each call, so callers can change it without touching the table's selection.
        List<Object> result = new ArrayList<Object>();
        if (table == null)
            return result;
        Object v = table.getValue();
        if (v instanceof Collection)
            result.addAll((Collection<?>) v);
        else if (v != null)
            result.add(v);
        return result;
    }

    @Override
    public void setSelectedIds(Collection<?> ids) {
        if (table == null)
            return;
        // If the container is still disabled, refreshUI loads the rows first so the given ids can
        // be found.
        if (!getDataContainer().isEnabled())
            refreshUI();
        // In single mode only the first given id is used; null or empty clears the selection.
        if (table.isMultiSelect())
            table.setValue(ids == null ? Collections.emptySet() : new LinkedHashSet<Object>(ids));
        else
            table.setValue(ids == null || ids.isEmpty() ? null : ids.iterator().next());
    }

    @Override
    public Collection<Object> getVisibleIds() {
        // All ids the table holds after filtering, not only the rows scrolled into view.
        List<Object> result = new ArrayList<Object>();
        if (table != null)
            result.addAll(table.getItemIds());
        return result;
    }

    @Override
    public Collection<Object> getAllIds() {
        // Same as getVisibleIds: rows excluded by filters are not included.
        return getVisibleIds();
    }

    @Override
    public int getAllItemSize() {
        // Row count after filtering; 0 before the table exists.
        return table == null ? 0 : table.size();
    }

    @Override
    public Collection<Object> getSelectedOrAllIds() {
        Collection<Object> s = getSelectedIds();
        return s.isEmpty() ? getAllIds() : s;
    }

    public Collection<Object> getSelectedOrVisibleIds() {
        Collection<Object> s = getSelectedIds();
        return s.isEmpty() ? getVisibleIds() : s;
    }

    public void selectItem(Object itemId) {
        if (table == null || itemId == null || !table.containsId(itemId))
            return;
        if (table.isMultiSelect())
            table.select(itemId);
        else
            table.setValue(itemId);
        // Scrolls so that the selected row is the first on the page.
        table.setCurrentPageFirstItemId(itemId);
    }

    public void selectAllItems() {
        // Same as selecting the visible rows, since filtered-out rows are not in the table.
        selectAllVisibleItems();
    }

    public void selectAllVisibleItems() {
        // No effect in single-select mode.
        if (table != null && table.isMultiSelect())
            table.setValue(new LinkedHashSet<Object>(table.getItemIds()));
    }

    public void deselectAllItems() {
        clearSelection();
    }

    public void clearSelection() {
        // An empty set for multi-select and null for single, the value types the table uses for no
        // selection.
        if (table != null)
            table.setValue(table.isMultiSelect() ? Collections.emptySet() : null);
    }

    @Override
    public String getCurrentSelectionDescription() {
        Collection<Object> s = getSelectedIds();
        if (s.isEmpty())
            return getAllAfectedName();
        // Example: no selection gives the all-items name, one selected row gives its item
        // description, and 3 of 40 rows gives the text "3 z 40".
        if (s.size() == 1)
            return getItemDescription(s.iterator().next());
        return s.size() + " z " + getAllItemSize();
    }

    @Override
    public TEntityIdsSelectionMode getCurrentSelectionMode() {
        Collection<Object> s = getSelectedIds();
        // Selecting every row also counts as ALL: with 40 rows, 40 selected ids give ALL and 39
        // give OTHER.
        return s.isEmpty() || s.size() >= getAllItemSize() ? TEntityIdsSelectionMode.ALL : TEntityIdsSelectionMode.OTHER;
    }

    @Override
    public void setAppriopriateSelection(TEntityIdsSelectionMode selectionMode, Collection<?> itemIds) {
        // OTHER restores the given ids, any other non-null mode selects every row, and null
        // changes nothing.
        if (selectionMode == TEntityIdsSelectionMode.OTHER)
            setSelectedIds(itemIds);
        else if (selectionMode != null)
            selectAllVisibleItems();
    }

    @Override
    public void resetSelection() {
        clearSelection();
    }

    @Override
    public void setSelectionResultHandler(ISelectableModule.ISelectionResultHandler handler) {
        selectionResultHandler = handler;
    }

    public void setLookupHandler(IViewLookupResultHandler handler) {
        lookupHandler = handler;
    }

    public IViewLookupResultHandler getLookupHandler() {
        return lookupHandler;
    }

    /** Shows the view in a window; the selection made is accepted when the window closes. */
    @Override
    public void showInModalWindow() {
        // The UI is built and the rows loaded before the window opens. Closing the window, in any
        // way, hands the current selection to the handler.
        createUI();
        refreshUI();
        Window w = getApp().showInSubWindow(this, true, true);
        w.addCloseListener(new Window.CloseListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void windowClose(Window.CloseEvent e) {
                if (selectionResultHandler != null)
                    selectionResultHandler.handleSelectionAccept(TAbstractViewModule.this);
            }
        });
    }

    public void addSelectionChangeListener(IViewModuleSelectionChangeListener l) {
        selectionChangeListeners.add(l);
    }

    public String getAllAfectedName() {
        return "wszystkie";
    }

    public String getAllAfectedAltName() {
        return "wszystkie";
    }

    public String getAktywnyAlteredName() {
        return "aktywne";
    }

    /**
     * Container property used by getRowIcon to pick the inactive icon and by isOnlyAktywny as the
     * filter key.
     */
    public Object getAktywnyProperty() {
        return "aktywnyAsBoolean";
    }

    /** Filters the rows with the property equal to the value (only active ones). */
    public void setAktywnyFilter(Object property, TEntity.TBoolean value) {
        // Compared with value.getValue(), the stored form of the TBoolean. The filter is stored
        // under the given property, replacing any earlier filter there, and the panel describes it
        // with getAktywnyAlteredName.
        final IJPQLFilter f = TJPQLFilterFactory.equal(entityType, property, value.getValue());
        columnFilters.put(property, new TSimpleViewFilter(f, getAktywnyAlteredName()));
        refreshUI();
    }

    public boolean isOnlyAktywny() {
        // True only if a TSimpleViewFilter is stored under getAktywnyProperty's key; a column
        // filter window's filter there does not count.
        return columnFilters.get(getAktywnyProperty()) instanceof TSimpleViewFilter;
    }

    public boolean hasNoColumnOrVerticalFilter() {
        return columnFilters.isEmpty() && (verticalFilterPanel == null || verticalFilterPanel.getComposedFilter() == null);
    }

    public void showAll() {
        clearAllFilters();
    }

    public void showSelected() {
        Collection<Object> s = getSelectedIds();
        if (s.isEmpty())
            return;
        // Restricts the rows to the selected ids with an IN on the entity's id property, stored
        // under the pseudo key __selected. An empty selection changes nothing.
        columnFilters.put("__selected", new TSimpleViewFilter(
                TJPQLFilterFactory.in(entityType, TEntity.getIdPropertyName(entityType), s), "wybrane"));
        refreshUI();
    }

    // ------------------------------------------------------------ filters

    @Override
    public TColumnFilter createColumnFilter(Object propertyId) {
        // The filter kind follows the container's property type: dates, numbers, enums, and text
        // for everything else, including unknown types.
        Class<?> type = ((Container) getDataContainer()).getType(propertyId);
        if (type != null && Date.class.isAssignableFrom(type))
            return new TDateColumnFilter(propertyId, this);
        if (type != null && Number.class.isAssignableFrom(type))
            return new TNumberColumnFilter(propertyId, this);
        if (type != null && type.isEnum())
            return new TEnumColumnFilter(propertyId, this);
        return new TTextColumnFilter(propertyId, this);
    }

    @Override
    public boolean existsInConfig(Object propertyId) {
        return columnParams.containsKey(propertyId);
    }

    @Override
    public boolean isFilterable(Object propertyId) {
        TColumnParams p = columnParams.get(propertyId);
        // Columns without params count as filterable.
        return p == null || p.isFilterable();
    }

    @Override
    public String getFormFieldLabel(Object propertyId) {
        TColumnParams p = columnParams.get(propertyId);
        if (p != null && p.getFormFieldLabel() != null)
            return p.getFormFieldLabel();
        ALabel l = TSimpleUtil.findLabel(entityType, String.valueOf(propertyId));
        // Fallbacks: the column's own form label, then the ALabel's non-empty formFieldLabel, then
        // the header.
        return l != null && !l.formFieldLabel().isEmpty() ? l.formFieldLabel() : getHeaderFor(propertyId);
    }

    @Override
    public String getFilterLabel(Object propertyId) {
        TColumnParams p = columnParams.get(propertyId);
        if (p != null && p.getFilterLabel() != null)
            return p.getFilterLabel();
        ALabel l = TSimpleUtil.findLabel(entityType, String.valueOf(propertyId));
        return l != null && !l.filterLabel().isEmpty() ? l.filterLabel() : getHeaderFor(propertyId);
    }

    @Override
    public String getComposedDescription(String detailDescription, Object propertyId) {
        return TFilterUtils.getComposedDescription(false, detailDescription, null, getHeaderFor(propertyId),
                getFilterLabel(propertyId), propertyId);
    }

    @Override
    public Collection<?> getFilteredProperties() {
        return columnFilters.keySet();
    }

    @Override
    public void filterNonRestrictive(Object propertyId, IColorViewFilter filter) {
        // A null filter removes the column's colour marking; the table is restyled in both cases.
        if (filter == null)
            nonRestrictiveFilters.remove(propertyId);
        else
            nonRestrictiveFilters.put(propertyId, filter);
        refreshNonRestrictiveFilters();
    }

    @Override
    public boolean alreadyHasFilter(Object propertyId) {
        return columnFilters.containsKey(propertyId);
    }

    @Override
    public IViewFilter getFilter(Object propertyId) {
        return columnFilters.get(propertyId);
    }

    @Override
    public void filter(Object propertyId, IViewFilter filter) {
        // Null removes the column's filter. The horizontal panel is refreshed before the rows are
        // read again, so it lists the new set of filters.
        if (filter == null)
            columnFilters.remove(propertyId);
        else
            columnFilters.put(propertyId, filter);
        if (hFilterPanel != null)
            hFilterPanel.refresh();
        refreshUI();
    }

    @Override
    public void clearColumnFilter(Object propertyId) {
        filter(propertyId, null);
    }

    @Override
    public void clearAllColumnFilters() {
        // Unlike clearAllFilters, this keeps the vertical panel's filters; the primary filter
        // stays in both.
        columnFilters.clear();
        clearAllFilterIcons();
        refreshUI();
    }

    public void clearAllFilters() {
        columnFilters.clear();
        clearAllFilterIcons();
        // Also empties the vertical panel; the primary filter stays.
        if (verticalFilterPanel != null)
            verticalFilterPanel.clearFilter();
        refreshUI();
    }

    public void clearAllFilterIcons() {
        if (hFilterPanel != null)
            hFilterPanel.refresh();
    }

    @Override
    public Map<Object, IColorViewFilter> getNonRestrictiveFilters() {
        return nonRestrictiveFilters;
    }

    @Override
    public void refreshNonRestrictiveFilters() {
        if (table != null)
            new TNonRestrictiveFilterApplier().apply(table, nonRestrictiveFilters);
    }

    @Override
    public void handleSortChange(Object propertyId, boolean asc) {
        // Sorts the table's container directly; the sort flags in columnParams are left unchanged.
        if (table != null) {
            table.setSortContainerPropertyId(propertyId);
            table.setSortAscending(asc);
            table.sort();
        }
    }

    // ------------------------------------------------------------ nested types

    /** Settings of one table column. */
    public static class TColumnParams implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final Object propertyId;
        private final TAbstractViewModule module; // the module whose getHeaderFor gives the label
        private String header;
        private String formFieldLabel;
        private String filterLabel;
        /**
         * -1 means the column has no width of its own.
         */
        private int width = -1;
        private boolean collapsed;
        private boolean sorted;
        private boolean sortAscending = true;
        private boolean sortable = true;
        private boolean editable;
        private boolean filterable = true;
        private boolean iconOnly;
        private boolean link;
        private boolean itemDescription;
        private Table.Align alignment;
        private String presentationFormat;
        private boolean aggregated;
        private TJPASession.AggregateFunction aggregateFunction;
        private String customAggregateExpression;

        public TColumnParams(TAbstractViewModule module, Object propertyId) {
            this.module = module;
            this.propertyId = propertyId;
        }

        public Object getPropertyId() {
            return propertyId;
        }

        public String getHeader() {
            return header;
        }

        public TColumnParams setHeader(String header) {
            this.header = header;
            return this;
        }

        public String getFormFieldLabel() {
            return formFieldLabel;
        }

        public TColumnParams setFormFieldLabel(String formFieldLabel) {
            this.formFieldLabel = formFieldLabel;
            return this;
        }

        public String getFilterLabel() {
            return filterLabel;
        }

        public TColumnParams setFilterLabel(String filterLabel) {
            this.filterLabel = filterLabel;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public TColumnParams setWidth(int width) {
            this.width = width;
            return this;
        }

        public boolean isCollapsed() {
            return collapsed;
        }

        public TColumnParams setCollapsed(boolean collapsed) {
            this.collapsed = collapsed;
            return this;
        }

        public boolean isSorted() {
            return sorted;
        }

        public TColumnParams setSorted(boolean sorted) {
            this.sorted = sorted;
            return this;
        }

        public boolean isSortAscending() {
            return sortAscending;
        }

        public TColumnParams setSortAscending(boolean sortAscending) {
            this.sortAscending = sortAscending;
            return this;
        }

        /**
         * Aliases of isSortAscending and setSortAscending, reading and writing the same field.
         */
        public boolean isSortedAscending() {
            return sortAscending;
        }

        public TColumnParams setSortedAscending(boolean sortAscending) {
            return setSortAscending(sortAscending);
        }

        /** The header (as the module's getHeaderFor gives it) with the sort mark. */
        public String getHeaderHtml() {
            return THtmlHeaderCreator.create(module.getHeaderFor(propertyId), sorted, sortAscending, false);
        }

        public String getPresentationFormat() {
            return presentationFormat;
        }

        public TColumnParams setPresentationFormat(String presentationFormat) {
            this.presentationFormat = presentationFormat;
            return this;
        }

        public boolean isAggregated() {
            return aggregated;
        }

        public TColumnParams setAggregated(boolean aggregated) {
            this.aggregated = aggregated;
            return this;
        }

        public TJPASession.AggregateFunction getAggregateFunction() {
            return aggregateFunction;
        }

        public TColumnParams setAggregateFunction(TJPASession.AggregateFunction aggregateFunction) {
            this.aggregateFunction = aggregateFunction;
            return this;
        }

        public String getCustomAggregateExpression() {
            return customAggregateExpression;
        }

        /** JPQL aggregate of the column ("???" = the entity's alias). */
        public TColumnParams setCustomAggregateExpression(String expression) {
            this.customAggregateExpression = expression;
            // Setting an expression also marks the column as aggregated; null clears that flag,
            // even after an earlier setAggregated(true).
            this.aggregated = expression != null;
            return this;
        }

        public boolean isSortable() {
            return sortable;
        }

        public TColumnParams setSortable(boolean sortable) {
            this.sortable = sortable;
            return this;
        }

        public boolean isEditable() {
            return editable;
        }

        public TColumnParams setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public boolean isFilterable() {
            return filterable;
        }

        public TColumnParams setFilterable(boolean filterable) {
            this.filterable = filterable;
            return this;
        }

        public boolean isIconOnly() {
            return iconOnly;
        }

        public TColumnParams setIconOnly(boolean iconOnly) {
            this.iconOnly = iconOnly;
            return this;
        }

        public boolean isLink() {
            return link;
        }

        public TColumnParams setLink(boolean link) {
            this.link = link;
            return this;
        }

        public boolean isItemDescription() {
            return itemDescription;
        }

        public TColumnParams setItemDescription(boolean itemDescription) {
            this.itemDescription = itemDescription;
            return this;
        }

        public Table.Align getAlignment() {
            return alignment;
        }

        public TColumnParams setAlignment(Table.Align alignment) {
            this.alignment = alignment;
            return this;
        }
    }

    /** Row, property and new value of an edited cell. */
    public static class TFieldData implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final Object itemId;
        private final Object propertyId;
        private final Object value;

        public TFieldData(Object itemId, Object propertyId, Object value) {
            this.itemId = itemId;
            this.propertyId = propertyId;
            this.value = value;
        }

        public Object getItemId() {
            return itemId;
        }

        public Object getPropertyId() {
            return propertyId;
        }

        public Object getValue() {
            return value;
        }
    }

    /** A fixed JPQL filter with a description. */
    protected static class TSimpleViewFilter implements IViewFilter {
        private static final long serialVersionUID = 1L;
        private final IJPQLFilter filter;
        private final String description;

        public TSimpleViewFilter(IJPQLFilter filter, String description) {
            this.filter = filter;
            this.description = description;
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            return filter;
        }

        @Override
        public String getComposedFilterDescription() {
            return description;
        }

        /**
         * Nothing to clear, as the condition is fixed; the filter is removed from the map instead.
         */
        @Override
        public void clearFilter() {
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            // Reports no per-property conditions; only the JPQL filter applies.
            return new ArrayList<TFilteredProperty>();
        }
    }

    /** Tree table used by views over hierarchical containers. */
    public static class TTreeTable extends TreeTable {
        private static final long serialVersionUID = 1L;

        /** Sets every parent row expanded (true) or collapsed (false). */
        public void collapseAll(boolean expand) {
            // Only rows allowed to have children are changed: collapseAll(true) expands every such
            // row, collapseAll(false) collapses them.
            for (Object id : getItemIds())
                if (areChildrenAllowed(id))
                    setCollapsed(id, !expand);
        }
    }

    /**
     * Editor of a column for the selected or all visible rows (scope 1 = selected, 2 = visible).
     */
    public abstract static class TColumnEditor extends TAbstractLookup {
        private static final long serialVersionUID = 1L;
        protected final Object propertyId;
        protected final TAbstractViewModule module;
        protected OptionGroup scope;

        public TColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule module) {
            // The column is fixed from the clicked header.
            this.propertyId = event.getPropertyId();
            this.module = module;
        }

        /** Shows the editor in a window. */
        public void edit() {
            module.getApp().showInSubWindow(this);
        }

        @Override
        public String getWindowCaption() {
            return "Zmiana: " + module.getHeaderFor(propertyId);
        }

        protected abstract Component createValueComponent();

        /** The new value for the row. */
        protected abstract Object getValue(Object itemId);

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            scope = new OptionGroup("Zmień dla:");
            scope.addItem(Integer.valueOf(1));
            scope.setItemCaption(Integer.valueOf(1), "zaznaczonych");
            scope.addItem(Integer.valueOf(2));
            scope.setItemCaption(Integer.valueOf(2), "wszystkich widocznych");
            // Preselects the selected rows when there is a selection, otherwise all visible rows.
            scope.setValue(Integer.valueOf(module.getSelectedIds().isEmpty() ? 2 : 1));
            VerticalLayout vl = new VerticalLayout(createValueComponent(), scope);
            vl.setSpacing(true);
            vl.setMargin(true);
            return vl;
        }

        protected void commit() {
            // Scope 2 takes getVisibleIds and any other value the selection. Each row gets
            // getValue(row) through setItemPropertyValue, so write-through mode persists each row
            // on its own. The row cache is refreshed afterwards so generated cells show the new
            // values.
            Collection<Object> ids = scope.getValue().equals(Integer.valueOf(2)) ? module.getVisibleIds() : module.getSelectedIds();
            for (Object id : ids)
                module.setItemPropertyValue(id, propertyId, getValue(id));
            module.getTable().refreshRowCache();
        }

        @Override
        public void handleAccept(Button.ClickEvent event) {
            // Values are written before the superclass accept runs.
            commit();
            super.handleAccept(event);
        }
    }

    /** Column editor choosing one of the enum values. */
    public static class TEnumColumnEditor extends TColumnEditor {
        private static final long serialVersionUID = 1L;
        /**
         * Set by editColumn to the enum's constants before edit; initEnumValues is the hook for
         * filling it another way.
         */
        protected TEntity.IEnumType[] enumValues;
        protected ComboBox combo;

        public TEnumColumnEditor(Table.HeaderClickEvent event, TAbstractViewModule module) {
            super(event, module);
        }

        protected void initEnumValues() {
        }

        @Override
        protected Component createValueComponent() {
            // The hook runs first, so enumValues can be filled before the combo is. A null array
            // gives an empty combo.
            initEnumValues();
            combo = new ComboBox(module.getHeaderFor(propertyId));
            // the constants themselves are the choices: the column's property takes the enum
            TSimpleUtil.fillSelect(combo, java.util.Arrays.asList(enumValues == null ? new Object[0] : enumValues));
            TSimpleUtil.setCommonProperties(combo);
            TSimpleUtil.selectFirstItem(combo);
            return combo;
        }

        @Override
        protected Object getValue(Object itemId) {
            // The same chosen value for every row.
            return combo.getValue();
        }
    }

    /** Panel above the table listing the active column filters, each removable. */
    public static class THorizontalFilterPanel extends HorizontalLayout {
        private static final long serialVersionUID = 1L;
        private final IFilterableTableModule module;

        public THorizontalFilterPanel(IFilterableTableModule module) {
            this.module = module;
        }

        public void init() {
            setSpacing(true);
            addStyleName("pcm-filter-panel");
            refresh();
        }

        /** Shows the given HTML (e.g. from TFilterUtils.getFiltersLinks) as the filter status. */
        public void updateFilterStatus(String html) {
            removeAllComponents();
            // Hidden when there is no text; the previous content is removed first.
            setVisible(html != null && !html.isEmpty());
            if (isVisible())
                addComponent(new Label(html, ContentMode.HTML));
        }

        /** Filter status (HTML) and the number of rows. */
        public void updateFilterStatus(String filterStatus, String rowCount) {
            // A non-empty row count gets the "Wierszy: " prefix; an empty or null count gives no
            // selection part.
            updateFilterStatusForDW(filterStatus, rowCount == null || rowCount.isEmpty() ? "" : "Wierszy: " + rowCount);
        }

        /** Filter status and selection status of the data warehouse views. */
        public void updateFilterStatusForDW(String filterStatus, String selectionStatus) {
            removeAllComponents();
            boolean f = filterStatus != null && !filterStatus.isEmpty();
            boolean s2 = selectionStatus != null && !selectionStatus.isEmpty();
            setVisible(f || s2);
            if (f)
                addComponent(new Label(filterStatus, ContentMode.HTML));
            if (s2)
                addComponent(new Label(selectionStatus, ContentMode.HTML));
        }

        /** Shows a button per active filter; clicking it removes the filter. */
        public void refresh() {
            removeAllComponents();
            // Column filters are read only from a TAbstractViewModule; for any other module the
            // panel stays hidden.
            Map<Object, IViewFilter> filters = module instanceof TAbstractViewModule
                    ? ((TAbstractViewModule) module).columnFilters : null;
            if (filters == null || filters.isEmpty()) {
                setVisible(false);
                return;
            }
            setVisible(true);
            addComponent(new Label("Filtry:"));
            // Iterates over a snapshot of the entries. Each button captures its own entry and
            // removes that filter by key, and the module then refreshes this panel.
            for (final Map.Entry<Object, IViewFilter> e : new ArrayList<Map.Entry<Object, IViewFilter>>(filters.entrySet())) {
                // Rendered as HTML; the text and list filters escape user-typed text before
                // building their descriptions.
                addComponent(new Label(e.getValue().getComposedFilterDescription(), ContentMode.HTML));
                Button b = new Button("×");
                b.setDescription("Usuń filtr");
                b.addStyleName(ValoTheme.BUTTON_SMALL);
                b.addClickListener(new Button.ClickListener() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        module.clearColumnFilter(e.getKey());
                    }
                });
                addComponent(b);
            }
        }
    }

    /** Panel on the left of the table with filters of the view (given by subclasses). */
    public static class TVerticalFilterPanel extends VerticalLayout {
        private static final long serialVersionUID = 1L;
        /**
         * Filled by subclasses; init builds the panel after the view's table exists, since
         * doCreateUI calls it then.
         */
        protected final List<IViewFilter> filters = new ArrayList<IViewFilter>();

        /** Builds the panel's content (after the view's table). */
        public void init() {
        }

        /** True when the panel's width can be changed by the user (a split panel). */
        public boolean isSizeable() {
            return false;
        }

        public List<IViewFilter> getFilters() {
            return filters;
        }

        /** The filters' conditions joined with AND; null without any. */
        public IJPQLFilter getComposedFilter() {
            List<IJPQLFilter> fs = new ArrayList<IJPQLFilter>();
            for (IViewFilter f : filters) {
                IJPQLFilter jf = f.getComposedFilter();
                if (jf != null)
                    fs.add(jf);
            }
            if (fs.isEmpty())
                return null;
            // Filters without a condition are skipped, and a single condition is returned as it
            // is.
            return fs.size() == 1 ? fs.get(0) : TJPQLFilterFactory.and(fs.toArray(new IJPQLFilter[0]));
        }

        public String getComposedFilterDescription() {
            StringBuilder sb = new StringBuilder();
            for (IViewFilter f : filters) {
                String d = f.getComposedFilterDescription();
                // Non-empty descriptions are joined with "; ".
                if (d != null && !d.isEmpty())
                    sb.append(sb.length() > 0 ? "; " : "").append(d);
            }
            return sb.toString();
        }

        public void clearFilter() {
            for (IViewFilter f : filters)
                f.clearFilter();
        }
    }

    /**
     * Filter of one column chosen in a window: builds a JPQL condition on the column; accept applies
     * it to the module.
     */
    public abstract static class TColumnFilter extends TAbstractLookup implements IViewFilter {
        private static final long serialVersionUID = 1L;
        protected final Object propertyId;
        protected final IFilterableTableModule module;
        /** Ticked: accepting removes the column's filter; the activeControls are then disabled. */
        protected CheckBox cbClearFilter;
        /**
         * Filled by layoutWithClearBox; the clear box disables all of them at once.
         */
        protected final List<Component> activeControls = new ArrayList<Component>();

        public TColumnFilter(Object propertyId, IFilterableTableModule module) {
            this.propertyId = propertyId;
            this.module = module;
        }

        public Object getPropertyId() {
            return propertyId;
        }

        public com.vaadin.ui.AbstractOrderedLayout getMainContent() {
            return mainContent;
        }

        public void setMainContent(com.vaadin.ui.AbstractOrderedLayout mainContent) {
            this.mainContent = mainContent;
        }

        @Override
        protected void initComponents() {
            // The clear box is created here so that initListeners can attach its listener.
            super.initComponents();
            cbClearFilter = new CheckBox("Usuń filtr");
            cbClearFilter.setImmediate(true);
        }

        @Override
        protected void initListeners() {
            super.initListeners();
            cbClearFilter.addValueChangeListener(new Property.ValueChangeListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    // Ticking disables every input group registered through layoutWithClearBox;
                    // unticking enables them again.
                    for (Component c : activeControls)
                        c.setEnabled(!Boolean.TRUE.equals(cbClearFilter.getValue()));
                }
            });
        }

        /** True when the filter is to be removed (ticked) or has no condition. */
        public boolean isClearFilter() {
            // Example: a text filter with an empty text area has no condition and no filtered
            // properties, so accepting it removes the column filter instead of storing an empty
            // one.
            if (cbClearFilter != null && Boolean.TRUE.equals(cbClearFilter.getValue()))
                return true;
            List<TFilteredProperty> l = getFilteredPropertyList();
            return getComposedFilter() == null && (l == null || l.isEmpty());
        }

        protected Class<? extends TEntity> getEntityType() {
            return module.getEntityType();
        }

        @Override
        public String getWindowCaption() {
            return "Filtr: " + module.getHeaderFor(propertyId);
        }

        @Override
        public void handleAccept(Button.ClickEvent event) {
            // The window closes first. Accepting then either removes the filter or stores this
            // object itself as the column's filter, so later reads of its fields give the current
            // condition.
            closeWindow();
            if (isClearFilter())
                module.clearColumnFilter(propertyId);
            else
                module.filter(propertyId, this);
        }

        @Override
        public void clearFilter() {
        }

        protected static String escape(String s) {
            // Escapes &, < and > for use in HTML labels; & goes first so the entities produced
            // afterwards are not escaped a second time. Null becomes empty.
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }

        /** The "clear" box above the inputs, which it disables when ticked. */
        protected VerticalLayout layoutWithClearBox(Component... inputs) {
            // All inputs go into one inner layout registered as an active control, so a single
            // setEnabled covers them all.
            VerticalLayout in = new VerticalLayout(inputs);
            in.setSpacing(true);
            activeControls.add(in);
            VerticalLayout vl = new VerticalLayout(cbClearFilter, in);
            vl.setMargin(true);
            vl.setSpacing(true);
            return vl;
        }
    }

    /** Text column: the value contains the words (all of them or any of them). */
    public static class TTextColumnFilter extends TColumnFilter {
        private static final long serialVersionUID = 1L;
        protected com.vaadin.ui.TextArea textArea;
        /** 0: all the words, 1: any of the words. */
        protected OptionGroup choice;

        public TTextColumnFilter(Object propertyId, IFilterableTableModule module) {
            super(propertyId, module);
        }

        @Override
        protected void initComponents() {
            super.initComponents();
            textArea = new com.vaadin.ui.TextArea(module.getFilterLabel(propertyId) + " zawiera:");
            textArea.setNullRepresentation("");
            textArea.setRows(3);
            textArea.setWidth("300px");
            choice = new OptionGroup();
            choice.addItem(Integer.valueOf(0));
            choice.setItemCaption(Integer.valueOf(0), "wszystkie słowa");
            choice.addItem(Integer.valueOf(1));
            choice.setItemCaption(Integer.valueOf(1), "dowolne ze słów");
            // Starts at all words; null selection is refused so the user cannot clear the choice.
            choice.setValue(Integer.valueOf(0));
            choice.setNullSelectionAllowed(false);
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            textArea.focus();
            return layoutWithClearBox(textArea, choice);
        }

        protected String getText() {
            return textArea == null || textArea.getValue() == null ? "" : textArea.getValue().trim();
        }

        protected boolean isAllWords() {
            return choice == null || Integer.valueOf(0).equals(choice.getValue());
        }

        protected List<String> getWords() {
            List<String> words = new ArrayList<String>();
            // Splits on any run of whitespace and drops empty pieces: "  red  car" gives [red,
            // car].
            for (String w : getText().split("\\s+"))
                if (!w.isEmpty())
                    words.add(w);
            return words;
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            List<IJPQLFilter> fs = new ArrayList<IJPQLFilter>();
            // Each word becomes LIKE %word%; all-words mode ANDs them and any-words mode ORs them.
            // "red car" in all-words mode gives LIKE %red% AND LIKE %car%; empty text gives null.
            for (String w : getWords())
                fs.add(TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.LIKE, "%" + w + "%"));
            if (fs.isEmpty())
                return null;
            IJPQLFilter[] a = fs.toArray(new IJPQLFilter[0]);
            return isAllWords() ? TJPQLFilterFactory.and(a) : TJPQLFilterFactory.or(a);
        }

        /** Text of the condition (without the column's label). */
        public String getDetailDescription() {
            return (isAllWords() ? "zawiera " : "zawiera jedno z: ") + getText();
        }

        @Override
        public String getComposedFilterDescription() {
            return module.getComposedDescription(escape(getDetailDescription()), propertyId);
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
            // All-words mode lists one LIKE per word; any-words mode lists a single LIKE on the
            // whole trimmed text, such as %red car%.
            if (isAllWords())
                for (String w : getWords())
                    l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.LIKE,
                            new com.vaadin.data.util.ObjectProperty<Object>("%" + w + "%", Object.class)));
            else if (!getText().isEmpty())
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.LIKE,
                        new com.vaadin.data.util.ObjectProperty<Object>("%" + getText() + "%", Object.class)));
            return l;
        }

        @Override
        public void clearFilter() {
            // Empties the text; the word choice stays as it is.
            if (textArea != null)
                textArea.setValue("");
        }
    }

    /** Number column: value from/to. */
    public static class TNumberColumnFilter extends TColumnFilter {
        private static final long serialVersionUID = 1L;
        protected TextField from;
        protected TextField to;

        public TNumberColumnFilter(Object propertyId, IFilterableTableModule module) {
            super(propertyId, module);
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            from = new TextField("Od:");
            to = new TextField("Do:");
            from.setNullRepresentation("");
            to.setNullRepresentation("");
            return layoutWithClearBox(from, to);
        }

        protected Object parse(TextField f) {
            // A comma is accepted as the decimal separator, so 12,5 becomes 12.5. Empty or
            // non-numeric input gives null, meaning no bound.
            String s = f == null || f.getValue() == null ? "" : f.getValue().trim().replace(',', '.');
            if (s.isEmpty() || !TSimpleUtil.isValidNumericValue(s))
                return null;
            // Converted to the column's number type so the JPQL parameter matches it: 12.7 on an
            // Integer column becomes 12, because intValue truncates.
            Class<?> type = ((Container) module.getTable().getContainerDataSource()).getType(propertyId);
            BigDecimal v = new BigDecimal(s);
            if (type == Long.class)
                return Long.valueOf(v.longValue());
            if (type == Integer.class)
                return Integer.valueOf(v.intValue());
            if (type == Short.class)
                return Short.valueOf(v.shortValue());
            if (type == Double.class)
                return Double.valueOf(v.doubleValue());
            if (type == Float.class)
                return Float.valueOf(v.floatValue());
            return v;
        }

        /** A value that is no number is refused; the window stays open. */
        @Override
        public void handleAccept(Button.ClickEvent event) {
            // Skipped when the clear box is ticked. A non-empty field that does not parse shows an
            // error and keeps the window open.
            for (TextField f : new TextField[] { from, to })
                if (!Boolean.TRUE.equals(cbClearFilter.getValue()) && !f.getValue().trim().isEmpty() && parse(f) == null) {
                    getApp().showError("Niepoprawna wartość liczbowa: " + f.getValue());
                    return;
                }
            super.handleAccept(event);
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            Object a = parse(from), b = parse(to);
            IJPQLFilter fa = a == null ? null : TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL, a);
            IJPQLFilter fb = b == null ? null : TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL, b);
            if (fa != null && fb != null)
                return TJPQLFilterFactory.and(fa, fb);
            // Either bound alone gives a one-sided filter; with neither, the result is null, which
            // isClearFilter treats as no condition.
            return fa != null ? fa : fb;
        }

        @Override
        public String getComposedFilterDescription() {
            return module.getComposedDescription("od " + (parse(from) == null ? "" : parse(from)) + " do "
                    + (parse(to) == null ? "" : parse(to)), propertyId);
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
            if (parse(from) != null)
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL, new com.vaadin.data.util.ObjectProperty<Object>(parse(from))));
            if (parse(to) != null)
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL, new com.vaadin.data.util.ObjectProperty<Object>(parse(to))));
            return l;
        }
    }

    /** Date column: from/to dates; an int format stores the date as an int (day, month, quarter, year). */
    public static class TDateColumnFilter extends TColumnFilter {
        private static final long serialVersionUID = 1L;

        /**
         * Int encodings a column may use instead of a Date; convert turns a picked date into one
         * of them.
         */
        public enum DateIntFormat {
            DZIEN, MIESIAC, KWARTAL, ROK
        }

        protected DateField from;
        protected DateField to;
        /**
         * Null means the column holds Dates, and the bounds stay Dates.
         */
        protected DateIntFormat intFormat;

        public TDateColumnFilter(Object propertyId, IFilterableTableModule module) {
            super(propertyId, module);
        }

        public void setIntFormat(DateIntFormat intFormat) {
            this.intFormat = intFormat;
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            from = TSimpleUtil.createDateField("Od:");
            to = TSimpleUtil.createDateField("Do:");
            return layoutWithClearBox(from, to);
        }

        /** The date as the column stores it: a Date, or an int (yyyyMMdd, yyyyMM, yyyyQ, yyyy). */
        protected Object convert(Date d) {
            // Example with year y, month 5 and day 17: DZIEN gives y*10000+517, MIESIAC gives
            // y*100+5, KWARTAL gives y*10+2 because (5-1)/3+1 is 2, and ROK gives y.
            if (d == null || intFormat == null)
                return d;
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH);
            switch (intFormat) {
            case DZIEN:
                return Integer.valueOf(y * 10000 + m * 100 + day);
            case MIESIAC:
                return Integer.valueOf(y * 100 + m);
            case KWARTAL:
                return Integer.valueOf(y * 10 + (m - 1) / 3 + 1);
            default:
                return Integer.valueOf(y);
            }
        }

        /** The 'to' value; a day without a time stands for its last moment, so the whole day is in. */
        protected Object convertTo() {
            Object b = convert(to == null ? null : to.getValue());
            // Only a Date without hour and minute is moved; int formats and dates with a time are
            // used unchanged. Example: a picked day at 00:00 becomes the next day's 00:00 minus 1
            // ms, which is 23:59:59.999 of the same day.
            if (b instanceof Date && !hasTime((Date) b)) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) b);
                c.add(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MILLISECOND, -1);
                b = c.getTime();
            }
            return b;
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            Object a = convert(from == null ? null : from.getValue());
            Object b = convertTo();
            IJPQLFilter fa = a == null ? null : TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL, a);
            IJPQLFilter fb = b == null ? null : TJPQLFilterFactory.filter(getEntityType(), propertyId, IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL, b);
            if (fa != null && fb != null)
                return TJPQLFilterFactory.and(fa, fb);
            return fa != null ? fa : fb;
        }

        @Override
        public String getComposedFilterDescription() {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
            // Shows the picked dates as yyyy-MM-dd, not the converted ints or the end-of-day
            // bound.
            return module.getComposedDescription("od " + (from.getValue() == null ? "" : f.format(from.getValue()))
                    + " do " + (to.getValue() == null ? "" : f.format(to.getValue())), propertyId);
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
            Object a = convert(from == null ? null : from.getValue());
            Object b = convertTo();
            if (a != null)
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.GREATER_OR_EQUAL, new com.vaadin.data.util.ObjectProperty<Object>(a)));
            if (b != null)
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.LESS_OR_EQUAL, new com.vaadin.data.util.ObjectProperty<Object>(b)));
            return l;
        }
    }

    /** Column filter choosing values from a list (by default the values found in the column). */
    public static class TListBuilderColumnFilter extends TColumnFilter {
        private static final long serialVersionUID = 1L;
        protected com.vaadin.ui.AbstractSelect valuesList;

        public TListBuilderColumnFilter(Object propertyId, IFilterableTableModule module) {
            super(propertyId, module);
        }

        /** Creates the list of values. */
        protected void doInitComponents() {
            // Assigns valuesList, which fillFilter and getChosen then use; an override has to
            // assign it as well.
            valuesList = TSimpleUtil.createListBuilder("Dostępne", "Wybrane");
        }

        /** Fills the list with the values of the column in the table (clazz: the column's type). */
        public void fillFilter(Class<?> clazz) {
            // Distinct non-null values in the order they first appear in the table's rows; this
            // version does not use clazz.
            LinkedHashSet<Object> values = new LinkedHashSet<Object>();
            Table t = module.getTable();
            for (Object id : t.getItemIds()) {
                Property<?> p = t.getContainerProperty(id, propertyId);
                if (p != null && p.getValue() != null)
                    values.add(p.getValue());
            }
            addValues(values);
        }

        protected void addValues(Collection<?> values) {
            for (Object v : values) {
                // Each value is its own item id; its caption comes from getCaptionForItem.
                valuesList.addItem(v);
                valuesList.setItemCaption(v, getCaptionForItem(v));
            }
        }

        public String getCaptionForItem(Object item) {
            return String.valueOf(item);
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            doInitComponents();
            // The list is created and filled again every time the content is built.
            fillFilter(module.getTable().getType(propertyId));
            VerticalLayout vL = new VerticalLayout(valuesList);
            Panel p = new Panel(vL);
            setPanelProperities(p, vL);
            return layoutWithClearBox(p);
        }

        protected void setPanelProperities(Panel p, VerticalLayout vL) {
        }

        @SuppressWarnings("unchecked")
        protected Collection<Object> getChosen() {
            Object v = valuesList == null ? null : valuesList.getValue();
            // A multi-select value is copied into a new list; a single value or nothing gives an
            // empty list.
            return v instanceof Collection ? new ArrayList<Object>((Collection<Object>) v) : new ArrayList<Object>();
        }

        protected Object toFilterValue(Object v) {
            // Enum constants become their stored value and entities their id, so the IN condition
            // gets plain values; anything else is passed unchanged.
            if (v instanceof TEntity.IEnumType)
                return ((TEntity.IEnumType) v).getValue();
            return v instanceof TEntity ? ((TEntity) v).getId() : v;
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            Collection<Object> chosen = getChosen();
            if (chosen.isEmpty())
                return null;
            List<Object> values = new ArrayList<Object>();
            for (Object v : chosen)
                values.add(toFilterValue(v));
            return TJPQLFilterFactory.in(getEntityType(), propertyId, values);
        }

        @Override
        public String getComposedFilterDescription() {
            StringBuilder sb = new StringBuilder();
            for (Object v : getChosen()) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(getCaptionForItem(v));
            }
            return module.getComposedDescription(escape(sb.toString()), propertyId);
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            List<TFilteredProperty> l = new ArrayList<TFilteredProperty>();
            // Holds the chosen objects themselves, not the converted values that getComposedFilter
            // uses.
            if (!getChosen().isEmpty())
                l.add(new TFilteredProperty(propertyId, IJPQLFilter.TJPQLFilterOperator.IN, new com.vaadin.data.util.ObjectProperty<Object>(getChosen(), Object.class)));
            return l;
        }
    }

    /** Enum column: choice among the enum's values. */
    public static class TEnumColumnFilter extends TListBuilderColumnFilter {
        private static final long serialVersionUID = 1L;

        public TEnumColumnFilter(Object propertyId, IFilterableTableModule module) {
            super(propertyId, module);
        }

        @Override
        public void fillFilter(Class<?> clazz) {
            // Offers every constant, including those absent from the table; non-enum types fall
            // back to the values found in the table.
            if (clazz != null && clazz.isEnum())
                addValues(java.util.Arrays.asList(clazz.getEnumConstants()));
            else
                super.fillFilter(clazz);
        }
    }

    /** Colour marking of the cells matching a column filter, instead of hiding rows. */
    public static class TColorColumnFilterDecorator extends TColumnFilter implements IColorViewFilter {
        private static final long serialVersionUID = 1L;
        protected final TColumnFilter realFilter;

        public TColorColumnFilterDecorator(IFilterableTableModule module, TColumnFilter realFilter) {
            // Same column as the wrapped filter; all condition and description methods delegate to
            // it.
            super(realFilter.getPropertyId(), module);
            this.realFilter = realFilter;
        }

        @Override
        public String getWindowCaption() {
            return "Oznaczanie: " + module.getHeaderFor(propertyId);
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            // Reuses the wrapped filter's content, so its inputs are the ones getComposedFilter
            // reads.
            realFilter.createUI();
            return realFilter.getMainContent();
        }

        @Override
        public void handleAccept(Button.ClickEvent event) {
            // Registered as non-restrictive, so matching cells are coloured and no rows are
            // hidden. On accept, the style rule for cells whose class contains -field-matches is
            // injected into the page.
            module.filterNonRestrictive(propertyId, this);
            TStyleInjector.inject(".v-table-cell-content[class*=\"-field-matches\"] { background-color: #fff2a8; }");
            applyRefreshAndClose();
        }

        /** Colours the table again and closes the window. */
        public void applyRefreshAndClose() {
            module.refreshNonRestrictiveFilters();
            closeWindow();
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            return realFilter.getComposedFilter();
        }

        @Override
        public String getComposedFilterDescription() {
            return realFilter.getComposedFilterDescription();
        }

        @Override
        public void clearFilter() {
            realFilter.clearFilter();
        }

        @Override
        public List<TFilteredProperty> getFilteredPropertyList() {
            return realFilter.getFilteredPropertyList();
        }
    }

    /** Editor of all column filters at once: the filters left ticked stay, the others are removed. */
    public static class TGeneralColumnFilterEditor extends TAbstractLookup {
        private static final long serialVersionUID = 1L;
        protected final IFilterableTableModule module;
        protected final Map<Object, TColumnFilter> locColumnFilters = new LinkedHashMap<Object, TColumnFilter>();
        protected OptionGroup columnSelection;

        public TGeneralColumnFilterEditor(IFilterableTableModule module) {
            this.module = module;
        }

        @Override
        public String getWindowCaption() {
            return "Filtry";
        }

        @Override
        public com.vaadin.ui.AbstractOrderedLayout createMainContent() {
            // Only TColumnFilter entries are listed. Fixed filters, such as the aktywny or
            // selected-rows filters, are not offered and are left alone on accept.
            locColumnFilters.clear();
            for (Object id : module.getFilteredProperties()) {
                IViewFilter f = module.getFilter(id);
                if (f instanceof TColumnFilter)
                    locColumnFilters.put(id, (TColumnFilter) f);
            }
            columnSelection = new OptionGroup("Filtry kolumn:");
            columnSelection.setMultiSelect(true);
            columnSelection.setHtmlContentAllowed(true);
            for (Map.Entry<Object, TColumnFilter> e : locColumnFilters.entrySet()) {
                columnSelection.addItem(e.getKey());
                columnSelection.setItemCaption(e.getKey(), e.getValue().getComposedFilterDescription());
            }
            // Every listed filter starts ticked.
            columnSelection.setValue(new LinkedHashSet<Object>(locColumnFilters.keySet()));
            VerticalLayout vl = new VerticalLayout(locColumnFilters.isEmpty() ? new Label("Brak filtrów") : columnSelection);
            vl.setMargin(true);
            return vl;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleAccept(Button.ClickEvent event) {
            // All listed filters are removed first, then the ticked ones are set again unless they
            // now have no condition. Each call refreshes the rows, so n filters cost up to 2n
            // refreshes.
            closeWindow();
            java.util.Set<Object> kept = (java.util.Set<Object>) columnSelection.getValue();
            for (Object id : new ArrayList<Object>(locColumnFilters.keySet()))
                module.clearColumnFilter(id);
            for (Object id : kept)
                if (!locColumnFilters.get(id).isClearFilter())
                    module.filter(id, locColumnFilters.get(id));
        }
    }

    /** Context menu item running an action of the module (as a toolbar action with that id). */
    public static class TContextMenuActionLauncher implements org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItemClickListener {
        private static final long serialVersionUID = 1L;
        private final TAbstractModule module;
        private final Object actionId;

        public TContextMenuActionLauncher(TAbstractModule module, Object actionId) {
            this.module = module;
            this.actionId = actionId;
        }

        @Override
        public void contextMenuItemClicked(org.vaadin.peter.contextmenu.ContextMenu.ContextMenuItemClickEvent event) {
            // Builds a descriptor holding only the id, with empty caption, description and icon,
            // so the module runs it as a toolbar action.
            module.runToolbarAction(new TActionDescriptor(module, actionId, "", "", ""));
        }
    }
}
