/*
 * Report parameters for the product history; getDefault returns the same instance instead of
 * building a new one.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;

public class THistoriaTowaruParam extends TAbstractRaportParam {

	private static final long serialVersionUID = 1L;

	@Override
	public THistoriaTowaruParam getDefault() {

		return this;
	}

}
