/*
 * Converts between stored free-SQL parameter definitions and their editors, and turns entered
 * parameter values into SQL literal text. createParamDef and createParamDefEditorAndLoadData are
 * inverses that go through each enum's token. convertToSQLValue chooses quoting by source, then by
 * type, and date formatting by MariaDB or JDBC. findSQLParams scans query text for colon-prefixed
 * names, and createListResolver maps predefined list names to selection modules over the same
 * database.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlDataType;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlListValue;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlParamSource;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlPredefinedList;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef.TFreeSqlParamDef;
import eu.galnolix.pcraporty.reports.freesql.data.TFreeSqlRepDef.TFreeSqlParamDef.TFreeSQLListValueDef;
import eu.galnolix.pcraporty.reports.freesql.ui.TFreeSqlParamValuesForm.IPredefinedListResolver;
import eu.galnolix.pcraporty.reports.general.ui.TAsortySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TKontrahenciSelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TSklepySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTowarySelectionList;
import eu.galnolix.pcraporty.reports.general.ui.TTypDokSelectionList;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TFreeSqlParamUtil {

    public static final String BUTTON_CAPTION = "...";
    /**
     * The characters that may continue a parameter name. The set includes the colon itself, so the
     * leading ':' is accepted by findEndIndex, and consecutive colons join one name.
     */
    private static final String variableChars = "0123456789"
            + ":ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "_" + "abcdefghijklmnopqrstuvwxyz";

    /**
     * A null or empty input gives an empty list, never null. Order follows paramDefs.
     */
    public static List<TFreeSqlParamDefEditor> createParamDefEditors(List<TFreeSqlParamDef> paramDefs) {
        List<TFreeSqlParamDefEditor> result = new ArrayList<>();
        if (!TObjectUtil.nullOrEmpty(paramDefs)) {
            for (TFreeSqlParamDef pd : paramDefs) {
                result.add(createParamDefEditorAndLoadData(pd));
            }
        }
        return result;
    }

    /**
     * The second setParamDataType call overrides the first, so a new editor starts with TEXT. No
     * source is set here.
     */
    public static TFreeSqlParamDefEditor createParamDefEditor(String paramId) {
        TFreeSqlParamDefEditor paramPosition = new TFreeSqlParamDefEditor();
        paramPosition.setParamId(paramId);
        paramPosition.setParamDataType(TFreeSqlDataType.NUMBER); // domyslnie
        paramPosition.setParamDataType(TFreeSqlDataType.TEXT); // domyslnie
        return paramPosition;
    }

    /**
     * Requires a non-null data type and source on the editor, otherwise getXmlText throws. Only
     * the branch for the current source copies its extra data. LIST takes the value list and
     * multiselect flag, PREDEFINDED_LIST always stores multi as "true", and PREDEFINDED_PERIOD
     * stores the period id as text.
     */
    public static TFreeSqlParamDef createParamDef(TFreeSqlParamDefEditor editor) {
        TFreeSqlParamDef paramDef = new TFreeSqlParamDef();
        paramDef.setId(editor.getParamId());
        paramDef.setDisplayname(editor.getParamDisplayName());
        paramDef.setType(editor.getParamDataType().getXmlText());
        paramDef.setSource(editor.getParamSource().getXmlText());
        switch (editor.getParamSource()) {
            case LIST:
                List<TFreeSqlListValue> listItems = editor.getListOfValues();
                if (!TObjectUtil.nullOrEmpty(listItems)) {
                    List<TFreeSQLListValueDef> listValueDefs = new ArrayList();
                    for (TFreeSqlListValue item : listItems) {
                        listValueDefs.add(new TFreeSQLListValueDef(item.getValue(),
                                item.getDescription()));
                    }
                    paramDef.setListValueDefs(listValueDefs);
                }
                // isListMultiselectable returns a Boolean, so it must be non-null here.
                paramDef.setMulti(editor.isListMultiselectable().toString());
                break;
            case PREDEFINDED_LIST:
                paramDef.setPredefinedListId(editor.getPredefinedListId());
                paramDef.setMulti(Boolean.TRUE.toString());
                break;
            case PREDEFINDED_PERIOD:
                paramDef.setPredefinedPeriodId(editor.getPeriodId().toString());
                break;
            default:
                break;

        }
        return paramDef;
    }

    /**
     * Rebuilds an editor from a stored definition. A type or source token that findByXmlText does
     * not recognise leaves that property null. Each stored list value is tagged with the parsed
     * data type, so the type must be set before the list is built. The list description is
     * refreshed last, once all fields are in place.
     */
    public static TFreeSqlParamDefEditor createParamDefEditorAndLoadData(TFreeSqlParamDef param) {
        TFreeSqlParamDefEditor editor = createParamDefEditor(param.getId());
        editor.setParamDisplayName(param.getDisplayname());
        editor.setPredefinedListId(param.getPredefinedListId());
        editor.setPredefinedPeriodId(param.getPredefinedPeriodId());
        editor.setParamDataType(TFreeSqlDataType.findByXmlText(param.getType()));
        editor.setParamSource(TFreeSqlParamSource.findByXmlText(param.getSource()));
        // Boolean.valueOf gives false for null or anything but "true" in any case.
        editor.setListMultiselection(Boolean.valueOf(param.getMulti()));
        List<TFreeSQLListValueDef> items = param.getListValueDefs();
        if (!TObjectUtil.nullOrEmpty(items)) {
            List<TFreeSqlListValue> listItems = new ArrayList();
            for (TFreeSQLListValueDef item : items) {
                listItems.add(new TFreeSqlListValue(item.getId(),
                        item.getDescription(), editor.getParamDataType()));
            }
            editor.setListOfValues(listItems);
        }
        editor.refreshListOfValuesDescription();
        return editor;
    }

    /**
     * The returned resolver captures db and creates a new selection module on each call.
     */
    public static IPredefinedListResolver createListResolver(TJPADatabase db) {
        return new IPredefinedListResolver() {

            @Override
            public TAbstractViewModule getByPredefinedListName(String name) {
                // A null name throws NullPointerException at the string switch. An unrecognised
                // name falls back to the Asorty list.
                switch (name) {
                    case TFreeSqlPredefinedList.ASORTY:
                        return new TAsortySelectionList(db);
                    case TFreeSqlPredefinedList.SKLEPY:
                        return new TSklepySelectionList(db, true);
                    case TFreeSqlPredefinedList.TOWARY:
                        return new TTowarySelectionList(db);
                    case TFreeSqlPredefinedList.KONTRAHENCI:
                        return new TKontrahenciSelectionList(db);
                    case TFreeSqlPredefinedList.TYPY_DOK:
                        return new TTypDokSelectionList(db, null, false);
                    default:
                        return new TAsortySelectionList(db);
                }
            }
        };
    }

    /**
     * Each element is turned into text by value + "", so a null element becomes the text null and
     * is then quoted. The results are joined by TObjectUtil's comma helper. An empty or null
     * collection yields whatever that helper gives for an empty list.
     */
    private static String convertToSQLTextIfNecessary(Collection<?> values, TFreeSqlDataType type) {
        List<Object> newValues = new ArrayList();
        if (!TObjectUtil.nullOrEmpty(values)) {
            for (Object value : values) {
                newValues.add(convertToSQLTextIfNecessary(value + "", type));
            }
        }
        return TObjectUtil.getElementsSeparatedByComa(newValues);
    }

    /**
     * Casts to String, so a non-String value throws ClassCastException. A NUMBER value that parses
     * is returned as-is, e.g. "12.5" stays 12.5. Everything else loses at most one quote at each
     * end, has inner quotes doubled, and is wrapped in quotes: O'Brien becomes 'O''Brien', and
     * 'abc' becomes 'abc' rather than being quoted twice.
     */
    private static String convertToSQLTextIfNecessary(Object value, TFreeSqlDataType type) {
        String stringValue = (String) value;
        if (type == TFreeSqlDataType.NUMBER && isNumeric(stringValue)) {
            return stringValue;
        }
        if (stringValue.startsWith("'")) {
            stringValue = stringValue.substring(1);
        }
        if (stringValue.endsWith("'")) {
            stringValue = stringValue.substring(0, stringValue.length() - 1);
        }
        return "'" + stringValue.replace("'", "''") + "'";
    }

    /**
     * Trims before parsing, but the caller returns the untrimmed text, so " 7 " passes through
     * with its spaces.
     */
    private static boolean isNumeric(String value) {
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * For MariaDB a Date becomes an unquoted eight-digit year-month-day followed by six zeros for
     * midnight. Otherwise it becomes a quoted JDBC-format date. Non-Date values pass through via
     * toString.
     */
    private static String convertToSQLDate(Object value, boolean mariaDb) {
        if (value instanceof Date) {
            if (mariaDb) {
                return DateUtil.dateInYYYYMMDD((Date) value) + "000000";
            } else {
                return "'" + DateUtil.dateInJDBCFormat((Date) value) + "'";
            }
        } else {
            return value.toString();
        }
    }

    /**
     * The source decides first how a value is rendered, then the type refines it.
     */
    public static String convertToSQLValue(Object value, TFreeSqlParamSource source,
            TFreeSqlDataType type, boolean mariaDb) {
        switch (source) {
            case LIST:
                // Multiselect lists give collections, which are quoted element by element. A
                // single Date is formatted as a date, not as text.
                if (value instanceof Collection) {
                    return convertToSQLTextIfNecessary((Collection) value, type);
                } else {
                    if (value instanceof Date) {
                        return convertToSQLDate(value, mariaDb);
                    }
                    return convertToSQLTextIfNecessary(value, type);
                }
            case PREDEFINDED_LIST:
                if (value instanceof Collection) {
                    // Collection ids from a predefined list are joined without any quoting.
                    return TObjectUtil.getElementsSeparatedByComa((Collection) value);
                } else {
                    return convertToSQLTextIfNecessary(value, type);
                }
            case PREDEFINDED_PERIOD:
                // okres zamieniany na "poczatek and koniec"
                TFreeSqlPeriodSelector auxPs = new TFreeSqlPeriodSelector();
                auxPs.getRaportZaCombo().setValue(value);
                return convertToSQLDate(auxPs.getStartDate(), mariaDb) + " and "
                        + convertToSQLDate(auxPs.getEndDate(), mariaDb);
            default: //BY_HAND
                // Dates typed by hand are formatted as dates. Numbers and text go through the
                // quoting rules.
                switch (type) {
                    case DATE:
                        return convertToSQLDate(value, mariaDb);
                    default:
                        return convertToSQLTextIfNecessary(value, type);
                }
        }
    }

    /**
     * Zwraca identyfikatory zmiennych z zapytania SQL rozpoczynające
     * sie od :
     *
     * @param sql zapytanie SQL
     * @return obiekt SET ze zmiennymi lub null, gdy zapytanie ich nie zawiera
     */
    public static Set<String> findSQLParamIds(String sql) {
        return findSQLParams(sql, ":");
    }

    /**
     * Only the first character of startOfParam is compared while scanning. Returns null when the
     * marker is absent. The LinkedHashSet drops repeats and keeps first-seen order; for "where a =
     * :id and b = :id or c = :x" it returns {":id", ":x"}. Because ':' counts as a name character,
     * "x::int" yields "::int".
     */
    public static Set<String> findSQLParams(String sql, String startOfParam) {
        if (sql != null && sql.contains(startOfParam)) {
            Set<String> params = new LinkedHashSet();
            for (int i = 0; i < sql.length(); i++) {
                if (sql.charAt(i) == startOfParam.charAt(0)) {// zaczyna sie od znaku poczatku parametru
                    int startIndex = i;
                    int endIndex = findEndIndex(sql, startIndex);
                    // A name running to the end of the text has no terminator, so the end is
                    // clamped to the length.
                    if (endIndex == -1) {
                        endIndex = sql.length();
                    }
                    // A marker followed directly by a non-name character, such as ": ", is
                    // skipped.
                    if (endIndex != startIndex + 1) {// cos jednak znalazl
                        String discovered = sql.substring(startIndex, endIndex);
                        params.add(discovered);
                    }
                    // Resumes after the name. The loop's i++ then also skips the terminating
                    // character, which cannot start a name because the marker is itself a name
                    // character.
                    i = (endIndex < sql.length()) ? endIndex : sql.length();
                }
            }
            return params;
        } else {
            return null;
        }
    }

    /**
     * Returns the first index at or after startIndex whose character is not in variableChars, or
     * -1 if the name reaches the end. Letters are ASCII only, so accented characters end a name.
     */
    private static final int findEndIndex(String sql, int startIndex) {
        for (int i = startIndex; i < sql.length(); i++) {
            if (!variableChars.contains(sql.substring(i, i + 1))) {
                return i;
            }
        }
        return -1;
    }
}
