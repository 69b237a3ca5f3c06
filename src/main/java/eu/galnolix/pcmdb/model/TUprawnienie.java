/*
 * Entity for one right of an ERP user, made up only of its composite key: the user's id, and the
 * kind of right as the Short value of a TRodzajUprawnienia constant. The row's presence is all it
 * records, so there are no other columns to fill.
 */
package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Right of an ERP user (table Uprawnienie).
 */
@Entity
@Table(name = "Uprawnienie")
public class TUprawnienie extends TEntity {
    private static final long serialVersionUID = 1L;

    /** Kind of right (Uprawnienie.Rodzaj). */
    public static enum TRodzajUprawnienia implements TEntity.IEnumType {
        /**
         * The administration right is stored as 1 in the rodzaj part of the key.
         */
        pcmuprAdministracja((short) 1, "Administracja");

        private final Short value;
        private final String name;

        private TRodzajUprawnienia(short value, String name) {
            this.value = value;
            this.name = name;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private TUprawnieniePK primaryKey;

    /**
     * Nothing generates this key, so it must be built and set before the entity is persisted.
     */
    @EmbeddedId
    public TUprawnieniePK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TUprawnieniePK primaryKey) {
        this.primaryKey = primaryKey;
    }
}
