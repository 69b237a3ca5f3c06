/*
 * Collects the settings of a standard filter: a main and a parent id collection, an optional text
 * filter, an optional option number and a choose-mode code for each id set. Setters return the
 * object for chaining and store what they are given.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import java.io.Serializable;
import java.util.Collection;

public class TStandardFilterData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The element type is left open, so any kind of id fits; the collection is kept by reference,
	 * not copied.
	 */
	private Collection<?> mainIds;
	private Collection<?> parentIds;
	private TextFilterData textFilterData;
	/**
	 * Boxed, so it can stay null when unset, while the two mode codes default to 0.
	 */
	private Integer option;
	private short mainChooseMode;
	private short parentChooseMode;
	
	public Collection<?> getMainIds() {
		return mainIds;
	}

	public TStandardFilterData setMainIds(Collection<?> towIds) {
		this.mainIds = towIds;
		return this;
	}

	public Collection<?> getParentIds() {
		return parentIds;
	}

	public TStandardFilterData setParentIds(Collection<?> asortIds) {
		this.parentIds = asortIds;
		return this;
	}

	public TextFilterData getTextFilterData() {
		return textFilterData;
	}

	public TStandardFilterData setTextFilterData(TextFilterData textFilterData) {
		this.textFilterData = textFilterData;
		return this;
	}

	public Integer getOption() {
		return option;
	}

	public TStandardFilterData setOption(Integer option) {
		this.option = option;
		return this;
	}

	public short getMainChooseMode() {
		return mainChooseMode;
	}

	public TStandardFilterData setMainChooseMode(short mainChooseMode) {
		this.mainChooseMode = mainChooseMode;
		return this;
	}

	public short getParentChooseMode() {
		return parentChooseMode;
	}

	public TStandardFilterData setParentChooseMode(short parentChooseMode) {
		this.parentChooseMode = parentChooseMode;
		return this;
	}
}
