/*
 * Generates scheduled reports whose parameters are stored serialized in the schedule's report
 * configuration. A full report uses the inherited generation unchanged. A per-shop report first
 * narrows the stored parameters to one shop, and the shop-choice mode in those parameters decides
 * which shops are iterated. P is the parameter type that the deserialized value is cast to.
 */
package eu.galnolix.pcraporty.rapscheduler;

import eu.galnolix.export.IExportableView;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcraporty.reports.general.data.TReportDeserializer;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class TStandardReportGenerator<P extends TAbstractRaportParam> extends TReportGenerator
{


    public TStandardReportGenerator(TJPADatabase db, TRapSchedule schedule)
	{
		super(db, schedule);
	}

	@Override
	protected IExportableView generateFullReport() throws Exception
	{
		return super.generateReport();
	}

	@Override
	protected IExportableView generatePartialReport(Object sklepId) throws Exception
	{
		// The narrowed parameters are serialized back into the schedule's own configuration before
		// generateReport runs, so the stored parameter is replaced: after a call for shop 7 it
		// holds sklepIds [7].
		P konfigData = (P) TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
        konfigData.setSklepIds(Arrays.asList(sklepId));
        schedule.getRapKonfig().setRaportParam(TObjectUtil.serialize(konfigData));
        return generateReport();
    }

    @Override
    protected Collection<Object> getSelectedSklepIds()
    {
        P konfigData = (P) TReportDeserializer.deserialize(schedule.getRapKonfig().getRaportParam());
        // ALL returns every shop id, ACTIVE only shops whose aktywny flag equals TBoolean.TAK's
        // value, and OTHER the stored ids as a read-only view; any other mode yields null.
        switch (konfigData.getSklepChooseModeAsEnum())
        {
            case ALL:
                return db.getEntityIdList(TSklep.class, null, null);
            case ACTIVE:
                return db.getEntityIdList(TSklep.class,
                        TJPQLFilterFactory.equal(TSklep.class, "aktywny", TEntity.TBoolean.TAK.getValue()), null);
            case OTHER:
                return Collections.unmodifiableCollection(konfigData.getSklepIds());
            default:
                return null;
        }
    }

}
