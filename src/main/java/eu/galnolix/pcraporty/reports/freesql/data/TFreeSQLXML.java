/*
 * Stores free SQL report definitions and report group names in two XML files under the web root's
 * WEB-INF folder, reading them with a StAX stream reader and rewriting them whole with an
 * indenting stream writer. A read walks the report file event by event: each report start tag
 * hands off to helpers that take the description, the SQL text and the parameters, and the
 * finished object is added at the report end tag. Lookups by id, group or id hash filter a fully
 * read list in memory. Updates read the full file, change the list or set, write a temporary file
 * and move it over the real one. The reader, writer, streams and current event type are instance
 * fields the helpers share, so one read or write must finish before the next starts on the same
 * instance.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData.TFreeSQLQueryParam;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSQLReportData.TFreeSQLQueryParam.TFreeSQLQueryParamItem;
import eu.galnolix.pcutils.TAbstractExceptionWrapper;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.servlet.TServletGlobals;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

public class TFreeSQLXML {

    private XMLStreamReader reader;
    private XMLStreamWriter writer;
    private FileInputStream input;
    private FileOutputStream output;
    /**
     * Writes go to the target path plus this suffix, and the result is moved into place only after
     * the document is complete.
     */
    private static final String TEMP_SUFFIX = ".tmp";
    /**
     * Current StAX event type; each read helper leaves it on the event where it stopped, and the
     * next helper starts from there.
     */
    private int eventType;

    public static final String EL_ROOT = "reports";
    public static final String EL_REPORT_START = "report";

    public static final String AT_ID = "id";
    public static final String AT_DISPLAY_NAME = "dipsname";
    public static final String AT_GROUP = "group";
    public static final String AT_TYPE = "type";
    public static final String AT_SOURCE = "source";
    public static final String AT_MULTI = "multi";
    public static final String AT_DESCRIPTION = "description";

    public static final String EL_DESCRIPTION = "description";
    public static final String EL_QUERY = "query";
    public static final String EL_SQL = "sql";
    public static final String EL_PARAMETERS = "parameters";
    public static final String EL_PARAMETER = "parameter";
    public static final String EL_SUBQUERY = "subquery";
    public static final String EL_COLUMN = "column";
    public static final String EL_LIST = "list";
    public static final String EL_ITEM = "item";
    public static final String EL_PREDEFINED_LIST = "predefined_list";
    public static final String EL_PREDEFINED_PERIOD = "predefined_period";

    public static final String EL_GROUP = "group";
    public static final String EL_GROUPS_ROOT = "groups";

    /**
     * Resolved once at class initialisation; the relative part is appended with no separator, so
     * the root folder string must already end in one.
     */
    public static final String REAL_REPORT_FILE_PATH = TServletGlobals.getRootFolder() + "WEB-INF/sqlreports.xml";
    public static final String REAL_GROUP_FILE_PATH = TServletGlobals.getRootFolder() + "WEB-INF/sqlgroups.xml";

    public static final String AT_SOURCE_INPUT = "input";
    public static final String AT_SOURCE_LIST = "list";

    public static final String AT_SOURCE_PREDEFINED_PERIOD = "predefined_period";
    public static final String AT_SOURCE_PREDEFINED_LIST = "predefined_list";

    /**
     * Picks which report field meetsCriteria compares with the search value.
     */
    private enum TCriteriaEnum {
        ID, GROUP_NAME, HASH_ID
    }

    public TFreeSQLReportData readReportDataById(final String id, final List<TFreeSQLReportData> reports) {
        return new TAbstractExceptionWrapper<TFreeSQLReportData>() {

            @Override
            public TFreeSQLReportData processData() throws Exception {
                // Filters the list passed in rather than the file; with no match, get(0) throws
                // inside processData.
                return getByCriteria(TCriteriaEnum.ID, id, reports).get(0);
            }

        }.run();
    }

    public TFreeSQLReportData getByHashId(final int hashId) {
        return new TAbstractExceptionWrapper<TFreeSQLReportData>() {

            @Override
            public TFreeSQLReportData processData() throws Exception {
                // The int becomes its decimal string here and is parsed back in meetsCriteria,
                // e.g. -42 becomes "-42"; a report matches when String.hashCode of its id equals
                // that number, and the first match or null is returned.
                List<TFreeSQLReportData> data = getByCriteria(TCriteriaEnum.HASH_ID, hashId + "", readAllReports());
                return !TObjectUtil.nullOrEmpty(data) ? data.get(0) : null;
            }

        }.run();
    }

    public List<TFreeSQLReportData> getByGroupName(final String groupName) {
        return new TAbstractExceptionWrapper<List<TFreeSQLReportData>>() {

            @Override
            public List<TFreeSQLReportData> processData() throws Exception {
                // The group comparison ignores case, and a null or empty name matches nothing,
                // giving an empty list.
                List<TFreeSQLReportData> result = getByCriteria(TCriteriaEnum.GROUP_NAME, groupName, readAllReports());
                return result;
            }

        }.run();
    }

    public boolean hasReports(String groupName) {
        try {
            reader = createReportReader();

            // Stops at the first report start tag whose group attribute equals the name ignoring
            // case, without parsing the rest of the file; a null name, an unreadable file or a
            // parse error gives false.
            while (reader.hasNext()) {
                eventType = reader.next();
                if (isStartOf(EL_REPORT_START, eventType) && groupName != null
                        && groupName.equalsIgnoreCase(reader.getAttributeValue("", AT_GROUP))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeReader();
        }
    }

    public void addReport(TFreeSQLReportData report) {
        // Reads with whole set, so a corrupt file throws here instead of being overwritten by a
        // partial list plus the new report; the report is appended with no check for an existing
        // id.
        List<TFreeSQLReportData> reports = readAllReports(true);
        reports.add(report);
        saveReports(reports);
    }

    /**
     * Saving replaces the whole file, so the caller must pass the complete list. A null or
     * empty collection leaves only an empty root element.
     */
    private void saveReports(Collection<TFreeSQLReportData> reports) {
        try {
            writer = createReportWriter();
            writer.writeStartDocument();
            writer.writeStartElement(EL_ROOT);

            if (!TObjectUtil.nullOrEmpty(reports)) {
                for (TFreeSQLReportData report : reports) {
                    writeReport(report);
                }
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            // The writer is flushed and closed before commitOutput, so the temporary file holds
            // the complete document when it is moved over the real one.
            writer.flush();
            writer.close();
            commitOutput(REAL_REPORT_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // After a commit the stream is already null; on failure this closes the temporary
            // file, which stays on disk while the real file is untouched.
            closeOutput();
        }
    }

    public List<TFreeSQLReportData> readAllReports() {
        return readAllReports(false);
    }

    /**
     * With whole set, a parse error throws rather than returning the reports completed so far, so
     * that no partial list is saved back. A missing file gives an empty list.
     */
    private List<TFreeSQLReportData> readAllReports(final boolean whole) {
        final List<TFreeSQLReportData> reports = new ArrayList<>();
        try {
            reader = createReportReader();
            TFreeSQLReportData data = null;
            while (reader.hasNext()) {
                eventType = reader.next();
                // data holds the report begun at the last start tag and is added at the matching
                // end tag; readReport stops at the query end tag, so this loop still sees the
                // report end tag.
                if (isStartOf(EL_REPORT_START, eventType)) {
                    data = readReport();
                }
                if (isEndOf(EL_REPORT_START, eventType)) {
                    reports.add(data);
                }
            }
            return reports;
        } catch (Exception e) {
            e.printStackTrace();
            if (whole && reader != null) {
                throw new RuntimeException(e);
            }
        } finally {
            closeReader();
        }
        return reports;
    }

    public Map<String, List<TFreeSQLReportData>> readAllGroupedByGroupName() throws Exception {
        // Keys keep the order in which each group first appears in the file; e.g. reports A(g1),
        // B(g2), C(g1) give {g1=[A, C], g2=[B]}.
        final Map<String, List<TFreeSQLReportData>> result = new LinkedHashMap<>();
        final List<TFreeSQLReportData> reports = readAllReports();
        if (!TObjectUtil.nullOrEmpty(reports)) {
            for (TFreeSQLReportData report : reports) {
                List<TFreeSQLReportData> reportData = result.get(report.getGroupName());
                // A group seen for the first time gets a new list; for a known group the put
                // re-stores the same list and leaves the key order unchanged.
                if (TObjectUtil.nullOrEmpty(reportData)) {
                    reportData = new ArrayList<>();
                }
                reportData.add(report);
                result.put(report.getGroupName(), reportData);
            }
        }
        return result;
    }

    private TFreeSQLReportData readReport() throws Exception {
        // Called with the reader on a report start tag, whose id and group attributes are read
        // before the reader moves on.
        final TFreeSQLReportData data = createReportDataWithIdAndGroupName();
        // Skips whitespace text to the first child element, the description or the query.
        eventType = moveToNextStartTag(reader);
        readDescriptionIfExists(data);
        readQueryAndParameters(data);
        return data;
    }

    private void writeReport(TFreeSQLReportData reportData) throws Exception {
        writer.writeStartElement(EL_REPORT_START);
        writer.writeAttribute(AT_ID, reportData.getId());
        writer.writeAttribute(AT_GROUP, reportData.getGroupName());
        writeDescriptionIfExists(reportData);
        writeQueryAndParameters(reportData);
        writer.writeEndElement();
    }

    private void writeDescriptionIfExists(TFreeSQLReportData reportData) throws Exception {
        if (!TObjectUtil.nullOrEmpty(reportData.getDescription())) {
            writer.writeStartElement(EL_DESCRIPTION);
            writer.writeCharacters(reportData.getDescription());
            writer.writeEndElement();
        }
    }

    private void writeQueryAndParameters(TFreeSQLReportData reportData) throws Exception {
        writer.writeStartElement(EL_QUERY);
        writer.writeStartElement(EL_SQL);
        // The SQL is written as escaped character data and is read back by joining the text events
        // of the sql element.
        writer.writeCharacters(reportData.getSQLQuery());
        writer.writeEndElement();
        writeParametersIfExists(reportData);
        writer.writeEndElement();
    }

    private void writeParametersIfExists(TFreeSQLReportData reportData) throws Exception {
        if (!TObjectUtil.nullOrEmpty(reportData.getQueryParams())) {
            writer.writeStartElement(EL_PARAMETERS);
            for (TFreeSQLReportData.TFreeSQLQueryParam queryParam : reportData.getQueryParams()) {
                writeParameter(queryParam);
            }
            writer.writeEndElement();
        }
    }

    private void writeParameter(TFreeSQLQueryParam queryParam) throws Exception {
        writer.writeStartElement(EL_PARAMETER);
        // These four attributes are written for every source; any further attribute must come
        // before a child element starts, which is why the list helpers write multi.
        writer.writeAttribute(AT_ID, queryParam.getId());
        writer.writeAttribute(AT_DISPLAY_NAME, queryParam.getDisplayname());
        writer.writeAttribute(AT_SOURCE, queryParam.getSource());
        writer.writeAttribute(AT_TYPE, queryParam.getType());

        // A source matching none of the cases, such as input, gets no child element; the string
        // switch is case-sensitive.
        switch (queryParam.getSource()) {
            case AT_SOURCE_LIST:
                writeListParameter(queryParam);
                break;
            case AT_SOURCE_PREDEFINED_LIST:
                writePredefinedListParam(queryParam);
                break;
            case AT_SOURCE_PREDEFINED_PERIOD:
                writePredefinedPeriodParam(queryParam);
                break;
        }
        writer.writeEndElement();
    }

    private void writeListParameter(TFreeSQLQueryParam queryParam) throws Exception {
        // multi belongs to the parameter element, so it has to be written before the list start
        // element, since StAX attaches attributes to the most recently started element.
        if (!TObjectUtil.nullOrEmpty(queryParam.getMulti())) {
            writer.writeAttribute(AT_MULTI, queryParam.getMulti());
        }
        writer.writeStartElement(EL_LIST);
        // Each item becomes an empty element holding its id and description as attributes.
        for (final TFreeSQLQueryParamItem item : queryParam.getItems()) {
            writer.writeStartElement(EL_ITEM);
            writer.writeAttribute(AT_ID, item.getId());
            writer.writeAttribute(AT_DESCRIPTION, item.getDescription());
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private void writePredefinedListParam(TFreeSQLQueryParam queryParam) throws Exception {
        if (!TObjectUtil.nullOrEmpty(queryParam.getMulti())) {
            writer.writeAttribute(AT_MULTI, queryParam.getMulti());
        }
        writer.writeStartElement(EL_PREDEFINED_LIST);
        // Only the id of the predefined list is stored, not the list contents.
        writer.writeAttribute(AT_ID, queryParam.getPredefinedListViewId());
        writer.writeEndElement();
    }

    private void writePredefinedPeriodParam(TFreeSQLQueryParam queryParam) throws Exception {
        writer.writeStartElement(EL_PREDEFINED_PERIOD);
        writer.writeAttribute(AT_ID, queryParam.getPredefinedPeriodId());
        writer.writeEndElement();
    }

    private void readQueryAndParameters(final TFreeSQLReportData data) throws Exception {
        // Acts only when the caller left the reader on the query start tag; otherwise the SQL and
        // parameters stay unset.
        if (isStartOf(EL_QUERY, eventType)) {
            while (!isEndOf(EL_QUERY, eventType)) {
                // Each pass moves one event; when it lands on the parameters start tag,
                // readParameters consumes up to that element's end, and the loop runs until the
                // query end tag.
                eventType = reader.next();
                if (isStartOf(EL_SQL, eventType)) {
                    eventType = reader.next();
                    final TStringBuilder query = new TStringBuilder();
                    // Text can arrive split over several events, e.g. around entity references or
                    // CDATA sections, so every event up to the end tag is joined.
                    while (!isEndOf(EL_SQL, eventType)) {
                        query.append(reader.getText());
                        eventType = reader.next();
                    }
                    data.setSqlQuery(query.toString());
                }
                readParameters(data);
            }
        }
    }

    /**
     * Joins the text events up to the description end tag. It then moves on to the
     * next start tag, the query.
     */
    private void readDescriptionIfExists(TFreeSQLReportData data) throws Exception {
        if (isStartOf(EL_DESCRIPTION, eventType)) {
            eventType = reader.next();
            final TStringBuilder description = new TStringBuilder();
            while (!isEndOf(EL_DESCRIPTION, eventType)) {
                description.append(reader.getText());
                eventType = reader.next();
            }
            data.setDescription(description.toString());
            eventType = moveToNextStartTag(reader);
        }
    }

    private TFreeSQLReportData createReportDataWithIdAndGroupName() throws Exception {
        // A missing attribute leaves the id or group null.
        return new TFreeSQLReportData().setId(reader.getAttributeValue("", AT_ID)).setGroupName(reader.getAttributeValue("", AT_GROUP));
    }

    private void readParameters(TFreeSQLReportData data) throws Exception {
        if (isStartOf(EL_PARAMETERS, eventType)) {
            final List<TFreeSQLQueryParam> queryParams = new ArrayList<>();
            // Advances one event per pass until the parameters end tag; the hasNext check keeps it
            // from reading past the end of the stream.
            while (!isEndOf(EL_PARAMETERS, eventType)) {
                if (isStartOf(EL_PARAMETER, eventType)) {
                    final TFreeSQLQueryParam queryParam = new TFreeSQLQueryParam();
                    queryParam.setId(reader.getAttributeValue("", AT_ID));
                    queryParam.setType(reader.getAttributeValue("", AT_TYPE));
                    queryParam.setDisplayname(reader.getAttributeValue("", AT_DISPLAY_NAME));
                    queryParam.setSource(reader.getAttributeValue("", AT_SOURCE));
                    // multi is read for every source except input, with that comparison ignoring
                    // case.
                    if (!queryParam.getSource().equalsIgnoreCase(AT_SOURCE_INPUT)) {
                        queryParam.setMulti(reader.getAttributeValue("", AT_MULTI));
                    }
                    switch (queryParam.getSource()) {
                        case AT_SOURCE_PREDEFINED_LIST:
                        case AT_SOURCE_PREDEFINED_PERIOD:
                        case AT_SOURCE_LIST:
                            // nextTag skips whitespace to the parameter's child element so the
                            // checks below can see it; an input parameter stays on its own start
                            // tag, which none of them match.
                            eventType = reader.nextTag();
                            break;
                    }
                    if (isStartOf(EL_PREDEFINED_PERIOD, eventType)) {
                        queryParam.setPredefinedPeriodId(reader.getAttributeValue("", AT_ID));
                    }
                    if (isStartOf(EL_PREDEFINED_LIST, eventType)) {
                        queryParam.setPredefinedListViewId(reader.getAttributeValue("", AT_ID));
                    }

                    if (isStartOf(EL_LIST, eventType)) {
                        // Moves onto the first item start tag, or straight to the list end tag
                        // when the list is empty.
                        eventType = reader.nextTag();
                        final List<TFreeSQLQueryParam.TFreeSQLQueryParamItem> items = new ArrayList<>();
                        // Every event up to the list end tag is checked, and each item start tag
                        // adds one item built from its id and description attributes.
                        while (!isEndOf(EL_LIST, eventType)) {
                            if (isStartOf(EL_ITEM, eventType)) {
                                items.add(new TFreeSQLQueryParam.TFreeSQLQueryParamItem(reader.getAttributeValue("", AT_ID), reader.getAttributeValue("", AT_DESCRIPTION)));
                            }
                            if (reader.hasNext()) {
                                eventType = reader.next();
                            }
                        }
                        queryParam.setItems(items);
                    }
                    // The parameter is added whether or not it had a child element.
                    queryParams.add(queryParam);
                }
                if (reader.hasNext()) {
                    eventType = reader.next();
                }
            }
            data.setQueryParams(queryParams);
        }

    }

    // Advances past the current event to the next start element, or to the end of the stream
    private int moveToNextStartTag(final XMLStreamReader reader) throws Exception {
        if (reader.hasNext()) {
            reader.next();
        }
        // If the stream ends first, the loop stops and END_DOCUMENT is returned instead of a start
        // element, which no isStartOf check matches.
        while (!reader.isStartElement()) {
            if (reader.hasNext()) {
                reader.next();
            } else {
                break;
            }
        }
        return reader.getEventType();
    }

    private boolean isStartOf(final String element, final int eventType) {
        // Names are compared ignoring case, and the local name is only asked for once the event
        // type check passes, where getLocalName is valid.
        return eventType == XMLEvent.START_ELEMENT && element.equalsIgnoreCase(reader.getLocalName());
    }

    private boolean isEndOf(final String element, final int eventType) {
        return eventType == XMLEvent.END_ELEMENT && element.equalsIgnoreCase(reader.getLocalName());
    }

    private XMLStreamReader createReportReader() {
        return createXMLReader(REAL_REPORT_FILE_PATH);
    }

    private XMLStreamReader createGroupReader() {
        return createXMLReader(REAL_GROUP_FILE_PATH);
    }

    private XMLStreamReader createXMLReader(final String path) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entities are turned off, so entity references to other files are not
            // resolved while parsing.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Kept in a field so closeReader can close it, because closing a StAX reader does not
            // close its underlying stream.
            input = new FileInputStream(path);
            return factory.createXMLStreamReader(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on failure. The callers then fail inside their own try blocks and fall back to
        // false, an empty list or an empty set.
        return null;
    }

    private XMLStreamWriter createReportWriter() {
        return createXMLWriter(REAL_REPORT_FILE_PATH);
    }

    private XMLStreamWriter createGroupWriter() {
        return createXMLWriter(REAL_GROUP_FILE_PATH);
    }

    private void commitOutput(final String path) throws Exception {
        // The stream is closed and nulled first so closeOutput skips it; REPLACE_EXISTING lets the
        // move succeed when the real file already exists.
        output.close();
        output = null;
        Files.move(Paths.get(path + TEMP_SUFFIX), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
    }

    private void closeOutput() {
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        output = null;
    }

    private void closeReader() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A separate try lets the file stream close even when closing the reader fails.
        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        input = null;
    }

    private XMLStreamWriter createXMLWriter(final String path) {
        try {
            // On failure this returns null, and the caller's first writer call then fails inside
            // its own try, which rethrows.
            output = new FileOutputStream(path + TEMP_SUFFIX);
            return new IndentingXMLStreamWriter(XMLOutputFactory.newInstance().createXMLStreamWriter(output, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteReports(final Collection<TFreeSQLReportData> reports) {
        // whole set makes a corrupt file throw instead of a partial list being saved.
        final List<TFreeSQLReportData> allReports = readAllReports(true);
        if (!TObjectUtil.nullOrEmpty(allReports) && !TObjectUtil.nullOrEmpty(reports)) {
            for (final TFreeSQLReportData report : reports) {
                // List.remove drops the first element equal to each given report under
                // TFreeSQLReportData's equals; reports not found are ignored.
                allReports.remove(report);
            }
            // Nothing is written when the file holds no reports or the given collection is empty.
            saveReports(allReports);
        }
    }

    /**
     * Returns a new list of the matches in input order; a null or empty input gives an empty list.
     */
    public List<TFreeSQLReportData> getByCriteria(final TCriteriaEnum criteria, final String value, List<TFreeSQLReportData> allReports) throws Exception {
        final List<TFreeSQLReportData> resultList = new ArrayList<>();
        if (!TObjectUtil.nullOrEmpty(allReports)) {
            for (TFreeSQLReportData report : allReports) {
                if (meetsCriteria(report, criteria, value)) {
                    resultList.add(report);
                }
            }
        }
        return resultList;
    }

    private boolean meetsCriteria(TFreeSQLReportData report, TCriteriaEnum criteria, final String value) {
        if (TObjectUtil.nullOrEmpty(value)) {
            return false;
        }
        switch (criteria) {
            case GROUP_NAME:
                return value.equalsIgnoreCase(report.getGroupName());
            case ID:
                return value.equalsIgnoreCase(report.getId());
            case HASH_ID:
                // value must be a decimal int, or parseInt throws NumberFormatException, which
                // leaves getByCriteria.
                return Integer.parseInt(value) == report.getId().hashCode();
        }
        return false;
    }

    public void addReportGroup(final String group) {
        final Set<String> groups = readReportGroups(true);
        // Membership is exact and case-sensitive, so a name differing only in case is added as a
        // new group; an existing name causes no write.
        if (!groups.contains(group)) {
            groups.add(group);
            saveReportGroups(groups);
        }
    }

    /**
     * Replaces the group file and writes groups in set iteration order. The LinkedHashSet from
     * readReportGroups keeps file order.
     */
    public void saveReportGroups(final Set<String> groups) {
        try {
            writer = createGroupWriter();
            writer.writeStartDocument();

            writer.writeStartElement(EL_GROUPS_ROOT);

            // A null or empty set leaves only an empty groups root element.
            if (!TObjectUtil.nullOrEmpty(groups)) {
                for (final String group : groups) {
                    writer.writeStartElement(EL_GROUP);
                    writer.writeCharacters(group);
                    writer.writeEndElement();
                }
            }

            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
            writer.close();
            commitOutput(REAL_GROUP_FILE_PATH);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            closeOutput();
        }

    }

    public void deleteReportGroup(final String group) {
        try {
            // Read without whole, so an unreadable file gives an empty set and the check below
            // skips saving; removal is case-sensitive, and errors from saving are printed and
            // swallowed.
            final Set<String> allGroups = readReportGroups();
            if (!TObjectUtil.nullOrEmpty(allGroups) && !TObjectUtil.nullOrEmpty(group)) {
                allGroups.remove(group);
                saveReportGroups(allGroups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Set<String> readReportGroups() {
        return readReportGroups(false);
    }

    /**
     * With whole set, a failure other than a missing file throws, so that addReportGroup does not
     * save the new group alone.
     */
    private Set<String> readReportGroups(final boolean whole) {
        try {
            final Set<String> groups = new LinkedHashSet<>();
            reader = createGroupReader();
            while (reader.hasNext()) {
                eventType = reader.next();
                // The group name is taken from the single event right after the group start tag.
                if (isStartOf(EL_GROUP, eventType)) {
                    eventType = reader.next();
                    groups.add(reader.getText());
                }
            }
            reader.close();
            return groups;
        } catch (Exception e) {
            e.printStackTrace();
            if (whole && reader != null) {
                throw new RuntimeException(e);
            }
        } finally {
            closeReader();
        }
        // Reached only after an exception that was not rethrown.
        return new LinkedHashSet<>();
    }
}
