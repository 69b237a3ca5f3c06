/*
 * Shop-level tile whose data comes from a native SQL query over shop documents. It also holds JPQL
 * fragments that TTileEngine uses to filter shops by the current user's privileges and by group
 * membership.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

public class TSklepTile extends TAbstractMagazynTile {

    private static final long serialVersionUID = 1L;

    /**
     * TTileEngine.countGrupaTileParams passes comma-separated shop ids for ?1 and today's date in
     * JDBC format for ?2. DokKwota is each document's sum over its SklepDokWaluta rows.
     */
    public static final String NSQL_GET_BY_ID = "SELECT SD.SklepDokId as DokumentId, SD.* \r\n"
            + ", (select SUM(DokKwota) from SklepDokWaluta W where W.SklepId = SD.SklepId and W.SklepDokId = SD.SklepDokId) as DokKwota\r\n"
            + "FROM SklepDok SD \r\n"
            + "WHERE \r\n"
            + " SD.TypDok in (70)\r\n "
            + "AND SD.SklepId IN(?1)  AND \r\n"
            + " (\r\n"
            + "   SD.Opcja1 = 0 \r\n"
            + "   OR \r\n"
            + "   (\r\n"
            + "     \r\n"
            + "      SD.Opcja1 <> 1 AND SD.DataPom = '?2'\r\n"
            + "   )\r\n"
            + " )\r\n";

    /**
     * Used inside a NOT EXISTS filter to find shops that have no TKthWartosc row.
     */
    public static final String SQ_SKLEPY_BEZ_GRUPY = "SELECT s FROM "
            + "TSklep"
            + " s "
            + "WHERE s.kontrId = this.kontrId AND EXISTS (SELECT kth FROM "
            + "TKthWartosc"
            + " kth WHERE kth.id.kontrId = s.kontrId) ";

    public static final String SQ_SKLEPY_UPR = "SELECT upr "
            + "FROM TCentralaUprSklep upr "
            + "WHERE upr.sklep.kontrId = ???.kontrId  "
            + "and upr.uzytkownik.uzId =?1 "
            + "and upr.typ <> 0 ";

    @Override
    public String getQuery() {
        return NSQL_GET_BY_ID;
    }

}
