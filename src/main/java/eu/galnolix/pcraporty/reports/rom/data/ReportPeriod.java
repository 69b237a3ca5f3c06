/*
 * Lists three report periods (year, quarter and month) with codes 0 to 2. Each carries a limit
 * constant from TLimit alongside its caption, and the enum serves both as a TEntity enum type and
 * as a TSimpleUtil item.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TSimpleUtil;

public enum ReportPeriod implements TEntity.IEnumType, TSimpleUtil.IItem {
    /**
     * Captions are resolved from the message source when the enum class initializes; after that
     * only setStringValue changes them.
     */
    YEAR((short) 0, TApplicationContextHelper.getMessage("year"), TLimit.YEAR_LIMIT),
    QUARTER((short) 1, TApplicationContextHelper.getMessage("quarter"), TLimit.QUARTER_LIMIT),
    MONTH((short) 2, TApplicationContextHelper.getMessage("month"), TLimit.MONTH_LIMIT);

    private byte limitInUpateFrequency;
    private short value;
    private String stringValue;

    /**
     * Returns the byte limit fixed at construction: 6 for YEAR, 5 for QUARTER and 4 for MONTH.
     */
    public byte getLimitInUpateFrequency() {
        return limitInUpateFrequency;
    }

    ReportPeriod(short value, String stringValue, byte limitInUpdateFrequency) {
        this.value = value;
        this.stringValue = stringValue;
        this.limitInUpateFrequency = limitInUpdateFrequency;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    @Override
    public Short getValue() {
        return value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * The item id is the Short code, so MONTH is identified as 2 and shown by its caption.
     */
    @Override
    public Object getId() {
        return getValue();
    }

    @Override
    public String getCaption() {
        return toString();
    }

    /**
     * Holds the limit values that the constant list above passes to the constructor.
     */
    public static class TLimit {
        public static final byte YEAR_LIMIT = 6;
        public static final byte QUARTER_LIMIT = 5;
        public static final byte MONTH_LIMIT = 4;
    }
}
