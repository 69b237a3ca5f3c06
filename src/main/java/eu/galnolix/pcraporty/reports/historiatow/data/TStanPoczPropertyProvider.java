/*
 * Computes the "stanPocz" (opening stock) property for report rows keyed by a MultiKey in the
 * order built by THistoriaTowaruPoz. It adds a per-shop amount to a per-document amount, each
 * fetched by a native query chosen by the isMySQL flag. Before any lookup, setJPASession and
 * setDataPocz must be called; the parameter arrays and queries dereference both. clearCache
 * empties both lookup maps.
 */
package eu.galnolix.pcraporty.reports.historiatow.data;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.keyvalue.MultiKey;

public class TStanPoczPropertyProvider implements IAdditionalPropertyProvider {

    public static String P_STAN_POCZ = "stanPocz";
    /**
     * Positions inside the MultiKey; they must match the order in which createMultiKeyForProvider
     * builds the key.
     */
    public static int SKLEP_ID = 0;
    public static int TOW_ID = 1;
    public static int DOK_DATA_ID = 2;
    public static int KOLEJNY_W_DNIU = 3;
    public static int NR_POZYCJI = 4;

    protected Map<Long, BigDecimal> stanPoczSklep = new HashMap<>();
    protected Map<MultiKey, BigDecimal> stanPoczDok = new HashMap<>();
    protected TJPASession session;
    protected Date dataPocz;
    protected boolean isMySQL;

    public void setDataPocz(Date dataPocz) {
        this.dataPocz = dataPocz;
    }

    public TStanPoczPropertyProvider() {

    }

    public TStanPoczPropertyProvider(boolean isMySQL) {
        this.isMySQL = isMySQL;
    }

    @Override
    public Object getPropertyValue(Object entityId, Object propertyId) {
        // This only answers the "stanPocz" property, matched case-insensitively, for MultiKey ids.
        // Every other request yields null.
        if (entityId instanceof MultiKey && P_STAN_POCZ.equalsIgnoreCase(propertyId + "")) {
            MultiKey dokKey = (MultiKey) entityId;
            Long sklepId = (Long) ((MultiKey) entityId).getKey(SKLEP_ID);
            if (stanPoczDok.containsKey(dokKey)) {
                return stanPoczDok.get(dokKey);
            }
            BigDecimal stanSklep = BigDecimal.ZERO;
            if (stanPoczSklep.containsKey(sklepId)) {
                stanSklep = stanPoczSklep.get(sklepId);
            } else {
                // Runs the shop query with the start date, shop id and product id.
                stanSklep = (BigDecimal) session.getNativeQuerySingleResult(getStanPoczSklepQuery(), getStanPoczSklepParams(dokKey));
            }
            // The document query additionally narrows by kolejnyWDniu, dataId and nrPozycji of
            // this row.
            BigDecimal stanDok = (BigDecimal) session.getNativeQuerySingleResult(getStanPoczDokQuery(), getStanPoczDokParams(dokKey));
            return stanSklep.add(stanDok);
        }
        return null;
    }

    protected String getStanPoczSklepQuery() {

        // The default constructor leaves isMySQL false, which selects the non-MySQL files.
        return !isMySQL ? TSimpleUtil.readSQLFromFile(this.getClass(), "histtow_ilosc_stanpocz_sklep.sql") : TSimpleUtil.readSQLFromFile(this.getClass(), "histtow_ilosc_stanpocz_sklep_MYSQL.sql");
    }

    protected Object[] getStanPoczSklepParams(MultiKey key) {
        return new Object[]{DateUtil.dateInYYYYMMDD(dataPocz), key.getKey(SKLEP_ID), key.getKey(TOW_ID)};
    }

    protected String getStanPoczDokQuery() {
        return !isMySQL ? TSimpleUtil.readSQLFromFile(this.getClass(), "histtow_ilosc_stanpocz_dok.sql") : TSimpleUtil.readSQLFromFile(this.getClass(), "histtow_ilosc_stanpocz_dok_MYSQL.sql");
    }

    protected Object[] getStanPoczDokParams(MultiKey key) {
        return new Object[]{DateUtil.dateInYYYYMMDD(dataPocz), key.getKey(SKLEP_ID), key.getKey(KOLEJNY_W_DNIU), key.getKey(DOK_DATA_ID), key.getKey(TOW_ID), key.getKey(NR_POZYCJI)};
    }

    public void clearCache() {
        stanPoczSklep.clear();
        stanPoczDok.clear();
    }

    public void setJPASession(TJPASession se) {
        session = se;
    }
}
