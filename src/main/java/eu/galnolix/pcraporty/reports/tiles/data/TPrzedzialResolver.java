/*
 * Maps a turnover value to one of four range names by comparing it with the three thresholds from
 * the group settings. The returned names match the colour map keys in those settings.
 */
package eu.galnolix.pcraporty.reports.tiles.data;

import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;

public class TPrzedzialResolver {
	
	private TGrupaSklepowTileSettings tileSettings;
	
	public TPrzedzialResolver(TGrupaSklepowTileSettings tileSettings) {
		this.tileSettings = tileSettings;
	}

	/**
	 * Each getKwota call recomputes the threshold and can raise the shared maxKwota. With the
	 * defaults, 100 gives Pierwszy, 500 gives Drugi, 5000 gives Trzeci and 20000 gives Czwarty.
	 */
	public String getAppriopriatePrzedzial(BigDecimal utarg) {
		if (!TObjectUtil.isNull(utarg) && !TObjectUtil.isNull(getTileSettings().getKwota1())) {
			if (utarg.compareTo(getTileSettings().getKwota1()) <= 0) {
				return "Pierwszy";
			} else if (utarg.compareTo(getTileSettings().getKwota1()) > 0 && utarg.compareTo(getTileSettings().getKwota2()) <= 0) {
				return "Drugi";
			} else if (utarg.compareTo(getTileSettings().getKwota2()) > 0 && utarg.compareTo(getTileSettings().getKwota3()) <= 0) {
				return "Trzeci";
			} else if(utarg.compareTo(getTileSettings().getKwota3()) > 0) {
				return "Czwarty";
			}
		}
		// A null turnover or a null first threshold also returns the first range.
		return "Pierwszy";
	}

	public TGrupaSklepowTileSettings getTileSettings() {
		return tileSettings;
	}

	public void setTileSettings(TGrupaSklepowTileSettings tileSettings) {
		this.tileSettings = tileSettings;
	}
	

}
