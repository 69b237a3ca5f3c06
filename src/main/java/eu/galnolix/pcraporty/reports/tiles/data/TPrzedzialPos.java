/*
 * Holds one time-slot row: a slot label and three amount thresholds, all stored as text.
 * TGrupaSklepowTileSettings picks a row by its position for the current hour, then converts the
 * selected threshold with TObjectUtil.fromObject.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import java.io.Serializable;

public class TPrzedzialPos implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The settings select rows by their list position and never read this label.
	 */
	private String przedzialCzas;
	
	/**
	 * Amounts are kept as strings and are converted to BigDecimal only when they are read through
	 * the settings.
	 */
	private String kwota1;
	
	private String kwota2;
	
	private String kwota3;
	
	public TPrzedzialPos() {
		
	}
	
	public TPrzedzialPos(String przedzialCzas, String kwota1,
			String kwota2, String kwota3) {
		super();
		this.przedzialCzas = przedzialCzas;
		this.kwota1 = kwota1;
		this.kwota2 = kwota2;
		this.kwota3 = kwota3;
	}

	public String getPrzedzialCzas() {
		return przedzialCzas;
	}

	public void setPrzedzialCzas(String przedzialCzas) {
		this.przedzialCzas = przedzialCzas;
	}

	public String getKwota1() {
		return kwota1;
	}

	public void setKwota1(String kwota1) {
		this.kwota1 = kwota1;
	}

	public String getKwota2() {
		return kwota2;
	}

	public void setKwota2(String kwota2) {
		this.kwota2 = kwota2;
	}

	public String getKwota3() {
		return kwota3;
	}

	public void setKwota3(String kwota3) {
		this.kwota3 = kwota3;
	}
	
	

}
