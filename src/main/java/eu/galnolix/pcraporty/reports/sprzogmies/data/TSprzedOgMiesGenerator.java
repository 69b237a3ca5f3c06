/*
 * Drives this report from a schedule. A full run delegates straight to generateReport. A partial
 * run deserializes the stored configuration, narrows its shop filter to one shop and writes it
 * back into the schedule before generating. getSelectedSklepIds reads the same stored
 * configuration, so it sees any narrowing a partial run has already written.
 */
package eu.galnolix.pcraporty.reports.sprzogmies.data;

import eu.galnolix.export.IExportableView;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.hurtownia.ui.THDKonfigSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDSelectionFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.rapscheduler.TRapSchedule;
import eu.galnolix.pcraporty.rapscheduler.TReportGenerator;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class TSprzedOgMiesGenerator extends TReportGenerator {

	public TSprzedOgMiesGenerator(TJPADatabase db, TRapSchedule schedule) {
		super(db,schedule);
	}

	@Override
	protected IExportableView generateFullReport() throws Exception {
		return generateReport();
	}

	@Override
	protected IExportableView generatePartialReport(Object sklepId) throws Exception {
		// The configuration must contain a shop selection filter; the result is used without a
		// null check.
		THDKonfigSerializable konfig=(THDKonfigSerializable)TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
		THDSelectionFilterSerializable sfs=(THDSelectionFilterSerializable)findSklepyFilterInKonfigParam(konfig);
		sfs.setOption(1);
		sfs.setPrimarySelectionMode(TEntityIdsSelectionMode.OTHER.getValue());
		// Replaces the selection with a one-element list holding the given shop.
		sfs.setPrimarySelectionIds(Arrays.asList(sklepId));
		// The changed configuration stays in the schedule, so later reads of the parameter use
		// this single shop.
		schedule.getRapKonfig().setRaportParam(TObjectUtil.serialize(konfig));
		return generateReport();
	}
	
	/**
	 * Returns the first filter whose ID is the shop filter ID, or null when the list is empty or
	 * no filter matches; every element is cast to THDFilterSerializable.
	 */
	protected THDFilterSerializable findSklepyFilterInKonfigParam(THDKonfigSerializable konfig){
		Collection<Serializable> dataList=konfig.getHdFilters();
		if(!TObjectUtil.nullOrEmpty(dataList)){
			for(Serializable s:dataList){
				if(((THDFilterSerializable)s).getId().equals(IHDViewerElement.HDViewerElementId.F_SKLEP)){
					return (THDFilterSerializable)s;
				}
			}
		}
		return null;
	}
	

	@Override
	protected Collection<Object> getSelectedSklepIds() {
		THDKonfigSerializable konfig=(THDKonfigSerializable)TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
		THDSelectionFilterSerializable sfs=(THDSelectionFilterSerializable)findSklepyFilterInKonfigParam(konfig);
		return THDViewerFilterFactory.buildEffectiveSklepyIds(db,sfs);
	}
}
