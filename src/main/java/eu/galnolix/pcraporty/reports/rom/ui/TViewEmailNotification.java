/*
 * Edits an in-memory list of e-mail notifications held in a multi-select Table, whose item ids are
 * the TEmailNotification objects themselves. The visible columns are the e-mail, the for-all flag
 * and the count from getChoosenSize. Add and edit both open a TViewEmailNotificationLookup
 * sub-window that reuses this class's own e-mail field, check box and lookup link, so the window
 * shows whatever those components hold when it opens. Accepting there validates the e-mail, writes
 * the component values into a notification, updates the table, calls the injected listener and
 * resets the components. initComponents must run before createMainContent, which needs the table
 * that initComponents builds.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.pcraporty.reports.rom.data.TEmailNotification;
import eu.galnolix.pcraporty.reports.rom.data.TRomSklepySelectionList;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewEmailNotification extends TAbstractLookup {

	private static final long serialVersionUID = 1L;
	/**
	 * Width passed to createLabel for each label in the sub-window's rows.
	 */
	private static final short LABEL_LENGTH = 60;
	// komponenty wykorzystywane w oknie wyszukiwania
	private TextField emailField;
	private TShowLookupLink lookupLink;
	private CheckBox forAllCheck;
	private TAbstractViewModule viewModule;
	private Table notificationTable;
	/**
	 * Gets valueChange(null) after every add, every edit and every single-row removal, so the
	 * owner can track unsaved changes; it never receives an event object.
	 */
	private Property.ValueChangeListener listener;
	private Button editButton;
	/**
	 * These message texts are the table's property ids, so they become the default column headers
	 * and are also the keys used to write row values.
	 */
	private static final String P_EMAIL = TApplicationContextHelper.getMessage("email.table.property");
	private static final String P_ALL_MARKETS = TApplicationContextHelper.getMessage("all.markets");
	private static final String P_MARKETS = TApplicationContextHelper.getMessage("markets.table.property");

	public TViewEmailNotification(Property.ValueChangeListener valueChangeListener) {
		listener = valueChangeListener;
	}

	/**
	 * Only places the table; initComponents must have run first, otherwise notificationTable is
	 * still null.
	 */
	public AbstractOrderedLayout createMainContent() {
		VerticalLayout vl = new VerticalLayout();
		vl.addComponent(notificationTable);
		vl.setExpandRatio(notificationTable, 1f);
		vl.setSizeFull();
		notificationTable.setSizeFull();

		return vl;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		// The selection list is built and filled before the link that wraps it is created and
		// refreshed, so the link starts from the module's current state.
		viewModule = new TRomSklepySelectionList(getDb());
		viewModule.createUI();
		viewModule.refreshUI();
		lookupLink = new TShowLookupLink(viewModule);
		lookupLink.refresh();
		emailField = (TextField) TSimpleUtil.createComponent(TextField.class, 250);
		forAllCheck = new CheckBox(null);
		initTable();
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		// Accept is repurposed as add and cancel as delete, matching the overridden handleAccept
		// and handleCancel below.
		acceptButton.setCaption(TApplicationContextHelper.getMessage("add.button.caption"));
		acceptButton.setIcon(new ThemeResource("img/add.png"));

		cancelButton.setCaption(TApplicationContextHelper.getMessage("delete.button.caption"));

		editButton = new Button();
		editButton.setCaption(TApplicationContextHelper.getMessage("edit.button.caption"));
		editButton.setIcon(new ThemeResource("img/edit.png"));
	}

	protected void createLookupToolbar() {
		// Orders the toolbar as add, edit, delete; TViewMarginReportConfig appends the toolbar
		// returned by getLookupToolbar into its own.
		lookupToolbar = TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, acceptButton, editButton, cancelButton);
		lookupToolbar.setSpacing(false);
	}

	/**
	 * Copies a stored notification into the shared components and refreshes the link so its text
	 * matches the new selection; the edit sub-window calls this from its constructor.
	 */
	public void loadData(TEmailNotification data) {
		emailField.setValue(data.getEmail());
		forAllCheck.setValue(data.isForAll());
		viewModule.setSelectedIds(data.getIds());
		lookupLink.refresh();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		editButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				handleEdit();
			}
		});
	}

	public void handleAccept(Button.ClickEvent event) {
		// The no-argument lookup has no itemToEdit, so its accept adds a new row from the
		// components' current values; after any earlier add or edit these are the reset defaults.
		emailField.focus();
		// wyswietlenie okna dodajacego nowy adres email
		getApp().showInSubWindow(new TViewEmailNotificationLookup().setAcceptButtonFocus(false), false, true);
	}

	public void handleCancel(Button.ClickEvent event) {
		// The table is multi-select, so its value is a collection of notification ids; nothing
		// happens when none are selected.
		if (!TObjectUtil.nullOrEmpty(notificationTable.getValue())) {
			// One selected row picks the singular confirmation text and more rows pick the plural
			// one; rows are removed only when the user answers YES.
			getApp().showConfirmationDialog(
					TApplicationContextHelper.getMessage(TObjectUtil.oneElement((Collection<Object>) notificationTable
							.getValue()) ? "delete.notification.single.confirm" : "delete.notification.multiple.confirm"),
					new MessageBoxListener() {
						public void buttonClicked(ButtonId buttonId) {
							if (ButtonId.YES == buttonId) {
								removeItemsFromTable((Collection<Object>) notificationTable.getValue());
							}
						}
					});
		}
	}

	private void handleEdit() {
		emailField.focus();
		// Exactly one selection is required: selecting two rows, for example, shows the
		// select.one.notification error instead of opening the editor.
		Collection<Object> choosenItems = (Collection<Object>) notificationTable.getValue();
		// sprawdzenie czy jest tylko jeden element wybrany
		if (!TObjectUtil.nullOrEmpty(choosenItems) && TObjectUtil.oneElement(choosenItems)) {
			// The item id is the notification itself, so the editor receives and later changes the
			// very object stored as this row's id.
			TEmailNotification notification = (TEmailNotification) choosenItems.iterator().next();
			getApp().showInSubWindow(new TViewEmailNotificationLookup(notification).setAcceptButtonFocus(false));
		}
		else {
			// jesli nie to wyswietlamy blad
			getApp().showError(TApplicationContextHelper.getMessage("select.one.notification"));
		}
	}

	private void handleAddNotification() {
		String email = (String) emailField.getValue();
		// sprawdzenie czy email ma prawidlowa wartosc
		if (TObjectUtil.validateEmail(email)) {
			// dane z ekranu nie musza byc modyfikowane
			addItemToTable(readDataFromComponents(new TEmailNotification(), email));
			// The listener then marks the owner modified, and the components return to defaults
			// for the next add; the new notification object is the row's id.
			listener.valueChange(null);
			resetComponentsData();
		}
		else {
			getApp().showError(TApplicationContextHelper.getMessage("error.wrong.email"));
		}
	}

	/**
	 * Fills the given notification from the components and returns it; getSelectedOrAllIds is
	 * called twice, once to compute the position names and once for the stored ids.
	 */
	private TEmailNotification readDataFromComponents(TEmailNotification notification, String email) {
		// odczytywanie danych z komponentow
		return notification.setEmail(email).setForAll((Boolean) forAllCheck.getValue())
				.setPositionNames(TSimpleUtil.getPositionNames(viewModule.getSelectedOrAllIds(), viewModule))
				.setIds(viewModule.getSelectedOrAllIds());
	}

	private void handleEditNotification(TEmailNotification notification) {
		String email = (String) emailField.getValue();
		// sprawdzenie czy email ma prawidlowa wartosc
		if (TObjectUtil.validateEmail(email)) {
			// dane w wierszu sa modyfikowane
			Item item = (Item) notificationTable.getItem(notification);
			// The return value is ignored; the lines below read notification itself, which this
			// call updates before its values are copied into the row.
			readDataFromComponents(notification, email);
			// zapisywanie danych do wiersza
			item.getItemProperty(P_EMAIL).setValue(email);
			item.getItemProperty(P_ALL_MARKETS).setValue(notification.isForAll());
			item.getItemProperty(P_MARKETS).setValue(notification.getChoosenSize());
			listener.valueChange(null);
			resetComponentsData();
		}
		else {
			getApp().showError(TApplicationContextHelper.getMessage("error.wrong.email"));
		}
	}

	/**
	 * Defaults after each successful add or edit: an empty e-mail, the check box on, every item in
	 * the selection list selected, and the link refreshed to match.
	 */
	private void resetComponentsData() {
		emailField.setValue("");
		forAllCheck.setValue(true);
		viewModule.selectAllItems();
		lookupLink.refresh();
	}

	@Override
	public String getCaption() {
		return TApplicationContextHelper.getMessage("config.margin.report");
	}

	private void initTable() {
		notificationTable = new Table();
		// Multi-select makes getValue return a collection, which handleCancel and handleEdit cast
		// to Collection.
		notificationTable.setMultiSelect(true);
		notificationTable.setSelectable(true);
		notificationTable.addContainerProperty(P_EMAIL, String.class, "");
		notificationTable.addContainerProperty(P_ALL_MARKETS, Boolean.class, false);
		notificationTable.addContainerProperty(P_MARKETS, Integer.class, 0);
		// With the table editable, the factory below supplies a check box only for the
		// P_ALL_MARKETS column; returning null for the other columns leaves them drawn as plain
		// values.
		notificationTable.setEditable(true);
		notificationTable.setTableFieldFactory(new TableFieldFactory() {
			private static final long serialVersionUID = 1L;

			public Field<?> createField(Container container, Object itemId, Object propertyId, Component uiContext) {
				if (propertyId != null && propertyId.equals(P_ALL_MARKETS)) {
					return (Field<?>) TSimpleUtil.createCheckBox(null, (Boolean) container.getItem(itemId).getItemProperty(propertyId)
							.getValue(), false);
				}
				return null;
			}
		});
	}

	@Override
	protected Component createToolbarWrapper() {
		return lookupToolbar;
	}

	void addItemToTable(TEmailNotification item) {
		// Values follow the column order set in initTable, and the notification is the item id
		// that getNotificationsFromTable later returns. This method does not call the listener, so
		// loading stored rows through it marks nothing as modified.
		notificationTable.addItem(new Object[] { item.getEmail(), item.isForAll(), item.getChoosenSize() }, item);
	}

	@SuppressWarnings("unchecked")
	private void removeItemsFromTable(Object itemId) {
		if (itemId instanceof Collection) {
			for (Object id : (Collection<Object>) itemId) {
				removeSingleItemFromTable(id);
			}
		}
	}

	private void removeSingleItemFromTable(Object itemId) {
		// Ids that are no longer in the table are skipped, and the listener fires once per removed
		// row: deleting three rows, for example, fires it three times.
		if (notificationTable.containsId(itemId)) {
			notificationTable.removeItem(itemId);
			listener.valueChange(null);
		}
	}

	public List<TEmailNotification> getNotificationsFromTable() {
		// Returns a new list of the row notifications, or null rather than an empty list when the
		// table has no rows.
		if (!TObjectUtil.nullOrEmpty(notificationTable.getItemIds())) {
			return new ArrayList<TEmailNotification>((Collection<TEmailNotification>) notificationTable.getItemIds());
		}
		return null;
	}

	public TAbstractViewModule getViewModule() {
		return viewModule;
	}

	public void setViewModule(TAbstractViewModule viewModule) {
		this.viewModule = viewModule;
	}

	// okno z danymi adresu email w ktorym uzytkownik wprowadza adres przeznaczony do wysylki i listy sklepow dla ktorych ma tryb wysylki
	private class TViewEmailNotificationLookup extends TAbstractLookup {

		private static final long serialVersionUID = 1L;
		/**
		 * Null for the add window and set to the row's notification for the edit window;
		 * handleAccept chooses its path by this field.
		 */
		private TEmailNotification itemToEdit;

		public TViewEmailNotificationLookup() {
		};

		public TViewEmailNotificationLookup(TEmailNotification itemToEdit) {
			this.itemToEdit = itemToEdit;
			// Fills the shared outer components from the row before the window shows them.
			loadData(itemToEdit);
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			// The rows hold the outer class's components themselves, so values entered here are
			// what handleAddNotification and handleEditNotification read.
			VerticalLayout vl = new VerticalLayout(createBar("email.table.property", emailField), createBar("all.markets",
					forAllCheck), createBar("markets.table.property", lookupLink));
			vl.setMargin(true);
			vl.setSpacing(true);
			return new VerticalLayout(TSimpleUtil.createFullSizePanel(vl));
		}

		private HorizontalLayout createBar(String messageId, Component component) {
			return TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
					TSimpleUtil.createLabel(TApplicationContextHelper.getMessage(messageId), LABEL_LENGTH), component);
		}

		@Override
		public void handleAccept(Button.ClickEvent event) {
			if (itemToEdit == null) {
				handleAddNotification();
			}
			else {
				handleEditNotification(itemToEdit);
			}
			// The window is removed after the add or edit handler returns, whichever branch ran.
			getApp().removeWindow(getWindow());
		}

		@Override
		public String getCaption() {
			return TApplicationContextHelper.getMessage("adding.notification.window");
		}

	}

}
