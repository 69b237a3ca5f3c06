package eu.galnolix.pcmdb.upgrade;

/**
 * Brings the application's objects in every database up to date at start.
 */
public interface IUpgradeService {

    /** Starts the upgrades (asynchronously, one thread per database). */
    void startUpgrades();
}
