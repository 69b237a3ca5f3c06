/*
 * Serializable snapshot of a date range filter: the two bounds plus the period code, keyed by the
 * viewer element id held in the base class. Each setter returns this, so a snapshot can be built
 * in one chained expression, as getSerializableData does.
 */
package eu.galnolix.pcraporty.hurtownia.ui.filters;

import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;

import java.util.Date;

public class THDDateRangeFilterSerializable extends THDFilterSerializable {

	private static final long serialVersionUID = 1L;
	
	private Date startOfRange;
	private Date endOfRange;
	/**
	 * Holds the Short code of a RaportZa period, which loadSerializedData maps back with
	 * RaportZa.findByValue.
	 */
	private Short preselector;
	
	public THDDateRangeFilterSerializable(IHDViewerElement.HDViewerElementId id) {
		super(id);
	}
	
	public Date getStartOfRange() {
		return startOfRange;
	}

	public THDDateRangeFilterSerializable setStartOfRange(Date startOfRange) {
		this.startOfRange = startOfRange;
		return this;
	}

	public Date getEndOfRange() {
		return endOfRange;
	}

	public THDDateRangeFilterSerializable setEndOfRange(Date endOfRange) {
		this.endOfRange = endOfRange;
		return this;
	}


	public Short getPreselector() {
		return preselector;
	}

	public THDDateRangeFilterSerializable setPreselector(Short filterType) {
		preselector = filterType;
		return this;
	}
	

}
