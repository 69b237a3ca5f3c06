package eu.galnolix.pcutils;

import eu.galnolix.jpadb.model.TEntity;

/**
 * Sposob liczenia marzy (parametr romMarza): kody 0-1 brutto, 2-3 netto;
 * "od stu" dzieli marze przez sprzedaz w cenach zakupu, "w stu" przez wartosc sprzedazy.
 */
public enum TMarginEnum implements TEntity.IEnumType {
    OD_STU_BRUTTO((short) 0, "Marża brutto od stu"),
    W_STU_BRUTTO((short) 1, "Marża brutto w stu"),
    OD_STU_NETTO((short) 2, "Marża netto od stu"),
    W_STU_NETTO((short) 3, "Marża netto w stu");

    private final short value;
    private final String stringValue;

    private TMarginEnum(short value, String stringValue) {
        this.value = value;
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
}
