/*
 * Provides the abstract Vaadin UI that logs a user in and then hosts the application's pages,
 * windows and message dialogs. init chooses one of three starts: a signed link (db, uid, dt, sig)
 * checked by isTokenSigned and loginWithToken, an existing session from another tab, or the login
 * form whose button calls login. Both login paths open a connection through openDatabase and end
 * in completeLogin. completeLogin runs the licence check, reads privileges, stores user,
 * connection and version in the VaadinSession, and shows the main page. Subclasses supply the main
 * page, the licence check and the entity modules, while the db, userInfo, appVersion and
 * privileges fields hold per-UI state filled in by these paths.
 */
package eu.galnolix.ui;

import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TUprawnienie;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.servlet.TServletGlobals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the application's Vaadin UIs: login (user, password, connection) checked against the
 * ERP's Uzytkownik table and the licence check (IParametersCheck) before anything else opens; the
 * current database, user and privileges; modules in the page and in windows; dialogs.
 */
public abstract class TApplication extends UI {

    private static final long serialVersionUID = 1L;
    /**
     * Written to only by putOnLogIfLoggingMode, so nothing is logged unless the servlet is in
     * logging mode.
     */
    private static final Logger LOG = Logger.getLogger(TApplication.class.getName());

    /** Session attributes: the logged user and the connection name (shared by the tabs). */
    public static final String SESSION_USER_INFO = "pcm.userInfo";
    public static final String SESSION_CONNECTION = "pcm.connection";
    /**
     * Holds the per-session TModuleCache, created lazily by getViewCache.
     */
    public static final String SESSION_VIEW_CACHE = "pcm.viewCache";
    /**
     * Stored by completeLogin and read back by the another-tab branch of init, which does not run
     * the licence check again.
     */
    public static final String SESSION_APP_VERSION = "pcm.appVersion";
    /** The main page shown after login (forms refresh it after saving, e.g. a new shortcut). */
    public static final String SESSION_HOME_PAGE = "homePage";

    /**
     * URL parameters of a login with a token: connection, user id, date (yyyyMMddHHmmss) and the
     * signature: hex HMAC-SHA256 of "db|uid|dt" with the pcminst parameter tokenSecret (no secret = no
     * token login).
     */
    public static final String URL_PARAM_DB = "db";
    public static final String URL_PARAM_USER = "uid";
    public static final String URL_PARAM_DATE = "dt";
    /**
     * Compared case-insensitively: isTokenSigned lower-cases it before comparing it with its own
     * lower-case hex, so the 64 hex digits may be sent in either case.
     */
    public static final String URL_PARAM_SIGNATURE = "sig";
    public static final String PCMINST_TOKEN_SECRET = "tokenSecret";
    /** A token link is valid this long after its date. */
    private static final long TOKEN_VALIDITY_MS = 24L * 60 * 60 * 1000;

    /**
     * ?1 is bound to the trimmed user name; only active users (Aktywny = 1) match, and login reads
     * column 0 as the id and column 1 as the stored password.
     */
    private static final String SQL_USER =
            "select UzId, Haslo from Uzytkownik where Identyfikator = ?1 and Aktywny = 1";
    /**
     * Used by loginWithToken; it returns the identifier so the session still gets the user's name
     * although the link carries only the id.
     */
    private static final String SQL_USER_BY_ID =
            "select UzId, Identyfikator from Uzytkownik where UzId = ?1 and Aktywny = 1";
    /**
     * Rodzaj may come back as a bare value or a one-element row, and readPrivileges handles both.
     */
    private static final String SQL_PRIVILEGES = "select Rodzaj from Uprawnienie where UzId = ?1";

    /**
     * Set only by openDatabase; login, loginWithToken and readPrivileges all query through it, so
     * the connection must be opened before any of them runs.
     */
    private TJPADatabase db;
    private TUserInfo userInfo;
    private TAppVersionEnum appVersion;
    /**
     * Starts empty, so isAdmin is false before login; it is replaced as a whole on each login or
     * tab start.
     */
    private List<Short> privileges = new ArrayList<Short>();

