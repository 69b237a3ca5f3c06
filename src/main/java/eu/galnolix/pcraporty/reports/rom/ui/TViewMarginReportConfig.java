/*
 * An admin subview that embeds a TViewEmailNotification, fills its table from every
 * TRapPowiadomienie row returned by the database and writes the table back as a full replacement.
 * It passes itself as the module's listener, so each add, edit or removal sets valueChanged, and
 * isModified reports that flag until a successful save clears it. initComponents builds the module
 * and loads the rows. locateComponents then lays out the toolbar and the module's table and
 * appends the module's own buttons to this toolbar.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcraporty.admin.ui.IAdminSubview;
import eu.galnolix.pcraporty.reports.general.data.TRapPowiadomienie;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.rom.data.TEmailNotification;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class TViewMarginReportConfig extends TAbstractLookup implements IAdminSubview, Property.ValueChangeListener {

	private static final long serialVersionUID = 1L;
	private TViewEmailNotification emailNotificationModule;
	/**
	 * Set by valueChange and cleared only after a successful transaction in handleAccept; loading
	 * rows does not set it, because addItemToTable never notifies the listener.
	 */
	private boolean valueChanged;

	public TViewMarginReportConfig() {
	}

	public AbstractOrderedLayout createMainContent() { // powinno zwracac tabele z wiadomosciami email
		return emailNotificationModule.createMainContent();
	}

	public boolean isValueChanged() {
		return valueChanged;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		emailNotificationModule = new TViewEmailNotification(this);
		// createUI must run here, because createMainContent and the toolbar merge in
		// locateComponents both use the module's table and toolbar.
		emailNotificationModule.createUI();
		lookupToolbar.setMargin(false);
		// From the inherited toolbar only the accept button, relabelled as save, is kept; the
		// module's add, edit and delete buttons are appended in locateComponents.
		lookupToolbar.removeComponent(cancelButton);
		acceptButton.setCaption(TApplicationContextHelper.getMessage("save.button.caption"));
		acceptButton.setIcon(new ThemeResource("img/save.png"));
		loadConfig();// zaczytanie wiadomosci email z bazy danych
	}

	@Override
	protected void locateComponents() {
		addComponents(createToolbarWrapper());
		AbstractOrderedLayout mainContent = createMainContent();
		mainContent.setSizeFull();
		addComponent(mainContent);
		setExpandRatio(mainContent, 1f);
		setSizeFull();
		// dolozenie  guzika dodajacego adres email i guzika usuwajacego
		lookupToolbar.addComponent(emailNotificationModule.getLookupToolbar());
		lookupToolbar.setSpacing(false);
		lookupToolbar.setMargin(false);
	}

	@Override
	public String getWindowCaption() {
		return TApplicationContextHelper.getMessage("config.margin.report");
	}

	public void loadConfig() {
		// Both filter arguments are null; each returned row becomes one table row.
		List<TRapPowiadomienie> notifications = getDb().getEntityList(TRapPowiadomienie.class, null, null);
		if (!TObjectUtil.nullOrEmpty(notifications)) {
			for (TRapPowiadomienie notification : notifications) {
				emailNotificationModule.addItemToTable(createEmailNotification(notification));
			}
		}
	}

	private TEmailNotification createEmailNotification(TRapPowiadomienie notification) {
		// The stored sklepy value is deserialized into the id collection that createNotification
		// serialized on save.
		Collection<Object> ids = (Collection<Object>) TReportDeserializer.deserialize(notification.getSklepy());
		// getCalaSiec goes through String.valueOf and Short.valueOf, so 1 gives true and 0 gives
		// false; a value that does not parse as a short throws NumberFormatException.
		return new TEmailNotification().setEmail(notification.getEmail())
				.setForAll(Short.valueOf(String.valueOf(notification.getCalaSiec())) == 1).setIds(ids)
				.setPositionNames(TSimpleUtil.getPositionNames(ids, emailNotificationModule.getViewModule()));
	}

	public void handleAccept(Button.ClickEvent event) {
		TJPASession.TTransactionInfo transactionInfo = getDb().runInTransaction(new TJPASession.ITransactionCode() {
			public void runCode(TJPASession se) throws Exception {
				// Delete-all followed by insert-all runs inside one runInTransaction call; with an
				// empty table the delete still runs and nothing is inserted.
				se.executeNativeQuery(TRapPowiadomienie.NSQL_DELETE_ALL);// usuwanie wszystkich wierszy w tabeli
				List<TEmailNotification> emailNotifications = emailNotificationModule.getNotificationsFromTable();
				if (!TObjectUtil.nullOrEmpty(emailNotifications)) {
					for (TEmailNotification emailNotification : emailNotifications) {
						se.insertEntity(createNotification(emailNotification));
					}
				}
			}
		}, "");
		// On failure the transaction message is shown and valueChanged stays true, so isModified
		// keeps reporting changes.
		if (transactionInfo.isSuccess()) {
			getApp().showInfoNotification(TApplicationContextHelper.getMessage("configuration.saved"));
			valueChanged = false;
		}
		else {
			getApp().showError(transactionInfo.getMessage());
		}
	}

	private TRapPowiadomienie createNotification(TEmailNotification emailNotification) {
		TRapPowiadomienie rapPowiadomienie = new TRapPowiadomienie();
		// The mirror of createEmailNotification: the flag is stored as 1 or 0 and the ids are
		// serialized into sklepy.
		rapPowiadomienie.setCalaSiec(emailNotification.isForAll() ? (short) 1 : (short) 0);
		rapPowiadomienie.setEmail(emailNotification.getEmail());
		rapPowiadomienie.setSklepy(TObjectUtil.serialize((Serializable) emailNotification.getIds()));
		return rapPowiadomienie;
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public String getCaption() {
		return null; // jest w zakladce
	}

	public void valueChange(Property.ValueChangeEvent event) {
		valueChanged = true;
	}

	@Override
	public boolean isModified() {
		return valueChanged;
	}

	@Override
	public void save() {
		// Passes a null event; handleAccept never reads it.
		handleAccept(null);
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
