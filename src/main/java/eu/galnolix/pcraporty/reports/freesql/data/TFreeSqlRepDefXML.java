/*
 * Stores free SQL report definitions and a separate list of report group names in two XML files
 * under the servlet root folder, reading them with a StAX stream reader and rewriting them whole
 * with a stream writer. A read walks the report file once per call: readRepDef and its helpers
 * consume one report element, passing the position along in the shared eventType field. isStartOf
 * and isEndOf test that field against the shared reader's current element name, ignoring case.
 * Changes follow a read-modify-write path: the full list or set is read, altered in memory,
 * written to a .tmp file, and moved over the real file only once the document is complete. The
 * reader, writer, their streams and eventType are instance fields shared by all these methods, so
 * one instance carries one read or write at a time.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import static eu.galnolix.pcutils.TObjectUtil.nullOrEmpty;

import eu.galnolix.pcutils.TAbstractExceptionWrapper;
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
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Obsluga pliku XML z definicjami raportow wolnego SQL.
 */
public class TFreeSqlRepDefXML {

    /**
     * Gets report parameters definition by report id.
     */
    public TFreeSqlRepDef readRepDefById(final String id, final List<TFreeSqlRepDef> reports) {
        // Nothing is read from the file here; the list the caller passes is filtered, with ids
        // matched ignoring case.
        return new TAbstractExceptionWrapper<TFreeSqlRepDef>() {

            @Override
            public TFreeSqlRepDef processData() throws Exception {
                // When no report matches, get(0) throws IndexOutOfBoundsException from
                // processData; when several match, the first in list order wins.
                return selectRepDefsByCriteria(TCriteriaEnum.ID, id, reports).get(0);
            }
        }.run();
    }

    /**
     * Returns TFreeSqlRepDef in which id's hash matches param hashId.
     */
    public TFreeSqlRepDef readRepDefByHashId(final int hashId) {
        // Unlike readRepDefById, this rereads the whole report file on each call.
        return new TAbstractExceptionWrapper<TFreeSqlRepDef>() {

            @Override
            public TFreeSqlRepDef processData() throws Exception {
                // The int is turned into text here and parsed back in meetsCriteria. Example: id
                // "abc" has hashCode 96354, so hashId 96354 selects it; ids with equal hash codes
                // resolve to the first in file order.
                List<TFreeSqlRepDef> repDefs = selectRepDefsByCriteria(TCriteriaEnum.HASH_ID, hashId + "", readAllRepDefs());

                // Returns null instead of throwing when nothing matches.
                return !nullOrEmpty(repDefs)
                        ? repDefs.get(0)
                        : null;
            }
        }.run();
    }

