/*
 * Presents TKoszykiPoz rows as a tree keyed by store id, date and hour. A row whose hour is -1 is
 * a root, and rows with any other hour for the same store and date are its children. Roots are
 * sorted by store name and then date, and children by hour. Both queries are ANDed with the
 * container's filter when one is set, and aggregates count only roots.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;

import java.util.Collection;
import java.util.List;

public class TKoszykiContainer extends TJPAContainer {

	private static final long serialVersionUID = 1L;

	public TKoszykiContainer(TJPADatabase db) {
		super(TKoszykiPoz.class, db);
	}

	@Override
	public Collection<?> rootItemIds() {
		IJPQLFilter rootFilter = createRootFilter();

		TJPQLSorter sorter = new TJPQLSorter();
		sorter.addPropertySorter(TKoszykiPoz.class, "sklep.nazwa", true);
		sorter.addPropertySorter(TKoszykiPoz.class, "primaryKey.data", true);
		// The container filter is combined with the root condition, so filtering never brings
		// child rows to the top level.
		return jpaSession.getEntityIdList(
				TKoszykiPoz.class,
				filter != null ? TJPQLFilterFactory.and(filter, rootFilter)
						: rootFilter, sorter);

	}

	/**
	 * Hour -1 marks a root. createChildrenFilter, getParent and isRoot all depend on this same
	 * marker.
	 */
	protected IJPQLFilter createRootFilter() {
		return TJPQLFilterFactory.equal(TKoszykiPoz.class,
				"primaryKey.godzina", -1);
	}

	@Override
	public Collection<?> getChildren(Object itemId) {
		TKoszykiPozPK primaryKey = (TKoszykiPozPK) itemId;
		IJPQLFilter childrenFilter = createChildrenFilter(primaryKey);

		TJPQLSorter sorter = new TJPQLSorter();
		sorter.addPropertySorter(TKoszykiPoz.class, "primaryKey.godzina", true);
		return jpaSession.getEntityIdList(TKoszykiPoz.class,
				filter != null ? TJPQLFilterFactory.and(filter, childrenFilter)
						: childrenFilter, sorter);
	}

	/**
	 * Children share the store id and date of the given key, and the notEqual on hour leaves out
	 * the root itself. For key (5, D, -1) it matches (5, D, 8) but not (5, D, -1) or (6, D, 8).
	 */
	protected IJPQLFilter createChildrenFilter(TKoszykiPozPK primaryKey) {
		return TJPQLFilterFactory.and(TJPQLFilterFactory.equal(
				TKoszykiPoz.class, "primaryKey.sklepId",
				primaryKey.getSklepId()), TJPQLFilterFactory.equal(
				TKoszykiPoz.class, "primaryKey.data", primaryKey.getData()),
				TJPQLFilterFactory.notEqual(TKoszykiPoz.class,
						"primaryKey.godzina", -1));
	}

	@Override
	public Object getParent(Object itemId) {
		// Changes a copy made by the copy constructor, so the caller's key is left as it is.
		// Setting the hour to -1 gives the root key for the same store and date.
		TKoszykiPozPK primaryKey = new TKoszykiPozPK((TKoszykiPozPK) itemId);
		primaryKey.setGodzina((short) -1);
		return primaryKey;
	}

	@Override
	public boolean hasChildren(Object itemId) {
		return isRoot(itemId);
	}

	@Override
	public boolean areChildrenAllowed(Object itemId) {
		return isRoot(itemId);
	}

	@Override
	public boolean isRoot(Object itemId) {
		return ((TKoszykiPozPK) itemId).getGodzina().shortValue() == -1;
	}

	@Override
	protected List<Object> getAggregatesForEntities(Object[] aggrPropIds,
			TJPASession.AggregateFunction[] aggrFnc) {
		/*
		 * Aggregates are computed over root items only
		 */
		return jpaSession
				.getAggregatesForEntities(
						entityType,
						filter == null ? createRootFilter() : TJPQLFilterFactory
								.and(filter, createRootFilter()), aggrPropIds,
						aggrFnc, composedAggregates);
	}

}
