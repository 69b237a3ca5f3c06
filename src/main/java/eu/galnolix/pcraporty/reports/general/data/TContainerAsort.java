/*
 * Vaadin hierarchical container holding the assortment tree. loadData rebuilds it from the
 * database: a super root item, every root assortment under it, then each child assortment
 * recursively, all read through the primary JPQL filter and sorted by name. Each assortment with
 * children also gets a virtual first child whose id is the negated parent id and whose caption is
 * FIRST_ITEM_CAPTION. Negative ids therefore mark virtual items, which getChildren and
 * getAllDescendants rely on. In-memory filters set with setFilter are applied by the overridden
 * getChildren.
 */
package eu.galnolix.pcraporty.reports.general.data;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.ui.IEntityIconProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class TContainerAsort extends HierarchicalContainer {

	private static final long serialVersionUID = -373301011798964988L;
	public static final String P_NAZWA = "nazwa";
	public static final String P_IKONA = "ikona";

	private static final String SUPER_ROOT_CAPTION = "<wszystkie asortymenty>";
	private static final String FIRST_ITEM_CAPTION = "<bez podasortymentów>";

	public static final long SUPER_ROOT_ITEM_ID = -999999999L;

	protected IEntityIconProvider iconProvider = null;
	protected TJPQLSorter sorter = null;
	protected IJPQLFilter filter = null;
	protected TJPADatabase db = null;

	public TContainerAsort(TJPADatabase db) {
		this.db = db;

		sorter = new TJPQLSorter();
		sorter.addPropertySorter(TAsort.class, P_NAZWA, true);

		addContainerProperty(P_IKONA, Resource.class, null);
		addContainerProperty(P_NAZWA, String.class, "");
	}

	/**
	 * Used only in the database queries, so a change takes effect at the next loadData.
	 */
	public void setPrimaryFilter(IJPQLFilter f) {
		this.filter = f;
	}

	/**
	 * Replaces all in-memory container filters with f.
	 */
	public void setFilter(Container.Filter f) {
		removeAllContainerFilters();
		addContainerFilter(f);
	}

	public void setIconProvider(IEntityIconProvider ip) {
		this.iconProvider = ip;
	}

	/**
	 * Without an icon provider, every item gets the same fixed theme icon.
	 */
	protected Resource getItemIcon(Object ItemId) {
		if (iconProvider == null) {
			return new ThemeResource("img/AsNew16.png");
		}
		return iconProvider.getEntityIcon(ItemId);
	}

	//zwraca id wszystkich podasortymentów asortymentu o id podanym na wejściu
    public Collection<Object> getAllDescendants(Object asId){

        // Walks the filtered children depth first. A leaf, virtual items included, is added as is;
        // a child with children is added as its negated id, followed by its own descendants. For
        // example, child 7 with children yields -7, then the result of getAllDescendants(7).
        Collection<Object> ids = new ArrayList<>();
        
    	if(hasChildren(asId)){
	        Collection<Object> ids_aux = (Collection<Object>) getChildren(asId);
	
	        for(Object c:ids_aux){
	        	if(hasChildren(c)){
	        		//czy asortyment ma podasortymenty
	        		ids.add(-1*(long) c);//-1*(long) c aby oddzielnie po dzieciach przejsc
	        		ids.addAll(getAllDescendants(c));
	        	}
	        	else{
	        		ids.add(c);
	        	}
	        }
    	}//if
        return ids;
    }
    
    //rekurencyjnie pobiera z bazy id wszystkich podasortymentow
    protected Collection<Object> loadAllDescendants(TJPASession se, Object asId){
    	
    	// The collection returned by the session is extended in place, so it must be modifiable.
    	Collection<Object> ids = se.getChildrenIdsOfEntity(TAsort.class,asId,filter,sorter);
    	
    	// Copying to an array first lets the loop append to ids without iterating over the
    	// collection it is growing.
    	Object[] ids_a = ids.toArray();
		for(int i=0;i<ids_a.length;i++){
			Collection<Object> ids1 = loadAllDescendants(se,ids_a[i]);
			ids.addAll(ids1);
		}
		
		return ids;
    }


	/**
	 * The item starts as a leaf, and refreshAsortHierarchy allows children when the database has
	 * some. The parent must already allow children, because the container does not attach an item
	 * to a parent that does not.
	 */
	protected void createAsortItem(TJPASession se, Object asId, Object parentId) {
		TAsort asort = (TAsort) se.getEntity(TAsort.class, asId);

		Item item = addItem(asId);
		item.getItemProperty(P_NAZWA).setValue(asort.getNazwa());
		item.getItemProperty(P_IKONA).setValue(getItemIcon(asId));

		setParent(asId, parentId);
		setChildrenAllowed(asId, false);
	}

	// rekurencyjnie ładuje podasortymenty konkretnego asortymentu
	protected void refreshAsortHierarchy(TJPASession se, Object asId) {
		Collection<?> childrenIds = se.getChildrenIdsOfEntity(TAsort.class, asId, filter, sorter);//pobiera id bezposrednich podasortymentow asId
		
		if(childrenIds.size() > 0){
			// Ids are cast to Long, so assortment ids must be Long; parent 42 gets virtual item
			// -42.
			Long firstItemId = -1 * (Long) asId;
			Item firstItem = addItem( firstItemId);
			firstItem.getItemProperty(P_NAZWA).setValue(FIRST_ITEM_CAPTION);

			setChildrenAllowed(firstItemId, false);//bez podasortymentów nie ma dzieci
			// Must come before setParent of the virtual and real children, which would otherwise
			// not be attached.
			setChildrenAllowed(asId,true);//rodzic ma na pewno jakies dzieci
			setParent(firstItemId,asId);
			
			for (Iterator<?> it = childrenIds.iterator(); it.hasNext();) {
				Object id = it.next();
				createAsortItem(se, id, asId);
				refreshAsortHierarchy(se,id);
			}//for
        }//if
	}

	/**
	 * Uses its own session, which is closed even when loading fails; the icon provider is
	 * refreshed before any icon is requested.
	 */
	public void loadData() {
		removeAllItems();

		if(iconProvider!=null){
			iconProvider.refresh();
		}

		TJPASession se = db.createJPASession();
		try {

			Item supperRootItem = addItem(SUPER_ROOT_ITEM_ID);
			supperRootItem.getItemProperty(P_NAZWA)
					.setValue(SUPER_ROOT_CAPTION);
			// Allowing children here is required before the root assortments can be attached under
			// the super root.
			setChildrenAllowed(SUPER_ROOT_ITEM_ID, true);

			Collection<?>  rootIds = se.getRootEntityIdList(TAsort.class, filter, sorter);
			for (Iterator<?> it = rootIds.iterator(); it.hasNext();) {
				Object id = it.next();
				createAsortItem(se, id, SUPER_ROOT_ITEM_ID);
				refreshAsortHierarchy(se, id);
			}
		} finally {
			se.close();
		}
	}

	// sprawdza czy obiekt spelnia wszystkie filtry
	protected boolean passesFilters(Object itemId, Item item) {
		// An empty filter set lets every item pass.
		Set<Filter> filters = this.getFilters();
		for (Filter f : filters) {
			if (!f.passesFilter(itemId, item)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Collection<?> getChildren(Object itemId) {
		// A null from the superclass, meaning no children, is passed on. Without container
		// filters, all children are returned. Otherwise a virtual child is kept when its parent
		// passes the filters, and a real child when it passes them itself.
		Collection<?> allChildren = super.getChildren(itemId);

		if (allChildren == null)
			return null;

		Set<Filter> filters = this.getFilters();
		if (filters.size() == 0)
			return allChildren;

		Collection<Object> filteredChildren = new ArrayList<Object>();
		for (Object c : allChildren) {
			if ((Long) c < 0) {// przypadek, kiedy rodzic ma podasortymenty
								// wirtualne
				if (passesFilters(itemId, getItem(itemId)))
					filteredChildren.add(c);
			} else {// przypadek, normalnego asortymentu (nie wirtualne
					// podasortymenty)
				if (passesFilters(c, getItem(c)))
					filteredChildren.add(c);
			}
		}

		return filteredChildren;
	}

}
