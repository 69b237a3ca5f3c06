/*
 * Holds the display settings of the store-group tile: visibility flags, a colour map keyed by four
 * range names, and three amount thresholds. A threshold is read from the hourly przedzialy list
 * when that list is not empty, and otherwise from the defaults set in init (100, 1000 and 10000).
 * Every threshold read also updates the static maxKwota, which is shared by all instances until
 * resetMaxKwota is called. TPrzedzialResolver compares a turnover against these thresholds and
 * returns one of the four names, which are also the colour map keys.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import com.vaadin.shared.ui.colorpicker.Color;

import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class TGrupaSklepowTileSettings extends TAbstractTileSettings {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These names are the keys of colorMap, and TPrzedzialResolver returns the same literals, so a
	 * change here must be matched there.
	 */
	public static String P_PIERWSZY = "Pierwszy";
	public static String P_DRUGI = "Drugi";
	public static String P_TRZECI = "Trzeci";
	public static String P_CZWARTY = "Czwarty";
	
	public static final int RGB_YELLOW_GREEN = 10145074; //9ACD32
	
	/**
	 * These selectors are passed to countKwota to choose which of the three thresholds to compute.
	 */
	public static final int KWOTA1 = 1;
	
	public static final int KWOTA2 = 2;
	
	public static final int KWOTA3 = 3;
	
	private boolean showNazwa;
	
	private boolean showIlPar;
	
	private boolean showUtarg;
	
	private boolean showUtargWsk;
	
	private boolean showKwoty;
	
	private List<TPrzedzialPos> przedzialy;
	
	private BigDecimal kwota1;
	
	private BigDecimal kwota2;
	
	private BigDecimal kwota3;
	
	/**
	 * This field is static, so it holds the largest threshold read by any instance. It stays null
	 * until the first read or the first reset.
	 */
	private static BigDecimal maxKwota;
	
	public TGrupaSklepowTileSettings(List<Object> ids, Object parentId) {
		super(ids, parentId);
	}

	public TGrupaSklepowTileSettings() {
		
	}
	
	public TGrupaSklepowTileSettings(List<Object> ids) {
		super(ids);
	}
	
	/**
	 * After a reset, a threshold read replaces the maximum only when it is greater than zero.
	 */
	public static void resetMaxKwota() {
		maxKwota = BigDecimal.ZERO;
	}
	
	@Override
	public void init() {
		super.init();
		showNazwa = true;
		showIlPar = true;
		showUtarg = true;
		showUtargWsk = true;
		// init builds a new colour map, so any colours set before it are replaced.
		colorMap = new HashMap<>();
		colorMap.put(P_PIERWSZY, Color.RED);
		colorMap.put(P_DRUGI, Color.YELLOW);
		colorMap.put(P_TRZECI, new Color(RGB_YELLOW_GREEN));
		colorMap.put(P_CZWARTY, Color.GREEN);
		// These defaults are used only while przedzialy is null or empty.
		kwota1 = BigDecimal.valueOf(100.0);
		kwota2 = BigDecimal.valueOf(1000.0);
		kwota3 = BigDecimal.valueOf(10000.0);
	}
	

	public boolean isShowNazwa() {
		return showNazwa;
	}

	public void setShowNazwa(boolean showNazwa) {
		this.showNazwa = showNazwa;
	}

	public boolean isShowIlPar() {
		return showIlPar;
	}

	public void setShowIlPar(boolean showIlPar) {
		this.showIlPar = showIlPar;
	}

	public boolean isShowUtarg() {
		return showUtarg;
	}

	public static BigDecimal getMaxKwota() {
		return maxKwota;
	}

	public void setShowUtarg(boolean showUtarg) {
		this.showUtarg = showUtarg;
	}

	public boolean isShowUtargWsk() {
		return showUtargWsk;
	}

	public void setShowUtargWsk(boolean showUtargWsk) {
		this.showUtargWsk = showUtargWsk;
	}

	public List<TPrzedzialPos> getPrzedzialy() {
		return przedzialy;
	}

	public void setPrzedzialy(List<TPrzedzialPos> przedzialy) {
		this.przedzialy = przedzialy;
	}

	/**
	 * This is not a plain getter: each call recomputes the value and can raise maxKwota.
	 */
	public BigDecimal getKwota1() {
		return countKwota(KWOTA1);
	}

	private BigDecimal countKwota(int kwota) {
		// When przedzialy has entries, the element at the index returned by DateUtil.actualHour()
		// is used, so the list must be longer than that index. For example, index 14 reads
		// przedzialy.get(14).
		BigDecimal kwotaAkt = !TObjectUtil.nullOrEmpty(przedzialy) ? getKwotaFromPrzedzialPos(kwota, przedzialy.get(DateUtil.actualHour())) : getStandardKwota(kwota); 
		countMaxKwota(kwotaAkt);
		return kwotaAkt;
	}

	/**
	 * The first call stores the value as it is. Later calls keep whichever of the old and new
	 * values is larger.
	 */
	private void countMaxKwota(BigDecimal kwotaAkt) {
		if (maxKwota == null) {
			maxKwota = kwotaAkt;
		} else if (maxKwota.compareTo(kwotaAkt) < 0) {
			maxKwota = kwotaAkt;
		}
	}
	
	/**
	 * An unknown selector leaves the string null before it is converted by TObjectUtil.fromObject.
	 */
	private BigDecimal getKwotaFromPrzedzialPos(int kwota, TPrzedzialPos przedzialPos) {
		String przedzialPosKwota = null;
		switch(kwota) {
			case KWOTA1 : przedzialPosKwota = przedzialPos.getKwota1(); break;
			case KWOTA2 : przedzialPosKwota = przedzialPos.getKwota2(); break;
			case KWOTA3 : przedzialPosKwota = przedzialPos.getKwota3(); break;
		}
		return TObjectUtil.fromObject(przedzialPosKwota);
	}
	
	private BigDecimal getStandardKwota(int kwota) {
		switch(kwota) {
			case KWOTA1: return kwota1;
			case KWOTA2: return kwota2;
			case KWOTA3: return kwota3;
			// An unknown selector falls back to the first threshold.
			default: return kwota1;
		}
	}

	/**
	 * The setters change only the fallback values, which are ignored while przedzialy has entries.
	 */
	public void setKwota1(BigDecimal kwota1) {
		this.kwota1 = kwota1;
	}

	public BigDecimal getKwota2() {
		return countKwota(KWOTA2);
	}

	public void setKwota2(BigDecimal kwota2) {
		this.kwota2 = kwota2;
	}

	public BigDecimal getKwota3() {
		return countKwota(KWOTA3);
	}

	public void setKwota3(BigDecimal kwota3) {
		this.kwota3 = kwota3;
	}

	public boolean isShowKwoty() {
		return showKwoty;
	}

	public void setShowKwoty(boolean showKwoty) {
		this.showKwoty = showKwoty;
	}


}
