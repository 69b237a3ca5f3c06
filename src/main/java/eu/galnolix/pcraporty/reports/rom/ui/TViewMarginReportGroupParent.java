/*
 * Lists margin-report groups (TRapMarObrGrupa) and lets the user add, edit and delete them, or
 * open the ware or assortment positions of a group. Two computed columns, "towarPopup" and
 * P_ASORT_POPUP, show a localized label with the count of position rows whose
 * primaryKey.rapMarObrGrupaId equals the group id. The property provider computes each label once
 * and keeps it in positionCache, keyed by entity id and property id. The cache is emptied by the
 * provider's clearCache and by backgroundProcessCallback, which the position view calls when its
 * lookup ends. Clicking a popup column builds a TMarginReportGroupPositionParams for that kind and
 * shows a TViewMarginReportGroupPosition in a sub-window.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.server.ThemeResource;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.admin.ui.IAdminSubview;
import eu.galnolix.pcraporty.reports.general.ui.TAsortySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupa;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaAsPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupaPoz;
import eu.galnolix.pcraporty.reports.rom.ui.TViewMarginReportGroupPosition.TMarginReportGroupPositionParams;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.keyvalue.MultiKey;

/**
 * {@link IViewModule} for displaying and managing groups for margin reports
 */
public class TViewMarginReportGroupParent extends TAbstractViewModule implements IAdminSubview {

	private static final long serialVersionUID = 1L;
	/**
	 * Current TViewMarginReportGroupPosition view
	 */
	private TViewMarginReportGroupPosition positionView;
	/**
	 * Caching
	 */
	private Map<MultiKey, String> positionCache;

	/**
	 * Built on the TRapMarObrGrupa entity. The refresh button is turned off and the column
	 * settings are loaded before the computed-column provider is attached.
	 */
	public TViewMarginReportGroupParent() {
		super(TRapMarObrGrupa.class);
		setWithRefreshButton(false);
		loadAppropriateColumnSettings();
		positionCache = new HashMap<>();
		setDefaultIconAktywny(new ThemeResource("img/kpireport.png"));
		getDataContainer().setAdditionalPropertyProvider(createPropertyProvider());
	}

	/**
	 * Returns the provider that fills the two popup columns. The JPA session it is handed is
	 * ignored, because counting goes through the data container's database.
	 */
	private IAdditionalPropertyProvider createPropertyProvider() {
		return new IAdditionalPropertyProvider() {

			@Override
			public void setJPASession(TJPASession se) {
			}

			@Override
			public Object getPropertyValue(Object entityId, Object propertyId) {
				// The key pairs the row id with the column id, so each group keeps one cached
				// label per column, and a cached label is returned without running a new count
				// query.
				MultiKey key = new MultiKey(entityId, propertyId);
				if (positionCache.containsKey(key)) {
					return positionCache.get(key);
				}
				// Ware labels count TRapMarObrGrupaPoz rows and assortment labels count
				// TRapMarObrGrupaAsPoz rows; any other property id yields null.
				if ("towarPopup".equals(propertyId)) {
					return putToCacheAndGetValue(TRapMarObrGrupaPoz.class, "connected.wares", entityId, key);
				}
				if (TRapMarObrGrupa.P_ASORT_POPUP.equals(propertyId)) {
					return putToCacheAndGetValue(TRapMarObrGrupaAsPoz.class, "connected.assortments", entityId, key);
				}
				return null;
			}

			@Override
			public void clearCache() {
				positionCache.clear();
			}

		};
	}

	/**
	 * Counts the rows of the given position type for one group and builds the label as message +
	 * ": " + count. For example, a group with 3 ware rows gives the "connected.wares" text
	 * followed by ": 3". The label is stored under the key before it is returned, so later renders
	 * of the same cell reuse it until the cache is cleared.
	 */
	private String putToCacheAndGetValue(Class<? extends TEntity> type, String messageId,
			Object entityId, MultiKey key) {
		long countOfEntities = getDataContainer().getJPADatabase().getCountOfEntities(type,
				createPositionFilter(entityId, type));
		String value = TApplicationContextHelper.getMessage(messageId) + ": " + countOfEntities;
		positionCache.put(key, value);
		return value;
	}

	/**
	 * Matches position rows whose key part rapMarObrGrupaId equals the group id. It is used both
	 * for the column counts and as the primary filter of a position view, so the count and the
	 * opened list cover the same rows.
	 */
	private IJPQLFilter createPositionFilter(Object entityId, Class<? extends TEntity> type) {
		return TJPQLFilterFactory.equal(type, "primaryKey.rapMarObrGrupaId", entityId);
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();
		// Replaces only the captions of the toolbar buttons with action ids 3 and 5, giving them
		// group-specific add and delete texts.
		toolbar.getButtonByActionId(3).setCaption(TApplicationContextHelper.getMessage("add.group"));
		toolbar.getButtonByActionId(5).setCaption(TApplicationContextHelper.getMessage("delete.groups"));
	}

