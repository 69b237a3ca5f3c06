/*
 * Presents the entities of one type as a Vaadin container, read through a single TJPASession that
 * the container owns. getIds builds the id list lazily: one flat query under getEffectiveFilter
 * and the sorter, or a depth-first walk from rootItemIds for tree types. getItemForThisEntity
 * builds items on demand and reads ahead in batches through prefetch. setFilter, filter, sort,
 * setEnabled and setAdditionalPropertyProvider all end in refresh, which drops the ids, items,
 * aggregates and the session's persistence context so the next call queries again. Property ids
 * and types are computed once, at construction, by entityPropertyTypes.
 */
package eu.galnolix.jpadb;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EmbeddedId;

import com.vaadin.data.Item;
import com.vaadin.data.Property;

import eu.galnolix.jpadb.TJPASession.AggregateFunction;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.IViewModule;

/**
 * Container of the entities of one type read through its own TJPASession: item ids are entity
 * ids chosen by the filter (the view's filter AND the column filters) in the sorter's order;
 * items are read when asked for. Properties are the entity's getters and, for @ASimpleLookup
 * links, the sub-properties named in their @ALabels. An entity type with @ATreeStructure forms a
 * tree.
 */
public class TJPAContainer implements IDataContainer {

    private static final long serialVersionUID = 1L;

    /**
     * Most ids a prefetch reads in one query; ids that already have an item are skipped and do not
     * count toward it.
     */
    private static final int PREFETCH = 100;

    protected final Class<? extends TEntity> entityType;
    protected final TJPADatabase db;
    /**
     * Shared by every query of this container and handed to the property provider; refresh clears
     * its entity manager rather than replacing the session.
     */
    protected TJPASession jpaSession;
    protected IJPQLFilter filter;
    /**
     * AND of the column filters set by filter(); it meets the view filter only in
     * getEffectiveFilter, so either can change without touching the other.
     */
    protected IJPQLFilter columnFilter;
    /**
     * Null until sort is first called; passed as is to the id, root and children queries.
     */
    protected TJPQLSorter sorter;
    protected IAdditionalPropertyProvider propertyProvider;
    /**
     * Only WRITE_THROUGH_DB_EDIT has an effect, in itemChanged.
     */
    protected WorkMode workMode = WorkMode.READ_ONLY;
    /**
     * When false, ids, roots, children and aggregates are all empty and no query runs.
     */
    protected boolean enabled = true;
    /** Aggregated properties, their functions and the expressions of CUSTOM_EXPRESSION ones. */
    protected Object[] aggregatedProperties = new Object[0];
    protected AggregateFunction[] aggregateFunctions = new AggregateFunction[0];
    protected Map<Object, String> composedAggregates = new HashMap<>();
    /**
     * Aggregate results by property id; null means not computed yet, and both refresh and
     * setAggregates reset it.
     */
    protected Map<Object, Object> aggregates;

    /**
     * Filled once at construction; only addContainerProperty and removeContainerProperty change it
     * afterwards.
     */
    protected final Map<Object, Class<?>> propertyTypes;
    /**
     * Null means the list must be queried again; prefetch uses it only once it has been built.
     */
    protected List<Object> ids;
    /**
     * Holds entities read through jpaSession, so it is emptied whenever that session's context is
     * cleared.
     */
    protected final Map<Object, TJPAItem> items = new HashMap<>();

    public TJPAContainer(Class<? extends TEntity> entityType, TJPADatabase db) {
        this.entityType = entityType;
        this.db = db;
        // Each container opens its own session here, so its persistence context is separate from
        // other containers and from the one-off sessions of TJPADatabase.
        this.jpaSession = db.createJPASession();
        this.propertyTypes = entityPropertyTypes(entityType);
    }

    @Override
    public Class<? extends TEntity> getEntityType() {
        return entityType;
    }

    @Override
    public TJPADatabase getJPADatabase() {
        return db;
    }

    @Override
    public void setFilter(IJPQLFilter filter) {
        this.filter = filter;
        refresh();
    }

    @Override
    public IJPQLFilter getFilter() {
        return filter;
    }

    protected IJPQLFilter getEffectiveFilter() {
        // Recomputed on every call, so the id, root, children and aggregate queries all see the
        // current view and column filters together.
        return TJPQLFilterFactory.and(filter, columnFilter);
    }

