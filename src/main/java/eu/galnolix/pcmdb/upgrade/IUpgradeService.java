package eu.galnolix.pcmdb.upgrade;

/**
 * Brings the application's objects in every database up to date at start.
 */
public interface IUpgradeService {

    /** Starts the upgrades (asynchronously, one thread per database). */
    void startUpgrades();

    /** Waits until the upgrade of the connection, if one was started, has finished. */
    void waitForUpgrade(String connectionName) throws InterruptedException;
}