	@Override
	protected void addItem() {
		// Add and edit both open TViewMarginReportGroupLookup with this view as its owner; edit
		// also passes the group id.
		getApp().showInSubWindow(new TViewMarginReportGroupLookup(this), true, true);
	}

	@Override
	public void editItem(Object id) {
		getApp().showInSubWindow(new TViewMarginReportGroupLookup(this, id), true, true);
	}

	/**
	 * The confirmation text depends on DWIloscParag. If that table holds any row, the user is told
	 * the change makes the report not current. Otherwise the single or multiple delete question is
	 * chosen by whether exactly one id is selected. Only the YES button starts the deletion.
	 */
	@Override
	protected void deleteItem() {
		getApp().showConfirmationDialog(
				existsRecordsInAgregate()
						? TApplicationContextHelper
								.getMessage("data.modification.cause.not.actual.report")
						: TApplicationContextHelper.getMessage(TObjectUtil.oneElement(getSelectedIds())
								? "delete.report.group.single.confirm"
								: "delete.report.group.multiple.confirm"),
				new MessageBoxListener() {

					public void buttonClicked(ButtonId buttonId) {
						if (ButtonId.YES == buttonId) {
							TTransactionInfo info = getDb().runInTransaction(
									new ITransactionCode() {

										// Rows in RapMarObrGrupaPoz, RapMarObrGrupaAsPoz and
										// RapMarObrPlanGrupa that
										// carry the group id are deleted before the group rows,
										// inside one transaction. On failure the error message is
										// shown and the list is not refreshed.
										public void runCode(TJPASession se) throws Exception {
											// The selected ids are joined into one comma-separated
											// string, which is bound as the single ?1 parameter of
											// each IN clause.
											String ids = TObjectUtil.getElementsSeparatedByComa(getSelectedIds());
											se.executeNativeQuery(
													"DELETE FROM RapMarObrGrupaPoz WHERE rapMarObrGrupaId IN (?1)",
													new Object[] { ids });
											se.executeNativeQuery(
													"DELETE FROM RapMarObrGrupaAsPoz WHERE rapMarObrGrupaId IN (?1)",
													new Object[] { ids });
											se.executeNativeQuery(
													"DELETE FROM RapMarObrPlanGrupa WHERE rapMarObrGrupaId IN(?1)",
													new Object[] { ids });
											se.executeNativeQuery(
													"DELETE FROM RapMarObrGrupa WHERE rapMarObrGrupaId IN(?1)",
													new Object[] { ids });
										}
									}, "");
							if (!info.isSuccess()) {
								getApp().showError(info.getMessage());
							} else {
								refreshUI();
							}
						}
					}
				});
	}

	/**
	 * True when DWIloscParag has at least one row. Only existence matters, since the query selects
	 * a constant.
	 */
	private boolean existsRecordsInAgregate() {
		return !TObjectUtil.nullOrEmpty(getDb().getNativeQueryResultList("SELECT 1 FROM DWIloscParag",
				new Object[] {}));
	}

	@Override
	public int getViewId() {
		// Id of this view; the position view uses 1021.
		return 1020;
	}

	@Override
	public void loadDefaultColumnSettings() {
		// Defines three columns: the group name, marked as a link with item description, and the
		// two popup columns whose values come from the property provider.
		TColumnParams p = setColumnParams("nazwa",
				TApplicationContextHelper.getMessage("group.name"));
		p.setLink(true);
		p.setItemDescription(true);
		p = setColumnParams("towarPopup", TApplicationContextHelper.getMessage("towar.multi"));
		p = setColumnParams(TRapMarObrGrupa.P_ASORT_POPUP,
				TApplicationContextHelper.getMessage("asort.multi"));
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		return super.getOwnToolbarActionDescr();
	}

	@Override
	protected void handlePropertyLinkClick(Object itemId, Object propertyId) {
		// The group entity is read before the clicked column is checked. Ware or assortment
		// parameters are then built for the clicked column, and clicks on other columns open
		// nothing.
		TRapMarObrGrupa grupa = readGrupa(itemId);
		if ("towarPopup".equals(propertyId)) {
			TMarginReportGroupPositionParams params = createWarePositionParams(grupa);
			createMarginReportGroupPositionAndShow(params, itemId);
		} else if (TRapMarObrGrupa.P_ASORT_POPUP.equals(propertyId)) {
			TMarginReportGroupPositionParams params = createAsortPositionParams(grupa);
			createMarginReportGroupPositionAndShow(params, itemId);
		}
	}

	protected TRapMarObrGrupa readGrupa(Object itemId) {
		return (TRapMarObrGrupa) getDb().getEntity(TRapMarObrGrupa.class, itemId);
	}

	protected IModule createNewAsortPositionView() {
		// Passes -1 as the item id, so the group is read with id -1 and the position filter
		// matches group id -1.
		return createAsortPositionView(-1l);
	}

	protected IModule createNewWarePositionView() {
		return createWarePositionView(-1l);
	}

