package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.model.TEntity;

/**
 * Head office rights of a user to shops, shop groups and assortment (column Typ of CennikUprSklep,
 * CennikUprAsort and CentralaUprGrupaSklepow; 0 means no right, as the code's "typ <> 0" tests).
 */
public class TCentralaUprawnienia {

    public static enum TTypUprawnien implements TEntity.IEnumType {
        BRAK((short) 0, "Brak"),
        ODCZYT((short) 1, "Odczyt"),
        EDYCJA((short) 2, "Edycja");

        private final Short value;
        private final String name;

        private TTypUprawnien(short value, String name) {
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
}
