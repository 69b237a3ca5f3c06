/*
 * Cashier tile for PCM7 that looks up the latest type 70 document a given user issued in a given
 * warehouse, with its till data and currency total.
 */
package eu.galnolix.pcraporty.pcm7.reports.tiles.data;

import eu.galnolix.pcraporty.reports.tiles.data.TAbstractKasjerTile;

public class TPCM7KasjerTile extends TAbstractKasjerTile {

    private static final long serialVersionUID = 1L;

    /**
     * SQL Server form: TOP 1 together with the ordering by Data and then KolejnyWDniu, both
     * descending, keeps only the newest document; DokKwota sums that document's DokWaluta rows, ?1
     * is the warehouse id and ?2 the user id.
     */
    public static final String NSQL_GET_BY_MAGAZYN_AND_KASJER
            = "select TOP 1 D.DokId,D.DokId,  D.Data, D.Param3, D.DataDod, D.DataPom, D.Param4,D.Param5,D.Opcja4,D.PodatekDetUslugi,D.NettoDetUslugi,D.PodatekUslugi,D.Param2,D.NettoUslugi,D.Param1,D.NettoMag,D.NettoMagUslugi,  D.TypDok, D.Opcja3, D.Opcja1,D.Kwota1,D.Kwota2,D.Kwota3,D.Kwota4,D.Kwota5,D.Kwota6,D.Kwota7, K.KasaId as SklepKasaId, K.Numer, K.Nazwa, K.Stanowisko,D.Netto,D.Podatek,D.Razem,D.PodatekMag,D.NettoDet, (select SUM(DokKwota) from DokWaluta W \r\n where  W.DokId =D.DokId) as DokKwota\r\nfrom Dok D JOIN DokKasa dk ON (D.dokId = dk.dokId) JOIN  Kasa K ON (K.kasaId = dk.kasaId)\r\nwhere D.UzId = ?2 and D.TypDok in (70)\r\n and  D.MagId = ?1 order by Data desc, KolejnyWDniu desc ";
    /**
     * Same query for MariaDB, with LIMIT 1 at the end in place of TOP 1.
     */
    public static final String NSQL_GET_BY_MAGAZYN_AND_KASJER_MYSQL
            = "select D.DokId,D.DokId,  D.Data, D.Param3, D.DataDod, D.DataPom, D.Param4,D.Param5,D.Opcja4,D.PodatekDetUslugi,D.NettoDetUslugi,D.PodatekUslugi,D.Param2,D.NettoUslugi,D.Param1,D.NettoMag,D.NettoMagUslugi,  D.TypDok, D.Opcja3, D.Opcja1,D.Kwota1,D.Kwota2,D.Kwota3,D.Kwota4,D.Kwota5,D.Kwota6,D.Kwota7, K.KasaId as SklepKasaId, K.Numer, K.Nazwa, K.Stanowisko,D.Netto,D.Podatek,D.Razem,D.PodatekMag,D.NettoDet, (select SUM(DokKwota) from DokWaluta W \r\n where  W.DokId =D.DokId) as DokKwota\r\nfrom Dok D JOIN DokKasa dk ON (D.dokId = dk.dokId) JOIN  Kasa K ON (K.kasaId = dk.kasaId)\r\nwhere D.UzId = ?2 and D.TypDok in (70)\r\n and  D.MagId = ?1 order by Data desc, KolejnyWDniu desc LIMIT 1 ";


    @Override
    public String getQuery() {
        // Without a database flag the SQL Server form is used.
        return NSQL_GET_BY_MAGAZYN_AND_KASJER;
    }

    @Override
    public Object[] getQueryParams() {
        // Order matters: the first element binds ?1 (the warehouse, taken from the cashier's
        // parent id) and the second binds ?2 (the user's key).
        return new Object[]{kasjer.getParentId(), kasjer.getPrimaryKey()};
    }

    @Override
    public Object getId() {
        return kasjer.getPrimaryKey();
    }

    @Override
    public String getQuery(boolean isMariaDB) {
        return isMariaDB ? NSQL_GET_BY_MAGAZYN_AND_KASJER_MYSQL : NSQL_GET_BY_MAGAZYN_AND_KASJER;
    }

 }
