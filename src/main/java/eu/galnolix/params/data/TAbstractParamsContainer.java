/*
 * Builds a tree of application parameters from all TParam rows. The constructor declares the
 * description and entity properties, lets initializeRoots fill rootIds and then calls load. An
 * override of initializeRoots therefore runs before the subclass's own field initializers. load
 * adds each root and its subgroups as nodes, then places every named parameter under the node
 * keyed by its group with an empty name, in enum order and then by name. Parameters have children
 * disallowed, which getParamIds uses to tell them from groups.
 */
package eu.galnolix.params.data;

import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drzewo parametrów aplikacji. Identyfikatorami elementów są klucze TParamPK. Węzły główne
 * (grupy) podaje initializeRoots() w rootIds: klucz grupy -> lista podgrup. Parametr trafia pod
 * węzeł swojej grupy. Każdy element ma opis i encję TParam (null dla grupy bez wiersza w bazie).
 */
public abstract class TAbstractParamsContainer extends HierarchicalContainer {
    private static final long serialVersionUID = 1L;

    public static final String PROP_OPIS = "opis";
    public static final String PROP_PARAM = "param";

    private final TJPADatabase database;

    /** Węzły główne w kolejności dodania, każdy z listą swoich podgrup. */
    protected Map<TParamPK, List<TParamPK>> rootIds = new LinkedHashMap<TParamPK, List<TParamPK>>();

    public TAbstractParamsContainer(TJPADatabase database) {
        this.database = database;
        addContainerProperty(PROP_OPIS, String.class, "");
        addContainerProperty(PROP_PARAM, TParam.class, null);
        // rootIds must be filled before load, since load creates only the nodes listed there and
        // drops parameters whose group node is absent.
        initializeRoots();
        load();
    }

    public TJPADatabase getJPADatabase() {
        return database;
    }

    /** Grupy wspólne: ogólne i poczta. Podklasy dodają własne. */
    protected void initializeRoots() {
        rootIds.put(new TParamPK(TParamUtil.GRUPA_OGOLNE, ""), new ArrayList<TParamPK>());
        rootIds.put(new TParamPK(TParamUtil.GRUPA_POCZTA, ""), new ArrayList<TParamPK>());
    }

    protected void load() {
        // Clearing first lets load run again and rebuild the tree from the database.
        removeAllItems();
        Map<TParamPK, TParam> params = new LinkedHashMap<TParamPK, TParam>();
        List<?> list = database.getEntityList(TParam.class, (IJPQLFilter) null, (TJPQLSorter) null);
        for (Object o : list) {
            TParam p = (TParam) o;
            // Keyed by primary key so group nodes can find their own row; a duplicate key keeps
            // the later entity.
            params.put(p.getPrimaryKey(), p);
        }
        // addNode skips ids already present, so a key listed twice keeps its first position and
        // parent.
        for (Map.Entry<TParamPK, List<TParamPK>> root : rootIds.entrySet()) {
            addNode(root.getKey(), null, params);
            for (TParamPK child : root.getValue())
                addNode(child, root.getKey(), params);
        }
        List<TParam> sorted = new ArrayList<TParam>(params.values());
        Collections.sort(sorted, new Comparator<TParam>() {
            @Override
            public int compare(TParam a, TParam b) {
                // Parameters known to TParamEnum come first, in enum order; unknown ones get
                // MAX_VALUE and follow, ordered by name, so unknown "b" and "a" give "a" first.
                int oa = a.getParamEnum() == null ? Integer.MAX_VALUE : a.getParamEnum().ordinal();
                int ob = b.getParamEnum() == null ? Integer.MAX_VALUE : b.getParamEnum().ordinal();
                return oa != ob ? Integer.compare(oa, ob) : String.valueOf(a.getPrimaryKey().getNazwa()).compareTo(String.valueOf(b.getPrimaryKey().getNazwa()));
            }
        });
        for (TParam p : sorted) {
            TParamPK pk = p.getPrimaryKey();
            TParamPK groupId = new TParamPK(pk.getGrupa(), "");
            // Rows with an empty name are group rows, already used by addNode; a parameter whose
            // group has no node is left out of the tree.
            if (pk.getNazwa() == null || pk.getNazwa().isEmpty() || !containsId(groupId))
                continue;
            Item item = addItem(pk);
            item.getItemProperty(PROP_OPIS).setValue(p.getOpis() != null ? p.getOpis() : pk.getNazwa());
            item.getItemProperty(PROP_PARAM).setValue(p);
            setParent(pk, groupId);
            // Marks the item as a leaf; getParamIds relies on this to exclude groups.
            setChildrenAllowed(pk, false);
        }
    }

    private void addNode(TParamPK id, TParamPK parentId, Map<TParamPK, TParam> params) {
        if (containsId(id))
            return;
        TParam p = params.get(id);
        Item item = addItem(id);
        String grupa = id.getGrupa();
        // The caption is the row's description when present, otherwise the group code with one
        // leading underscore removed, for example "_abc" shows as "abc".
        item.getItemProperty(PROP_OPIS).setValue(p != null && p.getOpis() != null ? p.getOpis() : grupa.startsWith("_") ? grupa.substring(1) : grupa);
        item.getItemProperty(PROP_PARAM).setValue(p);
        if (parentId != null)
            setParent(id, parentId);
    }

    /** Encja parametru elementu (null dla grupy). */
    public TParam getParam(Object itemId) {
        // Gives null both for an unknown id and for a group node that has no database row.
        Item item = getItem(itemId);
        return item == null ? null : (TParam) item.getItemProperty(PROP_PARAM).getValue();
    }

    /** Identyfikatory parametrów (bez grup) w kolejności wyświetlania. */
    public List<TParamPK> getParamIds() {
        List<TParamPK> ids = new ArrayList<TParamPK>();
        // Groups are added before parameters in load, so the result keeps the sorted parameter
        // order.
        for (Object id : getItemIds())
            if (!areChildrenAllowed(id))
                ids.add((TParamPK) id);
        return ids;
    }
}
