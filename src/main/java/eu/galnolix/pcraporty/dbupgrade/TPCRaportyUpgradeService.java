/*
 * Supplies the report application's values to the shared database upgrade service: the application
 * name and version come from the manifest, and the type, upgrade-task and object-type codes come
 * from enums. It also gives the starting upgrade number and a factory for TPCRaportyUpgrade
 * objects rooted at the given folder. startUpgrades hands each database held in the inherited dbs
 * collection to the base class's per-database upgrade routine.
 */
package eu.galnolix.pcraporty.dbupgrade;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgrade;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgradeService;
import eu.galnolix.pcraporty.admin.data.jobs.TPCRaportyJobScheduler;
import eu.galnolix.servlet.ApplicationId;
import eu.galnolix.servlet.TManifestInfo;

public class TPCRaportyUpgradeService extends TAbstractUpgradeService
{
	/**
	 * Starting upgrade number, returned unchanged by getInitUpgradeNumber.
	 */
	private static final short INIT_UPGRADE_NUM = 20100;

	public TPCRaportyUpgradeService(IDbConnectionsManager dbmanager, String rootFolder)
	{
		super(dbmanager, rootFolder);
	}

	@Override
	public String getAppName()
	{
		return TManifestInfo.getAppName();
	}

	@Override
	public Short getAppType()
	{
		return ApplicationId.PCRaporty.getValue();
	}

	@Override
	public String getAppVersion()
	{
		return TManifestInfo.getVersion();
	}

	@Override
	protected Short getUpgradeTaskValue()
	{
		return TPCRaportyJobScheduler.TPCRaportyTask.DbUpgrade.getValue();
	}

	@Override
	protected String getUpgradeTaskStringValue()
	{
		return TPCRaportyJobScheduler.TPCRaportyTask.DbUpgrade.toString();
	}

	@Override
	protected Short getTypObiektu()
	{
		return TTask.TTypObiektu.RAPORT.getValue();
	}

	@Override
	public TAbstractUpgrade createUpgradeObject(String rootFolder)
	{
		// Each call builds a new upgrade object for the folder it is given, rather than reusing
		// one.
		return new TPCRaportyUpgrade(rootFolder);
	}

	@Override
	public short getInitUpgradeNumber()
	{
		return INIT_UPGRADE_NUM;
	}

	@Override
	public void startUpgrades()
	{
		// start upgrade processes asynchronously
		for (TJPADatabase db : dbs)
		{
			// Called once per database in dbs; with an empty collection no upgrade starts.
			upgradeDatabaseInThread(db);
		}
	}
}
