package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TKthParWartosc;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.rom.ui.TRomUiParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TMarginEnum;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.List;

/**
 * Raport realizacji marzy obrotu klasy czytającej dane i korzystającej z parametrów utworzonych przez
 * ui
 */
public class TMarginReportDataReader {

	private TJPADatabase db;
	private TRomUiParam param;
	private TRapMarObrNaglowek header;
	private Long userId;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param db
	 *            a {@link eu.galnolix.jpadb.TJPADatabase} object.
	 * @param param
	 *            a {@link eu.galnolix.pcraporty.reports.rom.ui.TRomUiParam} object.
	 */
	public TMarginReportDataReader(TJPADatabase db, TRomUiParam param) {
		this.db = db;
		this.param = param;
		// Without a running application the user id is 0, and readLinkTableItems then applies no
		// permission filter.
		this.userId = TApplication.getApp() != null ? TApplication.getApp().getUserInfo().getUserId() : 0L;
		// The header is read before its property provider is attached. If no header is found, it
		// stays null. The plan and real-value readers dereference it, so they need a header to
		// exist.
		readHeader();

		if (header != null)
			header.setPropertyProvider(new TRomNaglowekPropertyProvider(db));

	}

	/**
	 * <p>
	 * readHeader.
	 * </p>
	 * 
	 * @return a {@link eu.galnolix.pcraporty.reports.rom.data.TRapMarObrNaglowek} object.
	 */
	public TRapMarObrNaglowek readHeader() {
		// Reset first, so a failed lookup returns null rather than a header read earlier.
		header = null;

		// With no header id given, the period parameter is parsed as a short. A non-numeric value
		// throws NumberFormatException. The first header matching that period's date range is
		// used.
		if (param.getHeaderId() == null) {
			// pobieram najpierw parametr okresu
			short period = Short.valueOf(TRapMarUtils.getPeriod(db).getWartosc());

			// odczytuje naglowek dla danych z biezacego okresu
			List<TRapMarObrNaglowek> headers = db.getEntityList(TRapMarObrNaglowek.class,
			        TRapMarUtils.getFilterForPeriod(period, TRapMarUtils.getDataPoczDlaOkresu(period), TRapMarUtils.getDataKoncDlaOkresu(period)), null);
			if (!TObjectUtil.nullOrEmpty(headers))
				header = headers.get(0);
		} else {
			header = (TRapMarObrNaglowek) db.getEntity(TRapMarObrNaglowek.class, param.getHeaderId());
		}

		return header;
	}

	/**
	 * <p>
	 * getPlanValues.
	 * </p>
	 * 
	 * @return a {@link eu.galnolix.pcraporty.reports.rom.data.TRapMarObrPlan} object.
	 */
	public TRapMarObrPlan getPlanValues() {
		// When several plans match, the last one in the list wins. No sorter is given, so the
		// order is whatever the database returns. getPlanForDetailItem takes the first one
		// instead.
		List<TRapMarObrPlan> plans = db.getEntityList(TRapMarObrPlan.class, createPlanValuesFilter(), null);
		if (!TObjectUtil.nullOrEmpty(plans))
			return plans.get(plans.size() - 1);

		return null;
	}

