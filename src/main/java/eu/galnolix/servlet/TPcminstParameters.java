/*
 * Loads application parameters and scheduled job definitions from WEB-INF/pcminst.xml under a root
 * folder into a TParameterList. getParameters drives the flow: it lets a subclass create the file
 * through addToPcminstXML when it is absent, then parses it with read. It then asks paramCheck
 * whether keys are missing, and if so lets the subclass append them and parses again. The base
 * paramCheck always returns false and the base write hooks do nothing, so without a subclass the
 * file is only read. replaceLine supports appending by cutting the last closing root tag.
 */
package eu.galnolix.servlet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parametry aplikacji (app-param) i zadania (jobs) z pliku WEB-INF/pcminst.xml.
 * Podklasa aplikacji uzupelnia plik, gdy go brakuje lub brakuje w nim parametrow.
 */
public class TPcminstParameters {

    public static final String PCMINST_FILE = "WEB-INF/pcminst.xml";
    /**
     * Only its last occurrence is removed by replaceLine.
     */
    private static final String CLOSING_TAG = "</galnolix-app>";

    /**
     * Zadanie zdefiniowane w pliku: nazwa, klasa (Quartz Job), wyrazenie cron i parametry.
     */
    public static class TJobDefinition {
        private final String name;
        private final String className;
        private final String cron;
        /**
         * Kept in document order, because read fills a LinkedHashMap.
         */
        private final Map<String, String> params;

        public TJobDefinition(String name, String className, String cron, Map<String, String> params) {
            this.name = name;
            this.className = className;
            this.cron = cron;
            this.params = params;
        }

        public String getName() { return name; }
        public String getClassName() { return className; }
        public String getCron() { return cron; }
        public Map<String, String> getParams() { return params; }
    }

    /**
     * Zawartosc pliku: parametry aplikacji i zadania.
     */
    public static class TParameterList {
        private final HashMap<String, String> params;
        private final List<TJobDefinition> jobs;

        public TParameterList(HashMap<String, String> params, List<TJobDefinition> jobs) {
            this.params = params;
            this.jobs = jobs;
        }

        /**
         * Null when the name was not in the file; read trims names, so lookups must use trimmed
         * names.
         */
        public String getValue(String name) { return params.get(name); }
        public HashMap<String, String> getParams() { return params; }
        public List<TJobDefinition> getJobs() { return jobs; }
    }

    /**
     * Czyta pcminst.xml z katalogu aplikacji. Brakujacy plik lub brakujace parametry zapisuje
     * addToPcminstXML, po czym plik jest czytany ponownie.
     */
    public TParameterList getParameters(String rootFolder) {
        // Example: root "/srv/app" gives "/srv/app/WEB-INF/pcminst.xml"; a null root gives the
        // relative path "WEB-INF/pcminst.xml".
        String path = withSeparator(rootFolder) + PCMINST_FILE;
        if (!new File(path).exists()) {
            // The hook gets an empty map, since no values exist yet, and must create the file
            // before read runs.
            addToPcminstXML(new HashMap<String, String>());
        }
        TParameterList list = read(path);
        // The file is read a second time only after the subclass has appended the missing keys, so
        // the returned list reflects the updated file.
        if (paramCheck(list.getParams())) {
            addToPcminstXML(list.getParams());
            list = read(path);
        }
        return list;
    }

    /**
     * True, gdy w parametrach brakuje wymaganego klucza.
     */
    protected boolean paramCheck(HashMap<String, String> params) {
        return false;
    }

    /**
     * Zapisuje brakujace parametry do pliku (lub tworzy plik).
     */
    protected void addToPcminstXML(HashMap<String, String> params) {
    }

    /**
     * Dopisuje brakujace parametry na koniec pliku razem z zamykajacym znacznikiem.
     */
    protected void addParams(HashMap<String, String> params, String path) {
    }

    /**
     * Usuwa zamykajacy znacznik galnolix-app, tak aby mozna bylo dopisac parametry na koncu pliku.
     */
    protected void replaceLine(String path) {
        try {
            String content = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            // Example: "<a/></galnolix-app>\n" becomes "<a/>\n"; without the tag the file is left
            // untouched.
            int i = content.lastIndexOf(CLOSING_TAG);
            if (i >= 0) {
                content = content.substring(0, i) + content.substring(i + CLOSING_TAG.length());
                Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // Read or write failures are only printed, and the caller carries on.
            e.printStackTrace();
        }
    }

    protected TParameterList read(String path) {
        HashMap<String, String> params = new HashMap<>();
        List<TJobDefinition> jobs = new ArrayList<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            NodeList nl = doc.getElementsByTagName("app-param");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                // Names are trimmed but values are kept as written; an absent attribute reads as
                // an empty string, and a repeated name keeps the last value.
                params.put(e.getAttribute("name").trim(), e.getAttribute("value"));
            }
            nl = doc.getElementsByTagName("job");
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Map<String, String> jobParams = new LinkedHashMap<>();
                // getElementsByTagName searches all descendants, so param elements nested deeper
                // inside the job also count.
                NodeList pl = e.getElementsByTagName("param");
                for (int j = 0; j < pl.getLength(); j++) {
                    Element p = (Element) pl.item(j);
                    jobParams.put(p.getAttribute("name"), p.getAttribute("value"));
                }
                // A missing name, class or cron child becomes a null field of the definition.
                jobs.add(new TJobDefinition(childText(e, "name"), childText(e, "class"), childText(e, "cron"), jobParams));
            }
        } catch (Exception e) {
            // plik nieczytelny: brak parametrow i zadan
            e.printStackTrace();
        }
        // After a parse failure this holds whatever was collected before the error, possibly
        // nothing.
        return new TParameterList(params, jobs);
    }

    private static String childText(Element e, String tag) {
        NodeList nl = e.getElementsByTagName(tag);
        // Returns the trimmed text of the first descendant with that tag, or null when there is
        // none.
        return nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : null;
    }

    static String withSeparator(String folder) {
        if (folder == null) {
            return "";
        }
        // Example: "/srv/app/" is returned unchanged, while "/srv/app" gets the platform separator
        // appended; a trailing "/" is accepted on any platform.
        return folder.endsWith("/") || folder.endsWith(File.separator) ? folder : folder + File.separator;
    }
}
