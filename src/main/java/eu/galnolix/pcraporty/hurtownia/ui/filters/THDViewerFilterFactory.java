/*
 * Turns viewer element ids and saved selections into report filters and id lists. createInstance
 * builds a new filter over the shared TJPADatabase for each known HDViewerElementId. The two
 * date-range ids need no database and get a label and a default RaportZa period instead. The
 * buildEffective methods branch on a THDSelectionFilterSerializable's option, then on its primary
 * selection mode. They return ids fetched from the database, the saved ids themselves, or an empty
 * list.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.hurtownia.data.entity.TDWMagazyn;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcutils.RaportZa;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class THDViewerFilterFactory {

	/**
	 * The F_TOW_TYLKO_W_PROMOCJI case in createInstance always passes false; this lets the caller
	 * choose the two-period flag.
	 */
	public static IHDViewerFilter createTowTylkoWPromocjiFilter(TJPADatabase db,boolean dwaOkresy) {
		return new THDTowTylkoPromocjaFilter(db, dwaOkresy);
	}

	/**
	 * Returns null for any id without a case here. F_OKRES1 defaults to the current month and
	 * F_OKRES2 to the previous one.
	 */
	public static IHDViewerFilter createInstance(TJPADatabase db, IHDViewerElement.HDViewerElementId id) {
		IHDViewerFilter filter = null;

		switch (id) {
			case F_KONTRAHENT:
				filter = new THDKontrahentFilter(db);
				break;
			case F_DOSTAWCA:
				filter = new THDDostawcaFilter(db);
				break;
			case F_MAGAZYN:
				filter = new THDMagazynFilter(db);
				break;
			case F_OKRES1:
				filter = new THDDateRangeFilter(IHDViewerElement.HDViewerElementId.F_OKRES1, "Okres", RaportZa.BIEZACY_MIESIAC);
				break;
			case F_OKRES2:
				filter = new THDDateRangeFilter(IHDViewerElement.HDViewerElementId.F_OKRES2, "Okres 2",RaportZa.POPRZEDNI_MIESIAC);
				break;
			case F_PRODUCENT:
				filter = new THDProducentFilter(db);
				break;
			case F_SKLEP:
				filter = new THDSklepFilter(db);
				break;
			case F_TOWAR:
				filter = new THDTowarFilter(db);
				break;
			// All three document-type ids share one filter class, which receives the id itself.
			case F_TYP_DOK:
			case F_TYP_DOK_ZAK:
			case F_TYP_DOK_SPRZED:
				filter = new THDTypDokFilter(db, id);
				break;
			case F_USLUGI:
				filter = new THDPokazUslugiFilter(db);
				break;
			case F_TOW_TYLKO_W_PROMOCJI:
				filter = new THDTowTylkoPromocjaFilter(db, false);
				break;
	
			default:
				break;
		}

		return filter;
	}

	/**
	 * Option 1 with ALL gives every TSklep id, with ACTIVE those whose aktywny equals the TAK
	 * value, and with OTHER a read-only view of the saved primary ids. Option 2 with ACTIVE or
	 * OTHER ignores the primary ids and keeps shops matched by an exists subquery on TKthWartosc
	 * restricted to the parent selection ids.
	 */
	public static Collection<Object> buildEffectiveSklepyIds(TJPADatabase db, THDSelectionFilterSerializable sfs) {
		switch (sfs.getOption()) {
			case 1:

				switch (sfs.getPrimarySelectionModeAsEnum()) {
					case ALL:
						return db.getEntityIdList(TSklep.class, null, null);
					case ACTIVE:
						return db.getEntityIdList(TSklep.class, TJPQLFilterFactory.equal(TSklep.class, "aktywny", TEntity.TBoolean.TAK.getValue()), null);
					case OTHER:
						return Collections.unmodifiableCollection(sfs.getPrimarySelectionIds());
				}

				break;

			case 2:
				switch (sfs.getPrimarySelectionModeAsEnum()) {
					case ALL:
						return db.getEntityIdList(TSklep.class, null, null);
					case ACTIVE:
					case OTHER:
						// The parent ids are pasted into the query text as a comma-separated list,
						// so parents 3 and 7 both appear inside the in(...) clause.
						StringBuilder jpql = new StringBuilder();
						jpql.append("select e from TKthWartosc e where e.id.kontrId = ???.kontrId and e.id.kpwId in (");
						jpql.append(TObjectUtil.getElementsSeparatedByComa(sfs.getParentSelectionIds()));
						jpql.append(")");
						IJPQLFilter fexists = TJPQLFilterFactory.exists(jpql.toString());
						return db.getEntityIdList(TSklep.class, fexists, null);
				}
				break;
		}
		// Any other option, or a mode with no matching case, falls through to a new empty,
		// modifiable list.
		return new ArrayList<Object>();

	}

	/**
	 * Same decision tree as buildEffectiveSklepyIds, with TDWMagazyn ids for option 1 and for
	 * option 2 with ALL.
	 */
	public static Collection<Object> buildEffectiveMagazynIds(TJPADatabase db, THDSelectionFilterSerializable sfs) {

		switch (sfs.getOption()) {
			case 1:

				switch (sfs.getPrimarySelectionModeAsEnum()) {
					case ALL:
						return db.getEntityIdList(TDWMagazyn.class, null, null);
					case ACTIVE:
						return db.getEntityIdList(TDWMagazyn.class, TJPQLFilterFactory.equal(TDWMagazyn.class, "aktywny", TEntity.TBoolean.TAK.getValue()), null);
					case OTHER:
						return Collections.unmodifiableCollection(sfs.getPrimarySelectionIds());
				}

				break;

			case 2:
				switch (sfs.getPrimarySelectionModeAsEnum()) {
					case ALL:
						return db.getEntityIdList(TDWMagazyn.class, null, null);
					case ACTIVE:
					case OTHER:
						StringBuilder jpql = new StringBuilder();
						jpql.append("select e from TKthWartosc e where e.id.kontrId = ???.kontrId and e.id.kpwId in (");
						jpql.append(TObjectUtil.getElementsSeparatedByComa(sfs.getParentSelectionIds()));
						jpql.append(")");
						IJPQLFilter fexists = TJPQLFilterFactory.exists(jpql.toString());
						return db.getEntityIdList(TSklep.class, fexists, null);
				}
				break;
		}
		return new ArrayList<Object>();
	}

}
