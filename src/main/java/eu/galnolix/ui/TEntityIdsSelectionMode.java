package eu.galnolix.ui;

import eu.galnolix.jpadb.model.TEntity;

/**
 * How ids were chosen: all, only the active ones, or a given list (stored as a Short).
 */
public enum TEntityIdsSelectionMode implements TEntity.IEnumType {
    ALL((short) 0), ACTIVE((short) 1), OTHER((short) 2);

    private final Short value;

    TEntityIdsSelectionMode(short value) {
        this.value = Short.valueOf(value);
    }

    @Override
    public Short getValue() {
        return value;
    }

    /** The mode of the stored value; null for an unknown value. */
    public static TEntityIdsSelectionMode findByValue(short value) {
        for (TEntityIdsSelectionMode m : values())
            if (m.value.shortValue() == value)
                return m;
        return null;
    }
}
