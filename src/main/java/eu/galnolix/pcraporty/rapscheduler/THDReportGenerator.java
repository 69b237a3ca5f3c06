/*
 * Sends warehouse-analysis reports, either in full or one report per store. Both paths end in the
 * shared generateReport. The full report uses the stored configuration unchanged. A partial report
 * first rewrites the store filter to a single store id. The filter is found by its F_SKLEP id in
 * the deserialized configuration. The list of stores to split by is computed from that same
 * filter, against the database.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.export.IExportableView;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcraporty.hurtownia.ui.IHDViewerElement;
import eu.galnolix.pcraporty.hurtownia.ui.THDKonfigSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDSelectionFilterSerializable;
import eu.galnolix.pcraporty.hurtownia.ui.filters.THDViewerFilterFactory;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TEntityIdsSelectionMode;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class THDReportGenerator extends TReportGenerator {

    public THDReportGenerator(TJPADatabase db, TRapSchedule schedule)
    {
        super(db, schedule);
    }

    @Override
    protected IExportableView generateFullReport() throws Exception
    {
        // No rewriting is needed: the viewer that the base class creates reads the configuration
        // straight from the schedule.
        return generateReport();
    }

    @Override
    protected IExportableView generatePartialReport(Object sklepId) throws Exception
    {
        // Uses TReportDeserializer rather than TObjectUtil, unlike the free-SQL generator.
        THDKonfigSerializable konfig = (THDKonfigSerializable) TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
        THDSelectionFilterSerializable sfs = (THDSelectionFilterSerializable) findSklepyFilterInKonfigParam(konfig);

        // Option 1 and the OTHER selection mode are set together with the id list, so the filter
        // uses this explicit one-id selection.
        sfs.setOption(1);
        sfs.setPrimarySelectionMode(TEntityIdsSelectionMode.OTHER.getValue());
        sfs.setPrimarySelectionIds(Arrays.asList(sklepId));

        // Written back so that generateReport, which reads the configuration from the schedule,
        // sees the narrowed filter.
        schedule.getRapKonfig().setRaportParam(TObjectUtil.serialize(konfig));

        return generateReport();
    }

    protected THDFilterSerializable findSklepyFilterInKonfigParam(THDKonfigSerializable konfig)
    {
        // Returns the first filter whose id is F_SKLEP. It returns null when there are no filters
        // or none of them matches.
        Collection<Serializable> dataList = konfig.getHdFilters();
        if (!TObjectUtil.nullOrEmpty(dataList))
        {
            for (Serializable s : dataList)
            {
                if (((THDFilterSerializable) s).getId().equals(IHDViewerElement.HDViewerElementId.F_SKLEP))
                {
                    return (THDFilterSerializable) s;
                }
            }
        }
        return null;
    }

    @Override
    protected Collection<Object> getSelectedSklepIds()
    {
        THDKonfigSerializable konfig = (THDKonfigSerializable) TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
        THDSelectionFilterSerializable sfs = (THDSelectionFilterSerializable) findSklepyFilterInKonfigParam(konfig);
        // The filter factory computes the effective ids, so the split follows what the filter
        // would resolve to, not the raw stored selection.
        return THDViewerFilterFactory.buildEffectiveSklepyIds(db, sfs);
    }

}
