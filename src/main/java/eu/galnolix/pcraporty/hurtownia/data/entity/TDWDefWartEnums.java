/*
 * Three enums, each pairing a display label returned by toString with a Short code returned by
 * getValue for TEntity.IEnumType.
 */
package eu.galnolix.pcraporty.hurtownia.data.entity;

import eu.galnolix.jpadb.model.TEntity;

public class TDWDefWartEnums {
	/**
	 * Codes start at 1 here, while the other two enums start at 0.
	 */
	public static enum TDWWartKategoria implements TEntity.IEnumType {
		SPRZEDAZ("Sprzedaż", 1), ZAKUP("Zakup", 2);
		private final String name;
		private final Short value;

		private TDWWartKategoria(String n, int v) {
			name = n;
			value = new Short((short) v);
		}

		public String toString() {
			return name;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}

	public static enum TDWWartTyp implements TEntity.IEnumType {
		ILOSC("Ilość", 0), NETTO("Netto", 1), PODATEK("Podatek", 2), BRUTTO("Brutto", 3);
		private final String name;
		private final Short value;

		private TDWWartTyp(String n, int v) {
			name = n;
			value = new Short((short) v);
		}

		public String toString() {
			return name;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}

	/**
	 * ZAKUP and SPRZEDAZ reuse names from TDWWartKategoria but carry different codes, 1 and 2 here
	 * against 2 and 1 there, so codes must not be mixed between the enums.
	 */
	public static enum TDWWartWCenie implements TEntity.IEnumType {
		NIE_DOTYCZY("Nie dotyczy", 0), ZAKUP("W cenie zakupu", 1), SPRZEDAZ("W cenie sprzedaży", 2), RABAT_SPRZEDAZ("Rabat w cenie sprzedaży", 3);
		private final String name;
		private final Short value;

		private TDWWartWCenie(String n, int v) {
			name = n;
			value = new Short((short) v);
		}

		public String toString() {
			return name;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}
}
