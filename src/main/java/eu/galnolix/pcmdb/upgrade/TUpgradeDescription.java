package eu.galnolix.pcmdb.upgrade;

/**
 * One upgrade: its number and the script for each kind of database (null: nothing to run there).
 */
public class TUpgradeDescription {

    private final short number;
    private final String scriptMssqlCentrala;
    private final String scriptMssqlFirma;
    private final String scriptMariaDBCentrala;
    private final String scriptMariaDBFirma;

    /**
     * @param number upgrade number, ascending
     * @param scriptMssqlCentrala SQL Server, head office (HQ) database
     * @param scriptMssqlFirma SQL Server, single company database (PCM7); null: the HQ script
     * @param scriptMariaDBCentrala MariaDB, head office database
     * @param scriptMariaDBFirma MariaDB, single company database; null: the HQ script
     */
    public TUpgradeDescription(short number, String scriptMssqlCentrala, String scriptMssqlFirma,
            String scriptMariaDBCentrala, String scriptMariaDBFirma) {
        this.number = number;
        this.scriptMssqlCentrala = scriptMssqlCentrala;
        this.scriptMssqlFirma = scriptMssqlFirma;
        this.scriptMariaDBCentrala = scriptMariaDBCentrala;
        this.scriptMariaDBFirma = scriptMariaDBFirma;
    }

    public short getNumber() {
        return number;
    }

    /** Script for the kind of database; null when there is nothing to run. */
    public String getScript(boolean mariaDB, boolean centrala) {
        String hq = mariaDB ? scriptMariaDBCentrala : scriptMssqlCentrala;
        if (centrala)
            return hq;
        String firma = mariaDB ? scriptMariaDBFirma : scriptMssqlFirma;
        return firma != null ? firma : hq;
    }
}