    /**
     * Returns null when no UI is current or the current UI is not one of these applications.
     */
    public static TApplication getApp() {
        UI ui = UI.getCurrent();
        return ui instanceof TApplication ? (TApplication) ui : null;
    }

    // ------------------------------------------------------------ to be given by the application

    public abstract INavigatorModule createMainPage();

    /**
     * Called by completeLogin on every login; returning null aborts the login with an error.
     */
    public abstract IParametersCheck createParamCheck();

    public abstract IItemModule createItemForEntity(Class<? extends TEntity> eType, Object id);

    public abstract IViewModule createViewForEntity(Class<? extends TEntity> eType);

    /**
     * Empty by default, which makes the login panel caption plain "Logowanie".
     */
    public String getName() {
        return "";
    }

    // ------------------------------------------------------------ start and login

    @Override
    protected void init(VaadinRequest request) {
        // Any exception below, including a bad token or a failed licence check, falls through to
        // the catch, which shows the login form with the error.
        try {
            String tokenDb = request.getParameter(URL_PARAM_DB);
            String tokenUser = request.getParameter(URL_PARAM_USER);
            String tokenDate = request.getParameter(URL_PARAM_DATE);
            TUserInfo sessionUser = (TUserInfo) getSession().getAttribute(SESSION_USER_INFO);
            String sessionDb = (String) getSession().getAttribute(SESSION_CONNECTION);
            // Token login needs all three parameters; the signature may still be missing, in which
            // case isTokenSigned returns false and the link is rejected.
            if (tokenDb != null && tokenUser != null && tokenDate != null) {
                if (!isTokenSigned(tokenDb, tokenUser, tokenDate, request.getParameter(URL_PARAM_SIGNATURE)))
                    throw new TAppException("Nieprawidłowy link logowania.");
                loginWithToken(tokenDb, tokenUser, tokenDate);
            } else if (sessionUser != null && sessionDb != null) {
                // another tab of a logged session
                openDatabase(sessionDb);
                // The other tab's session user is reused without checking the password or the
                // licence again, and the version saved by completeLogin is read back instead.
                userInfo = sessionUser;
                appVersion = (TAppVersionEnum) getSession().getAttribute(SESSION_APP_VERSION);
                // Privileges are re-read from the database for each new tab rather than kept in
                // the session, so a new tab sees the current Uprawnienie rows.
                privileges = readPrivileges(userInfo.getUserId());
                processShowLastVisibleModule(userInfo, getSession(), request);
            } else if (!testPassThroughLogin()) {
                showLoginForm();
            }
        } catch (Exception e) {
            // The form is shown first so the error dialog opens over it instead of over an empty
            // UI.
            putOnLogIfLoggingMode(e);
            showLoginForm();
            showError(e);
        }
    }

    /** Login from a configuration file without a form; false when not configured. */
    public boolean testPassThroughLogin() {
        return false;
    }

