/*
 * Enumerates five break settings with codes 0 to 4. The enum serves both as a TEntity enum type
 * and as a TSimpleUtil item whose id is the code and whose caption is the display text.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

public enum RaportBreakAfterError implements TEntity.IEnumType, TSimpleUtil.IItem {

    /**
     * Four captions are the numbers 15 to 60 in steps of 15. The fifth, on NOBREAK, is fixed text,
     * so not every caption can be read as a number.
     */
    AFTER15((short) 0, "15"),
    AFTER30((short) 1, "30"),
    AFTER45((short) 2, "45"),
    AFTER60((short) 3, "60"),
    NOBREAK((short) 4, "Brak przerwy");

    private short value;
    private String stringValue;

    RaportBreakAfterError(short _value, String _stringValue) {
        setValue(_value);
        setStringValue(_stringValue);
    }

    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public Short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * The id is the boxed Short code, not the number in the caption; for example, AFTER45 gives 2.
     */
    @Override
    public Object getId() {
        return getValue();
    }

    @Override
    public String getCaption() {
        return toString();
    }
}
