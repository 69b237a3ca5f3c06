/*
 * Holds the parameter type for the monthly sales report; getDefault returns a new instance with
 * the inherited fields at their default values.
 */
package eu.galnolix.pcraporty.reports.sprzogmies.data;

import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;

public class TSprzedOgMiesParam extends TAbstractRaportParam{

	private static final long serialVersionUID = 1L;
	
	@Override
	public TSprzedOgMiesParam getDefault(){
		TSprzedOgMiesParam params = new TSprzedOgMiesParam();
		return params;
	}
}
