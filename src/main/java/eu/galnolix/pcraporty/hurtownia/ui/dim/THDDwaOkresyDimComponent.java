/*
 * Configures the dimension component for a two-period comparison. It fills the inherited lists of
 * available dimensions and measures, and the ones selected by default. getMeasuresAsContainerInput
 * then expands each selected measure into four container columns.
 */
package eu.galnolix.pcraporty.hurtownia.ui.dim;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.data.IHDInputParams;
import eu.galnolix.pcraporty.hurtownia.data.THDDataFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class THDDwaOkresyDimComponent extends THDDimComponent {

	private static final long serialVersionUID = 1L;

	public THDDwaOkresyDimComponent(TJPADatabase db) {
		super(db);
	}

	@Override
	protected void createDimensionInfo() {
		this.dimensionInfo = new LinkedList<THDDimension>();
		// A central database gets the shop dimension, any other database gets the warehouse
		// dimension; only one of the two is added.
		if (this.database.isCentrala())
			this.dimensionInfo.add(createSklepDimInfo());
		else
			this.dimensionInfo.add(createMagazynDimInfo());
		this.dimensionInfo.add(createTowarDimInfo());
		this.dimensionInfo.add(createAsortDimInfo());
		this.dimensionInfo.add(createTypDokDimInfo());
		this.dimensionInfo.add(createKontrahentDimInfo());
		this.dimensionInfo.add(createDostawcaDimInfo());
		this.dimensionInfo.add(createProducentDimInfo());
		this.defaultDimensionIds = new ArrayList<Integer>();
		this.defaultDimensionIds.add(3);
	}

	@Override
	protected void createMeasureInfo() {
		// Lists 35 of the 41 THDMeasure constants. It leaves out rotacja, rotacjaPar and the four
		// average-price measures.
		this.measureInfo = new ArrayList<THDMeasure>();
		this.measureInfo.add(THDMeasure.cenaZakNetto);
		this.measureInfo.add(THDMeasure.cenaZakBrutto);
		this.measureInfo.add(THDMeasure.zakupNetto);
		this.measureInfo.add(THDMeasure.zakupPodatek);
		this.measureInfo.add(THDMeasure.zakupBrutto);
		this.measureInfo.add(THDMeasure.zakupIlosc);
		this.measureInfo.add(THDMeasure.marzaZakNetto);
		this.measureInfo.add(THDMeasure.marzaZakBrutto);
		this.measureInfo.add(THDMeasure.zakupWCenieSprzeNetto);
		this.measureInfo.add(THDMeasure.zakupWCenieSprzeBrutto);
		this.measureInfo.add(THDMeasure.cenaSprzedNetto);
		this.measureInfo.add(THDMeasure.cenaSprzedBrutto);
		this.measureInfo.add(THDMeasure.sprzedWCenieZakNetto);
		this.measureInfo.add(THDMeasure.sprzedWCenieZakBrutto);
		this.measureInfo.add(THDMeasure.sprzedNetto);
		this.measureInfo.add(THDMeasure.sprzedPodatek);
		this.measureInfo.add(THDMeasure.sprzedBrutto);
		this.measureInfo.add(THDMeasure.sprzedIlosc);
		this.measureInfo.add(THDMeasure.marzaSprzedNetto);
		this.measureInfo.add(THDMeasure.marzaSprzedBrutto);
		this.measureInfo.add(THDMeasure.rabatNetto);
		this.measureInfo.add(THDMeasure.rabatPodatek);
		this.measureInfo.add(THDMeasure.rabatBrutto);
		this.measureInfo.add(THDMeasure.marzaOdStuNetto);
		this.measureInfo.add(THDMeasure.marzaOdStuBrutto);
		this.measureInfo.add(THDMeasure.marzaWStuNetto);
		this.measureInfo.add(THDMeasure.marzaWStuBrutto);
		this.measureInfo.add(THDMeasure.stanIlosc);
		this.measureInfo.add(THDMeasure.stanWartCenaSprzedBrutto);
		this.measureInfo.add(THDMeasure.stanWartCenaSprzedNetto);
		this.measureInfo.add(THDMeasure.stanWartCenaZakBrutto);
		this.measureInfo.add(THDMeasure.stanWartCenaZakNetto);
		this.measureInfo.add(THDMeasure.sredniKoszykBrutto);
		this.measureInfo.add(THDMeasure.sredniKoszykNetto);
		this.measureInfo.add(THDMeasure.iloscKoszykow);
		// All five default measures are also in the list above.
		this.defaultMeasures = new ArrayList<THDMeasure>();
		this.defaultMeasures.add(THDMeasure.zakupNetto);
		this.defaultMeasures.add(THDMeasure.sprzedNetto);
		this.defaultMeasures.add(THDMeasure.sprzedIlosc);
		this.defaultMeasures.add(THDMeasure.sprzedPodatek);
		this.defaultMeasures.add(THDMeasure.sprzedBrutto);
	}

	@Override
	public LinkedList<IHDInputParams.IHDMeasureParam> getMeasuresAsContainerInput() {
		LinkedList<IHDInputParams.IHDMeasureParam> result = new LinkedList<IHDInputParams.IHDMeasureParam>();
		List<THDMeasure> selectedMeasures = this.getSelectedMeasuresInfo();
		IHDInputParams.IHDMeasureParam p;
		for (THDMeasure m : selectedMeasures) {
			p = THDDataFactory.createMeasureParam(m.getOkres1PropertyId());
			result.add(p);
			p = THDDataFactory.createMeasureParam(m.getOkres2PropertyId());
			result.add(p);
			p = THDDataFactory.createMeasureParam(m.getZmianaPropertyId());
			result.add(p);
			p = THDDataFactory.createMeasureParam(m.getZmianaProcPropertyId());
			result.add(p);
		}
		return result;
	}
}
