/*
 * Lists the date range types quarter, month and week. Each one has a short code returned by
 * getValue, a Polish caption returned by toString, and a factor from yearMultiple: 10 for the
 * quarter and 100 for both the month and the week.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.jpadb.model.TEntity;

public enum THDStanyDateRangeType implements TEntity.IEnumType {
		QUARTER((short) 1, "Kwartał") {
			@Override
			public int yearMultiple() {
				return 10;
			}
		},
		MONTH((short) 2, "Miesiąc") {
			@Override
			public int yearMultiple() {
				return 100;
			}
		},
		WEEK((short) 3, "Tydzień") {
			@Override
			public int yearMultiple() {
				return 100;
			}
		};
		private short			value;

		private String		stringValue;

		private THDStanyDateRangeType(final short value, final String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		@Override
		public Short getValue() {
			return value;
		}

		/**
		 * An enum constant is one shared instance, so a value set here is seen by every user of
		 * that constant.
		 */
		public void setValue(final short value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return stringValue;
		}

		public abstract int yearMultiple();
}
