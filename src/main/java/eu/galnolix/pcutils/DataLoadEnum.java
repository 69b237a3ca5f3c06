package eu.galnolix.pcutils;

import eu.galnolix.jpadb.model.TEntity;

/**
 * Tryb ladowania danych hurtowni: przyrostowo, pelne przeladowanie (jednorazowe, potem
 * loader przestawia parametr na przyrostowe) albo zawsze pelne.
 */
public enum DataLoadEnum implements TEntity.IEnumType {
    PRZYROSTOWE((short) 0, "Przyrostowe"),
    PELNE((short) 1, "Pełne"),
    ZAWSZE_PELNE((short) 2, "Zawsze pełne");

    private final short value;
    private final String stringValue;

    private DataLoadEnum(short value, String stringValue) {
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
