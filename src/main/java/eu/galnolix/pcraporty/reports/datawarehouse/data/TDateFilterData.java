/*
 * Turns a year, a period-type code and a period number into a concrete date range. Both getters
 * resolve the code to TDWStateDateType and pack year and number into one int using that type's
 * yearMultiple. They then ask DateUtil for the first or last day of that quarter, week or month.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcutils.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class TDateFilterData implements Serializable, IDateData{
	private static final long serialVersionUID = 1L;
	private short year;
	private short dateType;
	private short value;

	/**
	 * Nothing is checked here; a code or period number that doesn't fit only comes to light when
	 * the dates are computed.
	 */
	public TDateFilterData(short year, short dateType, short value) {
		this.year = year;
		this.dateType = dateType;
		this.value = value;
	}

	public short getYear() {
		return year;
	}

	public short getDateType() {
		return dateType;
	}

	public short getValue() {
		return value;
	}

	@Override
	public Date getStartDate() {
		TDWStateDateType dateType = getDateTypeAsEnum();
		switch (dateType) {
		case QUARTER:
			// For year 2021 and value 2 this gives 2021 * 10 + 2 = 20212; the short fields are
			// widened to int before the multiplication.
			return DateUtil.firstDayOfYearQuarter(year * dateType.yearMultiple() + 0 + value);
		case WEEK:
			return DateUtil.firstDayOfYearWeek(year*dateType.yearMultiple()+0+value);
		// Reached for MONTH. If the lookup gives null, the switch throws NullPointerException
		// instead.
		default:
			return DateUtil.firstDayOfYearMonth(year * dateType.yearMultiple() + 0 + value); 
		}
	}

	@Override
	public Date getEndDate() {
		TDWStateDateType dateType = getDateTypeAsEnum();
		switch (getDateTypeAsEnum()) {
		case QUARTER:
			return DateUtil.lastDayOfYearQuarter(year * dateType.yearMultiple() + 0 + value);
		case WEEK:
			return DateUtil.lastDayOfYearWeek(year*dateType.yearMultiple()+0+value);
		default:
			return DateUtil.lastDayOfYearMonth(year*dateType.yearMultiple()+0+value);
		}
	}

	public TDWStateDateType getDateTypeAsEnum() {
		return (TDWStateDateType) TEntity.getEnumValue(TDWStateDateType.values(), dateType);
	}
}
