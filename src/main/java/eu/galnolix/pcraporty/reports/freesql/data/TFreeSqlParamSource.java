/*
 * Enumerates where a free-SQL parameter's value comes from: typed by hand, picked from a list,
 * picked from a predefined list, or a predefined period. Each constant has a short code, a caption
 * returned by toString, and a token for the stored definition. findByXmlText maps a token back to
 * a constant, and allowedValues narrows the choices by data type.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum TFreeSqlParamSource implements TEntity.IEnumType {

    BY_HAND(((short) 0), TApplicationContextHelper.getMessage("by.hand"), "input"),
    LIST(((short) 1), TApplicationContextHelper.getMessage("list.of.values"), "list"),
    PREDEFINDED_LIST(((short) 2), TApplicationContextHelper.getMessage("predefined.list"), "predefined_list"),
    /**
     * Unlike the other constants, this caption is a fixed literal rather than a message-bundle
     * lookup.
     */
    PREDEFINDED_PERIOD((short) 3, "Zadeklarowny okres", "predefined_period");
    private short value;
    private String stringValue;
    private String xmlText;

    private TFreeSqlParamSource(short value, String stringValue, String source) {
        this.value = value;
        this.stringValue = stringValue;
        this.xmlText = source;
    }

    @Override
    public Short getValue() {
        return value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public String getXmlText() {
        return xmlText;
    }

    /**
     * Case-insensitive lookup; an unknown or null token returns null.
     */
    public static TFreeSqlParamSource findByXmlText(String txt) {
        for (TFreeSqlParamSource s : values()) {
            if (s.getXmlText().equalsIgnoreCase(txt)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Each call returns a new array. Only dates are offered a predefined period, and only numbers
     * a predefined list; text gets manual input or a list. A null pt throws NullPointerException
     * at the switch, and any other type gets every constant.
     */
    public static TFreeSqlParamSource[] allowedValues(TFreeSqlDataType pt) {
        switch (pt) {
            case DATE:
                return new TFreeSqlParamSource[]{BY_HAND,
                            LIST, PREDEFINDED_PERIOD};
            case NUMBER:
                return new TFreeSqlParamSource[]{BY_HAND,
                            LIST, PREDEFINDED_LIST};
            case TEXT:
                return new TFreeSqlParamSource[]{BY_HAND, LIST};
            default:
                return values();
        }
    }
}
