/*
 * Declares the dimensions and measures offered by a purchase-and-sales analysis view built on
 * THDDimComponent, reading the database only to ask whether it is a central one. The two overrides
 * fill the inherited fields dimensionInfo, defaultDimensionIds, measureInfo and defaultMeasures.
 * Each override assigns new lists instead of appending to old ones, so calling it again does not
 * duplicate entries.
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

import eu.galnolix.jpadb.TJPADatabase;

import java.util.ArrayList;
import java.util.LinkedList;

public class THDSprzedZakDimComponent extends THDDimComponent {

	private static final long serialVersionUID = 1L;

	public THDSprzedZakDimComponent(TJPADatabase db) {
		super(db);
	}

	@Override
	protected void createDimensionInfo() {
		dimensionInfo = new LinkedList<>();
		dimensionInfo.add(createDateRangeDimInfo());
		if (database.isCentrala()) {
			dimensionInfo.add(createSklepDimInfo());
		} else {
			dimensionInfo.add(createMagazynDimInfo());
		}
		dimensionInfo.add(createTowarDimInfo());
		dimensionInfo.add(createAsortDimInfo());
		dimensionInfo.add(createTypDokDimInfo());
		dimensionInfo.add(createKontrahentDimInfo());
		dimensionInfo.add(createDostawcaDimInfo());
		dimensionInfo.add(createProducentDimInfo());
		// Only id 1 is marked as a default dimension.
		defaultDimensionIds = new ArrayList<Integer>();
		defaultDimensionIds.add(1);
	}

	@Override
	protected void createMeasureInfo() {
		measureInfo = new ArrayList<THDMeasure>();
		measureInfo.add(THDMeasure.cenaZakNetto);
		measureInfo.add(THDMeasure.cenaZakBrutto);
		measureInfo.add(THDMeasure.zakupNetto);
		measureInfo.add(THDMeasure.zakupPodatek);
		measureInfo.add(THDMeasure.zakupBrutto);
		measureInfo.add(THDMeasure.zakupIlosc);
		measureInfo.add(THDMeasure.marzaZakNetto);
		measureInfo.add(THDMeasure.marzaZakBrutto);
		measureInfo.add(THDMeasure.zakupWCenieSprzeNetto);
		measureInfo.add(THDMeasure.zakupWCenieSprzeBrutto);
		measureInfo.add(THDMeasure.cenaSprzedNetto);
		measureInfo.add(THDMeasure.cenaSprzedBrutto);
		measureInfo.add(THDMeasure.sprzedWCenieZakNetto);
		measureInfo.add(THDMeasure.sprzedWCenieZakBrutto);
		measureInfo.add(THDMeasure.sprzedNetto);
		measureInfo.add(THDMeasure.sprzedPodatek);
		measureInfo.add(THDMeasure.sprzedBrutto);
		measureInfo.add(THDMeasure.sprzedIlosc);
		measureInfo.add(THDMeasure.marzaSprzedNetto);
		measureInfo.add(THDMeasure.marzaSprzedBrutto);
		measureInfo.add(THDMeasure.rabatNetto);
		measureInfo.add(THDMeasure.rabatPodatek);
		measureInfo.add(THDMeasure.rabatBrutto);
		measureInfo.add(THDMeasure.marzaOdStuNetto);
		measureInfo.add(THDMeasure.marzaOdStuBrutto);
		measureInfo.add(THDMeasure.marzaWStuNetto);
		measureInfo.add(THDMeasure.marzaWStuBrutto);
		measureInfo.add(THDMeasure.stanIlosc);
		measureInfo.add(THDMeasure.stanWartCenaSprzedBrutto);
		measureInfo.add(THDMeasure.stanWartCenaSprzedNetto);
		measureInfo.add(THDMeasure.stanWartCenaZakBrutto);
		measureInfo.add(THDMeasure.stanWartCenaZakNetto);
		measureInfo.add(THDMeasure.sredniKoszykBrutto);
		measureInfo.add(THDMeasure.sredniKoszykNetto);
		measureInfo.add(THDMeasure.iloscKoszykow);

		defaultMeasures = new ArrayList<THDMeasure>();
		defaultMeasures.add(THDMeasure.zakupNetto);
		defaultMeasures.add(THDMeasure.sprzedNetto);
		defaultMeasures.add(THDMeasure.sprzedIlosc);
		defaultMeasures.add(THDMeasure.sprzedPodatek);
		defaultMeasures.add(THDMeasure.sprzedBrutto);
	}

}
