/*
 * Provides a store combo limited to stores the current user holds a permission for, headed by an
 * all-stores entry. Item ids are store kontrId values and captions are store names. The negative
 * constants are sentinel ids for choices that are not a single store; only ALL_MARKETS_ID is added
 * by this class. Construction adds the all-stores entry first, then the stores, then applies the
 * shared settings that select the first item.
 */
package eu.galnolix.pcraporty.reports.rom.ui;

import com.vaadin.ui.ComboBox;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcraporty.servlet.TApplicationContextHelper;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.List;

public class TMarketCombo extends ComboBox {

    private static final long serialVersionUID = 1L;
    /**
     * Negative ids mark choices that are not a single store; the all-stores entry uses -1.
     */
    public static final long ALL_MARKETS_ID = -1L;
    public static final long CHOOSEN_MARKETS_ID = -2L;
    public static final long SINGLE_MARKET_ID = -3L;
    public static final long CHOOSEN_GROUP_STORES_ID = -4L;
    public static final long SINGLE_GROUP_STORES_ID = -5L;

    public TMarketCombo() {
        /*
         * Filtrujemy listę sklepów aby były pokazane tylko sklepy do których
         * użytkownik ma uprawnienia.
         */
        List<TSklep> markets = TApplication.getApp().getDb().
                getEntityList(TSklep.class, TJPQLFilterFactory.exists("select u.centralaUprSklepPK.sklepId"
                                + " from TCentralaUprSklep u"
                                + " where u.centralaUprSklepPK.sklepId = ???.kontrId"
                                + " and u.centralaUprSklepPK.uzId = ?1"
                                + " and u.typ <> 0", TApplication.getApp().getUserInfo().getUserId()), null);
        // Added before the stores so that selectFirstItem in setCommonProperties makes all stores
        // the default choice.
        addAllMarketsItem();
        fillWithMainElements(markets);
        setCommonProperties();

    }

    protected void addAllMarketsItem() {
        addItem(ALL_MARKETS_ID);
        setItemCaption(ALL_MARKETS_ID, TApplicationContextHelper.getMessage("all.markets"));
    }

    protected void fillWithMainElements(List<TSklep> markets) {
        for (TSklep market : markets) {
            addItem(market.getKontrId());
            setItemCaption(market.getKontrId(), market.getNazwa());
        }
    }

    protected void setCommonProperties() {
        // With null selection off, the combo always holds an item once one is selected, so callers
        // can read its value without a null check.
        setNullSelectionAllowed(false);
        setWidth(150, Unit.PIXELS);

        TSimpleUtil.selectFirstItem(this);
        setCaption(TApplicationContextHelper.getMessage("markets.table.property") + ":");
    }
}
