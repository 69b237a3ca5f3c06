/*
 * Holds a text value and an int choice code for a text filter, with setters that return the object
 * for chaining. Until they are set, the value is null and the choice is 0.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import java.io.Serializable;

public class TextFilterData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fieldValue;
	private int choice;

	public String getFieldValue() {
		return fieldValue;
	}

	public TextFilterData setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
		return this;
	}

	public int getChoice() {
		return choice;
	}

	public TextFilterData setChoice(int choice) {
		this.choice = choice;
		return this;
	}
}
