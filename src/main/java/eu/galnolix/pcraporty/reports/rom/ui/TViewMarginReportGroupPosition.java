/*
 * Shows the position rows, wares or assortments, of one margin-report group and lets the user add
 * or remove them. The TMarginReportGroupPositionParams supplies the entity type, group, SQL,
 * captions and picker type. Adding opens the picker with this object as its lookup handler; on
 * accept, the picked ids are inserted in batches through handleBigIN within one transaction.
 * Deleting maps the selected composite keys to their position ids and runs the delete query for
 * this group. When this view's own lookup handler reports accept or cancel, the owning module's
 * cache is cleared through backgroundProcessCallback and that module is refreshed.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.reports.general.ui.TSelectionList;
import eu.galnolix.pcraporty.reports.rom.data.IRapMarObrGrupaPoz;
import eu.galnolix.pcraporty.reports.rom.data.TRapMarObrGrupa;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link IViewModule} for displaying and managing positions of margin reports
 * groups
 */
public class TViewMarginReportGroupPosition extends TSelectionList implements
		IViewLookupResultHandler {

	private static final long serialVersionUID = 1L;
	/**
	 * Group whose positions are shown; its id is bound into every insert and delete.
	 */
	private TRapMarObrGrupa grupa;
	/**
	 * Module from params that is notified and refreshed when this view's lookup ends.
	 */
	private IModule moduleToRefresh;
	/**
	 * Picker created from the configured view module type; the same instance is reused for each
	 * add.
	 */
	private TAbstractViewModule viewModule;
	private TMarginReportGroupPositionParams params;

	/**
	 * Reads all state from params first. The view then runs in multi-select view mode, with its
	 * main toolbar shown and the lookup toolbar hidden.
	 */
	public TViewMarginReportGroupPosition(TJPADatabase db, TMarginReportGroupPositionParams params) {
		super(db, params.getEntityType());
		this.params = params;
		grupa = params.getGroup();
		moduleToRefresh = params.getModuleToRefresh();
		initializeViewModule(params);
		setLookupHandler(createLookupHandler());
		loadAppropriateColumnSettings();
		setOperationMode(OperationMode.VIEW_MULTI);
		setToolbarVisible(true);
		setLookupToolbarVisible(false);
	}

	private void initializeViewModule(TMarginReportGroupPositionParams params) {
		try {
			// Creates the picker by reflection through the no-argument constructor of the
			// configured type.
			viewModule = params.getViewModuleType().newInstance();
		} catch (Exception e) {
		}
	}

	private IViewLookupResultHandler createLookupHandler() {
		// Accept and cancel are handled the same way, so ending this view either way updates the
		// owner.
		return new IViewLookupResultHandler() {

			@Override
			public void handleViewLookupCancel(IViewModule m) {
				handleCloseWindow();
			}

			@Override
			public void handleViewLookupAccept(IViewModule m) {
				handleCloseWindow();
			}
		};
	}

	private void handleCloseWindow() {
		// The callback's result id is this group's id. The owner's cache is cleared before its
		// refreshUI runs, so the popup counts are recomputed.
		moduleToRefresh.backgroundProcessCallback(new BackgroundProcessData() {

			@Override
			public Object getResultId() {
				return grupa.getRapMarObrGrupaId();
			}
		});
		moduleToRefresh.refreshUI();
	}

	@Override
	public String getWindowCaption() {
		// The title message receives the group name as its first argument.
		return TApplicationContextHelper.getMessage(params.getTitleMessageId(),
				new Object[] { grupa.getNazwa() });
	}

	@Override
	public int getViewId() {
		return 1021;
	}

	@Override
	protected void addItem() {
		// Registers this view as the picker's lookup handler, so accepting in the picker calls
		// handleViewLookupAccept.
		viewModule.setLookupHandler(this);
		viewModule.createUI();
		getApp().showInSubWindow(viewModule);
	}

	@Override
	protected void deleteItem() {
		// Does nothing when no row is selected. The question is single or multiple according to
		// the selection size, and it names the group.
		Collection<Object> selectedIds = getSelectedIds();
		if (!TObjectUtil.nullOrEmpty(selectedIds)) {
			getApp().showConfirmationDialog(
					TApplicationContextHelper.getMessage(
							TObjectUtil.oneElement(selectedIds) ? "delete.wares.from.group.single"
									: "delete.wares.from.group.multi", new Object[] { grupa.getNazwa() }),
					createDeleteItemHandler());
		}
	}

	private MessageBoxListener createDeleteItemHandler() {
		return new MessageBoxListener() {

			@Override
			public void buttonClicked(ButtonId buttonId) {
				if (ButtonId.YES == buttonId) {
					TTransactionInfo info = getApp().getDb().runInTransaction(
							new ITransactionCode() {

								@Override
								public void runCode(TJPASession se) throws Exception {
									// Binds the comma-joined position ids as ?1 and the group id
									// as ?2, the order the delete queries expect. The list is
									// refreshed only on success.
									se.executeNativeQuery(params.getQueryToDelete(),
											new Object[] { TObjectUtil.getElementsSeparatedByComa(getChoosenIds()),
													grupa.getRapMarObrGrupaId() });
								}
							}, "");
					if (info.isSuccess()) {
						refreshUI();
					} else {
						getApp().showError(info.getMessage());
					}
				}
			}
		};
	}

	/**
	 * Selected ids are composite primary keys. Each key is cast to IRapMarObrGrupaPoz and its
	 * pozId is collected; for example, keys whose pozId values are 7 and 9 give [7, 9].
	 */
	private Collection<Object> getChoosenIds() {
		List<Object> ids = new ArrayList<>();
		for (Object primaryKey : getSelectedIds()) {
			ids.add(((IRapMarObrGrupaPoz) primaryKey).getPozId());
		}
		return ids;
	}

	@Override
	public void loadDefaultColumnSettings() {
		// Two columns: the group name through grupa.nazwa, and the position name from the
		// configured property under the configured header.
		setColumnParams("grupa.nazwa").setHeader(
				TApplicationContextHelper.getMessage("group.name"));

		setColumnParams(params.getPositionNameProperty()).setHeader(
				TApplicationContextHelper.getMessage(params.getPositionNameMessageId()));
	}

	@Override
	public void handleViewLookupAccept(IViewModule m) {
		// Copies the picker's selection into a list, and an empty selection does nothing.
		// handleBigIN passes the ids in chunks and each chunk runs as one insert, all inside one
		// transaction. A failure in any chunk shows the error and skips the refresh.
		final List<Object> selectedIds = new ArrayList<>(viewModule.getSelectedIds());
		if (!TObjectUtil.nullOrEmpty(selectedIds)) {
			TTransactionInfo info = getDb().runInTransaction(new ITransactionCode() {
				@Override
				public void runCode(final TJPASession se) throws Exception {
					TObjectUtil.handleBigIN(selectedIds, new TObjectUtil.IBigINProcessor() {
						@Override
						public void handle(Collection<?> ids) {
							insertPositions(se, params.getQueryToInsert(), ids,
									grupa.getRapMarObrGrupaId());
						}
					});
				}
			}, "");
			if (info.isSuccess()) {
				refreshUI();
			} else {
				getApp().showError(info.getMessage());
			}
		}
	}

	private void insertPositions(TJPASession se, String query, Collection<?> ids, Object groupId) {
		// Binds the group id as ?1 and the comma-joined ids as ?2, the order the insert queries
		// expect.
		se.executeNativeQuery(query, new Object[] { groupId, TObjectUtil.getElementsSeparatedByComa(ids) });
	}

	/**
	 * Cancelling in the picker leaves the positions unchanged.
	 */
	@Override
	public void handleViewLookupCancel(IViewModule m) {
	}

	/**
	 * Objects that stores parameters for managing margin reports group positions
	 */
	public static class TMarginReportGroupPositionParams {

		/**
		 * Module to refresh after changes in this module
		 */
		private IModule moduleToRefresh;
		/**
		 * Queries to delete/insert position
		 */
		private String queryToInsert;
		/**
		 * Delete query: ?1 receives the comma-joined position ids and ?2 receives the group id.
		 */
		private String queryToDelete;
		/**
		 * Title of view
		 */
		private String titleMessageId;
		/**
		 * Type of {@link IRapMarObrGrupaPoz}
		 */
		private Class<? extends TEntity> entityType;
		/**
		 * Type of view module for choosing items for positions
		 */
		private Class<? extends TAbstractViewModule> viewModuleType;
		/**
		 * Related group
		 */
		private TRapMarObrGrupa group;
		/**
		 * Property of position of report group that display position name
		 */
		private String positionNameProperty;
		/**
		 * Message id for description of position
		 */
		private String positionNameMessageId;

		public String getPositionNameProperty() {
			return positionNameProperty;
		}

		/**
		 * Each setter returns this, so a full parameter set can be built in one chained
		 * expression.
		 */
		public TMarginReportGroupPositionParams setPositionNameProperty(String positionNameProperty) {
			this.positionNameProperty = positionNameProperty;
			return this;
		}

		public String getPositionNameMessageId() {
			return positionNameMessageId;
		}

		public TMarginReportGroupPositionParams setPositionNameMessageId(String positionNameMessageId) {
			this.positionNameMessageId = positionNameMessageId;
			return this;
		}

		public TRapMarObrGrupa getGroup() {
			return group;
		}

		public TMarginReportGroupPositionParams setGroup(TRapMarObrGrupa group) {
			this.group = group;
			return this;
		}

		public IModule getModuleToRefresh() {
			return moduleToRefresh;
		}

		public TMarginReportGroupPositionParams setModuleToRefresh(IModule moduleToRefresh) {
			this.moduleToRefresh = moduleToRefresh;
			return this;
		}

		public String getQueryToInsert() {
			return queryToInsert;
		}

		public TMarginReportGroupPositionParams setQueryToInsert(String queryToInsert) {
			this.queryToInsert = queryToInsert;
			return this;
		}

		public String getQueryToDelete() {
			return queryToDelete;
		}

		public TMarginReportGroupPositionParams setQueryToDelete(String queryToDelete) {
			this.queryToDelete = queryToDelete;
			return this;
		}

		public String getTitleMessageId() {
			return titleMessageId;
		}

		public TMarginReportGroupPositionParams setTitleMessageId(String titleMessageId) {
			this.titleMessageId = titleMessageId;
			return this;
		}

		public Class<? extends TEntity> getEntityType() {
			return entityType;
		}

		public TMarginReportGroupPositionParams setEntityType(Class<? extends TEntity> entityType) {
			this.entityType = entityType;
			return this;
		}

		public Class<? extends TAbstractViewModule> getViewModuleType() {
			return viewModuleType;
		}

		public TMarginReportGroupPositionParams setViewModuleType(
				Class<? extends TAbstractViewModule> viewModuleType) {
			this.viewModuleType = viewModuleType;
			return this;
		}
	}
}
