/*
 * Maps the four quarters to short codes 1 through 4 as a TEntity enum type, with captions fetched
 * from the message source once, at class initialization.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum QuarterEnum implements TEntity.IEnumType {
    FIRST((short) 1, TApplicationContextHelper.getMessage("first.quarter")),
    SECOND((short) 2, TApplicationContextHelper.getMessage("second.quarter")),
    THIRD((short) 3, TApplicationContextHelper.getMessage("third.quarter")),
    FORTH((short) 4, TApplicationContextHelper.getMessage("forth.quarter"));

    private short value;
    private String stringValue;

    QuarterEnum(short value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }


    /**
     * getValue boxes the code (THIRD gives 3), while toString yields the caption, not the constant
     * name.
     */
    @Override
    public Short getValue() {
        return value;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
