/*
 * Base form for saving report parameters of type P as a TRaportKonfig shortcut, optionally with a
 * TRapSchedule attached. Subclasses create, collect and load the parameters and name the report
 * type. The work mode decides what accept does. Generatation only closes the form. Config and
 * Schedule validate the description and save the config in one transaction, and Schedule also
 * stores the schedule and registers or reschedules its job. descriptionField and accessTypeCombo
 * come from initComponents, and scheduleForm from createScheduleLayout, which
 * loadFromRaportScheduleEntity needs first.
 */
package eu.galnolix.pcraporty.reports.general.ui;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.rapscheduler.TRapScheduleForm;
import eu.galnolix.pcraporty.reports.general.data.TRaportKonfig;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcraporty.reports.general.data.TTypRaportu;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * Klasa formularza skrótu raportowego
 * 
 * @param <P>
 *            -- poszczególna implementacja parametrów raportu
 */
public abstract class TShortcutForm<P extends Serializable> extends
		TAbstractLookup {

	private static final long serialVersionUID = 1L;

	/**
	 * Config shows the access type field; Schedule also saves a schedule and uses wider labels.
	 */
	public enum ShortcutFormMode {
		Generatation, Config, Schedule
	}

	protected static final String ACCESS_TYPE_CAPT = "Typ dostępu:";
	protected static final String DESCRIPTION_CAPT = "Nazwa:";
	protected static final String SAVE_CONFIG_CAPT = "Zapisz";
	protected static final String FILTER_PANEL_CAPT = "Filtry";
	protected ComboBox accessTypeCombo;
	protected TextField descriptionField;
	protected TRaportKonfig raportKonfig;
	/**
	 * Home page module read from the session attribute "homePage" at construction; it is null when
	 * no application exists then, and refresh calls skip it.
	 */
	private IModule desktop;
	protected TRapSchedule raportSchedule;
	protected TRapScheduleForm scheduleForm;
	private ShortcutFormMode workMode = ShortcutFormMode.Generatation;
	protected TJPADatabase database;

	@Override
	public TJPADatabase getDb() {
		return database;
	}

	public TShortcutForm(TJPADatabase db, ShortcutFormMode mode) {
		super();
		database = db;
		workMode = mode;
		if (getApp() != null) {
			desktop = (IModule) (getApp().getSession()
					.getAttribute("homePage"));
		}
	}

	/**
	 * Metoda odświeżająca biurko
	 */
	protected void refreshDesktop() {
		if (desktop != null) {
			desktop.refreshUI();
		}
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		acceptButton.setCaption(SAVE_CONFIG_CAPT);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		descriptionField = new TextField(DESCRIPTION_CAPT);
		descriptionField.setWidth("100%");
		accessTypeCombo = new ComboBox(ACCESS_TYPE_CAPT);
		TSimpleUtil.fillComboFrom(TRaportKonfig.TypDostepu.values(), accessTypeCombo);
		// Stores the enum's value rather than the enum itself, matching the Short cast used when
		// saving.
		accessTypeCombo.setValue(TRaportKonfig.TypDostepu.PRYWATNY.getValue());
	}

	/**
	 * Metoda tworząca layout z polami dla opisu konfiguracji
	 * 
	 * @return Layout z opisem skrótu
	 */
	protected AbstractOrderedLayout createShortcutDescriptionLayout() {
		VerticalLayout vL = new VerticalLayout();
		vL.setSpacing(true);
		vL.setWidth("100%");
		vL.setStyleName("pcm-small-margin");
		vL.setMargin(true);
		TSimpleUtil.addFormattedComponents(vL, 0, getShortcutDescrLabelWitdh(), true, true,
				new Component[] { descriptionField, accessTypeCombo });
		// The combo's parent is hidden outside Config mode, so the access type is only editable
		// there.
		accessTypeCombo.getParent().setVisible(
				getWorkMode().equals(ShortcutFormMode.Config));
		return vL;
	}

	/**
	 * Metoda tworząca/edytująca panel harmonogramu
	 * @return Layout z formularzem dla harmonogramu
	 */
	protected AbstractOrderedLayout createScheduleLayout() {
		scheduleForm = new TRapScheduleForm();
		scheduleForm.setMargin(true);
		scheduleForm.setStyleName("pcm-small-margin");
		scheduleForm.createUI();
		return scheduleForm;
	}

	/**
	 * Wpisanie parametrów do raportu
	 * 
	 * @param reportConfig
	 *            -- konfiguracja raportu w wypadku edycji, null gdy nowy obiekt
	 */
	@SuppressWarnings("unchecked")
	public void loadFromRaportKonfigEntity(TRaportKonfig reportConfig) {
		// Starts from default parameters. With a config, it also fills the description and access
		// type and deserializes the stored parameters. If loading them throws, fresh defaults are
		// loaded instead, so stored parameters that no longer fit the form still open.
		P params = createDefaultParams();
		if (reportConfig != null) {
			this.raportKonfig = reportConfig;
			if (descriptionField != null) {
				descriptionField.setValue(reportConfig.getOpis());
			}
			if (accessTypeCombo != null) {
				accessTypeCombo.setValue(reportConfig.getTypDostepu());
			}
			params = (P) TReportDeserializer.deserialize(reportConfig
					.getRaportParam());

		}
		try {
			loadFromRaportParams(params);
		} catch (Exception e) {
			params = createDefaultParams();
			loadFromRaportParams(params);
		}
	}

	/**
	 * Metoda wczytująca obiekt klasy TRaportSchedule do formularza
	 * @param rapSchedule -- obiekt zawierający harmonogram oraz data
	 */
	public void loadFromRaportScheduleEntity(TRapSchedule rapSchedule) {
		// A null schedule becomes a new blank TRapSchedule, whose config is passed on and may
		// itself be null, giving a fresh load.
		if (rapSchedule == null) {
			raportSchedule = new TRapSchedule();

		} else {
			this.raportSchedule = rapSchedule;
		}

		loadFromRaportKonfigEntity(raportSchedule.getRapKonfig());
		scheduleForm.setSchedule(raportSchedule);
	}

	public abstract void loadFromRaportParams(P params);

	/**
	 * Metoda zbierająca parametry z formularza w jeden obiekt
	 * @return obiekt typu P zawierający informacje
	 *         znajdujące się w danych polach formularza
	 */
	public abstract P collectRaportParams();

	/**
	 * Metoda tworząca domyślne ustawienia parametrów
	 * @return domyślne ustawienia parametrów
	 */
	public abstract P createDefaultParams();

	/**
	 * Metoda zapisująca konfigurację raportu do bazy danych
	 * @param se sesja bazy danych
	 * @return konfiguracja raportu
	 */
	protected TRaportKonfig saveAsRaportKonfig(TJPASession se) {
		// An existing config is updated in place from the form. Otherwise a new one is built and
		// inserted, and the field keeps it, so a second save updates rather than inserts again.
		if (raportKonfig != null) {
			raportKonfig.setOpis((String) descriptionField.getValue());
			raportKonfig.setRaportParam(TObjectUtil
					.serialize(collectRaportParams()));
			raportKonfig.setTypDostepu((Short) accessTypeCombo.getValue());
			se.updateEntity(raportKonfig);
		} else {
			raportKonfig = createRaportKonfig();
			se.insertEntity(raportKonfig);
		}
		return raportKonfig;
	}

	protected TRaportKonfig createRaportKonfig() {
		// The creation date is now, the owner is looked up by the current user's id, and the
		// parameters are serialized from collectRaportParams.
		TRaportKonfig rk = new TRaportKonfig();
		TUzytkownik uz;
		uz = getDb().getEntity(TUzytkownik.class,
				getApp().getUserInfo().getUserId());
		rk.setDataUtw(new Date());
		rk.setOpis((String) descriptionField.getValue());
		rk.setRaportParam(TObjectUtil.serialize(collectRaportParams()));
		rk.setTypDostepu((Short) accessTypeCombo.getValue());
		rk.setTypRaportuAsEnum(getTypRaportu());
		rk.setUzytkownik(uz);
		return rk;
	}

	/**
	 * Metoda zwracająca typ raportu
	 * @return typ raportu
	 */
	public abstract TTypRaportu getTypRaportu();

	@Override
	public void handleAccept(Button.ClickEvent event) {
		if (!validateParams()) {
			return;
		}
		if (!getWorkMode().equals(ShortcutFormMode.Generatation)) {
			TJPASession se = getDb().createJPASession();
			se.startTransaction();
			try {
				saveAsRaportKonfig(se);
				if (getWorkMode().equals(ShortcutFormMode.Schedule)) {
					// The config saved above is linked first so the schedule refers to it. A
					// schedule without an id is new and gets a job scheduled; one with an id has
					// its job rescheduled under the current connection name.
					raportSchedule.setRapKonfig(raportKonfig);
					if (raportSchedule.getRapScheduleId() == null) {
						se.insertEntity(raportSchedule);
						TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals
								.getScheduler();
						js.scheduleReportingJob(raportSchedule, getApp()
								.getDb().getConnectionName());
					} else {
						se.updateEntity(raportSchedule);
						TPCRaportyJobScheduler js = (TPCRaportyJobScheduler) TServletGlobals
								.getScheduler();
						js.rescheduleReportingJob(raportSchedule, getApp()
								.getDb().getConnectionName());
					}
				}
				se.commit();
			} catch (Exception e) {
				// Any failure rolls back the whole transaction, config included, and is rethrown
				// before the window closes; the session is closed in every case.
				se.rollback();
				throw e;
			} finally {
				se.close();
			}
		}

		closeWindow();
		if (getDesktop() != null) {
			getDesktop().refreshUI();
		}
		super.handleAccept(event);
	}

	/**
	 * Metoda walidująca parametry podane przez użytkownika.
	 * W wypadku braku opisu konfiguracji przy tworzeniu nowej konfiguracji
	 * zwracana jest wartość false oraz wyświetlane odpowiednie powiadomienie.
	 * 
	 * @return wynik walidacji parametrów
	 */
	protected boolean validateParams() {
		if (!getWorkMode().equals(ShortcutFormMode.Generatation)
				&& !isDescriptionValid()) {
			getApp().showInfo("Proszę uzupełnić opis!");
			return false;
		}
		// In Schedule mode a failed commit of the schedule form blocks the save.
		if (getWorkMode().equals(ShortcutFormMode.Schedule)
				&& !scheduleForm.commit()) {
			return false;
		}
		return true;
	}

	protected boolean isDescriptionValid() {
		return !TObjectUtil.nullOrEmpty(descriptionField.getValue());
	}

	protected int getShortcutDescrLabelWitdh() {
		// Labels are 80 wide for Config and Generatation and 120 for Schedule, the only other
		// mode.
		switch (getWorkMode()) {
		case Config:
		case Generatation:
			return 80;
		default:
			return 120;
		}
	}

	/**
	 * Metoda zwracająca pulpit modułowy
	 * @return pulpit modułowy
	 */
	protected IModule getDesktop() {
		return desktop;
	}

	public ShortcutFormMode getWorkMode() {
		return workMode;
	}

	public void setWorkMode(ShortcutFormMode mode) {
		workMode = mode;
	}

	public String getCaption() {
		// Always an empty caption.
		return "";
	}

}
