/*
 * Data types a free-SQL parameter can have. Each constant has a Short code used as combo item id,
 * a localized caption returned by toString, and the text string saved with the parameter and
 * matched by findByText.
 */
package eu.galnolix.pcraporty.reports.freesql.ui;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;

public enum TParamType implements TEntity.IEnumType {
	TEXT((short) 0, TApplicationContextHelper.getMessage("text"), "text"),
	NUMBER((short) 1, TApplicationContextHelper.getMessage("number"), "number"),
	DATE((short) 2, TApplicationContextHelper.getMessage("date"), "date");

	private short value;
	private String stringValue;
	private String text;

	private TParamType(short value, String stringValue, String text) {
		this.value = value;
		this.stringValue = stringValue;
		this.text = text;
	}

	@Override
	public Short getValue() {
		return value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public String getText() {
		return text;
	}

	/**
	 * Case-insensitive match on the saved text. Returns null when nothing matches, including a
	 * null argument.
	 */
	public static TParamType findByText(String text) {
		for (TParamType value : TParamType.values()) {
			if (value.getText().equalsIgnoreCase(text)) {
				return value;
			}
		}
		return null;
	}

}