	/**
	 * Pobiera plan dla elementu tabeli na podstawie roku i jednostki czasu z naglowka.
	 */
	public TRapMarObrPlan getPlanForDetailItem(TSimpleUtil.IItem item) {
		// tworze filtr dla naglowka
		// po dacie okresu
		IJPQLFilter filter = TJPQLFilterFactory.and(
		        TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", DateUtil.yearNumber(header.getDataPocz())),
		        TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", header.getWartoscOkresu()));

		// Items that are neither a store group nor a store add no extra condition. The plan is
		// then matched only by year and period unit.
		if (item instanceof TKthParWartosc)
			filter = TJPQLFilterFactory.and(filter, TJPQLFilterFactory.equal(TRapMarObrPlan.class, "grupaSklepowId", item.getId()));
		else if (item instanceof TSklep)
			filter = TJPQLFilterFactory.and(filter, TJPQLFilterFactory.equal(TRapMarObrPlan.class, "sklepId", item.getId()));

		List<TRapMarObrPlan> plans = db.getEntityList(TRapMarObrPlan.class, filter, null);
		if (!TObjectUtil.nullOrEmpty(plans))
			return plans.get(0);

		return null;
	}

	/**
	 * <p>
	 * readLinkTableItems.
	 * </p>
	 * 
	 * @return a {@link java.util.List} object.
	 */
	@SuppressWarnings("unchecked")
	public List<? extends TSimpleUtil.IItem> readLinkTableItems() {

		// wczytuje sklepy lub grupy sklepow, w zaleznosci od tego czy jest widok ogolny czy
		// szczegolowy sklepow
		TJPQLSorter sorter = new TJPQLSorter();
		IJPQLFilter filter = null;
		// The store-group detail view lists groups ordered by kolejnosc instead of stores.
		if (TRapMarUtils.isGroupStoresDetailView(param, db)) {
			sorter.addPropertySorter(TKthParWartosc.class, "kolejnosc", true);
			// A user id of 0 skips the permission check, so every group is listed.
			if (userId != 0) {
				// Warunek na typ uprawnien na grupach sklepow
				filter = TJPQLFilterFactory.exists("SELECT u FROM TCentralaUprGrupaSklepow u " //
				        + "WHERE u.grupa.kpwId = ???.kpwId " //
				        + "AND u.typ <> 0 " //
				        + "AND u.uzytkownik.uzId = ?1", userId);
			}

			return db.getEntityList(TKthParWartosc.class, filter, sorter);
		}

		// warunek na aktywnosc sklepu
		IJPQLFilter f_aktywny = TJPQLFilterFactory.equal(TSklep.class, "aktywny", TEntity.TBoolean.TAK.getValue());

		// Stores are always limited to active ones and sorted by name.
		sorter.addPropertySorter(TSklep.class, "nazwa", true);
		if (userId != 0) {
			// In classification mode, only the user's permission (typ <> 0) limits the stores.
			// Otherwise the store must also belong to the store group chosen in param.
			if (TParamUtil.isMarketsClassificationMode(db))
				filter = TJPQLFilterFactory.and(f_aktywny, TJPQLFilterFactory.exists("select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u " //
				        + "where u.centralaUprSklepPK.sklepId = ???.kontrId " //
				        + "and u.centralaUprSklepPK.uzId = ?1 " //
				        + "and u.typ <> 0", userId));
			else
				filter = TJPQLFilterFactory.and( //
				        f_aktywny, //
				        TJPQLFilterFactory.exists("select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u " //
				                + "where u.centralaUprSklepPK.sklepId = ???.kontrId " //
				                + "and u.centralaUprSklepPK.uzId = ?1 " //
				                + "and u.typ <> 0", userId), //
				        TJPQLFilterFactory.exists(" SELECT kt FROM TKthWartosc kt WHERE kt.id.kontrId = ???.kontrId AND kt.id.kpwId = ?1 ", param.getGrupaSklepowId()));

		} else {
			// A user id of 0 lists all active stores, whatever the permissions.
			filter = f_aktywny;
		}

		return db.getEntityList(TSklep.class, filter, sorter);
	}

	/**
	 * Matches the header's start year, the header period value as the update unit, and the store
	 * or group condition built from param.
	 */
	private IJPQLFilter createPlanValuesFilter() {
		return TJPQLFilterFactory.and( //
		        TJPQLFilterFactory.equal(TRapMarObrPlan.class, "rok", DateUtil.yearNumber(header.getDataPocz())), //
		        TJPQLFilterFactory.equal(TRapMarObrPlan.class, "jednostkaAktualizacji", header.getWartoscOkresu()), //
		        TRapMarUtils.createFilter(TRapMarObrPlan.class, param, "sklepId", "grupaSklepowId") //
		);
	}

	/**
	 * <p>
	 * getRealValues.
	 * </p>
	 * 
	 * @return a {@link eu.galnolix.pcraporty.reports.rom.data.TRapMarObr} object.
	 */
	public TRapMarObr getRealValues() {

		// wczytuje dla danego naglowka i sklepu
		List<TRapMarObr> realValuesHeaders = db.getEntityList(TRapMarObr.class, createRealValuesFilter(), null);

		// Only the first matching row is used. Property providers are attached to it and to its
		// header before it is returned.
		if (!TObjectUtil.nullOrEmpty(realValuesHeaders)) {
			TRapMarObr r = realValuesHeaders.get(0);
			r.setPropertyProvider(new TRomPropertyProvider(db, r));
			r.getNaglowek().setPropertyProvider(new TRomNaglowekPropertyProvider(db));
			return r;
		}

		return null;
	}

	private IJPQLFilter createRealValuesFilter() {
		return TJPQLFilterFactory.and( //
		        // nie musi byc filtra na okres czasowy poniewaz jeden naglowek
		        // obejmuje jeden okres
		        // filtruje po wybranym naglowku
		        TJPQLFilterFactory.equal(TRapMarObr.class, "naglowek.rapMarObrNaglowekId", header.getRapMarObrNaglowekId()), //
		        TRapMarUtils.createFilter(TRapMarObr.class, param, "sklepId", "grupaSklepowId") //
		);
	}

	/**
	 * <p>
	 * getRealValuesForDetailItem.
	 * </p>
	 * 
	 * @param item
	 *            a {@link eu.galnolix.ui.TSimpleUtil.IItem} object.
	 * @return a {@link eu.galnolix.pcraporty.reports.rom.data.TRapMarObr} object.
	 */
	public TRapMarObr getRealValuesForDetailItem(TSimpleUtil.IItem item) {
		// filtr po naglowku
		IJPQLFilter filter = TJPQLFilterFactory.equal(TRapMarObr.class, "naglowek.rapMarObrNaglowekId", header.getRapMarObrNaglowekId());

		// filtr po grupie sklepow lub sklepie
		if (item instanceof TKthParWartosc)
			filter = TJPQLFilterFactory.and(filter, TJPQLFilterFactory.equal(TRapMarObrPlan.class, "grupaSklepowId", item.getId()));
		else if (item instanceof TSklep)
			filter = TJPQLFilterFactory.and(filter, TJPQLFilterFactory.equal(TRapMarObrPlan.class, "sklepId", item.getId()));

		List<TRapMarObr> realValuesHeaders = db.getEntityList(TRapMarObr.class, filter, null);

		if (!TObjectUtil.nullOrEmpty(realValuesHeaders)) {
			TRapMarObr r = realValuesHeaders.get(0);
			r.setPropertyProvider(new TRomPropertyProvider(db, r));
			r.getNaglowek().setPropertyProvider(new TRomNaglowekPropertyProvider(db));
			return r;
		}

		return null;
	}

	/**
	 * <p>
	 * getMarginMode.
	 * </p>
	 * 
	 * @return a {@link eu.galnolix.pcutils.TMarginEnum} object.
	 */
	public TMarginEnum getMarginMode() {
		// The romMarza parameter is parsed as a short and mapped to a TMarginEnum constant.
		// Non-numeric text throws NumberFormatException.
		return TEntity.getEnumValue(TMarginEnum.values(), Short.valueOf(TParamUtil.readValue(db, TParamUtil.TParamEnum.romMarza)));
	}
}
