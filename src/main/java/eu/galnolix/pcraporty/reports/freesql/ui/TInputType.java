/*
 * Ways a free-SQL query parameter gets its value. Each constant pairs a Short code used as combo
 * item id, a display caption and a source string saved with the parameter. findBySource maps a
 * saved string back, and allowedValues limits the choices per parameter type.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum TInputType implements TEntity.IEnumType {
	BY_HAND((short) 0, TApplicationContextHelper.getMessage("by.hand"), "input"),
	LIST((short) 1, TApplicationContextHelper.getMessage("list.of.values"), "list"),
	PREDEFINDED_LIST((short) 2, TApplicationContextHelper.getMessage("predefined.list"), "predefined_list"),
	PREDEFINDED_PERIOD((short) 3, "Zadeklarowny okres", "predefined_period");

	private short value;
	private String stringValue;
	private String source;

	private TInputType(short value, String stringValue, String source) {
		this.value = value;
		this.stringValue = stringValue;
		this.source = source;
	}

	@Override
	public Short getValue() {
		return value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Case-insensitive match on the saved source string. Returns null when nothing matches,
	 * including a null argument.
	 */
	public static TInputType findBySource(String source) {
		for (TInputType inputType : TInputType.values()) {
			if (inputType.getSource().equalsIgnoreCase(source)) {
				return inputType;
			}
		}
		return null;
	}

	/**
	 * The first element is the default that TParamPosition selects after a type change, e.g. DATE
	 * gives BY_HAND. A null pt throws NullPointerException from the switch.
	 */
	public static TInputType[] allowedValues(TParamType pt) {
		switch (pt) {
		case DATE:
			return new TInputType[] {BY_HAND, LIST, PREDEFINDED_PERIOD};
		case NUMBER:
			return new TInputType[] {BY_HAND, LIST, PREDEFINDED_LIST};
		case TEXT:
			return new TInputType[] {BY_HAND, LIST};
		default:
			return TInputType.values();
		}
	}
}
