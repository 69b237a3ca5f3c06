/*
 * Opening-balance provider for PCM7. It turns a report row key into bind parameters for the
 * store-level and document-level opening stock queries, always leading with the start date as
 * yyyymmdd. The isMySQL flag picks the dialect.
 */
package eu.galnolix.pcraporty.pcm7.reports.articlehistory.data;

import eu.galnolix.pcraporty.reports.historiatow.data.TStanPoczPropertyProvider;
import eu.galnolix.pcutils.DateUtil;

import org.apache.commons.collections.keyvalue.MultiKey;

/** Implementacja providera dla Stanów Początkowych dla PCM7 */
public class TPCM7StanPoczProvider extends TStanPoczPropertyProvider {

    public TPCM7StanPoczProvider() {
    }

    /**
     * Sets the inherited dialect flag; the no-argument constructor leaves its default.
     */
    public TPCM7StanPoczProvider(boolean AIsMySQL) {
        isMySQL = AIsMySQL;
    }

    /**
     * Parameters come in the order start date, article, store.
     */
    @Override
    protected Object[] getStanPoczSklepParams(MultiKey AKey) {
        return new Object[]{
            DateUtil.dateInYYYYMMDD(dataPocz),
            AKey.getKey(TOW_ID), AKey.getKey(SKLEP_ID)
        };
    }

    /**
     * The document query adds the day sequence, dataId and line number, so the balance can stop
     * just before that row.
     */
    @Override
    protected Object[] getStanPoczDokParams(MultiKey AKey) {
        return new Object[]{
            DateUtil.dateInYYYYMMDD(dataPocz),
            AKey.getKey(TOW_ID), AKey.getKey(KOLEJNY_W_DNIU),
            AKey.getKey(DOK_DATA_ID), AKey.getKey(SKLEP_ID),
            AKey.getKey(NR_POZYCJI)
        };
    }

}