    @Override
    public void setAdditionalPropertyProvider(IAdditionalPropertyProvider provider) {
        this.propertyProvider = provider;
        if (provider != null) {
            // The provider gets this container's session before the refresh below clears that
            // session and the provider's cache.
            provider.setJPASession(jpaSession);
        }
        refresh();
    }

    @Override
    public void setWorkMode(WorkMode workMode) {
        // Only stores the mode; unlike the other setters it does not refresh, because the mode
        // affects writes, not what is read.
        this.workMode = workMode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Sets the aggregated columns (total row). */
    public void setAggregates(Object[] propertyIds, AggregateFunction[] functions, Map<Object, String> customExpressions) {
        this.aggregatedProperties = propertyIds;
        this.aggregateFunctions = functions;
        // A null map becomes an empty one, so getAggregatesForEntities always passes a map.
        this.composedAggregates = customExpressions != null ? customExpressions : new HashMap<Object, String>();
        // Drops old results so the next getAggregate recomputes with the new columns; ids and
        // items are kept.
        this.aggregates = null;
    }

    @Override
    public boolean isAggregation() {
        return aggregatedProperties.length > 0;
    }

    @Override
    public Object getAggregate(Object propertyId) {
        if (aggregates == null) {
            // The map is created even when disabled or without aggregates, so the empty result is
            // cached and every property reads null until the next reset.
            aggregates = new HashMap<>();
            if (enabled && isAggregation()) {
                List<Object> values = getAggregatesForEntities(aggregatedProperties, aggregateFunctions);
                // Values are paired with properties by position; if the query returns fewer
                // values, the trailing properties get no entry and read null (three properties
                // with two values leave the third null).
                for (int i = 0; i < aggregatedProperties.length && i < values.size(); i++) {
                    aggregates.put(aggregatedProperties[i], values.get(i));
                }
            }
        }
        return aggregates.get(propertyId);
    }

    protected List<Object> getAggregatesForEntities(Object[] aggrPropIds, AggregateFunction[] aggrFnc) {
        // Runs one query over the same effective filter as the id list, so the totals cover
        // exactly the listed rows.
        return jpaSession.getAggregatesForEntities(entityType, getEffectiveFilter(), aggrPropIds, aggrFnc,
                composedAggregates);
    }

    @Override
    public void refresh() {
        // Setting ids to null rather than emptying the list makes the next getIds query again.
        ids = null;
        items.clear();
        aggregates = null;
        // Clearing the persistence context makes the next reads fetch current rows instead of
        // entities cached earlier; the item map above goes with it because its entities came from
        // that context.
        jpaSession.getEntityManager().clear();
        if (propertyProvider != null) {
            propertyProvider.clearCache();
        }
    }

    /** Saves the entity of a changed item when the container writes through. */
    public void itemChanged(TJPAItem item) {
        // Other modes leave a change only on the in-memory entity. The save runs in a separate
        // TJPADatabase session, and the merged copy it returns is not kept, so the item goes on
        // holding its own entity object.
        if (workMode == WorkMode.WRITE_THROUGH_DB_EDIT) {
            db.updateEntity(item.getEntity());
        }
    }

    protected List<Object> getIds() {
        if (ids == null) {
            ids = new ArrayList<>();
            // A disabled container caches an empty list, which stays until the next refresh.
            if (enabled) {
                if (isTree()) {
                    // Tree types list every node depth-first, each parent before its children: for
                    // roots A and B, where A has child A1, ids become A, A1, B.
                    addSubtree(rootItemIds());
                } else {
                    // Flat types get their ids in one query, already filtered and ordered by the
                    // database.
                    ids.addAll(jpaSession.<Object>getEntityIdList(entityType, getEffectiveFilter(), sorter));
                }
            }
        }
        return ids;
    }

    private void addSubtree(Collection<?> level) {
        for (Object id : level) {
            ids.add(id);
            // Each node costs one children query here and another in getChildren below, so
            // building a tree's list runs two queries per parent node.
            if (hasChildren(id)) {
                addSubtree(getChildren(id));
            }
        }
    }

    protected boolean isTree() {
        // A subclass that overrides rootItemIds also counts as a tree, so getIds walks its roots
        // and children even without the annotation.
        return entityType.isAnnotationPresent(ATreeStructure.class) || !isFlat();
    }

    /** True unless a subclass defines its own tree (overrides rootItemIds). */
    private boolean isFlat() {
        try {
            // getMethod finds the most-derived public rootItemIds, so the class that declares it
            // shows whether a subclass replaced it.
            return getClass().getMethod("rootItemIds").getDeclaringClass() == TJPAContainer.class;
        } catch (NoSuchMethodException e) {
            return true;
        }
    }

    // ---- Container

    @Override
    public Item getItem(Object itemId) {
        return getItemForThisEntity(itemId);
    }

    @Override
    public TJPAItem getItemForThisEntity(Object entityId) {
        if (entityId == null) {
            return null;
        }
        TJPAItem item = items.get(entityId);
        // Batch reading is tried only once the id list exists, because prefetch looks the
        // requested id up in it.
        if (item == null && ids != null) {
            prefetch(entityId);
            item = items.get(entityId);
        }
        if (item == null) {
            // Single read by primary key, used for ids outside the list, for composite ids, or
            // when the batch did not return this entity.
            TEntity e = jpaSession.getEntity(entityType, entityId);
            if (e == null) {
                // A missing entity gives null and is not cached, so a later call reads it again.
                return null;
            }
            // The provider is set before wrapping, so TJPAItem can fall back to it for properties
            // the entity lacks.
            e.setPropertyProvider(propertyProvider);
            item = new TJPAItem(e, this);
            items.put(entityId, item);
        }
        return item;
    }

    /** Reads in one query the entities of the next PREFETCH ids from entityId on (simple ids only). */
    private void prefetch(Object entityId) {
        int from = ids.indexOf(entityId);
        Method idGetter = TEntity.getIdGetter(entityType);
        // Composite @EmbeddedId ids cannot go into a single-column IN filter, so their entities
        // are left to the single read in the caller.
        if (from < 0 || idGetter == null || idGetter.isAnnotationPresent(EmbeddedId.class)) {
            return;
        }
        List<Object> batch = new ArrayList<>();
        // Walks forward from the requested id, skipping ids that already have items, until
        // PREFETCH new ids or the end: with 250 ids, the request at index 200 and nothing cached,
        // the batch is ids 200 to 249.
        for (int i = from; i < ids.size() && batch.size() < PREFETCH; i++) {
            if (!items.containsKey(ids.get(i))) {
                batch.add(ids.get(i));
            }
        }
        // No sorter is needed, because the results are stored by id below.
        List<TEntity> entities = jpaSession.getEntityList(entityType,
                TJPQLFilterFactory.in(entityType, TEntity.getIdPropertyName(entityType), batch), null);
        for (TEntity e : entities) {
            e.setPropertyProvider(propertyProvider);
            // Keys come from each entity's own id getter, so they must equal the ids in the list
            // for getItemForThisEntity to find them.
            items.put(idOf(e), new TJPAItem(e, this));
        }
    }

    /** Value of the entity's @Id / @EmbeddedId getter (the item id). */
    protected static Object idOf(TEntity e) {
        try {
            // Any reflection failure, including a null id getter, is rethrown as an unchecked
            // exception.
            return TEntity.getIdGetter(e.getClass()).invoke(e);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Collection<?> getContainerPropertyIds() {
        // A read-only view over the live key set, so later addContainerProperty calls show
        // through.
        return Collections.unmodifiableCollection(propertyTypes.keySet());
    }

    @Override
    public Collection<?> getItemIds() {
        return Collections.unmodifiableList(getIds());
    }

    @Override
    public Property<?> getContainerProperty(Object itemId, Object propertyId) {
        Item item = getItem(itemId);
        return item == null ? null : item.getItemProperty(propertyId);
    }

    @Override
    public Class<?> getType(Object propertyId) {
        Class<?> t = propertyTypes.get(propertyId);
        // Unknown ids report Object rather than null; TJPAItem uses this type for values that come
        // from the provider.
        return t != null ? t : Object.class;
    }

    @Override
    public int size() {
        return getIds().size();
    }

    @Override
    public boolean containsId(Object itemId) {
        return getIds().contains(itemId);
    }

    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
        // The default value is ignored and an existing type is replaced.
        propertyTypes.put(propertyId, type);
        return true;
    }

    @Override
    public boolean removeContainerProperty(Object propertyId) {
        return propertyTypes.remove(propertyId) != null;
    }

    @Override
    public boolean removeAllItems() {
        // An empty list rather than null, so getIds does not query again until a refresh; nothing
        // is deleted from the database.
        ids = new ArrayList<>();
        items.clear();
        return true;
    }

    @Override
    public Item addItem(Object itemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object addItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeItem(Object itemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getHeaderForProperty(Object propertyId) {
        String h = TEntity.getColumnHeaderForProperty(entityType, propertyId.toString());
        // Falls back to the property id's text when the entity declares no header.
        return h != null ? h : propertyId.toString();
    }

    // ---- IContainer

    @Override
    public boolean isMemory() {
        return false;
    }

    @Override
    public void filter(Map<Object, IViewModule.IViewFilter> columnFilters) {
        List<IJPQLFilter> fs = new ArrayList<>();
        if (columnFilters != null) {
            for (IViewModule.IViewFilter f : columnFilters.values()) {
                if (f != null) {
                    // Null entries are skipped; each remaining view filter adds its composed JPQL
                    // filter to one AND.
                    fs.add(f.getComposedFilter());
                }
            }
        }
        // Replaces all earlier column filters; the view filter set by setFilter is kept.
        columnFilter = TJPQLFilterFactory.and(fs.toArray(new IJPQLFilter[0]));
        refresh();
    }

    // ---- Sortable

    @Override
    public void sort(Object[] propertyId, boolean[] ascending) {
        sorter = new TJPQLSorter();
        // Sort keys apply in array order; ascending must be at least as long as propertyId.
        for (int i = 0; i < propertyId.length; i++) {
            sorter.addPropertySorter(entityType, propertyId[i], ascending[i]);
        }
        refresh();
    }

    @Override
    public Collection<?> getSortableContainerPropertyIds() {
        return getContainerPropertyIds();
    }

    // ---- Indexed / Ordered

    @Override
    public int indexOfId(Object itemId) {
        return getIds().indexOf(itemId);
    }

    @Override
    public Object getIdByIndex(int index) {
        return getIds().get(index);
    }

    @Override
    public List<?> getItemIds(int startIndex, int numberOfItems) {
        List<Object> l = getIds();
        // Both bounds are clamped to the size: with 100 ids, start 90 and count 20 give ids 90 to
        // 99, and a start past the end gives an empty list.
        return Collections.unmodifiableList(l.subList(Math.min(startIndex, l.size()),
                Math.min(startIndex + numberOfItems, l.size())));
    }

    @Override
    public Object addItemAt(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAt(int index, Object newItemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object nextItemId(Object itemId) {
        int i = indexOfId(itemId);
        // Both an unknown id and the last id give null.
        return i >= 0 && i + 1 < size() ? getIdByIndex(i + 1) : null;
    }

    @Override
    public Object prevItemId(Object itemId) {
        int i = indexOfId(itemId);
        // The i > 0 test covers both the first id and an unknown one (index -1).
        return i > 0 ? getIdByIndex(i - 1) : null;
    }

    @Override
    public Object firstItemId() {
        return size() > 0 ? getIdByIndex(0) : null;
    }

    @Override
    public Object lastItemId() {
        return size() > 0 ? getIdByIndex(size() - 1) : null;
    }

    @Override
    public boolean isFirstId(Object itemId) {
        // A null id is never first, even in an empty container where firstItemId is null.
        return itemId != null && itemId.equals(firstItemId());
    }

    @Override
    public boolean isLastId(Object itemId) {
        return itemId != null && itemId.equals(lastItemId());
    }

    @Override
    public Object addItemAfter(Object previousItemId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Item addItemAfter(Object previousItemId, Object newItemId) {
        throw new UnsupportedOperationException();
    }

    // ---- Hierarchical (flat unless @ATreeStructure or a subclass says otherwise)

    @Override
    public Collection<?> getChildren(Object itemId) {
        // Only annotated types have children here, so a subclass that overrides only rootItemIds
        // gets a tree made of its roots alone.
        if (!enabled || !entityType.isAnnotationPresent(ATreeStructure.class)) {
            return Collections.emptyList();
        }
        // Children use the same effective filter and sorter as the flat list.
        return jpaSession.getChildrenIdsOfEntity(entityType, itemId, getEffectiveFilter(), sorter);
    }

    @Override
    public Object getParent(Object itemId) {
        ATreeStructure ts = entityType.getAnnotation(ATreeStructure.class);
        if (ts == null) {
            return null;
        }
        TJPAItem item = getItemForThisEntity(itemId);
        if (item == null) {
            return null;
        }
        // The parent id is read from the property the annotation names, which loads the child's
        // item if it is not loaded yet.
        Property<?> p = item.getItemProperty(ts.parentIdProperty());
        // A missing property gives null, so the item counts as a root.
        return p == null ? null : p.getValue();
    }

    @Override
    public Collection<?> rootItemIds() {
        if (!enabled) {
            return Collections.emptyList();
        }
        if (!entityType.isAnnotationPresent(ATreeStructure.class)) {
            // For non-tree types every item is a root.
            return getItemIds();
        }
        return jpaSession.getRootEntityIdList(entityType, getEffectiveFilter(), sorter);
    }

    @Override
    public boolean setParent(Object itemId, Object newParentId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean areChildrenAllowed(Object itemId) {
        // Same as hasChildren, so every call runs a children query.
        return hasChildren(itemId);
    }

    @Override
    public boolean setChildrenAllowed(Object itemId, boolean areChildrenAllowed) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRoot(Object itemId) {
        // An unknown id or a non-tree type also counts as a root, since getParent then returns
        // null.
        return getParent(itemId) == null;
    }

    @Override
    public boolean hasChildren(Object itemId) {
        return !getChildren(itemId).isEmpty();
    }

    // ---- entity metadata

    /** Property ids of the entity with their types: getters, and ALabels sub-properties of lookups. */
    public static Map<Object, Class<?>> entityPropertyTypes(Class<?> type) {
        // Insertion order is kept, so property ids follow the order in which getMethods reports
        // the getters.
        Map<Object, Class<?>> result = new LinkedHashMap<>();
        for (Method m : type.getMethods()) {
            String name = propertyName(m);
            // Skips non-getters, getters declared on Object or TEntity, and the plain id property
            // unless its getter carries @ALabel.
            if (name == null || m.getDeclaringClass() == Object.class || m.getDeclaringClass() == TEntity.class
                    || (name.equals("id") && !m.isAnnotationPresent(ALabel.class))) {
                continue;
            }
            // A lookup link with @ALabels exposes only its labelled sub-properties, not the link
            // itself: getOwner labelled with name gives owner.name only. A label whose getter is
            // not found is typed Object.
            if (m.isAnnotationPresent(ASimpleLookup.class) && m.isAnnotationPresent(ALabels.class)) {
                for (ALabel l : m.getAnnotation(ALabels.class).labels()) {
                    Method sub = TJPQLFilterFactory.getter(m.getReturnType(), l.propId());
                    result.put(name + "." + l.propId(), sub == null ? Object.class
                            : sub.getReturnType().isPrimitive() ? boxed(sub.getReturnType()) : sub.getReturnType());
                }
            } else {
                // Primitive return types are boxed so the type matches values read through
                // reflection; int becomes Integer.
                result.put(name, m.getReturnType().isPrimitive() ? boxed(m.getReturnType()) : m.getReturnType());
                // a link with @ALabels also offers its labelled sub-properties (e.g. sklep.nazwa),
                // so a view can collapse or show such a column without a column param of its own
                if (m.isAnnotationPresent(ALabels.class)) {
                    for (ALabel l : m.getAnnotation(ALabels.class).labels()) {
                        Method sub = TJPQLFilterFactory.getter(m.getReturnType(), l.propId());
                        // Unlike the lookup branch, a label without a getter is left out here.
                        if (sub != null) {
                            result.put(name + "." + l.propId(), sub.getReturnType().isPrimitive() ? boxed(sub.getReturnType()) : sub.getReturnType());
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String propertyName(Method m) {
        // Only public instance methods with no arguments and a return value can be getters, since
        // getMethods lists public methods.
        if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class) {
            return null;
        }
        String n = m.getName();
        // getFoo gives Foo; isFoo counts only when it returns primitive boolean, so an isX that
        // returns Boolean is not a property. A bare get or is gives null.
        String base = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                : n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class) ? n.substring(2) : null;
        // Only the first letter is lowered: getName gives name, getURL gives uRL.
        return base == null ? null : Character.toLowerCase(base.charAt(0)) + base.substring(1);
    }

    private static Class<?> boxed(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == short.class) return Short.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == byte.class) return Byte.class;
        // Any primitive not matched above maps to Character.
        return Character.class;
    }
}
