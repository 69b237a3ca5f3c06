/*
 * Maps the twelve months to short codes 1 through 12 as a TEntity enum type, with display captions
 * taken from the application's message source.
 */
package eu.galnolix.pcraporty.reports.rom.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum MonthEnum implements TEntity.IEnumType {
    /**
     * Captions are looked up once, when the enum class is initialized, so later changes to the
     * message source or locale do not alter them.
     */
    JAN((short) 1, TApplicationContextHelper.getMessage("january")),
    FEB((short) 2, TApplicationContextHelper.getMessage("febuary")),
    MAR((short) 3, TApplicationContextHelper.getMessage("march")),
    APR((short) 4, TApplicationContextHelper.getMessage("april")),
    MAY((short) 5, TApplicationContextHelper.getMessage("may")),
    JUN((short) 6, TApplicationContextHelper.getMessage("june")),
    JUL((short) 7, TApplicationContextHelper.getMessage("july")),
    AUG((short) 8, TApplicationContextHelper.getMessage("august")),
    SEP((short) 9, TApplicationContextHelper.getMessage("september")),
    OCT((short) 10, TApplicationContextHelper.getMessage("october")),
    NOV((short) 11, TApplicationContextHelper.getMessage("november")),
    DIS((short) 12, TApplicationContextHelper.getMessage("disember"));

    private short value;
    private String stringValue;

    MonthEnum(short value, String stringValue) {
        this.value = value;
        this.stringValue = stringValue;
    }


    /**
     * Returns the code boxed as Short; for example, JUN gives 6.
     */
    @Override
    public Short getValue() {
        return value;
    }

    /**
     * Returns the looked-up caption rather than the constant name, so any code that prints a month
     * shows that text.
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
