/*
 * Basket report parameters: the inherited date range plus an hour window that defaults to 0
 * through 23. Setters return this so calls can be chained, and getDefault returns the same
 * instance unchanged.
 */
package eu.galnolix.pcraporty.reports.koszyki.data;

import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;

public class TKoszykiParam extends TAbstractRaportParam {

	private static final long serialVersionUID = 1L;

	private Short startHour = (short) 0;
	private Short endHour = (short) 23;

	public Short getStartHour() {
		return startHour;
	}

	public TKoszykiParam setStartHour(Short startHour) {
		this.startHour = startHour;
		return this;
	}

	public Short getEndHour() {
		return endHour;
	}

	public TKoszykiParam setEndHour(Short endHour) {
		this.endHour = endHour;
		return this;
	}

	@Override
	public TKoszykiParam getDefault() {
		return this;
	}

}
