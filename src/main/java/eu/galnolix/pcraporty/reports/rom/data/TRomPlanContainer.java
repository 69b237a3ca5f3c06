/*
 * Supplies a three-level tree of TRapMarObrPlan rows for the current user: year nodes, period
 * nodes under each year, and plan rows below them. Year and period nodes exist only as negative
 * synthetic ids, -rok and -100*rok-jednostkaAktualizacji, which getItemType, getRok and
 * getJednostkaAktualizacji decode, while plan nodes use their positive entity id and are loaded by
 * the superclass. rootItemIds, getChildren, hasChildren and getParent pick native SQL or JPQL
 * filters from the brakGrupSklepow mode flag and three privilege flags, all read once in the
 * constructor. Texts for synthetic nodes come from the categories map, which rootItemIds reloads
 * on every call.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import com.vaadin.data.Item;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcraporty.ui.TPCRaportyUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRomPlanContainer extends TJPAContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Native join fragment that keeps only plans whose sklepid has a CennikUprSklep row with Typ
	 * above zero for user ?1; it aliases the plan table as r, and every query built from it relies
	 * on that alias.
	 */
	private static final String SQL_JOIN_WITH_SKLEP_UPR = "RapMarObrPlan r inner join CennikUprSklep su on (r.sklepid = su.sklepid and su.uzid = ?1 and su.Typ > 0)";
	
	/**
	 * Same restriction for group plans, matched on grupaSklepowId through CentralaUprGrupaSklepow.
	 */
	private static final String SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR = "RapMarObrPlan r inner join CentralaUprGrupaSklepow su on (r.grupaSklepowId = su.grupaid and su.uzid = ?1 and su.Typ > 0)";
	
	/**
	 * Database-side check that user ?1 has the _RomPlanyEdycja row in RapInneUpr with jest = 1; it
	 * is true or false for the whole branch, so a branch using it returns nothing without that
	 * row, whatever the uprSklepy field says.
	 */
	private static final String SQL_EXIST_PLAN_SKLEP_UPR = "exists (select top 1 * from RapInneUpr where skrot='_RomPlanyEdycja' and uzid = ?1 and jest = 1)";
	
	private static final String SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR = "exists (select top 1 * from RapInneUpr where skrot='_RomPlanyGrupaSklepowEdycja' and uzid = ?1 and jest = 1)";
	
	private static final String SQL_EXIST_PLAN_SIEC_UPR = "exists (select top 1 * from RapInneUpr where skrot='_RomPlanySiecEdycja' and uzid = ?1 and jest = 1)";
	
	/**
	 * Counts plans with a sklepId for year ?2 and period ?3 visible to user ?1; hasChildren uses
	 * it for a plan with neither sklep nor group when brakGrupSklepow is set. Across the count
	 * queries ?1 is the user id, ?2 rok and ?3 jednostkaAktualizacji.
	 */
	private static final String SQL_SIEC_CHILDREN_COUNT_BEZ_GRUP = 
			"select count(*) \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepId is not null \n\r and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3";
	
	/**
	 * Groups-mode variant: a store-plan count and a count of rows with null sklepid and a
	 * grupaSklepowId, combined with union and summed; hasChildren only tests whether the result is
	 * above zero.
	 */
	private static final String SQL_SIEC_CHILDREN_COUNT = 
		"select sum(a.rows) from ( \n\r" +
			"select count(*) as rows \n\r" +
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepId is not null \n\r and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3" + 
			"\tunion \n\r" +
			"\t\tselect count(*) as rows \n\r" +
			"\t\tfrom " + SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is not null  and " +
			SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR + " and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3\n\r" +
			") as a \n\r";
	
	/**
	 * Counts store plans of the same year and period whose store is listed in KthWartosc under
	 * group ?4, matching what getPlanChildren lists below a group plan.
	 */
	private static final String SQL_GROUP_CHILDREN_COUNT = 
			"select count(*) \n\r"+
			" from " + SQL_JOIN_WITH_SKLEP_UPR + 
			" where " + SQL_EXIST_PLAN_SKLEP_UPR +
			" and r.sklepid is not null  and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3 and exists (select 1 from KthWartosc kt where kt.kpwId = ?4 AND r.sklepId = kt.kontrId) ";
	
	/**
	 * Period count without groups: store plans plus plans with neither sklepid nor grupaSklepowId,
	 * the second branch gated by the _RomPlanySiecEdycja check.
	 */
	private static final String SQL_PERIOD_CHILDREN_COUNT_BEZ_GRUP =
			"select sum(a.rows) from ( \n\r" +
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepid is not null  and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3" +
			"\t\tunion \n\r"+
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere  r.sklepid is null and r.grupaSklepowId is null and "+
			SQL_EXIST_PLAN_SIEC_UPR + " and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3\n\r" +
			"\t\t) as a \n\r";
	
	
	/**
	 * Adds a third branch counting group plans for the same period.
	 */
	private static final String SQL_PERIOD_CHILDREN_COUNT =
			"select sum(a.rows) from ( \n\r" +
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepid is not null  and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3" +
			"\t\tunion \n\r"+
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is null and "+
			SQL_EXIST_PLAN_SIEC_UPR + " and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3\n\r" +
			"\t\tunion \n\r"+			
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is not null  and "+
			SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR + " and r.rok = ?2 \n\r and r.jednostkaAktualizacji = ?3\n\r" +
			"\t\t) as a \n\r";
	
	/**
	 * Year-level count: same shape as the period count but with no jednostkaAktualizacji
	 * condition, so a year has children if any branch finds a plan in year ?2.
	 */
	private static final String SQL_YEAR_CHILDREN_COUNT_BEZ_GRUP = 
			"select sum(a.rows) from ( \n\r" +
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepid is not null  and r.rok = ?2 \n\r" +
			"\t\tunion \n\r"+
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is null and "+
			SQL_EXIST_PLAN_SIEC_UPR + " and r.rok = ?2 \n\r" +
			"\t) as a \n\r";
	
	/**
	 * Groups-mode year count, adding the group-plan branch.
	 */
	private static final String SQL_YEAR_CHILDREN_COUNT = 
			"select sum(a.rows) from ( \n\r" +
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepid is not null  and r.rok = ?2 \n\r" +
			"\t\tunion \n\r"+
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is null and "+
			SQL_EXIST_PLAN_SIEC_UPR + " and r.rok = ?2 \n\r" +
			"\t\tunion \n\r"+			
			"\t\tselect count(*) as rows \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is not null  and "+
			SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR + " and r.rok = ?2 \n\r" +
			"\t) as a \n\r";	
		
	/**
	 * Root ids come back as -rok, so ordering ascending by a.rok lists the newest year first:
	 * years 2022 and 2023 yield -2023, then -2022. Only ?1 is bound.
	 */
	private static final String SQL_ROOT_IDS_BEZ_GRUP =
			"select distinct a.rok from ( \n\r" + 
			"\t\tselect distinct -1*r.rok as rok \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR + 
			"\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + " and r.sklepid is not null " +
			"\t\tunion \n\r" +
			"\t\tselect distinct -1*r.rok as rok \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is null " +
			" and "+ SQL_EXIST_PLAN_SIEC_UPR + 
			"\t\t) as a \n\r order by a.rok ";		
	
	/**
	 * Groups-mode root ids, adding years that have group plans the user may see.
	 */
	private static final String SQL_ROOT_IDS = 
			"select distinct a.rok from ( \n\r" + 
			"\t\tselect distinct -1*r.rok as rok \n\r" + 
			"\t\tfrom " + SQL_JOIN_WITH_SKLEP_UPR + "\t\twhere " + SQL_EXIST_PLAN_SKLEP_UPR + 
			"\t\tunion \n\r" +
			"\t\tselect distinct -1*r.rok as rok \n\r" + 
			"\t\tfrom RapMarObrPlan r \n\r" +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is null " +
			" and " + SQL_EXIST_PLAN_SIEC_UPR + " " +
			"\t\tunion \n\r" +
			"\t\tselect distinct -1*r.rok as rok \n\r" + 
			"\t\tfrom " +
			SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is not null " +
			" and " + SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR +
			"\t\t) as a \n\r order by a.rok ";		

	/**
	 * Parent lookup for a store plan in groups mode: the highest plan id among group plans of year
	 * ?1 and period ?2 whose group lists store ?3 in KthWartosc.
	 */
	private static final String SQL_PLAN_ID_DLA_GRUPY =
			"SELECT MAX(rapMarObrPlanId) " + 
			"FROM RapMarObrPlan rp, "+
			" KthWartosc kw " + 
			"WHERE rp.rok = ?1 " + 
			"AND rp.jednostkaAktualizacji = ?2 "+ 
			" AND rp.sklepid is null "+
			" and rp.grupaSklepowId = kw.kpwId "+
			" and kw.kontrId = ?3 ";

	/**
	 * Highest id among plans with neither sklepId nor grupaSklepowId for year ?1 and period ?2;
	 * getParent returns it as the parent of lower-level plans when uprSiec is set.
	 */
	private static final String SQL_PLAN_ID_DLA_SIECI =
			"select max(rapMarObrPlanId) from RapMarObrPlan where rok = ?1 and jednostkaAktualizacji = ?2 and sklepId is null AND grupaSklepowId IS NULL"; 
	
	/**
	 * Period ids for year ?2 encoded as -100*rok-jednostkaAktualizacji and sorted ascending, so
	 * for 2023 period 12 (-202312) comes before period 1 (-202301).
	 */
	private static final String SQL_YEAR_CHILDREN_BEZ_GRUP =  
			"select distinct a.okres from ( \r\n" +
			"\t\t" + "select distinct -100*rok-jednostkaAktualizacji as okres \r\n" +
			"\t\t" + "from " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere \r\n" +
			SQL_EXIST_PLAN_SKLEP_UPR + "\t\tand r.sklepid is not null " +
			"\r\n\t\tand r.rok = ?2 \r\n" +
			"\t\tunion \r\n" +
			"\t\tselect distinct -100*rok-jednostkaAktualizacji as okres \r\n" +
			"\t\tfrom RapMarObrPlan r \r\n" +
			"\t\twhere \r\n" +
			"\t\tr.rok = ?2 \r\n" +
			"\t\tand r.sklepid is null and r.grupaSklepowId is null\r\n" +
			"\t\tand " + SQL_EXIST_PLAN_SIEC_UPR + 
			"\t\tand r.rok = ?2 \r\n" +
			"\t\t) as a order by okres ";
	
	/**
	 * Groups-mode period ids, adding periods that have group plans the user may see.
	 */
	private static final String SQL_YEAR_CHILDREN = 
			"select distinct a.okres from ( \r\n" +
			"\t\t" + "select distinct -100*rok-jednostkaAktualizacji as okres \r\n" +
			"\t\t" + "from " + SQL_JOIN_WITH_SKLEP_UPR +
			"\t\twhere \r\n" +
			SQL_EXIST_PLAN_SKLEP_UPR + "\t\tand r.sklepid is not null " +
			"\r\n\t\tand r.rok = ?2 \r\n" +
			"\t\tunion \r\n" +
			"\t\tselect distinct -100*rok-jednostkaAktualizacji as okres \r\n" +
			"\t\tfrom RapMarObrPlan r \r\n" +
			"\t\twhere \r\n" +
			"\t\tr.rok = ?2 \r\n" +
			"\t\tand r.sklepid is null and r.grupaSklepowId is null\r\n" +
			"\t\tand " + SQL_EXIST_PLAN_SIEC_UPR + 
			"\t\tand r.rok = ?2 \r\n" +
			"\t\tunion \r\n" +
			"\t\tselect distinct -100*rok-jednostkaAktualizacji as okres \r\n" + 
			"\t\tfrom " +
			SQL_JOIN_WITH_GRUPA_SKLEPOW_UPR +
			"\t\twhere r.sklepid is null and r.grupaSklepowId is not null  and " +
			SQL_EXIST_PLAN_GRUPA_SKLEPOW_UPR +
			"\t\tand r.rok = ?2 \r\n" +
			"\t\t) as a order by okres ";
	
	/**
	 * Reads every period id with its okres text for the categories map, over all rows rather than
	 * only the user's.
	 */
	private static final String NSQL_LOAD_JEDNOSTKA_AKT_CATEGORIES = "select distinct -100*rok - jednostkaAktualizacji, okres from RapMarObrPlan";
	/**
	 * Year ids as -rok; loadCategories casts each returned value to Integer.
	 */
	public static final String NSQL_LOAD_ROK_CATEGORIES = "select distinct -rok from RapMarObrPlan";

	/**
	 * Example: -2023 is above this limit, so getItemType treats it as a year; -202303 is below it
	 * and is a period.
	 */
	private static final long LEVEL_ROK_LIMIT = -9999; // Maksymalny ID roku (Maksymalny rok ma id postaci: -|rok)
	/**
	 * Ids at or above zero are plan entity ids, so an id of 0 is treated as a plan.
	 */
	private static final long LEVEL_SKLEP_LIMIT = 0; // Maksymalne ID okresu (Maksymalny okres ma id postaci: -|rok|jednostkaAktualizacji)
	
	/**
	 * Node kinds returned by getItemType and switched on throughout.
	 */
	private static final int ITEM_OKRES = 2;
	private static final int ITEM_ROK = 1;
	private static final int ITEM_PLAN = 3;

	/**
	 * Multiplier separating rok from jednostkaAktualizacji in period ids; decoding with % and / by
	 * it holds only while jednostkaAktualizacji stays between 0 and 99.
	 */
	private static final long ID_SHIFT = 100;
	
	// Przechowuje opisy wszystkich kategorii w obrebie obu modeli danych
	// id kategorii dla roku -rok, dla jednostki aktualizacji: -100*rok-jednostkaAktualizacji
	private Map<Object, String> categories = new HashMap<>();
	/**
	 * When true, children and parent lookups skip the group-plan level entirely.
	 */
	private boolean brakGrupSklepow;
	/**
	 * Privilege flags fixed in the constructor; they decide which plan level a node shows as its
	 * children and which node getParent returns.
	 */
	private boolean uprSklepy = false;
	private boolean uprSiec = false;
	private boolean uprGrupySklepow = false;
	/**
	 * User id bound as ?1 in the native queries and in the JPQL permission filters.
	 */
	private Long uzId = 0L;
	
	/**
	 * super must run first because loadCategories uses jpaSession inherited from TJPAContainer;
	 * the main UI must already hold user info, since the user id and privileges are read from it
	 * here.
	 */
	public TRomPlanContainer(TJPADatabase db) {
		super(TRapMarObrPlan.class, db);
		
		brakGrupSklepow = TParamUtil.isMarketsClassificationMode(db);
		
		uzId = TPCRaportyUI.getMainUI().getUserInfo().getUserId();
		uprSklepy = TPCRaportyUI.getMainUI().isPrivilegeGranted("_RomPlanyEdycja");
		uprGrupySklepow = TPCRaportyUI.getMainUI().isPrivilegeGranted("_RomPlanyGrupaSklepowEdycja");
		uprSiec = TPCRaportyUI.getMainUI().isPrivilegeGranted("_RomPlanySiecEdycja");
		
		loadCategories();
	}
	
	/**
	 * Classifies by range only: below -9999 is a period, below 0 a year, anything else a plan. The
	 * cast requires a Long id; any other type throws ClassCastException.
	 */
	private int getItemType(Object itemId) {
		Long id = (Long)itemId;
		if(id.compareTo(LEVEL_ROK_LIMIT) < 0) {
			return ITEM_OKRES;
		} else if(id.compareTo(LEVEL_SKLEP_LIMIT) < 0) {
			return ITEM_ROK;
		} else {
			return ITEM_PLAN;
		}
	}
	/**
	 * Example: -202303 gives (-1*-202303)%100 = 3, because * and % share precedence and run left
	 * to right; year and plan ids give 0.
	 */
	private Long getJednostkaAktualizacji(Object itemId) {
		switch (getItemType(itemId)) {
		case ITEM_OKRES:
			return -1*((long)itemId)%ID_SHIFT;
		case ITEM_PLAN:
		case ITEM_ROK:
		default:
			return 0L;
		}
	}
	
	/**
	 * Example: -2023 gives 2023, and -202303 gives 202303/100 = 2023 by integer division; plan ids
	 * give 0.
	 */
	private Long getRok(Object itemId) {
		switch (getItemType(itemId)) {
		case ITEM_ROK:
			return -1*((long)itemId);
		case ITEM_OKRES:
			return -1*((long)itemId)/ID_SHIFT;
		case ITEM_PLAN:
		default:
			return 0L;
		}
	}
	
	/**
	 * Ladowanie opisow kategorii dla lat i jednostek aktualizacji
	 */
	private void loadCategories() {
		// Clearing first makes a reload drop ids that no longer exist. Periods are keyed by their
		// negative id with the okres text as value.
		categories.clear();		
		final List<Object[]> jaList = jpaSession.getNativeQueryResultList(NSQL_LOAD_JEDNOSTKA_AKT_CATEGORIES, new Object[0]);
		for (final Object[] ja : jaList) {
			categories.put(Long.valueOf(ja[0].toString()), ja[1].toString());
		}
		
		// Years are keyed by -rok with the year as text: a value of -2023 gives key -2023 and text
		// "2023". The Integer cast requires the query to return the value as Integer.
		final List<Object> rok = jpaSession.getNativeQueryResultList(NSQL_LOAD_ROK_CATEGORIES, new Object[0]);
		for (final Object r : rok) {
			categories.put(Long.valueOf(r.toString()), String.valueOf(-1 * (Integer)r));			
		}
	}
	
	/**
	 * For a year or period node, builds an unsaved TRapMarObrPlan only to carry opis, wrapped in a
	 * new item on every call; an id missing from categories shows its own text, such as "-202303".
	 * Plan ids go to the superclass.
	 */
	@Override
	public Item getItem(Object itemId) {
		switch (getItemType(itemId)) {
		case ITEM_ROK:
		case ITEM_OKRES:
			TRapMarObrPlan e = new TRapMarObrPlan();
			if(categories.containsKey(itemId)) {
				e.setOpis(categories.get(itemId));
			} else {
				e.setOpis(itemId.toString());
			}
			return new TJPAItem(e,this);
		case ITEM_PLAN:
			return super.getItem(itemId);
		}
		return null;
	}	
	
	/**
	 * A disabled container has no children. Plan nodes use the variant matching the mode flag.
	 */
	public Collection<?> getChildren(Object itemId) {
		if(!isEnabled())
			return new ArrayList<>();
		
		switch (getItemType(itemId)) {
		case ITEM_ROK:
			return getYearChildren(itemId);
		case ITEM_OKRES:
			return getPeriodChildren(itemId);
		case ITEM_PLAN:
			return brakGrupSklepow ? getPlanChildrenBezGrup(itemId) : getPlanChildren(itemId);
		}
		return new ArrayList<>();
	}

	/**
	 * Binds user id and year as strings and turns each result into a Long, so the ids match the
	 * keys of categories and getItemType.
	 */
	private Collection<?> getYearChildren(Object itemId) {
		final List<Long> result = new ArrayList<>();
		List<Object> ids = null;
		
		if(brakGrupSklepow) {
			ids =  jpaSession.getNativeQueryResultList(SQL_YEAR_CHILDREN_BEZ_GRUP,
					new Object[]{uzId.toString(), getRok(itemId).toString()});
		} else {
			ids =  jpaSession.getNativeQueryResultList(SQL_YEAR_CHILDREN,
					new Object[]{uzId.toString(), getRok(itemId).toString()});	
		}

		for(final Object id : ids) {
			result.add(Long.valueOf(id.toString()) );
		}
		
		return result;
	}
	
	/**
	 * Returns entity ids: a store plan is a leaf; a group plan lists store plans of its year and
	 * period whose store belongs to the group; a plan with neither lists group plans, or store
	 * plans when only uprSklepy is set. getItem runs up to three times in the guard and cast.
	 */
	private Collection<?> getPlanChildren(Object itemId) {
		if(itemId != null && getItem(itemId) != null && ((TJPAItem)getItem(itemId)).getEntity() != null) {
			final TRapMarObrPlan e = ((TRapMarObrPlan)((TJPAItem)getItem(itemId)).getEntity());
			if(e.getSklep() != null) {
				return new ArrayList<>();
			} else if(e.getGrupaSklepow() != null) {

				// Without uprSklepy a group plan shows nothing beneath it.
				if(uprSklepy) {
					return jpaSession.getEntityIdList(TRapMarObrPlan.class,
							TJPQLFilterFactory.and(new IJPQLFilter[] {
									createYearAndUpdateUnitFilter(e.getRok(), e.getJednostkaAktualizacji()),
									TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "sklepId"),
									createSklepUprFilter(), 
									TJPQLFilterFactory.exists("SELECT kw FROM TKthWartosc kw WHERE kw.id.kontrId = ???.sklepId AND kw.id.kpwId =?1", new Object[] {
											e.getGrupaSklepowId()})
							}),
							new TJPQLSorter().addPropertySorter(
									TRapMarObrPlan.class, "sklepNazwa", true));
				} else {
					return new ArrayList<>();
				}
			} else {
				// uprGrupySklepow is checked before uprSklepy, so a user with both sees group
				// plans here and store plans only below them.
				if(uprGrupySklepow) {
					return jpaSession.getEntityIdList(TRapMarObrPlan.class,
							TJPQLFilterFactory.and(new IJPQLFilter[] {
									createYearAndUpdateUnitFilter(e.getRok(), e.getJednostkaAktualizacji()), 
									createGrupaSklepUprFilter(),
									TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "grupaSklepowId")
							}),
							new TJPQLSorter().addPropertySorter(
									TRapMarObrPlan.class, "grupaSklepow.kolejnosc", true));
				} else if(uprSklepy) {
					return jpaSession.getEntityIdList(TRapMarObrPlan.class, 
							TJPQLFilterFactory.and(new IJPQLFilter[] {
									createYearAndUpdateUnitFilter(e.getRok(), e.getJednostkaAktualizacji()),
									TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "sklepId"),
							        createSklepUprFilter()
							}),
							new TJPQLSorter().addPropertySorter(
									TRapMarObrPlan.class, "sklepNazwa", true));		
				} else {
					return new ArrayList<>();
				}
			}
		} else {
			return new ArrayList<>();
		}
	}
	
	/**
	 * Without groups, a plan that has no sklep lists store plans of the same rok and
	 * jednostkaAktualizacji the user may see; the null sorter leaves the order unspecified.
	 */
	private Collection<?> getPlanChildrenBezGrup(Object itemId) {
		if(itemId != null && getItem(itemId) != null && ((TJPAItem)getItem(itemId)).getEntity() != null) {
			final TRapMarObrPlan e = ((TRapMarObrPlan)((TJPAItem)getItem(itemId)).getEntity());
			if(e.getSklep() != null) {
				return new ArrayList<>();
			}
			if(uprSklepy) {
				return jpaSession.getEntityIdList(TRapMarObrPlan.class,
						 TJPQLFilterFactory.and(new IJPQLFilter[] {
								 TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", e.getRok()),
								 TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", e.getJednostkaAktualizacji()),
								 TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "sklepId"),
								 createSklepUprFilter()
						 }),
						 null);
			} else {
				return new ArrayList<>();
			} 
		} else {
			return new ArrayList<>();
		}
	}
	
	/**
	 * Checked in order uprSiec, then group plans in groups mode with uprGrupySklepow, then store
	 * plans with uprSklepy; the first granted level fills the period, and lower levels then appear
	 * beneath it through getPlanChildren.
	 */
	private Collection<?> getPeriodChildren(Object itemId) {
		if(uprSiec) {
			return jpaSession.getEntityIdList(TRapMarObrPlan.class, 
				TJPQLFilterFactory.and(new IJPQLFilter[] {
						createYearAndUpdateUnitFilter(getRok(itemId), getJednostkaAktualizacji(itemId)),
						TJPQLFilterFactory.isNull(TRapMarObrPlan.class, "sklepId"),
						TJPQLFilterFactory.isNull(TRapMarObrPlan.class, "grupaSklepowId")
	            }),
			null);
		} else if(!brakGrupSklepow && uprGrupySklepow){
			return jpaSession.getEntityIdList(TRapMarObrPlan.class, 
					 TJPQLFilterFactory.and(new IJPQLFilter[] {
					 		createYearAndUpdateUnitFilter(getRok(itemId), getJednostkaAktualizacji(itemId)),
					 		TJPQLFilterFactory.isNull(TRapMarObrPlan.class, "sklepId"),
							TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "grupaSklepowId"),
							createGrupaSklepUprFilter()
					 }),
					 new TJPQLSorter().addPropertySorter(TRapMarObrPlan.class, "grupaSklepow.kolejnosc", true));
		} else if(uprSklepy){
			return jpaSession.getEntityIdList(TRapMarObrPlan.class, 
					 TJPQLFilterFactory.and(new IJPQLFilter[] {
					 		createYearAndUpdateUnitFilter(getRok(itemId), getJednostkaAktualizacji(itemId)),
					 		TJPQLFilterFactory.isNotNull(TRapMarObrPlan.class, "sklepId"),
					 		createSklepUprFilter()
					 }),
					 new TJPQLSorter().addPropertySorter(TRapMarObrPlan.class, "sklepNazwa", true));			
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Equality on both rok and jednostkaAktualizacji, joined with and; used to keep children
	 * inside their parent's period.
	 */
	private IJPQLFilter createYearAndUpdateUnitFilter(final Object year, final Object updateUnit) {
		return TJPQLFilterFactory.and(
				new IJPQLFilter[] {
		 		TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", year), 
		 		TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", updateUnit)
		});
	}
	
	/**
	 * Keeps plans whose store has a TCentralaUprSklep row for uzId with nonzero typ, correlated
	 * with the plan through ???.sklep.kontrId.
	 */
	private IJPQLFilter createSklepUprFilter() {
		return TJPQLFilterFactory.exists("select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", 
				new Object[] {uzId});
	}
	
	/**
	 * Group counterpart, correlated through ???.grupaSklepow.kpwId against
	 * TCentralaUprGrupaSklepow.
	 */
	private IJPQLFilter createGrupaSklepUprFilter() {
		return TJPQLFilterFactory.exists("select u.primaryKey.grupaId from TCentralaUprGrupaSklepow u where u.primaryKey.grupaId = ???.grupaSklepow.kpwId and u.primaryKey.uzId = ?1 and u.typ <> 0", 
				new Object[] {uzId});
	}
	
	/**
	 * Mirrors the children choices so that navigation up and down agrees. Example: a plan with rok
	 * 2023 and period 3 whose parent is its period gets -(2023*100+3) = -202303.
	 */
	@Override
	public Long getParent(Object itemId) {
		if (!isEnabled())
			return null;
		
		switch (getItemType(itemId)) {
			case ITEM_OKRES:
				// Example: -202303 gives rok 2023, so the parent is -2023.
				return -1*getRok(itemId);
			case ITEM_ROK:
				return null;
			case ITEM_PLAN:
				final TRapMarObrPlan e = ((TRapMarObrPlan)((TJPAItem)getItem(itemId)).getEntity());
				if(e.getGrupaSklepow() == null && e.getSklep() == null) {
					return -1*(e.getRok()*ID_SHIFT + e.getJednostkaAktualizacji());
				} else if(e.getGrupaSklepow() != null) {
					if(uprSiec) {
						return Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PLAN_ID_DLA_SIECI, new Object[] {e.getRok().toString(),e.getJednostkaAktualizacji().toString()}).toString());
					} else {
						return -1*(e.getRok()*ID_SHIFT + e.getJednostkaAktualizacji());
					}
				} else {
					// Without groups a store plan follows the same rule as a group plan; the
					// return inside this branch means the group lookup below never runs in that
					// mode.
					if(brakGrupSklepow) {
						if(uprSiec) {
							return Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PLAN_ID_DLA_SIECI, new Object[] {e.getRok().toString(),e.getJednostkaAktualizacji().toString()}).toString());
						} else {
							return -1*(e.getRok()*ID_SHIFT + e.getJednostkaAktualizacji());
						}						
					} 
					
					// In groups mode a store plan goes under a group plan containing its store if
					// uprGrupySklepow is set, else under the plan with neither, else under the
					// period, the same precedence as getPeriodChildren.
					if (uprGrupySklepow) {
						return Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PLAN_ID_DLA_GRUPY,
								new Object[] { e.getRok(), e.getJednostkaAktualizacji(), e.getSklepId() }).toString());
					} else if(uprSiec) {
						return Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PLAN_ID_DLA_SIECI, new Object[] {e.getRok().toString(),e.getJednostkaAktualizacji().toString()}).toString());
					} else {
						return -1*(e.getRok()*ID_SHIFT + e.getJednostkaAktualizacji());
					}
				}
		}
		return null;
	}
	
	/**
	 * Empty when disabled and null when the entity type has no tree structure. Reloading
	 * categories here lets years and periods added since construction get their texts.
	 */
	public Collection<?> rootItemIds() {
		if(!isEnabled())
			return new ArrayList<>();
		
		if(!TEntity.hasTreeStructure(getEntityType())) {
			return null;
		}
		
		loadCategories();
		
		List<Long> result = new ArrayList<>();
		List<Object> ids;

		if(brakGrupSklepow) {
			ids = jpaSession.getNativeQueryResultList(SQL_ROOT_IDS_BEZ_GRUP,  new Object[] {uzId});
		} else {
			// Results are converted to Long like other node ids.
			ids = jpaSession.getNativeQueryResultList(SQL_ROOT_IDS,  new Object[] {uzId});
		}

		for(final Object id : ids) {
			result.add(Long.valueOf(id.toString()) );
		}
		return result;
	}
	
	/**
	 * Only year ids are roots.
	 */
	public boolean isRoot(Object itemId) {
		if (!isEnabled())
			return false;
		
		return getItemType(itemId) == ITEM_ROK;
	}

	/**
	 * Answers from a count query instead of loading children; a store plan counts as 0 without any
	 * query.
	 */
	public boolean hasChildren(Object itemId) {
		if(!isEnabled())
			return false;
		
		Long count;
		switch (getItemType(itemId)) {
		case ITEM_ROK:
			if(brakGrupSklepow) {
				count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_YEAR_CHILDREN_COUNT_BEZ_GRUP,
										 new Object[]{uzId.toString(), getRok(itemId).toString()}).toString());				
			} else {
				count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_YEAR_CHILDREN_COUNT,
										 new Object[]{uzId.toString(), getRok(itemId).toString()}).toString());
			}
			
			break;
		case ITEM_OKRES:
			if(brakGrupSklepow) {
				count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PERIOD_CHILDREN_COUNT_BEZ_GRUP, 
						 				 new Object[]{uzId.toString(), getRok(itemId).toString(), getJednostkaAktualizacji(itemId)}).toString());				
			} else {
				count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_PERIOD_CHILDREN_COUNT, 
						 		 new Object[]{uzId.toString(), getRok(itemId).toString(), getJednostkaAktualizacji(itemId)}).toString());
			}
			break;
		case ITEM_PLAN:
			// getItem resolves plan ids through the superclass, so the entity here is the stored
			// row.
			final TRapMarObrPlan e = ((TRapMarObrPlan)((TJPAItem)getItem(itemId)).getEntity());
			if(e.getSklepId() != null) {
				count = 0L;
			} else if(e.getGrupaSklepow() != null) {
				count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_GROUP_CHILDREN_COUNT,
						new Object[]{uzId.toString(), e.getRok().toString(), e.getJednostkaAktualizacji().toString(), e.getGrupaSklepowId().toString()}).toString());
			} else {
				if(brakGrupSklepow) {
					count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_SIEC_CHILDREN_COUNT_BEZ_GRUP,
							new Object[]{uzId.toString(), e.getRok().toString(), e.getJednostkaAktualizacji().toString()}).toString());
				} else {
					count = Long.valueOf(jpaSession.getNativeQuerySingleResult(SQL_SIEC_CHILDREN_COUNT,
							new Object[]{uzId.toString(), e.getRok().toString(), e.getJednostkaAktualizacji().toString()}).toString());
				}
			}
			break;
		default:
			count = 0L;
		}
		
		// Only presence matters; the exact count is not used.
		return count > 0;
	}
	
	/**
	 * Store plans are leaves without running a query; every other node allows children only when
	 * hasChildren finds some.
	 */
	public boolean areChildrenAllowed(Object itemId) {
		if(!isEnabled())
			return false;
		
		if(getItemType(itemId) != ITEM_PLAN) {
			return hasChildren(itemId);
		} else {
			TRapMarObrPlan e = (TRapMarObrPlan)((TJPAItem)getItem(itemId)).getEntity();
			if(e.getSklep() == null) 
				return hasChildren(itemId);
			else 
				return false;
		}
	}
	
	/**
	 * Returns the field itself, not a copy: the caller sees entries change when rootItemIds
	 * reloads, and the caller's changes alter what getItem shows.
	 */
	public Map<Object, String> getCategories() {
		return categories;
	}
}