    /**
     * Each connection known to the connections manager becomes an item, and the first is
     * preselected, so login normally receives a non-null connection name.
     */
    protected void showLoginForm() {
        final TextField user = new TextField("Użytkownik:");
        final PasswordField password = new PasswordField("Hasło:");
        final ComboBox connection = new ComboBox("Baza danych:");
        // With no null item and no typing, the user can only pick one of the listed connections.
        connection.setNullSelectionAllowed(false);
        connection.setTextInputAllowed(false);
        IDbConnectionsManager manager = TServletGlobals.getConnectionsManager();
        // With no manager the list stays empty, and login then rejects the null selection.
        if (manager != null)
            for (TJPADatabase d : manager.getDatabases())
                connection.addItem(d.getConnectionName());
        TSimpleUtil.selectFirstItem(connection);
        Button loginButton = new Button("Zaloguj", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                try {
                    login(user.getValue(), password.getValue(), (String) connection.getValue());
                } catch (Exception e) {
                    putOnLogIfLoggingMode(e);
                    // Falls back to toString for exceptions without a message, such as a
                    // NullPointerException.
                    showError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
        // Pressing Enter in any field submits the form.
        loginButton.setClickShortcut(com.vaadin.event.ShortcutAction.KeyCode.ENTER);
        FormLayout form = new FormLayout(user, password, connection, loginButton);
        form.setMargin(true);
        Panel panel = new Panel(getName().isEmpty() ? "Logowanie" : getName() + " - logowanie", form);
        panel.setWidth("400px");
        VerticalLayout root = new VerticalLayout(panel);
        root.setSizeFull();
        root.setComponentAlignment(panel, Alignment.MIDDLE_CENTER);
        setContent(root);
        user.focus();
    }

    /**
     * Checks the user and password against Uzytkownik of the chosen connection and the licence,
     * reads the privileges and shows the application.
     */
    public void login(String userName, String password, String connectionName) throws Exception {
        // These checks run before openDatabase, so a missing name or connection never reaches the
        // database.
        if (userName == null || userName.trim().isEmpty())
            throw new TAppException("Proszę podać nazwę użytkownika.");
        if (connectionName == null)
            throw new TAppException("Proszę wybrać bazę danych.");
        openDatabase(connectionName);
        // The name is trimmed here and again for TUserInfo, so " abc " and "abc" are the same
        // login.
        List<?> rows = db.getNativeQueryResultList(SQL_USER, new Object[] { userName.trim() });
        if (rows == null || rows.isEmpty())
            throw new TAppException("Nieprawidłowy użytkownik lub hasło.");
        // If the identifier matches several active rows, only the first is used.
        Object[] row = (Object[]) rows.get(0);
        String stored = row[1] == null ? "" : row[1].toString();
        // The values are compared as UTF-8 bytes with MessageDigest.isEqual, and a wrong password
        // gives the same message as an unknown user.
        if (!MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                (password == null ? "" : password).getBytes(StandardCharsets.UTF_8)))
            throw new TAppException("Nieprawidłowy użytkownik lub hasło.");
        // The id comes back as whatever Number type the driver uses, so it is read through Number.
        long uzId = ((Number) row[0]).longValue();
        completeLogin(new TUserInfo(uzId, userName.trim()), connectionName);
    }

    /**
     * Login from a link: the connection, the user's id and the date the link was made
     * (yyyyMMddHHmmss); the link is valid for a day and the user must be active.
     */
    public void loginWithToken(String connectionName, String urlUserId, String urlDate) throws Exception {
        // A malformed date throws ParseException, which init's catch turns into an error over the
        // login form.
        Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(urlDate);
        // Example: a link dated 20 hours ago gives an age of 72,000,000 ms, under the 86,400,000
        // ms limit, and passes; a future date gives a negative age and is rejected.
        long age = System.currentTimeMillis() - date.getTime();
        if (age < 0 || age > TOKEN_VALIDITY_MS)
            throw new TAppException("Link logowania stracił ważność.");
        openDatabase(connectionName);
        // A non-numeric uid throws NumberFormatException, which also ends in init's catch.
        List<?> rows = db.getNativeQueryResultList(SQL_USER_BY_ID, new Object[] { Long.valueOf(urlUserId) });
        if (rows == null || rows.isEmpty())
            throw new TAppException("Nieprawidłowy użytkownik.");
        Object[] row = (Object[]) rows.get(0);
        completeLogin(new TUserInfo(((Number) row[0]).longValue(), String.valueOf(row[1])), connectionName);
    }

    /** True when sig is the HMAC of the token with the configured secret. */
    private static boolean isTokenSigned(String db, String user, String date, String sig) {
        String secret = TServletGlobals.getPcminstParamValue(PCMINST_TOKEN_SECRET);
        if (secret == null || secret.isEmpty() || sig == null)
            return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The signed text joins the raw parameter strings with "|", so the link's maker must
            // sign the connection name, id and date exactly as they appear in the URL.
            byte[] h = mac.doFinal((db + "|" + user + "|" + date).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lower-case hex digits, giving 64 characters for the 32-byte
            // SHA-256 MAC.
            for (byte b : h)
                hex.append(String.format("%02x", b));
            return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                    sig.toLowerCase().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure of the crypto provider counts as an unsigned link rather than an error.
            return false;
        }
    }

    /**
     * When the lookup fails, db keeps its previous value and the exception names the requested
     * connection.
     */
    private void openDatabase(String connectionName) throws TAppException {
        IDbConnectionsManager manager = TServletGlobals.getConnectionsManager();
        TJPADatabase d = manager == null ? null : manager.getDatabase(connectionName);
        if (d == null)
            throw new TAppException("Brak połączenia z bazą danych " + connectionName);
        db = d;
    }

    /** Licence check, privileges, session attributes, then the application's content. */
    private void completeLogin(TUserInfo user, String connectionName) throws Exception {
        // The licence check runs first and may throw, so a failing licence stops the login before
        // any session attribute is written.
        IParametersCheck check = createParamCheck();
        if (check == null)
            throw new TAppException("Brak weryfikacji licencji.");
        appVersion = check.checkParameters(db);
        userInfo = user;
        privileges = readPrivileges(user.getUserId());
        // checkPrivileges runs only when the entity loads; if it throws, the session stays logged
        // out, although userInfo, appVersion and privileges are already set on this UI.
        TUzytkownik uzytkownik = (TUzytkownik) db.getEntity(TUzytkownik.class, Long.valueOf(user.getUserId()));
        if (uzytkownik != null)
            checkPrivileges(uzytkownik);
        // Written only after every check has passed; init reads these so other tabs can skip the
        // login.
        getSession().setAttribute(SESSION_USER_INFO, user);
        getSession().setAttribute(SESSION_CONNECTION, connectionName);
        getSession().setAttribute(SESSION_APP_VERSION, appVersion);
        showMainPage();
    }

    /** The application's main page as the content, kept in the session as its home page. */
    protected void showMainPage() {
        // The module builds its UI before it becomes the content.
        IModule mainPage = createMainPage();
        mainPage.createUI();
        setContent((Component) mainPage);
        getSession().setAttribute(SESSION_HOME_PAGE, mainPage);
    }

    /**
     * Hook called by completeLogin with the user's entity; it does nothing here, and an exception
     * thrown by an override aborts the login.
     */
    protected void checkPrivileges(TUzytkownik user) throws Exception {
    }

    /** Content for a session that is already logged in (another tab): the main page. */
    protected void processShowLastVisibleModule(TUserInfo authUserInfo, VaadinSession vaadinSession,
            VaadinRequest request) throws Exception {
        // By default the request is ignored and the main page is shown; an override can decide
        // what to show instead.
        showMainPage();
    }

    public void logout() {
        // The attributes are cleared before the session closes, so a UI started later in this
        // session finds no logged user and gets the login form.
        getSession().setAttribute(SESSION_USER_INFO, null);
        getSession().setAttribute(SESSION_CONNECTION, null);
        getSession().setAttribute(SESSION_APP_VERSION, null);
        userInfo = null;
        getPage().reload();
        getSession().close();
    }

    /** Rodzaj values of the user's rows in Uprawnienie. */
    public List<Short> readPrivileges(long uzId) {
        // Each row may be the bare Rodzaj value or an Object[] whose first element is that value,
        // and both shapes are unpacked below.
        List<Short> result = new ArrayList<Short>();
        List<?> rows = db.getNativeQueryResultList(SQL_PRIVILEGES, new Object[] { Long.valueOf(uzId) });
        if (rows != null)
            for (Object r : rows) {
                Object v = r instanceof Object[] ? ((Object[]) r)[0] : r;
                // Non-numeric values are skipped; for example, Rodzaj 5 returned as an Integer
                // becomes Short 5.
                if (v instanceof Number)
                    result.add(Short.valueOf(((Number) v).shortValue()));
            }
        return result;
    }

    public boolean isAdmin() {
        return privileges.contains(TUprawnienie.TRodzajUprawnienia.pcmuprAdministracja.getValue());
    }

    public boolean isCentrala() {
        // False until a connection has been opened.
        return db != null && db.isCentrala();
    }

    public TJPADatabase getDb() {
        return db;
    }

    public TUserInfo getUserInfo() {
        return userInfo;
    }

    public TAppVersionEnum getAppVersion() {
        return appVersion;
    }

    public String getBaseURL() {
        return TServletGlobals.getBaseURL();
    }

    /** The manual's address (pcminst helpUrl) with an optional anchor. */
    public String getHelpUrl(String helpId) {
        // Example: helpUrl "x" with helpId "a" gives "x#a"; with no helpUrl the result is "" or
        // just "#a".
        String url = TServletGlobals.getPcminstParamValue("helpUrl");
        if (url == null)
            url = "";
        return helpId == null || helpId.isEmpty() ? url : url + "#" + helpId;
    }

    public static TModuleCache getViewCache() {
        // With no current session there is no cache, and null is returned.
        VaadinSession s = VaadinSession.getCurrent();
        if (s == null)
            return null;
        TModuleCache c = (TModuleCache) s.getAttribute(SESSION_VIEW_CACHE);
        // Created on first use and shared by every tab of the session.
        if (c == null) {
            c = new TModuleCache();
            s.setAttribute(SESSION_VIEW_CACHE, c);
        }
        return c;
    }

    public static void openNewBrowserTab(String url) {
        // The false argument tells Vaadin's Page.open not to try a popup window.
        Page.getCurrent().open(url, "_blank", false);
    }

    /** Logs the exception when the servlet runs in logging mode. */
    public static void putOnLogIfLoggingMode(Exception e) {
        if (TServletGlobals.isLoggingMode())
            LOG.log(Level.SEVERE, e.getMessage(), e);
    }

    // ------------------------------------------------------------ windows

    public void showInSubWindow(IModule module) {
        showInSubWindow(module, false, true);
    }

    /** Shows the module in a window; resizable and modal as asked. */
    public Window showInSubWindow(IModule module, boolean resizable, boolean modal) {
        // The module builds its UI first and is then placed in the window.
        module.createUI();
        Window w = new Window(module.getWindowCaption());
        w.setContent((Component) module);
        w.setModal(modal);
        w.setResizable(resizable);
        // Only a TAbstractModule learns its window and sets its preferred size; other modules keep
        // the window's default size.
        if (module instanceof TAbstractModule) {
            ((TAbstractModule) module).setWindow(w);
            ((TAbstractModule) module).applyPreferedWindowSize(w);
        }
        // Centering comes after the size is applied, so the window is centered at its final size.
        w.center();
        addWindow(w);
        return w;
    }

    /** A window without border decorations. */
    public Window showInLightSubWindow(IModule module) {
        Window w = showInSubWindow(module, false, true);
        w.addStyleName("light");
        return w;
    }

    @Override
    public boolean removeWindow(Window window) {
        // A null window returns false instead of being passed to the base class.
        return window != null && super.removeWindow(window);
    }

    // ------------------------------------------------------------ messages

    public void showInfo(String message) {
        // The null argument means no listener is told when the box closes.
        MessageBox.showPlain(Icon.INFO, "Informacja", message, null, ButtonId.OK);
    }

    public void showError(String message) {
        MessageBox.showPlain(Icon.ERROR, "Błąd", message, null, ButtonId.OK);
    }

    /** Error message; the listener is told when the user closes it. */
    public void showError(String message, MessageBoxListener listener) {
        MessageBox.showPlain(Icon.ERROR, "Błąd", message, listener, ButtonId.OK);
    }

    public void showError(Throwable e) {
        // Throwables that are not Exceptions, such as Errors, are wrapped so they can still be
        // logged.
        putOnLogIfLoggingMode(e instanceof Exception ? (Exception) e : new Exception(e));
        showError(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public void showInfoNotification(String message) {
        Notification.show(message, Notification.Type.TRAY_NOTIFICATION);
    }

    public void showErrorNotification(String message) {
        Notification.show(message, Notification.Type.ERROR_MESSAGE);
    }

    public void showConfirmationDialog(String message, MessageBoxListener listener) {
        // showHTML renders the message as HTML, so text containing < or & is read as markup.
        MessageBox.showHTML(Icon.QUESTION, "Pytanie", message, listener, ButtonId.YES, ButtonId.NO);
    }

    public void showSaveOrNoDialog(String message, MessageBoxListener listener) {
        // The listener learns which of the two buttons, SAVE or IGNORE, was chosen.
        MessageBox.showHTML(Icon.QUESTION, "Pytanie", message, listener, ButtonId.SAVE, ButtonId.IGNORE);
    }
}
