/*
 * Stores an explicit start and end date and a short filter-type code, with chained setters. Its
 * IDateData methods return the stored start and end unchanged, so anyone reading through the
 * interface sees exactly what was set, nulls included.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import java.io.Serializable;
import java.util.Date;

public class DateFilterData implements Serializable, IDateData {
	private static final long serialVersionUID = 1L;
	private Date startOfRange;
	private Date endOfRange;
	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	private Short filterType;
	
	public Date getStartOfRange() {
		return startOfRange;
	}

	public DateFilterData setStartOfRange(Date startOfRange) {
		this.startOfRange = startOfRange;
		return this;
	}

	public Date getEndOfRange() {
		return endOfRange;
	}

	public DateFilterData setEndOfRange(Date endOfRange) {
		this.endOfRange = endOfRange;
		return this;
	}

	public Short getFilterType() {
		return filterType;
	}

	public DateFilterData setFilterType(Short filterType) {
		this.filterType = filterType;
		return this;
	}

	@Override
	public Date getStartDate() {
		return getStartOfRange();
	}

	@Override
	public Date getEndDate() {
		return getEndOfRange();
	}
}
