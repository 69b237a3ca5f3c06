/*
 * Holds the cashier tile settings: a store id, two string maps for parameters, and a colour map
 * that links three shift-status labels to green, red and yellow. init creates empty parameter maps
 * and fills the colour map, so any values present before init are lost.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import com.vaadin.shared.ui.colorpicker.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TKasjerTileSettings extends TAbstractTileSettings {

	private static final long serialVersionUID = 1L;

	private Long sklepId;

	private Map<String, String> paramMap;

	private Map<String, String> choosenParamMap;

	public static final String OTWARTA = "Otwarta";

	/**
	 * The Unicode escape spells the label with the Polish letter ę. The colour entry is found only
	 * by this exact string, which is not the same as the toString text of
	 * TKasjerTile.StanZmiany.ZAMKNIETA.
	 */
	public static final String ZAMKNIETA = "Zamkni\u0119ta";

	public static final String PRZERWA = "Przerwa";

	public TKasjerTileSettings(List<Object> ids, Object parentId) {
		super(ids, parentId);
	}

	public TKasjerTileSettings() {

	}

	public TKasjerTileSettings(List<Object> ids) {
		super(ids);
	}

	@Override
	protected void init() {
		super.init();
		colorMap = new HashMap<>();
		paramMap = new HashMap<>();
		choosenParamMap = new HashMap<>();
		// The status labels defined above are the keys of the colour map.
		colorMap.put(OTWARTA, Color.GREEN);
		colorMap.put(ZAMKNIETA, Color.RED);
		colorMap.put(PRZERWA, Color.YELLOW);
	}

	public Map<String, String> getChoosenParamMap() {
		return choosenParamMap;
	}

	public void setChoosenParamMap(Map<String, String> choosenParamMap) {
		this.choosenParamMap = choosenParamMap;
	}

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	
}
