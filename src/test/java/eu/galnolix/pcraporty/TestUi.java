package eu.galnolix.pcraporty;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.util.CurrentInstance;

import eu.galnolix.pcraporty.servlet.TPCRaportyServlet;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.authentication.TUserInfo;
import eu.galnolix.ui.TApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Opens the program's UIs server-side as the container does for a browser: the real
 * TPCRaportyServlet (initialised from web.xml's values over the Spring context of
 * applicationContext.xml) serves the Vaadin client's UI-init request (POST "path?query" with
 * v-browserDetails) in a mocked HTTP session. The opened UI is left current with its session
 * locked (as in a request) so that a test can click through it; {@link #done()} releases it.
 * Use: login("kierownik", "kierownik", "magazyn") or openLoggedIn("centrala", 2, "kierownik",
 * "/raport?view=3"), then find/field/set/click/select/dialogs; call done() in an @After.
 */
public final class TestUi {

    private static TPCRaportyServlet servlet;
    private static VaadinSession locked;
    private static HttpSession lastHttpSession;
    private static String lastResponse;

    private TestUi() {
    }

    /** The started servlet (web.xml: servlet "PCRaporty", beanName TPCRaportyUIProvider). */
    public static synchronized TPCRaportyServlet servlet() throws Exception {
        if (servlet == null) {
            TestEnv.start();
            ServletContext sc = mock(ServletContext.class);
            when(sc.getInitParameterNames()).thenAnswer(i -> Collections.enumeration(Arrays.asList("productionMode")));
            when(sc.getInitParameter("productionMode")).thenReturn("true");
            when(sc.getAttributeNames()).thenAnswer(i -> Collections.emptyEnumeration());
            when(sc.getRealPath(anyString())).thenAnswer(i -> TServletGlobals.getServletContext().getRealPath(i.getArgument(0)));
            XmlWebApplicationContext spring = new XmlWebApplicationContext();
            spring.setServletContext(sc);
            spring.setConfigLocation(TestEnv.WEBAPP.resolve("WEB-INF/applicationContext.xml").toUri().toString());
            spring.refresh();
            when(sc.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).thenReturn(spring);
            ServletConfig cfg = mock(ServletConfig.class);
            when(cfg.getServletContext()).thenReturn(sc);
            when(cfg.getServletName()).thenReturn("PCRaporty");
            when(cfg.getInitParameterNames()).thenAnswer(i -> Collections.enumeration(Arrays.asList("beanName")));
            when(cfg.getInitParameter("beanName")).thenReturn("TPCRaportyUIProvider");
            TPCRaportyServlet s = new TPCRaportyServlet();
            s.init(cfg);
            servlet = s;
        }
        return servlet;
    }

    /** A new browser session: a mocked HttpSession keeping its attributes. */
    public static HttpSession newHttpSession() throws Exception {
        ServletContext sc = servlet().getServletContext();
        Map<String, Object> attrs = new HashMap<String, Object>();
        HttpSession s = mock(HttpSession.class);
        when(s.getId()).thenReturn("test-" + System.nanoTime());
        when(s.getServletContext()).thenReturn(sc);
        when(s.getAttribute(anyString())).thenAnswer(i -> attrs.get(i.getArgument(0)));
        when(s.getAttributeNames()).thenAnswer(i -> Collections.enumeration(new ArrayList<String>(attrs.keySet())));
        doAnswer(i -> attrs.put(i.getArgument(0), i.getArgument(1))).when(s).setAttribute(anyString(), any());
        doAnswer(i -> attrs.remove(i.getArgument(0))).when(s).removeAttribute(anyString());
        return s;
    }

    /** Opens "path?query" in a new browser session. */
    public static UI open(String url) throws Exception {
        return open(newHttpSession(), url);
    }

    /**
     * Sends the UI-init request for "path?query" (e.g. "/raport?view=3") in the given session;
     * returns the UI made (null when the path gives none), current and locked.
     */
    public static UI open(HttpSession session, String url) throws Exception {
        done();
        lastHttpSession = session;
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        if (url.contains("?"))
            for (String kv : url.substring(url.indexOf('?') + 1).split("&"))
                params.put(kv.split("=", 2)[0], new String[] { kv.contains("=") ? kv.split("=", 2)[1] : "" });
        params.put("v-browserDetails", new String[] { "1" });
        params.put("v-cw", new String[] { "1280" });
        params.put("v-ch", new String[] { "900" });
        params.put("v-loc", new String[] { "http://localhost:8080/pcraporty" + url });
        Map<String, Object> attrs = new HashMap<String, Object>();
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getMethod()).thenReturn("POST");
        when(req.getPathInfo()).thenReturn(path);
        when(req.getServletPath()).thenReturn("");
        when(req.getContextPath()).thenReturn("/pcraporty");
        when(req.getRequestURI()).thenReturn("/pcraporty" + path);
        when(req.getScheme()).thenReturn("http");
        when(req.getServerName()).thenReturn("localhost");
        when(req.getServerPort()).thenReturn(8080);
        when(req.getLocale()).thenReturn(new Locale("pl", "PL"));
        when(req.getParameterMap()).thenReturn(params);
        when(req.getParameter(anyString())).thenAnswer(i -> {
            String[] v = params.get(i.getArgument(0));
            return v == null ? null : v[0];
        });
        when(req.getSession()).thenReturn(session);
        when(req.getSession(org.mockito.ArgumentMatchers.anyBoolean())).thenReturn(session);
        when(req.getAttribute(anyString())).thenAnswer(i -> attrs.get(i.getArgument(0)));
        doAnswer(i -> attrs.put(i.getArgument(0), i.getArgument(1))).when(req).setAttribute(anyString(), any());
        doAnswer(i -> attrs.remove(i.getArgument(0))).when(req).removeAttribute(anyString());
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpServletResponse resp = mock(HttpServletResponse.class);
        when(resp.getOutputStream()).thenReturn(new ServletOutputStream() {
            @Override public void write(int b) { out.write(b); }
            @Override public boolean isReady() { return true; }
            @Override public void setWriteListener(WriteListener l) { }
        });
        when(resp.getWriter()).thenReturn(new PrintWriter(out, true));
        servlet().service(req, resp);
        lastResponse = out.toString("UTF-8");
        VaadinSession vs = null;
        for (String a : Collections.list(session.getAttributeNames()))
            if (session.getAttribute(a) instanceof VaadinSession)
                vs = (VaadinSession) session.getAttribute(a);
        if (vs == null)
            return null;
        vs.lock();
        locked = vs;
        UI ui = null;
        for (UI u : vs.getUIs())
            if (ui == null || u.getUIId() > ui.getUIId())
                ui = u;
        if (ui != null)
            CurrentInstance.setCurrent(ui);
        else
            CurrentInstance.setCurrent(vs);
        return ui;
    }

    /** The browser session of the last open (to open another tab in it). */
    public static HttpSession lastHttpSession() {
        return lastHttpSession;
    }

    /** What the last open answered to the browser (the UI-init JSON: the UI's state, Page.open calls). */
    public static String lastResponse() {
        return lastResponse;
    }

    /** Opens "/" and logs in through the login form as a user does. */
    public static UI login(String user, String password, String db) throws Exception {
        UI ui = open("/");
        set("Użytkownik:", user);
        set("Hasło:", password);
        set("Baza danych:", db);
        click("Zaloguj");
        return ui;
    }

    /**
     * Opens url in a session already logged in to db as user (another tab of a logged session: the
     * session holds the user and connection as TApplication's login leaves them). This starts behind
     * the login and licence check, so it also serves the HQ database.
     */
    public static UI openLoggedIn(String db, long uzId, String login, String url) throws Exception {
        HttpSession s = newHttpSession();
        open(s, "/");
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_USER_INFO, new TUserInfo(uzId, login));
        VaadinSession.getCurrent().setAttribute(TApplication.SESSION_CONNECTION, db);
        return open(s, url);
    }

    /** Ends the "request": unlocks the session and clears the current UI. */
    public static void done() {
        if (locked != null && locked.hasLock())
            locked.unlock();
        locked = null;
        CurrentInstance.clearAll();
    }

    /** Every component under root (for a UI also in its windows), depth first. */
    public static List<Component> all(Component root) {
        List<Component> r = new ArrayList<Component>();
        r.add(root);
        if (root instanceof HasComponents)
            for (Component c : (HasComponents) root)
                r.addAll(all(c));
        if (root instanceof UI)
            for (Component w : ((UI) root).getWindows())
                if (!r.contains(w))
                    r.addAll(all(w));
        return r;
    }

    /** The first component of the type with this caption (any caption if null) in the current UI. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Class<T> type, String caption) {
        for (Component c : all(UI.getCurrent()))
            if (type.isInstance(c) && (caption == null || caption.equals(c.getCaption())))
                return (T) c;
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> List<T> findAll(Class<T> type) {
        List<T> r = new ArrayList<T>();
        for (Component c : all(UI.getCurrent()))
            if (type.isInstance(c))
                r.add((T) c);
        return r;
    }

    public static void click(String caption) {
        Button b = find(Button.class, caption);
        if (b == null)
            throw new AssertionError("no button " + caption);
        b.click();
    }

    /** The field with this caption, or the first field after a label with this text (form layouts). */
    @SuppressWarnings("rawtypes")
    public static AbstractField field(String caption) {
        String label = null;
        for (Component c : all(UI.getCurrent())) {
            if (c instanceof AbstractField && (caption.equals(c.getCaption()) || caption.equals(label)))
                return (AbstractField) c;
            if (c instanceof Label)
                label = ((Label) c).getValue();
        }
        return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void set(String caption, Object value) {
        AbstractField f = field(caption);
        if (f == null)
            throw new AssertionError("no field " + caption);
        f.setValue(value);
    }

    /** The texts of the labels in the current UI's windows (dialogs, messages), one a line. */
    public static String dialogs() {
        StringBuilder sb = new StringBuilder();
        for (Window w : UI.getCurrent().getWindows())
            for (Component c : all(w))
                if (c instanceof Label)
                    sb.append(((Label) c).getValue()).append('\n');
        return sb.toString();
    }

    /** The menu item at this caption path in any MenuBar of the current UI, or null. */
    public static MenuBar.MenuItem menu(String... path) {
        for (MenuBar bar : findAll(MenuBar.class)) {
            List<MenuBar.MenuItem> items = bar.getItems();
            MenuBar.MenuItem found = null;
            for (String p : path) {
                found = null;
                for (MenuBar.MenuItem i : items == null ? Collections.<MenuBar.MenuItem> emptyList() : items)
                    if (p.equals(i.getText()))
                        found = i;
                if (found == null)
                    break;
                items = found.getChildren();
            }
            if (found != null)
                return found;
        }
        return null;
    }

    /** Selects the menu item at this caption path as a user click does (a checkable one toggles). */
    public static void select(String... path) {
        MenuBar.MenuItem i = menu(path);
        if (i == null)
            throw new AssertionError("no menu item " + Arrays.toString(path));
        if (i.isCheckable())
            i.setChecked(!i.isChecked());
        i.getCommand().menuSelected(i);
    }

    /** The browser tab's title that the current UI set (Page.setTitle). */
    public static String pageTitle() throws Exception {
        Field f = Page.class.getDeclaredField("state");
        f.setAccessible(true);
        return ((com.vaadin.shared.ui.ui.PageState) f.get(Page.getCurrent())).title;
    }

    /** URLs that the current UI asked the browser to open (Page.open) since it was opened. */
    public static List<String> opened() throws Exception {
        Field f = Page.class.getDeclaredField("openList");
        f.setAccessible(true);
        List<String> r = new ArrayList<String>();
        for (Object o : (List<?>) f.get(Page.getCurrent())) {
            Field rf = o.getClass().getDeclaredField("resource");
            rf.setAccessible(true);
            Object res = rf.get(o);
            r.add(res instanceof ExternalResource ? ((ExternalResource) res).getURL() : String.valueOf(res));
        }
        return r;
    }
}
