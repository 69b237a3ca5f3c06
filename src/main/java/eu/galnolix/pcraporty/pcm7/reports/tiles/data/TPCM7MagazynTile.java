/*
 * Warehouse tile for PCM7 whose query fetches the warehouse's type 70 documents together with
 * their currency totals.
 */
package eu.galnolix.pcraporty.pcm7.reports.tiles.data;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractMagazynTile;
import eu.galnolix.pcutils.DateUtil;

public class TPCM7MagazynTile extends TAbstractMagazynTile {

    private static final long serialVersionUID = 1L;

    public static final String NSQL_GET_BY_ID = "SELECT SD.DokId as DokumentId, SD.* \r\n, (select SUM(DokKwota) from DokWaluta W where  W.DokId = SD.DokId) as DokKwota\r\nFROM Dok SD \r\nWHERE \r\n SD.TypDok in (70)\r\n AND SD.MagId IN(?1)  AND \r\n (\r\n   SD.Opcja1 = 0 \r\n   OR \r\n   (\r\n     \r\n      SD.Opcja1 <> 1 AND SD.DataPom = '?2'\r\n   )\r\n )\r\n";

    @Override
    public String getQuery() {
        return NSQL_GET_BY_ID;
    }

    @Override
    public Object[] getQueryParams() {
        // Binds the tile id to ?1 and today's date, formatted for JDBC, to ?2.
        return new Object[] {getId(), DateUtil.dateInJDBCFormat(DateUtil.today()) };
    }
}
