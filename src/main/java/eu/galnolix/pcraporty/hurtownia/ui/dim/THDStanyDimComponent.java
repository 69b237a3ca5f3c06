/*
 * Declares the dimensions and measures of a stock-level analysis view, filling the same inherited
 * fields as the sales and purchase view. Unlike that view, it has no date range dimension. Its
 * measures add average prices and the rotacja and rotacjaPar measures. Each override assigns new
 * lists rather than appending.
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

import eu.galnolix.jpadb.TJPADatabase;

import java.util.ArrayList;
import java.util.LinkedList;

public class THDStanyDimComponent extends THDDimComponent {

	private static final long serialVersionUID = 1L;
	
	public THDStanyDimComponent(TJPADatabase db) {
		super(db);
	}

	@Override
	protected void createDimensionInfo() {
		dimensionInfo = new LinkedList<>();
		if (database.isCentrala()) {
			dimensionInfo.add(createSklepDimInfo());
		} else {
			dimensionInfo.add(createMagazynDimInfo());
		}
		dimensionInfo.add(createTowarDimInfo());
		dimensionInfo.add(createAsortDimInfo());
		dimensionInfo.add(createProducentDimInfo());
		// Two default dimension ids, 3 and 4, are set here, against the single id 1 in the sales
		// and purchase view.
		defaultDimensionIds = new ArrayList<Integer>();
		defaultDimensionIds.add(3);
		defaultDimensionIds.add(4);
	}

	@Override
	protected void createMeasureInfo() {
		measureInfo = new ArrayList<THDMeasure>();
		measureInfo.add(THDMeasure.cenaZakNetto);
		measureInfo.add(THDMeasure.cenaZakBrutto);
		measureInfo.add(THDMeasure.cenaZakSrNetto);
		measureInfo.add(THDMeasure.cenaZakSrBrutto);
		measureInfo.add(THDMeasure.zakupNetto);
		measureInfo.add(THDMeasure.zakupBrutto);
		measureInfo.add(THDMeasure.zakupIlosc);
		measureInfo.add(THDMeasure.cenaSprzedNetto);
		measureInfo.add(THDMeasure.cenaSprzedBrutto);
		measureInfo.add(THDMeasure.cenaSprzedSrNetto);
		measureInfo.add(THDMeasure.cenaSprzedSrBrutto);
		measureInfo.add(THDMeasure.sprzedNetto);
		measureInfo.add(THDMeasure.sprzedBrutto);
		measureInfo.add(THDMeasure.sprzedIlosc);
		measureInfo.add(THDMeasure.sprzedWCenieZakNetto);
		measureInfo.add(THDMeasure.sprzedWCenieZakBrutto);
		measureInfo.add(THDMeasure.marzaSprzedNetto);
		measureInfo.add(THDMeasure.marzaSprzedBrutto);
		measureInfo.add(THDMeasure.stanIlosc);
		measureInfo.add(THDMeasure.stanWartCenaSprzedBrutto);
		measureInfo.add(THDMeasure.stanWartCenaSprzedNetto);
		measureInfo.add(THDMeasure.stanWartCenaZakBrutto);
		measureInfo.add(THDMeasure.stanWartCenaZakNetto);
		measureInfo.add(THDMeasure.rotacja);
		measureInfo.add(THDMeasure.rotacjaPar);	
		
		// All eight defaults are taken from measureInfo above, starting with stock quantity and
		// value and ending with rotacja.
		defaultMeasures = new ArrayList<THDMeasure>();
		defaultMeasures.add(THDMeasure.stanIlosc);
		defaultMeasures.add(THDMeasure.stanWartCenaZakNetto);
		defaultMeasures.add(THDMeasure.stanWartCenaSprzedBrutto);
		defaultMeasures.add(THDMeasure.zakupIlosc);
		defaultMeasures.add(THDMeasure.zakupNetto);
		defaultMeasures.add(THDMeasure.sprzedIlosc);
		defaultMeasures.add(THDMeasure.sprzedWCenieZakNetto);
		defaultMeasures.add(THDMeasure.rotacja);
	}

}
