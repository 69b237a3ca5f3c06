/*
 * Lists the JPA connections known to the connections manager in a table and lets the user add or
 * delete persistence units by editing META-INF/persistence.xml in place. Adding a connection
 * requires a non-empty, unused name and a URL, then opens a JDBC connection with the MariaDB
 * driver and runs the validator on it; only after that is a persistence-unit element appended and
 * the file rewritten. Both adding and deleting end in connectionsChanged, which rebuilds the
 * manager's connection list, shuts down the running scheduler, starts the one the subclass creates
 * and refreshes the table. The file can be changed only when the class loader resolves it to a
 * plain file URL.
 */
package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;
import com.vaadin.util.CurrentInstance;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.servlet.TServletGlobals;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Editor of the database connections: the persistence units of META-INF/persistence.xml. A new
 * connection is checked (it must open and pass the licence check) before it is written; after a
 * change the connection list is rebuilt and the job scheduler restarted.
 */
public abstract class TViewPUConfig extends TAbstractModule {

    private static final long serialVersionUID = 1L;
    /**
     * New elements are created in this namespace; deletion matches units in any namespace.
     */
    private static final String NS = "http://xmlns.jcp.org/xml/ns/persistence";
    private static final String DRIVER = "org.mariadb.jdbc.Driver";
    /**
     * Table property ids for the three columns; rows are keyed separately by connection name.
     */
    private static final String P_NAME = "name";
    private static final String P_URL = "url";
    private static final String P_USER = "user";

    protected final IParametersCheck validator;
    /**
     * Jar paths relative to the folder that holds META-INF; only the ones that exist on disk are
     * written as jar-file entries, and null means none.
     */
    protected final String[] jarsWithEntities;
    protected Button addPUButton;
    protected Button deletePUButton;
    protected Table puTable;

    public TViewPUConfig(IParametersCheck validator, String[] jarsWithEntities) {
        this.validator = validator;
        this.jarsWithEntities = jarsWithEntities;
        setWithRefreshButton(false);
    }

    /** Scheduler started again over the changed connection list. */
    protected abstract JobScheduler createJobScheduler();

    public abstract void save();

