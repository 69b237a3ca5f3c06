/*
 * Common date-range view, implemented both by fixed start and end dates and by year-period
 * filters.
 */
package eu.galnolix.pcraporty.reports.datawarehouse.data;

import java.util.Date;

public interface IDateData {
	Date getStartDate();

	Date getEndDate();
}