    /**
     * Verifies if rep def group is assigned to any rep def.
     */
    public boolean isRepDefGroupEmpty(String groupName) {
        // A single forward scan over report start tags; the first report whose group attribute
        // equals groupName, ignoring case, ends it early.
        try {
            reader = createRepDefReader();

            while (reader.hasNext()) {
                eventType = reader.next();

                if (isStartOf(EL_REPORT_START, eventType)) {
                    if (groupName != null && groupName.equalsIgnoreCase(reader.getAttributeValue("", AT_GROUP))) {
                        // Returning from inside the try still runs the finally block, so the
                        // reader and its file stream are closed.
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure lands here and the method answers true; this includes a missing report
            // file, where createRepDefReader gives null and hasNext throws. A null groupName also
            // gives true.
            e.printStackTrace();
        } finally {
            closeReader();
        }

        return true;
    }

    /**
     * Adding (storing) report definition.
     */
    public void addRepDef(TFreeSqlRepDef rd) {
        // whole makes a damaged file throw here rather than return a partial list that would then
        // overwrite it; a missing file still gives an empty list, so the first added report
        // creates the file.
        List<TFreeSqlRepDef> repDefs = readAllRepDefs(true);

        // No id check is made: a report with an existing id is appended as a second entry, and
        // readRepDefById then finds whichever comes first.
        repDefs.add(rd);

        saveRepDefs(repDefs);
    }

    /**
     * Storing regardless already existing report id.
     */
    private void saveRepDefs(Collection<TFreeSqlRepDef> repDefs) {
        try {
            // The whole file is rewritten from the given collection. It is written to a temporary
            // file first, so a failed write leaves the file as it was.
            writer = createRepDefWriter();

            writer.writeStartDocument();

            writer.writeStartElement(EL_ROOT);

            if (!nullOrEmpty(repDefs)) {
                for (TFreeSqlRepDef rd : repDefs) {
                    writeRepDef(rd);
                }
            }

            writer.writeEndElement();
            writer.writeEndDocument();
            // XMLStreamWriter.close does not close the underlying stream, so commitWriterStream
            // closes writerStream itself before the move, and the temp file is complete when it
            // replaces the report file.
            writer.flush();
            writer.close();
            commitWriterStream(REAL_REPORT_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            // A writer that could not be created is null, so the first write throws and surfaces
            // here as IllegalStateException.
            throw new IllegalStateException(e);
        } finally {
            // Runs on both paths; after a successful commit the stream is already closed, and
            // closing a FileOutputStream again does nothing.
            closeWriterStream();
        }
    }

    /**
     * Public reads are lenient: a missing or unreadable file yields the reports parsed so far,
     * possibly none.
     */
    public List<TFreeSqlRepDef> readAllRepDefs() {
        return readAllRepDefs(false);
    }

    /**
     * With whole set, a file that fails to parse throws rather than giving the reports read so
     * far, so that no partial list is saved back.
     */
    private List<TFreeSqlRepDef> readAllRepDefs(boolean whole) {
        List<TFreeSqlRepDef> result = new ArrayList<>();

        // Any failure is caught below, including a reader that could not be created, so this
        // method throws only for whole.
        try {
            reader = createRepDefReader();

            TFreeSqlRepDef repDef = null;

            // readRepDef consumes the report's children up to the end of its query element, so the
            // report end tag arrives on a later pass of this loop.
            while (reader.hasNext()) {
                eventType = reader.next();
                if (isStartOf(EL_REPORT_START, eventType)) {
                    repDef = readRepDef();
                }

                if (isEndOf(EL_REPORT_START, eventType)) {
                    // A report is added only at its end tag, so a report cut off by a parse error
                    // is left out of the result.
                    result.add(repDef);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // reader is null only when the file could not be opened, and that case stays lenient
            // even with whole.
            if (whole && reader != null) {
                throw new IllegalStateException(e);
            }
        } finally {
            closeReader();
        }

        return result;
    }

    /**
     * Returns report definitions grouped by map keys
     * on the basis of the same GROUP of reports element attribute.
     */
    public Map<String, List<TFreeSqlRepDef>> readAllRepDefsAsGroupMap()
            throws Exception {
        // LinkedHashMap keeps groups in the order their first report appears in the file.
        Map<String, List<TFreeSqlRepDef>> result = new LinkedHashMap<>();

        List<TFreeSqlRepDef> allRepDefs = readAllRepDefs();

        if (!nullOrEmpty(allRepDefs)) {
            for (TFreeSqlRepDef rd : allRepDefs) {
                // Reports with a null group are collected under a null key. Example: reports
                // r1(A), r2(B), r3(A) give {A=[r1, r3], B=[r2]}.
                List<TFreeSqlRepDef> groupRepDefs = result.get(rd.getGroup());

                if (nullOrEmpty(groupRepDefs)) {
                    groupRepDefs = new ArrayList<>();
                }

                groupRepDefs.add(rd);

                // Putting again for an existing group changes nothing, since the same list
                // instance is stored.
                result.put(rd.getGroup(), groupRepDefs);
            }
        }

        return result;
    }

    /**
     * Single report definition reading.
     */
    private TFreeSqlRepDef readRepDef() throws Exception {
        // The reader must be positioned on the report start tag here, as the id and group
        // attributes are taken from the current event.
        TFreeSqlRepDef repDef = createRepDefWithIdAndGroup();

        // Moves past whitespace to the first child element, the description or the query; the
        // helpers below expect eventType to hold that start tag.
        eventType = moveToNextStartTag(reader);

        // The description must come before the query: readDescriptionIfExists leaves eventType on
        // the next start tag, and readQueryAndParamDefs acts only when that tag is the query.
        readDescriptionIfExists(repDef);

        readQueryAndParamDefs(repDef);

        return repDef;
    }

    /**
     * Single rep def writing.
     */
    private void writeRepDef(TFreeSqlRepDef repDef) throws Exception {
        // Output mirrors what readRepDef expects: a report with id and group attributes, an
        // optional description, then a query holding sql and optional parameters.
        writer.writeStartElement(EL_REPORT_START);

        writer.writeAttribute(AT_ID, repDef.getId());
        writer.writeAttribute(AT_GROUP, repDef.getGroup());

        writeDescriptionIfExists(repDef);
        writeQueryAndParamDefs(repDef);

        writer.writeEndElement();
    }

    /**
     * Checks if description exists, then writes it.
     */
    private void writeDescriptionIfExists(TFreeSqlRepDef repDef) throws Exception {
        // An empty description writes no element, so on the next read readDescriptionIfExists sets
        // nothing.
        if (!nullOrEmpty(repDef.getDescription())) {
            writer.writeStartElement(EL_DESCRIPTION);
            writer.writeCharacters(repDef.getDescription());
            writer.writeEndElement();
        }
    }

    /**
     * Writes query and parameters definitions.
     */
    private void writeQueryAndParamDefs(TFreeSqlRepDef repDef) throws Exception {
        writer.writeStartElement(EL_QUERY);

        writer.writeStartElement(EL_SQL);
        // writeCharacters escapes markup characters such as < and &, so SQL comparisons survive
        // the round trip.
        writer.writeCharacters(repDef.getSQLQuery());
        writer.writeEndElement();

        writeParamDefsIfExists(repDef);

        writer.writeEndElement();
    }

    /**
     * Writes parameters definition, as there must be at least single one to be written.
     */
    private void writeParamDefsIfExists(TFreeSqlRepDef repDef) throws Exception {
        // A null or empty list writes no parameters element, and readParamDefs then leaves
        // paramDefs unset.
        if (!nullOrEmpty(repDef.getParamDefs())) {
            writer.writeStartElement(EL_PARAMETERS);

            for (TFreeSqlRepDef.TFreeSqlParamDef pd : repDef.getParamDefs()) {
                writeParamDef(pd);
            }

            writer.writeEndElement();
        }
    }

    /**
     * Writes param definition. If it's not of input type,
     * one of: list, predefined list, predefined period is to be written.
     */
    private void writeParamDef(TFreeSqlRepDef.TFreeSqlParamDef paramDef) throws Exception {
        // All attributes of the parameter element must be written before any child element; for
        // that reason the list and predefined list writers add multi before opening their own
        // element.
        writer.writeStartElement(EL_PARAMETER);

        writer.writeAttribute(AT_ID, paramDef.getId());
        writer.writeAttribute(AT_DISPLAY_NAME, paramDef.getDisplayname());
        writer.writeAttribute(AT_SOURCE, paramDef.getSource());
        writer.writeAttribute(AT_TYPE, paramDef.getType());

        // A string switch matches exact case; an input source, or any other value, gets no child
        // element.
        switch (paramDef.getSource()) {
            case AT_SOURCE_LIST:
                writeListValueDefs(paramDef);

                break;

            case AT_SOURCE_PREDEFINED_LIST:
                writePredefinedList(paramDef);

                break;

            case AT_SOURCE_PREDEFINED_PERIOD:
                writePredefinedPeriod(paramDef);

                break;
        }

        writer.writeEndElement();
    }

    /**
     * Writes list value definitions.
     */
    private void writeListValueDefs(TFreeSqlRepDef.TFreeSqlParamDef paramDef) throws Exception {
        // multi is an attribute of the still-open parameter element, so it has to precede
        // writeStartElement for the list.
        if (!nullOrEmpty(paramDef.getMulti())) {
            writer.writeAttribute(AT_MULTI, paramDef.getMulti());
        }

        writer.writeStartElement(EL_LIST);

        // Each item carries its id and description as attributes, the form readParamDefs reads
        // back.
        for (TFreeSqlRepDef.TFreeSqlParamDef.TFreeSQLListValueDef lvd : paramDef.getListValueDefs()) {
            writer.writeStartElement(EL_ITEM);

            writer.writeAttribute(AT_ID, lvd.getId());
            writer.writeAttribute(AT_DESCRIPTION, lvd.getDescription());

            writer.writeEndElement();
        }

        writer.writeEndElement();
    }

    /**
     * Writes predefined list name definition.
     */
    private void writePredefinedList(TFreeSqlRepDef.TFreeSqlParamDef paramDef) throws Exception {
        if (!nullOrEmpty(paramDef.getMulti())) {
            writer.writeAttribute(AT_MULTI, paramDef.getMulti());
        }

        writer.writeStartElement(EL_PREDEFINED_LIST);
        writer.writeAttribute(AT_ID, paramDef.getPredefinedListId());
        writer.writeEndElement();
    }

    /**
     * Writes predefined period name definition.
     */
    private void writePredefinedPeriod(TFreeSqlRepDef.TFreeSqlParamDef paramDef) throws Exception {
        // Unlike the two writers above, no multi attribute is written for this source.
        writer.writeStartElement(EL_PREDEFINED_PERIOD);
        writer.writeAttribute(AT_ID, paramDef.getPredefinedPeriodId());
        writer.writeEndElement();
    }

    /**
     * Query and parameters definitions reading.
     */
    private void readQueryAndParamDefs(TFreeSqlRepDef repDef) throws Exception {
        // eventType here is the start tag left by readRepDef or readDescriptionIfExists; if it is
        // not the query, neither the query nor the parameters are read.
        if (isStartOf(EL_QUERY, eventType)) {
            // Odczyt zapytania i parametrow
            while (!isEndOf(EL_QUERY, eventType)) {
                // Each pass advances one event and offers it both to the sql check and to
                // readParamDefs; the loop stops on the query end tag, which is where eventType
                // stays for readAllRepDefs.
                eventType = reader.next();

                // Tu zapytanie!
                if (isStartOf(EL_SQL, eventType)) {
                    eventType = reader.next();

                    TStringBuilder query = new TStringBuilder();

                    // An empty sql element gives an empty query string, since this loop ends at
                    // once on the end tag.
                    while (!isEndOf(EL_SQL, eventType)) {
                        query.append(reader.getText());
                        eventType = reader.next();
                    }

                    repDef.setSqlQuery(query.toString());
                }

                // Tu parametry!
                readParamDefs(repDef);
            }
        }
    }

    /**
     * Checks if description start element exists, and if so - reads it.
     */
    private void readDescriptionIfExists(TFreeSqlRepDef repDef) throws Exception {
        // Matches only at the first child of a report; otherwise nothing is consumed and eventType
        // still holds the query start tag.
        if (isStartOf(EL_DESCRIPTION, eventType)) {
            eventType = reader.next();

            // The text is collected up to the closing description tag, as a parser may deliver it
            // in several chunks.
            TStringBuilder description = new TStringBuilder();

            while (!isEndOf(EL_DESCRIPTION, eventType)) {
                description.append(reader.getText());
                eventType = reader.next();
            }

            repDef.setDescription(description.toString());
            // Leaves eventType on the next start tag, which readQueryAndParamDefs expects to be
            // the query.
            eventType = moveToNextStartTag(reader);
        }
    }

    /**
     * Creating rep def with attributes: id, group.
     */
    private TFreeSqlRepDef createRepDefWithIdAndGroup() throws Exception {
        // Attributes missing from the element come back as null from getAttributeValue.
        TFreeSqlRepDef rd = new TFreeSqlRepDef();

        rd.setId(reader.getAttributeValue("", AT_ID));
        rd.setGroup(reader.getAttributeValue("", AT_GROUP));

        return rd;
    }

    /**
     * Odczyt potencjalnie kilku definicji parametrow.
     */
    private void readParamDefs(TFreeSqlRepDef repDef)
            throws Exception {
        // Odczyt parametrow
        if (isStartOf(EL_PARAMETERS, eventType)) {
            // Reached only when the query loop's current event is the parameters start tag; the
            // loop below then consumes every event up to the parameters end tag, so the caller
            // resumes after it.
            List<TFreeSqlRepDef.TFreeSqlParamDef> paramDefs = new ArrayList<>();

            while (!isEndOf(EL_PARAMETERS, eventType)) {
                if (isStartOf(EL_PARAMETER, eventType)) {
                    TFreeSqlRepDef.TFreeSqlParamDef paramDef = new TFreeSqlRepDef.TFreeSqlParamDef();

                    paramDef.setId(reader.getAttributeValue("", AT_ID));
                    paramDef.setType(reader.getAttributeValue("", AT_TYPE));
                    paramDef.setDisplayname(reader.getAttributeValue("", AT_DISPLAY_NAME));
                    paramDef.setSource(reader.getAttributeValue("", AT_SOURCE));

                    // Następuje kilka rozgałęzień:
                    // a) typ parametru input, data, lista, period
                    // b) lista predef, lista inna, okres
                    if (!paramDef.getSource().equalsIgnoreCase(AT_SOURCE_INPUT)) { // a
                        // Dla zrodel innych niz input odczyt atrybutu multi
                        paramDef.setMulti(reader.getAttributeValue("", AT_MULTI));
                    }

                    // Unlike the check above, which ignores case, this switch matches exact case;
                    // only these three lower-case sources move onto the child element.
                    switch (paramDef.getSource()) { // b
                        case AT_SOURCE_LIST:
                        case AT_SOURCE_PREDEFINED_LIST:
                        case AT_SOURCE_PREDEFINED_PERIOD:
                            // nextTag skips whitespace and comments and throws on any other text,
                            // so a parameter holding text fails the whole read.
                            eventType = reader.nextTag();

                            break;
                    }

                    // Okres predefiniowany (a,b)
                    if (isStartOf(EL_PREDEFINED_PERIOD, eventType)) {
                        // Predefined elements are read on their start tag without advancing; the
                        // outer loop's next() then walks past their end tags.
                        paramDef.setPredefinedPeriodId(reader.getAttributeValue("", AT_ID));
                    }

                    // Lista predefiniowana (b)
                    if (isStartOf(EL_PREDEFINED_LIST, eventType)) {
                        paramDef.setPredefinedListId(reader.getAttributeValue("", AT_ID));
                    }

                    // Wlasna lista (b)
                    if (isStartOf(EL_LIST, eventType)) {
                        // Moves from the list start tag to the first item, or straight to the list
                        // end tag, which yields an empty value list.
                        eventType = reader.nextTag();

                        List<TFreeSqlRepDef.TFreeSqlParamDef.TFreeSQLListValueDef> valueDefs = new ArrayList<>();

                        while (!isEndOf(EL_LIST, eventType)) {
                            if (isStartOf(EL_ITEM, eventType)) {
                                valueDefs.add(new TFreeSqlRepDef.TFreeSqlParamDef.TFreeSQLListValueDef(reader.getAttributeValue("", AT_ID), reader.getAttributeValue("", AT_DESCRIPTION)));
                            }

                            if (reader.hasNext()) {
                                eventType = reader.next();
                            }
                        }

                        paramDef.setListValueDefs(valueDefs);
                    }

                    // Parameters are kept in document order.
                    paramDefs.add(paramDef);
                }

                if (reader.hasNext()) {
                    eventType = reader.next();
                }
            }

            // Set even when the parameters element has no parameter children, giving an empty
            // list.
            repDef.setParamDefs(paramDefs);
        }
    }

    /**
     * Always advances at least one event, then stops on the next start tag; with none left it
     * returns END_DOCUMENT, which no isStartOf check matches.
     */
    private int moveToNextStartTag(XMLStreamReader reader) throws Exception {
        if (reader.hasNext()) {
            reader.next();
        }

        while (!reader.isStartElement() && reader.hasNext()) {
            reader.next();
        }

        return reader.getEventType();
    }

    /**
     * The eventType argument must describe the shared reader's current event, since the name comes
     * from reader; the && keeps getLocalName from being called on events that have no name.
     */
    private boolean isStartOf(String element, int eventType) {
        return eventType == XMLStreamConstants.START_ELEMENT
                && element.equalsIgnoreCase(reader.getLocalName());
    }

    private boolean isEndOf(String element, int eventType) {
        return eventType == XMLStreamConstants.END_ELEMENT
                && element.equalsIgnoreCase(reader.getLocalName());
    }

    /**
     * Opens file containing this class report definitions.
     */
    private XMLStreamReader createRepDefReader() {
        // Each read opens the file again, so every public read sees the current file contents.
        return createXMLReader(REAL_REPORT_FILE_PATH);
    }

    /**
     * Opens file containing this class report definitions group definitions.
     */
    private XMLStreamReader createGroupReader() {
        return createXMLReader(REAL_GROUP_FILE_PATH);
    }

    /**
     * Returns null instead of throwing when the file is missing or cannot be opened for parsing;
     * callers then fail on first use of the reader and fall into their own catch. External
     * entities are switched off, so the parser does not load entity content from outside the file.
     */
    private XMLStreamReader createXMLReader(String path) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Kept in a field because closing an XMLStreamReader does not close its input stream;
            // closeReader closes this stream separately.
            readerStream = new FileInputStream(path);
            return factory.createXMLStreamReader(readerStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creating file output writer for rep def.
     */
    private XMLStreamWriter createRepDefWriter() {
        return createXMLWriter(REAL_REPORT_FILE_PATH);
    }

    /**
     * Creating file output writer for rep def groups file.
     */
    private XMLStreamWriter createGroupWriter() {
        return createXMLWriter(REAL_GROUP_FILE_PATH);
    }

    private XMLStreamWriter createXMLWriter(String path) {
        try {
            // Writes always go to the path plus TEMP_SUFFIX; commitWriterStream later moves that
            // file over the real path.
            writerStream = new FileOutputStream(path + TEMP_SUFFIX);
            // The indenting wrapper adds line breaks and indentation between elements.
            return new IndentingXMLStreamWriter(
                    XMLOutputFactory.newInstance().createXMLStreamWriter(
                            writerStream, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each close has its own try, so a failure closing the reader still lets the file stream
     * close.
     */
    private void closeReader() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (readerStream != null) {
                readerStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void commitWriterStream(String path) throws Exception {
        writerStream.close();
        // REPLACE_EXISTING overwrites the old file; readers opened after this see the new content.
        Files.move(Paths.get(path + TEMP_SUFFIX), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
    }

    private void closeWriterStream() {
        try {
            if (writerStream != null) {
                writerStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing rep def.
     */
    public void deleteRepDefs(Collection<TFreeSqlRepDef> repDefs) {
        // Like addRepDef, reads with whole so a damaged file is not overwritten with a partial
        // list.
        List<TFreeSqlRepDef> allRepDefs = readAllRepDefs(true);

        if (!nullOrEmpty(allRepDefs) && !nullOrEmpty(repDefs)) {
            for (TFreeSqlRepDef rd : repDefs) {
                // List.remove drops only the first element equal to rd under TFreeSqlRepDef's
                // equals; definitions not found are ignored.
                allRepDefs.remove(rd);
            }

            // Saving happens only when both collections are non-empty, so an empty file or an
            // empty argument leaves the file untouched.
            saveRepDefs(allRepDefs);
        }
    }

    /**
     * Selects which field meetsCriteria compares: the group or the id, ignoring case, or the id's
     * hashCode.
     */
    private enum TCriteriaEnum {
        ID, GROUP_NAME, HASH_ID
    }

    private List<TFreeSqlRepDef> selectRepDefsByCriteria(TCriteriaEnum criteria, String value, List<TFreeSqlRepDef> allRepDefs) throws Exception {
        List<TFreeSqlRepDef> resultList = new ArrayList<>();

        // A null or empty input gives an empty list; matches keep input order.
        if (!nullOrEmpty(allRepDefs)) {
            for (TFreeSqlRepDef rd : allRepDefs) {
                if (meetsCriteria(rd, criteria, value)) {
                    resultList.add(rd);
                }
            }
        }

        return resultList;
    }

    private boolean meetsCriteria(TFreeSqlRepDef report, TCriteriaEnum criteria, String value) {
        // A null or empty value matches nothing, whatever the criteria.
        if (nullOrEmpty(value)) {
            return false;
        }

        switch (criteria) {
            case GROUP_NAME:
                return value.equalsIgnoreCase(report.getGroup());

            case ID:
                return value.equalsIgnoreCase(report.getId());

            case HASH_ID:
                // readRepDefByHashId passes an int as text, so parseInt gets a valid number here.
                return Integer.parseInt(value) == report.getId().hashCode();
        }

        return false;
    }

    /**
     * Adding report definitions group to file.
     */
    public void addRepDefGroup(String group) {
        // Read with whole so a damaged group file throws rather than being replaced by this single
        // group.
        Set<String> groups = readAllRepDefGroups(true);

        // contains is case-sensitive: "Sales" and "sales" are stored as two groups. A new group
        // goes last, as the set keeps insertion order.
        if (!groups.contains(group)) {
            groups.add(group);

            saveRepDefGroups(groups);
        }
    }

    private void saveRepDefGroups(Set<String> groups) {
        try {
            writer = createGroupWriter();

            // The group file is rewritten whole in set order: a groups root holding one group
            // element per name.
            writer.writeStartDocument();

            writer.writeStartElement(EL_GROUPS_ROOT);

            if (!nullOrEmpty(groups)) {
                for (String group : groups) {
                    writer.writeStartElement(EL_GROUP);
                    writer.writeCharacters(group);
                    writer.writeEndElement();
                }
            }

            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
            writer.close();
            commitWriterStream(REAL_GROUP_FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } finally {
            closeWriterStream();
        }
    }

    /**
     * Removing rep def group from file.
     */
    public void deleteRepDefGroup(String group) {
        try {
            // Reads leniently, unlike addRepDefGroup: a damaged group file gives an empty set, and
            // then nothing is saved.
            Set<String> allGroups = readAllRepDefGroups();

            if (!nullOrEmpty(allGroups) && !nullOrEmpty(group)) {
                // Removal is exact and case-sensitive; a name that is not present still rewrites
                // the file unchanged.
                allGroups.remove(group);

                saveRepDefGroups(allGroups);
            }
        } catch (Exception e) {
            // Failures, including a failed save, are only printed; the method never throws.
            e.printStackTrace();
        }
    }

    /**
     * Returns all report definition group names from file.
     */
    public Set<String> readAllRepDefGroups() {
        return readAllRepDefGroups(false);
    }

    /**
     * With whole set, a group file that fails to parse throws, so that addRepDefGroup does not
     * save the new group alone.
     */
    private Set<String> readAllRepDefGroups(boolean whole) {
        try {
            // LinkedHashSet keeps file order and drops duplicate names.
            Set<String> groups = new LinkedHashSet<>();

            reader = createGroupReader();

            while (reader.hasNext()) {
                eventType = reader.next();

                if (isStartOf(EL_GROUP, eventType)) {
                    // Only the first text event after the group tag is taken; an empty group
                    // element leaves the reader on its end tag, where getText throws and the read
                    // goes to the catch.
                    eventType = reader.next();
                    groups.add(reader.getText());
                }
            }

            // closeReader in finally closes the reader again and also closes the file stream,
            // which reader.close leaves open.
            reader.close();

            return groups;
        } catch (Exception e) {
            // Any failure, including a missing group file, yields an empty set instead of an
            // exception, unless whole is set and the file exists.
            e.printStackTrace();

            if (whole && reader != null) {
                throw new IllegalStateException(e);
            }
        } finally {
            closeReader();
        }

        // Reached only after a caught failure that did not rethrow.
        return new LinkedHashSet<>();
    }

    // <editor-fold defaultstate="collapsed" desc="comment">
    private XMLStreamReader reader;
    /**
     * These fields are shared by every read and write helper: reader and eventType carry the parse
     * position between helpers, and the streams are kept so they can be closed apart from the StAX
     * objects.
     */
    private XMLStreamWriter writer;
    private FileInputStream readerStream;
    private FileOutputStream writerStream;
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * The last event returned by the shared reader; each reading helper leaves it at the event the
     * next one starts from.
     */
    private int eventType;

    // staly elementow i atrybutow
    public static final String EL_ROOT = "reports";

    /**
     * The element wrapping one report; AT_ID and AT_GROUP are its attributes.
     */
    public static final String EL_REPORT_START = "report";

    public static final String AT_ID = "id";
    public static final String AT_DISPLAY_NAME = "dipsname";
    public static final String AT_GROUP = "group";
    public static final String AT_TYPE = "type";
    public static final String AT_SOURCE = "source";
    public static final String AT_MULTI = "multi";
    /**
     * An attribute of list item elements, separate from the report's description element although
     * the names are equal.
     */
    public static final String AT_DESCRIPTION = "description";

    public static final String EL_DESCRIPTION = "description";
    public static final String EL_QUERY = "query";
    public static final String EL_SQL = "sql";
    public static final String EL_PARAMETERS = "parameters";
    public static final String EL_PARAMETER = "parameter";
    @SuppressWarnings("unused")
	public static final String EL_SUBQUERY = "subquery";
    @SuppressWarnings("unused")
	public static final String EL_COLUMN = "column";
    public static final String EL_LIST = "list";
    public static final String EL_ITEM = "item";
    public static final String EL_PREDEFINED_LIST = "predefined_list";
    public static final String EL_PREDEFINED_PERIOD = "predefined_period";

    // definicje grup
    public static final String EL_GROUP = "group";
    public static final String EL_GROUPS_ROOT = "groups";

    /**
     * Computed once when the class initializes, from the servlet root folder at that moment.
     */
    public static final String REAL_REPORT_FILE_PATH = TServletGlobals.getRootFolder() + "WEB-INF/sqlreports.xml";
    public static final String REAL_GROUP_FILE_PATH = TServletGlobals.getRootFolder() + "WEB-INF/sqlgroups.xml";

    /**
     * SqlParamDefs
     */
    public static final String AT_SOURCE_INPUT = "input";
    /**
     * Values of the parameter source attribute; the list and predefined ones equal the names of
     * the child elements written for them.
     */
    public static final String AT_SOURCE_LIST = "list";
    public static final String AT_SOURCE_PREDEFINED_PERIOD = "predefined_period";
    public static final String AT_SOURCE_PREDEFINED_LIST = "predefined_list";
    // </editor-fold>
}