    @Override
    protected void doCreateUI() {
        addPUButton = TSimpleUtil.createButton("Dodaj", "img/add.png", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showAddForm();
            }
        });
        deletePUButton = TSimpleUtil.createButton("Usuń", "img/delete.png", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                deleteSelected();
            }
        });
        // Item ids are connection names (see refreshUI), so the table's selected value is the name
        // that deleteSelected looks up in the file.
        puTable = new Table();
        puTable.addContainerProperty(P_NAME, String.class, null);
        puTable.addContainerProperty(P_URL, String.class, null);
        puTable.addContainerProperty(P_USER, String.class, null);
        puTable.setColumnHeaders("Nazwa połączenia", "Adres bazy (URL)", "Użytkownik");
        puTable.setSelectable(true);
        puTable.setImmediate(true);
        refreshUI();
        locateComponents();
    }

    protected void locateComponents() {
        addComponents(TSimpleUtil.createToolbar(TSimpleUtil.NO_MARGIN, addPUButton, deletePUButton), puTable);
    }

    @Override
    public void refreshUI() {
        // Guards calls made before doCreateUI has built the table.
        if (puTable == null)
            return;
        puTable.removeAllItems();
        IDbConnectionsManager m = TServletGlobals.getConnectionsManager();
        // Without a connections manager the table stays empty instead of failing.
        if (m == null)
            return;
        for (TJPADatabase d : m.getDatabases())
            puTable.addItem(new Object[] { d.getConnectionName(), d.getUrl(), d.getUserName() }, d.getConnectionName());
    }

    private void showAddForm() {
        final TextField name = new TextField("Nazwa połączenia:");
        final TextField url = new TextField("Adres bazy (URL):", "jdbc:mariadb://127.0.0.1:3306/");
        final TextField user = new TextField("Użytkownik:");
        final PasswordField password = new PasswordField("Hasło:");
        final Window w = new Window("Nowe połączenie z bazą danych");
        Button ok = new Button("Zapisz", new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                try {
                    // Name and URL are trimmed, while user and password are taken exactly as
                    // typed; the window closes only after addConnection succeeds, so on an error
                    // the form stays open with its values.
                    addConnection(name.getValue().trim(), url.getValue().trim(), user.getValue(), password.getValue());
                    w.close();
                    getApp().showInfoNotification("Połączenie zostało dodane.");
                } catch (Exception e) {
                    getApp().showError(e);
                }
            }
        });
        ok.setIcon(new ThemeResource("img/save.png"));
        FormLayout form = new FormLayout(name, url, user, password, ok);
        form.setMargin(true);
        w.setContent(form);
        w.setModal(true);
        w.center();
        getApp().addWindow(w);
    }

    /** Checks the new connection (it opens and passes the licence check), then writes it. */
    protected void addConnection(String name, String url, String user, String password) throws Exception {
        // Checks run cheapest first: required fields, then a duplicate name, then the live
        // connection, and the file is untouched if any of them throws.
        if (name.isEmpty() || url.isEmpty())
            throw new TAppException("Proszę podać nazwę i adres bazy.");
        if (TServletGlobals.getConnectionsManager().getDatabase(name) != null)
            throw new TAppException("Połączenie o nazwie " + name + " już istnieje.");
        // Loads the driver class so that DriverManager can find it; a ClassNotFoundException is
        // raised if the driver is not on the classpath.
        Class.forName(DRIVER);
        // The test connection is closed by try-with-resources; a failure to connect or a validator
        // exception aborts before the file is read.
        try (Connection con = DriverManager.getConnection(url, user, password)) {
            validator.checkParameters(con, con.getCatalog());
        }
        // The file is read fresh from disk, so units written elsewhere since the last change are
        // kept.
        Document doc = readPersistenceXml();
        Element unit = doc.createElementNS(NS, "persistence-unit");
        unit.setAttribute("name", name);
        unit.setAttribute("transaction-type", "RESOURCE_LOCAL");
        append(doc, unit, "provider", "org.eclipse.persistence.jpa.PersistenceProvider");
        // Example: with jars {"lib/a.jar"}, a jar-file entry is written only if <root>/lib/a.jar
        // exists.
        for (String jar : jarsWithEntities == null ? new String[0] : jarsWithEntities)
            if (new File(persistenceRoot(), jar).exists())
                append(doc, unit, "jar-file", jar);
        append(doc, unit, "exclude-unlisted-classes", "false");
        Element props = doc.createElementNS(NS, "properties");
        addProperty(doc, props, TJPADatabase.P_DRIVER, DRIVER);
        addProperty(doc, props, TJPADatabase.P_URL, url);
        addProperty(doc, props, TJPADatabase.P_USER, user);
        addProperty(doc, props, TJPADatabase.P_PASSWORD, password);
        unit.appendChild(props);
        // The new unit is appended after the existing units of the root element.
        doc.getDocumentElement().appendChild(unit);
        writePersistenceXml(doc);
        connectionsChanged();
    }

    private void deleteSelected() {
        // The selection is the item id, which is the connection name; null means nothing is
        // selected.
        final Object name = puTable.getValue();
        if (name == null) {
            getApp().showError("Proszę wskazać połączenie do usunięcia.");
            return;
        }
        getApp().showConfirmationDialog("Usunąć połączenie " + name + "?", new de.steinwedel.messagebox.MessageBoxListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClicked(de.steinwedel.messagebox.ButtonId buttonId) {
                if (buttonId != de.steinwedel.messagebox.ButtonId.YES)
                    return;
                try {
                    Document doc = readPersistenceXml();
                    // Uses a wildcard namespace so that units match whatever namespace the file
                    // declares; every unit whose name attribute equals the selection is removed.
                    NodeList units = doc.getElementsByTagNameNS("*", "persistence-unit");
                    for (int i = 0; i < units.getLength(); i++) {
                        Element u = (Element) units.item(i);
                        if (name.equals(u.getAttribute("name")))
                            u.getParentNode().removeChild(u);
                    }
                    writePersistenceXml(doc);
                    connectionsChanged();
                } catch (Exception e) {
                    getApp().showError(e);
                }
            }
        });
    }

    /** New connection list, scheduler restarted over it. */
    protected void connectionsChanged() throws Exception {
        // The list is rebuilt first, so the scheduler created below works over the changed
        // connections; the old scheduler is shut down before the new one is created.
        IDbConnectionsManager m = TServletGlobals.getConnectionsManager();
        m.createDbConnectionList();
        JobScheduler old = TServletGlobals.getScheduler();
        if (old != null)
            old.shutdown();
        JobScheduler s = createJobScheduler();
        if (s != null) {
            // Quartz's threads would inherit this request's page and session
            Map<Class<?>, CurrentInstance> request = CurrentInstance.getInstances(false);
            CurrentInstance.clearAll();
            try {
                s.start();
            } finally {
                CurrentInstance.restoreInstances(request);
            }
            // If start throws, the exception propagates, the global scheduler is not replaced and
            // the table is not refreshed.
            TServletGlobals.setScheduler(s);
        }
        refreshUI();
    }

    private static File persistenceFile() throws Exception {
        // Resolved through the context class loader, and only file: URLs are accepted, so a
        // persistence.xml packed inside a jar produces the error.
        URL url = Thread.currentThread().getContextClassLoader().getResource(TJPADatabase.PERSISTENCE_XML);
        if (url == null || !"file".equals(url.getProtocol()))
            throw new TAppException("Nie można zmienić pliku " + TJPADatabase.PERSISTENCE_XML);
        return new File(url.toURI());
    }

    /** Folder holding META-INF (jar-file paths are relative to it). */
    private static File persistenceRoot() throws Exception {
        // Example: .../classes/META-INF/persistence.xml gives .../classes, the base that jar-file
        // paths are checked against.
        return persistenceFile().getParentFile().getParentFile();
    }

    private static Document readPersistenceXml() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS in deleteSelected to find the
        // units.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(persistenceFile());
    }

    private static void writePersistenceXml(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Overwrites the file in place with indented UTF-8 output.
        t.transform(new DOMSource(doc), new StreamResult(persistenceFile()));
    }

    private static void append(Document doc, Element parent, String tag, String text) {
        Element e = doc.createElementNS(NS, tag);
        e.setTextContent(text);
        parent.appendChild(e);
    }

    private static void addProperty(Document doc, Element props, String name, String value) {
        Element p = doc.createElementNS(NS, "property");
        p.setAttribute("name", name);
        // A null value is written as an empty attribute, so a missing user or password still
        // yields a property element.
        p.setAttribute("value", value == null ? "" : value);
        props.appendChild(p);
    }
}
