/*
 * Enumerates the three data types a free-SQL parameter can have. Each constant carries a short
 * code returned by getValue, a caption looked up from the message bundle and returned by toString,
 * and a lowercase token used in the stored definition. findByXmlText maps such a token back to its
 * constant.
 */
package eu.galnolix.pcraporty.reports.freesql.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum TFreeSqlDataType implements TEntity.IEnumType {

    TEXT(((short) 0), TApplicationContextHelper.getMessage("text"), "text"), NUMBER(((short) 1), TApplicationContextHelper.getMessage("number"), "number"), DATE(((short) 2), TApplicationContextHelper.getMessage("date"), "date");
    private short value;
    private String stringValue;
    private String xmlText;

    private TFreeSqlDataType(short value, String stringValue, String text) {
        this.value = value;
        this.stringValue = stringValue;
        this.xmlText = text;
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
     * Matching ignores case. An unknown token yields null, and so does a null argument, because
     * equalsIgnoreCase returns false for null.
     */
    public static TFreeSqlDataType findByXmlText(String text) {
        for (TFreeSqlDataType value : values()) {
            if (value.getXmlText().equalsIgnoreCase(text)) {
                return value;
            }
        }
        return null;
    }
}
