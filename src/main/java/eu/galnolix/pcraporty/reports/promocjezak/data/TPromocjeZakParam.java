package eu.galnolix.pcraporty.reports.promocjezak.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcraporty.reports.general.data.TAbstractRaportParam;
import eu.galnolix.pcutils.TMarginEnum;

import java.util.Arrays;

/**
 * Parametry raportu zakupów promocyjnych.
 */
public class TPromocjeZakParam extends
		TAbstractRaportParam {

	private static final long serialVersionUID = 1L;

	/**
	 * Id <b>cennika</b> promocyjnego, dla którego budowany jest raport.
	 */
	private Object promotionId;

	/**
	 * Czy wyniki raportu mają być rozbite na poszczególne <b>sklepy</b>.
	 */
	private boolean breakDownOnMarkets = false;

	/**
     * Typ marży
	 * @see TMarginEnum
	 */
    private short marginType = TMarginEnum.OD_STU_BRUTTO.getValue();

	/**
	 * 
	 * @return Domyślne parametry raportu
	 */
	public TPromocjeZakParam getDefault() {
		// Returns a new instance with field defaults: no promotion, no shop breakdown and
		// OD_STU_BRUTTO margin. Nothing is copied from this object.
		TPromocjeZakParam result = new TPromocjeZakParam();
		return result;
	}

	/**
	 * Ustawia w parametrach id cennika promocyjnego oraz jego okres.
	 * 
	 * @param promotion
	 *            Cennik promocyjny
	 * @param params
	 *            Parametry na temat promocji
	 * @param session
	 *            Sesja bazy danych
	 */
	public static void loadDataForPromotion(TCennik promotion,
			TPromocjeZakParam params, TJPASession session) {
		// The promotion must be non-null. Its sales-price dates overwrite any period already set
		// in params.
		params.setPromotionId(promotion.getCennikId());

		params.setDataPocz(promotion.getDataPoczCenySp());
		params.setDataKonc(promotion .getDataKoncCenySp());
	}

	/**
	 * Filtr na cenniki promocyjne.
	 * 
	 * @return Filtr
	 */
	public static IJPQLFilter createPromotionFilter() {
		// Matches only finished promotion price lists that carry sales prices, either sales-only
		// or both price kinds.
		return TJPQLFilterFactory.and(TJPQLFilterFactory.in(TCennik.class,
				"typHzc", Arrays.asList(TCennik.TTypHzc.CENY_OBIE.getValue(),
						TCennik.TTypHzc.CENY_SPRZEDAZY.getValue())),
				TJPQLFilterFactory.equal(TCennik.class, "typ",
						TCennik.TTyp.PROMOCJA.getValue()), TJPQLFilterFactory
						.equal(TCennik.class, "status",
								TCennik.TStatus.ZAKONCZONY.getValue()));
	}

	public Object getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(Object promotionId) {
		this.promotionId = promotionId;
	}

	public boolean isBreakDownOnMarkets() {
		return breakDownOnMarkets;
	}

	public void setBreakDownOnMarkets(boolean breakDownOnMarkets) {
		this.breakDownOnMarkets = breakDownOnMarkets;
	}

    public short getMarginType() {
        return marginType;
    }

    /**
     * Passed to the engine as ?13. The SQL expects 0–3, and values outside that range yield a 0%
     * margin.
     */
    public void setMarginType(short marginType) {
        this.marginType = marginType;
    }


}
