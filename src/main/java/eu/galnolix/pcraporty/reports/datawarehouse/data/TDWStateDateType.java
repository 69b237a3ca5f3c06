/*
 * Lists period kinds, each with a short code, a display label from toString and a yearMultiple
 * factor. TDateFilterData packs year and period as year * yearMultiple + period, e.g. quarter 3 of
 * 2020 gives 20203 and month 7 gives 202007.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import eu.galnolix.jpadb.model.TEntity;

public enum TDWStateDateType implements TEntity.IEnumType {
	QUARTER((short) 1, "Kwartał") {
		@Override
		public int yearMultiple() {
			return 10;
		}
	},
	MONTH((short) 2, "Miesiąc"){
		@Override
		public int yearMultiple() {
			return 100;
		}
	},
	WEEK((short) 3, "Tydzień"){
		@Override
		public int yearMultiple() {
			return 100;
		}
	};

	private short value;
	private String stringValue;

	private TDWStateDateType(short value, String stringValue) {
		this.value = value;
		this.stringValue = stringValue;
	}

	@Override
	public Short getValue() {
		return value;
	}

	/**
	 * Changes the code on the enum constant itself, so every user in the JVM sees the new value.
	 */
	public void setValue(short value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public abstract int yearMultiple();
}