	protected IModule createAsortPositionView(Object itemId) {
		// Unlike the link-click path, these builders call refreshUI on the new view before
		// returning it, and they do not open a window.
		IModule asortPositionView = createMarginReportPosition(
				createAsortPositionParams(readGrupa(itemId)), itemId);
		asortPositionView.refreshUI();
		return asortPositionView;
	}

	protected IModule createWarePositionView(Object itemId) {
		IModule warePositionView = createMarginReportPosition(
				createWarePositionParams(readGrupa(itemId)), itemId);
		warePositionView.refreshUI();
		return warePositionView;
	}

	/**
	 * For ware positions, the delete query removes the chosen towId values from one group. The
	 * insert query adds each pair of group id and ware id that is not yet in RapMarObrGrupaPoz, so
	 * repeating an insert creates no duplicate rows.
	 */
	protected TMarginReportGroupPositionParams createWarePositionParams(TRapMarObrGrupa grupa) {
		return new TMarginReportGroupPositionParams()
				.setEntityType(TRapMarObrGrupaPoz.class)
				.setGroup(grupa)
				.setModuleToRefresh(this)
				.setPositionNameMessageId("wares")
				.setPositionNameProperty("towar.nazwa")
				.setQueryToDelete("DELETE FROM RapMarObrGrupaPoz WHERE towId IN(?1) AND rapMarObrGrupaId = ?2")
				// ?1 rapMarObrGrupaId ?2 list towIds
				.setQueryToInsert(
						" INSERT INTO RapMarObrGrupaPoz "
								+ " SELECT DISTINCT gr.rapMarObrGrupaId,t.towId "
								+ "  FROM RapMarObrGrupa gr, Towar t "
								+ " WHERE gr.rapMarObrGrupaId IN (?1) AND t.towId IN(?2) "
								+ " AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaPoz poz WHERE poz.rapMarObrGrupaId = gr.rapMarObrGrupaId AND poz.towId = t.towId) ")
				.setTitleMessageId("wares.preview")
				.setViewModuleType(TTowarySelectionList.class);
	}

	/**
	 * Same as the ware parameters, but for RapMarObrGrupaAsPoz rows keyed by asId, with
	 * TAsortySelectionList as the picker.
	 */
	protected TMarginReportGroupPositionParams createAsortPositionParams(TRapMarObrGrupa grupa) {
		return new TMarginReportGroupPositionParams()
				.setEntityType(TRapMarObrGrupaAsPoz.class)
				.setGroup(grupa)
				.setModuleToRefresh(this)
				.setPositionNameMessageId("asort.multi")
				.setPositionNameProperty("asort.nazwa")
				.setQueryToDelete("DELETE FROM RapMarObrGrupaAsPoz WHERE asId IN(?1) AND rapMarObrGrupaId = ?2")
				// ?1 rapMarObrGrupaId ?2 list asIds
				.setQueryToInsert(
						" INSERT INTO RapMarObrGrupaAsPoz "
								+ " SELECT DISTINCT gr.rapMarObrGrupaId,a.asId "
								+ "  FROM RapMarObrGrupa gr,Asort a "
								+ " WHERE gr.rapMarObrGrupaId IN (?1) AND a.asId IN(?2) "
								+ " AND NOT EXISTS (SELECT 1 FROM RapMarObrGrupaAsPoz poz WHERE poz.rapMarObrGrupaId = gr.rapMarObrGrupaId AND poz.asId = a.asId) ")
				.setTitleMessageId("assortment.preview").setViewModuleType(TAsortySelectionList.class);
	}

	private void createMarginReportGroupPositionAndShow(TMarginReportGroupPositionParams params,
			Object itemId) {
		// Keeps the new view in positionView and opens it in a sub-window. Any exception during
		// creation or display is shown as an error message instead of propagating.
		try {
			positionView = createMarginReportPosition(params, itemId);
			getApp().showInSubWindow(positionView, false, true);
		} catch (Exception e) {
			getApp().showError(e.getMessage());
		}
	}

	protected TViewMarginReportGroupPosition createMarginReportPosition(
			TMarginReportGroupPositionParams params, Object itemId) {
		// The view's UI is created before the primary filter is set; the filter limits the list to
		// position rows of the given group.
		TViewMarginReportGroupPosition positionView = new TViewMarginReportGroupPosition(getDb(),
				params);
		positionView.createUI();
		positionView.setPrimaryFilter(createPositionFilter(itemId, params.getEntityType()));
		positionView.setSizeFull();
		return positionView;
	}

	@Override
	public void backgroundProcessCallback(BackgroundProcessData d) {
		// Called by the position view when its lookup ends. Dropping every cached label makes the
		// popup columns recount on the next refresh.
		positionCache.clear();
	}

	@Override
	public void save() {

	}

	@Override
	public String getAdminSubviewDescr() {
		return "";
	}

	@Override
	public String getExitConditionalQuestion() {
		return null;
	}

}
